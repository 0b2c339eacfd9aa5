/*
 * Checks the activity on a simulated 360x640 phone. It checks the layout the activity builds and
 * the first frames drawn onto a Phone.Screen. It checks the two ways of quitting and a run of
 * lifecycle calls while a level is paused. Phone.start builds the activity, prefs and sounds, and
 * private state is read back through Phone.get. exitStatus turns a call to System.exit into a
 * returned status, so the test JVM keeps running.
 */
package com.velveza.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.ads.AdView;
import com.velveza.game.MainMenuScreen;
import com.velveza.zumafrog.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class DragonPearlActivityTest {
	@Test
	public void startsFullScreenAndTheThreadShowsTheMainMenuWithMusic() throws Exception {
		GameView view = Phone.start();
		DragonPearlActivity activity = Phone.controller.get();
		FrameLayout frame = activity.findViewById(R.id.mainLayout);
		assertSame(view, frame.getChildAt(0));
		assertTrue(frame.getChildAt(1) instanceof AdView);
		assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) frame.getChildAt(1).getLayoutParams()).gravity);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

		// The fake holder is passed to surfaceCreated. Waiting for two posted frames means the
		// menu has been drawn into screen.shown before the surface is torn down.
		Phone.Screen screen = new Phone.Screen(360, 640);
		view.holder = screen;
		view.surfaceCreated(screen);
		screen.waitFrames(2);
		// The music state is read while the surface still exists and is only asserted at the end.
		boolean playing = ((MediaPlayer) Phone.get(SoundManager.class, "music")).isPlaying();
		view.surfaceDestroyed(screen);
		assertTrue(view.screen instanceof MainMenuScreen);
		// the title's yellow at design y 124..204, centred
		int yellow = 0;
		// Row 164 is the middle of design rows 124..204. Across x 60..299 the test counts pixels
		// with strong red and green and little blue, and needs more than 20 of them.
		for (int x = 60; x < 300; x++) {
			int c = screen.shown.getPixel(x, 164);
			if (Color.red(c) > 200 && Color.green(c) > 150 && Color.blue(c) < 100) yellow++;
		}
		assertTrue(yellow > 20);
		assertEquals(R.raw.s0, Phone.get(SoundManager.class, "musicResId"));
		assertTrue(playing);
	}

	@Test
	public void quitButtonAndBackKeyReleaseTheSoundsAndEndTheApp() throws Exception {
		GameView view = Phone.start();
		Phone.show(view, new MainMenuScreen(view));
		// A status of 0 means System.exit(0) was called. exitStatus gives -1 when nothing exits.
		assertEquals(0, exitStatus(() -> Phone.tap(view, 333, 615)));
		assertNull(Phone.get(SoundManager.class, "soundPool"));

		// The quit above left soundPool null, so sounds are loaded again and the back-key path has
		// something to release.
		SoundManager.loadSounds();
		Phone.controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Phone.controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Phone.frame calls onBack only when backPressed is set, so the exit must come from this
		// frame and not from the key dispatch itself.
		assertEquals(0, exitStatus(() -> Phone.frame(view)));
		assertNull(Phone.get(SoundManager.class, "soundPool"));
	}

	@Test
	public void adsFollowTheLifecycleWhileTheGamePauses() throws Exception {
		GameView view = Phone.start();
		com.velveza.game.GameLevel.levelIndex = 1;
		com.velveza.game.GameLevel level = Phone.show(view, new com.velveza.game.GameLevel(view));
		// Losing window focus must put the level into state 3, which GameLevelTest reaches through
		// pause as well.
		Phone.controller.get().onWindowFocusChanged(false);
		assertEquals(3, Phone.get(level, "state"));
		// Passes if the whole pause, resume, pause, stop, destroy sequence runs without throwing.
		Phone.controller.pause().resume().pause().stop().destroy();
	}

	/** Runs the app's code until it calls System.exit, and gives the status it asked for. */
	public static int exitStatus(Runnable run) {
		// A one-element array, so that the anonymous SecurityManager can write the status it sees.
		final int[] status = { -1 };
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// Throwing stops the exit after recording its status. Every other permission is
			// granted so that run and the restore in finally are not refused.
			@Override public void checkExit(int s) { status[0] = s; throw new SecurityException("exit"); }
			@Override public void checkPermission(java.security.Permission p) {}
		});
		try {
			run.run();
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(old);
		}
		// Stays -1 when run returned without calling System.exit.
		return status[0];
	}
}
