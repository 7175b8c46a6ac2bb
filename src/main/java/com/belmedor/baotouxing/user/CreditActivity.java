/*
 * Builds its whole screen in code: a title bar holding a back label and the page title, above a
 * web view that fills the rest. The colours and the start address come from extras read once in
 * onCreate, and a colour that can't be parsed falls back to dark grey or white. Links clicked in
 * the page load in the same view, and the back key steps through page history first. The page's
 * script calls reach the static listener through a bridge that moves each call onto the UI thread.
 */
package com.belmedor.baotouxing.user;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmedor.baotouxing.base.BaseActivity;

/**
 * 积分商城: shows the "url" extra in a web view under a title bar coloured by the "navColor" and
 * "titleColor" extras ("#rrggbb"). The page reaches the app through the script object "credits"
 * (share, login, copyCode, localRefresh), which hands each call to creditsListener.
 */
public class CreditActivity extends BaseActivity {

	/**
	 * 页面回调; set by the opening screen, each set replaces the previous one.
	 */
	public static CreditsListener creditsListener;

	/**
	 * Each callback receives the web view, so the handler can load a follow-up page or run script
	 * in it.
	 */
	public interface CreditsListener {
		void onShareClick(WebView webView, String shareUrl, String shareThumbnail, String shareTitle, String shareSubtitle);

		void onLoginClick(WebView webView, String currentUrl);

		void onCopyCode(WebView webView, String code);

		void onLocalRefresh(WebView webView, String credits);
	}

	private WebView mWebView;
	private TextView tv_title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int navColor = parseColor(getIntent().getStringExtra("navColor"), Color.DKGRAY);
		int titleColor = parseColor(getIntent().getStringExtra("titleColor"), Color.WHITE);
		String url = getIntent().getStringExtra("url");

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		// 标题栏
		LinearLayout titleBar = new LinearLayout(this);
		titleBar.setBackgroundColor(navColor);
		titleBar.setGravity(Gravity.CENTER_VERTICAL);
		// Converts 48dp to pixels; at density 2.0 the bar is 96px high and the back label gets
		// 24px of padding on each side.
		int barHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
		TextView tv_back = new TextView(this);
		tv_back.setText("返回");
		tv_back.setTextColor(titleColor);
		tv_back.setPadding(barHeight / 4, 0, barHeight / 4, 0);
		tv_back.setGravity(Gravity.CENTER);
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.addView(tv_back, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		tv_title = new TextView(this);
		tv_title.setTextColor(titleColor);
		tv_title.setTextSize(18);
		tv_title.setSingleLine(true);
		// A width of 0 with weight 1 lets the title take all the space to the right of the back
		// label.
		titleBar.addView(tv_title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));

		mWebView = new WebView(this);
		// A height of 0 with weight 1 makes the web view fill whatever height the title bar
		// leaves.
		root.addView(mWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);

		mWebView.getSettings().setJavaScriptEnabled(true);
		// The bridge is attached before any page is loaded, under the script name the page calls.
		mWebView.addJavascriptInterface(new CreditsBridge(), "credits");
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the address here and returning true keeps clicked links inside this view
				// instead of handing them to another app.
				view.loadUrl(url);
				return true;
			}
		});
		// 页面标题显示在标题栏
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				tv_title.setText(title);
			}
		});
		// With no url extra the view stays blank and only the title bar does anything.
		if (url != null) {
			mWebView.loadUrl(url);
		}
	}

	private static int parseColor(String color, int defaultColor) {
		try {
			return Color.parseColor(color);
		} catch (RuntimeException e) {
			return defaultColor;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the page history first, and only when there is none does the screen
		// close.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Script calls arrive on a background thread; the listener runs on the UI thread.
	 */
	private class CreditsBridge {

		@JavascriptInterface
		public void share(final String shareUrl, final String thumbnail, final String title, final String subtitle) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The listener is read when the posted task runs, so a listener set in between
					// receives the call.
					if (creditsListener != null)
						creditsListener.onShareClick(mWebView, shareUrl, thumbnail, title, subtitle);
				}
			});
		}

		@JavascriptInterface
		public void login() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (creditsListener != null)
						creditsListener.onLoginClick(mWebView, mWebView.getUrl());
				}
			});
		}

		@JavascriptInterface
		public void copyCode(final String code) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (creditsListener != null)
						creditsListener.onCopyCode(mWebView, code);
				}
			});
		}

		@JavascriptInterface
		public void localRefresh(final String credits) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (creditsListener != null)
						creditsListener.onLocalRefresh(mWebView, credits);
				}
			});
		}
	}
}
