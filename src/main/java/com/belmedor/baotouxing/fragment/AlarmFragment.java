/*
 * A tab fragment holding a two-row UITableView menu. The tapped row's index picks which alarm list
 * screen is started. The context saved in onAttach builds those intents.
 */
package com.belmedor.baotouxing.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.dina.ui.widget.UITableView;

import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.activity.AlarmGetoffActivity;
import com.belmedor.baotouxing.activity.AlarmGetonActivity;

/**
 * 闹铃: the entries to the get-on and get-off alarm lists.
 */
public class AlarmFragment extends Fragment {
	private View rootView;
	private Context context;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Saved here because onAttach runs before onCreateView, so the click listener can rely on
		// it.
		context = activity;
	}

	/**
	 * Returns a fresh fragment with the string saved in its arguments under the key hello, so the
	 * value survives the fragment being re-created.
	 */
	public static AlarmFragment newInstance(String s) {
		AlarmFragment newFragment = new AlarmFragment();
		Bundle bundle = new Bundle();
		bundle.putString("hello", s);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_alarm, container, false);
		UITableView tableView = (UITableView) rootView.findViewById(R.id.tableView_myalarm);
		// Row order is the index the click listener expects: 0 上车, 1 下车.
		tableView.addBasicItem(R.drawable.icon_alarm_geton, "上车闹铃", null);
		tableView.addBasicItem(R.drawable.icon_alarm_getoff, "下车闹铃", null);
		tableView.setClickListener(new UITableView.ClickListener() {
			@Override
			public void onClick(int index) {
				// Any other index is ignored. With two rows, only 0 and 1 can occur.
				switch (index) {
				case 0:
					startActivity(new Intent(context, AlarmGetonActivity.class));
					break;
				case 1:
					startActivity(new Intent(context, AlarmGetoffActivity.class));
					break;
				default:
					break;
				}
			}
		});
		// Called after both rows and the listener are set, and before the view is returned.
		tableView.commit();
		return rootView;
	}
}
