/*
 * Finds and sizes external storage volumes. The primary path comes from Environment; a secondary
 * card is found from the app's external cache directories on API 23 and up, and otherwise by
 * scanning `df` output, with the result cached in static fields. Most helpers first consult the
 * "checking" storage state and short-circuit while it holds. Capacity helpers use StatFs and
 * report 0 for empty, missing, non-directory or symlinked paths. vold.fstab is parsed separately
 * to list and count mount points.
 */
package com.ixtavex.hidisk.downloadprovider.androidutil;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.EnvironmentCompat;
import android.text.TextUtils;

import com.ixtavex.hidisk.BrothersApplication;
import com.ixtavex.hidisk.downloadprovider.commonutil.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * SD卡工具类
 */

public class SDCardUtil {
    /**
     * Cached secondary card path, empty when none was found; once non-empty, calls take the
     * validation branch and never scan again.
     */
    private static String slaverSDCard ="";
    private static String TAG = SDCardUtil.class.getSimpleName();
    /**
     * Set at the start of a scan so that an empty result is not rescanned on every call; only
     * setCheckAgain clears it.
     */
    private static boolean isChecked = false;


    /**
     * 取得一个可以使用的SDCard
     *
     * @return String 错误返回""
     */

    public static String getSlaverSDCard() {
        // While storage is in the checking state the cached value is returned without any
        // validation.
        if (isSDCardChecking()) {
            return slaverSDCard;
        } else if (!TextUtils.isEmpty(slaverSDCard)) {
            File slaverSDCardFile = new File(slaverSDCard);
            // A vanished or zero-sized cached card is reported as "", but the field keeps its
            // value, so the card is reported again if it reappears.
            if (getTotalSizeOf(slaverSDCard) == 0 || !slaverSDCardFile.exists()) {
                return "";
            } else {
                return slaverSDCard;
            }
        } else if (isChecked){
            return slaverSDCard;
        }else {
            // Marked before scanning, so a scan aborted by an IOException still counts as done.
            isChecked = true;

            // 容量比较的下限
            long PreviousSizeSum = 0;

            // 取得主SDCard的路径和容量
            String primarySDCard = getPrimarySDCard();
            long primarySDCardSize = getTotalSizeOf(primarySDCard);

            //通过命令行取得其他挂载的路径
            Runtime runtime = Runtime.getRuntime();
            Process proc = null;
            try {
                // Each `df` line is split on single spaces, and any token starting with /mnt or
                // /storage is a candidate mount point.
                proc = runtime.exec("df");
                BufferedReader bis2 = new BufferedReader(new InputStreamReader(proc.getInputStream()));
                String line;
                while ((line = bis2.readLine()) != null) {
                    XLLog.log(TAG, "line:" + line);
                    String[] params = line.split(" ");
                    if (params != null) {
                        for (int i = 0; i < params.length; i++) {
                            String temp = params[i].trim();
                            if (temp.startsWith(File.separator + "mnt") || temp.startsWith(File.separator + "storage")) {

                                // Strips trailing colons, e.g. "/storage/sdcard1:" becomes
                                // "/storage/sdcard1".
                                while (temp.endsWith(":")) {
                                    temp = temp.substring(0, temp.length() - 1);
                                }

                                // The primary card is matched with trailing separators normalised,
                                // and /mnt/secure/asec is always skipped.
                                if (isPrimary(primarySDCard, temp) || "/mnt/secure/asec".equals(temp)) {
                                    continue;
                                }

                                // A candidate needs a nonzero size different from the primary's;
                                // each accepted mount overwrites the previous one, so the last
                                // qualifying token in the output wins.
                                long size = getTotalSizeOf(temp);
                                // 容量与主SD卡不同的挂载点判定为次SD卡
                                if (size != 0 && size != primarySDCardSize && size > PreviousSizeSum) {
                                    // 已经不再需要再做容量比较,直接查找有插入卡的即可作为Slaver卡
                                    // 非真实存在可写文件目录跳过
                                    File file = new File(temp);
                                    // An IOException from the symlink check ends the whole scan
                                    // through the catch below, leaving whatever was accepted so
                                    // far.
                                    if (FileUtil.isSymlink(file)) {
                                        continue;
                                    }
                                    if (!file.exists() || !file.canRead() || !file.canWrite()) {
                                        continue;
                                    }
                                    slaverSDCard = temp;

                                    // 取得slaverSDCard后用/结尾
                                    if (!slaverSDCard.endsWith(File.separator)) {
                                        // The stored path always ends with a separator, e.g.
                                        // "/storage/sdcard1" becomes "/storage/sdcard1/".
                                        slaverSDCard = slaverSDCard + File.separator;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (proc != null) {
                    // Kills the df process whether or not reading succeeded.
                    proc.destroy();
                }
            }
            return slaverSDCard;
        }
    }

    /**
     * Forces a new scan, but only if the cached path is empty; a non-empty cache is just
     * revalidated by getSlaverSDCard.
     */
    public static void setCheckAgain(){
        isChecked = false;
        getSlaverSDCard();
    }

    /**
     * Appends a separator to both sides before comparing, so "/mnt/sdcard" and "/mnt/sdcard/"
     * match.
     */
    private static boolean isPrimary(String primarySDCard, String temp) {
        String pS = primarySDCard;
        String t = temp;
        if (!pS.endsWith(File.separator)) {
            pS += File.separator;
        }
        if (!t.endsWith(File.separator)) {
            t += File.separator;
        }
        if (pS.equals(t)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 返回手机内置的SD卡的目录
     *
     * @return String 未找到SD卡时,返回""
     */
    public static String getPrimarySDCard() {
        // Only a path without a trailing slash is accepted: it gets "/" appended and is checked
        // for nonzero size; a path already ending in "/" becomes "". The result is also "" while
        // storage is checking.
        String path = Environment.getExternalStorageDirectory().getPath();
        if (path != null && !path.endsWith("/")) {
            path = path + "/";
            if (isSDCardChecking()) {
                return "";
            } else {
                long size = getTotalSizeOf(path);
                if (size == 0) {
                    path = "";
                }
            }
        } else if (path != null) {
            path = "";
        }
        return path;
    }


    /**
     * 返回手机的SD卡的目录
     *
     * @return 次SD卡路径列表, 未找到时列表为空
     */

    public static List<String> getSlaveSDCard() {
        List<String> mounts;
        // On API 23 and up the cache-directory enumeration is used with the primary excluded;
        // older versions return at most one path from the df scan.
        if (Build.VERSION.SDK_INT >= 23) {
            mounts = getExternalStoragePaths(BrothersApplication.sApplication, false);
        } else {
            mounts = new ArrayList<>();
            String slave = getSlaverSDCard();
            if (slave != null && !slave.trim().equals("")) {
                mounts.add(slave);
            }
        }

        return mounts;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static List<String> getExternalStoragePaths(Context context, boolean ofPrimary) {
        File primaryExternalStorage = Environment.getExternalStorageDirectory();
        List<String> availablePaths = new ArrayList<String>();

        // getExternalCacheDirs gives one entry per volume with the primary at index 0; any entry
        // may be null when its volume is unavailable.
        File[] dirs = ContextCompat.getExternalCacheDirs(context);
        if (dirs == null || dirs.length == 0) {
            return availablePaths;
        }

        // With a single volume nothing is returned if it is unmounted, or if it is emulated and
        // the primary was not requested.
        if (dirs.length == 1) {
            if (dirs[0] == null) return availablePaths;

            // 只有一个目录时, 未挂载或(不含主存储时)为模拟存储则不返回
            String state = EnvironmentCompat.getStorageState(dirs[0]);
            if (!Environment.MEDIA_MOUNTED.equals(state) || (!ofPrimary && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                    && Environment.isExternalStorageEmulated())) {
                return availablePaths;
            }
        }

        // Example: one mounted, non-emulated volume with ofPrimary false still yields the primary
        // storage root, since it is then the only card.
        if (ofPrimary || dirs.length == 1) {
            if (primaryExternalStorage != null) {
                availablePaths.add(primaryExternalStorage.getAbsolutePath());
            } else {
                availablePaths.add(getRootOfInnerSdCardFolder(dirs[0]));
            }
        }
        // Starts at index 1 to skip the primary; each mounted secondary directory is reduced to
        // its volume root, e.g. /storage/sdcard1/Android/data/<pkg>/cache walks up to
        // /storage/sdcard1.
        for (int dIter = 1; dIter < dirs.length; dIter++) {
            File dir = dirs[dIter];
            if (dir == null) continue;
            String state = EnvironmentCompat.getStorageState(dir);
            if (!Environment.MEDIA_MOUNTED.equals(state)) continue;

            availablePaths.add(getRootOfInnerSdCardFolder(dirs[dIter]));
        }

        return availablePaths;
    }

    /**
     * Walks up the parent tree while the total space stays the same and
     * returns the topmost directory, i.e. the root of the storage volume.
     *
     * @param file Any file on the storage volume.
     * @return Null if file is null, otherwise the root path.
     */
    private static String getRootOfInnerSdCardFolder(File file) {
        if (file == null) return null;
        final long totalSpace = file.getTotalSpace();
        while (true) {
            final File parentFile = file.getParentFile();
            if (parentFile == null || parentFile.getTotalSpace() != totalSpace)
                return file.getAbsolutePath();
            file = parentFile;
        }
    }

    /**
     * Unlike the other state checks, this returns false while storage is checking.
     */
    public static boolean isSDCardExist() {
        boolean flag = false;
        if (!isSDCardChecking()) {
            try {
                if ("mounted".equalsIgnoreCase(Environment.getExternalStorageState())) {
                    flag = true;
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * Returns true while storage is checking, as do the removed and shared checks.
     */
    public static boolean isSDCardUnmounted() {
        if (isSDCardChecking()) {
            return true;
        }

        boolean flag = false;
        try {
            if ("unmounted".equalsIgnoreCase(Environment.getExternalStorageState())) {
                flag = true;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return flag;
    }

    public static boolean isSDCardRemoved() {
        if (isSDCardChecking()) {
            return true;
        }

        boolean flag = false;
        try {
            if ("removed".equalsIgnoreCase(Environment.getExternalStorageState())) {
                flag = true;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return flag;
    }

    public static boolean isSDCardShared() {
        if (isSDCardChecking()) {
            return true;
        }

        boolean flag = false;
        try {
            if ("shared".equalsIgnoreCase(Environment.getExternalStorageState())) {
                flag = true;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * An IllegalArgumentException from the state query is logged and treated as not checking.
     */
    public static boolean isSDCardChecking() {
        boolean flag = false;
        try {
            if ("checking".equalsIgnoreCase(Environment.getExternalStorageState())) {
                flag = true;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 获得指定路径的磁盘总容量
     * 单位Byte
     *
     * @return 总容量, 路径无效时返回0
     */
    public static long getTotalSizeOf(String path) {
        // Both StatFs values are held in long variables, so the product is computed in long, e.g.
        // 4096-byte blocks × 1,000,000 blocks = 4,096,000,000 bytes.
        long blockSize = 0, blockCount = 0, size = 0;

        if (TextUtils.isEmpty(path)) {
            return 0;
        }

        // 过滤符号链接，不计算容量
        File file = new File(path);
        boolean symLink = false;
        try {
            // If the symlink check throws, the path is treated as not a symlink and sized
            // normally.
            symLink = FileUtil.isSymlink(file);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (file.exists() && file.isDirectory() && !symLink) {
            StatFs statFs = new StatFs(path);
            blockSize = statFs.getBlockSize();
            blockCount = statFs.getBlockCount();

            size = blockSize * blockCount;
        }
        return size;
    }

    /**
     * 获得指定路径的磁盘已经使用的容量
     *
     * @return 总容量减去可用容量
     */
    public static long getUsedSizeOf(String path) {
        long usedSize = 0;

        // For an invalid path both helpers return 0, so the result is 0.
        usedSize = getTotalSizeOf(path) - getAvailableSizeOf(path);

        return usedSize;
    }

    /**
     * 获取已经挂载的存储设备路径列表
     */
    public static ArrayList<String> getMountedDevicesList() {
        // Reads system/etc/vold.fstab and keeps lines starting with dev_mount; the third
        // space-separated field is the mount point, e.g. "dev_mount sdcard /mnt/sdcard auto ..."
        // gives "/mnt/sdcard".
        File VOLD_FSTAB = new File(Environment.getRootDirectory().getAbsoluteFile() + File.separator
                + "etc" + File.separator + "vold.fstab");
        ArrayList<String> volumnPathList = new ArrayList<String>();
        if (!VOLD_FSTAB.exists()) {
            XLLog.log(TAG, "/etc/vold.fstab not exist");
        } else {
            ArrayList<String> mountedPathsList = new ArrayList<String>();
            try {
                mountedPathsList.clear();
                BufferedReader mBufferedReader = new BufferedReader(new FileReader(VOLD_FSTAB));
                String text_line = null;
                while ((text_line = mBufferedReader.readLine()) != null) {
                    if (text_line.startsWith("dev_mount")) {
                        mountedPathsList.add(text_line);
                    }
                }
                mBufferedReader.close();
                mountedPathsList.trimToSize();
            } catch (IOException e) {
                // Lines read before a failure are still processed below.
                XLLog.log(TAG, "failed to parse /etc/vold.fstab");
            }
            for (String str : mountedPathsList) {
                if (str != null) {
                    String[] infos = str.split(" ");
                    // Lines with fewer than four fields are logged and skipped; only mount points
                    // that exist are returned.
                    if (infos != null && infos.length >= 4) {
                        String pathStr = infos[2];
                        if (pathStr != null) {
                            File path = new File(pathStr);
                            if (!path.exists()) {
                                XLLog.log(TAG, "storage not exist : " + pathStr);
                            } else {
                                volumnPathList.add(pathStr);
                                XLLog.log(TAG, "add path : " + pathStr + ", availableSize = "
                                        + getAvailableSizeOf(pathStr) + ", totalSize = "
                                        + getTotalSizeOf(pathStr));
                            }
                        }
                    } else {
                        XLLog.log(TAG, "command unrecognize, mountCmdLine = " + str);
                    }
                }
            }
        }
        return volumnPathList;
    }

    /**
     * @return 当前可以使用的SD卡的数量
     */
    public static int getSDCardsNum() {
        // Starts from the listed mount count and subtracts each entry that is missing, not a
        // directory, not writable, or whose File.length() is not positive.
        ArrayList<String> mountedDevicesList = getMountedDevicesList();
        int nums = mountedDevicesList.size();
        for (int i = 0; i < mountedDevicesList.size(); i++) {
            String item = mountedDevicesList.get(i);
            File file = new File(item);
            if (!file.exists() || !file.isDirectory() || !file.canWrite() || file.length() <= 0) {
                nums--;
            }
        }
        return nums;
    }

    /**
     * 获得指定路径的磁盘可用容量
     * 单位Byte
     *
     * @return 可用容量, 路径无效时返回0
     */
    public static long getAvailableSizeOf(String path) {
        // Same checks as getTotalSizeOf, but with the free blocks available to the app instead of
        // the total block count.
        long blockSize = 0, availableBlocks = 0, size = 0;
        if (TextUtils.isEmpty(path)) {
            return 0;
        }

        // 过滤符号链接，不计算容量
        File file = new File(path);
        boolean symLink = false;
        try {
            symLink = FileUtil.isSymlink(file);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (file.exists() && file.isDirectory() && !symLink) {
            StatFs statFs = new StatFs(path);
            blockSize = statFs.getBlockSize();
            availableBlocks = statFs.getAvailableBlocks();

            size = blockSize * availableBlocks;
        }
        return size;
    }
}
