/*
 * Shows emergency contacts' phone numbers in a RecyclerView, followed by one extra row for adding
 * a contact. getItemCount and getItemViewType together set aside the final position for that row,
 * and onCreateViewHolder inflates the matching holder. Both holders send taps to the same listener
 * with the row's adapter position. A delete tap therefore arrives with a position below
 * items.size, and the add tap arrives with exactly items.size.
 */
package com.brivono.moji.page.user.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.brivono.cms.common.AppContextHolder
import com.brivono.cms.common.BaseRecyclerAdapter
import com.brivono.cms.common.OnRecycleItemClickListener
import com.brivono.cms.net.model.mylove.EmergencyContactEntity
import com.brivono.moji.R

class EmergencyContactAdapter(var mOnClickListener: OnRecycleItemClickListener<Any>) :
        BaseRecyclerAdapter<EmergencyContactEntity, RecyclerView.ViewHolder>() {
    /**
     * Holds the last position passed to deletePosition, and is -1 until that is called.
     */
    var index = -1

    // The trailing extra row is the "add contact" button.
    override fun getItemViewType(position: Int): Int {
        // With 3 contacts, positions 0–2 are content rows and position 3 is the add row.
        return if (position == items.size) TYPE_LAST else TYPE_CONTENT
    }

    override fun getItemCount(): Int {
        // The extra row always exists, so an empty list still shows the add row alone.
        return items.size + 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_LAST) {
            EmergencyContactAddHolder(
                    LayoutInflater.from(AppContextHolder.getAppContext()).inflate(R.layout.item_emergency_contact_add_view, parent, false),
                    mOnClickListener)
        } else {
            EmergencyContactHolder(
                    LayoutInflater.from(AppContextHolder.getAppContext()).inflate(R.layout.item_emergency_contact_view, parent, false)
                    , mOnClickListener)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is EmergencyContactHolder) {
            // Only content rows reach here, so position is below items.size.
            val entity = items[position]
            // The string template turns a null phoneNo into the text "null".
            holder.mPhoneNumber?.text="${entity?.phoneNo}"
        } else if (holder is EmergencyContactAddHolder) {

        }
    }

    fun deletePosition(position: Int) {
        index = position
        // Redraws every row instead of animating a single removal.
        notifyDataSetChanged()
    }

    inner class EmergencyContactHolder(itemView: View, mOnClickListener: OnRecycleItemClickListener<Any>) : RecyclerView.ViewHolder(itemView) {
        val mPhoneNumber: TextView? = itemView.findViewById(R.id.id_item_emergency_contact_phone_number)
        val mDeleteImg: ImageView? = itemView.findViewById(R.id.id_item_emergency_contact_delete_img)

        init {
            // adapterPosition is read at tap time, so it follows any shifts in the list; it is
            // RecyclerView.NO_POSITION while the row is being changed.
            mDeleteImg?.setOnClickListener { v ->
                mOnClickListener.onItemClick(v, adapterPosition, Any())
            }
        }
    }

    inner class EmergencyContactAddHolder(itemView: View, mOnClickListener: OnRecycleItemClickListener<Any>) : RecyclerView.ViewHolder(itemView) {
        val mAddEmergencyContact: TextView? = itemView.findViewById(R.id.id_item_emergency_contact_add_btn)

        init {
            mAddEmergencyContact?.setOnClickListener { v ->
                mOnClickListener.onItemClick(v, adapterPosition, Any())
            }
        }
    }


    companion object {
        /**
         * These values only need to differ from each other.
         */
        val TYPE_CONTENT = 120000
        val TYPE_LAST = 120001
    }
}
