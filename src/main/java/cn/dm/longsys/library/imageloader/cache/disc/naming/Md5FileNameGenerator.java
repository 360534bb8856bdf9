package cn.dm.longsys.library.imageloader.cache.disc.naming;

/** Names a cached file by the MD5 of its uri. */
public class Md5FileNameGenerator extends com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator
		implements FileNameGenerator {
}
