/*
 * Shows and edits a list of emergency contacts kept through JsonUtil. initView loads the saved
 * list into contactList, and the inner adapter reads that list directly for its rows. Tapping the
 * add view checks READ_CONTACTS and asks for it under request code 101 if it is missing; otherwise
 * it opens the system phone picker under request code 1000. onActivityResult reads the picked
 * row's name and number, drops the oldest entry once three are held, then appends and saves the
 * new one. A long press asks for confirmation and then removes that contact from both the list and
 * storage, and each change is followed by notifyDataSetChanged.
 */
package com.valdetra.smartmeter.setting.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.ContactsContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.base.BaseActivity
import com.valdetra.smartmeter.setting.bean.EmergencyContactBean
import com.valdetra.smartmeter.utils.JsonUtil
import com.valdetra.smartmeter.utils.LogUtil

/**
 * 紧急联系人设置
 */
class EmergencyContactActivity : BaseActivity() {

    companion object {
        /**
         * Passes no extras, so all state on the screen comes from JsonUtil storage in initView.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, EmergencyContactActivity::class.java))
        }
    }

    lateinit var recyclerView: RecyclerView

    /**
     * Inner-class adapter with no list of its own; it reads this activity's contactList on every
     * bind and count.
     */
    var mAdapter = EmergencyContactAdapter()

    /**
     * Rows in insertion order; index 0 is the oldest and is the one removeContact drops.
     */
    var contactList = ArrayList<EmergencyContactBean>()

    override fun contentViewId(): Int {
        return R.layout.activity_emergency_contact
    }

    override fun initView() {
        setTitleName(getString(R.string.emergency_contact))

        recyclerView = findViewById(R.id.recyclerview_emergency_contact)
        recyclerView.adapter = mAdapter

        findViewById<View>(R.id.tv_emergency_contact_add_contact).setOnClickListener {

            // Without READ_CONTACTS the picker is not opened now; onRequestPermissionsResult
            // matches code 101 and opens it if the user grants access.
            if (lacksPermission(arrayOf(
                    Manifest.permission.READ_CONTACTS))) {
                requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS),
                    101)
                return@setOnClickListener
            }

            startSelectContact()

        }

        val contacts = JsonUtil.getInstance().getEmergencyContacts(this)
        // A null or empty stored result leaves contactList empty and skips the refresh.
        if (contacts != null && contacts.isNotEmpty()) {
            contactList.addAll(contacts)
            mAdapter.notifyDataSetChanged()
        }

    }

    /**
     * 启动选择联系人页面
     */
    private fun startSelectContact() {
        // Picks from phone-number rows rather than whole contacts, so the returned Uri points at
        // one number row that getPhoneContacts can read NUMBER from.
        val intent =
            Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
        startActivityForResult(intent, 1000)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Code 1000 matches startSelectContact; a cancelled pick or missing data leaves the list
        // untouched.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK && data != null) {
            val uri = data.data
            LogUtil.e("uri=$uri")
            val emergencyContactBean = getPhoneContacts(uri)
            if (emergencyContactBean != null) {
                // Removal runs before the add, so when three entries are held the first is dropped
                // and the new one becomes the last, keeping the count at three.
                removeContact()
                contactList.add(emergencyContactBean)
                mAdapter.notifyDataSetChanged()
                JsonUtil.getInstance().saveEmergencyContactList(this, emergencyContactBean)
            }
        }
    }

    private fun removeContact() {
        // Example: with entries A, B, C this removes A, leaving B, C before the new pick is
        // appended; with two or fewer it does nothing.
        if (contactList.size >= 3) {
            contactList.removeAt(0)
            JsonUtil.getInstance().removeEmergencyContact(this, null)
        }
    }

    /**
     * 获取到联系人
     */
    private fun getPhoneContacts(uri: Uri?): EmergencyContactBean? {
        if (uri == null) {
            return null
        }
        val resolver = contentResolver
        // 获得用户表中此联系人的所有信息的记录
        val cursor = resolver.query(uri, null, null, null, null)
        // Only the first row of the result is read; an empty cursor or a null query result gives
        // null, and the caller then changes nothing.
        if (cursor != null && cursor.moveToNext()) {
            val contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID))
            val name = cursor.getString(
                cursor.getColumnIndex(ContactsContract.
                Contacts.DISPLAY_NAME))
            val phoneNum = cursor.getString(
                cursor.getColumnIndex(ContactsContract.CommonDataKinds.
                Phone.NUMBER))
            LogUtil.e("--------contactId=$contactId   name=$name  phoneNum=$phoneNum")
            val bean = EmergencyContactBean()
            bean.name = name
            bean.phoneNumber = phoneNum
            cursor.close()
            return bean
        }
        return null
    }

    /**
     * Only the positive button deletes; both buttons dismiss the dialog.
     */
    private fun askDeleteContact(contact: EmergencyContactBean) {
        AlertDialog.Builder(mContext)
            .setTitle(getString(R.string.sure_to_delete_emergency_contact))// 设置对话框标题
            .setPositiveButton(getString(R.string.sure)) { dialog, _ ->
                deleteContact(contact)
                dialog.dismiss()
            }
            .setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                dialog.dismiss()
            }
            .create()//创建对话框
            .show()//显示对话框
    }

    private fun deleteContact(contact: EmergencyContactBean) {
        if (contactList != null && contactList.isNotEmpty()) {
            // remove takes out only the first element equal to contact.
            contactList.remove(contact)
            mAdapter.notifyDataSetChanged()
            JsonUtil.getInstance().removeEmergencyContact(this, contact)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
        grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Starts true only when results exist, so an empty array, as after a cancelled request,
        // counts as denied; any single non-granted entry also makes it false.
        var isGranted = grantResults.isNotEmpty()
        for (result in grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                isGranted = false
            }
        }
        // Only code 101 from the add button is handled here.
        if (requestCode == 101) {
            if (isGranted) {
                startSelectContact()
            } else {
                Toast.makeText(mContext, getString(R.string.read_contacts_rejected_tip), Toast.LENGTH_SHORT).show()
            }
        }
    }

    inner class EmergencyContactAdapter : RecyclerView.Adapter<ContactViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
            val inflate = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_emergency_contact, parent, false)
            return ContactViewHolder(inflate)
        }

        override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
            val contact = contactList[position]
            if (contact != null) {
                holder.tvName.text = contact.name
                holder.tvPhone.text = contact.phoneNumber

                holder.itemView.setOnClickListener {

                }
                // Returning true consumes the long press so no click is delivered after it.
                holder.itemView.setOnLongClickListener {
                    askDeleteContact(contact)
                    true
                }

            }
        }

        override fun getItemCount(): Int {
            return contactList.size
        }
    }

    inner class ContactViewHolder : RecyclerView.ViewHolder {
        constructor(itemView: View) : super(itemView) {
            tvName = itemView.findViewById(R.id.tv_emergency_contact_name)
            tvPhone = itemView.findViewById(R.id.tv_emergency_contact_phone)
        }

        var tvName: TextView
        var tvPhone: TextView
    }
}
