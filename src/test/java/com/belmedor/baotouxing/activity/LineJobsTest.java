/*
 * Drives the bus tab's line page through its jobs: search with suggestions, the line result
 * screen, the search history, nearby lines and favourites. The line result checks cover direction
 * switch, SMS, the favourite toggle, the map and stop rows. Each test first calls linePage, which
 * starts the app and stores the fragment's view in page, so view() works only after it. Screens
 * the app launches are taken from Robolectric's record of started activities by started(), checked
 * by class and built with their intent by open(). The teardown waits for outstanding HTTP work and
 * clears the location property, so one test's answers and fix do not reach the next.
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
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.RouteOverlay;
import com.belmedor.baotouxing.AppContext;
import com.belmedor.baotouxing.AppStart;
import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.TestServers;
import com.belmedor.baotouxing.info.CollectLineInfo;
import com.belmedor.baotouxing.info.HistorytLineInfo;
import com.belmedor.baotouxing.info.NearLineInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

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

/** Line jobs from the bus tab's first page (LineFragment) against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class LineJobsTest {

	/**
	 * Stops of 1路 in the order the result screen shows first; lineResult reverses a copy of it for
	 * the other direction and for the map markers.
	 */
	static final List<String> LINE1 = Arrays.asList("西河楞", "友谊大街口", "昆区政府", "包百大楼", "民族东路口", "少先路口",
			"富强路口", "阿尔丁广场", "青年路口", "包头站");

	/**
	 * Root view of the line fragment, set by linePage and read by view().
	 */
	private View page;

	@After
	public void noFix() {
		TestServers.awaitHttpIdle(); // answers to this test's requests land in it, not in the next one
		// Without this, the location set by nearbyLines would carry into later tests that expect
		// no fix.
		System.clearProperty("baotouxing.location");
	}

	/** Starts the app and returns the line page of the bus tab. */
	private View linePage() {
		TestServers.startApp();
		// The fragment is held in a static field of BusQueryActivity, so it is read reflectively
		// once the app has started.
		Fragment f = ReflectionHelpers.getStaticField(BusQueryActivity.class, "lineFragment");
		return page = f.getView();
	}

	private <T extends View> T view(int id) {
		return (T) page.findViewById(id);
	}

	private static Intent started() {
		// A one-element array lets the lambda store the intent it found, since a captured local
		// must be effectively final; getNextStartedActivity removes the intent it returns, so each
		// call yields a later launch.
		Intent[] got = new Intent[1];
		TestServers.await(() -> (got[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return got[0];
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// Fails fast if the app launched a different screen than the test expects.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Types a line name, presses search, and opens the result screen. */
	private LineResultActivity search(String name) {
		((TextView) view(R.id.line_keyword)).setText(name);
		view(R.id.line_btnSearch).performClick();
		LineResultActivity result = open(LineResultActivity.class, started());
		// Runs work the result screen posted while starting, so its rows are filled before callers
		// read them.
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	private static List<Object> items(ListAdapter adapter) {
		List<Object> list = new ArrayList<>();
		// Collects adapter items in position order; an empty adapter gives an empty list.
		for (int i = 0; i < adapter.getCount(); i++)
			list.add(adapter.getItem(i));
		return list;
	}

	/** The stop rows' names as shown. */
	private static List<String> stops(LineResultActivity screen) {
		ListView list = screen.findViewById(R.id.lv_lineResult);
		List<String> names = new ArrayList<>();
		// Each row is built with no convertView and its tv_result text is read, so the names match
		// what the screen would show.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_result)).getText().toString());
		return names;
	}

	@Test
	public void searchWithSuggestions() {
		linePage();
		AutoCompleteTextView keyword = view(R.id.line_keyword);
		keyword.setText("路");
		// Four suggestions are expected for "路"; waiting on the count keeps the assertion from
		// running against a list that is still loading.
		TestServers.await(() -> keyword.getAdapter() != null && keyword.getAdapter().getCount() == 4);
		assertEquals(Arrays.asList("1路", "2路", "3路", "5路"), items(keyword.getAdapter()));
		assertTrue(keyword.isPopupShowing());
		keyword.setListSelection(0);
		// Completing with row 0 selected searches 1路 straight away, without a press on the search
		// button.
		keyword.performCompletion();
		Intent intent = started();
		assertEquals("1路", intent.getStringExtra("lineName"));
		assertEquals(LINE1, stops(open(LineResultActivity.class, intent)));

		// a name the server doesn't know
		keyword.setText("9路");
		view(R.id.line_btnSearch).performClick();
		// An unknown name shows this toast and, as checked below, starts no screen.
		TestServers.await(() -> "未查询到相关数据".equals(ShadowToast.getTextOfLatestToast()));
		// a blank box does not search
		keyword.setText("  ");
		view(R.id.line_btnSearch).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("输入的线路不能为空", ShadowToast.getTextOfLatestToast());
		// This covers both the unknown-name search and the blank one, because started() had
		// already taken the 1路 launch and nothing was launched since.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void lineResult() {
		linePage();
		LineResultActivity screen = search("1路");
		TextView extra = screen.findViewById(R.id.tv_extra);
		// The first line is first stop → last stop, the second the service hours and fare.
		assertEquals("西河楞→包头站\n首末班 06:00-21:30 票价1元", extra.getText().toString());
		// the other direction, with its own extra text
		screen.findViewById(R.id.btn_change).performClick();
		// After the switch the stops read in reverse, so back is the expected order for the list,
		// the SMS body and the map markers below.
		List<String> back = new ArrayList<>(LINE1);
		Collections.reverse(back);
		assertEquals(back, stops(screen));
		assertEquals("包头站→西河楞\n首末班 06:00-21:30 票价1元", extra.getText().toString());

		screen.findViewById(R.id.btn_sms).performClick();
		Intent sms = started();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		// The stops appear in List.toString form, brackets and commas included, because the
		// expectation concatenates back directly.
		assertEquals("线路号：1路\n开往方向：西河楞\n经过的站点：" + back, sms.getStringExtra("sms_body"));

		ImageView save = screen.findViewById(R.id.btn_save);
		FinalDb db = FinalDb.create(screen);
		save.performClick();
		// The save icon toggles: the first click stores 1路 and shows the pressed drawable, the
		// second deletes it and shows the normal one.
		assertEquals(R.drawable.btn_save_press, shadowOf(save.getDrawable()).getCreatedFromResId());
		assertEquals("1路", db.findAll(CollectLineInfo.class).get(0).getLineName());
		save.performClick();
		assertEquals(R.drawable.btn_save_nor, shadowOf(save.getDrawable()).getCreatedFromResId());
		assertEquals(0, db.findAll(CollectLineInfo.class).size());

		// the line map: route, start/stop/end markers and the current position
		screen.findViewById(R.id.btn_map).performClick();
		Intent mapIntent = started();
		assertEquals(1, mapIntent.getIntExtra("flag", -1));
		MapDisplayActivity map = open(MapDisplayActivity.class, mapIntent);
		assertEquals("线路-1路", ((TextView) map.findViewById(R.id.tv_title)).getText().toString());
		MapView mapView = map.findViewById(R.id.mapview);
		assertTrue(mapView.getOverlays().get(0) instanceof RouteOverlay);
		// Overlay 0 is the route and overlay 1 the markers: the ten stops in shown order, then the
		// current position at index 10.
		ItemizedOverlay<?> markers = (ItemizedOverlay<?>) mapView.getOverlays().get(1);
		for (int i = 0; i < back.size(); i++)
			assertEquals(back.get(i), markers.getItem(i).getTitle());
		assertEquals("当前位置", markers.getItem(back.size()).getTitle());

		// a stop row: bus waiting for that line, direction and stop
		ListView list = screen.findViewById(R.id.lv_lineResult);
		// Position 2 is the third stop of the reversed list; the expected extras are isUpDown 1
		// and a one-based stationNum of 3.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		Intent wait = started();
		assertEquals(BusWaitResultActivity.class.getName(), wait.getComponent().getClassName());
		assertEquals("1路", wait.getStringExtra("name"));
		assertEquals(1, wait.getIntExtra("isUpDown", -1));
		assertEquals(3, wait.getIntExtra("stationNum", -1));
	}

	@Test
	public void history() {
		// two lines left from an earlier use
		FinalDb db = FinalDb.create(RuntimeEnvironment.getApplication());
		// Two entries are saved before the app starts, each with an empty JSON array as result, so
		// the history is not empty when the page loads.
		for (String old : new String[] { "7路", "8路" }) {
			HistorytLineInfo h = new HistorytLineInfo();
			h.setLineName(old);
			h.setLineResult("[]");
			db.save(h);
		}
		linePage();
		String fifth = null;
		for (String name : new String[] { "1路", "2路", "3路", "5路" })
			fifth = ReflectionHelpers.getField(search(name), "lineResult");
		ListView list = view(R.id.listView_history);
		ListAdapter adapter = list.getAdapter();
		// Newest first and five at most: 1路, 2路, 3路 and 5路 were searched after 7路 and 8路, so 7路,
		// the oldest, is dropped.
		assertEquals(Arrays.asList("5路", "3路", "2路", "1路", "8路"), names(adapter));
		assertEquals(5, db.findAll(HistorytLineInfo.class).size());

		// Row 0 reopens 5路 with the result text that was stored for it.
		adapter.getView(0, null, list).performClick();
		Intent again = started();
		assertEquals("5路", again.getStringExtra("lineName"));
		assertEquals(fifth, again.getStringExtra("lineResult"));

		// Deleting row 1 (3路) removes it from both the list and the database.
		adapter.getView(1, null, list).findViewById(R.id.imageView_delete).performClick();
		assertEquals(Arrays.asList("5路", "2路", "1路", "8路"), names(adapter));
		assertEquals(4, db.findAll(HistorytLineInfo.class).size());
		// Four entries remain after the delete, so position 4 is the clear row; clicking it
		// empties both the list and the table.
		adapter.getView(4, null, list).performClick(); // the clear row
		assertEquals(0, adapter.getCount());
		assertEquals(0, db.findAll(HistorytLineInfo.class).size());
	}

	private static List<String> names(ListAdapter adapter) {
		List<String> names = new ArrayList<>();
		// Stops one short of the count because the adapter's last row is the clear row, not a
		// HistorytLineInfo.
		for (int i = 0; i < adapter.getCount() - 1; i++)
			names.add(((HistorytLineInfo) adapter.getItem(i)).getLineName());
		return names;
	}

	@Test
	public void nearbyLines() {
		// Set before the app starts; the test then waits for AppContext.geoPoint to be filled.
		System.setProperty("baotouxing.location", AppStart.HERE);
		linePage();
		TestServers.await(() -> AppContext.geoPoint != null);
		view(R.id.btn_line_around).performClick();
		NearLineActivity near = open(NearLineActivity.class, started());
		ListView list = near.findViewById(R.id.listView_result);
		NearLineInfo first = (NearLineInfo) list.getAdapter().getItem(0);
		View row = list.getAdapter().getView(0, null, list);
		// Joining the three row texts and the row count with | checks them in one assertion: the
		// first row is 3路 and the list holds 2 rows.
		assertEquals("3路|(开往:工业路东站)|最近站点:万达广场|运营时间:06:30-20:30|2", ((TextView) row.findViewById(R.id.tv_line)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.tv_orientation)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.tv_lineinfo)).getText() + "|" + list.getAdapter().getCount());
		list.performItemClick(row, 0, 0);
		Intent wait = started();
		assertEquals(BusWaitResultActivity.class.getName(), wait.getComponent().getClassName());
		// The waiting screen gets the name, direction and stop number of the clicked row's
		// NearLineInfo.
		assertEquals(first.getLineName(), wait.getStringExtra("name"));
		assertEquals((int) first.getIsUpDown(), wait.getIntExtra("isUpDown", -1));
		assertEquals((int) first.getStationNum(), wait.getIntExtra("stationNum", -1));
	}

	@Test
	public void nearbyLinesWithoutFix() {
		linePage();
		AppContext.geoPoint = null; // a fix an earlier test may have left
		view(R.id.btn_line_around).performClick();
		// Runs posted work so the toast has been shown before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void favourites() {
		linePage();
		String third = null;
		for (String name : new String[] { "1路", "3路" }) {
			LineResultActivity screen = search(name);
			screen.findViewById(R.id.btn_save).performClick();
			// Despite its name, third ends up holding the stored result of 3路, the second line
			// saved.
			third = ReflectionHelpers.getField(screen, "lineResult");
		}
		view(R.id.btn_line_favour).performClick();
		Intent intent = started();
		assertEquals(1, intent.getIntExtra("flag", 0));
		CollectInfoActivity favourites = open(CollectInfoActivity.class, intent);
		ListView list = favourites.findViewById(R.id.listView_result);
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 is 3路, saved second, so rows follow save order.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent line = started();
		assertEquals("3路", line.getStringExtra("lineName"));
		assertEquals(third, line.getStringExtra("lineResult"));

		// The long-click listener is called directly with a null view for row 0 (1路); button1 of
		// the dialog it shows confirms the delete.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.dialog_generic_btn_button1).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("3路", ((CollectLineInfo) list.getAdapter().getItem(0)).getLineName());
		assertEquals(1, FinalDb.create(favourites).findAll(CollectLineInfo.class).size());
	}
}
