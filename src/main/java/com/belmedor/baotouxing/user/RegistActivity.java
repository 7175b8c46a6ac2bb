/*
 * Registration screen where the user enters a phone number, requests a verification code, then
 * submits the number, the code and a password. URLUtils sends each request and RegistHandler
 * receives the replies as message codes. Requesting a code starts a 60-second countdown that
 * disables the code button. A failed-code reply, onPause or the countdown reaching zero re-enables
 * it. A successful code reply stores codeKey for the later doRegist call, and a successful
 * registration logs in at once with the same uname and pwd.
 */
package com.belmedor.baotouxing.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belmedor.baotouxing.AppContext;
import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.base.BaseActivity;
import com.belmedor.baotouxing.util.NetUtils;
import com.belmedor.baotouxing.util.SPUtils;
import com.belmedor.baotouxing.util.URLUtils;
import com.belmedor.baotouxing.util.UserUtils;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册界面
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener {
	// 用户名
	private EditText et_regist_uname;
	// 密码
	private EditText et_regist_pwd;
	// 邮箱
	private EditText et_regist_email;
	// 验证码
	private EditText et_regist_code;
	// 获取验证码
	private TextView tv_regist_getcode;

	//用于接收服务器返回的数据的handler
	private RegistHandler handler = new RegistHandler(this);

	private String uname;// 用户名
	private String pwd;// 密码
	/**
	 * Stays "" until a code reply 639 arrives, so a registration submitted before then sends an
	 * empty key.
	 */
	private String codeKey = "";// 验证码提交时需要的表示

	private Timer timer = null;
	private TimerTask task = null;
	/**
	 * Counts down once per timer tick; the button shows this value until it reaches 0.
	 */
	private int second = 60;// 60s

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_regist);

		initView();

	}

	/**
	 * 初始化视图
	 */
	private void initView() {

		LinearLayout ll_regist_back = (LinearLayout) findViewById(R.id.ll_regist_back);
		ll_regist_back.setOnClickListener(this);

		et_regist_uname = (EditText) findViewById(R.id.et_regist_uname);
		et_regist_pwd = (EditText) findViewById(R.id.et_regist_pwd);
		et_regist_email = (EditText) findViewById(R.id.et_regist_email);

		TextView tv_doregist = (TextView) findViewById(R.id.tv_doregist);
		tv_doregist.setOnClickListener(this);

		et_regist_code = (EditText) findViewById(R.id.et_regist_code);
		tv_regist_getcode = (TextView) findViewById(R.id.tv_regist_getcode);
		tv_regist_getcode.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_regist_back:
			finish();
			break;
		case R.id.tv_regist_getcode:

			uname = et_regist_uname.getText().toString().trim();
			if (TextUtils.isEmpty(uname)) {
				Toast.makeText(this, "请填写手机号", Toast.LENGTH_SHORT).show();
				break;
			}

			// 校验手机号是否正确
			if (!UserUtils.isMobileNum(uname)) {
				Toast.makeText(this, "请填写正确的手机号", Toast.LENGTH_SHORT).show();
				break;
			}

			// The countdown starts right after the request is sent, without waiting for the reply;
			// a 642 reply stops it early.
			URLUtils.getRegistCode(this, uname, handler);

			timer = new Timer();

			// A countdown ended early by onPause or a failure reply can leave second at, say, 35,
			// so it must start again from 60.
			second = 60;// 重置一下秒值

			task = new TimerTask() {
				@Override
				public void run() {
					// Decremented on the Timer thread, then shown on the UI thread. The first tick
					// shows 59, and the 60th tick reaches 0, restoring the button.
					second--;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							tv_regist_getcode.setBackgroundResource(R.drawable.bg_getcode_unable);
							tv_regist_getcode.setText(second + "秒后获取");
							tv_regist_getcode.setEnabled(false);

							if (second <= 0) {
								tv_regist_getcode.setBackgroundResource(R.drawable.bg_getcode);
								tv_regist_getcode.setText("获取验证码");
								tv_regist_getcode.setEnabled(true);

								// A tick already posted to the UI thread can run after onPause or
								// the failure reply has cancelled and nulled the timer, so this
								// check avoids a second cancel.
								if (timer != null) {
									timer.cancel();
									timer = null;
									task = null;
								}
							}
						}
					});
				}
			};

			// delay:延迟多少毫秒执行run方法里的任务
			// peroid:每隔多少毫秒执行一次
			timer.schedule(task, 20, 1000);

			break;
		// Checks run in order: phone present, phone format, code present, password present,
		// password length, network. The first failure shows a toast and sends nothing.
		case R.id.tv_doregist:
			uname = et_regist_uname.getText().toString().trim();
			if (TextUtils.isEmpty(uname)) {
				Toast.makeText(this, "请填写手机号", Toast.LENGTH_SHORT).show();
				break;
			}

			// 校验手机号是否正确
			if (!UserUtils.isMobileNum(uname)) {
				Toast.makeText(this, "请填写正确的手机号", Toast.LENGTH_SHORT).show();
				break;
			}

			String code = et_regist_code.getText().toString().trim();
			if (TextUtils.isEmpty(code)) {
				showShortToast("请填写验证码");
				break;
			}

			pwd = et_regist_pwd.getText().toString().trim();
			if (TextUtils.isEmpty(pwd)) {
				showShortToast("请填写密码");
				break;
			}
			// Length is taken after trim, so " abc1234 " counts as 7 and is rejected.
			if (pwd.length() < 8) {
				showShortToast("密码至少8位");
				break;
			}
			if (!NetUtils.isNetAvailable(this)) {
				showShortToast("当前无法接入网络，请检查网络设置");
				break;
			}
			URLUtils.doRegist(this, uname, "", pwd, code, codeKey, handler);

			break;

		default:
			break;
		}

	}

	/**
	 * 用于接收服务器返回的数据的handler,因为Handler会导致内存泄漏,所以采用弱引用的方式
	 *
	 */
	private class RegistHandler extends Handler {
		private final WeakReference<RegistActivity> mOuter;

		public RegistHandler(RegistActivity activity) {
			mOuter = new WeakReference<RegistActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages arriving after the activity reference has been cleared are dropped.
			final RegistActivity outer = mOuter.get();
			if (outer != null) {
				switch (msg.what) {
				case 642:// 获取验证码失败
					tv_regist_getcode.setBackgroundResource(R.drawable.bg_getcode);
					tv_regist_getcode.setText("获取验证码");
					tv_regist_getcode.setEnabled(true);

					if (timer != null) {
						timer.cancel();
						timer = null;
						task = null;
					}

					String errorText = (String) msg.obj;
					if (TextUtils.isEmpty(errorText)) {
						errorText = "获取验证码失败，请重新获取！";
					}
					showShortToast(errorText);
					break;
				case 639:// 获取验证码成功
					// Kept so that doRegist can send it alongside the code the user types.
					codeKey = (String) msg.obj;
					break;
				case 614:// 注册成功
					showShortToast("注册成功！");
					SPUtils.put(outer, "user_headpic", "");// 清空头像地址

					// 注册之后自动登录
					URLUtils.doLogin(outer, uname, pwd, "", "", handler);
					break;
				case 615:// 注册失败
					showShortToast(msg.obj.toString());
					break;
				case 616:
					// 登录成功
					showShortToast("登录成功！");
					
					// 关闭登录界面
					if(AppContext.ACT_LOGIN != null){
						// Closes the login screen, if one is recorded, so the user lands past it
						// once logged in.
						AppContext.ACT_LOGIN.finish();
					}
					
					// 发送广播
					Intent intent = new Intent("com.belmedor.baotouxing");
					sendBroadcast(intent);
					
					outer.finish();
					break;
				case 617:
					// 登录失败
					showShortToast(msg.obj.toString());
					break;
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen always ends the countdown, so on return the button is enabled even if
		// a code was just requested.
		tv_regist_getcode.setBackgroundResource(R.drawable.bg_getcode);
		tv_regist_getcode.setText("获取验证码");
		tv_regist_getcode.setEnabled(true);

		if (timer != null) {
			timer.cancel();
			timer = null;
			task = null;
		}
	}

}
