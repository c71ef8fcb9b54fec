/*
 * Lists stored notices, marks each one as read or unread, and opens a notice in TzdinfoActivity
 * when it is tapped. doTimeMethod reads all rows from DzdxDb into rest. doReturnMethod turns the
 * RESULT collection into TzdItem objects, taking the title from column 4 and the read state from
 * column 3, and gives them to ListAdapter. ListAdapter draws a numbered title and a read or unread
 * icon for each row. When the detail screen returns, the notice is marked read by its id and the
 * whole list is queried again.
 */
package com.welvotec.zyzdzs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvotec.zyzdzs.GtActivity;
import com.welvotec.zyzdzs.R;
import com.welvotec.zyzdzs.bean.DzdxDb;
import com.welvotec.zyzdzs.utils.PubData;

import java.util.ArrayList;

/** <b> 通知单列表 </b> <p>
 **/
public class TzdlistActivity extends GtActivity {
	private ImageButton button_back = null;	// 返回按钮
	private ListView    mlistview = null; 	// 列表数据
	private ArrayList<TzdItem> listdata = null; //通知单数据
	private ListAdapter mListAdapter = null; 	//列表适配器
	/**
	 * Last query result; the click handler reads content and id from it by row index, so it must
	 * match the list on screen.
	 */
	PubData rest = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tzdlist);
		button_back = (ImageButton) findViewById(R.id.tzd_titlebar_button_left);
		button_back.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		mlistview = (ListView) findViewById(R.id.tzd_listview);
		mlistview.setOnItemClickListener(new ListView.OnItemClickListener() { 	// 设置通知单事件
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent();
				// position is also the RESULT row index, since the list is built from row 0 in order.
				// Column 2 is the content and column 0 the id.
				intent.putExtra("V_DXNR",rest.GetValue("RESULT", position, 2));
				intent.putExtra("id",rest.GetValue("RESULT", position, 0));
				intent.setClass(TzdlistActivity.this, TzdinfoActivity.class);
				startActivityForResult(intent,100);
			}
		});
		//调取通知单数据
		showDialog("提示","正在查询通知单信息，请稍后...");
	}

	@Override
	protected void doTimeMethod() {
		rest = DzdxDb.selectAll();
	}

	@Override
	protected void doReturnMethod() {
		if (rest == null) return;
		// With no rows the method returns early, so any adapter set earlier stays in place.
		if (rest.GetCollectRow("RESULT") == 0) return;
		//读取数据
		listdata = new ArrayList<TzdItem>();
		for (int i = 0; i < rest.GetCollectRow("RESULT"); i++) {
			TzdItem item = new TzdItem();
			// Column 3 holds the read flag, and only "0" means unread.
			if (rest.GetValue("RESULT", i, 3).equals("0")) {
				item.setIsread(false);	//未读
			} else {
				item.setIsread(true); 	//已读
			}
			// The display id is the row index with a "0000" prefix, so row 3 gives "00003" and row
			// 12 gives "000012"; it is not the database id from column 0.
			item.setTzdid("0000" + i);
			item.setTzdbt(rest.GetValue("RESULT", i, 4));
			listdata.add(item);
		}
		mListAdapter = new ListAdapter(this, listdata);
		mlistview.setAdapter(mListAdapter);

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 100: {
				//读取通知单id，更新通知单为已读
				String id = data.getStringExtra("id");
				DzdxDb.updateDzdx(id);
				//重新加载最新的通知单
				showDialog("提示","正在查询通知单信息，请稍后...");
				break;
			}
			default: break;
		}
	}

	/**
	 * One row of the list, holding the display id, the title and the read state.
	 */
	public final class TzdItem {
		String tzdid;	//通知单id
		String tzdbt;	//通知单标题
		boolean isread = false; //是否已读
		public String getTzdid() {
			return tzdid;
		}
		public void setTzdid(String tzdid) {
			this.tzdid = tzdid;
		}
		public String getTzdbt() {
			return tzdbt;
		}
		public void setTzdbt(String tzdbt) {
			this.tzdbt = tzdbt;
		}
		public boolean isIsread() {
			return isread;
		}
		public void setIsread(boolean isread) {
			this.isread = isread;
		}
	}

	public final class ListAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private ArrayList<TzdItem> list;

		public ListAdapter(Context c, ArrayList<TzdItem> l) {
			super();
			context = c;
			inflater = LayoutInflater.from(context);
			list = l;
		}
		public String getTzdid(int index) {
			return list.get(index).getTzdid();
		}
		public void setTzdid(int index,String tzdid) {
			list.get(index).setTzdid(tzdid);
		}
		public String getTzdbt(int index) {
			return list.get(index).getTzdbt();
		}
		public void setTzdbt(int index,String tzdbt) {
			list.get(index).setTzdbt(tzdbt);
		}
		public boolean isIsread(int index) {
			return list.get(index).isIsread();
		}
		public void setIsread(int index,boolean isread) {
			list.get(index).setIsread(isread);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int i) {
			return list.get(i);
		}

		@Override
		public long getItemId(int id) {
			// The row position also serves as the item id.
			return id;
		}

		@Override
		public View getView(int index, View view, ViewGroup viewGroup) {
			TzdItem db = (TzdItem) getItem(index);
			// A new row view is inflated on every call, and the view argument passed in goes
			// unused.
			View restView = inflater.inflate(R.layout.layout_tzdlistitem,null);

			TextView tzdbt = (TextView) restView.findViewById(R.id.tzdlist_item_tzdbt);
			// Titles are numbered from 1 with two digits, so index 0 shows "01. " before the title
			// and index 11 shows "12. ".
			tzdbt.setText(String.format("%02d", index+1)+". "+db.getTzdbt());

			// Read rows get icon_yd and unread rows get icon_wd.
			if (db.isIsread()) {
				ImageView iconview = (ImageView) restView.findViewById(R.id.tzdlist_item_icion);
				iconview.setImageDrawable(getResources().getDrawable(R.drawable.icon_yd));
			}else{
				ImageView iconview = (ImageView) restView.findViewById(R.id.tzdlist_item_icion);
				iconview.setImageDrawable(getResources().getDrawable(R.drawable.icon_wd));
			}

			return restView;
		}
	}
}
