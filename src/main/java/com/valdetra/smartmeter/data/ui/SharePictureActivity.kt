/*
 * Full-screen preview of one image whose path arrives in the PicturePath extra, with a title-bar
 * icon that shares that image. start() opens the screen with the extra set. initView reads the
 * path once, and both the preview and the share click use that stored value.
 */
package com.valdetra.smartmeter.data.ui

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.donkingliang.imageselector.utils.UriUtils
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.base.BaseActivity
import com.valdetra.smartmeter.data.util.ShareFile
import com.valdetra.smartmeter.utils.LogUtil
import com.valdetra.smartmeter.utils.StringUtils
import java.io.File

/**
 *description  分享图片的页面
 */
class SharePictureActivity :BaseActivity(){

    var mPicPath :String?=null
    lateinit var imgPic :ImageView
    lateinit var imgRightMenu :ImageView

    companion object{
        fun start(context: Context,picPath:String){
            val intent=Intent(context,SharePictureActivity::class.java)
            intent.putExtra("PicturePath",picPath)
            context.startActivity(intent)
        }
    }

    override fun contentViewId(): Int=R.layout.activity_share_picture

    override fun initView() {
        if (intent.hasExtra("PicturePath"))
            mPicPath= intent.getStringExtra("PicturePath")
        imgPic=findViewById(R.id.img_share_picture)
        imgRightMenu=findViewById(R.id.img_title_menu)
        imgRightMenu.setImageResource(R.mipmap.ic_share_no_shadow)

        LogUtil.e("---分享页面-----mPicPath="+mPicPath+"----------------")
        // The path goes through UriUtils to become a content Uri before Glide loads it. An empty
        // or missing path leaves the image view blank and only logs.
        if (!StringUtils.isEmpty(mPicPath))
            Glide.with(this)
                .load(UriUtils.getImageContentUri(this,mPicPath))
                .into(imgPic)
        else
            LogUtil.e("---分享页面-----mPicPath为空----------------")

        // Tapping does nothing when no path was given.
        imgRightMenu.setOnClickListener {
            if (!StringUtils.isEmpty(mPicPath)){
                val shareFile= File(mPicPath)
                ShareFile.shareImageFile(mContext,mPicPath)
            }
        }
    }
}
