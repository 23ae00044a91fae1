/*
 * Defines the SQLite schema for a local database holding diary and long-graphic records, and wraps
 * one writable connection for other classes to use. open() fetches the writable database and keeps
 * it in a field, and execute and queryForSql both act on that field, so open must run before
 * either of them; close releases that stored connection.
 */
package com.lorrorix.kingsuper.util.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Set only by open(); it stays null until then, so calling execute or queryForSql first throws
	 * NullPointerException.
	 */
	private SQLiteDatabase db;
	/**
	 * 数据库版本
	 */
	private static final Integer DB_VERSION = 1;
	/**
	 * 数据库名称
	 */
	private static final String DB_NAME = "APP_King.db";

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs once, when the database file is first created. Every column is VARCHAR, including
		// the time and isPrivate fields, so callers read all values back as strings.
		db.execSQL(CREATE_TABLE_DIARY_LOCAL_MODEL_INFO);
		System.out.println("创建日记记录表........");
		db.execSQL(CREATE_TABLE_LONG_GRAPHIC_LOCAL_MODEL_INFO);
		System.out.println("创建长图文记录表........");
		
	}

	/**
	 * 升级数据库
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	/**
	 * 打开数据库
	 */
	public SQLiteDatabase open() {
		db = this.getWritableDatabase();
		return db;
	}
	
	/**
	 * 执行SQL更新操作
	 * @param sql
	 * @param args
	 */
	public void execute(String sql, Object[] args){
		db.execSQL(sql,args);
	}
	
	/**
	 * 执行SQL查询操作
	 * @param sql
	 * @param args
	 */
	public Cursor queryForSql(String sql, String[] args){
		return db.rawQuery(sql,args);
	}
	
	/**
	 * 关闭数据库连接
	 */
	@Override
	public void close() {
		if (db != null && db.isOpen()) {
			db.close();
		}
	}


	/**
	 * 创建日记记录本地表字段
	 */
	final String CREATE_TABLE_DIARY_LOCAL_MODEL_INFO = "create table DiaryLocalModel("
			+ "diaryLocalModelId VARCHAR PRIMARY KEY,"
			+ "title VARCHAR,"
			+ "data VARCHAR,"
			+ "userId VARCHAR,"
			+ "isPrivate VARCHAR,"
			+ "updateTime VARCHAR,"
			+ "createTime VARCHAR,"
			+ "ext1 VARCHAR,"
			+ "ext2 VARCHAR" + ")";
	/**
	 * 创建长图文记录本地表字段
	 */
	final String CREATE_TABLE_LONG_GRAPHIC_LOCAL_MODEL_INFO = "create table LongGraphicLocalModel("
			+ "longGraphicLocalModelId VARCHAR PRIMARY KEY,"
			+ "title VARCHAR,"
			+ "banner VARCHAR,"
			+ "data VARCHAR,"
			+ "userId VARCHAR,"
			+ "isPrivate VARCHAR,"
			+ "updateTime VARCHAR,"
			+ "createTime VARCHAR,"
			+ "ext1 VARCHAR,"
			+ "ext2 VARCHAR" + ")";
}
