/*
 * Wraps a device description with the encrypted-disk parameters and three protection flags, and
 * flattens all of it into a Parcel so it can be passed between Android components. The
 * device-specific getters branch on the device type. writeToParcel and CREATOR must write and read
 * the same fields in the same order.
 */
package com.dm.utils.android.storage.udisk;

import android.hardware.usb.UsbDevice;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 存储设备信息
 */
public class StorageInfo implements Parcelable {

	/**
	 * Must be non-null, because getType, getPath, isRemovable and writeToParcel dereference it
	 * without a check.
	 */
	private DevInfo mInfo=null;							//设备信息
	/**
	 * Stays null until setParam is called; when parcelled, a null value is marked by a 0 flag.
	 */
	private UDisk.DiskParam mDiskParam=null;					//加密盘信息
	private boolean mWrPro=false;					//写保护
	private boolean mRdPro=false;					//只读保护
	private boolean mRdTmpPro=false;					//只读临时保护	
	

	public StorageInfo(DevInfo info){
		mInfo=info;
		mWrPro=false;
		mRdPro=false;
		mRdTmpPro=false;
	}
	
	private StorageInfo(DevInfo info,UDisk.DiskParam diskParam,boolean wrPro,boolean rdPro,boolean rdTmpPro){
		mInfo=info;
		mDiskParam=diskParam;
		mWrPro=wrPro;
		mRdPro=rdPro;
		mRdTmpPro=rdTmpPro;
	}
	
    public DevInfo.DevType getType(){
    	return mInfo.getType();
    }  
      
    public String getPath(){
    	return mInfo.getVolume().getPath();
    }
    
    public boolean isRemovable(){
    	return mInfo.getVolume().isRemovable();
    }
    
    public UsbDevice getUsbDevcie(){
		// For any type other than USB this returns null instead of casting, so callers must check
		// the result.
		return mInfo.getType()!=DevInfo.DevType.DT_USB?null:((USBInfo)mInfo).getDevice();
    }
    
	public int getLun(){
		// Devices that are not USB report LUN 0.
		return mInfo.getType()!=DevInfo.DevType.DT_USB?0:((USBInfo)mInfo).getLun();
	}
	
	public void setParam(UDisk.DiskParam diskParam){
		mDiskParam=diskParam;
	}
	
	public UDisk.DiskParam getParam(){
		return mDiskParam;
	}
	
	public void setPro(boolean wrPro,boolean rdPro){
		mWrPro=wrPro;
		mRdPro=rdPro;
		// Setting read protection also sets the temporary read flag to the same value; call
		// setRdTmpPro afterwards to make them differ.
		mRdTmpPro=rdPro;
	}
	
	public void setRdTmpPro(boolean rdPro){
		mRdTmpPro=rdPro;
	}
	
	public boolean wrPro(){
		return mWrPro;
	}
	
	public boolean rdPro(){
		return mRdPro;
	}
	
	public boolean rdTmpPro(){
		return mRdTmpPro;
	}
	
	public String toString(){
		return "StorageInfo[mInfo="+mInfo+",mDiskParam="+(mDiskParam==null?"null":mDiskParam)+
				",mWrPro="+mWrPro+",mRdPro="+mRdPro+",mRdTmpPro="+mRdTmpPro+"]";
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// The type ordinal is written first so the creator can pick the matching subclass creator
		// before reading the device fields.
		dest.writeInt(mInfo.getType().ordinal());
		mInfo.writeToParcel(dest, flags);
		dest.writeInt(mDiskParam==null?0:1);
		if(mDiskParam!=null){
			mDiskParam.writeToParcel(dest, flags);
		}
		dest.writeInt(mWrPro?1:0);
		dest.writeInt(mRdPro?1:0);
		dest.writeInt(mRdTmpPro?1:0);
	}
	
	public static final Parcelable.Creator<StorageInfo> CREATOR = new Parcelable.Creator<StorageInfo>() {

		public StorageInfo createFromParcel(Parcel in) {
			DevInfo info=null;
			// Reading must mirror writeToParcel exactly; a type other than USB or MMC falls back
			// to the base DevInfo creator.
			switch(DevInfo.DevType.values()[in.readInt()]){
			case DT_USB:
				info=USBInfo.CREATOR.createFromParcel(in);
				break;
    		case DT_MMC:
    			info=MMCInfo.CREATOR.createFromParcel(in);
    			break;
    		default:
                info = DevInfo.CREATOR.createFromParcel(in);
                break;	
			}

			UDisk.DiskParam diskParam=null;
			if(in.readInt()==1){
				diskParam=UDisk.DiskParam.CREATOR.createFromParcel(in);
			}
			boolean wrPro=(in.readInt()!=0);
			boolean rdPro=(in.readInt()!=0);
			boolean rdTmpPro=(in.readInt()!=0);
			
			return new StorageInfo(info,diskParam,wrPro,rdPro,rdTmpPro);
		}

		public StorageInfo[] newArray(int size) {
			return new StorageInfo[size];
		}

    };

}
