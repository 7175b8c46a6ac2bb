/*
 * Lists notices in a ListView, starting from a List<News> passed in the intent extra "newsList".
 * When the network is up, initView calls URLUtils.getNotices with 3 and the MoreHandler. The
 * handler's 618 branch either stores the returned list and asks again with 4, or appends the
 * returned items and rebuilds the adapter. Offline, the screen shows the passed list, or a toast
 * when there is none. Tapping a row sends that row's id, title, date and href to
 * NoticeInfoActivity.
 */
package com.belmedor.baotouxing.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.adapter.MoreNoticesAdapter;
import com.belmedor.baotouxing.base.BaseActivity;
import com.belmedor.baotouxing.info.News;
import com.belmedor.baotouxing.util.NetUtils;
import com.belmedor.baotouxing.util.URLUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class MoreNoticeActivity extends BaseActivity {
	private ListView lv_more_notices;
	private List<News> newsList;
	private MoreHandler handler=new MoreHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_more_notice);

		initView();
	}

	private void initView() {
		LinearLayout ll_more_back = (LinearLayout) findViewById(R.id.ll_more_back);
		ll_more_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lv_more_notices = (ListView) findViewById(R.id.lv_more_notices);
		// Null when the extra is absent; with network, that null makes the first 618 response
		// become the list instead of being appended to it.
		newsList = (List<News>) getIntent().getSerializableExtra("newsList");
		if (NetUtils.isNetAvailable(this)) {
			URLUtils.getNotices(this, 3, handler);
		} else {
			if (newsList != null && newsList.size() > 0) {
				MoreNoticesAdapter adapter = new MoreNoticesAdapter(this,
						newsList);
				lv_more_notices.setAdapter(adapter);
			} else {
				showShortToast("无法连接到网络！");
			}
		}

		// Row positions index newsList directly because every adapter here is built from that same
		// list object.
		lv_more_notices.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putString("notice_id", newsList.get(position).getId());
				bundle.putString("title", newsList.get(position).getTitle());
				bundle.putString("date", newsList.get(position).getDate());
				bundle.putString("href", newsList.get(position).getHref());
				openActivity(NoticeInfoActivity.class, bundle);
			}
		});
	}

	private class MoreHandler extends Handler {

		private WeakReference<MoreNoticeActivity> mOuter;
		
		public MoreHandler(MoreNoticeActivity activity) {
			mOuter = new WeakReference<MoreNoticeActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MoreNoticeActivity outer = mOuter.get();
			if (outer != null) {
				switch (msg.what) {
				case 618:
					// With a null start, the response to 3 becomes newsList and triggers the
					// request for 4, whose items are then appended. A list passed in the intent
					// gets the first response appended straight away.
					if (newsList == null) {
						newsList = (List<News>) msg.obj;
						URLUtils.getNotices(outer, 4, handler);
					} else {
						List<News> moreNews = (List<News>) msg.obj;
						for (int i = 0; i < moreNews.size(); i++) {
							newsList.add(moreNews.get(i));
						}

						MoreNoticesAdapter adapter = new MoreNoticesAdapter(outer,
								newsList);
						lv_more_notices.setAdapter(adapter);
					}
					break;

				default:
					break;
				}
			}
		}
		
	}
	
	
}
