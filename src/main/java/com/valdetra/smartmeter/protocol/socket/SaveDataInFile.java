/*
 * Saves each segment of a ride record to a file through DataSaveXmlUtil, then stores the list
 * entry via SqlSaveRecordsUtil. saveRecordData walks the outer list in order and passes each
 * segment to PrevenLatLngUtil.rebuildSaveList with listBean's indoor flag. After that, it saves
 * the segment only if it is non-empty. A segment whose save returns an empty path is left out of
 * the list handed to saveRecordListData.
 */
package com.valdetra.smartmeter.protocol.socket;

import android.content.Context;

import com.valdetra.smartmeter.DemoCache;
import com.valdetra.smartmeter.data.util.PrevenLatLngUtil;
import com.valdetra.smartmeter.helper.SqlSaveRecordsUtil;
import com.valdetra.smartmeter.protocol.bean.CycleRecordBean;
import com.valdetra.smartmeter.protocol.bean.CycleRecordCircleBean;
import com.valdetra.smartmeter.protocol.bean.CycleRecordListBean;
import com.valdetra.smartmeter.utils.DataSaveXmlUtil;
import com.valdetra.smartmeter.utils.LogUtil;
import com.valdetra.smartmeter.utils.StringUtils;

import java.util.ArrayList;

/**
 * 保存记录到文件中
 */
public class SaveDataInFile {


    /**
     * 保存记录到文件并写入记录列表，返回最后一个保存成功的文件路径
     */
    public static String saveRecordData(Context context, ArrayList<ArrayList<CycleRecordBean>>
            mRecordBeans, CycleRecordListBean listBean, ArrayList<CycleRecordCircleBean>
                                                recordCircleBean) {

        // Stays null when the inputs are null or empty, or when no segment gave back a path.
        String filePath = null;
        if (mRecordBeans != null && !mRecordBeans.isEmpty() && listBean != null) {

            ArrayList<CycleRecordListBean> listBeanList = new ArrayList<>();

            int size = mRecordBeans.size();
            // One PrevenLatLngUtil instance serves every segment of this call.
            PrevenLatLngUtil prevenLatLngUtil = new PrevenLatLngUtil();

            for (int i = 0; i < size; i++) {
                ArrayList<CycleRecordBean> currectBeans = mRecordBeans.get(i);
                //检测
                prevenLatLngUtil.rebuildSaveList(currectBeans, listBean.isIndoorCycling());
                //保存到文件中
                if (currectBeans != null && !currectBeans.isEmpty()) {

                    String savedPath = DataSaveXmlUtil.saveFile(context, currectBeans, recordCircleBean);

                    // listBean's filePath is overwritten on each successful save, so afterwards it
                    // and the returned filePath both hold the last path.
                    if (!StringUtils.isEmpty(savedPath)) {
                        listBean.setFilePath(savedPath);
                        listBeanList.add(listBean);
                        filePath = savedPath;
                    }

                    LogUtil.e(DemoCache.Companion.getTAGD322(), "=====保存数据文件：保存数据文件 得到路径===" + savedPath);
                }


            }

            //保存记录列表数据
            SqlSaveRecordsUtil.getInstance().saveRecordListData(context, listBeanList);
            // Clears the caller's list, so a second call with the same object saves nothing and
            // returns null.
            mRecordBeans.clear();
        }
        return filePath;
    }


    /**
     * Scans from the end for the latest bean with both mileage and driving time above zero; an
     * empty list or no such bean gives null.
     */
    private static CycleRecordBean getLastRecordBeann(ArrayList<CycleRecordBean> beans) {
        int size = beans.size();
        for (int i = size - 1; i >= 0; i--) {
            CycleRecordBean bean = beans.get(i);
            if (bean != null && bean.getDrivingMileage() > 0 && bean.getDrivingTime() > 0) {
                return bean;
            }
        }
        return null;
    }
}
