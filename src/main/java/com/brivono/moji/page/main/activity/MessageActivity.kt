/*
 * init builds the list, and data() asks the presenter for the requests. The presenter answers with
 * showMessageList or noMessage. Agreeing to a row calls presenter.agree with the row's lfId and
 * id. Success reloads the list, and failure only shows a toast.
 */
package com.brivono.moji.page.main.activity

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.brivono.cms.common.AppContextHolder
import com.brivono.cms.common.BaseActivity
import com.brivono.cms.common.Constants
import com.brivono.cms.common.OnRecycleItemClickListener
import com.brivono.cms.net.model.MessageEntity
import com.brivono.cms.utils.ToastUtils
import com.brivono.moji.R
import com.brivono.moji.page.main.adapter.MessageAdapter
import com.brivono.moji.page.main.contract.MessageContract
import com.brivono.moji.page.main.presenter.MessagePresenter

/**
 * The friend requests sent to the user; agreeing to one makes the two friends and reloads the
 * list.
 */
class MessageActivity : BaseActivity(), MessageContract.View, OnRecycleItemClickListener<MessageEntity> {

    private var presenter: MessageContract.Presenter? = null
    private var mAdapter: MessageAdapter? = null

    override fun layoutID(): Int {
        return R.layout.activity_message
    }

    override fun init() {
        presenter = MessagePresenter(this)
        mAdapter = MessageAdapter(this)
        findViewById<View>(R.id.id_message_list_back)?.setOnClickListener { finish() }
        findViewById<RecyclerView>(R.id.id_message_recycler_view)?.let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = mAdapter
        }
    }

    override fun data() {
        presenter?.getMessage()
    }

    override fun onItemClick(view: View, position: Int, data: MessageEntity) {
        // A missing lfId or id is sent as an empty string.
        presenter?.agree(data.lfId ?: "", data.id ?: "")
    }

    private fun show(list: List<MessageEntity>) {
        mAdapter?.clear()
        mAdapter?.addAll(list)
        mAdapter?.notifyDataSetChanged()
        // The empty view shows only when there are no rows; the old rows are cleared either way.
        findViewById<View>(R.id.id_message_empty)?.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun showMessageList(list: List<MessageEntity>) {
        show(list)
        // The requests now on screen are the unread ones, so the server is told they were read.
        Constants.isHasMessage = true
        presenter?.readMessage()
    }

    override fun noMessage() {
        // Routed through show, so rows left from an earlier load are cleared and the empty view
        // appears.
        show(emptyList())
    }

    override fun agreeSuc() {
        presenter?.getMessage()
    }

    override fun agreeFail() {
        ToastUtils.showToast(AppContextHolder.getAppContext(), getString(R.string.message_agree_fail))
    }
}
