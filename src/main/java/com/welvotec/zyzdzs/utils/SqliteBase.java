/*
 * Wraps one SQLiteDatabase opened through an inner SQLiteOpenHelper. open picks the database by
 * name, the exec-style methods run raw SQL text, and the query helpers read cursors into an int, a
 * string or a PubData built from a delimited text form. A flag pairs startTrans with commit.
 * backupDb and returnDb copy the whole database directory to and from a DBBACK folder under
 * FileHelper.getSystemPath. open must run before any other database call, since the handle starts
 * null.
 */
package com.welvotec.zyzdzs.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;

public class SqliteBase {
	private Context mContext = null;
	/**
	 * Static, so every instance shares the current name, and each new DatabaseHelper reads it when
	 * constructed.
	 */
	private static String mDbName = "";
	public boolean mOpened = false;
	private int DB_VERSION = 1;

	private DatabaseHelper mDatabaseHelper = null;
	protected SQLiteDatabase mSQLiteDatabase = null;

	private boolean mIsTransaction = false;

	
	public boolean backupDb() {
		boolean res = true;
		String DB_PATH = "";
		/* 检查SDCard存在 */
		if (!FileHelper.existSDCard())
			return false;

		DB_PATH = FileHelper.getSystemPath(mContext) + "DBBACK";
		File f = new File(DB_PATH);
		if (!f.exists()) {
			f.mkdir();
		}

		// Copies every file in the app's database directory, not only main.db, because the
		// directory is taken as the parent of that path.
		String DB_DIR = mContext.getDatabasePath("main.db").getParent();
		res = FileHelper.copyFileList(DB_DIR, DB_PATH);

		return res;
	}

	public boolean returnDb() {
		boolean res = false;
		String DB_PATH = "";

		/* 检查SDCard存在 */
		if (!FileHelper.existSDCard())
			return res;

		DB_PATH = FileHelper.getSystemPath(mContext) + "DBBACK";

		File f = new File(DB_PATH);
		// No backup folder means there is nothing to restore, which counts as success.
		if (!f.exists())
			return true;

		String DB_DIR = mContext.getDatabasePath("main.db").getParent();

		res = FileHelper.copyFileList(DB_PATH, DB_DIR);
		// The backup files and folder are deleted only after a successful copy back; a failed
		// folder delete is only logged.
		if (res) {
			for (File c : f.listFiles())
				c.delete();
			if (!f.delete())
				Log.d("KKK", DB_PATH + " del fail.");
		}
		return res;
	}

	public SqliteBase(Context context) {
		mContext = context;

		// The app's version code is the database version, so each higher version code calls
		// onUpgrade, which is empty and changes no schema; a lower one makes SQLiteOpenHelper's
		// default onDowngrade throw on open.
		DB_VERSION = StaticFuncs.getSystemVersionCode(mContext);		
	}

	// 创建OPEN数据库
	public void open(String dbname) throws SQLException {
		// Names are compared by reference, so an equal name held in a different String object
		// still takes this branch and reopens the database.
		if(dbname!=mDbName){
			if(mOpened)
				mSQLiteDatabase.close();
			// Must be set before the helper is built, as its constructor passes this field to
			// SQLiteOpenHelper.
			mDbName = dbname;
			mDatabaseHelper = new DatabaseHelper(mContext);
			mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
		}else{
			if(!mOpened){
				mDatabaseHelper = new DatabaseHelper(mContext);
				mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
				
			}
		}
		mOpened = true;
	}

	// 关闭数据库
	public void close() throws SQLException {
		if (mSQLiteDatabase.isOpen())
			mSQLiteDatabase.close();
		mOpened = false;
	}

	// 开启事务
	public void startTrans() {
		mSQLiteDatabase.beginTransaction();
		mIsTransaction = true;
	}

	// 提交事务
	public void commit() {
		if (mIsTransaction) {
			mSQLiteDatabase.setTransactionSuccessful();
			mSQLiteDatabase.endTransaction();
			mIsTransaction = false;
		}
	}

	// 终止事务
	public void rollback() {
		// Ending without setTransactionSuccessful discards the changes; unlike commit this does
		// not check the flag, so it must follow startTrans.
		mSQLiteDatabase.endTransaction();
		mIsTransaction = false;
	}

	// 执行SQL语句
	public void exec(String sqlstr) throws SQLException {
		mSQLiteDatabase.execSQL(sqlstr);
	}

	// 插入操作
	public void insert(String sqlstr) throws SQLException {
		mSQLiteDatabase.execSQL(sqlstr);
	}

	// 更新操作
	public void update(String sqlstr) throws SQLException {
		mSQLiteDatabase.execSQL(sqlstr);
	}

	// 删除操作
	public void delete(String sqlstr) throws SQLException {
		mSQLiteDatabase.execSQL(sqlstr);
	}

	// 获取数值
	public int getOneInt(String sqlstr) throws SQLException {
		// -1 stands for no rows, so a query whose value can itself be -1 cannot be told apart from
		// an empty result.
		int rn = -1;
		Cursor cursor = getDatas(sqlstr);
		if (cursor.getCount() == 0) {
			cursor.close();
			return rn;
		}

		cursor.moveToFirst();
		rn = cursor.getInt(0);
		cursor.close();
		return rn;
	}

	// 获取字符串
	public String getOneString(String sqlstr) throws SQLException {
		String rns = "";

		Cursor cursor = getDatas(sqlstr);
		if (cursor.getCount() == 0) {
			cursor.close();
			return rns;
		}

		cursor.moveToFirst();
		rns = cursor.getString(0);
		cursor.close();
		return rns;
	}

	// 获取游标
	public Cursor getDatas(String sqlstr) throws SQLException {
		// The caller owns the returned cursor and must close it.
		Cursor cursor = mSQLiteDatabase.rawQuery(sqlstr, null);
		return cursor;
	}

	// 取数据，传回字符串
	public PubData select(String sqlstr) throws SQLException {
		PubData resData = null;
		String headStr = "";
		String valueStr = "";

		int i, j;
		int rows, cols;
		Cursor cursor = getDatas(sqlstr);
		if (cursor == null) {
			return resData;
		}
		rows = cursor.getCount();
		cols = cursor.getColumnCount();
		// No rows gives null rather than an empty PubData.
		if (rows == 0) {
			cursor.close();
			return resData;
		}

		// For columns id and name with rows (1,a) and (2,b), head becomes "#*RESULT=2#|id#|name#*"
		// and the loop below builds value "#*2#|1#|a#|2#|b#*", with no separator between rows.
		for (i = 0; i < cols; i++) {
			if (i == 0) {
				headStr = "#*RESULT=" + cols;
				valueStr = "#*" + rows;
			}

			headStr += "#|" + cursor.getColumnName(i);

			if (i == cols - 1)
				headStr += "#*";
		}

		for (i = 0; i < rows; i++) {
			cursor.moveToPosition(i);
			for (j = 0; j < cols; j++) {
				valueStr += "#|" + cursor.getString(j);
			}

			if (i == rows - 1) {
				valueStr += "#*";
			}
		}
		cursor.close();

		resData = new PubData(headStr, valueStr);
		resData.ParseValue();
		return resData;
	}

	// 数据库帮助类
	private class DatabaseHelper extends SQLiteOpenHelper {
		// 创建对象
		DatabaseHelper(Context context) {
			super(context, mDbName, null, DB_VERSION);
		}

		// 创建数据库
		@Override
		public void onCreate(SQLiteDatabase db) {

		}

		// 更新数据库
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}
}
