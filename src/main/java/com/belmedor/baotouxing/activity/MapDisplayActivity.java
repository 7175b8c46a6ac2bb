/*
 * Shows one of four bus map views, chosen by the intent's "flag" extra: a line with its waiting
 * station and live bus positions, a line with its stations, a set of stations, or a transit plan.
 * onCreate makes sure the shared map manager exists. init then reads the intent, centers the map
 * on the known or default position and calls one draw method, which clears the map's overlays and
 * rebuilds them. The reset button replays the same draw method from data kept in fields. In the
 * line-with-waiting-station mode, a broadcast receiver hands fresh bus lists to busStateUpdate,
 * which swaps bus markers inside the current marker overlay without redrawing the route.
 */
package com.belmedor.baotouxing.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKTransitRoutePlan;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.baotouxing.AppContext;
import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.base.BaseActivity;
import com.belmedor.baotouxing.info.BusState;
import com.belmedor.baotouxing.info.LonLatInfo;
import com.belmedor.baotouxing.info.StationInfo;
import com.belmedor.baotouxing.util.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类用于地图展示
 */
public class MapDisplayActivity extends BaseActivity implements View.OnClickListener {

	private Button btnBack; // 返回键
	private Button btnMapReset; //地图重置按键
	private MapView mapView = null;
	private GeoPoint currentPt;
	private AppContext app;
	/**
	 * Marker overlay for stations, current position and buses; the two line draw methods replace
	 * it on each redraw, and busStateUpdate adds to whichever instance is current.
	 */
	private MyOverlay mOverlay = null;    //覆盖物

	private TextView tvTitle; //标题
	private Intent intent;
	private View popView;
	private PopupOverlay pop;
	private List<LonLatInfo> lineLatLon; // 路线经纬度
	private List<LonLatInfo> stationLatLon; // 站点经纬度
	private List<String> stationNames;
	private List<StationInfo> stationinfos;
	private Drawable drawableLocation;//候车站点
	private Drawable drawableStart; //起点
	private Drawable drawableEnd;//终点
	private List<BusState> busStateList; //所有待画票的车辆的位置
	private String lineName;//当前待画线路的名称
	/**
	 * One-based number of the waiting station along the line, matched against i+1 in
	 * drawBusWaitOnMap.
	 */
	private Integer currentstationnum; //候车站的站点数


	private MKTransitRoutePlan transitRoutePlan ;



	/**
	 * Read from the "flag" extra, with -1 when it is absent; -1 or any unmatched value leaves the
	 * map undrawn, and onDestroy then unregisters nothing.
	 */
	private int drawMode ;//0:画候车 1：画线路 2：多个站点 3：换乘


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_display);

		app = (AppContext) this.getApplication();
		// The map manager lives on the application object and is created only when missing, so
		// later openings of this screen reuse it.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
			app.mBMapManager.init(new AppContext.MyGeneralListener());
		}

		getViews();
		init();

	}

	@Override
	protected void onPause() {
		// Forwards the pause to the map view; onResume, onDestroy and the state save and restore
		// below do the same for their events.
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		tvTitle.requestFocus();
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mapView.destroy();

		// Only drawMode 0 registers the receiver in init, so only that case unregisters it.
		// Unregistering a receiver that was never registered throws IllegalArgumentException.
		switch (drawMode) {
			case 0:
				unregisterReceiver(receiver);
				break;
		}

		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mapView.onRestoreInstanceState(savedInstanceState);
	}

	private void getViews() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnMapReset = (Button) findViewById(R.id.btn_mapreset);
		mapView = (MapView) findViewById(R.id.mapview);
		tvTitle = (TextView) findViewById(R.id.tv_title);
	}

	private void init() {
		
		intent = getIntent();
		mapView.getController().enableClick(true);
		mapView.setBuiltInZoomControls(true);// 设置启用内置的缩放控件
		// mapView.getController() 可以获取一个MapController对象。
		// setZoom方法可以设置地图的缩放级别。
		mapView.getController().setZoom(14);
		// 设置地图中心点
		if (AppContext.geoPoint != null ){
			// Falls back to the default point when no position is known, so the map still gets a
			// center.
			currentPt = AppContext.geoPoint;
		}else {
			currentPt = AppContext.defaultpoint;
		}

		mapView.getController().setCenter(currentPt);
		// 创建自己的overlays(覆盖层)子类,在baidumapsdk
		// 中ItemizedOverlay类来管理overlay，但它是一个抽象类，使用时必须创建它的子类

		mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.iconmarka), mapView);

		btnBack.setOnClickListener(this);
		btnMapReset.setOnClickListener(this);

		drawableLocation = this.getResources().getDrawable(R.drawable.icon_center);
		drawableStart = this.getResources().getDrawable(R.drawable.start);
		drawableEnd = this.getResources().getDrawable(R.drawable.end);
		// 点pup
		pop = new PopupOverlay(mapView, new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {
				pop.hidePop();
			}
		});

		drawMode = intent.getIntExtra("flag",-1);

		switch (drawMode){

			case 0://某路线画候车
				IntentFilter filter = new IntentFilter(Constants.busstateupdateBroadcast);
				// Registered only in this mode; onDestroy unregisters it under the same check.
				registerReceiver(receiver, filter);
				busStateList = new Gson().fromJson(intent.getStringExtra("busstatelist"),new TypeToken<List<BusState>>() {}.getType());
				lineLatLon = intent.getParcelableArrayListExtra("latlon");    //路线点
				stationLatLon = intent.getParcelableArrayListExtra("latlon_station");//站点

				stationNames = intent.getStringArrayListExtra("station");

				// Defaults to 0, which no station matches because the comparison starts at 2, so
				// no waiting marker is drawn.
				currentstationnum = intent.getIntExtra("currentstationnum",0);
				tvTitle.setText("线路-" + intent.getStringExtra("line"));
				// A trimmed, upper-cased copy is kept in the field, while the title shows the raw
				// extra.
				lineName = intent.getStringExtra("line").trim().toUpperCase();
				drawBusWaitOnMap(lineName,lineLatLon,stationLatLon,currentstationnum);
				// Buses are drawn after the line because busStateUpdate adds them to the marker
				// overlay that the draw has just created.
				if (busStateList != null) {
					busStateUpdate(busStateList);
				}
				break;
			case 1: //某路线画路线

				lineLatLon = intent.getParcelableArrayListExtra("latlon");    //路线点
				stationLatLon = intent.getParcelableArrayListExtra("latlon_station");//站点

				stationNames = intent.getStringArrayListExtra("station");

				tvTitle.setText("线路-" + intent.getStringExtra("line"));
				drawLineOnMap(lineLatLon,stationLatLon);
				break;
			case 2: //多个站点显示


				stationinfos = new Gson().fromJson(intent.getStringExtra("stationinfos"),new TypeToken<List<StationInfo>>() {}.getType());
				// A single station puts its own name in the title; zero or several stations get
				// the generic nearby title.
				if (stationinfos.size() == 1){
					tvTitle.setText("站点-" + stationinfos.get(0).getStationName());
				}else {
					tvTitle.setText("周边站点");
				}
				drawStationsOnMap(stationinfos);
				break;
			case 3:

				tvTitle.setText("换乘");

				// The plan arrives as JSON and Gson rebuilds it into the map SDK type.
				transitRoutePlan =  new Gson().fromJson(getIntent().getStringExtra("transitRoutePlan"),MKTransitRoutePlan.class);
				drawtransitOnMap(transitRoutePlan);
				break;
		}




	}

	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
            this.finish();
             break;
		case R.id.btn_mapreset:
			// Reset reruns the current mode's draw from stored fields, restoring the overlays and
			// view span; in mode 0 the latest bus list stored by the receiver is drawn again.
			switch (drawMode){
				case 0:
					drawBusWaitOnMap(intent.getStringExtra("line").trim(),lineLatLon,stationLatLon,currentstationnum);
					if (busStateList != null) {
						busStateUpdate(busStateList);
					}
					break;
				case 1: //某路线画路线
					drawLineOnMap(lineLatLon,stationLatLon);
					break;
				case 2: //多个站点显示
					drawStationsOnMap(stationinfos);
					break;
				case 3:
					drawtransitOnMap(transitRoutePlan);
					break;
			}

		default:
			break;
		}

	}

	private void drawBusWaitOnMap(final String lineName, final List<LonLatInfo> latLonData, final List<LonLatInfo> latLonData_station, int currentstationnum) {
		// Start and end come from the first and last station, not from the route points.
		// Coordinates become integer microdegrees, e.g. latitude 40.5 × 1E6 → 40500000, and are
		// then converted from WGS84 to Baidu coordinates. An empty station list makes get(0)
		// throw.
		GeoPoint pointS = CoordinateConvert.fromWgs84ToBaidu(new GeoPoint((int) (latLonData_station.get(0).getLat() * 1E6), (int) (latLonData_station.get(0).getLng() * 1E6)));
		GeoPoint pointE = CoordinateConvert.fromWgs84ToBaidu(new GeoPoint((int) (latLonData_station.get(latLonData_station.size() - 1).getLat() * 1E6), (int) (latLonData_station.get(latLonData_station.size() - 1).getLng() * 1E6)));

		List<GeoPoint> list = new ArrayList<>();
		for (int i = 0; i < latLonData.size(); i++) {
			list.add(CoordinateConvert.fromWgs84ToBaidu(new
					GeoPoint((int) (latLonData.get(i).getLat() * 1E6), (int) (latLonData.get(i).getLng() * 1E6))));
		}
		final MKRoute route = new MKRoute();// 构造路线
		// The route's polyline passes through every converted line point between the two
		// endpoints.
		route.customizeRoute(pointS, pointE, list.toArray(new GeoPoint[list.size()]));
		final RouteOverlay routeOverlay = new RouteOverlay(MapDisplayActivity.this, mapView);
		routeOverlay.setData(route);

		// Clearing first makes a reset replace every earlier overlay rather than stack new ones on
		// top.
		mapView.getOverlays().clear();
		mapView.getOverlays().add(routeOverlay);
		// A new marker overlay, so a reset does not add a second set of markers to the old one.
		mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.iconmarka), mapView);
		// 添加起点
		OverlayItem overlayItemStart = new OverlayItem(pointS, stationNames.get(0), "");
		overlayItemStart.setMarker(drawableStart);
		mOverlay.addItem(overlayItemStart);
		// 添加站点
		for (int i = 1; i < latLonData_station.size() -1; i++) {

			GeoPoint point = new GeoPoint((int) (latLonData_station.get(i).getLat() * 1E6), (int) (latLonData_station.get(i).getLng() * 1E6));
			point = CoordinateConvert.fromWgs84ToBaidu(point);
			OverlayItem overlayItem = new OverlayItem(point, stationNames.get(i), "");

			// With currentstationnum 3, station index 2 gets the waiting title and marker; the
			// first and last stations are never highlighted, since i+1 runs from 2 to size-1.
			if (currentstationnum == i+1){
				overlayItem.setTitle("候车站:"+ stationNames.get(i));
				overlayItem.setMarker(drawableLocation);
			}

			mOverlay.addItem(overlayItem);
		}

		// 添加终点
		OverlayItem overlayItemEnd = new OverlayItem(pointE, stationNames.get(latLonData_station.size() - 1), "");
		overlayItemEnd.setMarker(drawableEnd);
		mOverlay.addItem(overlayItemEnd);

		// 添加当前点
		OverlayItem item = new OverlayItem(currentPt, "当前位置", "");
		item.setMarker(getResources().getDrawable(R.drawable.icon_geo));
		mOverlay.addItem(item);

		// 增加所有的overlay到mapview上
		mapView.getOverlays().add(mOverlay);
		// 全部的overlay显示到屏幕上
		mapView.refresh();
		// Centers on the start at once; the delayed task then fits zoom and center to the whole
		// route's span.
		mapView.getController().setCenter(pointS);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mapView.getController().zoomToSpan(routeOverlay.getLatSpanE6(), routeOverlay.getLonSpanE6());
				mapView.getController().animateTo(routeOverlay.getCenter());
			}
		}, 100);

	}


	/**
	 * 将线路数据展示到地图上
	 * 
	 */
	private void drawLineOnMap(final List<LonLatInfo> latLonData,final List<LonLatInfo> latLonData_station) {

		// Uses the same endpoint choice and conversion as drawBusWaitOnMap, without the
		// waiting-station highlight or buses.
		GeoPoint pointS = CoordinateConvert.fromWgs84ToBaidu(new GeoPoint((int) (latLonData_station.get(0).getLat()*1E6), (int) (latLonData_station.get(0).getLng()* 1E6)));
		GeoPoint pointE = CoordinateConvert.fromWgs84ToBaidu(new GeoPoint((int) (latLonData_station.get(latLonData_station.size()-1).getLat() * 1E6), (int) (latLonData_station.get(latLonData_station.size()-1).getLng()	* 1E6)));

		List<GeoPoint> list = new ArrayList<>();
		for (int i = 0; i < latLonData.size(); i++) {
			list.add(CoordinateConvert.fromWgs84ToBaidu(new GeoPoint((int) (latLonData.get(i).getLat() * 1E6), (int) (latLonData.get(i).getLng()* 1E6))));
		}

		// 构造路线
		final MKRoute route = new MKRoute();
		route.customizeRoute(pointS, pointE, list.toArray(new GeoPoint[list.size()]));
		final RouteOverlay routeOverlay = new RouteOverlay(MapDisplayActivity.this, mapView);
		routeOverlay.setData(route);
		
		mapView.getOverlays().clear();
		mapView.getOverlays().add(routeOverlay);
		mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.iconmarka), mapView);

		// 添加起点
		OverlayItem overlayItemStart = new OverlayItem(pointS, stationNames.get(0), "");
		overlayItemStart.setMarker(drawableStart);
		mOverlay.addItem(overlayItemStart);

		// 添加站点
		for (int i = 1; i < latLonData_station.size() -1; i++) {
			GeoPoint point = new GeoPoint((int) (latLonData_station.get(i).getLat() * 1E6), (int) (latLonData_station.get(i).getLng() * 1E6));
			point = CoordinateConvert.fromWgs84ToBaidu(point);
			OverlayItem overlayItem = new OverlayItem(point, stationNames.get(i), "");


			mOverlay.addItem(overlayItem);
		}

		// 添加终点
		OverlayItem overlayItemEnd = new OverlayItem(pointE, stationNames.get(latLonData_station.size()-1), "");
		overlayItemEnd.setMarker(drawableEnd);
		mOverlay.addItem(overlayItemEnd);

		// 添加当前点
		OverlayItem item = new OverlayItem(currentPt, "当前位置", "");
		item.setMarker(getResources().getDrawable(R.drawable.icon_geo));
		mOverlay.addItem(item);

		// 增加所有的overlay到mapview上
		mapView.getOverlays().add(mOverlay);
		// 全部的overlay显示到屏幕上
		mapView.refresh();
		mapView.getController().setCenter(pointS);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mapView.getController().zoomToSpan(routeOverlay.getLatSpanE6(), routeOverlay.getLonSpanE6());
				mapView.getController().animateTo(routeOverlay.getCenter());
			}
		}, 100);
	}


	private void drawStationsOnMap(final  List<StationInfo> stationInfos){
		mapView.getOverlays().clear();
		// A local overlay, so the field mOverlay keeps the instance made in init; this one serves
		// only the stations.
		final MyOverlay mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.iconmarka), mapView);
		GeoPoint geoPoint;
		OverlayItem overlayItem;
		for (StationInfo stationInfo : stationInfos){

			// Station coordinates arrive as strings and are parsed, so a non-numeric value throws
			// NumberFormatException.
			geoPoint = new GeoPoint((int)(Double.parseDouble(stationInfo.getLat()) * 1E6), (int)(Double.parseDouble(stationInfo.getLng()) * 1E6));
			geoPoint = CoordinateConvert.fromWgs84ToBaidu(geoPoint);
			overlayItem = new OverlayItem(geoPoint, stationInfo.getStationName(), "");
			mOverlay.addItem(overlayItem);

		}

		// 添加当前点
		OverlayItem item = new OverlayItem(currentPt, "当前位置", "");
		item.setMarker(getResources().getDrawable(R.drawable.icon_geo));
		mOverlay.addItem(item);

		// 增加所有的overlay到mapview上
		mapView.getOverlays().add(mOverlay);
		// 全部的overlay显示到屏幕上
		mapView.refresh();
		// The span covers every station plus the current position, because both are in this
		// overlay.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mapView.getController().zoomToSpan(mOverlay.getLatSpanE6(), mOverlay.getLonSpanE6());
				mapView.getController().animateTo(mOverlay.getCenter());
			}
		}, 100);
	}

	private void drawtransitOnMap(final MKTransitRoutePlan transitRoutePlan){

		// The transit overlay draws the plan's own route and stops; no current-position marker is
		// added in this mode.
		final TransitOverlay transitOverlay = new TransitOverlay(MapDisplayActivity.this, mapView);
		transitOverlay.setData(transitRoutePlan);

		mapView.getOverlays().clear();
		mapView.getOverlays().add(transitOverlay);
		// 全部的overlay显示到屏幕上
		mapView.refresh();
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mapView.getController().zoomToSpan(transitOverlay.getLatSpanE6(), transitOverlay.getLonSpanE6());
				mapView.getController().animateTo(transitOverlay.getCenter());
			}
		}, 100);

	}


	/**
	 * Bus markers from the last update, tracked apart so they can be removed from the marker
	 * overlay and recognised in onTap.
	 */
	private List<OverlayItem> overlayItems = new ArrayList<>();
	/**
	 * 更新车辆的位置
	 *
	 * */
	private void busStateUpdate(List<BusState> busStateList) {

		// Returns early when the map view or marker overlay is not yet set.
		if (mapView == null || mOverlay == null)
			return;
		// The popup is hidden because the marker it points at may be removed below.
		pop.hidePop();
		// Removing the previous set first keeps bus markers from piling up across broadcasts.
		for (OverlayItem oi : overlayItems) {
			mOverlay.removeItem(oi);
		}
		overlayItems.clear();

		for (BusState busState : busStateList) {
			GeoPoint geoPoint = new GeoPoint((int) (Double.parseDouble(busState.getLat()) * 1E6), (int) (Double.parseDouble(busState.getLng()) * 1E6));
			geoPoint = CoordinateConvert.fromWgs84ToBaidu(geoPoint);
			// The title holds the bus's factor value; it is not shown, since tapping a bus opens
			// no popup.
			OverlayItem overlayItem = new OverlayItem(geoPoint, busState.getFactor() + "", "");

			// away == 2 takes precedence over the station flag; e.g. away 1 with isStation 0 gets
			// bus_jinzhan, and away 1 with isStation 1 gets bus_nor.
			if (busState.getAway() == 2) {
				overlayItem.setMarker(getResources().getDrawable(R.drawable.bus_raoxing));
			} else {
				if (busState.getIsStation() == 0) {
					overlayItem.setMarker(getResources().getDrawable(R.drawable.bus_jinzhan));
				}else{
					// 正常形象
					overlayItem.setMarker(getResources().getDrawable(R.drawable.bus_nor));
				}
			}



			overlayItems.add(overlayItem);
			mOverlay.addItem(overlayItem);


		}
		// Redraws the map so the swapped markers appear.
		mapView.refresh();

	}


	/**
	 * 绘制路线和点击事件
	 *
	 */
	public class MyOverlay extends ItemizedOverlay {

		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		public boolean onTap(int index) {

			boolean isPop = true ;

			OverlayItem mCurItem = getItem(index);
			// Bus markers return false and show no popup; station and position markers show their
			// title in the popup and report the tap as handled.
			if (overlayItems.contains(mCurItem)){
				isPop = false;
			}else {
				isPop = true;

				popView = getLayoutInflater().inflate(R.layout.popview, null);
				TextView textcache = (TextView) popView.findViewById(R.id.textcache);
				textcache.setText(mCurItem.getTitle());
				// 将弹的图放在地图上
				pop.showPopup(popView, mCurItem.getPoint(), 32);
			}

			return isPop;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			if (pop != null) {
				pop.hidePop();
			}
			return false;
		}
	}

	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * 更新车辆位置广播接收器
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			/**
			 * 更新车辆位置
			 */
			System.out.println("更新车辆位置");

			// Only mode 0 reacts; the list is stored so that a reset redraws the latest positions.
			switch (drawMode){

				case 0:
					busStateList = new Gson().fromJson(intent.getStringExtra("busstatelist"), new TypeToken<List<BusState>>() {}.getType());
					busStateUpdate(busStateList);
					break;

			}

		}
	};


}
