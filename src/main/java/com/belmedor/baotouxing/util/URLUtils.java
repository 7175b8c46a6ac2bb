/*
 * Wraps the app's account and content requests to the user server. Most methods build AjaxParams
 * with an "action" field and post them through the HttpUtils singleton. The JSON reply becomes a
 * Message for the caller's Handler, using paired success/failure what values: 614/615 register,
 * 616/617 login, 618/619 notice list, 620/621 notice detail, 630/631 profile update, 634/635
 * exchange link, 641/642 code request and 643/644 password reset. Login stores uid, token, login
 * state and user name through SPUtils and then calls getUserInfo. updateUserInfo reads those keys
 * back, so it depends on a prior login.
 */
package com.belmedor.baotouxing.util;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.belmedor.baotouxing.info.News;
import com.belmedor.baotouxing.info.UserInfo;

public class URLUtils
{
	
	/** 用户服务器地址: 设置 baotouxing.userServer, 默认 https://203.0.113.10:9092 */
	public static final String USER_SERVER = System.getProperty("baotouxing.userServer", "https://203.0.113.10:9092");
	/**
	 * Shared endpoint for almost every call here; requests are told apart by the "action"
	 * parameter, not by the path.
	 */
	public static final String URL_REGIST = USER_SERVER + "/user/";
	public static final String URL_ADDUSER = "https://203.0.113.10:9093/webservice/addUser?";	//注册
	/**
	 * Same string as URL_REGIST; only updateUserInfo posts to it.
	 */
	public static final String URL_UPDATE = USER_SERVER + "/user/";
	public static final String URL_UPDATEUSER = "http://203.0.113.10:9093/webservice/updateUser?";
	/**
	 * Ends in "n=", so callers append the value of n directly; it is not URL-encoded here.
	 */
	public static final String URL_CODE = USER_SERVER + "/wp-content/themes/twentyfifteen/svCode.php?n=";
	
	/**
	 * Builds a flat JSON object whose keys and values are all quoted strings, in the map's
	 * iteration order. Example: {a=1, b=2} gives {"a":"1","b":"2"}. A null or empty map gives
	 * "{}".
	 */
	public static String map2json(Map<String, String> map)
	{
		StringBuilder json = new StringBuilder();
		json.append("{");
		if(map==null || map.size()==0){
			json.append("}");
		}else{
			for(Object key : map.keySet()){
				json.append(JSONObject.quote(String.valueOf(key)));
				json.append(":");
				json.append(JSONObject.quote(map.get(key)));
				// A comma follows every pair; the last one is overwritten with the closing brace
				// below.
				json.append(",");
			}
			// Safe only because the map is non-empty here, so the final character is a comma and
			// not the opening brace.
			json.setCharAt(json.length()-1, '}');
		}
		return json.toString();
	}

	/**
	 * Posts a registration with the captcha answer and its n value; the handler gets 614 on code 0
	 * and 615 with the server's msg otherwise.
	 */
	public static void doRegist(Context context,String uname,String email ,String pwd,String vcode,String n,final Handler handler)
	{
		AjaxParams params = new AjaxParams();
		params.put("action", "register");
		params.put("user_login", uname);
		params.put("user_email", email);
		params.put("user_pass", pwd);
		params.put("code", vcode);		//验证码
		params.put("n", n);				//验证图标数据
		params.put("sess_sessionid", "1");
		
		HttpUtils.getSington(context).post(URL_REGIST, params, new HttpUtils.ResultCallBack(){

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Network failure reports a fixed message under the same 615 as a server-side
				// rejection.
				handler.obtainMessage(615,"注册失败！").sendToTarget();
			}

			@Override
			public void onStart() {}

			@Override
			public void onSuccess(Object t)
			{
				String jsonStr = t.toString();
				// An empty reply sends no message, so the caller gets neither 614 nor 615.
				if(!TextUtils.isEmpty(jsonStr)){
					JSONObject jo = JSONParser.getJSONObject(jsonStr);
					int code = JSONParser.getInt(jo, "code");
					if(code==0){//注册成功
						handler.obtainMessage(614).sendToTarget();
					}else{
						String msg = JSONParser.getString(jo, "msg");
						handler.obtainMessage(615,msg).sendToTarget();
					}
				}
			}
		});
	}
	/**
	 * Logs in. On code 0, it persists the session before notifying the handler with 616, then
	 * fetches the profile in the background.
	 */
	public static void doLogin(final Context context,final String uname,String pwd, String vcode, String n, final Handler handler)
	{
		AjaxParams params = new AjaxParams();
		params.put("action", "login");
		params.put("user_login", uname);
		params.put("password", pwd);
		params.put("vcode", vcode);
		params.put("sess_sessionid", "1");
		params.put("n", n);
		
		HttpUtils.getSington(context).post(URL_REGIST, params, new HttpUtils.ResultCallBack(){

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				handler.obtainMessage(617,"登录失败！").sendToTarget();
			}

			@Override
			public void onStart() {}

			@Override
			public void onSuccess(Object t)
			{
				String jsonStr = t.toString();
				
				if(!TextUtils.isEmpty(jsonStr)){
					JSONObject jo = JSONParser.getJSONObject(jsonStr);
					// Replies that are unparsable or lack "code" fall through to the generic 617
					// failure below.
					if(jo!=null && jo.has("code")){
						int code = JSONParser.getInt(jo, "code");
						if(code==0){//登录成功
							String uid = JSONParser.getString(jo, "uid");
							// These SPUtils keys (my_uid, token, login_state, user_name) are the
							// ones updateUserInfo and getUserInfo rely on later.
							SPUtils.put(context, "my_uid", uid);							
							String token = JSONParser.getString(jo, "token");
							SPUtils.put(context, "token", token);
							SPUtils.put(context, "login_state", true);
							SPUtils.put(context, "user_name", uname);
							
							handler.obtainMessage(616).sendToTarget();
							
							// Called after 616 is sent, so the handler can react before the
							// profile arrives; getUserInfo reports through SPUtils only, not the
							// handler.
							getUserInfo(context);
						}else{
							String msg = JSONParser.getString(jo, "msg");
							handler.obtainMessage(617,msg).sendToTarget();
						}
					}else{
						handler.obtainMessage(617,"登录失败！").sendToTarget();
					}
				}else{
					handler.obtainMessage(617,"登录失败！").sendToTarget();
				}
			}
		});
	}
	/**
	 * Fetches the notice list for a category. The reply is a bare JSON array on success and an
	 * object with "code" on error.
	 */
	public static void getNotices(Context context,final int catid, final Handler handler)
	{
		AjaxParams params = new AjaxParams();
		params.put("action", "posts");
		params.put("catid", catid+"");
		
		HttpUtils.getSington(context).post(URL_REGIST, params, new HttpUtils.ResultCallBack()
		{

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {}

			@Override
			public void onStart() {}

			@Override
			public void onSuccess(Object t)
			{
				String jsonStr = t.toString();
				
				if(!TextUtils.isEmpty(jsonStr)){
					JSONObject jo = JSONParser.getJSONObject(jsonStr);
					// An array reply does not parse as an object, so a null jo (or an object
					// without "code") is taken as the list case.
					if(jo==null || !jo.has("code")){
						// Starts as an empty list so a JsonSyntaxException still delivers 618 with
						// zero items instead of null.
						List<News> news = new ArrayList<News>();
						try
						{
							Gson gson = new Gson();
							news = gson.fromJson(t.toString(), new TypeToken<List<News>>(){}.getType());
							for(int i=0;i<news.size();i++){
								News item = news.get(i);
								// Tags each item with the requested catid so the receiver can tell
								// which category a list came from.
								item.setFlag(catid);
							}
						}
						catch (JsonSyntaxException e)
						{
							e.printStackTrace();
						}
						handler.obtainMessage(618,news).sendToTarget();
					}else{
						String msg = JSONParser.getString(jo, "msg");
						handler.obtainMessage(619,msg).sendToTarget();
					}
				}
			}
		});
	}
	
	/**
	 * Fetches one notice's body by id. Every send is null-checked, so a null handler makes this a
	 * fire-and-forget call.
	 */
	public static void getNoticeInfo(Context context,final int catid,String id,final Handler handler)
	{
		AjaxParams params = new AjaxParams();
		params.put("action", "posts");
		params.put("catid", catid+"");
		params.put("id", id);
		
		HttpUtils.getSington(context).post(URL_REGIST, params, new HttpUtils.ResultCallBack()
		{

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if(handler!=null) handler.obtainMessage(621,"获取信息失败!").sendToTarget();
			}

			@Override
			public void onStart() {}

			@Override
			public void onSuccess(Object t)
			{
				String jsonStr = t.toString();
				
				if(!TextUtils.isEmpty(jsonStr)){
					JSONObject jo = JSONParser.getJSONObject(jsonStr);
					// Success here means no "code" key; the body text is then read from "content"
					// and sent as 620.
					if(jo==null || !jo.has("code")){
						String content = JSONParser.getString(jo, "content");
						if(handler!=null) handler.obtainMessage(620,content).sendToTarget();
					}else{
						String msg = JSONParser.getString(jo, "msg");
						if(handler!=null) handler.obtainMessage(621,msg).sendToTarget();
					}
				}else{
					if(handler!=null) handler.obtainMessage(621,"获取信息失败!").sendToTarget();
				}
			}
		});
	}
	
	
	/**
	 * Refreshes the cached profile. It reports only through SPUtils and sends no message.
	 */
	public static void getUserInfo(final Context context)
	{
		AjaxParams params = new AjaxParams();
		params.put("action", "user");
		
		HttpUtils.getSington(context).post(URL_REGIST, params, new HttpUtils.ResultCallBack()
		{

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {}

			@Override
			public void onStart() {}

			@Override
			public void onSuccess(Object t)
			{
				String json = t.toString();
				
				if(!TextUtils.isEmpty(json)){
					JSONObject jo = JSONParser.getJSONObject(json);
					if(jo!=null && jo.has("code")){
						int code = JSONParser.getInt(jo, "code");
						// Code -1 clears login_state, so the stored session is treated as expired;
						// other codes leave storage unchanged.
						if(code==-1){
							SPUtils.put(context, "login_state", false);
						}
					}else{
						// No "code" key means the reply is the profile itself; it is parsed into
						// UserInfo and saved, and a parse error leaves the stored profile as it
						// was.
						UserInfo u = new UserInfo();
						try
						{
							u = new Gson().fromJson(json, new TypeToken<UserInfo>(){}.getType());
							SPUtils.saveUserInfo(context, u);
						}
						catch (JsonSyntaxException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		});
	}
	
	/**
	 * Sends the full editable profile. login, first name, uid and token come from SPUtils and
	 * default to "" when never stored, as before any login.
	 */
	public static void updateUserInfo(final Context context,String phone,String email,String nickname,String description,String user_pass,String age,String sex,String idcard,final Handler handler)
	{
		AjaxParams params = new AjaxParams();
		params.put("action", "updateuser");
		String user_login = (String) SPUtils.get(context, "user_name", "");
		params.put("user_login", user_login);
		params.put("user_phone", phone);
		params.put("user_email", email);
		String user_firstname = (String) SPUtils.get(context, "user_firstname", "");
		
		params.put("user_firstname", user_firstname);
		params.put("nickname", nickname);
		params.put("idcard", idcard);
		params.put("sex", sex);
		params.put("age", age);
		params.put("description", description);
		params.put("user_pass", user_pass);
		String uid = (String) SPUtils.get(context, "my_uid", "");
		String token = (String) SPUtils.get(context, "token", "");
		params.put("uid", uid);
		params.put("token", token);
		HttpUtils.getSington(context).post(URL_UPDATE, params, new HttpUtils.ResultCallBack()
		{

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				handler.obtainMessage(631,"修改失败！").sendToTarget();
			}

			@Override
			public void onStart() {}

			@Override
			public void onSuccess(Object t)
			{
				String json = t.toString();
				
				if(!TextUtils.isEmpty(json)){
					JSONObject jo = JSONParser.getJSONObject(json);
					// Unlike login, this does not check jo for null or for a missing "code" before
					// reading it.
					int code = JSONParser.getInt(jo, "code");
					if(code==0){
						handler.obtainMessage(630).sendToTarget();
					}else{
						String msg = JSONParser.getString(jo, "msg");
						handler.obtainMessage(631,msg).sendToTarget();
					}
				}else{
					handler.obtainMessage(631,"修改失败！").sendToTarget();
				}
			}
		});
	}
	
	/**
	 * Requests an exchange link with no parameters, selected only by the "?duiba" query on
	 * URL_REGIST. On code 0 the "url" field is sent as 634; anything else sends 635 with a fixed
	 * message.
	 */
	public static void duibaLogin(final Context context,final Handler handler)
	{
		AjaxParams params = new AjaxParams();
		
		HttpUtils.getSington(context).post(URL_REGIST+"?duiba", params, new HttpUtils.ResultCallBack()
		{

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				handler.obtainMessage(635,"获取兑换信息错误，请稍后再试！").sendToTarget();
			}

			@Override
			public void onStart() {}

			@Override
			public void onSuccess(Object t)
			{
				String jsoStr = t.toString();
				if(!TextUtils.isEmpty(jsoStr)){
					JSONObject jo = JSONParser.getJSONObject(jsoStr);
					int code = JSONParser.getInt(jo, "code");
					if(code==0){
						String url = JSONParser.getString(jo, "url");
						handler.obtainMessage(634,url).sendToTarget();
					}else{
						handler.obtainMessage(635,"获取兑换信息错误，请稍后再试！").sendToTarget();
					}
				}else{
					handler.obtainMessage(635,"获取兑换信息错误，请稍后再试！").sendToTarget();
				}
			}
		});
	}
	
	/**
	 * Posts fixed userName and password values to the separate addUser endpoint; the reply is
	 * ignored.
	 */
	public static void addUser(Context context)
	{
		AjaxParams params = new AjaxParams();
		params.put("userName", "sampleuser");
		params.put("password", "PASSWORD_PLACEHOLDER");
		
		HttpUtils.getSington(context).post(URL_ADDUSER, params, new HttpUtils.ResultCallBack()
		{

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {}

			@Override
			public void onStart() {}

			@Override
			public void onSuccess(Object t)
			{
				
			}
		});
	}
	
	/**
	 * Concatenates each char's hex code with no padding or separator. For example, "A\n" gives
	 * "41" + "a" = "41a", so output length varies per character. A null s throws
	 * NullPointerException.
	 */
	public static String toHexString(String s)
	{
		String str="";
		for (int i=0;i<s.length();i++)
		{
		int ch = (int)s.charAt(i);
		String hex = Integer.toHexString(ch);
		str = str + hex;
		}
		return str;
	}
	
	
	//获取验证码
	public static void getRegistCode(Context context,String phone,final Handler handler)
	{
		// Asks the server to send a verification code to the phone. 641 means sent, 642 carries
		// the server's msg, and an empty reply sends nothing.
		AjaxParams params = new AjaxParams();
		params.put("action", "check_code");
		params.put("phone", phone);
		
		HttpUtils.getSington(context).post(URL_REGIST, params, new HttpUtils.ResultCallBack()
		{

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				handler.obtainMessage(642).sendToTarget();
			}

			@Override
			public void onStart() {}

			@Override
			public void onSuccess(Object t)
			{
				String jsoStr = t.toString();
				if(!TextUtils.isEmpty(jsoStr)){
					JSONObject jo = JSONParser.getJSONObject(jsoStr);
					int code = JSONParser.getInt(jo, "code");
					if(code==0){
						handler.obtainMessage(641).sendToTarget();
					}else{
						String msg = JSONParser.getString(jo, "msg");
						handler.obtainMessage(642,msg).sendToTarget();
					}
				}
			}
		});
	}
	
	//找回密码
	public static void doFindPwd(Context context,String phone,String code,String pwd,final Handler handler)
	{
		// Resets the password using the phone and the code from getRegistCode. 643 means success
		// and 644 means failure.
		AjaxParams params = new AjaxParams();
		params.put("action", "updateuserpass1");
		params.put("phone", phone);
		params.put("code", code);
		params.put("user_pass", pwd);
		
		HttpUtils.getSington(context).post(URL_REGIST, params, new HttpUtils.ResultCallBack()
		{

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				handler.obtainMessage(644,"找回密码失败，请稍后再试！").sendToTarget();
			}

			@Override
			public void onStart() {}

			@Override
			public void onSuccess(Object t)
			{
				String jsoStr = t.toString();
				if(!TextUtils.isEmpty(jsoStr)){
					JSONObject jo = JSONParser.getJSONObject(jsoStr);
					int code = JSONParser.getInt(jo, "code");
					if(code==0){
						handler.obtainMessage(643).sendToTarget();
					}else{
						String msg = JSONParser.getString(jo, "msg");
						// Falls back to the fixed failure text when the server gives no msg, so
						// 644 always carries a message.
						if(TextUtils.isEmpty(msg)){
							msg = "找回密码失败，请稍后再试！";
						}
						handler.obtainMessage(644,msg).sendToTarget();
					}
				}else{
					handler.obtainMessage(644,"找回密码失败，请稍后再试！").sendToTarget();
				}
			}
		});
	}
}
