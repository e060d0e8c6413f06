/*
 * Loads a GPX track from the file path passed in the launching intent, shows it in a web view with
 * its total distance, and sends it point by point to a connected device. The file is parsed on a
 * short-task pool and `initData` is posted back to the UI thread, so `mTrack` is written off the
 * main thread before any UI code reads it. `initData` then asks the OSM model for the start and
 * end addresses, which come back through `OnRequestOSMLocationView` and are shown by
 * `refreshView`. Sending happens in three steps: a header command from the click, the point stream
 * once the device answers through the broadcast receiver, and an end command when the last point
 * is written.
 */
package com.valdetra.smartmeter.data.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.valdetra.smartmeter.DemoCache
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.base.BaseWebViewActivity
import com.valdetra.smartmeter.data.bean.GuideBookListBean
import com.valdetra.smartmeter.data.bean.OSMLocationAddrBean
import com.valdetra.smartmeter.data.bean.OSMReLocationBean
import com.valdetra.smartmeter.data.gpx.GpxReader
import com.valdetra.smartmeter.data.gpx.bean.TrackPoint
import com.valdetra.smartmeter.data.gpx.bean.TrackSegment
import com.valdetra.smartmeter.data.util.DisplayGuideBookMapUtil
import com.valdetra.smartmeter.okhttp.impl.OSMRequestLocationView
import com.valdetra.smartmeter.okhttp.model.OSMRequestLocationModel
import com.valdetra.smartmeter.protocol.socket.SendCallMsgToSifi
import com.valdetra.smartmeter.utils.LatlngDistanceUtil
import com.valdetra.smartmeter.utils.LogUtil
import com.valdetra.smartmeter.utils.StringUtils
import com.valdetra.smartmeter.utils.ThreadManager
import com.valdetra.smartmeter.utils.Utils
import com.valdetra.smartmeter.window.dialog.WaveBallProDialog

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlin.math.abs

import org.json.JSONArray
import org.json.JSONObject
import org.osmdroid.views.MapView

/**
 * 详情的页面
 */
class GuideBookDetailActivity : BaseWebViewActivity(), OSMRequestLocationView {

    /**
     * OSM地图
     */
    lateinit var mMapView: MapView

    /**
     * 路径信息的 bean
     */
    var mGuideBookListBean: GuideBookListBean? = null

    /**
     * 文件的保存路径
     */
    var fileName: String? = null

    /**
     * 显示路径的工具类
     */
    var mDisplayGuideBookMapUtil: DisplayGuideBookMapUtil = DisplayGuideBookMapUtil()

    /**
     * 解析GPX 路径的读取类
     */
    var mGpxReader: GpxReader? = null

    /**
     * 轨道数据---轨道段---包含有多个轨道点数据
     */
    var mTrack: TrackSegment? = null

    /**
     * 起点、终点、发送、里程的TextView
     */
    lateinit var tvStartAddress: TextView
    lateinit var tvEndAddress: TextView
    lateinit var tvSend: TextView
    lateinit var tvMileage: TextView

    /**
     * OSMRequestLocationModel
     */
    var mOSMRequestLocationModel: OSMRequestLocationModel = OSMRequestLocationModel(this)

    /**
     * 起点的Bean
     */
    var startOsmLocationBean: OSMReLocationBean? = null

    /**
     * 终点的Bean
     */
    var endOsmLocationBean: OSMReLocationBean? = null

    /**
     * 里程
     */
    var mMileageDistance: Double = 0.0

    /**
     * 爬坡高度
     */
    var mClimb: Double = 0.0

    /**
     * 进度
     */
    var mWaveBallProDialog: WaveBallProDialog? = null
    /**
     * True once `show()` has been called on the progress dialog, so `displayWaveBallLoading` shows
     * it only once per send. `dismissWaveBallDialog` sets it back to false.
     */
    var waveBallProDialogDisplay: Boolean = false
    /**
     * The number of entries in the track, nulls included, set before each send. It is the
     * denominator for the progress percentage and the threshold `afterWriteComplete` checks.
     */
    var mLatLngSize: Int = 0

    /**
     * 每个500ms更新一下进度条UI
     */
    var mRefreshWaveBallProTime: Long = 0

    /**
     * 设备回应的广播
     */
    var mSendResponseReceiver: SendResponseBroadcastReceiver = SendResponseBroadcastReceiver()

    override fun contentViewId(): Int {
        return R.layout.activity_guide_book_detail
    }

    /**
     * Reads the extras and binds the views, then starts parsing only if a file name was passed.
     * The progress dialog and the response receiver are set up in every case. The parse finishes
     * later on the UI thread, so the dialog and receiver exist before any send can start.
     */
    override fun initView() {
        if (intent.hasExtra("FileName")) {
            fileName = intent.getStringExtra("FileName")
        }
        if (intent.hasExtra("GuideBookListBean")) {
            mGuideBookListBean = intent.getParcelableExtra("GuideBookListBean")
        }
        if (null != mGuideBookListBean) {
            setTitle(mGuideBookListBean!!)
        }
        mMapView = findViewById(R.id.osmmapview_guide_book_detail)
        tvStartAddress = findViewById(R.id.tv_guide_book_detail_start_address)
        tvEndAddress = findViewById(R.id.tv_guide_book_detail_end_address)
        tvSend = findViewById(R.id.tv_guide_book_detail_send)
        tvMileage = findViewById(R.id.tv_guide_book_detail_mileage)
        webView = findViewById(R.id.webView_guide_book_detail)

        tvSend.setOnClickListener {
            sendRouteToDevice()
        }
        if (!StringUtils.isEmpty(fileName)) {
            parserFileData(fileName!!)
        }

        initWaveBallLoading()
        registerSendResponseReceiver()
    }


    /**
     * 解析文件
     * @param path String
     */
    private fun parserFileData(path: String) {
        // The track is read on a pool thread so file I/O stays off the main thread. `initData` is
        // queued only after `mTrack` is assigned.
        ThreadManager.getShortPool().execute {
            mTrack = readGpxFileData(path)
            runOnUiThread { initData() }
        }
    }

    /**
     * 读取GPX文件的数据
     * @param path String
     * @return TrackSegment?
     */
    private fun readGpxFileData(path: String): TrackSegment? {
        try {
            mGpxReader = GpxReader(path)
            val mTrack1 = mGpxReader!!.readData()
            // Only the first segment is used. A missing list gives null, and an empty list throws,
            // is caught below, and also ends in null, which `initData` reports as invalid data.
            return mTrack1?.segments?.get(0)
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtil.e("===解析GPX文件出错===" + e.message)
        }
        return null
    }

    /**
     * 设置标题
     * @param bean
     */
    private fun setTitle(bean: GuideBookListBean) {
        // The title falls back from the bean's title to its `dateTime`, then to the "anonymous"
        // string.
        val title: String = if (!StringUtils.isEmpty(bean.title)) {
            bean.title!!
        } else if (!StringUtils.isEmpty(bean.dateTime)) {
            bean.dateTime!!
        } else {
            getString(R.string.anonymous)
        }
        setTitleName(title)
    }


    private fun initData() {
        // With no track there is nothing to show, so the web view, the address lookup and the
        // mileage are all skipped.
        if (mTrack == null) {
            tipDialog(getString(R.string.invalid_data))
            return
        }
        initWebView()
        setLoadAssetUrl(true)
        setWebViewClient(null)
        setThird()
        webView.visibility = View.VISIBLE
        mMapView.visibility = View.GONE
        setFrameLayoutVisiable(View.VISIBLE)

        // The address lookups run asynchronously, so the mileage below is usually shown before the
        // addresses arrive.
        requestLocation()
        // 计算里程
        countMileageDistance(mTrack!!.points)
        // Any positive distance takes the km branch, even under 1000. For example, 450 gives "0.5"
        // and 12345 gives "12.3". Only a total of 0, such as a one-point track, shows "0" with the
        // metre unit.
        if (mMileageDistance / 1000 > 0) {
            tvMileage.text = getString(R.string.total_driving_mileage) + String.format(
                Locale.ROOT,
                "%.1f",
                mMileageDistance / 1000
            ) + getString(R.string.km_en)
        } else {
            tvMileage.text =
                getString(R.string.total_driving_mileage) + "0" + getString(R.string.m_en)
        }
    }

    /**
     * 请求起点和终点的地址信息
     */
    private fun requestLocation() {
        val points: List<TrackPoint>? = mTrack?.points
        if (points == null || points.isEmpty()) return
        // A track with a single point gets no address lookups. Otherwise the first and last points
        // are looked up and tagged with `Type_Start` and `Type_End`.
        if (points.size >= 2) {
            val endIndex = (points.size - 1).toLong()

            mOSMRequestLocationModel.requestOSMLocation(
                points[0]!!.latitude,
                points[0]!!.longitude,
                Type_Start
            )

            mOSMRequestLocationModel.requestOSMLocation(
                points[endIndex.toInt()]!!.latitude,
                points[endIndex.toInt()]!!.longitude,
                Type_End
            )
        }
    }

    /**
     * 发送路线到设备上
     */
    private fun sendRouteToDevice() {
        // Nothing is sent unless the device cache reports a connected device.
        if (DemoCache.getMaBiaoDevice() == null) {
            tipDialog(getString(R.string.please_connect_support_device))
            return
        }

        // 发送一次开始
        val points: List<TrackPoint?>? = mTrack?.points
        if (points == null || points.isEmpty()) return
        mLatLngSize = points.size
        // Only the header is sent here: serial 0, `sendCount` true, the total point count, and the
        // first point's time. The points themselves are streamed only when
        // `SendResponseBroadcastReceiver` gets a type-0 reply with a nonzero index.
        if (points.isNotEmpty() && points[0] != null) {
            val trackPoint: TrackPoint = points[0] as TrackPoint
            sendCmd(0, trackPoint, true)
        }
    }

    /**
     * 发送坐标点集
     */
    private fun sendTouteDataToDevice() {
        LogUtil.e("------------------------------------------------------------------------------------------")

        val points: List<TrackPoint?>? = mTrack?.points
        if (points == null || points.isEmpty()) return

        mLatLngSize = points.size
        // Serial numbers start at 1 and go up after each non-null point. For 3 points the serials
        // 1, 2, 3 are sent and the counter ends at 4, which `afterWriteComplete` compares with
        // `mLatLngSize`.
        var serialNo = 1
        ThreadManager.getLongPool().execute {
            for (trackPoint in points) {
                if (trackPoint != null) {
                    sendCmd(serialNo++, trackPoint, false)
                    // Each send is followed by a 5 ms pause, which spaces out the writes to the
                    // device.
                    Thread.sleep(5L)
                    displayProgress(serialNo)
                    // The counter wraps back to 1 once it reaches 65280, so the serials sent stay
                    // in the range 1–65279.
                    if (serialNo >= 65280) {
                        serialNo = 1
                    }
                }
            }
            afterWriteComplete(serialNo)
        }
    }

    /**
     * 发送的指令
     * @param serialNo Int
     * @param trackPoint TrackPoint
     */
    private fun sendCmd(serialNo: Int, trackPoint: TrackPoint, sendCount: Boolean) {
        // The pattern with milliseconds is 24 characters long and the one without is 20, so a
        // length over 20 picks `ff1`. If the time is empty or fails to parse, the calendar keeps
        // the current time.
        val ff1 = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        val ff2 = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
        val instance = Calendar.getInstance()
        try {
            if (!StringUtils.isEmpty(trackPoint.dateTime)) {
                if (trackPoint.dateTime.length > 20) {
                    instance.setTime(ff1.parse(trackPoint.dateTime))
                } else {
                    instance.setTime(ff2.parse(trackPoint.dateTime))
                }
            }
        } catch (ex: ParseException) {
            ex.printStackTrace()
            LogUtil.e("------解析GPX文件数据所得到的时间---出错-----" + ex.message)
        }
        val year = instance[Calendar.YEAR]
        // `Calendar.MONTH` is zero-based, so 1 is added to send 1–12.
        val month = instance[Calendar.MONTH] + 1
        // In header mode the count and a fixed value of 1 are sent. In point mode the serial,
        // coordinates, elevation truncated to an integer, and mileage are sent.
        if (sendCount) {
            SendCallMsgToSifi.getInstance(null).sendBookRouteInfoToDevice(
                this, 1,
                mLatLngSize,
                year,
                month,
                instance[Calendar.DAY_OF_MONTH],
                instance[Calendar.HOUR_OF_DAY],
                instance[Calendar.MINUTE],
                instance[Calendar.SECOND]
            )
        } else {
            SendCallMsgToSifi.getInstance(null).sendLatLngToDevice(
                this, serialNo,
                trackPoint.latitude,
                trackPoint.longitude,
                trackPoint.elevation.toInt(),
                trackPoint.mileage,
                year,
                month,
                instance[Calendar.DAY_OF_MONTH],
                instance[Calendar.HOUR_OF_DAY],
                instance[Calendar.MINUTE],
                instance[Calendar.SECOND]
            )
        }
    }

    /**
     * 显示写入进度条的变化
     * @param serialNo Int
     */
    private fun displayProgress(serialNo: Int) {
        // Runs on the sending thread but redraws at most once every 500 ms. The value is
        // serialNo×100/size plus 1, capped at 100. For example, serial 51 of 200 points gives
        // 25.5, truncated to 25, plus 1, which is 26.
        if (System.currentTimeMillis() - mRefreshWaveBallProTime > 500) {
            mRefreshWaveBallProTime = System.currentTimeMillis()
            runOnUiThread {
                var curProgress = (serialNo.toFloat() * 100 / mLatLngSize).toInt() + 1
                if (curProgress > 100) {
                    curProgress = 100
                }
                displayWaveBallLoading(curProgress)
            }
        }
    }

    /**
     * 坐标点集的 json 格式
     * @return String?
     */
    override fun getLatLngJson(): String? {
        // Builds a JSON array with one {"Lat","Lng"} object per point, in track order. It returns
        // null when there are no points or when building fails.
        val points: List<TrackPoint>? = mTrack?.points
        if (points == null || points.isEmpty()) {
            return null
        }
        try {
            val latlngarr = JSONArray()
            for (item in points) {
                val latlng = JSONObject().apply {
                    put("Lat", item.latitude)
                    put("Lng", item.longitude)
                }
                latlngarr.put(latlng)
            }
            return latlngarr.toString()
        } catch (e: Exception) {
            LogUtil.e("  " + e.message)
            e.printStackTrace()
        }
        return null
    }

    /**
     * 发送结束
     * @param serialNo Int
     */
    private fun afterWriteComplete(serialNo: Int) {
        LogUtil.e("------------------afterWriteComplete--------------------serialNo=$serialNo--------mLatLngSize=$mLatLngSize--------------------------------------------")
        // Called from the sending thread. Only when the final counter has reached the point count
        // does it send the end command, show the toast and close the progress dialog, the last two
        // on the UI thread.
        if (serialNo >= mLatLngSize) {
            SendCallMsgToSifi.getInstance().sendUploadBinEnd(mContext, 1)
            runOnUiThread {
                LogUtil.e("=====已成功发送到设备=======")
                Toast.makeText(mContext, getString(R.string.had_send_data_to_device), Toast.LENGTH_SHORT)
                    .show()
                dismissWaveBallDialog()
            }
        }
    }

    /**
     * The result may arrive off the main thread, so the field write and the redraw are posted to
     * the UI thread. Any type other than `Type_Start` is stored as the end address.
     */
    override fun OnRequestOSMLocationView(osmLocationBean: OSMReLocationBean?, type: Int) {
        runOnUiThread {
            if (type == Type_Start) {
                startOsmLocationBean = osmLocationBean
            } else {
                endOsmLocationBean = osmLocationBean
            }
            refreshView()
        }
    }

    override fun onError() {
        hideLoading()
    }

    override fun onComplete() {
        hideLoading()
    }

    /**
     * Each label is its prefix string followed by state, city, suburb, quarter and road, joined
     * with no separator and skipping empty parts. A side whose result or address is still null
     * keeps its current text.
     */
    private fun refreshView() {
        if (startOsmLocationBean != null && startOsmLocationBean!!.address != null) {
            val mAddress: OSMLocationAddrBean = startOsmLocationBean!!.address!!
            val mBuildStringBuffer = StringBuffer()
            mBuildStringBuffer.append(getString(R.string.start_address))
            if (!StringUtils.isEmpty(mAddress.state)) {
                mBuildStringBuffer.append(mAddress.state)
            }
            if (!StringUtils.isEmpty(mAddress.city)) {
                mBuildStringBuffer.append(mAddress.city)
            }
            if (!StringUtils.isEmpty(mAddress.suburb)) {
                mBuildStringBuffer.append(mAddress.suburb)
            }
            if (!StringUtils.isEmpty(mAddress.quarter)) {
                mBuildStringBuffer.append(mAddress.quarter)
            }
            if (!StringUtils.isEmpty(mAddress.road)) {
                mBuildStringBuffer.append(mAddress.road)
            }
            tvStartAddress.text = mBuildStringBuffer.toString()
            mBuildStringBuffer.delete(0, mBuildStringBuffer.length)
        }
        if (endOsmLocationBean != null && endOsmLocationBean!!.address != null) {
            val mAddress: OSMLocationAddrBean = endOsmLocationBean!!.address!!
            val mBuildStringBuffer = StringBuffer()
            mBuildStringBuffer.append(getString(R.string.end_address))
            if (!StringUtils.isEmpty(mAddress.state)) {
                mBuildStringBuffer.append(mAddress.state)
            }
            if (!StringUtils.isEmpty(mAddress.city)) {
                mBuildStringBuffer.append(mAddress.city)
            }
            if (!StringUtils.isEmpty(mAddress.suburb)) {
                mBuildStringBuffer.append(mAddress.suburb)
            }
            if (!StringUtils.isEmpty(mAddress.quarter)) {
                mBuildStringBuffer.append(mAddress.quarter)
            }
            if (!StringUtils.isEmpty(mAddress.road)) {
                mBuildStringBuffer.append(mAddress.road)
            }
            tvEndAddress.text = mBuildStringBuffer.toString()
            mBuildStringBuffer.delete(0, mBuildStringBuffer.length)
        }
    }

    /**
     * 计算里程
     */
    private fun countMileageDistance(points: List<TrackPoint?>?) {
        // The distance is summed between consecutive non-null points. A null entry is skipped and
        // the last non-null point stays the previous point. Climb adds only rises: elevations 10,
        // 15, 12, 20 give 5 + 8 = 13.
        if (points == null || points.isEmpty()) return
        var point1: TrackPoint? = null
        var point2: TrackPoint?
        for (item in points) {
            point2 = item
            if (point2 == null) continue
            if (point1 != null) {
                val juli: Double = LatlngDistanceUtil.distanceTo(point2, point1)
                mMileageDistance += juli
                if (point2.elevation != null && point1.elevation != null && point2.elevation!! - point1.elevation!! > 0) {
                    mClimb += abs(point2.elevation!! - point1.elevation!!)
                }
            }
            point1 = point2
        }


    }

    /**
     * A simple notice dialog whose only button dismisses it.
     */
    private fun tipDialog(content: String) {
        val dialog = AlertDialog.Builder(mContext).setTitle(content)
            .setPositiveButton(
                getString(R.string.i_knows)
            ) { dialog, _ -> dialog.dismiss() }.create()
        dialog.show()
    }

    /**
     * 初始化WaveBallLoading
     */
    private fun initWaveBallLoading() {
        // Creates the dialog and runs one show-and-dismiss cycle at 0 progress. This leaves the
        // dialog hidden with the flag false, ready for the first progress update.
        mWaveBallProDialog = WaveBallProDialog(this)
        displayWaveBallLoading(0)
        mWaveBallProDialog?.dismiss()

        waveBallProDialogDisplay = false
    }

    /**
     * 显示WaveBallLoading
     */
    private fun displayWaveBallLoading(progress: Int) {
        // The dialog is never shown while the activity is finishing. The progress is set only if
        // the dialog is actually showing.
        if (mWaveBallProDialog != null && !isFinishing) {
            if (!waveBallProDialogDisplay) {
                waveBallProDialogDisplay = true
                mWaveBallProDialog?.show()
            }
            if (mWaveBallProDialog?.isShowing == true) {
                mWaveBallProDialog?.setProgress(progress)
            }
        }
    }

    /**
     * 隐藏WaveBallLoading
     */
    private fun dismissWaveBallDialog() {
        // Clearing the flag lets the next send show the dialog again, and the progress is reset to
        // 0 for that run.
        waveBallProDialogDisplay = false
        mWaveBallProDialog?.dismiss()
        mWaveBallProDialog?.setProgress(0)
    }

    /**
     * 颜色的设置
     */
    private fun setWaveBallColor(inColor: Int, outColor: Int, txtColor: Int, bgDrawable: Int) {
        if (mWaveBallProDialog != null) {
            mWaveBallProDialog?.setColor(mContext, inColor, outColor, txtColor, bgDrawable)
        }
    }

    /**
     * This unregisters the receiver that `initView` registered, so the two must stay paired.
     */
    override fun onDestroy() {
        super.onDestroy()
        unRegisterSendResponseReceiver()
    }

    private fun registerSendResponseReceiver() {
        val filter = IntentFilter("com.valdetra.smartmeter.SendDataResponse")
        registerNewReceiver(mSendResponseReceiver, filter)
    }

    private fun registerNewReceiver(mReceiver: BroadcastReceiver, intentFilter: IntentFilter){
        // `RECEIVER_NOT_EXPORTED` limits delivery to broadcasts from this app.
        ContextCompat.registerReceiver(this, mReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    /**
     * 取消注册
     */
    private fun unRegisterSendResponseReceiver() {
        unregisterReceiver(mSendResponseReceiver)
    }

    inner class SendResponseBroadcastReceiver : BroadcastReceiver() {
        /**
         * Only type 0 is handled. Index 0 means the device did not accept the route, so the end
         * command is sent and the user is told. Any other index starts streaming the points. Other
         * types are ignored.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) return
            if ("com.valdetra.smartmeter.SendDataResponse" == intent.action) {
                val type = intent.getIntExtra("ResponseType", 0)
                val index = intent.getIntExtra("ResponseIndex", 0)
                LogUtil.e("-----广播中--收到码表的回应-----------type=$type  index=$index")
                if (type == 0) {
                    if (index == 0) {
                        SendCallMsgToSifi.getInstance().sendUploadBinEnd(
                            this@GuideBookDetailActivity.mContext,
                            1
                        )
                        Utils.showToast(getString(R.string.the_codetable_no_receive))
                    } else {
                        sendTouteDataToDevice()
                    }
                }
            }
        }
    }

    companion object {

        /**
         * These tags tell the two address replies apart in `OnRequestOSMLocationView`.
         */
        val Type_Start = 0

        val Type_End = 1

        /**
         * 启动当前页面
         * @param context
         * @param bean
         */
        fun start(context: Context, bean: GuideBookListBean) {
            // A bean without a file path does not open the page. The path goes in as "FileName"
            // and the whole bean as a Parcelable, matching the keys `initView` reads.
            if (bean.filePath == null) {
                return
            }
            val intent = Intent(context, GuideBookDetailActivity::class.java)
            intent.putExtra("FileName", bean.filePath)
            val b = Bundle()
            b.putParcelable("GuideBookListBean", bean)
            intent.putExtras(b)

            context.startActivity(intent)
        }
    }
}
