/*
 * Parses a 32-character hex MMC card ID string into its fields and carries them across processes
 * as a Parcelable. The string constructor turns each hex pair into one of 16 bytes and slices
 * those bytes into numbers and strings. A wrong length or a non-hex pair returns early and leaves
 * every field at 0 or null. The second constructor and CREATOR rebuild an instance from values
 * read back in writeToParcel order.
 */
package com.dm.utils.android.storage.udisk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * MMC 的 CID 类
 */
public class CID implements Parcelable {
	private int mMID; /*!< ManufacturerID	*/
	private int mOID; /*!< OEM/Application ID	*/
	private String mPNM; /*!< Product name 5*/
	private String mPRV; /*!< Product Rev		*/
	private int mPSN; /*!< Product Serial Number */
	private String mMDT; /*!< date */

	public CID(String cidString) {
		if (cidString == null || cidString.length() != 32) {
			return;
		}

		byte[] cid = new byte[16];
		for (int i = 0; i < 16; i++) {
			try {
				// 每次取2个字符 按16进制转换为一个字节
				cid[i] = (byte) Integer.parseInt(
						cidString.substring(i * 2, i * 2 + 2), 16);
			} catch (NumberFormatException e) {
				return;
			}
		}

		// Byte 0 gives the manufacturer ID, bytes 1–2 the OEM ID, 3–7 the product name, 8 the
		// revision, 9–12 the serial and 13–14 the date.
		mMID = cid[0] & 0xff;

		// Masking with 0xff stops sign extension, so byte 0x80 counts as 128 rather than -128
		// before the shift.
		mOID = ((cid[1] & 0xff) << 8) | (cid[2] & 0xff);

		mPNM = new String(cid, 3, 5);
		// The high and low nibbles of byte 8 become the two numbers, so 0x12 gives "1.2".
		mPRV = String.format("%d.%d", (((cid[8] >> 4) & 0xf)), ((cid[8] & 0xf)));
		mPSN = ((cid[9] & 0xff) << 24) | ((cid[10] & 0xff) << 16)
				| ((cid[11] & 0xff) << 8) | ((cid[12] & 0xff));

		// The first number is 2000, plus the low nibble of byte 13 shifted up four bits, plus the
		// high nibble of byte 14; the second is the low nibble of byte 14.
		mMDT = String
				.format("%d-%d", (((cid[13] & 0xf) << 4) + 2000 + ((cid[14] & 0xf0) >> 4)),
						((cid[14] & 0xf)));
	}

	public CID(int mid, int oid, String pnm, String prv, int psn,
			String mdt) {
		mMID = mid;
		mOID = oid;
		mPNM = pnm;
		mPRV = prv;
		mPSN = psn;
		mMDT = mdt;
	}

	public int getMID() {
		return mMID;
	}

	public int getOID() {
		return mOID;
	}

	public String getPNM() {
		return mPNM;
	}

	public String getPRV() {
		return mPRV;
	}

	public int getPSN() {
		return mPSN;
	}

	public String getMDT() {
		return mMDT;
	}

	@Override
	public String toString() {
		return "CID[mMID=" + mMID + ",mOID=" + mOID + ",mPNM=" +
				mPNM + ",mPRV=" +
		mPRV + ",mPSN=" + mPSN + ",mMDT=" + mMDT + "]";
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mMID);
		dest.writeInt(mOID);
		dest.writeString(mPNM);
		dest.writeString(mPRV);
		dest.writeInt(mPSN);
		dest.writeString(mMDT);
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one side alone shifts
	 * every later field.
	 */
	public static final Parcelable.Creator<CID> CREATOR = new Parcelable.Creator() {
		public CID createFromParcel(Parcel in) {
			int mid = in.readInt();
			int oid = in.readInt();
			String pnm = in.readString();
			String prv = in.readString();
			int psn = in.readInt();
			String mdt = in.readString();
			return new CID(mid, oid, pnm, prv, psn, mdt);
		}

		public CID[] newArray(int size) {
			return new CID[size];
		}
	};
}
