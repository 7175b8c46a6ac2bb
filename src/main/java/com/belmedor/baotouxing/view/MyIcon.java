package com.belmedor.baotouxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 重置中心点时盖在地图上的全屏十字准星。
 * w、h是准星所在的像素位置（本视图的中心），地图用它换算新的中心点。
 */
public class MyIcon extends View {
	public static int w;
	public static int h;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyIcon(Context context) {
		super(context);
		paint.setColor(Color.RED);
		paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldw, int oldh) {
		super.onSizeChanged(width, height, oldw, oldh);
		w = width / 2;
		h = height / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float arm = 20 * getResources().getDisplayMetrics().density;
		canvas.drawLine(w - arm, h, w + arm, h, paint);
		canvas.drawLine(w, h - arm, w, h + arm, paint);
	}
}
