/*
 * Checks for null or empty input and then forwards inserts, updates and deletes to MySqlHelper,
 * keying updates and deletes by the bean's id turned into a string.
 */
package com.valdetra.smartmeter.helper;

import android.content.Context;

import com.valdetra.smartmeter.protocol.bean.CycleRecordListBean;

import java.util.ArrayList;

/**
 * 写入数据库数据中间层
 */

public class SqlSaveRecordsUtil {
	static SqlSaveRecordsUtil mSaveRecordsUtil;
	
	/**
	 * Created lazily without synchronization; the class has no instance fields, so every instance
	 * behaves the same.
	 */
	public static SqlSaveRecordsUtil getInstance(){
		if (mSaveRecordsUtil == null) {
			mSaveRecordsUtil = new SqlSaveRecordsUtil();
		}
		return mSaveRecordsUtil;
	}

	/**
	 * 保存记录
	 */
	public long  saveRecordListData(Context context,ArrayList<CycleRecordListBean> list){
		if (list == null ||list.isEmpty()) {
			return -1;
		}
		return  MySqlHelper.insertRecordTable(context, list);
	}

	/**
	 * 更新单条记录
	 */
	public long  uploadRecordListData(Context context,CycleRecordListBean data){
		if (data == null) {
			return -1;
		}
		 return MySqlHelper.updateRecord(context,data, new String[]{String.valueOf(data.getId())});
	}


	/**
	 * 删除当前骑行记录
	 */
	public boolean delectRecordData(Context context,CycleRecordListBean data){
		if (data == null) {
			return false;
		}
		long chage = delectRecord(context,new String[]{String.valueOf(data.getId())});
		// delete returns the number of removed rows, so true means a row with that id existed; the
		// -1 returned when the database is not open gives false.
		return chage > 0 ? true : false;
	}

	private long delectRecord(Context context,String[] reId){
		return MySqlHelper.delectRecord(context,reId);
	}
}
