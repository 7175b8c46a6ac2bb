package com.belmedor.baotouxing.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

/**
 * 验证码图片: execute(ImageView, baseUrl ending "?n=", Handler) picks a new key n, loads
 * baseUrl + n into the view, and sends the handler 639 with n (the key the captcha belongs to),
 * also when the picture could not be loaded.
 */
public class ImageLoadTask extends AsyncTask<Object, Void, Bitmap> {

	private ImageView imageView;
	private Handler handler;
	private String key;

	@Override
	protected Bitmap doInBackground(Object... params) {
		imageView = (ImageView) params[0];
		String baseUrl = (String) params[1];
		handler = (Handler) params[2];
		key = String.valueOf(new Random().nextInt(Integer.MAX_VALUE));
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(baseUrl + key).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
		if (handler != null) {
			handler.obtainMessage(639, key).sendToTarget();
		}
	}
}
