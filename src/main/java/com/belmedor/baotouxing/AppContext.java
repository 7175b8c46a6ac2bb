/*
 * Sets up process-wide services once when the application starts: the speech SDK, the crash
 * handler, the map manager and the push SDK. It records itself as the singleton that getInstance
 * returns, which the map listener and the map error toast use. Its public static fields hold UI
 * and location state that any screen can read or replace. The map listener stores the key check
 * result in m_bKeyRight on that singleton.
 */
package com.belmedor.baotouxing;

import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.map.LocationData;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.iflytek.cloud.SpeechUtility;
import com.belmedor.baotouxing.user.LoginActivity;

public class AppContext extends Application {
	//调试开关
	public final static boolean DEBUG = true;
	/**
	 * Starts true and changes only when the permission callback reports a result.
	 */
	public  boolean m_bKeyRight = true;
    public  BMapManager mBMapManager = null;  
    private static AppContext mInstance = null;
 
    public static TabHost tabhost = null;
    public static RadioButton radioButton = null;
    public static LocationData locData = null;
    public static GeoPoint geoPoint = null;
    public static GeoPoint defaultpoint = new GeoPoint(30280000, 120160000);  
    public static String strAddr = null;
    public static LoginActivity ACT_LOGIN = null;
	@Override
	public void onCreate() {
		super.onCreate();
		//基础服务的初始化
		SpeechUtility.createUtility(AppContext.this, "appid=" +
	              getString(R.string.app_id));//科大讯飞语音识别
		
		CrashHandler crashHandler = CrashHandler.getInstance();  
        crashHandler.init(getApplicationContext()); 	
		// Must be set before initEngineManager, because the failure toast there reaches the
		// context through getInstance and would get null if this ran later.
		mInstance = this;
		initEngineManager(this);		
		JPushInterface.setDebugMode(DEBUG);//设置调试模式
		JPushInterface.init(this);//初始化极光推送SDK
	}
	
	public void initEngineManager(Context context) { 
    // A manager left from an earlier call is reused, but init is called again on it every time.
    if (mBMapManager == null) {  
        mBMapManager = new BMapManager(context);
    }  
  
    if (!mBMapManager.init(new AppContext.MyGeneralListener())) {  
        Toast.makeText(AppContext.getInstance().getApplicationContext(),  
                "BMapManager  初始化错误!", Toast.LENGTH_LONG).show();  
    }  
}  
      
  
public static AppContext getInstance() {  
	return mInstance;  
}

	public static class MyGeneralListener implements MKGeneralListener {		
		@Override  
        public void onGetNetworkState(int iError) {

        }  		
		
		@Override  
        public void onGetPermissionState(int iError) {
			//非零值表示key验证未通过
			Log.e("map", "LLL"+iError);
			if (iError != 0) {				
				//授权Key错误：
				
				AppContext.getInstance().m_bKeyRight = false;
			}else{
				
				// A zero code sets the flag back to true, so a later successful check clears an
				// earlier failure.
				AppContext.getInstance().m_bKeyRight = true;
				
				Toast.makeText(AppContext.getInstance().getApplicationContext(), 
						"key认证成功", Toast.LENGTH_LONG).show();
			}
		}
	}

}
