package com.obtalin.efengshou.core.image;

import com.obtalin.efengshou.common.Configuration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * An image on the server, kept as a file in the local network cache (Paths).
 */
public class NetworkImage {
	private final String url;
	private final String fileName;

	/**
	 * @param url 图片地址
	 * @param type 图片类型（文件扩展名）
	 */
	public NetworkImage(String url, String type) {
		this.url = url;
		this.fileName = Integer.toHexString(url.hashCode()) + "." + type;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFilePath() {
		return Paths.networkCacheDirectory() + "/" + fileName;
	}

	/**
	 * True when the image is in the local cache; an image not there yet is fetched first.
	 */
	public boolean isSynchronized() {
		File file = new File(getFilePath());
		if (!file.exists()) {
			synchronize(file);
		}
		return file.exists();
	}

	private void synchronize(File file) {
		HttpURLConnection connection = Configuration.getInstance().getHttpURLConnection(url, "GET", "image/*", "");
		if (connection == null) {
			return;
		}
		File part = new File(file.getPath() + ".part");
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return;
			}
			file.getParentFile().mkdirs();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			part.renameTo(file);
		} catch (IOException e) {
			part.delete();
		} finally {
			connection.disconnect();
		}
	}
}
