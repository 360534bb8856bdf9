package cn.dm.longsys.library.imageloader.core;

/**
 * How DMImageLoader shows one image: the placeholders for loading, empty uri and failure, the
 * caches to use, and useThumb: show the JPEG's EXIF thumbnail instead of decoding the whole image.
 */
public final class DisplayImageOptions {
	/** The extra handed to the downloader and decoder for a thumbnail load. */
	public static final String EXTRA_THUMB = "thumb";

	final com.nostra13.universalimageloader.core.DisplayImageOptions options;
	final boolean useThumb;

	private DisplayImageOptions(Builder builder) {
		options = builder.builder.build();
		useThumb = builder.useThumb;
	}

	public static class Builder {
		private final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder =
				new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
		private boolean useThumb;

		public Builder showImageOnLoading(int imageRes) {
			builder.showImageOnLoading(imageRes);
			return this;
		}

		public Builder showImageForEmptyUri(int imageRes) {
			builder.showImageForEmptyUri(imageRes);
			return this;
		}

		public Builder showImageOnFail(int imageRes) {
			builder.showImageOnFail(imageRes);
			return this;
		}

		public Builder cacheInMemory(boolean cacheInMemory) {
			builder.cacheInMemory(cacheInMemory);
			return this;
		}

		public Builder cacheOnDisk(boolean cacheOnDisk) {
			builder.cacheOnDisk(cacheOnDisk);
			return this;
		}

		public Builder useThumb(boolean useThumb) {
			this.useThumb = useThumb;
			builder.extraForDownloader(useThumb ? EXTRA_THUMB : null);
			return this;
		}

		public DisplayImageOptions build() {
			return new DisplayImageOptions(this);
		}
	}
}
