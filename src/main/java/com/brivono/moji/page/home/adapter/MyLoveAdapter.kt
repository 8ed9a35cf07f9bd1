/*
 * Feeds a RecyclerView with a list of friend entries framed by two fixed rows: a first row for the
 * user and a closing row with a button. MyLoveAdapter maps each adapter position to a view type,
 * inflates one of two holders, and binds the user row from the stored address and the current
 * time. Friend rows are bound from mList, shifted by one. Both holders forward clicks to the
 * single listener given to the constructor. Until upDateAddress is called, the user row's location
 * shows an empty string.
 */
package com.brivono.moji.page.home.adapter

import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.brivono.cms.common.AppContextHolder
import com.brivono.cms.common.BaseRecyclerAdapter
import com.brivono.cms.common.OnRecycleItemClickListener
import com.brivono.cms.net.model.FriendEntity
import com.brivono.cms.utils.DateUtils
import com.brivono.cms.utils.UserSettingStore
import com.brivono.moji.R

class MyLoveAdapter(// 条目点击监听器
        var mOnClickListener: OnRecycleItemClickListener<FriendEntity>) : BaseRecyclerAdapter<FriendEntity, RecyclerView.ViewHolder>() {
    private var address:String = ""

    /**
     * Adds two rows around the list: for n friends, position 0 is the user, positions 1 to n are
     * friends and n+1 is the closing row, so an empty list still gives 2 rows.
     */
    override fun getItemCount(): Int {
        return mList.size + 2
    }

    override fun getItemViewType(position: Int): Int {
        // 第一个 位置 固定是 自己，
        // 当 list size是n的时候， position == n+1 的位置是 最后一项
        if (mList.size == 0) {
            // With no friends only positions 0 and 1 exist, so this gives the same split as the
            // branches below.
            if (position == 0) {

                return TYPE_CONTENT
            } else {
                return TYPE_LAST
            }
        } else if ((position == mList.size + 1)) {
            return TYPE_LAST
        } else {
            return TYPE_CONTENT
        }
    }

    /**
     * Only TYPE_LAST gets the button layout; every other type, including the user row, uses the
     * content layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_LAST) {
            val view = LayoutInflater.from(AppContextHolder.getAppContext()).inflate(R.layout.item_my_love_last_view, parent, false)
            return MyLoveLastListHolder(view, mOnClickListener)

        } else {
            val view = LayoutInflater.from(AppContextHolder.getAppContext()).inflate(R.layout.item_my_love_view, parent, false)
            return MyLoveListHolder(view, mOnClickListener)

        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        var position = i

        if (viewHolder is MyLoveListHolder) {
            // The user row hides the settings area and shows the current time instead of a record
            // date.
            if (position == 0) {
                var holder:MyLoveListHolder = viewHolder
                holder.mDate?.setText("" + DateUtils.formatNow(DateUtils.DATE_TIME_FORMAT))
                holder.mSettings?.visibility = View.GONE
                holder.mName?.setText("我自己")
                holder.mLocation?.setText(address)
                if (UserSettingStore.getUserInfo() != null && holder.mPhoto != null) {
                    Glide.with(AppContextHolder.getAppContext())
                            .load(R.drawable.user_default_icon)
                            .apply(RequestOptions().transform(CircleCrop()))
                            .into(holder.mPhoto!!)
                }
            } else {
                // Steps past the user row to reach the list index, so adapter position 3 reads
                // mList[2].
                position--
                val entity = mList[position]
                val holder = viewHolder
                holder.mDate?.setText("" + entity?.getCreationtime())
                // A user whose isVip equals "Y" sees the friend's address; any other user sees a
                // prompt naming the friend.
                if (TextUtils.equals(UserSettingStore.getUserInfo().isVip, "Y")) {
                    holder.mLocation?.setText("" + entity?.address)
                } else {
                    holder.mLocation?.setText("已追踪到" + entity?.frendsName + "的位置，点击查看")
                }
                holder.mName?.setText(entity?.frendsName)
                // Shown again here because holders are reused, and a holder that last bound the
                // user row has it hidden.
                holder.mSettings?.visibility = View.VISIBLE
                if (holder.mPhoto != null) {
                    Glide.with(AppContextHolder.getAppContext())
                            .load(R.drawable.user_default_icon)
                            .apply(RequestOptions().transform(CircleCrop()))
                            .into(holder.mPhoto!!)
                }
            }
        } else if (viewHolder is MyLoveLastListHolder) {
        }
    }

    inner class MyLoveListHolder(itemView: View, mOnClickListener: OnRecycleItemClickListener<FriendEntity>) : RecyclerView.ViewHolder(itemView) {
        val mDate: TextView? = itemView.findViewById(R.id.id_item_my_love_date)
        val mName: TextView? = itemView.findViewById(R.id.id_item_my_love_name)
        val mLocation: TextView? = itemView.findViewById(R.id.id_item_my_love_location)
        val mSettings: RelativeLayout? = itemView.findViewById(R.id.id_item_my_love_settings)
        val mPhoto: ImageView? = itemView.findViewById(R.id.id_item_my_love_photo)

        /**
         * Both listeners report the raw adapterPosition, so a receiver must subtract one to get a
         * list index, and position 0 means the user row; the entity passed is a new FriendEntity,
         * not the bound item.
         */
        init {

            if (mSettings != null) {
                mSettings.setOnClickListener {
                    if (mOnClickListener != null) {
                        mOnClickListener.onItemClick(mSettings, adapterPosition, FriendEntity())
                    }
                }
            }

            itemView.setOnClickListener(View.OnClickListener {
                if (mOnClickListener != null) {
                    mOnClickListener.onItemClick(itemView, adapterPosition, FriendEntity())
                }
            })
        }
    }

    /**
     * The closing row binds no data; only its button click reaches the listener, with a position
     * equal to mList.size + 1.
     */
    inner class MyLoveLastListHolder(itemView: View, mOnClickListener: OnRecycleItemClickListener<FriendEntity>) : RecyclerView.ViewHolder(itemView) {
        val mBtn: TextView? = itemView.findViewById(R.id.id_item_my_love_last_btn)

        init {
            mBtn?.setOnClickListener {
                mOnClickListener?.onItemClick(it, adapterPosition, FriendEntity())
            }
        }
    }

    /**
     * Stores the location for the user row and refreshes every row, not just position 0.
     */
    fun upDateAddress(address: String) {
        this.address = address
        notifyDataSetChanged()
    }
    override fun clear(){
        super.clear()
    }

    companion object {
        /**
         * View types returned by getItemViewType; onCreateViewHolder only checks for TYPE_LAST, so
         * only their being different matters.
         */
        val TYPE_CONTENT = 120000
        val TYPE_LAST = 120001
    }
}
