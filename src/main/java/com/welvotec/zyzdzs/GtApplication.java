/*
 * Runs once per process before any activity or service starts, and stores the property store and
 * database helper in Constant.
 */
package com.welvotec.zyzdzs;

import android.app.Application;

import com.welvotec.zyzdzs.utils.MainDb;
import com.welvotec.zyzdzs.utils.PubProperty;

public class GtApplication extends Application {

	@Override
	public void onCreate() {

	   super.onCreate();
	   
	   Constant.mPubProperty=PubProperty.getPubProperty(this.getApplicationContext());
	   
	   Constant.mainDb=MainDb.getMainDb(this.getApplicationContext());
	}
}
