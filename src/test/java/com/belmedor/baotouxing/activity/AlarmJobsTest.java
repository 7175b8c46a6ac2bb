/*
 * Drives the get-on and get-off alarm features through the real screens under Robolectric, with
 * the app's URLs pointing at the loopback server from TestServers. Each test starts the app or a
 * single activity, feeds it clicks and typed text, and then checks toasts, database rows, started
 * services and notifications. Server answers arrive on other threads, so steps wait with
 * TestServers.await, while timed polling is run forward by advancing the main looper's clock.
 * setUp and tearDown reset the shared statics between tests: the alarm manager, the server's time
 * and AppContext.geoPoint.
 */
package com.belmedor.baotouxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.belmedor.baotouxing.AppContext;
import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.TestServers;
import com.belmedor.baotouxing.info.AlarmGetoffInfo;
import com.belmedor.baotouxing.info.AlarmGetonInfo;
import com.belmedor.baotouxing.service.AlarmGetoffService;
import com.belmedor.baotouxing.service.AlarmGetonManager;
import com.belmedor.baotouxing.service.AlarmGetonService;
import com.belmedor.baotouxing.util.ServerURL;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalTime;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Get-on and get-off alarms, from the bus tab's alarm page to the notifications. */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {

	/**
	 * Set again in setUp for each test, because each Robolectric test gets a new Application.
	 */
	private Application app;

	@Before
	public void setUp() {
		// Must run before anything calls AlarmGetonService.getAlarmManager, so that the manager is
		// built for this test's Application and not kept from an earlier one.
		TestServers.newAlarmManager();
		app = RuntimeEnvironment.getApplication();
		TestServers.point();
	}

	@After
	public void tearDown() {
		TestServers.awaitHttpIdle(); // answers to this test's requests land in it, not in the next one
		// Clears the server time that some tests fix, so that later tests see the server's default
		// again.
		TestServers.SERVER.setTime(null);
		// A static field, so it is cleared to keep one test's position from reaching the next.
		AppContext.geoPoint = null;
	}

	// The alarm page of the bus tab opens both lists.
	@Test
	public void alarmPageOpensGetonAndGetoffLists() {
		assertTrue(fromAlarmPage("上车闹铃") instanceof AlarmGetonActivity);
		// The click starts the activity through the Application, so started() reads it from the
		// Application's shadow instead of building it.
		clickText(alarmPage, "下车闹铃");
		assertEquals(AlarmGetoffActivity.class.getName(), started().getComponent().getClassName());
		assertEquals(R.drawable.icon_alarm_geton, icon("上车闹铃"));
		assertEquals(R.drawable.icon_alarm_getoff, icon("下车闹铃"));
	}

	/** The resource of the icon shown in the alarm page's row of this title (0 for none). */
	private int icon(String rowTitle) {
		// Climbs from the title's text view to the first ancestor that holds an R.id.image view,
		// which is taken to be that row.
		View v = find(alarmPage, rowTitle);
		while (v.findViewById(R.id.image) == null)
			v = (View) v.getParent();
		Drawable d = ((ImageView) v.findViewById(R.id.image)).getDrawable();
		// Robolectric records which resource a drawable was loaded from, so the icon can be
		// compared with an R.drawable id.
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	// 青山宾馆 is a stop of 5路 and of 3路: each line, and each direction, adds its own alarm there.
	@Test
	public void getonAlarmsAtASharedStop() {
		Activity list = fromAlarmPage("上车闹铃");
		// The last argument is the stop's row in that line and direction; addGeton asserts that
		// the row is the shared stop before clicking it.
		addGeton(list, "5", false, 3);
		addGeton(list, "3", false, 6);
		addGeton(list, "5", true, 6);
		List<AlarmGetonInfo> saved = FinalDb.create(app).findAll(AlarmGetonInfo.class);
		// Each line and direction gives its own alarm at the same stop, so nothing is refused as a
		// duplicate; the names are expected in the order the alarms were added.
		assertEquals(3, saved.size());
		assertEquals("5路 3路 5路", saved.get(0).getLineName() + " " + saved.get(1).getLineName() + " " + saved.get(2).getLineName());
	}

	private static void addGeton(Activity list, String line, boolean down, int row) {
		// The add button starts the insert screen from the list activity, so its intent is read
		// from the list's shadow and built by hand.
		list.findViewById(R.id.tv_add).performClick();
		Activity insert = Robolectric.buildActivity(AlarmGetonInsertActivity.class, startedFrom(list)).setup().get();
		pickLine(insert, line);
		if (down)
			insert.findViewById(R.id.radio_down).performClick();
		ListView stops = (ListView) insert.findViewById(R.id.listView_result);
		// Checks the stop name before clicking, so a change in stop order fails here and not by
		// saving an alarm somewhere else.
		assertEquals("青山宾馆", rowText(stops, row));
		row(stops, row).performClick();
		assertEquals("添加闹铃成功", ShadowToast.getTextOfLatestToast());
	}

	// Adding a get-on alarm: line suggestions, both directions, a stop row; refusals.
	@Test
	public void addGetonAlarm() {
		// Fixes the server clock so that the answer for the first stop is a bus there, as the poll
		// below expects.
		TestServers.SERVER.setTime(LocalTime.of(6, 0));
		Activity list = fromAlarmPage("上车闹铃");
		list.findViewById(R.id.tv_add).performClick();
		Activity insert = Robolectric.buildActivity(AlarmGetonInsertActivity.class, startedFrom(list)).setup().get();
		pickLine(insert, "1");
		ListView stops = (ListView) insert.findViewById(R.id.listView_result);
		assertEquals("西河楞", rowText(stops, 0));
		insert.findViewById(R.id.radio_down).performClick();
		assertEquals("包头站", rowText(stops, 0));
		row(stops, 0).performClick();
		assertEquals("添加闹铃成功", ShadowToast.getTextOfLatestToast());
		AlarmGetonManager manager = AlarmGetonService.getAlarmManager(app);
		assertEquals(1, manager.getAlarmGetonInfoListCount());
		AlarmGetonInfo added = manager.getAlarmGetonInfo(0);
		assertEquals("包头站", added.getStationName());
		// The assertions fix the encoding: the down direction is stored as 1 and the first stop as
		// station number 1.
		assertEquals(1, (int) added.getIsUpDown());
		assertEquals(1, (int) added.getStationNum());
		assertEquals(1, FinalDb.create(app).findAll(AlarmGetonInfo.class).size());
		// polled at once: the 06:00 bus stands at that first stop
		TestServers.await(() -> !notes().isEmpty());
		assertEquals("包头站车到了", notes().get(0).extras.getString(Notification.EXTRA_TEXT));
		// The insert screen finishes on a delay, so advancing the looper clock by 1 s has to run
		// that step.
		idleFor(1);
		assertTrue(insert.isFinishing());

		// The stop rows stay usable after the finish, so clicking the same stop again shows the
		// refusal for a duplicate.
		row(stops, 0).performClick();
		assertEquals("此站点已添加", ShadowToast.getTextOfLatestToast());
		// Adds four more alarms through the manager to reach five in all (the one added above plus
		// four), bypassing the screen.
		for (int i = 0; i < 4; i++)
			manager.addNewAlarm(geton("x" + i, "名" + i));
		// The sixth is refused before saving, so the database still holds five.
		row(stops, 2).performClick();
		assertEquals("上车提醒不能超过5个", ShadowToast.getTextOfLatestToast());
		assertEquals(5, FinalDb.create(app).findAll(AlarmGetonInfo.class).size());
	}

	// The get-on list: switch, stops ahead, time window, delete.
	@Test
	public void getonListEditsAlarm() {
		AlarmGetonManager manager = AlarmGetonService.getAlarmManager(app);
		// Added before the list opens, so the list shows one row and hides the empty image.
		manager.addNewAlarm(geton("1003", "昆区政府"));
		Activity list = fromAlarmPage("上车闹铃");
		ListView lv = (ListView) list.findViewById(R.id.lv_alarm);
		// row() builds a new row view from the adapter; later checks call row(lv, 0) again to read
		// text after the adapter's data has changed.
		View row = row(lv, 0);
		assertEquals(View.GONE, list.findViewById(R.id.image_empty).getVisibility());
		AlarmGetonInfo info = manager.getAlarmGetonInfo(0);

		row.findViewById(R.id.btn_switch).performClick();
		assertEquals("关闭闹铃", ShadowToast.getTextOfLatestToast());
		assertFalse(FinalDb.create(app).findById("1003", AlarmGetonInfo.class).getAlarmSwitch());
		row.findViewById(R.id.btn_switch).performClick();
		assertEquals("开启闹铃", ShadowToast.getTextOfLatestToast());
		assertTrue(FinalDb.create(app).findById("1003", AlarmGetonInfo.class).getAlarmSwitch());

		row.findViewById(R.id.tv_stationcount_select_layout).performClick();
		Dialog counts = ShadowDialog.getLatestDialog();
		ListView options = (ListView) counts.findViewById(R.id.dialog_simplelist_list);
		assertEquals(5, options.getAdapter().getCount());
		// Item index 2 gives a count of 3, so the option at index i stands for i + 1 stops ahead.
		options.performItemClick(null, 2, 2);
		assertEquals(3, (int) info.getStationCount());
		assertEquals("提前提醒:3站", text(row(lv, 0), R.id.tv_stationcount_select));

		row.findViewById(R.id.tv_time_select_layout).performClick();
		Dialog window = ShadowDialog.getLatestDialog();
		// A start of 09:00 after an end of 07:30 is refused with a toast and the dialog stays open
		// for correction.
		setTime(window, R.id.timePicker1, 9, 0);
		setTime(window, R.id.timePicker2, 7, 30);
		window.findViewById(R.id.dialog_generic_btn_button1).performClick();
		assertEquals("起始时间需小于结束时间", ShadowToast.getTextOfLatestToast());
		assertTrue(window.isShowing());
		// Only the start changes; the end stays at 07:30, so the window becomes 07:05 to 07:30 and
		// the dialog closes.
		setTime(window, R.id.timePicker1, 7, 5);
		window.findViewById(R.id.dialog_generic_btn_button1).performClick();
		assertFalse(window.isShowing());
		assertEquals("07:05-07:30", text(row(lv, 0), R.id.tv_time_select));

		row(lv, 0).findViewById(R.id.tv_delete).performClick();
		// Deleting asks first; button1 confirms, which removes the alarm from the manager and from
		// the database.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_generic_btn_button1).performClick();
		assertEquals(0, manager.getAlarmGetonInfoListCount());
		assertTrue(FinalDb.create(app).findAll(AlarmGetonInfo.class).isEmpty());
		assertEquals(View.VISIBLE, list.findViewById(R.id.image_empty).getVisibility());
	}

	// Get-on polling: url_naoling every 15 s inside the window; "1" → 候车提醒 and the alarm stops.
	@Test
	public void getonPollingNotifies() {
		AlarmGetonManager manager = AlarmGetonService.getAlarmManager(app);
		TestServers.SERVER.setTime(LocalTime.of(6, 0));
		AlarmGetonInfo alarm = geton("1003", "昆区政府");
		alarm.setLineName("1路");
		alarm.setIsUpDown(0);
		alarm.setStationNum(3);
		manager.addNewAlarm(alarm);
		// At 06:00 the server answers that no bus is there, and the alarm queues message 0 as its
		// next poll.
		TestServers.await(() -> alarm.getHandler().hasMessages(0)); // answered "0": asks again in 15 s
		assertTrue(notes().isEmpty());
		// Moving the server clock makes the next answer say the bus has arrived; idleFor(15) runs
		// the looper forward to that queued poll.
		TestServers.SERVER.setTime(LocalTime.of(6, 4));
		idleFor(15);
		TestServers.await(() -> !notes().isEmpty());
		Notification n = notes().get(0);
		assertEquals("候车提醒", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("昆区政府车到了", n.extras.getString(Notification.EXTRA_TEXT));
		// The notification sound is the app's raw alarm resource, so its URI ends with that
		// resource id.
		assertTrue(n.sound.toString().endsWith("/" + R.raw.alarm));
		// A notified alarm is switched off both in memory and in the database, so it does not ring
		// again.
		assertFalse(alarm.getAlarmSwitch());
		assertFalse(FinalDb.create(app).findById("1003", AlarmGetonInfo.class).getAlarmSwitch());

		// Outside its window an alarm asks nothing, though a bus is there.
		AlarmGetonInfo late = geton("1004", "包百大楼");
		late.setLineName("1路");
		late.setIsUpDown(0);
		late.setStationNum(3);
		// Chooses a window that leaves out the current wall-clock time: before noon it is 23:00 to
		// 23:59, otherwise 00:00 to 01:00.
		boolean morning = new SimpleDateFormat("HH:mm").format(new Date()).compareTo("12:00") < 0;
		late.setStartTime(morning ? "23:00" : "00:00");
		late.setEndTime(morning ? "23:59" : "01:00");
		manager.addNewAlarm(late);
		// 31 s covers two 15 s poll periods; the alarm keeps a poll queued but asks nothing, so
		// the count stays at the one earlier notification.
		idleFor(31);
		assertTrue(late.getHandler().hasMessages(0));
		assertEquals(1, notes().size());
		assertTrue(late.getAlarmSwitch());
	}

	// Adding get-off alarms by station and by line through the pop-up; refusals.
	@Test
	public void addGetoffAlarms() {
		Activity list = fromAlarmPage("下车闹铃");
		list.findViewById(R.id.tv_add).performClick();
		// The add button here opens a popup with two choices instead of starting a screen
		// directly.
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.dialog_chat_addbystation).performClick();
		Intent byStation = startedFrom(list);
		// type 1 is adding by station and type 2 (below) by line; the insert screen reads this
		// extra. Typing a name next starts the station search without choosing a suggestion.
		assertEquals(1, byStation.getIntExtra("type", 0));
		Activity insert = Robolectric.buildActivity(AlarmGetoffInsertActivity.class, byStation).setup().get();
		((TextView) insert.findViewById(R.id.et_inputLine)).setText("阿尔丁");
		ListView stops = (ListView) insert.findViewById(R.id.listView_result);
		// The search answer comes from another thread, so the list is awaited until it has rows.
		TestServers.await(() -> stops.getAdapter() != null && stops.getAdapter().getCount() > 0);
		assertEquals("阿尔丁广场", rowText(stops, 0));
		row(stops, 0).performClick();
		assertEquals("添加闹铃成功", ShadowToast.getTextOfLatestToast());
		// Adding a get-off alarm starts AlarmGetoffService.
		assertEquals(AlarmGetoffService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		row(stops, 0).performClick();
		assertEquals("此站点已添加", ShadowToast.getTextOfLatestToast());

		list.findViewById(R.id.tv_add).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.dialog_chat_addbyline).performClick();
		Intent byLine = startedFrom(list);
		assertEquals(2, byLine.getIntExtra("type", 0));
		insert = Robolectric.buildActivity(AlarmGetoffInsertActivity.class, byLine).setup().get();
		pickLine(insert, "2");
		ListView lineStops = (ListView) insert.findViewById(R.id.listView_result);
		assertEquals("北沙梁", rowText(lineStops, 0));
		insert.findViewById(R.id.radio_down).performClick();
		assertEquals("九原区政府", rowText(lineStops, 0));
		// Together with the one station alarm above, four more make five, so the fifth row of the
		// line is refused.
		for (int i = 0; i < 4; i++) {
			row(lineStops, i).performClick();
			assertEquals("添加闹铃成功", ShadowToast.getTextOfLatestToast());
		}
		row(lineStops, 4).performClick();
		assertEquals("下车提醒不能超过5个", ShadowToast.getTextOfLatestToast());
		assertEquals(5, FinalDb.create(app).findAll(AlarmGetoffInfo.class).size());
	}

	// The get-off list: distance to here, switch, distance choice, delete.
	@Test
	public void getoffListEditsAlarm() {
		FinalDb db = FinalDb.create(app);
		// The station is saved straight to the database before the list opens, so the list loads
		// it from there.
		db.save(getoff("1008", "阿尔丁广场", 40.6400, 109.8600));
		Activity list = fromAlarmPage("下车闹铃");
		// 0.0118 degrees east at this latitude is about 0.0118 × 84.5 km ≈ 1 km, so the shown
		// distance is expected between 990 and 1009 m; idleFor(1) lets the list read the new
		// position.
		AppContext.geoPoint = here(40.6400, 109.8600 + 0.0118);
		idleFor(1);
		ListView lv = (ListView) list.findViewById(R.id.lv_alarm);
		View row = row(lv, 0);
		assertEquals("阿尔丁广场", text(row, R.id.tv_option));
		assertTrue(text(row, R.id.tv_distance), text(row, R.id.tv_distance).matches("距离:(99\\d|100\\d)米"));
		assertEquals(View.GONE, list.findViewById(R.id.image_empty).getVisibility());

		row.findViewById(R.id.btn_switch).performClick();
		assertEquals("关闭闹铃", ShadowToast.getTextOfLatestToast());
		// Get-off alarms keep their switch as the string "true" or "false", not as a boolean.
		assertEquals("false", db.findById("1008", AlarmGetoffInfo.class).getAlarmSwitch());
		assertEquals(AlarmGetoffService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		row.findViewById(R.id.tv_distance_select_layout).performClick();
		ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simplelist_list);
		// Option index 2 is a distance of 1500 m, saved as a string.
		options.performItemClick(null, 2, 2);
		assertEquals("1500", db.findById("1008", AlarmGetoffInfo.class).getDistance());
		assertEquals("提醒距离: 1500米", text(row(lv, 0), R.id.tv_distance_select));

		row(lv, 0).findViewById(R.id.tv_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_generic_btn_button1).performClick();
		assertTrue(db.findAll(AlarmGetoffInfo.class).isEmpty());
		assertEquals(View.VISIBLE, list.findViewById(R.id.image_empty).getVisibility());
	}

	// The get-off service: within the distance → 到站提醒 and the alarm is switched off.
	@Test
	public void getoffServiceNotifiesWhenNear() {
		FinalDb db = FinalDb.create(app);
		db.save(getoff("1008", "阿尔丁广场", 40.6400, 109.8600));
		// 0.0150 degrees is about 1.27 km, outside the 1000 m alarm distance, so ten seconds of
		// checks notify nothing.
		AppContext.geoPoint = here(40.6400, 109.8600 + 0.0150);
		Robolectric.buildService(AlarmGetoffService.class).create().startCommand(0, 1);
		idleFor(10);
		assertTrue(notes().isEmpty());
		// 0.0060 degrees is about 0.5 km, inside the distance, so the next check notifies.
		AppContext.geoPoint = here(40.6400, 109.8600 + 0.0060);
		idleFor(5);
		Notification n = notes().get(0);
		assertEquals("到站提醒", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("阿尔丁广场到了", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("false", db.findById("1008", AlarmGetoffInfo.class).getAlarmSwitch());
		// The alarm is now switched off, so further checks do not notify again.
		idleFor(5);
		assertEquals(1, notes().size());
		// A destroyed service asks no more.
		db.save(getoff("1009", "阿尔丁广场", 40.6400, 109.8600));
		// The second station would be in range at once, so a notification after destroy would mean
		// the service kept checking.
		Robolectric.buildService(AlarmGetoffService.class).create().startCommand(0, 1).destroy();
		idleFor(5);
		assertEquals(1, notes().size());
	}

	// An answer landing after its alarm was removed or stopped neither notifies nor asks again.
	@Test
	public void getonAnswerAfterRemoveOrStop() throws InterruptedException {
		AlarmGetonManager manager = AlarmGetonService.getAlarmManager(app);
		TestServers.SERVER.setTime(LocalTime.of(6, 4)); // the answer is "1"
		for (int i = 0; i < 2; i++) {
			AlarmGetonInfo a = geton("1003", "昆区政府");
			a.setLineName("1路");
			a.setStationNum(3);
			manager.addNewAlarm(a);
			// Runs the looper once so that the alarm's first request is sent before it is removed
			// or stopped.
			idle(); // the request is out
			// The first pass removes the alarm and the second only stops it; both must ignore the
			// late answer.
			if (i == 0)
				manager.removeAlarm(a);
			else
				manager.stopAlarm(a);
			for (int t = 0; t < 500 && shadowOf(Looper.getMainLooper()).isIdle(); t++)
				Thread.sleep(20); // until the answer is posted
			// Shows that the answer did arrive, so the checks below test how it is handled and not
			// its absence.
			assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
			idle();
			assertTrue(notes().isEmpty());
			// No further poll is queued for an alarm that is gone or stopped.
			assertFalse(a.getHandler().hasMessages(0));
		}
	}

	// A station search answered by a page that is not JSON says so.
	@Test
	public void getoffStationSearchNotJson() {
		// Points the station search at a page that does not answer with JSON, which should show
		// the data_error toast.
		ServerURL.url_getStationLikeMore = TestServers.SERVER.baseUrl() + "/WifiMobileLbs/lbs/portal!toRecommend.action";
		Activity insert = Robolectric.buildActivity(AlarmGetoffInsertActivity.class, new Intent().putExtra("type", 1)).setup().get();
		((TextView) insert.findViewById(R.id.et_inputLine)).setText("阿尔丁");
		TestServers.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.data_error), ShadowToast.getTextOfLatestToast());
	}

	// Another line loaded (refresh) while the second direction is checked shows its first direction.
	@Test
	public void anotherLineShowsItsFirstDirection() {
		anotherLine(Robolectric.buildActivity(AlarmGetonInsertActivity.class).setup().get());
		// The get-off insert screen needs type 2 for the line mode that the helper drives.
		anotherLine(Robolectric.buildActivity(AlarmGetoffInsertActivity.class, new Intent().putExtra("type", 2)).setup().get());
	}

	private static void anotherLine(Activity insert) {
		pickLine(insert, "1");
		// With the down direction checked, the typed line is loaded by refresh instead of through
		// a suggestion.
		insert.findViewById(R.id.radio_down).performClick();
		((TextView) insert.findViewById(R.id.et_inputLine)).setText("2路");
		insert.findViewById(R.id.btn_refresh).performClick();
		ListView stops = (ListView) insert.findViewById(R.id.listView_result);
		TestServers.await(() -> stops.getAdapter() != null);
		insert.findViewById(R.id.radio_down).performClick();
		assertEquals("九原区政府", rowText(stops, 0));
	}

	// ---- helpers ----

	private View alarmPage;

	/** Starts the app, opens the bus tab's alarm page and from it the list of this row. */
	private Activity fromAlarmPage(String rowTitle) {
		// Each call starts a new app; the bus tab is reached through its LocalActivityManager id.
		MainActivity main = TestServers.startApp();
		Activity bus = main.getLocalActivityManager().getActivity("bus");
		bus.findViewById(R.id.radio3).performClick();
		idle();
		// Kept for icon() and clickText() calls made later in the same test.
		alarmPage = bus.findViewById(R.id.tableView_myalarm);
		clickText(alarmPage, rowTitle);
		Intent intent = started();
		// The started intent decides which list screen to build, since either row may have been
		// clicked.
		Class<? extends Activity> screen = intent.getComponent().getClassName().equals(AlarmGetonActivity.class.getName())
				? AlarmGetonActivity.class : AlarmGetoffActivity.class;
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Advances the main looper's clock, running the delayed messages that fall due within that
	 * time, such as polls and timed checks.
	 */
	private static void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * Reads starts made through the Application; each call takes the next recorded start, so every
	 * start is read only once.
	 */
	private Intent started() {
		return shadowOf(app).getNextStartedActivity();
	}

	private static Intent startedFrom(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private List<Notification> notes() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** Types a line name, waits for the suggestions, picks the first one and waits for its stops. */
	private static void pickLine(Activity insert, String typed) {
		// Both waits are needed because suggestions and stops come back on other threads; the
		// first suggestion is picked by calling the item listener directly.
		AutoCompleteTextView box = (AutoCompleteTextView) insert.findViewById(R.id.et_inputLine);
		box.setText(typed);
		TestServers.await(() -> box.getAdapter() != null && box.getAdapter().getCount() > 0);
		box.getOnItemClickListener().onItemClick(null, null, 0, 0);
		ListView stops = (ListView) insert.findViewById(R.id.listView_result);
		TestServers.await(() -> stops.getAdapter() != null && stops.getAdapter().getCount() > 0);
	}

	private static View row(ListView lv, int i) {
		// A null convert view makes the adapter build a new row, whose click listeners are the
		// ones the adapter sets.
		return lv.getAdapter().getView(i, null, lv);
	}

	private static String rowText(ListView lv, int i) {
		return text(row(lv, i), R.id.textView1);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void setTime(Dialog d, int id, int h, int m) {
		TimePicker p = (TimePicker) d.findViewById(id);
		p.setCurrentHour(h);
		p.setCurrentMinute(m);
	}

	/** Clicks the nearest clickable ancestor of the text view showing this text. */
	private static void clickText(View root, String s) {
		View v = find(root, s);
		assertNotNull(s, v);
		// Climbs to the first ancestor with a click listener; a text that no clickable view
		// contains ends in a NullPointerException at the root.
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
	}

	/**
	 * Depth-first over the children in order, so the first matching text view wins.
	 */
	private static View find(View v, String s) {
		if (v instanceof TextView && s.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), s);
				if (f != null)
					return f;
			}
		return null;
	}

	/**
	 * Whole-day window and switch on, so an alarm added through the manager starts polling at once
	 * unless the test changes it.
	 */
	private static AlarmGetonInfo geton(String id, String name) {
		AlarmGetonInfo a = new AlarmGetonInfo();
		a.setStationId(id);
		a.setStationName(name);
		a.setLineName("9路");
		a.setIsUpDown(0);
		a.setStationNum(1);
		a.setStationCount(1);
		a.setOrientationInfo("终点");
		a.setStartTime("00:00");
		a.setEndTime("23:59");
		a.setAlarmSwitch(true);
		return a;
	}

	/**
	 * Coordinates, distance and switch are stored as strings; the default distance is 1000 m.
	 */
	private static AlarmGetoffInfo getoff(String id, String name, double lat, double lng) {
		AlarmGetoffInfo a = new AlarmGetoffInfo();
		a.setStationId(id);
		a.setStationName(name);
		a.setLat(lat + "");
		a.setLng(lng + "");
		a.setDistance("1000");
		a.setAlarmSwitch("true");
		return a;
	}

	/** A position east of a WGS-84 point, as the location stand-in puts it into AppContext (BD-09). */
	private static GeoPoint here(double lat, double lng) {
		// Scales degrees to the integer micro-degrees that GeoPoint takes, truncating, then
		// converts to BD-09 as AppContext holds positions.
		return com.baidu.mapapi.utils.CoordinateConvert.fromWgs84ToBaidu(new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6)));
	}
}
