package com.ralreno.onloc.common.util;

import java.io.ByteArrayOutputStream;
import java.io.File;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap helpers of the field-staff screens: photos stored as bytes in the database, and pictures
 * read from a file at a reduced size.
 */
public class ImageUtil {

	/** Decodes stored bytes; null or empty bytes give null. */
	public static Bitmap bytesToBimap(byte[] b) {
		if (b == null || b.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	/** Encodes a bitmap as PNG bytes for the database; a null bitmap gives null. */
	public static byte[] bitmapToBytes(Bitmap bm) {
		if (bm == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * Reads the picture at path, scaled down so that neither side exceeds maxSide pixels by more
	 * than a factor of two (a power-of-two sample size). A missing path or file gives null.
	 */
	public static Bitmap loadFromPath(String path, int maxSide) {
		if (path == null || path.length() == 0 || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		if (maxSide > 0) {
			int longest = Math.max(opts.outWidth, opts.outHeight);
			while (longest / (sample * 2) >= maxSide) {
				sample *= 2;
			}
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
