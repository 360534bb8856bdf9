/*
 * Posts one form field named data, holding the given string in UTF-8, to a URL with Apache
 * HttpClient and returns the response body as a string. A fresh client is built and shut down on
 * every call, with one timeout used for both connecting and reading. The request is kept in a
 * field so abort() from another thread can cancel the request in progress.
 */
package com.dm.NetWork.airdevice.WebSetting;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 获取数据的工具类
 *
 */
public class HttpUrlConnection {
    private static final String TAG = "httpUrlConnection";
    private HttpPost httpRequest = null;

    /**
     * Uses a 5 s timeout.
     */
    public String httpUrlConnectiontest(String uriAPI, String xmlVal) {
        return httpUrlConnectiontest(uriAPI, xmlVal, 5);
    }

    /**
     * Returns the body on status 200, the string "503" on status 503, and null on any other status
     * or any exception, including an abort.
     */
    public String httpUrlConnectiontest(String uriAPI, String xmlVal, int timeout) {
        String strResult = null;
        // HttpPost连接对象
        httpRequest = new HttpPost(uriAPI);
        // 使用NameValuePair来保存要传递的Post参数
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // 添加要传递的参数
        params.add(new BasicNameValuePair("data", xmlVal));
        DefaultHttpClient mDefaultHttpClient = null;
        try {
            // 设置字符集
            httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

            mDefaultHttpClient = new DefaultHttpClient();

            // The timeout is in seconds; e.g. 5 becomes 5000 ms for the connect limit and the same
            // for the socket read limit.
            mDefaultHttpClient
                    .getParams()
                    .setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeout * 1000);
            mDefaultHttpClient
                    .getParams()
                    .setParameter(CoreConnectionPNames.SO_TIMEOUT, timeout * 1000);
            // 得到httpResponse的实例
            HttpResponse httpResponse = mDefaultHttpClient.execute(httpRequest);
            // 判断是否请求成功
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // 获得响应信息
                return EntityUtils.toString(httpResponse.getEntity());
            } else if (httpResponse.getStatusLine().getStatusCode() == 503) {
                httpRequest = null;
                return "503";
            }

        } catch (Exception e) {

        } finally {
            // Shutting down the connection manager releases the connection whether the call
            // returned a body or failed.
            if (mDefaultHttpClient != null)
                mDefaultHttpClient.getConnectionManager().shutdown();
        }
        httpRequest = null;
        return strResult;
    }

    public void abort() {
        // Copied to a local so that a request cleared by the worker thread between the check and
        // the call is not dereferenced as null.
        HttpPost request = httpRequest;
        if (request != null)
            request.abort();
    }
}
