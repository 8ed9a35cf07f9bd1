package com.brivono.moji.page.splash

import android.view.ViewGroup

/**
 * Splash screen contract: the presenter decides the next step, the view shows it or navigates.
 */
class SplashContract {
    interface View {
        fun getDestroyed(): Boolean

        /** The layout that holds the splash ad. */
        fun getContainer(): ViewGroup

        /**
         * The ad view to place is made by the presenter and handed in.
         */
        fun setToutiaoView(view: android.view.View)

        /** Shows the first-run guide. */
        fun setGuideView()

        /** Goes on to the member check. */
        fun jumpMemberCheck()

        /** Opens the main screen. */
        fun jumpMain()

        /** Opens the membership offer. */
        fun jumpMemberOffer()

        fun jumpPermissionsPage()
    }

    interface Presenter {
        fun checkPermissions()

        fun getAppConfig()

        fun checkMemberActivity()
    }
}
