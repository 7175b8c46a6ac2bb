/*
 * Shows the user's account profile, fills each row from values read through SPUtils, and lets the
 * user change them. Most rows open UpdateInfoActivity with an integer "key" extra and request code
 * 627, and a returning result code of 627 makes setData re-read the stored values. Tapping the
 * head image opens SelectImgPop; its camera and album rows lead to onActivityResult, which hands
 * the image to ImageUtils.photoZoom. For request code 2 it saves the bitmap as head.png and
 * uploads it with UploadImgTask. AccountHandler is passed both to that upload and to the sex
 * update, and it handles message codes 630 to 633 using the shared sexStr and the head.png path.
 */
package com.belmedor.baotouxing.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.base.BaseActivity;
import com.belmedor.baotouxing.util.FileUtils;
import com.belmedor.baotouxing.util.ImageUtils;
import com.belmedor.baotouxing.util.NetUtils;
import com.belmedor.baotouxing.util.SPUtils;
import com.belmedor.baotouxing.util.SelectImgPop;
import com.belmedor.baotouxing.util.URLUtils;
import com.belmedor.baotouxing.util.UploadImgTask;
import com.belmedor.baotouxing.view.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class AccountActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Each of these TextViews is the content cell of one row layout that reuses the ids
     * tv_acount_hint and tv_acount_content, so initView looks them up inside the row view rather
     * than in the activity.
     */
    private TextView tv_nickName, tv_name, tv_intro, tv_email, tv_setPwd,
            tv_age, tv_sex, tv_integral, tv_phoneNumber, tv_idcard;
    private Dialog sexDialog;
    /**
     * Sex as shown in the dialog. It is seeded from the stored user_sex in initView and changed as
     * soon as a radio button is picked. It is written back to storage only when AccountHandler
     * receives message 630.
     */
    private String sexStr;
    private FrameLayout fl_acount_title;
    private CircleImageView civ_acount_head;
    /**
     * Created with the field initializers, so it exists before onCreate. It reaches the activity
     * only through a WeakReference and ignores messages once that reference is cleared.
     */
    private AccountHandler handler = new AccountHandler(this);
    /**
     * A new popup is created on each head-image tap. The cancel, camera and album cases call
     * dismiss on it, so they rely on a head-image tap having come first.
     */
    private SelectImgPop mPopupWindow;
    /**
     * Target file for the camera capture and for the upload. onActivityResult rebuilds it from the
     * same head.png path under FileUtils.IMAGE_CACHE rather than reusing the value set at click
     * time.
     */
    public File picture = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_account);
        // initView must run before setData, because setData writes into the TextViews that
        // initView looks up.
        initView();
        setData();
    }

    private void initView() {
        fl_acount_title = (FrameLayout) findViewById(R.id.fl_acount_title);
        LinearLayout ll_acount_back = (LinearLayout) findViewById(R.id.ll_acount_back);
        ll_acount_back.setOnClickListener(this);

        civ_acount_head = (CircleImageView) findViewById(R.id.civ_acount_head);
        civ_acount_head.setOnClickListener(this);
        ImageUtils.laodHeadImage(this, civ_acount_head);

        // Every row is the same layout included several times, so each hint and content lookup
        // below goes through its row view. The name and integral rows get no click listener and
        // are display-only.
        View view_nickName = (View) findViewById(R.id.account_nickName);
        view_nickName.setOnClickListener(this);
        View view_name = (View) findViewById(R.id.account_name);
        View view_intro = (View) findViewById(R.id.account_intro);
        view_intro.setOnClickListener(this);
        View view_phoneNumber = (View) findViewById(R.id.account_phoneNumber);
        view_phoneNumber.setOnClickListener(this);
        View view_email = (View) findViewById(R.id.account_email);
        view_email.setOnClickListener(this);
        View view_setPwd = (View) findViewById(R.id.account_setPwd);
        view_setPwd.setOnClickListener(this);
        View account_age = (View) findViewById(R.id.account_age);
        account_age.setOnClickListener(this);
        View account_sex = (View) findViewById(R.id.account_sex);
        account_sex.setOnClickListener(this);
        View account_integral = (View) findViewById(R.id.account_integral);
        View account_idcard = (View) findViewById(R.id.account_idcard);
        account_idcard.setOnClickListener(this);

        // 昵称
        TextView tv_nickName_hint = (TextView) view_nickName
                .findViewById(R.id.tv_acount_hint);
        tv_nickName_hint.setText("昵称");
        tv_nickName = (TextView) view_nickName
                .findViewById(R.id.tv_acount_content);
        // 姓名
        TextView tv_name_hint = (TextView) view_name
                .findViewById(R.id.tv_acount_hint);
        tv_name_hint.setText("姓名");
        tv_name = (TextView) view_name.findViewById(R.id.tv_acount_content);
        // Name and sex are set only here, while setData refreshes the other rows, so a 627 result
        // does not re-read user_name or user_sex.
        tv_name.setText((String) SPUtils.get(this, "user_name", ""));
        // 简介
        TextView tv_intro_hint = (TextView) view_intro
                .findViewById(R.id.tv_acount_hint);
        tv_intro_hint.setText("简介");
        tv_intro = (TextView) view_intro.findViewById(R.id.tv_acount_content);
        // 手机号码
        TextView tv_phoneNumber_hint = (TextView) view_phoneNumber
                .findViewById(R.id.tv_acount_hint);
        tv_phoneNumber_hint.setText("手机号码");
        tv_phoneNumber = (TextView) view_phoneNumber
                .findViewById(R.id.tv_acount_content);
        // 邮箱
        TextView tv_email_hint = (TextView) view_email
                .findViewById(R.id.tv_acount_hint);
        tv_email_hint.setText("邮箱");
        tv_email = (TextView) view_email.findViewById(R.id.tv_acount_content);
        // 密码修改
        TextView tv_setPwd_hint = (TextView) view_setPwd
                .findViewById(R.id.tv_acount_hint);
        tv_setPwd_hint.setText("密码");
        tv_setPwd = (TextView) view_setPwd.findViewById(R.id.tv_acount_content);
        // The password row shows a fixed label instead of a stored value.
        tv_setPwd.setText("修改");

        // 年龄
        TextView tv_age_hint = (TextView) account_age
                .findViewById(R.id.tv_acount_hint);
        tv_age_hint.setText("年龄");
        tv_age = (TextView) account_age.findViewById(R.id.tv_acount_content);

        // 性别
        TextView tv_sex_hint = (TextView) account_sex
                .findViewById(R.id.tv_acount_hint);
        tv_sex_hint.setText("性别");
        tv_sex = (TextView) account_sex.findViewById(R.id.tv_acount_content);
        tv_sex.setText((String) SPUtils.get(this, "user_sex", ""));
        sexStr = (String) SPUtils.get(this, "user_sex", "");

        // 我的积分
        TextView tv_integral_hint = (TextView) account_integral
                .findViewById(R.id.tv_acount_hint);
        tv_integral_hint.setText("我的积分");
        tv_integral = (TextView) account_integral
                .findViewById(R.id.tv_acount_content);

        // 身份证号
        TextView tv_idcard_hint = (TextView) account_idcard
                .findViewById(R.id.tv_acount_hint);
        tv_idcard_hint.setText("身份证号");
        tv_idcard = (TextView) account_idcard
                .findViewById(R.id.tv_acount_content);
    }

    /**
     * Re-reads the editable rows from storage, both at start-up and whenever a result code of 627
     * arrives. Integral falls back to "0" when nothing is stored, and every other row falls back
     * to an empty string.
     */
    private void setData() {
        tv_email.setText((String) SPUtils.get(this, "user_email", ""));
        tv_intro.setText((String) SPUtils.get(this, "user_description", ""));
        tv_nickName.setText((String) SPUtils.get(this, "user_nickname", ""));
        tv_phoneNumber.setText((String) SPUtils.get(this, "user_phone", ""));
        tv_age.setText((String) SPUtils.get(this, "user_age", ""));
        tv_integral.setText((String) SPUtils.get(this, "user_integral", "0"));
        tv_idcard.setText((String) SPUtils.get(this, "user_idcard", ""));

    }

    @Override
    public void onClick(View v) {
        // One intent serves all the edit rows. Each case sets only the "key" extra that selects
        // what UpdateInfoActivity edits, and all of them share request code 627.
        Intent intent = new Intent();
        intent.setClass(this, UpdateInfoActivity.class);
        switch (v.getId()) {
            case R.id.ll_acount_back:
                finish();
                break;
            case R.id.civ_acount_head:
                // The popup receives this activity as its click listener, so its cancel, camera
                // and album rows come back into this same switch.
                mPopupWindow = new SelectImgPop(this, this);
                mPopupWindow.showAtLocation(fl_acount_title, 208, 0,
                        0);
                break;
            case R.id.account_nickName:
                intent.putExtra("key", 622);
                startActivityForResult(intent, 627);
                break;
            case R.id.account_setPwd:
                intent.putExtra("key", 626);
                startActivityForResult(intent, 627);
                break;
            case R.id.account_sex:
                showSexDialog();
                break;
            case R.id.account_age:
                intent.putExtra("key", 636);
                startActivityForResult(intent, 627);
                break;
            case R.id.account_phoneNumber:
                intent.putExtra("key", 624);
                startActivityForResult(intent, 627);
                break;
            case R.id.account_email:
                intent.putExtra("key", 625);
                startActivityForResult(intent, 627);
                break;
            case R.id.account_idcard:
                intent.putExtra("key", 638);
                startActivityForResult(intent, 627);
                break;
            case R.id.account_intro:
                intent.putExtra("key", 623);
                startActivityForResult(intent, 627);
                break;
            // 取消
            case R.id.tv_pop_cancle:
                mPopupWindow.dismiss();
                break;
            // 拍照
            case R.id.rl_pop_camera:
                Intent cameraIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes its full image to this file through EXTRA_OUTPUT, so the
                // result data is not read for request code 1.
                picture = new File(FileUtils.IMAGE_CACHE + "/"
                        + "head.png");
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(picture));
                startActivityForResult(cameraIntent, 1);
                mPopupWindow.dismiss();
                break;
            // 相册
            case R.id.rl_pop_album:
                Intent albumIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                albumIntent
                        .setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*");
                // Request code 0 marks an album pick, and the chosen image's Uri comes back in the
                // result data.
                startActivityForResult(albumIntent, 0);
                mPopupWindow.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 627 is checked whatever the request code is, and it only refreshes the rows.
        // Because it differs from RESULT_OK, none of the image branches below run for it.
        if (resultCode == 627)
            setData();
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {

                Uri uri = data.getData();
                // Album result: the picked Uri goes to ImageUtils.photoZoom with 300 as its size
                // argument.
                ImageUtils.photoZoom(this, uri, 300);
            }
            if (requestCode == 1) {
                // Camera result: the image is read back from head.png, where EXTRA_OUTPUT told the
                // camera to write it.
                picture = new File(FileUtils.IMAGE_CACHE + "/"
                        + "head.png");
                ImageUtils.photoZoom(this, Uri.fromFile(picture), 300);
            }
            if (requestCode == 2) {
                // Request code 2 expects a bitmap in the extras under "data". When the extras are
                // null, nothing is saved or uploaded.
                Bundle extras = data.getExtras();
                if (extras != null) {
                    Bitmap photo = extras.getParcelable("data");
                    ByteArrayOutputStream baops = new ByteArrayOutputStream();
                    photo.compress(Bitmap.CompressFormat.PNG, 100, baops);
                    // The File returned by saveBitmap becomes the upload payload and replaces the
                    // earlier camera file reference.
                    picture = ImageUtils
                            .saveBitmap(photo, "head.png");
                    // The upload sends the stored my_uid and token with action updateuserpic.
                    // Without a network only a toast is shown, and the saved head.png stays local.
                    if (NetUtils.isNetAvailable(this)) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("action", "updateuserpic");
                        String uid = (String) SPUtils.get(this, "my_uid", "");
                        String token = (String) SPUtils
                                .get(this, "token", "");
                        map.put("uid", uid);
                        map.put("token", token);
                        new UploadImgTask(URLUtils.URL_UPDATE, map, handler)
                                .execute(new File[] { picture });
                    } else {
                        showShortToast("网络连接不可用，请检查您的网络设置");
                    }
                }
            }
        }
    }

    // 获取性别
    private void showSexDialog() {
        // A new dialog is built on every tap and kept in sexDialog so that dialogDismiss and
        // onPause can close it.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.dlg_sex, null);
        sexDialog = new AlertDialog.Builder(this).create();
        sexDialog.show();
        sexDialog.getWindow().setContentView(layout);
        RadioGroup rg_dlg_sex = (RadioGroup) layout
                .findViewById(R.id.rg_dlg_sex);
        RadioButton rb_dlg_man = (RadioButton) layout
                .findViewById(R.id.rb_dlg_man);
        RadioButton rb_dlg_women = (RadioButton) layout
                .findViewById(R.id.rb_dlg_women);
        // The radio buttons mirror sexStr: neither is checked when it is empty, rb_dlg_man is
        // checked when it equals "男", and rb_dlg_women is checked for any other value.
        if (TextUtils.isEmpty(sexStr)) {
            rb_dlg_man.setChecked(false);
            rb_dlg_women.setChecked(false);
        } else {
            if ("男".equals(sexStr)) {
                rb_dlg_man.setChecked(true);
                rb_dlg_women.setChecked(false);
            } else {
                rb_dlg_man.setChecked(false);
                rb_dlg_women.setChecked(true);
            }
        }

        // The listener is attached after the initial checks, so pre-checking a button sends no
        // update and only a user change does.
        rg_dlg_sex
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.rb_dlg_man:
                                sexStr = "男";
                                // Only the sex argument is filled and every other field goes as an
                                // empty string. The dialog closes right away without waiting for
                                // the reply.
                                URLUtils.updateUserInfo(AccountActivity.this, "",
                                        "", "", "", "", "", "男", "", handler);
                                dialogDismiss();
                                break;
                            case R.id.rb_dlg_women:
                                sexStr = "女";
                                URLUtils.updateUserInfo(AccountActivity.this, "",
                                        "", "", "", "", "", "女", "", handler);
                                dialogDismiss();
                                break;
                            default:
                                break;
                        }
                    }
                });

    }

    private class AccountHandler extends Handler {
        private WeakReference<AccountActivity> mOuter;

        public AccountHandler(AccountActivity activity) {
            mOuter = new WeakReference<AccountActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final AccountActivity outer = mOuter.get();
            if (outer != null) {
                switch (msg.what) {
                    case 630:
                        // Stores and shows sexStr as it stands when the message arrives, which is
                        // the value from the most recent radio choice.
                        SPUtils.put(outer, "user_sex", sexStr);
                        tv_sex.setText(sexStr);
                        break;
                    case 631:
                        showShortToast((String) msg.obj);
                        break;
                    case 632:
                        showShortToast((String) msg.obj);
                        // Result 627 is the same code this activity treats as "refresh the rows"
                        // when it comes back from UpdateInfoActivity.
                        setResult(627);
                        File headImageFile = new File(FileUtils.IMAGE_CACHE
                                + "/" + "head.png");
                        int user_id = (Integer) SPUtils
                                .get(outer, "user_id", 0);
                        // The flag key includes the stored user_id; for example, id 12 gives
                        // user_headpic12, and a missing id gives user_headpic0.
                        SPUtils.put(outer, "user_headpic" + user_id, "update");
                        // The shown head image is replaced only when head.png has content, because
                        // File.length returns 0 for a missing file.
                        if (headImageFile.length() > 0) {
                            Bitmap bitmap = BitmapFactory
                                    .decodeFile(FileUtils.IMAGE_CACHE + "/"
                                            + "head.png");
                            civ_acount_head.setImageBitmap(bitmap);
                        }
                        break;
                    case 633:
                        showShortToast("上传失败，请稍后再试！");
                        break;
                }
            }
        }
    }

    /**
     * Checks for a null or already closed dialog, so it can run from onPause before any sex dialog
     * was ever created.
     */
    private void dialogDismiss() {
        if (null != sexDialog && sexDialog.isShowing()) {
            sexDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing the dialog here means the sex dialog does not stay open while the activity is
        // paused.
        dialogDismiss();
    }
}
