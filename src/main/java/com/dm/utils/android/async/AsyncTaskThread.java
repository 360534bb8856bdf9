package com.dm.utils.android.async;

/**
 * 异步线程：start()后在新线程中执行run()
 */
public abstract class AsyncTaskThread extends Thread {
}
