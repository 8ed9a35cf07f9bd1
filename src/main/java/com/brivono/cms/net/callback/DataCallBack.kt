/*
 * Generic result callback: onSuc receives the data, onFail receives a string code and message.
 */
package com.brivono.cms.net.callback

interface DataCallBack<T> {
    fun onSuc(data: T)
    fun onFail(code: String, msg: String)
}
