/*
 * Draws a two-state toggle as a rounded track with a white round knob, and flips it on each click.
 * The constructors make the view its own click listener, so onClick is the only path that both
 * toggles and notifies; setCheck changes the state and redraws without notifying. onMeasure asks
 * for 52 by 28 dp unless the parent's spec decides otherwise, and onDraw works from the actual
 * size.
 */
package com.belmedor.baotouxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮：点击切换开/关并通知监听器；setCheck只改显示，不通知。
 * 开时绿色滑块在右，关时灰色滑块在左。
 */
public class SwitchButton extends View implements View.OnClickListener {

	private boolean checkState = false;
	private OnChangedListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setOnClickListener(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		// Half the height is the corner radius, so the track ends are semicircles; at density 2
		// the default 56 px height gives r = 28.
		float r = h / 2f;
		rect.set(0, 0, w, h);
		paint.setColor(checkState ? Color.rgb(0x4C, 0xAF, 0x50) : Color.rgb(0xBD, 0xBD, 0xBD));
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		// The knob centre sits r from the right edge when on and r from the left edge when off;
		// radius r - 3 leaves a 3 px rim of track colour around it.
		canvas.drawCircle(checkState ? w - r : r, r, r - 3, paint);
	}

	@Override
	public void onClick(View v) {
		checkState = !checkState;
		invalidate();
		if (listener != null) {
			listener.OnChanged(checkState);
		}
	}

	public void setCheck(boolean check) {
		checkState = check;
		invalidate();
	}

	public void SetOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	public interface OnChangedListener {
		void OnChanged(boolean CheckState);
	}
}
