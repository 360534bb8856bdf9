/*
 * Turns an ImageDecodingInfo into a Bitmap, with reading errors surfacing as IOException.
 */
package cn.dm.longsys.library.imageloader.core.decode;

import android.graphics.Bitmap;

import java.io.IOException;

public interface ImageDecoder {
	Bitmap decode(ImageDecodingInfo decodingInfo) throws IOException;
}
