/*
 * Hosts the home screen as a four-tab container, where the footer radio group and a broadcast
 * receiver both switch tabs and show or hide the header and banner area. onCreate first sets up
 * the shared image loader and registers the tab and full-screen receiver. It then calls openAlarms
 * and starts the get-off alarm service when a saved entry is switched on. Next it builds the tabs,
 * starts periodic location updates that are published into static AppContext fields, asks the
 * server for a newer version, and registers a push-message receiver. onDestroy unregisters both
 * receivers and stops location updates, while onResume and onPause keep the static isForeground
 * flag current.
 */
package com.belmedor.baotouxing.activity;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.donews.view.BannerView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.belmedor.baotouxing.AppContext;
import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.base.ActivityStackControlUtil;
import com.belmedor.baotouxing.base.BaseDialog;
import com.belmedor.baotouxing.info.AlarmGetoffInfo;
import com.belmedor.baotouxing.info.UpdateInfo;
import com.belmedor.baotouxing.service.AlarmGetoffService;
import com.belmedor.baotouxing.service.AlarmGetonService;
import com.belmedor.baotouxing.user.LoginActivity;
import com.belmedor.baotouxing.user.PcenterActivity;
import com.belmedor.baotouxing.util.AppUtil;
import com.belmedor.baotouxing.util.Constants;
import com.belmedor.baotouxing.util.HttpUtils;
import com.belmedor.baotouxing.util.NetUtils;
import com.belmedor.baotouxing.util.ServerURL;
import com.belmedor.baotouxing.util.URLUtils;
import com.belmedor.baotouxing.util.UserUtils;
import com.belmedor.baotouxing.view.AbSlidingPlayView;

import net.tsz.afinal.FinalDb;

/**
 * 首页
 */
@SuppressLint("NewApi")
public class MainActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener  {

	/**
	 * Used by the receiver and onCheckedChanged to switch tabs; set to null in onDestroy.
	 */
	private TabHost tabhost = null;
	private RadioGroup radioGroup;
	private Context context;
    private ImageLoader imageLoader;
    private LocationClient mLocClient;
    /**
     * Header bar, hidden on the recommend tab (index 3) and while the full-screen broadcast is on.
     */
    private LinearLayout header;
    private AppContext app;
    /**
     * Banner container, assigned in initSlidingPlayView; it is visible on tabs 0 to 2 and gone on
     * tab 3.
     */
    private LinearLayout slidingPlayViewLayout;
    private AbSlidingPlayView mSlidingPlayView;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        
        ActivityStackControlUtil.getActivityStackControlUtil().addActivity(this);
		
		context = MainActivity.this;
		
		// Image loader settings: a frequency-limited memory cache of 2 * 1024 * 1024 = 2,097,152
		// bytes, a 50 MB disk cache, three loading threads, newest requests first (LIFO), and 5 s
		// connect and 30 s read timeouts. Images held in memory are capped at 720x1280, and only
		// one size of each image is cached.
		ImageLoaderConfiguration config=new ImageLoaderConfiguration.Builder(context)
        .defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build())
        .memoryCacheExtraOptions(720, 1280)
	        .threadPoolSize(3)
	        .threadPriority(3)
	        .denyCacheImageMultipleSizesInMemory()
	        .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))        
	        .memoryCacheSize(2 * 1024 * 1024)   
	        .diskCacheSize(50 * 1024 * 1024)  
	        .tasksProcessingOrder(QueueProcessingType.LIFO)
	        .imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000))
	        .writeDebugLogs()
	        .build();
        // ImageLoader is a process-wide singleton; it is initialized here, before any tab is
        // created, so tab screens find it ready.
        imageLoader=ImageLoader.getInstance();
        imageLoader.init(config);
        
        //注册实时更新系统广播
        IntentFilter filter = new IntentFilter();
        // One receiver handles three actions: a tab switch that carries a currenttab extra, and
        // full-screen on and off. The matching unregisterReceiver is in onDestroy.
        filter.addAction(Constants.mainBroadcast);
        filter.addAction(Constants.mainBroadcastFullScreenOff);
        filter.addAction(Constants.mainBroadcastFullScreenOn);
        registerReceiver(receiver, filter);        
        
        //启动闹铃
		AlarmGetonService.getAlarmManager(context).openAlarms();
        //启动下车报警
		FinalDb finaldb=FinalDb.create(this);
		// Only saved get-off alarms whose alarmSwitch column holds the string 'true' count, and
		// the service starts only when at least one exists.
		java.util.List<AlarmGetoffInfo> allLists = finaldb.findAllByWhere(AlarmGetoffInfo.class,"alarmSwitch = 'true'");
		if(allLists.size()>0){
			context.startService(new Intent(context, AlarmGetoffService.class));
		}
        
        // AppContext holds the map manager plus the static location and tab fields that this
        // activity fills in.
        app = (AppContext)this.getApplication();
        setContentView(R.layout.activity_main);
		
		// The map manager lives on the application object, so it is created and initialized once
		// and then reused if this activity is created again.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
			/**
			 * 如果BMapManager没有初始化则初始化BMapManager
			 */
			app.mBMapManager.init(new AppContext.MyGeneralListener());
		}
		
		ImageView iv_pcenter = (ImageView) findViewById(R.id.iv_pcenter);
		header = (LinearLayout) findViewById(R.id.include1);
		iv_pcenter.setOnClickListener(this);
		
		final TextView tv_iswifi = (TextView) findViewById(R.id.tv_iswifi);
		tv_iswifi.setOnClickListener(this);
		// The label reads 包头行 only when connected Wi-Fi reports exactly that SSID; in every other
		// case, including no Wi-Fi at all, it reads 一路畅游.
		if(NetUtils.isWifiConnected(context)){
			if("包头行".equals(NetUtils.getConnectWifiSsid(context))){
				tv_iswifi.setText("包头行");
			}else {
				tv_iswifi.setText("一路畅游");
			}
		}else {
			tv_iswifi.setText("一路畅游");
		}
		
		
		findViewById(R.id.tv_help).setOnClickListener(this);
		findViewById(R.id.btnSetting).setOnClickListener(this);
		
		

		// Tab indices are fixed by the order of these calls: 0 channel, 1 bus, 2 round, 3
		// recommend. onCheckedChanged and the receiver both switch on these numbers, so adding or
		// reordering tabs means updating both.
		tabhost =(TabHost) findViewById(android.R.id.tabhost);
        tabhost.setup(); 
        tabhost.addTab(tabhost.newTabSpec("channel").setIndicator("channel").setContent(new Intent(this, ChannelActivity.class)));
        tabhost.addTab(tabhost.newTabSpec("bus").setIndicator("bus").setContent(new Intent(this, BusQueryActivity.class)));
        tabhost.addTab(tabhost.newTabSpec("round").setIndicator("round").setContent(new Intent(this, RoundActivity.class)));
        tabhost.addTab(tabhost.newTabSpec("recommend").setIndicator("recommend").setContent(new Intent(this, RecommendActivity.class)));
        
        // The bus query tab (index 1) opens first.
        tabhost.setCurrentTab(1);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        RadioButton main_footbar_bus = (RadioButton) findViewById(R.id.main_footbar_bus);
        radioGroup.setOnCheckedChangeListener(this);
        
        initMap();
        //版本更新检查
		updateCheck();
		
		initSlidingPlayView(); 
		
		// Publishes the tab host and the bus footer button as static AppContext fields.
		AppContext.tabhost = tabhost;
		AppContext.radioButton = main_footbar_bus;
        
    	//注册jpush消息接收
        registerMessageReceiver();
        
        // User info is requested only when logged in; logged-out users skip the call.
        if(UserUtils.isLogin(this)){//检查用户登录状态
			URLUtils.getUserInfo(this);
		}

    }
    
    /**
     * Loads a banner ad into slidingPlayViewLayout, the container that tab switches show or hide.
     */
    private void initSlidingPlayView() {
    	slidingPlayViewLayout = (LinearLayout)findViewById(R.id.slidingPlayViewLayout);
    	BannerView bannerView=new BannerView(this, "tagtic", "YOUR_BANNER_APP_KEY", slidingPlayViewLayout);
		bannerView.loadAD();
	}

	/**
	 * 版本更新检查
	 */
	private void updateCheck() {
		
		// Posts to the update URL with no parameters and parses a non-empty response as UpdateInfo
		// JSON. Malformed JSON or a missing package entry is only printed, and request failures
		// and start events do nothing.
		HttpUtils httpUtils= HttpUtils.getSington(context);
		httpUtils.post(ServerURL.url_update, null, new HttpUtils.ResultCallBack(){

			@Override
			public void onSuccess(Object t) {
				if(!TextUtils.isEmpty(t.toString())){
					try {
						final UpdateInfo updateInfo = new Gson().fromJson(t.toString(), UpdateInfo.class);
						PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
						String versionName = info.versionName;
						// The dialog shows only when AppUtil.compareVersion gives a negative
						// result for the installed versionName against the server version, and the
						// server version does not contain the text nothing.
						if(AppUtil.compareVersion(versionName, updateInfo.getVersion())<0 && !updateInfo.getVersion().contains("nothing")){
							
							showUpdataDialog(updateInfo);
							
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				
			}

			@Override
			public void onStart() {
				
			}
		});
		
	}
	
	/**
	 * Confirm dismisses the dialog and opens the server-supplied link with ACTION_VIEW, leaving
	 * the download to whatever app handles that link; cancel only dismisses.
	 */
	protected void showUpdataDialog(final UpdateInfo updateInfo) {
		BaseDialog.getDialog(context, "版本升级", updateInfo.getDescription(),
				"确定", new DialogInterface.OnClickListener() {
					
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

	/**
	 * For the tab action, currenttab (default 0) selects the tab and checks the matching footer
	 * button, which also fires onCheckedChanged with the same index. A value outside 0 to 3 still
	 * reaches setCurrentTab but changes no button or visibility. Full-screen on hides the header
	 * and footer and off shows them again; the banner is left as it is in both cases.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if(intent.getAction().equals(Constants.mainBroadcast)){
				int currenttab = intent.getIntExtra("currenttab", 0);
				tabhost.setCurrentTab(currenttab);
				
				switch (currenttab) {
				case 0:
					radioGroup.check(R.id.main_footbar_channel);
					header.setVisibility(View.VISIBLE);
					slidingPlayViewLayout.setVisibility(View.VISIBLE);
					break;
				case 1:
					radioGroup.check(R.id.main_footbar_bus);
					header.setVisibility(View.VISIBLE);
					slidingPlayViewLayout.setVisibility(View.VISIBLE);
					break;
				case 2:
					radioGroup.check(R.id.main_footbar_around);
					header.setVisibility(View.VISIBLE);
					slidingPlayViewLayout.setVisibility(View.VISIBLE);
					break;
				case 3:
					radioGroup.check(R.id.main_footbar_recommend);
					header.setVisibility(View.GONE);
					slidingPlayViewLayout.setVisibility(View.GONE);
					break;

				default:
					break;
				}
			}else if(intent.getAction().equals(Constants.mainBroadcastFullScreenOn)){
				header.setVisibility(View.GONE);
				radioGroup.setVisibility(View.GONE);
			}else if(intent.getAction().equals(Constants.mainBroadcastFullScreenOff)){
				header.setVisibility(View.VISIBLE);
				radioGroup.setVisibility(View.VISIBLE);
			}

		}
	};
	
	
	
	/**
	 * Starts location with GPS on, bd09ll coordinates and a 10000 ms scan span, so fixes reach
	 * myListener about every 10 seconds. requestLocation asks for one right away instead of
	 * waiting for the first interval. The client is stopped in onDestroy.
	 */
	private void initMap() {
		
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(10000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		mLocClient.requestLocation();
		
	}
	
	/**
	 * 定位SDK监听函数
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Each fix is copied into a LocationData and a GeoPoint stored in static AppContext fields,
	 * and a null fix keeps the previous values. GeoPoint takes whole microdegrees, so a longitude
	 * of 110.25 becomes (int)(110.25 * 1e6) = 110250000; the cast drops any digits past the sixth
	 * decimal.
	 */
	public class MyLocationListenner implements BDLocationListener {
		
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			} else {
				LocationData locData = new LocationData();
				locData.latitude = location.getLatitude();
				locData.longitude = location.getLongitude();
				// 如果不显示定位精度圈，将accuracy赋值为0即可
				locData.accuracy = location.getRadius();
				// 此处可以设置 locData的方向信息, 如果定位 SDK 未返回方向信息，用户可以自己实现罗盘功能添加方向信息。
				locData.direction = location.getDerect();

				GeoPoint ptCenter = new GeoPoint((int) (location.getLatitude() * 1e6), (int) (location.getLongitude() * 1e6));
				
				AppContext.locData = locData;
				AppContext.geoPoint = ptCenter;
			}
			
		}

		/**
		 * Point-of-interest callbacks are ignored.
		 */
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}

	}

	
	/**
	 * Releases what onCreate acquired: the tab receiver, the location client, this activity's
	 * entry in the activity stack, and the push receiver.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();		
		unregisterReceiver(receiver);
		tabhost = null;
		
		if(mSlidingPlayView != null){
			mSlidingPlayView.stopPlay();
		}
		
		if (mLocClient != null) {
			mLocClient.stop();
		}
		
		ActivityStackControlUtil.getActivityStackControlUtil().finishActivity(this);
		
    	//注销push消息接收
        unregisterReceiver(mMessageReceiver);
		
	}
	
	/**
	 * Maps each footer button to its tab index. Only recommend hides the header and banner; the
	 * other three buttons show them again, and unknown ids do nothing.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		switch (checkedId) {
		case R.id.main_footbar_channel:
			tabhost.setCurrentTab(0);
			header.setVisibility(View.VISIBLE);
			slidingPlayViewLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.main_footbar_bus:
			tabhost.setCurrentTab(1);
			header.setVisibility(View.VISIBLE);
			slidingPlayViewLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.main_footbar_around:
			tabhost.setCurrentTab(2);
			header.setVisibility(View.VISIBLE);
			slidingPlayViewLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.main_footbar_recommend:
			tabhost.setCurrentTab(3);
			header.setVisibility(View.GONE);
			slidingPlayViewLayout.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		
	}

	/**
	 * Handles header clicks for help, settings and the personal center. The Wi-Fi label opens a
	 * connect-to-Wi-Fi web page when logged in and the login screen otherwise.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_help:
			startActivity(new Intent(context, HelpActivity.class));
			break;
		case R.id.btnSetting:
			startActivity(new Intent(context, SettingActivity.class));
			break;
		case R.id.tv_iswifi:
			if(UserUtils.isLogin(this)){					
				Intent intent = new Intent(this, WebActivity.class);
				intent.putExtra("url", "http://192.168.1.1:9080/admin/templateManage/templateManage!toPreview.action?tmUuidCurr=ff8080815233743701560b51c4e80068&tmUuidFrom=ff8080815233743701560b51c4e80068&webportalId=undefined");
				intent.putExtra("title", "连接WiFi");
				startActivity(intent);
			}else {
				
				startActivity(new Intent(this, LoginActivity.class));
				
			}
			break;
		case R.id.iv_pcenter:
			startActivity(new Intent(context, PcenterActivity.class));
			break;

		default:
			break;
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// isForeground is true only between onResume and onPause, and JPush is told about the same
		// lifecycle steps.
		isForeground = true;
		JPushInterface.onResume(this);		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
		JPushInterface.onPause(this);
	}
	
	/**
	 * Jpush 
	 */
	
	public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    
    /**
     * Static and public, so it is shared by every instance and readable from other classes.
     */
    public static boolean isForeground = false;
    
    private MessageReceiver mMessageReceiver;
	/**
	 * Custom action for push messages; registerMessageReceiver listens for it at system-high
	 * priority.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.belmedor.baotouxing.MESSAGE_RECEIVED_ACTION";
    
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }
	
    /**
     * Reads the message and the optional extras from a matching broadcast into a text summary,
     * adding the extras line only when extras is non-empty.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append("message : " + messge + "\n");
                if (!TextUtils.isEmpty(extras)) {
                	showMsg.append("extras : " + extras + "\n");
                }
            }
        }
    }
	
}
