/*
 * Robolectric tests that drive the key-figures list and the bar-chart queries from the home
 * screen. Each test logs in, launches HomeActivity, clicks a menu item and follows the started
 * activity with next. settle waits for the loading dialog so the list or chart is built from the
 * server's data. Chart checks read BarviewActivity's private arrays by reflection and the ticker
 * text from the AutoTextView.
 */
package com.welvotec.zyzdzs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvotec.zyzdzs.activity.BarviewActivity;
import com.welvotec.zyzdzs.activity.GjsjlistActivity;
import com.welvotec.zyzdzs.activity.HomeActivity;
import com.welvotec.zyzdzs.view.AutoTextView;
import com.welvotec.zyzdzs.view.BarChartView;
import com.welvotec.zyzdzs.view.wheelview.WheelView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class FiguresTest extends AppTest {

	private HomeActivity home;

	@Test
	public void keyFiguresListHeadingsFlushLeftOrFailureReason() throws Exception {
		loggedIn();
		home = launch();
		click(home, R.id.home_gjsj);
		GjsjlistActivity figures = next(home, GjsjlistActivity.class);
		settle();
		ListView lv = figures.findViewById(R.id.gjsj_listview);
		// Section headings sit flush left with a trailing space, while figure lines are indented
		// four spaces.
		assertEquals("●收寄 ", row(lv, 0, "gjsjnr"));
		assertEquals("    今日收寄 1234件", row(lv, 1, "gjsjnr"));
		assertEquals("    较昨日增长 5.6%", row(lv, 2, "gjsjnr"));
		assertTrue(text(figures, R.id.gjsj_gjsjsj).startsWith("截止到"));

		// An organisation number with no figures makes the screen show the reason and hide the
		// list.
		Constant.mPubProperty.setSystem("SJBH", "12000000");
		click(home, R.id.home_gjsj);
		figures = next(home, GjsjlistActivity.class);
		settle();
		assertEquals("该机构暂无关键数据", text(figures, R.id.gjsj_gjsjsj));
		assertEquals(View.GONE, figures.findViewById(R.id.gjsj_listview).getVisibility());
	}

	private AlertDialog query(int button) throws Exception {
		loggedIn();
		home = launch();
		click(home, button);
		// The query dialog opens on today's date in ISO form, matching LocalDate.now().toString().
		AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(LocalDate.now().toString(), ((TextView) dlg.findViewById(R.id.query_date)).getText().toString());
		return dlg;
	}

	private BarviewActivity chart(AlertDialog dlg) {
		// The looper is idled around the click so that the dialog's handlers run and the chart
		// intent is recorded.
		shadowOf(Looper.getMainLooper()).idle();
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		BarviewActivity bar = next(home, BarviewActivity.class);
		settle();
		return bar;
	}

	/**
	 * Reads a private field by reflection; getDeclaredField throws if the name does not match
	 * exactly.
	 */
	private static Object field(BarviewActivity bar, String name) throws Exception {
		Field f = BarviewActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(bar);
	}

	/** Robolectric's ViewAnimator shadow leaves the switcher's own index alone: setText always fills getNextView(). */
	private static String ticker(BarviewActivity bar) {
		return ((TextView) ((AutoTextView) bar.findViewById(R.id.zzt_scrollview)).getNextView()).getText()
				.toString();
	}

	@Test
	public void volumeChartShowsTodayPerOrganisationAndRotatesTicker() throws Exception {
		AlertDialog dlg = query(R.id.home_tbcx);
		((Spinner) dlg.findViewById(R.id.query_spinner)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		BarviewActivity bar = chart(dlg);
		assertEquals("收寄量·速递", text(bar, R.id.zzt_titlebar_title));
		// When the dialog keeps today's date, the date extra is sent empty.
		assertEquals("", bar.getIntent().getStringExtra("D_TJRQ"));
		// Each organisation's today count goes to first when it rose over yesterday (600>450,
		// 150>0) and to second otherwise (300<350); 0 against 0 leaves both at 0.
		assertArrayEquals(new double[] { 600, 0, 150, 0 }, (double[]) field(bar, "first"), 0);
		assertArrayEquals(new double[] { 0, 300, 0, 0 }, (double[]) field(bar, "second"), 0);
		assertTrue(((LinearLayout) bar.findViewById(R.id.zzt_barview)).getChildAt(0) instanceof BarChartView);
		// Organisations are listed by today's count, highest first, three per ticker page. Five
		// seconds of looper time bring up the fourth alone.
		assertEquals("河北分公司:今天 600 昨天 450\n北京分公司:今天 300 昨天 350\n天津分公司:今天 150 昨天 0\n", ticker(bar));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("山西分公司:今天 0 昨天 0\n", ticker(bar));

		click(home, R.id.home_fjcx);
		bar = chart((AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("分拣量·全网", text(bar, R.id.zzt_titlebar_title));
		// The second query has three organisations, so one page holds them all.
		assertEquals("北京分公司:今天 260 昨天 0\n天津分公司:今天 120 昨天 100\n河北分公司:今天 0 昨天 0\n", ticker(bar));
	}

	@Test
	public void queryRefusesFutureDateAndWheelPicksAnother() throws Exception {
		AlertDialog dlg = query(R.id.home_tdcx);
		TextView date = dlg.findViewById(R.id.query_date);
		// A date after tomorrow's check must be refused: the dialog stays open, a message dialog
		// gives the reason and no activity starts.
		date.setText(LocalDate.now().plusDays(1).toString());
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dlg.isShowing());
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("查询日期不能超过今天。"));
		assertNull(shadowOf(home).getNextStartedActivity());

		date.performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		WheelView year = picker.findViewById(R.id.year);
		long t = SystemClock.uptimeMillis();
		// Same formula as WheelView.getItemHeight, so the drag below spans just over one row.
		int row = year.TEXT_SIZE * 3 / 2;
		year.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
		// Moving from 200 to 201 + row gives (200 - 201 - row) / row, truncated to -1: one step
		// back, to last year.
		year.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 201 + row, 0));
		year.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 201 + row, 0));
		picker.findViewById(R.id.btn_datetime_sure).performClick();
		String lastYear = LocalDate.now().minusYears(1).toString();
		assertEquals(lastYear, date.getText().toString());
		BarviewActivity bar = chart(dlg);
		assertEquals("投递量·全网", text(bar, R.id.zzt_titlebar_title));
		// A date other than today is passed in the date extra, and its chart shows only zeros.
		assertEquals(lastYear, bar.getIntent().getStringExtra("D_TJRQ"));
		assertEquals("北京分公司:今天 0 昨天 0\n天津分公司:今天 0 昨天 0\n河北分公司:今天 0 昨天 0\n", ticker(bar));
	}

	@Test
	public void closedChartStopsTickerAndChartWithoutRowsStaysEmpty() throws Exception {
		AlertDialog dlg = query(R.id.home_tbcx);
		shadowOf(Looper.getMainLooper()).idle();
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent i = shadowOf(home).getNextStartedActivity();
		// The activity is built by hand rather than through next, so that the controller can
		// destroy it later.
		ActivityController<BarviewActivity> c = Robolectric.buildActivity(BarviewActivity.class, i).setup();
		settle();
		String first = ticker(c.get());
		c.destroy();
		// After destroy, five seconds of looper time must leave the ticker text unchanged.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(first, ticker(c.get()));

		// With N_DISNUM set to "0" there are no rows, yet the chart view must still be added.
		i.putExtra("N_DISNUM", "0");
		BarviewActivity empty = Robolectric.buildActivity(BarviewActivity.class, i).setup().get();
		settle();
		assertTrue(((LinearLayout) empty.findViewById(R.id.zzt_barview)).getChildAt(0) instanceof BarChartView);
	}
}
