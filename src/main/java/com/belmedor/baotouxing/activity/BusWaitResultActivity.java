/*
 * Shows the stops of one bus line in one direction together with live bus-arrival text, and
 * refreshes that text every 15 seconds. The launching intent supplies the line name, the direction
 * and optionally a station number. queryLine fetches both directions as LineInfo objects, and
 * updateList picks the current direction, rebuilds the list adapter and starts the bus-state and
 * detour requests. Each bus-state answer, success or failure, posts message 0 to MyHander 15
 * seconds later, and the handler calls getBusState again. The busStateLoading flag keeps a manual
 * refresh and a timed poll from overlapping. The map button hands stations, coordinates and the
 * last bus list to MapDisplayActivity, and the change button switches direction.
 */
package com.belmedor.baotouxing.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.adapter.BusWaitResultAdapter;
import com.belmedor.baotouxing.base.BaseActivity;
import com.belmedor.baotouxing.info.BusWaiting;
import com.belmedor.baotouxing.info.LineInfo;
import com.belmedor.baotouxing.info.LineStationInfo;
import com.belmedor.baotouxing.info.LonLatInfo;
import com.belmedor.baotouxing.info.RaoXing;
import com.belmedor.baotouxing.util.AppUtil;
import com.belmedor.baotouxing.util.Constants;
import com.belmedor.baotouxing.util.HttpUtils;
import com.belmedor.baotouxing.util.ServerURL;
import com.belmedor.baotouxing.view.MultiStateView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;

/**
 * MyHander is a non-static inner Handler, so it holds this activity; the annotation only silences
 * the lint check for that.
 */
@SuppressLint("HandlerLeak")
public class BusWaitResultActivity extends BaseActivity implements View.OnClickListener {

	private Button btnBack;

	private Button btnMap;

	private String lineName;

	/**
	 * Index into lineInfos, 0 or 1, read from the "isUpDown" extra and flipped by the change
	 * button.
	 */
	private int isUpDown;

	private ListView listView_result;
	private BusWaitResultAdapter busWaitAdapter;
	private MultiStateView mMultiStateView;
	private TextView tv_top;
	
	private ImageView btnChange,btnRefresh;

	/**
	 * Holds every direction the server returned for the line; lineInfo is the entry currently
	 * shown, set only by updateList.
	 */
	private List<LineInfo> lineInfos;
	private LineInfo lineInfo;
	
	private TextView tv_message;
	private ProgressBar progressBar;
	
	JSONArray roadConditionArr;
	/**
	 * True from the bus-state request's onStart until its onSuccess or onFailure; getBusState
	 * sends nothing while it is set.
	 */
	boolean busStateLoading = false;
	boolean flag2 = false;
	/**
	 * Makes the first line answer scroll the list to the chosen station, while later reloads from
	 * the error or empty views keep the current scroll position.
	 */
	boolean firstTag = true;
	
	private MyHander handler = null;

	private BusWaiting busWaiting;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new MyHander();
		setContentView(R.layout.activity_buswait_result);
		getViews();
		initEvent();
		queryLine(lineName);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending 15-second poll so no request fires after the activity is gone; a null
		// handler also tells answers still in flight that the screen is gone.
		if(handler!=null){
			handler.removeMessages(0);
			handler = null;
		}
		firstTag = true;
	}

	private void getViews() {
		listView_result = (ListView) findViewById(R.id.listView_result);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnRefresh = (ImageView) findViewById(R.id.btn_refresh);
		btnChange = (ImageView) findViewById(R.id.btn_change);
		btnMap = (Button) findViewById(R.id.btn_map);
		tv_top = (TextView) findViewById(R.id.tv_top);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		tv_message = (TextView)findViewById(R.id.textView1);
	}

	private void initEvent() {
		mMultiStateView = (MultiStateView) findViewById(R.id.multiStateView);
		mMultiStateView.getView(MultiStateView.ViewState.ERROR).setOnClickListener(layoutClick);
		mMultiStateView.getView(MultiStateView.ViewState.EMPTY).setOnClickListener(layoutClick);
		Intent  intent = this.getIntent();
		lineName = intent.getStringExtra("name");
		isUpDown= intent.getIntExtra("isUpDown", 0);
		tv_top.setText(lineName);
		btnBack.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
		btnMap.setOnClickListener(this);
		btnChange.setOnClickListener(this);
	}
	
	View.OnClickListener layoutClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			queryLine(lineName);
		}
	};

	/**
	 * 获取车辆状态
	 */
	public void getBusState() {
		if (!busStateLoading) {
			AjaxParams params = new AjaxParams();
			// Sends the chosen station number, so the server can report buses relative to that
			// stop.
			params.put("stationNum", lineInfo.getStationNum()+"");
			params.put("lineName", lineName);
			params.put("isUpDown", isUpDown+"");
			
			HttpUtils.getSington(context).post(ServerURL.url_getBusWaiting, params, new HttpUtils.ResultCallBack() {
				
				@Override
				public void onStart() {
					busStateLoading = true;
					progressBar.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onSuccess(Object t) {
					progressBar.setVisibility(View.INVISIBLE);
					System.out.println(t.toString());
					busStateLoading = false;
					try {
						
						busWaiting = new Gson().fromJson(t.toString(),BusWaiting.class);
						if(TextUtils.isEmpty(busWaiting.getMessage())){
							tv_message.setText("车辆未进场,请等待");
						}else{
							// Removes line breaks and spaces and breaks after each semicolon, so
							// "a; b;" becomes "a;\nb;\n", and the trim below turns it into
							// "a;\nb;".
							String message = busWaiting.getMessage().replace("\n", "").replace(";", ";\n").replace(" ", "");
							if(message.endsWith("\n")){
								message	 = message.substring(0,message.lastIndexOf("\n"));
							}
							message = message.replace("第1班车", "最近一班车").replace("第2班车", "最近二班车").replace("第3班车", "最近三班车");
							tv_message.setText(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					//显示到站信息
					if(busWaitAdapter.getCount()>0){
						busWaitAdapter.setBusStateList(busWaiting.getBus());
						Intent intent = new Intent(Constants.busstateupdateBroadcast);
						intent.putExtra("busstatelist", new Gson().toJson(busWaiting.getBus()));
						sendBroadcast(intent);
					}
					if(handler==null)
						return;
					// Removing before posting keeps at most one poll pending, even when a manual
					// refresh and a timed poll both finish.
					handler.removeMessages(0);
					handler.sendEmptyMessageDelayed(0, 15*1000);
						
				}
				
				@SuppressWarnings("unchecked")
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					progressBar.setVisibility(View.INVISIBLE);
					busStateLoading = false;
					// Clears the bus markers in the list rather than leaving stale positions, then
					// keeps the polling cycle alive.
					busWaitAdapter.setBusStateList(null);
					if(handler==null)
						return;
					handler.removeMessages(0);
					handler.sendEmptyMessageDelayed(0, 15*1000);
				}
			});
		}
	}
	
	/**
	 * The parameter shadows the field, so the detour query uses the direction passed in.
	 */
	public void getAwayStations(final int isUpDown){
		AjaxParams params = new AjaxParams();
		params.put("lineName", lineName);
		params.put("isUpDown", isUpDown+"");
		
		HttpUtils.getSington(context).post(ServerURL.url_getAway, params,true, new HttpUtils.ResultCallBack() {
			
			@Override
			public void onStart() {}

			@Override
			public void onSuccess(Object t) {
				try {
					List<RaoXing> raoxingList = new Gson().fromJson(t.toString(), new TypeToken<List<RaoXing>>(){}.getType());
					//显示绕行信息
					if(raoxingList.size()>0&&busWaitAdapter.getCount()>0){
						showShortToast("点击绕行站点查看绕行原因");
						busWaitAdapter.setRaoxingList(raoxingList);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {}
		});
	}

	/**
	 * 查询所有线路
	 */
	private void queryLine(String lineName) {
		
		AjaxParams params = new AjaxParams();
		// Trims the name taken from the "name" extra before it is sent as the query key.
		params.put("lineName", lineName.trim());
		
		HttpUtils.getSington(context).post(ServerURL.url_getLineAll, params,true, new HttpUtils.ResultCallBack() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object t) {
				// A line answer after onDestroy would start the bus-state and detour requests again.
				if(handler==null)
					return;
				try {
					lineInfos = new Gson().fromJson(t.toString(), new TypeToken<List<LineInfo>>(){}.getType());
					if (lineInfos.size() > 0) {
						mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
						//传入的站点序号
						int stationNum = getIntent().getIntExtra("stationNum", 0);
						// Each direction defaults to its middle station, so 20 stations gives
						// 10; a loop line has only one. A "stationNum" extra other than -1 then
						// overrides the current direction. A missing extra reads as 0.
						lineInfos.get(0).setStationNum(lineInfos.get(0).getStations().size()/2);
						if(lineInfos.size()>1)
							lineInfos.get(1).setStationNum(lineInfos.get(1).getStations().size()/2);
						
						if(stationNum!=-1)
							lineInfos.get(isUpDown).setStationNum(stationNum);
						updateList(isUpDown);
						if(firstTag){
							initselection();
							firstTag=false;
						}
						
					} else {
						mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
			}

			@Override
			public void onStart() {
				mMultiStateView.setViewState(MultiStateView.ViewState.LOADING);
			}
		});
	}

	
	/**
	 * 更新列表
	 */
	protected void updateList(int isUpDown) {
		
		if(lineInfos==null||lineInfos.size()<1){
			return;
		}
		
		lineInfo = lineInfos.get(isUpDown);
		// A fresh adapter drops any bus-state and detour data from the previous direction; the two
		// requests below fill them in again.
		busWaitAdapter = new BusWaitResultAdapter(lineName,isUpDown,lineInfo.getStations(), lineInfo.getStationNum(), this);
		listView_result.setAdapter(busWaitAdapter);
		// The title names the terminus, which is the last station of this direction's list.
		tv_top.setText(lineName+"(开往:"+lineInfo.getStations().get(lineInfo.getStations().size()-1).getStationName()+")");

		//加载车辆信息
		getBusState();
		//查询绕行站点
		getAwayStations(isUpDown);
	}

	protected void initselection() {
		// Scrolls so the chosen station shows a little below the top. For stationNum 10, 9 > 2
		// gives row 7; for stationNum 3, 2 is not > 2, so row 2 is selected.
		int i=lineInfo.getStationNum()-1>2?lineInfo.getStationNum()-3:lineInfo.getStationNum()-1;
		listView_result.setSelection(i);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_refresh:
			if(lineInfo!=null){
				initselection();
				getBusState();
			}
			break;
			
		case R.id.btn_map:
			if(lineInfo!=null){
				List<String> lineStation = new ArrayList<String>();
				List<LonLatInfo> lineLonLat = lineInfo.getPoints();
				List<LonLatInfo> lineLonLat_station = new ArrayList<LonLatInfo>();//站点的坐标
				for (int i = 0; i < lineInfo.getStations().size(); i++) {
					lineStation.add(lineInfo.getStations().get(i).getStationName());
					// Builds each station's point from its longitude, then latitude, in the same
					// order as the names in lineStation.
					LonLatInfo latInfo = new LonLatInfo(Double.parseDouble(lineInfo.getStations().get(i).getLng()),Double.parseDouble(lineInfo.getStations().get(i).getLat()));
					lineLonLat_station.add(latInfo);
				}
				// Without route points the map is not opened, even though the station lists were
				// already built.
				if(lineLonLat==null||lineLonLat.size()<1){
					showShortToast("线路数据为空");
					return;
				}
				Intent mapIntent = new Intent(context, MapDisplayActivity.class);
				mapIntent.putExtra("line", lineName);
				mapIntent.putExtra("currentstationnum", lineInfo.getStationNum());
				mapIntent.putParcelableArrayListExtra("latlon", (ArrayList<? extends Parcelable>) lineLonLat);
				mapIntent.putStringArrayListExtra("station", (ArrayList<String>) lineStation);
				mapIntent.putParcelableArrayListExtra("latlon_station", (ArrayList<? extends Parcelable>) lineLonLat_station);
				
				//地图上显示车辆实时位置
				mapIntent.putExtra("busstatelist",new Gson().toJson(busWaiting==null?null:busWaiting.getBus()));
				mapIntent.putExtra("flag", 0);
				startActivity(mapIntent);
			}
			break;
		case R.id.btn_change://换向
			// Toggles between the two directions, then rebuilds the list and re-scrolls for the
			// new direction. Before the line has loaded, or on a one-direction line, it does nothing.
			if(lineInfo!=null&&lineInfos.size()>1){
				isUpDown = (isUpDown==0?1:0);
				updateList(isUpDown);
				initselection();
			}
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Changes the chosen station of the shown direction, which later bus-state requests and the
	 * map launch read; lineInfo must already be loaded.
	 */
	public void setStationNum(int stationNum){
		lineInfo.setStationNum(stationNum);
	}
	
	/**
	 * Message 0 is the poll tick that getBusState's callbacks post.
	 */
	class MyHander extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// While the app is in the background it skips the request but re-posts the tick,
				// so polling resumes within 15 seconds of returning.
				if(!AppUtil.isApplicationBroughtToBackground(context)){
					getBusState();
				}else{
					sendEmptyMessageDelayed(0, 15*1000);
				}
				break;

			default:
				break;
			}
		}

	}
}
