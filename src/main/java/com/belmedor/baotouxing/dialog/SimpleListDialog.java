/*
 * A dialog around a titled ListView. Callers set the title, the visibility of the title line, the
 * adapter and a listener. A tapped row dismisses the dialog first and then reports only the
 * position, so the caller looks the item up in its own list.
 */
package com.belmedor.baotouxing.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.adapter.SimpleListDialogAdapter;

/**
 * 带标题的单选列表对话框，选中一项后回调并关闭
 */
public class SimpleListDialog extends Dialog implements AdapterView.OnItemClickListener {

	private TextView mHtvTitle;
	private View mViewTitleLine;
	private ListView mListView;
	private onSimpleListItemClickListener mOnSimpleListItemClickListener;

	public SimpleListDialog(Context context) {
		super(context, R.style.BaseDialog);
		setContentView(R.layout.include_dialog_simplelist);
		setCanceledOnTouchOutside(true);
		mHtvTitle = (TextView) findViewById(R.id.dialog_generic_htv_title);
		mViewTitleLine = findViewById(R.id.dialog_generic_view_titleline);
		mListView = (ListView) findViewById(R.id.dialog_simplelist_list);
		// The dialog itself listens for row clicks, so its onItemClick is the only path to the
		// caller's listener.
		mListView.setOnItemClickListener(this);
	}

	public void setTitle(String title) {
		mHtvTitle.setText(title);
	}

	public void setTitleLineVisibility(int visibility) {
		mViewTitleLine.setVisibility(visibility);
	}

	public void setAdapter(SimpleListDialogAdapter adapter) {
		mListView.setAdapter(adapter);
	}

	public void setOnSimpleListItemClickListener(onSimpleListItemClickListener listener) {
		mOnSimpleListItemClickListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Dismissing first closes the dialog whether or not a listener is set. With no listener, a
		// tap just closes it.
		dismiss();
		if (mOnSimpleListItemClickListener != null) {
			mOnSimpleListItemClickListener.onItemClick(position);
		}
	}

	/**
	 * Receives only the tapped row's position, which indexes the list the caller gave the adapter.
	 */
	public interface onSimpleListItemClickListener {
		void onItemClick(int position);
	}
}
