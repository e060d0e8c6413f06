/*
 * Walks a list of ride records and uploads each record not yet sent to Strava as a GPX file, one
 * record per network round trip, while also handing the same file to other linked services. start
 * sets the shared context, list and cursor mIndex, and startUploadFile then picks the next
 * eligible record, turning its raw record file into GPX first when no GPX path is stored. The
 * upload model's completion or error callback calls reStartUpload, which marks a finished record
 * as uploaded in the database and calls startUploadFile again from mIndex, so the run moves
 * forward only through these callbacks. A token close to expiry sends the run into a refresh whose
 * result callback resumes at the same mIndex, and mHandler hears onUploadFileFinish when no record
 * is left or the refresh fails.
 */
package com.valdetra.smartmeter.data.util

import android.content.Context

import com.valdetra.smartmeter.DemoCache
import com.valdetra.smartmeter.data.gpx.bean.Track
import com.valdetra.smartmeter.data.gpx.bean.TrackPoint
import com.valdetra.smartmeter.data.gpx.bean.TrackSegment
import com.valdetra.smartmeter.data.impl.AutoUploadImpl
import com.valdetra.smartmeter.data.impl.OnSaveGpxFileHandler
import com.valdetra.smartmeter.helper.SqlSaveRecordsUtil
import com.valdetra.smartmeter.okhttp.bean.StravaTokenBean
import com.valdetra.smartmeter.okhttp.bean.StravaUploadResultBean
import com.valdetra.smartmeter.okhttp.bean.TrainingTokenBean
import com.valdetra.smartmeter.okhttp.impl.RefreshStravaTokenView
import com.valdetra.smartmeter.okhttp.impl.UploadStravaFileView
import com.valdetra.smartmeter.okhttp.model.RefreshTokenModel
import com.valdetra.smartmeter.okhttp.model.UploadStravaFileModel
import com.valdetra.smartmeter.okhttp.model.UploadTodayFileModel
import com.valdetra.smartmeter.okhttp.model.UploadTrainingFileModel
import com.valdetra.smartmeter.preference.PreferencesToken
import com.valdetra.smartmeter.protocol.bean.CycleRecordBean
import com.valdetra.smartmeter.protocol.bean.CycleRecordListBean
import com.valdetra.smartmeter.utils.DateTimeUtil
import com.valdetra.smartmeter.utils.FileUtil
import com.valdetra.smartmeter.utils.LogUtil
import com.valdetra.smartmeter.utils.StringUtils
import com.valdetra.smartmeter.utils.TimeUtils

import java.io.File
import java.util.Date

class AutoUploadThirdFile {
    /**
     * Strava upload callbacks: the two result methods only log, while onUploadComplete and onError
     * are what advance the loop; a completed upload hands its record on to be marked in the
     * database, and an error passes null so no record is marked.
     */
    private val mUploadStravaFileModel: UploadStravaFileModel = UploadStravaFileModel(object : UploadStravaFileView {
        override fun onUploadStateResult(result: StravaUploadResultBean?) {
            if (result != null) {
                showStravaUploadTip(result)
            }
        }

        override fun onCheckUploadStateResult(result: StravaUploadResultBean?) {
            if (result != null) {
                showStravaUploadTip(result)
            }
        }

        override fun onUploadComplete(recordListBean: CycleRecordListBean?) {
            LogUtil.e(TAG, "--自动上传结束onUploadComplete，接下来执行更新和继续循环--")
            reStartUpload(recordListBean)
        }

        override fun onError() {
            LogUtil.e(TAG, "--自动上传结束onError，接下来执行更新和继续循环--")
            reStartUpload(null)
        }
    })
    private val mRefreshStravaTokenModel: RefreshTokenModel

    /**
     * Shared run state of the single instance: context and recordList are kept from start so
     * callbacks can resume, and mIndex counts the records already visited, which is also where the
     * next startUploadFile call begins.
     */
    var context: Context? = null
    var recordList: ArrayList<CycleRecordListBean>? = null
    var mIndex = 0
    var mHandler: AutoUploadImpl? = null

    /**
     * Set this before start, since the end of a run is reported only through mHandler; with a null
     * handler the run ends silently.
     */
    fun setOnAutoUploadListener(handler: AutoUploadImpl?) {
        mHandler = handler
    }

    companion object {
        var TAG = "AutoUpload"
        private var mAutoUploadThirdFile: AutoUploadThirdFile? = null

        /**
         * Creates the instance on the first call and returns that same one afterwards, so every
         * caller shares one run state and one pair of models.
         */
        fun getInstance(): AutoUploadThirdFile {
            if (mAutoUploadThirdFile == null) {
                mAutoUploadThirdFile = AutoUploadThirdFile()
            }
            return mAutoUploadThirdFile!!
        }
    }

    init {
        // Token refresh callbacks: a fresh Strava token is saved and the run resumes, while a
        // refresh error ends the run through onUploadFileFinish.
        mRefreshStravaTokenModel = RefreshTokenModel(object : RefreshStravaTokenView {

            override fun refreshTokenResult(stravaTokenBean: StravaTokenBean?) {
                if (stravaTokenBean != null && !StringUtils.isEmpty(stravaTokenBean.getAccess_token())) {
                    SaveTokenInfoUtils.saveStravaPreferenceToken(stravaTokenBean)
                    if (context != null && recordList != null && !recordList!!.isEmpty()) {
                        // After a refresh, uploading resumes at mIndex rather than 0, so records
                        // already visited are not visited again. An empty token ends the run with
                        // no call to mHandler.
                        startUploadFile(context!!, recordList!!, mIndex)
                    }
                }
            }

            // Only stores the other service's token; the upload run is not resumed from here.
            override fun refreshPeaksTokenResult(trainingTokenBean: TrainingTokenBean?) {
                if (trainingTokenBean != null && !StringUtils.isEmpty(trainingTokenBean.getAccess_token())) {
                    SaveTokenInfoUtils.saveTrainingPeaksPreferenceToken(trainingTokenBean)
                }
            }

            override fun onRefreshComplete() {

            }

            override fun onError() {
                mHandler?.onUploadFileFinish()
            }
        })
    }

    /**
     * Returns true only when automatic upload is switched on and a Strava token is stored; start
     * does not call this itself, so the caller must make the check.
     */
    fun startAutoUploadStravaCheck(): Boolean {
        if (!PreferencesToken.isAutomamticUpload()) {
            LogUtil.d(TAG, "====自动上传=====没有打开自动上传功能=")
            return false
        }

        if (!DemoCache.isHadTravaToken()) {
            LogUtil.d(TAG, "====自动上传=====没有授权")
            return false
        }

        return true
    }

    /**
     * 自动上传
     * @param context
     */
    fun start(context: Context, recordList: ArrayList<CycleRecordListBean>) {
        this@AutoUploadThirdFile.context = context
        this.recordList = recordList
        // A start always begins again from the first record.
        mIndex = 0

        //accessToken即将过期，先刷新accessToken
        if (PreferencesToken.getExPiresAt() - System.currentTimeMillis() / 1000 < 10 * 60L) {
            // The stored expiry is compared in seconds against the clock. With an expiry 500
            // seconds away, 500 < 600 (ten minutes), so a refresh runs first and uploading starts
            // only from the refresh callback; at 700 seconds the upload starts at once.
            LogUtil.d(TAG, "--自动上传--AccessToken的有效期小于半个小时以内，要重新获取AccessToken----")
            mRefreshStravaTokenModel.refreshStravaToken(PreferencesToken.getRefreshToken())
        } else {
            LogUtil.d(TAG, "---此处是最开始的mIndex=" + mIndex)
            startUploadFile(context, recordList, mIndex)
        }
    }

    /**
     * Starts at most one upload per call and then returns; the next record is reached only when a
     * callback calls back in through reStartUpload. index is expected to equal mIndex, because
     * mIndex is what later calls resume from.
     */
    fun startUploadFile(context: Context, recordList: ArrayList<CycleRecordListBean>, index: Int) {
        //accessToken即将过期，先刷新accessToken
        if (PreferencesToken.getExPiresAt() - System.currentTimeMillis() / 1000 < 10 * 60L) {
            // The same ten-minute check as in start, so a long run can refresh between records and
            // then resume at mIndex.
            LogUtil.d(TAG, "--自动上传--AccessToken的有效期小于半个小时以内，要重新获取AccessToken----")
            mRefreshStravaTokenModel.refreshStravaToken(PreferencesToken.getRefreshToken())
        } else {
            // onUploadFileFinish fires once no record is left to upload, including for an empty
            // list.
            if (index >= recordList.size) {
                mHandler?.onUploadFileFinish()
                LogUtil.e(TAG, "----遍历完毕，自动上传结束 index=" + index)
                return
            }

            LogUtil.d(TAG, "--【开始自动上传】---从第【"+ index + " 】个开始遍历 总共个数：" + recordList.size)

            for (i in index until recordList.size) {
                val bean: CycleRecordListBean? = recordList[i]
                // Incremented before any skip or upload, so when the method returns after starting
                // an upload, mIndex already points past that record. Example: from index 0, with
                // records 0 and 1 skipped and record 2 uploaded, mIndex becomes 3 and the next
                // call begins at record 3.
                mIndex++
                LogUtil.e(TAG, "----遍历循环 mIndex=" + mIndex + "    index=" + index)

                if (bean == null || StringUtils.isEmpty(bean.filePath)) continue

                // Records that are not from the database, or that were already sent to Strava, are
                // passed over.
                if (!bean.isDataBaseType || bean.isHadUploadStrava) {
                    LogUtil.d(TAG, "-----第【" + i + " 】个已经上传了，不需要再上传")
                    continue
                }

                val filePath: String = bean.filePath!!

                if (StringUtils.isEmpty(bean.gpxFilePath)) {
                    LogUtil.d(TAG, "====自动上传=====需要先保存为GPX文件")

                    //需要先解析记录文件，然后生成gpx文件，再存储本地
                    val list = LoadRecordDataUtil.getInstance(context).parserDetailRecord(filePath)
                    LogUtil.d(TAG, "====自动上传=====已经通过文件路径获取到详细数据列表，进行保存!")
                    // A null parse result becomes an empty list, for which getGPXData returns null
                    // and the record is skipped. The upload itself starts from the save callback,
                    // not here.
                    saveGPXFile(context, bean.filePath!!, list ?: ArrayList(), bean)
                } else {
                    LogUtil.d(TAG, "====自动上传=====已经有GPX文件，直接上传")
                    if (!StringUtils.isEmpty(bean.gpxFilePath)) {
                        uploadFileToStrava(bean.gpxFilePath!!, bean, bean.outDoor)
                    }
                }
                // Stops after the first eligible record so that only one upload is in flight; the
                // loop keeps going only past skipped records.
                return
            }
            // Reached when every remaining record was skipped, which ends the run.
            mHandler?.onUploadFileFinish()
        }
    }

    /**
     * Runs after each upload outcome or skipped save: a non-null record is marked uploaded before
     * the run continues from mIndex. With a null context or an empty list nothing continues and no
     * finish is reported.
     */
    private fun reStartUpload(recordListBean: CycleRecordListBean?) {
        if (context != null && recordListBean != null) {
            LogUtil.d(TAG, "--自动上传结束，更新数据库--")
            updateRecordState(context!!, recordListBean)
        }
        if (context != null && recordList != null && !recordList!!.isEmpty()) {
            LogUtil.d(TAG, "--自动上传结束，接着下一个--")
            startUploadFile(context!!, recordList!!, mIndex)
        }
    }

    private fun updateRecordState(context: Context, recordListBean: CycleRecordListBean) {
        // The record is flagged before it is written through SqlSaveRecordsUtil; the result is
        // only logged, so a failed write does not stop the run.
        recordListBean.hadUpload = 1
        val result = SqlSaveRecordsUtil.getInstance().uploadRecordListData(context, recordListBean)
        LogUtil.d(TAG, "-----更新数据库结果：result=$result")
    }

    /**
     * 上传gpx文件到strava
     */
    internal fun uploadFileToStrava(gpxFilePath: String, recordBean: CycleRecordListBean, outDoorStyle: Boolean) {
        LogUtil.e(TAG, "====自动上传=====开始上传PGX文件~~~")
        // This Strava upload's callbacks drive the loop; the title is fixed and the current time
        // is appended to the description.
        mUploadStravaFileModel.uploadGpxFile(DemoCache.travaToken, gpxFilePath,
                "Bicycle exercise", "Bicycle exercise description" + DateTimeUtil.getCurTime(), recordBean, outDoorStyle)
        // The other linked services get the same file; their replies are not awaited.
        UploadTrainingFileModel(null).uploadTrainingFile(DemoCache.getTrainingPeaksToken(), null, gpxFilePath,
                "Bicycle exercise", recordBean.dateTime)
        // Unlike the training upload, which is called whatever its token holds, this upload runs
        // only with a non-empty token and sends the file name with its Base64 content instead of a
        // path.
        if (!StringUtils.isEmpty(DemoCache.getTodayPlanToken())) {
            UploadTodayFileModel().uploadTodayFile(DemoCache.getTodayPlanToken(), null, File(gpxFilePath).name,
                    FileUtil.fileToBase64(File(gpxFilePath)))
        }
    }

    /**
     * 保存为GPX文件
     */
    private fun saveGPXFile(context: Context, filePath: String, tRecordList: ArrayList<CycleRecordBean>, recordBean: CycleRecordListBean?) {
        if (recordBean == null) return
        // Null data (no parsed points) skips this record without an upload and moves on to the
        // next one.
        val data = getGPXData(tRecordList, recordBean.dateTime) ?: return reStartUpload(null)
        LogUtil.d(TAG, "--自动上传=====开始保存GPX文件--")
        // The output name is built from the record's file path, and a missing temperature becomes
        // 0. Saving reports back asynchronously, and the run continues only from onSavedGPXEnd.
        GPXSavedUtil.saveWidthGpx(context, data, TimeUtils.getSystemTime(), GPXSavedUtil.getFileNameWidthSystemTime(filePath), recordBean.temperature ?: 0, object : OnSaveGpxFileHandler {
            override fun onSavedGPXEnd(savedResult: Boolean, filePath: String?) {
                LogUtil.e(TAG, "---自动上传保存GPX文件结果：$savedResult----filePath：$filePath")

                // The path is stored even when savedResult is false; an empty path skips the
                // upload, and the loop moves on to the next record.
                recordBean.gpxFilePath = filePath
                // The outdoor flag is worked out from the parsed points and the record's cycling
                // type, then stored on the record and passed to the Strava upload.
                val outDoorStyle = CheckRecordUtil.checkIsOutDoorRide(tRecordList, recordBean.cyclingType)
                recordBean.outDoor = outDoorStyle

                if (!StringUtils.isEmpty(recordBean.gpxFilePath)) {
                    uploadFileToStrava(recordBean.gpxFilePath!!, recordBean, outDoorStyle)
                } else {
                    reStartUpload(null)
                }
            }
        })
    }

    /**
     * 拼接GPX数据
     */
    private fun getGPXData(mRecordList: ArrayList<CycleRecordBean>, dataStr: String?): Track? {
        // Returns null for a null or empty list, which the caller treats as nothing to upload;
        // otherwise every non-null point goes into one segment of one track.
        if (mRecordList.isNullOrEmpty()) return null
        var track: Track?
        val segments = ArrayList<TrackSegment>()
        val listPoint = ArrayList<TrackPoint>()
        if (mRecordList.size == 0) return null

            for (bean in mRecordList) {
                if (bean != null) {
                    // Each point's time is now when no record date string is given.
                    var date = Date(System.currentTimeMillis())
                    if (!StringUtils.isEmpty(dataStr)) {
                        // The record's start, parsed to the minute, plus drivingTime seconds, is
                        // formatted and parsed again with seconds. Example: a drivingTime of 90
                        // puts the point 90,000 ms, or one minute thirty, after the start minute.
                        date = DateTimeUtil.getDates(DateTimeUtil.getDateToString(DateTimeUtil.getDates(dataStr, "yyyy-MM-dd HH:mm").time + bean.drivingTime * 1000, "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss")
                    }

                    // The third argument is fixed at 0.1 for every point, and a null temperature,
                    // heart rate, cadence or power becomes 0.
                    val trackPoint = TrackPoint(bean.latitude, bean.longitude,
                            0.1, date, TimeUtils.getSystemTime(), (bean.temperature
                            ?: 0), (bean.hrmValue
                            ?: 0), (bean.cadence ?: 0), (bean.power ?: 0))
                    listPoint.add(trackPoint)
                }
            }

        val trackSegment = TrackSegment()
        trackSegment.setPoints(listPoint)
        segments.add(trackSegment)

        track = Track()
        track.setSegments(segments)

        return track
    }

    private fun showStravaUploadTip(resultBean: StravaUploadResultBean) {
        LogUtil.e(TAG, "====自动上传=====结果返回：id_str=" + resultBean.getId_str() + "   activity_id=" + resultBean.getActivity_id())
        // Only writes logs: the status is logged as an error only when Strava returned no activity
        // id but did return a status.
        if (StringUtils.isEmpty(resultBean.getActivity_id()) && !StringUtils.isEmpty(resultBean.getStatus())) {
            LogUtil.e(TAG, "自动上传错误信息：" + resultBean.getStatus())
        }
        if (!StringUtils.isEmpty(resultBean.getId_str()) && !StringUtils.isEmpty(resultBean.getActivity_id())) {
        }
    }
}
