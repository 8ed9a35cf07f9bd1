package com.brivono.moji.utils.server.alipay

/**
 * The Alipay SDK's pay answer: resultStatus ("9000" is paid), result and memo.
 */
class PayResult(rawResult: Map<String, String>) {
    /**
     * Missing keys become empty strings, so none of the three fields is ever null.
     */
    val resultStatus: String = rawResult["resultStatus"] ?: ""
    val resultInfo: String = rawResult["result"] ?: ""
    val memo: String = rawResult["memo"] ?: ""

    override fun toString(): String {
        return "resultStatus={$resultStatus};memo={$memo};result={$resultInfo}"
    }
}
