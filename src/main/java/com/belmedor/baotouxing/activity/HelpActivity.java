package com.belmedor.baotouxing.activity;

import android.os.Bundle;
import android.view.View;

import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.base.BaseActivity;

/**
 * 帮助: shows the help pictures; a tap on them closes the screen.
 */
public class HelpActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		findViewById(R.id.layout_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
