package com.welvotec.zyzdzs.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import java.io.ByteArrayInputStream;

public class MainDb extends SqliteBase {
	
	/**
	 * It is created once by getMainDb, and later calls reuse it whatever Context they pass.
	 */
	private static MainDb mMainDb = null;
	
	//数据库名
	private static final String mDbName = "zyzdzs.db";
	
	//创建电子短讯表
	//V_SJH:手机号
	//V_DXNR:短讯内容
	//C_BZ:电子短讯标志位(0,未读 ;1,已读)
	//V_BT:电子短讯标题
	//D_GXRQ:更新日期
	final private String[] mCreateTab = {
			"create table if not exists tab_dzdx(id Integer primary key,"
			+ "V_SJH Text,"
			+ "V_DXNR Text,"
			+ "C_BZ Text,"
			+ "V_BT Text,"
			+ "D_GXRQ Text)",
			
			//创建任务单数据库
			//D_TJRQ:添加日期；C_LB:信息类型；C_YJGJBZ:更新标志
			//V_BJXM:标题显示；V_XXNR:列表显示；V_PKID:关键标识；V_RWDSJ:任务单时间；V_RWDNR:任务单内容
			"create table if not exists tab_rwd(id Integer primary key,"
			+ "D_TJRQ Text,"
			+ "C_LB Text,"
			+ "C_YJGJBZ Text,"
			+ "V_BJXM Text,"
			+ "V_XXNR Text,"
			+ "V_RWDSJ Text,"
			+ "V_RWDNR Text,"
			+ "V_PKID Text)",
	        
			//创建版本记录表
			"create table if not exists tab_version(id Integer primary key,"
			+ "V_VERSION Text)",

			//创建对象存储表
			"create table if not exists tab_objects(name Text,"
			+ "obj Blob)"};

	private MainDb(Context context) {
		super(context);

		open(mDbName);

		// The create statements run on every construction; "if not exists" leaves existing tables
		// and their data untouched.
		for (int i = 0; i < mCreateTab.length; i++) {
			exec(mCreateTab[i]);
		}
		
		// A count of 0 means the upgrade marker is absent, which holds for a new database as well
		// as an older one.
		String selectSql = "select count(*) N_COUNT from tab_version where V_VERSION='1.1.0.0'";
		int temp = getOneInt(selectSql);
		
		// 旧版数据库升级：补充 D_GXRQ 字段并记录版本
		if(temp == 0){
			Log.d("KKKK", "111");
			// If the alter fails, for example because the column already exists, the exception is
			// swallowed; the version is recorded either way, so this block runs once.
			try{
				exec("alter table tab_dzdx add D_GXRQ Text");
			}catch(Exception e){
				
			}
			exec("insert into tab_version(V_VERSION) values('1.1.0.0')");
		}
	}
	
	public void insertObject(String name, byte[] obj) throws SQLException {
		String sqlstr = "insert into tab_objects(name, obj) values (?,?)";
		Object[] args = new Object[] { name, obj };
		// The byte array is bound as a BLOB; name is not unique, so repeated inserts under one
		// name add extra rows.
		mSQLiteDatabase.execSQL(sqlstr, args);
	}

	public ByteArrayInputStream selectObject(String name) {
		ByteArrayInputStream bais = null;
		String safeName = name == null ? null : name.replace("'", "''");
		Cursor cursor = getDatas("select obj from tab_objects where name='"
				+ safeName + "'");
		// Only the first returned row is read, and the query has no ORDER BY, so with duplicate
		// names the chosen row is not fixed.
		if (cursor.moveToFirst()) {
			bais = new ByteArrayInputStream(cursor.getBlob(0));
		}
		cursor.close();

		return bais;
	}

	public static MainDb getMainDb(Context context) {
		if (mMainDb == null) {
			mMainDb = new MainDb(context);
		}

		// mOpened comes from SqliteBase; reopening here lets a closed instance be reused without
		// running the table setup again.
		if (!mMainDb.mOpened) {
			mMainDb.open(mDbName);
		}

		return mMainDb;
	}
}
