package com.obtalin.efengshou.core.image;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads cached images into image data.
 */
public class ZLAndroidImageManager {
	private static final ZLAndroidImageManager instance = new ZLAndroidImageManager();

	public static ZLAndroidImageManager getInstance() {
		return instance;
	}

	/**
	 * The data of the image's local file; null when it can't be read.
	 */
	public ZLAndroidImageData getImageData(NetworkImage image) {
		File file = new File(image.getFilePath());
		byte[] bytes = new byte[(int) file.length()];
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				int off = 0;
				while (off < bytes.length) {
					int n = in.read(bytes, off, bytes.length - off);
					if (n < 0) {
						return null;
					}
					off += n;
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
		return new ZLAndroidImageData(bytes);
	}
}
