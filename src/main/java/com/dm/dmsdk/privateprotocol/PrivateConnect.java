/*
 * Exchanges text requests with a device through the native Msg wrapper. ShortConnect opens its own
 * connection to the short port, does one send and one reply, then closes it. The listing methods
 * use the long port instead: they find page_no and page_total in each reply by text search and
 * resend the request with the next page number until they pass the last page. startLongConnect,
 * getFolderFiles and stopLongConnect must run in that order, because they share msgJNI and
 * client_fd.
 */
package com.dm.dmsdk.privateprotocol;

import android.util.Log;

import com.zenribex.hidisk.jni.Msg;

import java.util.ArrayList;

public class PrivateConnect{
	private static final String TAG = "PrivateConnect";

	Msg msgJNI = null;
	private boolean isRunning = true;
	
	private static final int TIME_OUT = 2000;
	/**
	 * The constructor always overwrites this default.
	 */
	private String mIP = System.getProperty("hidisk.device", "192.168.222.254");
	private int port_long = 8081;
	private int port_short = 8080;
	
	public int client_fd;
	public String mDev_Node;
	
	public PrivateConnect(String url, int portShort,int portLong) {
			if (url!=null && url.length()!=0) {
				url = url.substring(7);
			}
			Log.d("ra_gettestP", "ip"+url);
			mIP =url;
			mDev_Node = null;
			port_short= portShort;
			port_long = portLong;
	}
	
	/**
	 * @Function 长连接初始化
	 */
	public void startLongConnect() {
			msgJNI = new Msg();
			client_fd = msgJNI.inetClientInit(port_long, mIP);
	}
	
	/**
	 * @Function 长连接反初始化
	 */
	public void stopLongConnect() {
		// msgJNI is null here unless startLongConnect or getFolderFiles_autoLC ran first.
		msgJNI.domainClientDeinit(client_fd);
		client_fd = -1;
	}

	public void getFolderFiles(String para){
		// The loop exits only by break, and a wait result of 0 resends the original request.
		while(isRunning){
	    	int retval = msgJNI.waitDataAvailable(client_fd, TIME_OUT);
	    	if(retval == -1){
	    		break;//error
	    	}else if(retval == 0){
			    if (msgJNI.msgSend(client_fd, para, para.length()) >=0) {
				}else {
					break;
				}
			}else{
				String msgReceived = msgJNI.msgReceive(client_fd, TIME_OUT);
				int pageTotal_return  = getPageTotal(msgReceived);
				int pageNo_send = getCurPageNum(msgReceived);
				// For example, a reply with page_no 2 and page_total 3 sends a request for page 3;
				// after page 3, 4 exceeds 3 and the loop ends.
				pageNo_send = pageNo_send+1;
				if (pageNo_send<=pageTotal_return) {
					String newPara_List = getNewPara_List(pageNo_send, para);
					msgJNI.msgSend(client_fd, newPara_List, newPara_List.length());
				}else {
					break;
				}
			}
		}
	}
	
	
	public ArrayList<String> getFolderFiles_autoLC(String para){
		ArrayList<String> resList = new ArrayList<String>();
		//长连接初始化
		msgJNI = new Msg();
		// Replaces the shared msgJNI and client_fd, so any connection opened by startLongConnect
		// is dropped from those fields; the finally block closes this one and sets client_fd to
		// -1.
		client_fd = msgJNI.inetClientInit(port_long, mIP);
		
		try {
		while(isRunning){
	    	int retval = msgJNI.waitDataAvailable(client_fd, TIME_OUT);
	    	if(retval == -1){
	    		break;//error
	    	}else if(retval == 0){
			    if (msgJNI.msgSend(client_fd, para, para.length()) >=0) {
				}else {
					break;
				}
			}else{
				String msgReceived = msgJNI.msgReceive(client_fd, TIME_OUT);
				// A null reply ends the loop before the page parsers run, since they would throw
				// on it.
				if (msgReceived!=null) {
					resList.add(msgReceived);
				} else {
					break;
				}
				int pageTotal_return  = getPageTotal(msgReceived);
				int pageNo_send = getCurPageNum(msgReceived);
				pageNo_send = pageNo_send+1;
				if (pageNo_send<=pageTotal_return) {
					String newPara_List = getNewPara_List(pageNo_send, para);
					msgJNI.msgSend(client_fd, newPara_List, newPara_List.length());
				}else {
					break;
				}
			}
		}
		} finally {
		msgJNI.domainClientDeinit(client_fd);
		client_fd = -1;
		}
		return resList;
	}
	
	/**
	 * @Function 短连接收发数据
	 * @param para 需要传递的命令
	 * @return 接收到的数据，失败时为 null
	 */
	public String ShortConnect(String para){
		String tempRes = null;
		// The local Msg and descriptor shadow the fields and leave any long connection untouched;
		// null is returned if the descriptor is 0 or less, or if the send does not return 0.
		Msg msgJNI;
		msgJNI = new Msg();
		//短连接初始化
		int client_fd = msgJNI.inetClientInit(port_short, mIP);
		if(client_fd <= 0){
		}else{
			int ret = msgJNI.msgSend(client_fd, para, para.length());
			boolean test = false;
			if ((!test) && (ret == 0)) {
				tempRes = msgJNI.msgReceive(client_fd, TIME_OUT);
			}
			msgJNI.domainClientDeinit(client_fd);
		}
		return tempRes;
	}
	
	
	/**
	 * In "page_total": 5, the +3 steps over the closing quote, colon and space to reach the 5, and
	 * the number ends at the next comma; the scan needs exactly this spacing and a following
	 * comma, otherwise it throws or reads the wrong text.
	 */
	private int getPageTotal(String json){//找到总页数
		int preIndex = "page_total".length();
		int numFirstIndex = json.indexOf("page_total")+preIndex+3;
		String afterJson = json.substring(numFirstIndex);
		int numlength = afterJson.indexOf(",");
		int afterNumLastIndex = numFirstIndex+numlength;

		String num = json.substring(numFirstIndex, afterNumLastIndex);
		int res =Integer.valueOf(num); 
		return res;
	}
	
	/**
	 * Uses the same scan as getPageTotal, applied to the page_no key.
	 */
	private int getCurPageNum(String json){//找到当前页码
		int preIndex = "page_no".length();
		int numFirstIndex = json.indexOf("page_no")+preIndex+3;
		String afterJson = json.substring(numFirstIndex);
		int numlength = afterJson.indexOf(",");
		int afterNumLastIndex = numFirstIndex+numlength;

		String num = json.substring(numFirstIndex, afterNumLastIndex);
		int res =Integer.valueOf(num); 
		return res;
	}
	
	private String getNewPara_List(int newPageNo, String json){//list时，搞出新请求指令
		int preIndex = "page_no".length();
		int numFirstIndex = json.indexOf("page_no")+preIndex+3;
		String afterJson = json.substring(numFirstIndex);
		int numlength = afterJson.indexOf(",");
		int afterNumLastIndex = numFirstIndex+numlength;
		// The cut also drops the space after the colon, so "page_no": 1, with newPageNo 2 becomes
		// "page_no":2, and the rest of the request is kept.
		String preJson = json.substring(0, numFirstIndex-1);
		String tailJson = json.substring(afterNumLastIndex);
		String newPageNoStr = String.valueOf(newPageNo);
		String res = preJson+newPageNoStr+tailJson;
		return res;
	}
	
	private String getNewPara_PDisk(String newDevNode, String json){//登录时，获得节点的搞出新请求指令
		int preIndex = "dev_node".length();
		// The +1 skips the value's opening quote and the end index leaves its closing quote in
		// tailJson, so only the text between the quotes is replaced.
		int numFirstIndex = json.indexOf("dev_node")+preIndex+3+1;
		String afterJson = json.substring(numFirstIndex);
		int numlength = afterJson.indexOf(",");
		int afterNumLastIndex = numFirstIndex+numlength-1;
		String preJson = json.substring(0, numFirstIndex);
		String tailJson = json.substring(afterNumLastIndex);
		String newPageNoStr = String.valueOf(newDevNode);
		String res = preJson+newPageNoStr+tailJson;
		return res;
	}
	
	private String getDevNode(String json){//获得enable=true情况下的dev-node
		// Needs the last '{' in the text to come before the first "enable": true; dev_node is then
		// read inside that span as in getNewPara_PDisk.
		json = json.substring(json.lastIndexOf("{"),json.indexOf("\"enable\": true")+"\"enable\": true".length());
		
		int preIndex = "dev_node".length();
		int numFirstIndex = json.indexOf("dev_node")+preIndex+3+1;
		String afterJson = json.substring(numFirstIndex);
		int numlength = afterJson.indexOf(",");
		int afterNumLastIndex = numFirstIndex+numlength-1;
		
		String res= json.substring(numFirstIndex, afterNumLastIndex);
		return res;
	}
	private boolean hasPrivateDisk(String json){
		// Matches this exact text, so "enable": true written with other spacing counts as no
		// match.
		return json.contains("\"enable\": true");
	}

	
	private int getCMD(String json){
		int preIndex = "cmd".length();
		// Takes the first occurrence of the letters cmd anywhere in the text, then reads the
		// number the way getPageTotal does.
		int numFirstIndex = json.indexOf("cmd")+preIndex+3;
		String afterJson = json.substring(numFirstIndex);
		int numlength = afterJson.indexOf(",");
		int afterNumLastIndex = numFirstIndex+numlength;

		String num = json.substring(numFirstIndex, afterNumLastIndex);
		int res =Integer.valueOf(num); 
		return res;
	}
}
