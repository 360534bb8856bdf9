/*
 * Handles file work between the phone's storage and a disk reached over WebDAV at BaseValue.Host:
 * opening files in viewers or other apps, listing, sizing, copying both ways, moving, deleting,
 * renaming and clearing caches. The public static entry points moveFile, copyFile, deleteFile and
 * renameFile each put a new Sardine client in the shared static field, run one private task class
 * synchronously on the calling thread, then null the client. Progress, name clashes and results go
 * out through an IProgressListener; MoveTask wraps a CopyTask and a DeleteTask behind its own
 * listener. The static isUserStop flag, set by stop(), is polled by the recursive helpers and
 * turns an in-flight transfer into an IOException, while the static stream fields let stop() close
 * the active transfer from another thread.
 */
package com.ixtavex.hidisk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Message;
import android.util.Log;

import com.dm.MusicPlayer.MP_ServiceManager;
import com.dm.NetWork.airdevice.WebSetting.WebParameterManage;
import com.dm.NetWork.airdevice.WebSetting.datastructures.SyncSystem;
import com.dm.baselib.BaseValue;
import com.dm.hidisk.R;
import com.dm.statistics.DMStatistics;
import com.norvinia.util.FileHelper;
import com.norvinia.util.FileInfoUtils;
import com.zenribex.vlcplayer.VideoPlayerActivity;
import com.example.textreader.SimpleTextReaderActivity;
import com.ixtavex.hidisk.UDiskConfig.OnGetStorageInfoListener;
import com.ixtavex.hidisk.UDiskConfig.SpaceInfo;
import com.ixtavex.hidisk.UDiskConfig.UdiskStorageInfo;
import com.ixtavex.hidisk.backup.db.AlreadyBakMediaDBManager;
import com.ixtavex.hidisk.backup.tools.StaticVariate;
import com.ixtavex.hidisk.backup.tools.StringTools;
import com.ixtavex.hidisk.downloadprovider.androidutil.HandlerUtil;
import com.ixtavex.hidisk.downloadprovider.androidutil.XLLog;
import com.ixtavex.hidisk.downloadprovider.filemanager.XLFileTypeUtil;
import com.ixtavex.hidisk.downloadprovider.filemanager.XLFileTypeUtil.EFileCategoryType;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.FileDB;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.XLDir;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.XLFile;
import com.ixtavex.hidisk.downloadprovider.util.FileTools;
import com.ixtavex.hidisk.downloadprovider.util.FileUtil;
import com.ixtavex.hidisk.toast.DMToast;
import com.ixtavex.hisidk.imagereader.view.ImagePagerActivity;

import de.ralrenor.sardine.DavResource;
import de.ralrenor.sardine.Sardine;
import de.ralrenor.sardine.SardineFactory;
import de.ralrenor.sardine.impl.SardineException;
import de.ralrenor.sardine.impl.io.ConsumingInputStream;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileOperationHelper {
    private static final String TAG = FileOperationHelper.class.getSimpleName();
    /**
     * 32 KiB (32768 bytes) read buffer used by downLoadFromUdisk; doDownload uses its own 4 KiB
     * buffer.
     */
    private static final int BUFF_SIZE = 1024 * 32;

    // 手机存储空间不足
    public static final int ERROR_PHONE_NOT_ENOUGH_SPACE = 2;
    // 空间不足
    public static final int ERROR_UDISK_NOT_ENOUGH_SPACE = 1;
    // 成功
    public static final int ERROR_SUCESS = 0;
    /**
     * Result codes handed to IProgressListener.onFinished and DownloadListener.onFinished; strerr
     * maps codes 1 to 6 to resource strings and returns null for 0.
     */
    public static final int ERROR_NOT_CONNECTED = 3;
    public static final int ERROR_NOT_FOUND_STORAGE = 4;
    public static final int ERROR_RENAME_NAME_EXIST = 5;
    public static final int ERROR_CONTAIN_SPECIALSYMBOLS = 6;

    /**
     * Per-item outcomes returned by the CopyTask methods and by MoveTask.run; moveFile and
     * copyFile put them, as decimal text, under MAP_KEY_RET.
     */
    public static final int RET_AFTER_SKIP = 10;
    public static final int RET_AFTER_SUCCESS = 11;
    public static final int RET_AFTER_FAIL = 12;
    public static final int RET_AFTER_RENAME = 13;

    /**
     * Keys of the map returned by moveFile and copyFile: RET holds the outcome code and SKIP the
     * number of items skipped on a name clash or the FAT32 size limit, e.g.
     * {"RET":"11","SKIP":"2"}.
     */
    public static final String MAP_KEY_RET = "RET";
    public static final String MAP_KEY_SKIP = "SKIP";

    /**
     * Listener set by setProgressListener and given to the tasks that moveFile, copyFile and
     * deleteFile(list) start; RenameTask also reports a name clash to it directly.
     */
    private static IProgressListener mListener;
    /**
     * Image groups published by the openPicture overloads just before ImagePagerActivity starts;
     * the intent itself carries only the source flag.
     */
    public static List<ArrayList<XLFile>> mGroupDatas;
    private static Object mTag;

    /**
     * WebDAV status that listUdiskDirByWiFi rethrows instead of turning into a null result, so
     * callers see this failure as an exception.
     */
    public static final int HTTP_CUSTOM_ERROR_CODE = 511;

    private static FileOperationHelper mHelper;
    /**
     * Shared WebDAV client. Batch operations replace it with a new client and set it to null when
     * done; helpers create one lazily when they find it null, and stop() calls abort on whichever
     * client is present.
     */
    public static Sardine sardine;
    public static String[] fileArray;

    /**
     * Streams of the transfer in progress, kept static so stop() can close them from its own
     * thread and break a blocked read or write; downLoadFromUdisk and uploadToUdisk set them back
     * to null once done with them.
     */
    private static NotifyFileInputStream mInputStream = null;
    private static ConsumingInputStream UdiskInputStream = null;
    private static OutputStream phoneOutputStream = null;

    public static int imageIndex = -1;

    /**
     * Position of the image to show first within mGroupDatas, set together with it by openPicture.
     */
    public static int imgPostionInAll = -1;
    /**
     * Set by stop() to cancel; nothing in this class clears it, so later operations still see it
     * set. Once true, the recursive helpers return 0 or null, or throw IOException, at their next
     * check.
     */
    public static boolean isUserStop = false;

    /**
     * Downloads one disk file to savePath on a new thread, reporting total bytes after each 4 KiB
     * chunk. With a listener, an existing savePath counts as done at once with code 0. Only a byte
     * count equal to file.mSize is reported as success; any shortfall, whether from a stop
     * request, an exception or a short stream, deletes the partial file and is reported as
     * ERROR_PHONE_NOT_ENOUGH_SPACE. If the remote stream cannot be opened, the thread just returns
     * without calling the listener.
     */
    public void doDownload(final XLFile file, final String savePath,
                           final DownloadListener listener) {
        new Thread() {
            public void run() {
                File localFile = new File(savePath);

                if (localFile.exists() && null != listener) {
                    listener.onFinished(0);
                    return;
                }

                // getParent is joined straight to the name, so it is expected to end with '/';
                // e.g. "/webdav/Music/" + "a b.mp3" gives Host + "/webdav/Music/a b.mp3", which
                // encodeUri then escapes.
                String urlFile = BaseValue.Host + file.getParent()
                        + file.getName();
                String url = urlFile;
                InputStream mInputStream;
                try {
                    url = FileInfoUtils.encodeUri(url);
                    if (sardine == null)
                        sardine = SardineFactory.begin();
                    mInputStream = sardine.get(url);
                } catch (IOException e1) {
                    e1.printStackTrace();
                    return;
                }
                OutputStream mOutputStream = null;
                long downBytes = 0;
                try {
                    mOutputStream = new FileOutputStream(localFile);
                    byte[] buf = new byte[1024 * 4];
                    int len = 0;
                    // A true return from onProgressChange ends the loop; the file then falls short
                    // of mSize and is removed below.
                    while ((len = mInputStream.read(buf)) > 0) {
                        mOutputStream.write(buf, 0, len);
                        downBytes += len;
                        if (listener != null) {
                            boolean stop = listener.onProgressChange(downBytes);
                            if (stop)
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (downBytes < file.mSize) {
                    localFile.delete();
                }

                if (listener != null) {
                    if (downBytes == file.mSize) {
                        listener.onFinished(ERROR_SUCESS);
                    } else {
                        listener.onFinished(ERROR_PHONE_NOT_ENOUGH_SPACE);
                    }
                }

                try {
                    if (mOutputStream != null)
                        mOutputStream.close();
                    mInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            ;
        }.start();
    }

    /**
     * Callback used by every task. onProgressChanged gets a percentage from 0 to 100 and returns
     * true to ask the task to stop. onSameFile returns the choice for a name clash: 3 renames to a
     * free "name(n)" form, 1 skips, any other value writes into the existing target, and a
     * negative value applies its positive form to all later clashes in the same CopyTask.
     * onMoreThan4G is called for a file skipped on a FAT32 target.
     */
    public interface IProgressListener {
        boolean onProgressChanged(double progress);

        void onFinished(int err);

        void onFileFinished(XLFile file);

        int onSameFile(String desName, int remotely)
                throws InterruptedException;

        void onContainSpecialSymbols(String desName);

        void onMoreThan4G(String desName) throws InterruptedException;
    }

    public static void setProgressListener(IProgressListener listener) {
        mListener = listener;
    };

    public static void setTag(Object tag) {
        mTag = tag;
    };

    private FileOperationHelper() {

    }

    /**
     * Created on first call, which also binds the instance's handler to mHandlerListener.
     */
    public static FileOperationHelper getInstance() {
        if (mHelper == null) {
            mHelper = new FileOperationHelper();
            mHelper.mHandler = new HandlerUtil.StaticHandler(mHelper.mHandlerListener);
        }
        return mHelper;
    }

    /**
     * Only the video case uses filePath, passing it to the built-in player. Every other case,
     * including the default, ends in FileTools.thirdPartOpen on dstXLFile through openDefault, and
     * the four media cases also log a browse statistics event.
     */
    public static void openFile(Context context, String filePath,
                                XLFileTypeUtil.EFileCategoryType fileType, XLFile file, XLFile dstXLFile) {
        switch (fileType) {
            case E_PICTURE_CATEGORY:
                openPicture(context, filePath, fileType, dstXLFile);
                DMStatistics.DMAS_Statistics(BrothersApplication.sApplication, "Browse_Image");
                break;
            case E_VIDEO_CATEGORY:
                openVideo(context, filePath);
                DMStatistics.DMAS_Statistics(BrothersApplication.sApplication, "Browse_Video");
                break;

            case E_MUSIC_CATEGORY:
                openMusic(context, filePath, fileType, dstXLFile);
                DMStatistics.DMAS_Statistics(BrothersApplication.sApplication, "Browse_Music");
                break;


            case E_BOOK_CATEGORY:
                openDoc(context, filePath, fileType, dstXLFile);
                DMStatistics.DMAS_Statistics(BrothersApplication.sApplication, "Browse_Document");
                break;
            default:
                openDefault(context, filePath, fileType, dstXLFile);
                break;
        }
    }

    public static boolean openFile(final XLFile file, Context context) {

        String filePath = file.getDirPath();
        if (file.mLocation == XLFile.LOCATION_WIFI_UDISK)
            filePath = BaseValue.Host + filePath;
        else
            filePath = "file://" + filePath;

        EFileCategoryType fileType = file.getType();
        switch (fileType) {

            case E_VIDEO_CATEGORY:
                openVideo(context, filePath);
                DMStatistics.DMAS_Statistics(BrothersApplication.sApplication, "Browse_Video");
                break;

            case E_MUSIC_CATEGORY:
                openMusic(context, filePath, file.mType, file);
                DMStatistics.DMAS_Statistics(BrothersApplication.sApplication, "Browse_Music");
                break;

            case E_PICTURE_CATEGORY:
                openPicture(file);
                break;

            case E_BOOK_CATEGORY:
                ///wifi下打开其他文件不行
                if (file.mLocation != XLFile.LOCATION_WIFI_UDISK || file.mPath.toLowerCase().endsWith(".txt")) {
                    openDoc(file, context);
                    DMStatistics.DMAS_Statistics(BrothersApplication.sApplication, "Browse_Document");
                } else
                    return false;
                break;

            default:
                if (file.mLocation != XLFile.LOCATION_WIFI_UDISK)
                    FileTools.thirdPartOpen(file, context);
                else
                    return false;
                break;
        }
        return true;
    }

    private static String getCurplayingMusicPath() {
        MP_ServiceManager mMPServiceManager = MusicPlayerProxy.getInstance().getMPServiceManager();
        if (mMPServiceManager != null && mMPServiceManager.getIsPlaying()) {
            return mMPServiceManager.getCurPlayPath();
        }
        return null;
    }

    public static void openVideo(Context context, String filePath) {
        //启动前先将音乐先停了...
        MP_ServiceManager mMPServiceManager = MusicPlayerProxy.getInstance().getMPServiceManager();
        if (mMPServiceManager != null && mMPServiceManager.getIsPlaying()) {
            mMPServiceManager.pause();
        }
        VideoPlayerActivity.start(context, Uri.parse(filePath.startsWith("http://") ? FileInfoUtils.encodeUri(filePath) : filePath), false);
    }

    public static void openMusic(Context context, String filePath, XLFileTypeUtil.EFileCategoryType fileType, XLFile dstXLFile) {
        openDefault(context, filePath, fileType, dstXLFile);
    }

    public static void openPicture(Context context, String filePath, XLFileTypeUtil.EFileCategoryType fileType, XLFile dstXLFile) {
        openDefault(context, filePath, fileType, dstXLFile);
    }

    public static void openDoc(Context context, String filePath, XLFileTypeUtil.EFileCategoryType fileType, XLFile dstXLFile) {
        openDefault(context, filePath, fileType, dstXLFile);
    }

    public static void openDefault(Context context, String filePath, XLFileTypeUtil.EFileCategoryType fileType, XLFile dstXLFile) {
        FileTools.thirdPartOpen(dstXLFile, context);
    }

    public static void openPicture(final XLFile file) {
    }

    /**
     * Wraps one list as a single group and starts the pager with source flag 1. The statistics
     * event is logged only for a non-empty list, but the pager starts either way.
     */
    public static void openPicture(Context mContext, final ArrayList<XLFile> mElementLst, final int position) {
        List<ArrayList<XLFile>> mDatas = new ArrayList<>();
        mDatas.add(mElementLst);
        mGroupDatas = mDatas;
        imgPostionInAll = position;
        Intent intent = new Intent(mContext, ImagePagerActivity.class);
        intent.putExtra("cn.dm.longsys.library.imagereader.universalimageloader.IMAGE_FROM", 1);
        mContext.startActivity(intent);
        if (mElementLst != null && mElementLst.size() != 0) {
            DMStatistics.DMAS_Statistics(BrothersApplication.sApplication, "Browse_Image");
        }
    }

    /**
     * Same as the single-list overload but takes ready-made groups and passes the caller's source
     * flag through the intent.
     */
    public static void openPicture(Activity mContext, List<ArrayList<XLFile>> list, final int position, XLFile x, int isFrom) {
        mGroupDatas = list;
        imgPostionInAll = position;
        Intent intent = new Intent(mContext, ImagePagerActivity.class);
        intent.putExtra("cn.dm.longsys.library.imagereader.universalimageloader.IMAGE_FROM", isFrom);
        mContext.startActivity(intent);
        if (list != null && list.size() != 0) {
            DMStatistics.DMAS_Statistics(BrothersApplication.sApplication, "Browse_Image");
        }
    }

    /**
     * Files whose suffix is in FileHelper.allowTypeList open in the built-in text reader; others
     * go to FileTools.thirdPartOpen and the method returns false. The reader is started from the
     * Application context, which is why FLAG_ACTIVITY_NEW_TASK is added; the given context is used
     * only on the third-party path.
     */
    public static boolean openDoc(XLFile file, Context context) {
        boolean readFlag = true;
        String fileType = FileHelper.getFileSuffix(file.getName());
        if (!FileHelper.allowTypeList.contains(fileType)) {
            FileTools.thirdPartOpen(file, context);
            readFlag = false;
        } else {
            Application context1 = BrothersApplication.sApplication;
            Intent openIntent = new Intent(context1, SimpleTextReaderActivity.class);
            openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // WiFi disk files are passed as encoded http URLs, local files as plain paths.
            if (file.mLocation == XLFile.LOCATION_WIFI_UDISK)
                openIntent.putExtra("filePath", FileInfoUtils.encodeUri(BaseValue.Host + file.getDirPath()));
            else
                openIntent.putExtra("filePath", file.getDirPath());
            context1.startActivity(openIntent);
            readFlag = true;
        }
        return readFlag;
    }

    /**
     * WiFi disk files become an http Uri and local ones a file Uri; the file's own category then
     * picks the MIME type in the two-argument overload.
     */
    public static void openDefault(XLFile file) {
        Application mAppliction = BrothersApplication.sApplication;
        Uri uri = file.mLocation == XLFile.LOCATION_WIFI_UDISK ? Uri.parse(BaseValue.Host + file.getDirPath()) : Uri.fromFile(new File(
                file.getDirPath()));
        openDefault(uri, file.mType);
    }

    /**
     * Sends ACTION_VIEW with no MIME type after checking that some activity can handle it; when
     * none can, a toast is shown instead, so startActivity is never called with an intent that
     * nothing resolves.
     */
    public static void openDefault(Uri uri) {
        Application mAppliction = BrothersApplication.sApplication;
        boolean isIntentSafe = false;
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
        final PackageManager packageManager = mAppliction.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(
                intent, 0);
        isIntentSafe = activities.size() > 0;

        if (isIntentSafe) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 从而使我们的一个activity能够唤起另外一个activity(外部app)(同一手机内两app)
            mAppliction.startActivity(intent);
        } else
            DMToast.showToast(BrothersApplication.sApplication, "无相应软件，无法打开");

    }

    public static void openDefault(Uri uri,
                                   XLFileTypeUtil.EFileCategoryType type) {
        Application mAppliction = BrothersApplication.sApplication;
        boolean isIntentSafe = false;
        if (type == XLFileTypeUtil.EFileCategoryType.E_SOFTWARE_CATEGORY) {

            Intent intent_apk = new Intent(android.content.Intent.ACTION_VIEW,
                    uri);
            intent_apk.setDataAndType(uri,
                    "application/vnd.android.package-archive");
            intent_apk.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mAppliction.startActivity(intent_apk);

        } else {
            final PackageManager packageManager = mAppliction
                    .getPackageManager();
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
            if (type == XLFileTypeUtil.EFileCategoryType.E_VIDEO_CATEGORY) {
                intent.setDataAndType(uri, "video/*");
            } else if (type == XLFileTypeUtil.EFileCategoryType.E_MUSIC_CATEGORY) {
                intent.setDataAndType(uri, "audio/*");
            } else if (type == XLFileTypeUtil.EFileCategoryType.E_BOOK_CATEGORY) {
                if (uri.toString().toLowerCase().endsWith("pdf")) {
                    intent.setDataAndType(uri, "application/pdf");
                } else if (uri.toString().toLowerCase().endsWith("doc")
                        || uri.toString().toLowerCase().endsWith("docx")) {
                    intent.setDataAndType(uri, "application/msword");
                } else if (uri.toString().toLowerCase().endsWith("xls")
                        || uri.toString().toLowerCase().endsWith("xlsx")) {
                    intent.setDataAndType(uri, "application/vnd.ms-excel");
                } else if (uri.toString().toLowerCase().endsWith("ppt")) {
                    intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
                } else {
                    intent.setDataAndType(uri, "text/*");
                }

            } else if (type == XLFileTypeUtil.EFileCategoryType.E_PICTURE_CATEGORY) {
                intent.setDataAndType(uri, "image/*");
            }
            List<ResolveInfo> activities = packageManager
                    .queryIntentActivities(intent, 0);
            isIntentSafe = activities.size() > 0;

            if (isIntentSafe) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mAppliction.startActivity(intent);
            } else
                DMToast.showToast(BrothersApplication.sApplication, "无相应软件，无法打开");
        }

    }

    /**
     * Runs a MoveTask synchronously on the caller's thread with a new shared client that is
     * released afterwards. The map holds the outcome (RET_AFTER_SUCCESS or RET_AFTER_FAIL) and the
     * skip count, both as strings.
     */
    public static HashMap<String, String> moveFile(List<XLFile> list,
                                                  String uDiskName) {

        sardine = SardineFactory.begin();

        MoveTask task = new MoveTask(list, uDiskName);
        task.setProgressListener(mListener);
        int ret = task.run();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(MAP_KEY_RET, "" + ret);
        map.put(MAP_KEY_SKIP, "" + task.getSkipNumber());

        sardine = null;
        return map;
    }

    /**
     * Same as moveFile but with a CopyTask: e.g. 5 items with 4 copied and 1 skipped gives RET
     * "11" and SKIP "1".
     */
    public static HashMap<String, String> copyFile(List<XLFile> list,
                                                   String uDiskName) {

        sardine = SardineFactory.begin();

        CopyTask task = new CopyTask(list, uDiskName);
        task.setProgressListener(mListener);
        int ret = task.run();

        HashMap<String, String> map = new HashMap<String, String>();
        map.put(MAP_KEY_RET, "" + ret);
        map.put(MAP_KEY_SKIP, "" + task.getSkipNumber());

        sardine = null;
        return map;
    }

    /**
     * Deletes with the listener from setProgressListener; true only if every item was deleted.
     */
    public static boolean deleteFile(List<XLFile> list) {

        sardine = SardineFactory.begin();

        DeleteTask deleteTask = new DeleteTask(list);
        deleteTask.setProgressListener(mListener);

        boolean ret = deleteTask.run();
        sardine = null;
        return ret;

    }

    /**
     * Same as the other overload but reports to the given listener, which may be null.
     */
    public static boolean deleteFile(List<XLFile> list, IProgressListener listener) {

        sardine = SardineFactory.begin();

        DeleteTask deleteTask = new DeleteTask(list);
        deleteTask.setProgressListener(listener);

        boolean ret = deleteTask.run();
        sardine = null;
        return ret;

    }

    /**
     * Only the first item is renamed; an empty list throws IndexOutOfBoundsException from get(0).
     * The result comes from RenameTask, which reports a name clash through the static listener.
     */
    public static boolean renameFile(List<XLFile> list, String newName) {
        sardine = SardineFactory.begin();

        RenameTask renameTask = new RenameTask(list.get(0), newName);

        boolean ret = renameTask.run();
        sardine = null;
        return ret;
    }

    /**
     * Existence check used by getFileName, with a local version for downloads and WebDAV probes
     * for uploads.
     */
    private interface FileExistsTest {
        boolean test(String dir, String name) throws IOException;
    }

    /**
     * Returns fileName unchanged if it is free in dir; otherwise splits at the last '.' and tries
     * "name(1).ext", "name(2).ext" and so on until test reports free. E.g. with "a.txt" and
     * "a(1).txt" both taken the result is "a(2).txt"; "Photos" becomes "Photos(1)"; "x.tar.gz"
     * becomes "x.tar(1).gz". A name whose only dot is its first character, like ".cfg", gives
     * "(1).cfg".
     */
    private static String getFileName(String dir, String fileName,
                                      FileExistsTest test) throws IOException {

        Log.d(TAG, "createFile " + dir + ", " + fileName);

        if (test.test(dir, fileName)) {
            // 根据'.'获按后缀名被分成
            String name = fileName;
            String suffix = "";
            int index = fileName.lastIndexOf(".");
            if (index != -1) {
                name = fileName.substring(0, index);
                suffix = fileName.substring(index + 1);
            }

            Log.d(TAG, "name: " + name + ", suffix: " + suffix);

            int count = 0;
            do {
                count++;
                // name + count
                if (suffix.equals(""))
                    fileName = name + "(" + count + ")";
                else
                    fileName = name + "(" + count + ")." + suffix;

            } while (test.test(dir, fileName));
        }

        return fileName;
    }

    /**
     * Recursive local delete. A directory's children are all attempted even after one fails, then
     * the directory itself is removed; the result is false if any step failed. A path that is
     * neither file nor directory, such as one already gone, counts as deleted. The stop check at
     * each level aborts the walk with an IOException.
     */
    private static boolean deleteLocalFile(File file) throws IOException {
        if (isUserStop) {
            throw new IOException();
        }

        if (file.isFile())
            return FileUtil.deleteFile(file);
        else if (file.isDirectory()) {

            File[] childFile = file.listFiles();
            if (childFile == null || childFile.length == 0) {
                return FileUtil.rmdirFiveCycles(file);
            }

            boolean ret = true;
            for (File f : childFile) {
                if (deleteLocalFile(f) == false) {
                    ret = false;
                }
            }

            return FileUtil.rmdirFiveCycles(file) && ret;
        }
        return true;
    }


    /**
     * Appends a trailing '/' because WebDAV collections are addressed with one, then issues MKCOL
     * at Host + path. It returns true whenever it returns at all; a failure surfaces as the
     * IOException from createDirectory. Callers pass an already encoded path.
     */
    private static boolean createDirByWifi(String path) throws IOException {
        if (!path.endsWith("/")) {
            path += "/";
        }
        if (sardine == null)
            sardine = SardineFactory.begin();
        String pa = BaseValue.Host + path;
        sardine.createDirectory(pa);

        return true;
    }

    /**
     * URLEncoder encodes a space as '+', so each '+' is turned into "%20": "my file.txt" becomes
     * "my%20file.txt". A literal '+' in the input is already "%2B" by then and is left alone.
     */
    public static String urlEncode(String s)
            throws UnsupportedEncodingException {
        // fix space(' ') bug
        return URLEncoder.encode(s, "UTF-8").replaceAll("\\+", "%20");
    }

    /**
     * Sums file sizes under a WiFi disk folder by listing it and recursing into subfolders.
     * Anything that is not a WiFi disk directory contributes 0, as does a folder whose listing
     * fails; a listing failure after a stop request becomes an IOException instead.
     */
    public static long getWiFiUdiskFolderSize(XLFile file) throws IOException {
        if (isUserStop) {
            return 0;
        }

        long size = 0;
        if (file.mLocation == XLFile.LOCATION_WIFI_UDISK && file.isDir()) {
            List<XLFile> list = null;
            try {
                list = listUdiskDirByWiFi(file.getDirPath(), false);
            } catch (Exception e) {
                if (isUserStop) {
                    throw new IOException();
                }
            }
            if (list != null) {
                for (XLFile xlFile : list) {
                    if (xlFile.isDir()) {
                        size += getWiFiUdiskFolderSize(xlFile);
                    } else {
                        size += xlFile.mSize;
                    }
                }
            }
        }
        return size;
    }

    private static String getUdiskDirParent(XLFile xlfile) {
        File file = new File(xlfile.getDirPath());
        String parent = file.getParent();
        if (!parent.endsWith("/")) {
            parent += "/";
        }
        return parent;
    }

    /**
     * Lists a WebDAV folder into XLFile or XLDir items marked LOCATION_WIFI_UDISK. Returns null
     * when the listing fails, except that status 511 and any failure after a stop request are
     * rethrown. Entries whose last path segment starts with '.' are left out.
     */
    public static List<XLFile> listUdiskDirByWiFi(String path,
                                                  boolean listHiden) throws Exception {
        String url = BaseValue.Host + path;
        url = FileInfoUtils.encodeUri(url);
        List<DavResource> resources = null;
        try {
            if (sardine == null) {
                sardine = SardineFactory.begin();
            }
            resources = sardine.list(url);
        } catch (Exception e1) {

            Log.d("ra_attr_error", "e=" + e1.toString());
            if (e1 instanceof SardineException) {
                if (((SardineException) e1).getStatusCode() == HTTP_CUSTOM_ERROR_CODE) {

                    throw e1;
                }
            }
            if (isUserStop) {
                throw e1;
            }
        }

        if (resources == null) {
            Log.d("ra_attr_error", "if(resources == null)");
            Log.e(TAG, "ls error!");
            return null;
        }

        List<XLFile> fileList = new ArrayList<XLFile>();

        int i = 0;
        for (DavResource mDavResource : resources) {
            // the first entry is the listed directory itself
            if (i == 0) {
                i++;
                continue;
            }
            i++;
            String filePath = mDavResource.getPath();
            if (listHiden) {
                if (filePath.startsWith(".")) {
                    continue;
                }
            }
            // 不包含隐藏文件
            String[] tempArr = filePath.split("/");
            // String.split drops trailing empty strings, so a folder path such as
            // "/webdav/.cache/" still yields ".cache" as its last element and is skipped.
            if (tempArr != null && tempArr.length != 0 && tempArr[tempArr.length - 1].startsWith(".")) {
                continue;
            }


            XLFile item;

            if (mDavResource.isDirectory() == true) {
                item = new XLDir();
                item.mType = EFileCategoryType.E_XLDIR_CATEGORY;

                // Folders listed directly under Host + "/webdav/" get mIsSDCardPath; the
                // comparison is case-insensitive against the encoded URL.
                if (url.equalsIgnoreCase(BaseValue.Host + "/webdav/")) {
                    ((XLDir) item).mIsSDCardPath = true;
                }

            } else {
                item = new XLFile();
                item.mType = XLFileTypeUtil
                        .getFileCategoryTypeByName(mDavResource.getName());
            }
            item.mLastModify = mDavResource.getModified().getTime();
            item.mPath = mDavResource.getPath();
            item.mSize = mDavResource.getContentLength();
            item.mLocation = XLFile.LOCATION_WIFI_UDISK;
            fileList.add(item);

        }
        return fileList;
    }

    /**
     * Returns null when path is not a directory and an empty list when listFiles fails. A null
     * filter accepts every entry, so names starting with '.' are kept only when listHiden is true.
     * Sizes come from File.length, which does not total a directory's contents.
     */
    public static List<XLFile> listLocalDir(String path, boolean listHiden) {
        File fileRoot = new File(path);
        if (!fileRoot.isDirectory())
            return null;

        FileFilter filter = null;
        if (!listHiden) {
            filter = new FileFilter() {
                @Override
                public boolean accept(File pathname) {

                    return !pathname.getName().startsWith(".");
                }
            };
        }

        List<XLFile> fileItemList = new ArrayList<XLFile>();

        File[] files = fileRoot.listFiles(filter);

        if (files == null)
            return fileItemList;

        for (File file : files) {
            XLFile item;

            if (file.isDirectory()) {
                item = new XLDir();
                item.mType = EFileCategoryType.E_XLDIR_CATEGORY;
            } else {
                item = new XLFile();
                item.mType = XLFileTypeUtil.getFileCategoryTypeByName(file
                        .getName());
            }
            item.mLastModify = file.lastModified();
            item.mPath = file.getAbsolutePath();
            item.mSize = file.length();
            fileItemList.add(item);
        }
        return fileItemList;
    }

    public boolean initUdiskFolders() {
        boolean ret = false;
        int testI = 0;
        if (testI == 0) {
            return ret;
        }
        final UDiskConfig config = UDiskConfig.getInstance();
        // 手机和udisk是通过wifi连接
        if (UDiskConfig.getInstance().getMountMode() == UDiskConfig.MOUNT_WIFI) {
            config.asynGetUdiskStorageList(new OnGetStorageInfoListener() {
                @Override
                public void onGetStorage(
                        final List<UdiskStorageInfo> storageList) {
                    if (storageList != null) {
                        new Thread() {
                            @Override
                            public void run() {
                                if (sardine == null)
                                    sardine = SardineFactory.begin();
                                for (UdiskStorageInfo udiskStorageInfo : storageList) {
                                    try {
                                        String direct = FileInfoUtils.encodeUri(BaseValue.Host + config.getUdiskPath(udiskStorageInfo, EFileCategoryType.E_VIDEO_CATEGORY));
                                        sardine.createDirectory(direct);
                                        sardine.createDirectory(FileInfoUtils.encodeUri(BaseValue.Host + config.getUdiskPath(udiskStorageInfo, EFileCategoryType.E_MUSIC_CATEGORY)));
                                        sardine.createDirectory(FileInfoUtils.encodeUri(BaseValue.Host + config.getUdiskPath(udiskStorageInfo, EFileCategoryType.E_PICTURE_CATEGORY)));
                                        sardine.createDirectory(FileInfoUtils.encodeUri(BaseValue.Host + config.getUdiskPath(udiskStorageInfo, EFileCategoryType.E_BOOK_CATEGORY)));
                                        sardine.createDirectory(FileInfoUtils.encodeUri(BaseValue.Host + config.getUdiskPath(EFileCategoryType.E_OTHER_CATEGORY)));
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }.start();
                    }
                }
            });
            ret = true;
        }
        return ret;
    }

    /**
     * Creates the five local category folders when missing. File.mkdir creates one level only, so
     * a folder whose parent is absent is not created and nothing reports it.
     */
    public void initLocalFolders() {
        UDiskConfig config = UDiskConfig.getInstance();
        mkdir(config.getLocalPath(EFileCategoryType.E_VIDEO_CATEGORY));
        mkdir(config.getLocalPath(EFileCategoryType.E_MUSIC_CATEGORY));
        mkdir(config.getLocalPath(EFileCategoryType.E_PICTURE_CATEGORY));
        mkdir(config.getLocalPath(EFileCategoryType.E_BOOK_CATEGORY));
        mkdir(config.getLocalPath(EFileCategoryType.E_OTHER_CATEGORY));
    }

    private static void mkdir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdir();
        }
    }

    private static String buildPath(String path) {
        if (!path.endsWith("/")) {
            path += "/";
        }
        return path;
    }

    /**
     * Maps an error code to a localized message; 0 and any unknown code give null, so callers must
     * handle null.
     */
    public static String strerr(Context context, int err) {
        String str = null;
        switch (err) {
            case ERROR_UDISK_NOT_ENOUGH_SPACE:
                str = context.getString(R.string.DM_Fileexplore_Operation_Warn_Airdisk_No_Space);
                break;
            case ERROR_PHONE_NOT_ENOUGH_SPACE:
                str = context.getString(R.string.DM_Fileexplore_Operation_Warn_Phone_No_Space);
                break;
            case ERROR_NOT_CONNECTED:
                str = context.getString(R.string.DM_Fileexplore_Operation_Warn_Connect_Fail);
                break;
            case ERROR_NOT_FOUND_STORAGE:
                str = context.getString(R.string.DM_Remind_Operate_No_Disk);
                break;
            case ERROR_RENAME_NAME_EXIST:
                str = context.getString(R.string.DM_Rename_Name_Existed);
                break;
            case ERROR_CONTAIN_SPECIALSYMBOLS:
                str = context.getString(R.string.DM_Rename_Name_Existed);
                break;

            default:
                break;
        }

        return str;
    }

    /**
     * Removes the FileDB records for the cache folder before deleting its files, then empties the
     * app's cache directory, then drops the backup record database named after StaticVariate.mac.
     */
    public static void clearCache() {
        XLLog.d(TAG, "clearCache()");

        Application application = BrothersApplication.sApplication;
        FileDB.getInstance().deleteFolderFiles(UDiskConfig.getInstance().getCachePath());
        Util.deleteFilesByDirectory(new File(UDiskConfig.getInstance()
                .getCachePath()));

        Util.deleteFilesByDirectory(application.getCacheDir());

        // 此媒体已经备份 ，保存在数据库中 ，清楚缓存后一并清除
        AlreadyBakMediaDBManager.delDBFile(StaticVariate.mac + ".db");
    }

    /**
     * Total bytes of the configured cache folder plus the app cache directory; since getFileSize
     * returns 0 while a stop request is set, the total is then 0 or partial.
     */
    public static long getCacheSize() {
        Application application = BrothersApplication.sApplication;
        File file1 = new File(UDiskConfig.getInstance().getCachePath());
        File file2 = application.getCacheDir();

        long size1 = getFileSize(file1);
        long size2 = getFileSize(file2);

        XLLog.d(TAG, "getCacheSize() " + size1 + ", " + size2);

        return size1 + size2;
    }


    private HandlerUtil.StaticHandler mHandler;
    private HandlerUtil.MessageListener mHandlerListener = new HandlerUtil.MessageListener() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * Sets the stop flag first so each recursive helper quits at its next check, then on a
     * separate thread closes the active input and output streams and aborts the shared client. A
     * blocked read, write or request then fails with an IOException, which the tasks treat as a
     * stop because the flag is already set.
     */
    public static void stop() {
        isUserStop = true;
        new Thread() {
            public void run() {
                if (mInputStream != null) {
                    try {
                        mInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (UdiskInputStream != null) {
                    try {
                        UdiskInputStream.closeInputStream();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (phoneOutputStream != null) {
                    try {
                        phoneOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (sardine != null) {
                    sardine.abort();
                }
            }
        }.start();

    }

    /**
     * Deletes a list of local or WiFi disk items with percentage progress, then removes the
     * records of the deleted ones from FileDB in one batch.
     */
    private static class DeleteTask {
        private List<XLFile> mList;
        private IProgressListener mListener;

        public DeleteTask(List<XLFile> list) {
            mList = list;
        }

        public void setProgressListener(IProgressListener listener) {
            mListener = listener;
        }

        public boolean run() {
            return deleteFile(mList);
        }

        /**
         * Progress counts only successful deletes: with 4 items and 3 deleted so far, 75.0 is
         * reported. onFinished(0) is sent only once every item has been deleted, so a partial
         * batch never sends it. A failure moves on to the next item unless a stop was requested.
         * Without a listener the loop runs to the end, since the continue also skips the stop
         * check.
         */
        boolean deleteFile(List<XLFile> list) {
            List<XLFile> finishedList = new ArrayList<XLFile>();
            int count = 0;
            boolean bOK = true;
            for (XLFile file : list) {
                try {
                    bOK = deleteFile(file, false);
                } catch (Exception e) {
                    e.printStackTrace();
                    bOK = false;
                    if (isUserStop) {
                        break;
                    }
                }


                if (bOK) {
                    finishedList.add(file);
                    count++;

                    // If the deleted file is the track now playing, the player moves to the next
                    // track, and the music notification is cleared when there is none.
                    if (getCurplayingMusicPath() != null) {
                        String filePath;
                        if (file.mLocation == XLFile.LOCATION_LOCAL)
                            filePath = "file://" + file.mPath;
                        else
                            filePath = BaseValue.Host + file.mPath;

                        if (filePath.equals(getCurplayingMusicPath())) {
                            MP_ServiceManager mMPServiceManager = MusicPlayerProxy.getInstance().getMPServiceManager();
                            if (mMPServiceManager != null && mMPServiceManager.getIsPlaying()) {
                                boolean ret = mMPServiceManager.playNext();
                                if (!ret)
                                    MusicPlayerProxy.getInstance().clearMusicNotification();
                            }
                        }
                    }
                }

                if (mListener == null) {
                    continue;
                }

                boolean bStop = mListener.onProgressChanged(100.0 * count
                        / list.size());

                if (count == list.size()) {
                    mListener.onFinished(0);
                }

                if (bStop) {
                    break;
                }
            }

            FileDB.getInstance().delete(finishedList);
            return finishedList.size() == list.size();
        }

        /**
         * Called with deleteDb false here, since the caller removes records in one batch. Local
         * items go through deleteLocalFile; WiFi disk items are deleted with DAV DELETE, folders
         * with a trailing '/'. A failed remote delete throws instead of returning false. After
         * each delete, local or remote, a SyncSystem parameter is sent to the device at Host.
         */
        private boolean deleteFile(XLFile file, boolean deleteDb)
                throws Exception {
            Log.d(TAG, "deleteFile " + file.getDirPath() + ", deleteDb "
                    + deleteDb);
            boolean bOK = false;
            if (file.mLocation != XLFile.LOCATION_WIFI_UDISK) {
                File rawFile = new File(file.getDirPath());
                bOK = FileOperationHelper.deleteLocalFile(rawFile);
            } else {
                String url;
                if (file.isDir()) {
                    url = BaseValue.Host + file.getDirPath();
                    if (!url.endsWith("/")) {
                        url += "/";
                    }
                } else {
                    url = BaseValue.Host + file.getParent() + file.getName();
                }

                url = FileInfoUtils.encodeUri(url);
                sardine.delete(url);

                bOK = true;
            }

            WebParameterManage mWebParameterManage = new WebParameterManage(
                    BaseValue.Host);
            SyncSystem mSyncSystem = new SyncSystem();
            mWebParameterManage.setParameterToWeb(mSyncSystem);

            if (!bOK) {
                bOK = false;
            } else if (deleteDb) {

                bOK = FileDB.getInstance().delete(file);
            }
            return bOK;
        }
    }

    /**
     * Renames one item within its parent folder, then updates FileDB and the player.
     */
    private static class RenameTask {
        private XLFile mFile;
        private String mNewName;

        public RenameTask(XLFile list, String name) {
            mFile = list;
            mNewName = name;
        }

        public boolean run() {
            return renameFile(mFile, mNewName);
        }

        /**
         * A clash with an existing name is reported as ERROR_RENAME_NAME_EXIST to the listener set
         * by setProgressListener, since this class reads the outer static mListener; if the check
         * itself throws, the rename goes ahead. On success the FileDB rename result becomes the
         * return value, with a trailing '/' on a folder's new path.
         */
        boolean renameFile(XLFile file, String name) {
            boolean bOK = false;
            try {
                boolean isExit = FileTools.isNameExist(name, file.mLocation,
                        file.getParent());
                if (isExit) {
                    mListener.onFinished(ERROR_RENAME_NAME_EXIST);

                    return bOK;
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            bOK = renameFileOperation(file, name);
            if (bOK) {
                // A renamed file that is the track now playing makes the player move to the next
                // track, clearing the notification when there is none.
                if (getCurplayingMusicPath() != null) {
                    String filePath;
                    if (file.mLocation == XLFile.LOCATION_LOCAL)
                        filePath = "file://" + file.mPath;
                    else
                        filePath = BaseValue.Host + file.mPath;

                    if (filePath.equals(getCurplayingMusicPath())) {
                        MP_ServiceManager mMPServiceManager = MusicPlayerProxy.getInstance().getMPServiceManager();
                        if (mMPServiceManager != null && mMPServiceManager.getIsPlaying()) {
                            boolean ret = mMPServiceManager.playNext();
                            if (!ret)
                                MusicPlayerProxy.getInstance().clearMusicNotification();
                        }
                    }
                }

                if (file.isDir()) {
                    bOK = FileDB.getInstance().renameDirFile(file.getDirPath(),
                            file.getParent() + name + "/");
                } else {
                    bOK = FileDB.getInstance().renameFile(file.getDirPath(),
                            file.getParent() + name);
                }
            }
            return bOK;

        }

        /**
         * Local items use FileUtil.renameFolder for files and folders alike. WiFi disk items use
         * DAV MOVE within the same parent, with a trailing '/' on both URLs for folders; e.g.
         * "/webdav/Music/a.mp3" renamed to "b.mp3" moves Host + "/webdav/Music/a.mp3" to Host +
         * "/webdav/Music/b.mp3", both encoded. An IOException gives false.
         */
        private boolean renameFileOperation(XLFile file, String desName) {
            boolean bOK = false;
            if (file.mLocation != XLFile.LOCATION_WIFI_UDISK) {
                File rawFile = new File(file.getDirPath());
                String newName = file.getParent() + desName;
                File destFile = new File(newName);
                bOK = FileUtil.renameFolder(rawFile, destFile);
                return bOK;

            } else {
                String oldUrl, newUrl;
                if (file.isDir()) {
                    oldUrl = BaseValue.Host + file.getDirPath();
                    if (!oldUrl.endsWith("/")) {
                        oldUrl += "/";
                    }

                    newUrl = BaseValue.Host + file.getParent() + desName;

                    if (!newUrl.endsWith("/")) {
                        newUrl += "/";
                    }
                } else {
                    oldUrl = BaseValue.Host + file.getParent() + file.getName();
                    newUrl = BaseValue.Host + file.getParent() + desName;
                }

                try { // encode uri
                    oldUrl = FileInfoUtils.encodeUri(oldUrl);
                    newUrl = FileInfoUtils.encodeUri(newUrl);

                    sardine.move(oldUrl, newUrl);
                    bOK = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return bOK;
            }
        }
    }

    /**
     * Moves by copying with a CopyTask and then deleting only the items the copy reported as
     * finished, so skipped or failed items stay at the source.
     */
    private static class MoveTask {
        private List<XLFile> mList;
        private String mUdiskName;
        private boolean mCopyOK = false;
        private int mSkipNumber = 0;
        private IProgressListener mListener;
        /**
         * Progress split: copying maps 0-100 onto 0-90 and deleting maps 0-100 onto 90-100. E.g.
         * copy at 50 gives 45, delete at 50 gives 90 + 5 = 95.
         */
        private static final double MOVE_RATIO = 1.00;
        private static final double COPY_RATIO = 0.90;
        private static final double DEL_RATIO = MOVE_RATIO - COPY_RATIO;

        public MoveTask(List<XLFile> list) {
            mList = list;
        }

        public MoveTask(List<XLFile> list, String uDiskName) {
            mList = list;
            mUdiskName = uDiskName;
        }

        public void setProgressListener(IProgressListener listener) {
            mListener = listener;
        }

        public int getSkipNumber() {
            return mSkipNumber;
        }

        /**
         * The result compares copied plus skipped items with the list size; whether the deletes
         * succeeded does not enter it.
         */
        public int run() {

            final List<XLFile> finishedList = new ArrayList<XLFile>();

            IProgressListener innerListener = new IProgressListener() {
                // copying fills the first 90%, deleting the remaining 10%
                @Override
                public boolean onProgressChanged(double progress) {
                    boolean bStop;
                    // mCopyOK flips on the copy task's onFinished, which CopyTask sends at the end
                    // of its run or when it fails early, so all later progress, from the delete,
                    // lands in the 90-100 range.
                    if (!mCopyOK) {
                        bStop = mListener.onProgressChanged(progress
                                * COPY_RATIO);
                    } else {
                        bStop = mListener.onProgressChanged(100 * COPY_RATIO
                                + progress * DEL_RATIO);
                    }

                    return bStop;
                }

                @Override
                public void onFinished(int err) {

                    // Forwards without a null check, as onProgressChanged does, so a move expects
                    // a listener to be set. The outer listener thus sees onFinished after the copy
                    // and again with 0 when every delete succeeds.
                    mListener.onFinished(err);
                    mCopyOK = true;
                }

                @Override
                public void onFileFinished(XLFile file) {
                    // Collects the copied items; this list is what the delete step removes.
                    finishedList.add(file);
                    if (mListener != null) {
                        mListener.onFileFinished(file);
                    }
                }

                @Override
                public int onSameFile(String desName, int remotely)
                        throws InterruptedException {
                    if (mListener != null) {
                        return mListener.onSameFile(desName, remotely);
                    }
                    // With no outer listener 0 is returned, which is neither rename nor skip, so
                    // the clashing target is written over.
                    return 0;
                }

                @Override
                public void onContainSpecialSymbols(String desName) {
                    if (mListener != null) {
                        mListener.onContainSpecialSymbols(desName);
                    }

                    return;
                }

                @Override
                public void onMoreThan4G(String desName)
                        throws InterruptedException {
                    if (mListener != null) {
                        mListener.onMoreThan4G(desName);
                    }
                    return;
                }
            };

            CopyTask task = new CopyTask(mList, mUdiskName);
            task.setProgressListener(innerListener);
            task.run();

            // Deleting through innerListener places its progress after the copy's and passes its
            // completion on.
            deleteFile(finishedList, innerListener);
            mSkipNumber = task.getSkipNumber();

            return finishedList.size() + mSkipNumber == mList.size() ? RET_AFTER_SUCCESS
                    : RET_AFTER_FAIL;
        }
    }

    /**
     * Copies files and folders between the phone and the WiFi disk in the direction set by each
     * item's location, checking free space and unusual names first, resolving name clashes through
     * the listener and recording the copies in FileDB. mProgress over mTotalSize gives one
     * percentage for the whole batch, and mOperationWhenSaveName keeps a remembered clash choice
     * for the rest of the batch.
     */
    private static class CopyTask {
        private List<XLFile> mList;
        private String mUdiskName;

        private IProgressListener mListener;
        /**
         * Bytes moved so far across all items; progress is 100.0 * mProgress / mTotalSize, e.g. 50
         * MB of 200 MB gives 25.0.
         */
        private long mProgress = 0;
        private long mTotalSize = 0; // 需要计算出来
        private int mSkipNum = 0;
        private boolean mStopped = false;
        /**
         * 0 until the listener returns a negative choice, which is stored here as is and applied
         * negated to every later clash.
         */
        private int mOperationWhenSaveName = 0;
        /**
         * Final destination names of renamed items, keyed by the source item's hashCode and read
         * back when building FileDB records.
         */
        private Map<Integer, String> mRenameMap = new HashMap<Integer, String>();
        /**
         * Name of the top folder being copied and, after a rename clash, its new name; used to
         * rebuild child paths relative to the top folder.
         */
        private String headFolderName = null;
        private String newName = null;
        /**
         * Disk type string for which files of 4 GiB or more are skipped on upload.
         */
        public static final String FAT32 = "msdos";
        /**
         * 1024 * 1024 * 1024 fits in an int, and multiplying by 4L makes the rest long, giving
         * 4294967296.
         */
        public static final long fourG = 1024 * 1024 * 1024 * 4L;
        private boolean isFAT32 = false;



        /**
         * Local existence check used by getFileName when a download target clashes.
         */
        private FileExistsTest mLocalFileTest = new FileExistsTest() {
            @Override
            public boolean test(String dir, String name) {

                File file = new File(dir, name);
                return file.exists();
            }
        };

        /**
         * Sums the batch size up front, recursing into folders on either side, so progress can be
         * a share of the whole; a folder size error counts as 0 and a stop request ends the sum
         * early. The FAT32 limit applies only when the first item is local and the target disk
         * reports "msdos". An empty list throws from get(0).
         */
        public CopyTask(List<XLFile> list, String uDiskName) {
            mList = list;
            mUdiskName = uDiskName;
            for (int i = 0; i < list.size(); i++) {
                if (isUserStop) {
                    break;
                }

                XLFile file = list.get(i);
                if (!file.isDir()) {
                    mTotalSize += file.mSize;
                } else {
                    if (file.mLocation == XLFile.LOCATION_WIFI_UDISK) {
                        try {
                            mTotalSize += getWiFiUdiskFolderSize(file);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {

                        File localFile = new File(file.getDirPath());
                        mTotalSize += getFileSize(localFile);
                    }
                }
            }
            if (list.get(0).mLocation == XLFile.LOCATION_LOCAL && mUdiskName != null && FAT32.equals(UDiskConfig.getInstance().getUdiskType(mUdiskName)))
                isFAT32 = true;
        }

        public int getSkipNumber() {
            return mSkipNum;
        }

        public void setProgressListener(IProgressListener listener) {
            mListener = listener;
        }

        /**
         * The first item's location picks the side checked: code 0 checks the free space of the
         * named disk, anything else the phone. A missing SpaceInfo, including code 0 with no disk
         * name, lets the copy go ahead. E.g. 500 MB free against a 600 MB batch fails.
         */
        private boolean checkSpace(List<XLFile> list) {

            SpaceInfo spaceInfo = null;
            int location = list.get(0).mLocation;
            if (location == 0) {
                // 在udisk剩余空间大小是否够

                if (mUdiskName != null) {
                    spaceInfo = UDiskConfig.getInstance().getUdiskSpace(
                            mUdiskName);
                }
            } else {
                // 手机上剩余空间大小是否够
                spaceInfo = UDiskConfig.getInstance().getPhoneSpace();
            }
            ;
            if (spaceInfo == null || spaceInfo.free >= mTotalSize) {

                return true;
            } else {
                return false;
            }
        }

        /**
         * Order: space check, special-character scan, per-item copy, FileDB records for the
         * copies, then onFinished(ERROR_SUCESS). A scan hit or a space shortage returns
         * RET_AFTER_FAIL before anything is copied; a shortage found after a stop request fails
         * without notifying.
         */
        public int copyFile(List<XLFile> list) {

            if (checkSpace(list)) {

                for (XLFile f : list) {
                    // Scans the source's path on the phone; where nothing exists there File.list
                    // returns null, so only the path string is checked. The first name found is
                    // reported and the whole batch fails.
                    String path = ScanningSpecialSymbols(new File(f.getDirPath()));
                    if (path != null) {
                        if (mListener != null) {
                            mListener.onContainSpecialSymbols(path);
                        }
                        return RET_AFTER_FAIL;
                    }
                }
            } else {
                if (isUserStop) {
                    return RET_AFTER_FAIL;
                }

                if (mListener != null) {
                    int location = list.get(0).mLocation;
                    if (location == 0) {
                        mListener.onFinished(ERROR_UDISK_NOT_ENOUGH_SPACE);
                    } else {
                        mListener.onFinished(ERROR_PHONE_NOT_ENOUGH_SPACE);
                    }
                }

                return RET_AFTER_FAIL;
            }

            List<XLFile> finishedList = new ArrayList<XLFile>();
            for (XLFile file : list) {
                int ret = RET_AFTER_FAIL;
                try {
                    ret = copyFile(file, mUdiskName, null);
                } catch (Exception e) {
                    // A stop request ends the loop; other exceptions leave the item counted as
                    // failed and the loop continues.
                    if (isUserStop) {
                        break;
                    }
                }

                if (ret == RET_AFTER_SKIP) {
                    mSkipNum++;
                } else if (ret == RET_AFTER_SUCCESS) {
                    finishedList.add(file);
                    if (mListener != null) {
                        mListener.onFileFinished(file);
                    }
                } else {
                    Log.e(TAG, "copy file err. " + file.getDirPath());
                }

                // mStopped comes from the listener's return during a transfer, so the batch ends
                // after the current item.
                if (mStopped) {
                    break;
                }
            }

            List<XLFile> newList = new ArrayList<XLFile>();
            UDiskConfig config = UDiskConfig.getInstance();
            int mountMode = config.getMountMode();

            // Each copy's record is a clone of its source with the destination path, the renamed
            // name from mRenameMap if any, and the current time as its modification time. Under a
            // mount mode other than WiFi a local source keeps its original location and path.
            for (int i = 0; i < finishedList.size(); i++) {
                XLFile rawFile = finishedList.get(i);
                XLFile newFile = rawFile.clone();
                newFile.mLastModify = System.currentTimeMillis();

                String name = mRenameMap.get(rawFile.hashCode());
                if (name == null) {
                    name = rawFile.getName();
                }

                if (newFile.mLocation == XLFile.LOCATION_LOCAL) {

                    String dstPath;
                    if (mUdiskName == null)
                        dstPath = config.getUdiskPath(newFile.mType);
                    else
                        dstPath = config.getUdiskPath(newFile.mType, mUdiskName);
                    if (mountMode == UDiskConfig.MOUNT_WIFI) { // mode == wifi
                        newFile.mLocation = XLFile.LOCATION_WIFI_UDISK;
                        newFile.setPath(dstPath, name);
                    }

                } else { // move local

                    String dstPath = config.getLocalPath(newFile.mType);
                    newFile.mLocation = XLFile.LOCATION_LOCAL;
                    newFile.setPath(dstPath, name);

                }

                newList.add(newFile);

            }

            // All new records share the parent id found for the first record's parent folder and
            // location; when none exists (-1), one past the last used id is taken. E.g. last id 41
            // and no match gives 42 for all.
            if (newList.size() > 0) {

                String parent = newList.get(0).getParent();
                int location = newList.get(0).mLocation;
                long newParentId = FileDB.getInstance().getParentId(parent, location);
                if (newParentId != -1)
                    for (XLFile f : newList)
                        f.parentId = newParentId;
                else {
                    newParentId = FileDB.getInstance().getLastParentId() + 1;
                    for (XLFile f : newList)
                        f.parentId = newParentId;
                }
                FileDB.getInstance().insertAll(newList);
            }

            if (mListener != null) {
                mListener.onFinished(ERROR_SUCESS);
            }
            headFolderName = null;
            newName = null;
            // Everything copied or skipped gives RET_AFTER_SUCCESS, e.g. 3 copied plus 1 skipped
            // of 4. headFolderName and newName are cleared first so they do not carry into a later
            // run.
            return finishedList.size() + mSkipNum == list.size() ? RET_AFTER_SUCCESS
                    : RET_AFTER_FAIL;
        }

        /**
         * Dispatches one item by kind and location. folder is null for a top-level item, which
         * lands in its category folder, and set for an item inside a copied folder, whose target
         * is then taken under the other-category root. Unless the mount mode is MOUNT_WIFI nothing
         * is done and RET_AFTER_FAIL is returned. A directory here starts a new top folder, so
         * headFolderName is set and any earlier rename cleared.
         */
        public int copyFile(XLFile file, String uDiskName, String folder)
                throws IOException, InterruptedException {
            if (isUserStop) {
                throw new IOException();
            }


            int ret = RET_AFTER_FAIL;
            int mountMode = UDiskConfig.getInstance().getMountMode();
            if (file.isDir()) {
                newName = null;
                if (file.mLocation == XLFile.LOCATION_WIFI_UDISK) {
                    headFolderName = file.getName();
                    if (mountMode == UDiskConfig.MOUNT_WIFI) {
                        ret = downloadFolderFromUdisk(file, null);
                    }
                } else {
                    headFolderName = file.getName();
                    if (mountMode == UDiskConfig.MOUNT_WIFI) {
                        ret = uploadFolderToUdisk(file, uDiskName, null);
                    }
                }
            } else { // local -> udisk udisk -> local
                if (file.mLocation == XLFile.LOCATION_LOCAL) {
                    if (mountMode == UDiskConfig.MOUNT_WIFI) {
                        String dstPath;
                        if (folder == null) {
                            dstPath = UDiskConfig.getInstance().getUdiskPath(
                                    file.mType, uDiskName)
                                    + "/" + file.getName();
                        } else {
                            dstPath =
                                    UDiskConfig
                                            .getInstance()
                                            .getUdiskPath(
                                                    EFileCategoryType.E_OTHER_CATEGORY,
                                                    uDiskName)
                                            + "/" + folder;
                        }
                        // Encoded once here; uploadToUdisk then only prefixes the host.
                        dstPath = FileInfoUtils.encodeUri(dstPath);
                        // On a FAT32 target a file of 4294967296 bytes or more is skipped after
                        // notifying the listener.
                        if (isFAT32 && file.mSize >= fourG) {
                            mListener.onMoreThan4G(file.getName());
                            ret = RET_AFTER_SKIP;
                        } else {
                            ret = uploadToUdisk(file, dstPath, uDiskName);
                        }
                    }
                } else {
                    String dstPath;
                    if (folder == null) {
                        dstPath = UDiskConfig.getInstance().getLocalPath(
                                file.mType)
                                + "/" + file.getName();
                    } else {
                        dstPath =
                                UDiskConfig.getInstance().getLocalPath(
                                        EFileCategoryType.E_OTHER_CATEGORY)
                                        + "/" + folder;
                    }
                    if (mountMode == UDiskConfig.MOUNT_WIFI) {
                        ret = downLoadFromUdisk(file, dstPath);
                    }
                }
            }

            return ret;
        }

        /**
         * Recreates a disk folder under the local other-category root and copies its contents into
         * it. parentFolder is the path relative to that root, already carrying any renamed top
         * folder.
         */
        private int downloadFolderFromUdisk(XLFile file, String parentFolder)
                throws IOException, InterruptedException {
            if (isUserStop) {
                throw new IOException();
            }

            String dstPath;
            int ret = RET_AFTER_SUCCESS;
            if (parentFolder == null) {
                dstPath =
                        UDiskConfig.getInstance().getLocalPath(
                                EFileCategoryType.E_OTHER_CATEGORY)
                                + "/" + file.getName();
            } else {
                dstPath =
                        UDiskConfig.getInstance().getLocalPath(
                                EFileCategoryType.E_OTHER_CATEGORY)
                                + "/" + parentFolder;
            }

            File localFile = new File(dstPath);
            if (localFile.exists()) {
                int op;
                // a negative choice is remembered and applied to all later conflicts
                if (mOperationWhenSaveName != 0) {
                    op = -mOperationWhenSaveName;
                } else {
                    op = mListener.onSameFile(file.getName(), 0);
                    if (op < 0) {
                        mOperationWhenSaveName = op;
                        op = -op;
                    }
                }

                // 3 creates the free "name(n)" folder and stores its name in newName so the
                // children land there; 1 skips the whole folder; any other choice reuses the
                // existing folder.
                if (op == 3) {
                    String dir = localFile.getParent();
                    newName = FileOperationHelper.getFileName(dir,
                            localFile.getName(), mLocalFileTest);
                    File localFile1 = new File(dir, newName);
                    localFile1.mkdir();
                } else if (op == 1) {
                    return RET_AFTER_SKIP;
                }
            } else {
                localFile.mkdir();
            }

            List<XLFile> list = null;
            try {
                list = FileOperationHelper.listUdiskDirByWiFi(
                        file.getDirPath(), false);
            } catch (Exception e) {
                if (isUserStop) {
                    throw new IOException();
                }
            }
            // A failed listing fails this folder; after a stop request it becomes an IOException
            // instead.
            if (list == null) {
                return RET_AFTER_FAIL;
            }
            for (XLFile xlFile : list) {
                String folderName = null;
                // Child path relative to the root, starting at the first occurrence of the top
                // folder's name: child "/webdav/a/Photos/2020" with headFolderName "Photos" gives
                // "Photos/2020", and after a rename to "Photos(1)" it becomes "Photos(1)/2020".
                if (headFolderName != null) {
                    // dirPath = folderName + "name" + "/"
                    String p1 = xlFile.getDirPath();
                    folderName = p1.substring(p1.indexOf(headFolderName));
                    if (newName != null) {
                        folderName =
                                newName
                                        + folderName.substring(folderName
                                        .indexOf("/"));
                    }
                }
                int childRet = RET_AFTER_FAIL;
                if (xlFile.isDir()) {
                    childRet = downloadFolderFromUdisk(xlFile, folderName);
                } else {
                    try {
                        childRet = copyFile(xlFile, null, folderName);
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (isUserStop) {
                            throw new IOException();
                        }
                    }
                }
                // Once any child fails the result stays RET_AFTER_FAIL; otherwise it takes the
                // last child's result, so a folder whose last child was skipped reports a skip.
                if (ret != RET_AFTER_FAIL) {
                    ret = childRet;
                }
            }

            return ret;
        }

        /**
         * Upload counterpart of downloadFolderFromUdisk: creates the folder under the disk's
         * other-category root, then uploads the local children recursively, with clash handling
         * and child paths built the same way.
         */
        private int uploadFolderToUdisk(XLFile file, String diskName,
                                        String parentFolder) throws IOException, InterruptedException {
            if (isUserStop) {
                throw new IOException();
            }

            String path;
            int ret = RET_AFTER_SUCCESS;

            if (parentFolder == null) {
                path =
                        UDiskConfig
                                .getInstance()
                                .getUdiskPath(EFileCategoryType.E_OTHER_CATEGORY,
                                        diskName) + "/" + file.getName();
            } else {
                path =
                        UDiskConfig
                                .getInstance()
                                .getUdiskPath(EFileCategoryType.E_OTHER_CATEGORY,
                                        diskName) + "/" + parentFolder;
            }

            if (sardine == null)
                sardine = SardineFactory.begin();

            boolean bExists = sardine
                    .exists(BaseValue.Host + FileInfoUtils.encodeUri(path));
            if (bExists) { // need rename, skip, overwrite file
                int op;
                if (mOperationWhenSaveName != 0) {
                    op = -mOperationWhenSaveName;
                } else {
                    op = mListener.onSameFile(file.getName(), 0);
                    if (op < 0) {
                        mOperationWhenSaveName = op;
                        op = -op;
                    }
                }

                if (op == 3) { // rename
                    File dstFile = new File(path);
                    String dir = dstFile.getParent();
                    // Each probe for a free name creates its own client and asks whether Host +
                    // dir + "/" + name exists.
                    newName =
                            FileOperationHelper.getFileName(dir,
                                    dstFile.getName(), new FileExistsTest() {
                                        @Override
                                        public boolean test(String dir,
                                                            String name) throws IOException {
                                            boolean exists = false;

                                            try {

                                                Sardine sardine = SardineFactory
                                                        .begin();
                                                String testPath = BaseValue.Host
                                                        + dir + "/" + name;
                                                testPath = FileInfoUtils
                                                        .encodeUri(testPath);
                                                if (sardine.exists(testPath)) {
                                                    exists = true;
                                                }

                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }

                                            return exists;
                                        }
                                    });
                    // The renamed folder is created beside the clashing one; since createDirByWifi
                    // returns true or throws, ret keeps its value on success.
                    ret =
                            FileOperationHelper.createDirByWifi(FileInfoUtils.encodeUri(path.substring(
                                    0, path.lastIndexOf("/")) + "/" + newName))
                                    ? ret
                                    : RET_AFTER_FAIL;

                } else if (op == 1) {
                    return RET_AFTER_SKIP;
                }
            } else { // create folder
                // The parent is created first when missing because a WebDAV MKCOL does not create
                // intermediate collections.
                File dstFile = new File(path);
                String dir = dstFile.getParent();
                if (!sardine.exists(FileInfoUtils.encodeUri(BaseValue.Host
                        + dir + "/"))) {
                    boolean ret2 = FileOperationHelper.createDirByWifi(FileInfoUtils.encodeUri(dir));
                    if (!ret2) {
                        return RET_AFTER_FAIL;
                    }
                }
                FileOperationHelper.createDirByWifi(FileInfoUtils.encodeUri(path));
            }

            // An empty or unreadable local folder leaves the result at RET_AFTER_SUCCESS.
            List<XLFile> list = FileOperationHelper.listLocalDir(
                    file.getDirPath(), false);
            if (list != null && list.size() > 0) {

                for (XLFile xlFile : list) {
                    String folderName = null;
                    if (headFolderName != null) {
                        // dirPath = folderName + "name" + "/"
                        String p1 = xlFile.getDirPath();
                        folderName =
                                p1.substring(p1.indexOf(headFolderName));
                        if (newName != null)
                            folderName =
                                    newName
                                            + folderName.substring(folderName
                                            .indexOf("/"));
                    }
                    int childRet = RET_AFTER_FAIL;
                    if (xlFile.isDir()) {
                        childRet =
                                uploadFolderToUdisk(xlFile, diskName, folderName);

                    } else {
                        try {
                            childRet = copyFile(xlFile, diskName, folderName);
                        } catch (IOException e) {
                            if (isUserStop) {
                                throw new IOException();
                            }
                        }
                    }
                    if (ret != RET_AFTER_FAIL) {
                        ret = childRet;
                    }
                }
            }

            return ret;
        }

        /**
         * Downloads one disk file to savePath, resolving a clash first or creating missing parent
         * folders. Reads in 32 KiB chunks, adding to the batch progress after each; a true return
         * from the listener stops the read, and the short file is then deleted. Any IOException
         * removes the partial file and is rethrown so the caller can check for a stop. Success
         * needs exactly file.mSize bytes.
         */
        private int downLoadFromUdisk(XLFile file, String savePath)
                throws IOException, InterruptedException {
            if (isUserStop) {
                throw new IOException();
            }

            File localFile = new File(savePath);
            if (localFile.exists()) {
                int op;
                if (mOperationWhenSaveName != 0) {
                    op = -mOperationWhenSaveName;
                } else {
                    op = mListener.onSameFile(file.getName(), 0);
                    if (op < 0) {
                        mOperationWhenSaveName = op;
                        op = -op;
                    }
                }

                if (op == 3) {
                    String dir = localFile.getParent();
                    String newName =
                            FileOperationHelper.getFileName(dir,
                                    localFile.getName(), mLocalFileTest);
                    // The local rename is kept here and recorded in mRenameMap after a full
                    // download, so the FileDB record gets the new name.
                    localFile = new File(dir, newName);
                } else if (op == 1) {
                    return RET_AFTER_SKIP;
                }
            } else {
                File dstFile = new File(savePath);

                String dir = dstFile.getParent();
                File dirFile = new File(dir);
                if (!dirFile.exists()) {
                    boolean ret2 = dirFile.mkdirs();
                    if (!ret2) {
                        return RET_AFTER_FAIL;
                    }
                }
            }

            String urlFile = BaseValue.Host + file.getParent() + file.getName();
            String url = urlFile;

            url = FileInfoUtils.encodeUri(url);
            long downBytes = 0;
            boolean isException = false;
            try {

                // Stored in the static field so stop() can close it.
                UdiskInputStream = sardine.get(url);

                if (UdiskInputStream != null) {
                    phoneOutputStream = new FileOutputStream(localFile);
                    byte[] buf = new byte[BUFF_SIZE];
                    int len = 0;
                    while ((len = UdiskInputStream.read(buf)) > 0) {
                        System.out.println("test123 xiazaizhong");
                        phoneOutputStream.write(buf, 0, len);
                        mProgress += len;
                        downBytes += len;
                        if (mListener != null) {
                            mStopped =
                                    mListener.onProgressChanged(100.0 * mProgress
                                            / mTotalSize);
                            if (mStopped) {
                                break;
                            }
                        }
                    }
                } else {
                    System.out.println("test123 weikong ");
                    return RET_AFTER_FAIL;
                }
            } catch (IOException e) {
                e.printStackTrace();
                isException = true;
                System.out.println("test123 IIOe " + e.toString());
            } finally {
                System.out.println("test123 IIOe guangbi");
                // Both streams are closed and cleared here even on an early return, so stop()
                // never touches a finished transfer's stream.
                if (phoneOutputStream != null) {
                    try {
                        phoneOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    phoneOutputStream = null;
                }
                if (UdiskInputStream != null) {
                    try {
                        UdiskInputStream.closeInputStream();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    UdiskInputStream = null;
                }
                if (isException) {
                    localFile.delete();
                    throw new IOException();
                }
            }

            // E.g. 10 MB expected and 6 MB read before a stop gives RET_AFTER_FAIL with the file
            // deleted.
            if (downBytes < file.mSize) {
                localFile.delete();
            } else {
                // 更新数据库中文件名称
                if (file.getName() != localFile.getName()) {
                    mRenameMap.put(file.hashCode(), localFile.getName());
                }
            }

            return downBytes == file.mSize ? RET_AFTER_SUCCESS
                    : RET_AFTER_FAIL;
        }

        /**
         * Uploads one local file with DAV PUT to saveUrl, an encoded path without the host.
         * Progress is counted as the PUT reads the local stream, so the bytes sent equal the
         * growth of mProgress during the call. On a clash the choice is applied as for downloads;
         * otherwise a missing parent folder is created first.
         */
        private int uploadToUdisk(XLFile file, String saveUrl, String uDiskName)
                throws IOException, InterruptedException {
            if (isUserStop) {
                throw new IOException();
            }

            Log.d(TAG, "uploadToUdisk " + file.getDirPath() + ", saveUrl = "
                    + saveUrl);

            String url = saveUrl;
            // Stays null unless a rename happens; only then is the new name recorded for FileDB.
            String newName = null;
            // Batch progress before this file, so this file's bytes can be measured afterwards.
            long preProgress = mProgress;

            if (sardine == null)
                sardine = SardineFactory.begin();

            boolean bExists = sardine.exists(BaseValue.Host + saveUrl);
            if (bExists) { // copy conflict, rename, skip, overwrite file
                int op;
                if (mOperationWhenSaveName != 0) {
                    op = -mOperationWhenSaveName;

                } else {
                    op = mListener.onSameFile(file.getName(), 0);
                    if (op < 0) {
                        mOperationWhenSaveName = op;
                        op = -op;
                    }
                }

                if (op == 3) { // rename
                    // saveUrl is decoded to find the folder and plain name, and the free name
                    // found there is encoded again with the folder to form the new target.
                    File dstFile =
                            new File(Uri.decode(saveUrl));
                    String dir = dstFile.getParent();
                    newName =
                            FileOperationHelper.getFileName(dir,
                                    dstFile.getName(), new FileExistsTest() {
                                        @Override
                                        public boolean test(String dir,
                                                            String name) throws IOException {
                                            boolean exists = false;

                                            try {
                                                // Probe URL Host + "/" + dir + "/" + name, encoded
                                                // and checked on the shared client.
                                                String testPath = BaseValue.Host + "/" + dir + "/" + name;
                                                testPath = FileInfoUtils.encodeUri(testPath);
                                                if (sardine.exists(testPath)) {
                                                    exists = true;
                                                }

                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }

                                            return exists;
                                        }
                                    });
                    url = FileInfoUtils.encodeUri(dir + "/" + newName);
                } else if (op == 1) {
                    return RET_AFTER_SKIP;
                }
            } else { // create the parent folder if it is missing

                String dir = new File(saveUrl).getParent();
                if (!sardine.exists(BaseValue.Host + (dir) + "/")) {
                    boolean ret = FileOperationHelper.createDirByWifi(dir);

                    if (!ret) {
                        return RET_AFTER_FAIL;
                    }
                }
            }

            url = BaseValue.Host + url;

            Log.d(TAG, "upload to = " + url);

            // Stored in the static field so stop() can close it; its read callback feeds
            // mProgress.
            mInputStream = new NotifyFileInputStream(file.getDirPath());
            mInputStream.setOnReadListener(new NotifyFileInputStream.OnReadListener() {
                @Override
                public void onRead(NotifyFileInputStream in, int bytes) {
                    if (bytes <= 0) {
                        return;
                    }

                    // mStopped set here ends the batch after this file; the PUT itself does not
                    // check it.
                    mProgress += bytes;
                    if (mListener != null)
                        mStopped =
                                mListener.onProgressChanged(100.0 * mProgress
                                        / mTotalSize);

                }
            });

            boolean isException = false;
            try {

                // Any IOException, including a SardineException, removes the remote target and is
                // rethrown.
                sardine.put(url, mInputStream);

            } catch (SardineException e) {
                e.printStackTrace();
                isException = true;
            } catch (IOException e) {
                isException = true;
            } finally {
                try {
                    if (mInputStream != null) {
                        mInputStream.close();
                    }
                } catch (Exception e) {
                    Log.d(TAG, "upload is failed!");
                }
                mInputStream = null;
                if (isException) {
                    SardineFactory.begin().delete(url);
                    throw new IOException();
                }

            }

            // E.g. a 3 MB file with mProgress going from 10 MB to 13 MB counts 3 MB uploaded and
            // succeeds; anything less deletes the remote file.
            long uploadBytes = mProgress - preProgress;

            if (uploadBytes < file.mSize) {
                if (sardine == null)
                    sardine = SardineFactory.begin();
                sardine.delete(url);

            } else {
                if (newName != null) {
                    mRenameMap.put(file.hashCode(), newName);
                }

            }

            return uploadBytes == file.mSize ? RET_AFTER_SUCCESS
                    : RET_AFTER_FAIL;

        }

        public int run() {
            return copyFile(mList);
        }
    }

    /**
     * Depth-first search that returns the first path flagged by
     * StringTools.isContainSpecialSymbols, checking folder's own absolute path and then each child
     * name before descending; returns null when none is found or a stop is set.
     */
    public static String ScanningSpecialSymbols(File folder) {
        if (isUserStop) {
            return null;
        }

        if (StringTools.isContainSpecialSymbols(folder.getAbsolutePath())) {
            return folder.getAbsolutePath();
        } else {

            File file;
            String filenames[] = folder.list();
            if (filenames != null) {
                for (String name : filenames) {
                    file = new File(folder, name);

                    if (StringTools.isContainSpecialSymbols(name)) {
                        return file.getAbsolutePath();
                    }

                    if (file.isDirectory()) {
                        // 递归
                        String ret = ScanningSpecialSymbols(file);
                        if (ret != null)
                            return ret;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Recursive byte total; a directory that cannot be listed counts 0, and once a stop is set
     * each call returns 0, so a sum in progress ends with only what it had gathered.
     */
    public static long getFileSize(File file) {

        if (isUserStop) {
            return 0;
        }

        long Size = 0;
        if (file.isDirectory()) {
            final File[] files = file.listFiles();
            for (int j = 0, len = files == null ? 0 : files.length; j < len; j++) {
                Size = Size + getFileSize(files[j]);
            }
        } else {

            Size = file.length();
        }
        return Size;
    }

    /**
     * Callback for doDownload; onProgressChange gets the total bytes so far and returns true to
     * stop the download.
     */
    public interface DownloadListener {

        int onFinished(int err);

        boolean onProgressChange(long downloadSize);
    }
}
