/*
 * Pulls the embedded JPEG thumbnail out of a JPEG's Exif segment by reading one stream strictly
 * forward, with no seeking. The File and URL entry points open a stream and hand it to the stream
 * version. The stream version runs checkSOI, then findAppX, then getThumbnailImageInAPPx. All
 * three share one scratch buffer and must run in that order, because each one consumes the bytes
 * the next one expects to start at. Every failure returns null, and the byte-array methods close
 * the stream they used before returning.
 */
package com.ixtavex.hidisk;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ThumbnailImageJPEG {
	
	private static final String TAG = "ThumbnailImageJPEG";
	/**
	 * Scratch buffer size of 65025 bytes. It caps how many bytes any single skip may discard, so
	 * segments or IFD gaps larger than this are rejected rather than read.
	 */
	private static final int INITBUFFERSIZE = 255 * 255;
	
	/**
	 * Returns null when the URL cannot be opened. The caller owns the returned stream and must
	 * close it.
	 */
	public static InputStream getInputStream(URL myFileUrl){
		InputStream mInputStream = null;
		try {
			mInputStream = myFileUrl.openStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mInputStream;
	}

	/**
	 * Same contract as the URL overload: null on failure, and the stream is left open for the
	 * caller.
	 */
	public static InputStream getInputStream(File file){
		InputStream mInputStream = null;
		try {
			mInputStream = new FileInputStream(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mInputStream;
	}
	
	/**
	 * The stream opened here is closed by the stream overload on every path past its null check.
	 */
	public static byte[] getJPEGThrmbnailImage(File file){
		InputStream is = null;
		
		is = getInputStream(file);
		
		if (is == null)
			return null;
		
		return getJPEGThrmbnailImage(is);
	}
	
	public static byte[] getJPEGThrmbnailImage(URL url) {
		InputStream is = null;
		
		is = getInputStream(url);
		
		if (is == null)
			return null;
		
		return getJPEGThrmbnailImage(is);
	}
	
	/**
	 * Runs the three parsing stages in order on the same stream and buffer, closing the stream on
	 * each exit. A non-null result is a complete JPEG thumbnail whose first two bytes are the
	 * start-of-image marker.
	 */
	public static byte[] getJPEGThrmbnailImage(InputStream mInputStream) {
		byte[] mBuffer = new byte[INITBUFFERSIZE];
		byte[] mAPPBuffer = null;
		int ret = 0;

		if (mInputStream == null) {
			return null;
		}
		
		ret = checkSOI(mInputStream, mBuffer);
		
		if (ret != 0) {
			Log.e(TAG, "checkSOI error ret = " + ret);
			if (mInputStream != null) {
				try {
					mInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
		ret = findAppX(mInputStream, mBuffer);
		
		if (ret != 0) {
			Log.e(TAG, "findAppX error ret = " + ret);
			if (mInputStream != null) {
				try {
					mInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		mAPPBuffer = getThumbnailImageInAPPx(mInputStream, mBuffer);		
		
		if (mAPPBuffer == null) {
			Log.e(TAG, "getThumbnailImageInAPPx error ret = " + ret);
			if (mInputStream != null) {
				try {
					mInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
		if (mInputStream != null) {
			try {
				mInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return mAPPBuffer;
	}
	
	/**
	 * Does the same work as getJPEGThrmbnailImage(File), but opens the FileInputStream itself and
	 * returns null straight away if the file is missing.
	 */
	public static byte[] getFileJPEGThrmbnailImage(File myFile) {
		byte[] mBuffer = new byte[INITBUFFERSIZE];
		byte[] mAPPBuffer = null;
		InputStream mInputStream;
		int ret = 0;
		
		try {
			mInputStream = new FileInputStream(myFile);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return null;
		}
		
		ret = checkSOI(mInputStream, mBuffer);
		
		if (ret != 0) {
			Log.e(TAG, "checkSOI error ret = " + ret);
			if (mInputStream != null) {
				try {
					mInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
		ret = findAppX(mInputStream, mBuffer);
		if (ret != 0) {
			Log.e(TAG, "findAppX error ret = " + ret);
			if (mInputStream != null) {
				try {
					mInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
		mAPPBuffer = getThumbnailImageInAPPx(mInputStream, mBuffer);
		
		if (mAPPBuffer == null) {
			Log.e(TAG, "getThumbnailImageInAPPx error ret = " + ret);
			if (mInputStream != null) {
				try {
					mInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
		if (mInputStream != null) {
			try {
				mInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return mAPPBuffer;
	}
	
	/**
	 * Loops because one read may return fewer bytes than asked. It stops early at end of stream,
	 * so a result below count means the data was truncated.
	 */
	private static int readFully(InputStream in, byte[] b, int count) throws IOException {
		int n = 0;
		while (n < count) {
			int r = in.read(b, n, count - n);
			if (r == -1)
				break;
			n = n + r;
		}
		return n;
	}
	
	/**
	 * Returns 0 only when the first two bytes are FF D8. It returns -2 on a short read, -3 on a
	 * wrong marker and -4 on an IO error.
	 */
	private static int checkSOI(InputStream mInputStream, byte[] mBuffer) {
		int ret = -1;
		
		if (mInputStream == null || mBuffer == null)
			return ret;
	
		try {
			ret = mInputStream.read(mBuffer, 0, 2);
			if (ret != 2)
				return -2;
		} catch (IOException e) {
			e.printStackTrace();
			return -4;
		}
		
		if ((mBuffer[0] & 0xff) == 0xff && (mBuffer[1] & 0xff) == 0xd8)
			ret = 0;
		else
			ret = -3;
		
		return ret;
	}
	
	/**
	 * Expects the stream to sit at a marker. It returns 0 once the stream is positioned just past
	 * an Exif identifier, which is where the TIFF header begins.
	 */
	private static int findAppX(InputStream mInuputStream, byte[] mBuffer) {
		int ret = -1;
		int AppXLen = 0;
		
		if (mInuputStream == null || mBuffer == null) {
			return ret;
		}
		
		try {
			ret = mInuputStream.read(mBuffer, 0, 2);
			if (ret != 2) {
				return -3;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return -2;
		}

		// The 0xe0 mask accepts any second byte whose top three bits are set. For example, E1
		// passes and DB fails with -8.
		if (((mBuffer[0] & 0xff) != 0xff) || (((mBuffer[1] & 0xff) & 0xe0) != 0xe0))
			return -8;
		
		try {
			// These 8 bytes are the 2-byte big-endian segment length followed by the first 6 bytes
			// of the segment body.
			if (readFully(mInuputStream, mBuffer, 8) != 8)
				return -3;
		} catch (IOException e) {
			e.printStackTrace();
			return -4;
		}
		
		// The length counts its own two bytes. With bytes 00 10, AppXLen is 16, and 16 - 8 = 8
		// body bytes remain after the six already read.
		AppXLen = ((mBuffer[0] & 0xff) << 8) + (mBuffer[1] & 0xff);
		if (AppXLen < 8)
			return -5;
		if (AppXLen - 8 > mBuffer.length)
			return -9;
		// The six bytes must spell "Exif" followed by two zero bytes.
		if (((mBuffer[2] & 0xff) == 0x45) && ((mBuffer[3] & 0xff) == 0x78)
				&& ((mBuffer[4] & 0xff) == 0x69) && ((mBuffer[5] & 0xff) == 0x66)
				&& ((mBuffer[6] & 0xff) == 0x00) && ((mBuffer[7] & 0xff) == 0x00) ) {
			return 0;
		}
		
		// Not an Exif segment: skip the rest of it and look at the next marker
		try {
			ret = readFully(mInuputStream, mBuffer, AppXLen - 8);
		} catch (IOException e) {
			e.printStackTrace();
			return -6;
		}    
		if (ret != AppXLen - 8) {
			return -7;
		}
		
		// Recurses once per non-Exif segment, and the stream has advanced past the skipped segment
		// each time.
		return findAppX(mInuputStream, mBuffer);
	}
	
	/**
	 * Walks the Exif TIFF structure. It skips IFD0 and scans IFD1 for the thumbnail's offset and
	 * length tags. offset counts bytes consumed since the TIFF header start, because Exif offsets
	 * are measured from there.
	 */
	private static byte[] getThumbnailImageInAPPx(InputStream mInputStream, byte[] mBuffer) {
		int ret = -1;
		int len = 0;
		int _0th_IFD_Offset = 0;
		int offset = 0;
		int _1th_IFD_Offset = 0;
		boolean isMotorolaOrder = false;
		int JPEGInterchangeFormatOffset = 0;
		int JPEGInterchangeFormatLength = 0;
		int _0th_IFD_Count = 0;
		int _1th_IFD_Count = 0;
		
		if (mInputStream == null || mBuffer == null) {
			return null;
			}    
		
		try {
			// Reads the 8-byte TIFF header: two byte-order bytes, a two-byte magic number and the
			// four-byte offset of IFD0.
			len = mInputStream.read(mBuffer, 0, 8);
			if (len != 8) {
				return null;
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			return null;
		}
		offset = offset + len;
		
		if (((mBuffer[0] & 0xff) == 0x49) && ((mBuffer[1] & 0xff) == 0x49)) {
			isMotorolaOrder = false;  //Intel order
		}else if(((mBuffer[0] & 0xff) == 0x4D) && ((mBuffer[1] & 0xff) == 0x4D)) {
			isMotorolaOrder = true;  //Motorola order
		}else {
			return null;
		}
		
		//查找_0th_IFD_Offset
		if (isMotorolaOrder) {  // Motorola order
			_0th_IFD_Offset = ((mBuffer[4] & 0xff) << 24) + ((mBuffer[5] & 0xff) << 16)
							  + ((mBuffer[6] & 0xff) << 8) + ((mBuffer[7] & 0xff));	
		}else {  // Intel order
			// In Intel order, bytes 08 00 00 00 give an IFD0 offset of 8. That means IFD0 follows
			// the header directly and nothing is skipped.
			_0th_IFD_Offset = ((mBuffer[7] & 0xff) << 24) + ((mBuffer[6] & 0xff) << 16)
							  + ((mBuffer[5] & 0xff) << 8) + ((mBuffer[4] & 0xff) );	
		}
		
		if (_0th_IFD_Offset - 8 > mBuffer.length) {
			return null;
		}
		
		if (_0th_IFD_Offset > 0x8) {
			try {
				len = readFully(mInputStream, mBuffer, _0th_IFD_Offset - 8);
				if (len != _0th_IFD_Offset - 8) {
					return null;
				}
				offset = offset + len;
			} catch (IOException e1) {
				e1.printStackTrace();
				return null;
			}
		}
		
		//查找_0th_IFD_Count
		try {
			len = mInputStream.read(mBuffer, 0, 2);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		if (len != 2) {
			return null;
		}
		offset = offset + len;
		
		if (isMotorolaOrder) {
			_0th_IFD_Count = ((mBuffer[0] & 0xff) << 8) + (mBuffer[1] & 0xff); //Motorola Order
		}else {  // Intel Order
			_0th_IFD_Count = ((mBuffer[1] & 0xff) << 8) + (mBuffer[0] & 0xff); //Intel Order
		}
		
		// Each IFD entry is 12 bytes. For example, 5 entries means 60 bytes are discarded, because
		// IFD0 tags are not needed here.
		if (_0th_IFD_Count * 12 > mBuffer.length) {
			return null;
		}
		
		//跳过 IFD 中的所有Entry
		try {
			len = mInputStream.read(mBuffer, 0, _0th_IFD_Count * 12);
			if (len != _0th_IFD_Count * 12) {
				return null;
			}
			offset = offset + len;
		} catch (IOException e1) {
			e1.printStackTrace();
			return null;
		}	
		
		try {
			len = mInputStream.read(mBuffer, 0, 4);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		if (len != 4){
			return null;
		}
		offset = offset + len;
		
		
		// The 4 bytes after the entries link to the next IFD, which holds the thumbnail tags. A
		// link of 0 means there is no thumbnail, so null is returned.
		if (isMotorolaOrder) {     //查找0th_IFD中的（1st）IFD Offset
			_1th_IFD_Offset = ((mBuffer[0] & 0xff) << 24) + ((mBuffer[1] & 0xff) << 16)
							+ ((mBuffer[2] & 0xff) << 8) + ((mBuffer[3] & 0xff)); //Motorola order
		}else {
			_1th_IFD_Offset = ((mBuffer[3] & 0xff) << 24) + ((mBuffer[2] & 0xff) << 16)
			  				+ ((mBuffer[1] & 0xff) << 8) + ((mBuffer[0] & 0xff));  // Intel order
		}
		
		if (_1th_IFD_Offset != 0) {
			// Only forward skips are possible on a stream. For example, with IFD0 at 8 holding 5
			// entries, offset is 8+2+60+4 = 74, so a link below 74 is rejected.
			if (_1th_IFD_Offset < offset || _1th_IFD_Offset - offset > mBuffer.length) {
				return null;
			}
			try {
				len = mInputStream.read(mBuffer, 0, _1th_IFD_Offset - offset);
				if (len != _1th_IFD_Offset - offset) {
					return null;
				}
				offset = offset + len;
			} catch (IOException e1) {
				e1.printStackTrace();
				return null;
			}
		} 
		else {
			return null;
		}
		
		/*
		 * 开始查找IFD
		 */
		try {
			len = mInputStream.read(mBuffer, 0, 2);
		} catch (IOException e1) {
			e1.printStackTrace();
			return null;
		}
		if (len != 2) {
			return null;
		}
		if (isMotorolaOrder) {
			_1th_IFD_Count = ((mBuffer[0] & 0xff) << 8) + (mBuffer[1] & 0xff); //Motorola order
		}else {
			_1th_IFD_Count = ((mBuffer[1] & 0xff) << 8) + (mBuffer[0] & 0xff); //Intel order
		}
		offset = offset + len;
			
		//开始对1st IFD查找
		for (int i = 0 ; i < _1th_IFD_Count ; i++) {
			try {
				len = mInputStream.read(mBuffer, 0, 12);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			if (len != 12) {
				return null;
			}
			offset = offset + len;
				
			if (isMotorolaOrder) {
				// In Motorola order the tag bytes are big-endian, so tag 0x0201 appears as 02 01.
				// The 4-byte value field sits at bytes 8 to 11.
				if (((mBuffer[0] & 0xff) == 0x2) && ((mBuffer[1] & 0xff) == 0x1)) {  //JPEGInterchangeFormat tag 0x0201, Motorola
					JPEGInterchangeFormatOffset = ((mBuffer[8] & 0xff) << 24) + ((mBuffer[9] & 0xff) << 16)
						+ ((mBuffer[10] & 0xff) << 8) + (mBuffer[11] & 0xff);
				}
				
				if (((mBuffer[0] & 0xff) == 0x2) && ((mBuffer[1] & 0xff) == 0x2)) {  //JPEGInterchangeFormatLength tag 0x0202, Motorola
					JPEGInterchangeFormatLength = ((mBuffer[8] & 0xff) << 24) + ((mBuffer[9] & 0xff) << 16)
						+ ((mBuffer[10] & 0xff) << 8) + (mBuffer[11] & 0xff);
				}
			}else {  // Intel order
				// In Intel order the same tag 0x0201 appears as 01 02, and the value field is read
				// little-endian.
				if (((mBuffer[0] & 0xff) == 0x1) && ((mBuffer[1] & 0xff) == 0x2)) {  //JPEGInterchangeFormat tag 0x0201, Intel 
					JPEGInterchangeFormatOffset = ((mBuffer[11] & 0xff) << 24) + ((mBuffer[10] & 0xff) << 16)
						+ ((mBuffer[9] & 0xff) << 8) + (mBuffer[8] & 0xff);
				}
				if (((mBuffer[0] & 0xff) == 0x2) && ((mBuffer[1] & 0xff) == 0x2)) {  //JPEGInterchangeFormatLength tag 0x0202, Intel
					JPEGInterchangeFormatLength = ((mBuffer[11] & 0xff) << 24) + ((mBuffer[10] & 0xff) << 16)
						+ ((mBuffer[9] & 0xff) << 8) + (mBuffer[8] & 0xff);
				}
			}
		}
		
		// Rejects a missing offset or length, a thumbnail offset that lies behind the current
		// position, and a gap that would not fit the scratch buffer. It also caps the gap plus the
		// thumbnail length below 65535.
		if ((JPEGInterchangeFormatOffset == 0)
			|| (JPEGInterchangeFormatLength == 0)
			|| (JPEGInterchangeFormatLength < 2)
			|| (JPEGInterchangeFormatOffset < offset)
			|| (JPEGInterchangeFormatOffset - offset > mBuffer.length)
			|| (JPEGInterchangeFormatOffset - offset + 
			JPEGInterchangeFormatLength >= 65535)) {
			return null;
		}
		
		// Discards the bytes between the end of IFD1's entries and the thumbnail data. Any IFD1
		// value areas or other data in that gap are skipped unread.
		for (len = 0; len < JPEGInterchangeFormatOffset - offset;) {
			try {
				ret = mInputStream.read(mBuffer, len, JPEGInterchangeFormatOffset - offset - len);
				if (ret == -1)
					return null;
				len = len + ret;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		if (len != JPEGInterchangeFormatOffset - offset) {
			return null;
		}
		 
		// The thumbnail gets its own array of the exact declared length, so it is not limited by
		// the scratch buffer.
		byte[] thrmbnailImage = new byte[JPEGInterchangeFormatLength];
		
		for (len = 0; len < JPEGInterchangeFormatLength;) {
			try {
				ret = mInputStream.read(thrmbnailImage, len, JPEGInterchangeFormatLength - len);
				if (ret == -1)
					return null;
				len = len + ret;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		if (len != JPEGInterchangeFormatLength) {
			return null;
		}
		
		// A final sanity check: the extracted bytes must themselves begin with FF D8, or null is
		// returned.
		if (((thrmbnailImage[0] & 0xff) != 0xff) || ((thrmbnailImage[1] & 0xff) != 0xd8)) {
			return null;
		}
		
		return thrmbnailImage;
		
	}
}
