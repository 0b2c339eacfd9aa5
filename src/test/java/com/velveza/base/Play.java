package com.velveza.base;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.velveza.zumafrog.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/**
 * The start: runs the app on Robolectric as a phone would, giving the game view the surface
 * and the finger that Robolectric lacks, then performs the steps of -Dsteps (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class Play {
	private Bitmap drawing, shown;
	private int frames;

	/** The phone's surface: a canvas over a screen-sized bitmap, kept when posted. */
	private final class Screen implements SurfaceHolder {
		public Canvas lockCanvas(Rect dirty) { return new Canvas(drawing); }
		public Canvas lockCanvas() { return lockCanvas(null); }
		public void unlockCanvasAndPost(Canvas canvas) {
			synchronized (Play.this) {
				new Canvas(shown).drawBitmap(drawing, 0, 0, null);
				frames++;
				Play.this.notifyAll();
			}
		}
		public void addCallback(Callback callback) {}
		public void removeCallback(Callback callback) {}
		public boolean isCreating() { return false; }
		public void setType(int type) {}
		public void setFixedSize(int width, int height) {}
		public void setSizeFromLayout() {}
		public void setFormat(int format) {}
		public void setKeepScreenOn(boolean screenOn) {}
		public Surface getSurface() { return null; }
		public Rect getSurfaceFrame() { return new Rect(0, 0, drawing.getWidth(), drawing.getHeight()); }
	}

	@Test
	public void play() throws Exception {
		for (Field f : R.raw.class.getFields())
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.velveza.zumafrog/" + f.getInt(null)),
					new ShadowMediaPlayer.MediaInfo());
		ActivityController<DragonPearlActivity> controller =
				Robolectric.buildActivity(DragonPearlActivity.class).create().start().resume().visible();
		DragonPearlActivity activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		GameView view = (GameView) ((android.view.ViewGroup) activity.findViewById(R.id.mainLayout)).getChildAt(0);
		drawing = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.holder = new Screen();
		view.surfaceCreated(view.holder);
		waitFrames(2);
		String steps = System.getProperty("steps", "wait 20; shot menu");
		for (String step : steps.split(";")) {
			String[] w = step.trim().split("\\s+");
			switch (w[0]) {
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
			case "wait": waitFrames(Integer.parseInt(w[1])); break;
			case "shot": shot(w[1]); break;
			case "": break;
			default: throw new IllegalArgumentException("unknown step: " + step);
			}
			waitFrames(1);
		}
		view.surfaceDestroyed(view.holder);
	}

	private void touch(DragonPearlActivity activity, int action, String[] w) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, Float.parseFloat(w[1]), Float.parseFloat(w[2]), 0);
		activity.dispatchTouchEvent(e);
		e.recycle();
	}

	private void waitFrames(int n) throws InterruptedException {
		int until;
		synchronized (this) { until = frames + n; }
		while (true) {
			synchronized (this) {
				if (frames >= until) return;
				wait(20);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private synchronized void shot(String name) throws Exception {
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			shown.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file.getAbsolutePath());
	}
}
