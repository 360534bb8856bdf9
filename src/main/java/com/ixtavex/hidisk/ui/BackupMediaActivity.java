/*
 * Shows the media (photo and video) backup settings for the connected disk and the live progress
 * of a running media backup. In onStart the stored settings for StaticVariate.mac are read through
 * BakSetDBManager into the switches and checkboxes, and each control writes its own field back to
 * that row. The activity binds BackupService in onStart and hands it mHandler, so progress arrives
 * as MSG_PRO messages whose Bundle drives the remaining-count text, the progress bar and a
 * thumbnail of the file being copied. In onStop it clears that handler and unbinds. Picture
 * thumbnails load through DMImageLoader; all other files go through FileIconLoader, whose
 * asynchronous result comes back as MSG_NOTIFY_DATA_SET_CHANGED.
 */
package com.ixtavex.hidisk.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.dm.longsys.library.imageloader.core.DMImageLoader;
import cn.dm.longsys.library.imageloader.core.DisplayImageOptions;

import com.dm.hidisk.R;
import com.dm.statistics.DMStatistics;
import com.dm.xunlei.udisk.Network.View.CustomButtonView1;
import com.ixtavex.hidisk.BrothersApplication;
import com.ixtavex.hidisk.Util;
import com.ixtavex.hidisk.backup.db.BakSetBean;
import com.ixtavex.hidisk.backup.db.BakSetDBManager;
import com.ixtavex.hidisk.backup.dir.BackupMediaImpl;
import com.ixtavex.hidisk.backup.main.BackupService;
import com.ixtavex.hidisk.backup.model.MyBoolean;
import com.ixtavex.hidisk.backup.tools.FileTypeUtil;
import com.ixtavex.hidisk.backup.tools.GetBakLocationTools;
import com.ixtavex.hidisk.backup.tools.StaticVariate;
import com.ixtavex.hidisk.downloadprovider.androidutil.DipPixelUtil;
import com.ixtavex.hidisk.downloadprovider.androidutil.GlobalImageLRUCacher;
import com.ixtavex.hidisk.downloadprovider.filemanager.XLFileTypeUtil;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.XLFile;
import com.ixtavex.hidisk.downloadprovider.util.FileIconLoader;
import com.ixtavex.hidisk.toast.DMToast;
import com.ixtavex.hidisk.ui.dialog.UDiskTextViewDialog;

import java.io.IOException;

public class BackupMediaActivity extends BackupBaseActivity{
	/**
	 * Extra key, always put with the value true on the intent that opens MainTabsPager from the
	 * backup-folder button.
	 */
	public static final String FROM_MEDIA_BAK = "from_media_bak_DMHiDisk";
	
	/**
	 * Message codes handled by mHandler. MSG_PRO carries its progress values in getData(), and
	 * MSG_NOTIFY_DATA_SET_CHANGED carries a Bitmap in obj.
	 */
	public static final int MSG_PRO = 0;
	public static final int MSG_NOTIFY_DATA_SET_CHANGED = 1;
	
	public static final String shareP_Image_Key = "image_bu";
	public static final String shareP_Video_Key = "video_bu";
	LinearLayout llyt_backup_media;
	CustomButtonView1 cbv_show_backup_file;
	CustomButtonView1 cbvToUserSetting;
	CustomButtonView1 cbvOnOffBu;
	CustomButtonView1 cbvOnOffPic;
	CustomButtonView1 cbvOnOffVideo;
	Button btnGotoBuFolder;
	TextView tvTitle;
	
	TextView tv_left_num;
	ImageView iv_cur_image;
	ProgressBar pro_media_bak;
	
	ImageView titlebar_left;
	
	/**
	 * Path whose thumbnail is currently shown. Null forces the next progress update to load a
	 * thumbnail whatever path it carries.
	 */
	String curIconPath = null;     //用来比较
	private Context mContext;;
	private FileIconLoader iconloader = new FileIconLoader();
	
	DisplayImageOptions mLoaderOptions;	
	int mIconWidth;
	int mIconHeight;
	
	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the activity.
	 * Service messages and thumbnail callbacks therefore reach the views on that thread.
	 */
	Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MSG_PRO){
				BackupMediaActivity.this.updateMediaProUI(msg);
			}else if (msg.what == MSG_NOTIFY_DATA_SET_CHANGED) {
				Log.d("ra_video", "notify"+(Bitmap)msg.obj);
				iv_cur_image.setImageBitmap((Bitmap)msg.obj);
			}
		}
		
	};
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_backup_dcim);
		mContext = this;
				
		btnGotoBuFolder = (Button)findViewById(R.id.btn_goto_bu_folder);
		// Opens MainTabsPager with the value 4 under its MESSAGE key and FROM_MEDIA_BAK set. The
		// button is made unclickable while a backup is in progress and clickable again by
		// turnToDefaultPro.
		btnGotoBuFolder.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				Log.d("ra_GBDN", "start");
				MyBoolean myb = new MyBoolean();
				GetBakLocationTools.getBakDiskName(myb);
				
				Log.d("ra_GBDN", "end");
				Intent intent = new Intent(BackupMediaActivity.this, MainTabsPager.class);
				intent.putExtra("com.ixtavex.hidisk.ui.MainTabsPager.MESSAGE", 4);
				intent.putExtra(FROM_MEDIA_BAK, true);

				BackupMediaActivity.this.startActivity(intent);
				
			}
			
		});
		
		tvTitle = (TextView)findViewById(R.id.titlebar_title);
		tvTitle.setText(getString(R.string.DM_Backup_Album_Title));

		cbvOnOffBu = (CustomButtonView1)findViewById(R.id.cbv_onoff_bu);
		cbvToUserSetting = (CustomButtonView1)findViewById(R.id.cbv_onoff_to_usersetting);
		cbvOnOffPic = (CustomButtonView1)findViewById(R.id.cbv_onoff_select_pic);
		cbvOnOffVideo = (CustomButtonView1)findViewById(R.id.cbv_onoff_bu_select_video);
		cbv_show_backup_file = (CustomButtonView1)findViewById(R.id.cbv_show_backup_file);
		llyt_backup_media = (LinearLayout)findViewById(R.id.llyt_backup_media);
		tv_left_num = (TextView)findViewById(R.id.tv_left_num);
		iv_cur_image = (ImageView)findViewById(R.id.iv_cur_image);
		pro_media_bak = (ProgressBar)findViewById(R.id.pro_media_bak);

		titlebar_left = (ImageView)findViewById(R.id.titlebar_left);
		titlebar_left.setImageResource(R.drawable.sel_title_back_btn_bg);
		titlebar_left.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				BackupMediaActivity.this.finish();
			}

		});
		
		initLoaderOptions();
		
		cbvOnOffBu.setToToogle();
		
		mIconWidth = DipPixelUtil.dip2px(this, 120);
		mIconHeight = DipPixelUtil.dip2px(this, 100);
		curIconPath=null;			
				
		// Automatic toggling is off, so the switch changes only through setToogleState in the
		// listener below. With no disk connected it therefore keeps its old state.
		cbvOnOffBu.setEnableAutoToogleState(false);
		cbvOnOffBu.setOnToogleClickListener(new CustomButtonView1.onToogleClickListener() {
			@Override
			public void onClick(boolean toogleOn) {
				if (StaticVariate.mac == null) {
					DMToast.showToast(BackupMediaActivity.this, R.string.DM_Dont_Connect_Disk);
				}else {
					// The switch is updated before the database write. An IOException from that
					// write is only printed, and the switch keeps its new state.
					cbvOnOffBu.setToogleState(toogleOn, false);
					try {
						updateBackUpOnOffDB(toogleOn);
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					if (toogleOn) {
						
						// Passes backUp_Type 1 and starts the service through the application
						// context, so the start does not depend on this activity.
						Intent buIntent = new Intent(BrothersApplication.sApplication, BackupService.class);
						buIntent.putExtra("backUp_Type", 1);
						BrothersApplication.sApplication.startService(buIntent);
						
					}else {
						// 关闭时清空待备份队列和当前备份
						final BackupService service = backupService;
						// The service reference is copied into a final local at click time, so the
						// worker thread is not affected if onStop later nulls the field. If no
						// service is bound, nothing is cleared. The four clear calls run off the
						// UI thread.
						new Thread(new Runnable() {	
							@Override
							public void run() {
								if (service == null) {
									return;
								}
								service.clearCInQueue();
								service.clearMInQueue();
								service.clearContactsBU();
								service.clearMediaBU();	
								
							}
						}).start();
											
					}
					
					if (toogleOn) {
						DMStatistics.DMAS_Statistics(mContext, "Backup_Album_Open");
					}else {
						DMStatistics.DMAS_Statistics(mContext, "Backup_Album_Close");
					}				
				}
			}
		});
		
		
		// Also manual: this switch changes only when the confirmation dialog's button succeeds in
		// writing the setting.
		cbv_show_backup_file.setToToogle();
		cbv_show_backup_file.setEnableAutoToogleState(false);
		cbv_show_backup_file.setOnToogleClickListener(new CustomButtonView1.onToogleClickListener() {
			@Override
			public void onClick(boolean toogleOn) {
				BackupMediaActivity.this.initOnOffDialog(toogleOn);
			}
		});
		
		cbvToUserSetting.setToTextandImage();
		cbvToUserSetting.setTitle(getString(R.string.DM_Backup_select_Album));
		cbvToUserSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BackupMediaActivity.this, BackupMediaSettingActivity.class);
				BackupMediaActivity.this.startActivity(intent);
								
			}
		});
		
		cbvOnOffPic.setCheckBoxShow(true);
		cbvOnOffPic.setBackground(CustomButtonView1.Style.TOP);
		// On a database IOException the picture checkbox shows the no-space toast and closes the
		// screen. A statistics event is still recorded before the activity finishes.
		cbvOnOffPic.setOnToogleClickListener(new CustomButtonView1.onToogleClickListener() {
			@Override
			public void onClick(boolean toogleOn) {
				if (StaticVariate.mac == null) {
					DMToast.showToast(BackupMediaActivity.this, R.string.DM_Dont_Connect_Disk);
				}else {
					try {
						updateImageShareP(toogleOn);
					} catch (IOException e) {
						e.printStackTrace();
						DMToast.showToast(BackupMediaActivity.this, getString(R.string.DM_Remind_Operate_Local_NoSize),
								1);
						BackupMediaActivity.this.finish();
					}
					if (toogleOn) {
						DMStatistics.DMAS_Statistics(mContext, "Backup_Photo_Open");
					}else {
						DMStatistics.DMAS_Statistics(mContext, "Backup_Photo_Close");
					}
				}
			}
		});
		
		cbvOnOffVideo.setCheckBoxShow(true);
		cbvOnOffVideo.setBackground(CustomButtonView1.Style.BOTTOM);		
		// Same flow as the picture checkbox, but it writes the bakVideo field and records video
		// events.
		cbvOnOffVideo.setOnToogleClickListener(new CustomButtonView1.onToogleClickListener() {
			@Override
			public void onClick(boolean toogleOn) {
				if (StaticVariate.mac == null) {
					DMToast.showToast(BackupMediaActivity.this, R.string.DM_Dont_Connect_Disk);
				}else {
					try {
						updateVideoShareP(toogleOn);
					} catch (IOException e) {
						e.printStackTrace();
						DMToast.showToast(BackupMediaActivity.this, getString(R.string.DM_Remind_Operate_Local_NoSize),
								1);
						BackupMediaActivity.this.finish();
					}
					if (toogleOn) {
						DMStatistics.DMAS_Statistics(mContext, "Backup_Video_Open");
					}else {
						DMStatistics.DMAS_Statistics(mContext, "Backup_Video_Close");
					}
				}
			}
		});
				
		cbvOnOffBu.setTitle(getString(R.string.DM_Backup_Auto_Album));
		cbvOnOffPic.setTitle(getString(R.string.DM_Backup_Auto_Photo));
		cbvOnOffVideo.setTitle(getString(R.string.DM_Backup_Auto_Video));
		
		cbv_show_backup_file.setTitle(getString(R.string.DM_Backup_Display));
	}


	/**
	 * Non-null only between onServiceConnected and onStop or a disconnect. The off branch of the
	 * main switch reads it.
	 */
	BackupService backupService;
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			backupService = ((BackupService.BackupBinder) service).getService();
			// Registering mHandler lets the service push MSG_PRO progress updates straight to this
			// screen.
			backupService.setMediaHandler(mHandler);					
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			backupService.setMediaHandler(null);
			backupService = null;
		}
	};		

	 @Override  
	 protected void onStart() {  
	  super.onStart();  
	  Intent intent = new Intent(this, BackupService.class);  
	  // Bound on every onStart and paired with the unbindService in onStop, so each visible period
	  // holds exactly one binding.
	  bindService(intent, mConnection, Context.BIND_AUTO_CREATE);  
	  
	  if (StaticVariate.mac == null) {
		DMToast.showToast(this, R.string.DM_Dont_Connect_Disk);
		this.finish();
	  }
	  
	  try {
		checkSharePTO_UI();
	} catch (IOException e) {
		e.printStackTrace();
		DMToast.showToast(this, getString(R.string.DM_Remind_Operate_Local_NoSize),
				1);
		BackupMediaActivity.this.finish();
	}
	  
	  // 同步当前备份进度到界面
	  if (BackupMediaImpl.State_Bu_Media) {
		  // The five BackupService static progress values are read inside syncObject. No other
		  // code holding that lock can run between the reads. They are packed under the same keys
		  // updateMediaProUI reads, so a screen opened mid-backup shows the current file and
		  // progress at once instead of waiting for the next message.
		  synchronized (BackupService.syncObject) {
				Message mes = new Message();
				mes.what = BackupMediaActivity.MSG_PRO;
				
				Bundle bundle = new Bundle();
				bundle.putInt("KEY_TOTAL_LEFT", BackupService.tran_left);
				bundle.putLong("KEY_PRO", BackupService.tran_pro);
				bundle.putLong("KEY_MAX", BackupService.tran_max);
				bundle.putString("KEY_TOTAL_PATH", BackupService.tran_path);
				bundle.putBoolean("KEY_TOTAL_FINISH", BackupService.tran_finish);		
				mes.setData(bundle);
				
				if (mes != null)
					updateMediaProUI(mes);
				else {
					turnToDefaultPro();
				}
		}
		}else {
			turnToDefaultPro();
		}

	 } 
	 	 
	 @Override  
	 protected void onStop() {  
	  // The handler is detached before unbinding so the service stops posting to views that are no
	  // longer shown.
	  if (backupService != null) {
		  backupService.setMediaHandler(null);
		  backupService = null;
	  }
	  unbindService(mConnection);  
	  super.onStop();  
	 }  
	 
	 @Override
	 protected void onDestroy() {
		 dismissOnOffDialog();
		// Any open dialog is closed before destruction so its window is not left attached to a
		// finished activity.
		super.onDestroy();
	 }
	 
	
		private void initOnOffDialog(final boolean toogleOn) {
			// Closing the previous dialog first keeps at most one confirmation dialog open. The
			// requested state is captured in the final toogleOn and applied only from the dialog's
			// single button.
			dismissOnOffDialog();
			
			
			onOffDialog = new UDiskTextViewDialog(this, 1);
			onOffDialog.setTitleContent(getString(R.string.DM_SetUI_Dialog_Title_Prompt));
			onOffDialog.setContent(Util.getInstance().getContext().getString(R.string.DM_Backup_Display_Tips_2));
			onOffDialog.setLeftBtn(getString(R.string.DM_SetUI_Confirm), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						BackupMediaActivity.this.updateBackUpDisplayDB(toogleOn);
						// Reached only if the database write did not throw. On IOException the
						// switch stays at its old value and the no-space toast is shown.
						BackupMediaActivity.this.cbv_show_backup_file.setToogleState(toogleOn, false);
					} catch (IOException e) {
						e.printStackTrace();
						DMToast.showToast(BackupMediaActivity.this, getString(R.string.DM_Remind_Operate_Local_NoSize),
								1);
					}
				}
			});
			
			onOffDialog.show();
			
		}

		private UDiskTextViewDialog onOffDialog;
		/**
		 * Null-safe and idempotent. It dismisses only a dialog that is still showing and always
		 * drops the reference.
		 */
		private void dismissOnOffDialog() {

			if (onOffDialog != null && onOffDialog.isShowing()) {
				onOffDialog.dismiss();
			}
			onOffDialog = null;
		}
		
		/**
		 * Each update method opens a manager, reads the row for the current StaticVariate.mac,
		 * sets one field to 1 for true or 0 for false, writes the row back and closes the
		 * database. Only the field changes between the four.
		 */
		private void updateImageShareP(boolean select) throws IOException {
			BakSetDBManager bakSetM = new BakSetDBManager(this);
			BakSetBean bsBean = bakSetM.getDiskBakSetting(StaticVariate.mac);
			bsBean.bakImage = select ? 1 : 0;
			bakSetM.updateDiskMac(bsBean);
			bakSetM.closeDB();
		}
		
		private void updateVideoShareP(boolean select) throws IOException {
			BakSetDBManager bakSetM = new BakSetDBManager(this);
			BakSetBean bsBean = bakSetM.getDiskBakSetting(StaticVariate.mac);
			bsBean.bakVideo = select ? 1 : 0;
			bakSetM.updateDiskMac(bsBean);
			bakSetM.closeDB();
		}
		
		private void updateBackUpDisplayDB(boolean select) throws IOException {
			BakSetDBManager bakSetM = new BakSetDBManager(this);
			BakSetBean bsBean = bakSetM.getDiskBakSetting(StaticVariate.mac);
			bsBean.bakDisplay = select ? 1 : 0;
			bakSetM.updateDiskMac(bsBean);
			bakSetM.closeDB();
		}
		
		private void updateBackUpOnOffDB(boolean select) throws IOException {
			BakSetDBManager bakSetM = new BakSetDBManager(this);
			BakSetBean bsBean = bakSetM.getDiskBakSetting(StaticVariate.mac);
			bsBean.bakOnOff = select ? 1 : 0;
			bakSetM.updateDiskMac(bsBean);
			bakSetM.closeDB();
		}
		
		
		/**
		 * Reads the stored row once and closes the database before touching the views. Only a
		 * stored value of exactly 1 counts as on, so 0 or any other number shows as off. When mac
		 * is null only the toast appears and the controls keep their layout defaults.
		 */
		private void checkSharePTO_UI() throws IOException { //set
			if (StaticVariate.mac == null) {
				DMToast.showToast(this, R.string.DM_Dont_Connect_Disk);
			}else {
				BakSetDBManager bakSetM = new BakSetDBManager(this);
				BakSetBean bsBean = bakSetM.getDiskBakSetting(StaticVariate.mac);
				bakSetM.closeDB();
				
				boolean selectImage = bsBean.bakImage == 1 ? true: false;
				boolean selectVideo = bsBean.bakVideo == 1 ? true: false;
				boolean selectOnOff = bsBean.bakOnOff == 1 ? true : false;
				boolean selectDisplay = bsBean.bakDisplay == 1 ? true : false;
				
				cbvOnOffBu.setToogleState(selectOnOff, false);
				cbvOnOffPic.setCheckBoxSelected(selectImage);
				cbvOnOffVideo.setCheckBoxSelected(selectVideo);			
				cbv_show_backup_file.setToogleState(selectDisplay, false);
			}
		}
		
		private void initLoaderOptions() {
			// Thumbnails are cached in memory and on disk. Placeholder drawables are shown while
			// loading, on failure and for an empty URI.
			mLoaderOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.showImageOnFail(R.drawable.filemanager_photo_fail)
			.useThumb(true)
			.cacheOnDisk(true)
			.showImageOnLoading(R.drawable.filemanager_photo_default)
			.showImageForEmptyUri(R.drawable.filemanager_photo_fail)
			.build();
		}
		

		private void loadImage(DMImageLoader imageLoader, DisplayImageOptions options, ImageView iconview, String uri) {
			String uriToUse = "file://" + uri;
			imageLoader.displayImage(uriToUse, iconview, options);
		}
		
		/**
		 * Wraps the path in a local video XLFile for FileIconLoader. If loadThumbnail returns a
		 * bitmap it is shown at once. If it returns null, the callback later posts the bitmap
		 * through mHandler, which always sets it on iv_cur_image. That view is the only one passed
		 * here.
		 */
		private void loadVideo(ImageView iconview, final String path) {
			XLFile item = new XLFile();
			item.mPath =  path;
			item.mLocation = XLFile.LOCATION_LOCAL;
			item.mType = XLFileTypeUtil.EFileCategoryType.E_VIDEO_CATEGORY;
			Bitmap bmp = iconloader.loadThumbnail(this , item, new GlobalImageLRUCacher.DecodeBitmapCallBack() {

				@Override
				public void callback(Bitmap bmp, Object obj) {
					if (bmp != null) {
						Log.d("ra_video","callback"+bmp+"path="+path);
						Message msg = new Message();
						msg.obj = bmp;
						msg.what = MSG_NOTIFY_DATA_SET_CHANGED;
						mHandler.sendMessage(msg);
					}
					
				}
				
			}, iconview, mIconWidth, mIconHeight);
			if (bmp == null) {
				Log.d("ra_video","defaultIconId"+" path="+path);
			}else {
				Log.d("ra_video","setImageBitmap"+bmp+"path="+path);
				iconview.setImageBitmap(bmp);
			}
			
			
			
		}
		
		/**
		 * Maps the name's category to a code: picture 1, music 2, video 8, book 16, zip 32,
		 * anything else 128. A .jpg name gives 1 if FileTypeUtil classes it as a picture.
		 * updateMediaProgress checks only for 1, so every other code goes to the video loader.
		 */
		private int getFileType(String filename) {
			FileTypeUtil.EFileCategoryType eFileCategoryType = FileTypeUtil
					.getFileCategoryTypeByName(filename);
			return eFileCategoryType == FileTypeUtil.EFileCategoryType.E_PICTURE_CATEGORY ? 1
					: (eFileCategoryType == FileTypeUtil.EFileCategoryType.E_MUSIC_CATEGORY ? 2
							: (eFileCategoryType == FileTypeUtil.EFileCategoryType.E_VIDEO_CATEGORY ? 8
									: (eFileCategoryType == FileTypeUtil.EFileCategoryType.E_BOOK_CATEGORY ? 16
											: (eFileCategoryType == FileTypeUtil.EFileCategoryType.E_ZIP_CATEGORY ? 32
													: 128))));
		}
		
		private void updateMediaProgress(Bundle bundle) {
			// While a backup runs, the backup-folder button gets the disabled background and
			// cannot be clicked.
			btnGotoBuFolder.setBackgroundResource(R.drawable.check_bak_dir_unenable);
			btnGotoBuFolder.setClickable(false);
			
			String leftFormat = getResources().getString(R.string.DM_Disk_Backup_Media_Bak_Left);
			// The format string takes the KEY_TOTAL_LEFT count as its one argument.
			String leftFinalStr = String.format(leftFormat, bundle.getInt("KEY_TOTAL_LEFT"));
			if (bundle.getInt("KEY_TOTAL_LEFT") == 0) {
				
			}
			tv_left_num.setText(leftFinalStr);
			
			// Both long values are scaled down together until the maximum fits in int range, so
			// the bar keeps the right ratio.
			long max = bundle.getLong("KEY_MAX");
			long pro = bundle.getLong("KEY_PRO");
			// Example: max 6,000,000,000 and pro 3,000,000,000 need two shifts, giving
			// 1,500,000,000 and 750,000,000. The bar still shows half.
			while (max > Integer.MAX_VALUE) {
				max >>= 1;
				pro >>= 1;
			}
			pro_media_bak.setMax((int)max);
			pro_media_bak.setProgress((int)pro);
			
			final String pathToShow = bundle.getString("KEY_TOTAL_PATH");
			// A thumbnail is loaded only when the file changes. Many progress messages for the
			// same file do not reload the image.
			if (curIconPath==null || !pathToShow.equals(curIconPath)) {  //刷新
				Log.d("ra_video", "2222    ? curIconPath="+curIconPath);
				
				curIconPath = pathToShow;
				if (getFileType(curIconPath) == 1) {
					final DMImageLoader imageLoader = DMImageLoader.getInstance();
					loadImage(imageLoader, mLoaderOptions, iv_cur_image, curIconPath);
				}else {
					loadVideo(iv_cur_image, curIconPath);
				}
				
			}

		}
		
		/**
		 * The KEY_TOTAL_FINISH flag picks the branch. False shows the count and bar and refreshes
		 * them. True hides them and restores the idle layout.
		 */
		private void updateMediaProUI(Message msg) {
			Bundle bundle = msg.getData();   
			if (!bundle.getBoolean("KEY_TOTAL_FINISH" )) {

				if (tv_left_num.getVisibility() == View.INVISIBLE) {
					tv_left_num.setVisibility(View.VISIBLE);					
				}
				if (pro_media_bak.getVisibility() == View.INVISIBLE) {
					pro_media_bak.setVisibility(View.VISIBLE);
				}
				
				updateMediaProgress(bundle);
				
			}else {   //完成
				
				if (tv_left_num.getVisibility() == View.VISIBLE) {
					tv_left_num.setVisibility(View.INVISIBLE);					
				}
				if (pro_media_bak.getVisibility() == View.VISIBLE) {
					pro_media_bak.setVisibility(View.INVISIBLE);
				}
				iv_cur_image.setImageResource(R.drawable.default_cur_media_icon);			
			
				turnToDefaultPro();
			}
		}

		/**
		 * Idle layout: it hides the count and bar, shows the default icon and makes the
		 * backup-folder button usable again. curIconPath is left as it is, so the next progress
		 * update reloads a thumbnail only if its path differs from the last one shown.
		 */
		private void turnToDefaultPro() {
			if (tv_left_num.getVisibility() == View.VISIBLE) {
				tv_left_num.setVisibility(View.INVISIBLE);					
			}
			if (pro_media_bak.getVisibility() == View.VISIBLE) {
				pro_media_bak.setVisibility(View.INVISIBLE);
			}
			iv_cur_image.setImageResource(R.drawable.default_cur_media_icon);
						
			btnGotoBuFolder.setBackgroundResource(R.drawable.airdisk_tobakdir_btn_bg_selector);
			btnGotoBuFolder.setClickable(true);
		}
		
}
