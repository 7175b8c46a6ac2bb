/*
 * A linear layout whose handle child shows or hides a content child. The constructor reads the ids
 * and handle backgrounds from XML attributes. onFinishInflate looks up both children, hides the
 * content and wires the click. setOpen shows or hides the content, swaps the handle background and
 * notifies the listener.
 */
package com.belmedor.baotouxing.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.belmedor.baotouxing.R;

/**
 * 可收起的面板：点击把手（handle，缺省panelHandle）展开或收起内容（content，缺省panelContent）。
 * 排列方向按布局的android:orientation；开始时收起。
 * 把手背景按状态取openedHandle/closedHandle。
 */
public class Panel extends LinearLayout {
	private int handleId;
	private int contentId;
	private Drawable openedHandle;
	private Drawable closedHandle;
	private View handle;
	private View content;
	private OnPanelListener panelListener;

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Panel);
		handleId = a.getResourceId(R.styleable.Panel_handle, R.id.panelHandle);
		contentId = a.getResourceId(R.styleable.Panel_content, R.id.panelContent);
		openedHandle = a.getDrawable(R.styleable.Panel_openedHandle);
		closedHandle = a.getDrawable(R.styleable.Panel_closedHandle);
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Both views must exist among this panel's descendants after inflation, or the lines below
		// throw a NullPointerException.
		handle = findViewById(handleId);
		content = findViewById(contentId);
		handle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The open state is read from the content's visibility. INVISIBLE counts as
				// closed, so a tap opens it.
				setOpen(content.getVisibility() != VISIBLE);
			}
		});
		// Starts closed without calling the listener.
		content.setVisibility(GONE);
		setHandleBackground(false);
	}

	private void setOpen(boolean open) {
		content.setVisibility(open ? VISIBLE : GONE);
		setHandleBackground(open);
		if (panelListener != null) {
			if (open) {
				panelListener.onPanelOpened(this);
			} else {
				panelListener.onPanelClosed(this);
			}
		}
	}

	private void setHandleBackground(boolean open) {
		Drawable background = open ? openedHandle : closedHandle;
		// With no drawable for that state, the current background stays.
		if (background != null) {
			handle.setBackgroundDrawable(background);
		}
	}

	public void setOnPanelListener(OnPanelListener onPanelListener) {
		panelListener = onPanelListener;
	}

	public interface OnPanelListener {
		void onPanelClosed(Panel panel);

		void onPanelOpened(Panel panel);
	}
}
