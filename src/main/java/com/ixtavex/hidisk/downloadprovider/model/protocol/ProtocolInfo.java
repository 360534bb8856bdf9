/*
 * Gathers the HTTP endpoints the app calls, integer codes for request actions and recognition
 * results, and two helpers. Many endpoints end with "?" or "key=", so parameters are added by
 * plain string concatenation. commonParam supplies the device and build parameters shared by
 * requests, and isProtocolBaseError classifies a returned error code.
 */
package com.ixtavex.hidisk.downloadprovider.model.protocol;

import com.ixtavex.hidisk.BrothersApplication;
import com.ixtavex.hidisk.downloadprovider.androidutil.AndroidConfig;

public class ProtocolInfo {
	/**
	 * These hosts have no trailing query mark, so they serve either as complete resources or as
	 * bases for further path text.
	 */
	public static final String PROTOCOL_HOST_RECOMMEND = "http://m.assistant.example/"; // 运营推荐、运营动态
	public static final String PROTOCOL_HOST_FEEDBACK = "http://feedback.service.example/accordServer";  // 问题反馈
	public static final String PROTOCOL_HOST_SNIFF = "http://site.service.example/get_web_site";  // 网站、视频嗅探
	/**
	 * Holds the same URL as PROTOCOL_HOST_SNIFF.
	 */
	public static final String PROTOCOL_HOST_SNIFF_TEST = "http://site.service.example/get_web_site";  // 网站、视频嗅探
	public static final String PROTOCOL_HOST_RECOMMEND_APKS = "http://m.assistant.example/topic_xml_v1/siteapk/apk.js";
	public static final String PROTOCOL_HOST_TRANSCODE = "http://m.assistant.example/cgi-bin/TranscodeQuery";

	
	
	
	/**
	 * Each group query URL ends with "?", so a query string such as the one commonParam returns
	 * can follow it directly.
	 */
	public static final String SQUARE_QUERY_URL = "http://resgroup.service.example/querySquareInfo?";//广场信息查询
	public static final String GROUP_DYNAMIC_QUERY_URL = "http://resgroup.service.example/cgi-bin/queryGroupDynamic?";//动态信息查询
	public static final String GROUP_QUERY_URL = "http://resgroup.service.example/cgi-bin/queryGroup?";//群信息查询
	public static final String GROUP_STATUS_QUERY_URL = "http://resgroup.service.example/cgi-bin/queryJoinGroup?";//群加入状态查询
	public static final String GROUP_STATUS_OPERA_URL = "http://resgroup.service.example/cgi-bin/operaGroupStatus?";//群状态操作（关注、取消关注、加入群、退出群）
	public static final String GROUP_LSIT_QUERY_URL = "http://resgroup.service.example/cgi-bin/queryGroupList?";//群列表查询
	public static final String GROUP_RESOURCE_QUERY_URL = "http://resgroup.service.example/cgi-bin/queryGroupResource?";//群推荐资源查询
	public static final String GROUP_RESOURCE_DELETE_URL="http://resgroup.service.example/cgi-bin/delResource?";//群推荐资源删除
	public static final String GROUP_RESOURCE_REPORT_URL="http://resgroup.service.example/cgi-bin/resourceReport?";//群推荐资源举报
	
	/**
	 * The cloud list endpoints use port 8060 and also end with "?".
	 */
	public static final String CLOUD_LIST_INIT_URL="http://cloudlist.service.example:8060/init_list?";//云清单
	public static final String CLOUD_LIST_REQUEST_URL="http://cloudlist.service.example:8060/get_list?";
	public static final String CLOUD_LIST_BATCH_DELETE_URL="http://cloudlist.service.example:8060/batch_delete_record?";
	public static final String CLOUD_LIST_DELETE_URL="http://cloudlist.service.example:8060/delete_record?";
	public static final String CLOUD_LIST_LOGIN_URL="http://cloudlist.service.example:8060/login?";
	
	/**
	 * This URL already carries ver=v2, so any further parameter must start with "&".
	 */
	public static final String PROTOCOL_SEARCH_HOTKEY="http://m.assistant.example/cgi-bin/SearchRank?ver=v2";
	/**
	 * Ends with "key=", so the search text is concatenated directly as the key value.
	 */
	public static final String PROTOCOL_SEARCH_ASSOCIATE="http://m.assistant.example/cgi-bin/search_hint?key=";
	public static final String PROTOCOL_SEARCH = "http://m.assistant.example/v2/search/result.html?key=";
	public static final String PROTOCOL_SEARCH_NEW = "http://m.assistant.example/v2/search/result_v2.html?key=";
	
	public static final String PROTOCOL_HOME_RECOMMEND = "http://m.assistant.example/topic_xml/list/tjzy"; 
	public static final String PROTOCOL_APK_MORE = "http://m.assistant.example/v2/market/recom.html"; 
	public static final String PROTOCOL_HOST_FEEDBACK_GET_REPLAY="http://m.assistant.example/cgi-bin/report_reply";
	public static final String PROTOCOL_HOST_FEEDBACK_REPLY_READED_1="http://tel.assistant.example/cgi-bin/report_reply";
	public static final String PROTOCOL_HOST_FEEDBACK_REPLY_READED_2="http://cnc.assistant.example/cgi-bin/report_reply";
	public static final String PROTOCOL_HOST_ENTER_ADDRESS = "http://m.assistant.example/android_2/main.js";  // 进入页面时获取网址列表
	
	public static final String PROTOCOL_OPENWITH_URL="http://m.assistant.example/topic_xml/recommend/recommend_app_list_2.xml";
	public static final String OPENWITH_FILTER_URL="http://m.assistant.example/topic_xml/recommend/app_filter_file.xml";
	
	
	public static final String PROTOCOL_NETWORKSPEED_CHECK="http://m.assistant.example/speed_test/list.js";
	
	/**
	 * Ends with "/", so request paths are appended to it.
	 */
	public static final String LIXIAN_REQUEST_URL="http://vod.service.example/";
	
	public static final String PROTOCOL_HOST_RECOGNITION="http://ocr.service.example/";
    
	/**
	 * The action codes fall into separate ranges (10000–10012, 11000–11002 and 110000–110001).
	 * Every value in this block is distinct, so a switch over them has no duplicate labels.
	 */
	public static final int DATA_LOADER_PARSE_ERROR=1000;
	public static final int ACTION_QUERY_APP=10000;
	public static final int ACTION_QUERY_APP_AGAIN=10001;
	public static final int ACTION_QUERY_URL_DOWNLOADABLE=10002;
	public static final int ACTION_GET_WEIXIN_DOWNLOAD_URL=10003;
	public static final int ACTION_GET_UPDATE_INFO=10004;
	public static final int ACTION_GET_TABTITLE_INFO=10005;
	public static final int ACTION_GET_HISTORY_WEBSITE=10006;
	public static final int ACTION_GET_RECOMMEND_WEBSITE=10007;
	public static final int ACTION_GET_TRANSCODE_URL=10008;
	public static final int ACTION_GET_SNIFF_INFO=10009;
	public static final int ACTION_GET_IS_IN_BLACK_LIST=10010;
	public static final int ACTION_GET_WEBSITE_HOMEPAGE=10011;
	public static final int ACTION_GET_NETWORKCHECK_URL=10012;
	public static final int ACTION_GET_RECOMMEND_APK_LIST=11002;
	
	public static final int ACTION_GET_HOT_RECOMMEND=110000;
	public static final int ACTION_GET_APK_RECOMMEND=110001;
	public static final int ACTION_GET_XUNLEI_SCAN_CODE_RESULT=11000;
	public static final int ACTION_QUERY_RESOURCE_POSTER_INFO=11001;
	
	/**
	 * These three recognition results also differ from every action code above.
	 */
	public static final int RECOGNITION_INVALID_PIC=99999;
	public static final int RECOGNITION_BASE_ERROR=100000;
	public static final int RECOGNITION_TRY_LATER=100001;
	

	
	/**
	 * Only -1 counts as a base protocol error; any other code, including 0, returns false.
	 */
	public static boolean isProtocolBaseError(int errorCode){
		switch (errorCode) {
			case -1:
				return true;
			default:
				return false;
		}
	}
	/**
	 * Builds "peer_id=…&product_id=…&version=…&userid=…&imei=…" with no leading "?" and no
	 * trailing "&". Callers therefore place it after a "?" and add "&" before any further
	 * parameters.
	 */
	public static String commonParam() {
		StringBuffer param = new StringBuffer();
		
		// Concatenating with "" turns the peer id into text whatever its type.
		String peerid = "" + AndroidConfig.getPeerid();
		String version = AndroidConfig.getVersion(BrothersApplication.sApplication);
		String productid = AndroidConfig.getProductId(BrothersApplication.sApplication);
		String imei = AndroidConfig.getIMEI();
		// The user id is always sent as "0".
		String userid = "0";
		
		param.append("peer_id=").append(peerid).append("&");
		param.append("product_id=").append(productid).append("&");
		param.append("version=").append(version).append("&");
		param.append("userid=").append(userid).append("&");
		param.append("imei=").append(imei);
		
		return  param.toString();
	}
}
