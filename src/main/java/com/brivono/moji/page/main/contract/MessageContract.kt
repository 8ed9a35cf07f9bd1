/*
 * Declares the message requests (agree to one, fetch all, mark read) and the view's outcomes:
 * agree done or failed, no messages, or the list to show.
 */
package com.brivono.moji.page.main.contract

import com.brivono.cms.net.model.MessageEntity

class MessageContract {

    interface Presenter {
        fun agree(lfId: String, messageId: String)
        fun getMessage()
        fun readMessage()
    }

    interface View {
        fun agreeSuc()
        fun agreeFail()
        fun noMessage()
        fun showMessageList(list: List<MessageEntity>)
    }
}
