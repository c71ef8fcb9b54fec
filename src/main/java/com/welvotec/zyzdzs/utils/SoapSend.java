/*
 * Calls a SOAP 1.1 web service on the host and port held in Constant and turns its JSON text reply
 * into a JsonResult. Arguments go out as properties in0, in1 and so on. The reply is parsed for
 * success and reason, and on success also for freshSec and a content array, which is flattened
 * into one string map per element. Null comes back when in is null, the call throws, the response
 * is null, or the JSON lacks a required field.
 */
package com.welvotec.zyzdzs.utils;

import android.util.Log;

import com.welvotec.zyzdzs.Constant;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSend {
	
	//调用webservice，返回解析后的JSON结果
	public static JsonResult send(String URL,String methodName,String[] in){
		String nameSpace="http://service.phone.zdxt.com/";
		SoapObject soapObject =new SoapObject(nameSpace, methodName);//调用的方法名称,第二个参数接口的方法名
        //设置调用参数
        
        if(null!=in){
        	// A null in array skips the call entirely and the method returns null.
        	Log.d("KKKK", "in="+in.length);
        	for(int i=0;i<in.length;i++){
        		Log.d("HelloAndroidSoap", in[i]);
        		// Argument i is sent as property "in"+i, so the order of the array fixes the names
        		// the service receives.
        		soapObject.addProperty("in"+i, in[i]);
        	}
        
	        SoapSerializationEnvelope envelope =new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        envelope.dotNet=true;//设置是否调用的是.Net开发的WebService
	        
	        envelope.bodyOut=soapObject;
	        //创建HttpTransportSE对象，通过HttpTransportSE.call()调用WebService
	        String url ="http://"+Constant.mUipsysIp+":"+Constant.mUipsysPort+"/zdxtPhoneServer/zdxtPhone/"+URL;
	        HttpTransportSE htSE =new HttpTransportSE(url,30*1000);//设置超时30秒
	        Object response = null;
	        try {
	        	//调用WebService
	        	htSE.call(null, envelope);
	        	// On any caught exception response stays null and the method falls through to
	        	// return null.
	        	response = envelope.getResponse();
	        	
	        } catch (HttpResponseException e) {
	        	e.printStackTrace();
	        } catch (IOException e) {
	        	e.printStackTrace();
	        } catch (XmlPullParserException e) {
	        	e.printStackTrace();
	        }
	        if(null!=response){
			    Log.d("HelloAndroidSoap", "The invoke result is11111: "+ response.toString());
			    String str = response.toString();
			    // Every "NULL" substring is replaced by a space before parsing, including inside
			    // longer text, so "NULLX" becomes " X".
			    str = str.replace("NULL", " ");
			    Log.d("HelloAndroidSoap", "The invoke result is: "+ response.toString());
			    try {
					JSONObject jsonObject = new JSONObject(str);
					String success = jsonObject.getString("success");
			    	JsonResult result = new JsonResult(); 
			    	// Any success value other than "success" returns only success and reason;
			    	// freshSec and content stay unset.
			    	if(!success.equals("success")){  // failure
				    	result.success = success;
				    	result.reason = jsonObject.getString("reason");
				    	return result;
				    }else{
				    	result.freshSec  =  jsonObject.getString("freshSec");
				    	
				    	result.success = success;
				    	result.reason = jsonObject.getString("reason");
				    	JSONArray jsonArray = jsonObject.getJSONArray("content");
				    	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
				    	for(int i=0;i<jsonArray.length();i++){
							// Each array element must be a JSON object; values are stored with
							// toString, so numbers and nested objects become text.
							JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
							Iterator<String> keyIter = jsonObject2.keys();
							HashMap<String, String> map = new HashMap<String,String>();
							while(keyIter.hasNext()){
								String keys = keyIter.next();
								Object values = jsonObject2.get(keys);
								// Catches both the string "null" and JSON null, since
								// JSONObject.NULL.equals(null) is true; both are stored as "".
								if(null==values||values.equals("null")||values.equals(null)){
									values = "";
								}
								map.put(keys, values.toString());
								}
							list.add(map);
					    	}
						
				    	result.content = list; 
				    	return result;
				    }
				} catch (JSONException e) {
					e.printStackTrace();
					// A missing key such as freshSec, reason or content throws JSONException and
					// gives null, not a partial result.
					return null;
				}
			}
	        return null;
        }
        return null;
    }
}
