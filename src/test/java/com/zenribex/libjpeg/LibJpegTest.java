package com.zenribex.libjpeg;

import com.dm.hidisk.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** JPEG thumbnails through the native jpeg8d (its C stand-in over libjpeg). */
@RunWith(RobolectricTestRunner.class)
public class LibJpegTest {

	@Test
	public void thumbnailOfALocalJpegFitsTheAskedSize() throws Exception {
		File cache = new File(Host.app().getCacheDir(), "jpeg");
		// Set before any thumbnail is requested; the final check for cache/photo.jpg depends on
		// it.
		LibJpeg.getInstance().initCachePath(cache.getPath());
		File source = new File(Host.app().getFilesDir(), "photo.jpg");
		BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 400; x++) {
			for (int y = 0; y < 300; y++) {
				image.setRGB(x, y, x < 200 ? 0xFF0000 : 0x0000FF);
			}
		}
		ImageIO.write(image, "jpg", source);

		BufferedImage thumb;
		try (InputStream in = LibJpeg.getInstance().getJpegThumb("file://" + source.getPath(), 100, 100)) {
			thumb = ImageIO.read(in);
		}
		// 400x300 scaled to fit within 100x100 keeps its 4:3 ratio: 100 wide and 75 high.
		assertEquals("100x75", thumb.getWidth() + "x" + thumb.getHeight());
		// red on the left, blue on the right, as in the source
		assertTrue((thumb.getRGB(10, 40) >> 16 & 0xFF) > 200 && (thumb.getRGB(10, 40) & 0xFF) < 60);
		// As in the check above, red is bits 16-23 and blue bits 0-7; the bounds, over 200 and
		// under 60, are loose to allow for JPEG compression error.
		assertTrue((thumb.getRGB(90, 40) >> 16 & 0xFF) < 60 && (thumb.getRGB(90, 40) & 0xFF) > 200);
		assertTrue(new File(cache, "photo.jpg").length() > 0);

		// not a JPEG: no thumbnail
		File text = new File(Host.app().getFilesDir(), "note.jpg");
		Files.write(text.toPath(), "text".getBytes("UTF-8"));
		assertNull(LibJpeg.getInstance().getJpegThumb("file://" + text.getPath(), 100, 100));
	}
}
