/*
 * Edits a single profile field, chosen by the int extra "key". initData titles the screen and
 * shows the stored value from SPUtils as the hint. Save validates the text and calls
 * updateUserInfo with the new value in that field's argument position and "" in the others.
 * UpdateHandler then, on reply 630, writes the value to SPUtils under the matching name, returns
 * result 627 and closes. The fields key and updateStr are shared between onClick and the handler,
 * so the stored value is the one that was sent.
 */
package com.belmedor.baotouxing.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.base.BaseActivity;
import com.belmedor.baotouxing.util.NetUtils;
import com.belmedor.baotouxing.util.SPUtils;
import com.belmedor.baotouxing.util.URLUtils;
import com.belmedor.baotouxing.util.UserUtils;

import java.lang.ref.WeakReference;

public class UpdateInfoActivity extends BaseActivity implements View.OnClickListener {
    private UpdateHandler handler = new UpdateHandler(this);
    private TextView tv_title;// 标题
    private EditText et_setMsg;// 输入框
    private EditText et_instro;// 个人简介
    /**
     * One of 622, 623, 624, 625, 626, 636, 637 or 638. Any other value, including the default 0,
     * leaves the title unset and sends nothing on save.
     */
    private int key;// 区分修改项目
    /**
     * Set on save and read again by the handler when the reply arrives.
     */
    private String updateStr;// 修改后的内容

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_update_info);
		initView();
		initData();
	}

	private void initView() {
		LinearLayout title_cancle = (LinearLayout) findViewById(R.id.title_cancle);
		title_cancle.setOnClickListener(this);
		LinearLayout title_save = (LinearLayout) findViewById(R.id.title_save);
		title_save.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		
		et_setMsg = (EditText) findViewById(R.id.et_setMsg);
		
		et_instro = (EditText)findViewById(R.id.et_instro);
	}

	private void initData() {
		key = getIntent().getIntExtra("key", 0);
		switch (key) {
		case 622:// 昵称
			tv_title.setText("昵称");
			et_setMsg.setHint((String)SPUtils.get(this, "user_nickname", ""));
			break;
		case 623:// 简介
			tv_title.setText("简介");
			
			// The intro uses its own input box, et_instro, and onClick reads from it only for key
			// 623.
			et_setMsg.setVisibility(View.GONE);
			et_instro.setVisibility(View.VISIBLE);
			et_instro.setHint((String)SPUtils.get(this, "user_description", ""));
			break;
		case 624:// 手机
			tv_title.setText("手机");
			et_setMsg.setHint((String)SPUtils.get(this, "user_phone", ""));
			break;
		case 625:// 邮箱
			tv_title.setText("邮箱");
			et_setMsg.setHint((String)SPUtils.get(this, "user_email", ""));
			break;
		case 626:// 密码
			// No hint is set, so no stored password is shown.
			tv_title.setText("密码");
			break;
		case 636:// 年龄
			tv_title.setText("年龄");
			et_setMsg.setHint((String)SPUtils.get(this, "user_age", ""));
			break;
		case 637:// 性别
			tv_title.setText("性别");
			et_setMsg.setHint((String)SPUtils.get(this, "user_sex", ""));
			break;
		case 638:// 身份证号
			tv_title.setText("身份证号");
			et_setMsg.setHint((String)SPUtils.get(this, "user_idcard", ""));
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_cancle:
			finish();
			break;
		case R.id.title_save://保存修改内容到服务器和手机，并回到个人界面
			// The 200-character limit applies only to the intro and is measured after trim, so 201
			// characters are rejected.
			if(key == 623){//个人简介
				updateStr = et_instro.getText().toString().trim();
				if(updateStr.length() > 200){
					showShortToast("内容不能超过200字！");
					break;
				}				
			}else{
				updateStr = et_setMsg.getText().toString().trim();
			}				
			// Runs after the length check and applies to every key; whitespace-only input trims to
			// empty and is rejected.
			if(TextUtils.isEmpty(updateStr)){
				showShortToast("不能为空");
				break;
			}
			if (!NetUtils.isNetAvailable(this)) {
				showShortToast("网络连接不可用,请检查后重试！");
				break;
			}
			// Argument positions after the context: 1 phone (624), 2 email (625), 3 nickname
			// (622), 4 intro (623), 5 password (626), 6 age (636), 7 sex (637), 8 ID card (638). A
			// failed check breaks out of this inner switch before any request is made.
			switch (key) {
			case 622:
				URLUtils.updateUserInfo(this, "", "", updateStr, "", "","", "", "", handler);
				break;
			case 623:
				URLUtils.updateUserInfo(this, "", "", "", updateStr, "","", "", "", handler);
				break;
			case 624:
				// 校验手机号
				if (!UserUtils.isMobileNum(updateStr)) {
					showShortToast("请输入正确的手机号!");
					break;
				}
				URLUtils.updateUserInfo(this, updateStr, "", "", "","", "", "", "", handler);
				break;
			case 625:
				// 校验邮箱
				if (!UserUtils.isEmail(updateStr)) {
					showShortToast("请输入正确的邮箱!");
					break;
				}				
				URLUtils.updateUserInfo(this, "", updateStr, "", "","", "", "", "", handler);
				break;
			case 626:
				URLUtils.updateUserInfo(this, "", "", "", "",updateStr, "", "", "", handler);
				break;
			case 636:
				// 校验年龄
				if (!UserUtils.isNumber(updateStr)) {
					showShortToast("请输入年龄数字");
				    break;				
				}				
				URLUtils.updateUserInfo(this, "", "", "", "","", updateStr, "", "", handler);
				break;
			case 637:
				// 校验性别
				if (!(updateStr.equals("男")||updateStr.equals("女")||updateStr.equals("man")||updateStr.equals("women"))) {
					showShortToast("请输入男/女");
					break;
				}					
				URLUtils.updateUserInfo(this, "", "", "", "","", "", updateStr, "", handler);
				break;
			case 638:
				// 校验身份证号
				if (!UserUtils.isIDCard(updateStr)) {
					showShortToast("请输入正确的身份证号码！");
					break;
				}					
				URLUtils.updateUserInfo(this, "", "", "", "","", "", "", updateStr, handler);
				break;
			default:
				break;
			}
			break;
		}
	}   
    
    /**
     * 用于接收服务器返回的数据的handler,因为Handler会导致内存泄漏,所以采用弱引用的方式
     *
     */
    private class UpdateHandler extends Handler{  
          
          private WeakReference<UpdateInfoActivity> mOuter;  
          
          public UpdateHandler(UpdateInfoActivity activity) {  
              mOuter=new WeakReference<UpdateInfoActivity>(activity);  
          }  
          @Override  
          public void handleMessage(Message msg) {  
              super.handleMessage(msg);  
              UpdateInfoActivity outer = mOuter.get();  
              if (outer != null) {  
                  switch (msg.what) {  
                      case 630:// 修改成功，保存到本地
                    	  // Uses the key and updateStr from the save that sent the request, so the
                    	  // local copy matches what the server accepted.
                    	  switch (key) {
						case 622:
							SPUtils.put(outer, "user_nickname", updateStr);
							break;
						case 623:
							SPUtils.put(outer, "user_description", updateStr);
							break;
						case 624:
							SPUtils.put(outer, "user_phone", updateStr);
							break;
						case 625:
							SPUtils.put(outer, "user_email", updateStr);
							break;
						case 626:
							SPUtils.put(outer, "user_pwd", null);// the password is not kept here: null removes a copy kept earlier
							break;
						case 636:
							SPUtils.put(outer, "user_age", updateStr);
							break;
						case 637:
							SPUtils.put(outer, "user_sex", updateStr);
							break;
						case 638:
							SPUtils.put(outer, "user_idcard", updateStr);
							break;
						}
                    	
                    	// The calling screen can check for result code 627 to know that a field
                    	// was changed.
                    	setResult(627);
                    	finish();
                          break;
                      case 631:// 上传失败
                          // The reply object is cast to String and shown as the error text.
                          showShortToast((String)msg.obj);
                          break;
                  }  
              }  
          }  
      }  
	
	
}
