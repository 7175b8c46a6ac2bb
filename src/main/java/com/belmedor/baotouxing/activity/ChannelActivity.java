/*
 * Shows a news and notice list: tapping a row opens NoticeInfoActivity with that item's id, title,
 * date and link, and "more" opens MoreNoticeActivity. Whenever the activity resumes with no news
 * loaded, it fetches the top news over HTTP. Pressing back twice within three seconds exits the
 * whole app. ChannelHandler, which holds the activity only weakly, takes notice lists as message
 * 618 and toast text as message 619.
 */
package com.belmedor.baotouxing.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.base.ActivityStackControlUtil;
import com.belmedor.baotouxing.base.BaseActivity;
import com.belmedor.baotouxing.info.News;
import com.belmedor.baotouxing.user.MoreNoticeActivity;
import com.belmedor.baotouxing.user.NoticeInfoActivity;
import com.belmedor.baotouxing.util.HttpUtils;
import com.belmedor.baotouxing.util.ServerURL;
import com.belmedor.baotouxing.util.URLUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChannelActivity  extends BaseActivity   implements View.OnClickListener {

	private ListView listView;
	/**
	 * Row positions index this list, because each adapter is built directly on it.
	 */
	private List<News> news = new ArrayList<News>();
	
	private ChannelHandler handler = new ChannelHandler(this);
	
	boolean isWaitingExit = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel);
		
		listView = (ListView) findViewById(R.id.listView);
		listView.setDivider(null);
		findViewById(R.id.tv_more).setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				News oneNews = news.get(position);
				Bundle bundle = new Bundle();
				bundle.putString("notice_id", oneNews.getId());
				bundle.putString("title", oneNews.getTitle());
				bundle.putString("date", oneNews.getTime());
				bundle.putString("href", oneNews.getHref());
				openActivity(NoticeInfoActivity.class, bundle);
			}
		});
	}
	
	private void getTopFiveNews(){
		// Sends the request with no parameters; the answer is parsed as a JSON array of News.
		HttpUtils.getSington(context).post(ServerURL.url_getTopFiveNews, null, new HttpUtils.ResultCallBack() {
			
			@Override
			public void onStart() {
			}
			
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object t) {
				try {
					news = new Gson().fromJson(t.toString(), new TypeToken<List<News>>(){}.getType());
					if (news != null) // null for an empty or "null" body; onResume asks again
						listView.setAdapter(new ListAdapter(news));
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetches only while there is no news, so coming back from a notice page does not reload
		// the list.
		if(news==null||news.size()<1)
			getTopFiveNews();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)   
    {   
        if (keyCode== KeyEvent.KEYCODE_BACK)   
        {   
            // The first press shows a toast and arms the flag; a second press before the timer
            // clears it calls AppExit.
            if (isWaitingExit)   
            {   
            	isWaitingExit=false;
            	ActivityStackControlUtil.getActivityStackControlUtil().AppExit(context);
            }   
            else   
            {   
                showShortToast("再按一次退出");   
                isWaitingExit = true;   
                // A new Timer per first press clears the flag on its own thread after 3000 ms.
                Timer timer = new Timer();   
                timer.schedule(new TimerTask()   
                {   
                    @Override   
                    public void run()   
                    {   
                    	isWaitingExit =   false;   
                    }   
                }, 3000);   
            }   
            // Returning true consumes the back key, so the first press does not finish the
            // activity.
            return true;   
        }else return super.onKeyDown(keyCode, event);   
    }   

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_more:
			openActivity(MoreNoticeActivity.class, null);
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	private class ChannelHandler extends Handler {  
        /**
         * A weak reference lets the activity be collected while messages are still queued;
         * messages arriving afterwards are ignored.
         */
        private final WeakReference<ChannelActivity> mOuter;  
  
        public ChannelHandler(ChannelActivity activity) {  
            mOuter = new WeakReference<ChannelActivity>(activity);  
        }  
  
        @Override  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);  
            ChannelActivity outer = mOuter.get();  
            if (outer != null) {  
                switch (msg.what) {  
                case 618:
                	List<News> news = (List<News>)msg.obj;
                	// If news is already loaded, the new items are appended and the list is
                	// rebuilt. Otherwise the list is adopted, and getNotices is called with 4 and
                	// this activity's handler, so its answer returns here.
                	if(outer.news.size()>0){
                		outer.news.addAll(news);
                		outer.listView.setAdapter(new ListAdapter(outer.news));
                	}else{
                		outer.news = news;
                		URLUtils.getNotices(outer,4, handler);
                	}
                	break;
                case 619:
                	showShortToast((String)msg.obj);
                	break;
                default:break;
                }
            }
        }  
    }
	
	/**
	 * Renders one title row per News item, reusing inflated rows through a ViewHolder stored in
	 * each view's tag.
	 */
	class ListAdapter extends BaseAdapter {

		public List<News> parentResult;
		LayoutInflater inflater;

		public ListAdapter(List<News> parentResult) {
			this.parentResult = parentResult;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return parentResult.size();
		}

		@Override
		public Object getItem(int position) {
			return parentResult.get(position);
		}

		@Override 
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {

			ViewHolder holder;
			// Inflates a row only when there is no recycled view; a recycled view already carries
			// its holder in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.adapter_news, null);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.textView1);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			
			
			
			holder.tvTitle.setText(parentResult.get(position).getTitle());
			return convertView;
		}

		private class ViewHolder {

			private TextView tvTitle;
		}
	}
}
