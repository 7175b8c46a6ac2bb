/*
 * Exercises the 周边 tab: keyword, voice and quick-button searches, and the place list with radius
 * and paging. It also covers a place's detail and phone, recentring, and planning a trip to a
 * place. round() sets a location, starts the app, waits for AppContext.geoPoint and switches
 * MainActivity's footer to the tab, keeping main for later checks of the bus tab. search() then
 * builds PoiSearchActivity from the intent the tab started and waits until rows or a toast appear.
 * Teardown waits for HTTP work and clears the location and speech properties.
 */
package com.belmedor.baotouxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.belmedor.baotouxing.AppContext;
import com.belmedor.baotouxing.AppStart;
import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.TestServers;
import com.belmedor.baotouxing.util.TrafficTransferUtil;
import com.belmedor.baotouxing.view.MyIcon;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 周边 jobs from the round tab of MainActivity, against the replacement server's place search (near AppStart.HERE). */
@RunWith(RobolectricTestRunner.class)
public class RoundJobsTest {

	/**
	 * Kept by round() so a test can inspect MainActivity's other tabs after a place screen
	 * finishes.
	 */
	private MainActivity main;

	@After
	public void clear() {
		TestServers.awaitHttpIdle(); // answers to this test's requests land in it, not in the next one
		System.clearProperty("baotouxing.location");
		System.clearProperty("baotouxing.speech");
	}

	/** Starts the app with a fix and shows the 周边 tab. */
	private RoundActivity round() {
		System.setProperty("baotouxing.location", AppStart.HERE);
		main = TestServers.startApp();
		TestServers.await(() -> AppContext.geoPoint != null);
		main.findViewById(R.id.main_footbar_around).performClick();
		// The tab's activity is looked up by its tag in MainActivity's LocalActivityManager.
		return (RoundActivity) main.getLocalActivityManager().getActivity("round");
	}

	private static Intent next() {
		// Returns null when nothing was launched since the last call, as each returned intent is
		// taken off the record.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Searches the keyword from the 周边 tab and waits for the first answer (rows or a toast). */
	private PoiSearchActivity search(String keyword) {
		RoundActivity round = round();
		((TextView) round.findViewById(R.id.view_search)).setText(keyword);
		round.findViewById(R.id.btnSearch).performClick();
		// Clearing toasts before the screen starts keeps an earlier toast from satisfying the wait
		// below.
		ShadowToast.reset();
		PoiSearchActivity poi = Robolectric.buildActivity(PoiSearchActivity.class, next()).setup().get();
		TestServers.await(() -> rows(poi).size() > 0 || ShadowToast.getTextOfLatestToast() != null);
		return poi;
	}

	private static List<String> rows(PoiSearchActivity poi) {
		ListView list = poi.findViewById(R.id.listview_data);
		List<String> names = new ArrayList<>();
		// The adapter check sits in the loop condition, so a list with no adapter yet gives an
		// empty list instead of failing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			names.add((String) list.getAdapter().getItem(i));
		}
		return names;
	}

	private static String text(PoiSearchActivity poi, int id) {
		return ((TextView) poi.findViewById(id)).getText().toString();
	}

	private static void pick(PoiSearchActivity poi, int row) {
		ListView list = poi.findViewById(R.id.listview_data);
		// A null view is passed; only the position reaches the list's item click handling.
		list.performItemClick(null, row, row);
	}

	@Test
	public void keywordQuickAndVoiceSearchOpenPoiSearch() {
		RoundActivity round = round();
		AutoCompleteTextView box = round.findViewById(R.id.view_search);
		round.findViewById(R.id.btnSearch).performClick();
		// An empty box launches nothing and only asks for a keyword.
		assertNull(next());
		assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast());

		// The long press on the box starts voice input; the speech property supplies the
		// recognised text, which lands in the box.
		System.setProperty("baotouxing.speech", "银行");
		box.performLongClick();
		TestServers.await(() -> box.getText().toString().equals("银行"));
		round.findViewById(R.id.btnSearch).performClick();
		Intent typed = next();
		assertEquals(PoiSearchActivity.class.getName(), typed.getComponent().getClassName());
		assertEquals("银行", typed.getStringExtra("searchtext"));

		ViewGroup content = round.findViewById(android.R.id.content);
		// The button's own label becomes the search text, as the next intent shows.
		quickButton(content, "医院").performClick();
		assertEquals("医院", next().getStringExtra("searchtext"));
	}

	/**
	 * Depth-first search in child order: returns v if it is a Button with exactly that label, else
	 * the first match among its descendants, or null when there is none.
	 */
	private static Button quickButton(View v, String label) {
		if (v instanceof Button && ((Button) v).getText().toString().equals(label)) {
			return (Button) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Button b = quickButton(((ViewGroup) v).getChildAt(i), label);
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	@Test
	public void nearbyPlacesRadiusAndNextPage() {
		PoiSearchActivity poi = search("区");
		assertEquals(List.of("万达广场", "公共停车场", "维多利广场购物中心"), rows(poi));
		MapView map = poi.findViewById(R.id.bmapView);
		assertEquals(2, map.getOverlays().size()); // centre marker and the places

		ViewGroup panel = poi.findViewById(R.id.panelContent);
		// The next-page control is taken by position, the second child of the panel.
		View nextPage = panel.getChildAt(1);
		nextPage.performClick(); // a single page
		assertEquals("先搜索开始，然后再搜索下一组数据", ShadowToast.getTextOfLatestToast());

		SeekBar bar = poi.findViewById(R.id.seekBar);
		// With progress 3000 the label reads 3500米, so the shown radius is 500 over the progress
		// value.
		bar.setProgress(3000);
		assertEquals("3500米", text(poi, R.id.tv_metres));
		// setProgress does not call onStopTrackingTouch, so the listener is called by hand to
		// start the wider search.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		// The wider radius gives a full page of 10; the next page starts at 包头市第九中学 and holds 6,
		// and a further press finds no more pages.
		TestServers.await(() -> rows(poi).size() == 10);
		nextPage.performClick();
		TestServers.await(() -> rows(poi).get(0).equals("包头市第九中学"));
		assertEquals(6, rows(poi).size());
		nextPage.performClick();
		assertEquals("先搜索开始，然后再搜索下一组数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noMatchSaysSo() {
		quickButton(round().findViewById(android.R.id.content), "美食").performClick();
		// Reset for the same reason as in search().
		ShadowToast.reset();
		PoiSearchActivity poi = Robolectric.buildActivity(PoiSearchActivity.class, next()).setup().get();
		TestServers.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("抱歉，未找到结果", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(), rows(poi));
	}

	@Test
	public void placeDetailAndPhone() {
		PoiSearchActivity poi = search("区");
		// Row 2 opens the detail panel for that place.
		pick(poi, 2);
		assertEquals("维多利广场购物中心", text(poi, R.id.tv_name));
		assertEquals("地址:昆都仑区阿尔丁大街维多利广场", text(poi, R.id.tv_address));
		assertEquals(View.VISIBLE, poi.findViewById(R.id.linearLayout1).getVisibility());
		MapView map = poi.findViewById(R.id.bmapView);
		poi.findViewById(R.id.btn_phone).performClick();
		Intent dial = next();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:0472-2150000", dial.getDataString());

		// the map was moved to the first place: a tap on its centre picks that marker
		tap(map, map.getWidth() / 2f, map.getHeight() / 2f);
		assertEquals("万达广场", text(poi, R.id.tv_name));
		// the car park has no number
		pick(poi, 1);
		assertEquals("公共停车场", text(poi, R.id.tv_name));
		poi.findViewById(R.id.btn_phone).performClick();
		assertEquals("未获取电话信息", ShadowToast.getTextOfLatestToast());
		assertNull(next());
	}

	private static void tap(View v, float x, float y) {
		// A down at time 0 and an up at 10 ms at the same point make a single tap.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void recentreSearchesAroundTheNewCentre() {
		PoiSearchActivity poi = search("区");
		// The centre icon is the second child of the content view, next to the inflated layout.
		View icon = ((ViewGroup) poi.findViewById(android.R.id.content)).getChildAt(1);
		poi.findViewById(R.id.btn_set).performClick();
		assertEquals("重置中心点", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, icon.getVisibility());
		assertEquals(View.VISIBLE, poi.findViewById(R.id.linearLayout2).getVisibility());
		poi.findViewById(R.id.btn_off).performClick();
		assertEquals(View.GONE, icon.getVisibility());
		assertEquals(View.GONE, poi.findViewById(R.id.linearLayout2).getVisibility());
		// Leaving recentre mode hides the icon and its controls and leaves the progress bar
		// invisible.
		assertEquals(View.INVISIBLE, poi.findViewById(R.id.progressBar).getVisibility());

		poi.findViewById(R.id.btn_set).performClick();
		// Waits until MyIcon's static centerX is positive, so the crosshair position is known
		// before the centre is read.
		TestServers.await(() -> MyIcon.centerX > 0);
		// the user drags 东河宾馆 under the crosshair (the stand-in map is not dragged)
		MapView map = poi.findViewById(R.id.bmapView);
		// GeoPoint takes micro-degrees, so this is 40.6225, 109.864 in WGS84, converted to Baidu
		// coordinates before the map is centred on it.
		map.getController().setCenter(CoordinateConvert.fromWgs84ToBaidu(new GeoPoint(40622500, 109864000)));
		poi.findViewById(R.id.btn_center).performClick();
		assertEquals(View.GONE, icon.getVisibility());
		// Searching around the new centre yields 东河宾馆 and no longer 万达广场.
		TestServers.await(() -> rows(poi).contains("东河宾馆"));
		assertTrue(!rows(poi).contains("万达广场"));
	}

	@Test
	public void tripToThePlacePlansTheTransfer() {
		PoiSearchActivity poi = search("区");
		pick(poi, 2);
		poi.findViewById(R.id.btn_change).performClick();
		TestServers.await(() -> true);
		assertTrue(poi.isFinishing());
		// the main screen shows the bus tab, where the trip is planned
		assertEquals("bus", AppContext.tabhost.getCurrentTabTag());
		assertEquals(R.id.main_footbar_bus, ((RadioGroup) main.findViewById(R.id.radioGroup)).getCheckedRadioButtonId());
		BusQueryActivity bus = (BusQueryActivity) main.getLocalActivityManager().getActivity("bus");
		assertEquals("我的位置", ((TextView) bus.findViewById(R.id.et_inputStart)).getText().toString());
		assertEquals("维多利广场购物中心", ((TextView) bus.findViewById(R.id.et_inputEnd)).getText().toString());
		Intent[] solutions = new Intent[1];
		// The solution list is launched later, so the one-element array keeps the intent the
		// lambda found.
		TestServers.await(() -> (solutions[0] = next()) != null);
		assertEquals(TransferSolutionsListActivity.class.getName(), solutions[0].getComponent().getClassName());
		TrafficTransferUtil.SolutionsResult result = (TrafficTransferUtil.SolutionsResult) solutions[0].getSerializableExtra("result");
		assertTrue(result.groupNames.size() > 0);
		// The end is the picked place; the start, the user's position, is checked within a looser
		// 0.001.
		assertEquals(40.657, result.endInfo.lat, 1e-4);
		assertEquals(109.831, result.endInfo.lng, 1e-4);
		assertEquals(40.6567, result.startInfo.lat, 1e-3);
	}
}
