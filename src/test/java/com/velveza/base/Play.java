/*
 * Drives the whole app as a scripted session instead of asserting anything. It builds the
 * activity, gives its game view a Phone.Screen, and runs the ';'-separated words of the "steps"
 * system property. Those steps can be touches, the back key, pause and resume, frame waits, or PNG
 * screenshots of the last posted frame. After every step it waits one more frame so the game
 * reacts before the next step.
 */
package com.velveza.base;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app on Robolectric as a phone would, giving the game view the surface
 * and the finger that Robolectric lacks, then performs the steps of -Dsteps (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class Play {
	@Test
	public void play() throws Exception {
		Phone.addMedia();
		ActivityController<DragonPearlActivity> controller =
				Robolectric.buildActivity(DragonPearlActivity.class).create().start().resume().visible();
		DragonPearlActivity activity = controller.get();
		// Running the main looper's queued work lets layout finish, so the view has the width and
		// height the screen is sized from.
		shadowOf(Looper.getMainLooper()).idle();
		GameView view = Phone.gameView(activity);
		Phone.Screen screen = new Phone.Screen(view.getWidth(), view.getHeight());
		view.holder = screen;
		view.surfaceCreated(screen);
		waitFrames(screen, 2);
		// With no -Dsteps, waits 20 frames and saves the menu as "menu".
		String steps = System.getProperty("steps", "wait 20; shot menu");
		for (String step : steps.split(";")) {
			String[] w = step.trim().split("\\s+");
			switch (w[0]) {
			// Coordinates are w[1] and w[2], in screen pixels. A tap is a down followed by an up
			// at the same point.
			case "tap": touch(activity, MotionEvent.ACTION_DOWN, w); touch(activity, MotionEvent.ACTION_UP, w); break;
			case "down": touch(activity, MotionEvent.ACTION_DOWN, w); break;
			case "move": touch(activity, MotionEvent.ACTION_MOVE, w); break;
			case "up": touch(activity, MotionEvent.ACTION_UP, w); break;
			case "back":
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				break;
			case "pause": controller.pause(); break;
			case "resume": controller.resume(); break;
			case "wait": waitFrames(screen, Integer.parseInt(w[1])); break;
			case "shot": shot(screen, w[1]); break;
			// Blank steps, such as one after a trailing ';', do nothing.
			case "": break;
			// Any other first word stops the run with an error.
			default: throw new IllegalArgumentException("unknown step: " + step);
			}
			waitFrames(screen, 1);
		}
		// surfaceDestroyed is given the holder set above.
		view.surfaceDestroyed(view.holder);
	}

	private void touch(DragonPearlActivity activity, int action, String[] w) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with no meta keys. The event is recycled once
		// dispatched.
		MotionEvent e = MotionEvent.obtain(now, now, action, Float.parseFloat(w[1]), Float.parseFloat(w[2]), 0);
		activity.dispatchTouchEvent(e);
		e.recycle();
	}

	private void waitFrames(Phone.Screen screen, int n) throws InterruptedException {
		for (int i = 0; i < n; i++) {
			// Frames are awaited one at a time, with the main looper run between them. Work posted
			// to the main thread is handled while the game keeps drawing.
			screen.waitFrames(1);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void shot(Phone.Screen screen, String name) throws Exception {
		// The path is relative to the working directory, and a shot with the same name replaces
		// the old file.
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// unlockCanvasAndPost copies into shown while holding the same lock, so a half-copied
			// frame is never saved.
			synchronized (screen) { screen.shown.compress(Bitmap.CompressFormat.PNG, 100, out); }
		}
		System.out.println("screen: " + file.getAbsolutePath());
	}
}
