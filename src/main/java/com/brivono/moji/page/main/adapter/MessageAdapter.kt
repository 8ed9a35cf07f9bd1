/*
 * Rows come from the items of BaseRecyclerAdapter. Each holder shows the content text. Its agree
 * button looks up the item at the holder's position when clicked and passes it to the listener.
 */
package com.brivono.moji.page.main.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brivono.cms.common.BaseRecyclerAdapter
import com.brivono.cms.common.OnRecycleItemClickListener
import com.brivono.cms.net.model.MessageEntity
import com.brivono.moji.R

/**
 * Friend requests, one row each with an agree button that hands the row's message to the listener.
 */
class MessageAdapter(var mOnClickListener: OnRecycleItemClickListener<MessageEntity>) :
        BaseRecyclerAdapter<MessageEntity, MessageAdapter.MessageHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageHolder {
        return MessageHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_message_view, parent, false))
    }

    override fun onBindViewHolder(holder: MessageHolder, position: Int) {
        // Only the content text is bound; every other field of the message is not shown.
        holder.mContent?.text = items[position].content
    }

    inner class MessageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mContent: TextView? = itemView.findViewById(R.id.id_item_message_content)

        init {
            // The listener is set once per holder rather than in each bind. The position is read
            // when the row is clicked, so a reused holder reports the row it shows now. A null
            // item from getItem sends nothing.
            itemView.findViewById<View>(R.id.id_item_message_agree)?.setOnClickListener { v ->
                getItem(adapterPosition)?.let { mOnClickListener.onItemClick(v, adapterPosition, it) }
            }
        }
    }
}
