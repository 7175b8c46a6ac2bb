/*
 * Full-screen popup offering camera, album and cancel choices. The constructor inflates
 * pop_selectpic, passes every click on the three rows to one listener supplied by the caller, and
 * stretches the window over its parent on a translucent dark background. A touch handler on the
 * root view closes the window when the user lifts a finger above the main panel. Clicks on the
 * items only reach the listener, so the popup closes after one only if the listener calls dismiss.
 */
package com.belmedor.baotouxing.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmedor.baotouxing.R;

public class SelectImgPop extends PopupWindow{

	public SelectImgPop(Activity context,OnClickListener itemsOnClick) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		final View mMenuView = inflater.inflate(R.layout.pop_selectpic, null);
		RelativeLayout rl_pop_camera = (RelativeLayout) mMenuView.findViewById(R.id.rl_pop_camera);
		RelativeLayout rl_pop_album = (RelativeLayout) mMenuView.findViewById(R.id.rl_pop_album);
		TextView tv_pop_cancle=(TextView) mMenuView.findViewById(R.id.tv_pop_cancle);
		// One listener serves all three rows, so it has to tell them apart by view id
		// (rl_pop_camera, rl_pop_album, tv_pop_cancle).
		rl_pop_camera.setOnClickListener(itemsOnClick);
		rl_pop_album.setOnClickListener(itemsOnClick);
		tv_pop_cancle.setOnClickListener(itemsOnClick);
		//设置view
		setContentView(mMenuView);
		//设置size
		setWidth(LayoutParams.FILL_PARENT);
		// With both sides filling the parent, the translucent background covers the whole screen
		// and touches outside the panel still land on mMenuView.
		setHeight(LayoutParams.FILL_PARENT);
		//设置是否可获取焦点响应事件
		setFocusable(false);
		//设置动画效果
		setAnimationStyle(R.style.pop_selectimg);
		//设置背景颜色
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		//实例化一个colordrawable颜色为半透明
		setBackgroundDrawable(dw);
		//点击主布局顶部以上的区域时PopupWindow消失
		mMenuView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				//获得主布局顶部的位置
				int height = mMenuView.findViewById(R.id.rl_pop_main).getTop();
				int y=(int)event.getY();
				// Dismisses only on release, and only when y is above the top edge of rl_pop_main.
				if(event.getAction()==MotionEvent.ACTION_UP){
					// Example: if rl_pop_main's top is at 900 px, lifting at y=400 closes the
					// popup, while lifting at y=1000 leaves it open.
					if(y<height){
						dismiss();
					}
				}				
				// Returning true consumes every touch on the root view, including the ones that do
				// not close the popup.
				return true;
			}
		});
	}
}
