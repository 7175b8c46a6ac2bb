/*
 * Searches for places matching a keyword around a centre point and shows the results both as map
 * markers and as a list. onCreate reads the keyword and picks the centre (last known location,
 * else a default), then builds the overlays before initEvent registers the search listener and
 * fires the first 1000 m search. Every search, whether from the seek bar, a centre reset or
 * paging, returns through onGetPoiResult, which redraws the overlays and rebuilds the list.
 * Picking a place from the list or from its marker goes through selectPoi. selectPoi fills the
 * details views, whose buttons hand the trip to the bus change screen or dial the place.
 */
package com.belmedor.baotouxing.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MKMapTouchListener;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PoiOverlay;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.gson.Gson;
import com.belmedor.baotouxing.AppContext;
import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.base.BaseActivity;
import com.belmedor.baotouxing.util.Constants;
import com.belmedor.baotouxing.view.MyIcon;
import com.belmedor.baotouxing.view.Panel;

import java.util.ArrayList;
import java.util.List;

public class PoiSearchActivity extends BaseActivity implements
		View.OnClickListener, Panel.OnPanelListener {

	/**
	 * Page index for goToNextPage; each new search sets it back to 0 so paging restarts from the
	 * first page.
	 */
	private int load_Index;
	private Button btn_change, btnback, btn_off, btn_set, btn_center,
			btn_phone;
	private TextView tvName, tvAddress;

	private View popView;
	private AppContext app;
	private MKPoiInfo selectInfo;
	private PopupOverlay pop;
	private MapView mMapView = null;
	private MKSearch mSearch = null;
	private ArrayAdapter<String> arrayAdapter;
	/**
	 * Results of the latest search with places, in the same order as the names in list, so a list
	 * row's position indexes straight into it.
	 */
	private ArrayList<MKPoiInfo> poinInfoList;
	/**
	 * Centre of every nearby search; after onCreate it changes only in the btn_center action.
	 */
	private GeoPoint nearbypoint;

	private String searchText;
	private ProgressBar progressBar;
	private TextView tvmetres;
	private SeekBar seekBar;
	private ListView listview;
	private Panel panel;
	private Button btnpanel;
	private OverlayItem item;
	boolean isFirstLoc = true;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poisearch);

		// Requires extras with a "searchtext" key; the keyword is reused unchanged for every later
		// search.
		searchText = this.getIntent().getExtras().getString("searchtext");

		app = (AppContext) this.getApplication();
		// The map manager lives on the application object and is shared; it is created and
		// initialised only when none exists yet, and MKSearch.init in initEvent registers against
		// it.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
			app.mBMapManager.init(new AppContext.MyGeneralListener());
		}
		if (AppContext.geoPoint != null) {
			this.nearbypoint = AppContext.geoPoint;
		} else {
			this.nearbypoint = AppContext.defaultpoint;
		}

		getView();
		// The bar covers 0 to 3000 and 500 is added wherever it is read, so radii run from 500 to
		// 3500 m; the starting progress of 500 gives 1000 m, the same radius as the first search.
		seekBar.setMax(3000);
		seekBar.setProgress(500);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
				// Releasing the bar starts a fresh search from page 0; for example, progress 1200
				// searches 1700 m.
				load_Index = 0;
				mSearch.poiSearchNearBy(searchText, nearbypoint,
						seekBar.getProgress() + 500);
				progressBar.setVisibility(View.VISIBLE);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only the label follows the drag; the search waits until the finger lifts.
				tvmetres.setText((progress + 500) + "米");
			}
		});

		// mSearch must exist before initMapView, which passes it to the POI overlay, and
		// initMapView must run before initEvent, whose result handler re-adds mOverlay and
		// poiOverlay.
		mSearch = new MKSearch();
		initMapView();
		initEvent();
	}

	@SuppressLint({ "NewApi", "ResourceAsColor" })
	private void initEvent() {
		// Every search result arrives through this listener; only POI results are acted on.
		mSearch.init(app.mBMapManager, new MKSearchListener() {
			public void onGetPoiDetailSearchResult(int type, int error) {
			}

			public void onGetPoiResult(MKPoiResult res, int type, int error) {
				progressBar.setVisibility(View.INVISIBLE);
				// Wipes all overlays, then puts the centre marker back so it survives every new
				// search, whether it succeeds or not.
				mMapView.getOverlays().clear();
				mMapView.getOverlays().add(mOverlay);
				// Null until the first result with places; clearing it also empties the name list
				// the adapter was built on.
				if (arrayAdapter != null) {
					arrayAdapter.clear();
				}
				// A non-zero error code or a null result counts as no match; the refresh makes the
				// removed markers disappear.
				if (error != 0 || res == null) {
					mMapView.refresh();
					Toast.makeText(PoiSearchActivity.this, "抱歉，未找到结果",
							Toast.LENGTH_LONG).show();
					return;
				} else {
					if (res.getCurrentNumPois() > 0) {
						poiOverlay.setData(res.getAllPoi());
						mMapView.getOverlays().add(poiOverlay);
						mMapView.refresh();
						list.clear();
						poinInfoList = res.getAllPoi();
						for (MKPoiInfo mkPoi : poinInfoList) {
							list.add(mkPoi.name);
						}
						arrayAdapter = new ArrayAdapter<String>(context,
								R.layout.adapter_poi, R.id.tv_result, list);
						listview.setAdapter(arrayAdapter);
						// Centres the map on the first place that has a coordinate; places without
						// one are skipped.
						for (MKPoiInfo info : poinInfoList) {
							if (info.pt != null) {
								mMapView.getController().animateTo(info.pt);
								break;
							}
						}
					}
				}
			}

			public void onGetDrivingRouteResult(MKDrivingRouteResult result,
					int iError) {
			}

			public void onGetTransitRouteResult(MKTransitRouteResult result,
					int error) {
			}

			public void onGetWalkingRouteResult(MKWalkingRouteResult result,
					int error) {
			}

			public void onGetAddrResult(MKAddrInfo result, int iError) {

			}

			public void onGetBusDetailResult(MKBusLineResult result, int iError) {
			}

			public void onGetSuggestionResult(MKSuggestionResult result,
					int iError) {
			}

			public void onGetShareUrlResult(MKShareUrlResult result, int type,
					int error) {

			}
		});
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// First search uses a fixed 1000 m radius around nearbypoint; the progress bar shown below
		// stays visible until the result callback hides it.
		mSearch.poiSearchNearBy(searchText, nearbypoint, 1000);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectPoi(poinInfoList.get(position));
			}
		});

		panel.setOnPanelListener(this);

		progressBar.setVisibility(View.VISIBLE);
	}

	private void getView() {
		tvName = (TextView) findViewById(R.id.tv_name);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		mMapView = (MapView) findViewById(R.id.bmapView);
		btnback = (Button) findViewById(R.id.btn_back);
		btn_change = (Button) findViewById(R.id.btn_change);
		btn_phone = (Button) findViewById(R.id.btn_phone);
		btn_center = (Button) findViewById(R.id.btn_center);
		btn_center.setOnClickListener(this);
		btn_off = (Button) findViewById(R.id.btn_off);
		btn_off.setOnClickListener(this);
		btn_set = (Button) findViewById(R.id.btn_set);
		btn_set.setOnClickListener(this);
		btnback.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		tvmetres = (TextView) findViewById(R.id.tv_metres);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		listview = (ListView) findViewById(R.id.listview_data);
		panel = (Panel) findViewById(R.id.leftPanel);
		btnpanel = (Button) findViewById(R.id.panelHandle);
	}

	@Override
	protected void onPause() {
		// The map view follows the activity lifecycle: pause, resume, save and restore are
		// forwarded to it, and onDestroy releases both the map and the search object.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mMapView.destroy();
		mSearch.destory();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	private MyIcon crosshair;

	private void initMapView() {
		popView = getLayoutInflater().inflate(R.layout.popview2, null);
		// The centre uses the same location-or-default choice as nearbypoint.
		mMapView.getController().enableClick(true);
		mMapView.setLongClickable(true);
		mMapView.getController().setZoom(16.0f);
		mMapView.getController().enableClick(true);
		if (AppContext.geoPoint != null) {
			mMapView.getController().setCenter(AppContext.geoPoint);
		} else {
			mMapView.getController().setCenter(AppContext.defaultpoint);
		}
		mMapView.setBuiltInZoomControls(true);

		// poiOverlay holds the search markers and mOverlay holds the single centre marker;
		// onGetPoiResult re-adds both on each result that has places.
		poiOverlay = new MyPoiOverlay(this, mMapView, mSearch);
		mOverlay = new MyOverlay(getResources().getDrawable(
				R.drawable.iconmarka), mMapView);

		// Centre marker at nearbypoint; btn_center moves this same item rather than adding a new
		// one.
		item = new OverlayItem(nearbypoint, "中心点", "");
		item.setMarker(getResources().getDrawable(R.drawable.icon_geo));
		mOverlay.addItem(item);

		mMapView.getOverlays().add(mOverlay);
		// Single popup that selectPoi shows at the chosen place; tapping it only hides it.
		pop = new PopupOverlay(mMapView, new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {
				pop.hidePop();
			}
		});
		mMapView.regMapTouchListner(new MKMapTouchListener() {

			public void onMapLongClick(GeoPoint point) {

			}

			public void onMapDoubleClick(GeoPoint point) {

			}

			// Hides the popup only when linearLayout1 is already hidden, then always hides
			// linearLayout1 and removes the extra bottom padding added by selectPoi.
			public void onMapClick(GeoPoint point) {
				if (!findViewById(R.id.linearLayout1).isShown()) {
					pop.hidePop();
				}
				findViewById(R.id.linearLayout1).setVisibility(View.GONE);
				mMapView.getChildAt(2).setPadding(0, 0, 0, 0);
			}
		});
		mMapView.refresh();

		crosshair = new MyIcon(this);
		// Full-screen overlay: the two -1s are the window type and flags, and the params' width
		// and height default to MATCH_PARENT. It stays hidden until btn_set enters centre-reset mode.
		this.getWindow().addContentView(crosshair,
				new WindowManager.LayoutParams(-1, -1));
		crosshair.setVisibility(View.GONE);
	}

	/**
	 * 覆盖物图层
	 */
	public class MyOverlay extends ItemizedOverlay {
		public MyOverlay(Drawable mark, MapView mapView) {
			super(mark, mapView);
		}

		/**
		 * A tap on the centre marker returns true with no other effect, while a tap at a map point
		 * hides any open popup and returns false.
		 */
		public boolean onTap(int index) {
			return true;
		}

		public boolean onTap(GeoPoint pt, MapView mMapView) {
			if (pop != null) {
				pop.hidePop();
			}
			return false;
		}
	}

	private MyOverlay mOverlay;
	private MyPoiOverlay poiOverlay;

	/**
	 * 覆盖物图层-标注搜索点
	 */
	class MyPoiOverlay extends PoiOverlay {
		MKSearch mSearch;

		public MyPoiOverlay(Activity activity, MapView mapView, MKSearch search) {
			super(activity, mapView);
			mSearch = search;
		}

		/**
		 * Tapping a search marker runs the base handling first, then opens the same details as a
		 * list tap.
		 */
		protected boolean onTap(int index) {
			super.onTap(index);
			selectPoi(this.getPoi(index));
			return true;
		}
	}

	/**
	 * Requests the next page of the last search; the page arrives through onGetPoiResult like any
	 * other result. A non-zero return shows a toast asking the user to search first.
	 */
	public void goToNextPage(View v) {
		int result = mSearch.goToPoiPage(++load_Index);
		if (result != 0) {
			Toast.makeText(PoiSearchActivity.this, "先搜索开始，然后再搜索下一组数据",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Closes any open popup, leaves centre-reset mode by hiding the crosshair, and shows
	 * linearLayout1 in place of linearLayout2.
	 */
	private void selectPoi(MKPoiInfo poiInfo) {
		if (pop != null) {
			pop.hidePop();
			mMapView.removeView(popView);
		}
		crosshair.setVisibility(View.GONE);
		selectInfo = poiInfo;
		// Adds 300 px of bottom padding to the map's third child while the details are shown;
		// onMapClick, btn_center and btn_off set it back to 0.
		mMapView.getChildAt(2).setPadding(0, 0, 0, 300);
		findViewById(R.id.linearLayout1).setVisibility(View.VISIBLE);
		findViewById(R.id.linearLayout2).setVisibility(View.GONE);
		tvName.setText(selectInfo.name);
		tvAddress.setText("地址:" + selectInfo.address);
		// These two buttons get their listener only here, after selectInfo is set, so their
		// handlers always have a place to read.
		btn_change.setOnClickListener(this);
		btn_phone.setOnClickListener(this);
		// A place without a coordinate gets no popup on the map.
		if (selectInfo.pt != null)
			pop.showPopup(popView, selectInfo.pt, 32);
	}

	/**
	 * Names of the current results, backing the list adapter.
	 */
	private List<String> list = new ArrayList<String>();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_change:
			// Start is the user's own address and location from AppContext; end is the selected
			// place.
			MKPlanNode startNode = new MKPlanNode();
			startNode.name = AppContext.strAddr;
			startNode.pt = AppContext.geoPoint;
			MKPlanNode endNode = new MKPlanNode();
			endNode.name = selectInfo.name;
			endNode.pt = selectInfo.pt;
			Intent placeIntent = new Intent(Constants.updateBroadcast);
			placeIntent.putExtra("fragmenttag", "busChangeFragment");
			// Both nodes travel as JSON joined by ";" in one "name" extra, tagged for
			// busChangeFragment, with startorend 2.
			placeIntent.putExtra("name",
					new Gson().toJson(startNode) + ";"
							+ new Gson().toJson(endNode));
			placeIntent.putExtra("startorend", 2);
			context.sendBroadcast(placeIntent);
			// A second broadcast switches the main screen to the bus tab (index 1), where the trip is planned.
			Intent tabIntent = new Intent(Constants.mainBroadcast);
			tabIntent.putExtra("currenttab", 1);
			context.sendBroadcast(tabIntent);
			finish();
			break;
		case R.id.btn_phone:
			// isEmpty also covers a null number.
			if (TextUtils.isEmpty(selectInfo.phoneNum)) {
				showShortToast("未获取电话信息");
				return;
			}
			// A VIEW intent on a tel: URI opens the dialer with the number filled in rather than
			// placing the call.
			Intent intent = new Intent("android.intent.action.VIEW",
					Uri.parse("tel:" + selectInfo.phoneNum));
			startActivity(intent);
			break;
		case R.id.btn_center:
			// Commits centre-reset mode: undoes the padding and views set by btn_set, then
			// searches again from page 0 around the new point.
			mMapView.getChildAt(2).setPadding(0, 0, 0, 0);
			crosshair.setVisibility(View.GONE);
			findViewById(R.id.linearLayout2).setVisibility(View.GONE);
			// The new centre is the map point under screen pixel (MyIcon.centerX, MyIcon.centerY).
			// The search reuses the radius currently on the seek bar.
			nearbypoint = mMapView.getProjection().fromPixels(MyIcon.centerX, MyIcon.centerY);
			load_Index = 0;
			mSearch.poiSearchNearBy(searchText, nearbypoint,
					seekBar.getProgress() + 500);
			// The centre marker moves to the new point.
			item.setGeoPoint(nearbypoint);
			mOverlay.updateItem(item);
			mMapView.refresh();
			progressBar.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_off:
			// Leaves centre-reset mode without moving the centre.
			crosshair.setVisibility(View.GONE);
			mMapView.getChildAt(2).setPadding(0, 0, 0, 0);
			findViewById(R.id.linearLayout2).setVisibility(View.GONE);
			break;
		case R.id.btn_set:
			// Enters centre-reset mode: the crosshair marks the future centre, the map gets 200 px
			// of bottom padding and linearLayout2 replaces linearLayout1.
			pop.hidePop();
			crosshair.setVisibility(View.VISIBLE);
			mMapView.getChildAt(2).setPadding(0, 0, 0, 200);
			findViewById(R.id.linearLayout1).setVisibility(View.GONE);
			findViewById(R.id.linearLayout2).setVisibility(View.VISIBLE);
			showShortToast("重置中心点");
			break;

		default:
			break;
		}
	}

	@Override
	public void onPanelClosed(Panel panel) {
	}

	@Override
	public void onPanelOpened(Panel panel) {

	}

}
