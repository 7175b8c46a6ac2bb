/*
 * A frame that holds one content view and three state views and keeps only the one matching
 * viewState visible. The constructor inflates and adds the loading, empty and error views. The
 * addView override then claims the first other child, the one from XML, as content. setViewState
 * switches state through setView, which sets each view's visibility.
 */
package com.belmedor.baotouxing.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.belmedor.baotouxing.R;

/**
 * 多状态布局：内容、加载中、空、出错四种状态，每次只显示当前状态对应的一个视图。
 * 内容视图是布局里写的子视图，其余三个来自msv_loadingView/msv_emptyView/msv_errorView
 * （缺省为view_loading、view_empty、view_error）。
 */
public class MultiStateView extends FrameLayout {

	public enum ViewState {
		CONTENT, LOADING, EMPTY, ERROR
	}

	private View contentView;
	private View loadingView;
	private View emptyView;
	private View errorView;
	private ViewState viewState = ViewState.CONTENT;

	public MultiStateView(Context context) {
		this(context, null);
	}

	public MultiStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiStateView);
		// All three state views must be assigned before the addView calls below. The addView
		// override compares against them and would otherwise take the loading view as content.
		loadingView = inflater.inflate(a.getResourceId(R.styleable.MultiStateView_msv_loadingView, R.layout.view_loading), this, false);
		emptyView = inflater.inflate(a.getResourceId(R.styleable.MultiStateView_msv_emptyView, R.layout.view_empty), this, false);
		errorView = inflater.inflate(a.getResourceId(R.styleable.MultiStateView_msv_errorView, R.layout.view_error), this, false);
		// attrs.xml中msv_viewState的枚举值即ViewState的序号
		viewState = ViewState.values()[a.getInt(R.styleable.MultiStateView_msv_viewState, 0)];
		a.recycle();
		addView(loadingView);
		addView(emptyView);
		addView(errorView);
		setView();
	}

	@Override
	public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
		// 布局中写的（第一个）普通子视图就是内容视图
		if (child != loadingView && child != emptyView && child != errorView && contentView == null) {
			contentView = child;
			// Visibility is set here because setView already ran in the constructor, before this
			// child existed. Later children are added but are never hidden by setView.
			child.setVisibility(viewState == ViewState.CONTENT ? View.VISIBLE : View.GONE);
		}
		super.addView(child, index, params);
	}

	public View getView(ViewState state) {
		switch (state) {
		case LOADING:
			return loadingView;
		case EMPTY:
			return emptyView;
		case ERROR:
			return errorView;
		default:
			return contentView;
		}
	}

	public void setViewState(ViewState state) {
		// Passing the current state does nothing.
		if (state != viewState) {
			viewState = state;
			setView();
		}
	}

	private void setView() {
		for (ViewState state : ViewState.values()) {
			View view = getView(state);
			// Content is still null when no child has been added, so it is skipped.
			if (view != null) {
				view.setVisibility(state == viewState ? View.VISIBLE : View.GONE);
			}
		}
	}
}
