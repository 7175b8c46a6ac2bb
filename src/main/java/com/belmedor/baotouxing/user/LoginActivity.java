/*
 * Login screen that checks the username, captcha and password fields and sends them, together with
 * the captcha key, through URLUtils.doLogin. ImageLoadTask loads a captcha image into
 * iv_login_code on every resume, on tap and after a failed login, and LoginHandler keeps the key
 * from message 639 in codeKey. On message 616 the screen sets result 613 and closes; when it was
 * opened with the "recommend" extra, it also selects tab 1 of the shared tab host. While alive it
 * is referenced from AppContext.ACT_LOGIN, and its Umeng listeners store the name and head picture
 * from a completed QQ profile fetch before finishing with RESULT_OK.
 */
package com.belmedor.baotouxing.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belmedor.baotouxing.AppContext;
import com.belmedor.baotouxing.FindPwdActivity;
import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.base.BaseActivity;
import com.belmedor.baotouxing.util.ImageLoadTask;
import com.belmedor.baotouxing.util.L;
import com.belmedor.baotouxing.util.LoginUtils;
import com.belmedor.baotouxing.util.NetUtils;
import com.belmedor.baotouxing.util.SPUtils;
import com.belmedor.baotouxing.util.URLUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.ref.WeakReference;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created before onCreate and passed to every captcha load and to doLogin. It reaches the
     * activity only while its WeakReference still holds it.
     */
    private LoginHandler mHandler = new LoginHandler(this);
    private EditText et_login_username,et_login_pwd,et_login_code;
    private ImageView iv_login_code;
    /**
     * Taken from the "recommend" intent extra. When true, closing the screen by back or by a
     * successful login selects tab 1 and checks AppContext.radioButton, each only if set.
     */
    private boolean recommend = false;
    /**
     * Starts empty and is replaced whenever a 639 message arrives.
     */
    private String codeKey = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published for other code. onDestroy clears it only if it still points here, so a newer
        // login screen's entry is not wiped.
        AppContext.ACT_LOGIN = this;
        LoginUtils.initPlatForm();
        // mShareAPI must be set here because onActivityResult forwards every result to it.
        mShareAPI = UMShareAPI.get(this);
        setContentView(R.layout.act_login);
        initView();

        recommend = getIntent().getBooleanExtra("recommend", false);
    }

    private void initView() {
        LinearLayout ll_login_back = (LinearLayout) findViewById(R.id.ll_login_back);
        ll_login_back.setOnClickListener(this);
        TextView tv_regist = (TextView) findViewById(R.id.tv_regist);
        tv_regist.setOnClickListener(this);
        TextView tv_login= (TextView) findViewById(R.id.tv_login);
        tv_login.setOnClickListener(this);
        et_login_username = (EditText) findViewById(R.id.et_login_username);
        et_login_pwd = (EditText) findViewById(R.id.et_login_pwd);
        et_login_code = (EditText) findViewById(R.id.et_login_code);

        //qq登录
        LinearLayout ll_qq = (LinearLayout) findViewById(R.id.ll_qq);
        ll_qq.setOnClickListener(this);
        //微信登录
        LinearLayout ll_wechat = (LinearLayout) findViewById(R.id.ll_wechat);
        ll_wechat.setOnClickListener(this);
        //新浪微博登录
        LinearLayout ll_sina = (LinearLayout) findViewById(R.id.ll_sina);
        ll_sina.setOnClickListener(this);
        iv_login_code = (ImageView) findViewById(R.id.iv_login_code);
        iv_login_code.setOnClickListener(this);
        //找密码
        TextView tv_login_findpwd = (TextView) findViewById(R.id.tv_login_findpwd);
        tv_login_findpwd.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume fetches a new captcha each time the screen returns to the front, not
        // just on first create.
        new ImageLoadTask().execute(iv_login_code, URLUtils.URL_CODE, mHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (AppContext.ACT_LOGIN == this)
            AppContext.ACT_LOGIN = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_login_back:
                finish();
                // finish only marks the activity to close, so the tab switch below still runs in
                // this call.
                if (recommend && AppContext.tabhost != null)
                    AppContext.tabhost.setCurrentTab(1);
                if (recommend && AppContext.radioButton != null)
                    AppContext.radioButton.setChecked(true);
                break;
            case R.id.iv_login_code:
                new ImageLoadTask().execute(iv_login_code, URLUtils.URL_CODE, mHandler);
                break;
            case R.id.tv_login:
                // The checks run in the order username, captcha, password, network. The first
                // failure shows its toast and breaks out, so at most one message appears per tap.
                String uname = et_login_username.getText().toString().trim();
                if(TextUtils.isEmpty(uname)) {
                    showShortToast("用户名不能为空！");
                    break;
                }
                String vcode = et_login_code.getText().toString().trim();
                if(TextUtils.isEmpty(vcode)) {
                    showShortToast("验证码不能为空！");
                    break;
                }
                String pwd = et_login_pwd.getText().toString().trim();
                if(TextUtils.isEmpty(pwd)) {
                    showShortToast("密码不能为空！");
                    break;
                }
                if (!NetUtils.isNetAvailable(this)){
                    showShortToast("无法访问网络！");
                    break;
                }
                // The trimmed values are sent, so leading or trailing spaces in the password are
                // dropped.
                URLUtils.doLogin(this,uname,pwd,vcode,codeKey, mHandler);
                break;
            case R.id.tv_regist:
                startActivity(new Intent(this,RegistActivity.class));
                break;
            case R.id.tv_login_findpwd:
                startActivity(new Intent(LoginActivity.this, FindPwdActivity.class));
                break;
            case R.id.ll_qq:
                showShortToast("待开发！");
                break;
            case R.id.ll_wechat:
                showShortToast("待开发！");
                break;
            case R.id.ll_sina:
                showShortToast("待开发！");
                break;
            default:
                break;
        }
    }


    private class LoginHandler extends Handler {
        private final WeakReference<LoginActivity> mOuter;

        public LoginHandler(LoginActivity activity) {
            mOuter = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final LoginActivity outer = mOuter.get();
            if (outer != null) {
                switch (msg.what) {
                    case 616:
                        showShortToast("登录成功！");
                        setResult(613);
                        finish();
                        if (recommend && AppContext.tabhost != null)
                            AppContext.tabhost.setCurrentTab(1);
                        if (recommend && AppContext.radioButton != null)
                            AppContext.radioButton.setChecked(true);
                        break;
                    case 617:
                        // The failure text arrives in msg.obj, and a new captcha image is loaded
                        // after each failed attempt.
                        showShortToast(msg.obj.toString());
                        new ImageLoadTask().execute(iv_login_code, URLUtils.URL_CODE, mHandler);
                        break;
                    case 639:
                        // msg.obj carries a String key that the next doLogin call sends along with
                        // the typed code.
                        codeKey = (String) msg.obj;
                        break;
                }
            }
        }
    }

    //qq登录start

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the Umeng share API finish any authorization that returns through an
        // activity result.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    private UMShareAPI mShareAPI;
    /**
     * After authorization succeeds, this listener asks the platform for profile info, which is
     * delivered to platInfoListener.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Toast.makeText(getApplicationContext(), "Authorize succeed", Toast.LENGTH_SHORT).show();
            mShareAPI.getPlatformInfo(LoginActivity.this, platform, platInfoListener);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(getApplicationContext(), "Authorize fail", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(getApplicationContext(), "Authorize cancel", Toast.LENGTH_SHORT).show();
        }
    };

    private UMAuthListener platInfoListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            L.e("LLL"+data+",,"+platform.name());
            Toast.makeText(getApplicationContext(), "Authorize succeed", Toast.LENGTH_SHORT).show();
            String platformName = platform.name();
            // Only the QQ branch acts. Any other platform name leaves the screen open with nothing
            // stored.
            switch (platformName){
                case "QQ":
                    String QQnickName = data.get("screen_name").toString();
                    String headImg = data.get("profile_image_url").toString();
                    // QQ's screen_name and profile_image_url fill user_name and user_headpic, and
                    // login_state is set true before the screen finishes with RESULT_OK.
                    SPUtils.put(LoginActivity.this,"user_name",QQnickName);
                    SPUtils.put(LoginActivity.this,"user_headpic",headImg);
                    setResult(RESULT_OK);
                    SPUtils.put(LoginActivity.this, "login_state", true);
                    finish();
                    break;
                default:
                    break;
            }

        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(getApplicationContext(), "Authorize fail", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(getApplicationContext(), "Authorize cancel", Toast.LENGTH_SHORT).show();

        }
    };

    //qq登录end

}
