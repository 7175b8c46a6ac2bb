package com.belmedor.baotouxing.util;

import android.os.Environment;

import java.io.File;

/**
 * 文件路径: IMAGE_CACHE is made when this class loads (ImageUtils makes it again before writing).
 */
public class FileUtils {

	public static final String IMAGE_CACHE = Environment.getExternalStorageDirectory().getPath()
			+ "/baotouxing/images";

	static {
		new File(IMAGE_CACHE).mkdirs();
	}
}
