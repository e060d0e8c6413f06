/*
 * Forwards read requests directly to the MySqlHelper queries, returning the newest record, the
 * record whose dateTime matches a given string, or all records newest first, with the database
 * closed after each.
 */
package com.valdetra.smartmeter.helper;

import android.content.Context;

import com.valdetra.smartmeter.protocol.bean.CycleRecordListBean;

import java.util.ArrayList;

/**
 * 获取数据库数据中间层
 */
public class SqlReadRecordUtil {
	/**
	 * 获取数据库中最新的一条数据
	 */
	public static CycleRecordListBean requestSqlNewestData (Context context){
		return MySqlHelper.queryNewRecord(context);
	}
	
	public static CycleRecordListBean requestSqlDataByDate(Context context,String date){
		return MySqlHelper.queryNewRecordByDate(context,date);
	}
	
	/**
	 * 获取数据库中所有数据
	 */
	public static ArrayList<CycleRecordListBean> requestAllSqlData (Context context){
		return MySqlHelper.queryAllRecord(context);
	}
}
