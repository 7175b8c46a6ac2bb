/*
 * Builds the settings screen: four rows for version update, feedback, about and sharing, plus a
 * back button, after making sure the application holds its map manager. Row taps reach one
 * index-based switch in createList. Index 0 runs updateCheck, which posts to the update URL,
 * parses the reply into UpdateInfo and compares it with the installed versionName. It then either
 * opens showUpdataDialog or shows an up-to-date toast. The canCheckUpdate flag is shared between
 * the tap handler and the asynchronous callback, so only one check runs at a time.
 */
package com.belmedor.baotouxing.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import br.com.dina.ui.widget.UITableView;

import com.baidu.mapapi.BMapManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.belmedor.baotouxing.AppContext;
import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.base.BaseActivity;
import com.belmedor.baotouxing.base.BaseDialog;
import com.belmedor.baotouxing.info.UpdateInfo;
import com.belmedor.baotouxing.util.AppUtil;
import com.belmedor.baotouxing.util.Constants;
import com.belmedor.baotouxing.util.HttpUtils;
import com.belmedor.baotouxing.util.ServerURL;

import java.io.File;

/**
 * 设置中心
 * 
 * @ClassName SettingActivity.java
 */
public class SettingActivity extends BaseActivity {

	private UITableView tableView_about;
	private Button btnBack;
	int cityid;
	Boolean canCheckUpdate = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/*
		 * SDK初始化的时候必须进行初始化
		 */
		AppContext app = (AppContext) this.getApplication();
		// The manager is stored on the application object, so it is created and initialised only
		// when the application has none yet; reopening this screen reuses the existing instance.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(
					getApplicationContext());
			app.mBMapManager.init(new AppContext.MyGeneralListener());
		}

		setContentView(R.layout.activity_setting);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingActivity.this.finish();
			}
		});

		tableView_about = (UITableView) findViewById(R.id.tableView_about);
		// commit is called only after createList has added every row and the click listener.
		createList();
		tableView_about.commit();
	}

	private void createList() {
		try {
			// The switch below matches rows by position in the order of these addBasicItem calls:
			// 0 update, 1 feedback, 2 about, 3 share. Reordering, adding or removing a row means
			// updating those cases too.
			tableView_about.addBasicItem(
					R.drawable.menu_update,
					"版本更新",
					"当前版本:"
							+ context.getPackageManager().getPackageInfo(
									context.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		tableView_about.addBasicItem(R.drawable.menu_feedback, "意见反馈", null);
		tableView_about.addBasicItem(R.drawable.menu_about, "关于", null);
		tableView_about.addBasicItem(R.drawable.menu_share, "分享应用", null);

		tableView_about.setClickListener(new UITableView.ClickListener() {

			@Override
			public void onClick(int index) {
				switch (index) {
				case 0:// 版本更新
					updateCheck();
					break;
				case 1:// 意见反馈
					Intent intent = new Intent(context, FeedBackActivity.class);
					startActivity(intent);
					break;
				case 2:// 关于我们
					// The version is looked up again here, so a NameNotFoundException means the
					// about dialog is not shown at all; only the stack trace is printed.
					try {
						new AlertDialog.Builder(context)
								.setTitle("关于")
								.setMessage(
										"首先感谢您对本软件的支持,本软件下载和使用过程中产生的网络流量费用，由运营商收取。"
												+ "\n"
												+ "声明：本软件所查询的线路范围，仅包含常规公交线路。本服务的可用性和准确性依赖于无线网络和全球卫星定位系统，它们不一定在所有时间和地点都运行正常；本服务及内容仅为乘客候车提供参考。"
												+ "\n名称："
												+ context
														.getString(R.string.app_name)
												+ "\n版本："
												+ context
														.getPackageManager()
														.getPackageInfo(
																context.getPackageName(),
																0).versionName
												+ "\n微信公众号名称：爱出行"
												+ "\n微信公众号：sample-transit"
												+ "\n版权所有：示例通信公司")
								.setNeutralButton("确定", null).show();
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					break;
				case 3:// 分享应用
					// Passing a null image path makes shareMsg send a plain-text share.
					shareMsg("分享到:", "爱出行", getShareContent(), null);
					break;
				default:
					break;
				}
			}
		});
	}

	private String getShareContent() {
		StringBuffer sb = new StringBuffer();
		// The share text is a fixed prefix joined directly to Constants.DOWN_URL, with no
		// separator.
		sb.append("爱出行下载链接" + Constants.DOWN_URL);
		return sb.toString();
	}

	public void shareMsg(String activityTitle, String msgTitle, String msgText,
			String imgPath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// A null or empty path sends plain text. Otherwise the file is attached as a file URI
		// under EXTRA_STREAM with the generic image type.
		if (TextUtils.isEmpty(imgPath)) {
			intent.setType("text/plain");
		} else {
			File f = new File(imgPath);
			intent.setType("image/*");
			Uri u = Uri.fromFile(f);
			intent.putExtra(Intent.EXTRA_STREAM, u);
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
		intent.putExtra(Intent.EXTRA_TEXT, msgText);
		// Wrapping the intent in a chooser asks the user to pick a target app on every share, with
		// activityTitle as the chooser heading.
		startActivity(Intent.createChooser(intent, activityTitle));
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 检查版本更新
	 */
	private void updateCheck() {

		// canCheckUpdate is false while a check is in flight, so repeated taps are ignored. onStart clears it
		// and both onSuccess and onFailure set it back.
		if (canCheckUpdate) {
			HttpUtils.getSington(context).post(
					ServerURL.url_update, null, new HttpUtils.ResultCallBack() {

						// Created in onStart and dismissed in both onSuccess and onFailure, so the
						// callback owns one dialog per request.
						private ProgressDialog dialog;

						@Override
						public void onStart() {
							canCheckUpdate = false;
							dialog = ProgressDialog.show(context, null,
									"检测新版本,请稍候...");
						}

						@Override
						public void onSuccess(Object t) {
							dialog.dismiss();
							canCheckUpdate = true;
							// An empty reply only dismisses the dialog and re-enables checking; no
							// toast is shown.
							if (!TextUtils.isEmpty(t.toString())) {
								try {
									final UpdateInfo updateInfo = new Gson()
											.fromJson(t.toString(),
													UpdateInfo.class);
									PackageInfo info = context
											.getPackageManager()
											.getPackageInfo(
													context.getPackageName(), 0);
									String versionName = info.versionName;
									// The versions compare part by part as numbers, e.g. "1.9"
									// against "1.10" is negative, so the dialog is offered. A
									// server version containing "nothing" always suppresses it.
									if (AppUtil.compareVersion(versionName, updateInfo
											.getVersion()) < 0
											&& !updateInfo.getVersion()
													.contains("nothing")) {
										showUpdataDialog(updateInfo);
									} else {
										Toast.makeText(context, "已是最新版本",
												Toast.LENGTH_SHORT).show();
									}
								} catch (PackageManager.NameNotFoundException e) {
									e.printStackTrace();
								} catch (JsonSyntaxException e) {
									Toast.makeText(context, "网络链接错误,检查更新失败",
											Toast.LENGTH_SHORT).show();
								}
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							dialog.dismiss();
							Toast.makeText(context, "网络链接错误,检查更新失败",
									Toast.LENGTH_SHORT).show();
							canCheckUpdate = true;
						}
					});
		}
	}

	/**
	 * 显示升级对话框
	 * 
	 */
	protected void showUpdataDialog(final UpdateInfo updateInfo) {

		// The confirm button opens the server-supplied link with ACTION_VIEW, so whichever app
		// handles that URL performs the download. Cancel only closes the dialog.
		BaseDialog.getDialog(context, "版本升级",
				updateInfo.getDescription(), "确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent();
						intent.setData(Uri.parse(updateInfo.getLink()));
						intent.setAction(Intent.ACTION_VIEW);
						context.startActivity(intent);
					}
				}, "取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();

	}

}
