/*
 * Shows a list of stations decoded from the JSON "data" extra and lets the user open one station
 * or see them all on a map. init decodes the list once and gives that same list to the adapter,
 * the row click handler and the map button, so a row position picks the same station in all three.
 * A tapped row is re-encoded as JSON under "stationinfo" for StationResultActivity. The map button
 * encodes the whole list under "stationinfos" with flag 2 for MapDisplayActivity.
 */
package com.belmedor.baotouxing.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.adapter.NearStationAdapter;
import com.belmedor.baotouxing.base.BaseActivity;
import com.belmedor.baotouxing.info.StationInfo;

import java.util.ArrayList;
import java.util.List;

public class NearStationActivity extends BaseActivity implements View.OnClickListener {

	private NearStationAdapter nearStationAdapter;
	Button btnBack;
	Button btn_map;
	ProgressDialog progressDialog;

	private Context context;
	private List<StationInfo> stationInfoList = new ArrayList<StationInfo>();
	private ListView listview_result;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		setContentView(R.layout.activity_near_station);
		// getViews must run before init, because init wires listeners and the adapter onto the
		// views it looks up.
		getViews();
		init();
	}

	private void init() {
		stationInfoList = new Gson().fromJson(getIntent().getStringExtra("data"), new TypeToken<List<StationInfo>>(){}.getType());
		// An empty list still gets the adapter and listeners; only a toast tells the user.
		if(stationInfoList.size()<1) {
			showShortToast("未查询到相关数据");
		}

		btnBack.setOnClickListener(this);
		btn_map.setOnClickListener(this);
		nearStationAdapter = new NearStationAdapter(context, stationInfoList);
		listview_result.setAdapter(nearStationAdapter);
		listview_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context,
						StationResultActivity.class);
				intent.putExtra("stationinfo", new Gson().toJson(stationInfoList.get(position)));
				startActivity(intent);
			}
		});
	}

	private void getViews() {
		listview_result = (ListView) findViewById(R.id.listView_result);
		btnBack = (Button) findViewById(R.id.btn_back);
		btn_map = (Button) findViewById(R.id.btn_map);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_map:
			// Keeps the map screen from opening with no stations to show.
			if(stationInfoList.size() <1) {
				showShortToast("数据为空");
				return ;
			}
			Intent intent = new Intent(context, MapDisplayActivity.class);
			intent.putExtra("stationinfos", new Gson().toJson(stationInfoList));
			intent.putExtra("flag", 2);
			startActivity(intent);

			break;
		default:
			break;
		}
	}
}
