/*
 * Renders scanned Wi-Fi networks, already wrapped as WifiAPData, as list rows that show the SSID,
 * the connected or remembered state and a signal icon. The list arrives through the constructor or
 * setMlist, or setListData rebuilds it from raw ScanResults through WiFiUtils using the stored
 * context. getView inflates a new row for each position and reads its content only through
 * WifiAPData accessors.
 */
package com.dm.xunlei.udisk.Network.Adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.NetWork.WiFi.Utils.WiFiUtils;
import com.dm.NetWork.WiFi.VO.WifiAPData;
import com.dm.xunlei.udisk.wificonnect.R;

import java.util.List;

public class AirDeviceListAdapter extends BaseAdapter {
	
	/**
	 * Three lock icons starting at strength 1, so index 0 here is the level-1 drawable.
	 */
	private int[] ic_wifi_lock_signal = {
        R.drawable.dm_lib_wifi_ic_lock_signal_1,
        R.drawable.dm_lib_wifi_ic_lock_signal_2,
        R.drawable.dm_lib_wifi_ic_lock_signal_3,
	};
	private int[] ic_wifi_signal = {
		R.drawable.dm_lib_wifi_ic_signal_1,
		R.drawable.dm_lib_wifi_ic_signal_2,
		R.drawable.dm_lib_wifi_ic_signal_3
	};
	static class ViewHolder {
		TextView wifi_switch_listadapter_name;
		TextView wifi_switch_listadapter_summary;
		ImageView iv_connected;
		ImageView wifi_switch_listadapter_info;
	}  
	LayoutInflater li_listfileShow; 
	private Context mcontext;
	/**
	 * Set per row to the lock or the plain array, depending on getSecurity.
	 */
	private int[] wifi_signal;
	private List<WifiAPData> mlist;
	public AirDeviceListAdapter(Context context,List<WifiAPData> list){		
		mcontext=context;		
		mlist=list;
		li_listfileShow=LayoutInflater.from(context);
	}
	public List<WifiAPData> getMlist() {
		return mlist;
	}
	public void setMlist(List<WifiAPData> mlist) {
		this.mlist = mlist;
	}
	public void setListData(List<ScanResult> filelist){
		// Replaces the whole list with WiFiUtils' conversion of the scan results; the true flag is
		// passed through unchanged.
		mlist=WiFiUtils.getWifiListData(mcontext, filelist, true);
	}
	@Override
	public int getCount() {
		return mlist!=null?mlist.size():0;
	}
	@Override
	public WifiAPData getItem(int position) {
		return mlist.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mholder=new ViewHolder();
		convertView=li_listfileShow.inflate(R.layout.dm_lib_wifi_list_adapter_item, null);
		mholder.wifi_switch_listadapter_name=(TextView)convertView.findViewById(R.id.wifi_switch_listadapter_name);
		mholder.iv_connected=(ImageView)convertView.findViewById(R.id.iv_connected);
		mholder.wifi_switch_listadapter_summary=(TextView)convertView.findViewById(R.id.wifi_switch_listadapter_summary);
		mholder.wifi_switch_listadapter_info=(ImageView)convertView.findViewById(R.id.wifi_switch_listadapter_info);
		
		WifiAPData mWifiAPData=mlist.get(position);
		mholder.wifi_switch_listadapter_name.setText(mWifiAPData.getSSID());		
		// The BSSID is only a default: the branches below either overwrite this text or hide the
		// summary.
		mholder.wifi_switch_listadapter_summary.setText(mWifiAPData.getScanResult().BSSID);
		if(mWifiAPData.getConnected()){
			mholder.wifi_switch_listadapter_summary.setText(R.string.DM_SetUI_Wifi_Connected);
			// Connected rows show the name in the list-head colour, with the tick and the
			// connected summary made visible.
			mholder.wifi_switch_listadapter_name.setTextColor(mcontext.getResources().getColor(R.color.dm_lib_wifi_listview_head_color));
			mholder.iv_connected.setVisibility(View.VISIBLE);
			mholder.wifi_switch_listadapter_summary.setVisibility(View.VISIBLE);
		}else{
			mholder.wifi_switch_listadapter_name.setTextColor(mcontext.getResources().getColor(R.color.dm_lib_wifi_setting_textview_color));
			mholder.iv_connected.setVisibility(View.INVISIBLE);
			// Remembered but unconnected rows show the remembered text; all other rows hide the
			// summary.
			if(mWifiAPData.getRemember()){
				mholder.wifi_switch_listadapter_summary.setText(R.string.DM_SetUI_Wifi_Remembered);
				mholder.wifi_switch_listadapter_summary.setVisibility(View.VISIBLE);
			}else{
				mholder.wifi_switch_listadapter_summary.setVisibility(View.GONE);
			}
		}
		if(mWifiAPData.getSecurity()){
			wifi_signal=ic_wifi_lock_signal;
		}else{
			wifi_signal=ic_wifi_signal;
		}
		// The icon arrays hold three entries, indexes 0 to 2, so level 3 is clamped to 2; for
		// example, level 3 shows the signal_3 drawable and level 0 shows signal_1.
		int level=mWifiAPData.getLevel();
		if(level==3){
			level=2;//强制显示两格
		}
		mholder.wifi_switch_listadapter_info.setImageResource(wifi_signal[level]);			
		return convertView;
	}

}
