/*
 * Checks under Robolectric that ViewUtil.getView builds a bus marker whose text child carries the
 * given label and whose icon child ends up holding a drawable from the given resource.
 */
package com.belmedor.baotouxing.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmedor.baotouxing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilTest {

	@Test
	public void busMarkerShowsTextAndBitmap() {
		// Robolectric supplies the application context, so the layout inflates with the app's real
		// resources.
		Context context = RuntimeEnvironment.getApplication();
		View view = ViewUtil.getView("3路", context, R.drawable.bus_nor);
		assertEquals("3路", ((TextView) view.findViewById(R.id.text)).getText().toString());
		assertNotNull(((ImageView) view.findViewById(R.id.icon)).getDrawable());
	}
}
