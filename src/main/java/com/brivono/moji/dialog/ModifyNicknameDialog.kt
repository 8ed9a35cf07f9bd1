/*
 * Shows a full-width dialog anchored to the bottom of the screen for editing a nickname. The flow
 * is newInstance, then showIt, then onCreate, then a dismissal: newInstance hands back one cached
 * dialog, and showIt stores the listener, installs a dismiss handler and shows it. onCreate sizes
 * the window and wires a close button and a confirm button. A confirm with non-blank text sets
 * confirmed before dismissing, and the dismiss handler uses that flag to send either the trimmed
 * text or "" to ModifyNicknameDismissListener, then empties the cache.
 */
package com.brivono.moji.dialog

import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.brivono.cms.common.AppContextHolder
import com.brivono.cms.utils.PhoneUtils
import com.brivono.cms.utils.ToastUtils
import com.brivono.moji.R

class ModifyNicknameDialog: Dialog {

    /**
     * Assigned by showIt and read only by the dismiss handler.
     */
    var mOnDismissListener: ModifyNicknameDismissListener? = null
    var editText: EditText? = null
    /**
     * Becomes true only after a confirm with non-blank text, and decides what onDismiss receives.
     */
    private var confirmed = false

    constructor(context: Context) : super(
        context,
        R.style.AlertDialogStyle
    ) {
        init(context)
    }

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        init(context)
    }

    fun init(context: Context) {

    }

    companion object {
        var dialog: ModifyNicknameDialog? = null

        /**
         * Returns the one cached instance. The dismiss listener set in showIt clears the cache,
         * and a call from another activity builds a fresh dialog.
         */
        fun newInstance(context: Context): ModifyNicknameDialog {
            // The themed dialog wraps the caller's context, so its base context identifies the
            // caller; a different caller context builds a new dialog.
            if (dialog == null || (dialog?.context as? ContextWrapper)?.baseContext != context) {
                dialog = ModifyNicknameDialog(context)
            }
            return dialog as ModifyNicknameDialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Requested before setContentView, because features cannot be added once content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_modify_nickname)

        val window = window
        val attrs = window!!.attributes
        window.decorView.setPadding(0, 0, 0, 0)
        attrs.gravity = Gravity.BOTTOM
        // Full screen width from the application context, with a fixed height of 224 through
        // ToastUtils.dp.
        attrs.width =
            PhoneUtils.getScreenWidth(
                AppContextHolder.getAppContext()
            )
        attrs.height = ToastUtils.dp(224)
        window.attributes = attrs


        enableCancelOnTouchOutside()

        // Bound only here, so before the first show editText is null and a dismissal would pass on
        // "".
        editText = findViewById<EditText>(R.id.id_dialog_friends_settings_item_edit)

        findViewById<ImageView>(R.id.id_dialog_friends_settings_close)?.setOnClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.id_dialog_friends_settings_btn)?.setOnClickListener {
            // Empty or whitespace-only text keeps the dialog open.
            if (TextUtils.isEmpty(editText?.text?.trim())) {
                ToastUtils.showToast(
                    AppContextHolder.getAppContext(),
                    "昵称不能为空"
                )
            } else {
                confirmed = true
                dismiss()
            }
        }
    }


    private fun enableCancelOnTouchOutside() {
        setCanceledOnTouchOutside(true)
    }

    interface ModifyNicknameDismissListener {
        fun onDismiss(name: String?)
    }

    fun showIt(mOnDismissListener: ModifyNicknameDismissListener) {
        this.mOnDismissListener = mOnDismissListener

        // Fires for close, outside touch and confirm alike; only a confirm hands on the trimmed
        // text, a cancel hands on "".
        setOnDismissListener {
            if (confirmed && editText != null) {
                val name = editText?.text?.toString()?.trim() ?: ""
                mOnDismissListener?.onDismiss(name)
            } else {
                mOnDismissListener?.onDismiss("")
            }
            // Emptying the cache means the next newInstance call creates a new dialog.
            dialog = null
        }
        show()
    }
}
