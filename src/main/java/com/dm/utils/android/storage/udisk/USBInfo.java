/*
 * Describes a USB mass-storage device behind a block device path, adding LUN, vendor and product
 * IDs, product, manufacturer and serial strings and the matching UsbDevice to the DevInfo base.
 * The context constructor climbs from the device path to the USB device's sysfs directory and
 * reads its attribute files through getLine. It then looks up the UsbDevice through the uevent
 * DEVNAME and parses the LUN from the stored path. Parcelling writes the base fields first and
 * then its own fields, and CREATOR must read them back in exactly that order.
 */
package com.dm.utils.android.storage.udisk;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class USBInfo extends DevInfo implements Parcelable {
  /**
   * Reads the base DevInfo fields first, then the USB fields in the order writeToParcel wrote
   * them; the int before the device is a presence flag, and 1 means a UsbDevice follows.
   */
  public static final Parcelable.Creator<USBInfo> CREATOR = new Parcelable.Creator() {
    public USBInfo createFromParcel(Parcel in) {
      DevInfo info = DevInfo.CREATOR.createFromParcel(in);
      
      int lun = in.readInt();
      int vendorId = in.readInt();
      int productId = in.readInt();
      String product = in.readString();
      String manufacturer = in.readString();
      String serial = in.readString();

      UsbDevice device = null;
      if (in.readInt() == 1) {
        device = UsbDevice.CREATOR.createFromParcel(in);
      }
      return new USBInfo(info, lun, vendorId, productId, product, manufacturer, serial, device);
    }
    
    public USBInfo[] newArray(int size) {
      return new USBInfo[size];
    }
  };
  
  private int mLun;
  private int mVendorId;
  private int mProductId;
  private String mProduct;
  private String mManufacturer;
  private String mSerial;
  private UsbDevice mDevice;
  
  public USBInfo(Context context, DirectVolume volume, String devPath) {
    super(volume, devPath);
    
    // Partitions sit one directory level deeper than the whole disk
    File parentDir = new File(devPath+"/partition");
    
    int count = 6;
    if (parentDir.exists()) {
      count = 7;
    }
    
    // Each loop pass moves index back to the previous '/', so after count passes the prefix has
    // lost its last count components; e.g. with count 1, "/a/b/c" gives index 4 and searchPath
    // "/a/b".
    int index = devPath.length();
    for (int i = 0; i < count; i++) {
      index = devPath.lastIndexOf('/', index - 1);
    }
    
    String searchPath = devPath.substring(0, index);
    try {
      // idVendor and idProduct hold hex text, hence radix 16; a missing file makes getLine return
      // "0", so the ID becomes 0, and unparsable text also falls back to 0.
      this.mVendorId = Integer.parseInt(getLine(searchPath, "idVendor"), 16);
    } catch (NumberFormatException e) {
      this.mVendorId = 0;
    }
    try {
      this.mProductId = Integer.parseInt(getLine(searchPath, "idProduct"), 16);
    } catch (NumberFormatException e) {
      this.mProductId = 0;
    }
    // These strings become "0" when the attribute file is missing or empty.
    this.mProduct = getLine(searchPath, "product");
    this.mManufacturer = getLine(searchPath, "manufacturer");
    this.mSerial = getLine(searchPath, "serial");
    
    this.mDevice = findDevice(context, searchPath);
    this.mLun = 0;
    // The LUN is the text between the last ':' before "/block" and "/block" itself, e.g.
    // ".../0:0:0:2/block/sda" gives "2"; if either marker is missing or the text is not a number,
    // mLun stays 0.
    int start = this.mPath.lastIndexOf("/block");
    int end = -1;
    if (start != -1)
      end = this.mPath.lastIndexOf(':', start);
    if ((end != -1) && (start != -1)) {
      String lunString = this.mPath.substring(end + 1, start);
      try {
        this.mLun = Integer.parseInt(lunString);
      } catch (NumberFormatException e) {
        this.mLun = 0;
      }
    }
  }
  
  /**
   * Used by CREATOR to rebuild an instance from a parcel; the base fields are copied through the
   * DevInfo copy constructor.
   */
  public USBInfo(DevInfo info, int lun, int vendorId, int productId, String product, String manufacturer, String serial, UsbDevice device)
  {
    super(info);
    this.mLun = lun;
    this.mVendorId = vendorId;
    this.mProductId = productId;
    this.mProduct = product;
    this.mManufacturer = manufacturer;
    this.mSerial = serial;
    this.mDevice = device;
  }
  
  /**
   * Scans searchPath/uevent for the first DEVNAME= line with a non-empty value, prefixes it with
   * /dev/, and returns the attached device whose name equals it. Returns null when the file cannot
   * be read, has no such line, or no attached device matches.
   */
  private UsbDevice findDevice(Context context, String searchPath) {
    String info = null;
    
    try
    {
      FileReader fileReader = new FileReader(searchPath + "/uevent");
      BufferedReader bufferedReader = new BufferedReader(fileReader);
      
      while (true)
      {
        String line = bufferedReader.readLine();
        if (line == null) {
          break;
        }          
        if ((line.length() > 8) && (line.substring(0, 8).equals("DEVNAME="))) {
          info = "/dev/" + line.substring(8);
          break;
        }
      }
      bufferedReader.close();
    } catch (IOException e) {
      e.printStackTrace();
    }

    if (info != null) {
      // "usb" is the USB system service name, so this yields the UsbManager.
      UsbManager usbManager = (UsbManager)context.getSystemService("usb");
      for (UsbDevice device : usbManager.getDeviceList().values()) {
        if (device.getDeviceName().equals(info)) {
          return device;
        }
      }
      return null;
    }
    return null;
  }
  
  /**
   * Returns only the first line of parentPath/fileName, or "0" when the file cannot be opened or
   * is empty, so callers never receive null.
   */
  String getLine(String parentPath, String fileName) {
    String line = null;
    
    try {
      FileReader fileReader = new FileReader(parentPath + "/" + fileName);
      BufferedReader bufferedReader = new BufferedReader(fileReader);
      line = bufferedReader.readLine();
      bufferedReader.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    
    if (line == null) {
      line = "0";
    }
    return line;
  }
  
  public DevInfo.DevType getType() {
    return DevInfo.DevType.DT_USB;
  }
  
  public int getLun() {
    return this.mLun;
  }
  
  public int getVendorId() {
    return this.mVendorId;
  }
  
  public int getProductId() {
    return this.mProductId;
  }
  
  public String getProduct() {
    return this.mProduct;
  }
  
  public String getManufacturer() {
    return this.mManufacturer;
  }
  
  public String getSerial() {
    return this.mSerial;
  }
  
  public UsbDevice getDevice() {
    return this.mDevice;
  }
  
  public String toString() {
    return "USBInfo[mVolume=" + this.mVolume + ",mPath=" + this.mPath + ",mVendorId=" + this.mVendorId + ",mProductId=" + this.mProductId + ",mProduct=" + this.mProduct + ",mManufacturer=" + this.mManufacturer + ",mSerial=" + this.mSerial + ",mDevice=" + this.mDevice + "]";
  }
  
  public int describeContents() {
    return 0;
  }
  
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeInt(this.mLun);
    dest.writeInt(this.mVendorId);
    dest.writeInt(this.mProductId);
    dest.writeString(this.mProduct);
    dest.writeString(this.mManufacturer);
    dest.writeString(this.mSerial);
    // Presence flag that CREATOR reads to decide whether a UsbDevice follows.
    dest.writeInt(this.mDevice != null ? 1 : 0);

    if (this.mDevice != null)
      this.mDevice.writeToParcel(dest, flags);
  }
}
