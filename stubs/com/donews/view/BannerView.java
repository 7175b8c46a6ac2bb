// donews stand-in (ad service): the banner loads no ad and adds nothing to its container.
package com.donews.view;

import android.app.Activity;
import android.widget.LinearLayout;

public class BannerView {
	public BannerView(Activity activity, String tag, String appKey, LinearLayout container) {
	}

	public void loadAD() {
	}
}
