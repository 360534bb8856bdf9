/*
 * Lets the user pick which phone photo and video folders are backed up to the connected disk.
 * onCreate starts a worker thread that reads the phone's media files through SystemDBTool, groups
 * them into MediaFolder entries by parent hash, and marks the folders MediaSettingManager already
 * has saved. The worker then posts FOUND_MEDIA_FOLDER to mHandler, which closes the progress
 * dialog, binds MediaAdapter to the grid and refreshes the confirm button and title. Tapping a
 * cell flips that folder's selected flag. OK saves the selected folders and starts BackupService.
 * The worker replaces mGroupDatas as a whole list, and the UI thread reads it only after the
 * message arrives.
 */
package com.ixtavex.hidisk.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dm.longsys.library.imageloader.core.DMImageLoader;
import cn.dm.longsys.library.imageloader.core.DisplayImageOptions;

import com.dm.hidisk.R;
import com.ixtavex.hidisk.BrothersApplication;
import com.ixtavex.hidisk.backup.db.SystemDBTool;
import com.ixtavex.hidisk.backup.main.BackupService;
import com.ixtavex.hidisk.backup.model.MFile;
import com.ixtavex.hidisk.backup.model.MediaFolder;
import com.ixtavex.hidisk.backup.model.MediaInfo;
import com.ixtavex.hidisk.backup.tools.MediaSettingManager;
import com.ixtavex.hidisk.backup.tools.StaticVariate;
import com.ixtavex.hidisk.downloadprovider.androidutil.DipPixelUtil;
import com.ixtavex.hidisk.downloadprovider.androidutil.GlobalImageLRUCacher;
import com.ixtavex.hidisk.downloadprovider.filemanager.XLFileTypeUtil;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.XLFile;
import com.ixtavex.hidisk.downloadprovider.util.FileIconLoader;
import com.ixtavex.hidisk.toast.DMToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 *
 *相册搜索以及设置自动上传相册
 * 
 */
public class BackupMediaSettingActivity extends BackupBaseActivity {

	Context mContext;
	GridView gvMedia;

	Button btnOK;
	TextView tvMediaSettingTitle;
	TextView tvTitle;
	ImageView titlebar_left;

	/**
	 * Starts empty and is replaced by the worker thread's formatList result. If formatList throws,
	 * the list stays empty, so the grid shows no folders.
	 */
	ArrayList<MediaFolder> mGroupDatas = new ArrayList<MediaFolder>();
	MediaAdapter mediaAdapter;

	/**
	 * Number of grid columns used to split the screen width in getImageRLWidth.
	 */
	int UnitSize = 2;
	/**
	 * Requested size of video thumbnails in loadVideo, set in onCreate from 100 by 75 dp.
	 */
	int mIconWidth;
	int mIconHeight;
	/**
	 * Side length in pixels of each square grid cell, computed once in onCreate and passed to
	 * loadData2Holder for every cell.
	 */
	private int imageRLWIdth;
	private DisplayImageOptions mLoaderOptions;

	/**
	 * Message codes that mHandler handles on the UI thread.
	 */
	final int FOUND_MEDIA_FOLDER = 0;
	final int MSG_NOTIFY_DATA_SET_CHANGED = 1;
	final int MSG_FULL_STORAGE = 2;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_backup_media_setting);
		tvMediaSettingTitle = (TextView) findViewById(R.id.tv_media_setting_title);
		gvMedia = (GridView) findViewById(R.id.gv_media_setting);
		btnOK = (Button) findViewById(R.id.btn_media_set_below);
		tvTitle = (TextView)findViewById(R.id.titlebar_title);
		tvTitle.setText(getString(R.string.DM_Backup_select_Album_Title));
		titlebar_left = (ImageView)findViewById(R.id.titlebar_left);
		titlebar_left.setImageResource(R.drawable.sel_title_back_btn_bg);
		titlebar_left.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAndQuit();
			}
		});

		gvMedia.setOnScrollListener(new PicScrollListener());
		initLoaderOptions();
		mIconWidth = DipPixelUtil.dip2px(mContext, 100);
		mIconHeight = DipPixelUtil.dip2px(mContext, 75);
		imageRLWIdth = getImageRLWidth(getWindowWidth());
		// The dialog stays up until mHandler gets FOUND_MEDIA_FOLDER, which the worker always
		// sends, even after an IOException.
		mCircleDialog = new CircleProgressDialog(this, R.style.Progress_Dialog);
		if (!mCircleDialog.isShowing()) {
			mCircleDialog.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Reading and grouping runs off the UI thread because it scans the whole media
				// list.
				ArrayList<MFile> mediaList = SystemDBTool.getPhoneMFiles(BackupMediaSettingActivity.this);
				try {
					mGroupDatas = formatList(mediaList);
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (mGroupDatas==null){
				Log.d("ra_lookmGD","null");
				}

				// Sent after mGroupDatas is assigned, so the adapter created in the handler sees
				// the finished list.
				mHandler.sendEmptyMessage(FOUND_MEDIA_FOLDER);
			}
		}).start();
	}

	/**获取屏幕宽度
	 *
	 *
	 * @return
	 */
	private int getWindowWidth() {
		DisplayMetrics dpy = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpy);
		return dpy.widthPixels;
	}

	/**初始化DMImageloader设置参数
	 *
	 *
	 */
	private void initLoaderOptions() {
		// Images are cached in memory and on disk. A placeholder shows while loading, and a fail
		// image shows on error or on an empty uri.
		mLoaderOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.showImageOnFail(R.drawable.filemanager_photo_fail)
				.useThumb(true)
				.cacheOnDisk(true)
				.showImageOnLoading(R.drawable.filemanager_photo_default)
				.showImageForEmptyUri(R.drawable.filemanager_photo_fail)
				.build();
	}

	private CircleProgressDialog mCircleDialog = null;

	/**
	 * Subtracts 50 dp of margins and splits the rest among UnitSize columns. For example, on a
	 * 1080 px wide screen where 50 dp is 150 px, (1080 - 150) / 2 = 465 px per cell.
	 */
	public int getImageRLWidth(int screenWith) {
		return (screenWith - DipPixelUtil.dip2px(this, 50)) / UnitSize;
	}

	/**
	 * Created during activity construction on the main thread, so handleMessage runs on the UI
	 * thread and may touch views.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == FOUND_MEDIA_FOLDER) {
				if (mCircleDialog.isShowing()) {
					mCircleDialog.dismiss();
				}
				if (mGroupDatas == null){
					Log.d("ra_getlist","testList-->"+mGroupDatas);
					updateOKButton_andTitle();
				}else {
					// A new adapter is built each time the folder list arrives; it reads
					// mGroupDatas live on each call.
					mediaAdapter = new MediaAdapter();
					gvMedia.setAdapter(mediaAdapter);
					mediaAdapter.notifyDataSetChanged();

					for(MediaFolder f:mGroupDatas){
						Log.d("ra_getlist","testList-->"+f.toString());

					}
					updateOKButton_andTitle();
				}
			} else if (msg.what == MSG_NOTIFY_DATA_SET_CHANGED) {
				if (mediaAdapter != null) {
					mediaAdapter.notifyDataSetChanged();
				}
			} else if (msg.what == MSG_FULL_STORAGE) {
				// Shows the no-space message for the long duration and closes the screen.
				DMToast.showToast(BackupMediaSettingActivity.this, getString(
						R.string.DM_Remind_Operate_Local_NoSize), 1);
				finish();
			}
		}
	};
	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog window from outliving the activity.
		if (mCircleDialog != null && mCircleDialog.isShowing()) {
			mCircleDialog.dismiss();
		}
		super.onDestroy();
	}
	/**将原始搜索出来的图片或视频列表按文件夹名组装成{@link MediaFolder}列表
	 *
	 * @param fileList
	 * @return
	 * @throws IOException
	 */
	private ArrayList<MediaFolder> formatList(ArrayList<MFile> fileList) throws IOException {
		ArrayList<MediaFolder> res = new ArrayList<MediaFolder>();
		MediaFolder folder;
		//遍历所有MFile 根据父文件夹的hash值给予分类
		for (int i = 0; i < fileList.size(); i++) {
			folder = findItemUseHash(res, fileList.get(i).getParentHash());
			if (folder == null) {
				//没有在列表中找到
				Log.d("ra_chefolder","null");
				MediaFolder newFolder;
				ArrayList<MediaInfo> pathList = new ArrayList<MediaInfo>();
				MediaInfo media = new MediaInfo(fileList.get(i).getPath(),fileList.get(i).getType());
				pathList.add(media);
				// New folders start selected, but updateSelected then resets every folder's flag
				// from the saved list.
				newFolder = new MediaFolder(pathList, fileList.get(i).getFolderName(), true, fileList.get(i).getParentHash(), fileList.get(i).getParentPath());
				res.add(newFolder);
			} else {
				//在列表中找到刚存储的hash值的文件夹，分在一类
				MediaInfo media = new MediaInfo(fileList.get(i).getPath(),fileList.get(i).getType());
				folder.getMediaInfoList().add(media);
			}
		}
		//更新选中项目列表
		updateSelected(res);
		return res;
	}

	/**更新选中状态
	 *  读取{@link MediaSettingManager}保存的媒体文件夹列表，将新搜索到的列表与之比对
	 *  将已保存过的列表{@link MediaFolder}状态更新为已选中
	 *
	 * @param res
	 * @throws IOException
	 */
	private void updateSelected(ArrayList<MediaFolder> res) throws IOException {
		ArrayList<String> selectedList = MediaSettingManager.getSelectedMediaDir(this);
		for (int i = 0; i < res.size(); i++) {
			res.get(i).setSelected(false);
			for (int j = 0; j < selectedList.size(); j++) {
				if (res.get(i).getFolderPath().equals(selectedList.get(j))) {
					res.get(i).setSelected(true);
					break;
				}
			}
		}
	}


	/**根据父文件夹的hash值，检索列表中是否已经存在了，不存在返回null，存在则返回存在的对象
	 *
	 * @param folderList
	 * @param hash
	 * @return
	 */
	private MediaFolder findItemUseHash(ArrayList<MediaFolder> folderList,
			long hash) {
		for (int i = 0; i < folderList.size(); i++) {
			if (folderList.get(i).getParentHash() == hash) {
				return folderList.get(i);
			}
		}
		return null;
	}

	/**
	 * Only sets imageloaderPaused: true while the user drags or flings the grid, false once
	 * scrolling goes idle.
	 */
	private class PicScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
					|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				if (!imageloaderPaused) {
					imageloaderPaused = true;
					Log.d("ra_here","scroll");
				}
			} else {
				if (imageloaderPaused) {
					imageloaderPaused = false;
					Log.d("ra_here","onscroll");
				}
			}
		}

	}

	boolean imageloaderPaused = false;

	@Override
	protected void onStart() {
		super.onStart();
		// A null mac means no disk is connected. The screen shows a message and closes, even
		// though the loading thread may already be running.
		if (StaticVariate.mac == null) {
			DMToast.showToast(this, R.string.DM_Dont_Connect_Disk);
			finish();
		}
	}
	/**将原始搜索图片或视频列表组装到媒体文件夹列表里之后适配器
	 *
	 *
	 *
	 */
	private class MediaAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;
		private FileIconLoader iconloader = new FileIconLoader();

		private DMImageLoader mDMImageLoader;

		public MediaAdapter() {
			inflater = LayoutInflater.from(mContext);
			mDMImageLoader = DMImageLoader.getInstance();

		}

		@Override
		public int getCount() {
			return mGroupDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mGroupDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		/**
		 *
		 *holder组装大数据
		 * @param position
		 * @param convertView
		 * @param parent
		 * @return
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled cell and its PicHolder tag when one is given, so findViewById
			// and listener setup happen only once per inflated view.
			PicHolder holder = null;
			if (convertView == null) {
				holder = new PicHolder();
				convertView = inflater.inflate(R.layout.media_folder, null);
				initHolder(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (PicHolder) convertView.getTag();
			}
			loadData2Holder(mGroupDatas.get(position), mDMImageLoader, mLoaderOptions,
					holder, imageRLWIdth);
			return convertView;
		}


		/**匹配非法字符
		 *
		 * @param name
		 * @return
		 */
		private boolean hasIllegalChar(String name) {
			// Returns true on the first character found in this set of reserved path characters.
			// For example, "a:b" returns true, and an empty name returns false.
			String pwdLegalChar = "*|:\"<>?/\\";
			boolean result = false;
			for (int i = 0; i < name.length(); i++) {
				if (pwdLegalChar.indexOf(name.charAt(i)) >= 0) {
					result = true;
					return result;
				}
			}
			return result;
		}

		private class PicItemClickListener implements View.OnClickListener {

			@Override
			public void onClick(View view) {
				// The cell's folder is set again on every getView, so a recycled cell toggles the
				// folder it currently shows.
				String folderName = ((MediaRLayout) view).getFolder()
						.getFolderName();
				// Folders whose names contain a reserved character cannot be selected; the user
				// only gets a long toast.
				if (hasIllegalChar(folderName)) {
					DMToast.showToast(BackupMediaSettingActivity.this,
							getString(R.string.DM_Backup_ImageFolder_Name_Illegal),
							1);
				} else {
					((MediaRLayout) view).getFolder().setSelected(
							!((MediaRLayout) view).getFolder().isSelected());
					// A full refresh redraws the selection mark, and updateOKButton_andTitle
					// recounts the selected folders.
					MediaAdapter.this.notifyDataSetChanged();
					updateOKButton_andTitle();
				}
			}

		}

		/**
		 *
		 * 初始化grid item的view的控件
		 * @param holder
		 * @param convertView
		 *
		 */
		private void initHolder(PicHolder holder, View convertView) {
			holder.mrl_media_set_item = ((MediaRLayout) convertView.findViewById(R.id.mrl_media_set_item));
			holder.iv_media_set_icon0 = ((ImageView) convertView.findViewById(R.id.iv_media_set_icon0));
			holder.iv_media_set_icon1 = ((ImageView) convertView.findViewById(R.id.iv_media_set_icon1));
			holder.iv_media_set_icon2 = ((ImageView) convertView.findViewById(R.id.iv_media_set_icon2));
			holder.iv_media_set_icon3 = ((ImageView) convertView.findViewById(R.id.iv_media_set_icon3));
			holder.iv_line_operatinobtn = ((ImageView) convertView.findViewById(R.id.iv_line_operatinobtn));
			holder.tv_media_set_foldername = ((TextView) convertView.findViewById(R.id.tv_media_set_foldername));
			holder.tv_media_set_filenum = ((TextView) convertView.findViewById(R.id.tv_media_set_filenum));
			// One listener per inflated cell; it finds its folder through the MediaRLayout at
			// click time, not when it is created.
			holder.mrl_media_set_item.setOnClickListener(new PicItemClickListener());
		}

	/**填装holder中的各项内容
	 *
	 * @param folder
	 * @param imageLoader
	 * @param options
	 * @param holder
	 * @param width
	 */
	private void loadData2Holder(MediaFolder folder,
										DMImageLoader imageLoader,
										DisplayImageOptions options,
										PicHolder holder,
										int width) {
		// Sizes the cell, sets the selection mark and text, then shows as many of the four icon
		// slots as the folder has media (up to four). Unused slots become INVISIBLE, so the 2x2
		// layout keeps its spacing. formatList never creates an empty folder, so one branch always
		// runs.
		resetImageRLayoutSize(holder, width);
		loadOperatorDate(holder.iv_line_operatinobtn, folder.isSelected());
		loadFolderInfo(holder,folder.getFolderName(), folder.getMediaInfoList().size(),width);
		holder.mrl_media_set_item.setFolder(folder);

		if (folder.getMediaInfoList().size() == 1) {
			holder.iv_media_set_icon0.setVisibility(View.VISIBLE);
			holder.iv_media_set_icon1.setVisibility(View.INVISIBLE);
			holder.iv_media_set_icon2.setVisibility(View.INVISIBLE);
			holder.iv_media_set_icon3.setVisibility(View.INVISIBLE);
			loadMedia(imageLoader, options, holder.iv_media_set_icon0, folder.getMediaInfoList().get(0));
		} else if (folder.getMediaInfoList().size() == 2) {
			holder.iv_media_set_icon0.setVisibility(View.VISIBLE);
			holder.iv_media_set_icon1.setVisibility(View.VISIBLE);
			holder.iv_media_set_icon2.setVisibility(View.INVISIBLE);
			holder.iv_media_set_icon3.setVisibility(View.INVISIBLE);
			loadMedia(imageLoader, options, holder.iv_media_set_icon0, folder.getMediaInfoList().get(0));
			loadMedia(imageLoader, options, holder.iv_media_set_icon1, folder.getMediaInfoList().get(1));
		} else if (folder.getMediaInfoList().size() == 3) {
			holder.iv_media_set_icon0.setVisibility(View.VISIBLE);
			holder.iv_media_set_icon1.setVisibility(View.VISIBLE);
			holder.iv_media_set_icon2.setVisibility(View.VISIBLE);
			holder.iv_media_set_icon3.setVisibility(View.INVISIBLE);
			loadMedia(imageLoader, options, holder.iv_media_set_icon0, folder.getMediaInfoList().get(0));
			loadMedia(imageLoader, options, holder.iv_media_set_icon1, folder.getMediaInfoList().get(1));
			loadMedia(imageLoader, options, holder.iv_media_set_icon2, folder.getMediaInfoList().get(2));
		} else if (folder.getMediaInfoList().size() >= 4) {
			holder.iv_media_set_icon0.setVisibility(View.VISIBLE);
			holder.iv_media_set_icon1.setVisibility(View.VISIBLE);
			holder.iv_media_set_icon2.setVisibility(View.VISIBLE);
			holder.iv_media_set_icon3.setVisibility(View.VISIBLE);
			loadMedia(imageLoader, options, holder.iv_media_set_icon0, folder.getMediaInfoList().get(0));
			loadMedia(imageLoader, options, holder.iv_media_set_icon1, folder.getMediaInfoList().get(1));
			loadMedia(imageLoader, options, holder.iv_media_set_icon2, folder.getMediaInfoList().get(2));
			loadMedia(imageLoader, options, holder.iv_media_set_icon3, folder.getMediaInfoList().get(3));
		}
	}

		/**
		 *
		 * 设置item的大小以及内层四个imageview的大小
		 * @param holder
		 */
		private void resetImageRLayoutSize(PicHolder holder,int width){
			// Each thumbnail takes half the cell minus 10 dp. With a 465 px cell and 10 dp at 30
			// px, that gives 465 / 2 - 30 = 202 px.
			int picWidth = width / 2 - DipPixelUtil.dip2px(mContext, 10);
			// The cast requires the item's parent in the media_folder layout to be a LinearLayout;
			// the cell is then forced square.
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.mrl_media_set_item.getLayoutParams();
			param.height = width ;
			param.width = width;
			holder.mrl_media_set_item.setLayoutParams(param);
			reSetImageSize(holder.iv_media_set_icon0,picWidth,picWidth);
			reSetImageSize(holder.iv_media_set_icon1,picWidth,picWidth);
			reSetImageSize(holder.iv_media_set_icon2,picWidth,picWidth);
			reSetImageSize(holder.iv_media_set_icon3,picWidth,picWidth);
		}

		/**更改图片的大小
		 *
		 *
		 * @param iv
		 * @param width
		 * @param height
		 */
		private void reSetImageSize(ImageView iv, int width, int height) {
			// The cast requires each icon's parent to be a RelativeLayout.
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) iv.getLayoutParams();
			param.height = height;
			param.width = width;
			iv.setLayoutParams(param);
		}
		/**将时间处理成xxxx年xx月x日的格式
		 *
		 *
		 * @param mLastModify
		 * @return
		 */
		private String formatPicDate(long mLastModify) {
			// 对拍照时间进行处理
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(mLastModify);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			// Calendar.MONTH is zero-based, hence month + 1 below.
			int month = calendar.get(Calendar.MONTH);
			int year = calendar.get(Calendar.YEAR);
			String date = year
					+ mContext.getString(R.string.DM_Picgroup_Date_Year)
					+ (month + 1)
					+ mContext.getString(R.string.DM_Picgroup_Date_Month) + day
					+ mContext.getString(R.string.DM_Picgroup_Date_Day);
			return date;
		}
		/**加载文件夹名和文件夹中媒体个数
		 *
		 *
		 * @param holder
		 * @param folderName 文件夹名
		 * @param num 文件夹内媒体个数
		 * @param RLWidth item宽度
		 */
		private void loadFolderInfo(PicHolder holder,String folderName,int num,int RLWidth){
			// The folder's media count is passed as a string into the resource's format pattern.
			String numToShow = String.format(getResources().getString(R.string.DM_Disk_Backup_Media_Folder_Num),String.valueOf(num));
			holder.tv_media_set_foldername.setText(folderName);
			// Caps the name at two thirds of the cell width, for example 310 px for a 465 px cell,
			// leaving room for the count.
			holder.tv_media_set_foldername.setMaxWidth((RLWidth*2)/3);
			holder.tv_media_set_filenum.setText(numToShow);
		}
		
		private void loadOperatorDate(ImageView operView,boolean selected){
			// The view's selected state chooses which state drawable it shows for a chosen or
			// unchosen folder.
			operView.setSelected(selected);
		}

		/**加载一般图片
		 * @param imageLoader
		 * @param options
		 * @param iconview
		 * @param uri
		 */
		private void loadImage(DMImageLoader imageLoader, DisplayImageOptions options,
							   ImageView iconview, String uri) {
			iconview.setScaleType(ImageView.ScaleType.CENTER_CROP);
			String uriToUse = "file://"+uri;
			imageLoader.displayImage(uriToUse,iconview,options);
		}

		/**加载视频缩略图
		 *
		 *
		 * @param iconview
		 * @param info
		 */
		private void loadVideo(ImageView iconview, MediaInfo info) {
			iconview.setScaleType(ImageView.ScaleType.CENTER_CROP);
			XLFile item = new XLFile();
			item.mPath = info.getPath();
			item.mLocation = XLFile.LOCATION_LOCAL;
			item.mType = XLFileTypeUtil.EFileCategoryType.E_VIDEO_CATEGORY;

			// If loadThumbnail returns null, the default video icon is shown. When a decoded
			// bitmap later arrives in the callback, MSG_NOTIFY_DATA_SET_CHANGED rebinds the grid,
			// which calls loadThumbnail again for each visible video cell.
			Bitmap thumbnail = iconloader.loadThumbnail(mContext, item,
					new  GlobalImageLRUCacher.DecodeBitmapCallBack() {

						@Override
						public void callback(Bitmap bmp, Object flag) {
							if(bmp!=null){
								mHandler.obtainMessage(MSG_NOTIFY_DATA_SET_CHANGED).sendToTarget();
							}

						}
					}, iconview, mIconWidth, mIconHeight);
			if (thumbnail == null) {
				int defaultIconId = R.drawable.bt_download_manager_video_big;
				iconview.setImageResource(defaultIconId);
			} else {
				iconview.setImageBitmap(thumbnail);
			}
		}
		private void loadMedia(DMImageLoader imageLoader, DisplayImageOptions options,
							   ImageView iconView,MediaInfo info){
			// type 1 is a picture, anything else is loaded as a video
			if(info.getType() == 1) {
				loadImage(imageLoader, options, iconView, info.getPath());
			}else{
				loadVideo(iconView,info);
			}
		}


		/**根据父文件夹的hash值，检索列表中是否已经存在了，不存在返回null，存在则返回存在的对象
		 *
		 * @param folderList
		 * @param hash
		 * @return
		 */
		private MediaFolder findItemUseHash(ArrayList<MediaFolder> folderList,
											long hash) {
			for (int i = 0; i < folderList.size(); i++) {
				if (folderList.get(i).getParentHash() == hash) {
					return folderList.get(i);
				}
			}
			return null;
		}


		/**
		 * Caches one cell's views: the clickable container, four thumbnail slots, the selection
		 * mark, the name and the count.
		 */
		private class PicHolder {
			public MediaRLayout mrl_media_set_item;
			public ImageView iv_media_set_icon0;
			public ImageView iv_media_set_icon1;
			public ImageView iv_media_set_icon2;
			public ImageView iv_media_set_icon3;
			public ImageView iv_line_operatinobtn;
			public TextView tv_media_set_foldername;
			public TextView tv_media_set_filenum;
		}

	}


	/**
	 * Counts the selected folders. With none selected, the button is greyed and the title shows
	 * the no-selection text, although the button still receives clicks. Otherwise the count and
	 * the one-album or many-album word fill the confirm format; for example, 3 selected uses the
	 * many-album text.
	 */
	private void updateOKButton_andTitle() {
		int num = 0;
		if (mGroupDatas != null && mGroupDatas.size() != 0) {
			for (MediaFolder f : mGroupDatas) {
				if (f.isSelected()) {
					num++;
				}
			}
		}
		// no selected group
		if (num == 0) {
			btnOK.setTextColor(getResources().getColor(R.color.dm_lib_wifi_setting_list_summary_color));
			btnOK.setBackgroundResource(R.drawable.disk_backup_media_setting_button_bg_unenable);
			tvMediaSettingTitle.setText(getResources().getString(R.string.DM_Backup_Select_Album_NoSelect));
		} else {
			String albumText ;
			if(num==1) {
				albumText = getResources().getString(R.string.DM_Disk_Backup_Media_Setting_One_Album);
			}else {
				albumText = getResources().getString(R.string.DM_Disk_Backup_Media_Setting_Multi_Album);
			}
            String textShow = String.format(getResources().getString(R.string.DM_Disk_Backup_Media_Setting_Confirm),num,albumText);
			btnOK.setTextColor(getResources().getColor(R.color.white));
			btnOK.setBackgroundResource(R.drawable.disk_backup_media_setting_button_bg_normal);
			tvMediaSettingTitle.setText(textShow);
		}

	}
	/**媒体设置保存选中的文件夹，并启动备份服务开始备份
	 *
	 */
	private void saveAndQuit() {
		// Re-checks the disk connection at click time. The screen stays open so the user can
		// connect and retry.
		if (StaticVariate.mac == null) {
			DMToast.showToast(this, R.string.DM_Dont_Connect_Disk);
		} else {
			Log.d("ra_saq","start");
			ArrayList<MediaFolder> selectedList = new ArrayList<MediaFolder>();

			if (mGroupDatas != null && mGroupDatas.size() != 0) {
				for (MediaFolder f : mGroupDatas) {
					if (f.isSelected()) {
						selectedList.add(f);
					}
				}
			}

			// With no folder selected nothing is written and the screen stays open.
			if (selectedList.size() != 0) {
				try {
					MediaSettingManager.updateMediaSettingDB(this, selectedList);
				} catch (IOException e) {
					// A failed save is reported as lack of local storage, and the screen closes
					// without starting the backup.
					e.printStackTrace();
					DMToast.showToast(this,
							getString(R.string.DM_Remind_Operate_Local_NoSize),
							1);
					finish();
					return;
				}

			//开始备份
				Intent buIntent = new Intent(BrothersApplication.sApplication, BackupService.class);
				// Backup type 1 is the value this screen passes to BackupService for its run.
				buIntent.putExtra("backUp_Type", 1);
				BrothersApplication.sApplication.startService(buIntent);

				finish();
			}
		}
	}

}
