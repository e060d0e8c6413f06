/*
 * Lists locally saved riding records, lets the user select them one by one or all at once, and
 * deletes the selected ones after a confirmation. initView wires the views, the adapter and the
 * listeners, then starts the load. The load result reaches the adapter on the UI thread, and the
 * empty-state view and the selection counter are then refreshed. Deletion runs from the title menu
 * icon through a confirmation dialog into delectFile, which removes files and stored entries for
 * each record and then re-syncs the same UI pieces. After every click, load and delete, the
 * selection counter and the select-all checkbox are brought back in line with the adapter's
 * checked state.
 */
package com.valdetra.smartmeter.setting.ui

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView

import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.app.App
import com.valdetra.smartmeter.base.BaseActivity
import com.valdetra.smartmeter.data.impl.OnRidingRecordClickHandler
import com.valdetra.smartmeter.data.util.DisplayMapRouteImgUtil
import com.valdetra.smartmeter.data.util.LoadRecordDataUtil
import com.valdetra.smartmeter.helper.SqlSaveRecordsUtil
import com.valdetra.smartmeter.protocol.bean.CycleRecordListBean
import com.valdetra.smartmeter.setting.adapter.MangeRecordAdapter
import com.valdetra.smartmeter.utils.DataSaveXmlUtil
import com.valdetra.smartmeter.utils.FileUtil
import com.valdetra.smartmeter.utils.StringUtils
import com.valdetra.smartmeter.utils.ThreadManager
import com.valdetra.smartmeter.viewmodel.UnitAppViewModel

/**
 * 显示本地保存的运动数据 ==》 所有运动列表
 */
class AllActivitiesActivity : BaseActivity(), View.OnClickListener {
    lateinit var imgRightMenu: ImageView
    lateinit var chbSelectAll: CheckBox
    lateinit var recyclerView: RecyclerView
    lateinit var layoutNoData: LinearLayout
    lateinit var tvSelected: TextView

    /**
     * The ConcatAdapter wraps only recordAdapter here, so its rows are exactly the record list.
     */
    var concatAdapter = ConcatAdapter()
    var recordAdapter = MangeRecordAdapter(0)
    private var appUnitViewModel: UnitAppViewModel? = null

    override fun contentViewId(): Int {
        return R.layout.activity_all_activities
    }

    override fun initView() {
        setTitleName(getString(R.string.activity_record))
        appUnitViewModel = (application as App).appUnitViewModel

        imgRightMenu = findViewById(R.id.img_title_menu)
        chbSelectAll = findViewById(R.id.chb_all_activities)
        recyclerView = findViewById(R.id.recyclerview_all_activities)
        layoutNoData = findViewById(R.id.layout_all_activities_nodata)
        tvSelected = findViewById(R.id.tv_all_activities_selected)

        imgRightMenu.setImageResource(R.mipmap.ic_record_delete)
        imgRightMenu.setOnClickListener(this)

        // The unit view model is handed to the adapter only when the application provides one.
        appUnitViewModel?.let {
            recordAdapter.setAppUnitViewModelInternal(it)
            it.mUnitForImperial.observeForever { }
        }

        concatAdapter.addAdapter(recordAdapter)
        recyclerView.adapter = concatAdapter

        recordAdapter.setOnRidingRecordClickListener(object : OnRidingRecordClickHandler {
            override fun onRecordItemClick(recordListBean: CycleRecordListBean, position: Int) {
                // Unchecking any single row clears the select-all box, but checking a row never
                // sets it, even when that completes the selection.
                if (!recordListBean.isChecked) {
                    chbSelectAll.isChecked = false
                }
                refreshSelectedList()
            }
        })

        chbSelectAll.setOnClickListener {
            // The checkbox has already toggled when the click fires, so its new value is pushed to
            // the adapter.
            recordAdapter.updateCheckedState(chbSelectAll.isChecked)
            refreshSelectedList()
        }

        loadRecordDirectory()
    }

    // 更新选中的数量
    private fun refreshSelectedList() {
        val count = recordAdapter.getSelectedList()?.size ?: 0
        // Shows the selected count over the total, e.g. 2 of 5 rows checked gives "2/5". A null
        // selection counts as 0.
        tvSelected.text = "$count/${recordAdapter.itemCount}"
    }

    // 加载数据
    private fun loadRecordDirectory() {
        showLoading()
        // Parsing the record directory runs off the main thread. The adapter and view updates are
        // posted back because they must run on the UI thread.
        ThreadManager.getShortPool().execute {
            val list = LoadRecordDataUtil.getInstance(this).parserDirectory(this)
            runOnUiThread {
                hideLoading()
                recordAdapter.update(list as ArrayList<CycleRecordListBean>)
                refreshDataView()
                refreshSelectedList()
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_title_menu -> {
                // With nothing selected, the delete icon does nothing and no dialog appears.
                if (recordAdapter.getSelectedList().isNullOrEmpty()) return
                askDelectFile()
            }
        }
    }

    // 刷新UI
    private fun refreshDataView() {
        if (recordAdapter.itemCount > 0) {
            layoutNoData.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
        } else {
            layoutNoData.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        }
    }

    // 询问是否要删除记录
    private fun askDelectFile() {
        AlertDialog.Builder(mContext)
            .setTitle(getString(R.string.sure_to_delete_record_and_nocancel))
            .setPositiveButton(
                getString(R.string.sure)
            ) { dia, _ ->
                dia.dismiss()
                delectFile()
            }
            .setNegativeButton(
                getString(R.string.cancel)
            ) { dia, _ ->
                dia.dismiss()
            }
            .create().show()
    }

    // 删除记录
    private fun delectFile() {
        val selectedList = recordAdapter.getSelectedList()
        if (!selectedList.isNullOrEmpty()) {
            var isDeleted: Boolean
            // Each selected record is handled on its own, and null entries are skipped.
            selectedList.forEach {
                if (it == null) return@forEach
                isDeleted = FileUtil.deleteFile(it.filePath)
                // The companion circle-record file is deleted whenever a path comes back, even if
                // deleting the main file failed.
                val files = LoadRecordDataUtil.getInstance(mContext).getCircleRecordPath(it.filePath)
                if (!StringUtils.isEmpty(files))
                    FileUtil.deleteFile(files)
                // The stored entry, the route image and the list row are removed only when the
                // main file was really deleted, so records that failed stay listed.
                if (isDeleted && !StringUtils.isEmpty(it.filePath)) {
                    // A record lives either in the database or in the XML store, and this flag
                    // picks which one drops it.
                    if (it.isDataBaseType) {
                        SqlSaveRecordsUtil.getInstance().delectRecordData(this, it)
                    } else {
                        DataSaveXmlUtil.deleteRecord(mContext, it.id.toString())
                    }
                    //删除图片文件
                    DisplayMapRouteImgUtil.deleteImageFile(mContext, it.filePath!!)
                    recordAdapter.deleteRecordNoRefresh(it)
                }
            }
            // The broadcast goes out once per delete run with a non-empty selection, however many
            // files were actually removed.
            val intent = Intent().also { it.action = "com.valdetra.smartmeter.deleteDataFile" }
            this.sendBroadcast(intent)
        }
        // The loop removed rows without refreshing, so a single full refresh redraws the list
        // here. The select-all box, the empty view and the counter are then re-synced.
        recordAdapter.notifyDataSetChanged()
        chbSelectAll.isChecked = recordAdapter.isAllChecked()
        refreshDataView()
        refreshSelectedList()
    }

    companion object {
        /**
         * Launches the screen from any Context and passes no extras.
         */
        fun start(context: Context) {
            val intent = Intent(context, AllActivitiesActivity::class.java)
            context.startActivity(intent)
        }
    }
}
