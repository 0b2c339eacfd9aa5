package com.velveza.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.ads.AdView;
import com.velveza.zumafrog.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DragonPearlActivityTest {
	@Test
	public void startsFullScreenWithGameViewAndBanner() {
		DragonPearlActivity activity = Robolectric.buildActivity(DragonPearlActivity.class).setup().get();
		FrameLayout frame = activity.findViewById(R.id.mainLayout);
		assertEquals(2, frame.getChildCount());
		assertTrue(frame.getChildAt(0) instanceof GameView);
		assertTrue(frame.getChildAt(1) instanceof AdView);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}
}
