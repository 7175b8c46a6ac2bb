/*
 * Drives the bus tab's transfer planner end to end under Robolectric against the test server. Each
 * test opens the app, switches to the transfer page and fills the start and end boxes through
 * TransferChooseActivity. It then follows the started intents into the solution list and the
 * detail screen. The helpers share the main activity and the transfer page's view, held in two
 * fields that openTransfer sets, so every helper that reads or touches the boxes needs
 * openTransfer (or plan) first. Started activities are not run by the runner: each is built from
 * the intent that awaitStarted or the shadow returns, and idle advances the main looper so posted
 * work and finishing take effect.
 */
package com.belmedor.baotouxing.activity;

import static com.belmedor.baotouxing.TestServers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.StringBuilderPrinter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.TestServers;
import com.belmedor.baotouxing.info.AlarmGetoffInfo;
import com.belmedor.baotouxing.info.TrafficInfo;
import com.belmedor.baotouxing.service.AlarmGetoffService;
import com.belmedor.baotouxing.util.ServerURL;
import com.belmedor.baotouxing.util.TrafficTransferUtil.SolutionsResult;

import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Transfer jobs: from the bus tab's transfer page through the chooser, the solution list and the detail. */
@RunWith(RobolectricTestRunner.class)
public class TransferJobsTest {

	/**
	 * Set by openTransfer: the home activity that hosts the bus tab as a local activity.
	 */
	private MainActivity main;
	/**
	 * Root view of the transfer fragment. box, chooser and the history list all look up their
	 * views under it.
	 */
	private View transfer;

	@After
	public void tearDown() {
		TestServers.awaitHttpIdle(); // answers to this test's requests land in it, not in the next one
		// Clears the fixed clock that solutionDetail sets, so the next test sees the server's
		// default time.
		TestServers.SERVER.setTime(null);
	}

	/** Starts the app, opens the bus tab and its transfer page (page 2). */
	private void openTransfer() {
		main = TestServers.startApp();
		main.findViewById(R.id.main_footbar_bus).performClick();
		// The bus screen is a child of the local activity manager, found by its id "bus" rather
		// than through a started intent.
		BusQueryActivity bus = (BusQueryActivity) main.getLocalActivityManager().getActivity("bus");
		bus.findViewById(R.id.radio2).performClick();
		// Runs the posted main-looper work so the fragment switch from the radio click is
		// committed before the lookup by tag.
		idle(0);
		transfer = bus.getSupportFragmentManager().findFragmentByTag("TransferFragment2").getView();
	}

	private static void idle(long ms) {
		// Advances the paused main looper by ms milliseconds and runs every task due by then; 0
		// runs only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static Intent awaitStarted() {
		// The one-element array lets the lambda keep the intent it polled, since a lambda can't
		// assign a local variable.
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each call uses up one launch;
		// awaiting covers launches that follow an answer still on its way.
		await(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
		return next[0];
	}

	private static void awaitToast(String text) {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private String box(int id) {
		return ((TextView) transfer.findViewById(id)).getText().toString();
	}

	/** Touches a place box and opens the chooser it asks for. */
	private TransferChooseActivity chooser(int box) {
		// The boxes open their chooser on touch-down rather than on click, so a bare ACTION_DOWN
		// at (0,0) is enough.
		transfer.findViewById(box).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// setup runs create, start and resume on the chooser built from the captured intent.
		return Robolectric.buildActivity(TransferChooseActivity.class, awaitStarted()).setup().get();
	}

	/** Types into the chooser and waits for the place query's answer. */
	private static ListView type(TransferChooseActivity c, String text) {
		((EditText) c.findViewById(R.id.editText_place)).setText(text);
		// The progress bar turning INVISIBLE marks the answer as in; only then does the list hold
		// the matches.
		await(() -> c.findViewById(R.id.progressBar).getVisibility() == View.INVISIBLE);
		return c.findViewById(R.id.listView);
	}

	/** Chooses the first place matching the keyword for a box. */
	private void choose(int box, String keyword) {
		TransferChooseActivity c = chooser(box);
		// Clicking row 0 picks the first match; idle lets the chooser's result reach the transfer
		// page before the finish is checked.
		type(c, keyword).performItemClick(null, 0, 0);
		idle(100);
		assertTrue(c.isFinishing());
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The adapter's items are TrafficInfo places, and only their names are compared.
			names.add(((TrafficInfo) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Plans 包百大楼商场 → 包头站 from the app's start and opens the solution list. */
	private TransferSolutionsListActivity plan() {
		openTransfer();
		choose(R.id.et_inputStart, "包百大楼");
		choose(R.id.et_inputEnd, "包头站");
		// Filling both boxes starts planning without a press of the query button, and the solution
		// list is built from the intent that planning launches.
		return Robolectric.buildActivity(TransferSolutionsListActivity.class, awaitStarted()).setup().get();
	}

	@Test
	public void choosePlaces() {
		openTransfer();
		TransferChooseActivity c = chooser(R.id.et_inputStart);
		c.findViewById(R.id.btn_refresh).performClick();
		// Refresh with an empty text box is refused with a toast before any query is made.
		assertEquals("输入框不可为空", ShadowToast.getTextOfLatestToast());
		ListView list = type(c, "医院");
		assertEquals(List.of("包头市中心医院", "包头市第一医院", "市医院(公交站)"), names(list));
		TrafficInfo picked = (TrafficInfo) list.getAdapter().getItem(0);
		// The first match carries these coordinates, compared within 1e-9.
		assertEquals(109.8585, picked.lng, 1e-9);
		assertEquals(40.6085, picked.lat, 1e-9);
		list.performItemClick(null, 0, 0);
		idle(100);
		assertTrue(c.isFinishing());
		assertEquals("包头市中心医院", box(R.id.et_inputStart));
		choose(R.id.et_inputStart, "公园");
		assertEquals("南海湿地公园", box(R.id.et_inputStart));

		// the empty box lists the history, newest first, and a clear row
		c = chooser(R.id.et_inputStart);
		ListView history = c.findViewById(R.id.listView);
		// Three rows: 南海湿地公园, then 包头市中心医院, then the clear row.
		assertEquals(3, history.getAdapter().getCount());
		// The delete icon on row 0 removes 南海湿地公园 and leaves 包头市中心医院 and the clear row.
		history.getAdapter().getView(0, null, history).findViewById(R.id.imageView_delete).performClick();
		assertEquals(2, history.getAdapter().getCount());
		history.getAdapter().getView(0, null, history).performClick();
		idle(100);
		assertTrue(c.isFinishing());
		assertEquals("包头市中心医院", box(R.id.et_inputStart));
		c = chooser(R.id.et_inputEnd);
		history = c.findViewById(R.id.listView);
		// Row 1 is now the clear row, so clicking it empties the history and the adapter counts 0.
		history.getAdapter().getView(1, null, history).performClick();
		assertEquals(0, history.getAdapter().getCount());
		// the box cleared before its answer came: the answer is dropped, the history stays
		((EditText) c.findViewById(R.id.editText_place)).setText("医院");
		// type waits for the progress bar, so by this assert the 医院 answer has arrived and been
		// dropped.
		assertEquals(0, type(c, "").getAdapter().getCount());

		// Points the place query at a path the server doesn't serve, so the next query fails and
		// shows 查询失败.
		ServerURL.url_getpoilike = TestServers.SERVER.baseUrl() + "/none";
		type(c, "医院");
		assertEquals("查询失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void planTrip() {
		openTransfer();
		transfer.findViewById(R.id.btn_query).performClick();
		// A query with both boxes empty is refused before any request is made.
		assertEquals("输入的站点不能为空", ShadowToast.getTextOfLatestToast());
		choose(R.id.et_inputStart, "包百大楼");
		choose(R.id.et_inputEnd, "包头站");
		// Choosing the end place launches the solution list with a SolutionsResult in the "result"
		// extra.
		Intent found = awaitStarted();
		SolutionsResult result = (SolutionsResult) found.getSerializableExtra("result");
		assertEquals("包头站", result.endInfo.getName());
		TransferSolutionsListActivity solutions = Robolectric.buildActivity(TransferSolutionsListActivity.class, found).setup().get();
		ListView rows = solutions.findViewById(R.id.listview);
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("乘车方案1", text(first, R.id.textView1));
		// The message argument shows the actual row text when it doesn't start with 1路.
		assertTrue(text(first, R.id.textView2), text(first, R.id.textView2).startsWith("1路"));

		// the trip is kept once in the transfer history, whose row runs it again
		ListView history = transfer.findViewById(R.id.listView_result);
		assertEquals(2, history.getAdapter().getCount());
		assertEquals("包百大楼商场→包头站", text(history.getAdapter().getView(0, null, history), R.id.textView1));
		history.performItemClick(null, 0, 0);
		assertEquals("包头站", ((SolutionsResult) awaitStarted().getSerializableExtra("result")).endInfo.getName());
		// Running the trip again from the history adds no row, so the count stays 2.
		assertEquals(2, history.getAdapter().getCount());

		// swap, then the query button
		transfer.findViewById(R.id.button_change).performClick();
		assertEquals("包头站", box(R.id.et_inputStart));
		assertEquals("包百大楼商场", box(R.id.et_inputEnd));
		transfer.findViewById(R.id.btn_query).performClick();
		assertEquals("包百大楼商场", ((SolutionsResult) awaitStarted().getSerializableExtra("result")).endInfo.getName());
		// The swapped trip is a new entry, so the count grows to 3.
		assertEquals(3, history.getAdapter().getCount());

		// places close together, places no line joins
		choose(R.id.et_inputStart, "中心医院");
		choose(R.id.et_inputEnd, "东河区人民");
		// Changing one box plans again with the other box kept; these two answers show a toast and
		// launch nothing.
		awaitToast("起始点距离较近,建议步行");
		choose(R.id.et_inputEnd, "石拐");
		awaitToast("未查询到相关数据");
		// Neither refused plan launched a screen or added a history row.
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertEquals(3, history.getAdapter().getCount());
	}

	/** The bus screen closed while a trip is planned: its late answer opens nothing. */
	@Test
	public void closedWhilePlanning() {
		openTransfer();
		choose(R.id.et_inputStart, "包百大楼");
		choose(R.id.et_inputEnd, "包头站");
		// Destroys the bus child while its request is pending; the await then waits for its
		// progress dialog to close.
		main.getLocalActivityManager().destroyActivity("bus", true);
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void fourTactics() {
		TransferSolutionsListActivity solutions = plan();
		RadioGroup tabs = solutions.findViewById(R.id.radiogroup);
		ListView rows = solutions.findViewById(R.id.listview);
		// With this URL every tactic query fails, starting with tab 4.
		ServerURL.url_transfer = TestServers.SERVER.baseUrl() + "/none";
		solutions.findViewById(R.id.radio4).performClick();
		// RadioGroup.check(old tab) also reports the unchecked tab, which asks once more
		await(() -> "未查询到相关数据".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
		// After the failure the group is checked back to the first tab.
		assertEquals(R.id.radio1, tabs.getCheckedRadioButtonId());

		TestServers.point();
		for (int tab : new int[] { R.id.radio2, R.id.radio3, R.id.radio4 }) {
			Object before = rows.getAdapter();
			solutions.findViewById(tab).performClick();
			// A new adapter object marks the tab's answer as in; it is compared by identity, not
			// by content.
			await(() -> rows.getAdapter() != before);
			assertEquals(tab, tabs.getCheckedRadioButtonId());
			assertEquals("乘车方案1", text(rows.getAdapter().getView(0, null, rows), R.id.textView1));
		}
		// each tactic is queried once: its tab shows the kept solutions without asking again
		ServerURL.url_transfer = TestServers.SERVER.baseUrl() + "/none";
		for (int tab : new int[] { R.id.radio1, R.id.radio2, R.id.radio3 }) {
			solutions.findViewById(tab).performClick();
			assertEquals(tab, tabs.getCheckedRadioButtonId());
			// With the URL broken again these tabs still show rows, which shows they reuse the
			// kept solutions.
			assertTrue(rows.getAdapter().getCount() > 0);
		}
	}

	@Test
	public void solutionDetail() {
		// Fixes the server clock at 08:00 so the coming-bus answer is known in advance.
		TestServers.SERVER.setTime(LocalTime.of(8, 0));
		TransferSolutionsListActivity solutions = plan();
		ListView rows = solutions.findViewById(R.id.listview);
		rows.getAdapter().getView(0, null, rows).performClick();
		ActivityController<TransferSolutionDetailActivity> controller = Robolectric.buildActivity(
				TransferSolutionDetailActivity.class, shadowOf(solutions).getNextStartedActivity()).setup();
		ViewGroup legs = controller.get().findViewById(R.id.lv_changeResult);
		List<String> texts = new ArrayList<>();
		View ride = null;
		for (int i = 0; i < legs.getChildCount(); i++) {
			View leg = legs.getChildAt(i);
			// Ride legs are the rows that hold tv_linename; walk and end rows hold only textView1.
			if (leg.findViewById(R.id.tv_linename) != null) {
				ride = leg;
				texts.add(text(leg, R.id.tv_linename) + " " + text(leg, R.id.tv_start) + "→" + text(leg, R.id.tv_end) + " "
						+ text(leg, R.id.tv_endstation) + " " + text(leg, R.id.cb_num));
			} else {
				texts.add(text(leg, R.id.textView1));
			}
		}
		assertEquals(List.of("包百大楼商场", "步行约119米至 包百大楼", "1路 包百大楼→包头站 包头站 6站", "步行约101米到达终点", "包头站"), texts);
		// An effectively final copy of ride, for use in the lambdas below.
		View bus = ride;
		ViewGroup buses = bus.findViewById(R.id.layout_bus);
		// at 08:00 two buses are coming to 包百大楼 (stop 4): one at the stop, one at stop 1
		await(() -> "最近的公交车距离候车站还有".equals(text(bus, R.id.tv_lineinfo)));
		assertEquals(2, buses.getChildCount());
		assertEquals("进站", text(buses.getChildAt(0), R.id.text));
		assertEquals("3站", text(buses.getChildAt(1), R.id.text));
		// polled again 15 s later
		TestServers.SERVER.setTime(LocalTime.of(5, 0));
		idle(15000);
		await(() -> buses.getChildCount() == 1 && "暂无车辆数据".equals(((TextView) buses.getChildAt(0)).getText().toString()));

		TextView pass = bus.findViewById(R.id.tv_pass);
		// The passed stops load asynchronously and stay hidden until the stop count is clicked.
		await(() -> pass.getText().length() > 0);
		assertEquals(View.GONE, pass.getVisibility());
		bus.findViewById(R.id.cb_num).performClick();
		assertEquals(View.VISIBLE, pass.getVisibility());
		assertEquals("民族东路口\n\n少先路口\n\n富强路口\n\n阿尔丁广场\n\n青年路口\n", pass.getText().toString());

		FinalDb db = FinalDb.create(app());
		// Clears the started services so the next one read is the alarm's.
		shadowOf(app()).clearStartedServices();
		bus.findViewById(R.id.img_alrm).performClick();
		assertEquals("添加到站闹铃成功", ShadowToast.getTextOfLatestToast());
		// Adding an alarm writes one AlarmGetoffInfo row with its switch on and starts
		// AlarmGetoffService; the second click removes every row.
		assertEquals(1, db.findAllByWhere(AlarmGetoffInfo.class, "alarmSwitch = 'true'").size());
		assertEquals(AlarmGetoffService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		bus.findViewById(R.id.img_alrm).performClick();
		assertEquals("取消到站闹铃成功", ShadowToast.getTextOfLatestToast());
		assertTrue(db.findAll(AlarmGetoffInfo.class).isEmpty());

		// closing the screen stops the poll
		assertTrue(queue().contains("buswaitThread"));
		// Runs pause, stop and destroy in lifecycle order; after destroy the looper no longer
		// holds the poll's message.
		controller.pause().stop().destroy();
		assertFalse(queue().contains("buswaitThread"));
	}

	private static String queue() {
		// Dumps the main looper's queue as text so a test can look for a pending message by name,
		// here the bus poll's.
		StringBuilder dump = new StringBuilder();
		Looper.getMainLooper().dump(new StringBuilderPrinter(dump), "");
		return dump.toString();
	}
}
