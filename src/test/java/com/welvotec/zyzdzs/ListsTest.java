/*
 * Drives the task-sheet and notice screens end to end. Each test logs in and runs one fetch pass
 * so that tab_rwd and tab_dzdx hold server data, then opens a list from HomeActivity and follows
 * rows into their detail screens. The sheet tests check three things: feedback is refused without
 * text; accepted feedback reaches the server under the sheet's key and removes the sheet locally,
 * and the list renumbers; a refused send leaves everything in place. The notice test seeds rows of
 * varied age and read flag to check pruning, unread-first ordering and marking a notice read after
 * viewing.
 */
package com.welvotec.zyzdzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.welvotec.zyzdzs.activity.HomeActivity;
import com.welvotec.zyzdzs.activity.RwdinfoActivity;
import com.welvotec.zyzdzs.activity.RwdlistActivity;
import com.welvotec.zyzdzs.activity.TzdinfoActivity;
import com.welvotec.zyzdzs.activity.TzdlistActivity;
import com.welvotec.zyzdzs.utils.StaticFuncs;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ListsTest extends AppTest {

	/** Logged in, one pass of the background service has fetched sheets and SMS. */
	private HomeActivity fetched() throws Exception {
		loggedIn();
		HomeActivity home = launch();
		// getservermessage is called on a built but not created service, so exactly one fetch pass
		// runs on the test thread rather than in the service's worker loop.
		Robolectric.buildService(messageservice.class).get().getservermessage();
		return home;
	}

	private RwdlistActivity sheets() throws Exception {
		HomeActivity home = fetched();
		click(home, R.id.home_rwd);
		RwdlistActivity list = next(home, RwdlistActivity.class);
		settle();
		return list;
	}

	@Test
	public void sheetFeedbackIsSentAndSheetLeavesList() throws Exception {
		RwdlistActivity list = sheets();
		ListView lv = list.findViewById(R.id.rwd_listview);
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("01.【收寄】-北京收寄量预警", row(lv, 0, "rwdbt"));
		assertEquals("02.【投递】-天津投递告警", row(lv, 1, "rwdbt"));
		assertEquals("03.【其他】-设备巡检", row(lv, 2, "rwdbt"));

		tapRow(lv, 0);
		RwdinfoActivity info = next(list, RwdinfoActivity.class);
		assertEquals("北京分公司收寄量连续三日下降", text(info, R.id.rwdinfo_xxnr));
		assertEquals("请核实收寄量下降原因并反馈", text(info, R.id.rwdinfo_rwdnr));
		click(info, R.id.rwdinfo_tj);
		assertEquals("请输入任务单反馈信息", toast());
		// An empty feedback field is rejected before any request is made, so the fkRwd call count
		// stays at 0.
		assertEquals(0, soap.calls("RwdService", "fkRwd"));

		((EditText) info.findViewById(R.id.rwdinfo_fknr)).setText("已核实，系设备故障");
		click(info, R.id.rwdinfo_tj);
		settle();
		// The server records the typed text against RWD001, the key of the first listed sheet.
		assertEquals("已核实，系设备故障", soap.feedback("RWD001"));
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
		back(list, info);
		settle();
		// The sheet disappears from the local table only after the detail screen's result reaches
		// the list and the work is settled.
		assertEquals(2, Constant.mainDb.getOneInt("select count(*) from tab_rwd"));
		// The titles are renumbered. The sheet that was prefixed 02 before now reads 01, so the
		// prefix follows the row position, not the stored sheet.
		assertEquals("01.【投递】-天津投递告警", row(lv, 0, "rwdbt"));
		assertEquals(2, lv.getAdapter().getCount());
	}

	@Test
	public void lastSheetFeedbackEmptiesList() throws Exception {
		RwdlistActivity list = sheets();
		ListView lv = list.findViewById(R.id.rwd_listview);
		// Deleting every sheet except RWD001 leaves a single row, so its feedback must end with a
		// zero-row list.
		Constant.mainDb.delete("delete from tab_rwd where V_PKID<>'RWD001'");
		tapRow(lv, 0);
		RwdinfoActivity info = next(list, RwdinfoActivity.class);
		((EditText) info.findViewById(R.id.rwdinfo_fknr)).setText("已处理");
		click(info, R.id.rwdinfo_tj);
		settle();
		back(list, info);
		settle();
		assertEquals(0, lv.getCount());
	}

	@Test
	public void sheetFeedbackRefusedKeepsSheet() throws Exception {
		RwdlistActivity list = sheets();
		tapRow((ListView) list.findViewById(R.id.rwd_listview), 0);
		RwdinfoActivity info = next(list, RwdinfoActivity.class);
		// Removing the first sheet from the server data after the detail opened makes the server
		// refuse the feedback. The toast, the still-open screen and the three local rows then show
		// nothing is dropped on failure.
		soap.data.getJSONArray("sheets").remove(0);
		((EditText) info.findViewById(R.id.rwdinfo_fknr)).setText("反馈");
		click(info, R.id.rwdinfo_tj);
		settle();
		assertEquals("任务单不存在", toast());
		assertTrue(!info.isFinishing());
		assertEquals(3, Constant.mainDb.getOneInt("select count(*) from tab_rwd"));
	}

	/**
	 * notice inserts a tab_dzdx row whose content and title are both text, with read flag bz. Its
	 * date is StaticFuncs.getNoToday in yyyyMMdd with days parsed as a long offset. The values are
	 * spliced into the SQL as is, so they must hold no single quote.
	 */
	private static void notice(String days, String bz, String text) {
		Constant.mainDb.insert("insert into tab_dzdx(V_SJH,V_DXNR,C_BZ,V_BT,D_GXRQ) values('1','" + text + "','" + bz
				+ "','" + text + "','" + StaticFuncs.getNoToday("yyyyMMdd", Long.parseLong(days)) + "')");
	}

	/**
	 * icon builds the row without a recycled view and returns the resource id its icon drawable
	 * was created from, so it can be compared with R.drawable ids.
	 */
	private static int icon(ListView lv, int row) {
		View v = lv.getAdapter().getView(row, null, lv);
		return shadowOf(((ImageView) v.findViewById(R.id.tzdlist_item_icion)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void noticesDropOldReadOnesListUnreadFirstAndMarkRead() throws Exception {
		HomeActivity home = fetched();
		notice("-3", "1", "三天前已读");
		notice("-2", "1", "两天前已读");
		notice("-5", "0", "五天前未读");
		click(home, R.id.home_tzd);
		// Opening the notice list deletes the read notice from three days ago, while the read one
		// from two days ago stays. The age cutoff therefore lies between those two.
		assertEquals(0, Constant.mainDb.getOneInt("select count(*) from tab_dzdx where V_DXNR='三天前已读'"));
		TzdlistActivity list = next(home, TzdlistActivity.class);
		settle();
		ListView lv = list.findViewById(R.id.tzd_listview);
		// Four rows remain: the two fetched unread notices, the five-day-old unread one and the
		// two-day-old read one. Rows 0 to 2 are unread and the read row sorts last.
		assertEquals(4, lv.getAdapter().getCount());
		assertEquals(R.drawable.icon_wd, icon(lv, 0));
		assertEquals(R.drawable.icon_wd, icon(lv, 2));
		assertEquals(R.drawable.icon_yd, icon(lv, 3));

		tapRow(lv, 0);
		TzdinfoActivity info = next(list, TzdinfoActivity.class);
		assertEquals("【邮政】北京分公司今日收寄量800件", text(info, R.id.tzdinfo_xxnr));
		click(info, R.id.tzdinfo_titlebar_button_left);
		back(list, info);
		settle();
		// After row 0 is viewed, the read count rises to two and row 2 shows the read icon.
		// Viewing marks a notice read, and the list re-sorts it below the two remaining unread
		// notices.
		assertEquals(R.drawable.icon_yd, icon(lv, 2));
		assertEquals(2, Constant.mainDb.getOneInt("select count(*) from tab_dzdx where C_BZ='1'"));
	}
}
