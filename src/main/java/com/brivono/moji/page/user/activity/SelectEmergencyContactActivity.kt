/*
 * Lets the user pick an emergency contact from their friend list and hands that friend's phone
 * number back to the screen that opened it. On each resume the presenter is asked for the friend
 * list. It answers through updateFriendView, which fills the adapter and switches between the list
 * and the empty-state layout. Tapping an item's select-state view sets SELECT_CONTACT_RESULT_CODE
 * with a "phone" extra and closes the activity.
 */
package com.brivono.moji.page.user.activity

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.brivono.cms.common.BaseActivity
import com.brivono.cms.common.OnRecycleItemClickListener
import com.brivono.cms.net.model.FriendEntity
import com.brivono.cms.utils.ToastUtils
import com.brivono.moji.R
import com.brivono.moji.page.user.adapter.EmergencyContactSelectAdapter
import com.brivono.moji.page.user.contract.SelectEmergencyContract
import com.brivono.moji.page.user.presenter.SelectEmergencyPresenter
import com.umeng.analytics.MobclickAgent

/**
 * 位置：选择紧急联系人
 */
class SelectEmergencyContactActivity : BaseActivity(), OnRecycleItemClickListener<Any>, SelectEmergencyContract.View {

    var presenter: SelectEmergencyContract.Presenter? = null
    var mAdapter: EmergencyContactSelectAdapter? = null

    companion object {
        val SELECT_CONTACT_REQUEST_CODE = 2010
        /**
         * Result code set on a successful pick; the caller reads the phone number from the "phone"
         * extra.
         */
        val SELECT_CONTACT_RESULT_CODE = 2011
    }

    override fun layoutID(): Int {
        return R.layout.activity_emergency_contact_select
    }

    override fun init() {
        // Top spacer takes the status bar height
        val layoutParams = findViewById<View>(R.id.id_user_fragment_top_view)?.layoutParams
        // The spacer is sized to the status bar height, and the layoutParams must be assigned back
        // for the new height to take effect.
        layoutParams?.height = ToastUtils.getStatusBarHeight()
        findViewById<View>(R.id.id_user_fragment_top_view)?.layoutParams = layoutParams

        presenter = SelectEmergencyPresenter(this)
        initListeners()

        mAdapter = EmergencyContactSelectAdapter(this)
        findViewById<RecyclerView>(R.id.ic_emergency_contact_recycler_view)?.layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.ic_emergency_contact_recycler_view)?.adapter = mAdapter
    }

    override fun onResume() {
        super.onResume()
        // Fetching in onResume rather than in init reloads the list each time the screen returns
        // to the foreground.
        presenter?.getFriendList()
        MobclickAgent.onResume(applicationContext)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(applicationContext)
    }

    /**
     * 初始化点击事件
     */
    fun initListeners() {
        findViewById<ImageView>(R.id.id_emergency_contact_back)?.setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.ic_emergency_contact_select_back)?.setOnClickListener {
            finish()
        }
    }

    /**
     * 列表显示
     */
    fun showList(isShow: Boolean) {
        if (isShow) {
            findViewById<RecyclerView>(R.id.ic_emergency_contact_recycler_view)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.id_emergency_contact_no_content_layout)?.visibility = View.GONE
        } else {
            findViewById<RecyclerView>(R.id.ic_emergency_contact_recycler_view)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.id_emergency_contact_no_content_layout)?.visibility = View.VISIBLE
        }
    }

    override fun onItemClick(view: View, position: Int, data: Any) {
        // Only taps on an item's select-state view do anything; other views in the row are
        // ignored.
        when (view.id) {
            R.id.id_item_emergency_contact_select_state -> {
                val friendEntity = mAdapter?.getItem(position)
                // Items whose contact field equals 1 cannot be selected, so the tap does nothing
                // and the screen stays open; any other value returns that friend's phone.
                if (null == friendEntity || friendEntity.contact != 1) {
                    val intent = Intent()
                    intent.putExtra("phone", friendEntity?.phoneNo)
                    setResult(SELECT_CONTACT_RESULT_CODE, intent)
                    finish()
                }
            }
        }
    }

    override fun updateFriendView(result: List<FriendEntity>?) {
        // A null or empty result shows the empty-state layout instead of the list.
        showList(null != result && result.size > 0)

        // The adapter is replaced only when there are items, so after an empty result the earlier
        // items stay in the adapter but hidden.
        if (null != result && result.size > 0) {
            mAdapter?.clear()
            mAdapter?.addAll(result)
            mAdapter?.notifyDataSetChanged()
        }
    }
}
