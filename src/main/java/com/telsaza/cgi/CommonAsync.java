/*
 * Runs a CommonAsync.Runnable job on an AsyncTask worker thread and hands its result to a
 * CommonAsyncListener on the main thread: a non-null result goes to onResult, and null goes to
 * onError. Runnable here is the nested abstract class, whose run returns a value, not
 * java.lang.Runnable.
 */
package com.telsaza.cgi;

import android.R;
import android.os.AsyncTask;

public class CommonAsync  extends AsyncTask<String,R.integer,Object>{
    public interface CommonAsyncListener {
        void onError();

        void onResult(Object object);

        void onDestory();
    }

    private Runnable mRunnable;

    private CommonAsyncListener mCommonAsyncListener;


    public CommonAsync(Runnable Runnable, CommonAsyncListener CommonAsyncListener) {

        this.mRunnable = Runnable;
        this.mCommonAsyncListener = CommonAsyncListener;
    }

    @Override
    protected Object doInBackground(String... params) {
        Object obect = null;
        Runnable runnable = mRunnable;
        if (null != runnable) {
            // handleReserve runs right after run on the worker thread and receives the reserve
            // field, which a subclass may set during run.
            obect = runnable.run();
            runnable.handleReserve(runnable.reserve);
        }
        return obect;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

    }

    @Override
    protected void onPostExecute(Object object) {
        super.onPostExecute(object);
        if(null != mCommonAsyncListener){
            if(null != object){
                mCommonAsyncListener.onResult(object);
            }else{
                mCommonAsyncListener.onError();
            }
        }
    }


    /**
     * 销毁的时候调用
     */
    public void destory(){
        // Only a running task is stopped: the job's stop is called first, then cancel(true), after
        // which AsyncTask calls onCancelled instead of onPostExecute.
        if(getStatus().equals(Status.RUNNING)){
            if (null != mRunnable) {
                mRunnable.stop();
                mRunnable = null;
            }
            this.cancel(true);
        }
    }
    /**
     * 自定义基本辅助类
     */
    abstract static public class Runnable {
        protected Object reserve;
        public abstract Object run();
        public abstract void stop();
        protected void  handleReserve(Object reserve){

        }
    }
}
