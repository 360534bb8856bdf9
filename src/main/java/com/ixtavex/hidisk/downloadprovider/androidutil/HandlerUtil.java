package com.ixtavex.hidisk.downloadprovider.androidutil;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Message ids that never collide, and a main-thread Handler that passes its messages to a
 * listener.
 */
public class HandlerUtil {
	/**
	 * Ids start above the small numbers callers use as their own codes (0..3 are the file
	 * operations' results) and never reach 5001/5002.
	 */
	private static final AtomicInteger sNextId = new AtomicInteger(10000);

	public static int generateId() {
		return sNextId.incrementAndGet();
	}

	public interface MessageListener {
		void handleMessage(Message msg);
	}

	public static class StaticHandler extends Handler {
		private final MessageListener mListener;

		public StaticHandler(MessageListener listener) {
			super(Looper.getMainLooper());
			mListener = listener;
		}

		@Override
		public void handleMessage(Message msg) {
			if (mListener != null) {
				mListener.handleMessage(msg);
			}
		}
	}
}
