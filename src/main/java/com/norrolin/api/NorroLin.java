/*
 * Exposes one shared entry point that forwards scan control and listener registration to a
 * NorroLinImpl built on first use. init must run first, because getImpl hands the stored Context
 * to that constructor. destroy then clears the reference, so a later call builds a fresh instance.
 */
package com.norrolin.api;

import android.content.Context;

public class NorroLin {

	private static NorroLin instance = new NorroLin();
	private IDMAutoDiscovery mDMAirplayDiscovery;
	private Context mContext;
	private AutoDiscoveryType mAutoDiscoveryType = AutoDiscoveryType.AIRPLAY;

	public static NorroLin getInstance() {
		return instance;
	}

	private IDMAutoDiscovery getImpl() {
		IDMAutoDiscovery service = null;
		// Only AIRPLAY has a case here; the type field starts as AIRPLAY and nothing in this class
		// changes it.
		switch (mAutoDiscoveryType) {
		case AIRPLAY:
			if (mDMAirplayDiscovery==null) {
				mDMAirplayDiscovery = new NorroLinImpl(mContext);
			}
			service = mDMAirplayDiscovery;
			break;
		}

		return service;
	}

	public void init(Context context) {
		mContext = context;
		getImpl();
	}

	public void startScan() {
		getImpl().startScan();
	}

	public void stopScan() {
		getImpl().stopScan();
	}

	public void destroy() {
		getImpl().destroy();
		reset();
	}

	private void reset() {
		switch (mAutoDiscoveryType) {
		case AIRPLAY:
			mDMAirplayDiscovery = null;
			break;
		}
	}

	public void setNorroLinListener(IDMAutoDiscovery.NorroLinListener listener) {
		getImpl().setNorroLinListener(listener);
	}

	private enum AutoDiscoveryType {
		AIRPLAY, DLNA
	}

}
