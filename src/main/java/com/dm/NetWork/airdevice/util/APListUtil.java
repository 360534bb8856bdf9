package com.dm.NetWork.airdevice.util;

import android.net.wifi.ScanResult;

import com.dm.NetWork.airdevice.WebSetting.datastructures.AP;
import com.dm.NetWork.airdevice.WebSetting.datastructures.RemoteAP;

import java.util.ArrayList;
import java.util.List;

public class APListUtil
{
    /**
     * Check AP list data which has the same SSID, and then remain the one with
     * the most power
     * 
     * @param mAPListData
     */
    public static List<AP> checkAPListData(List<AP> mAPListData)
    {

	// Returns the same list it was given, pruned in place; a null list is returned as null.
	List<AP> mTemp = mAPListData;

	AP mAPTemp;

	for (int i = 0; mAPListData != null && (i < mAPListData.size()); i++)
	{

	    mAPTemp = mAPListData.get(i);
	    int k = i;

	    int j = i + 1;
	    while (j < mAPListData.size())
	    {
		if (mAPTemp.name.equals(mAPListData.get(j).name))
		{
		    // rssi is parsed as an integer, so a non-numeric value throws NumberFormatException;
		    // on a tie the later entry is kept.
		    if (Integer.parseInt(mAPTemp.rssi) > Integer.parseInt(mAPListData.get(j).rssi))
		    {
			mAPListData.remove(j);
		    } else
		    {
			mAPTemp = mAPListData.get(j);
			// Removing k shifts the kept entry, now held in mAPTemp, to j-1 and moves the next
			// candidate into j.
			mAPListData.remove(k);
			k = j - 1;
		    }
		    // after a removal the next element has shifted into index j
		    continue;
		}
		j++;
	    }
	    if (k != i)
	    {
		i--;
	    }
	}
	return mTemp;
    }

    /**
     * Sort the AP list
     * 
     * @param listAP
     * @param remoteAp
     */
    public static List<AP> getSequenceAPList(List<AP> listAP, RemoteAP remoteAp)
    {

	List<AP> mListAP = new ArrayList<AP>();

	if (remoteAp != null)
	{
	    // With status "0", the AP whose MAC matches the remote one gives its rssi to remoteAp and
	    // is left out of the result.
	    if (remoteAp.status.equals("0"))
	    {
		AP mAPTemp;

		for (int i = 0; i < listAP.size(); i++)
		{
		    mAPTemp = listAP.get(i);

		    if (remoteAp.mac.equalsIgnoreCase(mAPTemp.mac))
		    {
			remoteAp.rssi = mAPTemp.rssi;
			listAP.remove(mAPTemp);
			break;
		    }
		}
	    }
	}

	// Selection sort by descending rssi that drains listAP, leaving the caller's list empty; ties
	// keep their original order. Example: -70, -40, -55 becomes -40, -55, -70.
	while (listAP.size() > 0)
	{
	    AP mAPTemp = listAP.get(0);

	    for (int j = 0; j < listAP.size(); j++)
	    {
		if (Integer.parseInt(mAPTemp.rssi) < Integer
			.parseInt(listAP.get(j).rssi))
		{
		    mAPTemp = listAP.get(j);
		}
	    }
	    mListAP.add(mAPTemp);
	    listAP.remove(mAPTemp);
	}

	return mListAP;
    }

    /**
     * Remove the AP which has no SSID
     * 
     * @param listAP
     */
    public static List<AP> removeBlankSsid(List<AP> listAP)
    {
	for (int i = 0; i < listAP.size(); i++)
	{
	    if (listAP.get(i).name.trim().equals(""))
	    {
		listAP.remove(i);
		// Step back so the element shifted into i is checked too; whitespace-only names count as
		// blank.
		i--;
	    }
	}
	return listAP;
    }
    
    public static List<ScanResult> removeWifiListBlankSsid(List<ScanResult> list)
    {
    	if (list == null)
	    return null;
        for (int i = 0; i < list.size(); i++)
        {
            if (list.get(i).SSID.trim().equals(""))
            {
		list.remove(i);
		i--;
            }
        }
        return list;
    }
}
