/*
 * Declares the me-tab requests (coupons, the profile, a photo upload as a multipart part, a
 * nickname change) and the view's answers: a coupon list or empty, a profile or empty, and
 * nickname done.
 */
package com.brivono.moji.page.user.contract

import com.brivono.cms.net.model.CouponEntity
import com.brivono.cms.net.model.data.UserInfoEntity
import okhttp3.MultipartBody

class UserContract {
    interface View {
        fun showCouponList(list: List<CouponEntity>)
        fun onCouponEmpty()
        fun showUserInfo(info: UserInfoEntity)
        fun onUserInfoEmpty()
        fun onModifyNickNameDone()
    }

    interface Presenter {
        fun getCouponList()
        fun userInfo()
        fun uploadPhoto(part: MultipartBody.Part)
        fun modifyNickName(nickName: String?)
    }
}
