/*
 * Walks every given storage root depth-first and collects each regular file it finds as an XLFile,
 * skipping names that start with a dot, files with temporary download extensions, and a fixed set
 * of cache subdirectories under each root. init(String) must run for a root before that root is
 * walked, because it fills the list the listing filter checks; scanThunderDownload does this
 * itself. The filter list is only ever appended to, so entries from earlier roots and earlier
 * scans stay in it.
 */
package com.ixtavex.hidisk.downloadprovider.filemanager.model;

import android.text.TextUtils;

import com.ixtavex.hidisk.downloadprovider.androidutil.HandlerUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class PathScanner {

    public static final int MSG_PATH_SCAN_COMPLETE     = HandlerUtil.generateId();

    /**
     * Absolute paths of excluded directories, each without a trailing slash, e.g. "/sdcard/Cache";
     * isThunderCacheFile compares against them by exact string equality.
     */
    private final ArrayList<String> filter             = new ArrayList<String>();

    /**
     * Checked with endsWith against lowercased names, so "Movie.TD" is excluded just like
     * "movie.td.cfg".
     */
    private String[]                tempFileExtensions = new String[] { ".td",
            ".td.cfg", ".tmp", ".tmp.cfg" }; // 临时文件后缀。过滤

    public PathScanner() {

    }

    /**
     * Returns the live list, so any change a caller makes alters what later listings exclude.
     */
    public ArrayList<String> getFilter() {
        return filter;
    }

    // 扫描文件,扫描所有的sdcard，并过滤掉拒绝扫描的目录
    public List<XLFile> scanThunderDownload(List<String> sdcards) {
        // Null or empty root strings are skipped, and one shared list collects the files of all
        // roots in root order.
        List<XLFile> list = new ArrayList<XLFile>();
        for (int i = 0; i < sdcards.size(); i++) {
            String localPath = sdcards.get(i);
            if (!TextUtils.isEmpty(localPath)) {
                init(localPath);
                getSubFileList(new File(localPath), list);
            }
        }
        return list;
    }

    /**
     * Adds nothing; the filter only gets entries through init(String).
     */
    public void init() {
    }

    public void init(String fp) {
        String[] dir = { "ApkIconCache", "Cache", "push", "ScreentShort",
                "shake", "ThunderCrash", "xlshare" };// 缓存目录
        // Normalizes to a trailing slash, so "/sdcard" and "/sdcard/" both give "/sdcard/Cache"
        // rather than "/sdcardCache".
        if (!fp.endsWith("/")) {
            fp = fp + "/";
        }
        for (int i = 0; i < dir.length; i++) {
            filter.add(fp + dir[i]);
        }
    }

    /**
     * Recurses into every accepted directory and appends accepted regular files to list; a
     * directory that cannot be listed (listFiles gives null) adds nothing and ends that branch.
     * The returned array holds only this level's entries, and the recursive results are not used.
     */
    private File[] getSubFileList(File file, List<XLFile> list) {
        File[] files = file.listFiles(new FilenameFilter() {
            // Here file is the directory being listed, so the cache check builds the child's full
            // path, e.g. "/sdcard" plus "Cache" gives "/sdcard/Cache", which matches a filter
            // entry and prunes that whole subtree.
            public boolean accept(File file, String filename) {
                return !filename.startsWith(".")
                        && !isThunderTempFile(filename.toLowerCase())
                        && !isThunderCacheFile(file.getAbsoluteFile()
                                + File.separator + filename);
            }
        });
        if (files == null) { // 读取出错
            return null;
        }
        for (File f : files) {
            if (f.isDirectory()) { // 若文件夹，递归搜索
                getSubFileList(f, list);
            }
            else {
                XLFile xlfile = new XLFile();
                xlfile.initByFilePath(f.getAbsolutePath());
                list.add(xlfile);
            }
        }
        return files;
    }

    /** 是否是临时文件 **/
    public boolean isThunderTempFile(String path) {
        // Expects an already lowercased name, which is why callers pass filename.toLowerCase().
        for (int i = 0; i < tempFileExtensions.length; i++) {
            if (path.endsWith(tempFileExtensions[i])) {
                return true;
            }
        }
        return false;
    }

    /** 是否是迅雷缓存文件 **/
    public boolean isThunderCacheFile(String path) {
        // Exact match only: "/sdcard/Cache/a.jpg" does not equal "/sdcard/Cache", so the directory
        // is rejected while its parent is listed.
        for (int i = 0; i < filter.size(); i++) {
            if (filter.get(i).equals(path)) { // 缓存目录则过滤掉
                return true;
            }
        }
        return false;
    }
}
