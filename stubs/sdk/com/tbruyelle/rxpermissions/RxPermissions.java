/* Stand-in for the RxPermissions library (not served by any registry): asks the Activity for runtime permissions for real and emits the answer through rxjava 1. */
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import rx.Observable;
import rx.functions.Func0;
import rx.subjects.PublishSubject;

@SuppressWarnings("deprecation")
public class RxPermissions {
	private static final String FRAGMENT_TAG = "com.tbruyelle.rxpermissions.PermissionsFragment";
	private static final int REQUEST_CODE = 42;

	private final Activity mActivity;

	public RxPermissions(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Nothing is asked until subscription. Emits true when every permission is granted (at once if
	 * they already are, else after the system dialog answers), false otherwise, then completes.
	 */
	public Observable<Boolean> request(final String... permissions) {
		return Observable.defer(new Func0<Observable<Boolean>>() {
			@Override
			public Observable<Boolean> call() {
				if (allGranted(permissions)) {
					return Observable.just(true);
				}
				PublishSubject<Boolean> subject = PublishSubject.create();
				PermissionsFragment fragment = getFragment();
				fragment.mSubject = subject;
				fragment.requestPermissions(permissions, REQUEST_CODE);
				return subject;
			}
		});
	}

	private boolean allGranted(String[] permissions) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true; // granted at install time
		}
		for (String permission : permissions) {
			if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	private PermissionsFragment getFragment() {
		FragmentManager fm = mActivity.getFragmentManager();
		PermissionsFragment fragment = (PermissionsFragment) fm.findFragmentByTag(FRAGMENT_TAG);
		if (fragment == null) {
			fragment = new PermissionsFragment();
			fm.beginTransaction().add(fragment, FRAGMENT_TAG).commit();
			fm.executePendingTransactions();
		}
		return fragment;
	}

	/** Headless fragment: the framework hands it the answer to the request it made. */
	public static class PermissionsFragment extends Fragment {
		PublishSubject<Boolean> mSubject;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			if (requestCode != REQUEST_CODE || mSubject == null) {
				return;
			}
			// An empty result means the request was cancelled.
			boolean granted = grantResults.length > 0;
			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					granted = false;
				}
			}
			PublishSubject<Boolean> subject = mSubject;
			mSubject = null;
			subject.onNext(granted);
			subject.onCompleted();
		}
	}
}
