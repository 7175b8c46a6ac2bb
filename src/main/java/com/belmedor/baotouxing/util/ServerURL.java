/*
 * Shared endpoint addresses for the app's network calls, held in public static fields. Most are
 * the base address in IP joined to a fixed path, and the static initializers build them once, when
 * the class loads, from the starting IP. Assigning IP later leaves those strings unchanged until
 * setUrls runs; it rebuilds each one from IP as it stands then. The two map-service addresses use
 * their own fixed host and do not change with IP. getChangXing adds a time value to the bus-image
 * address for each call.
 */
package com.belmedor.baotouxing.util;

import java.util.Date;

/**
 * Any class can overwrite these fields directly, so code that has already read an address keeps
 * the old string after setUrls runs.
 */
public class ServerURL{

	/**
	 * 地图
	 */
	public static final String IP_MAP="http://map.transit.example:10521/iserver/services";
	
	/**
	 * 接口IP
	 */
	public static String IP = "http://www.citybus.example";
	
	/**
	 * 提交修改版本信息
	 */
	public static String url_update = IP + "/WifiMobileLbs/lbs/portal!getApp.action";

	/**
	 * 频道
	 */
	public static String url_pindao = IP + "/WifiMobileLbs/lbs/portal!toChannel.action";
	
	/**
	 * 推荐
	 */
	public static String url_tuijian = IP + "/WifiMobileLbs/lbs/portal!toRecommend.action";
	

	/**
	 * 公交图片地址
	 */
	public static String url_changxing = IP + "/tmlbs/bus.png?";
	
	/**
	 * 闹铃
	 */
	public static String url_naoling = IP + "/WifiBusInterface/transfer/bus!getBusCome.action";
	
	/**
	 * 获取舒适路线
	 */
	public static String url_getComfortLine = IP + "/WifiBusInterface/transfer/line!getComfortLine.action";
	
	/**
	 * 模糊查询线路
	 */
	public static String url_getLineLike =IP + "/WifiBusInterface/transfer/line!getLineLike.action";
	
	
	/**
	 * 模糊查询站点
	 */
	public static String url_getStationLike =IP + "/WifiBusInterface/transfer/station!getStationLike.action";
	
	/**
	 * 模糊查询更多站点
	 */
	public static String url_getStationLikeMore =IP + "/WifiBusInterface/transfer/station!getStationLikeMore.action";
	
	/**
	 * 根据中心点获取附近线路
	 */
	public static String url_getNearLine =IP +"/WifiBusInterface/transfer/line!getNearLine.action";
	
	
	/**
	 * 根据中心点获取附近站点
	 */
	public static String url_getNearStation =IP +"/WifiBusInterface/transfer/station!getNearStation.action";
	
	/**
	 * 获取线路Id从start到end
	 */
	public static String url_getLineAll = IP+"/WifiBusInterface/transfer/line!getLineAll.action";
	
	
	/**
	 * 获取线路属性根据lineId
	 */
	public static String url_getLine = IP+"/WifiBusInterface/transfer/line!getLine.action";
	
	
	/**
	 * 获取公交车来车时间
	 */
	public static String url_getBusWaiting = IP+"/WifiBusInterface/transfer/bus!getBusWaiting.action";
	
	/**
	 * 获取出发地，目的地的外环信息
	 */
	public static String url_getAway = IP+"/WifiBusInterface/transfer/line!getAway.action";
	
	/**
	 * 换乘
	 */
	public static String url_queryBusTransfer = IP+"/WifiBusInterface/transfer/bus!queryBusTransfer.action";
	
	/**
	 * 意见反馈
	 */
	public static String url_feedBack = IP+"/WifiBusInterface/transfer/guest!sendMsg.action";
	
	/**
	 * 引导页图片
	 */
	public static String url_loadImage = IP+"/WifiMobileLbs/lbs/portal!getImages.action?type=1";
	
	/**
	 * 业务介绍页面
	 */
	public static String url_nameCardImage = IP+"/WifiMobileLbs/lbs/portal!getImages.action?type=2";
	
	/**
	 * 广告页
	 */
	public static String url_adImage = IP+"/WifiMobileLbs/lbs/portal!getImages.action?type=3";
	
	/**
	 * Top5新闻
	 */
	public static String url_getTopFiveNews = IP+"/WifiMobileLbs/lbs/portal!top5Notice.action";
	
	/**
	 * 新闻列表
	 */
	public static String url_newsList = IP + "/WifiMobileLbs/lbs/portal!toNewsList.action";
	
	/**
	 * 线路换乘
	 */
	public static String url_transfer = "http://map.transit.example:10521/iserver/services/traffictransferanalyst-TM150200/restjsr/traffictransferanalyst/transferNetwork-TM150200";
	
	/**
	 * POI查询
	 */
	public static String url_getpoilike ="http://map.transit.example:10521/iserver/services/data-TrafficAnalystPOI/rest/data";
	
	/**
	 * 返回带时间戳的公交图片地址
	 */
	public static String getChangXing(){
		// url_changxing ends in "?", so the current time in milliseconds becomes the query string.
		// For example, a time of 1234567890123 gives bus.png?1234567890123. Calls in different
		// milliseconds therefore return different URLs for the same image path.
		return url_changxing + new Date().getTime(); 
	}
	
	/**
	 * 设置接口IP
	 * @param ip
	 */
	public static void setUrls(String ip){
		// Each address is rebuilt from the static IP field as it stands now, so IP has to be
		// assigned first. If it isn't, every address comes out the same as before.
		url_update = IP+ "/WifiMobileLbs/lbs/portal!getApp.action";
		url_pindao = IP + "/WifiMobileLbs/lbs/portal!toChannel.action";
		url_tuijian = IP + "/WifiMobileLbs/lbs/portal!toRecommend.action";
		// The trailing "?" is needed because getChangXing appends the time value directly after
		// it.
		url_changxing = IP+"/tmlbs/bus.png?";
		url_naoling = IP+"/WifiBusInterface/transfer/bus!getBusCome.action";
		url_getComfortLine =IP+"/WifiBusInterface/transfer/line!getComfortLine.action";
		url_getLineLike =IP+"/WifiBusInterface/transfer/line!getLineLike.action";
		url_getStationLike =IP+"/WifiBusInterface/transfer/station!getStationLike.action";
		url_getStationLikeMore =IP+"/WifiBusInterface/transfer/station!getStationLikeMore.action";
		url_getNearLine =IP+"/WifiBusInterface/transfer/line!getNearLine.action";
		url_getNearStation =IP+"/WifiBusInterface/transfer/station!getNearStation.action";
		url_getLineAll =IP+"/WifiBusInterface/transfer/line!getLineAll.action";
		url_getLine =IP+"/WifiBusInterface/transfer/line!getLine.action";
		url_getBusWaiting =IP+"/WifiBusInterface/transfer/bus!getBusWaiting.action";
		url_getAway =IP+"/WifiBusInterface/transfer/line!getAway.action";
		url_queryBusTransfer =IP+"/WifiBusInterface/transfer/bus!queryBusTransfer.action";
		url_feedBack =IP+"/WifiBusInterface/transfer/guest!sendMsg.action";
		// These three share one action and differ only in the type parameter, values 1 to 3,
		// matching the static fields declared above.
		url_loadImage =IP+"/WifiMobileLbs/lbs/portal!getImages.action?type=1";
		url_nameCardImage =IP+"/WifiMobileLbs/lbs/portal!getImages.action?type=2";
		url_adImage = IP+"/WifiMobileLbs/lbs/portal!getImages.action?type=3";
		url_getTopFiveNews = IP+"/WifiMobileLbs/lbs/portal!top5Notice.action";
		url_newsList = IP+"/WifiMobileLbs/lbs/portal!toNewsList.action";
		
		 // The map-service addresses are reset to the same fixed strings as in their declarations,
		 // so changing IP never moves them.
		 url_transfer = "http://map.transit.example:10521/iserver/services/traffictransferanalyst-TM150200/restjsr/traffictransferanalyst/transferNetwork-TM150200";
		
		url_getpoilike="http://map.transit.example:10521/iserver/services/data-TrafficAnalystPOI/rest/data";
			
	}


}
