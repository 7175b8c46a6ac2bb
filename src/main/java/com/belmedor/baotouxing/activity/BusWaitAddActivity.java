/*
 * Lets the user look up a bus line by name and shows its stations in a list. Each edit to the
 * input field posts the text to the server for similar line names, which fill the field's
 * dropdown. Choosing a suggestion, or pressing refresh, posts the name to fetch the full line
 * data, which Gson parses into a list of LineInfo. The first entry is shown through
 * BusWaitAddAdapter, and the radio buttons switch the adapter between entries 0 and 1. The field
 * lineInfos and the adapter are set by the station query and read by the radio listener;
 * downListDate and myArrayAdapter are set by the similar-line query and read by the dropdown
 * click.
 */
package com.belmedor.baotouxing.activity;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.adapter.BusWaitAddAdapter;
import com.belmedor.baotouxing.adapter.MyArrayAdapter;
import com.belmedor.baotouxing.base.BaseActivity;
import com.belmedor.baotouxing.info.LineInfo;
import com.belmedor.baotouxing.info.LineStationInfo;
import com.belmedor.baotouxing.util.HttpUtils;
import com.belmedor.baotouxing.util.RecordUtil;
import com.belmedor.baotouxing.util.ServerURL;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;

public class BusWaitAddActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	Button btnBack, btnRefresh;
	private RadioButton radio_up, radio_down;
	private RadioGroup radiogroup;
	AutoCompleteTextView autoCompleteTextView;
	private ListView listview_result;

	private BusWaitAddAdapter busWaitAddAdapter;
	ProgressDialog progressDialog;

	private List<LineInfo> lineInfos;
	private ProgressBar progressBar;

	/**
	 * Holds the suggestion names from the latest similar-line response. It also acts as a guard:
	 * text that equals a current suggestion does not trigger a new request. For example, choosing
	 * a dropdown item writes that item into the field, and this check stops that write from
	 * querying again.
	 */
	private List<String> downListDate = new ArrayList<String>();
	private MyArrayAdapter<String> myArrayAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_buswait_add);

		// getViews must run before init, because init registers listeners on the view fields that
		// getViews fills in.
		getViews();
		init();
	}

	private void init() {
		progressDialog = new ProgressDialog(context);

		btnBack.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);

		// Each check swaps the adapter's line between entries 0 and 1 of lineInfos. This assumes
		// queryStationByLine has already created busWaitAddAdapter. The group is made visible only
		// when at least two lines came back.
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_up:
					busWaitAddAdapter.setLineInfo(lineInfos.get(0));
					break;
				case R.id.radio_down:
					busWaitAddAdapter.setLineInfo(lineInfos.get(1));
					break;
				default:
					break;
				}
			}
		});

		RecordUtil.bindEditText(context, autoCompleteTextView);
		autoCompleteTextView.setHint("输入线路信息");
		autoCompleteTextView.addTextChangedListener(textWatcher);
		autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen text is read from myArrayAdapter, which is the adapter queryLikeLine
				// last attached to the field.
				queryStationByLine(myArrayAdapter.getItem(position));
			}
		});

	}

	private void getViews() {
		radiogroup = (RadioGroup) findViewById(R.id.radioGroup1);
		radio_up = (RadioButton) findViewById(R.id.radio_up);
		radio_down = (RadioButton) findViewById(R.id.radio_down);

		listview_result = (ListView) findViewById(R.id.listView_result);

		btnBack = (Button) findViewById(R.id.btn_back);
		autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.et_inputLine);
		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}

	// 输入变化后查询相似的线路
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			queryLikeLine(s.toString());
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 查询类似的线路
	 */
	protected void queryLikeLine(String lineName) {

		// Empty text, or text that matches an existing suggestion, returns here without sending a
		// request.
		if (downListDate.contains(lineName) || TextUtils.isEmpty(lineName)) {
			return;
		}

		AjaxParams params = new AjaxParams();
		params.put("lineName", lineName);

		HttpUtils.getSington(context).post(ServerURL.url_getLineLike, params, new HttpUtils.ResultCallBack() {
			@Override
			public void onSuccess(Object t) {
				String rslt = t.toString();
				if (rslt != null && rslt.length() > 0) {
					// json --> listLine

					try {
						// The list is emptied before parsing so that it holds only names from the
						// newest response. Each array element must carry a line_name string, or a
						// JSONException stops the loop and the dropdown is not replaced.
						downListDate.clear();
						JSONArray array = new JSONArray(rslt);
						for (int i = 0; i < array.length(); i++) {
							downListDate.add(array.getJSONObject(i).getString("line_name"));
						}
						// A new adapter is built for every response, and showDropDown opens the
						// popup at once with the fresh names.
						myArrayAdapter = new MyArrayAdapter<String>(BusWaitAddActivity.this, android.R.layout.simple_spinner_dropdown_item, downListDate);
						autoCompleteTextView.setAdapter(myArrayAdapter);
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
	 * 查询线路
	 */
	protected void queryStationByLine(String lineName) {

		// The name is trimmed before it is sent, so refresh text with stray spaces still matches.
		AjaxParams params = new AjaxParams();
		params.put("lineName", lineName.trim());

		HttpUtils.getSington(context).post(ServerURL.url_getLineAll, params, true, new HttpUtils.ResultCallBack() {
			@Override
			public void onSuccess(Object t) {
				progressBar.setVisibility(View.INVISIBLE);
				String rslt = t.toString();
				if (rslt != null && rslt.length() > 0) {
					try {
						// If parsing throws, a data_error toast is shown and the method returns,
						// leaving the previous lineInfos and adapter in place.
						lineInfos = new Gson().fromJson(rslt, new TypeToken<List<LineInfo>>() {
						}.getType());
					} catch (Exception e) {
						Toast.makeText(context, context.getString(R.string.data_error), Toast.LENGTH_SHORT).show();
						return;
					}
					if (lineInfos == null || lineInfos.size() == 0) {
						Toast.makeText(context, "未查询到相关数据", Toast.LENGTH_SHORT).show();
						return;
					} else if (lineInfos.size() == 1) {
						findViewById(R.id.linegroup).setVisibility(View.GONE);
					} else {
						findViewById(R.id.linegroup).setVisibility(View.VISIBLE);

						String start = lineInfos.get(1).getStations().get(0).getStationName();
						String end = lineInfos.get(0).getStations().get(0).getStationName();
						radio_up.setText(start);
						radio_down.setText(end);
					}
					// The adapter always starts on entry 0 with the requested name. The radio
					// group's checked state is not reset here.
					busWaitAddAdapter = new BusWaitAddAdapter(lineInfos.get(0), lineName, BusWaitAddActivity.this);
					listview_result.setAdapter(busWaitAddAdapter);
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				showShortToast("网络链接错误");
				findViewById(R.id.linegroup).setVisibility(View.GONE);
				listview_result.setAdapter(null);
				progressBar.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onStart() {
				// Before the request is sent, the old direction group and result list are hidden
				// and the progress bar is shown; both callbacks hide the bar again.
				findViewById(R.id.linegroup).setVisibility(View.GONE);
				listview_result.setAdapter(null);
				progressBar.setVisibility(View.VISIBLE);
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		autoCompleteTextView.clearFocus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		case R.id.btn_refresh:
			// Empty input shows a toast and sends nothing. Otherwise the text goes straight to
			// queryStationByLine, so refresh does not pass through the suggestion guard in
			// queryLikeLine.
			if (TextUtils.isEmpty(autoCompleteTextView.getText().toString())) {
				showShortToast("输入框不可为空");
				break;
			} else {
				queryStationByLine(autoCompleteTextView.getText().toString());
			}
			break;
		default:
			break;
		}
	}
}
