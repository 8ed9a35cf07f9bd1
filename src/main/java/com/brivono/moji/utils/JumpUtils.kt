/*
 * Checks sign-in state and opens the app's screens through explicit Intents. A user counts as
 * signed in only when stored user info exists and its telnumber is non-empty. Otherwise the check
 * can open LoginActivity. Most helpers start activities from the application context and so add
 * FLAG_ACTIVITY_NEW_TASK. intentMainActivity and jumpSelectEmergencyContactActivity start from the
 * caller's Activity instead. Extras go under string keys such as "appmodel", "name", "trackId",
 * "isDrawTrack", "url" and "title", which the target activities must read with the same names.
 */
package com.brivono.moji.utils

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.brivono.cms.common.AppContextHolder
import com.brivono.cms.utils.ToastUtils
import com.brivono.cms.utils.UserSettingStore
import com.brivono.moji.page.location.activity.OtherLocationActivity
import com.brivono.moji.page.main.activity.AddFriendsActivity
import com.brivono.moji.page.main.activity.EmergencyAlarmActivity
import com.brivono.moji.page.main.activity.LoginActivity
import com.brivono.moji.page.main.activity.MainActivity
import com.brivono.moji.page.main.activity.MessageActivity
import com.brivono.moji.page.user.activity.EmergencyContactActivity
import com.brivono.moji.page.user.activity.FeedBackActivity
import com.brivono.moji.page.user.activity.LocationSettingActivity
import com.brivono.moji.page.user.activity.LogoutInfoActivity
import com.brivono.moji.page.user.activity.NewMemberActivity
import com.brivono.moji.page.user.activity.OtherLocationSettingActivity
import com.brivono.moji.page.user.activity.SelectEmergencyContactActivity
import com.brivono.moji.page.user.activity.SettingMoreActivity
import com.brivono.moji.page.user.activity.SplashMemberActivity
import com.brivono.moji.page.web.activity.NovelWebviewActivity

/**
 * A stateless singleton. Every method reads shared state only through UserSettingStore and
 * AppContextHolder, so it can be called from anywhere that has no Activity.
 */
object JumpUtils {
    /**
     * Returns true only when stored user info is non-null and has a non-empty telnumber. In both
     * failing cases it opens the login screen before returning false.
     */
    fun isLogin(): Boolean {
        UserSettingStore.getToken()
        UserSettingStore.getUserId()
        var userInfo = UserSettingStore.getUserInfo()
        if (userInfo == null) {
            jumpLogin()
            return false
        } else {
            if (TextUtils.isEmpty(userInfo.telnumber)) {
                jumpLogin()
                return false
            }
        }
        return true
    }

    /**
     * Applies the same rule as isLogin(). It also opens the login screen from the application
     * context.
     */
    fun isLogin(activity: Activity): Boolean {
        UserSettingStore.getToken()
        UserSettingStore.getUserId()
        var userInfo = UserSettingStore.getUserInfo()
        if (userInfo == null) {
            jumpLogin()
            return false
        } else {
            if (TextUtils.isEmpty(userInfo.telnumber)) {
                jumpLogin()
                return false
            }
        }
        return true
    }


    /**
     * Uses the same test, but the login screen opens only when isJump is true. For example, user
     * info with telnumber "" and isJump false returns false and leaves the screen unchanged.
     */
    fun isLogin(isJump: Boolean): Boolean {
        UserSettingStore.getToken()
        UserSettingStore.getUserId()
        var userInfo = UserSettingStore.getUserInfo()
        if (userInfo == null) {
            if(isJump){
                jumpLogin()
            }
            return false
        } else {
            if (TextUtils.isEmpty(userInfo.telnumber)) {
                if(isJump){
                    jumpLogin()
                }
                return false
            }
        }
        return true
    }

    /**
     * The application context is not an Activity, and Android rejects such a startActivity call
     * unless FLAG_ACTIVITY_NEW_TASK is set.
     */
    fun jumpLogin() {
        var intent: Intent = Intent(AppContextHolder.getAppContext(), LoginActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        AppContextHolder.getAppContext().startActivity(intent)
    }

    /**
     * Sends appmodel under the same "appmodel" key that intentMainActivity uses, so the value can
     * travel through login to the main screen.
     */
    fun jumpLogin(appmodel: Int) {
        var intent: Intent = Intent(AppContextHolder.getAppContext(), LoginActivity::class.java)
        intent.putExtra("appmodel", appmodel)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        AppContextHolder.getAppContext().startActivity(intent)
    }

    /**
     * Starts from the caller's Activity, so MainActivity joins that task and no NEW_TASK flag is
     * needed.
     */
    fun intentMainActivity(context: Activity, appmodel: Int) {
        var intent = Intent();
        intent.setClass(context, MainActivity::class.java);
        intent.putExtra("appmodel", appmodel)
        context.startActivity(intent);
    }

    fun jumpMemberActivity() {
        var intent = Intent();
        intent.setClass(AppContextHolder.getAppContext(), NewMemberActivity::class.java);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        AppContextHolder.getAppContext().startActivity(intent);
    }

    fun jumpSplashMemberActivity() {
        var intent = Intent();
        intent.setClass(AppContextHolder.getAppContext(), SplashMemberActivity::class.java);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        AppContextHolder.getAppContext().startActivity(intent);
    }


    /**
     * isDrawTrack is passed as given, alongside the display name and the Long trackId.
     */
    fun jumpOtherLocation(name: String, trackId: Long, isDrawTrack: Boolean) {
        var intent = Intent();
        intent.setClass(AppContextHolder.getAppContext(), OtherLocationActivity::class.java);
        intent.putExtra("name", name)
        intent.putExtra("trackId", trackId)
        intent.putExtra("isDrawTrack", isDrawTrack)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        AppContextHolder.getAppContext().startActivity(intent);
    }


    /**
     * Behaves the same as jumpOtherLocation(name, trackId, false).
     */
    fun jumpOtherLocation(name: String, trackId: Long) {
        var intent = Intent();
        intent.setClass(AppContextHolder.getAppContext(), OtherLocationActivity::class.java);
        intent.putExtra("name", name)
        intent.putExtra("trackId", trackId)
        intent.putExtra("isDrawTrack", false)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        AppContextHolder.getAppContext().startActivity(intent);
    }

    /**
     * Opens the same OtherLocationActivity with only "name" set. No trackId or isDrawTrack extra
     * is put, so the activity gets whatever defaults it uses when reading them.
     */
    fun jumpSearchLocation(name: String) {
        var intent = Intent();
        intent.setClass(AppContextHolder.getAppContext(), OtherLocationActivity::class.java);
        intent.putExtra("name", name)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        AppContextHolder.getAppContext().startActivity(intent);
    }


    fun jumpMessageActivity() {
        var intent = Intent();
        intent.setClass(AppContextHolder.getAppContext(), MessageActivity::class.java);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        AppContextHolder.getAppContext().startActivity(intent);
    }

    /**
     * Gates on ToastUtils.checkLogin rather than isLogin. When that returns false, it opens the
     * login screen instead of AddFriendsActivity.
     */
    fun jumpAddFriendsActivity() {
        if (ToastUtils.checkLogin()) {
            var intent = Intent();
            intent.setClass(AppContextHolder.getAppContext(), AddFriendsActivity::class.java);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            AppContextHolder.getAppContext().startActivity(intent);
        } else {
            jumpLogin()
        }
    }

    fun jumpEmergencyContactActivity() {
        var intent = Intent();
        intent.setClass(AppContextHolder.getAppContext(), EmergencyContactActivity::class.java);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        AppContextHolder.getAppContext().startActivity(intent);
    }

    /**
     * Uses the caller's Activity and startActivityForResult, so the chosen contact comes back to
     * that Activity's onActivityResult. The request code is
     * SelectEmergencyContactActivity.SELECT_CONTACT_REQUEST_CODE. The application context can't be
     * used here, because it can't receive results.
     */
    fun jumpSelectEmergencyContactActivity(activity: Activity) {
        var intent = Intent();
        intent.setClass(activity, SelectEmergencyContactActivity::class.java);
        // The request code lets the caller's onActivityResult tell this result apart from others
        // it receives.
        activity.startActivityForResult(intent, SelectEmergencyContactActivity.SELECT_CONTACT_REQUEST_CODE);
    }

    fun jumpEmergencyAlarmActivity() {
        var intent = Intent();
        intent.setClass(AppContextHolder.getAppContext(), EmergencyAlarmActivity::class.java);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        AppContextHolder.getAppContext().startActivity(intent);
    }

    /**
     * A null or empty url returns without starting anything. A null title is still put as an
     * extra, so the web screen must allow a missing title.
     */
    fun h5Jump(title: String?, url: String?) {
        if (TextUtils.isEmpty(url)) {
            return
        }
        var intent = Intent(AppContextHolder.getAppContext(), NovelWebviewActivity::class.java);
        intent.putExtra("url", url)
        intent.putExtra("title", title)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        AppContextHolder.getAppContext().startActivity(intent);
    }

    /**
     * From here on, each helper opens one settings-area screen from the application context with
     * FLAG_ACTIVITY_NEW_TASK and no extras.
     */
    fun jumpFeedBackActivity() {
        var intent = Intent();
        intent.setClass(AppContextHolder.getAppContext(), FeedBackActivity::class.java);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        AppContextHolder.getAppContext().startActivity(intent);
    }


    fun jumpSettingMoreActivity() {
        var intent = Intent();
        intent.setClass(AppContextHolder.getAppContext(), SettingMoreActivity::class.java);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        AppContextHolder.getAppContext().startActivity(intent);
    }

    fun jumpLogoutInfoActivity() {
        var intent = Intent();
        intent.setClass(AppContextHolder.getAppContext(), LogoutInfoActivity::class.java);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        AppContextHolder.getAppContext().startActivity(intent);
    }

    fun jumpLocationSettingActivity() {
        var intent = Intent();
        intent.setClass(AppContextHolder.getAppContext(), LocationSettingActivity::class.java);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        AppContextHolder.getAppContext().startActivity(intent);
    }


    fun jumpOtherLocationSettingActivity() {
        var intent = Intent();
        intent.setClass(AppContextHolder.getAppContext(), OtherLocationSettingActivity::class.java);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        AppContextHolder.getAppContext().startActivity(intent);
    }


}
