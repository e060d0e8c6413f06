/*
 * Carries a chunked firmware image as built by ReadFileUtil: the chunks in send order, the image's
 * total byte count, and a file name that defaults to "ls_update".
 */
package com.valdetra.smartmeter.ota.bean;

import com.valdetra.smartmeter.utils.LogUtil;

import java.util.ArrayList;

public class OtaByteBean {
    // 根据分包大小获取到的数据bin文件数据
    ArrayList<byte[]> byteList;
    int byteSum;
    String fileName = "ls_update";

    public OtaByteBean(ArrayList<byte[]> byteList, int size) {
        this.byteList = byteList;
        byteSum = size;
    }

    public ArrayList<byte[]> getByteList() {
        return byteList;
    }

    /**
     * Empties the list and then drops it, so getByteList returns null afterwards, and any other
     * holder of the same list now sees it empty; msg only goes to the log.
     */
    public void clearByteData(String msg) {
        LogUtil.d("DevMCU", "-------clearByteData----清空缓存--------tag="+msg);
        if (byteList != null) {
            byteList.clear();
            byteList = null;
        }
    }

    public void setByteList(ArrayList<byte[]> byteList) {
        this.byteList = byteList;
    }

    public int getByteSum() {
        return byteSum;
    }

    public void setByteSum(int byteSum) {
        this.byteSum = byteSum;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
