/*
 * Lists locally stored task sheets from RwdDB.selectAll and opens RwdinfoActivity for the tapped
 * one. showDialog is called on create and again after a sheet is answered. doTimeMethod waits 150
 * ms and stores the query in rest, and doReturnMethod turns the RESULT rows into numbered titles
 * for the ListView. When RwdinfoActivity returns RESULT_OK, the returned sheet id is deleted from
 * RwdDB and the list is queried again, so answered sheets drop out.
 */
package com.welvotec.zyzdzs.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.welvotec.zyzdzs.GtActivity;
import com.welvotec.zyzdzs.R;
import com.welvotec.zyzdzs.bean.RwdDB;
import com.welvotec.zyzdzs.utils.PubData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RwdlistActivity extends GtActivity {
	private ImageButton button_back = null;
	private ListView mlistview = null;
	/**
	 * Last query result; the item click handler reads rows by list position, so positions must
	 * match the row order used to build the adapter.
	 */
	PubData rest = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_rwdlist);
		button_back = (ImageButton) findViewById(R.id.rwd_titlebar_button_left);
		button_back.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		mlistview = (ListView) findViewById(R.id.rwd_listview);
		mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle(); 
				// Columns 1 to 8 of the tapped row are copied under their field names; column 0 is
				// not passed on.
				bundle.putString("D_TJRQ", rest.GetValue("RESULT",position,1));
				bundle.putString("C_LB", rest.GetValue("RESULT",position,2));
				bundle.putString("C_YJGJBZ", rest.GetValue("RESULT",position,3));
				bundle.putString("V_BJXM", rest.GetValue("RESULT",position,4));
				bundle.putString("V_XXNR", rest.GetValue("RESULT",position,5));
				bundle.putString("V_RWDSJ", rest.GetValue("RESULT",position,6));
				bundle.putString("V_RWDNR", rest.GetValue("RESULT",position,7));
				bundle.putString("V_PKID", rest.GetValue("RESULT",position,8));
				intent.putExtras(bundle);
				intent.setClass(RwdlistActivity.this, RwdinfoActivity.class);
				// Request code 1000 is the one matched in onActivityResult.
				startActivityForResult(intent, 1000);
			}
		});
		showDialog("提示","正在查询任务单信息，请稍后...");
	}
	
	@Override
	protected void doTimeMethod() {
		try {
			Thread.sleep(150);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		rest = RwdDB.selectAll();
	}
	
	@Override
	protected void doReturnMethod() {
		// A failed or empty query empties the list.
		if(rest == null || rest.GetCollectRow("RESULT") == 0){mlistview.setAdapter(null);return;}
		List<HashMap<String,String>> rdata = new ArrayList<HashMap<String,String>>();
		for(int i=0;i<rest.GetCollectRow("RESULT");i++){
			HashMap<String,String> item = new HashMap<String, String>();
			String sbclx = "";
			// Column 2 holds the category code: 1 to 4 map to the collection, sorting, transport
			// and delivery labels, and anything else maps to other.
			if(rest.GetValue("RESULT",i,2).equals("1")){
				sbclx = "收寄";
			}else if(rest.GetValue("RESULT",i, 2).equals("2")){
				sbclx = "分拣";
			}else if(rest.GetValue("RESULT",i, 2).equals("3")){
				sbclx = "运输";
			}else if(rest.GetValue("RESULT",i, 2).equals("4")){
				sbclx = "投递";
			}else
				sbclx = "其他";
			// The title is the 1-based index padded to two digits, then the bracketed category,
			// then column 4. Row 0 with code 2 and column 4 "A" gives "01.【分拣】-A". Row 99 gives
			// "100." because the padding only sets a minimum width.
			item.put("rwdbt", String.format("%02d",(i+1))+"."+"【"+sbclx+"】"+"-"+rest.GetValue("RESULT",i,4));
			rdata.add(item);
		}
		SimpleAdapter mSchedule = new SimpleAdapter(this,rdata,
				R.layout.layout_rwdlistitem,
				new String[] { "rwdbt" },
				new int[] { R.id.rwdlist_item_rwdbt }
		);
		mlistview.setAdapter(mSchedule);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) { 
		super.onActivityResult(requestCode,resultCode,data);
		switch (requestCode) { 
			case 1000:
				if(resultCode == Activity.RESULT_OK){
					// data is read only on RESULT_OK, where RwdinfoActivity has added V_PKID.
					String V_PKID = data.getStringExtra("V_PKID"); 
					RwdDB.delete(V_PKID);
					showDialog("提示","正在查询任务单信息，请稍后...");
				}
				break;
			default:
				break; 
			}
		}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back always ends with RESULT_CANCELED and consumes the key.
			setResult(RESULT_CANCELED, getIntent());
			finish();
        	return true;
        }else
          return super.onKeyDown(keyCode, event);
	}
}
