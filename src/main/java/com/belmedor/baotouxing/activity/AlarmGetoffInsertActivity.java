/*
 * Lets the user pick stations for get-off alarms in one of two modes, chosen by the launching
 * intent's "type" extra: searching stations by name (1) or loading every stop of a bus line (2).
 * Typing in the auto-complete box fires the text watcher, which sends a fuzzy station query or a
 * fuzzy line-name query to the server. In line mode, a line's stops are loaded by picking a
 * suggestion, by a "searchvalue" intent extra, or by the refresh button. Each reply becomes
 * AlarmGetoffInfo rows with distance "500" and switch "true", held in three lists and shown
 * through AlarmGetoffInsertAdapter. In line mode the radio group swaps the list between the two
 * direction lists.
 */
package com.belmedor.baotouxing.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.adapter.AlarmGetoffInsertAdapter;
import com.belmedor.baotouxing.adapter.MyArrayAdapter;
import com.belmedor.baotouxing.base.BaseActivity;
import com.belmedor.baotouxing.info.AlarmGetoffInfo;
import com.belmedor.baotouxing.info.LineInfo;
import com.belmedor.baotouxing.info.LineStationInfo;
import com.belmedor.baotouxing.info.StationInfo;
import com.belmedor.baotouxing.util.HttpUtils;
import com.belmedor.baotouxing.util.RecordUtil;
import com.belmedor.baotouxing.util.ServerURL;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 增加下车闹铃
 * 
 */

public class AlarmGetoffInsertActivity extends BaseActivity implements
		View.OnClickListener {
	Button btnBack;
	Button btnRefresh;
	AutoCompleteTextView autoCompleteTextView;
	ProgressDialog progressDialog;
	/**
	 * Suggestion names from the last fuzzy line query; queryLikeLine also checks it to skip text
	 * that already equals a suggestion.
	 */
	private List<String> downListDate = new ArrayList<String>();

	private MyArrayAdapter<String> myArrayAdapter;

	/**
	 * Rows from a station search (type 1); replaced on each successful reply.
	 */
	ArrayList<AlarmGetoffInfo> alarmInfos = new ArrayList<AlarmGetoffInfo>();
	/**
	 * Stops of the first entry in a line reply; this is the list shown right after a load.
	 */
	ArrayList<AlarmGetoffInfo> alarmInfosUp = new ArrayList<AlarmGetoffInfo>();
	/**
	 * Stops of the second entry in a line reply; stays empty when the reply has only one entry.
	 */
	ArrayList<AlarmGetoffInfo> alarmInfosDown = new ArrayList<AlarmGetoffInfo>();

	private ListView listview_result;
	private RadioGroup radiogroup;
	private ProgressBar progressBar;

	private RadioButton radio_up;
	private RadioButton radio_down;
	/**
	 * Mode from the intent, defaulting to 0; with 0 neither switch in init or the watcher matches,
	 * so no query is ever sent.
	 */
	private int type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getIntent().getIntExtra("type", 0);
		setContentView(R.layout.activity_alarm_insert);
		// getViews must run first because init dereferences the views it finds.
		getViews();
		init();

	}

	private void init() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("添加下车闹铃");

		progressDialog = new ProgressDialog(this);
		btnBack.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);

		RecordUtil.bindEditText(context, autoCompleteTextView);

		switch (type) {
		case 1:
			autoCompleteTextView.setHint("输入站点信息");
			autoCompleteTextView.addTextChangedListener(textWatcher);

			break;
		case 2:
			// Registered only in line mode; each check swaps in a new adapter over the matching
			// direction list, which is already filled, so no request is made.
			radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
					case R.id.radio_up:
						listview_result.setAdapter(new AlarmGetoffInsertAdapter(
								alarmInfosUp, AlarmGetoffInsertActivity.this));
						break;
					case R.id.radio_down:
						listview_result.setAdapter(new AlarmGetoffInsertAdapter(
								alarmInfosDown,
								AlarmGetoffInsertActivity.this));
						break;
					}
				}
			});
			autoCompleteTextView.setHint("输入线路信息");
			autoCompleteTextView.addTextChangedListener(textWatcher);
			// Picking a suggestion loads that line's stops at once, using the suggestion text as
			// the line name.
			autoCompleteTextView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long rowid) {
							String data = myArrayAdapter.getItem(position);
							queryStationByLine(data);
						}
					});

			// A non-empty "searchvalue" preloads that line; setText then also triggers the
			// watcher, which sends a fuzzy line query for the same text unless it is empty.
			try {
				String searchvalue = getIntent()
						.getStringExtra("searchvalue");
				if (!TextUtils.isEmpty(searchvalue)) {
					queryStationByLine(searchvalue);
				}
				autoCompleteTextView.setText(searchvalue);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	private void getViews() {
		radio_up = (RadioButton) findViewById(R.id.radio_up);
		radio_down = (RadioButton) findViewById(R.id.radio_down);
		radiogroup = (RadioGroup) findViewById(R.id.radioGroup1);
		listview_result = (ListView) findViewById(R.id.listView_result);

		btnBack = (Button) findViewById(R.id.btn_back);
		autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.et_inputLine);
		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * TextWatcher是个接口,也是EditText的时时监听器。使用的时候先得在Activity后台方法里面定义一个监听器。
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// 按类型查询站点或线路
			String inputStation = s.toString();
			// Any other type value makes typing do nothing.
			switch (type) {
			case 1:
				queryLikeStation(inputStation);
				break;
			case 2:
				queryLikeLine(inputStation);
				break;
			}

		}
	};

	/**
	 * 模糊查询线路名称
	 */
	protected void queryLikeLine(String value) {

		// Skips empty input and text equal to a known suggestion; picking a dropdown item writes
		// that name into the box, so this stops a second query from reopening the dropdown.
		if (downListDate.contains(value) || TextUtils.isEmpty(value)) {
			return;
		}
		AjaxParams params = new AjaxParams();
		params.put("lineName", value);
		HttpUtils.getSington(context).post(ServerURL.url_getLineLike, params,
				new HttpUtils.ResultCallBack() {

					@Override
					public void onSuccess(Object t) {
						String data = t.toString();
						if (data != null && data.length() > 0) {

							try {
								// The list is rebuilt from each element's "line_name" in reply
								// order.
								downListDate.clear();
								JSONArray jsonArray = new JSONArray(data);
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray
											.getJSONObject(i);

									downListDate.add(jsonObject
											.getString("line_name"));

								}

								// A new adapter over the refilled list is set, and showDropDown
								// opens the suggestions without waiting for further typing.
								myArrayAdapter = new MyArrayAdapter<String>(
										AlarmGetoffInsertActivity.this,
										android.R.layout.simple_spinner_dropdown_item,
										downListDate);
								autoCompleteTextView
										.setAdapter(myArrayAdapter);
								autoCompleteTextView.showDropDown();
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						showShortToast("网络链接错误");
					}

					@Override
					public void onStart() {

					}
				});
	}

	/**
	 * 查询线路的上下行站点
	 */
	protected void queryStationByLine(String line) {
		AjaxParams params = new AjaxParams();
		// The name is trimmed, so stray spaces around typed input do not change the query.
		params.put("lineName", line.trim());
		HttpUtils.getSington(context).post(ServerURL.url_getLineAll, params,
				true, new HttpUtils.ResultCallBack() {

					@Override
					public void onSuccess(Object t) {

						progressBar.setVisibility(View.INVISIBLE);
						String data = t.toString();
						if (data != null && data.length() > 0) {
							// Both direction lists are emptied before parsing, so a bad or empty
							// reply leaves no stale stops behind.
							alarmInfosUp.clear();
							alarmInfosDown.clear();
							List<LineInfo> infos;
							try {
								infos = new Gson().fromJson(data,
										new TypeToken<List<LineInfo>>() {
										}.getType());
							} catch (Exception e) {
								Toast.makeText(
										context,
										context.getString(R.string.data_error),
										Toast.LENGTH_SHORT).show();
								return;
							}
							// A null or empty reply only shows a toast; the list stays cleared
							// because onStart removed the adapter.
							if (infos == null || infos.size() == 0) {
								Toast.makeText(context, "未查询到相关数据",
										Toast.LENGTH_SHORT).show();
								return;
							}
							for (LineStationInfo lineStationInfo : infos.get(0)
									.getStations()) {
								AlarmGetoffInfo alarmGetoffInfo = new AlarmGetoffInfo();
								alarmGetoffInfo.setStationId(lineStationInfo
										.getStationId());
								alarmGetoffInfo.setStationName(lineStationInfo
										.getStationName());
								alarmGetoffInfo.setLat(lineStationInfo.getLat());
								alarmGetoffInfo.setLng(lineStationInfo.getLng());
								// Every new row gets the same defaults, stored as strings: a 500
								// distance and the switch turned on.
								alarmGetoffInfo.setDistance("500");
								alarmGetoffInfo.setAlarmSwitch("true");
								alarmInfosUp.add(alarmGetoffInfo);

							}
							// With one entry the direction buttons are hidden; entries past index
							// 1 are never read.
							if (infos.size() == 1) {
								findViewById(R.id.linegroup).setVisibility(
										View.INVISIBLE);
							} else {
								findViewById(R.id.linegroup).setVisibility(
										View.VISIBLE);

								// Each button is captioned with a first stop name: radio_up with
								// entry 1's and radio_down with entry 0's.
								String up = infos.get(1).getStations().get(0)
										.getStationName();
								String down = infos.get(0).getStations().get(0)
										.getStationName();
								radio_up.setText(up);
								radio_down.setText(down);
								for (LineStationInfo lineStationInfo : infos
										.get(1).getStations()) {
									AlarmGetoffInfo alarmGetoffInfo = new AlarmGetoffInfo();
									alarmGetoffInfo
											.setStationId(lineStationInfo
													.getStationId());
									alarmGetoffInfo
											.setStationName(lineStationInfo
													.getStationName());
									alarmGetoffInfo.setLat(lineStationInfo
											.getLat());
									alarmGetoffInfo.setLng(lineStationInfo
											.getLng());
									alarmGetoffInfo.setDistance("500");
									alarmGetoffInfo.setAlarmSwitch("true");
									alarmInfosDown.add(alarmGetoffInfo);

								}
							}

							// After a load the list shows the first entry's stations, and the
							// first direction's button is checked to match.
							radiogroup.check(R.id.radio_up);
							listview_result
									.setAdapter(new AlarmGetoffInsertAdapter(
											alarmInfosUp,
											AlarmGetoffInsertActivity.this));

						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						// A failed request hides the spinner and the direction buttons and empties
						// the list.
						showShortToast("网络链接错误");
						progressBar.setVisibility(View.INVISIBLE);
						findViewById(R.id.linegroup).setVisibility(View.GONE);
						listview_result.setAdapter(null);
					}

					@Override
					public void onStart() {
						// Old results and the direction buttons are cleared before the request,
						// and the spinner is shown until a callback hides it.
						findViewById(R.id.linegroup).setVisibility(View.GONE);
						listview_result.setAdapter(null);
						progressBar.setVisibility(View.VISIBLE);
					}
				});
	}

	/**
	 * 获取站点
	 */
	protected void queryLikeStation(String stationName) {
		// Unlike queryLikeLine there is no guard, so every text change, including deleting to an
		// empty box, sends a request.
		AjaxParams params = new AjaxParams();
		params.put("stationName", stationName);
		HttpUtils.getSington(context).post(ServerURL.url_getStationLikeMore,
				params, true, new HttpUtils.ResultCallBack() {

					@Override
					public void onStart() {
						progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(Object t) {
						progressBar.setVisibility(View.INVISIBLE);
						String data = t.toString();
						if (data != null && data.length() > 0) {
							// The list is cleared only when the reply is a list, and then
							// refilled in reply order.
							List<StationInfo> infos;
							try {
								infos = new Gson().fromJson(data,
										new TypeToken<List<StationInfo>>() {
										}.getType());
							} catch (Exception e) {
								Toast.makeText(
										context,
										context.getString(R.string.data_error),
										Toast.LENGTH_SHORT).show();
								return;
							}
							// Only a null parse result is rejected; an empty list clears
							// alarmInfos and shows an empty list.
							if (infos == null) {
								Toast.makeText(context, "未查询到相关数据",
										Toast.LENGTH_SHORT).show();
								return;
							}
							alarmInfos.clear();
							for (StationInfo info : infos) {
								AlarmGetoffInfo alarmGetoffInfo = new AlarmGetoffInfo();
								alarmGetoffInfo.setStationId(info
										.getStationId());
								alarmGetoffInfo.setStationName(info
										.getStationName());
								alarmGetoffInfo.setLat(info.getLat());
								alarmGetoffInfo.setLng(info.getLng());
								alarmGetoffInfo.setAlarmSwitch("true");
								alarmGetoffInfo.setDistance("500");
								alarmInfos.add(alarmGetoffInfo);
							}
							listview_result
									.setAdapter(new AlarmGetoffInsertAdapter(
											alarmInfos,
											AlarmGetoffInsertActivity.this));
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						showShortToast("网络链接错误");
						progressBar.setVisibility(View.INVISIBLE);
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Focus is dropped when the screen is paused.
		autoCompleteTextView.clearFocus();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_refresh:
			// The refresh button refuses an empty box, then runs the same query that typing would,
			// but for a line it loads its stops directly.
			if (TextUtils.isEmpty(autoCompleteTextView.getText().toString())) {
				showShortToast("输入框不可为空");
				return;
			}
			switch (type) {
			case 1:
				queryLikeStation(autoCompleteTextView.getText().toString());
				break;
			case 2:
				queryStationByLine(autoCompleteTextView.getText().toString());
				break;
			}

			break;
		}

	}
}
