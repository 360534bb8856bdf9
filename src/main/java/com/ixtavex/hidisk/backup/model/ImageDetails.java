/*
 * Photo metadata attached to an upload as one of the IFileDetails kinds, kept in public fields set
 * once by the constructor. Numeric tags such as whiteBalance, orientation and meteringMode are
 * stored as raw ints, so their meaning follows whatever code filled them in; flash only records
 * whether it fired.
 */
package com.ixtavex.hidisk.backup.model;

import java.util.Date;

/**
 * 图片的 EXIF 详情
 */
public class ImageDetails implements IFileDetails {
	public int width;
	public int height;
	public Date photoTime;
	public String vendorName;
	public String camera;
	public int apertureValue;
	/**
	 * Stored as a Date rather than as a length of time.
	 */
	public Date exposureTime;
	public int iso;
	public int whiteBalance;
	public int focalLength;
	public int orientation;
	public int meteringMode;
	public boolean flash;

	public ImageDetails(int width, int height, Date photoTime, String vendorName, String camera,
			int apertureValue, Date exposureTime, int iso, int whiteBalance, int focalLength,
			int orientation, int meteringMode, boolean flash) {
		this.width = width;
		this.height = height;
		this.photoTime = photoTime;
		this.vendorName = vendorName;
		this.camera = camera;
		this.apertureValue = apertureValue;
		this.exposureTime = exposureTime;
		this.iso = iso;
		this.whiteBalance = whiteBalance;
		this.focalLength = focalLength;
		this.orientation = orientation;
		this.meteringMode = meteringMode;
		this.flash = flash;
	}
}
