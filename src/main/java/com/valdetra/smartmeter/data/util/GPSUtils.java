/*
 * Plain math helpers for GPS coordinates: a haversine distance in whole meters that returns 0
 * below 5 m, and a degrees-minutes-seconds formatter.
 */
package com.valdetra.smartmeter.data.util;

public class GPSUtils {

	/**
	 * Value is in kilometers. The distance is computed in kilometers and converted to meters
	 * afterwards.
	 */
	private static double EARTH_RADIUS = 6378.137;
	private static double rad(double d)
	{
	   return d * Math.PI / 180.0;
	}

	/** 计算两点间的距离,单位为米,小于5米返回0 */
	public static int getDistance(double lat1, double lng1, double lat2, double lng2)
	{	
	   double radLat1 = rad(lat1);
	   double radLat2 = rad(lat2);
	   double a = radLat1 - radLat2;
	   //两点间纵坐标距离 
	   double b = rad(lng1) - rad(lng2);
	   //两点间横坐标距离 
	   double s = 2 *Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) + Math.cos(radLat1)*Math.cos(radLat2)*
	   Math.pow(Math.sin(b/2),2)));
	   //利用半正矢公式求两点距离 
	   s = s * EARTH_RADIUS;
	   // Rounds the kilometer value to four decimals before scaling to meters, which gives 0.1 m
	   // resolution. The final cast then drops the fraction: 0.0123456 km becomes 12.3 m and then
	   // 12.
	   s = Math.round(s *10000)/10000.0*1000.0;
	   //换算为单位是米

	   return (s < 5) ? 0 : (int) s;
	   //小于5认为相等看待,直接返回0

	}

	/**
	 * Converts decimal degrees to degrees, minutes and seconds by truncating each part, so 22.5
	 * gives 22°30'0''. With negative input each part keeps the sign, so -22.5 gives -22°-30'0''.
	 */
	public static String getL(double l){
		int temp = (int) l;
		double rem = (l-temp)*60;
		int min = (int) rem;
		return temp+"°"+min+"\'" + (int)((rem-min)*60) + "\'\'";
	}
}
