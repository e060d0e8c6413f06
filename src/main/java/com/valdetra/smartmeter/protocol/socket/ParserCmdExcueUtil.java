/*
 * Decides whether an incoming record should be received by comparing its date-time string with the
 * record list cached in DemoCache, and sends the answer through SendCallMsgToSifi.
 * receiveRecordOrNo and hadSavedRecordOrNo both rely on the private lookup isHadRecordByDataTime,
 * which scans that shared list.
 */
package com.valdetra.smartmeter.protocol.socket;

import com.valdetra.smartmeter.DemoCache;
import com.valdetra.smartmeter.protocol.bean.CycleRecordListBean;
import com.valdetra.smartmeter.utils.LogUtil;
import com.valdetra.smartmeter.utils.StringUtils;

import java.util.List;

/**
 * 解析接受来的命令，对其操作
 */
public class ParserCmdExcueUtil {

    /**
     * Log tag read once from DemoCache when the class loads.
     */
    private static final String TAG = DemoCache.Companion.getTAGD322();

    /**
     * 接收文件
     * 检查并回应是否接收该记录数据
     * 先从已有记录中，找到是否有该记录，如果有，回应不需要接收该记录
     */
    public static int receiveRecordOrNo(int loadType, String dateTime) {

        LogUtil.e(TAG, "--检查并回应是否接收该记录数据--loadType=" + loadType);
        // For loadType 1 the cache is consulted: a match sends 2 and returns 2, and no match sends
        // 1 and returns 1.
        if (loadType == 1) {//自动上传
            boolean hadSaved = isHadRecordByDataTime(DemoCache.Companion.getMRecordLists(), dateTime);
            if (hadSaved) { //不需要接收
                LogUtil.e("--检查并回应是否接收该记录数据-------已经有了该记录，不需要，发送" +
                        "2------------------");
                SendCallMsgToSifi.getInstance().sendReceiveRecordResult(2);
                return 2;
            } else { //需要接收
                LogUtil.e("--检查并回应是否接收该记录数据-------没有该记录，发送" +
                        "1------------------");
                SendCallMsgToSifi.getInstance().sendReceiveRecordResult(1);
                return 1;

            }

        } else if (loadType == 2) {//手动上传
            // loadType 2 sends 1 without checking the cache and then returns 0; any other loadType
            // sends nothing and also returns 0.
            LogUtil.e("--检查并回应是否接收该记录数据-------手动上传！！！，发送" +
                    "1------------------");
            SendCallMsgToSifi.getInstance().sendReceiveRecordResult(1);
        }
        return 0;
    }

    /**
     * 指定时间的记录，是否已经在记录列表中
     */
    public static boolean hadSavedRecordOrNo(String dateTime) {
        //指定时间的记录，是否以及保存了
        boolean hadSaved = isHadRecordByDataTime(DemoCache.Companion.getMRecordLists(), dateTime);
        // Gives the lookup result unchanged, so an empty date or an empty or null list yields
        // false.
        if (hadSaved) {//已经保存了
            return true;
        }
        //该记录没有保存
        return false;
    }

    /**
     * 根据时间判断，是否有记录文件
     */
    private static boolean isHadRecordByDataTime(List<CycleRecordListBean> mRecordLists, String
            dateTime) {
        LogUtil.e(TAG, "--开始判断是否有记录文件--");
        // A null or empty list, or an empty dateTime, counts as not saved, which makes
        // receiveRecordOrNo answer 1.
        if (mRecordLists == null || mRecordLists.isEmpty() || StringUtils.isEmpty(dateTime)) {
            LogUtil.e(TAG, "--开始判断是否有记录文件--dateTime=" + dateTime + "  recordList == null=" +
                    (mRecordLists == null) + "");
            if (mRecordLists != null) {
                LogUtil.e(TAG, "--开始判断是否有记录文件-- recordList.isEmpty()=" + mRecordLists
                        .isEmpty());
            }
            return false;
        }
        LogUtil.e(TAG, "--开始判断是否有记录文件--size=" + mRecordLists.size());
        for (CycleRecordListBean listBean : mRecordLists) {
            // Null entries are skipped instead of ending the scan.
            if (listBean == null) {
                continue;
            }
            LogUtil.e(TAG, "--判断是否有记录文件--dateTime=" + dateTime +
                    "  listBean.getDateTime()=" + listBean.getDateTime() + " 结果：" + dateTime.equals
                    (listBean.getDateTime()));
            // Exact, case-sensitive match; because equals is called on dateTime, an entry whose
            // date is null just fails to match.
            if (dateTime.equals(listBean.getDateTime())) {
                return true;
            }
        }
        return false;
    }
}
