/*
 * Shows a scrollable list of files and folders for either local storage (location 0) or a remote
 * disk listed through FileOperationHelper (location 1), and keeps a separate BrowserStack of
 * visited folders for each location. setLocation picks the stack and seeds its root.
 * fillDataToList then lists the top folder on a worker thread and posts a LoadResult to mHandler.
 * MyMessageListener drops results that no longer match the current location and folder, replaces
 * mFileList, and refreshes the adapter and the empty or onPlate views. Item clicks go into
 * folders, go up, toggle selection or open files, depending on mState. init() must run before
 * setLocation, because it creates mHandler and the adapter that every load and refresh use.
 */
package com.ixtavex.hidisk.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dm.longsys.library.imageloader.core.DMImageLoader;
import cn.dm.longsys.library.imageloader.core.DisplayImageOptions;
import cn.dm.longsys.library.imageloader.core.listener.PauseOnScrollListener;

import com.dm.baselib.BaseValue;
import com.dm.hidisk.R;
import com.norvinia.util.FileInfoUtils;
import com.ixtavex.hidisk.BrothersApplication;
import com.ixtavex.hidisk.FileOperationHelper;
import com.ixtavex.hidisk.MusicPlayerProxy;
import com.ixtavex.hidisk.UDiskConfig;
import com.ixtavex.hidisk.downloadprovider.androidutil.DipPixelUtil;
import com.ixtavex.hidisk.downloadprovider.androidutil.HandlerUtil;
import com.ixtavex.hidisk.downloadprovider.androidutil.SDCardUtil;
import com.ixtavex.hidisk.downloadprovider.androidutil.XLLog;
import com.ixtavex.hidisk.downloadprovider.commonutil.ConvertUtil;
import com.ixtavex.hidisk.downloadprovider.filemanager.XLFileTypeUtil;
import com.ixtavex.hidisk.downloadprovider.filemanager.loader.FileByTypeLoader;
import com.ixtavex.hidisk.downloadprovider.filemanager.loader.IItemLoader;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.FileManagerUtil;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.XLDir;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.XLFile;
import com.ixtavex.hidisk.downloadprovider.util.ClickHelper;
import com.ixtavex.hidisk.downloadprovider.util.FileIconLoader;
import com.ixtavex.hidisk.downloadprovider.util.FileTools;
import com.ixtavex.hidisk.toast.DMToast;
import com.ixtavex.hidisk.ui.dialog.ProgressDialog;
import com.ixtavex.hisidk.imagereader.view.ImagePagerActivity;
import com.ypy.eventbus.EventBus;

import de.ralrenor.sardine.impl.SardineException;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class FileManagerDirView extends FrameLayout implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, IFileExplorer {
    /**
     * Root path of the local stack. getFileDatabyRootPath treats any path starting with it as a
     * request for the list of SD cards rather than a real folder, and isSdCardPage compares the
     * bottom record against it.
     */
    public static final String mMultSDCardFlag = "/multisdcard/";
    /**
     * Path that setRootPathToSDCardChooser pushes onto the current stack; changePathToName turns
     * any path starting with it into the chooser label.
     */
    public static final String mMultSDCardChooserFlag = "#*sdcard.choose@!~";

    /**
     * Ids come from HandlerUtil.generateId so they stay apart from
     * IItemLoader.MSG_LOAD_ITEM_COMPLETE, which the music loader sends to the same handler.
     */
    private static final int MSG_LOAD_FILELIST = HandlerUtil.generateId();
    private static final int MSG_NOTIFY_DATA_SET_CHANGED = HandlerUtil.generateId();

    private int mState = 1; // 显示状态: 1 正常, 2 单选, 3 多选

    private ListView mList;
    private LayoutInflater mInflater;
    private View mEmptyLayout;

    /**
     * Created in init; it reads mFileList directly, so replacing that field and calling
     * notifyDataSetChanged is how new data reaches the rows.
     */
    private MyFileAdaper mAdapter;

    /**
     * Null until the first load result arrives; afterwards it is replaced only on the handler's
     * thread by MyMessageListener. Selection lives in each item's selected flag, not in a separate
     * set.
     */
    private List<XLFile> mFileList;
    private final String TAG = this.getClass().getSimpleName();

    private Context mContext;

    private OnDirViewStateChangeListener mOnDirViewStateChangeListener;
    private OnFileItemClickListener mOnFileItemClickListener;

    /**
     * Set by setLocation to the top path of the chosen stack at that moment. getRelativePath falls
     * back to it when the stack is empty.
     */
    private String mRootPath;
    /**
     * The + "" concatenation turns a null result into the text "null", so this field is never null
     * and the adapter can call equals on it.
     */
    public String mPrimarySdcard;
    /**
     * First extra SD card path, or "" when SDCardUtil reports none; an empty value makes
     * getFileDatabyRootPath and changePathToName skip the extra card.
     */
    private String mSavedSdcard;
    /**
     * When true, both the local filter and the remote listing call keep folders only.
     */
    private boolean mJustShowDir = false;

    /**
     * 0 selects the local stack and File listing; 1 selects the remote stack and the remote
     * listing. It is compared with each LoadResult so results from the other location are dropped.
     */
    private int mLocation = 0;
    private HandlerUtil.StaticHandler mHandler;
    private MyMessageListener mMessageListener = new MyMessageListener();

    private DisplayImageOptions mLoaderOptions;
    private DMImageLoader imageLoader = DMImageLoader.getInstance();


    // 文件夹导航
    private BrowserStack mBrowserStackTrace;// 保存浏览路径轨迹，用于文件夹导航
    /**
     * There is one stack per location, so switching back and forth keeps each trail;
     * mBrowserStackTrace always points at one of these two objects after setLocation.
     */
    private BrowserStack mLocalStackTrace = new BrowserStack();
    private BrowserStack mUdiskStackTrace = new BrowserStack();
    private View onPlate;
    /**
     * Set by the download dialog's cancel button and returned from onProgressChange, which is how
     * the running download learns it should stop.
     */
    private boolean mCancelCache = false;
    /**
     * Lets initView and onAttachedToWindow both register without registering twice, and lets
     * onDetachedFromWindow unregister only once.
     */
    private boolean mRegistered = false;
    private String mSDCardName;

    private String lastBrowseFolderName = "";
    /**
     * Row to scroll to on the next refresh that has items; refreshFileListView resets it to -1
     * after use, so later refreshes keep the user's scroll position.
     */
    private int lastBrowseFolderPos = 0;

    public ListView getListView() {
        return mList;
    }

    public FileManagerDirView(Context context) {
        super(context);
        mContext = context;
        initSdcardStr();
        initView();
    }

    public FileManagerDirView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initSdcardStr();
        initView();
    }

    public FileManagerDirView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initSdcardStr();
        initView();
    }

    /**
     * Registers with EventBus here, so the view receives events even before it is attached;
     * onAttachedToWindow registers again only after a detach has unregistered it.
     */
    private void initView() {
        EventBus.getDefault().register(this);
        mRegistered = true;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = mInflater.inflate(R.layout.filemanager_typer_dir_explorer_view, null);
        mEmptyLayout = root.findViewById(R.id.emptyRl);
        onPlate = root.findViewById(R.id.onPlate);
        mList = (ListView) root.findViewById(R.id.list);
        // Hands the image loader to the list's scroll listener so picture loading can be paused
        // while the list moves; the two flags are passed exactly as shown.
        mList.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));
        initImageLoader();
        addView(root);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!mRegistered) {
            EventBus.getDefault().register(this);
            mRegistered = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters before the base detach so no EventBus event reaches a view that is leaving
        // the window.
        if (mRegistered) {
            EventBus.getDefault().unregister(this);
            mRegistered = false;
        }
        super.onDetachedFromWindow();
    }

    public void setSDCardName(String name) {
        mSDCardName = name;
    }

    public void setOnFileItemClickListener(OnFileItemClickListener onFileItemClickListener) {
        this.mOnFileItemClickListener = onFileItemClickListener;
    }

    public void setOnDirViewStateChangeListener(OnDirViewStateChangeListener onDirViewStateChangeListener) {
        this.mOnDirViewStateChangeListener = onDirViewStateChangeListener;
    }

    /**
     * onChange receives the current mState, the current folder path with a trailing separator, and
     * the live mFileList, not a copy.
     */
    public interface OnDirViewStateChangeListener {
        public void onChange(int state, String dir, List<XLFile> files);
    }

    public interface OnFileItemClickListener {
        /*
         * @return 是否处理此事件，返回false FileManagerDirView将继续后续处理
         */
        boolean onFileClick(int position);

        boolean onFileLongClick(int position);
    }

    /******************************************** SD卡选择 *******************************************************/

    public void setJustShowDir(boolean isJust) {
        this.mJustShowDir = isJust;
    }

    /**
     * Needs setLocation to have run first, because it pushes onto whichever stack
     * mBrowserStackTrace currently points at.
     */
    public void setRootPathToSDCardChooser() {
        addBrowserRecord(mMultSDCardChooserFlag, 0);
    }

    /**
     * A null or empty list hides the list. On the remote location without storage (hasStorageByte
     * false) the onPlate view shows, otherwise the empty view. A non-empty list scrolls once to
     * the position restored by toUpperPath. The state listener is told whenever a current path exists.
     */
    public void refreshFileListView() {
        // The adapter is notified first so its count matches mFileList before the list becomes
        // visible or hidden.
        notifyDataSetChanged();
        if (mFileList != null) {
            if (mFileList.size() == 0) {
                if (mLocation == 1 && !BrothersApplication.hasStorageByte) {
                    mEmptyLayout.setVisibility(View.GONE);
                    onPlate.setVisibility(View.VISIBLE);
                } else {
                    onPlate.setVisibility(View.GONE);
                    mEmptyLayout.setVisibility(View.VISIBLE);
                }
                mList.setVisibility(View.GONE);
            } else {
                mEmptyLayout.setVisibility(View.GONE);
                onPlate.setVisibility(View.GONE);
                mList.setVisibility(View.VISIBLE);
                if (lastBrowseFolderPos >= 0) {
                    mList.setSelection(lastBrowseFolderPos);
                    lastBrowseFolderPos = -1;
                }
            }
        } else {
            if (mLocation == 1 && !BrothersApplication.hasStorageByte) {
                mEmptyLayout.setVisibility(View.GONE);
                onPlate.setVisibility(View.VISIBLE);
            } else {
                onPlate.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.VISIBLE);
            }
            mList.setVisibility(View.GONE);
        }
        String path = getLastBrowserRecordPath();
        if (mOnDirViewStateChangeListener != null && path != null) {
            mOnDirViewStateChangeListener.onChange(mState, path, mFileList);
        }
    }

    /**
     * Used for the 404 result. It hides the list even when mFileList holds items, and still
     * reports the current path to the state listener.
     */
    public void showOnPlateView() {
        notifyDataSetChanged();
        mEmptyLayout.setVisibility(View.GONE);
        onPlate.setVisibility(View.VISIBLE);
        mList.setVisibility(View.GONE);
        String path = getLastBrowserRecordPath();
        if (mOnDirViewStateChangeListener != null && path != null) {
            mOnDirViewStateChangeListener.onChange(mState, path, mFileList);
        }
    }

    /**
     * Matches filename against each item's getDirPath and scrolls to the first match. With no
     * match the scroll is left alone; mFileList must already be loaded.
     */
    public void setSelection(String filename) {
        int position = -1;
        for (int i = 0; i < mFileList.size(); i++) {
            XLFile f = mFileList.get(i);
            if (filename.equals(f.getDirPath())) {
                position = i;
                break;
            }
        }
        if (position != -1) {
            this.mList.setSelection(position);
        }
    }

    /**
     * begin is called only when fillDataToList is asked to show loading. end is called for every
     * message the handler gets, including music loader messages, so end can come without a
     * matching begin.
     */
    public static interface Onload {
        public void begin();
        public void end();
    }

    private Onload mOnLoad;

    public void setOnloadListener(Onload onload) {
        this.mOnLoad = onload;
    }

    /**
     * Captures location and path on the calling thread so the worker lists the folder that was
     * current at call time. The handler later compares both values with the live state, so a
     * result for a folder the user has already left is discarded.
     */
    public void fillDataToList(final boolean showLoadingView) {
        final int location = mLocation;
        final String curPath = mBrowserStackTrace.getLastBrowserRecordPath();
        if (mBrowserStackTrace.size() > 1) {// 表示不是SDcard的顶层目录
        }
        if (showLoadingView && mOnLoad != null) {
            mOnLoad.begin();
        }
        // Each call starts its own thread, so results of quick successive loads can arrive in any
        // order; the stale check in MyMessageListener is what keeps the newest folder on screen.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int errorCode = 0; // 0: 成功, -1: HTTP 511, -2: HTTP 404
                List<XLFile> fileList = null;
                if (location == 0) {
                    fileList = getFileDatabyRootPath(curPath);
                } else if (location == 1) {
                    try {
                        fileList = FileOperationHelper.listUdiskDirByWiFi(curPath, mJustShowDir);
                    } catch (Exception e) {
                        // Only SardineException status codes are mapped. Any other exception
                        // leaves errorCode at 0 with an empty list, which goes through the normal
                        // refresh and shows the empty or onPlate view.
                        if (e instanceof SardineException) {
                            int statusCode = ((SardineException) e).getStatusCode();
                            if (statusCode == FileOperationHelper.HTTP_CUSTOM_ERROR_CODE) {
                                errorCode = -1;
                            } else if (statusCode == 404) {
                                errorCode = -2;
                            }
                        }
                    }
                    // Makes sure the remote branch never posts a null list; a failed listing shows
                    // up as an empty folder.
                    if (fileList == null) {
                        fileList = new ArrayList<XLFile>();
                    }
                }
                // The remote top level (a single record on the stack) is sorted by name only;
                // every other level uses sortFileList.
                if (location == 1 && mBrowserStackTrace.size() == 1) {
                    FileTools.sortFileListByName(fileList);
                } else {
                    FileTools.sortFileList(fileList);
                }
                
                LoadResult result = new LoadResult();
                result.location = location;
                result.path = curPath;
                result.list = fileList;
                // arg1 carries errorCode and obj carries the LoadResult; sendToTarget hands the
                // message to the thread that owns mHandler.
                mHandler.obtainMessage(MSG_LOAD_FILELIST, errorCode, 0, result).sendToTarget();
            }
        }).start();
    }

    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Must run after construction and before setLocation or any load, since fillDataToList posts
     * to mHandler and refreshes use mAdapter. It also reads the SD card paths again.
     */
    public void init() {
        mHandler = new HandlerUtil.StaticHandler(mMessageListener);
        initSdcardStr();
        mAdapter = new MyFileAdaper();
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
        mList.setOnItemLongClickListener(this);
    }

    /**
     * Acts only in normal mode and never on the go-up row. It tells ClickHelper whether the stack
     * is at its root, and returning true consumes the press so no normal click follows it.
     */
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean rtn = false;
        if (mState == 1) {
            XLFile item = mFileList.get(position);
            if (item.mType != XLFileTypeUtil.EFileCategoryType.E_XLFILE_UPPER) {
                boolean isRootPath = mBrowserStackTrace != null && mBrowserStackTrace.size() == 1;
                ClickHelper.longClick(item, isRootPath);
                rtn = true;
            }
        }
        return rtn;
    }
    
    private void longclick(XLFile item) {
        if (item.mType == XLFileTypeUtil.EFileCategoryType.E_VIDEO_CATEGORY) {
            longclickVideo(item);
        }
    }
    
    private void longclickVideo(XLFile item) {
        String path = item.mPath;
        if (item.mLocation == XLFile.LOCATION_WIFI_UDISK) {
            path = BaseValue.Host+path;
        }else{
            path = "file://"+path;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        Uri uri = Uri.parse(path);
        intent.setDataAndType(uri, "video/*");
        mContext.startActivity(intent);
    }
    
    /**
     * The external listener gets the first chance. Only when it returns false does the view act,
     * according to mState: 3 toggles selection, 2 navigates folders and toggles files, anything
     * else navigates or opens.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        boolean rtn = false;
        if (mOnFileItemClickListener != null) {
            rtn = mOnFileItemClickListener.onFileClick(position);
        }
        if (!rtn) {
            XLFile item = mFileList.get(position);

            if (mState == 3) {
                if (item.mType != XLFileTypeUtil.EFileCategoryType.E_XLFILE_UPPER) {
                    // The flag is flipped on the shared item itself, so notifying the adapter is
                    // enough to redraw its check mark.
                    item.selected = !item.selected;
                    mAdapter.notifyDataSetChanged();
                    String path = getLastBrowserRecordPath();
                    if (mOnDirViewStateChangeListener != null && path != null) {
                        mOnDirViewStateChangeListener.onChange(mState, path, mFileList);
                    }
                }
            } else if (mState == 2) {
                if (item.mType == XLFileTypeUtil.EFileCategoryType.E_XLFILE_UPPER) {
                    toUpperPath();
                } else if (item.isDir()) {
                    gotoSubPatg(item);
                } else {
                    item.selected = !item.selected;
                    // Goes through refreshFileListView so the state listener also hears about the
                    // new selection.
                    refreshFileListView();
                }
            } else {
                if (item.mType == XLFileTypeUtil.EFileCategoryType.E_XLFILE_UPPER) {
                    toUpperPath();
                } else if (!item.isDir()) {
                    openFile(item);
                } else {
                    gotoSubPatg(item);
                }
            }
        }
    }

    private void openFile(XLFile item) {
        
        // Opens the picture viewer on only the pictures, kept in list order. For example, with
        // [folder, a.jpg, b.mp3, c.jpg] and c.jpg clicked, the viewer gets [a.jpg, c.jpg] with
        // index 1; only the first equal item sets the index.
        if (item.mType == XLFileTypeUtil.EFileCategoryType.E_PICTURE_CATEGORY) {
            ArrayList<XLFile> arrlist = new ArrayList<XLFile>();
            int index = -1;
            for (int i = 0; i < mFileList.size(); ++i) {
                XLFile tmp = mFileList.get(i);
                if (tmp.mType == XLFileTypeUtil.EFileCategoryType.E_PICTURE_CATEGORY) {
                    if (index == -1 && tmp.equals(item)) {
                        index = arrlist.size();
                    }
                    arrlist.add(tmp);
                }
            }
            FileOperationHelper.openPicture(mContext, arrlist, index);
        } else if (item.mType == XLFileTypeUtil.EFileCategoryType.E_MUSIC_CATEGORY) {
            openMusic(item);
        } else {
            // When the helper returns false, the file is downloaded into the cache folder under a
            // cancellable progress dialog and opened once the download finishes.
            boolean ok = FileOperationHelper.openFile(item, mContext);
            if (!ok) {
                final ProgressDialog dialog = new ProgressDialog(mContext);
                dialog.setProgress(0);
                dialog.setTitleContent(mContext.getString(R.string.DM_Fileexplore_Operation_Titleoperation));
                dialog.setMessage(mContext.getString(R.string.DM_Fileexplore_Loading_File));
                dialog.setLeftBtn(mContext.getString(R.string.DM_Control_Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mCancelCache = true;
                    }
                });
                // Cleared before the download starts so a cancel from an earlier dialog cannot
                // stop this one at its first progress callback.
                mCancelCache = false;
                doDownload(item, dialog);
                dialog.show();
            }
        }
    }
    /**
     * File waiting to be played once the music loader delivers the playlist; the handler clears it
     * when the loader reports a null result.
     */
    private XLFile mPlayFile;
    
    /**
     * When the player's playlist belongs to another location, all music from the file's location
     * is loaded in the background and the handler installs it as the playlist. The tabs screen is
     * then opened with the file's tab, name and location, and playFile is called right away and
     * again once the playlist arrives.
     */
    public void openMusic(XLFile selFile) {
        MusicPlayerProxy proxy = MusicPlayerProxy.getInstance();
        proxy.init();
        if (proxy.getPlayListLocation() != selFile.mLocation) {
            mPlayFile = selFile;
            FileByTypeLoader loader = new FileByTypeLoader(XLFileTypeUtil.EFileCategoryType.E_MUSIC_CATEGORY);
            loader.setLocation(selFile.mLocation);
            loader.loadItems(mHandler, null);
        }
        
        Intent intent = new Intent(mContext, MainTabsPager.class);
        intent.putExtra("com.ixtavex.hidisk.ui.MainTabsPager.MESSAGE", MainTabsPager.type2index(selFile.mType));
        intent.putExtra("com.ixtavex.hidisk.ui.MainTabsPager.SEL_NAME", selFile.getName());
        intent.putExtra("com.ixtavex.hidisk.ui.MainTabsPager.SEL_LOCATION", selFile.mLocation);
        mContext.startActivity(intent);
        proxy.playFile(selFile);
    }
    
    
    private void doDownload(final XLFile item, final ProgressDialog dialog) {
        final long totalSize = item.mSize;
        // mkdir creates only the last folder level, so the parent of the cache path has to exist
        // already.
        File cacheDir = new File(UDiskConfig.getInstance().getCachePath());
        if(!cacheDir.exists()){
            cacheDir.mkdir();
        }
        final File dstFile = new File(UDiskConfig.getInstance().getCachePath(), item.getName());
        FileOperationHelper.getInstance().doDownload(item, dstFile.getPath(), new FileOperationHelper.DownloadListener() {
            @Override
            public boolean onProgressChange(long downloadSize) {
                // Multiplying before dividing keeps the percent in whole numbers: 512 of 2048
                // bytes gives 51200 / 2048 = 25, while dividing first would give 0.
                final int progress = (int) (downloadSize * 100 / totalSize);
                // Dialog changes are posted through mHandler so they run on the handler's thread
                // whatever thread reports progress.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setProgress(progress);
                    }
                });
                // A true return tells the download helper to stop; the value becomes true once the
                // dialog's cancel button is pressed.
                return mCancelCache;
            }
            
            @Override
            public int onFinished(final int err) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        // An error code of 0 means the cached copy is complete. It is wrapped as a
                        // local XLFile and opened with the original item's type; any other code
                        // shows a failure toast.
                        if (err == 0) {
                            XLFile dstXLFile = new XLFile();
                            dstXLFile.mPath = dstFile.getPath();
                            dstXLFile.mLocation = XLFile.LOCATION_LOCAL;
                            FileOperationHelper.openFile(mContext, dstFile.getPath(), item.mType, item, dstXLFile);
                        } else {
                            DMToast.showToast(mContext, mContext.getString(R.string.DM_Disk_Buffer_Fail), 1);
                        }
                    }
                });
                return 0;
            }
        });
    }

    public List<XLFile> getData() {
        return mFileList;
    }

    /**
     * Does nothing at the root. When the stack holds two records, popping returns to the root, so
     * a false CtrlFileActionViewMode is posted.
     */
    public void toUpperPath() {
        if (mBrowserStackTrace.size() > 1) {
            if (mBrowserStackTrace.size() == 2) {
                EventBus.getDefault().post(new CtrlFileActionViewMode(false));
            }
            // The popped record's mSelection was set in gotoSubPatg to the parent's first visible
            // row at the moment the user went down. For example, if /a showed rows from 12 when b
            // was tapped, going up restores row 12 for /a.
            BrowserRecord remove = removeLastBrowserRecord();
            lastBrowseFolderPos = remove.mSelection;
            fillDataToList(true);
            // This call acts on the list that is still shown; the same row is applied again by
            // refreshFileListView once the parent's items arrive through lastBrowseFolderPos.
            mList.setSelection(remove.mSelection);
        }
    }

    /**
     * step is the index of the record that stays on top, with 0 meaning the root. With four
     * records and step 1, two records are popped and two remain; then the list scrolls to the kept
     * record's saved row.
     */
    public void toUpperPath(int step) {
        if (step >= 0 && step < mBrowserStackTrace.size()) {
            if (step == 0) {
                EventBus.getDefault().post(new CtrlFileActionViewMode(false));
            }
            while (mBrowserStackTrace.size() - 1 > step) {
                removeLastBrowserRecord();
            }
            fillDataToList(true);
            BrowserRecord br = getLastBrowserRecord();
            if (br != null) {
                mList.setSelection(br.mSelection);
            }
        } else {
            // A step outside 0 to size-1 only logs and leaves the stack as it is.
            XLLog.log(TAG, "无效的SD卡浏览历史记录");
        }
    }

    /**
     * step counts levels upward: with four records, step 1 becomes index 2 and pops one record,
     * and step 0 keeps the stack and just reloads.
     */
    public void toUpperPathByStep(int step) {
        toUpperPath(mBrowserStackTrace.size() - step - 1);
    }

    public void setLimitPath(String path) {
    }

    /**
     * Adds a trailing separator to the parent path, so "/a/b/c.txt" gives "/a/".
     */
    public String getParent(File file) {

        String path = file.getParent();
        if (!path.endsWith(File.separator)) {
            path += File.separator;
        }

        return path;
    }

    /**
     * mState uses the values noted on its field; notifying the adapter makes the rows show or hide
     * their selection boxes.
     */
    public void setCanEditable(int state) {
        this.mState = state;
        notifyDataSetChanged();
    }

    public void selectAll(boolean selected) {
        FileManagerUtil.selectAll(mFileList, null);
        refreshFileListView();
    }

    public int getState() {
        return mState;
    }

    /**
     * Returns the top record's raw path without adding a separator, unlike
     * getLastBrowserRecordPath.
     */
    public String getCurrentPath() {
        return getLastBrowserRecord() != null ? (getLastBrowserRecord().mPath) : null;
    }

    /**
     * Returns the same XLFile objects that are in mFileList, never the go-up row, and an empty
     * list when nothing has loaded.
     */
    public List<XLFile> getSelectFiles() {
        List<XLFile> mPathList = new ArrayList<XLFile>();
        if (mFileList != null) {
            for (XLFile item : mFileList) {
                if (item.selected && item.mType != XLFileTypeUtil.EFileCategoryType.E_XLFILE_UPPER) {
                    mPathList.add(item);
                }

            }
        }
        return mPathList;
    }

    /**
     * Returns the stack's own backing list, so changes made by callers change the navigation
     * trail.
     */
    public List<BrowserRecord> getBrowserRecords() {
        return mBrowserStackTrace.getTrace();
    }

    /**
     * Uses the same rules as the selection boxes: multi-select marks every row except go-up,
     * single-select marks only files, and normal mode marks nothing. It does not redraw.
     */
    public void selectAllIfNeed() {
        if (mState == 3) {
            int count = mFileList.size();
            for (int i = 0; i < count; i++) {
                XLFile item = mFileList.get(i);
                if (item.mType != XLFileTypeUtil.EFileCategoryType.E_XLFILE_UPPER) {
                    item.selected = true;
                }
            }
        } else if (mState == 2) {
            int count = mFileList.size();
            for (int i = 0; i < count; i++) {
                XLFile item = mFileList.get(i);
                if (!item.isDir() && item.mType != XLFileTypeUtil.EFileCategoryType.E_XLFILE_UPPER) {
                    item.selected = true;
                }
            }
        }
    }

    public int getLocation() {
        return mLocation;
    }

    /**
     * True only when the bottom record is the local SD card list; an empty stack compares "" and
     * gives false.
     */
    public boolean isSdCardPage() {
        List<BrowserRecord> records = getBrowserRecords();
        String url = "";
        if (!records.isEmpty()) {
            BrowserRecord record = records.get(0);
            url = record.mPath;
        }
        return mMultSDCardFlag.equals(url);
    }

    /**
     * Uses the same eligibility rules as selectAllIfNeed and returns false at the first eligible
     * item that is not selected. A list with nothing eligible counts as all selected, and normal
     * mode always gives false.
     */
    public boolean isAllSelected() {
        boolean isAllSelect = false;
        if (mState == 3) {
            int count = mFileList.size();
            for (int i = 0; i < count; i++) {
                XLFile item = mFileList.get(i);
                if (item.selected == false && item.mType != XLFileTypeUtil.EFileCategoryType.E_XLFILE_UPPER) {
                    return isAllSelect;
                }
            }
            isAllSelect = true;
        } else if (mState == 2) {
            int count = mFileList.size();
            for (int i = 0; i < count; i++) {
                XLFile item = mFileList.get(i);
                if (!item.isDir() && item.selected == false && item.mType != XLFileTypeUtil.EFileCategoryType.E_XLFILE_UPPER) {
                    return isAllSelect;
                }
            }
            isAllSelect = true;
        }
        return isAllSelect;
    }

    public boolean isCanToUpper() {
        return mBrowserStackTrace.size() > 1;
    }

    /**
     * Builds the local folder items. The SD card list path gives one synthetic XLDir for each
     * configured card; any other path is listed from disk.
     */
    private List<XLFile> getFileDatabyRootPath(String rootPath) {
        List<XLFile> rtn = new ArrayList<XLFile>();

        String path = rootPath;
        // The path comes from getLastBrowserRecordPath with a trailing separator, which still
        // starts with the flag because the flag itself ends in "/".
        if (path != null && path.startsWith(mMultSDCardFlag)) {
            if (!TextUtils.isEmpty(mPrimarySdcard)) {
                XLDir item = new XLDir();
                item.mIsSDCardPath = true;
                item.initByFilePath(mPrimarySdcard);
                rtn.add(item);
            }
            // Only the first extra card is listed, because initSdcardStr keeps only that one.
            if (!TextUtils.isEmpty(mSavedSdcard)) { // 扩展SD卡
                XLDir saved_item = new XLDir();
                saved_item.mIsSDCardPath = true;
                saved_item.initByFilePath(mSavedSdcard);
                rtn.add(saved_item);
            }
        } else {
            File currentFile = new File(path);
            FileFilter filter = new FileFilter() {
                public boolean accept(File currentFile) {
                    // Names starting with a dot are hidden; when mJustShowDir is set, plain files
                    // are hidden as well.
                    return !currentFile.getName().startsWith(".")
                            && (mJustShowDir ? (currentFile.isDirectory()) : true);
                }
            };
            File[] listFiles = currentFile.listFiles(filter);
            // listFiles returns null when the path is not a readable folder, and that case yields
            // an empty list.
            if (listFiles != null) {
                for (File file : listFiles) {
                    XLFile item = null;
                    // Folders become XLDir objects, which the adapter relies on when it casts
                    // folder rows to XLDir.
                    if (file.isDirectory()) {
                        item = new XLDir();
                        item.mType = XLFileTypeUtil.EFileCategoryType.E_XLDIR_CATEGORY;
                    } else {
                        item = new XLFile();
                        item.mType = XLFileTypeUtil.getFileCategoryTypeByName(file.getName());
                    }
                    item.mLastModify = file.lastModified();
                    item.mPath = file.getAbsolutePath();
                    item.mSize = file.length();
                    rtn.add(item);
                }
            }
        }
        return rtn;
    }

    /**
     * The current record's row must be saved before the push, because saveCurrentRecodeStatu
     * writes to whichever record is on top. The child record starts with the same row value, which
     * toUpperPath later restores.
     */
    private void gotoSubPatg(XLFile item) {
        int firstPostion = mList.getFirstVisiblePosition();
        saveCurrentRecodeStatu(firstPostion);
        addBrowserRecord(item.mPath, firstPostion);
        fillDataToList(true);
        mList.setSelection(0);
        // Tells EventBus listeners that the view has left the root level.
        EventBus.getDefault().post(new CtrlFileActionViewMode(true));
    }

    /**
     * Makes a path readable: null gives "", the chooser path gives its label, and card paths have
     * their card prefix replaced by "/" plus the card's display name plus "/". String.replace
     * changes every occurrence, not only the leading one.
     */
    public String changePathToName(String path) {
        String rtn = "";
        if (path == null) {
            rtn = "";
        } else if (path != null && path.startsWith(mMultSDCardChooserFlag)) {
            rtn = getContext().getString(R.string.DM_PathToName_Sdcard_Choose);
        } else {
            if (FileManagerUtil.isPrimary(path)) {
                rtn = path.replace(mPrimarySdcard,
                        "/" + getContext().getString(R.string.DM_Public_Primary_Sdcard_Name) + "/");
            } else if (TextUtils.isEmpty(mSavedSdcard)) {
                rtn = path;
            } else {
                rtn = path.replace(mSavedSdcard,
                        "/" + getContext().getString(R.string.DM_Public_Saved_Sdcard_Name) + "/");
            }
        }
        return rtn;
    }
    

    /**
     * Runs in each constructor and again in init, so the card paths reflect storage as it is when
     * init is called.
     */
    private void initSdcardStr() {
        mPrimarySdcard = SDCardUtil.getPrimarySDCard() + "";
        List<String> sLists = SDCardUtil.getSlaveSDCard();
        if (sLists.size() > 0) {
            mSavedSdcard = sLists.get(0);
        } else {
            mSavedSdcard = "";
        }
    }

    /************************************ BrowserStack *****************************************/
    private static class BrowserRecord {
        public int mSelection;
        public String mPath;
    }

    /**
     * An ArrayList used as a stack whose last element is the current folder and whose first
     * element is the root of the location.
     */
    private static class BrowserStack {
        private final ArrayList<BrowserRecord> mBrowserStackTrace = new ArrayList<BrowserRecord>();

        private void addBrowserRecord(String path, int selection, int postition) {
            BrowserRecord br = new BrowserRecord();
            br.mPath = path;
            br.mSelection = selection;
            // Inserts at the given index instead of on top; the index must lie between 0 and size,
            // or ArrayList throws.
            mBrowserStackTrace.add(postition, br);
        }

        public void addBrowserRecord(String path, int selection) {
            BrowserRecord br = new BrowserRecord();
            br.mPath = path;
            br.mSelection = selection;
            mBrowserStackTrace.add(br);
        }

        private BrowserRecord removeLastBrowserRecord() {
            BrowserRecord rtn = null;
            if (mBrowserStackTrace.size() > 0) {
                rtn = mBrowserStackTrace.remove(mBrowserStackTrace.size() - 1);
            }
            return rtn;
        }

        private void saveCurrentRecodeStatu(int selection) {
            if (mBrowserStackTrace.size() > 0) {
                BrowserRecord br = mBrowserStackTrace.get(mBrowserStackTrace.size() - 1);
                br.mSelection = selection;
            }
        }

        private BrowserRecord getLastBrowserRecord() {
            BrowserRecord rtn = null;
            if (mBrowserStackTrace.size() > 0) {
                rtn = mBrowserStackTrace.get(mBrowserStackTrace.size() - 1);
            }
            return rtn;
        }

        private String getLastBrowserRecordPath() {
            String rtn = null;
            if (mBrowserStackTrace.size() > 0) {
                BrowserRecord rec = mBrowserStackTrace.get(mBrowserStackTrace.size() - 1);
                if (rec != null) {
                    // Adds a trailing separator when it is missing, so "/a/b" becomes "/a/b/".
                    // fillDataToList and the handler both take paths from here, so their equality
                    // check compares the same form.
                    rtn = rec.mPath.endsWith(File.separator) ? rec.mPath : rec.mPath + File.separator;
                }
            }
            return rtn;
        }

        public void clearAllBrowserRecord() {
            mBrowserStackTrace.clear();
        }

        public int size() {
            return mBrowserStackTrace.size();
        }

        public ArrayList<BrowserRecord> getTrace() {
            return mBrowserStackTrace;
        }
    }

    private void addBrowserRecord(String path, int selection, int postition) {
        mBrowserStackTrace.addBrowserRecord(path, selection, postition);
    }

    public void addBrowserRecord(String path, int selection) {
        mBrowserStackTrace.addBrowserRecord(path, selection);
    }

    private BrowserRecord removeLastBrowserRecord() {
        return mBrowserStackTrace.removeLastBrowserRecord();
    }

    private void saveCurrentRecodeStatu(int selection) {
        mBrowserStackTrace.saveCurrentRecodeStatu(selection);
    }

    private BrowserRecord getLastBrowserRecord() {
        return mBrowserStackTrace.getLastBrowserRecord();
    }

    private String getLastBrowserRecordPath() {
        return mBrowserStackTrace.getLastBrowserRecordPath();
    }

    public void clearAllBrowserRecord() {
        mBrowserStackTrace.clearAllBrowserRecord();
    }

    /**
     * Switches to the location's stack and, when that stack is empty, seeds its root: the remote
     * root comes from UDiskConfig, picking the backup media folder when MainTabsPager.fromMediaBak
     * is set, and the local root is the SD card list.
     */
    @Override
    public void setLocation(int location) {
        mLocation = location;
        Log.d(TAG, "setLocation() " + location);
        if (location == 0) {
            mBrowserStackTrace = mLocalStackTrace;
        } else {
            mBrowserStackTrace = mUdiskStackTrace;
        }
        String path = mBrowserStackTrace.getLastBrowserRecordPath();
        if (path == null) {
            if (location == 1) {
                if(!MainTabsPager.fromMediaBak){
                    path = UDiskConfig.getInstance().getWifiMountPath();
                }else{
                    path = UDiskConfig.getInstance().getBakMediaFolderPath();
                }
            } else {
                path = mMultSDCardFlag;
            }
            mBrowserStackTrace.addBrowserRecord(path, 0);
        }
        // A stack with one record is at its root, so listeners are told to leave the subfolder
        // mode.
        if (mBrowserStackTrace.size() == 1) {
            EventBus.getDefault().post(new CtrlFileActionViewMode(false));
        }
        // Holds the top path of the chosen stack, which is the root only when the stack was just
        // seeded or was already at its root.
        mRootPath = path;
        // Scrolls the first list of the new location to the top instead of to a row left over from
        // the other location.
        lastBrowseFolderPos = 0;
        fillDataToList(true);
    }

    /**
     * Removes the root prefix from path. The root is taken from the bottom record when one exists
     * and has any trailing '/' removed; for example, root "/mnt/disk/" and path "/mnt/disk/a/b"
     * give "/a/b". replaceFirst treats root as a regular expression.
     */
    public String getRelativePath(String path) {
        List<BrowserRecord> mBrowserRecord = getBrowserRecords();

        // 设为根目录
        String root = mRootPath;

        if (!mBrowserRecord.isEmpty()) {
            BrowserRecord record = mBrowserRecord.get(0);
            root = record.mPath;
        }
        if (root.charAt(root.length() - 1) == '/') {
            root = root.substring(0, root.length() - 1);
        }
        String relativePath = path.replaceFirst(root, "");
        // For the local SD card list root, the trimmed "/multisdcard" is contained in the flag, so
        // the card's parent folder is also removed from the result.
        if (mMultSDCardFlag.contains(root)) {
            relativePath = strokePath(relativePath);
        }
        return relativePath;
    }

    /**
     * For each card path (expected to end in "/"), its parent folder is found. "/mnt/card1/" gives
     * "/mnt", so "/mnt/card1/Music" becomes "/card1/Music". Only the first card whose parent
     * appears in the path is used, and every occurrence of that parent is removed.
     */
    private String strokePath(String path) {
        List<String> list = FileManagerUtil.getAllSdcard();
        for (int i = 0; i < list.size(); i++) {
            String re = list.get(i);
            String tmp = re.substring(0, re.length() - 1);
            String tmp2 = re.substring(0, tmp.lastIndexOf("/"));
            if (path.contains(tmp2)) {
                tmp2 = re.substring(0, tmp2.length());
                path = path.replace(tmp2, "");
                break;
            }
        }
        return path;
    }

    /**
     * Carries the location and path that were current when the load started, so the handler can
     * tell whether the result is stale.
     */
    private class LoadResult {
        public int location;
        public String path;
        public List<XLFile> list;
    }

    private class MyMessageListener implements HandlerUtil.MessageListener {
        public void handleMessage(Message msg) {
            // end runs for every message, including the music loader's, before the message type is
            // checked.
            if (mOnLoad != null) {
                mOnLoad.end();
            }

            // Music loader result: a non-empty list becomes the player's playlist and mPlayFile is
            // played again from it; a null list clears mPlayFile, and an empty list changes
            // nothing.
            if (msg.what == IItemLoader.MSG_LOAD_ITEM_COMPLETE) {
                if (msg.obj != null) {
                    List<XLFile> items = (List<XLFile>) msg.obj;
                    if (items != null && items.size() > 0) {
                        MusicPlayerProxy.getInstance().setPlayList(items);
                        if (mPlayFile != null) {
                            MusicPlayerProxy.getInstance().playFile(mPlayFile);
                        }
                    }
                } else {
                    mPlayFile = null;
                }
            } else if (msg.what == MSG_LOAD_FILELIST) {
                LoadResult result = (LoadResult) msg.obj;
                String path = mBrowserStackTrace.getLastBrowserRecordPath();
                // A result is used only if its location and path still match the current top
                // record; otherwise the user has moved on and the result is dropped.
                if (path != null && result.location == mLocation && result.path.equals(path)) {
                    mFileList = result.list;
                    // arg1 carries the code set in fillDataToList. 0 shows the list, -1 (HTTP 511)
                    // only tells the adapter of the new list, and -2 (HTTP 404) shows the onPlate view.
                    // mFileList is replaced in every case.
                    if (msg.arg1 == 0) {
                        refreshFileListView();
                    } else if (msg.arg1 == -1) {
                        notifyDataSetChanged();
                    } else if (msg.arg1 == -2) {
                        showOnPlateView();
                    }
                }
            }
        }
    }

    /**
     * Cached child views of a row, stored as the row's tag so recycled rows skip findViewById.
     */
    public final class ViewHolder {
        public ImageView mFileIcon;
        public TextView mFileName;
        public TextView mFileSize;
        public TextView mFileDate;
        public TextView mSelectedButton;
    }

    /**
     * Reads mFileList live, so getCount is 0 until the first load finishes.
     */
    public class MyFileAdaper extends BaseAdapter {

        private FileIconLoader mIconLoader = new FileIconLoader();
        private LayoutInflater layoutInflater = null;
        private int photoWidth ; // 缩略图的宽
        private int photoHeight ; // 缩略图的高
        /**
         * Shared by all rows: written each time a card row is bound, with 0 for local and 1 for
         * remote, and checked by the remote storage callback before it writes a size.
         */
        private int curLocation=0;
        public MyFileAdaper() {
            layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            photoWidth = DipPixelUtil.dip2px(getContext(), 40.0F);
            photoHeight = DipPixelUtil.dip2px(getContext(), 40.0F);
        }

        public int getCount() {
            return mFileList == null ? 0 : mFileList.size();
        }

        public Object getItem(int location) {
            return mFileList.get(location);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, final ViewGroup parent) {

            ViewHolder holder = null;
            // Recycled rows may have been a different kind of row, which is why each branch below
            // sets every visibility again.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.file_item, null);
                holder = new ViewHolder();
                holder.mFileIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.mFileName = (TextView) convertView.findViewById(R.id.tv_file_name);
                holder.mFileSize = (TextView) convertView.findViewById(R.id.tv_file_size);
                holder.mFileDate = (TextView) convertView.findViewById(R.id.tv_file_date);
                holder.mSelectedButton = (TextView) convertView.findViewById(R.id.cb_file);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            TextView mUpperText = (TextView) convertView.findViewById(R.id.tv_upper_name);

            final XLFile item = (XLFile) getItem(position);
            

            final XLFileTypeUtil.EFileCategoryType type = item.mType;
            if (type == XLFileTypeUtil.EFileCategoryType.E_XLFILE_UPPER) {
                mUpperText.setVisibility(View.VISIBLE);
                holder.mFileName.setVisibility(View.GONE);
                holder.mFileDate.setVisibility(View.GONE);
                // The go-up row shows its mPath in the separate upper text and hides name, date,
                // size and selection box.
                mUpperText.setText(item.mPath);
                holder.mFileIcon.setImageResource(R.drawable.file_manage_up);
                holder.mFileName.setText(item.mPath);

                holder.mSelectedButton.setVisibility(View.GONE);
                holder.mFileDate.setVisibility(View.GONE);
                holder.mFileSize.setVisibility(View.GONE);
            } else {

                mUpperText.setVisibility(View.GONE);
                holder.mFileName.setVisibility(View.VISIBLE);
                holder.mSelectedButton.setVisibility(View.VISIBLE);
                holder.mFileDate.setVisibility(View.VISIBLE);
                holder.mFileSize.setVisibility(View.VISIBLE);
                
                if (type == XLFileTypeUtil.EFileCategoryType.E_PICTURE_CATEGORY) {
                    updatePicIcons(holder.mFileIcon, item);
                } else {
                    // Cancels any picture load still pending for this recycled ImageView, so a
                    // late picture from an earlier row cannot replace the type icon.
                    imageLoader.cancelDisplayTask(holder.mFileIcon);
                    int iconId = XLFileTypeUtil.getFileLogo(item,item.mLocation);
                    holder.mFileIcon.setImageResource(iconId);
                }
                String name = "";
                // 设置sd卡文件项目的名称
                if (mPrimarySdcard.equals(item.mPath)) {
                    name = getContext().getString(R.string.DM_Public_Primary_Sdcard_Name);
                } else if (mSavedSdcard.equals(item.mPath)) {
                    name = getContext().getString(R.string.DM_Public_Saved_Sdcard_Name);
                } else {
                    name = item.getName();
                }
                holder.mFileName.setText(name);
                
                System.out.println("test lastModified:"+item.mLastModify);
                holder.mFileDate.setText(item.getLastModified("yyyy-MM-dd"));

                if (!item.isDir()) {
                    holder.mFileSize.setVisibility(View.VISIBLE);
                    String size = ConvertUtil.convertFileSize(item.mSize, 2);
                    holder.mFileSize.setText(size);
                } else {
                    // Every folder item is built as an XLDir in getFileDatabyRootPath, which is
                    // what allows this cast.
                    XLDir dir = (XLDir) item;
                    String path = dir.getDirPath();

                    if (dir.mIsSDCardPath) {
                        holder.mFileSize.setVisibility(View.VISIBLE);
                        if(dir.mLocation == XLFile.LOCATION_LOCAL){
                            curLocation = 0;
                            // Local cards show total and free space read synchronously; the date
                            // is hidden further down for all card rows.
                            long all = SDCardUtil.getTotalSizeOf(path);
                            long free = SDCardUtil.getAvailableSizeOf(path);
                            String sizeStr = mContext.getString(R.string.DM_Capacity_Sum_Size)
                                    + ConvertUtil.convertFileSize(all, 2) + " , " + mContext.getString(R.string.DM_Capacity_Free_Size)
                                    + ConvertUtil.convertFileSize(free, 2);
                            holder.mFileSize.setText(sizeStr);
                        } else{
                            curLocation = 1;
                            final ViewHolder sizeHolder = holder;
                            // The remote query answers later through this listener, and the text
                            // goes to the holder that was captured when the row was bound.
                            UDiskConfig.OnGetStorageInfoListener listener = new UDiskConfig.OnGetStorageInfoListener() {
                                @Override
                                public void onGetStorage(List<UDiskConfig.UdiskStorageInfo> storageInfos) {
                                    if (storageInfos != null && storageInfos.size()>0) {
                                        for (UDiskConfig.UdiskStorageInfo storageInfo : storageInfos) {
                                            // With a single storage its numbers are shown whatever
                                            // its name. Sizes are bytes divided by 1024 three
                                            // times with two decimals, so 32212254720 bytes shows
                                            // as 30.00GB.
                                            if(storageInfos.size()==1){
                                                sizeHolder.mFileSize.setText(mContext.getString(R.string.DM_Capacity_Sum_Size)
                                                + String.format("%.2f", storageInfo.total * 1.0 / 1024 / 1024 / 1024) + "GB，"
                                                + mContext.getString(R.string.DM_Capacity_Free_Size)
                                                + String.format("%.2f", storageInfo.free * 1.0 / 1024 / 1024 / 1024) + "GB");
                                                continue;
                                            }
                                            // With several storages, only the one whose name
                                            // equals the row's name (ignoring case) is shown, and
                                            // nothing is written once curLocation is no longer 1.
                                            if(!storageInfo.name.equalsIgnoreCase(item.getName())){
                                                continue;
                                            }else if(curLocation != 1){
                                                return;
                                            }
                                            sizeHolder.mFileSize.setText(mContext.getString(R.string.DM_Capacity_Sum_Size)
                                                    + String.format("%.2f", storageInfo.total * 1.0 / 1024 / 1024 / 1024) + "GB，"
                                                    + mContext.getString(R.string.DM_Capacity_Free_Size)
                                                    + String.format("%.2f", storageInfo.free * 1.0 / 1024 / 1024 / 1024) + "GB");
                                            return;
                                        }
                                    }
                                }
                            };
                            UDiskConfig.getInstance().asynGetUdiskStorageList(listener);
                        }
                        holder.mFileDate.setVisibility(View.GONE);
                    } else {
                        holder.mFileSize.setVisibility(View.GONE);
                        holder.mFileDate.setVisibility(View.VISIBLE);
                    }
                }

                // Selection boxes follow the click rules: every row in multi-select mode, only
                // files in single-select mode, none in normal mode.
                if (mState == 3 || (mState == 2 && !item.isDir())) {
				    holder.mSelectedButton.setVisibility(View.VISIBLE);
				    holder.mSelectedButton.setSelected(item.selected);
			    } else {
				    holder.mSelectedButton.setVisibility(View.GONE);
			    }
            }
            return convertView;
        }

        private void updatePicIcons(final ImageView imageview, XLFile item) {
            String url = "";
            if(item.mLocation == XLFile.LOCATION_WIFI_UDISK){
                url = FileInfoUtils.encodeUri(BaseValue.Host+item.mPath);
            }else{
                url = "file://"+item.mPath;
            }
            imageLoader.displayImage(url, imageview, mLoaderOptions, null);
        }
    }

    // 重置UI显示
    @Override
    public void resetUiMode() {
        // Reloads the current folder without calling the loading callback.
        reloadItems(false);
    }

    @Override
    public void switchMode(int type) {
        // 0: 多选, 1: 正常
        if (type == 0) {
            setCanEditable(3);
        } else if (type == 1) {
            setCanEditable(1);
        }
    }

    @Override
    public void selectAll() {
        // selectAllIfNeed only sets flags, so the refresh is what redraws the rows and informs the
        // state listener.
        selectAllIfNeed();
        refreshFileListView();
    }

    @Override
    public void unselectAll() {
        FileManagerUtil.unselectAll(mFileList);
        refreshFileListView();
    }

    @Override
    public void smoothScrollToPosition(final int position) {
        // After 200 ms the list jumps to the row if its first visible position is still below the
        // target. The Handler is bound to the looper of the calling thread.
        mList.smoothScrollToPosition(position);
        Handler handle = new Handler();
        handle.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mList.getFirstVisiblePosition() > position) {
                    mList.setSelection(position);
                }
            }
        }, 200);
    }

    @Override
    public List<XLFile> getSelectedFiles() {
        return getSelectFiles();
    }

    @Override
    public void reloadItems(boolean showLoading) {
        fillDataToList(showLoading);
    }

    /**
     * Posted through EventBus: true when the user goes into a subfolder, false when navigation
     * returns to, or starts at, a root.
     */
    public class CtrlFileActionViewMode {
        boolean isShow;

        public CtrlFileActionViewMode(boolean isShow) {
            this.isShow = isShow;
        }
    }

    /**
     * 图片加载配置
     */
    private void initImageLoader() {
        // Pictures are cached in memory and on disk as thumbnails, with placeholder drawables
        // while loading and for failures or empty URIs.
        mLoaderOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnFail(R.drawable.filemanager_photo_fail)
                .useThumb(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.filemanager_photo_default)
                .showImageForEmptyUri(R.drawable.filemanager_photo_fail)
                .build();
    }

    @Override
    public void clearDate() {
    }

    /**
     * EventBus delivers this on the main thread. It scrolls to the position reported by the
     * picture viewer when that position is within the adapter's range and its row is not fully
     * visible.
     */
    public void onEventMainThread(ImagePagerActivity.FileManagerDirViewCallBackPosition event) {
        int position = event.position;
        if (position >= 0 && mList != null && mAdapter != null && position < mAdapter.getCount()
                && !itemPositionVisable(position)) {
            mList.setSelection(position);
        }
    }

    /**
     * 根据位置判断该项是否显示在界面上
     * @param position
     * @return
     */
    private boolean itemPositionVisable(int position) {
        // Only rows between the first and last visible positions are checked. The child index is
        // position minus the first visible position, and the row counts as visible when its top is
        // at or below 0 and its bottom is within the list's height.
        boolean result = false;
        int firstVisablePosition = mList.getFirstVisiblePosition();
        int lastVisablePosition = mList.getLastVisiblePosition();
        if (position >= firstVisablePosition && position <= lastVisablePosition) {
            View temp = mList.getChildAt(position - firstVisablePosition);
            temp.measure(0, 0);
            mList.measure(0, 0);
            int itemTop = temp.getTop();
            int listBottom = mList.getHeight();
            if (itemTop >= 0 && (listBottom - temp.getBottom()) >= 0) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
      
    }
}
