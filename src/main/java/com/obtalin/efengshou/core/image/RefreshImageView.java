package com.obtalin.efengshou.core.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.HashMap;

/**
 * 更新单张图片的线程类，用于在更新完图片的数据后更新图片的界面
 */
public abstract class RefreshImageView implements Runnable {
		/**
		 * Subclasses supply doBefore, which runs first on the worker thread.
		 */
		private Activity activity;
		private String url;
		private View view;
		private HashMap<String, ZLAndroidImageData> cache;
		private int width;
		private int height;
		/**
		 * 构造方法
		 * @param activity activity
		 * @param view 要更新图片的view
		 * @param url 要加载的图片的 url
		 * @param cache 缓存的图片数据的hashMap
		 * @param width view 中图片的宽度
		 * @param height view 中图片的高度
		 */
		public RefreshImageView(Activity activity, View view, 
				String url, HashMap<String, ZLAndroidImageData> cache, int width, int height) {
			this.url = url;
			this.view = view;
			this.activity = activity;
			this.cache = cache;
			this.width = width;
			this.height = height;
		}
		
		/**
		 * 实现Runnable的run()方法
		 */
		@Override
		public void run() {
			doBefore();
			// The extension is the text after the last dot; a URL without a dot passes the whole
			// URL.
			NetworkImage img = new NetworkImage(url, url.substring(url.lastIndexOf(".") + 1));
			/*
			 * 判断img 的数据是否已同步到本地
			 */
			if (img.isSynchronized() == true) {
				/*
				 * 尝试从缓存中取得该图片的数据
				 */
				ZLAndroidImageData data = cache.get(img.getFileName()); 
				/*
				 * 若未从缓存中取得该图片的数据
				 */
				if (data == null) {
					// This is reached only on a cache miss. When the data is already cached, run
					// ends without touching the view.
					ZLAndroidImageManager mgr = ZLAndroidImageManager.getInstance();
					/*
					 * 同步并获得该图片的数据
					 */
					data = mgr.getImageData(img);
					
					/*
					 * 若获得了该图片数据，则更新图片的界面
					 */
					if (data != null){
						// The cache is keyed by file name, not by URL.
						cache.put(img.getFileName(), data);
						// The bitmap is decoded here, off the UI thread, at twice the view size: a
						// 100x80 view gets 200x160.
						final Bitmap bmp = data.getBitmap(width * 2, height * 2);
						/*
						 * 在UI线程内更新图片的界面
						 */
						Runnable doRefresh = new Runnable() {
							// This runs on the UI thread. The ImageView's tag must equal the URL
							// string, so a row whose tag has since changed is skipped.
							public void run() {
								/*
								 * 若view 参数不为空
								 */
								if (view != null) {
									/*
									 * 在 view 及 view的子view 中寻找 Tag属性与 url 相同的 ImageView控件
									 */
									ImageView imgView = (ImageView) view.findViewWithTag(url);
									// This is diagnostic logging only; it does not affect the
									// update.
									if(view instanceof ListView){
										Log.i("imgdbg", "ListView");
										if(imgView == null){
											Log.i("imgdbg", "ListView imgView is null");
										}
									}
									/*
									 * 若找到了这样的 ImageView，并且 bmp 不为空
									 */
									if (imgView != null && bmp != null) {
										Log.i("imgdbg", "setImg");
										/*
										 * 则为 ImageView 设置位图
										 */
										imgView.setImageBitmap(bmp);
									} else {
										Log.i("imgdbg", "imgView is null");
									}
								}
							}
						};
						/*
						 * 若参数 activity 不为空，则在 activity的UI线程上更新图片的界面
						 */
						if (activity != null) {
							// Without an activity the data is cached but never shown.
							activity.runOnUiThread(doRefresh);
						}
					}
				}
			}
		}
		
		/**
		 * run()方法在运行之前进行的操作
		 */
		abstract public void doBefore();
	}
