/*
 * Downloads the file at params[0] into GlobalFiled.OTAUPGRADE_FILEPATH on a worker thread and
 * reports progress on a 0–33 scale through OnFWDownloadTaskListener. Bytes go to a temporary file
 * named after the URL's last path segment. The finally block renames it to the MD5 of the URL plus
 * the extension only when its length matches the content length. When that final file already
 * exists, progress is replayed without downloading, and stopTask cancels the task and closes the
 * shared stream and connection fields.
 */
package com.telsaza.cgi;

import android.os.AsyncTask;

import com.telsaza.api.IFWUpgrade.ErrorCode;
import com.telsaza.api.IFWUpgrade.UpgradeState;
import com.telsaza.impl.GlobalFiled;
import com.telsaza.tools.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

public class FWDownloadTask extends AsyncTask<String, Integer, Boolean> {
    /**
     * Content length from the server, or -1 when unknown, in which case the size check in the
     * finally block always fails.
     */
    private long mFileSize;
    private OnFWDownloadTaskListener mOnFWDownloadTaskListener;
    /**
     * 以url的md5命名的最终文件路径，以及临时下载文件路径
     */
    private String MD5PathName;
    private String tempPathName;

    private Thread mProgressThread;
    boolean isFirst = true;

    public FWDownloadTask(OnFWDownloadTaskListener onFWDownloadTaskListener) {
        this.mOnFWDownloadTaskListener = onFWDownloadTaskListener;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Boolean doInBackground(String... params) {
        boolean ret;
        try {
            /**
             * 用url的md5判断是否已经下载过
             */
            String urlStr = params[0].trim();
            String fileMD5 = MD5.getMD5(urlStr);
            String fileName = urlStr.substring(urlStr.lastIndexOf("/") + 1);
            // With no dot in the last segment, substring(-1) throws; the outer catch returns false
            // before tempPathName is set, so no file is touched.
            String extName = fileName.substring(fileName.lastIndexOf(".")); //获取扩展名
            URL url = null;
            try {
                url = new URL(urlStr);
                // The multi-argument URI constructor quotes characters such as spaces before the
                // URL is rebuilt, and a URISyntaxException reaches the outer catch.
                URI mURL = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(),
                        url.getQuery(), url.getRef());
                conn = (HttpURLConnection) mURL.toURL().openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(5000);
                input = conn.getInputStream();
                mFileSize = conn.getContentLength();

                /**
                 * 检查文件是否存在，不存在则建立
                 */
                File path = new File(GlobalFiled.OTAUPGRADE_FILEPATH);
                if (!path.exists()) {
                    path.mkdirs();
                }

                tempPathName = GlobalFiled.OTAUPGRADE_FILEPATH + java.io.File.separator + fileName;
                // Example: for a URL ending in fw.bin, the temp file is fw.bin and the final one
                // is the URL's MD5 followed by .bin.
                MD5PathName = GlobalFiled.OTAUPGRADE_FILEPATH + File.separator + fileMD5 + extName;
                if (!(new File(MD5PathName).exists())) {
                    /**
                     * 写入临时下载文件，完成后再按大小校验并改名
                     */
                    File file = new File(tempPathName);
                    // A leftover temp file is removed so the later size check counts only this
                    // download's bytes.
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                    output = new FileOutputStream(file);
                    byte data[] = new byte[1024];
                    long total = 0;
                    long oldTmp = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                            output.write(data, 0, count);
                            total += count;
                            // Scales bytes to 0–33: with mFileSize 3000 and total 1500,
                            // 100*1500/3000 is 50 and 50/3 is 16; the listener fires only when
                            // this value changes.
                            long tmp = (100 * total / mFileSize / 3);
                            if (oldTmp != tmp) {
                                oldTmp = tmp;
                                mOnFWDownloadTaskListener.onProgresschanaged(UpgradeState.INPROGRESS, (int) oldTmp, null);
                    }
                    }
                    output.flush();
                    output.close();
                    output = null;
                } else {
                    // 已存在的文件也显示下载进程
                    int progress = 0;
                    mProgressThread = new Thread();
                    // Steps 1 to 33 with 20 ms pauses, about 660 ms in all, ending on the 33 that
                    // onPostExecute also reports.
                    while (progress < 33) {
                        progress++;
                        mProgressThread.sleep(20);
                        if (null != mOnFWDownloadTaskListener) {
                            mOnFWDownloadTaskListener.onProgresschanaged(UpgradeState.INPROGRESS, progress, null);
                        }
                    }
                }
                input.close();
                conn.disconnect();
                input = null;
                conn = null;
                ret = true;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                ret = false;
            } catch (IOException e) {
                e.printStackTrace();
                ret = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        } finally {
            if (null != input) {
                try {
                    input.close();
                    input = null;
                } catch (Exception e) {
                }
            }
            if (null != output) {
                try {
                    output.close();
                    input = null;
                } catch (Exception e) {
                }
            }
            if (null != conn) {
                conn.disconnect();
                conn = null;
            }
            // Runs after success or any exception: unless the temp file's length equals a positive
            // mFileSize, it is deleted and ret becomes false; otherwise it is renamed to the MD5
            // name.
            if (null != tempPathName) {
                File tempFile = new File(tempPathName);
                if (tempFile.exists()) {
                    if (tempFile.length() == mFileSize && mFileSize > 0) {
                        tempFile.renameTo(new File(MD5PathName));
                    } else {
                        tempFile.delete();
                        ret = false;
                    }
                }
            }
        }
        return ret;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Every failure is reported as NETWORK_DISCONNECT, whatever its cause.
        if (result) {
            mOnFWDownloadTaskListener.onProgresschanaged(UpgradeState.SUCCESS, 33, null);
        } else {
            mOnFWDownloadTaskListener.onProgresschanaged(UpgradeState.FAIL, -1, ErrorCode.NETWORK_DISCONNECT);
        }
    }

    @Override
    protected void onCancelled() {
        // Reports FAIL with no error code and deletes any temp file left behind.
        mOnFWDownloadTaskListener.onProgresschanaged(UpgradeState.FAIL, -1, null);
        if (null != tempPathName) {
            File file = new File(tempPathName);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Shared with stopTask, which closes them from another thread.
     */
    private OutputStream output = null;
    private InputStream input = null;
    private HttpURLConnection conn = null;

    public void stopTask() {
        // Acts only while RUNNING; closing the stream and connection here ends a blocking read
        // that the interrupt from cancel(true) alone may not end.
        if (null != this && this.getStatus() == Status.RUNNING) {
            this.cancel(true);
            if (null != mProgressThread) {
                mProgressThread.interrupt();
            }
            // Copies to locals because doInBackground nulls these fields concurrently, so the null
            // check and the close act on one object.
            InputStream in = input;
            OutputStream out = output;
            HttpURLConnection c = conn;
            if (null != in) {
                try {
                    in.close();
                    input = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != out) {
                try {
                    out.close();
                    output = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != c) {
                c.disconnect();
                conn = null;
            }
        }

    }

    /**
     * Calls from doInBackground arrive on the worker thread, and those from onPostExecute and
     * onCancelled arrive on the main thread.
     */
    public interface OnFWDownloadTaskListener {
        void onProgresschanaged(UpgradeState upgradeState, int progress, ErrorCode errorCode);
    }

}
