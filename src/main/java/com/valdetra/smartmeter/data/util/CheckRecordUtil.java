/*
 * Reduces long per-ride record lists for charting and guesses whether a ride was outdoors.
 * simplifyChartRecords looks at one metric chosen by a tag. It keeps every evenly spaced sample
 * plus each point that sets a new running maximum. checkIsOutDoorRide trusts an explicit ride type
 * first. Otherwise it samples the records for any change in altitude or coordinates. Both methods
 * are static and read the list without changing it.
 */
package com.valdetra.smartmeter.data.util;

import com.valdetra.smartmeter.protocol.bean.CycleRecordBean;

import java.util.ArrayList;
import java.util.Objects;

public class CheckRecordUtil {

    /** 精简后,数据集合的最大长度*/
    private static final int maxLenth = 80;

    /**
     *精简图表的点位数据,保留峰值点和等间隔的采样点
     * @param records 集合数据
     * */
    public static ArrayList<CycleRecordBean> simplifyChartRecords(ArrayList<CycleRecordBean> records, int chartTag){
        // Null or empty input is returned as the same reference, not as a new list.
        if (records == null || records.isEmpty())
            return  records;
        if (records.size() <= maxLenth) {
            return  records;
        }
        ArrayList<CycleRecordBean> optimizeList = new ArrayList<>();
        int size = records.size();
        float maxSpeed = 0;
        int maxCadence = 0;
        int maxHrm = 0;
        int maxAltitude = 0;
        int maxPower = 0;
        int maxSlope = 0;
        // Stride for even sampling. Since size is above 80 here, the stride is at least 1, so the
        // modulo below never divides by zero. For 200 records it is 2, which keeps every even
        // index. For 170 records it is also 2, because integer division truncates.
        int avg = size / maxLenth;
        for (int i = 0; i < size; i++) {
            CycleRecordBean bean = records.get(i);
            if (bean == null)
                continue;

            // Only the metric chosen by chartTag is examined. A record is kept when that value is
            // non-null and either exceeds the largest kept value so far or falls on the stride.
            // Tags other than 1 and 3 to 7 keep nothing and yield an empty list.
            if (chartTag == 3){ // 坡度
                if (bean.getSlope() != null && (bean.getSlope() > maxSlope || i % avg == 0)){
                    // The running maximum is also overwritten on stride hits. It can therefore
                    // drop to a lower sampled value, and later moderate values then count as peaks
                    // again.
                    maxSlope = bean.getSlope();
                    optimizeList.add(bean);
                }
            }else if (chartTag == 4){ // 踏频
                if (bean.getCadence() != null && (bean.getCadence() > maxCadence || i % avg == 0)){
                    maxCadence = bean.getCadence();
                    optimizeList.add(bean);
                }
            }else if (chartTag == 5){ // 心率
                if (bean.getHrmValue() != null && (bean.getHrmValue() > maxHrm || i % avg == 0)){
                    maxHrm = bean.getHrmValue();
                    optimizeList.add(bean);
                }
            }
            else if (chartTag == 6) { // 海拔
                if (bean.getAltitude() != null && (bean.getAltitude() > maxAltitude || i % avg == 0)){
                    maxAltitude = bean.getAltitude();
                    optimizeList.add(bean);
                }
            }
            // This starts a second if chain. For tags 3 to 6 the first chain has already handled
            // the record, and this chain finds no match.
            if (chartTag == 7){ // 功率
                if (bean.getPower() != null && (bean.getPower() > maxPower || i % avg == 0)){
                    maxPower = bean.getPower();
                    optimizeList.add(bean);
                }
            }else if (chartTag == 1){ // 速度
                if ( bean.getSpeed() != null &&  (bean.getSpeed() > maxSpeed || i % avg == 0)){
                    maxSpeed = bean.getSpeed();
                    optimizeList.add(bean);
                }
            }
        }
        return optimizeList;
    }

    /**
     *  判断是否为户外骑行
     */
    public static boolean checkIsOutDoorRide(ArrayList<CycleRecordBean> records, int rideType){
        // An explicit ride type decides first: 3 means indoor, and 1 or 2 mean outdoor. Any other
        // value falls through to inspecting the records.
        if (rideType == 3){//是室内骑行
            return false;
        }
        if (rideType == 1 || rideType == 2){//是户外骑行
            return true;
        }
        // With no records to inspect, the ride is treated as outdoor. A single record gives
        // nothing to compare with, so it counts as indoor.
        if (records == null || records.isEmpty()){
            return true;
        }
        int size = records.size();
        if (size == 1){
            return false;
        }
        // Sampling step of about a tenth of the list, never below 1. For 95 records the step is 9,
        // so indices 1, 10, 19 and so on are each compared with the previously sampled record.
        int check = size / 10;
        if (check < 1 || size <= 10){
            check = 1;
        }
        CycleRecordBean preBean = records.get(0);// 第一个点的数据
        for (int i = 1; i < size; i += check) {
            CycleRecordBean bean = records.get(i);
            if (bean == null)
                continue;

            // If the first record is null, it is replaced by the next non-null sample before any
            // comparison. Null samples are skipped and keep the previous reference.
            if (preBean != null) {
                // Altitude is compared with Objects.equals, so null altitudes compare without
                // error. Any difference in altitude, latitude or longitude between two samples is
                // taken as outdoor movement.
                if (!Objects.equals(bean.getAltitude(), preBean.getAltitude())
                        || bean.getLatitude() != preBean.getLatitude()
                        || bean.getLongitude() != preBean.getLongitude()
                ) {
                    // 说明户外骑行
                    return true;
                }
            }
            preBean = bean;
        }
        // No sampled pair differed, so the position never changed and the ride counts as indoor.
        return false;
    }

}
