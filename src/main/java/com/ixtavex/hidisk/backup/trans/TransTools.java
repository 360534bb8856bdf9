/*
 * Moves backup data to and from a WebDAV server under DeviceRootUrl through the Sardine client,
 * and most methods open a fresh client with SardineFactory.begin. Uploads go to a name with
 * "_temp" inserted by appendTEMP; then any file at the final name is deleted and the temp file is
 * moved onto it, so the final name only appears after a whole transfer. Downloads repeat this on
 * local files. Remote folder chains are built with ensureRemoteFileDirStruct or
 * ensureRemoteDirStruct before uploading. The contact paths poll the static
 * ContactHandler.isCANCELED between steps and stop early once it is set.
 */
package com.ixtavex.hidisk.backup.trans;

import android.util.Log;

import com.dm.baselib.BaseValue;
import com.norvinia.util.FileInfoUtils;
import com.ixtavex.hidisk.backup.contacts.ContactHandler;
import com.ixtavex.hidisk.backup.model.MFile;
import com.ixtavex.hidisk.backup.model.UploadFileInfo;
import com.ixtavex.hidisk.backup.tools.BackupInfoListener;
import com.ixtavex.hidisk.backup.tools.BackupInfoStreamTool;
import com.ixtavex.hidisk.backup.tools.UploadFileInputStream;

import de.ralrenor.sardine.DavResource;
import de.ralrenor.sardine.Sardine;
import de.ralrenor.sardine.SardineFactory;
import de.ralrenor.sardine.impl.SardineException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransTools {

	private static final String TAG = "TransTools";

	/**
	 * Base of every remote URL here; ensureRemoteFileDirStruct and ensureRemoteDirStruct cut
	 * exactly this many characters off their argument, so their input must start with it.
	 */
	public static final String DeviceRootUrl = BaseValue.Host + "/webdav/";
	public static final String SDCARD = "sdcard";
	public static final String DCIM_CAMERA = "DCIM/Camera";
	private static final String dirBackupRemoteFolder = "Disk_backup_dir";
	private static final String contactsBackupRemoteFolder = "Contacts_backup_dir";

	/**
	 * Only read in this class: upLoadContactsBackupStream returns false without uploading while it
	 * is null, so it has to be assigned beforehand.
	 */
	public static String first_remote_disk;

	/**
	 * Creates the parent folders, then uploads with the temp-and-rename sequence of
	 * upLoadLocalStreamBase. An IOException becomes false, but runtime exceptions still propagate,
	 * such as appendTEMP on a name without a dot.
	 */
	public static boolean upLoadLocalStream(UploadFileInfo uploadFileInfo,
						UploadFileInputStream in) {
		boolean result = false;
		try {
			// 确保远程目录存在
			ensureRemoteFileDirStruct(uploadFileInfo.getUri());
			// The folders are made from the raw URI, which ensureRemoteFileDirStruct encodes level
			// by level, while the upload needs the whole URI encoded.
			String url = FileInfoUtils.encodeUri(uploadFileInfo.getUri());
			upLoadLocalStreamBase(in, url);
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * relativePath must begin with DeviceRootUrl, because ensureRemoteFileDirStruct strips that
	 * prefix. A cancel inside upLoadLocalStreamBase_C returns normally, so the method then reports
	 * true without a finished upload.
	 */
	public static boolean upLoadContactsBackupStream(InputStream in, String relativePath) {
		boolean result = false;
		try {
			String remote_disk = first_remote_disk;
			if (remote_disk == null) {
				throw new IOException("getFirstDiskName");
			}
			ensureRemoteFileDirStruct(relativePath);
			String url = FileInfoUtils.encodeUri(relativePath);
			upLoadLocalStreamBase_C(in, url);
			result = true;
		}catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Lists DeviceRootUrl, skips the first entry and returns the name of the last of the rest. For
	 * entries [webdav, sda1, sdb1] it returns "sdb1". It returns null when the listing fails or
	 * has fewer than two entries.
	 */
	public static String getFirstDiskName() {
		String DiskName = null;
		Sardine sardine = SardineFactory.begin();
		String url = DeviceRootUrl;
		List<DavResource> resources = null;
		try {
			Log.d(TAG, "Ls url = " + url);
			resources = sardine.list(url);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		if (resources != null) {
			int f = 0;
			for (DavResource mDavResource : resources) {
				Log.d(TAG, "mDavResource = " + mDavResource);
				if (f > 0) {
					DiskName = mDavResource.getName();
					Log.d(TAG, "DiskName = " + DiskName);
				}
				f++;
			}
		} else {
			Log.e(TAG, "ls error!");
			return null;
		}
		return DiskName;
	}

	private static void ensureRemoteBackupFolder(String diskName, String backupDirFolder)
			throws IOException {
		ensureRemoteFolder(DeviceRootUrl + diskName + "/" + backupDirFolder);
	}

	private static void ensureRemoteDirStruct_old(String diskName, String backupDirFolder,
												  String filePath) throws IOException {
		String remoteBasePath = DeviceRootUrl + diskName + "/" + backupDirFolder;
		String[] pathNames = filePath.split("/");
		for (int i = 0; i < pathNames.length; i++) {
			if (i < pathNames.length - 1) {
				String child = buildChildUrl(pathNames, i);
				ensureRemoteFolder(remoteBasePath + "/" + child);
			}
		}
	}

	/**
	 * Creates each ancestor folder of a file URI, outermost first, and skips the last segment
	 * because that is the file name. For DeviceRootUrl + "sda1/dir/a.jpg" the segments are [sda1,
	 * dir, a.jpg], so it ensures "sda1/" and then "sda1/dir/", each encoded.
	 */
	public static void ensureRemoteFileDirStruct(String uri) throws IOException {

		String filePath = uri.substring(DeviceRootUrl.length());
		String[] pathNames = filePath.split("/");
		for (int i = 0; i < pathNames.length; i++) {
			if (i < pathNames.length - 1) {
				String child = buildChildUrl(pathNames, i);
				String url = DeviceRootUrl + child;
				ensureRemoteFolder(FileInfoUtils.encodeUri(url));
			}
		}
	}

	/**
	 * Same walk as ensureRemoteFileDirStruct, but the last segment is created too, so strDir names
	 * a folder: "sda1/dir" yields "sda1/" and then "sda1/dir/".
	 */
	public static void ensureRemoteDirStruct(String strDir) throws IOException {

		String filePath = strDir.substring(DeviceRootUrl.length());
		String[] pathNames = filePath.split("/");
		for (int i = 0; i < pathNames.length; i++) {
			String child = buildChildUrl(pathNames, i);
			String url = DeviceRootUrl + child;
			ensureRemoteFolder(FileInfoUtils.encodeUri(url));
		}
	}

	private static String getUrl(String diskName, String backupDirFolder, String filePath) {
		String res = DeviceRootUrl + diskName + "/" + backupDirFolder + "/" + filePath;
		return res;
	}

	/**
	 * Joins segments 0 to i, each followed by a slash: [sda1, dir, a.jpg] with i = 1 gives
	 * "sda1/dir/".
	 */
	private static String buildChildUrl(String[] pathNames, int i) {
		StringBuffer s = new StringBuffer("");
		for (int j = 0; j <= i; j++) {
			s.append(pathNames[j]).append("/");
		}
		return s.toString();
	}

	/**
	 * Uploads to remoteServerPath + diskName + "/" + localFileName with the temp-and-rename
	 * sequence. It checks ContactHandler.isCANCELED before each remote step, and a cancel returns
	 * normally rather than throwing.
	 */
	public static void upLoadLocalStream(UploadFileInputStream in, String localFileName,
						 String remoteServerPath, String diskName) throws IOException {

		try {
			// A failure to create the folder is only logged, and the steps below still run.
			ensureRemoteFolder(remoteServerPath, diskName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		ContactHandler.getInstance();
		if (ContactHandler.isCANCELED) {
			return;
		}

		String remoteUrl = remoteServerPath + diskName + "/" + localFileName;
		remoteUrl = appendTEMP(remoteUrl);
		ContactHandler.getInstance();
		if (ContactHandler.isCANCELED) {
			return;
		}
		delRemoteFile(remoteUrl);
		ContactHandler.getInstance();
		if (ContactHandler.isCANCELED) {
			return;
		}
		baseUpLoadStream(in, remoteUrl);
		// A cancel here leaves the complete _temp file on the server and the previous target
		// unchanged.
		ContactHandler.getInstance();
		if (ContactHandler.isCANCELED) {
			return;
		}
		String new_remoteUrl = removeTEMP(remoteUrl);

		ContactHandler.getInstance();
		if (ContactHandler.isCANCELED) {
			return;
		}
		delRemoteFile(new_remoteUrl);
		renameRemoteFile(remoteUrl, new_remoteUrl);
	}

	/**
	 * Puts the stream under the _temp name, deletes any file already at the final name, then moves
	 * the temp file onto it. As a result, the final name only ever holds a finished upload.
	 */
	public static void upLoadLocalStreamBase(UploadFileInputStream in, String remoteUrl)
			throws IOException {
		remoteUrl = appendTEMP(remoteUrl);
		delRemoteFile(remoteUrl);
		baseUpLoadStream(in, remoteUrl);
		String new_remoteUrl = removeTEMP(remoteUrl);
		delRemoteFile(new_remoteUrl);
		renameRemoteFile(remoteUrl, new_remoteUrl);
	}

	/**
	 * 联系人备份的上传：先上传到临时文件再改名，每一步前检查是否已取消
	 */
	public static void upLoadLocalStreamBase_C(InputStream in, String remoteUrl)
			throws IOException {
		remoteUrl = appendTEMP(remoteUrl);

		ContactHandler.getInstance();
		if (ContactHandler.isCANCELED) {
			return;
		}

		delRemoteFile(remoteUrl);

		ContactHandler.getInstance();
		if (ContactHandler.isCANCELED) {
			return;
		}

		baseUpLoadStream(in, remoteUrl);

		// A cancel from this point on leaves the uploaded _temp file on the server and skips the
		// rename.
		ContactHandler.getInstance();
		if (ContactHandler.isCANCELED) {
			return;
		}

		String new_remoteUrl = removeTEMP(remoteUrl);

		ContactHandler.getInstance();
		if (ContactHandler.isCANCELED) {
			return;
		}
		delRemoteFile(new_remoteUrl);
		renameRemoteFile(remoteUrl, new_remoteUrl);
	}

	private static void baseUpLoadDate(String filePath, String url) {
		Sardine sardine = SardineFactory.begin();
		InputStream mInputStream = null;
		File file = new File(filePath);
		try {
			mInputStream = new FileInputStream(file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		try {
			Log.d(TAG, "upload running url=" + url + "        path=" + filePath);
			sardine.put(url, mInputStream);
			Log.d(TAG, "upload is successed!");
		} catch (SardineException e) {
			e.printStackTrace();
			Log.d(TAG, "upload is failed!");
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "upload is failed!");
		} finally {
			if (mInputStream != null)
				try {
					mInputStream.close();
				} catch (Exception ex) {
					Log.d(TAG, "upload is failed!");
				}
		}

	}

	/**
	 * Sends the modification time as a Time_Value header, converted from milliseconds to seconds.
	 * A lastModified of 5000 sends "5", and zero or a negative value sends no header.
	 */
	private static void baseUpLoadStream(UploadFileInputStream in, String url)
			throws IOException {
		Sardine sardine = SardineFactory.begin();
		Map<String, String> headers = new HashMap<String, String>();
		if (in.lastModified > 0)
			headers.put("Time_Value", String.valueOf(in.lastModified / 1000));
		System.out.println("test lastModified " + String.valueOf(in.lastModified));
		sardine.put(url, in, headers);
	}

	private static void baseUpLoadStream(InputStream in, String url) throws IOException {
		Sardine sardine = SardineFactory.begin();
		sardine.put(url, in);
	}

	/**
	 * Checks existence first, so a missing URL causes no delete request.
	 */
	private static void delRemoteFile(String url) throws IOException {
		Sardine sardine = SardineFactory.begin();
		if (existRemoteFile(url)) {
			sardine.delete(url);
		}
	}

	/**
	 * 判断url这个路径在远程server上是否存在
	 */
	public static boolean existRemoteFile(String url) throws IOException {
		Sardine sardine = SardineFactory.begin();
		return sardine.exists(url);
	}

	/**
	 * 使用传入的Sardine判断远程文件是否存在
	 */
	public static boolean existRemoteFile_noBegin(String url, Sardine sardine) throws IOException {
		return sardine.exists(url);
	}

	private void renameRemoteUrl(String oldName, String newName) {
		Sardine sardine = SardineFactory.begin();
		try {
			Log.d(TAG, "move start");
			sardine.move(oldName, newName);
			Log.d(TAG, "move finish");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * No separator is inserted, so remoteServerPath must end with a slash. Only this one folder is
	 * created, not its parents.
	 */
	private static void ensureRemoteFolder(String remoteServerPath, String diskName)
			throws IOException {
		Sardine sardine = SardineFactory.begin();
		String remoteUrl = remoteServerPath + diskName;
		if (!sardine.exists(remoteUrl))
			sardine.createDirectory(remoteUrl);
	}

	private static void ensureRemoteFolder(String remoteUrl) throws IOException {
		Sardine sardine = SardineFactory.begin();
		if (!sardine.exists(remoteUrl)) {
			sardine.createDirectory(remoteUrl);
		}
	}

	/**
	 * Inserts "_temp" before the last dot: "a/photo.jpg" gives "a/photo_temp.jpg" and "b.tar.gz"
	 * gives "b.tar_temp.gz". A string with no dot splits into one part, and index length - 2 then
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static String appendTEMP(String str) {
		String arrayStr[] = str.split("\\.");
		arrayStr[arrayStr.length - 2] = arrayStr[arrayStr.length - 2] + "_temp";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < arrayStr.length; i++) {
			sb.append(arrayStr[i]);
			if (i != arrayStr.length - 1)
				sb.append(".");
		}
		return sb.toString();
	}

	/**
	 * Reverses appendTEMP by dropping the last five characters of the part before the last dot,
	 * without checking that they are "_temp": "photo_temp.jpg" gives "photo.jpg". Pass only
	 * strings built by appendTEMP.
	 */
	private static String removeTEMP(String str) {
		String tempStr = "_temp";
		String arrayStr[] = str.split("\\.");
		int len = arrayStr[arrayStr.length - 2].length();
		arrayStr[arrayStr.length - 2] = arrayStr[arrayStr.length - 2].substring(0,
				len - tempStr.length());
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < arrayStr.length; i++) {
			sb.append(arrayStr[i]);
			if (i != arrayStr.length - 1)
				sb.append(".");
		}
		return sb.toString();
	}

	private static String getFileName(String localFilePath) {

		String array[] = localFilePath.split("/");
		return array[array.length - 1];
	}

	/**
	 * Rethrows after logging so that upload callers see the failed move, and the temp file then
	 * stays on the server.
	 */
	private static void renameRemoteFile(String oldName, String name) throws IOException {
		Sardine sardine = SardineFactory.begin();
		try {
			Log.d(TAG, "move start");
			sardine.move(oldName, name);
			Log.d(TAG, "move finish");
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Returns false without touching local files when the URL is missing remotely, and true once
	 * the temp file has replaced localPath. It throws when downTheFile reports failure, which
	 * leaves any old localPath in place.
	 */
	public static boolean downLoad(String url, String localPath) throws IOException {
		boolean flag = false;
		String localPath_temp = appendTEMP(localPath);
		if (existRemoteFile(url)) {
			delLocalFile(localPath_temp);
			if (downTheFile(url, localPath_temp)) {
				delLocalFile(localPath);
				renameLocalFile(localPath_temp, localPath);
				flag = true;
			} else
				throw new IOException("downTheFile() exception");
		}
		return flag;
	}

	/**
	 * Reads through a WebInputStream so that BackupInfoStreamTool.saveFile gets the content length
	 * for progress up to stopProgress. Every exception is caught and logged, so failure only ever
	 * shows as false.
	 */
	public static boolean downLoadWithPro(String url, String localPath, int stopProgress, BackupInfoListener listener) {
		boolean flag = false;
		try {
			WebInputStream mInputStream = (WebInputStream) WebdavStreamTool
					.getInputStream(url);
			String localPath_temp = appendTEMP(localPath);
			if (existRemoteFile(url)) {
				delLocalFile(localPath_temp);

				if (BackupInfoStreamTool.saveFile(mInputStream, localPath_temp, listener, stopProgress, mInputStream.getContentLength())) {
					delLocalFile(localPath);
					renameLocalFile(localPath_temp, localPath);
					flag = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Copies the caller's stream to a temp path and moves it onto localPath unless a cancel was
	 * seen. It returns true in both cases, and after a cancel the partial temp file stays while
	 * localPath is unchanged.
	 */
	public static boolean downLoadInputStream(InputStream mInputStream, String url, String localPath)
			throws IOException {
		ContactHandler.getInstance();
		String localPath_temp = appendTEMP(localPath);
		delLocalFile(localPath_temp);
		downTheInputStream(mInputStream, localPath_temp);
		if (!ContactHandler.isCANCELED) {
			delLocalFile(localPath);
			renameLocalFile(localPath_temp, localPath);
		}
		return true;
	}

	/**
	 * Locks the URL, copies it to path in 8 KiB chunks, then unlocks. It returns false if locking,
	 * copying or the final unlock fails, so a failed unlock turns an already complete copy into
	 * false.
	 */
	private static boolean downTheFile(String url, String path) {
		boolean isSuccessed = false;
		BackupInfoStreamTool.ensureFilePathExist(path);
		Sardine sardine = SardineFactory.begin();

		String mToken = null;
		try {
			mToken = sardine.lock(url);
		} catch (IOException e1) {
			e1.printStackTrace();
			try {
				sardine.unlock(url, mToken);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return isSuccessed;
		}
		Log.d(TAG, "asyncTaskDownload lock token = " + mToken);
		Log.d(TAG, "asyncTaskDownload url = " + url);
		try {
			InputStream mInputStream = sardine.get(url);
			File localFile = new File(path);
			OutputStream mOutputStream = new FileOutputStream(localFile);
			byte[] buf = new byte[8 * 1024];
			int len = 0;
			Log.d(TAG, "download is running!");
			while ((len = mInputStream.read(buf)) > 0) {
				mOutputStream.write(buf, 0, len);
			}
			Log.d(TAG, "download is successed!");
			mOutputStream.close();
			mInputStream.close();
			isSuccessed = true;
		} catch (IOException e) {
			e.printStackTrace();
			try {
				sardine.unlock(url, mToken);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return isSuccessed;
		}
		try {
			sardine.unlock(url, mToken);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return isSuccessed;
	}

	/**
	 * Copies until the end of the stream or until ContactHandler.isCANCELED is set, so a cancel
	 * leaves a partial file at path. The caller's stream is closed here as well.
	 */
	private static void downTheInputStream(InputStream mInputStream, String path)
			throws IOException {
		ContactHandler.getInstance();
		File localFile = new File(path);
		OutputStream mOutputStream = new FileOutputStream(localFile);
		byte[] buf = new byte[8 * 1024];
		int len = 0;
		while ((len = mInputStream.read(buf)) > 0) {
			if (ContactHandler.isCANCELED) {
				break;
			} else {
				mOutputStream.write(buf, 0, len);
			}
		}
		mInputStream.close();
		mOutputStream.close();
	}

	/**
	 * Locks before the get, and if the get fails it unlocks and returns null. On success the raw
	 * stream is returned unwrapped, so closing it does not release the lock the way WebInputStream
	 * does.
	 */
	public static InputStream getDownLoadInputStream(String url) throws IOException {
		Sardine sardine = SardineFactory.begin();
		InputStream mInputStream = null;
		String token = sardine.lock(url);
		try {
			mInputStream = sardine.get(url);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				sardine.unlock(url, token);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return mInputStream;
	}

	public static void delLocalFile(String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Deletes only the direct children, and File.delete fails on a non-empty subfolder without
	 * that result being checked. Returns true whenever filePath is an existing folder, whatever
	 * was actually deleted.
	 */
	public static boolean clearFolder(String filePath) {
		boolean flag = false;
		File file = new File(filePath);
		if (file.exists() && file.isDirectory()) {
			File[] arrayF = file.listFiles();
			for (File fileChild : arrayF) {
				if (fileChild.exists()) {
					fileChild.delete();
				}
			}
			flag = true;
		}
		return flag;
	}

	/**
	 * The result of renameTo is ignored, so a failed move leaves the temp file behind and raises
	 * no error.
	 */
	private static void renameLocalFile(String filePath_old, String filePath_new) {
		File file = new File(filePath_old);
		if (file.exists()) {
			file.renameTo(new File(filePath_new));
		}
	}

	/**
	 * Encodes the MFile's remote URL and checks it with the caller's client, so one Sardine can be
	 * reused across many checks.
	 */
	public static boolean isMediaRemoteBackuped(MFile mfile, Sardine sardine) throws IOException {
		return existRemoteFile_noBegin(FileInfoUtils.encodeUri(mfile.getRemoteUrl()), sardine);
	}

}
