/*
 * Shows the recommend page in a WebView with JavaScript on. Links followed in the page load in the
 * same view, and the back key walks that view's history before it leaves the screen.
 */
package com.belmedor.baotouxing.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.base.BaseActivity;
import com.belmedor.baotouxing.util.ServerURL;

/**
 * 推荐 (tab 3): the portal's recommend page in a web view.
 */
public class RecommendActivity extends BaseActivity {

	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);

		webView = (WebView) findViewById(R.id.webView1);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// 页面内的链接在本页打开
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation inside this view
				// instead of handing the address to another app.
				view.loadUrl(url);
				return true;
			}
		});
		// url_tuijian is read here, so an address set by ServerURL.setUrls is used.
		webView.loadUrl(ServerURL.url_tuijian);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先在网页内后退
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		// On the first page canGoBack is false, so the back key falls through to the normal
		// behaviour and closes the screen.
		return super.onKeyDown(keyCode, event);
	}
}
