/*
 * Plain holder for three string fields that default to empty and a list of string maps that stays
 * null until assigned.
 */
package com.welvotec.zyzdzs.utils;

import java.util.ArrayList;
import java.util.HashMap;

public class JsonResult {
	public String freshSec = "";
    public String success = "";
    public String reason = ""; // 错误信息
    public ArrayList<HashMap<String, String>> content = null;
}
