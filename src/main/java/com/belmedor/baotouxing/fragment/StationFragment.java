/*
 * Lets the user look up bus stations in three ways and opens the matching screen for each. Each
 * edit in the keyword box posts to the suggestion service and refills the dropdown from
 * likeStations. Picking a suggestion or pressing search posts the name to the detail query, which
 * opens StationResultActivity directly for one hit or through a chooser dialog for several. The
 * nearby button posts the located position and hands the raw reply to NearStationActivity, and the
 * favourites button opens CollectInfoActivity. Every request, toast and screen uses the context
 * captured in onAttach, and the views and handlers exist only after onCreateView.
 */
package com.belmedor.baotouxing.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.belmedor.baotouxing.activity.NearStationActivity;
import com.belmedor.baotouxing.activity.StationResultActivity;
import com.belmedor.baotouxing.adapter.HistoryStationInfoAdapter;
import com.belmedor.baotouxing.adapter.MyArrayAdapter;
import com.belmedor.baotouxing.adapter.SimpleListDialogAdapter;
import com.belmedor.baotouxing.dialog.SimpleListDialog;
import com.belmedor.baotouxing.info.LonLatInfo;
import com.belmedor.baotouxing.info.StationInfo;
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

/**
 * 站点查询界面
 */
public class StationFragment extends Fragment implements View.OnClickListener {

	private Button btnSearch;
	private AutoCompleteTextView keyword;
	private ListView listViewHistory;
	private HistoryStationInfoAdapter historyStationInfoAdapter;
	private Context context;
	private View rootView;
	/**
	 * Names from the latest suggestion reply, in server order. The text watcher reads this list to
	 * avoid re-querying when the box already holds one of these names, and the suggestion adapter
	 * is built over this same list.
	 */
	List<String> likeStations = new ArrayList<String>();

	private MyArrayAdapter<String> myArrayAdapter;
	private DrawableCenterTextView btn_station_around, btn_station_favour;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for every request, toast, dialog and intent in this fragment; it is set before
		// onCreateView, so the handlers wired there can use it.
		this.context = activity;
	}

	public static StationFragment newInstance(String text) {
		StationFragment f = new StationFragment();
		Bundle b = new Bundle();
		b.putString("hello", text);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_station, container, false);
		getViews();
		// init must follow getViews because it attaches listeners and the history adapter to the
		// views that getViews just looked up.
		init();

		return rootView;
	}

	private void init() {
		historyStationInfoAdapter=new HistoryStationInfoAdapter(context);
		keyword.addTextChangedListener(textWatcher);
		RecordUtil.bindEditText(context, keyword);
		keyword.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// myArrayAdapter is set only once a suggestion reply arrives, so a click before
				// then is ignored; the tapped name goes straight to the detail query.
				if (myArrayAdapter != null) {
					queryStationByName(myArrayAdapter.getItem(position));
				}
			}
		});
		btnSearch.setOnClickListener(this);
		btn_station_around.setOnClickListener(this);
		btn_station_favour.setOnClickListener(this);
		listViewHistory.setAdapter(historyStationInfoAdapter);
	}
	
	
	private void getViews() {
			btnSearch = (Button) rootView.findViewById(R.id.line_btnSearch);
			keyword = (AutoCompleteTextView) rootView.findViewById(R.id.line_keyword);
			listViewHistory = (ListView) rootView.findViewById(R.id.listView_history);
			btn_station_around=(DrawableCenterTextView) rootView.findViewById(R.id.btn_station_around);
			btn_station_favour=(DrawableCenterTextView) rootView.findViewById(R.id.btn_station_favour);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		keyword.clearFocus();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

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
			// Skipping names already in likeStations means that picking a suggestion, which fills
			// the box with that exact name, sends no further suggestion query; an empty box sends
			// nothing.
			if (!likeStations.contains(s.toString())
					&& s.toString().length() > 0) {

				// Spaces are removed before sending, so "a b" is queried as "ab".
				queryLikelyStation(s.toString().replaceAll(" ", ""));
			}

		}
	};

	/**
	 * 根据站点名称查询具体数据
	 * @param stationName
	 */
	private void queryStationByName(final String stationName) {
		AjaxParams params=new AjaxParams();
		params.put("stationName", stationName);
		HttpUtils.getSington(context).post(ServerURL.url_getStationLikeMore, params,true, new HttpUtils.ResultCallBack() {
			private ProgressDialog progressDialog;

			@Override
			public void onSuccess(Object t) {
				System.out.println("站点查询结果"+t.toString());
				// The dialog is created in onStart, so this relies on onStart having run before
				// the reply arrives.
				progressDialog.dismiss();
				// An answer that is not JSON, such as a server error page, falls through to the
				// "no data" toast.
				List<StationInfo> parsed = null;
				try {
					parsed = new Gson().fromJson(t.toString(),new TypeToken<List<StationInfo>>(){}.getType());
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				final List<StationInfo> stationInfoList = parsed;
				// The result count picks the path: zero shows a toast, one opens the detail screen
				// at once, and more than one asks the user to choose.
				if(stationInfoList == null || stationInfoList.size() == 0){
					Toast.makeText(context, "未查询到相关数据", Toast.LENGTH_SHORT).show();
				}else if(stationInfoList != null && stationInfoList.size() == 1){
					openActivity(stationInfoList.get(0));
				}else if(stationInfoList != null && stationInfoList.size() > 1){
					// Names are added in the same order as stationInfoList, so tapping dialog
					// position 2 opens stationInfoList.get(2).
					final List<String> stations = new ArrayList<String>();
					for (StationInfo stationInfo : stationInfoList) {
						stations.add(stationInfo.getStationName());
					}
					SimpleListDialog mDialog = new SimpleListDialog(context);
					mDialog.setTitle("您要选择的站点是");
					mDialog.setTitleLineVisibility(View.GONE);
					mDialog.setAdapter(new SimpleListDialogAdapter(context,stations));
					mDialog.setOnSimpleListItemClickListener(new SimpleListDialog.onSimpleListItemClickListener() {
						
						@Override
						public void onItemClick(int position) {
							openActivity(stationInfoList.get(position));
						}
					});
					mDialog.show();
				}
			}
			
			@Override
			public void onStart() {
				progressDialog = ProgressDialog.show(context, null,"正在查询,请稍候...");
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				progressDialog.dismiss();
				Toast.makeText(context, "网络链接错误", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 查询周围的所有站点
	 * @param lonLatInfo
	 */
	private void queryNearStation(final LonLatInfo lonLatInfo) {
		AjaxParams params=new AjaxParams();
		// lng and lat come from the converted position built in onClick and are sent as text,
		// together with a fixed "length" value.
		params.put("lng", lonLatInfo.getLng()+"");
		params.put("lat", lonLatInfo.getLat()+"");
		params.put("length", "600");
		HttpUtils.getSington(context).post(ServerURL.url_getNearStation, params, true, new HttpUtils.ResultCallBack() {
			private ProgressDialog progressDialog;

			@Override
			public void onSuccess(Object t) {
				String json=t.toString();
				progressDialog.dismiss();
				// The reply is passed on unparsed under "data", so NearStationActivity must decode
				// it. An empty reply only closes the dialog and shows no message.
				if(json!=null&&json.length()>0){
					Intent intent=new Intent(context, NearStationActivity.class);
					intent.putExtra("data", json);
					startActivity(intent);
				}
			}
			
			@Override
			public void onStart() {
				progressDialog = ProgressDialog.show(context, null,"正在查询,请稍候...");
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				progressDialog.dismiss();
				Toast.makeText(context, "网络链接错误", Toast.LENGTH_SHORT).show();
			}
		});
		
	}

	/**
	 * 根据输入的字符查询可能的站点
	 * @param stationName
	 */
	private void queryLikelyStation(String stationName) {
		AjaxParams params=new AjaxParams();
		params.put("stationName", stationName);
		// Suggestion requests show no progress dialog; onStart does nothing, and only a failure
		// produces a toast.
		HttpUtils.getSington(context).post(ServerURL.url_getStationLike, params, false, new HttpUtils.ResultCallBack() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onSuccess(Object t) {
					if (!TextUtils.isEmpty(t.toString())) {
						try {
							JSONArray jsonArray = new JSONArray(t.toString());
							// The list is cleared only after the reply parses as an array, so a
							// non-array reply keeps the previous suggestions. An element without
							// stationName stops the loop, and the names read before it are kept.
							likeStations.clear();
							for (int i = 0; i < jsonArray.length(); i++) {
								likeStations.add(jsonArray.getJSONObject(i)
										.getString("stationName"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// A new adapter is built for each reply. Hiding and then showing the
						// dropdown opens it with the new names while the user is still typing.
						myArrayAdapter = new MyArrayAdapter<String>(
								context,
								android.R.layout.simple_spinner_dropdown_item,
								likeStations);
						keyword.setAdapter(myArrayAdapter); 
						keyword.dismissDropDown();
						keyword.showDropDown();
					}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(context, "网络链接错误", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 *进入站点详情界面
	 */
	protected void openActivity(StationInfo info) {
		Intent intent=new Intent(context, StationResultActivity.class);
		// The whole StationInfo travels as a JSON string under "stationinfo", so
		// StationResultActivity must read it back into the same class shape.
		intent.putExtra("stationinfo", new Gson().toJson(info));
		startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		 switch (view.getId()) {
		case R.id.line_btnSearch://根据站点名查询
			// All spaces are removed first, so a box that holds only spaces counts as empty and
			// shows the toast.
			String stationName = keyword.getText().toString().replaceAll(" ", "");
			if ("".equals(stationName)) {
				Toast.makeText(context, "输入的站点不能为空", Toast.LENGTH_SHORT).show();
			} else {
				queryStationByName(stationName);
			}
			break;
		case R.id.btn_station_around://周边站点查询
			// AppContext.geoPoint is null until a location is known. When it is present, it is
			// converted by CoordinateChange.baiduChangeGPS and the resulting lng and lat are
			// posted.
			if(AppContext.geoPoint!=null){
				LonLatInfo lonLatInfo=CoordinateChange.baiduChangeGPS(AppContext.geoPoint);
				queryNearStation(lonLatInfo);
			}else{
				Toast.makeText(context, "定位失败", Toast.LENGTH_SHORT).show(); 
			}
			
			break;
		case R.id.btn_station_favour://查看收藏关于站点的信息
			Intent intent=new Intent(context, CollectInfoActivity.class);
			intent.putExtra("flag", 2);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 更新历史记录
	 */
	public void upDate() {
		// The adapter exists only after onCreateView, so a call made before the view is built is
		// ignored rather than failing.
		if(historyStationInfoAdapter!=null){
			historyStationInfoAdapter.update();
		}
	}

}
