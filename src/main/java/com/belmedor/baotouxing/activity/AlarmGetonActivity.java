/*
 * Lists get-on alarms and opens AlarmGetonInsertActivity to add one. Every onResume builds a fresh
 * AlarmGetonAdapter and sets it on the list, so rows added on the insert screen appear on return.
 * An empty-state image is shown only while the list has no rows.
 */
package com.belmedor.baotouxing.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.adapter.AlarmGetonAdapter;
import com.belmedor.baotouxing.base.BaseActivity;

/**
 * 设置闹铃
 * 
 */
@SuppressLint("HandlerLeak")
public class AlarmGetonActivity extends BaseActivity implements View.OnClickListener {
	Button btnBack;
	AlarmGetonAdapter alarmGetonAdapter;
	private View empty;
	/**
	 * Set to this in onCreate before any view work; updateUI hands it to the adapter.
	 */
	private Context context;
	ListView lvAlarm;
	TextView tv_add;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_alarm_geton);
		getViews();
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateUI();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void init() {

		btnBack.setOnClickListener(this);
		tv_add.setOnClickListener(this);
	}

	public void updateUI() {
		// A new adapter is built on each call rather than refreshing the old one, so it reloads
		// whatever the adapter reads on construction.
		alarmGetonAdapter = new AlarmGetonAdapter(context);
		if (lvAlarm != null) {
			lvAlarm.setAdapter(alarmGetonAdapter);
			if (empty != null) {

				// getCount reads the adapter just set, e.g. 0 rows shows the empty image and 3
				// rows hide it.
				empty.setVisibility(lvAlarm.getCount() > 0 ? View.GONE
						: View.VISIBLE);

			}
		}
	}

	private void getViews() {

		lvAlarm = (ListView) findViewById(R.id.lv_alarm);
		btnBack = (Button) findViewById(R.id.btn_back);
		tv_add = (TextView) findViewById(R.id.tv_add);
		empty = findViewById(R.id.image_empty);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_add:
			// No result is awaited; the list refreshes through onResume when this screen returns.
			Intent intent =new Intent(AlarmGetonActivity.this, AlarmGetonInsertActivity.class);
			startActivity(intent);
			break;
		}
	}

}
