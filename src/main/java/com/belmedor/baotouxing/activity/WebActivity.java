/*
 * A generic page viewer driven by two intent extras: url is loaded and title is shown in the
 * header. Followed links stay in this WebView, and a chrome client moves a progress bar while
 * pages load. The back key steps through page history before it finishes the screen.
 */
package com.belmedor.baotouxing.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.base.BaseActivity;

/**
 * 网页: loads the "url" extra; the "title" extra names the screen.
 */
public class WebActivity extends BaseActivity {

	private WebView webView;
	private ProgressBar myProgressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		// Either extra may be missing and getStringExtra then gives null. The title view shows
		// nothing, and the empty-url check below skips loading, which leaves a blank page.
		String url = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.tv_title)).setText(title);

		findViewById(R.id.ll_wv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		myProgressBar = (ProgressBar) findViewById(R.id.myProgressBar);
		webView = (WebView) findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loadUrl keeps followed links in this view.
				view.loadUrl(url);
				return true;
			}
		});
		// 加载进度: the bar shows while the page loads and hides at 100.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// For example, progress 40 shows the bar at 40 and progress 100 hides it. The next
				// page's first report below 100 shows it again.
				if (newProgress == 100) {
					myProgressBar.setVisibility(View.GONE);
				} else {
					myProgressBar.setVisibility(View.VISIBLE);
					myProgressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
