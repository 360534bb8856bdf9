/*
 * Maps file names, XLFile objects and category values to a file category, a drawable resource id,
 * a localized type label or a local-playback flag. Classification reads the text after the last
 * dot and checks it against the video, audio, document, package, archive and image tables in that
 * fixed order, then falls back to a directory check on disk. The getFileLogo overloads build on
 * that result: document icons are refined by suffix, and a location of 0 selects phone-frame
 * artwork. The only state is the static extension tables built at class load, so the methods can
 * be called in any order.
 */
package com.ixtavex.hidisk.downloadprovider.filemanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dm.hidisk.R;
import com.ixtavex.hidisk.Util;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.XLFile;

import java.io.File;
import java.util.HashMap;

public class XLFileTypeUtil
{
	public enum EFileCategoryType{
		E_OTHER_CATEGORY,
		E_VIDEO_CATEGORY,
		E_MUSIC_CATEGORY,
		E_BOOK_CATEGORY,
		E_SOFTWARE_CATEGORY,
		E_PICTURE_CATEGORY,
		E_ZIP_CATEGORY,
		E_TORRENT_CATEGORY,
		E_EXE_CATEGORY,
		E_APPLICATION_CATEGORY,
		E_XLFILES_DOWNLOAD_CATEGORY,
		E_XLFILES_PC_TRANSFER_CATEGORY,
		E_XLFILES_ADHOC_RECEIVE_CATEGORY,
		E_XLFILE_UPPER,
		E_XLDIR_CATEGORY,
	}
	
	/**
	 * Tags read only by getFileLogo(XLFile, int, int). Any tag other than ICON_TAG_NORMAL, not
	 * just ICON_TAG_BIG, selects the big video icon.
	 */
	public static final int ICON_TAG_NORMAL = 1;
	public static final int ICON_TAG_BIG = 2;

	/**
	 * Turns a stored ordinal back into a category. Negative or too-large values map to
	 * E_OTHER_CATEGORY instead of throwing. For example, -1 or 15 both give E_OTHER_CATEGORY,
	 * since the enum has 15 constants (ordinals 0 to 14).
	 */
	public static EFileCategoryType getFileCategoryTypeByOrdinal(int ordinal)
	{
		EFileCategoryType[] file_cate_type = EFileCategoryType.values();
		if(ordinal < 0 || ordinal >= file_cate_type.length)
		{
			return EFileCategoryType.E_OTHER_CATEGORY;
		}
		
		return file_cate_type[ordinal];
	}
	
	/**
	 * Extension tables in lowercase. getFileCategoryTypeByName matches them with
	 * compareToIgnoreCase against an already lowercased extension.
	 */
	static String[] picture_category = new String[]{"png", "jpeg", "bmp", "jpg", "icon", "jpe", "gif", "jpeg2000"};
	static String[] video_category = new String[]{"wmv", "asf","asx", "rm", "rmvb", "mpg", "mpeg", "mpe", "3gp", "mov", "mp4", "m4v", "avi", "mkv", "flv", "f4v", "vob", "ts", "xv"};
	static String[] music_category = new String[]{"wav", "midi", "cda", "mp3","mp3pro", "wma", "sacd", "vqf", "ra", "rmx", "voc", "au", "aif", "snd", "aac", "flac", "ape"};
	/**
	 * Extension set for the music category. Only key presence matters: the lookup tests get()
	 * against null, so every stored value must stay non-null.
	 */
	public static final HashMap<String,String> AudioExtendion = new HashMap<String, String>() {

		{
			put("snd", "");
			put("au", "");
			put("rmx", "");
			put("sacd", "");
			put("mp3pro", "");
			put("mp3", "");
			put("m4a", "");
			put("wav", "");
			put("awb", "");
			put("flac", "");
			put("mid", "");
			put("midi", "");
			put("xmf", "");
			put("rtttl", "");
			put("rtx", "");
			put("ota", "");
			put("wma", "");
			put("ra", "");
			put("mka", "");
			put("m3u", "");
			put("pls", "");
			put("3ga", "");
			put("a52", "");
			put("adt", "");
			put("aif", "");
			put("aiff", "");
			put("aob", "");
			put("ape", "");
			put("caf", "");
			put("dts", "");
			put("it", "");
			put("m4b", "");
			put("mlp", "");
			put("mod", "");
			put("mpa", "");
			put("mp1", "");
			put("mp2", "");
			put("mpc", "");
			put("mpga", "");
			put("oga", "");
			put("ogg", "");
			put("oma", "");
			put("opus", "");
			put("ram", "");
			put("rmi", "");
			put("s3m", "");
			put("spx", "");
			put("tta", "");
			put("voc", "");
			put("vqf", "");
			put("w64", "");
			put("wv", "");
			put("xa", "");
			put("xm", "");
			put("aac", "");
		}
	};
	
	static String[] book_category = new String[]{"txt", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx"};
	static String[] sofware_category = new String[]{"apk"};
	static String[] rar_category = new String[]{"zip", "rar", "7z", "7zip"};
	static String[] torrent_category = new String[]{"torrent"};
	static String[] exe_category = new String[]{"exe"};
	/**
	 * Extensions accepted by isLocalVodSupport. The match there is case-sensitive, so entries must
	 * stay lowercase to match the lowercased extension.
	 */
	static String[] localvod_category = new String[]{"flv" ,"mp4", "3gp", "rmvb", "mkv", "avi", "mov", "wmv" ,"asf", "f4v", "m4v", "rm", "xv"};
	
	@SuppressLint("DefaultLocale")
	public static EFileCategoryType getFileCategoryTypeByName(String file_name)
	{
		EFileCategoryType file_cate_type = EFileCategoryType.E_OTHER_CATEGORY;
		
		if(null != file_name)
		{
			// With no dot, lastIndexOf gives -1 and the +1 makes it 0, so the whole name is
			// treated as the extension. For example, "README" is tested as "readme".
			int dot_index = file_name.lastIndexOf(".")+1;
			// Trimming happens after the cut, so "clip.MP4 " becomes "mp4" and classifies as
			// video.
			String dest_name = file_name.substring(dot_index, file_name.length()).toLowerCase().trim();
			// The first table that matches wins, in the order video, audio, document, package,
			// archive, picture. Reordering these blocks changes the result for any extension
			// listed in more than one table.
			for(int index = 0; index < video_category.length; index++)
			{
				if(dest_name.compareToIgnoreCase(video_category[index]) == 0)
				{
					file_cate_type = EFileCategoryType.E_VIDEO_CATEGORY;
					return file_cate_type;
				}
			}
			
			if(AudioExtendion.get(dest_name) != null) {
				file_cate_type = EFileCategoryType.E_MUSIC_CATEGORY;
				return file_cate_type;
			}
			
			for(int index = 0; index < book_category.length; index++)
			{
				if(dest_name.compareToIgnoreCase(book_category[index]) == 0)
				{
					file_cate_type = EFileCategoryType.E_BOOK_CATEGORY;
					return file_cate_type;
				}
			}
			
			for(int index = 0; index < sofware_category.length; index++)
			{
				if(dest_name.compareToIgnoreCase(sofware_category[index]) == 0)
				{
					file_cate_type = EFileCategoryType.E_SOFTWARE_CATEGORY;
					return file_cate_type;
				}
			}
			
			for(int index = 0; index < rar_category.length; index++)
			{
				if(dest_name.compareToIgnoreCase(rar_category[index]) == 0)
				{
					file_cate_type = EFileCategoryType.E_ZIP_CATEGORY;
					return file_cate_type;
				}
			}
			
			for(int index = 0; index < picture_category.length; index++)
			{
				if(dest_name.compareToIgnoreCase(picture_category[index]) == 0)
				{
					file_cate_type = EFileCategoryType.E_PICTURE_CATEGORY;
					return file_cate_type;
				}
			}
			
			// The disk check runs only when no extension matched. A directory named "movies.mp4"
			// is therefore reported as video, and a path that does not exist stays
			// E_OTHER_CATEGORY.
			File file = new File(file_name);
			if(file.exists() && file.isDirectory())
			{
				file_cate_type = EFileCategoryType.E_XLDIR_CATEGORY;
				return file_cate_type;
			}
		}
		
		return file_cate_type;
	}
	
	/**
	 * Categories without their own case, such as E_EXE_CATEGORY or E_APPLICATION_CATEGORY, get the
	 * generic "other" icon. A null argument throws NullPointerException when the switch unboxes
	 * it.
	 */
	public static int getFileLogo(EFileCategoryType file_cate_type)
	{
		int drawable_id;
		
		switch(file_cate_type)
		{
		case E_VIDEO_CATEGORY:
			drawable_id = R.drawable.bt_download_manager_video;
			break;
			
		case E_MUSIC_CATEGORY:
			drawable_id = R.drawable.bt_download_manager_music;
			break;
			
		case E_BOOK_CATEGORY:
			drawable_id = R.drawable.bt_download_manager_text;
			break;
			
		case E_SOFTWARE_CATEGORY:
			drawable_id = R.drawable.bt_download_manager_apk;
			break;
			
		case E_PICTURE_CATEGORY:
			drawable_id = R.drawable.bt_download_manager_image;
			break;
			
		case E_ZIP_CATEGORY:
			drawable_id = R.drawable.bt_download_manager_zip;
			break;
			
		case E_TORRENT_CATEGORY:
			drawable_id = R.drawable.bt_nhpa_torrent;
			break;
			
		case E_OTHER_CATEGORY:
			drawable_id = R.drawable.bt_download_manager_other;
			break;
		case E_XLDIR_CATEGORY:
			drawable_id = R.drawable.bt_download_manager_folder;
			break;
		default:
			drawable_id = R.drawable.bt_download_manager_other;
			break;
		}
		
		return drawable_id;
	}
	
	/**
	 * A null filename is safe here: classification returns E_OTHER_CATEGORY, so the toLowerCase
	 * branch is never reached.
	 */
	public static int getFileLogo(String filename)
	{
		int drawable_id;
		EFileCategoryType file_cate_type = getFileCategoryTypeByName(filename);
		// Only documents are refined by suffix; every other category uses the category icon as is.
		if(file_cate_type != EFileCategoryType.E_BOOK_CATEGORY)
		{
			drawable_id = getFileLogo(file_cate_type);
		}
		else
		{
			// The suffix test runs on the untrimmed name. "report.pdf " classifies as a document
			// but does not end with ".pdf", so it gets the generic text icon. The same happens to
			// a ".txt" file.
			filename = filename.toLowerCase();
			if (filename.endsWith(".pdf"))
			{
				drawable_id = R.drawable.pdf;
			}
			else
			if(filename.endsWith(".ppt") || filename.endsWith(".pptx"))
			{
				drawable_id = R.drawable.ppt;
			}
			else
			if(filename.endsWith(".xls") || filename.endsWith(".xlsx"))
			{
				drawable_id = R.drawable.bt_download_manager_xls;
			}
			else
			if(filename.endsWith(".doc") || filename.endsWith(".docx"))
			{
				drawable_id = R.drawable.bt_download_manager_doc;
			}
			else
			{
				drawable_id = getFileLogo(file_cate_type);
			}
		}
		
		return drawable_id;
	}
	
	/**
	 * Same flow as getFileLogo(String), but the category icon comes from the location-aware
	 * overload. The four document suffix icons do not depend on location.
	 */
	public static int getFileLogo(String filename, int location)
	{
		int drawable_id;
		EFileCategoryType file_cate_type = getFileCategoryTypeByName(filename);
		if(file_cate_type != EFileCategoryType.E_BOOK_CATEGORY)
		{
			drawable_id = getFileLogo(file_cate_type, location);
		}
		else
		{
			filename = filename.toLowerCase();
			if (filename.endsWith(".pdf"))
			{
				drawable_id = R.drawable.pdf;
			}
			else
			if(filename.endsWith(".ppt") || filename.endsWith(".pptx"))
			{
				drawable_id = R.drawable.ppt;
			}
			else
			if(filename.endsWith(".xls") || filename.endsWith(".xlsx"))
			{
				drawable_id = R.drawable.bt_download_manager_xls;
			}
			else
			if(filename.endsWith(".doc") || filename.endsWith(".docx"))
			{
				drawable_id = R.drawable.bt_download_manager_doc;
			}
			else
			{
				drawable_id = getFileLogo(file_cate_type, location);
			}
		}
		
		return drawable_id;
	}
	
	/**
	 * A location of 0 selects phone-frame icons for video, music, document and picture. Any other
	 * value, including negatives, selects the download-manager icons. The package, archive,
	 * torrent, other and folder icons ignore location.
	 */
	public static int getFileLogo(EFileCategoryType file_cate_type, int location)
	{
		int drawable_id;
		
		switch(file_cate_type)
		{
		case E_VIDEO_CATEGORY:
			if (location == 0) {
				drawable_id = R.drawable.frame_filemanager_video_phone_normal;
			}else {
				drawable_id = R.drawable.bt_download_manager_video;
			}
			break;
			
		case E_MUSIC_CATEGORY:
			if (location == 0) {
				drawable_id = R.drawable.frame_filemanager_music_phone_normal;
			}else {
				drawable_id = R.drawable.bt_download_manager_music;
			}
			break;
			
		case E_BOOK_CATEGORY:
			if (location == 0) {
				drawable_id = R.drawable.frame_filemanager_doc_phone_normal;
			}else {
				drawable_id = R.drawable.bt_download_manager_text;
			}
			break;
			
		case E_SOFTWARE_CATEGORY:
			drawable_id = R.drawable.bt_download_manager_apk;
			break;
			
		case E_PICTURE_CATEGORY:
			if (location == 0) {
				drawable_id = R.drawable.frame_filemanager_image_phone_normal;
			}else {
				drawable_id = R.drawable.bt_download_manager_image;
			}
			break;
			
		case E_ZIP_CATEGORY:
			drawable_id = R.drawable.bt_download_manager_zip;
			break;
			
		case E_TORRENT_CATEGORY:
			drawable_id = R.drawable.bt_nhpa_torrent;
			break;
			
		case E_OTHER_CATEGORY:
			drawable_id = R.drawable.bt_download_manager_other;
			break;
		case E_XLDIR_CATEGORY:
			drawable_id = R.drawable.bt_download_manager_folder;
			break;
		default:
			drawable_id = R.drawable.bt_download_manager_other;
			break;
		}
		
		return drawable_id;
	}
	
	public static int getFileLogo(XLFile xlfile)
	{
		int drawable_id;
		
		// The XLFile's own directory flag decides the folder icon, with no filesystem lookup.
		// Files go through name-based classification.
		if(xlfile.isDir())
		{
			drawable_id = R.drawable.bt_download_manager_folder;
		}
		else
		{
			drawable_id = getFileLogo(xlfile.getName());
		}
		
		return drawable_id;
	}
	
	public static int getFileLogo(XLFile xlfile, int location)
	{
		int drawable_id;
		
		if(xlfile.isDir())
		{
			drawable_id = R.drawable.bt_download_manager_folder;
		}
		else
		{
			drawable_id = getFileLogo(xlfile.getName(), location);
		}
		
		return drawable_id;
	}
	
	/**
	 * Video is detected from the XLFile's stored type, not from its name. A file typed as video
	 * but named "a.bin" still gets a video icon. icon_tag only matters for video with a nonzero
	 * location. A location of 0 gives the phone frame whatever the tag is.
	 */
	public static int getFileLogo(XLFile xlfile, int icon_tag, int location)
	{
		int drawable_id;
		
		if(xlfile.isDir())
		{
			drawable_id = R.drawable.bt_download_manager_folder;
		}
		else if(xlfile.getType() == EFileCategoryType.E_VIDEO_CATEGORY)
		{
			if (location == 0) {
				drawable_id = R.drawable.frame_filemanager_video_phone_normal;
			}else {
				
				if(icon_tag == ICON_TAG_NORMAL)
				{
					drawable_id = R.drawable.bt_download_manager_video;
				}
				else
				{
					drawable_id = R.drawable.bt_download_manager_video_big;
				}
			}
			
		}
		else
		{
			// Non-video files ignore icon_tag and take the same name-based path as
			// getFileLogo(XLFile, int).
			drawable_id = getFileLogo(xlfile.getName(), location);
		}
		
		return drawable_id;
	}
	
	/**
	 * Unlike getFileLogo, this mapping has no folder case and no per-document refinement. A
	 * directory path therefore falls to the default "other" icon, and a null path returns that
	 * icon directly.
	 */
	public static int getFileIconResId(String filePath){
		int resId = R.drawable.bt_download_manager_other;
		if(filePath != null){
			EFileCategoryType fileCategroy = getFileCategoryTypeByName(filePath);
			switch(fileCategroy)
			{
			case E_VIDEO_CATEGORY:
				resId = R.drawable.bt_download_manager_video;
				break;
			case E_MUSIC_CATEGORY:
				resId = R.drawable.bt_download_manager_music;
				break;
			case E_BOOK_CATEGORY:
				resId = R.drawable.bt_download_manager_text;
				break;
			case E_SOFTWARE_CATEGORY:
				resId = R.drawable.bt_download_manager_apk;
				break;
			case E_PICTURE_CATEGORY:
				resId = R.drawable.bt_download_manager_image;
				break;
			case E_ZIP_CATEGORY:
				resId = R.drawable.bt_download_manager_zip;
				break;
			case E_TORRENT_CATEGORY:
				resId = R.drawable.bt_nhpa_torrent;
				break;
			case E_OTHER_CATEGORY:
				resId = R.drawable.bt_download_manager_other;
				break;
			default:
				resId = R.drawable.bt_download_manager_other;
				break;
			}
		}
		
		return resId;
	}
	
	/**
	 * Uses the same category-to-id mapping as getFileIconResId, then loads the drawable through
	 * the context's Resources. A null path returns null without touching ctx.
	 */
	public static Drawable getFileIcon(Context ctx, String filePath){
		Drawable drawable = null;
		if(filePath != null){
			EFileCategoryType fileCategroy = getFileCategoryTypeByName(filePath);
			int resId = R.drawable.bt_download_manager_other;
			switch(fileCategroy)
			{
			case E_VIDEO_CATEGORY:
				resId = R.drawable.bt_download_manager_video;
				break;
			case E_MUSIC_CATEGORY:
				resId = R.drawable.bt_download_manager_music;
				break;
			case E_BOOK_CATEGORY:
				resId = R.drawable.bt_download_manager_text;
				break;
			case E_SOFTWARE_CATEGORY:
				resId = R.drawable.bt_download_manager_apk;
				break;
			case E_PICTURE_CATEGORY:
				resId = R.drawable.bt_download_manager_image;
				break;
			case E_ZIP_CATEGORY:
				resId = R.drawable.bt_download_manager_zip;
				break;
			case E_TORRENT_CATEGORY:
				resId = R.drawable.bt_nhpa_torrent;
				break;
			case E_OTHER_CATEGORY:
				resId = R.drawable.bt_download_manager_other;
				break;
			default:
				resId = R.drawable.bt_download_manager_other;
				break;
			}
			drawable = ctx.getResources().getDrawable(resId);
		}
		return drawable;
	}
	
	/**
	 * Accepts only the localvod_category subset of video extensions. For example, "clip.TS"
	 * lowercases to "ts", which is a video extension but not in that list, so the result is false.
	 * A null file_name throws NullPointerException at lastIndexOf.
	 */
	public static boolean isLocalVodSupport(String file_name)
	{
		boolean bSupport = false;
		
		int dot_index = file_name.lastIndexOf(".")+1;
		String dest_name = file_name.substring(dot_index, file_name.length()).toLowerCase().trim();
		for(int index = 0; index < localvod_category.length; index++)
		{
			if(dest_name.compareTo(localvod_category[index]) == 0)
			{
				bSupport = true;
				break;
			}
		}
		
		return bSupport;
	}

	/**
	 * Reads the category stored on the XLFile rather than reclassifying its name, so the label
	 * always agrees with getType().
	 */
	public static String getFileTypeString(XLFile xlFile){
		EFileCategoryType categoryType = xlFile.getType();
		return categoryType2TypeString(categoryType);
	}

	/**
	 * Labels come from the context held by the Util singleton, so that context must be set before
	 * this is called. Categories without their own case share the "Other" label. A null category
	 * throws NullPointerException at the switch.
	 */
	public static String categoryType2TypeString(EFileCategoryType categoryType){
		String resString = "";
		switch (categoryType) {
			case E_OTHER_CATEGORY:
				resString = Util.getInstance().getContext().getString(R.string.DM_More_Detail_Other);
				break;
			case E_VIDEO_CATEGORY:
				resString = Util.getInstance().getContext().getString(R.string.DM_More_Detail_Video);
				break;
			case E_MUSIC_CATEGORY:
				resString = Util.getInstance().getContext().getString(R.string.DM_More_Detail_Audio);
				break;
			case E_BOOK_CATEGORY:
				resString = Util.getInstance().getContext().getString(R.string.DM_More_Detail_Document);
				break;
			case E_SOFTWARE_CATEGORY:
				resString = Util.getInstance().getContext().getString(R.string.DM_Attribute_Apk_Type);
				break;
			case E_PICTURE_CATEGORY:
				resString = Util.getInstance().getContext().getString(R.string.DM_More_Detail_Image);
				break;
			case E_ZIP_CATEGORY:
				resString = Util.getInstance().getContext().getString(R.string.DM_More_Detail_Archive);
				break;
			case E_TORRENT_CATEGORY:
				resString = Util.getInstance().getContext().getString(R.string.DM_Attribute_Torrent_Type);
				break;
			case E_XLDIR_CATEGORY:
				resString = Util.getInstance().getContext().getString(R.string.DM_Attribute_Folder_Type);
				break;
		default:
			resString = Util.getInstance().getContext().getString(R.string.DM_More_Detail_Other);
			break;
		}
		return resString;
	}
}
