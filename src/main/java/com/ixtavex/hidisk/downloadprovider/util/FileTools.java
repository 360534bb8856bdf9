package com.ixtavex.hidisk.downloadprovider.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.dm.baselib.BaseValue;
import com.ixtavex.hidisk.downloadprovider.commonutil.FileUtil;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.XLFile;
import com.norvinia.util.FileInfoUtils;

import de.ralrenor.sardine.SardineFactory;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** File names, sizes and order as the file browser shows them, and opening in other apps. */
public class FileTools {
	private static final String INVALID_NAME_CHARS = "\\/:*?\"<>|";

	/**
	 * Opens the file in an app the user picks, by the MIME type of its extension: a file on the
	 * disk by the device's web address, a phone file by its path.
	 */
	public static void thirdPartOpen(XLFile file, Context context) {
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtil.getFileSuffix(file.mPath));
		Uri uri = file.mLocation == XLFile.LOCATION_WIFI_UDISK
				? Uri.parse(FileInfoUtils.encodeUri(BaseValue.Host + file.mPath)) : Uri.fromFile(new File(file.mPath));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, mime == null ? "*/*" : mime);
		Intent chooser = Intent.createChooser(intent, file.getName());
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(chooser);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/** Whether parent (a folder path ending in '/') already holds name, on the phone or the disk. */
	public static boolean isNameExist(String name, int location, String parent) throws IOException {
		if (location == XLFile.LOCATION_WIFI_UDISK) {
			return SardineFactory.begin().exists(FileInfoUtils.encodeUri(BaseValue.Host + parent + name));
		}
		return new File(parent, name).exists();
	}

	/** Folders first, then the files in the browser's current sort order. */
	public static void sortFileList(List<XLFile> list) {
		Collections.sort(list, new Comparator<XLFile>() {
			public int compare(XLFile a, XLFile b) {
				if (a.isDir() != b.isDir()) {
					return a.isDir() ? -1 : 1;
				}
				return a.compareTo(b);
			}
		});
	}

	/** By name alone, ignoring case. */
	public static void sortFileListByName(List<XLFile> list) {
		Collections.sort(list, new Comparator<XLFile>() {
			public int compare(XLFile a, XLFile b) {
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
	}

	/** e.g. 1536 -> "1.50KB". */
	public static String changeFileSize(long size) {
		return com.ixtavex.hidisk.downloadprovider.commonutil.ConvertUtil.convertFileSize(size, 2);
	}

	/** The size in bytes with thousands separators, e.g. 1,536. */
	public static String changeFileSizeShow(long size) {
		return new DecimalFormat("#,###").format(size);
	}

	public static boolean isValidFileName(String name) {
		if (name == null || name.trim().length() == 0 || name.length() > 255) {
			return false;
		}
		for (int i = 0; i < name.length(); i++) {
			if (INVALID_NAME_CHARS.indexOf(name.charAt(i)) >= 0) {
				return false;
			}
		}
		return true;
	}

	/** The name without its extension: "a.b.txt" -> "a.b". */
	public static String getNameFromFileName(String fileName) {
		int dot = fileName.lastIndexOf('.');
		return dot <= 0 ? fileName : fileName.substring(0, dot);
	}

	/** The extension with its dot: "a.b.txt" -> ".txt"; "" when there is none. */
	public static String getExtendNameFromFileName(String fileName) {
		int dot = fileName.lastIndexOf('.');
		return dot <= 0 ? "" : fileName.substring(dot);
	}
}
