/*
 * Uses the URI's decimal hashCode as the name, which may be negative.
 */
package cn.dm.longsys.library.imageloader.cache.disc.naming;

public class HashCodeFileNameGenerator implements FileNameGenerator {

	@Override
	public String generate(String imageUri) {
		return String.valueOf(imageUri.hashCode());
	}

}
