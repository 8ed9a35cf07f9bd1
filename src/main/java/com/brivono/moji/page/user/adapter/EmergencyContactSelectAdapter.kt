package com.brivono.moji.page.user.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.brivono.cms.common.BaseRecyclerAdapter
import com.brivono.cms.common.OnRecycleItemClickListener
import com.brivono.cms.net.model.FriendEntity

class EmergencyContactSelectAdapter(val listener: OnRecycleItemClickListener<Any>) : BaseRecyclerAdapter<FriendEntity, RecyclerView.ViewHolder>() {
    override fun getItemCount() = mList.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = object : RecyclerView.ViewHolder(View(parent.context)) {}
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
}
