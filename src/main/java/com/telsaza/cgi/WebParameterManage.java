/*
 * Asks a device's SysInfo CGI endpoint for one named node and turns the XML reply into plain
 * result objects held in public fields. getParameterFromWeb builds a small XML request and sends
 * it through httpUrlConnectiontest, retrying while the device answers 503. It then hands the body
 * to parse, which sends each start tag to a save method that copies the tag's attributes into a
 * newly created object. Callers read results through the getters once getParameterFromWeb returns
 * true. The HTTP client and request are kept in fields so that stop can shut them down.
 */
package com.telsaza.cgi;

import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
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
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** 
  * @Description: 用于 GetXXX的接口的解析  
  */  
public class WebParameterManage {

	/**
	 * Node names that getParameterFromWeb places as an empty element inside getSysInfo; the reply
	 * is expected to carry a tag of the same name.
	 */
	public static final String WEB_PARA_API_NEWFW = "Newfw";

	public static final String WEB_PARA_API_OTAUPGRADE = "OTAupgrade"; //升级信息的接口

	public static final String WEB_PARA_API_REMOTEAP = "RemoteAP";

	public static final String WEB_PARA_API_GETOTAINFO = "GetOTAInfo"; //设备OTA信息的接口

	public static final String WEB_PARA_API_POWER = "Power"; //电量信息的接口

	/**
	 * Filled only by parse. A field is replaced only when its tag appears in a reply, so a value
	 * from an earlier call on the same instance survives a reply without that tag.
	 */
	public Newfw mNewfw;
	public OTAupgrade mOTAupgrade;
	public RemoteAP mRemoteAP;
	public GetOTAInfo mGetOTAInfo;
	public Power mPower;


	/**
	 * Device base address; "/cgi-bin/SysInfo" is appended to it directly, so it must include
	 * scheme and host.
	 */
	private String uri;
	/**
	 * Set by each httpUrlConnectiontest call and cleared by stop.
	 */
	private HttpPost httpRequest;
	private DefaultHttpClient mDefaultHttpClient;


	//设备的基础地址
	public WebParameterManage(String uri){
		this.uri = uri;
	}

	public  OTAupgrade getOTAupgrade(){
		return mOTAupgrade;	
	}

	public  RemoteAP  getRemoteAP(){
		return mRemoteAP;
	}

	public  GetOTAInfo getOTAInfo(){
		return mGetOTAInfo;
	}

	public  Power getPower(){
		return mPower;
	}

	/** 
	  * @Title: getParameterFromWeb 
	  * @Description:   从设备获取指定节点信息 
	  * @param @param mParameter
	  * @param @return    
	 */
	public boolean getParameterFromWeb(String mParameter){
		String uriAPI = uri + "/cgi-bin/SysInfo"; 
		String xmlVal = "";
		// For mParameter "Power" the body is <getSysInfo><Power/></getSysInfo>; the name is
		// inserted without escaping.
		xmlVal +="<getSysInfo>";
		xmlVal += "<" + mParameter + "/>";
		xmlVal +="</getSysInfo>"; 
		System.out.println("getParameterFromWeb uriAPI:"+uriAPI);
		System.out.println("getParameterFromWeb xmlVal = test "+xmlVal);
		String strResult = httpUrlConnectiontest(uriAPI, xmlVal);
		System.out.println("getParameterFromWeb xmlVal = test "+strResult);
		// A null result means an exception or a status other than 200 or 503, and it ends the call
		// before any retry.
		if(strResult == null || strResult.equals("timeout")){
			return false;
		}

		if(strResult.equals("503")){
			int i = 0;
			// Up to five more attempts are made while the device keeps answering 503, so one call
			// sends at most six requests. A null result ends the loop early.
			while(i<5 && strResult != null && strResult.equals("503")){
				strResult = httpUrlConnectiontest(uriAPI, xmlVal);
				i++;
			}
			if(strResult == null || strResult.equals("503")){
				return false;
			}
		}

		// If parsing throws, the call returns false, but fields set before the error keep their
		// new values.
		InputStream is = new ByteArrayInputStream(strResult.getBytes());
		try {
			parse(is);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}


	public String httpUrlConnectiontest(String uriAPI,String xmlVal)
	{

		// Stays null for any status other than 200 or 503 and on any exception.
		String strResult = null;
		//创建一个HttpPost请求对象
		httpRequest = new HttpPost(uriAPI);
		/*
		 * 创建要传递的参数，并将要传递的参数封装到NameValuePair对象中，
		 * 然后再将NameValuePair对象封装到一个List中，然后通过
		 * UrlEncodedFormEntity将该List中的所有NameValuePair对象采用
		 * 指定的编码方式编码后，设置到HttpPost实例中，就如同表单一样
		 */
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The XML travels as the single form field "data", URL-encoded as UTF-8.
		params.add(new BasicNameValuePair("data",xmlVal));
		try 
		{
			UrlEncodedFormEntity entity=new UrlEncodedFormEntity(params, HTTP.UTF_8); //使用指定编码编码请求参数
			httpRequest.setEntity(entity);
			//创建一个默认的HttpClient实例
			mDefaultHttpClient=new DefaultHttpClient();
			//设置连接的超时时间
			mDefaultHttpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5 * 1000);
			//设置 Socket 超时
			mDefaultHttpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10 * 1000);
			HttpResponse httpResponse = mDefaultHttpClient.execute(httpRequest);
			if(httpResponse.getStatusLine().getStatusCode() == 200) 
			{
				strResult=EntityUtils.toString(httpResponse.getEntity(),HTTP.UTF_8); //将服务收到的结果转成字符串
			} 			
			else if(httpResponse.getStatusLine().getStatusCode() == 503)
			{
				// The status is turned into the literal "503" so that getParameterFromWeb can tell
				// it apart and retry.
				strResult = "503";
				Log.e("", "Error Response = "+httpResponse.getStatusLine().toString());
			}
		}
		catch (Exception e) 
		{
			Log.e("log_tag", "Error in http connection"+e.toString());
		}
		finally 
		{
			// Runs after the body has already been read into strResult, so shutting down the
			// connection here does not lose the response.
			stop();
		}

		return strResult;
	}

	/** 
	 * 停止当前请求
	 */
	public void stop() {
		if (mDefaultHttpClient != null) {
			mDefaultHttpClient.getConnectionManager().shutdown();
		}
		// The field is copied to a local before the check and abort, and then cleared so a second
		// stop does nothing more.
		HttpPost request = httpRequest;
		if (request != null){
			request.abort();
			httpRequest = null;
		}

	}



	/** 
	  * @Title: parse 
	  * @Description:  开始解析
	  * @param @param is
	  * @param @return
	  * @param @throws Exception    
	  * @return boolean    返回类型 
	 */
	public boolean parse(InputStream is) throws Exception {

		// Only START_TAG events are acted on, and all tags are visited until END_DOCUMENT. The
		// method returns true or throws.
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");
		int eventType = parser.getEventType(); // 产生第一个事件
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				ParserStartTag(parser);  // 开始解析
				break;
			default:
				break;
			}
			eventType = parser.next();
		}

		return true;
	}





	/** 
	  * @Title: ParserStartTag 
	  * @Description:    开始解析具体的标签
	  * @param @param parser
	  * @param @return
	  * @param @throws XmlPullParserException
	  * @param @throws IOException    
	  * @return boolean    返回类型 
	 */
	private boolean ParserStartTag(XmlPullParser parser) throws XmlPullParserException, IOException{

		// Tag names must match exactly; other tags, including the getSysInfo wrapper, are ignored.
		// If a tag repeats, the last one wins.
		if (parser.getName().equals("Newfw")) {				
			mNewfw = new Newfw();
			saveNewfw(parser);
		} else if (parser.getName().equals("RemoteAP")) {			
			mRemoteAP = new RemoteAP();
			saveRemoteAP(parser);
		}else if (parser.getName().equals("GetOTAInfo")) {			
			mGetOTAInfo = new GetOTAInfo();
			saveOTAInfo(parser);
		}else if(parser.getName().equals("Power")){
			mPower = new Power();
			savePowerInfo(parser);
		}
		return true;
	}

	/** 
	  * @Title: saveNewfw 
	  * @Description:      解析Newfw节点
	  * @param @param parser
	  * @param @return    
	  * @return boolean    返回类型 
	 */
	private boolean saveNewfw(XmlPullParser parser){		
		// If "status" appears more than once, the last value wins.
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if (parser.getAttributeName(i).equals("status")){
				mNewfw.status = parser.getAttributeValue(i);	
			}
		}
		// Only a status of exactly "SUPPORTED" leads to reading the element's text as JSON into a
		// new mOTAupgrade.
		if(mNewfw.status !=null && mNewfw.status.equals("SUPPORTED")){
			mOTAupgrade = new OTAupgrade();
			saveOTAupgrade(parser);
		}

		return true;
	}



	/** 
	  * @Title: saveOTAupgrade 
	  * @Description:      解析OTAupgrade节点
	  * @param @param parser
	  * @param @return    
	  * @return boolean    返回类型 
	 */
	public boolean saveOTAupgrade(XmlPullParser parser) {

		try {
			// nextText moves the parser to the element's end tag, so parse continues after this
			// element.
			String strResult = parser.nextText();
			if(strResult!=null){
				JSONTokener jsonParser = new JSONTokener(strResult);

				JSONObject dataJson = (JSONObject) jsonParser
						.nextValue();

				mOTAupgrade.status = dataJson.getString("status");

				// With status "nothing" only the status is stored. Any other status requires
				// "version", "fwurl" and "updatecontent", and a missing key throws JSONException,
				// which discards mOTAupgrade.
				if(dataJson.getString("status").equals("nothing")){
					return true;
				}
				mOTAupgrade.newVersion = dataJson.getString("version");

				mOTAupgrade.fwurl = dataJson.getString("fwurl");
				mOTAupgrade.updatecontent = dataJson.getString("updatecontent");

				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mOTAupgrade = null;
		} catch (XmlPullParserException e1) {
			// XML and I/O errors keep the new mOTAupgrade with only the fields set so far, and the
			// method returns false.
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;

	}




	/** 
	  * @Title: saveRemoteAP 
	  * @Description:      解析RemoteAP节点
	  * @param @param parser
	  * @param @return    
	  * @return boolean    返回类型 
	 */
	private boolean saveRemoteAP(XmlPullParser parser){
		for (int i = 0; i < parser.getAttributeCount(); i++) {					
			if (parser.getAttributeName(i).equals("status")){
				mRemoteAP.status = parser.getAttributeValue(i);						
			}
		}
		return true;
	}
	/** 
	 * GetOTAInfo 解析
	 * @param @param parser
	 * @param @return    
	 */
	private boolean saveOTAInfo(XmlPullParser parser){
		// Unknown attributes are skipped; attributes that are absent leave whatever a fresh
		// GetOTAInfo holds.
		for (int i = 0; i < parser.getAttributeCount(); i++) {					
			if (parser.getAttributeName(i).equals("customCode")){
				mGetOTAInfo.customCode = parser.getAttributeValue(i);						
			}else if (parser.getAttributeName(i).equals("versionCode")){
				mGetOTAInfo.versionCode = parser.getAttributeValue(i);						
			}else if (parser.getAttributeName(i).equals("mac")){
				mGetOTAInfo.mac = parser.getAttributeValue(i);						
			}else if (parser.getAttributeName(i).equals("versionflag")){
				mGetOTAInfo.versionflag = parser.getAttributeValue(i);						
			}else if (parser.getAttributeName(i).equals("time")){
				mGetOTAInfo.time = parser.getAttributeValue(i);	
			}
			
		}
		return true;
	}
	
	/**
	 * Copies the "percent" and "status" attributes as strings; FWUpgradeImpl interprets them.
	 */
	private boolean savePowerInfo(XmlPullParser parser){
		for (int i = 0; i < parser.getAttributeCount(); i++) {					
			if (parser.getAttributeName(i).equals("percent")){
				mPower.percent = parser.getAttributeValue(i);						
			}else if (parser.getAttributeName(i).equals("status")){
				mPower.status = parser.getAttributeValue(i);						
			}
		}
		return true;
	}


}
