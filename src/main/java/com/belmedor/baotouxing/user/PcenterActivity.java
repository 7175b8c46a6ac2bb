/*
 * Personal-center screen whose rows, avatar and back button all route through one onClick. If the
 * user is logged in, initView shows the saved name, head image and integral, plus a coin count
 * derived from the integral. The exchange row asks URLUtils.duibaLogin to answer through
 * PcenterHandler. A 634 message carries a URL that is rebuilt and opened in CreditActivity by
 * jumpDuiba, which also installs the static credits listener; a 635 message is shown as a toast.
 * When logged out, the avatar and account rows start LoginActivity for result, and the avatar path
 * also registers a broadcast receiver; onDestroy unregisters that receiver and clears the
 * listener.
 */
package com.belmedor.baotouxing.user;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.activity.FeedBackActivity;
import com.belmedor.baotouxing.base.BaseActivity;
import com.belmedor.baotouxing.util.Constants;
import com.belmedor.baotouxing.util.ImageUtils;
import com.belmedor.baotouxing.util.NetUtils;
import com.belmedor.baotouxing.util.SPUtils;
import com.belmedor.baotouxing.util.ShareUtils;
import com.belmedor.baotouxing.util.URLUtils;
import com.belmedor.baotouxing.util.UserUtils;
import com.belmedor.baotouxing.view.CircleImageView;

import java.lang.ref.WeakReference;

public class PcenterActivity extends BaseActivity implements View.OnClickListener {

	private CircleImageView civ_headpic;
	private TextView tv_pcenter_uname;
	private MyBroadcast loginReceiver;
	/**
	 * Created with the activity so it can be passed to URLUtils.duibaLogin from the exchange row.
	 */
	private PcenterHandler handler = new PcenterHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_pcenter);
		initView();
	}

	private void initView() {
		LinearLayout ll_pcenter_back = (LinearLayout) findViewById(R.id.ll_pcenter_back);
		ll_pcenter_back.setOnClickListener(this);
		RelativeLayout rl_pcenter_share = (RelativeLayout) findViewById(R.id.rl_pcenter_share);
		rl_pcenter_share.setOnClickListener(this);
		RelativeLayout rl_pcenter_feedback = (RelativeLayout) findViewById(R.id.rl_pcenter_feedback);
		rl_pcenter_feedback.setOnClickListener(this);
		RelativeLayout rl_pcenter_about = (RelativeLayout) findViewById(R.id.rl_pcenter_about);
		rl_pcenter_about.setOnClickListener(this);
		RelativeLayout rl_pcenter_exchange = (RelativeLayout) findViewById(R.id.rl_pcenter_exchange);
		rl_pcenter_exchange.setOnClickListener(this);

		RelativeLayout rl_pcenter_account = (RelativeLayout) findViewById(R.id.rl_pcenter_account);
		rl_pcenter_account.setOnClickListener(this);
		RelativeLayout rl_pcenter_myshare = (RelativeLayout) findViewById(R.id.rl_pcenter_myshare);
		rl_pcenter_myshare.setOnClickListener(this);
		RelativeLayout rl_pcenter_attention = (RelativeLayout) findViewById(R.id.rl_pcenter_attention);
		rl_pcenter_attention.setOnClickListener(this);
		civ_headpic = (CircleImageView) findViewById(R.id.civ_headpic);
		civ_headpic.setOnClickListener(this);
		tv_pcenter_uname = (TextView) findViewById(R.id.tv_pcenter_uname);
		TextView tv_pcenter_coin = (TextView) findViewById(R.id.tv_pcenter_coin);
		TextView tv_pcenter_integral = (TextView) findViewById(R.id.tv_pcenter_integral);

		// Logged-out users keep the layout's default texts and image.
		boolean isLogin = UserUtils.isLogin(this);
		if (isLogin) {
			tv_pcenter_uname.setText((String) SPUtils.get(this, "user_name",
					""));
			ImageUtils.laodHeadImage(this, civ_headpic);
			String integral = (String) SPUtils.get(this, "user_integral", "0");				
			tv_pcenter_integral.setText(integral);
			// Coins are the integral divided by ten using integer division, so "57" shows 5. A
			// stored value that is not a whole number makes parseInt throw here.
			tv_pcenter_coin.setText(Integer.parseInt(integral)/10+"");
		}

	}

	@Override
	public void onClick(View v) {
		// Every view that initView gave this listener is dispatched here by its id.
		switch (v.getId()) {
		case R.id.ll_pcenter_back:
			finish();
			break;
		case R.id.civ_headpic:
			jumpLogin();

			break;
		case R.id.rl_pcenter_share:
			ShareUtils.shareMsg(context, "分享到:", "爱出行",
					getShareContent(), null);
			break;
		case R.id.rl_pcenter_feedback:
			startActivity(new Intent(context, FeedBackActivity.class));
			break;

		case R.id.rl_pcenter_about:
			// The version comes from the package manager for this app's own package. If that
			// lookup throws NameNotFoundException, the trace is printed and no dialog appears.
			try {
				new AlertDialog.Builder(context)
						.setTitle("关于")
						.setMessage(
								"首先感谢您对本软件的支持,"
										+ "本软件下载和使用过程中产生的网络流量费用，由运营商收取。"
										+ "\n"
										+ "声明：本软件所查询的线路范围，仅包含常规公交线路。"
										+ "本服务的可用性和准确性依赖于无线网络和全球卫星定位系统，它们不一定在所有时间和地点都运行正常；"
										+ "本服务及内容仅为乘客候车提供参考。"
										+ "\n"
										+ "名称："
										+ context.getString(R.string.app_name)
										+ "\n"
										+ "版本："
										+ context.getPackageManager()
												.getPackageInfo(
														context.getPackageName(),
														0).versionName + "\n"
										+ "微信公众号名称：爱出行" + "\n"
										+ "微信公众号：example-account" + "\n" + "版权所有：示例公司")
						.setNeutralButton("确定", null).show();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			break;
		case R.id.rl_pcenter_exchange:
			// The answer returns later to handler, as message 634 with a URL or 635 with a text.
			if(NetUtils.isNetAvailable(this)){
				URLUtils.duibaLogin(this, handler);
			} else {
				showShortToast("无法连接到网络！");
			}
			
			break;

		case R.id.rl_pcenter_account: // 我的账户
			boolean isLogin = UserUtils.isLogin(this);
			if (isLogin) {
				startActivity(new Intent(this, AccountActivity.class));
			} else {
				// Unlike the avatar path, this registers no receiver; the name refresh then
				// depends on onActivityResult seeing result code 613.
				startActivityForResult(new Intent(this, LoginActivity.class),

						613);
			}
			break;
		case R.id.rl_pcenter_attention: // 我的关注
			// This row and the share row below only show a fixed-text dialog.
			new AlertDialog.Builder(context).setTitle("我的关注")
					.setMessage("待开发").setNeutralButton("确定", null).show();
			break;
		case R.id.rl_pcenter_myshare: // 我的分享
			new AlertDialog.Builder(context).setTitle("我的分享")
					.setMessage("待开发").setNeutralButton("确定", null).show();
			break;

		default:
			break;
		}
	}

	/**
	 * Opens CreditActivity with the given URL and the nav and title colours as "#rrggbb" strings.
	 * The listener is static on CreditActivity, so each call replaces the previous one, and its
	 * callbacks run against this activity until its onDestroy clears it.
	 */
	private void jumpDuiba(String url) {

		Intent intent = new Intent();
		intent.setClass(this, CreditActivity.class);
		intent.putExtra("navColor", "#0acbc1");
		intent.putExtra("titleColor", "#ffffff");
		intent.putExtra("url", url);
		startActivity(intent);
		// 设置回调获取页面信息
		CreditActivity.creditsListener = new CreditActivity.CreditsListener() {
			@Override
			public void onShareClick(WebView mWebView, final String shareUrl,
					final String thumbnail, final String shareTitle,
					final String subTitle) {
				// Shows the share title, subtitle, thumbnail address and link as list items;
				// picking one does nothing because the item listener is null.
				AlertDialog.Builder adb = new AlertDialog.Builder(
						mWebView.getContext());
				adb.setTitle("分享信息")
						.setItems(
								new String[] { "标题：" + shareTitle,
										"副标题：" + subTitle,
										"缩略图地址：" + thumbnail,
										"链接：" + shareUrl }, null)
						.setNegativeButton("确定", null).show();
			}

			@Override
			public void onLoginClick(WebView mWebView, String currentUrl) {
				// Opens LoginActivity with plain startActivity, so onActivityResult is not called
				// for this login.
				AlertDialog.Builder adb = new AlertDialog.Builder(
						mWebView.getContext());
				adb.setTitle("跳转登录")
						.setMessage("跳转到登录页面？")
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// 跳转至登录页面。
										startActivity(new Intent(
												PcenterActivity.this,
												LoginActivity.class));
									}
								}).setNegativeButton("否", null).show();
			}

			@Override
			public void onCopyCode(WebView webView, String code) {
				// Shows the received code; both buttons only dismiss the dialog.
				AlertDialog.Builder adb = new AlertDialog.Builder(webView
						.getContext());
				adb.setTitle("复制券码")
						.setMessage("已复制，券码为：" + code)
						.setPositiveButton("是", null).setNegativeButton("否",
								null).show();
			}

			/**
			 * 积分变化是触发本地刷新
			 * 
			 * @param mWebView
			 * @param credits
			 */
			@Override
			public void onLocalRefresh(WebView mWebView, String credits) {

				// 本地刷新时执行
				Toast.makeText(getApplicationContext(), "触发本地刷新积分：" + credits,
						Toast.LENGTH_SHORT).show();
			}
		};
	}

	private String getShareContent() {
		// The shared text is the fixed label followed directly by Constants.DOWN_URL, with no
		// separator.
		return "爱出行下载链接" + Constants.DOWN_URL;
	}

	/**
	 * 登录 在登录界面设置uname信息
	 */
	private void jumpLogin() {
		// Does nothing when already logged in; otherwise starts LoginActivity with request code
		// 613.
		boolean isLogin = UserUtils.isLogin(this);
		if (!isLogin) {
			startActivityForResult(new Intent(this, LoginActivity.class),

					613);
			// The receiver is registered at most once per activity and unregistered in onDestroy.
			// It listens for the action "com.belmedor.baotouxing" to update the shown name.
			if (loginReceiver == null) {
				loginReceiver = new MyBroadcast();
				IntentFilter filter = new IntentFilter("com.belmedor.baotouxing");
				registerReceiver(loginReceiver, filter);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Checks the result code, not the request code, so any started activity returning 613
		// refreshes the name and head image from stored values.
		if (resultCode == 613) {
			tv_pcenter_uname.setText((String) SPUtils.get(this, "user_name", ""));
			ImageUtils.laodHeadImage(this, civ_headpic);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver exists only if jumpLogin ran while logged out; unregistering a receiver
		// that was never registered would throw.
		if (loginReceiver != null) {
			unregisterReceiver(loginReceiver);
		}
		CreditActivity.creditsListener = null;
	}

	/**
	 * Reads "user_name" through the receiving context and leaves the head image unchanged.
	 */
	public class MyBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			tv_pcenter_uname
					.setText((String) SPUtils.get(context, "user_name", ""));
		}
	}

	private class PcenterHandler extends Handler {

		private WeakReference<PcenterActivity> mOuter;
		
		public PcenterHandler(PcenterActivity activity) {
			mOuter = new WeakReference<PcenterActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages are dropped once the activity behind the weak reference is gone.
			PcenterActivity outer = mOuter.get();
			if (outer != null) {
				switch (msg.what) {
				case 634:
					//登录成功，跳转到兑吧
					String url = (String) msg.obj;
					// Rebuilds the URL by dropping its last &-segment and appending "&timestamp="
					// plus everything after the first "timestamp=". For "a?x=1&s=z&timestamp=5"
					// this yields the same string. The URL must contain "timestamp=", or times[1]
					// throws. With no "&", content stays empty.
					String urls[] = url.split("&");
					String times[] = url.split("timestamp=");
					String content = "";
					// Index 0 seeds content without a leading "&". The last segment is skipped
					// because the timestamp is appended separately below.
					for (int i = 0; i < urls.length - 1; i++) {
						if (i == 0) {
							content = urls[0];
						} else {
							content = content + "&" + urls[i];
						}
					}
					// If timestamp is not the last parameter, the result differs. For example,
					// "a?timestamp=5&s=z" gives content "a?timestamp=5" and times[1] "5&s=z", so
					// the URL opened is "a?timestamp=5&timestamp=5&s=z".
					jumpDuiba(content + "&timestamp=" + times[1]);
					break;

				// The failure text in msg.obj is shown as is.
				case 635:
					//登录失败
					showShortToast((String) msg.obj);
					break;
				default:
					break;
				}
			}
		}
		
	}
	
}
