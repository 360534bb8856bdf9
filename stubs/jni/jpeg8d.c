/*
 * Stand-in for the native library "jpeg8d" behind com.zenribex.libjpeg.LibJpeg, which can't be
 * had. It makes JPEG thumbnails through the system's libjpeg: nativeGetThumb reads a JPEG and
 * writes a copy scaled to fit w x h (aspect kept, never enlarged) into the cache folder set by
 * nativeSetCachePath, under the source's file name.
 */
#include <jni.h>
#include <setjmp.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <jpeglib.h>

static char cache_path[4096];

struct error_mgr {
	struct jpeg_error_mgr pub;
	jmp_buf jump;
};

/* libjpeg's own handler exits the process; return to the caller instead. */
static void error_exit(j_common_ptr cinfo)
{
	longjmp(((struct error_mgr *) cinfo->err)->jump, 1);
}

/* Decodes path into RGB, shrunk by libjpeg's DCT scaling to no less than w x h where it can. */
static unsigned char *read_jpeg(const char *path, int w, int h, int *out_w, int *out_h)
{
	struct jpeg_decompress_struct cinfo;
	struct error_mgr err;
	unsigned char *volatile pixels = NULL;
	FILE *in = fopen(path, "rb");
	if (in == NULL)
		return NULL;
	cinfo.err = jpeg_std_error(&err.pub);
	err.pub.error_exit = error_exit;
	if (setjmp(err.jump)) {
		jpeg_destroy_decompress(&cinfo);
		fclose(in);
		free(pixels);
		return NULL;
	}
	jpeg_create_decompress(&cinfo);
	jpeg_stdio_src(&cinfo, in);
	jpeg_read_header(&cinfo, TRUE);
	cinfo.out_color_space = JCS_RGB;
	cinfo.scale_num = 1;
	cinfo.scale_denom = 1;
	while (cinfo.scale_denom < 8 && (int) cinfo.image_width / (int) (cinfo.scale_denom * 2) >= w
			&& (int) cinfo.image_height / (int) (cinfo.scale_denom * 2) >= h)
		cinfo.scale_denom *= 2;
	jpeg_start_decompress(&cinfo);
	*out_w = cinfo.output_width;
	*out_h = cinfo.output_height;
	pixels = malloc((size_t) cinfo.output_width * cinfo.output_height * 3);
	if (pixels == NULL)
		longjmp(err.jump, 1);
	while (cinfo.output_scanline < cinfo.output_height) {
		JSAMPROW row = pixels + (size_t) cinfo.output_scanline * cinfo.output_width * 3;
		jpeg_read_scanlines(&cinfo, &row, 1);
	}
	jpeg_finish_decompress(&cinfo);
	jpeg_destroy_decompress(&cinfo);
	fclose(in);
	return pixels;
}

/* Writes an RGB image as a JPEG file; 0 on success. */
static int write_jpeg(const char *path, const unsigned char *pixels, int w, int h)
{
	struct jpeg_compress_struct cinfo;
	struct error_mgr err;
	FILE *out = fopen(path, "wb");
	if (out == NULL)
		return -1;
	cinfo.err = jpeg_std_error(&err.pub);
	err.pub.error_exit = error_exit;
	if (setjmp(err.jump)) {
		jpeg_destroy_compress(&cinfo);
		fclose(out);
		return -1;
	}
	jpeg_create_compress(&cinfo);
	jpeg_stdio_dest(&cinfo, out);
	cinfo.image_width = w;
	cinfo.image_height = h;
	cinfo.input_components = 3;
	cinfo.in_color_space = JCS_RGB;
	jpeg_set_defaults(&cinfo);
	jpeg_set_quality(&cinfo, 85, TRUE);
	jpeg_start_compress(&cinfo, TRUE);
	while (cinfo.next_scanline < cinfo.image_height) {
		JSAMPROW row = (JSAMPROW) pixels + (size_t) cinfo.next_scanline * w * 3;
		jpeg_write_scanlines(&cinfo, &row, 1);
	}
	jpeg_finish_compress(&cinfo);
	jpeg_destroy_compress(&cinfo);
	return fclose(out) == 0 ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_zenribex_libjpeg_LibJpeg_nativeSetCachePath(JNIEnv *env, jobject self, jstring path)
{
	const char *s = (*env)->GetStringUTFChars(env, path, NULL);
	int ret = strlen(s) < sizeof(cache_path) ? 0 : -1;
	if (ret == 0)
		strcpy(cache_path, s);
	(*env)->ReleaseStringUTFChars(env, path, s);
	return ret;
}

/* Returns 0 when the thumbnail was written, -1 otherwise. */
JNIEXPORT jint JNICALL Java_com_zenribex_libjpeg_LibJpeg_nativeGetThumb(JNIEnv *env, jobject self, jstring jpegPath,
		jint w, jint h)
{
	const char *src = (*env)->GetStringUTFChars(env, jpegPath, NULL);
	const char *name = strrchr(src, '/');
	char dst[sizeof(cache_path) + 256], tmp[sizeof(dst) + 8];
	unsigned char *pixels, *thumb;
	int sw, sh, tw, th, x, y, ret = -1;

	if (cache_path[0] == '\0' || name == NULL || w <= 0 || h <= 0 || strlen(name) > 255
			|| (pixels = read_jpeg(src, w, h, &sw, &sh)) == NULL) {
		(*env)->ReleaseStringUTFChars(env, jpegPath, src);
		return -1;
	}
	snprintf(dst, sizeof(dst), "%s%s", cache_path, name);
	(*env)->ReleaseStringUTFChars(env, jpegPath, src);

	/* fit inside w x h keeping the aspect ratio */
	tw = sw;
	th = sh;
	if (tw > w) {
		th = (int) ((long) th * w / tw);
		tw = w;
	}
	if (th > h) {
		tw = (int) ((long) tw * h / th);
		th = h;
	}
	if (tw < 1)
		tw = 1;
	if (th < 1)
		th = 1;
	thumb = malloc((size_t) tw * th * 3);
	if (thumb != NULL) {
		/* each thumbnail pixel is the mean of the source pixels it covers (at least one, as tw <= sw) */
		for (y = 0; y < th; y++) {
			int y0 = (int) ((long) y * sh / th), y1 = (int) ((long) (y + 1) * sh / th);
			for (x = 0; x < tw; x++) {
				int x0 = (int) ((long) x * sw / tw), x1 = (int) ((long) (x + 1) * sw / tw), c, i, j;
				for (c = 0; c < 3; c++) {
					long sum = 0, n = 0;
					for (j = y0; j < y1; j++)
						for (i = x0; i < x1; i++, n++)
							sum += pixels[((size_t) j * sw + i) * 3 + c];
					thumb[((size_t) y * tw + x) * 3 + c] = (unsigned char) (sum / n);
				}
			}
		}
		/* the source may be the cache file itself: write aside, then replace */
		snprintf(tmp, sizeof(tmp), "%s.tmp", dst);
		if (write_jpeg(tmp, thumb, tw, th) == 0 && rename(tmp, dst) == 0)
			ret = 0;
		else
			remove(tmp);
		free(thumb);
	}
	free(pixels);
	return ret;
}

JNIEXPORT jstring JNICALL Java_com_zenribex_libjpeg_LibJpeg_nativeTest(JNIEnv *env, jobject self)
{
	char s[64];
	snprintf(s, sizeof(s), "jpeg8d stand-in, libjpeg %d", JPEG_LIB_VERSION);
	return (*env)->NewStringUTF(env, s);
}
