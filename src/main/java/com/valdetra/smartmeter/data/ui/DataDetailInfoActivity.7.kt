package com.valdetra.smartmeter.data.ui

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.location.LocationListener
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import com.valdetra.smartmeter.DemoCache
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.base.BaseWebViewActivity
import com.valdetra.smartmeter.data.util.CheckRecordUtil
import com.valdetra.smartmeter.data.util.DisplayMapRouteImgUtil
import com.valdetra.smartmeter.data.util.LoadRecordDataUtil
import com.valdetra.smartmeter.data.util.SaveTokenInfoUtils
import com.valdetra.smartmeter.data.util.ShareFile
import com.valdetra.smartmeter.helper.SqlSaveRecordsUtil
import com.valdetra.smartmeter.okhttp.bean.StravaTokenBean
import com.valdetra.smartmeter.okhttp.bean.StravaUploadResultBean
import com.valdetra.smartmeter.okhttp.bean.TrainingTokenBean
import com.valdetra.smartmeter.okhttp.bean.TrainingUploadStateBean
import com.valdetra.smartmeter.okhttp.impl.RefreshStravaTokenView
import com.valdetra.smartmeter.okhttp.impl.UploadStravaFileView
import com.valdetra.smartmeter.okhttp.impl.UploadTrainingFileView
import com.valdetra.smartmeter.okhttp.model.UploadStravaFileModel
import com.valdetra.smartmeter.preference.PreferencesToken
import com.valdetra.smartmeter.protocol.bean.CycleRecordListBean
import com.valdetra.smartmeter.setting.ui.AssociationThirdAppActivity
import com.valdetra.smartmeter.utils.DataSaveXmlUtil
import com.valdetra.smartmeter.utils.DateTimeUtil
import com.valdetra.smartmeter.utils.FileUtil
import com.valdetra.smartmeter.utils.GetNavigationBarHeight
import com.valdetra.smartmeter.utils.LogUtil
import com.valdetra.smartmeter.utils.PermissionSdkUtil
import com.valdetra.smartmeter.utils.StringUtils
import com.valdetra.smartmeter.utils.Utils
import com.valdetra.smartmeter.window.DataInfoSummaryWindow
import com.valdetra.smartmeter.window.ShareDataWindow
import com.valdetra.smartmeter.window.UploadDataWindow

import java.io.File

import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.views.MapView

class DataDetailInfoActivity : BaseWebViewActivity(), View.OnClickListener,
    LocationListener,
    UploadStravaFileView, RefreshStravaTokenView, UploadTrainingFileView {

    var mCycleRecordListBean: CycleRecordListBean? = null
        private set
    private var mMapView: MapView? = null
    private var prefs: SharedPreferences? = null
    var dataSummaryWindow: DataInfoSummaryWindow? = null
    var shareDataWind: ShareDataWindow? = null
    var uploadDataWindow:UploadDataWindow? = null
    var mGPXFilePath: String? = null
        private set
    var mStravaUploadResultBean: StravaUploadResultBean? = null
    private lateinit var mUploadStravaFileModel: UploadStravaFileModel
    companion object {
        fun start(context: Context, recordListBean: CycleRecordListBean) {
            // Opens nothing when the record has no file path or the file is gone, so the screen
            // never starts without data to show.
            if (StringUtils.isEmpty(recordListBean.filePath)||!File(recordListBean.filePath).exists()) return
            val localIntent = Intent(context, DataDetailInfoActivity::class.java)
            val localBundle = Bundle()
            // The "CycleRecordListBean" key must match the key used when the extras are read back.
            localBundle.putParcelable("CycleRecordListBean", recordListBean)
            localIntent.putExtras(localBundle)
            context.startActivity(localIntent)
        }
    }

    private fun showDataSummaryWindow() {
        if (dataSummaryWindow == null) dataSummaryWindow = DataInfoSummaryWindow(this)
        dataSummaryWindow!!.showLocation(findViewById(R.id.mainlayout_data_detail_info),
                Gravity.BOTTOM, 0, GetNavigationBarHeight.getNavigationBarHeight(this))
    }

    private fun showUploadDataWin(){
        if(uploadDataWindow==null) uploadDataWindow= UploadDataWindow(this)
        uploadDataWindow!!.setOnUploadDataWindowClickListener(object :UploadDataWindow.OnUploadDataWindowClickHandler{
            override fun onUploadThirdAppClick() {
                // A record already pushed to Strava is refused before any permission or token
                // check.
                if(mCycleRecordListBean!=null&&mCycleRecordListBean!!.isHadUploadStrava){
                    Utils.showToast(getString(R.string.this_datarecord_uploaded_no_need_again))
                    return
                }
                if(lacksPermission(PermissionSdkUtil.getWritePermission())){
                    requestPermissions(PermissionSdkUtil.getWritePermission(), requestWritePermissonCode_UploadGPX)
                }else{
                    // Both a stored refresh token and a cached access token are required. If
                    // either is missing, the user is sent to link the third-party account instead.
                    if (!StringUtils.isEmpty(PreferencesToken.getRefreshToken()) && DemoCache.isHadTravaToken()) {
                        // Refresh the access token when it expires within half an hour
                        if (PreferencesToken.getExPiresAt() - System.currentTimeMillis() / 1000 < 1800) {
                            LogUtil.e("----AccessToken的有效期小于半个小时以内，要重新获取AccessToken----")
                            // The upload resumes only if the refresh result carries a non-empty
                            // access_token. Otherwise the user gets no upload and no message from
                            // this path.
                            mRefreshTokenModel.refreshStravaToken(PreferencesToken.getRefreshToken())
                        } else {
                            uploadGpxFile()
                        }
                    } else {
                        AssociationThirdAppActivity.start(mContext)
                    }
                }
            }

            override fun onDeleteDataClick() {
                if (mCycleRecordListBean != null && !StringUtils.isEmpty(mCycleRecordListBean!!.filePath)) {
                    // The companion route file and map image are removed whatever the main file
                    // deletion returns. The stored record entry and the broadcast depend on the
                    // main file actually being deleted.
                    val isDeleteFile = FileUtil.deleteFile(mCycleRecordListBean!!.filePath)
                    val circleRecordPath = LoadRecordDataUtil.getInstance(mContext).getCircleRecordPath(mCycleRecordListBean!!.filePath)
                    if (!StringUtils.isEmpty(circleRecordPath)) {
                        FileUtil.deleteFile(circleRecordPath)
                    }
                    if (isDeleteFile) {
                        if (mCycleRecordListBean!!.isDataBaseType) {
                            SqlSaveRecordsUtil.getInstance().delectRecordData(mContext, mCycleRecordListBean)
                        } else {
                            DataSaveXmlUtil.deleteRecord(mContext, mCycleRecordListBean!!.id.toString())
                        }
                        DisplayMapRouteImgUtil.deleteImageFile(mContext, mCycleRecordListBean!!.filePath!!)
                        sendBroadcast(Intent("com.valdetra.smartmeter.deleteDataFile"))
                        finishAfterDelete()
                    } else {
                        Utils.showToast(getString(R.string.delete_file_fail))
                    }
                }
            }

        })
        uploadDataWindow!!.showLocation(findViewById(R.id.mainlayout_data_detail_info),
                Gravity.BOTTOM, 0, GetNavigationBarHeight.getNavigationBarHeight(this))
    }
    private fun showShareDataWin() {
        if (shareDataWind == null) shareDataWind = ShareDataWindow(this)
        shareDataWind!!.setOnShareDataWindowClickListener(object : ShareDataWindow.OnShareDataWindowClickHandler {
            override fun onSharePictureClick() {
                if (lacksPermission(PermissionSdkUtil.getWritePermission())) {
                    requestPermissions(PermissionSdkUtil.getWritePermission(), requestWritePermissonCode_SavePicture)
                } else {
                  saveShareImage()
                }
            }

            override fun onSaveGPXFileClick() {
                if (lacksPermission(PermissionSdkUtil.getWritePermission())) {
                    requestPermissions(PermissionSdkUtil.getWritePermission(), requestWritePermissonCode_SaveGPX)
                } else {
                    // A GPX file already written for this record is not written again.
                    // mGPXFilePath being non-empty marks that it exists.
                    if (!StringUtils.isEmpty(mGPXFilePath)) {
                        Utils.showToast(getString(R.string.had_saved_gpx_file))
                    } else {
                        // The first flag asks for the file to be shared after saving, and the
                        // second asks for it to be uploaded. Here both are false, so the file is
                        // only saved.
                        saveGPXFile(false, false)
                    }
                }
            }

            override fun onShareGpxFileClick() {
                if (lacksPermission(PermissionSdkUtil.getWritePermission())) {
                    requestPermissions(PermissionSdkUtil.getWritePermission(), requestWritePermissonCode_ShareGPX)
                } else {
                    if (!StringUtils.isEmpty(mGPXFilePath)) {
                        ShareFile.shareGPXFile(mContext, mGPXFilePath)
                    } else {
                        // Saves the file first and shares it after saving, because no GPX file
                        // exists yet.
                        saveGPXFile(true, false)
                    }
                }
            }
        })
        shareDataWind!!.showLocation(findViewById(R.id.mainlayout_data_detail_info),
                Gravity.BOTTOM, 0, GetNavigationBarHeight.getNavigationBarHeight(this))
    }

    private fun uploadGpxFile(){
        if(StringUtils.isEmpty(mGPXFilePath)){
            // With no GPX file yet, the file is written first. The second argument true asks for
            // the upload to follow once saving finishes.
            saveGPXFile(false,true)
        }else{
            showLoading()
            // Skips the network call for a record already marked as uploaded. In that case
            // showLoading has already run, so the spinner stays until some other callback hides
            // it.
            if (mCycleRecordListBean != null && !mCycleRecordListBean!!.isHadUploadStrava()) {
                mUploadStravaFileModel.uploadGpxFile(DemoCache.getTravaToken(), mGPXFilePath, "Bicycle exercise", "Bicycle exercise description" + DateTimeUtil.getCurTime(), mCycleRecordListBean, CheckRecordUtil.checkIsOutDoorRide(mRecordList, mCycleRecordListBean!!.cyclingType))
            }
        }

    }

    override fun onError() {
       // Callbacks may arrive off the main thread, so view work is posted to the UI thread.
       runOnUiThread {
           hideLoading()
       }
    }

    override fun onUploadComplete(bean: CycleRecordListBean?) {
       hideLoading()
        // Only database-backed records whose id matches the open record are marked uploaded.
        // XML-stored records are not persisted as uploaded here.
        if (bean != null && mCycleRecordListBean != null && bean.id == mCycleRecordListBean!!.id && bean.isDataBaseType) {
            bean.hadUpload = 1
            mCycleRecordListBean!!.hadUpload = 1
            SqlSaveRecordsUtil.getInstance().uploadRecordListData(this, bean)
        }
    }

    override fun refreshTokenResult(stravaTokenBean: StravaTokenBean?) {
        if (stravaTokenBean != null && !StringUtils.isEmpty(stravaTokenBean.access_token)) {
            SaveTokenInfoUtils.saveStravaPreferenceToken(stravaTokenBean)
            runOnUiThread {
              uploadGpxFile()
            }

        }
    }

    override fun refreshPeaksTokenResult(trainingTokenBean: TrainingTokenBean?) {
        if(trainingTokenBean!=null&&!StringUtils.isEmpty(trainingTokenBean.getAccess_token())){
            SaveTokenInfoUtils.saveTrainingPeaksPreferenceToken(trainingTokenBean)
            // This block does nothing after the TrainingPeaks token is saved, so no upload follows
            // from this path.
            runOnUiThread {
            }
        }

    }

    override fun onRefreshComplete() {
        hideLoading()
    }

    override fun onUploadStateResult(result: StravaUploadResultBean?) {
        if (result != null) {
            mStravaUploadResultBean = result
            LogUtil.e("==========上传时的返回===============" + result.getId() + "  " + result.getActivity_id() + "  " + result.getStatus() + "  " + result.error)
            showStravaUploadTip(result)
        }
    }

    override fun onCheckUploadStateResult(result: StravaUploadResultBean?) {
        if (result != null) {
            LogUtil.e("==========获取上传状态时的返回===============" + result.getId() + "  " + result.getActivity_id() + "  " + result.getStatus() + "  " + result.error)
            showStravaUploadTip(result)
        }
    }

    override fun checkUploadTrainingFileStateResult(uploadStateBean: TrainingUploadStateBean?) {
       if(uploadStateBean!=null){
           runOnUiThread {
               showTrainingUploadResult(uploadStateBean,this)
           }
       }
    }

    private fun showTrainingUploadResult(bean: TrainingUploadStateBean,activity: DataDetailInfoActivity){
        // Reports the final status only when the upload is completed and has a status. Until then
        // it shows the "uploading" message.
        if(bean.completed&&bean.status!=null) {
            // Success is recognised by comparing the status, ignoring case, with the localized
            // success string.
            if (activity.getString(R.string.success_str).equals(bean.status, true)) {
                Utils.showToast(activity.getString(R.string.upload_success))
            } else Utils.showToast(bean.status)
        }else Utils.showToast(activity.getString(R.string.uploading))
    }

    override fun uploadTrainingPeaksFileResult(value: String?) {
       LogUtil.e("====上传文件到TraningPeak的结果返回======="+value)
    }

    override fun onCompleted() {
      hideLoading()
    }

    private fun showStravaUploadTip(result: StravaUploadResultBean) {
        runOnUiThread {
            // A present activity_id means the upload is finished. Otherwise the server status, and
            // any error text, is shown as toasts.
            if (!StringUtils.isEmpty(result.getActivity_id())) {
                Toast.makeText(mContext, getString(R.string.upload_success), Toast.LENGTH_SHORT).show()
            } else if (!StringUtils.isEmpty(result.getStatus())) {
                Toast.makeText(mContext, result.status, Toast.LENGTH_SHORT).show()
                if (!StringUtils.isEmpty(result.error)) {
                    Toast.makeText(mContext, result.error, Toast.LENGTH_SHORT).show()
                }
            }
            // Upload still being processed: poll its status
            if (!StringUtils.isEmpty(result.id_str) && StringUtils.isEmpty(result.getActivity_id())) {
                mUploadStravaFileModel.checkUploadStatus(DemoCache.getTravaToken(), result.id_str)
            }
        }
    }

    /**
     * The activity closes only after the user acknowledges the dialog, so the deletion result is
     * seen before leaving.
     */
    private fun finishAfterDelete() {
        AlertDialog.Builder(mContext).setTitle(getString(R.string.deleted_this_record))
                .setPositiveButton(getString(R.string.i_knows)) { dialog, _ ->
                    dialog.dismiss()
                    finish()
                }.create().show()
    }

    private fun initMapView() {
        // Safe to call before the map view is bound, because it simply returns.
        if (mMapView == null) return
        mMapView!!.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE)
        mMapView!!.setBuiltInZoomControls(true)
        // prefs must already be set when a map view exists, or this line throws. The screen stays
        // on by default when the preference is absent.
        mMapView!!.isKeepScreenOn = prefs!!.getBoolean("ui.display_keep_on", true)
        mMapView!!.isTilesScaledToDpi = true
    }


}
