/*
 * Pulls the embedded JPEG thumbnail out of a JPEG file's Exif data, streaming forward only,
 * without decoding the main image. Every path first checks the two start bytes (checkSOI), then
 * walks APPn segments until the Exif one (findAppX), then parses the TIFF structure behind it (one
 * of the two getThumbnailImageInAPPx variants). That parse follows IFD offsets by skipping bytes
 * through readLengthData, and returns the thumbnail bytes or null. The parse also writes the
 * static imageScaleValue as a side result. hasThumbnailImage and the AfterCheck methods split this
 * into two calls on the same stream, which must be made in that order.
 */
package cn.dm.longsys.library.imageloader.utils;

import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ThumbnailImageJPEG	{
	private final static String TAG = "ThumbnailImageJPEG";
	/**
	 * Size of the scratch buffer each entry point allocates: 255*255 = 65025 bytes. Longer skips
	 * still work, because readLengthData wraps around inside the buffer.
	 */
	private final static int INITBUFFERSIZE = 255*255;
	
	/**
	 * Shared by all calls and overwritten by every parse. It is reset to 0 at the start of a parse
	 * and set only when both dimension tags of the Exif sub-IFD are found, so 0 means "not found
	 * in the last parse".
	 */
	public static double imageScaleValue = 0;
	
	/**
	 * Returns null instead of throwing when the URL cannot be opened; the caller owns and must
	 * close the returned stream.
	 */
	public static InputStream getInputStream(URL myFileUrl){
		InputStream mInputStream = null;
		try {
			mInputStream = myFileUrl.openStream();
		} catch (IOException e) {
			e.printStackTrace();
			mInputStream = null;
		}
		return mInputStream;
	}
	
	/**
	 * FileNotFoundException is an IOException, so a missing or unreadable file yields null here.
	 */
	public static InputStream getInputStream(File file){
		InputStream mInputStream = null;
		try {
			mInputStream = new FileInputStream(file);
		} catch (IOException e) {
			e.printStackTrace();
			mInputStream = null;
		}
		return mInputStream;
	}
	
	/**
	 * Opening failures return null before any parsing. On success the stream is closed by the
	 * InputStream overload.
	 */
	public static byte[] getJPEGThrmbnailImage(File file){
		InputStream mInputStream = getInputStream(file);
		if(mInputStream == null){
			return null;
		}
		return getJPEGThrmbnailImage(mInputStream);
	}
	
	public static byte[] getJPEGThrmbnailImage(URL url){
		InputStream mInputStream = getInputStream(url);
		if(mInputStream == null){
			return null;
		}
		return getJPEGThrmbnailImage(mInputStream);
	}

	/**
	 * Runs the full check-and-extract sequence and closes the stream on every path that gets past
	 * the null check, whether or not a thumbnail was found. The caller must not reuse the stream
	 * afterwards.
	 */
	public static byte[] getJPEGThrmbnailImage(InputStream mInputStream){
		byte[] mAPPBuffer = null;
		byte[] mBuffer = new byte[INITBUFFERSIZE];
		
		if(mInputStream == null){
			return null;
		}

		//check is start with 0xFFD8
		int ret = checkSOI(mInputStream, mBuffer);
		
		if(ret!=0){
			mAPPBuffer = null;
			Log.e(TAG, "checkSOI error ret = "+ret);
		}else{
			// Only reached after the two start bytes matched. On success findAppX leaves the
			// stream positioned just after the Exif identifier, which is where
			// getThumbnailImageInAPPx expects the TIFF header to begin.
			ret = findAppX(mInputStream, mBuffer);
			
			if(ret!=0){
				mAPPBuffer = null;
				Log.e(TAG, "findAppX error ret = "+ret);
			}else{
				mAPPBuffer = getThumbnailImageInAPPx(mInputStream, mBuffer);
				if(mAPPBuffer == null){
					Log.e(TAG, "getThumbnailImageInAPPx error ret = "+ret);
					mAPPBuffer = null;
				}
			}
		}
		
		// Closing here releases the file or connection opened by the File and URL overloads, which
		// never see the stream again.
		if(mInputStream != null){
			try {
				mInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mInputStream = null;
		}
		
		return mAPPBuffer;
	}

	/**
	 * Same sequence as the InputStream overload, but it opens the FileInputStream itself and
	 * returns null immediately if the file is missing.
	 */
	public static byte[] getFileJPEGThrmbnailImage(File myFile){
		byte[] mAPPBuffer = null;
		byte[] mBuffer = new byte[INITBUFFERSIZE];
		
		InputStream mInputStream = null;
		
		try {
			mInputStream = new FileInputStream(myFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}

		//check is start with 0xFFD8
		int ret = checkSOI(mInputStream, mBuffer);
		
		if(ret!=0){
			mAPPBuffer = null;
			Log.e(TAG, "checkSOI error ret = "+ret);
		}else{
			ret = findAppX(mInputStream, mBuffer);
			
			if(ret!=0){
				mAPPBuffer = null;
				Log.e(TAG, "findAppX error ret = "+ret);
			}else{
				mAPPBuffer = getThumbnailImageInAPPx(mInputStream, mBuffer);
				if(mAPPBuffer == null){
					Log.e(TAG, "getThumbnailImageInAPPx error ret = "+ret);
					mAPPBuffer = null;
				}
			}
		}
		
		if(mInputStream != null){
			try {
				mInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mInputStream = null;
		}
		
		return mAPPBuffer;
	}
	
	//check is begin with 0xFFD8
	private static int checkSOI(InputStream mInputStream, byte[] mBuffer){
		// Returns 0 when the first two bytes are FF D8, -1 for null arguments, -2 when fewer than
		// two bytes could be read, and -3 for any other start bytes. Consumes exactly two bytes on
		// success.
		int ret = 0;
		
		// do/while(false) is used only so that break can jump to the single return with the
		// current error code.
		do{
			if(mInputStream == null || mBuffer == null){
				ret = -1;
				break;
			}

			if(!readLengthData(mInputStream, mBuffer, 0, 2)){
				ret = -2;
				break;
			}
			Log.i(TAG,"mBuffer[0] = "+mBuffer[0]+";mBuffer[1] ="+mBuffer[1]);
			if( (mBuffer[0]&0xFF) != 0xFF || (mBuffer[1]&0xFF) != 0xD8){
				ret = -3;
			}
		}while(false);
		
		return ret;
	}

	/**
	 * Reads marker after marker from the stream. It returns 0 as soon as an APPn segment carrying
	 * the expected six identifier bytes is found, and skips the body of any other APPn segment. It
	 * fails with -8 on the first marker that is not APPn, so it only searches the run of APPn
	 * segments directly after the start marker.
	 */
	private static int findAppX(InputStream mInputStream, byte[] mBuffer){
		int ret = 0;
		
		while(true){
			if(mInputStream == null || mBuffer == null){
				ret = -1;
				break;
			}

			if(!readLengthData(mInputStream, mBuffer, 0, 2)){
				ret = -2;
				break;
			}
			// Masking with 0xE0 accepts every second byte from 0xE0 through 0xFF. The empty branch
			// just means "keep going".
			if( (mBuffer[0]&0xFF) == 0xFF && ((mBuffer[1]&0xFF)&0xE0) == 0xE0){		//APPn marker
			}else{
				ret = -8;
				break;
			}
			
			if(!readLengthData(mInputStream, mBuffer, 0, 8)){
				ret = -4;
				break;
			}
			// Segment lengths are always big-endian here, independent of the TIFF byte order
			// parsed later. The value counts its own two length bytes.
			int APPLen = ((mBuffer[0]&0xFF)<<8) + (mBuffer[1]&0xFF);
			
		    // The 8 bytes just read (2 length + 6 identifier) are part of the segment, so a
		    // smaller length would make the skip below negative.
		    if(APPLen < 8){
		    	ret = -5;
		    	break;
		    }
			// A match exits with ret still 0, leaving the stream at the first byte after the
			// identifier.
			if(!( (mBuffer[2]&0xFF) != 0x45 || (mBuffer[3]&0xFF) != 0x78 || (mBuffer[4]&0xFF) !=  0x69 || (mBuffer[5]&0xFF) !=  0x66 || (mBuffer[6]&0xFF) !=  0x00 || (mBuffer[7]&0xFF) !=  0x00 )){
				break;
			}
			
			// Skips the rest of a non-matching segment. For example, APPLen 16 means 16 - 8 = 8
			// more bytes are discarded before the next marker is read.
			if(!readLengthData(mInputStream, mBuffer, 0, APPLen-8)){
				ret = -6;
				break;
			}
		}
		
		return ret;
	}
		
	/**
	 * Parses the TIFF header, the 0th IFD, the optional Exif sub-IFD and the 1st IFD strictly in
	 * stream order, then copies the thumbnail bytes. Any structure pointing backwards makes a skip
	 * length negative, so the parse returns null. It never seeks.
	 */
	private static byte[] getThumbnailImageInAPPx(InputStream mInputStream, byte[] mBuffer){
		byte[] imageBuffer = null;
		
		// offset counts bytes consumed since the start of the TIFF header. TIFF offsets are
		// relative to that point, so each skip is "target - offset".
		int offset = 0, len = 0, ByteAlign = 0;
		
		final int TIFF_HEADER_SIZE = 8;
		final int _0th_IFD_Count_SIZE = 2;
		final int _0th_IFD_DATA_SIZE = 12;
		final int _1th_IFD_Offset_SIZE = 4;
		final int _1th_IFD_Count_SIZE = 2;
		final int _1th_IFD_DATA_SIZE = 12;
		
		int _0th_IFD_Offset, _0th_IFD_Count, _1th_IFD_Offset, _1th_IFD_Count, JPEGInterchangeFormatOffset = 0, JPEGInterchangeFormatLength = 0, rotation = 0;
		int jpegThumbnailWindth = 0;
		int jpegThumbnailHeight = 0;
		int _child_IFD_Count = 0 ;
		// Reset before any early exit, so a failed parse also leaves 0.
		imageScaleValue = 0;
		do{
			if(mInputStream == null || mBuffer == null){
				Log.i(TAG, "mInputStream == null || mBuffer == null");
				break;
			}

			len = TIFF_HEADER_SIZE;
			if(!readLengthData(mInputStream, mBuffer, 0, len)){
				Log.i(TAG, "mInputStream.read");
				break;
			}
			offset += len;
			
			//TIFF Header
			//"II" for INTEL, "MM" for MOTOROLA
			if((mBuffer[0]&0xFF) == 0x49 && (mBuffer[1]&0xFF) == 0x49){
				ByteAlign = 0;
			}else
			if((mBuffer[0]&0xFF) == 0x4D && (mBuffer[1]&0xFF) == 0x4D){
				ByteAlign = 1;
			}else{
				Log.i(TAG, "(mBuffer[0]&0xff) = "+(mBuffer[0]&0xff)+";(mBuffer[1]&0xff) ="+(mBuffer[1]&0xff));
				break;
			}
			
			// Bytes 4-7 of the header hold the 0th IFD offset in the byte order chosen above. With
			// the common value 8 no skip is needed.
			if(ByteAlign == 1){
				_0th_IFD_Offset = 	 ((mBuffer[4]&0xFF)<<24) +
									 ((mBuffer[5]&0xFF)<<16) +
									 ((mBuffer[6]&0xFF)<<8) +
									 ((mBuffer[7]&0xFF));			
			}else{
				_0th_IFD_Offset = 	 ((mBuffer[7]&0xFF)<<24) +
									 ((mBuffer[6]&0xFF)<<16) +
									 ((mBuffer[5]&0xFF)<<8) +
									 ((mBuffer[4]&0xFF));
			}
			
			Log.i(TAG, "_0th_IFD_Offset = "+_0th_IFD_Offset);
			
			// Skips any gap between the header and the 0th IFD. An offset below 8 gets no skip at
			// all, so parsing simply continues from byte 8.
			if(_0th_IFD_Offset > TIFF_HEADER_SIZE){
				len = _0th_IFD_Offset-TIFF_HEADER_SIZE;
				if(!readLengthData(mInputStream, mBuffer, 0, len)){
					break;
				}
				offset += len;
			}
			
			len = _0th_IFD_Count_SIZE;
			if(!readLengthData(mInputStream, mBuffer, 0, len)){
				Log.i(TAG, "mInputStream.read len != 2");
				break;
			}
			offset += len;
			if(ByteAlign == 1){
				_0th_IFD_Count = 	 ((mBuffer[0]&0xFF)<<8) +
									 ((mBuffer[1]&0xFF));
			}else{
				_0th_IFD_Count = 	 ((mBuffer[1]&0xFF)<<8) +
									 ((mBuffer[0]&0xFF));
			}
			Log.i(TAG, "_0th_IFD_Count = "+_0th_IFD_Count);

			// Each IFD entry is 12 bytes: tag in bytes 0-1, value field in bytes 8-11. Only tags
			// 0x0112 (into rotation) and 0x8769 (into _child_IFD_Count) are kept; all others are
			// read and ignored.
			for(int i = 0 ; i< _0th_IFD_Count ; i++){
				len = _0th_IFD_DATA_SIZE;
				if(!readLengthData(mInputStream, mBuffer, 0, len)){
					return null;
				}
				offset += len;
				
				if(ByteAlign == 1 ){
					if((mBuffer[0]&0xFF) == 0x01 && (mBuffer[1]&0xFF) ==  0x12){
						rotation = ((mBuffer[8]&0xFF)<<8) + ((mBuffer[9]&0xFF));
					}else if((mBuffer[0]&0xFF) == 0x87 && (mBuffer[1]&0xFF) ==  0x69){
						// For tag 0x8769, _child_IFD_Count holds the sub-IFD's offset, not a
						// count, until it is overwritten with the real entry count further down.
						_child_IFD_Count  = ((mBuffer[8]&0xFF)<<24) + ((mBuffer[9]&0xFF)<<16) + ((mBuffer[10]&0xFF)<<8) + ((mBuffer[11]&0xFF));
					}
				}else{
					if((mBuffer[0]&0xFF) == 0x12 && (mBuffer[1]&0xFF) ==  0x01){
						rotation = ((mBuffer[9]&0xFF)<<8) + ((mBuffer[8]&0xFF));
					}else if((mBuffer[0]&0xFF) == 0x69 && (mBuffer[1]&0xFF) ==  0x87){
						_child_IFD_Count  = ((mBuffer[9]&0xFF)<<8) + ((mBuffer[8]&0xFF));
					}
				}
			}
			
			// The 4 bytes after the 0th IFD's entries are the link to the next IFD, which holds
			// the thumbnail fields.
			len = _1th_IFD_Offset_SIZE;
			if(!readLengthData(mInputStream, mBuffer, 0, len)){
				return null;
			}
			offset += len;
			
			if(ByteAlign == 1){
				_1th_IFD_Offset = 	 ((mBuffer[0]&0xFF)<<24) +
									 ((mBuffer[1]&0xFF)<<16) +
									 ((mBuffer[2]&0xFF)<<8) +
									 ((mBuffer[3]&0xFF));			
			}else{
				_1th_IFD_Offset = 	 ((mBuffer[3]&0xFF)<<24) +
									 ((mBuffer[2]&0xFF)<<16) +
									 ((mBuffer[1]&0xFF)<<8) +
									 ((mBuffer[0]&0xFF));
			}
			
			Log.i(TAG, "_1th_IFD_Offset = "+_1th_IFD_Offset);
			
			// An offset of 0 means no following IFD, so the method returns null without reading
			// further.
			if(_1th_IFD_Offset == 0){
				Log.i(TAG, "_1th_IFD_Offset == 0");
				break;
			}
			
			// 获得Exif标签信息
			Log.i(TAG, "_child_IFD_Count :"+_child_IFD_Count);
			if(_child_IFD_Count != 0){
				
				// Skips to the sub-IFD using the offset stored earlier. If that offset lies behind
				// the current position, len is negative, readLengthData fails and the method
				// returns null.
				len = _child_IFD_Count - offset;
				if(!readLengthData(mInputStream, mBuffer, 0, len)){
					return null;
				}
				offset += len;
				
				final int _0th_child_IFD_Count_SIZE = 2;
				len = _0th_child_IFD_Count_SIZE;
				if(!readLengthData(mInputStream, mBuffer, 0, len)){
					return null;
				}
				offset += len;

				if(ByteAlign == 1){
					// From here the variable holds the sub-IFD's entry count.
					_child_IFD_Count = 	 ((mBuffer[0]&0xFF)<<8) +
										 ((mBuffer[1]&0xFF));
				}else{
					_child_IFD_Count = 	 ((mBuffer[1]&0xFF)<<8) +
										 ((mBuffer[0]&0xFF));
				}
				
				for(int i = 0 ; i< _child_IFD_Count ; i++){
					len = _0th_IFD_DATA_SIZE;
					if(!readLengthData(mInputStream, mBuffer, 0, len)){
						return null;
					}
					offset += len;
					
					if(ByteAlign == 1){
						if((mBuffer[0]&0xFF) == 0xa0 && (mBuffer[1]&0xFF) ==  0x02){
							jpegThumbnailWindth =  ((mBuffer[8]&0xFF)<<8) + ((mBuffer[9]&0xFF));
						}else if((mBuffer[0]&0xFF) == 0xa0 && (mBuffer[1]&0xFF) ==  0x03){
							jpegThumbnailHeight =  ((mBuffer[8]&0xFF)<<8) + ((mBuffer[9]&0xFF));
						}
					}else{
						if((mBuffer[0]&0xFF) == 0x02 && (mBuffer[1]&0xFF) ==  0xa0){
							jpegThumbnailWindth =  ((mBuffer[9]&0xFF)<<8) + ((mBuffer[8]&0xFF));
						}else if((mBuffer[0]&0xFF) == 0x03 && (mBuffer[1]&0xFF) ==  0xa0){
							jpegThumbnailHeight =  ((mBuffer[9]&0xFF)<<8) + ((mBuffer[8]&0xFF));
						}
					}
					if (jpegThumbnailWindth!=0&&jpegThumbnailHeight!=0) {
						// Computed again after each entry once both values are known. For example,
						// 4000 and 3000 give 3000/4000 = 0.75; the result is always in (0, 1].
						imageScaleValue =  Math.min(jpegThumbnailWindth,jpegThumbnailHeight)*1.0/(Math.max(jpegThumbnailWindth, jpegThumbnailHeight)*1.0);	
						System.out.println("imageScaleValue:"+imageScaleValue);
					}
				}
			}
			
			//_1th_IFD
			
			len = _1th_IFD_Offset-offset;
			// Skips from the end of the sub-IFD (or of the 0th IFD link) to the 1st IFD. This
			// requires the 1st IFD to lie further along in the stream.
			if(!readLengthData(mInputStream, mBuffer, 0, len)){
				Log.i(TAG, "_1th_IFD_Offset =  "+_1th_IFD_Offset+";offset = "+offset );
				return null;
			}
			offset += len;
			
			len = _1th_IFD_Count_SIZE;
			if(!readLengthData(mInputStream, mBuffer, 0, len)){
				return null;
			}
			offset += len;

			if(ByteAlign == 1){
				_1th_IFD_Count = 	 ((mBuffer[0]&0xFF)<<8) +
									 ((mBuffer[1]&0xFF));
			}else{
				_1th_IFD_Count = 	 ((mBuffer[1]&0xFF)<<8) +
									 ((mBuffer[0]&0xFF));
			}
			Log.i(TAG, "_1th_IFD_Count = "+_1th_IFD_Count);

			// Tag 0x0201 gives the thumbnail's offset and 0x0202 its length, both as 4-byte
			// values. A later duplicate tag overwrites an earlier one.
			for(int i = 0 ; i< _1th_IFD_Count ; i++){
				len = _1th_IFD_DATA_SIZE;
				if(!readLengthData(mInputStream, mBuffer, 0, len)){
					return null;
				}
				offset += len;
				
				if(ByteAlign == 1){
					if((mBuffer[0]&0xFF) == 0x02 && (mBuffer[1]&0xFF) ==  0x01){
						JPEGInterchangeFormatOffset =  ((mBuffer[8]&0xFF)<<24) + ((mBuffer[9]&0xFF)<<16) + ((mBuffer[10]&0xFF)<<8) + ((mBuffer[11]&0xFF));
					}else if((mBuffer[0]&0xFF) == 0x02 && (mBuffer[1]&0xFF) ==  0x02){
						JPEGInterchangeFormatLength = ((mBuffer[8]&0xFF)<<24) + ((mBuffer[9]&0xFF)<<16) + ((mBuffer[10]&0xFF)<<8) + ((mBuffer[11]&0xFF));
					}
				}else{
					if((mBuffer[0]&0xFF) == 0x01 && (mBuffer[1]&0xFF) ==  0x02){
						JPEGInterchangeFormatOffset =  ((mBuffer[11]&0xFF)<<24) + ((mBuffer[10]&0xFF)<<16) + ((mBuffer[9]&0xFF)<<8) + ((mBuffer[8]&0xFF));
					}else if((mBuffer[0]&0xFF) == 0x02 && (mBuffer[1]&0xFF) ==  0x02){
						JPEGInterchangeFormatLength = ((mBuffer[11]&0xFF)<<24) + ((mBuffer[10]&0xFF)<<16) + ((mBuffer[9]&0xFF)<<8) + ((mBuffer[8]&0xFF));
					}
				}
			}
			
			// Rejects a missing offset or length, and any case where the bytes still to skip plus
			// the thumbnail reach 65535. For example, offset 1000, current position 200 and length
			// 8000 give 800 + 8000 = 8800, which passes.
			if(JPEGInterchangeFormatOffset == 0 || JPEGInterchangeFormatLength == 0 || JPEGInterchangeFormatOffset - offset + JPEGInterchangeFormatLength >= 65535 ){
				Log.i(TAG, "JPEGInterchangeFormatOffset == 0 && JPEGInterchangeFormatLength == 0");
				break;
			}
			// The thumbnail must start at or after the current position, since the stream cannot
			// go back, and must be at least 2 bytes so the start-marker check below can index [0]
			// and [1].
			if(JPEGInterchangeFormatOffset < offset || JPEGInterchangeFormatLength < 2){
				Log.i(TAG, "JPEGInterchangeFormatOffset =  "+JPEGInterchangeFormatOffset+";JPEGInterchangeFormatLength = "+JPEGInterchangeFormatLength);
				break;
			}
				

			// Skips to the first byte of the thumbnail; len may be 0 when it starts right here.
			len = JPEGInterchangeFormatOffset-offset;
			if(!readLengthData(mInputStream, mBuffer, 0, len)){
				Log.i(TAG, "JPEGInterchangeFormatOffset =  "+JPEGInterchangeFormatOffset+";offset = "+offset );
				return null;
			}

			// A fresh array is returned to the caller instead of the shared scratch buffer.
			imageBuffer = new byte[JPEGInterchangeFormatLength];

			int i = 0;
			// read may return fewer bytes than asked for, so it is called repeatedly until the
			// full length has arrived or the stream ends.
			while( i<JPEGInterchangeFormatLength ){
				try {
					int readCount = mInputStream.read(imageBuffer, i, JPEGInterchangeFormatLength-i);
					// stream ended before the thumbnail was complete
					if( readCount == -1 ){
						break;
					}
					i += readCount;
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}
			
			// A short stream yields null, never a partial thumbnail.
			if( i != JPEGInterchangeFormatLength ){
				Log.i(TAG, "i != JPEGInterchangeFormatLength =  "+JPEGInterchangeFormatLength+";i = "+i);
				imageBuffer = null;
				break;
			}

			// The extracted bytes must themselves start with the JPEG start marker, otherwise the
			// offset or length is considered wrong.
			if((imageBuffer[0]&0xFF) != 0xFF || (imageBuffer[1]&0xFF) != 0xD8){
				Log.i(TAG, "(ImageBuffer[0]&0xff) =  "+(imageBuffer[0]&0xFF)+";(ImageBuffer[1]&0xff) = "+(imageBuffer[1]&0xFF));
				imageBuffer = null;
				break;
			}
		}while(false);
		
		return imageBuffer;
	}
	
	/**
	 * Identical parse to getThumbnailImageInAPPx, but it also returns the orientation converted to
	 * degrees. A missing thumbnail gives null rather than a pair with a null array.
	 */
	private static Pair<byte[],Integer> getThumbnailImageInAPPxWithRotation(InputStream mInputStream, byte[] mBuffer){
		byte[] imageBuffer = null;
		
		int offset = 0, len = 0, ByteAlign = 0;
		
		final int TIFF_HEADER_SIZE = 8;
		final int _0th_IFD_Count_SIZE = 2;
		final int _0th_IFD_DATA_SIZE = 12;
		final int _1th_IFD_Offset_SIZE = 4;
		final int _1th_IFD_Count_SIZE = 2;
		final int _1th_IFD_DATA_SIZE = 12;
		
		int _0th_IFD_Offset, _0th_IFD_Count, _1th_IFD_Offset, _1th_IFD_Count, JPEGInterchangeFormatOffset = 0, JPEGInterchangeFormatLength = 0, rotation = 0;
		int jpegThumbnailWindth = 0;
		int jpegThumbnailHeight = 0;
		int _child_IFD_Count = 0 ;
		imageScaleValue = 0;
		do{
			if(mInputStream == null || mBuffer == null){
				Log.i(TAG, "mInputStream == null || mBuffer == null");
				break;
			}

			len = TIFF_HEADER_SIZE;
			if(!readLengthData(mInputStream, mBuffer, 0, len)){
				Log.i(TAG, "mInputStream.read");
				break;
			}
			offset += len;
			
			//TIFF Header
			//"II" for INTEL, "MM" for MOTOROLA
			if((mBuffer[0]&0xFF) == 0x49 && (mBuffer[1]&0xFF) == 0x49){
				ByteAlign = 0;
			}else
			if((mBuffer[0]&0xFF) == 0x4D && (mBuffer[1]&0xFF) == 0x4D){
				ByteAlign = 1;
			}else{
				Log.i(TAG, "(mBuffer[0]&0xff) = "+(mBuffer[0]&0xff)+";(mBuffer[1]&0xff) ="+(mBuffer[1]&0xff));
				break;
			}
			
			if(ByteAlign == 1){
				_0th_IFD_Offset = 	 ((mBuffer[4]&0xFF)<<24) +
									 ((mBuffer[5]&0xFF)<<16) +
									 ((mBuffer[6]&0xFF)<<8) +
									 ((mBuffer[7]&0xFF));			
			}else{
				_0th_IFD_Offset = 	 ((mBuffer[7]&0xFF)<<24) +
									 ((mBuffer[6]&0xFF)<<16) +
									 ((mBuffer[5]&0xFF)<<8) +
									 ((mBuffer[4]&0xFF));
			}
			
			Log.i(TAG, "_0th_IFD_Offset = "+_0th_IFD_Offset);
			
			if(_0th_IFD_Offset > TIFF_HEADER_SIZE){
				len = _0th_IFD_Offset-TIFF_HEADER_SIZE;
				if(!readLengthData(mInputStream, mBuffer, 0, len)){
					break;
				}
				offset += len;
			}
			
			len = _0th_IFD_Count_SIZE;
			if(!readLengthData(mInputStream, mBuffer, 0, len)){
				Log.i(TAG, "mInputStream.read len != 2");
				break;
			}
			offset += len;
			if(ByteAlign == 1){
				_0th_IFD_Count = 	 ((mBuffer[0]&0xFF)<<8) +
									 ((mBuffer[1]&0xFF));
			}else{
				_0th_IFD_Count = 	 ((mBuffer[1]&0xFF)<<8) +
									 ((mBuffer[0]&0xFF));
			}
			Log.i(TAG, "_0th_IFD_Count = "+_0th_IFD_Count);

			for(int i = 0 ; i< _0th_IFD_Count ; i++){
				len = _0th_IFD_DATA_SIZE;
				if(!readLengthData(mInputStream, mBuffer, 0, len)){
					return null;
				}
				offset += len;
				
				if(ByteAlign == 1 ){
					if((mBuffer[0]&0xFF) == 0x01 && (mBuffer[1]&0xFF) ==  0x12){
						rotation = ((mBuffer[8]&0xFF)<<8) + ((mBuffer[9]&0xFF));
					}else if((mBuffer[0]&0xFF) == 0x87 && (mBuffer[1]&0xFF) ==  0x69){
						_child_IFD_Count  = ((mBuffer[8]&0xFF)<<24) + ((mBuffer[9]&0xFF)<<16) + ((mBuffer[10]&0xFF)<<8) + ((mBuffer[11]&0xFF));
					}
				}else{
					if((mBuffer[0]&0xFF) == 0x12 && (mBuffer[1]&0xFF) ==  0x01){
						rotation = ((mBuffer[9]&0xFF)<<8) + ((mBuffer[8]&0xFF));
					}else if((mBuffer[0]&0xFF) == 0x69 && (mBuffer[1]&0xFF) ==  0x87){
						_child_IFD_Count  = ((mBuffer[9]&0xFF)<<8) + ((mBuffer[8]&0xFF));
					}
				}
				
			}
			
			//rotation
			if(rotation == 1){
				// Orientation values map to degrees: 1 → 0, 6 → -90, 8 → 90, 3 → 180. Any other
				// value, including 0 when the tag was absent, is passed on unchanged.
				rotation =0;
			}else if(rotation == 6){
				rotation =-90;
			}else if(rotation == 8){
				rotation =90;
			}else if(rotation == 3){
				rotation =180;
			}
			
			len = _1th_IFD_Offset_SIZE;
			if(!readLengthData(mInputStream, mBuffer, 0, len)){
				return null;
			}
			offset += len;
			
			if(ByteAlign == 1){
				_1th_IFD_Offset = 	 ((mBuffer[0]&0xFF)<<24) +
									 ((mBuffer[1]&0xFF)<<16) +
									 ((mBuffer[2]&0xFF)<<8) +
									 ((mBuffer[3]&0xFF));			
			}else{
				_1th_IFD_Offset = 	 ((mBuffer[3]&0xFF)<<24) +
									 ((mBuffer[2]&0xFF)<<16) +
									 ((mBuffer[1]&0xFF)<<8) +
									 ((mBuffer[0]&0xFF));
			}
			
			Log.i(TAG, "_1th_IFD_Offset = "+_1th_IFD_Offset);
			
			if(_1th_IFD_Offset == 0){
				Log.i(TAG, "_1th_IFD_Offset == 0");
				break;
			}
			
			// 获得Exif标签信息
			Log.i(TAG, "_child_IFD_Count :"+_child_IFD_Count);
			if(_child_IFD_Count != 0){
				
				len = _child_IFD_Count - offset;
				if(!readLengthData(mInputStream, mBuffer, 0, len)){
					return null;
				}
				offset += len;
				
				final int _0th_child_IFD_Count_SIZE = 2;
				len = _0th_child_IFD_Count_SIZE;
				if(!readLengthData(mInputStream, mBuffer, 0, len)){
					return null;
				}
				offset += len;

				if(ByteAlign == 1){
					_child_IFD_Count = 	 ((mBuffer[0]&0xFF)<<8) +
										 ((mBuffer[1]&0xFF));
				}else{
					_child_IFD_Count = 	 ((mBuffer[1]&0xFF)<<8) +
										 ((mBuffer[0]&0xFF));
				}
				
				for(int i = 0 ; i< _child_IFD_Count ; i++){
					len = _0th_IFD_DATA_SIZE;
					if(!readLengthData(mInputStream, mBuffer, 0, len)){
						return null;
					}
					offset += len;
					
					if(ByteAlign == 1){
						if((mBuffer[0]&0xFF) == 0xa0 && (mBuffer[1]&0xFF) ==  0x02){
							jpegThumbnailWindth =  ((mBuffer[8]&0xFF)<<8) + ((mBuffer[9]&0xFF));
						}else if((mBuffer[0]&0xFF) == 0xa0 && (mBuffer[1]&0xFF) ==  0x03){
							jpegThumbnailHeight =  ((mBuffer[8]&0xFF)<<8) + ((mBuffer[9]&0xFF));
						}
					}else{
						if((mBuffer[0]&0xFF) == 0x02 && (mBuffer[1]&0xFF) ==  0xa0){
							jpegThumbnailWindth =  ((mBuffer[9]&0xFF)<<8) + ((mBuffer[8]&0xFF));
						}else if((mBuffer[0]&0xFF) == 0x03 && (mBuffer[1]&0xFF) ==  0xa0){
							jpegThumbnailHeight =  ((mBuffer[9]&0xFF)<<8) + ((mBuffer[8]&0xFF));
						}
					}
					if (jpegThumbnailWindth!=0&&jpegThumbnailHeight!=0) {
						// Same ratio as the other variant; only one operand is widened to double,
						// which is enough to avoid integer division.
						imageScaleValue =  Math.min(jpegThumbnailWindth,jpegThumbnailHeight)/(Math.max(jpegThumbnailWindth, jpegThumbnailHeight)*1.0);	
						System.out.println("imageScaleValue22:"+imageScaleValue);
					}
				}
			}
			
			//_1th_IFD
			
			len = _1th_IFD_Offset-offset;
			if(!readLengthData(mInputStream, mBuffer, 0, len)){
				Log.i(TAG, "_1th_IFD_Offset =  "+_1th_IFD_Offset+";offset = "+offset );
				return null;
			}
			offset += len;
			
			len = _1th_IFD_Count_SIZE;
			if(!readLengthData(mInputStream, mBuffer, 0, len)){
				return null;
			}
			offset += len;

			if(ByteAlign == 1){
				_1th_IFD_Count = 	 ((mBuffer[0]&0xFF)<<8) +
									 ((mBuffer[1]&0xFF));
			}else{
				_1th_IFD_Count = 	 ((mBuffer[1]&0xFF)<<8) +
									 ((mBuffer[0]&0xFF));
			}
			Log.i(TAG, "_1th_IFD_Count = "+_1th_IFD_Count);

			for(int i = 0 ; i< _1th_IFD_Count ; i++){
				len = _1th_IFD_DATA_SIZE;
				if(!readLengthData(mInputStream, mBuffer, 0, len)){
					return null;
				}
				offset += len;
				
				if(ByteAlign == 1){
					if((mBuffer[0]&0xFF) == 0x02 && (mBuffer[1]&0xFF) ==  0x01){
						JPEGInterchangeFormatOffset =  ((mBuffer[8]&0xFF)<<24) + ((mBuffer[9]&0xFF)<<16) + ((mBuffer[10]&0xFF)<<8) + ((mBuffer[11]&0xFF));
					}else if((mBuffer[0]&0xFF) == 0x02 && (mBuffer[1]&0xFF) ==  0x02){
						JPEGInterchangeFormatLength = ((mBuffer[8]&0xFF)<<24) + ((mBuffer[9]&0xFF)<<16) + ((mBuffer[10]&0xFF)<<8) + ((mBuffer[11]&0xFF));
					}
				}else{
					if((mBuffer[0]&0xFF) == 0x01 && (mBuffer[1]&0xFF) ==  0x02){
						JPEGInterchangeFormatOffset =  ((mBuffer[11]&0xFF)<<24) + ((mBuffer[10]&0xFF)<<16) + ((mBuffer[9]&0xFF)<<8) + ((mBuffer[8]&0xFF));
					}else if((mBuffer[0]&0xFF) == 0x02 && (mBuffer[1]&0xFF) ==  0x02){
						JPEGInterchangeFormatLength = ((mBuffer[11]&0xFF)<<24) + ((mBuffer[10]&0xFF)<<16) + ((mBuffer[9]&0xFF)<<8) + ((mBuffer[8]&0xFF));
					}
				}
			}
			
			if(JPEGInterchangeFormatOffset == 0 || JPEGInterchangeFormatLength == 0 || JPEGInterchangeFormatOffset - offset + JPEGInterchangeFormatLength >= 65535 ){
				Log.i(TAG, "JPEGInterchangeFormatOffset == 0 && JPEGInterchangeFormatLength == 0");
				break;
			}
			if(JPEGInterchangeFormatOffset < offset || JPEGInterchangeFormatLength < 2){
				Log.i(TAG, "JPEGInterchangeFormatOffset =  "+JPEGInterchangeFormatOffset+";JPEGInterchangeFormatLength = "+JPEGInterchangeFormatLength);
				break;
			}
				

			len = JPEGInterchangeFormatOffset-offset;
			if(!readLengthData(mInputStream, mBuffer, 0, len)){
				Log.i(TAG, "JPEGInterchangeFormatOffset =  "+JPEGInterchangeFormatOffset+";offset = "+offset );
				return null;
			}

			imageBuffer = new byte[JPEGInterchangeFormatLength];

			int i = 0;
			while( i<JPEGInterchangeFormatLength ){
				try {
					int readCount = mInputStream.read(imageBuffer, i, JPEGInterchangeFormatLength-i);
					// stream ended before the thumbnail was complete
					if( readCount == -1 ){
						break;
					}
					i += readCount;
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}
			
			if( i != JPEGInterchangeFormatLength ){
				Log.i(TAG, "i != JPEGInterchangeFormatLength =  "+JPEGInterchangeFormatLength+";i = "+i);
				imageBuffer = null;
				break;
			}

			if((imageBuffer[0]&0xFF) != 0xFF || (imageBuffer[1]&0xFF) != 0xD8){
				Log.i(TAG, "(ImageBuffer[0]&0xff) =  "+(imageBuffer[0]&0xFF)+";(ImageBuffer[1]&0xff) = "+(imageBuffer[1]&0xFF));
				imageBuffer = null;
				break;
			}
		}while(false);
		
		// Rotation is only reported together with a valid thumbnail.
		if(imageBuffer == null){
			return null;
		}
		return new Pair<byte[], Integer>(imageBuffer, rotation);
	}
		
	/**
	 * Reads exactly len bytes from the stream into mBuffer starting at offset, wrapping back to
	 * offset when the buffer is full. Skips larger than the buffer therefore work, but only the
	 * last bytes written remain meaningful. Returns true only when exactly len bytes were read.
	 * len 0 gives true, a negative len gives false.
	 */
	private static boolean readLengthData(InputStream mInputStream, byte[] mBuffer, int offset, int len){
		boolean ret = false;
		// An offset equal to the buffer length is allowed but leaves zero capacity, which the next
		// check rejects unless len is 0.
		if(offset < 0 || offset > mBuffer.length){
			return ret;
		}
		int capacity = mBuffer.length - offset;
		// Without this check, the modulo below would divide by zero.
		if(capacity == 0 && len > 0){
			return ret;
		}
		int i=0;
		for(i=0; i<len; ){
			try {
				// Example with capacity 65025 and len 70000: the first chunk is min(70000, 65025)
				// = 65025 at position 0. Then i = 65025 wraps pos to 0, and the second chunk is
				// min(4975, 65025) = 4975.
				int pos = i % capacity;
				int chunk = Math.min(len - i, capacity - pos);
				int LengthData = mInputStream.read(mBuffer, offset+pos, chunk);
				// End of stream before len bytes stops the loop, and the final comparison then
				// reports failure.
				if( LengthData == -1 && i < len ){
					break;
				}
				i += LengthData;
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
		}
		
		// Any shortfall from end of stream or an IOException leaves i below len and returns false.
		if( i == len ){
			ret = true;
		}
		
		return ret;
	}
	// checks the SOI marker and locates the Exif APPx segment
	public static boolean hasThumbnailImage(InputStream mInputStream){
		// Consumes the start marker and every APPn segment up to and including the Exif
		// identifier. It does not close the stream. A true result only means the Exif segment was
		// found, not that it contains a thumbnail.
		boolean ret = false;
		byte[] mBuffer = new byte[INITBUFFERSIZE];

		//check is start with 0xFFD8
		int result = checkSOI(mInputStream, mBuffer);
		
		if(result!=0){
			Log.e(TAG, "checkSOI error ret = "+result);
		}else{
			result = findAppX(mInputStream, mBuffer);
			
			if(result != 0){
				Log.e(TAG, "findAppX error ret = "+result);
			}else
				ret = true;
		}
		return ret;
	}

	/**
	 * Must be called with the same stream right after hasThumbnailImage returned true, because it
	 * expects the next byte to be the TIFF header. The caller still owns the stream and must close
	 * it.
	 */
	public static byte[] getThumbnailImageAfterCheck(InputStream mInputStream){
		byte[] mAPPBuffer = null;
		byte[] mBuffer = new byte[INITBUFFERSIZE];
		
		mAPPBuffer = getThumbnailImageInAPPx(mInputStream, mBuffer);
		if(mAPPBuffer == null){
			Log.e(TAG, "getThumbnailImageInAPPx error ");
			mAPPBuffer = null;
		}
		return mAPPBuffer;
	}

	/**
	 * Same precondition and ownership as getThumbnailImageAfterCheck. It returns null, or the
	 * thumbnail bytes paired with the rotation in degrees.
	 */
	public static Pair<byte[],Integer> getThumbnailImageAfterCheckWithRotation(InputStream mInputStream){
		byte[] mBuffer = new byte[INITBUFFERSIZE];
		Pair<byte[], Integer> pair =getThumbnailImageInAPPxWithRotation(mInputStream, mBuffer);
		if(pair == null){
			Log.e(TAG, "getThumbnailImageInAPPx error ");
			pair = null;
		}
		return pair;
	}
}
