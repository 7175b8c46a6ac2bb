package com.belmedor.baotouxing.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import net.tsz.afinal.FinalDb;

/**
 * 界面基类: sets context and finalDb before the subclass's onCreate body runs, and keeps the
 * screen on ActivityStackControlUtil's stack from create to destroy.
 */
public class BaseActivity extends FragmentActivity {

	protected Context context;
	protected FinalDb finalDb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		finalDb = FinalDb.create(this);
		ActivityStackControlUtil.getActivityStackControlUtil().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		ActivityStackControlUtil.getActivityStackControlUtil().finishActivity(this);
		super.onDestroy();
	}

	protected void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Starts the screen with the bundle (may be null) as its extras.
	 */
	protected void openActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}
}
