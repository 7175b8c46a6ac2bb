/*
 * Shows the stored arrival alarms, read from the FinalDb table of AlarmGetoffInfo rows. The list
 * is refreshed by a loop of what=0 messages: onResume posts the first one, and updateUI reloads
 * the rows and queues another one second later while any rows exist. onPause removes the pending
 * message, so the loop stops while the screen is paused. The add button opens a popup below the
 * top bar; its station and line items open AlarmGetoffInsertActivity with type 1 or 2.
 */
package com.belmedor.baotouxing.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.adapter.AlarmGetoffAdapter;
import com.belmedor.baotouxing.base.BaseActivity;
import com.belmedor.baotouxing.info.AlarmGetoffInfo;
import com.belmedor.baotouxing.view.CustemPopupWindow;

import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 到站闹铃列表类
 */
public class AlarmGetoffActivity extends BaseActivity implements
		View.OnClickListener, CustemPopupWindow.onCustemPopupWindowItemClickListener {
	private Context context;
	private Button btnBack;
	private TextView tv_add;
	private ListView lvAlarm;
	private List<AlarmGetoffInfo> stationInfolist;
	private AlarmGetoffAdapter alarmAdapter;
	private FinalDb fd;
	private View empty;
	private CustemPopupWindow custemPopupWindow;
	private int mWidth;
	private int mHeaderHeight;
	private RelativeLayout top_layout;
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			updateUI();
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// The database handle is created before the views, and every updateUI call reads from it.
		fd = FinalDb.create(context);
		setContentView(R.layout.activity_alarm_getoff);
		getViews();
		init();
	}

	@Override
	protected void onResume() {
		// Each resume starts the loop again after onPause has stopped it.
		handler.sendEmptyMessage(0);
		super.onResume();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		// Without this, the delayed message would keep reloading the list every second while the
		// screen is in the background.
		handler.removeMessages(0);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler = null;
	}

	private void init() {
		btnBack.setOnClickListener(this);
		tv_add.setOnClickListener(this);
		initPopupWindow();

	}

	public void updateUI() {
		// All rows are read on each tick into the one adapter's list, so the list keeps its place;
		// with no rows the empty view shows and no further tick is queued.
		if (alarmAdapter == null) {
			stationInfolist = fd.findAll(AlarmGetoffInfo.class);
			alarmAdapter = new AlarmGetoffAdapter(stationInfolist, this);
			lvAlarm.setAdapter(alarmAdapter);
		} else {
			stationInfolist.clear();
			stationInfolist.addAll(fd.findAll(AlarmGetoffInfo.class));
			alarmAdapter.notifyDataSetChanged();
		}
		if (stationInfolist.size() > 0) {
			empty.setVisibility(View.GONE);
			
			// 有闹铃时每秒刷新一次列表
			handler.sendEmptyMessageDelayed(0, 1000);
		} else {
			empty.setVisibility(View.VISIBLE);
		}
	}

	private void getViews() {
		lvAlarm = (ListView) findViewById(R.id.lv_alarm);
		btnBack = (Button) findViewById(R.id.btn_back);
		tv_add = (TextView) findViewById(R.id.tv_add);
		top_layout = (RelativeLayout) findViewById(R.id.top_layout);
		empty = findViewById(R.id.image_empty);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_add:
			int location[] = new int[2];
			top_layout.getLocationOnScreen(location);
			// The x offset places the popup's right edge at the bar's right edge, and -10 lifts it
			// 10 px. For example, with the bar at x 0, a bar width of 1080 and a popup width of
			// 390, the offset is 0 + 1080 - 390 = 690.
			custemPopupWindow.showAsDropDown(top_layout, location[0]
					+ top_layout.getWidth() - custemPopupWindow.getWidth(), -10);
			break;
		default:
			break;
		}

	}

	protected void initPopupWindow() {
		// Converts 130 dp to pixels for the popup width; at density 3.0 this gives 390 px.
		mWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				130, getResources().getDisplayMetrics());
		mHeaderHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 48, getResources()
						.getDisplayMetrics());
		custemPopupWindow = new CustemPopupWindow(this, mWidth,
				LayoutParams.WRAP_CONTENT);
		custemPopupWindow.setOnCustemPopupWindowItemClickListener(this);
	}

	@Override
	public void onStationClick() {
		Intent intent = new Intent(context, AlarmGetoffInsertActivity.class);
		// The insert screen reads "type": 1 comes from the station item and 2 from the line item.
		intent.putExtra("type", 1);
		startActivity(intent);
	}

	@Override
	public void onLineClick() {
		Intent intent = new Intent(context, AlarmGetoffInsertActivity.class);
		intent.putExtra("type", 2);
		startActivity(intent);
	}
}
