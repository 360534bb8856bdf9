package com.norvinia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

import com.norvinia.dao.ReadDataHelper;

/**
 * The reader's page: shows the page its ReadDataHelper serves, and turns the page itself on a
 * horizontal fling (left: next, right: previous), telling the helper's listener.
 */
public class NorviNiaView extends TextView implements GestureDetector.OnGestureListener {
	private ReadDataHelper readDataHelper;
	private ReadDataHelper.ReadDataHelperListener readDataHelperListener;

	public NorviNiaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setReadDataHelper(ReadDataHelper readDataHelper) {
		this.readDataHelper = readDataHelper;
		readDataHelper.setReadDataHelperListener(readDataHelperListener);
	}

	public void setReadDataHelperListener(ReadDataHelper.ReadDataHelperListener listener) {
		this.readDataHelperListener = listener;
		if (readDataHelper != null) {
			readDataHelper.setReadDataHelperListener(listener);
		}
	}

	/**
	 * Shows the page at index (0-based); an index out of range leaves the current page shown.
	 */
	public void seekToPage(int index) {
		if (readDataHelper == null) {
			return;
		}
		readDataHelper.setCurrentPage(index);
		scrollTo(0, 0);
		setText(readDataHelper.getCurrentPageData());
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null || readDataHelper == null) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		if (dx < -100) {
			seekToPage(readDataHelper.getCurrentPage() + 1);
		} else if (dx > 100) {
			seekToPage(readDataHelper.getCurrentPage() - 1);
		}
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}
}
