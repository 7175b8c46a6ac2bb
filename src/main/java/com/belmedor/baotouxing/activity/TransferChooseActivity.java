/*
 * Lets the user pick a place by name and returns it by broadcast, together with the startorend
 * value the activity was opened with. Each edit of the text box, or a press of the refresh button,
 * starts a background thread that runs DataUtil.excute_geoSQL. That thread hands the result back
 * to the UI thread, where showQueryResult fills likeStations and swaps in TrafficAdapter. An empty
 * box shows the HisLocationInfoAdapter history list instead. Tapping a row stores it in finalDb
 * when its name is new, broadcasts it, then closes the activity.
 */
package com.belmedor.baotouxing.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torrerio.android.data.GetFeaturesResult;
import com.torrerio.android.maps.Point2D;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;
import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.adapter.HisLocationInfoAdapter;
import com.belmedor.baotouxing.base.BaseActivity;
import com.belmedor.baotouxing.info.TrafficInfo;
import com.belmedor.baotouxing.util.Constants;
import com.belmedor.baotouxing.util.DataUtil;
import com.belmedor.baotouxing.util.RecordUtil;

import java.util.ArrayList;
import java.util.List;

public class TransferChooseActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView lvChangeResult;
	private Button btnBack;// 返回按钮
	private Context context;
	private EditText editText_place;
	private Button btnRefresh;
	/**
	 * Read once from the startorend extra, defaulting to 0 when absent; it is passed to every
	 * history adapter and echoed back in the result broadcast.
	 */
	int startOrEnd;
	/**
	 * Current search matches; written by showQueryResult and read by TrafficAdapter and the row
	 * click handler, all on the UI thread in this class.
	 */
	List<TrafficInfo> likeStations = new ArrayList<TrafficInfo>();
	private ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_transfer_choose);
		context = this;
		getViews();
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void getViews() {
		editText_place = (EditText) findViewById(R.id.editText_place);
		lvChangeResult = (ListView) findViewById(R.id.listView);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}

	private void init() {
		RecordUtil.bindEditText(context, editText_place);
		editText_place.addTextChangedListener(new TextChange());
		startOrEnd = getIntent().getIntExtra("startorend", 0);
		btnBack.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
		lvChangeResult
				.setAdapter(new HisLocationInfoAdapter(context, startOrEnd));

		lvChangeResult
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Nothing happens while the match list is empty; otherwise the clicked
						// position indexes likeStations directly.
						if (likeStations != null && likeStations.size() > 0) {
							if (!historyIssaved(likeStations.get(position)
									.getName())) {
								finalDb.save(likeStations.get(position));
							}
							exit(likeStations.get(position));
						}
					}

				});
	}

	/**
	 * Loads every stored TrafficInfo and scans them in turn for an equal name; a null name always
	 * gives false, so such an item is saved on each pick.
	 */
	private boolean historyIssaved(String name) {
		List<TrafficInfo> list = finalDb.findAll(TrafficInfo.class);
		for (TrafficInfo trafficInfo : list) {
			if (name != null && name.equals(trafficInfo.getName())) {
				return true;
			}
		}
		return false;
	}

	public void showQueryResult(GetFeaturesResult getFeaturesResult) {
		// A null result or a null feature array only shows a toast and leaves the list as it was.
		if (getFeaturesResult == null || getFeaturesResult.features == null) {
			Toast.makeText(this, "查询结果为空!", Toast.LENGTH_LONG).show();
		} else {
			// Otherwise the old matches are dropped and each feature becomes at most one entry. It
			// needs at least one point, its first field value is its name, and the name is kept
			// only the first time it appears. For names A, A, B the list gets A and B, each placed
			// at its first point, with x as longitude and y as latitude.
			likeStations.clear();
			List<String> seenNames = new ArrayList<String>();
			for (int i = 0; i < getFeaturesResult.features.length; i++) {
				Feature feature = getFeaturesResult.features[i];
				Geometry geometry = feature.geometry;
				String[] fieldValues = feature.fieldValues;
				List<Point2D> geoPoints = DataUtil
						.getPiontsFromGeometry(geometry);
				if (geoPoints != null
						&& geoPoints.size() > 0
						&& !seenNames.contains(fieldValues[0])) {// 包含模糊名称不做处理
					TrafficInfo info = new TrafficInfo();
					seenNames.add(fieldValues[0]);
					info.setName(fieldValues[0]);
					info.setLng(geoPoints.get(0).x);
					info.setLat(geoPoints.get(0).y);
					likeStations.add(info);
				}
			}
			// If no feature qualified, the history list comes back rather than an empty result
			// list.
			if (likeStations.size() > 0) {
				lvChangeResult.setAdapter(new TrafficAdapter(context));
			} else {
				lvChangeResult.setAdapter(new HisLocationInfoAdapter(context,
						startOrEnd));
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

	/**
	 * Sends the chosen item on the Constants.updateBroadcast action with the fragmenttag,
	 * startorend and name extras, then finishes the activity from a Handler 100 ms later rather
	 * than at once.
	 */
	private void exit(TrafficInfo info) {// 回退更新界面
		Intent intent = new Intent(Constants.updateBroadcast);
		intent.putExtra("fragmenttag", "busChangeFragment");
		intent.putExtra("startorend", startOrEnd);
		intent.putExtra("name", info);
		context.sendBroadcast(intent);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				finish();
			}
		}, 100);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.btn_refresh:
			// Same query path as a text edit, but an empty box gets a toast instead of the history
			// list.
			if (TextUtils.isEmpty(editText_place.getText().toString())) {
				showShortToast("输入框不可为空");
			} else {
				progressBar.setVisibility(View.VISIBLE);
				new Thread(new QueryRunnable(editText_place.getText()
						.toString())).start();
			}
			break;
		}
	}

	class QueryRunnable implements Runnable {

		String keyword = "";

		public QueryRunnable(String keyword) {
			this.keyword = keyword;
		}

		@Override
		public void run() {
			Object[] adminCodes = new String[] { "150206", "150222", "150205",
					"150221", "150203", "150204", "150202", "150223", "150207" };
			// The codes are joined as single-quoted values separated by commas, with none after
			// the last; two codes would give '150206','150222'. The string is passed to
			// excute_geoSQL along with the keyword.
			String codes = "";
			for (int i = 0; i < adminCodes.length; i++) {
				if (i == adminCodes.length - 1) {
					codes += "'" + adminCodes[i] + "'";
				} else
					codes += "'" + adminCodes[i] + "',";
			}
			final GetFeaturesResult queryResult = DataUtil.excute_geoSQL(
					keyword, codes);
			// Views and likeStations are touched only on the UI thread, so the result is handed
			// back there; a null result just gets a toast.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressBar.setVisibility(View.INVISIBLE);
					// A late answer for an older keyword, or for a box cleared since, is dropped.
					if (!keyword.equals(editText_place.getText().toString()))
						return;
					if (queryResult != null) {
						showQueryResult(queryResult);
					} else
						showShortToast("查询失败");
				}
			});
		}
	}

	class TextChange implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
			// An empty box restores history without querying; every non-empty change starts its
			// own query thread, and only the answer for the box's current text is shown.
			if (TextUtils.isEmpty(s.toString())) {
				lvChangeResult.setAdapter(new HisLocationInfoAdapter(context,
						startOrEnd));
			} else {
				progressBar.setVisibility(View.VISIBLE);
				new Thread(new QueryRunnable(s.toString())).start();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	}

	class TrafficAdapter extends BaseAdapter {

		LayoutInflater inflater;

		public TrafficAdapter(Context context) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// The count follows likeStations live, so the adapter shows whatever showQueryResult
			// last stored.
			return likeStations.size() > 0 ? likeStations.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return likeStations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder holder = null;
			// Because view starts as null, this branch runs on every call, inflating each row anew
			// with a new holder.
			if (view == null) {
				view = inflater.inflate(R.layout.adapter_traffic, null);
				holder = new ViewHolder();
				holder.tvTitle = (TextView) view
						.findViewById(R.id.textView1);
				holder.tvMessage = (TextView) view
						.findViewById(R.id.textView2);
				view.setTag(holder);
			} else
				holder = (ViewHolder) view.getTag();
			holder.tvTitle.setText(likeStations.get(position).getName());
			// Only the name is shown; the second text view is hidden for every row.
			holder.tvMessage.setVisibility(View.GONE);
			return view;
		}

		class ViewHolder {
			public ImageView icon;
			public ImageView imagDelete;
			TextView tvTitle, tvMessage;
		}
	}
}
