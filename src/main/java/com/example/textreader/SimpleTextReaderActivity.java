package com.example.textreader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dm.textreader.FileUtils;
import com.dm.textreader.HttpDownloader;
import com.dm.textreader.ProgressDialog;
import com.dm.textreader.WaitProgressDialog2;
import com.norvinia.config.CompanyConfig;
import com.norvinia.dao.ReadDataHelper;
import com.norvinia.domain.BookMarkVO;
import com.norvinia.object.Page;
import com.norvinia.util.ActivityManager;
import com.norvinia.util.BackTools;
import com.norvinia.util.EncodingDetect;
import com.norvinia.util.FileHelper;
import com.norvinia.util.FileInfoUtils;
import com.norvinia.util.MD5;
import com.norvinia.view.NorviNiaView;
import com.norvinia.view.SimpleProgressBar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 文本阅读界面.
 */
public class SimpleTextReaderActivity extends Activity {

	private static final String TAG = "SimpleTextReaderActivity";
	/**
	 * 1024 × 1024 × 40 = 41,943,040 bytes.
	 */
	private static final int LoadingFileSizeMax = 1024*1024*40;
	private NorviNiaView readerEditText;
	/**
	 * mHandler message code. It shares the value 2 with DownLoadFinish, but the two go to
	 * different Handlers, so they never collide.
	 */
	public static final int TimeToFinishActivity = 2;
	private TextView pageCount,systemTime, font_text_view, bookName;
	private SeekBar seekBar;
	private SimpleProgressBar spProgressBar;
	private DisplayMetrics dm;

	private int screenWidth;
	private int screenHeight;
	private float fontSize;

	
	/** 阅读设置 */
	private SharedPreferences preferences;
	/** 编码类型 */
	private String codeType;
	/** 书签记录集合 */
	List<BookMarkVO> bookmarkList;
	private BookMarkVO bm;
	private TextView fontColor;
	/** 总页数 **/
	private long totalPageNum = 0;
	/** 当前页码 **/
	private int curPageNum = 0;
	/** 阅读开始时间 */
	private long activityStartTime;
	/** 设备退出广播名 */
	private static final String Exit_Action = "com.xunlei.udisk.UDISK_DETACHED";
	private ExitReceiver exitReceiver = null;
	private boolean bExit;
	
	private HttpDownloader httpDownloader;
	ProgressDialog progressDialog_h;
	ProgressDialog progressDialog_c;
	private int maxByte;
	/**
	 * Computed as 100.0 / maxByte. For example, 200,000 bytes gives 0.0005, so 100,000 bytes
	 * received shows 50%.
	 */
	private double percentPerByte; //每字节占的百分比
	/**
	 * Cleared on the UI thread by the download dialog's cancel button and handed back as sendMsg's
	 * return value. volatile makes that write visible to other threads.
	 */
	private volatile boolean downloadFlag = true;
	private WaitProgressDialog2 mWaitProgressDialog ;
	
	public final static String EXIT_WHEN_DETACHED = "exit_when_detached";
	
	private static final boolean isXLVersion = true;
	
    private FileHelper.IndexCreator indexCreateThread = null;
	
	/**
	 * 加载文件
	 * 
	 * @param strFname
	 */
	private boolean loadingFileToBuffer(String strFname) {
		return false;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("", "onCreate start");
		// Must be called before setContentView, or Android throws when the window feature is
		// requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.dm_lib_reader);
		titleView = findViewById(R.id.llTitlebar);
		textInfoView = findViewById(R.id.bookinfo);
		textInfoView1 = findViewById(R.id.bookinfo1);
		seekBar = (SeekBar)findViewById(R.id.progress);
		spProgressBar = (SimpleProgressBar)findViewById(R.id.spProgressBar);
		spProgressBar.setColor(getResources().getColor(R.color.dm_lib_textreader_thumb));
        // Decides whether the detach broadcast handled by ExitReceiver closes the reader.
        bExit = getIntent().getBooleanExtra(EXIT_WHEN_DETACHED, false);
        initExitReceiver();
        // Pressing the download dialog's button both cancels the download flag and closes the
        // activity.
        progressDialog_h = new ProgressDialog(SimpleTextReaderActivity.this, R.style.dm_lib_reader_Dialog,new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				downloadFlag = false;
				SimpleTextReaderActivity.this.finish();
			}}, 0, getResources().getString(R.string.DM_TextReader_Waiting_Download));
		
		mWaitProgressDialog = new WaitProgressDialog2(this);
        
		initView();
		// Must exist before the URL branch below, which calls tools.getUrlFileTypeName.
		tools = new BackTools(this);
		ActivityManager.add(this);

		urlReceive = getIntent().getStringExtra("filePath");
		downloadFlag = true;
		// Takes the last "/" segment up to its last dot, so "/sdcard/books/a.b.txt" gives "a.b".
		// The segment must contain a dot.
		showFileName = getShowFileName(urlReceive);
		showFileName = FileInfoUtils.decodePercent(showFileName);
		
		
		if(isWebUrl(urlReceive)){
			String fileName;
			// For a URL that is not .txt, only a toast is shown; no file is loaded and the
			// activity stays open.
			if(!tools.getUrlFileTypeName(urlReceive).equals("txt")) {
				Toast.makeText(this, R.string.DM_TextReader_Not_Support_File, 1000).show();
			}else {
				// 需要下载文件
				String packagePath = getFilePath();
				// Naming the cache file by the MD5 of the URL maps the same URL to the same file
				// on every launch.
				fileName = MD5.getMD5(urlReceive);
				filePath = packagePath + "/" + fileName + ".txt";
				// If tools reports the cached file present for this URL, it is shown at once.
				// Otherwise the download thread writes to filePath, and the DownLoadFinish branch
				// of handler later shows it.
				if (tools.webFileExist(filePath, urlReceive)) {
					Log.v("SimpleTextReaderActivity", "要下载的文件存在缓存！ == filePath=" + filePath);
					showFile(filePath);
				} else {
					Log.v("SimpleTextReaderActivity", "要下载的文件没有缓存！");
					DownLoadRunnable downloadRun = new DownLoadRunnable(urlReceive, filePath);
					new Thread(downloadRun).start();
				}
			}
		}else{
			showFile(urlReceive);
		}
		Log.d("", "onCreate end");
	}
	
	/**
	 * Uses the "cachePath" extra if that directory exists or can be created; otherwise falls back
	 * to the app's external files directory.
	 */
	private String getFilePath() {
		String path;
		if(getIntent().getStringExtra(CustomFilePathKey) == null) {
			path = getApplicationContext().getExternalFilesDir(null).getAbsolutePath();
		}else {
			path = getIntent().getStringExtra(CustomFilePathKey);
			if(!FileUtils.fileExists(path) && !FileUtils.createPath(path)) {
				path = getApplicationContext().getExternalFilesDir(null).getAbsolutePath();
			}
		}
		return path;
	}

    /**
     * Shows the title bar, and the second info view as well, but only under one company setting.
     */
    private void showInfoView() {
		Log.d("", "readerEditText.getLineHeight() = " + readerEditText.getLineHeight());
    	if(CompanyConfig.company == CompanyConfig.CompanyEnum.DaMai) {
			if(textInfoView1.getVisibility() != View.VISIBLE){
				textInfoView1.setVisibility(View.VISIBLE);
			}
    	}
		if(titleView.getVisibility() != View.VISIBLE){
			titleView.setVisibility(View.VISIBLE);
		}
    }
    
    /**
     * Mirrors showInfoView, hiding the same views under the same company check.
     */
    private void hideInfoView() {
    	if(CompanyConfig.company == CompanyConfig.CompanyEnum.DaMai) {
    		if(textInfoView1.getVisibility() != View.GONE){
    			textInfoView1.setVisibility(View.GONE);
    		}
    	}
		if(titleView.getVisibility() != View.GONE){
			titleView.setVisibility(View.GONE);
		}
    }

	@Override
	protected void onDestroy() {
		// Makes a running index builder's shouldStop return true.
		mStopComputingSize = true;
		// The task is cancelled along with the Timer, and both fields are cleared.
		if (this.mTimer != null) {
			mTimer.cancel();
			this.timerTask.cancel();
			this.timerTask = null;
			this.mTimer = null;
		}
		// Pairs with registerReceiver in initExitReceiver.
		if (exitReceiver != null) {
            unregisterReceiver(exitReceiver);
        }
		
		if ((progressDialog_c != null)) {
			progressDialog_c.dismiss();
		}

		if ((progressDialog_h != null)) {
			progressDialog_h.dismiss();
		}
		
		super.onDestroy();
	}

	/**
	 * 初始化布局控件
	 */
	private void initView() {
		backButton = (ImageView) findViewById(R.id.setting_title_button);
		tvFileName = (TextView) findViewById(R.id.setting_title_text);
		// Message 1 stops auto page turning before the activity finishes.
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (optionHandler != null) {
					optionHandler.sendEmptyMessage(1);
				}
				finish();
			}
		});
	}

	/**
	 * 设置阅读标题名称
	 */
	private void setTitleName(String fileName) {
		tvFileName.setText(fileName);
	}

	/*
	 * 获取系统时间
	 */
	@SuppressLint("SimpleDateFormat")
	private String getSystemTimeString() {
		// 24-hour hours and minutes, e.g. "14:05".
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String timeString = formatter.format(curDate);

		return timeString;
	}

	/*
	 * 设置系统时间
	 */
	private void setCurTime(String strTime) {
		// systemTime is assigned only in setViews, so earlier calls do nothing.
		if (systemTime != null)
			systemTime.setText(strTime);
	}

	/**
	 * 初始化界面UI
	 */
	@SuppressLint("InflateParams")
	public void setViews() {
		// preferences must already be set, which showFile does before calling this.
		readerEditText = (NorviNiaView) findViewById(R.id.readerEditText);
		// Falls back to 16 when no size has been saved.
		fontSize = preferences.getFloat("size", 16);
		readerEditText.setTextSize(fontSize);

		pageCount = (TextView) findViewById(R.id.pagecounts);
		systemTime = (TextView) findViewById(R.id.time);
		
		setCurTime(getSystemTimeString());
		bookInfoLayout = (RelativeLayout) findViewById(R.id.bookinfo);
		
		// Uses readerEditText itself as the gesture listener. onTouch feeds every touch event to
		// this detector.
		mDetector = new GestureDetector(readerEditText);
	}

	/**
	 * RIGHT means the finger moved right and goes to the previous page; LEFT goes to the next
	 * page.
	 */
	public void doResult(int action) {
		switch (action) {
		case RIGHT:
			// Right
			setPrevPageText();
			break;
		case LEFT:
			// Left
			setNextPageText();
			break;
		default:
		}
	}

	/**
	 * 为组件设置监听事件
	 */
	public void setListeners() {
		new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
			                    float velocityX, float velocityY) {
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				if ((dx) > 100) {
					doResult(RIGHT);
				} else if ((dx) < -100) {
					doResult(LEFT);
				}
				return true;
			}
		});
		
		// Records the press point on DOWN and counts an UP within 10 px of it on both axes as a
		// tap.
		readerEditText.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				mDetector.onTouchEvent(event);
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					longPress = false;
					moving = false;
					xPressed = event.getX();
					yPressed = event.getY();
				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					moving = true;
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if ((Math.abs(xPressed - event.getX()) < 10) && (Math.abs(yPressed - event.getY()) < 10)) {
					    
                        if( CompanyConfig.company == CompanyConfig.CompanyEnum.DaMai){
                            // Under one company setting the screen is split into thirds. With
                            // screenWidth 1080, x < 360 goes back, x > 720 goes forward, and the
                            // middle toggles the bars.
                            if (event.getX() < screenWidth/3 ){
                                setPrevPageText();
                            } else if (event.getX() > screenWidth*2/3 ){
                                setNextPageText();
                            } else{
                                if (titleView.getVisibility() == View.VISIBLE) {
                                    hideInfoView();
                                } else {
                                    showInfoView();
                                }
                            }
                        } else{
                            if (titleView.getVisibility() == View.VISIBLE) {
                                hideInfoView();
                            } else {
                                showInfoView();
                            }
                        }
					}
				}
				positionX = event.getX();
				// Returning false leaves the event unconsumed, so the view and its long-click
				// listener still receive it.
				return false;
			}
		});

		readerEditText.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
			    longPress = true;
				return false;
			}
		});
	}
	
	/**
	 * Runs off the UI thread with the wait dialog shown through LoadPageSizeStart. If prepare
	 * fails, it hides the dialog and sends OpenFailed, which finishes the activity. The argument
	 * is the size-suffixed name key, not a path.
	 */
	private void readPageList(final String filepath) {
		new Thread(){
			public void run() {
				mHandler.sendEmptyMessage(LoadPageSizeStart);
				pageList = (ArrayList<Page>) FileHelper.readPageList(SimpleTextReaderActivity.this,filepath);
				
				Log.d("", "getCurPageNum() = " + getCurPageNum());
				
				ReadDataHelper mReadDataHelper = new ReadDataHelper(file, pageList, getCurPageNum());
				boolean ret = mReadDataHelper.prepare();
				if(!ret) {
					mHandler.sendEmptyMessage(LoadPageSizeEnd);
					SimpleTextReaderActivity.this.mHandler.sendEmptyMessage(OpenFailed);
					return;
				}

				readerEditText.setReadDataHelper(mReadDataHelper);
				// Page changes reported by the view update curPageNum, the counter and the saved
				// position.
				readerEditText.setReadDataHelperListener(new ReadDataHelper.ReadDataHelperListener() {
					@Override
					public void onPageIndexChanged(int pageIndex) {
						curPageNum = pageIndex;
						setPageCount();
						saveCurPageNum();
					}
				});
				// Runs loadUserCfg again. pageList is now set, so it takes its first branch
				// instead of starting another load.
				SimpleTextReaderActivity.this.mHandler.sendEmptyMessage(TimeToGetTextSize);
				mHandler.sendEmptyMessage(LoadPageSizeEnd);
				super.run();
			}
		}.start();
	}

	public int getCurPageNum() {
		// Keying by name plus length means a file whose length changed gets a fresh record.
		String fixedFileName = FileUtils.appendSize(file.getName(), file.length());
		return FileHelper.getCurPageNum(SimpleTextReaderActivity.this,fixedFileName);
	}

	/**
	 * 加载用户阅读记录
	 */
	public void loadUserCfg() {
		// Has two paths. With a page list it restores the count and saved page; without one it
		// shows a single placeholder page and starts readPageList.
		String fixedFileName = FileUtils.appendSize(file.getName(), file.length());
		
		if (pageList != null) {
			totalPageNum = pageList.size();
			curPageNum = FileHelper.getCurPageNum(SimpleTextReaderActivity.this,fixedFileName);
			// The "already located" toast appears only when a nonzero page was restored.
			if (curPageNum != 0)
			    mHandler.sendEmptyMessage(TimeToShowLocated);
		}else{
			totalPageNum = 1;
			curPageNum = 0;
			readPageList(fixedFileName);
		}
		
		// 读取文件总字节数。
		fileSize = FileHelper.readFileCharsSize(SimpleTextReaderActivity.this,fixedFileName);
		textColor = preferences.getInt("color", Color.BLACK);
		getDisplaySize();

	}
	
    public int maxPageBytes(){
		countInRows = readerEditText.getHeight()
				/ readerEditText.getLineHeight();
		countInColumns = (int) (readerEditText.getWidth() / (fontSize*dm.scaledDensity));
		return (countInColumns * countInRows);
	}
			

	/**
	 * 初始化阅读设置值
	 */
	public void initText() {
		Log.d("SimpleTextReaderActivity", "settextsize=" + fontSize);

		readerEditText.setTextSize(fontSize);
		readerEditText.setTextColor(textColor);
	
		setTitleName(showFileName);

		// 设置分页字符串
		if (pageList != null) {
			// With no page list yet, only the title and counter are set.
			setDisplayText(readCurPage(curPageNum, pageList));
		}
		setPageCount();
	}
	
	/**
	 * 显示上一页.
	 */
	public void setPrevPageText() {
		
		// On page 0 only a toast is shown and nothing is saved.
		if (curPageNum == 0) {
			Toast.makeText(this, R.string.DM_TextReader_Prompt_Page_First, Toast.LENGTH_SHORT).show();
		} else {
			curPageNum -- ;
			if(readerEditText != null){
				readerEditText.seekToPage(curPageNum);
			}
			
			setPageCount();
			saveCurPageNum();
		}
	}

	/**
	 * 显示下一页
	 */
	public void setNextPageText() {
		// At the last page it stops auto turning. While the placeholder count of 1 is in place,
		// page 0 already counts as last.
		if (curPageNum == (totalPageNum - 1)) {
			Toast.makeText(this, R.string.DM_TextReader_Prompt_Page_Last, Toast.LENGTH_SHORT).show();
			optionHandler.sendEmptyMessage(1);
		} else {
			curPageNum++;
			if (readerEditText != null) {
				readerEditText.seekToPage(curPageNum);
				
			}
			setPageCount();
			saveCurPageNum();
		}
	}
	
	/**
	 * 设置显示字符串.
	 *
	 * @param text
	 *            要显示的字符串
	 */
	public void setDisplayText(String text) {
		if (readerEditText != null) {
			// Scrolls back to the top so a new page never opens part way down.
			readerEditText.scrollTo(0, 0);
			System.out.println("test321:" + text);
			System.out.println("test321:" + text);
			System.out.println("test321:" + text);
			
			readerEditText.setText(text);
		}
	}

	/**
	 * 读取当前页
	 * 
	 * @param curPageNum
	 *            当前页码
	 * @param pageList
	 *            分页列表
	 * @return 当前页的文本
	 */
	public String readCurPage(int curPageNum, ArrayList<Page> pageList) {
		// Opens the file afresh on each call, skips the decoded characters that come before the
		// page and reads at most curPageChars into a buffer of maxPageBytes. curPageChars must not
		// exceed that size. On any I/O or encoding error it returns "".
		long SkipedChars = pageList.get(curPageNum).getTotalCharsSkip();
		int curPageChars = pageList.get(curPageNum).getCurPageChars();
		char[] buffer = new char[maxPageBytes];
		// The encoding is detected once and then cached in codeType for later pages.
		if (codeType == null){
			codeType = EncodingDetect.getJavaEncode(file);
		}
		FileInputStream fileInputStream = null;
		String fileString = "";
		BufferedReader br = null;
		try {
			fileInputStream = new FileInputStream(file);
			br = new BufferedReader(
					new InputStreamReader(fileInputStream, codeType));
			br.skip(SkipedChars);
			
			readResult = br.read(buffer, 0, curPageChars);
			fileString = new String(buffer, 0, (int)readResult);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return fileString;
	}

	/**
	 * 保存阅读记录
	 */
	private void saveCurPageNum() {
		// Uses the same key as getCurPageNum, so the saved page is found on the next open.
		String fixedFileName = FileUtils.appendSize(file.getName(), file.length());
		FileHelper.saveCurPageNum(SimpleTextReaderActivity.this,fixedFileName, curPageNum);
	}
	
    /**
     * 保存字体大小,颜色
     */
    private void saveFontStyle() {
        // Writes the same "size" and "color" keys that setViews and loadUserCfg read back; commit
        // writes synchronously.
        SharedPreferences.Editor edit = preferences.edit();
        edit.putFloat("size", fontSize);
        edit.putInt("color", textColor);
        edit.commit();

    }



	/**
	 * 判断是否是文件尾
	 */
	@SuppressWarnings("unused")
	private boolean isLastPage() {
		return false;
	}

	/**
	 * 显示当前阅读总页数
	 */
	private void setPageCount() {
		// The display is 1-based, so curPageNum 4 of 120 shows "5/120". Both bars are also
		// 1-based, with a minimum of 1.
		pageCount.setText((curPageNum + 1) + "/" + totalPageNum);
		if(curPageNum < totalPageNum){
			spProgressBar.setMax((int)totalPageNum);
			if (totalPageNum > 0 && curPageNum < 1) {
				spProgressBar.setProgress(1);
			} else {
				spProgressBar.setProgress(curPageNum + 1);
			}
			
			// Detaches the previous listener so the programmatic setProgress calls below are not
			// recorded as a user position.
			seekBar.setOnSeekBarChangeListener(null);
			seekBar.setMax((int)totalPageNum);
			if (totalPageNum > 0 && curPageNum < 1) {
				seekBar.setProgress(1);
			} else {
				seekBar.setProgress(curPageNum + 1);
			}
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	            private int progress;
	            boolean flag = true;
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
	                flag = true;
					Log.d("", "onStopTrackingTouch");
	                // Progress is 1-based, so dragging to 37 seeks to page index 36; 0 is clamped
	                // to the first page.
	                if (progress > 0) {
	                    readerEditText.seekToPage(progress - 1);
	                    seekBar.setProgress(progress);
	                } else {
	                    readerEditText.seekToPage(0);
	                    seekBar.setProgress(1);
	                }
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
	                flag = false;
					Log.d("", "onStartTrackingTouch");
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progressValue,
				                              boolean fromUser) {
					Log.d("", "onProgressChanged progress = " + progressValue);
					progress = progressValue;
				}
			});
		}
	}

	/**
	 * 按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The volume keys turn pages. Back stops auto turning and closes. These three keys are
		// consumed by returning true.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			setPrevPageText();
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			setNextPageText();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (optionHandler != null) {
				optionHandler.sendEmptyMessage(1);
			}
			finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 阅读开始时间
		activityStartTime = System.currentTimeMillis();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// 阅读主动结束时间
		long activityEndTime = System.currentTimeMillis();
		long mTotalMinutes = (activityEndTime - activityStartTime) / 1000 / 60;
		// 关闭文件
		try {
			if (reader != null)
				reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	// 增加Handler处理线程消息
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message codes 0 to 10 come from the constants near the end of the class.
			Log.d("ym_test", "msg.what = " + msg.what);
			switch (msg.what) {
			case TimeToGetTextSize:
				// Posting to the view delays loadUserCfg and initText until layout, when
				// maxPageBytes can read real sizes.
				readerEditText.post(new Runnable(){

					@Override
					public void run() {

						loadUserCfg();
						initText(); // 初始化按钮及文字
					}});
				
				if (progressDialog_c != null) {
					progressDialog_c.dismiss();
				}
				
				break;
			case TimeToShowLoadingDialog:
				showLoadingDialog();
				break;
			case TimeToShowLocated:
				Toast.makeText(SimpleTextReaderActivity.this, getResources().getString(R.string.DM_TextReader_Already_Located), Toast.LENGTH_SHORT).show();
				break;
			case TimeToFinishActivity:
				finish();
				break;
			case initReading:
				// Measures after layout, then starts the index builder with the resulting page
				// size, rows and columns.
				tvFileName.post(new Runnable(){
					@Override
					public void run() {
						getDisplaySize();
						mHandler.sendEmptyMessage(startCountingThread);
					}});

				break;
			case initDisplaySize:
				getDisplaySize();
				break;
			case startCountingThread:
			    // shouldStop exposes mStopComputingSize, which lets the loading dialog's cancel
			    // button stop the counting thread.
			    indexCreateThread = new FileHelper.IndexCreator(SimpleTextReaderActivity.this, file.getPath(), maxPageBytes, countInRows, countInColumns);
			    indexCreateThread.setOnThreadListener(new FileHelper.IndexCreator.onThreadListener() {
                    @Override
                    public boolean shouldStop() {
                        return mStopComputingSize;
                    }
                    @Override
                    public void onThreadState(int state) {
                        // 0: 显示加载对话框, 2: 显示文本内容, 其他: 退出
                        if(state == 0)
                            mHandler.sendEmptyMessage(TimeToShowLoadingDialog);
                        else if(state == 2)
                            mHandler.sendEmptyMessage(TimeToGetTextSize);
                        else 
                            mHandler.sendEmptyMessage(TimeToFinishActivity);
                    }
                });
                indexCreateThread.start();
				break;
			case LoadPageSizeStart:
				try {
					// Dialog errors are swallowed, for example when the window is already gone.
					if(mWaitProgressDialog != null && !mWaitProgressDialog.isShowing()){
						mWaitProgressDialog.show();
					}
				} catch (Exception e) {
				}
				
				break;
			case LoadPageSizeEnd:
				try {
					if(mWaitProgressDialog != null && mWaitProgressDialog.isShowing()){
						mWaitProgressDialog.dismiss();
					}
				} catch (Exception e) {
				}
				
				break;
			case OpenFailed:
				finish();
				break;
			default:
			}
		}
	};
	
    /**
     * volatile because it is written on the UI thread (cancel button, onDestroy) and read on the
     * index thread.
     */
    volatile boolean mStopComputingSize = false;

	private void showLoadingDialog() {
		// Kept in progressDialog_c so the TimeToGetTextSize branch and onDestroy can dismiss it.
		progressDialog_c = new ProgressDialog(SimpleTextReaderActivity.this, R.style.dm_lib_reader_Dialog,new View.OnClickListener(){
			@Override
			public void onClick(View v) {
                // Only raises the flag; the counting thread reads it through shouldStop.
                mStopComputingSize = true;
			}}, 1, getResources().getString(R.string.DM_TextReader_Waiting_Readingfile));
		progressDialog_c.show();
	}

	/**
	 * Callable from any thread. It posts what and total to handler and reports whether the
	 * download should continue.
	 */
	public boolean sendMsg(int what,int total) {
		
		Message message = new Message();
		message.what = what;
		message.arg1 = total;
		handler.sendMessage(message);

		return downloadFlag;
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case DownLoadStart:
					// With maxByte 0 the double division gives Infinity rather than throwing.
					maxByte = msg.arg1;
					percentPerByte = 100.0 / maxByte;
					progressDialog_h.show();
					break;
				case DownLoading:
					// Truncates toward zero, so 0.0005 × 123,456 = 61.7 shows as 61%.
					int progress = (int) (percentPerByte * msg.arg1);
					progressDialog_h.setProgress(progress);
					String message = (progress + "%");
					progressDialog_h.setProgressText(message);
					break;
				case DownLoadFinish:
					// Shows the downloaded file before dismissing the dialog.
					showFile(filePath);
					if ((progressDialog_h != null)) {
						progressDialog_h.dismiss();
					}
					break;
				case DownLoadError:
					if ((progressDialog_h != null)) {
						progressDialog_h.dismiss();
					}
					Toast.makeText(SimpleTextReaderActivity.this, getResources().getString(R.string.DM_TextReader_Download_Failure),
							1000).show();
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Message 0 turns a page and re-queues itself 4000 ms later, forming a loop; message 1 removes
	 * any pending 0 to stop it.
	 */
	class OptionHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 自动翻到下一页
				setNextPageText();
				if (optionHandler != null) {
					optionHandler.sendEmptyMessageDelayed(0, 4000);
				}
				break;
			case 1: // 停止自动翻页
				if (optionHandler != null) {
					optionHandler.removeMessages(0);
				}
				break;
			}
		}
	}

	/**
	 * Runs on the Timer thread, so the view update is posted through optionHandler to the thread
	 * that created it. showFile creates optionHandler before scheduling this task.
	 */
	private TimerTask timerTask = new TimerTask() {

		@Override
		public void run() {
			final String timeString = getSystemTimeString();
			optionHandler.post(new Runnable() {
				@Override
				public void run() {
					setCurTime(timeString);
				}
			});
		}
	};

	private class DownLoadRunnable implements Runnable {
		String url;
		String filePath;

		public DownLoadRunnable(String url, String filePath) {
			this.url = url;
			this.filePath = filePath;
		}

		@Override
		public void run() {
			// An IOException or a false result both end in a DownLoadError message.
			httpDownloader = new HttpDownloader();
			boolean bResult = false;
			try {
				bResult = httpDownloader.download(
						SimpleTextReaderActivity.this, this.url, this.filePath);
			} catch (IOException e) {
				e.printStackTrace();
				sendMsg(DownLoadError, 0);
				return;
			}
			if (!bResult) {
				// 下载出错
				sendMsg(DownLoadError, 0);
			}
		}
	}

	private boolean isWebUrl(String url) {
		if (url.startsWith("http://")) {
			return true;
		}
		return false;
	}

	private void showFile(String filePath) {
		// The order below matters. preferences must exist before setViews reads the font size,
		// optionHandler before the timer posts to it, and setViews before setListeners uses
		// readerEditText.
		file = new File(filePath);
		
		format = new DecimalFormat("");
		
		// The font size and colour are stored in the "norviniaCfg" preferences.
		preferences = getSharedPreferences("norviniaCfg", Context.MODE_PRIVATE);
		
		optionHandler = new OptionHandler();
		
		setViews();
		setListeners();
		
		String fixedFileName = FileUtils.appendSize(file.getName(), file.length());
		
		// 读取文件总字节数。
		fileSize = FileHelper.readFileCharsSize(SimpleTextReaderActivity.this,fixedFileName);
		// -1 means no character count is stored yet, so the page is measured and indexed first;
		// otherwise the stored index is loaded directly.
		if(fileSize == -1) {
			mHandler.sendEmptyMessage(initReading);
		}else {
			mHandler.sendEmptyMessage(TimeToGetTextSize);  //进入到TimeToGetTextSize分支
		}
		
		// The clock first refreshes after one second, then every minute.
		mTimer.schedule(this.timerTask, 1000, 1000 * 60);
	}
	
	private class ExitReceiver extends BroadcastReceiver {

		@Override
        public void onReceive(Context context, Intent intent) {
            // The detach broadcast closes the reader only when the launching intent set
            // EXIT_WHEN_DETACHED.
            if (intent.getAction().equals(Exit_Action)) {
                if(bExit){
                    Toast.makeText(context, R.string.DM_TextReader_Textreader_Udisk_Detached, Toast.LENGTH_SHORT).show();
                    SimpleTextReaderActivity.this.finish();
                }
            }
        }
    }
	
	private void initExitReceiver(){
        exitReceiver = new  ExitReceiver();
		 
        IntentFilter filter = new IntentFilter();
        filter.addAction(Exit_Action);
 
        registerReceiver(exitReceiver, filter);
    }
	
	private String getShowFileName(String filePath){
		String[] str = filePath.split("/");
		String str1 = str[str.length - 1];
		return str1.substring(0, str1.lastIndexOf('.'));
	}
	
	/**
	 * Refreshes the screen sizes used by the tap zones and recomputes the maxPageBytes field.
	 */
	private void getDisplaySize() {
		
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		Log.d("SimpleTextReaderActivity" , "getfontSize=" + fontSize);
		maxPageBytes = maxPageBytes();
		Log.d("SimpleTextReaderActivity" , "maxPageBytes=" + maxPageBytes);
	}
	
	/**
	 * Intent extra naming the download cache directory.
	 */
	public static final String CustomFilePathKey = "cachePath";
	
    /**
     * Codes for mHandler. The DownLoad values below are for handler and may repeat these numbers.
     */
    public static final int LoadandInit = 4;
    public static final int initReading = 5;
    public static final int startCountingThread = 6;
    public static final int initDisplaySize = 7;
    public static final int TimeToGetTextSize = 0;
    public static final int TimeToShowLoadingDialog = 1;
    public static final int TimeToShowLocated = 3;
    public static final int LoadPageSizeStart = 8;
    public static final int LoadPageSizeEnd = 9;
    public static final int OpenFailed = 10;
    public static final int DownLoadStart = 0;
    public static final int DownLoading = 1;
    public static final int DownLoadFinish = 2;
    public static final int DownLoadError = -1;
    GestureDetector mDetector;
	private float xPressed;
	private float yPressed;
	private boolean longPress = false;
	private boolean moving = false;
    /**
     * Swipe directions passed to doResult.
     */
    private static final int RIGHT = 0;
    private static final int LEFT = 1;
    
    private long fileSize;
    /**
     * Created with the activity and cancelled in onDestroy.
     */
    Timer mTimer = new Timer();
    private Handler optionHandler;

    private View titleView, textInfoView;
    private TextView tvFileName;
    private ImageView backButton;
    private RelativeLayout bookInfoLayout;
    private BackTools tools;
    private View textInfoView1;
    private int countInColumns;
    private int countInRows;
    private int maxPageBytes;
 
    private float positionX ;
    private String showFileName;
    private DecimalFormat format;
    private int textColor;
    private int tempColor;
    private int tempProgress;
    
    /**文件名地址**/
    private File file;
    private String filePath;
    private ArrayList<Page> pageList;
    
    /** URL解析地址 **/
    private String urlReceive;

    private long readResult;

    private InputStreamReader reader;

    private boolean isScrolling ;

	private SharedPreferences readPositionPreference;
}
