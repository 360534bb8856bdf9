package cn.dm.longsys.library.imageloader.core.imageaware;

/** The view (or other target) an image is shown in, as the loader's engine sees it. */
public interface ImageAware extends com.nostra13.universalimageloader.core.imageaware.ImageAware {
}
