/*
 * Shows the user's emergency contacts in a RecyclerView and lets VIP users add or delete them
 * through an EmergencyContact.Presenter. init sizes the top spacer, wires the click listeners and
 * creates the presenter and adapter. Every onResume asks the presenter for the list again. The
 * presenter answers through upDateView or upDateViewFail, and after an add or delete it calls
 * onAdd or onDelete, which trigger a full reload. Adding goes through AddEmergencyContactDialog,
 * whose picked number comes back to addPhone, and activity results are forwarded to that dialog's
 * helper.
 */
package com.brivono.moji.page.user.activity

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.brivono.cms.common.AppContextHolder
import com.brivono.cms.common.BaseActivity
import com.brivono.cms.common.OnRecycleItemClickListener
import com.brivono.cms.net.model.mylove.EmergencyContactEntity
import com.brivono.cms.utils.EventUtils
import com.brivono.cms.utils.ToastUtils
import com.brivono.cms.utils.UserSettingStore
import com.brivono.moji.R
import com.brivono.moji.dialog.AddEmergencyContactDialog
import com.brivono.moji.page.user.adapter.EmergencyContactAdapter
import com.brivono.moji.page.user.contract.EmergencyContact
import com.brivono.moji.page.user.presenter.EmergencyContactPresenter
import com.brivono.moji.utils.Loader
import com.brivono.moji.utils.permission.util.lib.PermissionManager
import com.umeng.analytics.MobclickAgent

/**
 * 紧急联系人列表页面
 */
class EmergencyContactActivity : BaseActivity(), OnRecycleItemClickListener<Any>, EmergencyContact.View {

    var presenter: EmergencyContact.Presenter? = null
    var mAdapter: EmergencyContactAdapter? = null

    override fun init() {
        // The spacer's height is set to the status bar height, so the page content starts below
        // the status bar; the params are read, changed and assigned back.
        findViewById<View>(R.id.id_user_fragment_top_view).let {
            var params = it?.layoutParams
            params?.height = ToastUtils.getStatusBarHeight()
            findViewById<View>(R.id.id_user_fragment_top_view)?.setLayoutParams(params)
        }
        initListeners()
        // The presenter is nullable, so every call through it is skipped while it has not been
        // created.
        presenter = EmergencyContactPresenter(this)
        mAdapter =  EmergencyContactAdapter(this)
        findViewById<RecyclerView>(R.id.ic_emergency_contact_recycler_view)?.layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.ic_emergency_contact_recycler_view)?.adapter = mAdapter
    }

    fun initListeners() {
        findViewById<ImageView>(R.id.id_emergency_contact_back)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                finish()
            }
        })
        findViewById<TextView>(R.id.ic_emergency_contact_go_to_add)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                EventUtils.reportAction("emergencycontact_add")
                // Only a user whose isVip is exactly "Y" may add; missing user info or any other
                // value shows the purchase toast instead.
                if(TextUtils.equals(UserSettingStore.getUserInfo()?.isVip,"Y")){
                    addEmergencyContact()
                }else{
                    ToastUtils.showToast(AppContextHolder.getAppContext(),"您没有权限，请购买会员")
                }
            }
        })
    }

    override fun layoutID(): Int {
        return R.layout.activity_emergency_contact
    }

    fun loadContacts(){
        // Each call fetches the whole list again; the outcome arrives later through upDateView or
        // upDateViewFail.
        presenter?.emergencyList()
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(applicationContext)
        // The list reloads on every resume, which includes returning from the contact picker or
        // from other pages.
        loadContacts()
    }
    fun addEmergencyContact(){
        AddEmergencyContactDialog.AddEmergencyContactDialogHelper.create(this).setContactSelectListener(object : AddEmergencyContactDialog.ContactSelectListener{
            // The toast appears even for an empty number, but only a non-empty number is passed on
            // to addPhone.
            override fun onContactSelected(phone: String?) {
                ToastUtils.showToast(AppContextHolder.getAppContext(),"添加紧急联系人：$phone")
                if(!TextUtils.isEmpty(phone)){
                    addPhone(phone)
                }
            }
        })
    }

    fun updateView(list: MutableList<EmergencyContactEntity>) {
        var size = list.size
        Log.d("qqbs","isDataEmpty:${size <= 0}")
        // For example, an empty list has size 0, so showEmpty(true) hides the list and shows the
        // empty layout.
        showEmpty(isEmpty = size <= 0)
    }
    fun showEmpty(isEmpty: Boolean) {
        Log.d("qqbs","isDataEmpty---:${isEmpty}")
        // Exactly one of the RecyclerView and the empty layout is left visible.
        if (isEmpty) {
            findViewById<RecyclerView>(R.id.ic_emergency_contact_recycler_view)?.visibility = View.GONE
            // 展示空布局
            val layout = findViewById<LinearLayout>(R.id.id_emergency_contact_no_content_layout)
            layout?.visibility = View.VISIBLE
        } else {
            findViewById<RecyclerView>(R.id.ic_emergency_contact_recycler_view)?.visibility = View.VISIBLE
            val layout = findViewById<LinearLayout>(R.id.id_emergency_contact_no_content_layout)
            layout?.visibility = View.GONE
        }
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Clicks are dispatched by the id of the tapped child view; data is ignored and the entity is
     * looked up by position.
     */
    override fun onItemClick(view: View, position: Int, data: Any) {
        when (view.id) {
            R.id.id_item_emergency_contact_add_btn->{
                addEmergencyContact()
            }
            R.id.id_item_emergency_contact_delete_img->{
                EventUtils.reportAction("emergencycontact_delete")
                Loader.showConfirm(this@EmergencyContactActivity,object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        // The item is read only when the confirm button is pressed, using the
                        // position captured at tap time; an entity with no id sends "" to
                        // deleteEmergency.
                        val entity = mAdapter?.getItem(position)
                        presenter?.deleteEmergency(entity?.id?:"")
                    }
                })
            }
        }
    }

    override fun onAdd() {
        loadContacts()
    }
    fun addPhone(phone: String?){
        if(!TextUtils.isEmpty(phone)){
            // The non-null assertion holds because isEmpty is true for null, which rules null out
            // here.
            presenter?.addEmergency(phone!!)
        }
    }

    override fun onDelete() {
        loadContacts()
    }

    override fun upDateView(result: MutableList<EmergencyContactEntity>) {
        // The adapter's contents are replaced as a whole (clear, add, notify), and then the empty
        // state is chosen from the new result's size.
        mAdapter?.clearAll()
        mAdapter?.addItems(result)
        mAdapter?.notifyDataSetChanged()
        updateView(result)
    }

    override fun upDateViewFail() {
        // On failure the empty layout is shown, whatever the adapter still holds.
        showEmpty(true)
    }

    /**
     * 页面返回结果交给添加联系人弹窗处理
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code, result code and data are passed on unchanged after the framework's own
        // handling.
        AddEmergencyContactDialog.AddEmergencyContactDialogHelper.create(this)
            .handleActivityResult(requestCode, resultCode, data)
    }


    override fun onPause() {
        super.onPause()
        // This is paired with MobclickAgent.onResume in onResume for session tracking.
        MobclickAgent.onPause(applicationContext)
    }

}
