/*
 * Runs a line search screen made of an autocomplete keyword field, a search button, buttons for
 * nearby lines and favourites, and a history list. Each edit of the field requests matching line
 * names from the server and shows them as drop-down suggestions. Picking a suggestion or pressing
 * search posts the name to the full line query, and a non-empty parsed result opens the result
 * activity with the raw response. The nearby button converts the stored location and posts it for
 * nearby lines. The context is captured in onAttach and must exist before onCreateView calls init,
 * which creates the progress dialog and suggestion list that the network callbacks share.
 */
package com.belmedor.baotouxing.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.belmedor.baotouxing.AppContext;
import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.activity.CollectInfoActivity;
import com.belmedor.baotouxing.activity.LineResultActivity;
import com.belmedor.baotouxing.activity.NearLineActivity;
import com.belmedor.baotouxing.adapter.HistoryLineInfoAdapter;
import com.belmedor.baotouxing.adapter.MyArrayAdapter;
import com.belmedor.baotouxing.info.LineInfo;
import com.belmedor.baotouxing.info.LonLatInfo;
import com.belmedor.baotouxing.util.CoordinateChange;
import com.belmedor.baotouxing.util.HttpUtils;
import com.belmedor.baotouxing.util.RecordUtil;
import com.belmedor.baotouxing.util.ServerURL;
import com.belmedor.baotouxing.view.DrawableCenterTextView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;

public class LineFragment extends Fragment{
	private View rootView;
	
	private Button btnSearch;
	private AutoCompleteTextView keyword;
	private ListView listViewHistory;
	//	历史记录适配器
	private HistoryLineInfoAdapter historyLineInfoAdapter;
	//适配器
	private MyArrayAdapter<String> myArrayAdapter;
	//提醒框
	private ProgressDialog progressDialog;
	/**
	 * Set in onAttach and used for every dialog, toast, intent and request in this fragment.
	 */
	private Context context;
	
	private DrawableCenterTextView btn_line_around,btn_line_favour;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context=activity;
	}
	
	/**
	 * Stores s in the arguments bundle under the key "hello".
	 */
	public static LineFragment newInstance(String s){
		LineFragment newFragment =new LineFragment();
		Bundle bundle=new Bundle();
		bundle.putString("hello", s);
		newFragment.setArguments(bundle);
	    return newFragment;
	 	 
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_line, container, false);
		// findViews must run before init, because init attaches listeners and adapters to the
		// views it looks up.
		findViews();
		init();
		return rootView;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		keyword.clearFocus();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	private void init(){
		// This dialog is reused by queryLine, but queryNearLine's onStart replaces the field with
		// a newly shown dialog, so later dismiss calls act on that replacement.
		progressDialog=new ProgressDialog(context);
		progressDialog.setMessage("正在查询，请稍后...");
		// Must be created before the text watcher is attached, because afterTextChanged reads it
		// on the first edit.
		downListDate =new ArrayList<String>();
		keyword.addTextChangedListener(textWatcher);
		keyword.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(myArrayAdapter !=null){
					queryLine(myArrayAdapter.getItem(position));
				}
			}
		});
		//历史搜索
		RecordUtil.bindEditText(context, keyword);
		//查询
		btnSearch.setOnClickListener(myClickListener);
		btn_line_around.setOnClickListener(myClickListener);
		btn_line_favour.setOnClickListener(myClickListener);
		//历史记录
		historyLineInfoAdapter=new HistoryLineInfoAdapter(context);
		listViewHistory.setAdapter(historyLineInfoAdapter);
	}
	
	private void findViews(){
		btnSearch =(Button) rootView.findViewById(R.id.line_btnSearch);
		keyword =(AutoCompleteTextView) rootView.findViewById(R.id.line_keyword);
		listViewHistory =(ListView) rootView.findViewById(R.id.listView_history);
		btn_line_around=(DrawableCenterTextView) rootView.findViewById(R.id.btn_line_around);
		btn_line_favour=(DrawableCenterTextView) rootView.findViewById(R.id.btn_line_favour);
	}
	
	private TextWatcher textWatcher =new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Skips empty text and text that already equals a current suggestion, so filling the
			// field with a picked suggestion does not start another suggestion request.
			if(!downListDate.contains(s.toString())&&!TextUtils.isEmpty(s.toString())){
				queryLikelyLine(s.toString());
			}
		}
	};
	
	private View.OnClickListener myClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.line_btnSearch:
				// Removes every space, so "1 2" becomes "12" and input made only of spaces counts
				// as empty.
				String lineName=keyword.getText().toString().replaceAll(" ", "");
				if("".equals(lineName)){
					Toast.makeText(context, "输入的线路不能为空", Toast.LENGTH_SHORT).show();
				} else {
					queryLine(lineName);
				}
				break;
			case R.id.btn_line_around:
				// Without a stored location the nearby query is not sent and a toast is shown
				// instead.
				if(AppContext.geoPoint!=null){
					queryNearLine(CoordinateChange.baiduChangeGPS(AppContext.geoPoint));
				}else{
					Toast.makeText(context, "定位失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btn_line_favour:
				Intent intent=new Intent(context, CollectInfoActivity.class);
				// Passes flag 1 to the favourites activity.
				intent.putExtra("flag", 1);
				startActivity(intent);
				break;
			}
		}
	};
	
	Handler handler;
	protected void queryNearLine(LonLatInfo lonAndlat) {
		AjaxParams params=new AjaxParams();
		params.put("lng", lonAndlat.getLng()+"");
		params.put("lat", lonAndlat.getLat()+"");
		// Sends a fixed length of 600 together with the converted coordinates.
		params.put("length", "600");
		HttpUtils.getSington(context).post(ServerURL.url_getNearLine, params, true, new HttpUtils.ResultCallBack() {
			@Override
			public void onSuccess(Object t) {
				String result=t.toString();
				progressDialog.dismiss();
				// An empty response only dismisses the progress dialog and does not open the
				// nearby activity.
				if(result!=null&&result.length()>0){
					Intent intent=new Intent(context, NearLineActivity.class);
					intent.putExtra("data", result);
					startActivity(intent);
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(context, "网络链接错误", Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
			}
			
			@Override
			public void onStart() {
				progressDialog=ProgressDialog.show(context, null, "正在查询,请稍候...");
			}
		});
	}
	
	private void queryLine(final String lineName){
		AjaxParams params=new AjaxParams();
		// trim removes only leading and trailing spaces, so a suggestion with inner spaces is sent
		// as it is.
		params.put("lineName", lineName.trim());
		HttpUtils.getSington(context).post(ServerURL.url_getLineAll, params, true, new HttpUtils.ResultCallBack() {
			
			@Override
			public void onSuccess(Object t) {
				progressDialog.dismiss();
				System.out.println("线路查询结果"+t.toString());
				List<LineInfo> lineInfos = null;
				// A JSON syntax error leaves lineInfos null, so malformed data produces the same
				// toast as an empty result.
				try {
					lineInfos =	new Gson().fromJson(t.toString(), new TypeToken<List<LineInfo>>(){}.getType());
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				if(lineInfos!=null&&lineInfos.size()!=0){
					Intent intent=new Intent(context,LineResultActivity.class);
					intent.putExtra("lineName", lineName.trim());
					// The result activity receives the raw response text, not the parsed list.
					intent.putExtra("lineResult", t.toString());
					startActivity(intent);
				}else{
					Toast.makeText(context, "未查询到相关数据", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				progressDialog.dismiss();
				displayToast("网络链接错误");
			}
			
			@Override
			public void onStart() {
				progressDialog.show();
			}
		});
	}
	
	/**
	 * Holds the latest suggestion names and backs the drop-down adapter, so the watcher's contains
	 * check runs against exactly what is shown.
	 */
	private List<String> downListDate;
	private void queryLikelyLine(String str) {
		if(!downListDate.contains(str)&&!TextUtils.isEmpty(str)){
			AjaxParams params=new AjaxParams();
			params.put("lineName", str);
			HttpUtils.getSington(context).post(ServerURL.url_getLineLike, params, false, new HttpUtils.ResultCallBack() {
				@Override
				public void onSuccess(Object t) {
					// Cleared before refilling so that only the latest response is shown; if
					// parsing fails partway, the names read before the error stay in the list.
					downListDate.clear();
					try {
						JSONArray array=new JSONArray(t.toString());
						for (int i = 0; i < array.length(); i++) {
							downListDate.add(array.getJSONObject(i).getString("line_name"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// A new adapter is built on each response and kept in myArrayAdapter so that
					// the item click listener can read the picked name.
					myArrayAdapter =new MyArrayAdapter<String>(context, 
							android.R.layout.simple_spinner_dropdown_item, downListDate);
					keyword.setAdapter(myArrayAdapter);
					keyword.showDropDown();
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					displayToast("网络链接错误");
				}
				
				@Override
				public void onStart() {
				}
			});
		}
		
	}
	
	private void displayToast(String msg){
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Refreshes the history list only after init has created its adapter; before that the call
	 * does nothing.
	 */
	public void upDate(){
		if(historyLineInfoAdapter!=null)
			historyLineInfoAdapter.update();
	}
}
