package cn.dm.longsys.library.imageloader.utils;

public final class IoUtils {

	private IoUtils() {
	}

	/** Told of the bytes copied so far; returning false stops the copy. */
	public interface CopyListener {
		boolean onBytesCopied(int current, int total);
	}
}
