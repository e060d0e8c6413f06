/*
 * Shows the saved guide book records in a list and switches to an empty-state image and text when
 * the adapter has no items. initView binds the views, builds the adapter with the imperial-unit
 * flag, registers click handlers and starts a background load whose result reaches the adapter on
 * the UI thread. Tapping a record opens its detail screen. Deleting asks for confirmation, then
 * removes the track file, route image and stored record, and drops the entry from guideBookList by
 * its position.
 */
package com.valdetra.smartmeter.data.ui

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.app.App
import com.valdetra.smartmeter.base.BaseActivity
import com.valdetra.smartmeter.data.adapter.GuideBookAdapter
import com.valdetra.smartmeter.data.bean.GuideBookListBean
import com.valdetra.smartmeter.data.util.DisplayMapRouteImgUtil
import com.valdetra.smartmeter.data.util.LoadGuideBookDataUtil
import com.valdetra.smartmeter.data.util.SaveGuideBooklUtil
import com.valdetra.smartmeter.utils.DateTimeUtil
import com.valdetra.smartmeter.utils.LogUtil
import com.valdetra.smartmeter.utils.StringUtils
import com.valdetra.smartmeter.utils.ThreadManager
import com.valdetra.smartmeter.viewmodel.UnitAppViewModel

import java.io.File

/**
 * 导览记录列表界面
 */
class GuideBookActivity : BaseActivity() {

    lateinit var recyclerView: RecyclerView
    lateinit var imgNoData: ImageView
    lateinit var tvNoData: TextView

    var mAdapter: GuideBookAdapter? = null
    /**
     * Filled by the background load and changed in place on delete; each change is handed to the
     * adapter through update.
     */
    var guideBookList: ArrayList<GuideBookListBean>? = null

    var mFilePath: String? = null
    var fileList: Array<String>? = null
    private val appUnitViewModel: UnitAppViewModel by lazy {
        (application as App).getAppUnitViewModel()
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, GuideBookActivity::class.java))
        }
    }

    override fun contentViewId(): Int {
        return R.layout.activity_guide_book
    }

    override fun initView() {
        setTitleName(getString(R.string.my_guide_book))

        recyclerView = findViewById(R.id.recyclerview_guide_book)
        imgNoData = findViewById(R.id.img_guide_book_nodata)
        tvNoData = findViewById(R.id.tv_guide_book_nodata_tip)

        // The unit flag is read once here, so the adapter keeps the value it had when the screen
        // was created.
        mAdapter =
            GuideBookAdapter(
                this,
                appUnitViewModel.mUnitForImperial.value == true
            )
        recyclerView.adapter = mAdapter

        registenListener()

        startLoadBookFile()
    }


    override fun onResume() {
        super.onResume()
        // Redraws the rows and the empty state each time the screen returns to the foreground, for
        // example after coming back from the detail screen.
        mAdapter?.notifyDataSetChanged()
        refreshView()
    }

    private fun startLoadBookFile() {
        showLoading()
        // Parsing runs off the main thread. The adapter and views are touched only inside
        // runOnUiThread because Android views must be changed on the main thread.
        ThreadManager.getShortPool().execute {
            guideBookList = LoadGuideBookDataUtil.getInstance(mContext).parserDirectory()
            runOnUiThread {
                hideLoading()
                mAdapter?.update(guideBookList)
                refreshView()
            }
        }
    }

    /**
     * 从本地路径里面获取需要解析的轨迹文件列表，并按文件名中的时间排序
     */
    private fun getFileNameList() {
        mFilePath = SaveGuideBooklUtil.getTrackPointFilePath(this)
        LogUtil.e("---文件列表的上级目录----$mFilePath")

        //获取需要解析的文件列表
        if (StringUtils.isEmpty(mFilePath)) {
            return
        }

        val file = File(mFilePath!!)
        if (file.isDirectory) {
            // Stays null if the path is not a directory; list() can also return null.
            fileList = file.list()

            //按照文件名中的时间从大到小进行排序
            sortFileByFileNameTime()
        }
    }

    //按照文件名中的时间从大到小进行排序
    private fun sortFileByFileNameTime() {
        if (fileList == null || fileList!!.isEmpty()) {
            return
        }

        // Swaps an entry with any later-dated one it meets, so the newest times end up first.
        // Example with times [1,3,2]: index 1 swaps with index 0 to give [3,1,2], then index 2
        // swaps with index 1 to give [3,2,1]. Names without a time are skipped in both loops, so
        // they keep their slots.
        val count = fileList!!.size
        for (index in 0 until count) {
            var timeForIndex = getTimeFromFileName(fileList!![index])
            if (StringUtils.isEmpty(timeForIndex)) continue
            var longTimeForIndex = DateTimeUtil.getTimeMillisFromDate(timeForIndex)

            for (index2 in 0 until count) {
                val timeForIndex2 = getTimeFromFileName(fileList!![index2])
                if (StringUtils.isEmpty(timeForIndex2)) continue

                val longTimeForIndex2 = DateTimeUtil.getTimeMillisFromDate(timeForIndex2)
                if (longTimeForIndex > longTimeForIndex2) {
                    val tempPath = fileList!![index]
                    fileList!![index] = fileList!![index2]
                    fileList!![index2] = tempPath

                    // After a swap, the element at index is the one from index2, so its time
                    // becomes the value for later comparisons.
                    timeForIndex = timeForIndex2
                    longTimeForIndex = longTimeForIndex2
                }
            }
        }

    }

    /**
     * 根据文件名，获取其中的文件创建的日期
     */
    private fun getTimeFromFileName(fileName: String?): String? {
        var fileTime: String? = null
        if (!StringUtils.isEmpty(fileName) && fileName!!.contains(".xml")) {
            // Takes the text before the first ".xml", so "abc.xml" gives "abc". Names without
            // ".xml" give null.
            fileTime = fileName.substring(0, fileName.indexOf(".xml"))
        }

        return fileTime
    }

    //刷新界面
    private fun refreshView() {
        // A null adapter falls to the else branch and shows the list.
        if (mAdapter != null && mAdapter!!.itemCount == 0) {
            recyclerView.visibility = View.GONE
            imgNoData.visibility = View.VISIBLE
            tvNoData.visibility = View.VISIBLE
        } else {
            recyclerView.visibility = View.VISIBLE
            imgNoData.visibility = View.GONE
            tvNoData.visibility = View.GONE
        }
    }

    private fun registenListener() {
        mAdapter?.setOnItemClickListener(object : GuideBookAdapter.OnItemClickListener {
            override fun onDeleteClick(track: GuideBookListBean, position: Int) {
                exitEditAlert(track, position)
            }

            override fun onItemClick(track: GuideBookListBean, position: Int) {
                // Records without a file path are ignored, so the detail screen is never opened
                // for them.
                if (track == null || StringUtils.isEmpty(track.filePath)) {
                    return
                }

                //跳转到导览详情界面
                GuideBookDetailActivity.start(mContext, track)
            }
        })
    }

    /**
     * 删除导览记录文件
     */
    private fun deleteGuideBookFile(track: GuideBookListBean?, position: Int) {
        if (track == null) return

        // The track file and route image are removed only when a path exists. The stored record is
        // removed by id in every case.
        if (!StringUtils.isEmpty(track.filePath)) {

            //删除轨迹点文件
            val trackPointFilePath = track.filePath
            SaveGuideBooklUtil.deleteTrackFile(trackPointFilePath)

            //删除路线图片
            DisplayMapRouteImgUtil.deleteRouteBookImageByFileName(
                mContext,
                trackPointFilePath!!
            )
        }

        SaveGuideBooklUtil.deleteGuideBook(mContext, track.id.toString())

        //删除本地缓存的数据
        guideBookList?.removeAt(position)
        mAdapter?.update(guideBookList)
        refreshView()
    }

    /**
     * 二次确认窗口
     */
    private fun exitEditAlert(track: GuideBookListBean?, position: Int) {
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.delete_guide_book_before_tip))
            .setNegativeButton(getString(R.string.not_delete),
                DialogInterface.OnClickListener { dialog, _ -> dialog?.dismiss() })
            .setPositiveButton(getString(R.string.delete),
                DialogInterface.OnClickListener { dialog, _ ->
                    deleteGuideBookFile(track, position) //如果确定，则删除当前导览记录

                    dialog?.dismiss()
                })
            .show()
    }

}
