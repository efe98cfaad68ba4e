package com.obtalin.efengshou.core.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * The encoded bytes of an image, decoded on demand at a bounded size.
 */
public class ZLAndroidImageData {
	private final byte[] data;

	public ZLAndroidImageData(byte[] data) {
		this.data = data;
	}

	/**
	 * Decodes the image, halving it until it fits maxWidth x maxHeight; null when it can't be
	 * decoded.
	 */
	public Bitmap getBitmap(int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sample = 1;
		while (options.outWidth / sample > maxWidth || options.outHeight / sample > maxHeight) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
