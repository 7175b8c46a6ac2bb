/*
 * Flips through its child views on a timer and starts by itself once attached to a window.
 * stopPlay halts flipping, and nothing here restarts it.
 */
package com.belmedor.baotouxing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * 轮播视图：自动依次翻动显示它的子视图，stopPlay停止轮播
 */
public class AbSlidingPlayView extends ViewFlipper {

	public AbSlidingPlayView(Context context) {
		super(context);
		setAutoStart(true);
	}

	public AbSlidingPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAutoStart(true);
	}

	public void stopPlay() {
		stopFlipping();
	}
}
