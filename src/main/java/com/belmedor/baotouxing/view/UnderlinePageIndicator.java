/*
 * Draws one bar, a page wide, over the part of its width that matches the pager's position, and
 * moves it as the pager scrolls. setViewPager makes this view the pager's page listener, and every
 * page event is passed on to the listener from setOnPageChangeListener. When fading is on, a
 * self-reposting runnable lowers the paint's alpha every 30 ms. onPageScrolled sets full alpha
 * while the pager is offset and schedules the fade fadeDelay ms after it settles.
 */
package com.belmedor.baotouxing.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.belmedor.baotouxing.R;

/**
 * ViewPager指示器：在当前页对应的位置画一条下划线，随滑动移动。
 * fades为true时，停止滑动fadeDelay毫秒后在fadeLength毫秒内淡出。
 * 它接管ViewPager的翻页监听，并把翻页事件转给setOnPageChangeListener设置的监听器。
 */
public class UnderlinePageIndicator extends View implements ViewPager.OnPageChangeListener {
	/**
	 * The time between fade steps; setFadeLength divides the fade length by it to get the number
	 * of steps.
	 */
	private static final int FADE_FRAME_MS = 30;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean fades;
	private int fadeDelay;
	private int fadeLength;
	private int fadeBy;

	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int scrollState;
	private int currentPage;
	private float positionOffset;

	/**
	 * Each run lowers alpha by fadeBy, clamped at 0, and reposts itself until fully transparent;
	 * if fading has been turned off it stops at once.
	 */
	private final Runnable fadeRunnable = new Runnable() {
		@Override
		public void run() {
			if (!fades) {
				return;
			}
			int alpha = Math.max(paint.getAlpha() - fadeBy, 0);
			paint.setAlpha(alpha);
			invalidate();
			if (alpha > 0) {
				postDelayed(this, FADE_FRAME_MS);
			}
		}
	};

	public UnderlinePageIndicator(Context context) {
		this(context, null);
	}

	public UnderlinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = getResources();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UnderlinePageIndicator);
		setFades(a.getBoolean(R.styleable.UnderlinePageIndicator_fades, res.getBoolean(R.bool.default_underline_indicator_fades)));
		setSelectedColor(a.getColor(R.styleable.UnderlinePageIndicator_selectedColor, 0xFF33B5E5));
		setFadeDelay(a.getInteger(R.styleable.UnderlinePageIndicator_fadeDelay, res.getInteger(R.integer.default_underline_indicator_fade_delay)));
		setFadeLength(a.getInteger(R.styleable.UnderlinePageIndicator_fadeLength, res.getInteger(R.integer.default_underline_indicator_fade_length)));
		Drawable background = a.getDrawable(R.styleable.UnderlinePageIndicator_android_background);
		if (background != null) {
			setBackgroundDrawable(background);
		}
		a.recycle();
	}

	public void setFades(boolean fades) {
		// Acts only on a real change; turning fading on starts fading right away, and turning it
		// off cancels any pending step and restores full opacity.
		if (fades != this.fades) {
			this.fades = fades;
			removeCallbacks(fadeRunnable);
			if (fades) {
				post(fadeRunnable);
			} else {
				paint.setAlpha(0xFF);
				invalidate();
			}
		}
	}

	public void setSelectedColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	public void setFadeDelay(int fadeDelay) {
		this.fadeDelay = fadeDelay;
	}

	public void setFadeLength(int fadeLength) {
		this.fadeLength = fadeLength;
		// Alpha steps per frame: a fadeLength of 400 gives 400 / 30 = 13 frames and 255 / 13 = 19,
		// so alpha reaches 0 on the 14th step; anything under 30 ms fades in one step.
		fadeBy = 0xFF / Math.max(fadeLength / FADE_FRAME_MS, 1);
	}

	public void setViewPager(ViewPager viewPager) {
		// Setting the same pager twice changes nothing.
		if (this.viewPager == viewPager) {
			return;
		}
		this.viewPager = viewPager;
		// Takes over the pager's single page listener; other code should register through
		// setOnPageChangeListener to keep receiving events.
		viewPager.setOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewPager == null || viewPager.getAdapter() == null) {
			return;
		}
		int count = viewPager.getAdapter().getCount();
		if (count == 0) {
			return;
		}
		int left = getPaddingLeft();
		// Width between the paddings divided by the page count; 300 px and 3 pages give 100 px, so
		// page 1 at offset 0.5 puts the bar's left edge at 150.
		float pageWidth = (getWidth() - left - getPaddingRight()) / (float) count;
		float start = left + pageWidth * (currentPage + positionOffset);
		canvas.drawRect(start, getPaddingTop(), start + pageWidth, getHeight() - getPaddingBottom(), paint);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		currentPage = position;
		this.positionOffset = positionOffset;
		if (fades) {
			removeCallbacks(fadeRunnable);
			// A non-zero pixel offset means the pager is between pages, so the bar is fully shown;
			// once it rests, the fade is scheduled unless the user is still dragging.
			if (positionOffsetPixels > 0) {
				paint.setAlpha(0xFF);
			} else if (scrollState != ViewPager.SCROLL_STATE_DRAGGING) {
				postDelayed(fadeRunnable, fadeDelay);
			}
		}
		invalidate();
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// While scrolling, onPageScrolled already tracks the position; only an idle selection,
		// such as one set in code, moves the bar here.
		if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
			currentPage = position;
			positionOffset = 0;
			invalidate();
		}
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		scrollState = state;
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
