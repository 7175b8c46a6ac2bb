/*
 * Exercises the bus tab's station page: search with suggestions, the chooser dialog and failures,
 * then the station result with its lines, SMS, favourite and map. It also covers the search
 * history, nearby stations and favourites. stationPage starts the app, switches the bus tab to the
 * station page and keeps that fragment's view in page, which find() needs. opened() and
 * nextIntent() wait until the app has launched something, then take that intent from Robolectric's
 * record, so each launch is consumed once. Teardown waits for HTTP work and clears both the
 * location property and AppContext.geoPoint.
 */
package com.belmedor.baotouxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belmedor.baotouxing.AppContext;
import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.TestServers;
import com.belmedor.baotouxing.fragment.StationFragment;
import com.belmedor.baotouxing.info.CollectStationInfo;
import com.belmedor.baotouxing.info.HistoryStationInfo;
import com.belmedor.baotouxing.util.ServerURL;

import java.time.Duration;

import net.tsz.afinal.FinalDb;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Station jobs, from the bus tab's 站点 page against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class StationJobsTest {

	private View page;

	@After
	public void noFix() {
		TestServers.awaitHttpIdle(); // answers to this test's requests land in it, not in the next one
		System.clearProperty("baotouxing.location");
		// geoPoint is static, so a fix from nearbyStations would otherwise remain for the next
		// test's checks without a fix.
		AppContext.geoPoint = null;
	}

	/** Starts the app, turns the bus tab to its 站点 page and returns that page's view. */
	private View stationPage() {
		MainActivity main = TestServers.startApp();
		Activity bus = main.getLocalActivityManager().getActivity("bus");
		bus.findViewById(R.id.radio1).performClick();
		// Runs the work posted by the page switch before the static stationFragment field is read.
		shadowOf(Looper.getMainLooper()).idle();
		StationFragment f = ReflectionHelpers.getStaticField(BusQueryActivity.class, "stationFragment");
		return page = f.getView();
	}

	private <T extends View> T find(int id) {
		return (T) page.findViewById(id);
	}

	/** Types a name and presses 查询. */
	private void search(String name) {
		AutoCompleteTextView box = find(R.id.line_keyword);
		box.setText(name);
		find(R.id.line_btnSearch).performClick();
	}

	/** Waits for the next screen the app opens and starts it. */
	private static <T extends Activity> T opened(Class<T> cls) {
		// Peeking leaves the intent in place while the wait repeats; the get after it removes it.
		TestServers.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static Intent nextIntent() {
		TestServers.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void toast(String text) {
		TestServers.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.tv_top)).getText().toString();
	}

	private static ListAdapter list(Activity a, int id) {
		return ((ListView) a.findViewById(id)).getAdapter();
	}

	/** Suggestions while typing; one match opens the station, several open the chooser, none a toast. */
	@Test
	public void searchStation() {
		stationPage();
		AutoCompleteTextView box = find(R.id.line_keyword);
		box.setText("广场");
		// Five suggestions are expected for 广场; waiting on the count keeps the check off a list
		// still loading.
		TestServers.await(() -> box.getAdapter() != null && box.getAdapter().getCount() == 5);
		assertEquals("阿尔丁广场", box.getAdapter().getItem(0));
		// picking a suggestion searches it: one match opens its page
		box.setListSelection(0);
		box.performCompletion();
		// The suggestion is a full station name, so the search finds one station and opens its
		// page directly.
		assertEquals("阿尔丁广场", title(opened(StationResultActivity.class)));

		// Typing 广场 and pressing search matches five stations, which come up in the chooser.
		search("广场");
		ListView names = chooser();
		assertEquals(5, names.getAdapter().getCount());
		assertEquals("维多利广场", names.getAdapter().getItem(1));
		names.performItemClick(null, 1, 1);
		assertEquals("维多利广场", title(opened(StationResultActivity.class)));

		search("火星");
		toast("未查询到相关数据");
		search("  ");
		toast("输入的站点不能为空");
		// Port 1 on the loopback address refuses the connection, which gives the network-error
		// toast.
		ServerURL.url_getStationLikeMore = "http://127.0.0.1:1/none";
		search("包头站");
		toast("网络链接错误");
		ServerURL.url_getStationLikeMore = ServerURL.url_tuijian; // a web page, not JSON
		search("包头站");
		// A reply that cannot be read as JSON ends in the same toast as a name with no match.
		toast("未查询到相关数据");
	}

	/** The lines through a station, a line's page, SMS, favourite on/off, the station map. */
	@Test
	public void stationResult() {
		stationPage();
		search("民族东路口");
		StationResultActivity result = opened(StationResultActivity.class);
		ListAdapter lines = list(result, R.id.lv_stationResult);
		// Two lines pass 民族东路口; row 1 opens 2路 with its ten stops.
		assertEquals(2, lines.getCount());
		ListView lv = result.findViewById(R.id.lv_stationResult);
		lv.performItemClick(null, 1, 1);
		LineResultActivity line = opened(LineResultActivity.class);
		assertEquals("2路", ((TextView) line.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(10, list(line, R.id.lv_lineResult).getCount());

		result.findViewById(R.id.btn_sms).performClick();
		Intent sms = nextIntent();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The station name, then the passing lines joined by commas.
		assertEquals("站点：民族东路口-附近的线路：\n1路,2路", sms.getStringExtra("sms_body"));

		// Saving twice toggles the favourite, each time with its toast, leaving one stored row and
		// then none.
		result.findViewById(R.id.btn_save).performClick();
		toast("收藏成功");
		FinalDb db = FinalDb.create(result);
		assertEquals(1, db.findAll(CollectStationInfo.class).size());
		result.findViewById(R.id.btn_save).performClick();
		toast("取消收藏");
		assertEquals(0, db.findAll(CollectStationInfo.class).size());

		result.findViewById(R.id.btn_map).performClick();
		MapDisplayActivity map = opened(MapDisplayActivity.class);
		// Flag 2 for a station map, where LineJobsTest expects 1 for a line map.
		assertEquals(2, map.getIntent().getIntExtra("flag", -1));
		assertEquals("站点-民族东路口", ((TextView) map.findViewById(R.id.tv_title)).getText().toString());

		// a station without a position, and a line the server does not know
		Intent bare = new Intent(result, StationResultActivity.class);
		// The stationinfo JSON has id, name and passing line but no position, so the map button
		// has nothing to show and 99路 has no line data.
		bare.putExtra("stationinfo", "{\"stationId\":\"99\",\"stationName\":\"无名站\",\"passLine\":\"99路\"}");
		StationResultActivity none = Robolectric.buildActivity(StationResultActivity.class, bare).setup().get();
		none.findViewById(R.id.btn_map).performClick();
		assertEquals("未查询到数据", ShadowToast.getTextOfLatestToast());
		((ListView) none.findViewById(R.id.lv_stationResult)).performItemClick(null, 0, 0);
		toast("未查询到相关数据");
	}

	/** The station chooser's list, once the answer has shown it (the progress dialog shows first). */
	private static ListView chooser() {
		ListView[] list = new ListView[1];
		// The progress dialog is the latest one first; each poll checks whether the latest dialog
		// is showing and holds the list, and the wait ends when it does.
		TestServers.await(() -> {
			Dialog latest = ShadowDialog.getLatestDialog();
			list[0] = latest != null && latest.isShowing() ? latest.findViewById(R.id.dialog_simplelist_list) : null;
			return list[0] != null;
		});
		return list[0];
	}

	/** Searched stations are remembered, newest first, five at most; reopen, delete, clear. */
	@Test
	public void history() {
		stationPage();
		// Each pass searches 路口, picks row i of the chooser and opens the result, rows 0 to 5 in
		// turn.
		for (int i = 0; i < 6; i++) {
			search("路口");
			ListView names = chooser();
			names.performItemClick(null, i, i);
			opened(StationResultActivity.class);
		}
		// Lets the page refresh its history list before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView history = find(R.id.listView_history);
		ListAdapter rows = history.getAdapter();
		// Six searches keep five, newest first: 青山路口 from the last pass at row 0 and 少先路口 from the
		// second at row 4, the first pass's station dropped.
		assertEquals(5 + 1, rows.getCount()); // and the clear row
		assertEquals("青山路口", row(history, 0, R.id.textView1));
		assertEquals("少先路口", row(history, 4, R.id.textView1));

		rows.getView(1, null, history).performClick();
		assertEquals("南郊路口", title(opened(StationResultActivity.class)));
		// Deleting 青山路口 moves 南郊路口 to the top; position 4 is then the clear row, which empties the
		// list and the table.
		rows.getView(0, null, history).findViewById(R.id.imageView_delete).performClick();
		assertEquals(4 + 1, rows.getCount());
		assertEquals("南郊路口", row(history, 0, R.id.textView1));
		rows.getView(4, null, history).performClick();
		assertEquals(0, rows.getCount());
		assertEquals(0, FinalDb.create(page.getContext()).findAll(HistoryStationInfo.class).size());
	}

	private static String row(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** Stations around the fix, one of them opened, all of them on the map; no fix, none around. */
	@Test
	public void nearbyStations() {
		stationPage();
		find(R.id.btn_station_around).performClick();
		// No location property is set and teardown cleared geoPoint, so the first press has no
		// fix.
		assertEquals("定位失败", ShadowToast.getTextOfLatestToast());

		System.setProperty("baotouxing.location", "40.6473,109.8683"); // 阿尔丁广场 - 富强路口
		TestServers.await(() -> {
			// Each poll advances the main looper ten seconds, so updates scheduled on it can
			// deliver the new location.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			return AppContext.geoPoint != null;
		});
		find(R.id.btn_station_around).performClick();
		NearStationActivity near = opened(NearStationActivity.class);
		ListView rows = near.findViewById(R.id.listView_result);
		assertEquals(2, rows.getAdapter().getCount());
		String first = row(rows, 0, R.id.tv_station);
		assertEquals("阿尔丁广场", first);
		assertEquals("经过线路:1路,5路", row(rows, 0, R.id.tv_stationinfo));
		assertEquals("富强路口", row(rows, 1, R.id.tv_station));
		rows.performItemClick(null, 0, 0);
		assertEquals(first, title(opened(StationResultActivity.class)));
		near.findViewById(R.id.btn_map).performClick();
		MapDisplayActivity map = opened(MapDisplayActivity.class);
		assertEquals("周边站点", ((TextView) map.findViewById(R.id.tv_title)).getText().toString());

		// far from every stop: an empty list and no map
		System.setProperty("baotouxing.location", "39.915,116.404");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		find(R.id.btn_station_around).performClick();
		NearStationActivity none = opened(NearStationActivity.class);
		assertEquals("未查询到相关数据", ShadowToast.getTextOfLatestToast());
		none.findViewById(R.id.btn_map).performClick();
		assertEquals("数据为空", ShadowToast.getTextOfLatestToast());
	}

	/** Favourite stations listed, reopened and deleted by a long press. */
	@Test
	public void favourites() {
		stationPage();
		for (String name : new String[] { "包头站", "民族东路口" }) {
			search(name);
			// Each name matches one station, so its page opens directly and is saved.
			opened(StationResultActivity.class).findViewById(R.id.btn_save).performClick();
		}
		find(R.id.btn_station_favour).performClick();
		CollectInfoActivity favs = opened(CollectInfoActivity.class);
		assertEquals("站点收藏", ((TextView) favs.findViewById(R.id.tv_title)).getText().toString());
		ListView rows = favs.findViewById(R.id.listView_result);
		assertEquals(2, rows.getAdapter().getCount());
		// Rows follow save order, so 民族东路口 is at position 1.
		assertEquals("民族东路口", row(rows, 1, R.id.text_content));
		rows.performItemClick(null, 1, 1);
		assertEquals("民族东路口", title(opened(StationResultActivity.class)));

		// The long press on row 0 (包头站) is made by calling the listener directly.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
		rows.performItemClick(null, 0, 0); // the tap that ends a long press opens nothing while it asks
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		// button1 confirms the delete; idling lets the list refresh before it is checked.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_generic_btn_button1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("民族东路口", row(rows, 0, R.id.text_content));
	}
}
