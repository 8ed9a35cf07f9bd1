/*
 * Shows one row per friend in mList, with a name and a state label. Only the state label is
 * clickable, and it reports the row's position to the listener. The item argument is a fresh Any,
 * so the listener must find the friend by that position.
 */
package com.brivono.moji.page.user.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brivono.cms.common.BaseRecyclerAdapter
import com.brivono.cms.common.OnRecycleItemClickListener
import com.brivono.cms.net.model.FriendEntity
import com.brivono.moji.R

/**
 * Friends to pick an emergency contact from. A friend already among the contacts (contact == 1)
 * reads "已添加"; the others read "选择".
 */
class EmergencyContactSelectAdapter(val listener: OnRecycleItemClickListener<Any>) :
        BaseRecyclerAdapter<FriendEntity, RecyclerView.ViewHolder>() {

    /**
     * mList comes from BaseRecyclerAdapter.
     */
    override fun getItemCount() = mList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SelectHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_emergency_contact_select_view, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val entity = mList[position]
        if (holder is SelectHolder) {
            // Falls back to the phone number only when frendsName is null; an empty name shows as
            // empty.
            holder.mName?.text = entity.frendsName ?: entity.phoneNo
            // Only the value 1 reads as added; any other value, including 0, offers the choice.
            holder.mState?.setText(if (entity.contact == 1) R.string.emergency_contact_select_added else R.string.emergency_contact_select_choose)
        }
    }

    /**
     * inner, so the holder can reach the adapter's listener.
     */
    inner class SelectHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mName: TextView? = itemView.findViewById(R.id.id_item_emergency_contact_select_name)
        val mState: TextView? = itemView.findViewById(R.id.id_item_emergency_contact_select_state)

        init {
            // adapterPosition is read at tap time, so it stays right after rows move. During a
            // removal it can be RecyclerView.NO_POSITION (-1).
            mState?.setOnClickListener { v -> listener.onItemClick(v, adapterPosition, Any()) }
        }
    }
}
