/*
 * Shows a full-width dialog anchored to the bottom of the screen for entering a friend's name, and
 * reports the result through FriendSettingDismissListener. Callers take the instance from
 * newInstance, which caches one dialog in the companion, then call showIt, which installs the
 * dismiss handler and shows the dialog. onCreate builds the window and wires the buttons. The
 * confirm button sets confirmed only for non-blank text, and the dismiss handler reads that flag
 * to pass on either the trimmed text or "". The relieve button also calls onRelieve, and every
 * dismissal clears the cached instance.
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

class FriendsSettingDialog : Dialog {

    /**
     * Bound in onCreate, so it stays null until the dialog is first shown; while it is null the
     * dismiss handler passes on "".
     */
    var editText: EditText? = null
    /**
     * Assigned by showIt; read by the dismiss handler and the relieve button.
     */
    var mOnDismissListener: FriendSettingDismissListener? = null
    /**
     * Set only by a confirm with non-blank text; the dismiss handler in showIt reads it to decide
     * whether the name is delivered.
     */
    private var confirmed = false


    constructor(context: Context) : super(context, R.style.AlertDialogStyle) {
        init(context)
    }

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        init(context)
    }

    fun init(context: Context) {

    }

    companion object {
        var dialog: FriendsSettingDialog? = null

        /**
         * Returns the one cached instance. The dismiss listener set in showIt clears the cache, so
         * a call after that, or from another activity, builds a fresh dialog.
         */
        fun newInstance(context: Context): FriendsSettingDialog {
            // A themed dialog wraps the context it is given, so its base context is compared with
            // the caller's; a call with a different context replaces the cached dialog.
            if (dialog == null || (dialog?.context as? ContextWrapper)?.baseContext != context) {
                dialog = FriendsSettingDialog(context)
            }
            return dialog as FriendsSettingDialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Must run before setContentView, because window features cannot be requested once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_friends_settings)

        val window = window
        val attrs = window!!.attributes
        window.decorView.setPadding(0, 0, 0, 0)
        attrs.gravity = Gravity.BOTTOM
        // Width is the full screen width, read through the application context, and height is a
        // fixed 290 passed through ToastUtils.dp.
        attrs.width =
            PhoneUtils.getScreenWidth(
                AppContextHolder.getAppContext()
            )
        attrs.height = ToastUtils.dp(290)
        // Assigning the attributes back is what applies the gravity and size changes to the
        // window.
        window.attributes = attrs


        enableCancelOnTouchOutside()

        findViewById<ImageView>(R.id.id_dialog_friends_settings_close)?.setOnClickListener {
            dismiss()
        }

        editText = findViewById<EditText>(R.id.id_dialog_friends_settings_item_edit)

        findViewById<TextView>(R.id.id_dialog_friends_settings_item_relieve_btn)?.setOnClickListener {
            // onDismiss also fires for this dismissal, with "" as nothing was confirmed.
            dismiss()
            mOnDismissListener?.onRelieve()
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

    interface FriendSettingDismissListener {
        fun onDismiss(name: String?)
        fun onRelieve()
    }

    fun showIt(mOnDismissListener: FriendSettingDismissListener) {
        this.mOnDismissListener = mOnDismissListener
        // Runs on every dismissal path, including close, outside touch, relieve and confirm; only
        // a confirm delivers the name, trimmed: "  Ann " arrives as "Ann". Others deliver "".
        setOnDismissListener {
            if (confirmed && editText != null) {
                val name = editText?.text?.toString()?.trim() ?: ""
                mOnDismissListener?.onDismiss(name)
            } else {
                mOnDismissListener?.onDismiss("")
            }
            // Clears the cache so the next newInstance builds a new dialog rather than reusing
            // this dismissed one.
            dialog = null
        }
        show()
    }
}
