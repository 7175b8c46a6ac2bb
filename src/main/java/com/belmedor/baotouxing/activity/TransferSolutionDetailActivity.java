/*
 * Shows one transfer solution as a vertical list (a start row, one row per walking or bus segment,
 * then an end row), built from extras in the launching Intent. For bus segments that qualify, it
 * fetches the line's station list once to fill the collapsible passed-stations text. It also polls
 * a waiting-bus endpoint every 15 seconds to show how far the nearest buses are. Each bus row has
 * an alarm icon that adds or removes an AlarmGetoffInfo record for the segment's end stop in
 * FinalDb, then starts AlarmGetoffService. Pollers are collected in threadList and stopped in
 * onDestroy.
 */
package com.belmedor.baotouxing.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.base.BaseActivity;
import com.belmedor.baotouxing.info.AlarmGetoffInfo;
import com.belmedor.baotouxing.info.BusState;
import com.belmedor.baotouxing.info.BusWaiting;
import com.belmedor.baotouxing.info.LineInfo;
import com.belmedor.baotouxing.info.LineStationInfo;
import com.belmedor.baotouxing.service.AlarmGetoffService;
import com.belmedor.baotouxing.util.HttpUtils;
import com.belmedor.baotouxing.util.ServerURL;
import com.belmedor.baotouxing.util.TrafficTransferUtil.SinglePath;
import com.belmedor.baotouxing.util.ViewUtil;
import com.belmedor.baotouxing.util.WGSTOGCJ02;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.http.AjaxParams;

public class TransferSolutionDetailActivity extends BaseActivity {
	protected TextView tvTitle,tvStart,tvEnd;
	protected Button btnBack,btnMap;;
	protected String title;
	protected ProgressDialog progressDialog;
	protected LinearLayout lvChangeResult;
	protected ArrayList<SinglePath> paths;;
	private String startstation;
	private String endstation;
	/**
	 * Holds one poller per qualifying bus segment so onDestroy can stop them; stationQueryThread
	 * objects are not kept because each makes a single request.
	 */
	List<buswaitThread> threadList = new ArrayList<buswaitThread>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfer_solution_detail);
		getViews();
		initEvent();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping nulls each poller's handler, so a response that arrives later does not schedule
		// another request.
		for (buswaitThread t : threadList) {
			t.stop();
		}
	};

	@Override
	public void onPause() {
		super.onPause();
	}

	private void getViews() {
		tvTitle = (TextView) findViewById(R.id.textView1);
		tvStart = (TextView)findViewById(R.id.tv_start);
		tvEnd = (TextView)findViewById(R.id.tv_end);
		lvChangeResult = (LinearLayout) findViewById(R.id.lv_changeResult);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnMap = (Button) findViewById(R.id.btn_map);
	}

	@SuppressWarnings("unchecked")
	private void initEvent() {
		progressDialog = new ProgressDialog(this);
		btnMap.setVisibility(View.INVISIBLE);
		btnMap.setOnClickListener(new ClickListener());

		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		startstation = intent.getStringExtra("startstation");
		endstation = intent.getStringExtra("endstation");
		tvStart.setText(startstation);
		tvEnd.setText(endstation);
		// addPaths iterates this list directly, so the Intent must carry a non-null "paths" extra
		// or a NullPointerException follows.
		paths = (ArrayList<SinglePath>) intent
				.getSerializableExtra("paths");
		btnBack.setOnClickListener(new ClickListener());
		tvTitle.setText(title);
		addPaths(paths);

	}

	/**
	 * 把起点、各换乘路段和终点依次添加到列表中
	 * 
	 * @param paths
	 */
	private void addPaths(ArrayList<SinglePath> paths) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The start row uses the same generic row layout as walking segments and differs only in
		// icon and text.
		View view = inflater.inflate(
				R.layout.adapter_transfer_solution_detail, null);		
		ImageView iv = (ImageView) view.findViewById(R.id.imageView_type);
		iv.setImageResource(R.drawable.fromto_bus_detail_start_icon);
		TextView tv = (TextView) view.findViewById(R.id.textView1);
		tv.setText(startstation);
		lvChangeResult.addView(view);
		// Cleared before this pass adds pollers, so threadList holds only the pollers created for
		// the rows built below.
		threadList.clear();
		for (SinglePath path : paths) {
			// A walking segment becomes one generic row with the foot icon and the path text.
			if (path.isWalk) {								
				View v = inflater.inflate(
						R.layout.adapter_transfer_solution_detail, null);
				TextView tvp = (TextView) v.findViewById(R.id.textView1);
				ImageView iVtype = (ImageView) v.findViewById(R.id.imageView_type);
				iVtype.setImageResource(R.drawable.default_path_pathinfo_foot_normal);
				tvp.setText(path.path);
				lvChangeResult.addView(v);
			} else {
				View lineView = inflater.inflate(
						R.layout.adapter_transfer_solution_detail2, null);
				final ImageView img_alrm = (ImageView) lineView
						.findViewById(R.id.img_alrm);
				TextView tv_linename = (TextView) lineView
						.findViewById(R.id.tv_linename);
				TextView tv_start = (TextView) lineView.findViewById(R.id.tv_start);
				TextView tv_lineinfo = (TextView) lineView
						.findViewById(R.id.tv_lineinfo);
				TextView tv_end = (TextView) lineView.findViewById(R.id.tv_end);
				final TextView tv_pass = (TextView) lineView.findViewById(R.id.tv_pass);
				TextView tv_endstation = (TextView) lineView
						.findViewById(R.id.tv_endstation);
				CheckBox cb_num = (CheckBox) lineView.findViewById(R.id.cb_num);
				LinearLayout layout_bus = (LinearLayout) lineView
						.findViewById(R.id.layout_bus);
				// 请求公交车
				if (path.lineType == 0 && path.passStopCount != 2) {
					threadList.add(new buswaitThread(path, layout_bus,
							tv_lineinfo));
					// The constructor sends its request at once, and the callback writes into
					// tv_pass, so no reference needs to be kept.
					new stationQueryThread(path, tv_pass);
					cb_num.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							tv_pass.setVisibility(isChecked ? android.view.View.VISIBLE
									: android.view.View.GONE);
						}
					});
				} else {
					cb_num.setCompoundDrawables(null, null, null, null);
				}
				// Subtraction happens before concatenation, so a passStopCount of 5 gives the
				// label "4站".
				cb_num.setText(path.passStopCount - 1 + "站");
				tv_linename.setText(path.lineName);
				tv_start.setText(path.startStopName);
				tv_end.setText(path.endStopName);
				tv_endstation.setText(path.endStation);
				lvChangeResult.addView(lineView);
				// A final copy lets the anonymous click listener below capture the segment.
				final SinglePath finalpath = path;
				// The icon state comes from a database lookup on the end stop name, so it matches
				// alarms saved from any screen that uses the same table.
				img_alrm.setImageDrawable(getResources().getDrawable(
						isSaved(path.endStopName) ? R.drawable.icon_transfer_alarm_checked
								: R.drawable.icon_transfer_alarm_nor));
				img_alrm.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Toggles the alarm: a matching record is deleted by stationName;
						// otherwise a new one is saved. Single quotes are doubled so a name
						// containing an apostrophe stays inside the SQL string literal.
						if (isSaved(finalpath.endStopName)) {
							FinalDb.create(context).deleteByWhere(
									AlarmGetoffInfo.class,
									"stationName= '" + String.valueOf(finalpath.endStopName).replace("'", "''")
											+ "'");
							showShortToast("取消到站闹铃成功");
							img_alrm.setImageDrawable(getResources()
									.getDrawable(
											R.drawable.icon_transfer_alarm_nor));
						} else {
							// Stores the end point after gcj2wgs conversion, reading the "lat" and
							// "lon" keys, plus a random integer id, a distance of "500" and the
							// switch set to "true", all as strings.
							Map<String, Double> gcj02Map = WGSTOGCJ02.gcj2wgs(
									finalpath.endPoint.x, finalpath.endPoint.y);
							AlarmGetoffInfo info = new AlarmGetoffInfo();
							info.setStationId(new Random().nextInt() + "");
							info.setStationName(finalpath.endStopName);
							info.setLat(gcj02Map.get("lat") + "");
							info.setLng(gcj02Map.get("lon") + "");
							info.setDistance("500");
							info.setAlarmSwitch("true");
							FinalDb.create(context).save(info);
							img_alrm.setImageDrawable(getResources()
									.getDrawable(
											R.drawable.icon_transfer_alarm_checked));
							showShortToast("添加到站闹铃成功");
						}
						// Runs after both branches, so the service is started whether an alarm was
						// added or removed.
						startService(new Intent(context, AlarmGetoffService.class));
					}
				});
			}
		}
		view = inflater.inflate(R.layout.adapter_transfer_solution_detail,
				null);
		iv = (ImageView) view.findViewById(R.id.imageView_type);
		iv.setImageResource(R.drawable.fromto_bus_detail_end_icon);
		tv = (TextView) view.findViewById(R.id.textView1);
		tv.setText(endstation);
		lvChangeResult.addView(view);
	}

	/**
	 * Returns true when at least one record matches; String.valueOf turns a null name into the
	 * text "null" instead of throwing.
	 */
	private boolean isSaved(String stationName) {
		List<AlarmGetoffInfo> infos = FinalDb.create(context).findAllByWhere(
				AlarmGetoffInfo.class, "stationName= '" + String.valueOf(stationName).replace("'", "''") + "'");
		if (infos.size() > 0) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * 
	 * 按钮的监听
	 * 
	 */
	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_map:
				Bundle bundle = new Bundle();
				bundle.putSerializable("paths", paths);
				bundle.putInt("flag", 3);
				openActivity(MapDisplayActivity.class, bundle);
			default:
				break;
			}
		}
	}

	/*
	 * 查询站点名称
	 */
	class stationQueryThread {
		/**
		 * Does not start a thread of its own: the constructor issues one POST through HttpUtils,
		 * and the callback fills tv_pass with the stop names.
		 */
		TextView tv_pass;
		SinglePath singlePath;
		private LineInfo lineInfo;

		public stationQueryThread(SinglePath path, TextView tv_pass) {
			super();
			singlePath = path;
			this.tv_pass = tv_pass;
			queryLine(path.lineName, path.isUpDown);
		}

		/**
		 * 查询线路的站点
		 */
		private void queryLine(String lineName, int isUpDown) {
			AjaxParams params = new AjaxParams();
			// trim() means a null lineName throws here, before any request is sent.
			params.put("lineName", lineName.trim());
			params.put("isUpDown", isUpDown + "");
			HttpUtils.getSington(context).post(ServerURL.url_getLine, params,
					true, new HttpUtils.ResultCallBack() {
						@Override
						public void onStart() {

						}

						@Override
						public void onSuccess(Object t) {
							// If parsing fails, the method returns and tv_pass keeps whatever text
							// the layout gave it.
							try {
								lineInfo = new Gson().fromJson(t.toString(),
										LineInfo.class);
							} catch (Exception e) {
								e.printStackTrace();
								return;
							}
							try {

								if (lineInfo != null) {
									StringBuffer sb = new StringBuffer();
									// Lists only the stops strictly between boarding and
									// alighting: with startIndex 2 and endIndex 6, indices 3, 4
									// and 5. Each name is followed by a newline, plus a second one
									// except after the last name. An out-of-range index lands in
									// the catch, which hides tv_pass.
									for (int i = singlePath.startIndex + 1; i < singlePath.endIndex; i++) {
										LineStationInfo info = lineInfo
												.getStations().get(i);
										sb.append(info.getStationName() + "\n");
										if (i != singlePath.endIndex - 1) {
											sb.append("\n");
										}
									}
									tv_pass.setText(sb.toString());
								} else {
									tv_pass.setVisibility(View.GONE);
								}
							} catch (Exception e) {
								e.printStackTrace();
								tv_pass.setVisibility(View.GONE);
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {

						}
					});
		}
	}

	/*
	 * 候车信息
	 */
	class buswaitThread {

		/**
		 * Created on the UI thread, so handleMessage runs there. The constructor sends message 0
		 * at once, each response schedules the next one after 15000 ms, and stop() nulls the
		 * handler to end the cycle.
		 */
		Handler handler;
		SinglePath singlePath;
		LinearLayout layout;
		TextView tvLineinfo;

		public buswaitThread(SinglePath path, LinearLayout layout,
				TextView tvLineinfo) {
			super();
			singlePath = path;
			this.layout = layout;
			this.tvLineinfo = tvLineinfo;
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					getBusState();
				}
			};
			handler.sendEmptyMessage(0);
		}

		public void stop() {
			if (handler != null) {
				handler.removeMessages(0);
				handler = null;
			}
		}

		public void getBusState() {
			AjaxParams params = new AjaxParams();
			// waitingIndex is sent as the stop number, and the same value is used below to measure
			// each bus's distance.
			params.put("stationNum", singlePath.waitingIndex + "");
			params.put("lineName", singlePath.lineName);
			params.put("isUpDown", singlePath.isUpDown + "");
			HttpUtils.getSington(context).post(ServerURL.url_getBusWaiting,
					params, new HttpUtils.ResultCallBack() {
						@Override
						public void onStart() {

						}

						@Override
						public void onSuccess(Object t) {
							System.out.println("候车信息:" + singlePath.lineName
									+ t.toString());
							try {
								BusWaiting busWaiting = new Gson().fromJson(
										t.toString(), BusWaiting.class);
								List<BusState> bus = busWaiting.getBus();
								// Clearing first makes each refresh replace the previous bus icons
								// instead of appending to them.
								layout.removeAllViews();
								if (bus != null && bus.size() > 0) {
									int busCount = 0;
									for (BusState busState : bus) {
										// num is the number of stops between the bus and the
										// waiting stop. With waitingIndex 10 and lastStation 7 it
										// is 3, shown as "3站". Zero gives the "进站" icon, and a
										// negative value (bus already past) is skipped before the
										// five-bus limit is checked, so passed buses do not use up
										// a slot.
										int num = singlePath.waitingIndex
												- busState.getLastStation();
										if(num<0) continue;
										if (busCount == 5) {
											break;
										}
										View busview = null;
										if (num > 0) {
											busview = ViewUtil
													.getPaddedView(
															(singlePath.waitingIndex - busState
																	.getLastStation())
																	+ "站",
															context,
															R.drawable.bus_nor);
										}else {
											busview = ViewUtil
													.getPaddedView(
															"进站",
															context,
															R.drawable.bus_jinzhan);
										}
										LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
												LinearLayout.LayoutParams.WRAP_CONTENT,
												LinearLayout.LayoutParams.WRAP_CONTENT);
										layout.addView(busview, layoutParams);
										busCount++;
									}
									// The header changes only when at least one bus was drawn; if
									// every bus had already passed, the layout stays empty and the
									// header keeps its old text.
									if(busCount>0)
									tvLineinfo.setText("最近的公交车距离候车站还有");

								} else {
									// With no bus list, shows a green 13sp text: the server's
									// message, or "暂无车辆数据" when the message is empty.
									TextView tv = new TextView(context);
									tv.setTextColor(getResources().getColor(
											R.color.green));
									tv.setTextSize(13);
									if (TextUtils.isEmpty(busWaiting
											.getMessage())) {
										tv.setText("暂无车辆数据");
									} else {
										tv.setText(busWaiting.getMessage());
									}
									LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.WRAP_CONTENT,
											LinearLayout.LayoutParams.WRAP_CONTENT);
									layout.addView(tv, layoutParams);
								}
							} catch (Exception e) {
								// Returning here skips the rescheduling below, so after a response
								// that fails to parse or display, this segment is not polled
								// again.
								e.printStackTrace();
								return;
							}
							if (handler != null) {
								// Removing pending messages before posting keeps at most one poll
								// queued per segment.
								handler.removeMessages(0);
								handler.sendEmptyMessageDelayed(0,
										15000L);
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							// A failed request is retried on the same 15-second schedule as a
							// successful one.
							if (handler != null) {
								handler.removeMessages(0);
								handler.sendEmptyMessageDelayed(0,
										15000L);
							}
						}
					});
		}
	}

}
