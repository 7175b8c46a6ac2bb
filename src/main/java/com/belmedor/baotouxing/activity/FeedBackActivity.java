/*
 * Gathers a feedback form and sends it through the HttpUtils singleton. onClick trims the fields
 * and checks the content, sendFeedBack builds the form and posts it, and the request callback
 * drives the one shared progress dialog. The dialog is shown on start and dismissed in both
 * outcomes. Success closes the screen; failure leaves it open with the typed text still in the
 * fields.
 */
package com.belmedor.baotouxing.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.base.BaseActivity;
import com.belmedor.baotouxing.util.HttpUtils;
import com.belmedor.baotouxing.util.ServerURL;

import net.tsz.afinal.http.AjaxParams;

/**
 * 意见反馈: name, phone and content are posted to url_feedBack as the form fields name, phone and
 * content. Empty content is refused.
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_name, et_phone, et_content;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		et_name = (EditText) findViewById(R.id.et_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_content = (EditText) findViewById(R.id.et_content);
		TextView tv_submit = (TextView) findViewById(R.id.tv_submit);
		tv_submit.setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		// Built once here with context, which BaseActivity set in super.onCreate, and reused for
		// every submit.
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("正在提交，请稍后...");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_submit:
			// Only the content is checked. Name and phone may be empty and are then passed on as
			// empty strings.
			String content = et_content.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				showShortToast("反馈内容不能为空");
			} else {
				sendFeedBack(et_name.getText().toString().trim(), et_phone.getText().toString().trim(), content);
			}
			break;
		default:
			break;
		}
	}

	private void sendFeedBack(String name, String phone, String content) {
		AjaxParams params = new AjaxParams();
		params.put("name", name);
		params.put("phone", phone);
		params.put("content", content);
		// The three callbacks run in order start, then success or failure, so the dialog shown in
		// onStart is always the one dismissed below.
		HttpUtils.getSington(context).post(ServerURL.url_feedBack, params, true, new HttpUtils.ResultCallBack() {

			@Override
			public void onStart() {
				progressDialog.show();
			}

			@Override
			public void onSuccess(Object t) {
				progressDialog.dismiss();
				showShortToast("提交成功，感谢您的反馈");
				// The screen is finished only after a success, so a failed post can be retried
				// without typing again.
				finish();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				progressDialog.dismiss();
				showShortToast("网络链接错误");
			}
		});
	}
}
