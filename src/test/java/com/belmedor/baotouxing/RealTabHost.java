package com.belmedor.baotouxing;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's default TabHost shadow keeps tabs as a list and never starts their content;
 * this empty shadow (named in robolectric.properties) lets the real TabHost run, so
 * MainActivity's tabs start their activities as they do on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** Likewise for the tab specs. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
