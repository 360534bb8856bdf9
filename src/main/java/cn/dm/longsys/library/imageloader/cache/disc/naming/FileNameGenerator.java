/*
 * Turns an image URI into a file name string.
 */
package cn.dm.longsys.library.imageloader.cache.disc.naming;

public interface FileNameGenerator {
	String generate(String imageUri);
}
