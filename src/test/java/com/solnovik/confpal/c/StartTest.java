/*
 * AppRun.launch returns the intent the launcher started, which must name HomeActivity; opening it
 * gives the screen whose list is checked, before the whole window is drawn off-screen.
 */
package com.solnovik.confpal.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;

import com.solnovik.confpal.c.activity.BaseActivity;
import com.solnovik.confpal.c.activity.HomeActivity;
import com.solnovik.confpal.c.ui.PullToRefreshListView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: the launcher loads the conference from the stub server and reaches Home; a screenshot goes to target/home.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void launcherLoadsConferenceAndReachesHome() throws Exception {
		Intent next = AppRun.launch();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		HomeActivity home = AppRun.open(next);
		// conference is static on BaseActivity, so the name read here is whatever the launch
		// loaded.
		assertEquals("Example Expo 2025", BaseActivity.conference.getName());
		ListView rows = ((PullToRefreshListView) home.findViewById(R.id.homeTocView)).getRefreshableView();
		assertTrue(rows.getAdapter().getCount() > 1);

		View screen = home.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// The decor view is measured and laid out at exactly 480 by 800 before drawing so it fills
		// the bitmap; the NATIVE graphics mode makes Robolectric draw real pixels.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		screen.draw(new android.graphics.Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must already exist.
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
