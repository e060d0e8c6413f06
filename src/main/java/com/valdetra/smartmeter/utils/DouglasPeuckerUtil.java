package com.valdetra.smartmeter.utils;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * 道格拉斯抽稀算法（Douglas-Peucker）
 * 在起点和终点之间寻找距离两点连线最远的点，
 * 若该距离大于阈值，则以该点为界分成两段递归处理，否则只保留起点和终点。
 */
public class DouglasPeuckerUtil {

    /**
     * Douglas-Peucker 算法主代码块
     *
     * @param pointList 待抽稀的点列表
     * @param threshold 距离阈值
     * @return 抽稀后的点列表
     */
    public static List<Point> DouglasPeucker(List<Point> pointList, int threshold) {
        // Needs at least two points; an empty list throws on get(0) below, and a one-point list
        // returns that point twice.
        int count = pointList.size();
        double maxDistanceSquare = 0;
        double _distance = 0;
        int index = 0;
        for (int i = 1; i < count - 1; i++) {
            // Despite the name maxDistanceSquare, H returns the plain perpendicular distance, so
            // threshold is compared in the same units as the coordinates.
            _distance = H(pointList.get(i), pointList.get(0), pointList.get(count - 1));
            if (_distance > maxDistanceSquare) {
                index = i;
                maxDistanceSquare = _distance;
            }
        }
        List<Point> result = new ArrayList<>();
        if (maxDistanceSquare > threshold) {
            List<Point> leftPointList = new ArrayList<>();
            List<Point> rightPointList = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                // The split point goes into both halves so each sub-run keeps its own endpoints;
                // e.g. 5 points split at index 2 give [0,1,2] and [2,3,4].
                if (i <= index) {
                    leftPointList.add(pointList.get(i));
                    if (i == index)
                        rightPointList.add(pointList.get(i));
                } else {
                    rightPointList.add(pointList.get(i));
                }
            }

            List<Point> leftPointListResult = new ArrayList<>();
            List<Point> rightPointListResult = new ArrayList<>();

            leftPointListResult = DouglasPeucker(leftPointList, threshold);
            rightPointListResult = DouglasPeucker(rightPointList, threshold);
            // Drops the shared split point from the right result so it appears only once after the
            // merge.
            rightPointListResult.remove(0);

            leftPointListResult.addAll(rightPointListResult);
            result = leftPointListResult;
        } else {
            result.add(pointList.get(0));
            result.add(pointList.get(count - 1));
        }
        return result;
    }

    /**
     * 计算点到线的垂直距离
     *
     * @param pt        点
     * @param lineStart 线的起点
     * @param lineEnd   线的终点
     * @return 点到线的垂直距离
     */
    public static double H(Point pt, Point lineStart, Point lineEnd) {
        //底
        double base = distance(lineStart, lineEnd);

        //利用海伦公式求面积
        double helenDouble = helen(distance(pt, lineStart), distance(pt, lineEnd), base);

        // Height from area: area = base * height / 2. If lineStart equals lineEnd, base is 0 and
        // the distance to that single point is used instead.
        if (base == 0) {
            return distance(pt, lineStart);
        }
        double high = helenDouble * 2 / base;

        return high;

    }

    /**
     * @param pt1 点1
     * @param pt2 点2
     * @return pt1点与pt2点直接的距离
     */
    public static double distance(Point pt1, Point pt2) {
        double a = pt1.x - pt2.x;
        double b = pt1.y - pt2.y;
        return Math.sqrt(a * a + b * b);
    }

    /**
     * 根据三角形的三个边求取三角形的面积
     *
     * @param a a边边长度
     * @param b b边边长度
     * @param c c边边长度
     * @return 三角形的面积
     */
    public static double helen(double a, double b, double c) {
        double p = (a + b + c) / 2;
        // Rounding can make the product slightly negative for nearly collinear points, giving NaN,
        // which never compares greater than the running maximum.
        return Math.sqrt(p * (p - a) * (p - b) * (p - c));
    }
}
