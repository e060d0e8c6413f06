/*
 * Simplifies a track of records by position. douglasData stores the caller's list in the static
 * points field and calls compress on its first and last record. compress measures how far each
 * record between them lies from the line joining them, in the same units as longitude and
 * latitude. If the largest distance is over the tolerance, it splits at that record and recurses
 * on both halves. Otherwise it marks the records in between with index -1. douglasData then keeps
 * the records whose index is above -1, in their original order. compress reads positions from
 * points, so points must be set first.
 */
package com.valdetra.smartmeter.utils;

import com.valdetra.smartmeter.protocol.bean.CycleRecordBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 道格拉斯-普克算法, 数据抽稀
 */
public class DouglasPeuker {

    /**
     * A record is kept only if its distance from the line is strictly greater than this, in
     * coordinate units.
     */
    private final static double tolerance = 0.0001;


    /**
     * douglasData replaces this with the caller's own list, so setIndex(-1) changes the caller's
     * records.
     */
    public static List<CycleRecordBean> points = new ArrayList<>();


    public static void compress(CycleRecordBean p_start, CycleRecordBean p_end) {
        // 两端点所在直线的归一化系数：k * 经度 + B * 纬度 + C = 0
        double latitude_start = p_start.getLatitude();
        double longitude_start = p_start.getLongitude();
        double latitude_end = p_end.getLatitude();
        double longitude_end = p_end.getLongitude();
        double k = Math.pow(latitude_start - latitude_end, 2);
        k = k + Math.pow(longitude_start - longitude_end, 2);
        // Dividing by the chord length normalizes the line. For start (lon 0, lat 0) and end (lon
        // 1, lat 0): k = 0, B = 1, C = 0, so the distance of a record is just its latitude. If the
        // endpoints coincide, 0/0 makes all three NaN.
        k = (latitude_start - latitude_end) / Math.sqrt(k);
        double B = (longitude_end - longitude_start) / Math.sqrt(Math.pow(latitude_start - latitude_end, 2) + Math.pow(longitude_start - longitude_end, 2));
        double C = (longitude_start * latitude_end - longitude_end * latitude_start) / Math.sqrt(Math.pow(latitude_start - latitude_end, 2) + Math.pow(longitude_start - longitude_end, 2));
        // indexOf returns the first element equal to the record. These two positions bound the
        // range worked on.
        int p_start_index = points.indexOf(p_start);
        int p_end_index = points.indexOf(p_end);
        // When start and end are the same record, p_end_index equals p_start_index and there is
        // nothing between them, so it returns here as well.
        if (p_end_index <= p_start_index + 1) {//相邻二元素直接返回
            return;
        }
        List<Double> storage = new ArrayList<>(); //存储节点距离
        // Only the records strictly between the endpoints are measured. The check above guarantees
        // at least one, so storage.get(0) exists.
        for (int j = p_start_index + 1; j < p_end_index; j++) {
            //计算中间节点到两端点连线的距离
            double m = k * points.get(j).getLongitude() + B * points.get(j).getLatitude() + C;
            m = Math.abs(m);
            m = m / Math.sqrt(Math.pow(k, 2) + Math.pow(B, 2));
            // NaN appears when the endpoints coincide. The distance to the start point is used
            // instead.
            if (Double.isNaN(m)) {
                m = Math.hypot(points.get(j).getLongitude() - longitude_start, points.get(j).getLatitude() - latitude_start);
            }
            storage.add(m);
        }
        //首先找出 弦距离最大值
        double maxPoint = storage.get(0);
        for (int j = 1; j < storage.size(); j++) {
            if (storage.get(j) > maxPoint) {
                maxPoint = storage.get(j);
            }
        }
        //tolerance即为阈值
        if (maxPoint > tolerance) {
            CycleRecordBean p_max = null;
            // The distances are computed again and matched exactly against the maximum. If several
            // records tie, the last one matching wins, because p_max is overwritten on each match.
            for (int j = p_start_index + 1; j < p_end_index; j++) {
                double n = points.get(j).getLongitude() * k + points.get(j).getLatitude() * B + C;
                n = Math.abs(n);
                n = n / Math.sqrt(Math.pow(k, 2) + Math.pow(B, 2));
                if (Double.isNaN(n)) {
                    n = Math.hypot(points.get(j).getLongitude() - longitude_start, points.get(j).getLatitude() - latitude_start);
                }
                if (n == maxPoint) {
                    p_max = points.get(j);
                }
            }
            // Both halves share p_max as an endpoint, so it is never marked for removal.
            compress(p_start, p_max);
            compress(p_max, p_end);
        } else {
            // 距离都在阈值内，中间节点标记为舍弃
            for (int j = p_start_index + 1; j < p_end_index; j++) {
                // These records fail the index > -1 filter in douglasData and are dropped from its
                // result.
                points.get(j).setIndex(-1);
            }
        }
    }

    /**
     * 数据抽稀算法
     *
     * @param pointList 待抽稀的记录点
     * @return 抽稀后保留的记录点
     */
    public static ArrayList<CycleRecordBean> douglasData(List<CycleRecordBean> pointList) {
        points = pointList;


        if (points != null && !points.isEmpty()) {
            CycleRecordBean p_start = points.get(0);//起始节点
            CycleRecordBean p_end = points.get(points.size() - 1);//结尾点
            compress(p_start, p_end);
        }

        ArrayList<CycleRecordBean> lists = new ArrayList<>();
        // Filters on index alone, so a record that already carried a negative index is dropped
        // too.
        for (int i = 0; i < points.size(); i++) {
            CycleRecordBean data = points.get(i);
            if (data.getIndex() > -1) {
                lists.add(data);
            }
        }
        return lists;
    }
}
