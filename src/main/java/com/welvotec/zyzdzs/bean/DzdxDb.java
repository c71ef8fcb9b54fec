/*
 * Stores, lists, marks and purges text messages in table tab_dzdx through the shared
 * Constant.mainDb object, building each SQL statement as a string. New rows start with C_BZ '0',
 * and updateDzdx sets a row to '1'. deleteByGxrq removes only rows already at '1', so a message
 * must be marked before it can be purged by date.
 */
package com.welvotec.zyzdzs.bean;

import com.welvotec.zyzdzs.Constant;
import com.welvotec.zyzdzs.utils.PubData;
import com.welvotec.zyzdzs.utils.StaticFuncs;

public class DzdxDb {

	/**
	 * 保存电子短讯
	 */
	public static void save(String V_SJH, String V_XXNR, String V_BT) {
		// D_GXRQ is stamped as an eight-digit yyyyMMdd string, so plain text comparison in
		// deleteByGxrq orders dates correctly.
		String insertSql = "insert into tab_dzdx(V_SJH,V_DXNR,C_BZ,V_BT,D_GXRQ) "
						 + "VALUES('"+escape(V_SJH)+"','"+escape(V_XXNR)+"','0','"+escape(V_BT)+"','"+ StaticFuncs.getDateTime("yyyyMMdd")+"')";
		Constant.mainDb.insert(insertSql);
	}
	
	/**
	 * 查询所有电子短讯
	 */
	public static PubData selectAll() {
		int i = Constant.mainDb.getOneInt("SELECT COUNT(*) from tab_dzdx");
		PubData pd = null;
		// When the table is empty this returns null rather than an empty result, so callers must
		// check for null.
		if (i!=0) {
			// Ordering by the text C_BZ puts unread '0' rows before read '1' rows.
			pd = Constant.mainDb.select("select * from tab_dzdx ORDER BY C_BZ");	
		}
		return pd;
	}
	
	/**
	 * 更新电子短讯标志位
	 */
	public static void updateDzdx(String id){
		Constant.mainDb.update("update tab_dzdx set C_BZ='1' where id=" + id);
	}
	
	/**
	 * 查询所有标题
	 */
	public static PubData selectBt() {
		int i = Constant.mainDb.getOneInt("SELECT COUNT(*) from tab_dzdx");
		PubData pd = null;
		if (i!=0) {
			pd = Constant.mainDb.select("select distinct a.V_BT,C_BZ from tab_dzdx a ORDER BY C_BZ");	
		}
		return pd;
	}
	
	/**
	 * 删除更新日期不晚于指定日期且已读的电子短讯
	 */
	public static void deleteByGxrq(String D_GXRQ){
		// The text <= acts as a date comparison only when D_GXRQ is passed in the same yyyyMMdd
		// form.
		String delSql = "delete from tab_dzdx where d_gxrq <= '" + escape(D_GXRQ) + "' and C_BZ = '1' ";
		Constant.mainDb.delete(delSql);
	}

	/**
	 * 转义单引号，用于拼接SQL字符串常量
	 */
	private static String escape(String value) {
		// Doubles each single quote, so it's becomes it''s inside the quoted literal; null is
		// returned as null.
		return value == null ? null : value.replace("'", "''");
	}
}
