/*
 * Declares the web page's requests (a task for a time and url, a reward for an imei, package and
 * play time, the user info, and a collection delete by novel ids) and the view's success or
 * failure answers for the first three.
 */
package com.brivono.moji.page.web.contract

import com.brivono.cms.net.model.data.NovelRewardEntity

class NovelWebContract {
    interface View {
        fun onTaskSuccess()
        fun onTaskFailure()
        fun onRewardsSuccess(result: NovelRewardEntity?)
        fun onRewardsFailure()
        fun onUserInfoSuccess()
        fun onUserInfoFailure()
    }

    interface Presenter {
        fun requestTask(time: String?, url: String?)
        fun requestRewards(imei: String?, pkg: String?, playTime: Int?)
        fun requestUserInfo()
        fun requestCollectDeleteData(novelIds: String?)
    }
}
