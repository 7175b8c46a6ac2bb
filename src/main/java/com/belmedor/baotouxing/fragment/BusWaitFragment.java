/*
 * Keeps a list of saved waiting stops in step with the FinalDb table. upDate reloads busWaitInfos
 * and refreshes the inner adapter, which reads that field directly. A tap, a long press and a
 * near-line pick all hand the line name, direction and stop number to BusWaitResultActivity as the
 * extras name, isUpDown and stationNum. The near query converts AppContext.geoPoint through
 * CoordinateChange.baiduChangeGPS, posts it with length 600 and parses the JSON reply into
 * NearLineInfo rows shown in a dialog.
 */
package com.belmedor.baotouxing.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.baotouxing.AppContext;
import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.activity.BusWaitAddActivity;
import com.belmedor.baotouxing.activity.BusWaitResultActivity;
import com.belmedor.baotouxing.adapter.BusWaitNearAdapter;
import com.belmedor.baotouxing.base.BaseDialog;
import com.belmedor.baotouxing.info.BusWaitInfo;
import com.belmedor.baotouxing.info.LonLatInfo;
import com.belmedor.baotouxing.info.NearLineInfo;
import com.belmedor.baotouxing.util.CoordinateChange;
import com.belmedor.baotouxing.util.HttpUtils;
import com.belmedor.baotouxing.util.ServerURL;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.http.AjaxParams;

/**
 * 候车: the watched stops (FinalDb BusWaitInfo). A tap opens the live buses for that line,
 * direction and stop; a long press asks whether to delete it. btn_insert adds a stop, btn_near
 * lists the lines near the current position.
 */
public class BusWaitFragment extends Fragment {
	private View rootView;
	/**
	 * Set in onAttach and used for intents, toasts, dialogs and FinalDb.
	 */
	private Context context;
	private ListView listView;
	/**
	 * Starts empty so getCount works before the first load. upDate replaces the whole list object
	 * rather than filling this one.
	 */
	private List<BusWaitInfo> busWaitInfos = new ArrayList<BusWaitInfo>();
	private BusWaitAdapter busWaitAdapter;
	private ProgressDialog progressDialog;
	/**
	 * Holds the latest delete confirmation so a tap can check whether it is still showing.
	 */
	private BaseDialog dialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	public static BusWaitFragment newInstance(String s) {
		BusWaitFragment newFragment = new BusWaitFragment();
		Bundle bundle = new Bundle();
		bundle.putString("hello", s);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_buswait, container, false);
		listView = (ListView) rootView.findViewById(R.id.listView_buswait);
		Button btn_insert = (Button) rootView.findViewById(R.id.btn_insert);
		Button btn_near = (Button) rootView.findViewById(R.id.btn_near);
		btn_insert.setOnClickListener(myClickListener);
		btn_near.setOnClickListener(myClickListener);

		// The adapter must exist before the upDate call at the end of this method, because upDate
		// returns early while it is null.
		busWaitAdapter = new BusWaitAdapter();
		listView.setAdapter(busWaitAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Keeps a tap from opening a screen while the delete confirmation is up.
				if (dialog != null && dialog.isShowing()) {
					return;
				}
				// The position indexes busWaitInfos, which lines up with the rows because the
				// adapter reads the same list.
				BusWaitInfo busWaitInfo = busWaitInfos.get(position);
				Intent intent = new Intent(context, BusWaitResultActivity.class);
				intent.putExtra("name", busWaitInfo.getLinename());
				intent.putExtra("isUpDown", busWaitInfo.getIsUpDown());
				intent.putExtra("stationNum", busWaitInfo.getStationNum());
				startActivity(intent);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// position is final, so the confirm callback deletes the row that was
				// long-pressed. The callback's dialog parameter shadows the field, and it is this
				// same BaseDialog because BaseDialog passes itself to the listener.
				dialog = BaseDialog.getDialog(context, "提示", "是否删除此候车?", "确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Deletes by the stored object, then upDate reloads from the table so the
						// list and the rows match the database again.
						FinalDb.create(context).delete(busWaitInfos.get(position));
						upDate();
					}
				}, "取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog.show();
				// Returning true consumes the long press, so the normal item click does not fire
				// as well.
				return true;
			}
		});
		// Fills the list as soon as the view exists.
		upDate();
		return rootView;
	}

	private View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_insert:
				startActivity(new Intent(context, BusWaitAddActivity.class));
				break;
			case R.id.btn_near:
				// Without a current position no query is sent, and the user only sees a toast.
				if (AppContext.geoPoint != null) {
					queryNearLine(CoordinateChange.baiduChangeGPS(AppContext.geoPoint));
				} else {
					Toast.makeText(context, "定位失败", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 附近线路: the answer is listed in a dialog; a row opens the live buses at its nearest stop.
	 */
	private void queryNearLine(LonLatInfo lonAndlat) {
		AjaxParams params = new AjaxParams();
		// Coordinates are sent as strings built by concatenation. For example, lng 109.84 becomes
		// "109.84".
		params.put("lng", lonAndlat.getLng() + "");
		params.put("lat", lonAndlat.getLat() + "");
		params.put("length", "600");
		HttpUtils.getSington(context).post(ServerURL.url_getNearLine, params, true, new HttpUtils.ResultCallBack() {
			@Override
			public void onStart() {
				// Created in onStart, so success and failure each dismiss the dialog made for this
				// request.
				progressDialog = ProgressDialog.show(context, null, "正在查询,请稍候...");
			}

			@Override
			public void onSuccess(Object t) {
				progressDialog.dismiss();
				List<NearLineInfo> nearLineInfos = null;
				// A reply that does not parse as a list of lines is printed and then treated like
				// an empty result.
				try {
					nearLineInfos = new Gson().fromJson(t.toString(), new TypeToken<List<NearLineInfo>>() {
					}.getType());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (nearLineInfos == null || nearLineInfos.size() == 0) {
					Toast.makeText(context, "未查询到相关数据", Toast.LENGTH_SHORT).show();
					return;
				}
				// A final copy so the row click callback can read it.
				final List<NearLineInfo> list = nearLineInfos;
				new AlertDialog.Builder(context).setTitle("附近线路")
						.setAdapter(new BusWaitNearAdapter(context, list), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// which is the row index in list, because the dialog's adapter is
								// built from that same list.
								NearLineInfo nearLineInfo = list.get(which);
								Intent intent = new Intent(context, BusWaitResultActivity.class);
								intent.putExtra("name", nearLineInfo.getLineName());
								intent.putExtra("isUpDown", nearLineInfo.getIsUpDown());
								intent.putExtra("stationNum", nearLineInfo.getStationNum());
								startActivity(intent);
							}
						}).setNegativeButton("关闭", null).show();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				progressDialog.dismiss();
				Toast.makeText(context, "网络链接错误", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Reloads the watched stops; does nothing before onCreateView.
	 */
	public void upDate() {
		// context is null before onAttach and busWaitAdapter is null before onCreateView. Either
		// way the call is skipped, and the next onCreateView loads the rows.
		if (busWaitAdapter == null || context == null)
			return;
		// Opens FinalDb again and takes every stored row, replacing the field so the adapter sees
		// the new list.
		busWaitInfos = FinalDb.create(context).findAll(BusWaitInfo.class);
		busWaitAdapter.notifyDataSetChanged();
	}

	/**
	 * An inner class that reads the fragment's busWaitInfos field on each call, so reassigning
	 * that field in upDate is enough to change what it shows.
	 */
	class BusWaitAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return busWaitInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return busWaitInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// Inflated without a parent, so the row layout's own root layout parameters are
				// not applied.
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_buswait, null);
				holder.tv_line = (TextView) convertView.findViewById(R.id.tv_line);
				holder.tv_lineinfo = (TextView) convertView.findViewById(R.id.tv_lineinfo);
				holder.tv_orientation = (TextView) convertView.findViewById(R.id.tv_orientation);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			BusWaitInfo busWaitInfo = busWaitInfos.get(position);
			holder.tv_line.setText(busWaitInfo.getLinename());
			// The stop and end-station texts use fixed Chinese labels around the stored names.
			holder.tv_lineinfo.setText("候车站点:" + busWaitInfo.getStationName());
			holder.tv_orientation.setText("(开往:" + busWaitInfo.getEndStationName() + ")");
			return convertView;
		}

		private class ViewHolder {
			TextView tv_line;
			TextView tv_lineinfo;
			TextView tv_orientation;
		}
	}
}
