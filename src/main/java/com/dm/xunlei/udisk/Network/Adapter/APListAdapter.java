/*
 * Builds one list row per access point for a Wi-Fi picker, marks the row matching the remote
 * device's current connection, and picks a signal icon from the AP's encryption and strength. The
 * AP list and the remote AP come in through the constructor. setMlist swaps the list that
 * getCount, getItem and getView all read. Each getView call inflates a fresh row and fills it from
 * the AP at that position.
 */
package com.dm.xunlei.udisk.Network.Adapter;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.NetWork.airdevice.WebSetting.datastructures.AP;
import com.dm.NetWork.airdevice.WebSetting.datastructures.RemoteAP;
import com.dm.xunlei.udisk.wificonnect.R;

import java.util.List;

public class APListAdapter extends BaseAdapter {
	
	
	/**
	 * Lock icons for signal levels 0 to 3, one per level that calculateSignalLevel is asked for
	 * below.
	 */
	private int[] ic_wifi_lock_signal = {
        R.drawable.dm_lib_wifi_ic_lock_signal_0,
        R.drawable.dm_lib_wifi_ic_lock_signal_1,
        R.drawable.dm_lib_wifi_ic_lock_signal_2,
        R.drawable.dm_lib_wifi_ic_lock_signal_3,
	};
	private int[] ic_wifi_signal = {
		R.drawable.dm_lib_wifi_ic_signal_0,
		R.drawable.dm_lib_wifi_ic_signal_1,
		R.drawable.dm_lib_wifi_ic_signal_2,
		R.drawable.dm_lib_wifi_ic_signal_3
	};
	static class ViewHolder {
		TextView wifi_switch_listadapter_name;
		TextView wifi_switch_listadapter_summary;
		ImageView wifi_switch_listadapter_info;
		ImageView iv_connected;
	}  
	LayoutInflater li_listfileShow; 
	private Context mcontext;
	private List<AP> mlist;
	private RemoteAP mRemoteAP;
	/**
	 * Points at one of the two icon arrays and is chosen again for every row in getView.
	 */
	private int[] wifi_signal;
	public APListAdapter(Context context,List<AP> filelist,RemoteAP rAP){		
		mcontext=context;		
		mlist=filelist;
		mRemoteAP=rAP;
		li_listfileShow=LayoutInflater.from(context);
	}
	public List<AP> getMlist() {
		return mlist;
	}
	public void setMlist(List<AP> mlist) {
		this.mlist = mlist;
	}
	@Override
	public int getCount() {
		// A null list shows as an empty list instead of throwing.
		return mlist!=null?mlist.size():0;
	}
	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mholder=new ViewHolder();
		convertView=li_listfileShow.inflate(R.layout.dm_lib_wifi_list_adapter_item, null);
		mholder.wifi_switch_listadapter_name=(TextView)convertView.findViewById(R.id.wifi_switch_listadapter_name);
		mholder.wifi_switch_listadapter_summary=(TextView)convertView.findViewById(R.id.wifi_switch_listadapter_summary);
		mholder.wifi_switch_listadapter_info=(ImageView)convertView.findViewById(R.id.wifi_switch_listadapter_info);
		mholder.iv_connected=(ImageView)convertView.findViewById(R.id.iv_connected);
		
		// Rows are filled by position, so position must stay below mlist.size() as reported by
		// getCount.
		AP mAPListData=mlist.get(position);
		mholder.wifi_switch_listadapter_name.setText(mAPListData.name);
		// connected when the remote AP matches by MAC, or by SSID if it has no MAC
		if(mRemoteAP !=null && mRemoteAP.status!=null && mRemoteAP.status.equals("0")&& 
				(((mRemoteAP.mac==null ||mRemoteAP.mac.equals("")) && mRemoteAP.ssid.equals(mAPListData.name)) || 
				(mRemoteAP.mac!=null && !mRemoteAP.mac.equals("") && mRemoteAP.mac.equals(mAPListData.mac)))){
			// Reached only when the remote status is "0" and the match above holds; for example, a
			// remote AP with an empty mac and an ssid equal to this row's name lands here.
			mholder.iv_connected.setVisibility(View.VISIBLE);
			mholder.wifi_switch_listadapter_summary.setText(R.string.DM_SetUI_Wifi_Connected);
			mholder.wifi_switch_listadapter_summary.setVisibility(View.VISIBLE);
		}else{
			// Record "1" marks a remembered AP; any other value hides the summary line.
			if(mAPListData.record.equals("1")){
				mholder.wifi_switch_listadapter_summary.setText(R.string.DM_SetUI_Wifi_Remembered);
			}else{
				mholder.wifi_switch_listadapter_summary.setVisibility(View.GONE);
			}
			mholder.iv_connected.setVisibility(View.INVISIBLE);
		}
		
		// Only the exact string "NONE" counts as an open network; any other encrypt value picks
		// the lock icons.
		if(mAPListData.encrypt.equals("NONE")){
			wifi_signal=ic_wifi_signal;
		}else{
			wifi_signal=ic_wifi_lock_signal;
		}
		// Starts at 0 so a non-numeric rssi, swallowed by the catch, shows the weakest icon.
		int lever=0;
		try{
			// Asking for 4 levels keeps the result in 0..3, inside both arrays; for example, rssi
			// "-100" gives 0 and "-50" gives 3.
			lever=WifiManager.calculateSignalLevel(Integer.parseInt(mAPListData.rssi), 4);
		}catch(Exception e){}
		mholder.wifi_switch_listadapter_info.setImageResource(wifi_signal[lever]);			
		return convertView;
	}

}
