/*
 * Robolectric tests cover the main screen: tab switching through the footbar and the
 * mainBroadcast, the header buttons, the update check, the channel news and notices, the settings
 * rows, the recommend page, location and alarms restored at start. Each test starts the app with
 * TestServers.startApp, clicks views, follows the activities started, in queue order, through next
 * and open, and waits with TestServers.await for answers from the shared server. reset clears the
 * static geoPoint and the location property. restore waits for HTTP to go idle before putting back
 * the server version and time, so late answers cannot spill into the next test.
 */
package com.belmedor.baotouxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belmedor.baotouxing.AppContext;
import com.belmedor.baotouxing.AppStart;
import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.TestServers;
import com.belmedor.baotouxing.base.BaseDialog;
import com.belmedor.baotouxing.info.AlarmGetoffInfo;
import com.belmedor.baotouxing.info.AlarmGetonInfo;
import com.belmedor.baotouxing.info.News;
import com.belmedor.baotouxing.service.AlarmGetoffService;
import com.belmedor.baotouxing.user.LoginActivity;
import com.belmedor.baotouxing.user.MoreNoticeActivity;
import com.belmedor.baotouxing.user.NoticeInfoActivity;
import com.belmedor.baotouxing.user.PcenterActivity;
import com.belmedor.baotouxing.util.Constants;
import com.belmedor.baotouxing.util.HttpUtils;
import com.belmedor.baotouxing.util.SPUtils;
import com.belmedor.baotouxing.util.ServerURL;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen, its tabs, header, channel, settings, recommend tab, location and saved alarms. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	@Before
	public void reset() {
		// AppContext.geoPoint is static and outlives each test, so it is cleared to keep a fix
		// from an earlier test out of this one.
		AppContext.geoPoint = null;
		System.clearProperty("baotouxing.location");
	}

	@After
	public void restore() {
		TestServers.awaitHttpIdle(); // answers to this test's requests land in it, not in the next one
		System.clearProperty("baotouxing.location");
		// Version 1.0 is put back, so a 2.0 set by one test does not bring the update dialog into
		// the next.
		TestServers.SERVER.setVersion("1.0");
		TestServers.SERVER.setTime(null);
		TestServers.point();
	}

	private static Intent next() {
		// The oldest started-activity intent is removed from the queue.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void assertOpens(Class<?> cls, Intent intent) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		assertOpens(cls, intent);
		// The target class is checked before the activity is built and taken through setup.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void idle() {
		// idle runs only the tasks already due and leaves the looper clock where it is.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens on the bus tab with header and footbar; the footbar and mainBroadcast switch tabs. */
	@Test
	public void homeTabsFollowFootbarAndBroadcast() {
		MainActivity main = TestServers.startApp();
		View header = main.findViewById(R.id.include1), banner = main.findViewById(R.id.slidingPlayViewLayout);
		RadioGroup footbar = main.findViewById(R.id.radioGroup);
		// The app opens on the bus tab, with the header and the footbar shown.
		assertEquals("bus", AppContext.tabhost.getCurrentTabTag());
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof BusQueryActivity);
		assertTrue(header.isShown() && footbar.isShown());
		assertEquals(R.id.main_footbar_bus, footbar.getCheckedRadioButtonId());

		footbar.check(R.id.main_footbar_channel);
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof ChannelActivity);
		footbar.check(R.id.main_footbar_around);
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof RoundActivity);
		assertTrue(header.isShown() && banner.getVisibility() == View.VISIBLE);
		footbar.check(R.id.main_footbar_recommend);
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof RecommendActivity);
		// The recommend tab hides both the header and the banner.
		assertEquals(View.GONE, header.getVisibility());
		assertEquals(View.GONE, banner.getVisibility());

		// The broadcast's currenttab extra picks the tab: 1 selects bus and 3 selects recommend,
		// and the footbar check follows.
		main.sendBroadcast(new Intent(Constants.mainBroadcast).putExtra("currenttab", 1));
		idle();
		assertEquals("bus", AppContext.tabhost.getCurrentTabTag());
		assertEquals(R.id.main_footbar_bus, footbar.getCheckedRadioButtonId());
		assertTrue(header.isShown());
		main.sendBroadcast(new Intent(Constants.mainBroadcast).putExtra("currenttab", 3));
		idle();
		assertEquals("recommend", AppContext.tabhost.getCurrentTabTag());
		assertEquals(R.id.main_footbar_recommend, footbar.getCheckedRadioButtonId());
		assertEquals(View.GONE, header.getVisibility());
	}

	/** A newer portal version brings the update dialog with its link; the same version shows nothing. */
	@Test
	public void updateCheckOffersOnlyANewerVersion() {
		TestServers.startApp();
		boolean[] answered = { false };
		// The test makes its own post to url_update. Waiting for it and then for HTTP to go idle
		// means the app's own check has finished against version 1.0 and shown nothing.
		HttpUtils.getSington(RuntimeEnvironment.getApplication()).post(ServerURL.url_update, null, new HttpUtils.ResultCallBack() {
			@Override
			public void onSuccess(Object t) {
				answered[0] = true;
			}
		});
		TestServers.await(() -> answered[0]);
		TestServers.awaitHttpIdle(); // the app's own check too, before the version changes
		assertNull(ShadowDialog.getLatestDialog());

		// A newer server version brings the update dialog on the next start.
		TestServers.SERVER.setVersion("2.0");
		TestServers.startApp();
		TestServers.await(() -> ShadowDialog.getLatestDialog() instanceof BaseDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("版本升级", ((TextView) dialog.findViewById(R.id.dialog_generic_htv_title)).getText().toString());
		// Button1 opens the recommend page with ACTION_VIEW and closes the dialog.
		dialog.findViewById(R.id.dialog_generic_btn_button1).performClick();
		Intent view = next();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(TestServers.SERVER.baseUrl() + "/WifiMobileLbs/lbs/portal!toRecommend.action", view.getDataString());
		assertFalse(dialog.isShowing());
	}

	/** Help, personal centre, WiFi label (login or portal page) and settings from the header. */
	@Test
	public void headerOpensItsScreens() {
		MainActivity main = TestServers.startApp();
		main.findViewById(R.id.tv_help).performClick();
		open(HelpActivity.class, next());
		main.findViewById(R.id.iv_pcenter).performClick();
		assertOpens(PcenterActivity.class, next());
		main.findViewById(R.id.tv_iswifi).performClick();
		// With no login_state the WiFi label opens login. Once login_state is true, it opens the
		// portal preview page in WebActivity.
		assertOpens(LoginActivity.class, next());
		SPUtils.put(main, "login_state", true);
		main.findViewById(R.id.tv_iswifi).performClick();
		Intent web = next();
		assertOpens(WebActivity.class, web);
		assertEquals("连接WiFi", web.getStringExtra("title"));
		assertTrue(web.getStringExtra("url").contains("templateManage!toPreview.action"));
		assertTrue(main.findViewById(R.id.btnSetting).isShown());
		main.findViewById(R.id.btnSetting).performClick();
		open(SettingActivity.class, next());
	}

	/** The channel tab lists the portal's top news; a row opens its notice page; "more" lists all notices. */
	@Test
	public void channelListsNewsAndOpensNotices() {
		MainActivity main = TestServers.startApp();
		((RadioGroup) main.findViewById(R.id.radioGroup)).check(R.id.main_footbar_channel);
		ChannelActivity channel = (ChannelActivity) main.getLocalActivityManager().getActivity("channel");
		ListView list = channel.findViewById(R.id.listView);
		TestServers.await(() -> list.getAdapter() != null);
		// The channel lists five top news items, and row 0 opens the notice with id 6.
		assertEquals(5, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		NoticeInfoActivity notice = open(NoticeInfoActivity.class, next());
		String title = ((TextView) notice.findViewById(R.id.tv_notice_title)).getText().toString();
		assertEquals("端午节公交正常运营", title);
		assertEquals(TestServers.SERVER.baseUrl() + "/WifiMobileLbs/lbs/portal!toNotice.action?id=6",
				shadowOf((WebView) notice.findViewById(R.id.wv_notice)).getLastLoadedUrl());

		channel.findViewById(R.id.tv_more).performClick();
		MoreNoticeActivity more = open(MoreNoticeActivity.class, next());
		ListView all = more.findViewById(R.id.lv_more_notices);
		TestServers.await(() -> all.getAdapter() != null);
		// The "more" screen lists all six notices; the last one opens the page that matches its
		// own id.
		assertEquals(6, all.getAdapter().getCount());
		// a notice opened from there loads its page too
		News last = (News) all.getAdapter().getItem(5);
		all.performItemClick(null, 5, 5);
		NoticeInfoActivity page = open(NoticeInfoActivity.class, next());
		assertEquals(TestServers.SERVER.baseUrl() + "/WifiMobileLbs/lbs/portal!toNotice.action?id=" + last.getId(),
				shadowOf((WebView) page.findViewById(R.id.wv_notice)).getLastLoadedUrl());
	}

	/** The settings rows: version check, feedback, about, share. */
	@Test
	public void settingsRowsWork() {
		MainActivity main = TestServers.startApp();
		main.findViewById(R.id.btnSetting).performClick();
		SettingActivity setting = open(SettingActivity.class, next());
		List<View> rows = new ArrayList<>();
		rows(setting.findViewById(R.id.tableView_about), rows);
		// rows gathers the itemContainer views depth-first in layout order: update, feedback,
		// about, share.
		assertEquals(4, rows.size());

		rows.get(0).performClick();
		TestServers.await(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		TestServers.awaitHttpIdle(); // the home screen's check, else it may bring the dialog awaited next
		TestServers.SERVER.setVersion("2.0");
		rows.get(0).performClick();
		TestServers.await(() -> ShadowDialog.getLatestDialog() instanceof BaseDialog);
		ShadowDialog.getLatestDialog().dismiss();
		String update = ServerURL.url_update;
		// Port 1 on loopback refuses the connection, which gives the error toast. The finally
		// block puts the URL back.
		ServerURL.url_update = "http://127.0.0.1:1/WifiMobileLbs/lbs/portal!getApp.action";
		try {
			rows.get(0).performClick();
			TestServers.await(() -> "网络链接错误,检查更新失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			ServerURL.url_update = update;
		}

		rows.get(1).performClick();
		FeedBackActivity feedback = open(FeedBackActivity.class, next());
		feedback.findViewById(R.id.tv_submit).performClick();
		// Submitting with empty content is refused before any request is sent.
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.et_name)).setText("王明");
		((EditText) feedback.findViewById(R.id.et_phone)).setText("13800000000");
		((EditText) feedback.findViewById(R.id.et_content)).setText("希望增加夜班线路");
		feedback.findViewById(R.id.tv_submit).performClick();
		TestServers.await(feedback::isFinishing);
		assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
		// The last feedback the server recorded carries the three fields as they were typed.
		assertEquals(java.util.Map.of("name", "王明", "phone", "13800000000", "content", "希望增加夜班线路"),
				TestServers.SERVER.feedback().get(TestServers.SERVER.feedback().size() - 1));

		rows.get(2).performClick();
		assertEquals("关于", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		rows.get(3).performClick();
		Intent chooser = next();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The share row wraps a text intent with the download link in a chooser.
		assertEquals("爱出行下载链接" + Constants.DOWN_URL, share.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Versions compare as numbers (1.10 is after 1.9) at start and in settings; an answer that is not JSON fails the check. */
	@Test
	public void updateCheckComparesVersionsAsNumbers() {
		Context app = RuntimeEnvironment.getApplication();
		// The installed version is 1.9 and the server's is 1.10. Compared part by part as numbers,
		// 10 is greater than 9, so the dialog must show; as plain text, "1.10" would sort before
		// "1.9".
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
		TestServers.SERVER.setVersion("1.10");
		MainActivity main = TestServers.startApp();
		TestServers.await(() -> ShadowDialog.getLatestDialog() instanceof BaseDialog);
		ShadowDialog.getLatestDialog().dismiss();
		main.findViewById(R.id.btnSetting).performClick();
		SettingActivity setting = open(SettingActivity.class, next());
		List<View> rows = new ArrayList<>();
		rows(setting.findViewById(R.id.tableView_about), rows);
		rows.get(0).performClick();
		TestServers.await(() -> ShadowDialog.getLatestDialog() instanceof BaseDialog && ShadowDialog.getLatestDialog().isShowing());

		// The recommend URL answers with HTML, so the update check fails with the error toast.
		ServerURL.url_update = ServerURL.url_tuijian; // an HTML page
		rows.get(0).performClick();
		TestServers.await(() -> "网络链接错误,检查更新失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** An empty news answer leaves the channel list empty. */
	@Test
	public void channelTakesAnEmptyNewsAnswer() throws IOException {
		// Port 0 lets the system pick a free port. The handler answers 200 with length -1, which
		// means no body.
		HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		empty.createContext("/", ex -> {
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		empty.start();
		try {
			MainActivity main = TestServers.startApp();
			// The news URL is changed after start but before the channel tab is selected.
			ServerURL.url_getTopFiveNews = "http://127.0.0.1:" + empty.getAddress().getPort() + "/";
			((RadioGroup) main.findViewById(R.id.radioGroup)).check(R.id.main_footbar_channel);
			TestServers.awaitHttpIdle();
			// An empty answer leaves the list without an adapter.
			assertNull(((ListView) main.getLocalActivityManager().getActivity("channel").findViewById(R.id.listView)).getAdapter());
		} finally {
			empty.stop(0);
		}
	}

	private static void rows(View view, List<View> rows) {
		// Once a row is found the search stops there, and it descends only into other view groups.
		if (view.getId() == R.id.itemContainer) {
			rows.add(view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				rows(((ViewGroup) view).getChildAt(i), rows);
			}
		}
	}

	/** The recommend tab loads the portal's recommend page; the stand-in's fix lands in AppContext.geoPoint. */
	@Test
	public void recommendPageAndLocationFix() {
		MainActivity main = TestServers.startApp();
		idle();
		// With no location property, a start obtains no fix.
		assertNull(AppContext.geoPoint);
		((RadioGroup) main.findViewById(R.id.radioGroup)).check(R.id.main_footbar_recommend);
		WebView web = main.getLocalActivityManager().getActivity("recommend").findViewById(R.id.webView1);
		assertEquals(TestServers.SERVER.baseUrl() + "/WifiMobileLbs/lbs/portal!toRecommend.action", shadowOf(web).getLastLoadedUrl());

		System.setProperty("baotouxing.location", AppStart.HERE);
		TestServers.startApp();
		TestServers.await(() -> AppContext.geoPoint != null);
		// The fix is stored in micro-degrees, as getLatitudeE6 and getLongitudeE6 read it.
		assertEquals(40663600, AppContext.geoPoint.getLatitudeE6());
		assertEquals(109850600, AppContext.geoPoint.getLongitudeE6());
	}

	/** Alarms saved earlier are reopened at start: get-on alarms poll, the get-off service starts. */
	@Test
	public void savedAlarmsReopenAtStart() {
		Context app = RuntimeEnvironment.getApplication();
		AlarmGetonInfo on = new AlarmGetonInfo();
		// The get-on alarm is for 1路 going up, stop 10, switched on for the window 00:00 to 23:59,
		// which contains the server time of 12:00 set below.
		on.setStationId("1路-0-10");
		on.setLineName("1路");
		on.setIsUpDown(0);
		on.setStationNum(10);
		on.setStationCount(9);
		on.setStationName("包头站");
		on.setStartTime("00:00");
		on.setEndTime("23:59");
		on.setAlarmSwitch(true);
		AlarmGetoffInfo off = new AlarmGetoffInfo();
		off.setStationId("s1");
		off.setStationName("阿尔丁广场");
		off.setLat("40.657");
		off.setLng("109.84");
		off.setAlarmSwitch("true");
		FinalDb db = FinalDb.create(app);
		db.save(on);
		db.save(off);
		TestServers.SERVER.setTime(LocalTime.of(12, 0));

		TestServers.startApp();
		// The start reopens the get-off service for the saved get-off alarm.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(AlarmGetoffService.class.getName(), service.getComponent().getClassName());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		TestServers.await(() -> shadowOf(nm).getAllNotifications().size() > 0);
		// The get-on alarm posts a notification with the text 包头站车到了, and the alarm is switched
		// off afterward.
		assertEquals("包头站车到了", shadowOf(nm).getAllNotifications().get(0).extras.getString(android.app.Notification.EXTRA_TEXT));
		assertFalse(db.findAll(AlarmGetonInfo.class).get(0).getAlarmSwitch());
	}
}
