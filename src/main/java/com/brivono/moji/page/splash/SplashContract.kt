package com.brivono.moji.page.splash

import android.view.ViewGroup

class SplashContract {
    interface View {
        fun getDestroyed(): Boolean

        /** The layout that holds the splash ad. */
        fun getContainer(): ViewGroup

        fun setToutiaoView(view: android.view.View)

        /** Shows the first-run guide. */
        fun setGuideView()

        /** Goes on to the member check. */
        fun jumpMain()

        /** Opens the main screen. */
        fun jumpMember()

        /** Opens the membership offer. */
        fun jumpPage()

        fun jumpPermissionsPage()
    }

    interface Presenter {
        fun checkPermissions()

        fun getAppConfig()

        fun checkMemberActivity()
    }
}
