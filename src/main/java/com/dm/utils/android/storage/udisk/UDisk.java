/*
 * Talks to an encrypted removable disk over a raw USB bulk connection, sending vendor and SCSI
 * command blocks inside the mass-storage bulk-only framing. create finds the storage interface and
 * its bulk endpoints, then opens and claims them, and the instance holds that connection until
 * close. Login, parameter reads and protection changes each build a 16-byte command block and pass
 * it to Read or Write, which send the wrapper, move the data and check the status reply. DiskParam
 * and WR_PRO decode the 1024-byte parameter area and can be parcelled.
 */
package com.dm.utils.android.storage.udisk;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * 电子盘工具类
 * 支持设备：YS8231、DM8261、DM8233
 */
public class UDisk {
	
	/**
	 * DiskParam decodes this from one byte by ordinal, so the declaration order is the device's
	 * numbering. Reordering or inserting values would change every decoded type and every
	 * parcelled ordinal.
	 */
	public enum PartType {
	
		PT_P,		//0-	私有分区
		PT_PP,		//1-	私有加密分区
		PT_C,		//2-	公共分区
		PT_PC,		//3-	私有+公共
		PT_SC,		//4-	安全+公共
		PT_PSC,		//5-	私有+安全+公共
		PT_PPP,		//6-	私有加密只读+私有加密读写
		PT_PS,		//7-	私有+安全盘
		PT_PPC,		//8-	私有加密只读分区+私有加密读写+公共
	}

	/**
	 * 写保护信息
	 */
	public static class WR_PRO implements Parcelable {
		/**
		 * Holds one protection record decoded from 90 bytes of the parameter area; the arrays keep
		 * fixed lengths of 16, 16, 5, 5, 2 and 2.
		 */
		public boolean		mOTP;						
		public boolean		mProtect;					
		public byte[]	mSysCode;					
		public byte[]	mUserCode;					
		public int[]  	mWrProStart;			
		public int[]  	mWrProEnd;				
		public int[]  	mRdProStart;			
		public int[]  	mRdProEnd;				
		
		/**
		 * Used only by CREATOR, which fills every field itself.
		 */
		private WR_PRO(){
		}
		
		/**
		 * Layout from offset: bytes 0 and 1 are flags (true only when exactly 1), then two 16-byte
		 * codes at +2 and +18, then big-endian ints: five at +34, five at +54, two at +74 and two
		 * at +82, ending at +90. With offset 934 the record ends at byte 1023, the last byte of a
		 * 1024-byte buffer.
		 */
		public WR_PRO(byte[] data,int offset){
			mOTP=(data[offset]==1);
			mProtect=(data[offset+1]==1);
			mSysCode=new byte[16];
			System.arraycopy(data, offset+2, mSysCode, 0, 16);
			mUserCode=new byte[16];
			System.arraycopy(data, offset+18, mUserCode, 0, 16);
			mWrProStart=new int[5];
			arraycopy(data, offset+34, mWrProStart, 0, 20);
			mWrProEnd=new int[5];
			arraycopy(data, offset+54, mWrProEnd, 0, 20);
			mRdProStart=new int[2];
			arraycopy(data, offset+74, mRdProStart, 0, 8);
			mRdProEnd=new int[2];
			arraycopy(data, offset+82, mRdProEnd, 0, 8);
		}
		
		public String toString(){
			StringBuilder sb=new StringBuilder("WR_PRO[");
			sb.append("mOTP=").append(mOTP);
			sb.append(",mProtect=").append(mProtect);
			sb.append(",mSysCode=").append(mSysCode);
			sb.append(",mUserCode=").append(mUserCode);
			sb.append(",=mWrProStart").append(mWrProStart);
			sb.append(",mWrProEnd").append(mWrProEnd);
			sb.append(",mRdProStart=").append(mRdProStart);
			sb.append(",mRdProEnd=").append(mRdProEnd);
			sb.append("]");
			return sb.toString();					
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			// Booleans are written as ints and arrays with their lengths; CREATOR reads them back
			// in this order.
			dest.writeInt(mOTP?1:0);
			dest.writeInt(mProtect?1:0);
			dest.writeByteArray(mSysCode);
			dest.writeByteArray(mUserCode);
			dest.writeIntArray(mWrProStart);
			dest.writeIntArray(mWrProEnd);
			dest.writeIntArray(mRdProStart);
			dest.writeIntArray(mRdProEnd);
		}
		
		public static final Parcelable.Creator<WR_PRO> CREATOR = new Parcelable.Creator<WR_PRO>() {

			public WR_PRO createFromParcel(Parcel in) {
				// Each array is preallocated at the size the byte constructor uses, so the parcel
				// is expected to hold arrays of exactly these lengths.
				WR_PRO wrPro=new WR_PRO();
				wrPro.mOTP=(in.readInt()!=0);
				wrPro.mProtect=(in.readInt()!=0);
				wrPro.mSysCode=new byte[16];
				in.readByteArray(wrPro.mSysCode);
				wrPro.mUserCode=new byte[16];
				in.readByteArray(wrPro.mUserCode);
				wrPro.mWrProStart=new int[5];
				in.readIntArray(wrPro.mWrProStart);
				wrPro.mWrProEnd=new int[5];
				in.readIntArray(wrPro.mWrProEnd);
				wrPro.mRdProStart=new int[2];
				in.readIntArray(wrPro.mRdProStart);
				wrPro.mRdProEnd=new int[2];
				in.readIntArray(wrPro.mRdProEnd);
				return wrPro ;
			}

			public WR_PRO[] newArray(int size) {
				return new WR_PRO[size];
			}

        };
	}

	/**
	 * 加密盘信息
	 */
    public static class DiskParam implements Parcelable {
                               
    	private PartType 	mPartType;			//分区类型
    	private boolean 	mDiffDrive;			//自适应程序
    	private byte 	mSecurityDiskState;	//是否已登录
    	private WR_PRO  	mWrPro;				//写保护结构
    	
    	/**
    	 * Expects at least the 1024-byte parameter area: part type at byte 40, the mDiffDrive flag
    	 * at 385 (any nonzero is true), the login state at 390 and the protection record at 934.
    	 * If byte 40 matches no PartType ordinal, for instance 9, mPartType stays null.
    	 */
    	public DiskParam(byte[] data){    		
    		for(PartType pt:PartType.values()){
    			if(pt.ordinal()==data[40]){
    				mPartType=pt;
    			}
    		}
    		mDiffDrive=data[385]==0?false:true;
    		mSecurityDiskState=data[390];
    		mWrPro=new WR_PRO(data,934);
    	}
    	
    	private DiskParam(PartType partType,boolean diffDrive,byte securityDiskState,WR_PRO WrPro){    		    		
    		mPartType=partType;
    		mDiffDrive=diffDrive;
    		mSecurityDiskState=securityDiskState;
    		mWrPro=WrPro;
    	}

    	public PartType getPartType(){
    		return mPartType;
    	}
		
		public boolean isDiffDrive(){
			return mDiffDrive;
		}
		
		/**
		 * Only the exact value 1 counts as logged in; any other byte, including 2, reports false.
		 */
		public boolean isLogin(){
			return mSecurityDiskState==0x01;
		}
		
		public WR_PRO getWrPro(){
			return mWrPro;
		}	
		
		public String toString(){
			StringBuilder sb=new StringBuilder("DiskParam[");
			sb.append("mPartType=").append(mPartType.toString());
			sb.append(",mDiffDrive=").append(mDiffDrive);
			sb.append(",mSecurityDiskState=").append(mSecurityDiskState);
			sb.append(",mWrPro=").append(mWrPro.toString());
			sb.append("]");
			return sb.toString();					
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			// Order must match createFromParcel: type ordinal, flag as int, state byte, then the
			// protection record.
			dest.writeInt(mPartType.ordinal());
			dest.writeInt(mDiffDrive?1:0);
			dest.writeByte(mSecurityDiskState);
			mWrPro.writeToParcel(dest, flags);
		}
		
		public static final Parcelable.Creator<DiskParam> CREATOR = new Parcelable.Creator<DiskParam>() {

			public DiskParam createFromParcel(Parcel in) {
				PartType partType=PartType.values()[in.readInt()];
				boolean diffDrive=(in.readInt()!=0);
				byte securityDiskState=in.readByte();
				WR_PRO wrPro=WR_PRO.CREATOR.createFromParcel(in);
				return new DiskParam(partType,diffDrive,securityDiskState,wrPro) ;
			}

			public DiskParam[] newArray(int size) {
				return new DiskParam[size];
			}

        };
     }

	/**
	 * Set once by create; close releases it and sets it to null, after which the transfer methods
	 * must not be called.
	 */
	private UsbDeviceConnection connection;
    private UsbInterface intf;
    private UsbEndpoint epOut;
    private UsbEndpoint epIn;
    /**
     * Copied into every command wrapper so all commands address this logical unit.
     */
    private int mLun=0;
	/**
	 * Every command block built here is 16 bytes, zero except for the bytes each method sets.
	 */
	private static final int CDB_LENGTH = 16;
	
	private UDisk(UsbDeviceConnection c, UsbInterface i, UsbEndpoint out, UsbEndpoint in,int lun) {
        connection = c;
        intf = i;
        epOut = out;
        epIn = in;
        mLun=lun;
    }
	
	/**
	 * 打开设备
	 */
	public static UDisk create(Context context, UsbDevice device,int lun) {
		// Returns null at the first failed step: no mass-storage interface with subclass 0x06, no
		// bulk endpoint in one of the two directions, no connection, or a refused claim. Only the
		// first matching interface is used, and if it lists several bulk endpoints in one
		// direction the last one wins.
		UsbInterface intf = null;
        UsbEndpoint epOut = null;
        UsbEndpoint epIn = null;
        UsbDeviceConnection connection = null;
    	
		// 查找批量传输接口
		for(int i=0;i<device.getInterfaceCount();i++){
			UsbInterface tmp=device.getInterface(i);
			if((tmp.getInterfaceClass()==UsbConstants.USB_CLASS_MASS_STORAGE 
					&&tmp.getInterfaceSubclass()==0x06)){				
				intf=tmp;
				break;
			}
		}	
		if (intf == null) {
            return null;
        }

        // 查找输入输出端点
        for (int i = 0; i < intf.getEndpointCount(); i++) {
            UsbEndpoint ep = intf.getEndpoint(i);
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                    epOut=ep;
                } else {
                    epIn=ep;
                }
            }
        }     
		if(epOut==null||epIn==null){
			return null;
		}

        // 打开设备
        UsbManager manager = (UsbManager) context
                .getSystemService(Context.USB_SERVICE);
        connection = manager.openDevice(device);
		if(connection==null){
			return null;
		}
		// The claim is forced; if it fails, the connection just opened is closed so a null result
		// leaves nothing open.
		if(!connection.claimInterface(intf, true)){
			connection.close();
			return null;
		}
		
        return new UDisk(connection, intf, epOut, epIn, lun);
	}
	
	/**
	 * 关闭设备
	 */
	public void close() {
        // Calling close again does nothing, because the connection is set to null here.
        if (connection != null) {
            connection.releaseInterface(intf);
        	connection.close();
        	connection = null;
        }
	}

	/**
	 * 判断是否支持的电子盘
	 * @return true
	 *         false
	 */
	public boolean isDevice() {
		boolean bRet = false;
		
		// 获取设备信息36字节
		byte[] data=new byte[0x24];
		// Flag 0 asks for the 36-byte identity block; the check passes only when the text begins
		// with one of the three model names, so a name found later in the string does not count.
		int nLen = GetFirmwareInfo(0, data, data.length);
		if (nLen>0){
			// 检查设备信息
			String[] products={"YS8231","DM8261","DM8233"};
			String pid=new String(data);
			for(int i=0;i<products.length;i++){
				if(pid.indexOf(products[i])==0){
					bRet=true;
					break;
				}
			}
		}
		
		return bRet;
	}

	/**
	 * 获取电子盘信息
	 * @return DiskParam
	 */
	public DiskParam getDiskParam() {		
		// Returns null when the read fails or the first four bytes differ from the fixed header,
		// so callers can tell an unsupported device from a decoded one.
		DiskParam diskParam=null;
		
		// 获取参数区信息1024字节
		byte[] data=new byte[0x400];
		int nLen = GetFirmwareInfo(1, data, data.length);
		if (nLen>0 
				&& data[0]==(byte)0x8B
				&& data[1]==0x1C
				&& data[2]==(byte)0xDB
				&& data[3]==(byte)0xFA){
			// 检查设备信息
			diskParam=new DiskParam(data);
		}
		
		return diskParam;
	}
	/**
	 * 电子盘登录
	 * @param pwd：密码
	 * @return true
	 *         false
	 */
	public boolean login(String pwd){
		// 变量定义
		byte[] password=new byte[0x20];
        // Each char keeps only its low byte and the password is cut to 32 bytes; for "abc" the
        // buffer is 0x61 0x62 0x63 followed by 29 zeros. pwd must not be null, and all 32 bytes
        // are sent.
        Arrays.fill(password, (byte)0);
		char[] cart=pwd.toCharArray();
		for(int i=0;i<cart.length&&i<password.length;i++){
			password[i]=(byte)cart[i];
		}
		return SecDiskOpt(1, 0, password, 0x20);
	}
	
	/**
	 * 电子盘登出
	 * @return true
	 *         false
	 */
	public boolean logout(){
		// There is no data phase: Write returns 0, which equals the requested length 0, so success
		// depends only on the command and status transfers.
		return SecDiskOpt(2, 0, null, 0);
	}

	/** 
     * 获取写只读可读写标志
	 * @return boolean[3] = {写保护，只读保护，临时只读保护}
	 */ 
	public boolean[] getPro() {
		// Index 0 is write protection, 1 read protection and 2 temporary read protection. All
		// three stay false when the parameters cannot be read or the record's protect flag is off.
		boolean[] bRet = new boolean[3];	
		bRet[0] = bRet[1] = bRet[2] = false;
		
		// 获取参数区信息1024字节
		DiskParam diskParam=getDiskParam();
		if(diskParam!=null){
			// 检查写保护标志
			WR_PRO wrPro = diskParam.getWrPro();
			if (wrPro.mProtect)	{
				// 读取
				byte[] data=new byte[512];
				// Two status bytes are read into data; data[1] must be checked before ReadSectors
				// below overwrites the buffer.
				if(GetDiskOpt(0x0C, data, 2)){
					bRet[0]=true;
					// 读保护
					if (wrPro.mRdProStart[0] != 0xFFFFFFFF){
						bRet[1]=true;
						// 临时
						if (data[1]==0x00){
							bRet[2]=true;
						}
					}
					// 写保护：翻转扇区0的一个字节并写回，能写入则未写保护，然后恢复原值
					if (ReadSectors(0, data, 1)) {
						// The clone keeps sector 0 as read so it can be restored after the flipped
						// byte is written. Write protection is cleared only if the flipped byte
						// reads back and the restoring write also succeeds.
						byte[] orig=data.clone();
						byte fix=(byte)~data[0x1FD];
						data[0x1FD]=fix;
						if (WriteSectors(0, data, 1)) {
							boolean written=ReadSectors(0, data, 1) && data[0x1FD]==fix;
							if (WriteSectors(0, orig, 1) && written) {
								bRet[0]=false;
							}
						}
					}
				}
			}
		}	

		return bRet;
	}
	
	/**
	 * 解除写保护
	 * @return true
	 *         false
	 */
	public boolean removeWrPro(){
		// Runs three steps in order and stops at the first failure. First, command 0x0A with the
		// first ten bytes; then a 90-byte write at parameter offset 0x03A6 (934, where DiskParam
		// reads the protection record); then command 0x0B.
		boolean bRet=false;
		
		byte[] data=new byte[0x5A];
		data[0] = 0x01;
		data[1] = 0x01;
		if (SecDiskOpt(0x0A, 0, data, 0x0A)) {
			//写保护参数
			data[0] = 0x00;
			data[1] = 0x01;
			for(int nIndex=2;nIndex<data.length;nIndex++){
				data[nIndex] = (byte) 0xFF;
			}		
			// 生效
			if (SetDiskParam(0x03A6, data, data.length)) {	
				data[0] = 0x01;
				data[1] = 0x01;
				bRet = SecDiskOpt(0x0B, 0, data, 0x0A);
			}
		} 
		return bRet;
	}
	
	/**
	 * 解除读保护
	 * @return true
	 *         false
	 */
	public boolean removeRdPro(){
		// Sends the ten-byte block through command 0x0A with first byte 0; removeWrPro sends the
		// same command with first byte 1.
		byte[] data=new byte[10];
		data[0] = 0x00;
		data[1] = 0x01;			
		return SecDiskOpt(0x0A, 0, data, 0x0A);
	}
	
	/**
	 * 增加读保护
	 * @return true
	 *         false
	 */
	public boolean addRdPro(){
		// Has the same ten-byte shape as removeWrPro's last step: command 0x0B with the first two
		// bytes set to 1.
		byte[] data=new byte[10];
		data[0] = 0x01;
		data[1] = 0x01;			
		return SecDiskOpt(0x0B, 0, data, 0x0A);
	}
	
	/**
	 * 按大端字节序把字节数组转换为整型数组
	 */
	public static void arraycopy(byte[] src, int srcPos, int[] dest,
			int destPos, int length) {
		// length counts bytes, so length/4 ints are filled and a remainder of 1 to 3 bytes is
		// ignored. Bytes 00 00 01 02 give 258, and FF FF FF FF give -1.
		for (int i = 0; i < length / 4; i++) {
			dest[destPos + i] = (src[i * 4 + srcPos] & 0xFF) << 24;
			dest[destPos + i] |= (src[i * 4 + srcPos + 1] & 0xFF) << 16;
			dest[destPos + i] |= (src[i * 4 + srcPos + 2] & 0xFF) << 8;
			dest[destPos + i] |= (src[i * 4 + srcPos + 3] & 0xFF);
		}
	}
	
	/**
	 * 获取设备信息
	 * @param nFlg: 参数
	 * @param pData: 输出数据
	 * @param nLen: 数据长度 : 单位 byte
	 * @return -1 失败
	 *            其他 读取数据长度
	 */
	public int GetFirmwareInfo(int nFlg, byte[] pData, int nLen) {
		// 命令块生成
		byte[] cdbBlock = new byte[CDB_LENGTH];
        // The length goes big-endian into bytes 3 and 4, so only values up to 0xFFFF fit; 0x400
        // becomes 0x04 and 0x00. The result is Read's byte count, or -1.
        Arrays.fill(cdbBlock, (byte)0);
        cdbBlock[0] = (byte) 0xA1;
        cdbBlock[1] = (byte) nFlg;
        cdbBlock[3] = (byte) ((nLen >> 8) & 0xFF);
        cdbBlock[4] = (byte) ((nLen) & 0xFF);
		// 读取处理
		return Read(cdbBlock, CDB_LENGTH, pData, nLen);
	}

	/**
	 * 登录，登出处理
	 * @param nFlg: 参数
	 * @param iNum: 盘号
	 * @param pwd: 登录密码
	 * @param nLen: 数据长度 : 单位 byte
	 * @return true: 写入长度与 nLen 一致
	 *         false: 失败
	 */
	public boolean SecDiskOpt(int nFlg, int iNum, byte[] pwd, int nLen) {
		// Success means the data phase moved exactly nLen bytes; iNum goes into byte 6 of the
		// command block.
		boolean bRet = false;
		// 命令块生成
		byte[] cdbBlock = new byte[CDB_LENGTH];
		cdbBlock[0] = (byte) 0xF4;
		cdbBlock[1] = (byte) nFlg;
		cdbBlock[6] = (byte) iNum;
		// 写入
		bRet = (Write(cdbBlock, CDB_LENGTH, pwd, nLen) == nLen);
		
		return bRet;
	}
	
	/**
	 * 提取写保护数据
	 * @param nFlg: 数据属性
	 * @param pData: 输出数据
	 * @param nLen: 数据长度
	 * @return true: 读取长度与 nLen 一致
	 *         false: 失败
	 */
	public boolean GetDiskOpt(int nFlg, byte[] pData, int nLen) {
		// Unlike GetFirmwareInfo, this puts no length in the command block; only the wrapper
		// carries nLen.
		boolean bRet = false;
		// 命令块生成
		byte[] cdbBlock = new byte[CDB_LENGTH];
		cdbBlock[0] = (byte) 0xF4;
		cdbBlock[1] = (byte) nFlg;
		// 读取
		bRet = (Read(cdbBlock, CDB_LENGTH, pData, nLen) == nLen);

		return bRet;
	}
	
	/**
	 * 写入参数区数据
	 * @param nPos: 数据位置
	 * @param pData: 写入数据
	 * @param nLen: 数据长度 : 单位 byte
	 * @return true: 写入长度与 nLen 一致
	 *         false: 失败
	 */
	public boolean SetDiskParam(int nPos, byte[] pData, int nLen) {
		// The position fills bytes 2 to 5 and the length fills bytes 7 and 8, both big-endian; for
		// 0x03A6 and 0x5A these are 00 00 03 A6 and 00 5A.
		boolean bRet = false;
		// 命令块生成
		byte[] cdbBlock = new byte[CDB_LENGTH];
		cdbBlock[0] = (byte) 0xF2;
		cdbBlock[2] = (byte) ((nPos >> 24) & 0xFF);
		cdbBlock[3] = (byte) ((nPos >> 16) & 0xFF);
		cdbBlock[4] = (byte) ((nPos >> 8) & 0xFF);
		cdbBlock[5] = (byte) ((nPos) & 0xFF);
		cdbBlock[7] = (byte) ((nLen >> 8) & 0xFF);
		cdbBlock[8] = (byte) ((nLen) & 0xFF);
		// 写入
		bRet = (Write(cdbBlock, CDB_LENGTH, pData, nLen) == nLen);
		
		return bRet;
	}
	
	/**
	 * 读取分区数据
	 * @param nAddr: 扇区地址 : 单位 sector
	 * @param pData: 输出数据
	 * @param nSecCnt: 数据长度 : 单位 sector
	 * @return true: 读取长度正确
	 *         false: 失败
	 */
	public boolean ReadSectors(int nAddr, byte[] pData, int nSecCnt) {
		// Opcode 0x28 with this address and count layout is the SCSI READ(10) form. One sector is
		// 512 bytes, so pData must hold 512 * nSecCnt bytes.
		boolean bRet = false;
		// 命令块生成
		byte[] cdbBlock = new byte[CDB_LENGTH];
		cdbBlock[0] = (byte) 0x28;
		cdbBlock[2] = (byte) ((nAddr >> 24) & 0xFF);
		cdbBlock[3] = (byte) ((nAddr >> 16) & 0xFF);
		cdbBlock[4] = (byte) ((nAddr >> 8) & 0xFF);
		cdbBlock[5] = (byte) ((nAddr) & 0xFF);
		cdbBlock[7] = (byte) ((nSecCnt >> 8) & 0xFF);
		cdbBlock[8] = (byte) ((nSecCnt) & 0xFF);
		// 读取
		int nByte = 512 * nSecCnt;
		bRet = (Read(cdbBlock, CDB_LENGTH, pData, nByte) == nByte);
		
		return bRet;
	}
	
	/**
	 * 写入分区数据
	 * @param nAddr: 扇区地址 : 单位 sector
	 * @param pData: 用于写扇区的数据头指针
	 * @param nSecCnt: 写入扇区数量
	 * @return true: 写入长度正确
	 *         false: 失败
	 */
	public boolean WriteSectors(int nAddr, byte[] pData, int nSecCnt) {
		// Opcode 0x2A is the matching SCSI WRITE(10) form; the transfer length is likewise 512
		// bytes per sector.
		boolean bRet = false;
		// 命令块生成
		byte[] cdbBlock = new byte[CDB_LENGTH];
		cdbBlock[0] = (byte) 0x2A;
		cdbBlock[2] = (byte) ((nAddr >> 24) & 0xFF);
		cdbBlock[3] = (byte) ((nAddr >> 16) & 0xFF);
		cdbBlock[4] = (byte) ((nAddr >> 8) & 0xFF);
		cdbBlock[5] = (byte) ((nAddr) & 0xFF);
		cdbBlock[7] = (byte) ((nSecCnt >> 8) & 0xFF);
		cdbBlock[8] = (byte) ((nSecCnt) & 0xFF);
		// 写入
		int nByte = 512 * nSecCnt;
		bRet = (Write(cdbBlock, CDB_LENGTH, pData, nByte) == nByte);

		return bRet;
	}
	
	/**
	 * 读取数据
	 * 
	 * @param cdb
	 * @param cdbLength
	 * @param buffer
	 *            接收到的数据
	 * @param length
	 *            读取的长度
	 * @return >0：读取数据长度 ， <=0 失败
	 */
	private int Read(byte[] cdb, int cdbLength, byte[] buffer, int length) {
		// 资源申请
		byte [] cbw=new byte[31];
        // The 31-byte wrapper holds the fixed signature in bytes 0 to 3 and the data length
        // little-endian in bytes 8 to 11. Byte 12 holds direction flag 0x80 for device-to-host,
        // byte 13 the LUN and byte 14 the command length, with the command from byte 15. Bytes 4
        // to 7 stay zero.
        Arrays.fill(cbw, (byte)0);
        // 数据指令写入
        cbw[0] = (byte) 0x55;
        cbw[1] = (byte) 0x53;
        cbw[2] = (byte) 0x42;
        cbw[3] = (byte) 0x43;

        cbw[8] = (byte) (length & 0xFF);
        cbw[9] = (byte) ((length >> 8) & 0xFF);
        cbw[10] = (byte) ((length >> 16) & 0xFF);
        cbw[11] = (byte) ((length >> 24) & 0xFF);

        cbw[12] = (byte) 0x80;
        cbw[13] = (byte) mLun;
        cbw[14] = (byte) cdb.length;
        System.arraycopy(cdb, 0, cbw, 15, cdbLength);
		// 开始读取数据操作
        int nLen = 0;
        // The single-pass loop lets any failed step break straight to the return with -1.
        do {
			// 写入命令快, 失败
			if (connection.bulkTransfer(epOut, cbw, cbw.length, 0) != cbw.length) {
				nLen = -1;
				break;
			}
			// 读取数据返回数据长度
			if (length > 0) {
				// The returned count may be shorter than length; callers that need an exact size
				// compare it themselves.
				nLen = connection.bulkTransfer(epIn, buffer, length, 0);
			} else {
				nLen = 0;
			}
			// 读取状态块
			if (connection.bulkTransfer(epIn, cbw, 13, 0) != 13 || cbw[12] != 0) {
				nLen = -1;
				break;
			}
		} while (false);
		
		return nLen;

	}
	
	/**
	 * 写入数据
	 * @param cdb
	 * @param cdbLength
	 * @param buffer
	 *            要写入的数据
	 * @param length
	 *            写入的长度
	 * @return >0：写入数据长度 ， <=0 失败
	 */
	private int Write(byte[] cdb, int cdbLength, byte[] buffer, int length) {
		// 资源申请
		byte[] cbw=new byte[31];
		// Byte 12 stays 0 here, marking host-to-device; otherwise the wrapper is built as in Read.
		Arrays.fill(cbw, (byte)0);
		// 数据指令写入
		cbw[0] = (byte) 0x55;
		cbw[1] = (byte) 0x53;
		cbw[2] = (byte) 0x42;
		cbw[3] = (byte) 0x43;

		cbw[8] = (byte) (length & 0xFF);
		cbw[9] = (byte) ((length >> 8) & 0xFF);
		cbw[10] = (byte) ((length >> 16) & 0xFF);
		cbw[11] = (byte) ((length >> 24) & 0xFF);
		
		cbw[13] = (byte) mLun;
		
		cbw[14] = (byte) cdb.length;
		System.arraycopy(cdb, 0, cbw, 15, cdbLength);
		// 开始写入数据操作
		int nLen = 0;
		do {
			// 写入命令快, 失败
			if (connection.bulkTransfer(epOut, cbw, cbw.length, 0) != cbw.length) {
				nLen = -1;
				break;
			} else {
				nLen = 0;
			}

			// 写入数据返回数据长度
			if (length > 0) {
				// With length 0 no data is sent and nLen stays 0 from the branch above, which is
				// what logout relies on.
				nLen = connection.bulkTransfer(epOut, buffer, length, 0);
			}
			// 读取状态块
			for(int i=0;i<0x1f;i++){
				cbw[i]=0;
			}
			if (connection.bulkTransfer(epIn, cbw, 13, 0) != 13 || cbw[12] != 0) {
				nLen = -1;
				break;
			}
		} while (false);

		return nLen;
	}

}
