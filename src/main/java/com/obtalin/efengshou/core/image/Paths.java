/*
 * Derives the cache and data folder paths from the shared root storage path, without creating any
 * folders. The network cache nests inside the image cache, as .../jsvolunteer/image/cache.
 */
package com.obtalin.efengshou.core.image;

import com.obtalin.efengshou.common.Initialization;

public class Paths {
	/**
	 * 获得本地网络缓存的存放路径
	 */
	public static String networkCacheDirectory() {
		return cacheDirectory() + "/cache";
	}

	/**
	 * 获得本地网络数据的存放路径
	 */
	public static String networkDirectory() {
		return Initialization.getRootStoragePath() + "/jsvolunteer";
	}
	
	/**
	 * 获得应用的图片缓存文件夹的路径
	 */
	public static String cacheDirectory() {
		return Initialization.getRootStoragePath() + "/jsvolunteer/image";
	}
}
