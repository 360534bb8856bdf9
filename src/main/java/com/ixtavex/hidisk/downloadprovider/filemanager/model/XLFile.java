/*
 * Models a file entry that can be sorted, compared and passed between Android components as a
 * Parcelable. Its metadata comes either from disk through initByFilePath or from the setters, and
 * the type category is derived from the path when it is not set. compareTo reads the sort order
 * from the mSortBy field of the superclass, so every item follows the same setting. writeToParcel
 * and CREATOR must write and read the same fields in the same order, after a leading flag that
 * chooses between XLDir and XLFile.
 */
package com.ixtavex.hidisk.downloadprovider.filemanager.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dm.baselib.BaseValue;
import com.ixtavex.hidisk.downloadprovider.filemanager.XLFileTypeUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class XLFile extends SelectableItem implements Parcelable{
	
	private static final String TAG = "XLFile";
	
	public static final int LOCATION_LOCAL = 0;
	public static final int LOCATION_WIFI_UDISK = 1;
	
	/**
	 * -1 marks an item with no id; equals only matches by id when both sides differ from -1.
	 */
	public long mId = -1;
	public long mLastModify;
	public long mSize;
	public XLFileTypeUtil.EFileCategoryType mType;
	public int mLocation = LOCATION_LOCAL; // 存放位置
	protected String mName;
	
	/**
	 * The path is stored even when the file is missing or unreadable. In that case time, size and
	 * type keep their previous values, so a fresh item reports 0 and a null type.
	 */
	public XLFile initByFilePath( String filePath ) {
		mPath = filePath;
		File file = new File(filePath);
		if(file.canRead()&&file.exists()){
			mLastModify = file.lastModified();
			mSize = file.length();
			mType = XLFileTypeUtil.getFileCategoryTypeByName(filePath);
		}
		return this;
	}
		
	public int folderIsBackUp; //文件夹备份标识位
	public long parentId;

	public long getParentId(){
		return parentId;
	}
	
	public void setParentId(long pid){
		parentId = pid;
	}

	/**
	 * Adds a separator only when the directory lacks one: ("/sd", "a.txt") and ("/sd/", "a.txt")
	 * both give "/sd/a.txt". The name is kept so that getName need not parse the path.
	 */
	public void setPath(String path, String name){
		if(path.endsWith("/")) {
			mPath = path + name;
		} else {
			mPath = path + "/" + name;
		}
		mName = name;
	}

	/**
	 * Maps an ordinal to its category. Any value outside 0 to values().length-1, such as -1, falls
	 * back to E_OTHER_CATEGORY.
	 */
	public void setType(int type) {
		XLFileTypeUtil.EFileCategoryType[] typeEnums = XLFileTypeUtil.EFileCategoryType.values();
		if (type >= 0 && type < typeEnums.length) {
			mType = typeEnums[type];
		} else {
			mType = XLFileTypeUtil.EFileCategoryType.E_OTHER_CATEGORY;
		}
	}

	/**
	 * Derives the category from the path the first time it is asked for, then caches it in mType.
	 */
	public XLFileTypeUtil.EFileCategoryType getType() {
		if(mType == null){
			mType = XLFileTypeUtil.getFileCategoryTypeByName(mPath); 
		}
		return mType;
	}
	
	/**
	 * Unlike getType, this does not derive a missing type, so a null mType yields the
	 * E_OTHER_CATEGORY ordinal.
	 */
	public int getTypeIndex() {
		return mType != null ? mType.ordinal() : XLFileTypeUtil.EFileCategoryType.E_OTHER_CATEGORY.ordinal();
	}
	
	/**
	 * Returns the directory part with its trailing slash and ignores one trailing slash on the
	 * path. "/a/b/" and "/a/b.txt" both give "/a/", while "name" and "/" give null.
	 */
	public String getParent() {
		int index = 0;
		if(mPath.endsWith("/")) {
			String path = mPath.substring(0, mPath.length() - 1);
			index = path.lastIndexOf("/");
		} else {
			index = mPath.lastIndexOf("/");
		}
		if(index == -1) {
			return null;
		}
		
		return mPath.substring(0, index + 1);
	}

	/**
	 * Set only through setParentPath; it is independent of mPath and getParent.
	 */
	public String parent;
	
	public String getParentPath() {
		return parent;
	}
	
	public void setParentPath(String parent) {
		this.parent = parent; 
	}
	
	
	
	
	public String getDirPath() {
		return mPath;
	}
	

	/**
	 * Falls back to the last path segment when no name was set, so "/sd/a.txt" gives "a.txt".
	 */
	public String getName() {
		String name;
		if(mName != null) {
			name = mName;
		} else {
			File file = new File(mPath);
			name = file.getName();
		}
		return name;
	}
	


	public synchronized String getLastModified() {
		return getLastModified("yyyy-MM-dd HH:mm:ss");
	}
	/**
	 * A time of zero or below shows as "--". A new formatter is built on each call and uses the
	 * device's default time zone.
	 */
	public synchronized String getLastModified(String format) {
		if (mLastModify <= 0) {
			return "--";
		}
		
		SimpleDateFormat mDataFormater = null;
		mDataFormater = new SimpleDateFormat(format);
		
		String date = mDataFormater.format(new Date(mLastModify));
		
		return date;
	}
		
	/**
	 * None of the four orders handled here yields 0. Ties are broken by modification time and then
	 * forced to 1 or -1, so a TreeSet keeps items with equal names or times as separate entries.
	 * For the name orders, names are lower-cased and compared with comp, and a null name counts as
	 * empty.
	 */
	@Override
	public int compareTo(XLFile another) {
		int ret = 0;
		switch(mSortBy) {
		case SORT_BY_NAME_ASC: {
			String strA = getName();
			if(strA == null ) {
				strA = "";
			} else {
				strA = strA.toLowerCase();
			}
			
			String strB = another.getName();
			if(strB == null) {
				strB = "";
			} else {
				strB = strB.toLowerCase();
			}
			ret = comp(strA.toString(), strB.toString());
			if(ret == 0) {
				// When names tie, the more recently modified item comes first.
				ret = Long.compare(another.mLastModify, mLastModify);
			}
			if(ret == 0) {
				ret = 1;
			}
		} break;
		case SORT_BY_NAME_DES: {
			String strA = getName();
			if(strA == null ) {
				strA = "";
			} else {
				strA = strA.toLowerCase();
			}
			
			String strB = another.getName();
			if(strB == null) {
				strB = "";
			} else {
				strB = strB.toLowerCase();
			}
			ret = comp(strA.toString(), strB.toString());
			if(ret == 0) {
				// When names tie in this order, the older item comes first.
				ret = Long.compare(mLastModify, another.mLastModify);
			}
			if(ret == 0) {
				ret = -1;
			}
		} break;
		case SORT_BY_TIME_ASC: {
			// Older items come first, and equal times give 1.
			ret = Long.compare(mLastModify, another.mLastModify);
			if(ret == 0) {
				ret = 1;
			}
		} break;
		case SORT_BY_TIME_DES: {
			// Newer items come first, and equal times give -1.
			ret = another.mLastModify > mLastModify ? 1 : -1;
		} break;
		}
		return ret;
	}

	@Override
	public String toString() {
		return "XLFile [mId=" + mId + ", mLastModify=" + mLastModify + ", mSize=" + mSize + ", mType=" + mType + ", mLocation=" + mLocation + ", mName=" + mName + ", parent=" + parent + ", parentId=" + parentId + "]";
	}

	public String getUNCPath() {
		String uri = "";
		if(mLocation == LOCATION_WIFI_UDISK) {
			uri = BaseValue.Host + getDirPath();
		} else {
			uri = "file://" + getDirPath();
		}
		return uri;
	}
	
	@Override 
	public boolean equals(Object object) {
		boolean ret = false;
		if(this == object) {
			ret = true;
		} else if(!(object instanceof XLFile)) {
			ret = false;
		} else {
        	XLFile item = (XLFile)object;
        	if((mId != -1 && item.mId != -1 && mId == item.mId) 
        			|| mPath.equals(item.mPath)) {
        		ret = true;
        	}
		}
		return ret;
	};
	
	@Override
	public int hashCode() {
		if(mPath != null) {
			// Based on the path alone, so items with equal paths share a hash code.
			return mPath.hashCode();
		} else {
			return (int)(mId + super.hashCode());
		}
	}
	
	/**
	 * Whether an item is a directory comes only from its runtime class, not from the file system.
	 */
	public boolean isDir() {
		return this instanceof XLDir;
	}
	
	/**
	 * Compares char by char up to the first difference. If both chars or neither lie in
	 * 0x4E00–0x9FBB, their char codes decide; otherwise the char inside the range sorts first.
	 * When one string is a prefix of the other, the shorter one comes first, so "ab" sorts before
	 * "abc".
	 */
	public int comp(String s1, String s2) {
		int ret = 0;
		
		char[] cs1 = s1.toCharArray();
		char[] cs2 = s2.toCharArray();
		int len = Math.min(cs1.length, cs2.length);
		
		for(int i=0;i<len;i++) {
			if(cs1[i] != cs2[i]) {
				// 汉字排在其他字符前面
				if(cs1[i] >= 0x4E00 && cs1[i] <= 0x9FBB 
						&& cs2[i] >= 0x4E00 && cs2[i] <= 0x9FBB) {
					return cs1[i] - cs2[i];
				} else if(cs1[i] >= 0x4E00 && cs1[i] <= 0x9FBB 
						&& !(cs2[i] >= 0x4E00 && cs2[i] <= 0x9FBB) ) {
					return -1;
				} else if(!(cs1[i] >= 0x4E00 && cs1[i] <= 0x9FBB) 
						&& (cs2[i] >= 0x4E00 && cs2[i] <= 0x9FBB)) {
					return 1;
				} else {
					return cs1[i] - cs2[i];
				}
			}
		}
		ret =  cs1.length - cs2.length;
		
		return ret;
	}
	
	@Override
	public XLFile clone() {
		// Copies id, path, time, size, type, location and name into a new XLFile. parentId, parent
		// and folderIsBackUp are left at their defaults.
		XLFile item = new XLFile();
		item.mId = mId;
		item.mPath = mPath;
		item.mLastModify = mLastModify;
		item.mSize = mSize;
		item.mType = mType;
		item.mLocation = mLocation;
		item.mName = mName;
		
		return item;
	}
	
	
	public static final Creator<XLFile> CREATOR = 
			new Creator<XLFile>() {

				@Override
				public XLFile createFromParcel(Parcel source) {
					XLFile item = null;
					// A leading 0 rebuilds a plain XLFile and any other value rebuilds an XLDir,
					// matching the flag that writeToParcel writes.
					boolean isDir = source.readInt() == 0;
					if(isDir) {
						item = new XLFile();
					} else {
						item = new XLDir();
					}
					
					// The order of these reads must match the order of the writes in writeToParcel
					// exactly.
					item.mId = source.readLong();
					item.mPath = source.readString();
					item.mLastModify = source.readLong();
					item.mSize = source.readLong();
					item.mType = XLFileTypeUtil.getFileCategoryTypeByOrdinal(source.readInt());
					item.mLocation = source.readInt();
					item.mName = source.readString();
					
					return item;
				}

				@Override
				public XLFile[] newArray(int size) {
					return new XLFile[size];
				}};
				
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The first int tells CREATOR which class to rebuild: 1 for an XLDir, 0 otherwise.
		dest.writeInt(isDir() ? 1 : 0);
		
		dest.writeLong(mId);
		dest.writeString(mPath);
		dest.writeLong(mLastModify);
		dest.writeLong(mSize);
		// The type travels as its ordinal and is restored with getFileCategoryTypeByOrdinal.
		dest.writeInt(mType.ordinal());
		dest.writeInt(mLocation);
		dest.writeString(mName);
	}
			
}
