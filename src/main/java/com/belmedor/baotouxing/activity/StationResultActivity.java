/*
 * Shows the bus lines passing one station, which arrives as a JSON StationInfo in the
 * "stationinfo" extra. init parses it and splits its comma-separated pass-line string into the
 * list adapter. The first time a station name is seen, init saves a history entry and broadcasts
 * an update. It also sets the favourite icon from the local database. Buttons go back, share by
 * SMS, toggle the favourite and open the map. Tapping a line asks the server for that line and
 * opens LineResultActivity with the raw reply. History and favourites are both matched by station
 * name through FinalDb where-clauses.
 */
package com.belmedor.baotouxing.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.adapter.LineAndStationResultAdapter;
import com.belmedor.baotouxing.base.BaseActivity;
import com.belmedor.baotouxing.info.CollectStationInfo;
import com.belmedor.baotouxing.info.HistoryStationInfo;
import com.belmedor.baotouxing.info.LineInfo;
import com.belmedor.baotouxing.info.StationInfo;
import com.belmedor.baotouxing.util.Constants;
import com.belmedor.baotouxing.util.HttpUtils;
import com.belmedor.baotouxing.util.ServerURL;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.http.AjaxParams;

/**
 * 站点查询结果
 * 
 */
public class StationResultActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {



	Button btnBack;
	Button btnMap;
	ImageView btnSave;
	ImageView btnSms;
	ListView lvStationResult;
	FinalDb finalDb;
	LineAndStationResultAdapter resultAdapter;
	ProgressDialog progressDialog;
	Handler handler;
	StationInfo stationInfo;
	private int tag;
	/**
	 * Holds the line names in list-row order; onItemClick indexes it by the tapped position.
	 */
	List<String> stationLines = new ArrayList<String>();
	private TextView tvtop;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_station_result);
		finalDb = FinalDb.create(this);
		getViews();
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	private void getViews() {
		tvtop = (TextView) findViewById(R.id.tv_top);
		lvStationResult = (ListView) findViewById(R.id.lv_stationResult);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnSms = (ImageView) findViewById(R.id.btn_sms);
		btnMap = (Button) findViewById(R.id.btn_map);
		btnSave = (ImageView) findViewById(R.id.btn_save);

	}

	@SuppressWarnings("unchecked")
	private void init() {
		stationInfo = new Gson().fromJson(getIntent()
				.getStringExtra("stationinfo"), StationInfo.class);
		// Arrays.asList returns a fixed-size list backed by the split array. For example, "1,5,12"
		// becomes ["1","5","12"]. Entries keep any surrounding spaces, and queryStationByLine
		// trims them.
		stationLines = Arrays.asList(stationInfo.getPassLine().split(","));
		tvtop.setText(stationInfo.getStationName());
		// The back-key listener set below is attached to this instance. The line query's onStart
		// later assigns a fresh dialog from ProgressDialog.show to this same field.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在查询，请稍后...");
		resultAdapter = new LineAndStationResultAdapter(this, stationLines);
		lvStationResult.setAdapter(resultAdapter);
		lvStationResult.setOnItemClickListener(this);

		// A station is stored in history only once per name. The broadcast tagged
		// "stationFragment" tells receivers that the station history changed.
		if (!hisrotyIssaved(stationInfo.getStationName())) {
			HistoryStationInfo stationHistoryInfo = new HistoryStationInfo();
			stationHistoryInfo.setStationId(stationInfo.getStationId());
			stationHistoryInfo.setStationName(stationInfo.getStationName());
			stationHistoryInfo.setPassLines(stationInfo.getPassLine());
			stationHistoryInfo.setLat(stationInfo.getLat());
			stationHistoryInfo.setLng(stationInfo.getLng());
			finalDb.save(stationHistoryInfo);
			Intent intent = new Intent(Constants.updateBroadcast);
			intent.putExtra("fragmenttag", "stationFragment");
			context.sendBroadcast(intent);
		}

		// Each button gets its own ClickListener instance, and that listener dispatches on the
		// view id.
		btnBack.setOnClickListener(new ClickListener());		
		btnSms.setOnClickListener(new ClickListener());
		btnMap.setOnClickListener(new ClickListener());
		btnSave.setOnClickListener(new ClickListener());

		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode,
					KeyEvent keyEvent) {
				boolean isConsume = false;
				// Only the back key is handled: it closes the dialog and returns true so the event
				// is consumed. Any other key returns false and goes through normal handling.
				if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					progressDialog.dismiss();
					displayToast("取消");
					isConsume = true;
				}
				return isConsume;
			}
		});

		// The pressed icon marks an existing favourite; otherwise the image from the layout stays.
		if (collectIssaved(stationInfo.getStationName())) {
			btnSave.setImageResource(R.drawable.btn_save_press);
		}
		
	}

	/**
	 * 转义单引号，避免站点名破坏查询条件
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote so the name stays inside the quoted literal. For example,
		// O'Neil becomes O''Neil. A null value is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 查询收藏
	 * 
	 * @param stationName
	 */
	public boolean collectIssaved(String stationName) {
		// The match is by station name, not id, so stations that share a name also share favourite
		// state.
		List<CollectStationInfo> list = finalDb.findAllByWhere(
				CollectStationInfo.class, "stationName = '" + escapeSql(stationName) + "'");
		return list.size() > 0 ? true : false;
	}

	/**
	 * 删除收藏
	 * 
	 * @param stationName
	 */
	public void collectDelete(String stationName) {
		finalDb.deleteByWhere(CollectStationInfo.class,
				"stationName = '" + escapeSql(stationName) + "'");
	}

	/**
	 * 查询历史记录
	 * 
	 * @param stationName
	 */
	public boolean hisrotyIssaved(String stationName) {
		List<HistoryStationInfo> list = finalDb.findAllByWhere(
				HistoryStationInfo.class, "stationName = '" + escapeSql(stationName) + "'");
		return list.size() > 0 ? true : false;

	}

	private void displayToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	
	private class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				StationResultActivity.this.finish();
				break;
			case R.id.btn_sms:{
				// The body combines the name with the raw comma-separated pass-line string. An
				// "smsto:" URI with no number leaves the recipient to the user.
				String message = "站点："+stationInfo.getStationName()+"-附近的线路：\n"+stationInfo.getPassLine();
				Uri smsToUri = Uri.parse("smsto:");
				Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
				mIntent.putExtra("sms_body", message);
				startActivity(mIntent);
			}
				break;
			case R.id.btn_save:
				// The favourite state is read from the database on every tap instead of being
				// cached, and the icon is set to match the new state.
				if (collectIssaved(stationInfo.getStationName())) {

					collectDelete(stationInfo.getStationName());
					btnSave.setImageResource(R.drawable.btn_save_nor);
					showShortToast("取消收藏");
				} else {
					CollectStationInfo stationCollectInfo = new CollectStationInfo();
					stationCollectInfo.setStationId(stationInfo.getStationId());
					stationCollectInfo.setStationName(stationInfo
							.getStationName());
					stationCollectInfo.setPassLines(stationInfo.getPassLine());
					stationCollectInfo.setLat(stationInfo.getLat());
					stationCollectInfo.setLng(stationInfo.getLng());
					finalDb.save(stationCollectInfo);
					btnSave.setImageResource(R.drawable.btn_save_press);
					showShortToast("收藏成功");
				}
				break;
			case R.id.btn_map:
				// The map opens only when both coordinates are present. The station goes as a
				// one-element JSON list under "stationinfos", with flag 2.
				if(stationInfo.getLat()!=null&&stationInfo.getLng()!=null){
					Intent intent = new Intent(StationResultActivity.this, MapDisplayActivity.class);
					List<StationInfo> list = new ArrayList<StationInfo>();
					list.add(stationInfo);
					intent.putExtra("stationinfos", new Gson().toJson(list));
					intent.putExtra("flag", 2);
					startActivity(intent);
				}else{
					Toast.makeText(StationResultActivity.this, "未查询到数据", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Since the adapter was built from stationLines, a row position indexes it directly.
		queryStationByLine(stationInfo.getStationName(),stationLines.get(position));
	}
	
	/**
	 * 查询线路并跳转到线路结果界面
	 */
	private void queryStationByLine(final String stationname,final String lineName) {
		AjaxParams params = new AjaxParams();
		// The request uses the trimmed name, while the next screen gets the name with every space
		// removed.
		params.put("lineName", lineName.trim());
		HttpUtils.getSington(context).post(ServerURL.url_getLineAll,
				params,true, new HttpUtils.ResultCallBack() {

					@Override
					public void onSuccess(Object t) {
						progressDialog.dismiss();
						List<LineInfo> lineInfos = null;
						try{
							lineInfos = new Gson().fromJson(t.toString(), new TypeToken<List<LineInfo>>() {
							}.getType());
						}catch(Exception e){
							Toast.makeText(context, context.getString(R.string.data_error), Toast.LENGTH_SHORT).show();
							return;
						}
						// A null or empty list shows a toast. Otherwise the raw reply string is
						// forwarded unchanged rather than being re-serialised from lineInfos.
						if (lineInfos == null || lineInfos.size() == 0) {
							Toast.makeText(context, "未查询到相关数据", Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent(context,
									LineResultActivity.class);
							intent.putExtra("lineName", lineName.replaceAll(" ", ""));
							intent.putExtra("lineResult", t.toString());
							startActivity(intent);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						progressDialog.dismiss();
						showShortToast("网络链接错误");
					}

					@Override
					public void onStart() {
						progressDialog = ProgressDialog.show(context, null,
								"正在查询,请稍候...");
					}
				});
	}

}
