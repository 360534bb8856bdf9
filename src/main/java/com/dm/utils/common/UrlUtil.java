/*
 * URL and path helpers: trimming a path to its parent, converting links to and from the thunder
 * scheme, and percent-encoding or decoding through HttpUtils.
 */
package com.dm.utils.common;

import com.dm.utils.java.utils.HttpUtils;

/**
 * URL及路径相关操作类
 */
public class UrlUtil {
	/**
	 * 路径 - 若是文件夹，返回父文件夹；若是文件，返回所在文件夹
	 */
	public static String pathParent(String url){
		String path = url;
		// Only one trailing slash is removed before the parent lookup.
		if(url.endsWith("/")){
			path = url.substring(0, url.length()-1);
		}
	    return FileUtil.getFileParentAbsolutePath(path);
	}
	
	/**
	 * 将普通格式的url转化为thunder格式的URL
	 */
	public static String formatUrlToThunder(String url){
		// The AA and ZZ markers wrap the URL before Base64, using the platform default charset.
		String urlStr="AA"+url+"ZZ";
        String encodeStr=Base64Util.encode(urlStr.getBytes());
        String ThunderUrl = "thunder://"+encodeStr;
        return ThunderUrl;
	}

	/**
	 * 将thunder格式的URL转化为普通格式的url
	 */
	public static String getNormalUrlFromThunder(String thunderUrl){
		//	thunder://xxxx
		String head="thunder://";
		int urlIndex=thunderUrl.indexOf(head);
		String decodeStr=Base64Util.decode(thunderUrl.substring(urlIndex+head.length()),"UTF-8");
		//解码之后的格式： AA【普通url】ZZ
		int beginIndex=decodeStr.indexOf("AA");
		// lastIndexOf keeps any "ZZ" inside the URL itself, stopping only at the final marker.
		int endIndex=decodeStr.lastIndexOf("ZZ");
		String normalUrl=decodeStr.substring(beginIndex+"AA".length(), endIndex);
		return normalUrl;
	}

	/**
	 * 编码url地址
	 */
	public static String encodeUrl(String url){
		return url.startsWith("http://") ? HttpUtils.encodeUrl(url) : url.startsWith("/") ? HttpUtils.encodeUrl("file://" + url) : null;
	}
	
	/**
	 * 解码url地址
	 */
	public static String decode(String url){
		return HttpUtils.decodeUrl(url);
	}
}
