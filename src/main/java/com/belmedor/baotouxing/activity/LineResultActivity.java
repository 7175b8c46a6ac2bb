/*
 * Shows the stops of one bus line, rebuilt from a JSON list of LineInfo passed in the intent,
 * where index 0 and 1 select the two directions. init parses the JSON and fills the stop list for
 * direction 0. It also records the line in the history table once per name and broadcasts an
 * update, and sets the favourite icon from the collect table. A shared click listener handles
 * back, SMS sharing, the map, the favourite toggle and the direction switch. The index field it
 * changes decides what the SMS, map and stop-tap handlers send.
 */
package com.belmedor.baotouxing.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.belmedor.baotouxing.info.CollectLineInfo;
import com.belmedor.baotouxing.info.HistorytLineInfo;
import com.belmedor.baotouxing.info.LineInfo;
import com.belmedor.baotouxing.info.LineStationInfo;
import com.belmedor.baotouxing.info.LonLatInfo;
import com.belmedor.baotouxing.util.Constants;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class LineResultActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private String lineName;
	private Button btnBack, btnMap;
	private ImageView btnSave, btnSMS, btnChange;
	private ListView lvResult;
	private FinalDb finalDb;
	private ProgressDialog progressDialog;
	private String lineResult;
	private TextView tvExtra, tvTitle;
	private List<LineInfo> lineInfos;
	/**
	 * Stop names of the current direction. This list backs resultAdapter, so it is cleared and
	 * refilled in place and the adapter notified, never replaced.
	 */
	private List<String> adapterData;
	/**
	 * Current direction, 0 or 1. btn_change flips it, and the list, extra text, SMS, map and
	 * stop-tap data all read lineInfos at this index.
	 */
	private int index = 0;
	private LineAndStationResultAdapter resultAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lineresult);
		finalDb = FinalDb.create(LineResultActivity.this);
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

	private void init() {
		index = 0;
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在查询，请稍后...");
		adapterData = new ArrayList<String>();
		resultAdapter = new LineAndStationResultAdapter(this, adapterData);
		lvResult.setAdapter(resultAdapter);
		lvResult.setOnItemClickListener(this);
		lineResult = getIntent().getStringExtra("lineResult");
		lineName = getIntent().getStringExtra("lineName");
		tvTitle.setText(lineName);
		lineInfos = new Gson().fromJson(lineResult,
				new TypeToken<List<LineInfo>>() {
				}.getType());
		// With a single direction there is nothing to switch to, so the change button is hidden
		// and index stays 0.
		if (lineInfos.size() == 1) {
			btnChange.setVisibility(View.GONE);
		}
		// Whether tvExtra is visible is decided here from direction 0 alone; later switches only
		// rewrite its text when it is already visible.
		if (!TextUtils.isEmpty(getExtra(lineInfos.get(index).getLineInfo()))) {
			tvExtra.setVisibility(View.VISIBLE);
			tvExtra.setText(getExtra(lineInfos.get(index).getLineInfo()));
		} else {
			tvExtra.setVisibility(View.GONE);
		}
		adapterData.clear();
		for (LineStationInfo station : lineInfos.get(0).getStations()) {
			adapterData.add(station.getStationName());
		}
		resultAdapter.notifyDataSetChanged();
		// History keeps one row per line name: the row is saved and the update broadcast sent only
		// when no row with this name exists yet.
		if (!historyIssaved(lineName)) {
			HistorytLineInfo historytLineInfo = new HistorytLineInfo();
			historytLineInfo.setLineName(lineName);
			historytLineInfo.setLineResult(lineResult);
			finalDb.save(historytLineInfo);
			Intent intent = new Intent(Constants.updateBroadcast);
			intent.putExtra("fragmenttag", "lineFragment");
			context.sendBroadcast(intent);
		}
		btnBack.setOnClickListener(myClickListener);
		btnSave.setOnClickListener(myClickListener);
		btnChange.setOnClickListener(myClickListener);
		btnSMS.setOnClickListener(myClickListener);
		btnMap.setOnClickListener(myClickListener);
		if (collectIssaved(lineName)) {
			btnSave.setImageResource(R.drawable.btn_save_press);
		}
		// Back while the progress dialog is up dismisses it with a "取消" toast and consumes the
		// key; other keys are left to the dialog.
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent keyEvent) {
				boolean result = false;
				if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					progressDialog.dismiss();
					displayToast("取消");
					result = true;
				}
				return result;
			}
		});
	}

	private void getViews() {
		lvResult = (ListView) findViewById(R.id.lv_lineResult);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnChange = (ImageView) findViewById(R.id.btn_change);
		btnSave = (ImageView) findViewById(R.id.btn_save);
		btnSMS = (ImageView) findViewById(R.id.btn_sms);
		tvExtra = (TextView) findViewById(R.id.tv_extra);
		btnMap = (Button) findViewById(R.id.btn_map);
		tvTitle = (TextView) findViewById(R.id.tv_title);
	}

	// Escapes single quotes so the value can sit inside a quoted SQL literal
	private static String quote(String value) {
		// String.valueOf turns a null name into the text "null"; a name such as O'Brien becomes
		// O''Brien inside the WHERE literal.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Matches the exact name in the collect table and returns true if any row exists, duplicates
	 * included.
	 */
	private boolean collectIssaved(String lineName) {
		List<CollectLineInfo> list = finalDb.findAllByWhere(
				CollectLineInfo.class, "lineName = '" + quote(lineName) + "'");
		if (list.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	private void collectDelete(String lineName) {
		finalDb.deleteByWhere(CollectLineInfo.class, "lineName = '" + quote(lineName)
				+ "'");
	}

	private boolean historyIssaved(String lineName) {
		List<HistorytLineInfo> list = finalDb.findAllByWhere(
				HistorytLineInfo.class, "lineName = '" + quote(lineName) + "'");
		if (list.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	// Builds the extra text from the second and the last ";"-separated parts
	private String getExtra(String lineInfo) {
		// For "a;b;c;d" the loop yields "b\nd". For "a;b", index 1 is also the last, and the
		// last-part check wins, giving "b". With no ";" the whole string is returned.
		StringBuffer sbf = new StringBuffer();
		String[] strings = lineInfo.split(";");
		for (int i = 0; i < strings.length; i++) {
			if (i == strings.length - 1) {
				sbf.append(strings[i]);
			} else if (i == 1) {
				sbf.append(strings[i] + "\n");
			}
		}
		return sbf.toString();
	}

	private View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_sms:
				// The destination shown is the last stop of the current direction, and adapterData
				// is appended through List.toString, as "[A, B, C]".
				String message = "线路号：" + lineName + "\n" + "开往方向："
						+ lineInfos.get(index).getStations()
								.get(lineInfos.get(index).getStations().size() - 1)
								.getStationName() + "\n" + "经过的站点：" + adapterData;
				Uri smsToUri = Uri.parse("smsto:");
				Intent mIntent = new Intent(
						android.content.Intent.ACTION_SENDTO, smsToUri);
				mIntent.putExtra("sms_body", message);
				startActivity(mIntent);
				break;
			case R.id.btn_map:
				Intent intent = new Intent(LineResultActivity.this,
						MapDisplayActivity.class);
				intent.putExtra("line", lineName);
				intent.putParcelableArrayListExtra("latlon", lineInfos.get(index)
						.getPoints());
				// The cast holds because init created adapterData as an ArrayList.
				intent.putStringArrayListExtra("station",
						(ArrayList<String>) adapterData);
				ArrayList<LonLatInfo> lineLonLat_station = new ArrayList<LonLatInfo>();
				for (LineStationInfo lineStationInfo : lineInfos.get(index)
						.getStations()) {
					LonLatInfo lonLatInfo = new LonLatInfo();
					// Stop coordinates arrive as strings and are parsed here; a value that is not
					// a number makes Double.parseDouble throw NumberFormatException.
					lonLatInfo.setLat(Double.parseDouble(lineStationInfo.getLat()));
					lonLatInfo.setLng(Double.parseDouble(lineStationInfo.getLng()));
					lineLonLat_station.add(lonLatInfo);
				}
				intent.putParcelableArrayListExtra("latlon_station",
						lineLonLat_station);
				intent.putExtra("flag", 1);
				startActivityForResult(intent, 0);
				break;
			case R.id.btn_save:
				// An existing favourite or an empty line result turns the press into removal of
				// every row with this name. Otherwise a new row with the current JSON is saved, so
				// repeated presses toggle.
				if (collectIssaved(lineName)
						|| TextUtils.isEmpty(lineResult)) {
					collectDelete(lineName);
					showShortToast("取消收藏");
					btnSave.setImageResource(R.drawable.btn_save_nor);
				} else {
					CollectLineInfo collectLineInfo = new CollectLineInfo();
					collectLineInfo.setLineName(lineName);
					collectLineInfo.setLineResult(lineResult);
					finalDb.save(collectLineInfo);
					btnSave.setImageResource(R.drawable.btn_save_press);
					showShortToast("收藏成功");
				}
				break;
			case R.id.btn_change:
				// The button is hidden when only one direction exists, so index 1 is reached only
				// when lineInfos holds at least two entries.
				index = index == 0 ? 1 : 0;
				adapterData.clear();
				for (LineStationInfo station : lineInfos.get(index).getStations()) {
					adapterData.add(station.getStationName());
				}
				resultAdapter.notifyDataSetChanged();
				if (tvExtra.getVisibility() == View.VISIBLE)
					tvExtra.setText(getExtra(lineInfos.get(index).getLineInfo()));
				break;
			default:
				break;
			}
		}
	};

	private void displayToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(context, BusWaitResultActivity.class);
		intent.putExtra("name", lineName);
		intent.putExtra("isUpDown", index);
		// Stops are sent 1-based, so the first row, position 0, is stop 1; isUpDown carries the
		// current direction index.
		intent.putExtra("stationNum", position + 1);
		startActivity(intent);
	}
}
