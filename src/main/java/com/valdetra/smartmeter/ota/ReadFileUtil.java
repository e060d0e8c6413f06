/*
 * Loads a firmware image, either a fixed-name file bundled in the app assets or a file at a given
 * path, and cuts it into byte chunks for sending. Both readers take the stream's available() count
 * as the total size. They ask BleWriteProtocolUtil.getUploadBinSendSize for a chunk length based
 * on that total and the static target size, then read chunk by chunk into an OtaByteBean. The
 * target size is shared static state, so setAimSize only affects reads started after it is called.
 * Any IOException is printed and the reader returns null.
 */
package com.valdetra.smartmeter.ota;

import android.content.Context;
import android.content.res.AssetManager;

import com.valdetra.smartmeter.DemoCache;
import com.valdetra.smartmeter.ota.bean.OtaByteBean;
import com.valdetra.smartmeter.protocol.BleWriteProtocolUtil;
import com.valdetra.smartmeter.utils.LogUtil;
import com.valdetra.smartmeter.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ReadFileUtil {

    /**
     * Target size passed to getUploadBinSendSize by both readers; starts at 128.
     */
    private static int mAimSize = 128;

    public static void setAimSize(int aimSize) {
        // Only 21 to 127 is accepted and anything else is silently ignored: 100 is stored, but 20
        // or 128 keep the old value. Once the size is lowered, the default of 128 cannot be set
        // again here.
        if (aimSize > 20 && aimSize < 128) {
            mAimSize = aimSize;
        }
    }

    public static int getAimSize() {
        return mAimSize;
    }

    public static OtaByteBean readAssetFile(Context c) {
        ArrayList<byte[]> byteList = new ArrayList<>();
        AssetManager am = c.getAssets();
        InputStream inputStream;
        OtaByteBean byteBean = null;
        try {
            inputStream = am.open("ls_update.bin");
            // 以上为获取原文件
            int available = inputStream.available();    // 获取字节总数
            int byteSize = BleWriteProtocolUtil.getUploadBinSendSize(available, mAimSize);// 转换获取的文件数据传输的时候的字节长度和方式

            LogUtil.e(DemoCache.Companion.getTAG(), "---获取升级文件的字节数据----总字节数：" + available + "----每条数据的字节长度：" + byteSize);

            byte[] byteData = new byte[byteSize];// 获取文件的字节数据
            int length = inputStream.read(byteData);// 获取到数据的长度
            // read returns -1 at end of stream, which ends the loop. Any read shorter than
            // byteSize, normally the last one, is trimmed to the bytes actually read, so no chunk
            // carries unused trailing bytes.
            while (length > 0) {
                if (length != byteSize) {
                    // 如果读取到的这一条数据没有达到byteSize的大小，那么这个时候应该取出来小于byteSize的部分
                    LogUtil.e("------最后一个字节数组没填满---------" + length + "  原来的：byteSize=" + byteSize);
                    byte[] temp = replayByte(byteData, length);
                    if (temp != null) {
                        byteList.add(temp);
                    }

                } else {
                    byteList.add(byteData);
                }
                // A fresh buffer is needed on every pass because full-size buffers go into the
                // list as they are; reusing one would overwrite chunks already added.
                byteData = new byte[byteSize];
                length = inputStream.read(byteData);
            }
            LogUtil.e(DemoCache.Companion.getTAG(), "---获取升级文件的字节数据----需要发送的次数：" + byteList.size());

            // The total stored is the available() count, not the sum of the chunk lengths.
            byteBean = new OtaByteBean(byteList, available);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return byteBean;
    }

    public static OtaByteBean readUploadFile(Context c, String upgradeFilePath) {
        // An empty path returns null without touching the file system.
        if (StringUtils.isEmpty(upgradeFilePath)) {
            return null;
        }
        ArrayList<byte[]> byteList = new ArrayList<>();
        AssetManager am = c.getAssets();
        InputStream inputStream;
        OtaByteBean byteBean = null;
        try {
            File file = new File(upgradeFilePath);
            inputStream = new FileInputStream(file);

            // 以上为获取原文件
            int available = inputStream.available();    // 获取字节总数
            int byteSize = BleWriteProtocolUtil.getUploadBinSendSize(available, mAimSize);// 转换获取的文件数据传输的时候的字节长度和方式

            LogUtil.e(DemoCache.Companion.getTAG(), "---获取升级文件的字节数据----总字节数：" + available + "----每条数据的字节长度：" + byteSize);

            byte[] byteData = new byte[byteSize];// 获取文件的字节数据
            int length = inputStream.read(byteData);// 获取到数据的长度
            while (length > 0) {
                if (length != byteSize) {
                    // 如果读取到的这一条数据没有达到byteSize的大小，那么这个时候应该取出来小于byteSize的部分
                    LogUtil.e("------最后一个字节数组没填满---------" + length + "  原来的：byteSize=" + byteSize);
                    byte[] temp = replayByte(byteData, length);
                    if (temp != null) {
                        byteList.add(temp);
                    }

                } else {
                    byteList.add(byteData);
                }
                byteData = new byte[byteSize];
                length = inputStream.read(byteData);
            }
            LogUtil.e(DemoCache.Companion.getTAG(), "---获取升级文件的字节数据----需要发送的次数：" + byteList.size());

            byteBean = new OtaByteBean(byteList, available);

        } catch (IOException e) {
            // A missing file arrives here as FileNotFoundException, which is an IOException, so
            // the method returns null.
            e.printStackTrace();
            LogUtil.d("DevMCU", "----读取下载的文件，错误-----" + e.getMessage());
        }
        return byteBean;
    }

    /**
     * 截取字节数组的前length个字节
     */
    private static byte[] replayByte(byte[] byteData, int length) {
        // Copies the first length bytes, or returns null for a null array or a length that is not
        // positive. For example, a final read of 37 bytes into a 128-byte buffer gives a 37-byte
        // array. Both callers only pass lengths from 1 up to the buffer size.
        if (byteData != null && length > 0) {
            byte[] temp = new byte[length];
            for (int i = 0; i < length; i++) {
                temp[i] = byteData[i];
            }
            return temp;
        }
        return null;
    }

}
