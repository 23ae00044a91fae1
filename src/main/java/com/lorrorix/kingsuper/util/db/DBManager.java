/*
 * Gives the app a shared entry point for running SQL against the DBHelper database and turning
 * result rows into maps from column name to string value. By default each call opens the
 * connection and closes it in finally. After setAutoConnection, the connection stays open across
 * calls until close() is called. Errors are printed and swallowed: updates return nothing, queries
 * return the rows read so far, and queryForInt falls back to 0.
 */
package com.lorrorix.kingsuper.util.db;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 数据库操作类
 *
 */
public class DBManager {
	/**
	 * Created lazily by getInstance. The constructor is public, so other instances with their own
	 * DBHelper can also exist.
	 */
	private static DBManager dbManager;
	/**
	 * While true, each operation closes the connection afterward; nothing here sets it back to
	 * true once it is false.
	 */
	private boolean autoOpen = true;

	private DBHelper dbHelper;

	public DBManager(Context context) {
		dbHelper = new DBHelper(context);
	}

	/**
	 * 获取数据库操作实例
	 * @param context
	 */
	public synchronized static DBManager getInstance(Context context) {
		if (dbManager == null) {
			dbManager = new DBManager(context);
		}
		return dbManager;
	}

    /**
	 * 执行更新语句
	 * @param sql 需要执行的SQL语句
	 * @param args SQL语句中的传参
	 */
	public  void executeForSql(String sql, Object[] args){
		try {
			if(autoOpen){
				dbHelper.open();
			}
			if(args == null){
				// Replaces null with an empty array so execSQL gets a non-null bind list.
				args = new String[0];
			}
			dbHelper.execute(sql, args);
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(autoOpen){
				dbHelper.close();
			}
		}
	}

	
	/**
	 * 执行SQL查询语句
	 * @param sql 需要执行的SQL语句
	 * @param args SQL语句中的传参
	 * @return 返回查询到的结构集
	 */
	public  List<Map<String,String>> queryForSql(String sql, String[] args){
		Cursor cursor = null;
		List<Map<String,String>> returnList = new ArrayList<Map<String,String>>();
		try {
			if(args == null){
				args = new String[0];
			}
			// Queries always open the connection; they close it only when autoOpen is true.
			dbHelper.open();
			cursor = dbHelper.queryForSql(sql, args);
			String[] columns = cursor.getColumnNames();
			Map<String,String> item = null;
			while (cursor.moveToNext()) {
				item = new HashMap<String, String>();
				for(int i=0;i<columns.length;i++) {
					// Values are read with getString, so numeric columns arrive as text. Duplicate
					// column names in a result overwrite the earlier entry in the map.
					item.put(columns[i], cursor.getString(cursor.getColumnIndex(columns[i])));
				}
				returnList.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
			if(autoOpen){
				dbHelper.close();
			}
		}
		return returnList;
	}
	/**
	 * 执行SQL查询语句(无类型转换)
	 * @param sql 需要执行的SQL语句
	 * @param args SQL语句中的传参
	 * @return 返回查询到的结构集
	 */
	public  List<HashMap<String,String>> queryForList(String sql, String[] args){
		Cursor cursor = null;
		List<HashMap<String,String>> returnList = new ArrayList<HashMap<String,String>>();
		try {
			dbHelper.open();
			cursor = dbHelper.queryForSql(sql, args);
			String[] columns = cursor.getColumnNames();
			HashMap<String,String> item = null;
			while (cursor.moveToNext()) {
				item = new HashMap<String, String>();
				for(int i=0;i<columns.length;i++) {
					item.put(columns[i], cursor.getString(cursor.getColumnIndex(columns[i])));
				}
				returnList.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
			if(autoOpen){
				dbHelper.close();
			}
		}
		return returnList;
	}
	/**
	 * 执行SQL查询语句(返回INT类型，返回第一条结果的第一个字段)
	 * @param sql 需要执行的SQL语句
	 * @param args SQL语句中的传参
	 * @return 第一条结果第一个字段的整数值，无结果或出错时返回0
	 */
	public int queryForInt(String sql, String[] args){
		try {
			List<Map<String,String>> listMap = queryForSql(sql, args);
			if (listMap == null || listMap.size() <= 0) {
				return 0;
			}
			
			Map<String,String> map = listMap.get(0);
			if ( map == null || map.size() <= 0){
				return 0;
			}

			Set<String> keySet = map.keySet();
			// The loop returns on its first key, so only one column is parsed; with several
			// columns, HashMap order decides which one. A null or non-numeric value makes parseInt
			// throw, and the catch below turns that into 0.
			for(Iterator<String> it = keySet.iterator(); it.hasNext(); ){
				String columnName = it.next();
				return Integer.parseInt(map.get(columnName));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
		
	}
	
	
	/**
	 * 关闭自动打开连接，并立即打开数据库连接（参数未使用）
	 * @param autoOpen
	 */
	public void setAutoConnection(boolean autoOpen){
		this.autoOpen = false;
		// The connection opened here is reused by later calls until close(), since
		// getWritableDatabase returns the already-open database.
		dbHelper.open();
	}
	
	/**
	 * 关闭数据库连接
	 */
	public void close(){
		// Needed after setAutoConnection, because no other method closes the connection in that
		// mode.
		dbHelper.close();
	}
}
