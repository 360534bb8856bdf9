/*
 * Keeps files on storage, the app's FileDB records and the system media store in step when files
 * are deleted, renamed or added, and offers selection helpers for collections of SelectableItem.
 * Deletes and renames each start a new thread and return at once; progress and results reach the
 * caller's Handler as messages keyed by the MSG_ constants. A change is made on disk first, then
 * in FileDB, then in the media store for picture, video and audio files. Successful deletes and
 * renames are then passed to every listener in the static list, on the worker thread that made the
 * change. The parallel arrays map a category's position in TYPE_IDs to its icon, name and tag.
 */
package com.ixtavex.hidisk.downloadprovider.filemanager.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.text.TextUtils;

import com.dm.hidisk.R;
import com.ixtavex.hidisk.BrothersApplication;
import com.ixtavex.hidisk.downloadprovider.androidutil.HandlerUtil;
import com.ixtavex.hidisk.downloadprovider.androidutil.SDCardUtil;
import com.ixtavex.hidisk.downloadprovider.androidutil.XLLog;
import com.ixtavex.hidisk.downloadprovider.commonutil.FileUtil;
import com.ixtavex.hidisk.downloadprovider.filemanager.XLFileTypeUtil;
import com.ixtavex.hidisk.downloadprovider.filemanager.XLFileTypeUtil.EFileCategoryType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileManagerUtil {

    /**
     * For the STEP and STEP_FAILURE messages, arg1 is the file's index, arg2 the total count and
     * obj the XLFile; COMPLETE carries the whole list as obj.
     */
    public static final int MSG_DELETE_FILES_STEP = HandlerUtil.generateId();
    public static final int MSG_DELETE_FILES_STEP_FAILURE = HandlerUtil.generateId();
    public static final int MSG_DELETE_FILES_COMPLETE = HandlerUtil.generateId();

    /**
     * obj is the caller's RenameResult, with its result flag set before sending.
     */
    public static final int MSG_RENAME_FILE_COMPLETE = HandlerUtil.generateId();

    /**
     * Position i here belongs to the category at position i of TYPE_IDs, so the four arrays must
     * be kept in the same order.
     */
    public static final int[] TYPE_ICON = {R.drawable.frame_filemanager_video_disk_normal,
            R.drawable.frame_filemanager_image_disk_normal,
            R.drawable.frame_filemanager_muisc_disk_normal,
            R.drawable.frame_filemanager_doc_disk_normal,
            R.drawable.frame_filemanager_zip_icon,
            R.drawable.frame_filemanager_apk_icon,
            R.drawable.frame_filemanager_bt_icon,
            R.drawable.frame_filemanager_xldownload_icon,
            R.drawable.frame_filemanager_pc_transfer_icon};

    public static final int[] TYPE_NAME = {R.string.DM_Control_Video, R.string.DM_Control_Image, R.string.DM_Control_Music,
            R.string.DM_Control_Document, R.string.DM_Control_Archive, R.string.DM_Control_Apk, R.string.DM_Control_Bt,
            R.string.DM_Control_XL_Download};

    /**
     * Callers pass a category ordinal, which is searched for here; the position where it matches
     * is then the index into the other arrays.
     */
    public static final EFileCategoryType[] TYPE_IDs = {EFileCategoryType.E_VIDEO_CATEGORY,
            EFileCategoryType.E_PICTURE_CATEGORY, EFileCategoryType.E_MUSIC_CATEGORY,
            EFileCategoryType.E_BOOK_CATEGORY, EFileCategoryType.E_ZIP_CATEGORY,
            EFileCategoryType.E_SOFTWARE_CATEGORY, EFileCategoryType.E_TORRENT_CATEGORY,
            EFileCategoryType.E_XLFILES_DOWNLOAD_CATEGORY,EFileCategoryType.E_XLFILES_PC_TRANSFER_CATEGORY};

    /**
     * The tag at the download category's position is "APPLICATION", not the category's own
     * wording.
     */
    public static final String[] TYPE_TAGs = {"VIDEO", "PICTURE", "MUSIC", "DOC", "ZIP", "SOFTWARE", "TORRENT","APPLICATION","PC_TRANSFER_DOWNLOAD"};

    /**
     * Shared by every caller in the process; register does not check for duplicates, so a listener
     * added twice is called twice, and unregister removes one occurrence.
     */
    public static final List<OnFileSystemChangeListener> mOnFileSystemChangeListeners
            = new ArrayList<OnFileSystemChangeListener>();

    public static void registerOnFileSystemChangeListener(OnFileSystemChangeListener listener) {
        mOnFileSystemChangeListeners.add(listener);
    }

    public static void unregisterOnFileSystemChangeListener(OnFileSystemChangeListener listener) {
        mOnFileSystemChangeListeners.remove(listener);
    }

    /**
     * Linear search of TYPE_IDs by ordinal; for example E_MUSIC_CATEGORY sits at position 2 and
     * yields the DM_Control_Music string, while an ordinal with no match falls back to the app
     * name.
     */
    public final static String getFileTypeName(Context ctx, int type) {
        String name = ctx.getString(R.string.DM_App_Name);
        for (int i = 0; i < TYPE_IDs.length; i++) {
            if (TYPE_IDs[i].ordinal() == type) {
                name = ctx.getString(TYPE_NAME[i]);
                break;
            }
        }
        return name;
    }

    /**
     * Same search as getFileTypeName, but a type not in TYPE_IDs gives null; E_PICTURE_CATEGORY,
     * at position 0, gives "PICTURE".
     */
    public final static String getFileTypeTag(int type) {
        String name = null;
        for (int i = 0; i < TYPE_IDs.length; i++) {
            if (TYPE_IDs[i].ordinal() == type) {
                name = TYPE_TAGs[i];
                break;
            }
        }
        return name;
    }

    /**
     * The primary path comes first and is kept only if its trimmed length exceeds one, so a null,
     * blank or one-character path such as "/" is dropped; secondary paths follow in the order
     * SDCardUtil returns them.
     */
    public static List<String> getAllSdcard() {
        String innerSDCardPath = SDCardUtil.getPrimarySDCard();
        List<String> outerSDCardPath = SDCardUtil.getSlaveSDCard();
        List<String> mSdcardPaths = new ArrayList<String>();
        if (innerSDCardPath != null && innerSDCardPath.trim().length() > 1) {
            mSdcardPaths.add(innerSDCardPath);
        }
        if (outerSDCardPath.size() >= 1) {
            mSdcardPaths.addAll(outerSDCardPath);
        }
        return mSdcardPaths;
    }

    /**
     * Elements are cast to SelectableItem as they are read, so any other element type throws
     * ClassCastException; a null collection counts as zero.
     */
    public static int getSelectedCount(Collection list) {
        int ret = 0;
        if (list == null) return ret;
        Iterator<SelectableItem> iter = list.iterator();
        while (iter.hasNext()) {
            SelectableItem s = iter.next();
            if (s.selected) {
                ret++;
            }
        }
        return ret;
    }

    /**
     * An empty collection counts as all selected, since 0 equals 0; the collection must not be
     * null.
     */
    public static boolean isAllSelected(Collection files) {
        return files.size() == getSelectedCount(files);
    }

    /**
     * When l is given, each item's path is appended without clearing l or checking for entries
     * already there.
     */
    public static void selectAll(Collection files, List<String> l) {
        if (files == null) return;
        Iterator<SelectableItem> iter = files.iterator();

        if (l != null) {
            while (iter.hasNext()) {
                SelectableItem s = iter.next();
                s.selected = true;
                l.add(s.mPath);
            }
        } else {
            while (iter.hasNext()) {
                SelectableItem s = iter.next();
                s.selected = true;
            }
        }
    }

    public static void unselectAll(Collection list) {
        if (list == null) return;
        Iterator<SelectableItem> iter = list.iterator();
        while (iter.hasNext()) {
            SelectableItem s = iter.next();
            s.selected = false;
        }
    }

    /**
     * Flips the flag; a null item is ignored.
     */
    public static void changeSelectState(SelectableItem selectable) {
        if (selectable != null) {
            selectable.selected = !selectable.selected;
        }
    }

    /**
     * Returns a new list of the selected items in iteration order; the collection itself is left
     * unchanged.
     */
    public static List findSelectedFiles(Collection collection) {
        List selected = new ArrayList();
        Iterator<SelectableItem> iter = collection.iterator();
        while (iter.hasNext()) {
            SelectableItem item = iter.next();
            if (item.selected) {
                selected.add(item);
            }
        }
        return selected;
    }

    /**
     * On a new thread, collects the picture-category entries that FileDB lists under each selected
     * directory and deletes them one by one; the 0 is returned before any deletion happens.
     */
    public static int deletePhotoDirs(final Collection<? extends SelectableItem> dirs, final Handler listener) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                List<XLDir> selectedDirs = findSelectedFiles(dirs);
                List<XLFile> toDelFileList = new ArrayList<XLFile>();
                int tmpSize = selectedDirs.size();
                for (int i = 0; i < selectedDirs.size(); i++) {
                    // 获取这个目录下的所有文件
                    FileDB db = FileDB.getInstance();
                    List<XLFile> list = db.loadFileByTypeAndParent(EFileCategoryType.E_PICTURE_CATEGORY.ordinal(),
                            selectedDirs.get(i).getDirPath());
                    toDelFileList.addAll(list);
                }
                // Each file goes through the single-file del, so its FileDB row, media row,
                // listeners and STEP message are handled before the next file starts.
                int size = toDelFileList.size();
                for (int i = 0; i < size; i++) {
                    del(toDelFileList.get(i), i, size, listener);
                }
                // The COMPLETE list includes files whose deletion failed; callers tell them apart
                // from the STEP_FAILURE messages.
                listener.obtainMessage(MSG_DELETE_FILES_COMPLETE, toDelFileList).sendToTarget();
            }
        };
        thread.start();
        return 0;
    }

    /**
     * Deletes every entry of files as given, without looking at its selected flag.
     */
    public static int deleteFiles(final List<XLFile> files, final Handler listener) {
        int res = 0;
        Thread thread = new Thread() {
            @Override
            public void run() {
                doDel(files, listener);
            }
        };
        thread.start();
        return res;
    }

    /**
     * Only selected entries are used, and each is expanded through listFiles into its contents
     * followed by itself, so a directory's children are deleted before File.delete is called on
     * the directory.
     */
    public static int deleteFilesOrDirs(final List<XLFile> files, final Handler listener) {
        int res = 0;
        Thread thread = new Thread() {
            @Override
            public void run() {
                int size = files.size();
                // Size times 12 is only an initial capacity; the list grows past it as needed.
                List<XLFile> fileList = new ArrayList<XLFile>(size * 12);
                for (int i = 0; i < size; i++) {
                    XLFile f = files.get(i);
                    if (f.selected) {
                        listFiles(f.getDirPath(), fileList);
                    }
                }
                doDel(fileList, listener);
            }
        };

        thread.start();

        return res;
    }

    /**
     * Batch delete, then one COMPLETE message holding the input list, failures included.
     */
    private static void doDel(List<XLFile> files, Handler listener) {
        del(files, listener);
        listener.obtainMessage(MSG_DELETE_FILES_COMPLETE, files).sendToTarget();
    }

    /**
     * Returns true at once; the outcome arrives later as result.result in a
     * MSG_RENAME_FILE_COMPLETE message.
     */
    public final static boolean renameDir(final RenameResult result, final Handler listener) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                File ofile = new File(result.oldPathName);
                File nfile = new File(result.newPathName);
                boolean res = ofile.renameTo(nfile);
                if (res) {
                    List<XLFile> out = new ArrayList<XLFile>();
                    String oldPath;
                    // Both prefixes end in a slash so only whole directory names match: renaming
                    // "/sdcard/a" to "/sdcard/b" maps a file at "/sdcard/b/x.jpg" back to
                    // "/sdcard/a/x.jpg", while "/sdcard/bc" is left alone.
                    if (result.oldPathName.endsWith("/")) {
                        oldPath = result.oldPathName;
                    } else {
                        oldPath = result.oldPathName + "/";
                    }

                    String newPath;
                    if (result.newPathName.endsWith("/")) {
                        newPath = result.newPathName;
                    } else {
                        newPath = result.newPathName + "/";
                    }
                    // Lists the directory under its new name, since the rename on disk has already
                    // happened.
                    FileManagerUtil.listFiles(result.newPathName, out);

                    List<String> oldNames = new ArrayList<String>();
                    List<String> newNames = new ArrayList<String>();

                    for (int i = 0; i < out.size(); i++) {
                        XLFile f = out.get(i);
                        // Pattern.quote and Matcher.quoteReplacement make characters such as '.',
                        // '$' or '\\' in the paths match and copy literally rather than as regex
                        // syntax or group references.
                        String oldPathName = f.mPath.replaceFirst(Pattern.quote(newPath),
                                Matcher.quoteReplacement(oldPath));
                        XLLog.log("text", oldPathName + "  " + f.mPath);
                        oldNames.add(oldPathName);
                        newNames.add(f.mPath);
                    }

                    // oldNames and newNames are filled pairwise, so index i of each refers to the
                    // same file.
                    FileManagerUtil.renameFileCacher(oldNames, newNames);

                    result.result = true;
                    listener.obtainMessage(MSG_RENAME_FILE_COMPLETE, result).sendToTarget();
                } else {
                    result.result = false;
                    listener.obtainMessage(MSG_RENAME_FILE_COMPLETE, result).sendToTarget();
                }
            }
        };
        thread.start();
        return true;
    }

    /**
     * Returns true at once; the rename's own outcome is sent later in result.result.
     */
    public final static boolean renameFile(final RenameResult result, final Handler listener) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                result.result = renameFileImp(result, listener);
                listener.obtainMessage(MSG_RENAME_FILE_COMPLETE, result).sendToTarget();
            }
        };
        thread.start();
        return true;
    }

    /**
     * File.renameTo reports failure only as false, with no reason; the caches are updated only
     * after a successful rename.
     */
    private final static boolean renameFileImp(RenameResult result, Handler listener) {
        File ofile = new File(result.oldPathName);
        File nfile = new File(result.newPathName);
        boolean flag = ofile.renameTo(nfile);
        if (!flag) {
            listener.obtainMessage(MSG_RENAME_FILE_COMPLETE, -1, 0, result);
        } else {
            renameFileCacher(result.oldPathName, result.newPathName);
        }
        return flag;
    }

    /**
     * Both lists must be the same length and paired by index; FileDB is updated in one batch, then
     * each pair updates the media store and notifies listeners.
     */
    private final static void renameFileCacher(List<String> oldNames, List<String> newNames) {
        Context context = BrothersApplication.getInstance();
        FileDB db = FileDB.getInstance();

        // 重命名数据库里面的数据
        db.renameFile(oldNames, newNames);
        // 同时更新媒体库上的数据
        for (int i = 0; i < oldNames.size(); i++) {
            String oldName = oldNames.get(i);
            String newName = newNames.get(i);
            // The category comes from the old name, so the matching media table is the one the old
            // path was filed under.
            EFileCategoryType type = XLFileTypeUtil.getFileCategoryTypeByName(oldName);

            ContentValues values = new ContentValues();
            String[] whereArgs = {oldName};
            String where = null;
            // Only picture, video and audio rows are rewritten; other categories change only in
            // FileDB and reach the listeners.
            switch (type) {
                case E_PICTURE_CATEGORY:
                    values.put(Images.Media.DATA, newName);
                    where = Images.Media.DATA + "=?";
                    context.getContentResolver().update(
                            Images.Media.EXTERNAL_CONTENT_URI,
                            values,
                            where,
                            whereArgs);
                    break;
                case E_VIDEO_CATEGORY:
                    values.put(Video.Media.DATA, newName);
                    where = Video.Media.DATA + "=?";
                    context.getContentResolver().update(Video.Media.EXTERNAL_CONTENT_URI,
                            values,
                            where,
                            whereArgs);
                    break;
                case E_MUSIC_CATEGORY:
                    values.put(Audio.Media.DATA, newName);
                    where = Audio.Media.DATA + "=?";
                    context.getContentResolver().update(
                            Audio.Media.EXTERNAL_CONTENT_URI,
                            values,
                            where,
                            whereArgs);
                    break;
                default:
            }

            // 广播出去
            for (int j = 0; j < mOnFileSystemChangeListeners.size(); j++) {
                // Listeners receive new XLFile objects built from the two paths, not the caller's
                // objects.
                mOnFileSystemChangeListeners.get(j).onRename(new XLFile().initByFilePath(oldName),
                        new XLFile().initByFilePath(newName));
            }
        }
    }

    /**
     * The returned flag reflects only the media store update: false for non-media files or when no
     * row matched, even though FileDB was still renamed.
     */
    private final static boolean renameFileCacher(String oldName, String newName) {
        Context context = BrothersApplication.getInstance();
        FileDB db = FileDB.getInstance();

        // 重命名数据库里面的数据
        db.renameFile(oldName, newName);
        // 同时重命名媒体库上的数据
        boolean flag = renameMediaCache(context, oldName, newName);

        // 广播出去
        for (int i = 0; i < mOnFileSystemChangeListeners.size(); i++) {
            mOnFileSystemChangeListeners.get(i).onRename(new XLFile().initByFilePath(oldName),
                    new XLFile().initByFilePath(newName));
        }

        return flag;
    }

    /**
     * Removes FileDB and media store records for the paths, expanding directories, without
     * touching the files on disk or calling any listener.
     */
    public final static void deleteFileCache(final List<String> pathList) {
        Thread del = new Thread() {
            @Override
            public void run() {
                List<XLFile> todelList = new ArrayList<XLFile>();
                for (int i = 0; i < pathList.size(); i++) {
                    String path = pathList.get(i);
                    File file = new File(path);
                    if (file.isDirectory()) {
                        listFiles(path, todelList);
                    } else {
                        XLFile f = new XLFile();
                        f.initByFilePath(path);
                        todelList.add(f);
                    }
                }

                delCacheOnly(todelList);
            }
        };
        del.start();
    }

    /**
     * Adds records for the paths on a new thread, expanding directories; nothing is written to
     * disk and no listener is called.
     */
    public final static void addFileCache(final List<String> pathList) {
        Thread del = new Thread() {
            @Override
            public void run() {
                List<XLFile> toAddList = new ArrayList<XLFile>();
                for (int i = 0; i < pathList.size(); i++) {
                    String path = pathList.get(i);
                    File file = new File(path);
                    if (file.isDirectory()) {
                        listFiles(path, toAddList);
                    } else {
                        XLFile f = new XLFile();
                        f.initByFilePath(path);
                        toAddList.add(f);
                    }
                }

                addCacheOnly(toAddList);
            }
        };
        del.start();
    }

    /**
     * All files go into FileDB at once; then each picture, video or audio file gets a media store
     * row.
     */
    private final static void addCacheOnly(List<XLFile> files) {
        Context context = BrothersApplication.getInstance();
        FileDB db = FileDB.getInstance();
        db.insertAll(files);

        for (int i = 0; i < files.size(); i++) {
            XLFile file = files.get(i);
            // 媒体类（图片、音乐、视频）需要在媒体库上添加纪录
            Uri st = null;
            ContentValues values = new ContentValues();
            // Null when the suffix has no known MIME type, in which case the MIME_TYPE column is
            // given null.
            String type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    FileUtil.getFileSuffix(file.mPath));
            switch (file.getType()) {
                case E_PICTURE_CATEGORY:
                    values.put(Images.Media.SIZE, file.mSize);
                    values.put(Images.Media.DISPLAY_NAME, file.getName());
                    // The media store's date columns are in seconds, so milliseconds are divided
                    // by 1000; 5000 ms becomes 5.
                    values.put(Images.Media.DATE_MODIFIED, file.mLastModify / 1000);
                    values.put(Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                    // The full path is used as the title.
                    values.put(Images.Media.TITLE, file.mPath);
                    values.put(Images.Media.MIME_TYPE, type);
                    values.put(Images.Media.DATA, file.mPath);
                    st = Images.Media.EXTERNAL_CONTENT_URI;
                    break;
                case E_VIDEO_CATEGORY:
                    values.put(Video.Media.SIZE, file.mSize);
                    values.put(Video.Media.DISPLAY_NAME, file.getName());
                    values.put(Video.Media.DATE_MODIFIED, file.mLastModify / 1000);
                    values.put(Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                    values.put(Video.Media.TITLE, file.mPath);
                    values.put(Video.Media.MIME_TYPE, type);
                    values.put(Video.Media.DATA, file.mPath);
                    st = Video.Media.EXTERNAL_CONTENT_URI;
                    break;
                case E_MUSIC_CATEGORY:
                    values.put(Audio.Media.SIZE, file.mSize);
                    values.put(Audio.Media.DISPLAY_NAME, file.getName());
                    values.put(Audio.Media.DATE_MODIFIED, file.mLastModify / 1000);
                    values.put(Audio.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                    values.put(Audio.Media.TITLE, file.mPath);
                    values.put(Audio.Media.MIME_TYPE, type);
                    values.put(Audio.Media.DATA, file.mPath);
                    st = Audio.Media.EXTERNAL_CONTENT_URI;
                    break;
                case E_ZIP_CATEGORY:
                case E_BOOK_CATEGORY:
                case E_SOFTWARE_CATEGORY:
                case E_TORRENT_CATEGORY:
                    default:
                        break;
            }
            // Insert errors of these two kinds are printed and skipped so the remaining files are
            // still processed.
            if (st != null) {
                try {
                    ContentResolver cr = context.getContentResolver();
                    cr.insert(st, values);
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * FileDB rows go in one batch, then each file's media row is removed by path.
     */
    private final static void delCacheOnly(List<XLFile> files) {
        Context context = BrothersApplication.getInstance();
        FileDB db = FileDB.getInstance();
        db.delete(files);

        for (int i = 0; i < files.size(); i++) {
            XLFile file = files.get(i);
            deleteMediaCache(file, context);
        }
    }

    /**
     * A file that no longer exists counts as deleted, so its records are still cleared.
     */
    private final static void del(List<XLFile> files, Handler listener) {
        List<XLFile> deleted = new ArrayList<XLFile>();
        Context context = BrothersApplication.getInstance();
        boolean flag;
        for (int i = 0; i < files.size(); i++) {
            XLFile file = files.get(i);
            File f = new File(file.mPath);
            flag = true;
            if (f.exists()) {
                flag = f.delete();
            }
            // On failure the file stays in FileDB and in the media store, and only STEP_FAILURE is
            // sent.
            if (!flag) {
                listener.obtainMessage(MSG_DELETE_FILES_STEP_FAILURE, i, files.size(), file)
                        .sendToTarget();
            } else {
                deleted.add(file);
                deleteMediaCache(file, context);
                listener.obtainMessage(MSG_DELETE_FILES_STEP, i, files.size(), file).sendToTarget();
                for (int j = 0; j < mOnFileSystemChangeListeners.size(); j++) {
                    mOnFileSystemChangeListeners.get(j).onDelete(file);
                }
            }

        }
        // FileDB rows are removed in one batch at the end, and only for the files that were
        // deleted.
        FileDB db = FileDB.getInstance();
        db.delete(deleted);
    }

    /**
     * Unlike the batch version, this removes the FileDB row at once and sends STEP only after the
     * listeners have run.
     */
    private final static void del(XLFile file, int index, int totalSize, Handler listener) {
        File f = new File(file.mPath);
        boolean flag = true;
        if (f.exists()) {
            flag = f.delete();
        }
        if (!flag) {
            listener.obtainMessage(MSG_DELETE_FILES_STEP_FAILURE, index, totalSize, file).sendToTarget();
        } else {
            Context context = BrothersApplication.getInstance();

            // 删除数据库
            FileDB db = FileDB.getInstance();
            db.delete(file);

            // 删除媒体库
            deleteMediaCache(file, context);

            // 广播出去
            for (int i = 0; i < mOnFileSystemChangeListeners.size(); i++) {
                mOnFileSystemChangeListeners.get(i).onDelete(file);
            }

            listener.obtainMessage(MSG_DELETE_FILES_STEP, index, totalSize, file).sendToTarget();
        }

    }

    /**
     * Single quotes in the path are doubled to fit the quoted SQL literal, so "/a/it's.jpg" gives
     * DATA='/a/it''s.jpg'; returns true only when at least one row was deleted.
     */
    private static boolean deleteMediaCache(XLFile file, Context context) {
        // 媒体类（图片、音乐、视频需要删除媒体库上的纪录
        String where = null;
        String arg = file.mPath.replace("'", "''");
        Uri st = null;
        // The category comes from the XLFile object, while renameMediaCache works it out from the
        // file name.
        switch (file.getType()) {
            case E_PICTURE_CATEGORY:
                where = Images.Media.DATA + "='" + arg + "'";
                st = Images.Media.EXTERNAL_CONTENT_URI;
                break;
            case E_VIDEO_CATEGORY:
                where = Video.Media.DATA + "='" + arg + "'";
                st = Video.Media.EXTERNAL_CONTENT_URI;
                break;
            case E_MUSIC_CATEGORY:
                where = Audio.Media.DATA + "='" + arg + "'";
                st = Audio.Media.EXTERNAL_CONTENT_URI;
                break;
            case E_ZIP_CATEGORY:
            case E_BOOK_CATEGORY:
            case E_SOFTWARE_CATEGORY:
            case E_TORRENT_CATEGORY:
            default:
                break;
        }
        boolean flag = false;
        if (st != null) {
            try {
                int affect = context.getContentResolver().delete(st, where, null);
                if (affect > 0) {
                    flag = true;
                } else {
                    flag = false;
                }
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        return flag;
    }

    /**
     * The old path is passed as a bound argument to the "=?" clause, so it needs no quoting;
     * returns true only if a row was updated.
     */
    private static boolean renameMediaCache(Context context, String oldName, String newName) {
        EFileCategoryType type = XLFileTypeUtil.getFileCategoryTypeByName(oldName);

        String where = null;
        ContentValues values = new ContentValues();
        String whereArgs[] = {oldName};
        boolean flag = false;
        Uri st = null;
        switch (type) {
            case E_PICTURE_CATEGORY:
                values.put(Images.Media.DATA, newName);
                where = Images.Media.DATA + "=?";
                st = Images.Media.EXTERNAL_CONTENT_URI;
                break;
            case E_VIDEO_CATEGORY:
                values.put(Video.Media.DATA, newName);
                where = Video.Media.DATA + "=?";
                st = Video.Media.EXTERNAL_CONTENT_URI;
                break;
            case E_MUSIC_CATEGORY:
                values.put(Audio.Media.DATA, newName);
                where = Audio.Media.DATA + "=?";
                st = Audio.Media.EXTERNAL_CONTENT_URI;
                break;
            case E_ZIP_CATEGORY:
            case E_BOOK_CATEGORY:
            case E_SOFTWARE_CATEGORY:
            case E_TORRENT_CATEGORY:
            default:
                break;
        }
        if (st != null) {
            try {
                int affect = context.getContentResolver().update(st, values, where, whereArgs);
                if (affect > 0) {
                    flag = true;
                } else {
                    flag = false;
                }
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * Depth-first: each directory's contents are added before the directory itself, so "/s/a"
     * holding x gives "/s/a/x" then "/s/a/". A plain file, or a path that does not exist, is added
     * as a single entry.
     */
    public static void listFiles(String dir, List<XLFile> out) {
        File file = new File(dir);
        if (file.isDirectory()) {
            String[] sub = file.list();
            // list() returns null when the directory cannot be read; then only the directory
            // itself is added.
            if (sub != null) {
                for (int i = 0; i < sub.length; i++) {
                    // Once a directory has children, dir keeps the added slash, so the directory's
                    // own entry is built from the slashed path.
                    if (!dir.endsWith("/")) {
                        dir = dir + "/";
                    }
                    listFiles(dir + sub[i], out);
                }
            }

            XLFile f = new XLFile();
            f.initByFilePath(dir);
            out.add(f);
        } else {
            XLFile f = new XLFile();
            f.initByFilePath(dir);
            out.add(f);
        }
    }

    /**
     * Secondary cards are checked first so a path on one returns false even when it also begins
     * with the primary path; for example "/storage/ext/a" under secondary "/storage/ext" gives
     * false.
     */
    public static boolean isPrimary(String path) {

        boolean isPrimary = false;
        if (null != path) {
            List<String> mSavedSdcard = SDCardUtil.getSlaveSDCard();
            String mPrimarySdcard = SDCardUtil.getPrimarySDCard();

            // a path on any secondary card is never primary
            for (String p : mSavedSdcard) {
                if (!TextUtils.isEmpty(p) && path.startsWith(p)) {
                    return false;
                }
            }

            if (path.startsWith("" + mPrimarySdcard)) {
                isPrimary = true;
            }
        }
        return isPrimary;
    }
}
