/*
 * Fits an osmdroid MapView to a whole GPS track. computeArea scans the track points for the
 * extreme latitudes and longitudes and builds a BoundingBox from them. zoomToBounds moves the map
 * to such a box, either at once or after the view's first layout when it has no height yet.
 */
package com.valdetra.smartmeter.utils;

import android.view.ViewTreeObserver;

import com.valdetra.smartmeter.data.gpx.bean.TrackPoint;

import java.util.ArrayList;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.views.MapView;

/**
 * 计算OSM地图轨迹全路程显示
 */

public class DisplayOSMZoomUtil {

    /**
     * A null box or map only logs and returns.
     */
    public static void zoomToBounds(final BoundingBox boundingBox, final MapView mapView) {

        //1.判断边界和地图是否为空
        if(boundingBox==null ||mapView==null){
            LogUtil.e("=====computeArea===BoundingBox为空或者 MapView为空==");
            return ;
        }
        // 2.判断地图是否显示
        if (mapView.getHeight()>0){
            //移动地图
            mapView.zoomToBoundingBox(boundingBox,false);
        }else{
            //添加地图显示事件，地图显示的之后才能进行地图的移动
            ViewTreeObserver viewTreeObserver=mapView.getViewTreeObserver();
            // A view with zero height has not been laid out, and zooming then has no size to fit
            // to. The listener waits for layout and removes itself, so the zoom runs only once
            // rather than on every later layout pass.
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    //当地图显示之后通过该方法移动地图
                    mapView.zoomToBoundingBox(boundingBox,false);
                    //解除监听事件
                    mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    //计算针对地图进行缩放，来显示全路程。得到显示空间的X极值，Y极值，将经纬度关系分类
    /**
     * 计算区域经纬度的东西南北边界
     *
     * @param locations
     */
    public static BoundingBox computeArea(ArrayList<TrackPoint> locations) {
        BoundingBox box = null;
        //1.判断轨迹坐标数据列表值是否为空
        if(locations==null||locations.isEmpty()){
            LogUtil.e("=====computeArea===轨迹数据列表为空==");
            // A null or empty list gives null rather than a box. A list holding only null points
            // leaves seeded false, so its box has all four edges at 0.
            return null;
        }
        //地图轨迹最大值经纬度、最小值经纬度值
        double minLatitude = 0d;
        double maxLatitude = 0d;
        double minLongitude = 0d;
        double maxLongitude = 0d;
        //2.分别找出轨迹列表中的最大值与最小值
        boolean seeded = false;
        for (int i = 0; i < locations.size(); i++) {
            TrackPoint dataBean = locations.get(i);
            // A null point is skipped; the next non-null point seeds the extremes instead.
            if (dataBean == null){
                continue;
            }
            //纬度
            double latitude = dataBean.getLatitude();
            //经度
            double longitude = dataBean.getLongitude();

            // The first non-null point seeds all four extremes, so the zero starting values never
            // end up in the box.
            if (!seeded || latitude > maxLatitude) {
                //此值为纬度最大值
                maxLatitude = latitude;
            }
            if (!seeded || latitude < minLatitude) {
                //此值为纬度最小值
                minLatitude = latitude;
            }
            if (!seeded || longitude < minLongitude) {
                //此值为经度最小值
                minLongitude = longitude;
            }
            if (!seeded || longitude >= maxLongitude) {
                //此值为经度最大值
                maxLongitude = longitude;
            }
            seeded = true;
        }
        //3.最后在返回值中封装好四个不同方向。
        box = new BoundingBox(maxLatitude, maxLongitude, minLatitude, minLongitude);

        // osmdroid's BoundingBox takes north, east, south, west. For the points (10, 20) and (12,
        // 18), the box has north 12, east 20, south 10 and west 18.
        return box;
    }




}
