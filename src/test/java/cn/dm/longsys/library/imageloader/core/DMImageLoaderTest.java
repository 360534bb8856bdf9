package cn.dm.longsys.library.imageloader.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import cn.dm.longsys.library.imageloader.cache.disc.DiskCache;
import cn.dm.longsys.library.imageloader.cache.disc.impl.UnlimitedDiskCache;
import cn.dm.longsys.library.imageloader.cache.disc.impl.ext.LruDiskCache;
import cn.dm.longsys.library.imageloader.cache.disc.naming.Md5FileNameGenerator;
import cn.dm.longsys.library.imageloader.cache.memory.impl.LruMemoryCache;
import cn.dm.longsys.library.imageloader.core.assist.FailReason;
import cn.dm.longsys.library.imageloader.core.assist.QueueProcessingType;
import cn.dm.longsys.library.imageloader.core.download.OkhttpImageDownloader;
import cn.dm.longsys.library.imageloader.core.listener.ImageLoadingListener;
import cn.dm.longsys.library.imageloader.utils.StorageUtils;

import com.dm.hidisk.Host;
import com.dm.hidisk.R;
import com.dm.standin.StandInDevice;
import com.norvinia.util.FileInfoUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Thumbnails through DMImageLoader, set up as the home screen sets it up. */
@RunWith(RobolectricTestRunner.class)
public class DMImageLoaderTest {
	private Activity activity;
	private DisplayImageOptions options;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		initAsHomeScreen(activity);
		// as FileManagerDirView.initImageLoader
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.showImageOnFail(R.drawable.filemanager_photo_fail)
				.useThumb(true)
				.cacheOnDisk(true)
				.showImageOnLoading(R.drawable.filemanager_photo_default)
				.showImageForEmptyUri(R.drawable.filemanager_photo_fail)
				.build();
	}

	/** Sets the loader up as MainActivityFragment.initImageLoader does. */
	public static void initAsHomeScreen(Activity activity) {
		File cache = StorageUtils.getCacheDirectory(activity);
		DiskCache diskCache;
		try {
			// The cache size is 300 * 1024 * 1024 = 314572800 bytes. If LruDiskCache cannot be
			// created on the cache directory, an UnlimitedDiskCache on the same directory is used
			// instead.
			diskCache = new LruDiskCache(cache, new Md5FileNameGenerator(), 300 * 1024 * 1024);
		} catch (IOException e) {
			diskCache = new UnlimitedDiskCache(cache);
		}
		DisplayMetrics metrics = new DisplayMetrics();
		// The display's size in pixels bounds the images kept in the memory and disk caches.
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(activity)
				.memoryCacheExtraOptions(metrics.widthPixels, metrics.heightPixels)
				.diskCacheExtraOptions(metrics.widthPixels, metrics.heightPixels, null)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(256 * 1024 * 1024))
				.memoryCacheSize(256 * 1024 * 1024)
				.memoryCacheSizePercentage(13)
				.diskCacheSize(300 * 1024 * 1024)
				.imageDownloader(new OkhttpImageDownloader(activity, 3000, 0))
				.writeDebugLogs()
				.diskCache(diskCache)
				.build();
		DMImageLoader.getInstance().init(configuration);
	}

	@After
	public void tearDown() {
		// getInstance returns one shared loader, so each test destroys what its setUp initialised.
		DMImageLoader.getInstance().destroy();
	}

	@Test
	public void localPictureShowsItsExifThumbnailThenFromMemoryAndDiskCache() throws Exception {
		File picture = new File(activity.getFilesDir(), "photo.jpg");
		Files.write(picture.toPath(), jpegWithThumbnail(320, 240, 40, 30));
		String uri = "file://" + picture.getPath();

		ImageView first = new ImageView(activity);
		// With useThumb, the test expects the 40x30 EXIF thumbnail rather than the 320x240
		// picture.
		assertEquals("complete", show(uri, first));
		assertSize(40, 30, first);

		// memory cache: shown at once, before any work is run
		ImageView second = new ImageView(activity);
		// No listener and no wait: the size is asserted at once, so the bitmap must be set during
		// this call.
		DMImageLoader.getInstance().displayImage(uri, second, options, null);
		assertSize(40, 30, second);

		// the whole picture is cached apart from its thumbnail
		ImageView whole = new ImageView(activity);
		DisplayImageOptions wholeOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		DMImageLoader.getInstance().displayImage(uri, whole, wholeOptions);
		// Polls up to 500 times at 10 ms intervals, about five seconds, until a bitmap replaces
		// whatever the view showed.
		for (int i = 0; i < 500 && !(whole.getDrawable() instanceof BitmapDrawable); i++) {
			Thread.sleep(10);
			Host.idle();
		}
		assertSize(320, 240, whole);

		// disk cache: the file itself is gone
		assertTrue(picture.delete());
		// With the file deleted and the memory cache cleared, only the disk cache can still give
		// the thumbnail.
		DMImageLoader.getInstance().clearMemoryCache();
		ImageView third = new ImageView(activity);
		assertEquals("complete", show(uri, third));
		assertSize(40, 30, third);
	}

	@Test
	public void pictureOnTheDiskShowsItsThumbnailOverWebDav() throws Exception {
		StandInDevice device = Host.device();
		File remote = new File(device.disk, "UsbDisk1/disk photo.jpg");
		Files.write(remote.toPath(), jpegWithThumbnail(320, 240, 48, 36));
		// as FileManagerDirView.updatePicIcons for a file on the disk
		String url = FileInfoUtils.encodeUri("http://" + device.address + "/webdav/UsbDisk1/" + remote.getName());

		ImageView view = new ImageView(activity);
		assertEquals("complete", show(url, view));
		assertSize(48, 36, view);
	}

	@Test
	public void brokenPictureReportsADecodingFailure() throws Exception {
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as Android: no bitmap from bad data
		File picture = new File(activity.getFilesDir(), "broken.jpg");
		Files.write(picture.toPath(), "not a picture".getBytes("UTF-8"));
		ImageView view = new ImageView(activity);
		// The loader should report a decoding failure and show the showImageOnFail drawable from
		// the options.
		assertEquals("failed DECODING_ERROR", show("file://" + picture.getPath(), view));
		assertEquals(R.drawable.filemanager_photo_fail, shadowOf(view.getDrawable()).getCreatedFromResId());
	}

	/** Shows uri in view and waits for the loader's answer. */
	private String show(String uri, ImageView view) throws InterruptedException {
		// A one-element array lets the anonymous listener hand its answer back to this method.
		final String[] result = new String[1];
		DMImageLoader.getInstance().displayImage(uri, view, options, new ImageLoadingListener() {
			public void onLoadingStarted(String imageUri, View v) {
			}

			public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
				result[0] = "failed " + failReason.getType();
			}

			public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
				result[0] = "complete";
			}

			public void onLoadingCancelled(String imageUri, View v) {
				result[0] = "cancelled";
			}
		});
		// Waits about five seconds at most. The result is null if no callback came, or else
		// "complete", "cancelled" or "failed " followed by the reason type.
		for (int i = 0; i < 500 && result[0] == null; i++) {
			Thread.sleep(10);
			Host.idle();
		}
		return result[0];
	}

	private static void assertSize(int width, int height, ImageView view) {
		assertNotNull(view.getDrawable());
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// Width and height are compared as one "WxH" string, so a failure shows both.
		assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
	}

	public static byte[] jpeg(int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Red grows with x and green with y, so the image is not flat. For example, at x =
				// 160 of width 320, red is 160 * 255 / 320 = 127.
				image.setRGB(x, y, (x * 255 / width) << 16 | (y * 255 / height) << 8 | 0x40);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	/** A JPEG whose EXIF block (APP1, little-endian TIFF, empty IFD0, IFD1) holds a smaller JPEG. */
	static byte[] jpegWithThumbnail(int width, int height, int thumbWidth, int thumbHeight) throws IOException {
		byte[] main = jpeg(width, height);
		byte[] thumb = jpeg(thumbWidth, thumbHeight);
		ByteArrayOutputStream tiff = new ByteArrayOutputStream();
		tiff.write(new byte[] {'I', 'I', 42, 0, 8, 0, 0, 0, 0, 0, 14, 0, 0, 0, 2, 0});
		tiff.write(new byte[] {1, 2, 4, 0, 1, 0, 0, 0, 44, 0, 0, 0});
		// Only the two low bytes of thumb.length are written, so the thumbnail must stay below
		// 65536 bytes.
		tiff.write(new byte[] {2, 2, 4, 0, 1, 0, 0, 0, (byte) thumb.length, (byte) (thumb.length >> 8), 0, 0});
		tiff.write(new byte[4]);
		tiff.write(thumb);
		// A JPEG segment length counts its own two length bytes, then the six bytes of the "Exif"
		// header, then the TIFF block.
		int length = 2 + 6 + tiff.size();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The start-of-image marker is written here, followed by the APP1 marker and its 16-bit
		// big-endian length.
		out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1, (byte) (length >> 8), (byte) length});
		out.write(new byte[] {'E', 'x', 'i', 'f', 0, 0});
		tiff.writeTo(out);
		// Skips main's own two-byte start-of-image marker, already written above, and appends the
		// rest of the full-size JPEG.
		out.write(main, 2, main.length - 2);
		return out.toByteArray();
	}
}
