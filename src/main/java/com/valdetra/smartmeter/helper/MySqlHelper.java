/*
 * Reads and writes rows of the drivingRecord table through the shared SqlHelper instance,
 * converting between CycleRecordListBean objects and column values. Writes go through
 * buildInsetValue, which stores numbers in their String.valueOf form and sets dataBaseType to "1".
 * Reads go through parserData, which turns the stored strings back into ints and floats with
 * StringUtils. The list and single-record queries copy rows into beans and then close the
 * database, while the two Cursor methods hand an open cursor to the caller, who must close it.
 * Updates and deletes match rows on the autoincrement id column with "id=?".
 */
package com.valdetra.smartmeter.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valdetra.smartmeter.protocol.bean.CycleRecordListBean;
import com.valdetra.smartmeter.utils.StringUtils;

import java.util.ArrayList;

/**
 * 骑行记录表 drivingRecord 的增删改查
 */
public class MySqlHelper {
	/**
	 * 插入数据，返回值从 -1 起按成功插入的条数递增
	 */
    public static long insertRecordTable(Context context,ArrayList<CycleRecordListBean> list){
		SQLiteDatabase db = SqlHelper.getInstance(context).getWritableDatabase();
		long flags = -1;
		if(db.isOpen()){
			// The batch runs in one transaction, so inserts are committed only when the loop
			// reaches setTransactionSuccessful; an exception skips that call and endTransaction
			// then rolls back the batch.
			db.beginTransaction();
			try {
				int size = list.size();
				for (int i = 0; i < size; i++) {
					CycleRecordListBean data = list.get(i);
					// Null entries are skipped and do not change the counter.
					if (data != null){
						long code = db.insert("drivingRecord","datetime,totalDrivingTime,totalDrivingMileage,totalCalorie,averageSpeed,fastestSpeed,totalClimb,totalDecline,totalClimbingDistance,temperature,filePath,loadType,dataBaseType,hadUpload,cyclingType",  buildInsetValue(data));	
						// insert returns the new row id, or -1 on failure, so only positive ids
						// move the counter; for example three successful inserts take flags from
						// -1 to 2.
						if(code > 0){
							flags++;
						}
						
					}
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				db.endTransaction();
				db.close();
			}
		}
		
		return flags;
	}
    
    
    public static ArrayList<CycleRecordListBean> queryAllRecord(Context context){
    	SQLiteDatabase db = SqlHelper.getInstance(context).getReadableDatabase();
    	ArrayList<CycleRecordListBean> mList = new ArrayList<CycleRecordListBean>();
		if(db.isOpen()){
			// Because id is autoincrement, a higher id means a later insert, so the newest rows
			// come first.
			String sql =  "select * from drivingRecord order by id desc;";
			Cursor c = db.rawQuery(sql,null);
			while(!c.isClosed()&&c.moveToNext()){
				CycleRecordListBean data = parserData(c);
				mList.add(data);
			}
			c.close();
			db.close();
		}
		return mList;
    }
    
    /**
     * The cursor is returned open and positioned before the first row, so the caller owns it and
     * must close it; null comes back when the database is not open.
     */
    public static Cursor queryAllRecordInCursor(Context context){
    	SQLiteDatabase db = SqlHelper.getInstance(context).getReadableDatabase();
    	if(db.isOpen()){
    		String sql =  "select * from drivingRecord order by id desc;";
    		Cursor c = db.rawQuery(sql,null);		
			return c;
    	}
    	return null;
    }
    
    public static CycleRecordListBean queryNewRecord(Context context){
    	SQLiteDatabase db = SqlHelper.getInstance(context).getReadableDatabase();
    	CycleRecordListBean data = null;
    	if(db.isOpen()){
    		// The inner query keeps only the row with the highest id, so the outer ORDER BY sorts
    		// at most one row and the result is the most recently inserted record, or null for an
    		// empty table.
    		Cursor c =db.rawQuery("SELECT * FROM (SELECT * FROM drivingRecord order by id desc limit 1) tempTable  ORDER BY dateTime;", null);
    		if(c!=null){
    			data = parserDBData(c);
			}
    		db.close();
    	}
    	return data;
    }
    
    public static CycleRecordListBean queryNewRecordByDate(Context context,String date){
    	SQLiteDatabase db = SqlHelper.getInstance(context).getReadableDatabase();
    	CycleRecordListBean data = null;
    	String tableName = "drivingRecord";
    	// The date is bound as a query argument, so it must equal the stored dateTime text
    	// exactly.
    	String whereClause = "dateTime=?";
    	String[] whereArgs = {date};
    	
    	
    	if(db.isOpen()){
    		Cursor c =db.query(tableName, null, whereClause, whereArgs, null, null,null);
    		if(c!=null){
    			// If several rows share the date, the last row the cursor yields wins; with no
    			// match the result stays null.
    			data = parserDBData(c);
    		}
    		db.close();
    	}
    	return data;
    }
    
    /**
     * Walks the whole cursor and keeps only the bean built from the final row, returning null when
     * there are no rows.
     */
    private static CycleRecordListBean parserDBData(Cursor c ){
    	CycleRecordListBean data = null;
    	while(!c.isClosed()&&c.moveToNext()){
    		data = parserData(c);
    	}
    	return data;
    }
    
    public static Cursor queryNewRecordInCursor(Context context){
    	SQLiteDatabase db = SqlHelper.getInstance(context).getReadableDatabase();
    	if(db.isOpen()){
    		Cursor c =db.rawQuery("SELECT * FROM (SELECT * FROM drivingRecord order by id desc limit 1) tempTable  ORDER BY datetime;", null);
    		return c;
    	}
    	return null;
    }
    
    /**
     * mainName carries the one id value bound to id=?; the result is the number of rows deleted, 0
     * when no row has that id, or -1 when the database is not open.
     */
    public static long delectRecord(Context context,String[] mainName){
		SQLiteDatabase db = SqlHelper.getInstance(context).getWritableDatabase();
		if(db.isOpen()){
			return db.delete("drivingRecord", "id=?", mainName);
		}
		return -1;
	}
    
    
    /**
     * Overwrites every column that buildInsetValue fills for the row whose id is in mainName, so
     * dataBaseType is set to "1" again; returns the number of rows changed, or -1 for null data or
     * a database that is not open.
     */
    public static int updateRecord(Context context,CycleRecordListBean data,String[] mainName){
    	if (data == null) {
    		return -1;
		}
    	SQLiteDatabase db = SqlHelper.getInstance(context).getReadableDatabase();

    	if(db.isOpen()){
    		ContentValues values = buildInsetValue(data);
    		if (values != null) {
    			return db.update("drivingRecord", values, "id=?", mainName);
			}
    	}
    	return -1;
    }
    
    /**
     * Numbers are written as strings, for example an averageSpeed of 12.5f is stored as "12.5";
     * dateTime and filePath are stored as given.
     */
    private static ContentValues buildInsetValue(CycleRecordListBean data){
    	if (data == null) {
    		return null;
		}
    	ContentValues values = new ContentValues();
		values.put("dateTime", data.getDateTime());
		values.put("totalDrivingTime", data.getTotalDrivingTime());
		values.put("totalDrivingMileage", String.valueOf(data.getTotalDrivingMileage()));
		values.put("totalCalorie", String.valueOf(data.getTotalCalorie()));
		values.put("averageSpeed", String.valueOf(data.getAverageSpeed()));
		values.put("fastestSpeed", String.valueOf(data.getFastestSpeed()));
		values.put("totalClimb", String.valueOf(data.getTotalClimb()));
		values.put("totalDecline", String.valueOf(data.getTotalDecline()));
		values.put("totalClimbingDistance", String.valueOf(data.getTotalClimbingDistance()));
    	values.put("temperature", String.valueOf(data.getTemperature()));
		values.put("filePath", data.getFilePath());
		values.put("loadType",  String.valueOf(data.getLoadType()));
		values.put("dataBaseType",  "1");
		values.put("hadUpload",  String.valueOf(data.getHadUpload()));
		values.put("cyclingType",  String.valueOf(data.getCyclingType()));
		
		return values;
    }
     
    /**
     * Reads the cursor's current row by column name, so the cursor must contain every one of these
     * columns, as the select * queries used here do.
     */
    private static CycleRecordListBean parserData(Cursor c){
    	CycleRecordListBean data = new CycleRecordListBean();
    	int id = c.getInt(c.getColumnIndex("id"));
    	String dateTime = c.getString(c.getColumnIndex("dateTime"));
    	String totalDrivingTime = c.getString(c.getColumnIndex("totalDrivingTime"));
    	String totalDrivingMileage = c.getString(c.getColumnIndex("totalDrivingMileage"));
    	String totalCalorie = c.getString(c.getColumnIndex("totalCalorie"));
    	String averageSpeed = c.getString(c.getColumnIndex("averageSpeed"));
    	String fastestSpeed = c.getString(c.getColumnIndex("fastestSpeed"));
    	String totalClimb = c.getString(c.getColumnIndex("totalClimb"));
    	String totalDecline = c.getString(c.getColumnIndex("totalDecline"));
    	String totalClimbingDistance = c.getString(c.getColumnIndex("totalClimbingDistance"));
    	String temperature = c.getString(c.getColumnIndex("temperature"));
    	String filePath = c.getString(c.getColumnIndex("filePath"));
    	String loadtype = c.getString(c.getColumnIndex("loadType"));
    	String datatype =  c.getString(c.getColumnIndex("dataBaseType"));
    	String hadUpload = c.getString(c.getColumnIndex("hadUpload"));
    	String cyclingType = c.getString(c.getColumnIndex("cyclingType"));
    	
    	data.setId(id);
    	data.setDateTime(dateTime);
    	// Mirrors buildInsetValue: each stored string is converted back into the matching int or
    	// float field of the bean.
    	data.setTotalDrivingTime(StringUtils.stringToInt0(totalDrivingTime));
    	data.setTotalDrivingMileage(StringUtils.stringToFloat0(totalDrivingMileage));
    	data.setTotalCalorie(StringUtils.stringToInt0(totalCalorie));
    	data.setAverageSpeed(StringUtils.stringToFloat0(averageSpeed));
    	data.setFastestSpeed(StringUtils.stringToFloat0(fastestSpeed));
    	data.setTotalClimb(StringUtils.stringToInt0(totalClimb));
    	data.setTotalDecline(StringUtils.stringToInt0(totalDecline));
    	data.setTotalClimbingDistance(StringUtils.stringToInt0(totalClimbingDistance));
    	data.setTemperature(StringUtils.stringToInt0(temperature));
    	data.setLoadType(StringUtils.stringToInt0(loadtype));
    	data.setDataBaseType(StringUtils.stringToInt0(datatype));
    	data.setHadUpload(StringUtils.stringToInt0(hadUpload));
    	data.setFilePath(filePath);
    	data.setCyclingType(StringUtils.stringToInt0(cyclingType));
    	return data;
    }
}
