/*
 * Shows the account-cancellation screen, where the user must tick an agreement before the logout
 * request is sent. init sets up the window, then initView builds the agreement text with a
 * tappable link, and initListeners wires the agreement row, the confirm button and the back arrow.
 * The shared isCheck flag is flipped by the agreement row and read by the confirm button, so
 * logout only runs while the row has been tapped an odd number of times. A successful server
 * response clears the stored user id, token and user info, then closes the screen.
 */
package com.brivono.moji.page.user.activity

import android.graphics.Color
import android.support.design.widget.CoordinatorLayout
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.brivono.cms.common.BaseActivity
import com.brivono.cms.common.Constants
import com.brivono.cms.net.ApiClient
import com.brivono.cms.net.LifecycleTransformers
import com.brivono.cms.net.callback.ResponseObserver
import com.brivono.cms.utils.StatusBarUtil
import com.brivono.cms.utils.UserSettingStore
import com.brivono.moji.R
import com.brivono.moji.utils.JumpUtils
import com.umeng.analytics.MobclickAgent

class LogoutInfoActivity : BaseActivity() {
    override fun layoutID(): Int {
        return R.layout.activity_account_cancellation
    }

    /**
     * Starts false on every new instance, so the agreement is unticked each time the screen opens;
     * only the agreement row's click listener changes it.
     */
    var isCheck = false

    override fun init() {
        // The flag is applied only when the layout contains this view; together with the
        // transparent status bar set next, content is laid out around the system bars.
        val layout = findViewById<CoordinatorLayout>(R.id.id_layout_logout_layou)
        if (layout != null) {
            layout.fitsSystemWindows = true
        }
        StatusBarUtil.setStatusBarColor(this, resources.getColor(R.color.transparent))
        initView()
        initListeners()
    }


    fun initListeners() {
        val agreementLayout = findViewById<LinearLayout>(R.id.id_logout_agreement_layout)
        agreementLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Each tap toggles the state, false to true to false, so two taps leave the
                // agreement unticked again.
                isCheck = !isCheck
                initAgreement(isCheck)
            }
        })

        val logoutButton = findViewById<TextView>(R.id.id_logout_agreement_btn)
        logoutButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Without the tick no request is made and a toast asks the user to tick the
                // agreement.
                if (isCheck) {
                    logout()
                } else {
                    Toast.makeText(this@LogoutInfoActivity, "请勾选注销协议", Toast.LENGTH_LONG).show()
                }

            }
        })

        var categoryHeadBackImg = this@LogoutInfoActivity.findViewById<ImageView>(R.id.category_head_back_img)
        if (null != categoryHeadBackImg) {
            categoryHeadBackImg.setOnClickListener {
                finish()
            }
        }
    }

    fun logout() {
        // The observer's callbacks decide the outcome: only onSuccess clears local state and
        // closes the screen.
        ApiClient.userApi.logout().compose(LifecycleTransformers.schedulers()).subscribe(object : ResponseObserver<Any>() {
            override fun onSuccess(result: Any) {
                Log.d("qbs", "onSuccess");
                // Clears the in-memory id as well as the persisted id, token and user info, so
                // later reads of either find no logged-in user.
                Constants.DeviceInfo.userId = ""
                UserSettingStore.setUserId("")
                UserSettingStore.setToken("")
                UserSettingStore.saveUserInfo(null)

                Constants.unreadCount = 1;
                finish()
            }

            // On failure the stored session is kept, the screen stays open and the error is shown.
            override fun onFailure(e: Throwable, code: String, errorMsg: String) {
                Log.d("qbs", "onFailure");
                Toast.makeText(this@LogoutInfoActivity, errorMsg, Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Attached to the link part of the agreement text; a tap opens the cancellation agreement page
     * through JumpUtils.h5Jump.
     */
    class CancellationLinkSpan : ClickableSpan() {
        override fun onClick(widget: View) {
            JumpUtils.h5Jump("", "http://www.app-service.example:9001/cancellation")
        }
    }

    fun initView() {
        val foldSpanStr = SpannableStringBuilder("我已阅读并同意“注销协议”")
        // Indices 8 to 12, end exclusive, cover the four characters inside the quotation marks;
        // the opening quote sits at 7 and the closing one at 12, so neither quote is clickable or
        // coloured.
        foldSpanStr.setSpan(CancellationLinkSpan(), 8, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        foldSpanStr.setSpan(ForegroundColorSpan(Color.parseColor("#44A1FF")), 8, 12 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // The !! makes this throw if the layout lacks the view. append keeps any text the layout
        // already set and adds the agreement text after it.
        var agreementTV = findViewById<TextView>(R.id.id_logout_agreement_text)!!
        agreementTV.append(foldSpanStr)

        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        agreementTV.setMovementMethod(LinkMovementMethod.getInstance())

        initAgreement(isCheck)
    }

    // Reacts to the agreement check state; currently does nothing
    fun initAgreement(isCheck: Boolean) {
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPause so the analytics SDK sees each time the screen gains and loses
        // focus.
        MobclickAgent.onResume(applicationContext)
    }
    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(applicationContext)
    }
}
