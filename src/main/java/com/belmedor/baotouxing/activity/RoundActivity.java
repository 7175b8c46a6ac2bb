/*
 * Entry screen for a nearby search: a typed keyword, or the text of a button whose handler is
 * click, is passed as "searchtext" to PoiSearchActivity. The back key is consumed here. A first
 * press only arms exit for three seconds, and a second press inside that window closes the app
 * through the activity stack helper.
 */
package com.belmedor.baotouxing.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.base.ActivityStackControlUtil;
import com.belmedor.baotouxing.base.BaseActivity;
import com.belmedor.baotouxing.util.RecordUtil;

import java.util.Timer;
import java.util.TimerTask;

public class RoundActivity extends BaseActivity {

	private AutoCompleteTextView autoCompleteTextView;
	private Button button;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_round);
		autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.view_search);
		RecordUtil.bindEditText(context, autoCompleteTextView);
		button = (Button) findViewById(R.id.btnSearch);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				// An empty keyword keeps the user on this screen with a prompt instead of starting
				// a search.
				if (TextUtils.isEmpty(autoCompleteTextView.getText().toString())) {
					showShortToast("请输入搜索关键词");
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("searchtext",
							autoCompleteTextView.getText().toString());
					openActivity(PoiSearchActivity.class, bundle);
				}
			}
		});
	}
	
	boolean isWaitingExit = false;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press always returns true, so the default back handling never runs; other keys go
		// to the superclass.
		boolean returnVar = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isWaitingExit) {
				isWaitingExit = false;
				ActivityStackControlUtil.getActivityStackControlUtil().AppExit(context);
			} else {
				showShortToast("再按一次退出");
				isWaitingExit = true;
				final Timer timeout =new Timer();
				timeout.schedule(new TimerTask() {
					@Override
					public void run() {
						isWaitingExit = false;
						// Its only task has run, so the timer's thread ends.
						timeout.cancel();
					}
				}, 3000);// 3秒钟内没有再次按下返回键，则取消退出等待
			}
		} else {
			returnVar = super.onKeyDown(keyCode, event);
		}
		return returnVar;
	}
	
	
	/**
	 * view must be a Button; its visible text becomes the search keyword.
	 */
	public void click(View view) {
		Bundle bundle = new Bundle();
		bundle.putString("searchtext", ((Button)view).getText().toString());
		openActivity(PoiSearchActivity.class, bundle);
	}
}
