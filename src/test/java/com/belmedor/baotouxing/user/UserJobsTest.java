/*
 * Exercises the user centre under Robolectric, reached from the home screen the way a user would:
 * login, registration, password recovery, profile edits, head picture, points mall and notices.
 * Results are checked against the test user server through toasts, shared preferences and started
 * intents. A ProxySelector installed before each test records the URI of each connection that
 * consults the default selector, and it can route connections to a closed port to make them fail.
 * After each test it checks that no query string carried the token. Network loss is simulated
 * separately by removing the active NetworkInfo, which trips the app's own connectivity checks.
 * The helpers build each next screen from the intent the previous one started, so a click must
 * come before started or open.
 */
package com.belmedor.baotouxing.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmedor.baotouxing.FindPwdActivity;
import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.TestServers;
import com.belmedor.baotouxing.activity.FeedBackActivity;
import com.belmedor.baotouxing.activity.MainActivity;
import com.belmedor.baotouxing.info.News;
import com.belmedor.baotouxing.util.Constants;
import com.belmedor.baotouxing.util.FileUtils;
import com.belmedor.baotouxing.util.SPUtils;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.tsz.afinal.FinalHttp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** User-centre jobs from the home screen's header against the replacement user server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class UserJobsTest {

	/**
	 * The selector in force when the class loads, restored after each test.
	 */
	private static final ProxySelector DIRECT = ProxySelector.getDefault();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Written from HTTP worker threads and read in settle, hence a copy-on-write list that is safe
	 * to add to while it is iterated.
	 */
	private final List<URI> sent = new CopyOnWriteArrayList<>();
	/**
	 * volatile so a change made on the test thread is seen by the worker threads that call select.
	 */
	private volatile Proxy proxy = Proxy.NO_PROXY;

	/** Each request's URL is noted; proxy set to a closed port makes the requests fail. */
	@Before
	public void watch() {
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// The URI is recorded before the proxy is chosen, so requests routed to the closed
				// port are recorded too.
				sent.add(uri);
				// A single-element list: NO_PROXY connects directly, while the closed-port HTTP
				// proxy makes the connection fail.
				return List.of(proxy);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
	}

	@After
	public void settle() {
		TestServers.awaitHttpIdle(); // answers to this test's requests land in it, not in the next one
		// Restored before the checks so that a failing assert doesn't leave the recording selector
		// installed for later tests.
		ProxySelector.setDefault(DIRECT);
		for (URI uri : sent) // the session token goes in the request's body, not its URL
			assertTrue(uri.toString(), uri.getQuery() == null || !uri.getQuery().contains("token"));
	}

	@Test
	public void loginShowsNameAndPoints() {
		// Registering leaves the user logged in; loggedOut then wipes the session and the
		// preferences.
		signUp("13900140001", "password1");
		loggedOut();
		PcenterActivity pcenter = pcenter();
		assertEquals("点击头像登录", text(pcenter, R.id.tv_pcenter_uname));
		LoginActivity login = loginFrom(pcenter);
		ImageView captcha = login.findViewById(R.id.iv_login_code);
		// The captcha loads asynchronously, so the login checks start only once a bitmap is shown.
		TestServers.await(() -> captcha.getDrawable() instanceof BitmapDrawable);

		// Empty fields are refused in the order username, captcha, password, and each click
		// reports only the first empty one.
		click(login, R.id.tv_login);
		assertToast("用户名不能为空！");
		type(login, R.id.et_login_username, "13900140001");
		click(login, R.id.tv_login);
		assertToast("验证码不能为空！");
		type(login, R.id.et_login_code, "abcd");
		click(login, R.id.tv_login);
		assertToast("密码不能为空！");
		type(login, R.id.et_login_pwd, "wrongpass");
		// With no active network the click is refused before any request, showing 无法访问网络！.
		offline(() -> {
			click(login, R.id.tv_login);
			assertToast("无法访问网络！");
		});
		// Cleared so the await below can see the captcha reloaded after the wrong-password answer.
		captcha.setImageDrawable(null);
		click(login, R.id.tv_login);
		awaitToast("密码错误");
		TestServers.await(() -> captcha.getDrawable() != null);

		type(login, R.id.et_login_pwd, "password1");
		proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)); // the server can't be reached
		click(login, R.id.tv_login);
		awaitToast("登录失败！");
		proxy = Proxy.NO_PROXY;
		click(login, R.id.tv_login);
		TestServers.await(() -> login.isFinishing());
		// 613 is both the request code the personal centre starts login with and the result code
		// login finishes with.
		assertEquals(613, shadowOf(login).getResultCode());
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("13900140001", SPUtils.get(app, "user_name", ""));
		// The points come from a later profile fetch, so they are awaited separately from the
		// name.
		TestServers.await(() -> "100".equals(SPUtils.get(app, "user_integral", "")));
		// Delivers login's result to the personal centre by hand, since the separately built
		// activities aren't linked.
		shadowOf(pcenter).receiveResult(new Intent(pcenter, LoginActivity.class), 613, null);
		assertEquals("13900140001", text(pcenter, R.id.tv_pcenter_uname));

		// A new start shows the stored name, points and coins.
		PcenterActivity again = pcenter();
		assertEquals("13900140001", text(again, R.id.tv_pcenter_uname));
		assertEquals("100", text(again, R.id.tv_pcenter_integral));
		assertEquals("10", text(again, R.id.tv_pcenter_coin));
	}

	@Test
	public void registerLogsInAndClosesLogin() {
		PcenterActivity pcenter = pcenter();
		LoginActivity login = loginFrom(pcenter);
		click(login, R.id.tv_regist);
		RegistActivity regist = open(RegistActivity.class, started(login, RegistActivity.class));
		// A seven-digit number is refused before any code is sent.
		type(regist, R.id.et_regist_uname, "1390014");
		click(regist, R.id.tv_regist_getcode);
		assertToast("请填写正确的手机号");
		String phone = "13900140002";
		type(regist, R.id.et_regist_uname, phone);
		click(regist, R.id.tv_regist_getcode);
		// The regex accepts a countdown of 50 to 59 seconds, and the server must by then hold an
		// SMS code for the phone.
		TestServers.await(() -> text(regist, R.id.tv_regist_getcode).matches("5\\d秒后获取") && smsCode(phone) != null);
		assertTrue(!regist.findViewById(R.id.tv_regist_getcode).isEnabled());
		type(regist, R.id.et_regist_code, smsCode(phone));
		type(regist, R.id.et_regist_pwd, "short");
		click(regist, R.id.tv_doregist);
		assertToast("密码至少8位");
		type(regist, R.id.et_regist_pwd, "password2");
		click(regist, R.id.tv_doregist);
		TestServers.await(() -> regist.isFinishing());
		// Registering also closes the login screen underneath.
		assertTrue(login.isFinishing());
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(true, SPUtils.get(app, "login_state", false));
		assertEquals(phone, text(pcenter, R.id.tv_pcenter_uname));

		RegistActivity twice = open(RegistActivity.class, new Intent(app, RegistActivity.class));
		type(twice, R.id.et_regist_uname, phone);
		type(twice, R.id.et_regist_code, "123456");
		type(twice, R.id.et_regist_pwd, "password2");
		click(twice, R.id.tv_doregist);
		// Registering the same phone again is refused by the server.
		awaitToast("该手机号已注册");
	}

	@Test
	public void findPasswordThenLogin() {
		String phone = "13900140003";
		signUp(phone, "password3");
		loggedOut();
		LoginActivity login = loginFrom(pcenter());
		click(login, R.id.tv_login_findpwd);
		FindPwdActivity find = open(FindPwdActivity.class, started(login, FindPwdActivity.class));
		type(find, R.id.et_pwd_username, phone);
		click(find, R.id.tv_pwd_getcode);
		TestServers.await(() -> smsCode(phone) != null);
		type(find, R.id.et_pwd_code, smsCode(phone));
		// A too-short password is refused before the two entries are compared.
		type(find, R.id.et_new_pwd, "abc");
		type(find, R.id.et_repwd, "abc");
		click(find, R.id.tv_findpwd);
		assertToast("密码至少8位");
		type(find, R.id.et_new_pwd, "newpass33");
		type(find, R.id.et_repwd, "newpass34");
		click(find, R.id.tv_findpwd);
		assertToast("确认密码错误，请重新输入！");
		type(find, R.id.et_repwd, "newpass33");
		click(find, R.id.tv_findpwd);
		TestServers.await(() -> find.isFinishing());
		assertEquals("修改密码成功，请登录！", ShadowToast.getTextOfLatestToast());

		// The login screen under the recovery screen is reused, and the new password logs in.
		type(login, R.id.et_login_username, phone);
		type(login, R.id.et_login_code, "abcd");
		type(login, R.id.et_login_pwd, "newpass33");
		click(login, R.id.tv_login);
		TestServers.await(() -> login.isFinishing());
		assertEquals(613, shadowOf(login).getResultCode());
	}

	@Test
	public void accountEditsEachField() {
		String phone = "13900140004";
		signUp(phone, "password4");
		PcenterActivity pcenter = pcenter();
		TestServers.awaitHttpIdle(); // the start's profile fetch, else its older answer may land after an edit
		click(pcenter, R.id.rl_pcenter_account);
		AccountActivity account = open(AccountActivity.class, started(pcenter, AccountActivity.class));
		assertEquals(phone, rowText(account, R.id.account_phoneNumber));
		assertEquals(phone, rowText(account, R.id.account_name));
		assertEquals("100", rowText(account, R.id.account_integral));

		// Each account row is paired with the key extra its edit screen receives; every edit is
		// started with request code 627.
		int[][] rows = { { R.id.account_nickName, 622 }, { R.id.account_intro, 623 }, { R.id.account_phoneNumber, 624 },
				{ R.id.account_email, 625 }, { R.id.account_setPwd, 626 }, { R.id.account_age, 636 }, { R.id.account_idcard, 638 } };
		for (int[] row : rows) {
			click(account, row[0]);
			IntentForResult next = shadowOf(account).getNextStartedActivityForResult();
			assertEquals(627, next.requestCode);
			assertEquals(row[1], next.intent.getIntExtra("key", 0));
		}
		assertEquals("不能为空", refused(622, R.id.et_setMsg, ""));
		// 201 copies of 字, one more than the 200 the toast allows.
		assertEquals("内容不能超过200字！", refused(623, R.id.et_instro, new String(new char[201]).replace('\0', '字')));
		assertEquals("请输入正确的手机号!", refused(624, R.id.et_setMsg, "1234567"));
		assertEquals("请输入正确的邮箱!", refused(625, R.id.et_setMsg, "me@example"));
		assertEquals("请输入年龄数字", refused(636, R.id.et_setMsg, "二十"));
		// This number differs from the accepted one below only in its last digit.
		assertEquals("请输入正确的身份证号码！", refused(638, R.id.et_setMsg, "150202199001011230"));

		UpdateInfoActivity email = update(625, R.id.et_setMsg, "me@example.com");
		TestServers.await(() -> email.isFinishing());
		assertEquals(627, shadowOf(email).getResultCode());
		// The account screen is told of the edit by hand, and then shows the new email.
		shadowOf(account).receiveResult(new Intent(account, UpdateInfoActivity.class), 627, null);
		assertEquals("me@example.com", rowText(account, R.id.account_email));
		UpdateInfoActivity idcard = update(638, R.id.et_setMsg, "150202199001011236");
		TestServers.await(() -> idcard.isFinishing());
		assertEquals("150202199001011236", SPUtils.get(app, "user_idcard", ""));
		UpdateInfoActivity pwd = update(626, R.id.et_setMsg, "password44");
		TestServers.await(() -> pwd.isFinishing());
		// No stored preference value equals the new password.
		assertTrue(!app.getSharedPreferences(SPUtils.FILE_NAME, Context.MODE_PRIVATE).getAll().containsValue("password44"));
		UpdateInfoActivity intro = update(623, R.id.et_instro, "扫乘车码(QR code)上车");
		TestServers.await(() -> intro.isFinishing());

		click(account, R.id.account_sex);
		Dialog sex = ShadowDialog.getLatestDialog();
		sex.findViewById(R.id.rb_dlg_women).performClick();
		// Choosing 女 in the dialog saves it, updates the row and closes the dialog.
		TestServers.await(() -> "女".equals(SPUtils.get(app, "user_sex", "")));
		assertEquals("女", rowText(account, R.id.account_sex));
		assertTrue(!sex.isShowing());

		// the server kept them: the home screen's start-time fetch brings them back
		SPUtils.put(app, "user_email", "");
		SPUtils.put(app, "user_sex", "");
		// The start-time profile fetch refills the two cleared values.
		TestServers.startApp();
		TestServers.await(() -> "女".equals(SPUtils.get(app, "user_sex", "")));
		assertEquals("me@example.com", SPUtils.get(app, "user_email", ""));
		assertEquals(true, SPUtils.get(app, "login_state", false)); // an intro with "code" is no error answer
	}

	@Test
	public void headPictureFromCameraOrAlbum() {
		signUp("13900140005", "password5");
		PcenterActivity pcenter = pcenter();
		click(pcenter, R.id.rl_pcenter_account);
		AccountActivity account = open(AccountActivity.class, started(pcenter, AccountActivity.class));

		click(account, R.id.civ_acount_head);
		// The album choice in the popup starts a pick with request 0, and its result starts a crop
		// of the picked URI with request 2.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rl_pop_album).performClick();
		IntentForResult album = shadowOf(account).getNextStartedActivityForResult();
		assertEquals(0, album.requestCode);
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(account).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
		IntentForResult crop = shadowOf(account).getNextStartedActivityForResult();
		assertEquals(2, crop.requestCode);
		assertEquals(picked, crop.intent.getData());

		click(account, R.id.civ_acount_head);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rl_pop_camera).performClick();
		IntentForResult camera = shadowOf(account).getNextStartedActivityForResult();
		assertEquals(1, camera.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The capture writes to this URI, and the crop that follows must start on the same one.
		Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera result carries no data intent; the URI comes from the capture intent.
		shadowOf(account).receiveResult(camera.intent, Activity.RESULT_OK, null);
		crop = shadowOf(account).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(shot, crop.intent.getData());

		// A 300x300 green bitmap stands in as the crop's output in the "data" extra.
		Bitmap green = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		green.eraseColor(Color.GREEN);
		shadowOf(account).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", green));
		awaitToast("上传成功");
		// After the upload, both the account screen and a new personal centre show the bitmap read
		// from head.png in the image cache.
		String head = new File(FileUtils.IMAGE_CACHE, "head.png").getPath();
		assertEquals(head, shownFile(account.findViewById(R.id.civ_acount_head)));
		assertEquals(head, shownFile(pcenter().findViewById(R.id.civ_headpic)));
		TestServers.startApp();
		// The start-time fetch stores a head picture path from the server.
		TestServers.await(() -> !"".equals(SPUtils.get(app, "user_headpic", "")));
	}

	@Test
	public void personalCentreLoggedOut() {
		PcenterActivity pcenter = pcenter();
		// While logged out, both the head picture and the account row start login with 613.
		for (int row : new int[] { R.id.civ_headpic, R.id.rl_pcenter_account }) {
			click(pcenter, row);
			IntentForResult next = shadowOf(pcenter).getNextStartedActivityForResult();
			assertEquals(613, next.requestCode);
			assertEquals(LoginActivity.class.getName(), next.intent.getComponent().getClassName());
		}
		click(pcenter, R.id.rl_pcenter_share);
		Intent chooser = shadowOf(pcenter).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text carries the download URL.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(Constants.DOWN_URL));
		click(pcenter, R.id.rl_pcenter_feedback);
		started(pcenter, FeedBackActivity.class);
		click(pcenter, R.id.rl_pcenter_about);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("版本："));
		// Both rows only show the 待开发 alert.
		for (int row : new int[] { R.id.rl_pcenter_attention, R.id.rl_pcenter_myshare }) {
			click(pcenter, row);
			assertEquals("待开发", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		}
	}

	@Test
	public void pointsMallOpensCreditPage() {
		signUp("13900140007", "password7");
		PcenterActivity pcenter = pcenter();
		// While offline the mall row is refused at once, without a request.
		offline(() -> {
			click(pcenter, R.id.rl_pcenter_exchange);
			assertToast("无法连接到网络！");
		});
		click(pcenter, R.id.rl_pcenter_exchange);
		// The mall URL comes from the server before the screen starts, so the launch is awaited.
		TestServers.await(() -> shadowOf(pcenter).peekNextStartedActivity() != null);
		Intent intent = started(pcenter, CreditActivity.class);
		String url = intent.getStringExtra("url");
		assertTrue(url, url.startsWith(TestServers.SERVER.userUrl() + "mall?uid=") && url.contains("&timestamp="));
		CreditActivity credit = open(CreditActivity.class, intent);
		// The WebView is the second child of the content view's first child.
		WebView web = (WebView) ((ViewGroup) ((ViewGroup) credit.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());

		// Without the session cookie the server refuses the mall request.
		dropSession();
		click(pcenter, R.id.rl_pcenter_exchange);
		awaitToast("获取兑换信息错误，请稍后再试！");
	}

	@Test
	public void noticesOfBothCategories() {
		MoreNoticeActivity more = open(MoreNoticeActivity.class, new Intent(app, MoreNoticeActivity.class));
		ListView list = more.findViewById(R.id.lv_more_notices);
		TestServers.await(() -> list.getAdapter() != null);
		assertEquals(6, list.getAdapter().getCount()); // a title with "code" in it is no error answer
		News first = (News) list.getAdapter().getItem(0);
		list.performItemClick(null, 0, 0);
		Intent info = started(more, NoticeInfoActivity.class);
		assertEquals(first.getId(), info.getStringExtra("notice_id"));
		NoticeInfoActivity notice = open(NoticeInfoActivity.class, info);
		assertEquals(first.getTitle(), text(notice, R.id.tv_notice_title));

		// A list passed in the newsList extra is shown without a request, so it works offline;
		// without the extra, opening offline shows the no-network toast.
		ArrayList<News> given = new ArrayList<>(Arrays.asList(first));
		offline(() -> {
			MoreNoticeActivity offline = open(MoreNoticeActivity.class, new Intent(app, MoreNoticeActivity.class).putExtra("newsList", given));
			assertEquals(1, ((ListView) offline.findViewById(R.id.lv_more_notices)).getAdapter().getCount());
			open(MoreNoticeActivity.class, new Intent(app, MoreNoticeActivity.class));
			assertToast("无法连接到网络！");
		});
	}

	@Test
	public void startFetchesProfileOrClearsLogin() {
		signUp("13900140009", "password9");
		// Set to 0 so the await below shows that the start fetched the profile again.
		SPUtils.put(app, "user_integral", "0");
		TestServers.startApp();
		TestServers.await(() -> "100".equals(SPUtils.get(app, "user_integral", "")));
		// Without a session the start-time fetch clears login_state.
		dropSession();
		TestServers.startApp();
		TestServers.await(() -> !(Boolean) SPUtils.get(app, "login_state", true));
	}

	// ---- helpers ----

	/** Registers and is logged in (RegistActivity's automatic login), the profile fetched. */
	private void signUp(String phone, String pwd) {
		TestServers.point();
		RegistActivity regist = open(RegistActivity.class, new Intent(app, RegistActivity.class));
		type(regist, R.id.et_regist_uname, phone);
		click(regist, R.id.tv_regist_getcode);
		TestServers.await(() -> smsCode(phone) != null);
		type(regist, R.id.et_regist_code, smsCode(phone));
		type(regist, R.id.et_regist_pwd, pwd);
		click(regist, R.id.tv_doregist);
		// The points reaching 100 show that the profile fetch after the automatic login has
		// landed.
		TestServers.await(() -> "100".equals(SPUtils.get(app, "user_integral", "")));
	}

	/** A fresh start of the app on this phone: no session, not logged in. */
	private void loggedOut() {
		dropSession();
		// commit writes synchronously, so the next screen reads empty preferences.
		app.getSharedPreferences(SPUtils.FILE_NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}

	/** The app's HTTP session lives in memory: a new process has none. */
	private static void dropSession() {
		((CookieManager) ReflectionHelpers.getStaticField(FinalHttp.class, "COOKIES")).getCookieStore().removeAll();
	}

	private static String smsCode(String phone) {
		return TestServers.SERVER.smsCode(phone);
	}

	/** From the app's start: the home screen's header → personal centre. */
	private PcenterActivity pcenter() {
		// Each call starts the app anew.
		MainActivity main = TestServers.startApp();
		click(main, R.id.iv_pcenter);
		return open(PcenterActivity.class, started(main, PcenterActivity.class));
	}

	private LoginActivity loginFrom(PcenterActivity pcenter) {
		click(pcenter, R.id.civ_headpic);
		IntentForResult next = shadowOf(pcenter).getNextStartedActivityForResult();
		// Login is started for a result with request code 613.
		assertEquals(613, next.requestCode);
		return open(LoginActivity.class, next.intent);
	}

	/**
	 * A refused edit keeps the screen open, and the latest toast gives the reason.
	 */
	private String refused(int key, int field, String value) {
		UpdateInfoActivity update = update(key, field, value);
		assertTrue(!update.isFinishing());
		return ShadowToast.getTextOfLatestToast();
	}

	private UpdateInfoActivity update(int key, int field, String value) {
		UpdateInfoActivity update = open(UpdateInfoActivity.class, new Intent(app, UpdateInfoActivity.class).putExtra("key", key));
		type(update, field, value);
		click(update, R.id.title_save);
		return update;
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static Intent started(Activity from, Class<?> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	private void offline(Runnable r) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// A null active network makes the app's connectivity checks fail; finally restores it even
		// when an assert inside throws.
		shadowOf(cm).setActiveNetworkInfo(null);
		try {
			r.run();
		} finally {
			shadowOf(cm).setActiveNetworkInfo(net);
		}
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String rowText(Activity a, int row) {
		return ((TextView) a.findViewById(row).findViewById(R.id.tv_acount_content)).getText().toString();
	}

	private static String shownFile(View image) {
		// getCreatedFromPath gives the file a shadow bitmap was decoded from; the class's LEGACY
		// graphics mode keeps shadow bitmaps in use.
		return shadowOf(((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap()).getCreatedFromPath();
	}

	private static void assertToast(String text) {
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	private static void awaitToast(String text) {
		TestServers.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
