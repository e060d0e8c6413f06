/*
 * Filters ride records and GPX points by whether their coordinates are valid. verifyLongAndLat is
 * the shared check: latitude must lie strictly inside ±90 and longitude strictly inside ±180, with
 * 1000.0 also accepted for either as a marker. The two instance methods clean a record list in
 * place. The static helpers sample every tenth record or point to decide whether all coordinates
 * carry that marker, which the code treats as indoor data.
 */
package com.valdetra.smartmeter.data.util;

import com.valdetra.smartmeter.data.gpx.bean.TrackPoint;
import com.valdetra.smartmeter.data.gpx.bean.TrackSegment;
import com.valdetra.smartmeter.protocol.bean.CycleRecordBean;
import com.valdetra.smartmeter.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 兼容处理经纬度的异常情况
 */
public class PrevenLatLngUtil {
    /**
     * 遍历集合，移除非法经纬度数据(限于户外骑行数据)
     */
    public void rebuildSaveList(ArrayList<CycleRecordBean> records, boolean isStopIndoorCycling) { // 先去除相对应的经纬度，在保存gpx
        if (records == null || records.isEmpty())
            return;

        int size = records.size();
        for (int i = 0; i < size; i++) {
            CycleRecordBean bean = records.get(i);
            if (bean == null)
                continue;

            boolean isVerify = verifyLongAndLat(bean.getLongitude(), bean.getLatitude());
            if (!isVerify) {
                // When isStopIndoorCycling is true, invalid records are only checked, and they
                // stay in the list.
                if (!isStopIndoorCycling) { // 发现不合规经纬度，移除非法的经纬度
                    LogUtil.e("---发现不合规的经纬度---bean.getLatitude()=" + bean.getLatitude() + "  bean.getLongitude()="
                            + bean.getLongitude() + "  size=" + size + "   SerialNo=" + bean.getSerialNo());

                    // Removing an element shifts later elements left. The index therefore steps
                    // back and size is re-read, so the element that moved into slot i is visited
                    // next.
                    records.remove(i);
                    i--;
                    size = records.size();
                }
            }
        }
    }

    /**
     * 获取有效的经纬度(限于户外骑行数据)
     */
    public ArrayList<CycleRecordBean> getLatLng(ArrayList<CycleRecordBean> records) { // 先去除相对应的经纬度，再保存gpx
        // Null or empty input returns null, not an empty list.
        if (records == null || records.isEmpty())
            return null;

        ArrayList<CycleRecordBean> listLatLng = new ArrayList<>();
        int size = records.size();
        for (int i = 0; i < size; i++) {
            CycleRecordBean bean = records.get(i);
            if (bean == null)
                continue;

            boolean isVerify = verifyLongAndLat(bean.getLongitude(), bean.getLatitude());
            // Accepts only coordinates that pass verification and are not the 1000.0 marker. Every
            // rejected entry is also removed from the caller's list. Afterwards, records holds the
            // returned entries plus any null elements.
            if (isVerify && bean.getLongitude() != 1000.0 && bean.getLatitude() != 1000.0) {
                listLatLng.add(bean);
            } else {// 发现不合规经纬度
                LogUtil.e("---发现不合规的经纬度---bean.getLatitude()=" + bean.getLatitude() + "  bean.getLongitude()="
                        + bean.getLongitude());

                records.remove(i);
                i--;
                size = records.size();
            }
        }
        return listLatLng;
    }

    public static boolean isIndoorCyclingLatLngData(ArrayList<CycleRecordBean> records) { // 先去除相对应的经纬度，再保存gpx
        if (records == null || records.isEmpty())
            return false;

        int size = records.size();
        boolean isIndoorCyclingLatLng = true;
        // Samples indices 0, 10, 20 and so on, and never looks at the records in between. The
        // result is true only if every sampled non-null record has both coordinates at 1000.0.
        for (int i = 0; i < size; i = i + 10) {
            CycleRecordBean bean = records.get(i);
            if (bean == null)
                continue;
            if (bean.getLatitude() != 1000.0
                    || bean.getLongitude() != 1000.0) {
                isIndoorCyclingLatLng = false;
            }
        }
        return isIndoorCyclingLatLng;
    }

    /**
     * 是否为室内骑行的gpx文件
     *
     * @param listSegment GPX文件解析得来的数据
     */
    public static boolean isIndoorCyclingGpxFile(List<TrackSegment> listSegment) {
        if (listSegment == null || listSegment.isEmpty())
            return false;
        boolean isIndoorCyclingLatLng = true;
        for (TrackSegment segment : listSegment) {
            if (segment == null)
                continue;
            ArrayList<TrackPoint> points = segment.getPoints();
            int size = points.size();
            // Each segment is sampled from its first point in steps of ten. The first sampled
            // point that is off the marker ends the search with false. Null or empty segments add
            // nothing, so a list holding only such segments yields true.
            for (int i = 0; i < size; i = i + 10) {
                TrackPoint point = points.get(i);
                if (point == null)
                    continue;
                if (point.getLatitude() != 1000.0
                        || point.getLongitude() != 1000.0) {
                    isIndoorCyclingLatLng = false;
                    return isIndoorCyclingLatLng;
                }
            }
        }
        return isIndoorCyclingLatLng;
    }

    /**
     * 非法经纬度处理
     */
    private static boolean verifyLongAndLat(double lon, double lat) {
        boolean result = true;
        // 验证纬度
        if (lat > -90 && lat < 90 || lat == 1000.0) {
            result = true;
        }else {
            LogUtil.e("----经纬度为不合规？？---------" +lat + "  " + lon);
            result = false;
            return result;
        }
        // 验证经度
        if (lon > -180 && lon < 180 || lon == 1000.0) {
            result = true;
        }else {
            result = false;
            return result;
        }
        // Reaching this point means both coordinates passed. The marker value only triggers a log
        // here, not a rejection.
        if (lat == 1000.0 || lon == 1000.0) {
            LogUtil.e("----经纬度为1000？？---------" +lat + "  " + lon);
        }
        return result;
    }
}
