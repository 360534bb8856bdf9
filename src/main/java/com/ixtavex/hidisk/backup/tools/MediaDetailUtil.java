/*
 * Reads metadata for media files. Photos are read from their EXIF tags; audio and video come from
 * the MediaStore row whose _data column equals the file's absolute path. Each method first builds
 * a placeholder holding zeros, empty strings and epoch dates. It returns that placeholder when
 * reading fails or finds nothing: for images on IOException or ParseException, for audio and video
 * on any Exception.
 */
package com.ixtavex.hidisk.backup.tools;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.provider.MediaStore;
import android.util.Log;

import com.ixtavex.hidisk.backup.model.AudioDetails;
import com.ixtavex.hidisk.backup.model.ImageDetails;
import com.ixtavex.hidisk.backup.model.VideoDetails;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @function 获取视频/音频/图片的详细信息
 */
@SuppressLint("SimpleDateFormat")
public class MediaDetailUtil {
	
	/**
	 * Holds the reader for the most recent getImageDetails call and is replaced on each call.
	 */
	private static android.media.ExifInterface exifInterface;
	/**
	 * Colon-separated date followed by the time, the layout EXIF uses for DateTime. The same
	 * format is also tried on ExposureTime.
	 */
	private static SimpleDateFormat sipDataFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");

	/**
	 * 获取图片详细
	 */
	@SuppressLint("InlinedApi")
	public static ImageDetails getImageDetails(File file) {
		// This placeholder is returned if the file cannot be opened or DateTime cannot be parsed.
		ImageDetails imageDetails = new ImageDetails(0, 0, new Date(0), "", "", 0, new Date(0), 0, 0, 0, 0, 0, false);
		try {
			exifInterface = new ExifInterface(file.getAbsolutePath());
			
			// Missing integer tags read as the given default 0.
			int tagImageWidth = exifInterface.getAttributeInt("ImageWidth", 0);
			int tagImageLength = exifInterface.getAttributeInt("ImageLength", 0);
			
			//照片拍摄时间
			Date photoTime;
			String FDateTime = exifInterface.getAttribute("DateTime");
			if (FDateTime == null) {
				// A photo without DateTime gets the current time rather than the epoch.
				photoTime = new Date(System.currentTimeMillis());
			}
			else{
				// An unparseable DateTime throws to the outer catch, so every field read so far is
				// discarded and the placeholder is returned.
				photoTime = sipDataFormat.parse(FDateTime);
			}
			
			//供应商名称(手机品牌)
			String vendorName = exifInterface.getAttribute("Make");
			if(vendorName == null){
				vendorName = "";
			}
			
			//相机型号
			String camera = exifInterface.getAttribute("Model");
			if(camera == null){
				camera = "";
			}
			
			int apertureValue = exifInterface.getAttributeInt("FNumber", 0);
			
			//曝光时间
			Date date ;
			String FExposureTime = exifInterface.getAttribute("ExposureTime");
			if(FExposureTime == null){
				date = new Date(0);
			}
			else{
				// Unlike DateTime, an ExposureTime parse failure is caught here and gives the
				// epoch, so the other fields survive.
				try {
					date = sipDataFormat.parse(FExposureTime);
				} catch (ParseException pe) {
					date = new Date(0);
				}
			}
			
			int FLength = exifInterface.getAttributeInt("FocalLength", 0);
			
			int ISO = exifInterface.getAttributeInt("ISOSpeedRatings", 0);
			
			//闪光灯
			boolean iFlash = false;
			// Bit 0 of the tag is tested; for example, a value of 25 has bit 0 set and counts as
			// fired, while 16 does not.
			int FFlash = exifInterface.getAttributeInt("Flash", -1);
			// Bit 0 marks the flash as fired; a missing tag reads as -1.
			if(FFlash != -1 && (FFlash & 1) == 1){
				iFlash = true;
			}
			else{//未闪光的选项显示为false
				iFlash = false;
			}
			
			// Fields not read from EXIF are passed as 0.
			imageDetails = new ImageDetails(tagImageWidth, tagImageLength, photoTime, vendorName, camera, 
					apertureValue, date, ISO, 0, FLength, 0, 0, iFlash);
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("Tag", "cannot read exif:>>>>>" + e);
		} catch (ParseException e) {
			e.printStackTrace();
			Log.e("Tag", "Date ParseException:>>>>>" + e);
		}
		return imageDetails;
	}
	
	/**
	 * 获取音频详细
	 */
	public static AudioDetails getAudioDetails(Context context, File audioFile){
		String path = audioFile.getAbsolutePath();
		path = MediaStoreManager.sqliteEscape(path);
		AudioDetails audioDetails = new AudioDetails("", "", "", "", 0, 0);
		Cursor cursor = null;
		try {
			ContentResolver resolver = context.getContentResolver();
			// Exact match on the file path; only the first matching row is used. With no
			// match, the empty defaults are returned.
			cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "_data = ?", new String[]{audioFile.getAbsolutePath()}, null);
			// Only the first matching row is used. A null cursor or a missing duration throws, the
			// exception is caught below, and the placeholder is returned.
			if(cursor.moveToFirst()){
				// Duration is stored in milliseconds and truncated to whole seconds, so "215900"
				// becomes 215.
				int tim = (int) (Long.valueOf(cursor.getString(cursor.getColumnIndex("duration"))) / 1000);
				audioDetails = new AudioDetails(cursor.getString(cursor.getColumnIndex("_display_name")), 
						cursor.getString(cursor.getColumnIndex("album")), 
						cursor.getString(cursor.getColumnIndex("artist")), "", 
						tim, -1);
			}       
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return audioDetails;
	}
	
	/**
	 * 获取视频详细
	 */
	@SuppressLint("InlinedApi")
	public static VideoDetails getVideoDetails(Context context, File videoFile){
		String path = videoFile.getAbsolutePath();
		path = MediaStoreManager.sqliteEscape(path);
		VideoDetails videoDetails = new VideoDetails(0, 0, "", 0, 0);
		Cursor cursor = null;
		try {
			ContentResolver resolver = context.getContentResolver();
			// Uses the same exact-path lookup as getAudioDetails, but against the video table.
			cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "_data = ?", new String[]{videoFile.getAbsolutePath()}, null);
			if(cursor.moveToFirst()){
				// Milliseconds are truncated to whole seconds, as for audio.
				int tim = (int) (Long.valueOf(cursor.getString(cursor.getColumnIndex("duration"))) / 1000);
				videoDetails = new VideoDetails(cursor.getInt(cursor.getColumnIndex("width")), 
						cursor.getInt(cursor.getColumnIndex("height")), "", tim, -1);
			}       
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			// The cursor is closed whether or not the lookup succeeded.
			if (cursor != null) {
				cursor.close();
			}
		}
		return videoDetails;
	}
}
