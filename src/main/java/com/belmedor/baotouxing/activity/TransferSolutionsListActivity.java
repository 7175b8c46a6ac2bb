/*
 * Shows a list of transit route plans between two stops, with one list for each strategy picked in
 * a radio group. The fastest-plan result comes in the launching intent under "result". Each other
 * strategy is computed on demand by TrafficTransferUtil on a worker thread and kept in its own
 * SolutionsResult field, so switching back to that tab reuses it. The inner adapter builds one row
 * per group name, and tapping a row finds that group's PathsResult and opens the detail screen.
 * oldCheckedId records the last tab that showed data, so a query that returns nothing usable can
 * check that tab again.
 */
package com.belmedor.baotouxing.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torrerio.android.trafficTransferAnalyst.TransferTactic;
import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.base.BaseActivity;
import com.belmedor.baotouxing.info.TrafficInfo;
import com.belmedor.baotouxing.util.TrafficTransferUtil;
import com.belmedor.baotouxing.util.TrafficTransferUtil.PathsResult;
import com.belmedor.baotouxing.util.TrafficTransferUtil.SinglePath;
import com.belmedor.baotouxing.util.TrafficTransferUtil.SolutionsResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 换乘方案 TransferSolutionsListActivity
 */
public class TransferSolutionsListActivity extends BaseActivity implements
		View.OnClickListener {
	protected Context context;
	protected ListView listview;
	/**
	 * Radio id whose result the list is showing now. A query that returns nothing usable checks
	 * this id again, so the selected tab stays in step with the list.
	 */
	private int oldCheckedId;
	private RadioGroup radiogroup;
	private ProgressDialog dialog;
	//最快捷
	SolutionsResult solutionsLessTime;
	//最少换乘
	SolutionsResult solutionsLessTransfer;
	//最少步行
	SolutionsResult solutionsWalk;
	//最短距离
	SolutionsResult solutionsDistance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		setContentView(R.layout.activity_transfer_solutionlist);
		//默认显示最少时间
		oldCheckedId = R.id.radio1;

		// Every later query takes its start and end TrafficInfo from this result, so the other
		// three tabs depend on it being present.
		solutionsLessTime = (SolutionsResult) getIntent().getExtras()
				.getSerializable("result");

		listview = (ListView) findViewById(R.id.listview);
		radiogroup = ((RadioGroup) findViewById(R.id.radiogroup));
		// The default tab shows the intent's result straight away, with no query.
		initializeData(solutionsLessTime);

	
		// Each branch shows the cached result for its tab if it has one, and otherwise queries
		// with that tab's tactic. oldCheckedId moves only on the cached path here, because
		// startQuery sets it itself after a usable result.
		radiogroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						//最少耗时
						case R.id.radio1:
							if (solutionsLessTime == null) {
								startQuery(solutionsLessTime.startInfo,
										solutionsLessTime.endInfo,
										TransferTactic.LESS_TIME, checkedId);
							} else {
								initializeData(solutionsLessTime);
								oldCheckedId = checkedId;
							}
							break;
						//最少换乘
						case R.id.radio2:
							if (solutionsLessTransfer == null) {
								startQuery(solutionsLessTime.startInfo,
										solutionsLessTime.endInfo,
										TransferTactic.LESS_TRANSFER, checkedId);
							} else {
								initializeData(solutionsLessTransfer);
								oldCheckedId = checkedId;
							}
							break;
						//少步行
						case R.id.radio3:
							if (solutionsWalk == null) {
								startQuery(solutionsLessTime.startInfo,
										solutionsLessTime.endInfo,
										TransferTactic.LESS_WALK, checkedId);
							} else {
								initializeData(solutionsWalk);
								oldCheckedId = checkedId;
							}
							break;
						//最短距离
						case R.id.radio4:
							if (solutionsDistance == null) {
								startQuery(solutionsLessTime.startInfo,
										solutionsLessTime.endInfo,
										TransferTactic.MIN_DISTANCE, checkedId);
							} else {
								initializeData(solutionsDistance);
								oldCheckedId = checkedId;
							}
							break;
						}
					}
				});
		findViewById(R.id.btn_back).setOnClickListener(this);

		// One dialog is shared by all queries. startQuery shows it and the UI-thread callback
		// dismisses it.
		dialog = new ProgressDialog(context);
		dialog.setMessage("查询中,请稍后...");
		dialog.setCancelable(true);
	}

	/**
	 * A new adapter is built on every switch, so the rows come straight from the given result.
	 * solutions must be non-null because the adapter reads its groupNames at once.
	 */
	private void initializeData(SolutionsResult solutions) {
		BusChangeAdapter adapter = new BusChangeAdapter(solutions, context);
		listview.setAdapter(adapter);
	}

	/**
	 * The analysis runs on a worker thread and its result is applied on the UI thread. The dialog
	 * is cancelable, so a dismissed query still updates the list when it finishes, if its tab is
	 * still checked.
	 */
	private void startQuery(final TrafficInfo startInfo, final TrafficInfo endInfo,
			final TransferTactic transferTactic, final int checkedId ) {
		System.out.println("起始点"+startInfo.lng+","+startInfo.lat);
		System.out.println("结束点"+endInfo.lng+","+endInfo.lat);

		dialog.show();
		// The analysis call blocks, so it runs off the main thread. Its result reaches the views
		// through runOnUiThread because views may only be touched there.
		new Thread() {
			SolutionsResult solutionsResult;

			public void run() {
				solutionsResult = TrafficTransferUtil.excuteTransferAnalyst(
						transferTactic, startInfo,
						endInfo);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						// A late result for a tab no longer checked is dropped.
						if (radiogroup.getCheckedRadioButtonId() != checkedId)
							return;
						// The checks run in order: a walking suggestion, then no result, then an
						// empty or mismatched group list, for example 3 group names but 2 path
						// entries. Any of these checks the previous tab again, which fires the
						// listener and shows that tab's cached result.
						if (solutionsResult != null
								&& solutionsResult.suggestWalking) {
							radiogroup.check(oldCheckedId);
							Toast.makeText(context, "起始点距离较近,建议步行",
									Toast.LENGTH_SHORT).show();
						} else if (solutionsResult == null) {
							radiogroup.check(oldCheckedId);
							Toast.makeText(context, "未查询到相关数据",
									Toast.LENGTH_SHORT).show();
						} else if (solutionsResult == null
								|| solutionsResult.groupNames.size() < 1
								|| solutionsResult.groupNames.size() != solutionsResult.pathsResults.size()) {						
							radiogroup.check(oldCheckedId);
							Toast.makeText(context, "未查询到相关数据",
									Toast.LENGTH_SHORT).show();
						} else {
							// Only a usable result moves oldCheckedId and fills the cache for its
							// tab, so the next switch to this tab skips the query.
							oldCheckedId = checkedId;
							switch (checkedId) {
							case R.id.radio1:
								solutionsLessTime = solutionsResult;
								initializeData(solutionsLessTime);
								break;
							case R.id.radio2:
								solutionsLessTransfer = solutionsResult;
								initializeData(solutionsLessTransfer);
								break;
							case R.id.radio3:
								solutionsWalk = solutionsResult;
								initializeData(solutionsWalk);
								break;
							case R.id.radio4:
								solutionsDistance = solutionsResult;
								initializeData(solutionsDistance);
								break;
							}
							
						}
					}
				});

			};
		}.start();
	}

	/**
	 * Rows come from groupNames. pathsResults is read by those same names, and only when a row is
	 * tapped.
	 */
	class BusChangeAdapter extends BaseAdapter {
		LayoutInflater inflater;
		SolutionsResult solutionsResult;
		private List<String> list;
		class ViewHolder {
			TextView tvTitle;
			TextView tvMessage;
			ImageView img_tuijian;
		}

		public BusChangeAdapter(SolutionsResult result, Context context) {
			this.solutionsResult = result;
			// A null groupNames becomes an empty list, which gives zero rows instead of failing in
			// getCount.
			setList(solutionsResult.groupNames);
			inflater = (LayoutInflater) context
					.getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		private void setList(List<String> list) {
			if (list != null) {
				this.list = list;
			} else {
				this.list = new ArrayList<String>();
			}

		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row already holds its ViewHolder in its tag, so the findViewById lookups
			// run only once for each inflated row.
			if (view == null) {
				view = inflater.inflate(R.layout.adapter_buschange, null);
				holder = new ViewHolder();
				holder.tvTitle = (TextView) view.findViewById(R.id.textView1);
				holder.tvMessage = (TextView) view.findViewById(R.id.textView2);
				holder.img_tuijian =(ImageView) view.findViewById(R.id.img_tuijian);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// Plans are numbered from 1, so position 0 is titled plan 1.
			holder.tvTitle.setText("乘车方案" + (position + 1));
			holder.tvMessage.setText(this.list.get(position));

			// Only the first row shows the recommendation badge. The else branch hides it again on
			// recycled rows that showed it before.
			if (position == 0) {
				holder.img_tuijian.setVisibility(View.VISIBLE);
			} else {
				holder.img_tuijian.setVisibility(View.INVISIBLE);
			}
			
			// A new listener is set on every bind, so a recycled row opens the plan at its current
			// position and not the one it was first built for.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PathsResult pathsResult = solutionsResult.pathsResults.get(solutionsResult.groupNames.get(position));
					// The cast lets the list go into the bundle as a Serializable. Any other List
					// type throws ClassCastException here.
					ArrayList<SinglePath> paths = (ArrayList<SinglePath>) pathsResult.paths;

					Bundle bundle = new Bundle();
					bundle.putString("title", solutionsResult.groupNames.get(position));

					bundle.putString("startstation", solutionsResult.startInfo.getName());
					bundle.putString("endstation", solutionsResult.endInfo.getName());

					bundle.putSerializable("paths", paths);
					openActivity(TransferSolutionDetailActivity.class, bundle);

				}
			});

			return view;
		}

	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, so any click here finishes the
		// screen.
		finish();
	}
}
