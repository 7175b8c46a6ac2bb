/*
 * Builds map-marker views that pair a station label with an icon. The drawable variant renders the
 * view offscreen into a bitmap.
 */
package com.belmedor.baotouxing.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmedor.baotouxing.R;

public class ViewUtil
{

	/**
	 * Renders the view without a window: it is measured unconstrained, laid out at its measured
	 * size, then the drawing cache is copied into a new bitmap.
	 */
	public static Drawable getDrawable(String stationName,Context context, int resourceId)
	{

		View view = getView(stationName, context, resourceId);
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.setDrawingCacheEnabled(true);
		Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache(true));
		return new BitmapDrawable(null, bitmap);
	}

	public static View getView(String stationName,Context context, int resourceId)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.bus_marker, null);
		TextView text = (TextView) view.findViewById(R.id.text);
		text.setText(stationName);

		ImageView bus_run = (ImageView) view.findViewById(R.id.icon);

		// The cast requires resourceId to be a bitmap drawable; any other drawable type throws
		// ClassCastException. The rotation of 0 leaves the image upright.
		bus_run.setImageBitmap(rotateBitmap(((BitmapDrawable) context.getResources().getDrawable(resourceId)).getBitmap(), 0.0f));
		return view;
	}
	
	
	/**
	 * Differs from getView only in inflating bus_marker2 instead of bus_marker.
	 */
	public static View getPaddedView(String stationName,Context context, int resourceId)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.bus_marker2, null);
		TextView text = (TextView) view.findViewById(R.id.text);
		text.setText(stationName);

		ImageView bus_run = (ImageView) view.findViewById(R.id.icon);

		bus_run.setImageBitmap(rotateBitmap(((BitmapDrawable) context.getResources().getDrawable(resourceId)).getBitmap(), 0.0f));
		return view;
	}

	/**
	 * alpha is in degrees. For angles that are not multiples of 90, the returned bitmap grows to
	 * fit the rotated bounds; a 100x50 bitmap at 90 becomes 50x100.
	 */
	public static Bitmap rotateBitmap(Bitmap origin, double alpha)
	{
		int width = origin.getWidth();
		int height = origin.getHeight();
		Matrix matrix = new Matrix();
		matrix.setRotate((float) alpha);
		return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
	}
	
}
