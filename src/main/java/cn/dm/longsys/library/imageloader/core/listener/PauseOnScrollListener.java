package cn.dm.longsys.library.imageloader.core.listener;

import cn.dm.longsys.library.imageloader.core.DMImageLoader;

/** Pauses the loader while a list scrolls and/or flings, and resumes it when the list stops. */
public class PauseOnScrollListener extends com.nostra13.universalimageloader.core.listener.PauseOnScrollListener {

	public PauseOnScrollListener(DMImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
		super(imageLoader, pauseOnScroll, pauseOnFling);
	}
}
