/*
 * Saves, finds and deletes PNG snapshots of route map views, keyed by a name taken from a file
 * path. getSaveTimeFromPath extracts that key, and the other methods either build
 * "<directory><key>.png" from it or compare two paths by their keys. Route pictures live in
 * ImageSaveUtil.getSaveRoutePicDir and route-book pictures in getSaveRouteBookPicDir. Both save
 * methods check for an existing file first, so each key is written at most once per directory.
 */
package com.valdetra.smartmeter.data.util

import android.content.Context
import android.view.View

import com.valdetra.smartmeter.utils.FileUtil
import com.valdetra.smartmeter.utils.ImageSaveUtil
import com.valdetra.smartmeter.utils.LogUtil
import com.valdetra.smartmeter.utils.StringUtils
import com.valdetra.smartmeter.utils.ThreadManager

import java.io.File

class DisplayMapRouteImgUtil {

    companion object {
        /**
         * 保存地图路线图
         */
        fun saveImageNoThread(context: Context, imgView: View, filePath: String?): String? {
            // Returns null when no key can be taken from filePath, for example when filePath is
            // null.
            val fileName = getSaveTimeFromPath(filePath) ?: return null
            val directory = ImageSaveUtil.getSaveRouteBookPicDir(context)
            //没有对应的图片，则保存一份
            if (!isHadImageFile(context, fileName, directory)) {
                // When the image already exists, the filePath argument is returned unchanged
                // instead of the image path.
                return ImageSaveUtil.viewSaveToImage(context, imgView, directory, fileName)
            }
            return filePath
        }

        /**
         * Returns at once; the check and the save run on the short thread pool, and no result is
         * reported back to the caller.
         */
        fun saveImageAfterLoad(context: Context, imgView: View, filePath: String) {
            ThreadManager.getShortPool().execute {
                LogUtil.e("view", "-----要保存的图片----filePath=$filePath   当前线程名称：${Thread.currentThread()}")
                val fileName = getSaveTimeFromPath(filePath) ?: return@execute
                //保存的目录文件
                val directory = ImageSaveUtil.getSaveRoutePicDir(context)
                //没有对应的图片，则保存一份
                if (!isHadImageFile(context, fileName, directory)) {
                    ImageSaveUtil.viewSaveToImage(context, imgView, null, fileName)
                }
            }
        }

        /**
         * 判断是否存有该时间的路线图
         */
        fun isHadImageFile(context: Context, fileName: String, directory: String): Boolean {
            // The name is appended directly, so the directory string must end with a separator:
            // "a/dir" plus "x" gives "a/dirx.png".
            val file = File(directory + fileName + ".png")
            return file.exists() && file.isFile
        }

        /**
         * 根据filePath 删除对应的图片
         */
        fun deleteImageFile(context: Context, filePath: String) {
            // Nothing is deleted when no key can be taken from filePath.
            val saveTimeFromPath = getSaveTimeFromPath(filePath)
            if (!StringUtils.isEmpty(saveTimeFromPath)) {
                FileUtil.deleteFile(ImageSaveUtil.getSaveRoutePicDir(context) + saveTimeFromPath + ".png")
            }
        }

        /**
         * 根据imagePath 删除对应的图片
         */
        fun deleteRouteBookImageByFileName(context: Context, filePath: String) {
            val saveTimeFromPath = getSaveTimeFromPath(filePath)
            if (!StringUtils.isEmpty(saveTimeFromPath)) {
                FileUtil.deleteFile(ImageSaveUtil.getSaveRouteBookPicDir(context) + saveTimeFromPath + ".png")
            }
        }

        /**
         * 查询 地图路线图目录下的所有图片文件
         *
         */
        fun getRouteImageFileList(context: Context): ArrayList<String>? {
            // Uses "RouteImage" as the default folder name passed to FileUtil.createSavedXmlDir.
            return getRouteImageFileList(context,"RouteImage")
        }

        /**
         * 查询 地图路线图目录下的所有图片文件
         *
         */
        fun getRouteImageFileList(context: Context,filePathDir:String): ArrayList<String>? {
            // Returns null when the folder does not exist or cannot be listed, and an empty list
            // when it has no files. Subfolders are skipped, and the paths returned are absolute.
            val creteDir = File(FileUtil.createSavedXmlDir(context, filePathDir))
            if (creteDir.exists()) {
                val listFiles = creteDir.listFiles() ?: return null
                val imagePathList = ArrayList<String>()
                val size = listFiles.size
                for (i in 0 until size) {
                    if (listFiles[i].isFile) {
                        imagePathList.add(listFiles[i].absolutePath)
                    }
                }
                return imagePathList
            }
            return null
        }

        /**
         * 在路线图缓存数据中查询得到对应的图片
         */
        fun findImageFileWidthName(imgFiles: ArrayList<String>?, filePath: String?): String? {
            // Compares keys and not whole paths, so "/a/x.png" matches "/b/x.jpg". Returns the
            // first match in list order, and null when imgFiles or filePath is empty.
            if (imgFiles!=null && imgFiles.size > 0) {
                if (!StringUtils.isEmpty(filePath)) {
                    LogUtil.e("view","----------findImageFileWidthName-------------${imgFiles.size}")
                    imgFiles.forEach {
                        if (!StringUtils.isEmpty(it)) {
                            val saveTimeFromPath = getSaveTimeFromPath(it)
                            val saveTimeFromPath1 = getSaveTimeFromPath(filePath)
                            if (saveTimeFromPath!=null && saveTimeFromPath == saveTimeFromPath1) {
                               return it
                            }
                        }

                    }
                }
            }
            return null
        }

        /**
         * 判断两个路径是否相等
         *
         * @return true：指向的是相同的文件
         */
        fun equalTwoPathName(filePath: String?, imgPath: String?): Boolean {
            // If both paths are non-empty but neither yields a key, for example "d.e/f" and
            // "g.h/i", both keys are null and the method returns true.
            if (!StringUtils.isEmpty(filePath) && !StringUtils.isEmpty(imgPath)) {
                val saveTimeFromPath = getSaveTimeFromPath(filePath)
                return saveTimeFromPath == getSaveTimeFromPath(imgPath)
            }
            return false
        }


        /**
         * 在文件路径中获得保存的时间
         */
        fun getSaveTimeFromPath(filePath: String?): String? {
            // Example: "/data/route/abc.png" has its last "/" at 11 and its last "." at 15.
            // Because the path starts with "/", the start moves to 12, giving "abc". "abc.png"
            // gives "abc". A path without a leading "/", such as "data/abc.png", gives "/abc",
            // keeping the slash. A path with neither "/" nor "." is returned as it is.
            filePath?.apply {
                if (contains("/") || contains(".")) {
                    //取路径中最后一个“/”与最后一个“.”之间的部分
                    var indexExt: Int = lastIndexOf("/")
                    var indexPre: Int = lastIndexOf(".")
                    if (indexExt < 0) {
                        indexExt = 0
                    }
                    if (indexPre < 0) {
                        indexPre = length
                    }
                    // When the last "." comes before the last "/", as in "a.b/c", the method
                    // returns null.
                    if (indexExt >= 0 && indexPre > 0) {
                        if (indexExt >= 0 && indexExt < indexPre) {
                            if (startsWith("/")) {
                                indexExt += 1
                            }
                            return substring(indexExt, indexPre)
                        }
                        return null
                    } else {
                        if (startsWith("/")) {
                            indexExt += 1
                        }
                        return substring(indexExt)
                    }
                }
            }
            return filePath
        }

    }
}
