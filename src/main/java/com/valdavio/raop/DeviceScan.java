/*
 * Discovers network speakers through zeroconf and keeps a list of them for selection. The
 * constructor starts a jmdns zeroconf context bound to the Wi-Fi address and a Finder-backed
 * context, each given this object as their ServicesManager. Every context passed to
 * addServiceContext is recorded, but only SpeakerImpl ones become DeviceInfo entries. Each add or
 * remove is mirrored into DeviceSelect and reported to the optional listener. destroy stops the
 * Finder and clears the recorded address.
 */
package com.valdavio.raop;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;

import com.valdavio.raop.core.PropertyManager;
import com.valdavio.raop.core.ServiceContextImpl;
import com.valdavio.raop.core.ServicesManager;
import com.valdavio.raop.speaker.airport.Finder;
import com.valdavio.raop.speaker.airport.SpeakerImpl;
import com.valdavio.raop.zeroconf.ZeroConfFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceScan implements ServicesManager {

	private final static String TAG = "DeviceScan";
	private OnDeviceUpdateListener mOnDeviceUpdateListener;

	public interface OnDeviceUpdateListener {
		/**
		 * Receives the live deviceList itself, not a copy. DeviceScan ignores the returned
		 * boolean.
		 */
		public boolean onDeviceUpdate(ArrayList<DeviceInfo> mDeviceInfoList);

	}

	private DeviceSelect mDeviceSelect;
	private ArrayList<DeviceInfo> deviceList;

	/**
	 * A copy-on-write list, so an iterator from getServices is a snapshot that later adds and
	 * removes do not disturb.
	 */
	private List<ServiceContextImpl> contexts;
	private PropertyManager pm;
	private static final String HOST_NAME = "tsthostname";

	Context mContext;

	public DeviceScan(Context context) {
		mContext = context;
		mDeviceSelect = new DeviceSelect(context);
		deviceList = new ArrayList<DeviceInfo>();
		startDeviceDiscovery();
	}

	/**
	 * contexts and pm must exist before either addServiceContext call, and the IP is read first
	 * because it becomes the zeroconf bind address.
	 */
	private void startDeviceDiscovery() {
		contexts = new CopyOnWriteArrayList<ServiceContextImpl>();// 创建Zeroconf
																	// 设备/服务地址缓存容器
		pm = new PropertyManager();// 命令管理器模块初始化
		pm.init();// 命令管理器
		mCurIPAddr = getLocalIpAddress(mContext); // 获取本地IP地址

		ServiceContextImpl sczcf = new ServiceContextImpl(new ZeroConfFactory(), "zeroconffactory", pm, this);// 创建Zeroconf，也就是广播模块，mCurIPAddr广播本地IP地址
		sczcf.putProperty("implementation", "jmdns");
		sczcf.putProperty("bind", mCurIPAddr);
		sczcf.putProperty("hostname", HOST_NAME);
		addServiceContext(sczcf);
		sczcf.start();

		// scan devices search
		mFinder = new Finder();
		ServiceContextImpl scaf = new ServiceContextImpl(mFinder, "airportfactory", pm, this);// airport
																								// device
																								// scan
		addServiceContext(scaf);
		scaf.start();
	}

	/**
	 * Each context is stored, even when building its DeviceInfo later throws. A name such as
	 * "speaker.airport.Kitchen" is shown as "Kitchen".
	 */
	@Override
	public void addServiceContext(ServiceContextImpl context) {
		contexts.add(context);
		if (context.getService() instanceof SpeakerImpl) {

			String airportName = context.getProperty("name").replace("speaker.airport.", "");
			String airportAddress = context.getProperty("host");
			String airportPort = context.getProperty("port");
			String airportUid = context.getProperty("uid");
			String ssid = context.getProperty("ssid");
			String sport = context.getProperty("sport");
			String mac = context.getProperty("mac");
			Log.i(TAG, "addServiceContext airportName = " + airportName);
			Log.i(TAG, "addServiceContext airportAddress = " + airportAddress);
			Log.i(TAG, "addServiceContext airportPort = " + airportPort);
			Log.i(TAG, "addServiceContext airportUid = " + airportUid);
			Log.i(TAG, "addServiceContext airportssid = " + ssid);
			Log.i(TAG, "addServiceContext airportmac = " + mac);
			// The port goes through Integer.parseInt, so a missing or non-numeric port throws
			// NumberFormatException and no device is added.
			DeviceInfo mDeviceInfo = new DeviceInfo(airportName, airportAddress, ssid, sport, mac, Integer.parseInt(airportPort),
					airportUid);
			deviceList.add(mDeviceInfo);
			// DeviceSelect rebuilds its own copy with the local entry in front and re-resolves the
			// current selection, which also broadcasts a device change.
			mDeviceSelect.setDeviceList(deviceList);
			if (mOnDeviceUpdateListener != null) {
				mOnDeviceUpdateListener.onDeviceUpdate(deviceList);
			}
		}
	}

	private Finder mFinder;

	@Override
	public void removeServiceContext(ServiceContextImpl context) {
		System.out.println("remove addServiceContext airportName = ");
		if (context.getService() instanceof SpeakerImpl) {
			String airportAddress = context.getProperty("host");
			for (int i = 0; i < deviceList.size(); i++) {
				if (deviceList.get(i).ipAddr.equals(airportAddress)) {
					Log.i(TAG, " remove addServiceContext airportAddress = " + airportAddress);
					deviceList.remove(i);
					mDeviceSelect.setDeviceList(deviceList);
					if (mOnDeviceUpdateListener != null) {
						mOnDeviceUpdateListener.onDeviceUpdate(deviceList);
					}
					break;
				}
			}
		}
		contexts.remove(context);// List中移除此服务
		pm.remove(context.getProperty("name"));// PropertyManager中移除此服务
	}

	public void destroy() {
		mFinder.destroy();
		mCurIPAddr = null;
	}

	/**
	 * Read by DeviceScanService to notice when the Wi-Fi address has changed since this scanner
	 * was bound.
	 */
	public String mCurIPAddr;

	@Override
	public Iterator<ServiceContextImpl> getServices() {
		return contexts.iterator();
	}

	public String getLocalIpAddress(Context ctx) {
		String ipAddress = null;
		try {
			WifiManager wifi_service = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
			DhcpInfo dhcpInfo = wifi_service.getDhcpInfo();
			wifi_service.getConnectionInfo();

			ipAddress = Formatter.formatIpAddress(dhcpInfo.ipAddress);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ipAddress;
	}

	public DeviceSelect getDeviceSelect() {
		return mDeviceSelect;
	}

	public void setOnDeviceUpdateListener(OnDeviceUpdateListener mOnDeviceUpdateListener) {
		this.mOnDeviceUpdateListener = mOnDeviceUpdateListener;
	}

}
