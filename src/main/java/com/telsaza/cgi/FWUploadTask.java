/*
 * Uploads a firmware file to a device as a hand-built multipart HTTP POST over a raw socket, then
 * reads the device's reply. On the success marker it sends a separate form POST with data=reboot
 * and deletes the local file. The AsyncTask runs upLoadFile in the background, and onPostExecute
 * maps its int code to an UpgradeState and ErrorCode for the listener. Upload progress between 33
 * and 66 is reported straight from the worker thread. The socket and its streams are fields so
 * that stopTask, called from another thread, can close them, and the HTTP client and request are
 * shared with stop the same way.
 */
package com.telsaza.cgi;

import android.os.AsyncTask;

import com.telsaza.api.IFWUpgrade.ErrorCode;
import com.telsaza.api.IFWUpgrade.UpgradeState;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * @功能描述 固件升级：以 multipart 方式上传固件文件
 */
public class FWUploadTask extends AsyncTask<Void, Integer, Integer>{
	private static final String TAG = "UploadUpgradeFileTask";
	/**
	 * Result codes of upLoadFile. FAIL stays the result only when an IOException ends the
	 * exchange, and onPostExecute maps any code other than 0, -1 and -2 to ILLEGAL_FW.
	 */
	private static final int FAIL = -1;
	private static final int SUCCESS = 0;
	private static final int LOWPOWER = -2;
	private static final int ILLEGAL_FW = -3;
	
	/**
	 * The upload always connects to port 80, whatever the URL holds. A read blocked for 30 seconds
	 * throws SocketTimeoutException, which ends as FAIL.
	 */
	private static final int DEFAULT_PORT = 80;
	private static final int DEFAULT_TIMEOUT = 30 * 1000;
	
	
	private OnFWUpgradeTaskListener mOnFWUpgradeTaskListener;
	private File mUploadFile;
	private String mFilePath;
	private String uriAPI,Filename;
	/**
	 * Set in upLoadFile and cleared in its finally block or by stopTask, so another thread can
	 * close them while the worker is blocked.
	 */
	private Socket socket;
	private InputStream ins;
	private OutputStream os;
	/**
	 * Stays 0 when the path was not an existing regular file at construction; it is the divisor in
	 * the progress formula.
	 */
	private long mFileSize;
	/**
	 * Created by httpUrlConnectiontest and released by stop, which stopTask also calls.
	 */
	private DefaultHttpClient mDefaultHttpClient;
	private HttpPost httpPost;
	/**
	 * Called from the worker thread during the upload loop, and from the UI thread in
	 * onPostExecute and onCancelled.
	 */
	public interface OnFWUpgradeTaskListener {
		public void onProgresschanaged(UpgradeState state, int progress,ErrorCode errorcode);
	}

	public FWUploadTask(String uriAPI, String filePath, OnFWUpgradeTaskListener listener) {
		this.uriAPI = uriAPI;
		this.mFilePath = filePath;
		this.mOnFWUpgradeTaskListener = listener;
		// Takes the text after the last '/', or the whole path when there is none, since
		// lastIndexOf gives -1 and substring then starts at 0; e.g. "/sdcard/fw.bin" gives
		// "fw.bin".
		Filename = filePath.substring(filePath.lastIndexOf("/")+1);
		mUploadFile = new File(filePath);
		if (mUploadFile.exists() && mUploadFile.isFile()) {
			mFileSize = mUploadFile.length();
		}
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return upLoadFile(uriAPI);
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Unboxes result; 66 matches the top of the range the upload loop reports.
		if (result == SUCCESS) {
				mOnFWUpgradeTaskListener.onProgresschanaged(UpgradeState.SUCCESS, 66, null);	                            
		} else if(result == FAIL){
			//升级失败
			mOnFWUpgradeTaskListener.onProgresschanaged(UpgradeState.FAIL, -1, ErrorCode.DEVICE_DISCONNECT);
		} else if(result == LOWPOWER){
			// 低电量
			mOnFWUpgradeTaskListener.onProgresschanaged(UpgradeState.FAIL, -1, ErrorCode.LOW_POWER);
		} else {
			//非法固件
			mOnFWUpgradeTaskListener.onProgresschanaged(UpgradeState.FAIL, -1, ErrorCode.ILLEGAL_FW);
		}
		
	}

	/**
	 * Runs instead of onPostExecute after cancel, e.g. from stopTask, and reports FAIL with no
	 * error code.
	 */
	@Override
	protected void onCancelled() {
		// 升级取消
		mOnFWUpgradeTaskListener.onProgresschanaged(UpgradeState.FAIL, -1,null);		
	}

	/**
	 * Returns SUCCESS only when the success marker line arrives, LOWPOWER or ILLEGAL_FW from the
	 * reply, and FAIL when an I/O error ends the exchange. The finally block closes every stream
	 * and the socket whichever way it ends.
	 */
	private int upLoadFile(String url) {
		int ret = FAIL;
		String mIP;
		String mPath;
		InputStream mInputFile = null;
		String mReturn = "null";

		try {
			
			String mTemp1 = url.substring(url.indexOf("//")+2);
						
			mIP = mTemp1.substring(0, mTemp1.indexOf("/"));
		
			
			mPath = mTemp1.substring(mTemp1.indexOf("/"));
			
			socket = new Socket(mIP, DEFAULT_PORT);
			socket.setSoTimeout(DEFAULT_TIMEOUT);
			os = socket.getOutputStream();
			ins = socket.getInputStream();
			mInputFile = new FileInputStream(mUploadFile);
			long count_len = 0;
			long total = mUploadFile.length();
			//Set head 1
			long content =  188 + total + Filename.length();
			int digits = String.valueOf(content).length();			
			content += digits;			
			int digits_ = String.valueOf(content).length();
			if(digits != digits_)
				content += 1;
			
			StringBuffer sb_head1 = new StringBuffer();
			sb_head1.append("POST "+ url +" HTTP/1.1\r\n");
			sb_head1.append("Host: "+ mIP + "\r\n");
			sb_head1.append("Connection: keep-alive\r\n");
			sb_head1.append("Content-Length: "+content+"\r\n");
			sb_head1.append("Cache-Control: max-age=0\r\n");
			sb_head1.append("Accept: text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8\r\n");
			sb_head1.append("Origin: http://"+mIP+"\r\n");
			sb_head1.append("User-Agent: Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/36.0.1985.125 Safari/537.36\r\n");
			// The multipart body is delimited by this boundary, so the same text must appear in
			// sb_head2 and sb_Boundary.
			sb_head1.append("Content-Type: multipart/form-data; boundary=----WebKitFormBoundaryeOvqQMuvkKfnagI1\r\n");
			sb_head1.append("Referer: http://"+mIP+"/a_fu.shtml\r\n");
			sb_head1.append("Accept-Encoding: gzip,deflate,sdch\r\n");
			sb_head1.append("Accept-Language: zh-CN,zh;q=0.8\r\n");
			sb_head1.append("Cookie: AUTOSCAN=0\r\n");
			sb_head1.append("\r\n");

			StringBuffer sb_head2 = new StringBuffer();
			sb_head2.append("------WebKitFormBoundaryeOvqQMuvkKfnagI1\r\n");
			sb_head2.append("Content-Disposition: form-data; name=\"fileToUpload\"; filename=\""+Filename+"\"\r\n");
			sb_head2.append("Content-Type: application/octet-stream\r\n");
			sb_head2.append("\r\n");

			// Headers and the part preamble go out before the file body, which is streamed in
			// 1024-byte chunks below.
			os.write(sb_head1.toString().getBytes());
			os.write(sb_head2.toString().getBytes());
			os.flush();

			byte tBuf[] = new byte[1024];
			int len;
			long tmp;
			// Maps the upload onto 33..66. E.g. at half the file, 50/3 is 16 in integer division,
			// giving 49. The listener fires only when this value changes.
			long oldTmp = 33;
			while ((len = mInputFile.read(tBuf)) != -1)
			{
				count_len += len;
				os.write(tBuf, 0, len);	
				tmp = 33 + count_len * 100 / mFileSize / 3;
				if(tmp != oldTmp){
					oldTmp = tmp;
					mOnFWUpgradeTaskListener.onProgresschanaged(UpgradeState.INPROGRESS,
							(int)oldTmp, null);
				}
			}			
			
			StringBuffer sb_Boundary = new StringBuffer();

			// The CRLF ends the file part, and the closing boundary carries a trailing "--".
			sb_Boundary.append("\r\n");
			sb_Boundary.append("------WebKitFormBoundaryeOvqQMuvkKfnagI1--\r\n");

			os.write(sb_Boundary.toString().getBytes());
			os.flush();
			InputStreamReader isr = new InputStreamReader(ins);
			BufferedReader br = new BufferedReader(isr);
			// This first line is the HTTP status line and is not checked; only the lines after it
			// are searched for markers.
			String str1 = br.readLine();
			int i = 0;
			if(str1 != null)
			{
				// 最多再读 8 行，查找设备返回的结果标记
				do
				{
					mReturn = br.readLine();
					if (mReturn != null)
					{
						// A non-marker line increments i and continues to the while test, which
						// loops again. A marker line, or the line read once i has reached 8,
						// breaks out. So up to nine lines after the status line are read, mReturn
						// holds the last one, and end of stream leaves it null.
						if (i != 8 && !(mReturn.equals("nidaye")) && !(mReturn.equals("lowpower")))
						{
							i++;
							continue;
						}
					} else {						
						break;
					}
					break;
				}while(!mReturn.equals("nidaye"));
			}
		
			 // mReturn keeps its initial "null" text when no status line came, so that case, a
			 // null and any unmatched line all fall through to ILLEGAL_FW.
			 if("nidaye".equals(mReturn)) {
					// The return value is ignored, so the result is SUCCESS even if this reboot
					// POST fails.
					httpUrlConnectiontest(mIP, "reboot");
					
					os.flush();
					// The local firmware file is deleted only on success.
					if (mUploadFile.exists() && mUploadFile.isFile()) {
						mUploadFile.delete();
					}
					ret = SUCCESS;
				} else if ("lowpower".equals(mReturn)) {
					ret = LOWPOWER;
				} else {
					ret = ILLEGAL_FW;
				}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			// A failed close is ignored so the remaining resources still get closed. The fields
			// are nulled so stopTask skips the ones already closed.
			if(mInputFile != null){
				try {
					mInputFile.close();
				} catch (IOException e) {
				}
			}
			
			if(os != null){
				try {
					os.close();
					os = null;
				} catch (IOException e) {
				}
			}
			if(ins != null){
				try {
					ins.close();
					ins = null;
				} catch (IOException e) {
				}
			}
			if(socket != null){
				try {
					socket.close();
					socket = null;
				} catch (IOException e) {
				}
			}
		}
		
		return ret;
	}
	
	/*****************************************************************************
	 * 发送一次HTTP请求,并获取HTTP服务器返回的xml数据字符串
	 * ***************************************************************************
	 * 
	 * @param ip
	 * @param xmlVal
	 * @return String 失败为null, 成功是服务器返回的字符串
	 */
	public String httpUrlConnectiontest(String ip, String xmlVal){
		// Returns the body on 200, the text "503" on 503, and null for any other status or any
		// exception. With the 100 ms read timeout, a slow reply ends as an exception and null.
		String result=null; // 定义返回值
		// 记住:确保IP和后台程序名字是正确的
		String url ="http://"+ip+"/cgi-bin/sysupdate";
		// Kept in a field so stop, possibly called from stopTask on another thread, can abort it.
		httpPost = new HttpPost(url);
		// 生成请求数据
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("data", xmlVal));
		
		HttpResponse httpResponse;
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(
					params, HTTP.UTF_8));
			mDefaultHttpClient = new DefaultHttpClient();
			// 设置链接超时
			mDefaultHttpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
			//设置等待数据超时
			mDefaultHttpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 100);		
			// 开始发送请求
			httpResponse = mDefaultHttpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity(), HTTP.UTF_8);
				result = strResult;
			}else if(httpResponse.getStatusLine().getStatusCode() == 503)
			{
				result = "503";
			}
		} catch (Exception e) {
		} finally {
			// The client is always shut down here, so each call builds a fresh DefaultHttpClient.
			stop();
		}
		
		return result;
	}
	
	/**
	 * Synchronized because both the worker and stopTask call it. httpPost is nulled after abort so
	 * a later call skips it, while mDefaultHttpClient stays set.
	 */
	public synchronized void stop() {
		if (mDefaultHttpClient != null) {
			mDefaultHttpClient.getConnectionManager().shutdown();
		}

		if (httpPost != null) {
			// 终止请求
			httpPost.abort();
			httpPost = null;
		}		
	}
	
	/**
	 * Does nothing unless the task is RUNNING. Closing the streams and socket makes a read or
	 * write blocked on them throw, which frees the worker. After cancel(true), onCancelled reports
	 * FAIL.
	 */
	public void stopTask() {
		if (this == null) {
			return;
		}

		if (getStatus() != Status.RUNNING) {
			return;
		}
		cancel(true);
		
		// The fields are copied to locals first because the worker's finally block may null them
		// at the same time; each close then acts on the reference that was checked.
		OutputStream o = os;
		InputStream in = ins;
		Socket s = socket;
		if(o != null){
			try {
				o.close();
				os = null;
			} catch (IOException e) {
			}
		}
		if(in != null){
			try {
				in.close();
				ins = null;
			} catch (IOException e) {
			}
		}
		if(s != null){
			try {
				s.close();
				socket = null;
			} catch (IOException e) {
			}
		}
		
		stop();
		
	}
}
