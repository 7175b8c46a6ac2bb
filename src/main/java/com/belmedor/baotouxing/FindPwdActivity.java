/*
 * Runs the reset-password screen: the user enters a mobile number, asks for a code, then sends the
 * code with a new password typed twice. Asking for a code starts a 60-second countdown on the code
 * button. A Timer thread counts it down and hands each button update to the UI thread.
 * setCodeState restores the button and stops the timer; it runs when the count reaches zero, when
 * the code request fails, and in onPause. Server replies come back as messages to FindPwdHandler,
 * which branches on codes 642, 643 and 644.
 */
package com.belmedor.baotouxing;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belmedor.baotouxing.base.BaseActivity;
import com.belmedor.baotouxing.util.NetUtils;
import com.belmedor.baotouxing.util.URLUtils;
import com.belmedor.baotouxing.util.UserUtils;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @ClassName: FindPwdActivity
 * @Description: 找回密码界面
 */
public class FindPwdActivity extends BaseActivity implements View.OnClickListener {
	private Timer timer = null;
	private TimerTask task = null;
	/**
	 * Written on the timer thread and read on the UI thread. It is reset to 60 on each code
	 * request.
	 */
	private int second = 60;
	private EditText et_pwd_username, et_pwd_code, et_new_pwd, et_repwd;
	private TextView tv_pwd_getcode;
	private String pwd = "";
	private FindPwdHandler mHandler = new FindPwdHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_find_pwd);
		initView();
	}

	private void initView() {
		LinearLayout ll_pwd_back = (LinearLayout) findViewById(R.id.ll_pwd_back);
		ll_pwd_back.setOnClickListener(this);

		et_pwd_username = (EditText) findViewById(R.id.et_pwd_username);
		et_pwd_code = (EditText) findViewById(R.id.et_pwd_code);
		et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
		et_repwd = (EditText) findViewById(R.id.et_repwd);

		tv_pwd_getcode = (TextView) findViewById(R.id.tv_pwd_getcode);
		tv_pwd_getcode.setOnClickListener(this);

		TextView tv_findpwd = (TextView) findViewById(R.id.tv_findpwd);
		tv_findpwd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_pwd_back:
			finish();
			break;
		case R.id.tv_pwd_getcode:
			String uname = et_pwd_username.getText().toString().trim();
			if (TextUtils.isEmpty(uname)) {
				showShortToast("手机号不能为空!");
				return;

			} else if (!UserUtils.isMobileNum(uname)) {
				showShortToast("请填写正确的手机号!");
				return;
			}
			// 调用获取验证码接口
			URLUtils.getRegistCode(this, uname, mHandler);
			// Cancelling the previous timer keeps repeated taps from running two countdowns
			// against the same counter.
			if (timer != null)
				timer.cancel();
			timer = new Timer();
			second = 60;
			task = new TimerTask() {
				@Override
				public void run() {
					second--;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (timer == null)
								return; // queued before setCodeState ended the countdown
							tv_pwd_getcode
									.setBackgroundResource(R.drawable.bg_getcode_unable);
							tv_pwd_getcode.setText(second + "秒后获取");
							tv_pwd_getcode.setEnabled(false);
							if (second <= 0) {
								setCodeState();
							}
						}
					});
				}
			};
			// The first tick comes after 20 ms and later ones every 1000 ms. On the first tick
			// second drops to 59 and the button shows "59秒后获取". On the 60th tick second reaches 0,
			// and setCodeState overwrites that text and enables the button.
			timer.schedule(task, 20, 1000);
			break;
		case R.id.tv_findpwd:

			String username = et_pwd_username.getText().toString().trim();
			if (TextUtils.isEmpty(username)) {
				Toast.makeText(this, "请填写手机号", Toast.LENGTH_SHORT).show();
				return;
			} else if (!UserUtils.isMobileNum(username)) {
				Toast.makeText(this, "请填写正确的手机号", Toast.LENGTH_SHORT).show();
				return;
			}

			// 验证码验证
			String code = et_pwd_code.getText().toString().trim();
			if (TextUtils.isEmpty(code)) {
				showShortToast("请填写验证码");
				return;
			}

			// Input is trimmed, so leading and trailing spaces do not count toward the 8-character
			// minimum. For example, " abc12345 " becomes "abc12345", which has 8 characters and
			// passes.
			pwd = et_new_pwd.getText().toString().trim();
			if (TextUtils.isEmpty(pwd)) {
				showShortToast("请填写密码");
				return;
			}
			if (pwd.length() < 8) {
				showShortToast("密码至少8位");
				return;
			}
			String rePwd = et_repwd.getText().toString().trim();
			if (!pwd.equals(rePwd)) {
				showShortToast("确认密码错误，请重新输入！");
				return;
			}
			// 调用密码修改接口
			if (!NetUtils.isNetAvailable(FindPwdActivity.this)) {
				showShortToast("当前无法接入网络，请检查网络设置");
				return;
			}
			// At this point rePwd equals pwd, so sending either gives the same value.
			URLUtils.doFindPwd(this, username, code, rePwd, mHandler);
			break;
		}
	}

	// 处理修改密码请求结果
	private class FindPwdHandler extends Handler {

		private final WeakReference<FindPwdActivity> mOuter;

		public FindPwdHandler(FindPwdActivity activity) {
			mOuter = new WeakReference<FindPwdActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// If the activity has already been collected, the reply is dropped.
			FindPwdActivity outer = mOuter.get();
			if (outer != null) {
				String errorText;
				switch (msg.what) {
				case 642:
					// 获取修改密码验证码失败
					setCodeState();
					errorText = (String) msg.obj;
					// TextUtils.isEmpty also treats a null obj as empty, so a reply without text
					// still shows the default message.
					if (TextUtils.isEmpty(errorText)) {
						errorText = "获取验证码失败，请重新获取！";
					}
					showShortToast(errorText);
					break;
				case 643:
					// 修改密码成功
					showShortToast("修改密码成功，请登录！");
					finish();
					break;
				case 644:
					// 修改密码失败
					showShortToast((String) msg.obj);
					break;
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen stops the countdown early, so on return the button is enabled even if
		// fewer than 60 seconds have passed.
		setCodeState();
	}

	private void setCodeState() {
		tv_pwd_getcode.setBackgroundResource(R.drawable.bg_getcode);
		tv_pwd_getcode.setText("获取验证码");
		tv_pwd_getcode.setEnabled(true);
		// Because of the null check, a second call, for example onPause after the countdown has
		// ended, only resets the button.
		if (timer != null) {
			timer.cancel();
			timer = null;
			task = null;
		}
	}
}
