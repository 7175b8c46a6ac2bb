/*
 * Shows the help layout, and the back button finishes the screen just as the system back key
 * would.
 */
package com.belmedor.baotouxing.activity;

import android.os.Bundle;
import android.view.View;

import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.base.BaseActivity;

/**
 * 帮助: the help text; btn_back closes the screen.
 */
public class HelpActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
