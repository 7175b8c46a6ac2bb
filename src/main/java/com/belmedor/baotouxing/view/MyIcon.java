/*
 * Draws a red crosshair at the middle of the view and publishes that middle in static fields
 * whenever the view is resized.
 */
package com.belmedor.baotouxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 重置中心点时盖在地图上的全屏十字准星。
 * centerX、centerY是准星所在的像素位置（本视图的中心），地图用它换算新的中心点。
 */
public class MyIcon extends View {
	/**
	 * Static, so all instances share them: the last instance resized sets them, and every onDraw
	 * draws there.
	 */
	public static int centerX;
	public static int centerY;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyIcon(Context context) {
		super(context);
		paint.setColor(Color.RED);
		// The 3 dp stroke and the 20 dp arm are scaled by screen density, so the mark looks the
		// same size on any screen.
		paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldw, int oldh) {
		super.onSizeChanged(width, height, oldw, oldh);
		centerX = width / 2;
		centerY = height / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float arm = 20 * getResources().getDisplayMetrics().density;
		canvas.drawLine(centerX - arm, centerY, centerX + arm, centerY, paint);
		canvas.drawLine(centerX, centerY - arm, centerX, centerY + arm, paint);
	}
}
