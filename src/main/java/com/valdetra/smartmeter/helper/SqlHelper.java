/*
 * Owns the BikeSmartMeter SQLite database at schema version 2 and its drivingRecord table, handed
 * out as one shared helper through getInstance. onCreate builds the table with the cyclingType
 * column already present, while onUpgrade adds that column to a table created under an earlier
 * version.
 */
package com.valdetra.smartmeter.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valdetra.smartmeter.utils.LogUtil;

/**
 * 数据库 BikeSmartMeter，版本号 2，只有骑行记录表 drivingRecord
 */
public class SqlHelper extends SQLiteOpenHelper {
	private static SQLiteOpenHelper mHelper;
	/**
	 * Run by onUpgrade; existing rows get cyclingType 0 from the column default.
	 */
	private final static String DATABASE_ALTER_TEAM_1 = "ALTER TABLE drivingRecord"
			+ "  ADD COLUMN cyclingType integer default 0;";
	private static final String COLUMN_CyclingType = "cyclingType";


	/**
	 * Synchronized so that concurrent first calls create a single helper; the context from the
	 * first call is the one kept.
	 */
	public synchronized static SQLiteOpenHelper getInstance(Context context) {
		if (mHelper == null) {
			mHelper = new SqlHelper(context, "BikeSmartMeter", null,
					2);
		}
		return mHelper;
	}

	public SqlHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
					 int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建表
		db.execSQL("create table drivingRecord("
				+ "id integer primary key autoincrement, "
				+ "dateTime varchar(50), "
				+ "totalDrivingTime varchar(30),"
				+ "totalDrivingMileage varchar(20) default null, "
				+ "totalCalorie varchar(20), "
				+ "averageSpeed varchar(15), "
				+ "fastestSpeed varchar(15),"
				+ "totalClimb integer default 0, "
				+ "totalDecline integer default 0, "
				+ "totalClimbingDistance integer default 0, "
				+ "temperature integer, "
				+ "filePath varchar(250) default null, "
				+ "loadType integer default 1, "
				+ "dataBaseType integer default 1, "
				+ "hadUpload integer default 0, "
				+COLUMN_CyclingType+ " integer default 0);");

		LogUtil.e("--SqlHelper-onCreate()-------");

	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		LogUtil.e("--SqlHelper-onUpgrade()-------");
		// getInstance always passes version 2, so for a helper obtained there this branch adds the
		// column whenever an older database is opened.
		if (newVersion == 2){
			sqLiteDatabase.execSQL(DATABASE_ALTER_TEAM_1);
		}
	}
}
