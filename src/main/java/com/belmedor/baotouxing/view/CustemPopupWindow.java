/*
 * Shows a two-item popup menu and forwards the tap to a listener. The constructor inflates the
 * menu, lets an outside tap close it and routes both items to onClick. onClick dismisses the
 * window before calling onStationClick or onLineClick.
 */
package com.belmedor.baotouxing.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.belmedor.baotouxing.R;

/**
 * 添加下车提醒的下拉菜单：按站点添加、按线路添加。点选后关闭并回调。
 */
public class CustemPopupWindow extends PopupWindow implements View.OnClickListener {
	private onCustemPopupWindowItemClickListener listener;

	public CustemPopupWindow(Activity context, int width, int height) {
		// The final true makes the popup focusable, so it receives key events such as back.
		super(LayoutInflater.from(context).inflate(R.layout.include_dialog_chat, null), width, height, true);
		// 有背景时点击外部才能关闭
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
		getContentView().findViewById(R.id.dialog_chat_addbystation).setOnClickListener(this);
		getContentView().findViewById(R.id.dialog_chat_addbyline).setOnClickListener(this);
	}

	public void setOnCustemPopupWindowItemClickListener(onCustemPopupWindowItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Dismisses first, so the popup closes even when no listener is set.
		dismiss();
		if (listener == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.dialog_chat_addbystation:
			listener.onStationClick();
			break;
		case R.id.dialog_chat_addbyline:
			listener.onLineClick();
			break;
		default:
			break;
		}
	}

	public interface onCustemPopupWindowItemClickListener {
		void onStationClick();

		void onLineClick();
	}
}
