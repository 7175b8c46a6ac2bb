// Stand-in for the Baidu map SDK 2.x popup listener (called when the shown popup view is clicked).
package com.baidu.mapapi.map;

public interface PopupClickListener {
	void onClickedPopup(int index);
}
