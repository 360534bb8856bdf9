/*
 * Performs file operations on a remote device over one of two transports chosen when the object is
 * built: with WEBDAV_CGI calls go to a Sardine WebDAV client, and with any other protocol a
 * PrivateConnect carries JSON requests made by JsonBuilder and read by JsonParser. Each operation
 * builds its target by putting the stored IP string in front of the given path, so for WebDAV that
 * joined string is the full URL Sardine receives. Only list and listDisk use the private
 * transport; the other operations do nothing there and return true or null.
 */
package com.dm.dmsdk;

import com.dm.dmsdk.DMSDKManager.ProtocolStatus;
import com.dm.dmsdk.model.FW_Resource;
import com.dm.dmsdk.pri.json.JsonBuilder;
import com.dm.dmsdk.pri.json.JsonParser;
import com.dm.dmsdk.privateprotocol.PrivateConnect;

import de.ralrenor.sardine.DavResource;
import de.ralrenor.sardine.Sardine;
import de.ralrenor.sardine.SardineFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class File_Commu {

	private static volatile File_Commu instance = null;
	/**
	 * Per instance, so each instance keeps the address, ports and protocol it was
	 * constructed with.
	 */
	private String mIP = null;
	private int mShortPort = 0;
	private int mLongPort = 0;
	
	private ProtocolStatus mProtocolStatus = null;//协议样式
	
	//CGI_Webdav
	private Sardine wc_sardine = null;
	
    //Private
    private PrivateConnect privateConnect;

    private JsonParser jsonParser;
    private JsonBuilder jsonBuilder;

	/**
	 * Only one transport's objects are created; the other stays null, so every method checks
	 * mProtocolStatus before touching them.
	 */
	private File_Commu(
			String ip, int shortPort, int longPort, ProtocolStatus protocol) {
		mProtocolStatus = protocol;
		mIP = ip;
		mShortPort = shortPort;
		mLongPort = longPort;
		// Any protocol other than WEBDAV_CGI, including null, takes the private branch.
		if(mProtocolStatus == ProtocolStatus.WEBDAV_CGI) {
			wc_sardine = SardineFactory.begin();
		}else {
			privateConnect = new PrivateConnect(mIP, mShortPort, mLongPort);
			jsonParser = new JsonParser();
			jsonBuilder = new JsonBuilder();
		}
	}

	static File_Commu getInstance(
			String ip, int shortPort, int longPort, ProtocolStatus protocol) throws IOException {
		// A fresh object is built on every call, so two callers with the same address share no
		// client or connection.
		return new File_Commu(ip, shortPort, longPort, protocol);
	}
	
	/*
	 * 返回该url代表的file或folder是否已存在
	 */
	public boolean exists(String url) throws IOException {
		// Starting at true means that under the private protocol every path is reported as
		// existing.
		boolean exists = true;
		if(mProtocolStatus == ProtocolStatus.WEBDAV_CGI) {
			url = mIP + url;
			exists = this.wc_sardine.exists(url);
		}
		return exists;
	}

	/* 列出该文件夹内的文件（夹）：地址、名称、内容长度（仅文件）、创建日期、上次编辑日期
	 * 异常：IOException
	 */
	public List<FW_Resource> list(String url) throws IOException {
		List<FW_Resource> res = null;
		
		// The prefix is added before branching, so the private JSON request also carries the
		// IP-prefixed path.
		url = mIP + url;
		Object result = null;
		if(mProtocolStatus == ProtocolStatus.WEBDAV_CGI) {
			List<DavResource> resourceList = this.wc_sardine.list(url);
			// When Sardine returns null, res stays null, so the caller gets null rather than an
			// empty list.
			if(resourceList != null){
	            res = new ArrayList<FW_Resource>();
	            for (DavResource r : resourceList) {
	            	// Argument order is creation date, modified date, directory flag, name,
	            	// content length, path.
	            	FW_Resource fwr = new FW_Resource(
	            			r.getCreation(), r.getModified(), r.isDirectory(), r.getName(), r.getContentLength(), r.getPath());
	                res.add(fwr);
	            }
	        }
			result = res;
		}else {
			//建立json
            String jsonRequest = jsonBuilder.build_File_ListFolder(url);
            //向服务器获取回显的json
    		ArrayList<String> jsonResponses = privateConnect.getFolderFiles_autoLC(jsonRequest);
            //解析json
            List<FW_Resource> folderList = jsonParser.parse_File_FolderList(jsonResponses);
            result = folderList;
		}
        return (List<FW_Resource>)result;
	}
	
	/** 获取硬盘信息
	 * @param url
	 * @return
	 */
	public List<FW_Resource> listDisk(String url){
		url = mIP + url;
		List<FW_Resource> list = null;
		// Under WEBDAV_CGI nothing is sent and null is returned.
		if(mProtocolStatus != ProtocolStatus.WEBDAV_CGI) {
			//建立json
            String jsonRequest = jsonBuilder.build_File_GetDiskFiles(url);
            //向服务器获取回显的json
    		ArrayList<String> jsonResponses = privateConnect.getFolderFiles_autoLC(jsonRequest);
            //解析json
            List<FW_Resource> res = jsonParser.parse_File_FolderList(jsonResponses);
            list = res;
		}
		return list;
	}
	
	/*
	 * 上传文件到url文件夹内
	 */
	public void upload(String url, InputStream dataStream) throws IOException {
		// Under the private protocol the stream is never read here, so closing it is left to the
		// caller.
		if(mProtocolStatus == ProtocolStatus.WEBDAV_CGI) {
			url = mIP + url;
			this.wc_sardine.put(url, dataStream);
		}
	}
	
	/*
	 * 删除该url的文件或空文件夹
	 */
	public void delete(String url) throws IOException {
		if(mProtocolStatus == ProtocolStatus.WEBDAV_CGI) {
			url = mIP + url;
			this.wc_sardine.delete(url);
		}
	}	
	
	/*
	 * 重命名
	 */
	public void rename(String sourceUrl, String destinationUrl) throws IOException {
		if(mProtocolStatus == ProtocolStatus.WEBDAV_CGI) {
			sourceUrl = mIP + sourceUrl;
			// Both paths get the same prefix, so the move stays on one device.
			destinationUrl = mIP + destinationUrl;
			this.wc_sardine.move(sourceUrl, destinationUrl);
		}
	}
	
	/*
	 * 创建空文件夹
	 */
	public void createDirectory(String url) throws IOException {
		if(mProtocolStatus == ProtocolStatus.WEBDAV_CGI) {
			url = mIP + url;
			this.wc_sardine.createDirectory(url);
		}
	}
	
	public String lock(String url) throws IOException {
		// Stays null under the private protocol; under WebDAV the returned token is what unlock
		// expects.
		String token = null;
		if(mProtocolStatus == ProtocolStatus.WEBDAV_CGI) {
			url = mIP + url;
			token = this.wc_sardine.lock(url);
		}
		return token;
	}
	
	public InputStream download(String url) throws IOException {
		// Callers must check for null, which the private protocol always yields.
		InputStream inputStream = null;
		if(mProtocolStatus == ProtocolStatus.WEBDAV_CGI) {
			url = mIP + url;
			inputStream = this.wc_sardine.get(url);
		}
		return inputStream;
	}
	
	public void unlock(String url, String token) throws IOException {
		if(mProtocolStatus == ProtocolStatus.WEBDAV_CGI) {
			url = mIP + url;
			this.wc_sardine.unlock(url, token);
		}
	}
}
