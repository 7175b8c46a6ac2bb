/*
 * Lists the user's saved favourites from the local FinalDb store. With flag 1, which is the
 * default when the intent carries none, it shows saved lines; with flag 2 it shows saved stations,
 * under a matching title. onResume reloads the chosen table each time the screen returns. A tap
 * opens the result screen built from the stored row. A long press confirms and then deletes the
 * row, and the list field and adapter are rebuilt together so a list position stays an index into
 * that field.
 */
package com.belmedor.baotouxing.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.adapter.CollectLineInfoAdapter;
import com.belmedor.baotouxing.adapter.CollectStationInfoAdapter;
import com.belmedor.baotouxing.base.BaseActivity;
import com.belmedor.baotouxing.base.BaseDialog;
import com.belmedor.baotouxing.info.CollectLineInfo;
import com.belmedor.baotouxing.info.CollectStationInfo;
import com.belmedor.baotouxing.info.StationInfo;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class CollectInfoActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener  {
	private Context context;
	private ListView listview;
	private Button btnBack;
	/**
	 * Selects the table that is shown: 1 for CollectLineInfo rows and 2 for CollectStationInfo
	 * rows; any other value leaves the list without an adapter.
	 */
	private int flag;
	private FinalDb finalDb;
	private TextView tv_title;
	private List<CollectLineInfo> lineCollectInfoList;
	private List<CollectStationInfo> stationCollectInfoList;
	/**
	 * Kept so onItemClick can ignore taps while the delete confirmation is on screen.
	 */
	private BaseDialog dialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		context = CollectInfoActivity.this;
		super.onCreate(savedInstanceState);
		finalDb=FinalDb.create(CollectInfoActivity.this);
		setContentView(R.layout.activity_collectinfo);
		flag = getIntent().getIntExtra("flag", 1);
		getViews();
		initEvent();
	}

	private void initEvent() {
		tv_title.setText(flag==1?"线路收藏":"站点收藏");
		btnBack.setOnClickListener(this);
		listview.setOnItemClickListener(this);
		listview.setOnItemLongClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Runs on every onResume: a fresh findAll and a new adapter replace the previous ones instead
	 * of updating them.
	 */
	private void initData() {
		switch (flag) {
		case 1:
			lineCollectInfoList=finalDb.findAll(CollectLineInfo.class);
			CollectLineInfoAdapter CollectInfoAdapter=new CollectLineInfoAdapter(lineCollectInfoList, context);
			listview.setAdapter(CollectInfoAdapter);
			break;
		case 2:
			stationCollectInfoList=finalDb.findAll(CollectStationInfo.class);
			CollectStationInfoAdapter collectStationInfoAdapter=new CollectStationInfoAdapter(stationCollectInfoList, context);
			listview.setAdapter(collectStationInfoAdapter);
			break;
		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
			finish();
	}
	private void getViews() {
		btnBack = (Button) findViewById(R.id.btn_back);
		listview=(ListView) findViewById(R.id.listView_result);
		tv_title=(TextView) findViewById(R.id.tv_title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A long press that shows the confirmation does not consume the touch, so a click can
		// still arrive; this guard stops it from opening a result screen behind the dialog.
		if (dialog != null && dialog.isShowing()) {
			return;
		}
		Intent intent = null;
		switch (flag) {
		case 1:
			intent = new Intent(context, LineResultActivity.class);
			CollectLineInfo lineCollectInfo=lineCollectInfoList.get(position);
			// Spaces are stripped from the stored name, so "K 12" is sent as "K12", while the
			// stored JSON result is passed unchanged.
			intent.putExtra("lineName", lineCollectInfo.getLineName().replaceAll(" ", ""));
			intent.putExtra("lineResult", lineCollectInfo.getLineResult());
			break;
		case 2:
			intent = new Intent(context, StationResultActivity.class);
			CollectStationInfo stationCollectInfo=stationCollectInfoList.get(position);
			// The station screen takes a StationInfo serialized with Gson, so the favourite's
			// fields are copied into one first.
			StationInfo stationInfo=new StationInfo();
			stationInfo.setLat(stationCollectInfo.getLat());
			stationInfo.setLng(stationCollectInfo.getLng());
			stationInfo.setPassLine(stationCollectInfo.getPassLines());
			stationInfo.setStationId(stationCollectInfo.getStationId());
			stationInfo.setStationName(stationCollectInfo.getStationName());
			intent.putExtra("stationinfo",new Gson().toJson(stationInfo));
			break;
		default:
			break;
		}
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		dialog=BaseDialog.getDialog(context, "提示", "是否删除此收藏?", "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (flag) {
				case 1:
					// position refers to the list that backed the adapter at the time of the
					// press; after the delete the table is queried again and a new adapter set, so
					// later positions match the remaining rows.
					finalDb.delete(lineCollectInfoList.get(position));
					lineCollectInfoList=finalDb.findAll(CollectLineInfo.class);
					CollectLineInfoAdapter CollectInfoAdapter=new CollectLineInfoAdapter(lineCollectInfoList, context);
					listview.setAdapter(CollectInfoAdapter);
					break;
				case 2:
					finalDb.delete(stationCollectInfoList.get(position));
					stationCollectInfoList=finalDb.findAll(CollectStationInfo.class);
					CollectStationInfoAdapter collectStationInfoAdapter=new CollectStationInfoAdapter(stationCollectInfoList, context);
					listview.setAdapter(collectStationInfoAdapter);
					break;
				default:
					break;
				}
				
			}
		}, "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
		// Returning false leaves the long press unconsumed; the isShowing guard in onItemClick
		// handles the click that may follow.
		return false;
	}
	
}
