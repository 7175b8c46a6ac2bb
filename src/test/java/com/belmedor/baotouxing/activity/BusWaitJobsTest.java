/*
 * Robolectric tests drive the bus-waiting flow: the 候车 page of the bus tab, the screen that adds a
 * watched stop, the live-bus result screen and its map, all against the shared test server in
 * TestServers. Each test starts the app fresh through page(), saves watched stops straight into
 * the FinalDb store or adds them through the UI, then clicks views and uses await until HTTP
 * answers reach the main looper. SERVER.setTime fixes the server clock, and so where the buses
 * stand; reset waits for HTTP to go idle before it clears that clock and the location property.
 * The helpers next and open take the oldest intent from the started-activity queue, so each click
 * that starts an activity is followed by one of them, in order.
 */
package com.belmedor.baotouxing.activity;

import static com.belmedor.baotouxing.TestServers.SERVER;
import static com.belmedor.baotouxing.TestServers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.belmedor.baotouxing.AppContext;
import com.belmedor.baotouxing.AppStart;
import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.TestServers;
import com.belmedor.baotouxing.fragment.BusWaitFragment;
import com.belmedor.baotouxing.info.AlarmGetoffInfo;
import com.belmedor.baotouxing.info.AlarmGetonInfo;
import com.belmedor.baotouxing.info.BusWaitInfo;
import com.belmedor.baotouxing.service.AlarmGetoffService;
import com.belmedor.baotouxing.util.ServerURL;
import com.belmedor.baotouxing.view.MultiStateView;

import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Bus waiting: 3路 runs 卜尔汗图 → 工业路东站 (10 stops, every 12 min from 06:30; detour on stops 3-5 up, 6-8 down). */
@RunWith(RobolectricTestRunner.class)
public class BusWaitJobsTest {
	/**
	 * The Robolectric application backs the database, the started-activity queue and the system
	 * services that the tests read.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void newAlarmManager() {
		// TestServers builds a new alarm manager before every test, so each test starts with its
		// own.
		TestServers.newAlarmManager();
	}

	@After
	public void reset() {
		TestServers.awaitHttpIdle(); // answers to this test's requests land in it, not in the next one
		System.clearProperty("baotouxing.location");
		// Tests that fix the server clock undo it here, so the next test starts with no time set.
		SERVER.setTime(null);
	}

	@Test
	public void watchedStopsAddOpenRemove() {
		BusWaitFragment page = page();
		ListView watched = (ListView) page.getView().findViewById(R.id.listView_buswait);
		// A fresh app start shows no watched stops.
		assertEquals(0, watched.getAdapter().getCount());
		page.getView().findViewById(R.id.btn_insert).performClick();
		BusWaitAddActivity add = open(BusWaitAddActivity.class).get();
		add.findViewById(R.id.btn_refresh).performClick();
		// An empty line box is refused with a toast before any request is sent.
		assertEquals("输入框不可为空", ShadowToast.getTextOfLatestToast());
		AutoCompleteTextView box = (AutoCompleteTextView) add.findViewById(R.id.et_inputLine);
		box.setText("3");
		// Typing "3" waits for the suggestion popup, whose first entry is 3路.
		await(() -> box.getAdapter() != null && box.isPopupShowing());
		assertEquals("3路", box.getAdapter().getItem(0));
		box.setListSelection(0);
		box.performCompletion();
		ListView stops = (ListView) add.findViewById(R.id.listView_result);
		// Picking the suggestion loads the line; the result list gets an adapter only once the
		// answer is in.
		await(() -> stops.getAdapter() != null);
		assertEquals("3路", box.getText().toString());
		assertEquals(View.VISIBLE, add.findViewById(R.id.linegroup).getVisibility());
		// The up button is labelled with the stop the up direction heads to. Switching to down
		// lists 工业路东站 first, and switching back lists 卜尔汗图 first again.
		assertEquals("工业路东站", text(add, R.id.radio_up));
		add.findViewById(R.id.radio_down).performClick();
		assertEquals("工业路东站", text(row(stops, 0), R.id.textView));
		add.findViewById(R.id.radio_up).performClick();
		assertEquals("卜尔汗图", text(row(stops, 0), R.id.textView));
		// Row 5 is the sixth up stop, 科技路口, and a click on it saves that stop.
		row(stops, 5).performClick();
		assertEquals("添加站点成功", ShadowToast.getTextOfLatestToast());
		// Idling 100 ms lets the screen's finish and the reload broadcast run.
		idle(Duration.ofMillis(100));
		assertTrue(add.isFinishing());
		// the page reloads on the broadcast
		assertEquals(1, watched.getAdapter().getCount());
		View first = row(watched, 0);
		assertEquals("3路 候车站点:科技路口 (开往:工业路东站)",
				text(first, R.id.tv_line) + " " + text(first, R.id.tv_lineinfo) + " " + text(first, R.id.tv_orientation));
		watched.performItemClick(first, 0, 0);
		Intent result = next(BusWaitResultActivity.class);
		// The result screen gets the line name, direction 0 (up) and stationNum 6, which is row
		// index 5 plus one.
		assertEquals("3路 0 6", result.getStringExtra("name") + " " + result.getIntExtra("isUpDown", -1) + " "
				+ result.getIntExtra("stationNum", -1));

		// the same stop again, then an eleventh: refused
		page.getView().findViewById(R.id.btn_insert).performClick();
		BusWaitAddActivity again = open(BusWaitAddActivity.class).get();
		((TextView) again.findViewById(R.id.et_inputLine)).setText("3路");
		again.findViewById(R.id.btn_refresh).performClick();
		ListView stops2 = (ListView) again.findViewById(R.id.listView_result);
		await(() -> stops2.getAdapter() != null);
		row(stops2, 5).performClick();
		// Adding the same stop again is refused with 已添加, and nothing more is saved.
		assertEquals("已添加", ShadowToast.getTextOfLatestToast());
		// Nine filler rows on 1路 bring the stored count from 1 to 10, so the next add must hit the
		// limit.
		for (int i = 0; i < 9; i++)
			watch(i);
		row(stops2, 1).performClick();
		assertEquals("候车不能超过10个", ShadowToast.getTextOfLatestToast());
		assertEquals(10, db().findAll(BusWaitInfo.class).size());
		// A refused add leaves the add screen open.
		assertFalse(again.isFinishing());

		// removal: long press, then cancel keeps it and confirm deletes it
		watched.getOnItemLongClickListener().onItemLongClick(watched, first, 0, 0);
		// Button2 cancels the delete dialog, and the store keeps all 10 rows.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_generic_btn_button2).performClick();
		assertEquals(10, db().findAll(BusWaitInfo.class).size());
		watched.getOnItemLongClickListener().onItemLongClick(watched, first, 0, 0);
		// Button1 confirms the delete: the row goes from both the store and the list, leaving 9.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_generic_btn_button1).performClick();
		assertEquals(9, watched.getAdapter().getCount());
		assertEquals(9, db().findAll(BusWaitInfo.class).size());
		assertFalse(text(row(watched, 0), R.id.tv_lineinfo).contains("科技路口"));
	}

	@Test
	public void nearLines() {
		// With no fix in AppContext.geoPoint, the near-lines button only shows 定位失败.
		AppContext.geoPoint = null;
		BusWaitFragment page = page();
		page.getView().findViewById(R.id.btn_near).performClick();
		assertEquals("定位失败", ShadowToast.getTextOfLatestToast());

		// With the location property set, a fresh app start obtains a fix, and the test waits for
		// it.
		System.setProperty("baotouxing.location", AppStart.HERE);
		page = page();
		await(() -> AppContext.geoPoint != null);
		page.getView().findViewById(R.id.btn_near).performClick();
		// the progress dialog (an AlertDialog too) shows first, the list once the answer is in
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		// The near-lines answer is read from the list of the latest AlertDialog.
		ListView near = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
		View first = row(near, 0);
		assertEquals("3路", text(first, R.id.tv_line));
		assertTrue(text(first, R.id.tv_lineinfo).startsWith("最近站点:万达广场|运营时间:06:30-20:30"));
		near.performItemClick(first, 0, 0);
		Intent result = next(BusWaitResultActivity.class);
		assertEquals("3路", result.getStringExtra("name"));
		int updown = result.getIntExtra("isUpDown", -1);
		// The stop number depends on the direction the answer picked. 万达广场 is stop 5 going up; on
		// the 10-stop line reversed it is 11 - 5 = 6 going down.
		assertEquals(updown == 0 ? 5 : 6, result.getIntExtra("stationNum", -1));
	}

	@Test
	public void liveBuses() {
		// At 08:32:36 the server puts one bus at stop 2, one between stops 5 and 6, and one at
		// stop 10.
		SERVER.setTime(LocalTime.of(8, 32, 36));
		ActivityController<BusWaitResultActivity> screen = waiting();
		BusWaitResultActivity r = screen.get();
		ListView stops = (ListView) r.findViewById(R.id.listView_result);
		assertEquals("3路(开往:工业路东站)", text(r, R.id.tv_top));
		assertEquals(10, stops.getAdapter().getCount());
		// Counting from the selected stop 6 going up, the bus past stop 5 is 1 stop away and the
		// bus at stop 2 is 4 stops away. The bus at stop 10 has already passed and is not listed.
		assertEquals("最近一班车1站;\n最近二班车4站;", text(r, R.id.textView1));
		assertSelected(stops, 5);
		// buses pulling in at stop 2 and 10, running on the detour after stop 5
		assertEquals("", busText(row(stops, 1), R.id.linner_onstation));
		assertEquals("", busText(row(stops, 4), R.id.linnerlayout));
		assertEquals("", busText(row(stops, 9), R.id.linner_onstation));
		// The selected row itself shows no bus in its between-stops container.
		assertEquals(0, ((ViewGroup) row(stops, 5).findViewById(R.id.linnerlayout)).getChildCount());

		SERVER.setTime(LocalTime.of(8, 35));
		// At 08:35 the 15-second poll tick brings the nearer bus through and leaves only the one
		// now running past stop 2, 4 stops away.
		idle(Duration.ofSeconds(15));
		await(() -> text(r, R.id.textView1).equals("最近一班车4站;"));
		assertEquals("行", busText(row(stops, 1), R.id.linnerlayout));
		SERVER.setTime(LocalTime.of(8, 36));
		// The refresh button asks at once instead of waiting for the next tick.
		r.findViewById(R.id.btn_refresh).performClick();
		await(() -> text(r, R.id.textView1).equals("最近一班车3站;"));
		assertEquals("", busText(row(stops, 2), R.id.linner_onstation));

		// app in the background: the tick asks nothing; in front again, it asks
		SERVER.setTime(LocalTime.of(8, 40));
		// Robolectric's ActivityManager is made to report the app's process as cached, that is, in
		// the background.
		ActivityManager am = app.getSystemService(ActivityManager.class);
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(am).setProcesses(Collections.singletonList(process));
		idle(Duration.ofSeconds(15));
		// The progress bar stays hidden and the text stays unchanged, so the tick sent no request.
		assertEquals(View.INVISIBLE, r.findViewById(R.id.progressBar).getVisibility());
		assertEquals("最近一班车3站;", text(r, R.id.textView1));
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		idle(Duration.ofSeconds(15));
		// Once the process is reported as foreground again, the next tick asks and the text
		// changes.
		await(() -> !text(r, R.id.textView1).equals("最近一班车3站;"));

		// closed while a request is out: no more polling
		r.findViewById(R.id.btn_refresh).performClick();
		// The screen is destroyed while the refresh request is still out.
		screen.pause().stop().destroy();
		await(() -> r.findViewById(R.id.progressBar).getVisibility() == View.INVISIBLE);
		// Thirty seconds covers two tick periods; the progress bar staying hidden shows that
		// polling stopped.
		idle(Duration.ofSeconds(30));
		assertEquals(View.INVISIBLE, r.findViewById(R.id.progressBar).getVisibility());
	}

	@Test
	public void detours() {
		BusWaitResultActivity r = waiting().get();
		// The detour hint toast appears once the stops and their detour marks have loaded.
		await(() -> ShadowToast.showedToast("点击绕行站点查看绕行原因"));
		ListView stops = (ListView) r.findViewById(R.id.listView_result);
		for (int i = 0; i < 10; i++) {
			TextView name = (TextView) row(stops, i).findViewById(R.id.station_name);
			// Only rows 2 to 4, stops 3 to 5 going up, carry the " (绕)" suffix.
			assertEquals(i >= 2 && i <= 4, name.getText().toString().endsWith(" (绕)"));
		}
		TextView detour = (TextView) row(stops, 3).findViewById(R.id.station_name);
		assertEquals("维多利广场 (绕)", detour.getText().toString());
		// Detour stop names are drawn in dark_gray.
		assertEquals(r.getResources().getColor(R.color.dark_gray), detour.getCurrentTextColor());
		detour.performClick();
		assertEquals("文化路口至万达广场道路施工,临时绕行科技路",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Tapping a detour name shows its reason but does not move the selection off row 5.
		assertSelected(stops, 5);
	}

	@Test
	public void otherDirectionOtherStopAndMap() {
		SERVER.setTime(LocalTime.of(8, 32, 36));
		BusWaitResultActivity r = waiting().get();
		ListView stops = (ListView) r.findViewById(R.id.listView_result);
		// btn_change reverses the direction. 科技路口, stop 6 going up, becomes stop 11 - 6 = 5 going
		// down, which is row 4.
		r.findViewById(R.id.btn_change).performClick();
		assertEquals("3路(开往:卜尔汗图)", text(r, R.id.tv_top));
		assertEquals("工业路东站", text(row(stops, 0), R.id.station_name));
		assertSelected(stops, 4);
		await(() -> text(r, R.id.textView1).equals("最近一班车3站;"));
		assertEquals("", busText(row(stops, 1), R.id.linner_onstation));
		// Going down, the detour marks fall on stops 6 to 8, so row 6 carries one.
		await(() -> text(row(stops, 6), R.id.station_name).endsWith(" (绕)"));

		// Tapping another stop name moves the selection to row 8, and the distances are worked out
		// again from there.
		row(stops, 8).findViewById(R.id.station_name).performClick();
		assertSelected(stops, 8);
		await(() -> text(r, R.id.textView1).equals("最近一班车3站;\n最近二班车7站;"));

		r.findViewById(R.id.btn_map).performClick();
		Intent mapIntent = next(MapDisplayActivity.class);
		// Flag 0 opens the map for this line.
		assertEquals(0, mapIntent.getIntExtra("flag", -1));
		MapDisplayActivity map = Robolectric.buildActivity(MapDisplayActivity.class, mapIntent).setup().get();
		assertEquals("线路-3路", text(map, R.id.tv_title));
		MapView mapView = (MapView) map.findViewById(R.id.mapview);
		List<String> titles = new ArrayList<String>();
		// The titles come from the items field of the second overlay; they include both end stops
		// and the waiting stop, which is prefixed 候车站.
		for (OverlayItem item : ReflectionHelpers.<List<OverlayItem>> getField(mapView.getOverlays().get(1), "items"))
			titles.add(item.getTitle());
		assertTrue(titles.contains("工业路东站") && titles.contains("候车站:青山路口") && titles.contains("卜尔汗图"));
		assertTrue(mapView.getOverlays().get(0) instanceof com.baidu.mapapi.map.RouteOverlay);
		// overlayItems holds one marker per bus: three at 08:32:36, two after the 08:35 tick, with
		// moved points.
		assertEquals(3, buses(map).size());
		String before = points(buses(map));
		SERVER.setTime(LocalTime.of(8, 35));
		idle(Duration.ofSeconds(15));
		await(() -> buses(map).size() == 2);
		assertNotEquals(before, points(buses(map)));
	}

	@Test
	public void perStopActions() {
		BusWaitFragment page = page();
		ListView watched = (ListView) page.getView().findViewById(R.id.listView_buswait);
		ActivityController<BusWaitResultActivity> screen = waiting(page);
		ListView stops = (ListView) screen.get().findViewById(R.id.listView_result);

		// The first get-on alarm is saved under the station name. The same stop again is refused,
		// and four filler rows make five in all, which is the limit.
		row(stops, 5).findViewById(R.id.btn_alarmon).performClick();
		assertEquals("添加上车提醒成功", ShadowToast.getTextOfLatestToast());
		assertEquals("科技路口", db().findAll(AlarmGetonInfo.class).get(0).getStationName());
		row(stops, 5).findViewById(R.id.btn_alarmon).performClick();
		assertEquals("此站点已添加", ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 4; i++) {
			AlarmGetonInfo a = new AlarmGetonInfo();
			a.setStationId("x" + i);
			a.setLineName("1路");
			db().save(a);
		}
		row(stops, 5).findViewById(R.id.btn_alarmon).performClick();
		assertEquals("上车提醒不能超过5个", ShadowToast.getTextOfLatestToast());

		// Adding a get-off alarm also starts AlarmGetoffService.
		row(stops, 5).findViewById(R.id.btn_alarmoff).performClick();
		assertEquals("添加下车提醒成功", ShadowToast.getTextOfLatestToast());
		assertEquals(AlarmGetoffService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		row(stops, 5).findViewById(R.id.btn_alarmoff).performClick();
		assertEquals("此站点已添加", ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 4; i++) {
			AlarmGetoffInfo a = new AlarmGetoffInfo();
			a.setStationId("x" + i);
			a.setStationName("站" + i);
			db().save(a);
		}
		row(stops, 5).findViewById(R.id.btn_alarmoff).performClick();
		assertEquals("下车提醒不能超过5个", ShadowToast.getTextOfLatestToast());

		// Row 5 is already watched. Row 6 must be selected first so that its buttons are in play,
		// and it adds 青山宾馆.
		row(stops, 5).findViewById(R.id.btn_buswaitadd).performClick();
		assertEquals("已添加", ShadowToast.getTextOfLatestToast());
		row(stops, 6).findViewById(R.id.station_name).performClick();
		row(stops, 6).findViewById(R.id.btn_buswaitadd).performClick();
		assertEquals("添加关注成功", ShadowToast.getTextOfLatestToast());
		// Idling runs the reload broadcast, so the page shows both watched stops.
		idle(Duration.ZERO);
		assertEquals(2, watched.getAdapter().getCount());
		assertEquals("候车站点:青山宾馆", text(row(watched, 1), R.id.tv_lineinfo));
		// the limit counts every watched stop
		for (int i = 0; i < 8; i++)
			watch(i);
		row(stops, 7).findViewById(R.id.station_name).performClick();
		row(stops, 7).findViewById(R.id.btn_buswaitadd).performClick();
		assertEquals("候车不能超过10个", ShadowToast.getTextOfLatestToast());
	}

	/** A line with one direction (here 3路 without its way back) shows its stops; 换向 keeps them. */
	@Test
	public void oneDirection() {
		List<Object> dirs = ReflectionHelpers.getField(ReflectionHelpers.getField(SERVER, "net"), "dirs");
		Object back = dirs.remove(5); // 1路, 2路, 3路 up and down, 3路 down the sixth
		// SERVER is shared across tests, so the removed direction is put back whatever the
		// outcome.
		try {
			BusWaitResultActivity r = waiting().get();
			r.findViewById(R.id.btn_change).performClick();
			// With no way back, 换向 keeps the up direction and all 10 of its stops.
			assertEquals("3路(开往:工业路东站)", text(r, R.id.tv_top));
			assertEquals(10, ((ListView) r.findViewById(R.id.listView_result)).getAdapter().getCount());
		} finally {
			dirs.add(5, back);
		}
	}

	/** 换向 before the line is in does nothing; closed while the line loads again, the screen asks nothing more. */
	@Test
	public void notLoaded() {
		BusWaitFragment page = page();
		// Pointing the line URL at /none makes loading the line fail, so the error state is shown.
		ServerURL.url_getLineAll = SERVER.baseUrl() + "/none";
		ActivityController<BusWaitResultActivity> screen = watched(page);
		BusWaitResultActivity r = screen.get();
		View error = ((MultiStateView) r.findViewById(R.id.multiStateView)).getView(MultiStateView.ViewState.ERROR);
		await(() -> error.getVisibility() == View.VISIBLE);
		// 换向 is clicked while no line is loaded.
		r.findViewById(R.id.btn_change).performClick();
		TestServers.point();
		// A click on the error view retries the load, and the screen is destroyed at once. Once
		// HTTP is idle, the bus text is still empty.
		error.performClick();
		screen.destroy();
		TestServers.awaitHttpIdle();
		assertEquals("", text(r, R.id.textView1));
	}

	// ---- helpers ----

	/** The app from its start, bus tab, page 4 (候车). */
	private BusWaitFragment page() {
		MainActivity main = TestServers.startApp();
		BusQueryActivity bus = (BusQueryActivity) main.getLocalActivityManager().getActivity("bus");
		bus.findViewById(R.id.radio4).performClick();
		idle(Duration.ZERO);
		// The fragment is looked up by tag after switching to radio4; idling first lets the
		// transaction commit.
		return (BusWaitFragment) bus.getSupportFragmentManager().findFragmentByTag("BusWaitFragment4");
	}

	/** The watched stop 3路 科技路口 (stop 6, up) opened from the page, its stops loaded. */
	private ActivityController<BusWaitResultActivity> waiting() {
		return waiting(page());
	}

	private ActivityController<BusWaitResultActivity> waiting(BusWaitFragment page) {
		ActivityController<BusWaitResultActivity> c = watched(page);
		// The wait ends once the first live answer fills textView1.
		await(() -> text(c.get(), R.id.textView1).length() > 0);
		return c;
	}

	/** The same, its stops not waited for. */
	private ActivityController<BusWaitResultActivity> watched(BusWaitFragment page) {
		// The watched stop is saved straight into the store; upDate reloads the page list before
		// its first row is clicked.
		BusWaitInfo w = new BusWaitInfo();
		w.setLinename("3路");
		w.setStationName("科技路口");
		w.setStationNum(6);
		w.setEndStationName("工业路东站");
		db().save(w);
		page.upDate();
		ListView watched = (ListView) page.getView().findViewById(R.id.listView_buswait);
		watched.performItemClick(row(watched, 0), 0, 0);
		return open(BusWaitResultActivity.class);
	}

	/**
	 * Filler watched stops on 1路, named 站0, 站1 and so on, count toward the limit of 10.
	 */
	private void watch(int i) {
		BusWaitInfo w = new BusWaitInfo();
		w.setLinename("1路");
		w.setStationName("站" + i);
		w.setEndStationName("包头站");
		db().save(w);
	}

	private FinalDb db() {
		return FinalDb.create(app);
	}

	private Intent next(Class<? extends Activity> cls) {
		// getNextStartedActivity removes the oldest started intent, so calls must follow the
		// clicks in order.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private <T extends Activity> ActivityController<T> open(Class<T> cls) {
		// setup runs the activity through create, start and resume.
		return Robolectric.buildActivity(cls, next(cls)).setup();
	}

	private static void idle(Duration d) {
		// idleFor moves the paused main-looper clock forward and runs every task that falls due,
		// including the poll ticks.
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	private static View row(ListView list, int position) {
		// A null convertView makes the adapter build a fresh row that reflects its current state.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The text of the one bus drawn in a row's container ("行": running as usual). */
	private static String busText(View row, int container) {
		ViewGroup g = (ViewGroup) row.findViewById(container);
		// Each container must hold exactly one bus view.
		assertEquals(1, g.getChildCount());
		return text(g.getChildAt(0), R.id.text);
	}

	/**
	 * Only the selected row shows its button bar, and its name is drawn in background_topbar.
	 */
	private static void assertSelected(ListView stops, int position) {
		for (int i = 0; i < stops.getAdapter().getCount(); i++)
			assertEquals(i == position ? View.VISIBLE : View.GONE, row(stops, i).findViewById(R.id.btn_layout).getVisibility());
		TextView name = (TextView) row(stops, position).findViewById(R.id.station_name);
		assertEquals(stops.getResources().getColor(R.color.background_topbar), name.getCurrentTextColor());
	}

	private static List<OverlayItem> buses(MapDisplayActivity map) {
		// The bus markers are read from the activity's overlayItems field by reflection.
		return ReflectionHelpers.getField(map, "overlayItems");
	}

	private static String points(List<OverlayItem> items) {
		// The coordinates are joined into one string so that two sets of bus positions compare as
		// a whole.
		StringBuilder s = new StringBuilder();
		for (OverlayItem i : items)
			s.append(i.getPoint().getLatitudeE6()).append(',').append(i.getPoint().getLongitudeE6()).append(';');
		return s.toString();
	}
}
