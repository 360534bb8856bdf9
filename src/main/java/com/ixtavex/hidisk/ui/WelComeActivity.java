/*
 * Splash screen that asks for fine location permission as soon as it is created. If the permission
 * is granted, it waits two seconds on a Handler, then starts MainActivityFragment and finishes
 * itself; if it is refused, it only shows a short toast. The back key is consumed so the screen
 * cannot be left during the wait, and onDestroy clears pending Handler work so the delayed start
 * cannot fire after the activity is gone.
 */
package com.ixtavex.hidisk.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Toast;

import com.dm.hidisk.R;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.functions.Action1;

public class WelComeActivity extends Activity {
    private Context mContext;
    private Handler mHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        mHandler = new Handler();
        mContext = this;

        // The permission result arrives in a callback; after a refusal the activity stays open,
        // and nothing here asks again.
        new RxPermissions(this)
                .request(Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean){
                            // Both mHandler and mContext are set before this request, so the
                            // callback can use them however soon it runs.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent mIntent = new Intent(mContext, MainActivityFragment.class);
                                    mContext.startActivity(mIntent);
                                    WelComeActivity.this.finish();
                                }
                            },2000);
                        }
                        else {
                            Toast.makeText(WelComeActivity.this,"no",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Returning true marks the back press as handled, so the activity is not closed by
                // it; every other key goes to the default handling.
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending runnable and message, including the two-second start
        // of the main screen.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
