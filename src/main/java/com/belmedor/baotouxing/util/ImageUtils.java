package com.belmedor.baotouxing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像图片: the head picture lives in FileUtils.IMAGE_CACHE/head.png.
 */
public class ImageUtils {

	/**
	 * Shows the saved head picture when there is one; otherwise the view keeps its own image.
	 */
	public static void laodHeadImage(Context context, ImageView imageView) {
		File file = new File(FileUtils.IMAGE_CACHE, "head.png");
		if (file.length() > 0) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * 裁剪图片: the system crop screen, square, size x size pixels, answering request code 2 with
	 * the bitmap in the extra "data".
	 */
	public static void photoZoom(Activity activity, Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, 2);
	}

	/**
	 * Writes the bitmap as PNG to FileUtils.IMAGE_CACHE/name; null when it can't be written.
	 */
	public static File saveBitmap(Bitmap bitmap, String name) {
		File dir = new File(FileUtils.IMAGE_CACHE);
		dir.mkdirs();
		File file = new File(dir, name);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
