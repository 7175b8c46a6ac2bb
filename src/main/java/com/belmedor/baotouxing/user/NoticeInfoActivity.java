/*
 * Shows one notice: the intent extra "title" goes in a TextView. When "href" is non-empty, the
 * page at ServerURL.IP plus "/WifiMobileLbs/" plus href loads in a WebView with JavaScript on and
 * a single-column layout. NoticeHandler renders an HTML string for message 620 and toasts a text
 * for 621, reaching the activity through a weak reference.
 */
package com.belmedor.baotouxing.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.base.BaseActivity;
import com.belmedor.baotouxing.util.ServerURL;

import java.lang.ref.WeakReference;

public class NoticeInfoActivity extends BaseActivity {

	private WebView wv_notice;
	private NoticeHandler handler=new NoticeHandler(this);
	@Override
		public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_notice_info);

		initView();
	}

	private void initView() {
		LinearLayout ll_notice_back = (LinearLayout) findViewById(R.id.ll_notice_back);
		ll_notice_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView tv_notice_title = (TextView) findViewById(R.id.tv_notice_title);
		wv_notice = (WebView) findViewById(R.id.wv_notice);
		WebSettings webSettings = wv_notice.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);
		
		// Loads every clicked link in this same WebView and returns true, so navigation stays in
		// this screen rather than being handed to the system.
		wv_notice.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {  
				   view.loadUrl(url);  
				   return true;  
			}  
		});
		
		String notice_id = getIntent().getStringExtra("notice_id");
		String title = getIntent().getStringExtra("title");
		String date = getIntent().getStringExtra("date");
		String href=getIntent().getStringExtra("href");
		tv_notice_title.setText(title);
		// A null or empty href loads nothing, leaving only the title on screen.
		if (!TextUtils.isEmpty(href)) {
			// For href "n/1.html" the URL is ServerURL.IP + "/WifiMobileLbs/n/1.html"; href is
			// appended exactly as given.
			String url=ServerURL.IP+"/WifiMobileLbs/"+href;
			wv_notice.loadUrl(url);
		}
	}

	private class NoticeHandler extends Handler {

		private WeakReference<NoticeInfoActivity> mOuter;
		
		public NoticeHandler(NoticeInfoActivity activity) {
			mOuter = new WeakReference<NoticeInfoActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			NoticeInfoActivity outer = mOuter.get();
			if (outer != null) {
				switch (msg.what) {
				case 620:
					// msg.obj must be a String of markup; it replaces whatever the WebView shows,
					// including a page loaded from href.
					wv_notice.loadData((String) msg.obj, "text/html; charset=UTF-8",
							null);
					
					break;
				case 621:
					showShortToast((String) msg.obj);
					break;

				default:
					break;
				}
			}
		}
		
	}
	
	
}
