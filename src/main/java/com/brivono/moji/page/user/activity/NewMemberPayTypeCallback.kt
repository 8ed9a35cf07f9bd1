/*
 * Defines the callback that receives a chosen pay type and voucher id.
 */
package com.brivono.moji.page.user.activity

interface NewMemberPayTypeCallback {
    fun callback(payType: Int, voucherId: String)
}
