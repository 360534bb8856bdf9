/*
 * Serves the text of a paged file one page at a time, keeping one DataBuffer per Page that reads
 * its slice of the file on first use. Asking for a page loads it on the calling thread, then
 * starts a background thread that fills the page after it and the page before it, so turning pages
 * usually finds the neighbour ready. The file's encoding is detected by the first buffer that
 * loads and reused by the others through codeType. currentPage only moves through setCurrentPage,
 * which tells the listener about real changes.
 */
package com.norvinia.dao;

import com.norvinia.object.Page;
import com.norvinia.util.EncodingDetect;
import com.norvinia.util.FileDataPageUtil;

import java.io.File;
import java.util.ArrayList;

public class ReadDataHelper {
	public interface ReadDataHelperListener {
		void onPageIndexChanged(int index);
	}

	private ReadDataHelperListener readDataHelperListener;
	private File file;
	private int currentPage;
	private int totalPage;
	private ArrayList<DataBuffer> dataBufferList;
	/**
	 * Number of neighbouring pages preloaded on each side of the requested page; with 1,
	 * requesting page 5 of 10 loads 5 now and then 6 and 4 in the background.
	 */
	private static final int CACHESIZE = 1;
	private String codeType = null;

	public ReadDataHelperListener getReadDataHelperListener() {
		return readDataHelperListener;
	}

	public void setReadDataHelperListener(
			ReadDataHelperListener readDataHelperListener) {
		this.readDataHelperListener = readDataHelperListener;
	}

	/**
	 * A null page list leaves zero pages, so any later page request throws
	 * IndexOutOfBoundsException from the empty buffer list.
	 */
	public ReadDataHelper(File file, ArrayList<Page> pageList, int pageIndex) {
		this.file = file;
		this.currentPage = pageIndex;
		this.dataBufferList = new ArrayList<ReadDataHelper.DataBuffer>();
		totalPage = 0;
		if (pageList != null) {
			totalPage = pageList.size();
			for (Page page : pageList) {
				dataBufferList.add(new DataBuffer(page));
			}
		}
	}

	/**
	 * Returns false only if an exception escapes the load; a failed file read is caught inside
	 * DataBuffer.loadData and leaves the page unloaded instead.
	 */
	public boolean prepare() {
		boolean rs = true;
		try {
			if (isNeeLoadData()) {
				loadingData();
			}
		} catch (Exception e) {
			e.printStackTrace();
			rs = false;
		}

		return rs;
	}

	public String getCurrentPageData() {
		
		return getPageData(getCurrentPage());
	}
	
	public String getNextPageData() {
		if (getCurrentPage()+1<getTotalPage()){
			return getPageData(getCurrentPage()+1);
		}
		// An empty string marks that no next page exists, for example at index 9 of 10 pages.
		return "";
	}
	
	public String getPrePageData() {
		if (getCurrentPage()-1 >= 0){
			return getPageData(getCurrentPage()-1);
		}
		
		return "";
	}

	/**
	 * pageIndex must lie within the page list. If the read failed, the buffer stays unloaded and
	 * this returns null, and the next call tries again.
	 */
	public String getPageData(int pageIndex) {
		if (!dataBufferList.get(pageIndex).isLoaded()) {
			dataBufferList.get(pageIndex).loadData();
		}

		advanceDataBuffer(pageIndex);
		
		return dataBufferList.get(pageIndex).getData();
	}

	private boolean loadingData() {
		final int currentPageIndex = getCurrentPage();
		loadingData(currentPageIndex);

		// Neighbours load off the calling thread; DataBuffer.loadData is synchronized and rechecks
		// isLoaded, so a page requested here and in the foreground is read only once.
		new Thread() {
			@Override
			public void run() {
				loadingDataAfter(currentPageIndex);
				loadingDataBefore(currentPageIndex);
			}
		}.start();

		return false;
	}

	private void advanceDataBuffer(final int currentPageIndex) {
		loadingData(currentPageIndex);

		new Thread() {
			@Override
			public void run() {
				loadingDataAfter(currentPageIndex);
				loadingDataBefore(currentPageIndex);
			}
		}.start();
	}

	private boolean isNeeLoadData() {
		return isNeedLoadData(getCurrentPage())
				|| isNeedLoadDataAfter(getCurrentPage())
				|| isNeedLoadDataBefore(getCurrentPage());
	}

	private boolean isNeedLoadData(int currentIndex) {
		boolean rs = false;

		rs = !getDataBufferList().get(currentIndex).isLoaded();

		return rs;
	}

	private void loadingData(final int loadIndex) {
		if (!getDataBufferList().get(loadIndex).isLoaded()) {
			getDataBufferList().get(loadIndex).loadData();
		}
	}

	// 是否需要加载后面的数据（不包括自己）
	private boolean isNeedLoadDataAfter(int currentIndex) {
		boolean rs = false;
		int bufferCount = CACHESIZE;
		int sumCount = getDataBufferList().size();
		// At the last index the loop starts past the end and checks nothing.
		if (currentIndex <= sumCount && currentIndex >= 0) {
			for (int i = currentIndex + 1; i < sumCount && bufferCount > 0; i++, bufferCount--) {
				if (isNeedLoadData(i)) {
					rs = true;
					break;
				}
			}
		}

		return rs;
	}

	private void loadingDataAfter(int currentIndex) {
		int bufferCount = CACHESIZE;
		int sumCount = getDataBufferList().size();
		if (currentIndex <= sumCount && currentIndex >= 0) {
			for (int i = currentIndex + 1; i < sumCount && bufferCount > 0; i++, bufferCount--) {
				if (isNeedLoadData(i)) {
					loadingData(i);
				}
			}
		}
	}

	// 是否需要加载前面的数据（不包括自己）
	private boolean isNeedLoadDataBefore(int currentIndex) {
		boolean rs = false;
		int bufferCount = CACHESIZE;
		int sumCount = getDataBufferList().size();
		// Index 0 is skipped since no page precedes it.
		if (currentIndex > 0 && currentIndex < sumCount) {
			for (int i = currentIndex - 1; i >= 0 && bufferCount > 0; i--, bufferCount--) {
				if (isNeedLoadData(i)) {
					rs = true;
					break;
				}
			}
		}

		return rs;
	}

	private void loadingDataBefore(int currentIndex) {

		int bufferCount = CACHESIZE;
		int sumCount = getDataBufferList().size();
		if (currentIndex > 0 && currentIndex < sumCount) {
			for (int i = currentIndex - 1; i >= 0 && bufferCount > 0; i--, bufferCount--) {
				if (isNeedLoadData(i)) {
					loadingData(i);
				}
			}
		}
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		
		// Out-of-range indices are ignored silently. The listener runs before the field is
		// updated, so during the callback getCurrentPage still returns the old index.
		if (currentPage < 0 || currentPage >= getTotalPage()) {
			return;
		} else {
			if (this.currentPage != currentPage && getReadDataHelperListener() != null) {
				getReadDataHelperListener().onPageIndexChanged(currentPage);
			}
			
			this.currentPage = currentPage;
		}
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public ArrayList<DataBuffer> getDataBufferList() {
		return dataBufferList;
	}

	public void setDataBufferList(ArrayList<DataBuffer> dataBufferList) {
		this.dataBufferList = dataBufferList;
	}

	public class DataBuffer {
		private Page page;

		private boolean isLoaded;

		private String data;

		public DataBuffer(Page page) {
			this.page = page;
			isLoaded = false;
			data = null;
		}

		public String getData() {
			return data;
		}

		public void setData(String data) {
			this.data = data;
		}

		public Page getPage() {
			return page;
		}

		public void setPage(Page page) {
			this.page = page;
		}

		public boolean isLoaded() {
			return isLoaded;
		}

		public void setLoaded(boolean isLoaded) {
			this.isLoaded = isLoaded;
		}

		public synchronized void loadData() {
			if (!isLoaded) {
				try {
					// Shared across all buffers, so once the encoding is detected later pages
					// reuse it.
					if (codeType == null) {
						codeType = EncodingDetect.getJavaEncode(file);
					}

					data = FileDataPageUtil.readDataByPage(file, page, codeType);
					isLoaded = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
