/*
 * Keeps task-sheet rows in tab_rwd through Constant.mainDb. save appends one row of eight text
 * columns, and delete removes rows whose V_PKID matches. deleteAll empties the table, and
 * selectAll returns every row, or null when the table is empty.
 */
package com.welvotec.zyzdzs.bean;

import com.welvotec.zyzdzs.Constant;
import com.welvotec.zyzdzs.utils.PubData;

public class RwdDB {

	public static void save(String D_TJRQ, String C_LB, String C_YJGJBZ,
			String V_BJXM, String V_XXNR, String V_RWDSJ, String V_RWDNR, String V_PKID) {
		String insertSql = "insert into tab_rwd(D_TJRQ,C_LB,C_YJGJBZ,V_BJXM,V_XXNR,V_RWDSJ,V_RWDNR,V_PKID) "
				+ "values('" + escape(D_TJRQ)
				+ "','" + escape(C_LB) 
				+ "','" + escape(C_YJGJBZ) 
				+ "','" + escape(V_BJXM) 
				+ "','" + escape(V_XXNR) 
				+ "','" + escape(V_RWDSJ)
				+ "','" + escape(V_RWDNR)
				+ "','" + escape(V_PKID) + "')";
		Constant.mainDb.insert(insertSql);	
	}
	
	public static void deleteAll(){
		Constant.mainDb.delete("delete from tab_rwd");
	}
	
	public static void delete(String V_PKID){
		// Every row with this V_PKID is removed, and save never checks for an existing V_PKID, so
		// there may be several such rows.
		Constant.mainDb.delete("delete from tab_rwd where V_PKID='"+escape(V_PKID)+"'");
	}
	
	public static PubData selectAll(){
		// The count is checked first so that an empty table yields null, not an empty result.
		int i = Constant.mainDb.getOneInt("SELECT COUNT(*) from tab_rwd");
		PubData pd = null;
		if (i!=0) {
			pd = Constant.mainDb.select("select * from tab_rwd");	
		}
		return pd;
	}

	// 转义单引号，用于拼接SQL字符串常量
	private static String escape(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
