package com.obtalin.efengshou.widget.webclient;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.obtalin.efengshou.common.Initialization;

import java.io.File;

/**
 * The camera and gallery intents of the upload options, and the file path of their results.
 */
public class ImageUtil {

	/**
	 * A camera intent that writes the picture into Initialization.getStoragePath().
	 */
	public static Intent takeBigPicture() {
		Initialization.initStorageDir();
		File file = new File(Initialization.getStoragePath(), System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		return intent;
	}

	public static Intent choosePicture() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		return intent;
	}

	/**
	 * The camera file for a camera result, the picked image's file for a gallery result. A
	 * content Uri (a picked image, or the camera's file as the system hands it to MediaStore) is
	 * looked up in its DATA column.
	 */
	public static String retrievePath(Context context, Intent sourceIntent, Intent dataIntent) {
		Uri uri;
		if (MediaStore.ACTION_IMAGE_CAPTURE.equals(sourceIntent.getAction())) {
			uri = sourceIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		} else {
			uri = dataIntent == null ? null : dataIntent.getData();
		}
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(projection[0])) : null;
		} finally {
			cursor.close();
		}
	}
}
