/*
 * Plans a bus trip between a start point and an end point and shows the solutions. Touching either
 * field opens TransferChooseActivity with startorend set to 0 or 1, and the chosen point comes
 * back through setStart or setEnd. setEnd, the search button and a tapped history row all lead to
 * startQuery. startQuery runs the transfer analysis on a background thread, then on the UI thread
 * saves a new start-end pair to the FinalDb history and opens TransferSolutionsListActivity. These
 * paths read and overwrite startInfo and endInfo, and the host activity must be a BaseActivity.
 */
package com.belmedor.baotouxing.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torrerio.android.trafficTransferAnalyst.TransferTactic;
import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.activity.TransferChooseActivity;
import com.belmedor.baotouxing.activity.TransferSolutionsListActivity;
import com.belmedor.baotouxing.adapter.HistoryTransferAdapter;
import com.belmedor.baotouxing.base.BaseActivity;
import com.belmedor.baotouxing.info.Historytransfer;
import com.belmedor.baotouxing.info.TrafficInfo;
import com.belmedor.baotouxing.util.AppUtil;
import com.belmedor.baotouxing.util.TrafficTransferUtil;

import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 乘车查询界面
 */
public class TransferFragment extends Fragment {

	private View rootView;
	private TextView etInputStart;
	private TextView etInputEnd;
	private Button btnChangeQuery;
	private Button btnchange;
	private ListView listView_result;
	private ClickListener listener;
	private ProgressDialog progressDialog;
	private TrafficInfo startInfo;
	private TrafficInfo endInfo;
	private BaseActivity context;
	private Gson gson;
	private HistoryTransferAdapter adapater;
	private FinalDb finalDb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i(getClass().getName(), "onAttach");
		// The cast throws ClassCastException unless the host is a BaseActivity; this context is
		// also used for runOnUiThread in startQuery. FinalDb and Gson are ready before any view
		// exists.
		this.context = (BaseActivity) activity;
		finalDb = FinalDb.create(context);
		gson = new Gson();
	}
	
	public static TransferFragment newInstance(String text) {
		TransferFragment f = new TransferFragment();
		Bundle b = new Bundle();
		b.putString("hello", text);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater
				.inflate(R.layout.fragment_transfer, container, false);
		getViews();
		initEvent();
		return rootView;
	}

	private void getViews() {
		etInputStart = (TextView) rootView.findViewById(R.id.et_inputStart);
		etInputEnd = (TextView) rootView.findViewById(R.id.et_inputEnd);
		btnChangeQuery = (Button) rootView.findViewById(R.id.btn_query);
		btnchange = (Button) rootView.findViewById(R.id.button_change);
		listView_result = (ListView) rootView.findViewById(R.id.listView_result);
	}

	private void initEvent() {
		listener = new ClickListener();
		btnChangeQuery.setOnClickListener(listener);
		btnchange.setOnClickListener(listener);
		etInputStart.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Intent intent = new Intent();
				intent.putExtra("startorend", 0);
				intent.setClass(context, TransferChooseActivity.class);
				startActivity(intent);
				// Returning false leaves the touch unconsumed, so the field's own touch handling
				// still runs.
				return false;
			}
		});
		etInputEnd.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Intent intent = new Intent();
				intent.putExtra("startorend", 1);
				intent.setClass(context, TransferChooseActivity.class);
				startActivity(intent);
				return false;
			}
		});
		
		
		adapater=new HistoryTransferAdapter(context);
		listView_result.setAdapter(adapater);
		listView_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			    // Stored rows hold the start and end as Gson JSON, the same form written in
			    // startQuery, so they parse back to TrafficInfo. The fields and texts are refilled
			    // before the query runs again.
			    Historytransfer historytransfer =(Historytransfer) adapater.getItem(position);
			     //start
			     startInfo = gson.fromJson(
						historytransfer.getStartStation(), TrafficInfo.class);
				//end
				endInfo = gson.fromJson(
						historytransfer.getEndStation(), TrafficInfo.class);
				etInputStart.setText(startInfo.getName());
				etInputEnd.setText(endInfo.getName());
				startQuery(startInfo,endInfo);
			}
		});
		// One dialog is built here and shown again by every startQuery call.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("正在查询，请稍后...");
	}

	/**
	 * 设置起始站点
	 * @param trafficInfo
	 */
	public void setStart(TrafficInfo trafficInfo){
		this.startInfo=trafficInfo;
		etInputStart.setText(trafficInfo.getName());
	}
	/**
	 * 设置终点站点
	 * @param trafficInfo
	 */
	public void setEnd(TrafficInfo trafficInfo){
		this.endInfo=trafficInfo;
		etInputEnd.setText(trafficInfo.getName());
		// Only setEnd runs the check, so choosing the end point starts the search as soon as both
		// fields are filled.
		verification();
	}
	
	 /**
	  * 判断起始站点是否符合要求
	  */
	private void verification() {
		// The checks use the displayed names with spaces removed, not startInfo and endInfo. Equal
		// names are rejected unless they are the literal 地图选点, which both ends may carry at once.
		String startStation = etInputStart.getText().toString().replaceAll(" ", "");
		String endStation =etInputEnd.getText().toString().replaceAll(" ", "");
		if ("".equals(startStation)|| "".equals(endStation)) {
			Toast.makeText(getActivity(), "输入的站点不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (startStation.equals(endStation)&&!startStation.equals("地图选点")) {
			Toast.makeText(getActivity(), "起始站点不能相同",
					Toast.LENGTH_SHORT).show();
		} else {
			startQuery(startInfo, endInfo);
		}
	}
	
	/**
	 * 发起查询
	 */
	private void startQuery(final TrafficInfo startInfo,final TrafficInfo endInfo) {
		// The search button stays disabled until the UI-thread callback enables it again, so a
		// second query cannot start from it while one is running.
		btnChangeQuery.setClickable(false);
		progressDialog.show();
		System.out.println("起始点"+startInfo.lng+","+startInfo.lat);
		System.out.println("结束点"+endInfo.lng+","+endInfo.lat);
		//在子线程中进行换乘分析
		new Thread() {
			// Written on the worker thread and read in the Runnable, which is posted to the UI
			// thread after the value is set.
			TrafficTransferUtil.SolutionsResult solutionsResult;
			public void run() {
				// 只计算最优方案--LESS_TIME--最佳乘坐
				TransferTactic transferTactic = TransferTactic.LESS_TIME;
				// 获取请求返回值
				solutionsResult = TrafficTransferUtil.excuteTransferAnalyst(transferTactic, startInfo, endInfo);
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						btnChangeQuery.setClickable(true);
						// Once its screen is gone the fragment is no longer added: it has no
						// resources and can start no activity.
						if (!isAdded())
							return;
						// The network state is checked only after the analysis, so with no network
						// the user sees the network error even when the result is empty.
						if (!AppUtil.isNetworkAvailable(context)){
							Toast.makeText(context,getString(R.string.net_error), Toast.LENGTH_SHORT).show();
						} else if (solutionsResult == null || solutionsResult.groupNames.size() < 1) {
							Toast.makeText(context, "未查询到相关数据",Toast.LENGTH_SHORT).show();
						}else {
							// A walking suggestion ends here: no history row is saved and no
							// solutions screen opens.
							if(solutionsResult.suggestWalking){
								Toast.makeText(context,"起始点距离较近,建议步行", Toast.LENGTH_SHORT).show();
							}else{
								// A pair is saved only once; the adapter then reloads so that the
								// new row appears in the list.
								if(!hisrotyIssaved(startInfo,endInfo)){
									Historytransfer transfer=new Historytransfer();
									transfer.setStartStation(new Gson().toJson(startInfo));
									transfer.setEndStation(new Gson().toJson(endInfo));
									finalDb.save(transfer);
									adapater.update();
								}
								Intent intent = new Intent(context,TransferSolutionsListActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("result", solutionsResult);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						}	
					}
				});
			}
		}.start();
	}
	
	public boolean hisrotyIssaved(TrafficInfo startInfo,TrafficInfo endInfo){
		// 单引号转义，避免站点名中的引号破坏查询语句
		String startJson = new Gson().toJson(startInfo).replace("'", "''");
		String endJson = new Gson().toJson(endInfo).replace("'", "''");
		// The match compares the full JSON text of both points, so the same names with any other
		// field different, such as coordinates, count as a new pair.
		List<Historytransfer> data=finalDb.findAllByWhere(Historytransfer.class, "startStation = '"+startJson+"' and endStation= '"+endJson+"'");
		return data.size()>0;		
	}
	
	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_change:
				// The swap exchanges the stored points and their labels but starts no query; a
				// null side clears its field.
				TrafficInfo temp=startInfo;
				startInfo=endInfo;
				endInfo=temp;
				if(startInfo!=null){
					etInputStart.setText(startInfo.getName());
				}else{
					etInputStart.setText(null);
				}
				if(endInfo!=null){
					etInputEnd.setText(endInfo.getName());
				}else{
					etInputEnd.setText(null);
				}
				break;
			case R.id.btn_query:
				verification();
				break;
			default:
				break;
			}
		}
	}
	
	
	public void upDate(){
		// adapater is created in onCreateView, so this must not be called before the view exists.
		// The start is reset to a fixed "我的位置" entry with id 123 and the end text is cleared,
		// while endInfo itself keeps its value.
		adapater.update();
		startInfo = new TrafficInfo();
		startInfo.setId(123);
		startInfo.setName("我的位置");
		etInputStart.setText(startInfo.getName());
		etInputEnd.setText(null);
	}
}
