/*
 * Builds a dialog from one generic layout. The constructor looks up every part and hides the title
 * and message areas. setTitle and setMessage reveal an area only when they receive non-empty text,
 * and getDialog sets everything at once. Both buttons go through setButton. With a listener set,
 * the dialog stays open unless that listener dismisses it.
 */
package com.belmedor.baotouxing.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmedor.baotouxing.R;

/**
 * 通用对话框: title, a message or any content view, and up to two buttons. A button's listener
 * gets this dialog and decides itself whether to dismiss it; a button without a listener just
 * dismisses. Parts left unset stay hidden.
 */
public class BaseDialog extends Dialog {

	private LinearLayout mLayoutTop;
	private LinearLayout mLayoutContent;
	private TextView mHtvTitle;
	private TextView mHtvMessage;
	private Button mBtnPositive;
	private Button mBtnNegative;

	public BaseDialog(Context context) {
		super(context, R.style.BaseDialog);
		setContentView(R.layout.common_dialog_generic);
		mLayoutTop = (LinearLayout) findViewById(R.id.dialog_generic_layout_top);
		mLayoutContent = (LinearLayout) findViewById(R.id.dialog_generic_layout_content);
		mHtvTitle = (TextView) findViewById(R.id.dialog_generic_htv_title);
		mHtvMessage = (TextView) findViewById(R.id.dialog_generic_htv_message);
		mBtnPositive = (Button) findViewById(R.id.dialog_generic_btn_button1);
		mBtnNegative = (Button) findViewById(R.id.dialog_generic_btn_button2);
		// Both areas start hidden, so an unused part takes no space until setTitle, setMessage or
		// setDialogContentView shows it.
		mLayoutTop.setVisibility(View.GONE);
		mLayoutContent.setVisibility(View.GONE);
		// Tapping outside cancels the dialog, so no button listener runs in that case.
		setCanceledOnTouchOutside(true);
	}

	public static BaseDialog getDialog(Context context, String title, String message, String positiveText,
			DialogInterface.OnClickListener positiveListener, String negativeText,
			DialogInterface.OnClickListener negativeListener) {
		BaseDialog dialog = new BaseDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setPositiveButton(positiveText, positiveListener);
		dialog.setNegativeButton(negativeText, negativeListener);
		return dialog;
	}

	@Override
	public void setTitle(CharSequence title) {
		mHtvTitle.setText(title);
		// A null or empty title hides the whole top bar. For example, getDialog with title ""
		// gives a dialog with no header.
		mLayoutTop.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
	}

	public void setMessage(CharSequence message) {
		mHtvMessage.setText(message);
		// As with the title, a null or empty message hides the content area.
		mLayoutContent.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * Replaces the message with the given view.
	 */
	public void setDialogContentView(View view) {
		// Everything already in the content area is removed first, so calling this twice leaves
		// only the second view.
		mLayoutContent.removeAllViews();
		mLayoutContent.addView(view);
		mLayoutContent.setVisibility(View.VISIBLE);
	}

	public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
		setButton(mBtnPositive, text, listener, DialogInterface.BUTTON_POSITIVE);
	}

	public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
		setButton(mBtnNegative, text, listener, DialogInterface.BUTTON_NEGATIVE);
	}

	private void setButton(Button button, CharSequence text, final DialogInterface.OnClickListener listener,
			final int which) {
		// Empty text hides the button. Any listener set on it earlier stays attached, but a hidden
		// button cannot be tapped.
		if (text == null || text.length() == 0) {
			button.setVisibility(View.GONE);
			return;
		}
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The listener receives this dialog and the BUTTON_POSITIVE or BUTTON_NEGATIVE
					// code passed in by the setter, and it must call dismiss itself to close the
					// dialog.
					listener.onClick(BaseDialog.this, which);
				} else {
					dismiss();
				}
			}
		});
	}
}
