package cn.dm.longsys.library.imageloader.core.assist;

public enum ImageScaleType {
	// 不缩放
	NONE,
	// 安全的非缩放，原始宽高很大时会压缩，小的则放大
	NONE_SAFE,
	// 2的次幂缩小采样
	IN_SAMPLE_POWER_OF_2,
	// 整数值缩小采样
	IN_SAMPLE_INT,
	// 精确值缩放，比例不变
	EXACTLY,
	// 精确值缩放，填充目标视图
	EXACTLY_STRETCHED

}
