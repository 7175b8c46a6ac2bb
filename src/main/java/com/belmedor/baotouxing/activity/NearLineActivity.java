/*
 * Lists nearby bus lines passed as JSON in the "data" extra and opens the bus-wait result screen
 * for the line the user taps. init deserializes the list with Gson, warns when it is empty and
 * binds it to the list view through NearLineAdapter. The item listener reads back the same list by
 * position.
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
import com.belmedor.baotouxing.adapter.NearLineAdapter;
import com.belmedor.baotouxing.base.BaseActivity;
import com.belmedor.baotouxing.info.NearLineInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近线路查询结果界面
 *
 */
public class NearLineActivity extends BaseActivity implements View.OnClickListener {
	Button btnBack;//返回上一级

	ProgressDialog progressDialog;
	private List<NearLineInfo> nearLineInfoList = new ArrayList<>();
	private NearLineAdapter nearLineAdapter;
	private Context context;
	private ListView listview_result;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_near_line);


		getViews();
		init();
	}

	private void init() {
		nearLineInfoList = new Gson().fromJson(getIntent().getStringExtra("data"),new TypeToken<List<NearLineInfo>>() {}.getType());

		// An empty result only shows a toast; the empty list is still bound to the adapter.
		if (nearLineInfoList.size() < 1 ){
			showShortToast("未查询到相关数据");
		}

		// 返回按钮
		btnBack.setOnClickListener(this);

		nearLineAdapter = new NearLineAdapter(context,nearLineInfoList);
		listview_result.setAdapter(nearLineAdapter);
		listview_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the same list given to the adapter, so each row maps to its
				// entry.
				NearLineInfo nearLineInfo = nearLineInfoList.get(position);

				Intent intent = new Intent(context,BusWaitResultActivity.class);

				// Passes the line name, the isUpDown value and the station number under the keys
				// name, isUpDown and stationNum.
				intent.putExtra("name",nearLineInfo.getLineName());
				intent.putExtra("isUpDown",nearLineInfo.getIsUpDown());
				intent.putExtra("stationNum",nearLineInfo.getStationNum());

				startActivity(intent);

			}
		});


	}

	private void getViews() {
		listview_result = (ListView) findViewById(R.id.listView_result);
		btnBack = (Button) findViewById(R.id.btn_back);

	}


	/**
	 * Both overrides only call the superclass.
	 */
	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}





	// Click listener for Button
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:// "返回"
			this.finish();
			break;
		default:
			break;
		}
	}
}
