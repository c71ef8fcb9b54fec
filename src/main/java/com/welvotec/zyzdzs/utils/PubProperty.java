/*
 * Keeps app settings as key=value text files, one file and one static HashMap per tag, with each
 * map acting as a cache of its file. getConfig fills a map from its file only while that map is
 * null, and setConfig rewrites the whole file from the map. So each public setter puts one entry
 * and saves, and each getter loads if needed and returns "" for anything absent. The solid file
 * lives under FileHelper.getSystemPath; the other tags' files are opened through FileHelper. The
 * maps and the helper are static, so every instance shares them, and getPubProperty keeps one
 * shared instance.
 */
package com.welvotec.zyzdzs.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;

//系统信息对象
public class PubProperty {
	
	//特殊文件，位于系统路径
	private static final String mSolidConfig = "solid";	
	//其余配置文件，均读取基础路径上
	private static final String mSystemConfig = "main";
	private static final String mBklsConfig = "bkls";
	private static final String mTdxtConfig = "tdxt";
	private static final String mDzswConfig = "dzsw";
	private static final String mSwtdConfig = "swtd";
	private static final String mDsxbConfig = "dsxb";
	private static final String mPtnqConfig = "ptnq";
	private static final String mYyxtConfig = "yyxt";
	private static final String mSwlsConfig = "swls";
	private static final String mYtlsConfig = "ytls";
	
	/**
	 * Tags select a file name and a map in the switch statements of setConfig and getConfig;
	 * values run from 0 to 10, and any other value matches no case.
	 */
	private static final int SOLID_TAG = 0;
	private static final int MAIN_TAG = 1;
	private static final int BKLS_TAG = 2;
	private static final int TDXT_TAG = 3;
	private static final int DZSW_TAG = 4;
	private static final int SWTD_TAG = 5;
	private static final int DSXB_TAG = 6;
	private static final int PTNQ_TAG = 7;
	private static final int YYXT_TAG = 8;
	private static final int SWLS_TAG = 9;
	private static final int YTLS_TAG = 10;	
	
	/**
	 * Inclusive upper bound of the constructor's preload loop, so tags 0 to 9 are read at
	 * construction and tag 10 (YTLS_TAG) is first read by getYtls.
	 */
	private static final int MAX_TAG_NUMS = 9;
	
	/**
	 * Since the maps are static too, an instance built directly with the constructor still reads
	 * and changes the same data as this shared one.
	 */
	private static PubProperty mPubProperty = null;
	private static FileHelper mFileHelper = null;
		
	/**
	 * A null map means its file has not been read yet, was missing, held no line with '=', or was
	 * dropped by clearConfig; getConfig goes back to the file on each call while the map stays
	 * null.
	 */
	private static HashMap<String, String> mSolidMap = null;
	private static HashMap<String, String> mMainMap = null;
	private static HashMap<String, String> mBklsMap = null;
	private static HashMap<String, String> mTdxtMap = null;
	private static HashMap<String, String> mDzswMap = null;
	private static HashMap<String, String> mSwtdMap = null;
	private static HashMap<String, String> mDsxbMap = null;
	private static HashMap<String, String> mPtnqMap = null;
	private static HashMap<String, String> mYyxtMap = null;
	private static HashMap<String, String> mSwlsMap = null;
	private static HashMap<String, String> mYtlsMap = null;
	
	private Context mContext = null;

	/**
	 * Replaces the shared FileHelper with one built on this context, then preloads; maps that are
	 * already non-null are kept, because getConfig skips loaded maps.
	 */
	public PubProperty(Context context) {
		mContext = context;
		mFileHelper = new FileHelper(mContext);
		
		//初始化配置文件（0 到 MAX_TAG_NUMS）
		for(int i=0; i<=MAX_TAG_NUMS; i++)
			getConfig(i);
	}

	/**
	 * The context matters only on the first call; later calls return the existing instance
	 * whatever context they pass.
	 */
	public static PubProperty getPubProperty(Context context) {
		if (mPubProperty == null) {
			mPubProperty = new PubProperty(context);
		}
		return mPubProperty;
	}
	
	/**
	 * Drops the cached maps of tags 1 to 10 and deletes the files of tags 2 to 10. The main file
	 * is kept, so the next getSystem reads its old entries back; the solid map and file are not
	 * touched.
	 */
	public void clearConfig(){
		mMainMap = null;
		mBklsMap = null;
		mTdxtMap = null;
		mDzswMap = null;
		mSwtdMap = null;
		mDsxbMap = null;
		mPtnqMap = null;
		mYyxtMap = null;
		mSwlsMap = null;
		mYtlsMap = null;
		mFileHelper.removeFile(mBklsConfig);
		mFileHelper.removeFile(mTdxtConfig);
		mFileHelper.removeFile(mDzswConfig);
		mFileHelper.removeFile(mSwtdConfig);
		mFileHelper.removeFile(mDsxbConfig);
		mFileHelper.removeFile(mPtnqConfig);
		mFileHelper.removeFile(mYyxtConfig);
		mFileHelper.removeFile(mSwlsConfig);
		mFileHelper.removeFile(mYtlsConfig);
	}

	/**
	 * Rewrites the tag's file with one key=value line per map entry, in HashMap iteration order,
	 * replacing what the file held. The caller must have created the map first, as every setter
	 * does. An IOException is only logged, and the in-memory map still holds the new value.
	 */
	private void setConfig(int type) {
		HashMap<String, String> tmpmap = null;
		String fname = "";
		switch(type){
		case SOLID_TAG:
			fname = mSolidConfig;
			tmpmap = mSolidMap;
			break;
		case MAIN_TAG:
			fname = mSystemConfig;
			tmpmap = mMainMap;
			break;
		case BKLS_TAG:
			fname = mBklsConfig;
			tmpmap = mBklsMap;
			break;
		case TDXT_TAG:
			fname = mTdxtConfig;
			tmpmap = mTdxtMap;
			break;
		case DZSW_TAG:
			fname = mDzswConfig;
			tmpmap = mDzswMap;
			break;
		case SWTD_TAG:
			fname = mSwtdConfig;
			tmpmap = mSwtdMap;
			break;
		case DSXB_TAG:
			fname = mDsxbConfig;
			tmpmap = mDsxbMap;
			break;
		case PTNQ_TAG:
			fname = mPtnqConfig;
			tmpmap = mPtnqMap;
			break;
		case YYXT_TAG:
			fname = mYyxtConfig;
			tmpmap = mYyxtMap;
			break;
		case SWLS_TAG:
			fname = mSwlsConfig;
			tmpmap = mSwlsMap;
			break;
		case YTLS_TAG:
			fname = mYtlsConfig;
			tmpmap = mYtlsMap;
			break;			
		default:
			break;
		}
		
		PrintWriter pWriter;
		try {
			// The solid file is opened directly by path under FileHelper.getSystemPath; other tags
			// get their stream from mFileHelper.writeFile.
			if(type == SOLID_TAG){
				pWriter = new PrintWriter(
						new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
									FileHelper.getSystemPath(mContext) + fname))));
			}else{
				pWriter = new PrintWriter(
						new BufferedWriter(new OutputStreamWriter(
								mFileHelper.writeFile(fname))));			
			}
			Iterator<String> iter = tmpmap.keySet().iterator();
			while(iter.hasNext()){
				String s = iter.next();
				// Entries are not escaped, so a key "a=b" with value "c" is written as "a=b=c" and
				// read back by getConfig as key "a" with value "b=c".
				pWriter.println(s+"="+tmpmap.get(s));
			}
			pWriter.close();
		} catch (IOException e) {
			Log.e(getClass().getName(), e.toString());
		}
	}
	
	/**
	 * Loads a tag's file into its static map, but only while that map is null; a loaded map is
	 * never refreshed from disk, so later changes to the file are seen only after the map is set
	 * to null again.
	 */
	private void getConfig(int type) {
		HashMap<String, String> tmpmap = null;
		String fname = "";
		switch(type){
		case SOLID_TAG:
			fname = mSolidConfig;
			tmpmap = mSolidMap;
			break;
		case MAIN_TAG:
			fname = mSystemConfig;			
			tmpmap = mMainMap;
			break;
		case BKLS_TAG:
			fname = mBklsConfig;
			tmpmap = mBklsMap;
			break;
		case TDXT_TAG:
			fname = mTdxtConfig;
			tmpmap = mTdxtMap;
			break;
		case DZSW_TAG:
			fname = mDzswConfig;
			tmpmap = mDzswMap;
			break;
		case SWTD_TAG:
			fname = mSwtdConfig;
			tmpmap = mSwtdMap;
			break;
		case DSXB_TAG:
			fname = mDsxbConfig;
			tmpmap = mDsxbMap;
			break;
		case PTNQ_TAG:
			fname = mPtnqConfig;
			tmpmap = mPtnqMap;
			break;
		case YYXT_TAG:
			fname = mYyxtConfig;
			tmpmap = mYyxtMap;
			break;
		case SWLS_TAG:
			fname = mSwlsConfig;
			tmpmap = mSwlsMap;
			break;
		case YTLS_TAG:
			fname = mYtlsConfig;
			tmpmap = mYtlsMap;
			break;
		default:
			break;
		}		
		if (tmpmap == null) {
				try {
					BufferedReader bReader;
					if(type == SOLID_TAG){
						File f = new File(FileHelper.getSystemPath(mContext) + fname); 
						// A missing file returns early and leaves the map null, which the getters
						// turn into "".
						if (!f.exists()) 
							return; 
						bReader = new BufferedReader(new InputStreamReader(
								new FileInputStream(FileHelper.getSystemPath(mContext) + fname)));
					}else{
						// For non-solid tags the existence check uses getFilesDir() plus the name,
						// while the reading itself goes through mFileHelper.readFile.
						File f = new File(mContext.getFilesDir()+File.separator+fname); 
						if (!f.exists()) 
							return; 
						bReader = new BufferedReader(new InputStreamReader(
								mFileHelper.readFile(fname)));
					}
					String lineStr = "";
					String[] strarr;
					while ((lineStr = bReader.readLine()) != null) {
						// Splits at the first '=' only: "a=b=c" gives key "a" and value "b=c",
						// "a=" gives key "a" and an empty value, and a line with no '=' is
						// skipped. A repeated key keeps its last value.
						strarr = lineStr.split("=", 2);
						if (strarr.length < 2) {
							continue;
						}
						// The map is created only on the first valid line, so a file with none
						// leaves the map null and is read again on the next call.
						if (tmpmap == null) {
							tmpmap = new HashMap<String, String>();
						}
						tmpmap.put(strarr[0], strarr[1]);
					}
					bReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		
		// Reached after an IOException as well, so entries read before the failure are still
		// stored in the static map.
		if (tmpmap != null) {
			switch(type){
			case SOLID_TAG:
				mSolidMap = tmpmap;
				break;
			case MAIN_TAG:
				mMainMap = tmpmap;
				break;
			case BKLS_TAG:
				mBklsMap = tmpmap;
				break;
			case TDXT_TAG:
				mTdxtMap = tmpmap;
				break;
			case DZSW_TAG:
				mDzswMap = tmpmap;
				break;
			case SWTD_TAG:
				mSwtdMap = tmpmap;
				break;
			case DSXB_TAG:
				mDsxbMap = tmpmap;
				break;
			case PTNQ_TAG:
				mPtnqMap = tmpmap;
				break;
			case YYXT_TAG:
				mYyxtMap = tmpmap;
				break;
			case SWLS_TAG:
				mSwlsMap = tmpmap;
				break;
			case YTLS_TAG:
				mYtlsMap = tmpmap;
				break;
			default:
				break;
			}
		}
	}
	
	//文件位于系统路径
	public void setSolid(String item, String value) {
		// For existing entries to survive, the map must already be loaded, because a map created
		// here holds only this entry and setConfig then replaces the whole file with it.
		if (mSolidMap == null) {
			mSolidMap = new HashMap<String, String>();
		}
		mSolidMap.put(item, value);
		setConfig(SOLID_TAG);
	}
	
	//文件位于系统路径
	public String getSolid(String item) {
		// Returns "" both for a missing key and for a missing or empty file, so callers cannot
		// tell an absent setting from one stored as "".
		getConfig(SOLID_TAG);
		String v = "";
		if (mSolidMap == null) {
		} else {
			v = mSolidMap.get(item);
			if (v == null)
				v = "";
		}
		return v;
	}		
	
	public void setSystem(String item, String value) {
		// After clearConfig this branch starts an empty main map, and the save below overwrites
		// the main file that clearConfig kept, unless getSystem ran first.
		if (mMainMap == null) {
			mMainMap = new HashMap<String, String>();
		}
		mMainMap.put(item, value);
		setConfig(MAIN_TAG);
	}

	public String getSystem(String item) {
		getConfig(MAIN_TAG);
		String v = "";
		if (mMainMap == null) {
		} else {
			v = mMainMap.get(item);
			if (v == null)
				v = "";
		}
		return v;
	}	

	public void setYtls(String item, String value) {
		// Tag 10 is not preloaded, so calling setYtls before any getYtls starts an empty map and
		// rewrites the ytls file with this single entry.
		if (mYtlsMap == null) {
			mYtlsMap = new HashMap<String, String>();
		}
		mYtlsMap.put(item, value);
		setConfig(YTLS_TAG);
	}

	public String getYtls(String item) {
		// Outside the constructor's preload range, so the first call, or the first after
		// clearConfig, reads the ytls file here.
		getConfig(YTLS_TAG);
		String v = "";
		if (mYtlsMap == null) {
		} else {
			v = mYtlsMap.get(item);
			if (v == null)
				v = "";
		}
		return v;
	}		
	
	public void setBkls(String item, String value) {
		// Tags 2 to 9 are preloaded by the constructor, so here the map is null when its file was
		// missing, held no key=value line, or was deleted by clearConfig.
		if (mBklsMap == null) {
			mBklsMap = new HashMap<String, String>();
		}
		mBklsMap.put(item, value);
		setConfig(BKLS_TAG);
	}

	public String getBkls(String item) {
		getConfig(BKLS_TAG);
		String v = "";
		if (mBklsMap == null) {
		} else {
			v = mBklsMap.get(item);
			if (v == null)
				v = "";
		}
		return v;
	}
	
	public void setTdxt(String item, String value) {
		if (mTdxtMap == null) {
			mTdxtMap = new HashMap<String, String>();
		}
		mTdxtMap.put(item, value);
		setConfig(TDXT_TAG);
	}

	public String getTdxt(String item) {
		getConfig(TDXT_TAG);
		String v = "";
		if (mTdxtMap == null) {
		} else {
			v = mTdxtMap.get(item);
			if (v == null)
				v = "";
		}
		return v;
	}	
	
	public void setDzsw(String item, String value) {
		if (mDzswMap == null) {
			mDzswMap = new HashMap<String, String>();
		}
		mDzswMap.put(item, value);
		setConfig(DZSW_TAG);
	}

	public String getDzsw(String item) {
		getConfig(DZSW_TAG);
		String v = "";
		if (mDzswMap == null) {
		} else {
			v = mDzswMap.get(item);
			if (v == null)
				v = "";
		}
		return v;
	}		
	
	public void setSwtd(String item, String value) {
		if (mSwtdMap == null) {
			mSwtdMap = new HashMap<String, String>();
		}
		mSwtdMap.put(item, value);
		setConfig(SWTD_TAG);
	}

	public String getSwtd(String item) {
		getConfig(SWTD_TAG);
		String v = "";
		if (mSwtdMap == null) {
		} else {
			v = mSwtdMap.get(item);
			if (v == null)
				v = "";
		}
		return v;
	}		
	
	public void setDsxb(String item, String value) {
		if (mDsxbMap == null) {
			mDsxbMap = new HashMap<String, String>();
		}
		mDsxbMap.put(item, value);
		setConfig(DSXB_TAG);
	}

	public String getDsxb(String item) {
		getConfig(DSXB_TAG);
		String v = "";
		if (mDsxbMap == null) {
		} else {
			v = mDsxbMap.get(item);
			if (v == null)
				v = "";
		}
		return v;
	}		
	
	public void setPtnq(String item, String value) {
		if (mPtnqMap == null) {
			mPtnqMap = new HashMap<String, String>();
		}
		mPtnqMap.put(item, value);
		setConfig(PTNQ_TAG);
	}

	public String getPtnq(String item) {
		getConfig(PTNQ_TAG);
		String v = "";
		if (mPtnqMap == null) {
		} else {
			v = mPtnqMap.get(item);
			if (v == null)
				v = "";
		}
		return v;
	}		
	
	public void setYyxt(String item, String value) {
		if (mYyxtMap == null) {
			mYyxtMap = new HashMap<String, String>();
		}
		mYyxtMap.put(item, value);
		setConfig(YYXT_TAG);
	}

	public String getYyxt(String item) {
		getConfig(YYXT_TAG);
		String v = "";
		if (mYyxtMap == null) {
		} else {
			v = mYyxtMap.get(item);
			if (v == null)
				v = "";
		}
		return v;
	}		
	
	public void setSwls(String item, String value) {
		if (mSwlsMap == null) {
			mSwlsMap = new HashMap<String, String>();
		}
		mSwlsMap.put(item, value);
		setConfig(SWLS_TAG);
	}

	public String getSwls(String item) {
		// While the map stays null, every call probes the file again, so a missing swls file is
		// checked on each getSwls.
		getConfig(SWLS_TAG);
		String v = "";
		if (mSwlsMap == null) {
		} else {
			v = mSwlsMap.get(item);
			if (v == null)
				v = "";
		}
		return v;
	}			
}
