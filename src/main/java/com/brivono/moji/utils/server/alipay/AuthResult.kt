package com.brivono.moji.utils.server.alipay

/**
 * The Alipay SDK's auth answer: resultStatus, and the result_code inside its result string
 * ("key=value&..." pairs, values optionally wrapped in quotes or braces).
 */
class AuthResult(rawResult: Map<String, String>, removeBrackets: Boolean) {
    private val resultStatus: String? = rawResult["resultStatus"]
    private var resultCode: String? = null

    init {
        // A missing result parses as empty and leaves resultCode null. If result_code appears
        // twice, the last one wins.
        for (pair in (rawResult["result"] ?: "").split("&")) {
            val key = pair.substringBefore("=")
            if (key == "result_code") {
                val value = pair.substringAfter("=")
                // trim strips those characters from both ends only, e.g. "{abc}" with quotes
                // around it becomes abc.
                resultCode = if (removeBrackets) value.trim('"', '{', '}') else value
            }
        }
    }

    fun getResultStatus(): String? = resultStatus

    fun getResultCode(): String? = resultCode
}
