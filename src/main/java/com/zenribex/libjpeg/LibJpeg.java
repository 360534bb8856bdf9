/*
 * Produces JPEG thumbnails through the jpeg8d native library, using a lazily created singleton.
 * initCachePath sets the cache directory on both the Java and native sides and has to run before
 * getJpegThumb, which builds file paths from it. For a non-file URL, getJpegThumb first downloads
 * the image into the cache under its last path segment, then asks native code for a thumbnail and
 * opens the cache file of that name.
 */
package com.zenribex.libjpeg;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LibJpeg {
    private static final String TAG = "LibJpeg";
    private String mCachePath;
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile LibJpeg instance = null;
    static {
        try {
            System.loadLibrary("jpeg8d");
        } catch (UnsatisfiedLinkError ule) {
            Log.e(TAG, "Can't load jpegjni library: " + ule);
            // A failed library load ends the whole process instead of leaving a class whose native
            // methods cannot be called.
            System.exit(1);
        }
    }
    private LibJpeg(){
    };
    
    public static LibJpeg getInstance(){
        if (instance == null) {    
            synchronized (LibJpeg.class) {    
                // The second check inside the lock stops two threads that both saw null from
                // creating separate instances.
                if (instance == null) {    
                    instance = new LibJpeg();    
                }    
            }    
          }    
          return instance;    
    }

    public int initCachePath(String cachePath) {
        File file=new File(cachePath); 
        if(!file.exists()){
            // mkdir creates only the last directory, so the parent must already exist; its result
            // is ignored.
            file.mkdir();
        }
        mCachePath = cachePath;
        return nativeSetCachePath(cachePath);
    }
    
    public String getCachePath(){
        return mCachePath;
    }
    
    public InputStream getJpegThumb(String filePath, int width, int height){
        boolean ret;
        String path;
        if(filePath.startsWith("file://")){
            path = filePath.replace("file://", "");
        }else{
            path = getCachePath()+filePath.substring(filePath.lastIndexOf("/"));
            ret = saveFile(filePath, path);
            if (!ret) {
                return null;
            }
        }
        InputStream fis = null;
        if(nativeGetThumb(path, width, height) != -1){
            String cacheFile = getCachePath()+filePath.substring(filePath.lastIndexOf("/"));
            try {
                fis = new FileInputStream(cacheFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            
        }
        return fis;
    }
    
    /**
     * Copies the HTTP response body to filePath in 4 KB chunks and returns true; on any exception
     * it closes the streams, disconnects and returns false, possibly leaving a partial file.
     */
    private boolean saveFile(String urlPath, String filePath){
        DataInputStream in = null;
        DataOutputStream out = null;
        URL url = null;
        byte[] buffer = new byte[4096];
        int count = 0;
        HttpURLConnection urlConn = null;
        try {
            url = new URL(urlPath);
            urlConn = (HttpURLConnection)url.openConnection();
            in = new DataInputStream(urlConn.getInputStream());
            out = new DataOutputStream(new FileOutputStream(filePath));
            // read returns -1 at end of stream, which ends the loop.
            while((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            out.flush();
            out.close();
            in.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            IoUtils.closeSilently(out);
            IoUtils.closeSilently(in);
            if (urlConn != null) {
                urlConn.disconnect();
            }
            return false;
        }
    }
    
    public static interface OnGetCompleteListener {
        public void onGetComplete(String url, Drawable inds);
    }

    private native int    nativeSetCachePath   (String path);
    public  native int    nativeGetThumb     (String jpegPath,int w, int h);
    private native String nativeTest();
}
