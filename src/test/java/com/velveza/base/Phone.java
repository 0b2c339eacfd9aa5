package com.velveza.base;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.SoundPool;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.velveza.game.Assets;
import com.velveza.zumafrog.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

/** Test helper: the phone's part (media, a surface) and a frame driven as GameThread drives it. */
public final class Phone {
	public static ActivityController<DragonPearlActivity> controller;

	/** The phone's surface: a canvas over a screen-sized bitmap, kept when posted. */
	public static final class Screen implements SurfaceHolder {
		/**
		 * Drawing goes to "drawing". "shown" is only replaced on post, so readers see the last
		 * complete frame.
		 */
		public final Bitmap drawing, shown;
		public int frames;
		public Screen(int width, int height) {
			drawing = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			shown = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		public Canvas lockCanvas(Rect dirty) { return new Canvas(drawing); }
		public Canvas lockCanvas() { return lockCanvas(null); }
		/**
		 * Synchronized, with notifyAll, so waitFrames wakes as soon as a frame is posted. Readers
		 * that lock the screen never see a half-copied frame.
		 */
		public synchronized void unlockCanvasAndPost(Canvas canvas) {
			new Canvas(shown).drawBitmap(drawing, 0, 0, null);
			frames++;
			notifyAll();
		}
		public synchronized void waitFrames(int n) throws InterruptedException {
			// The 20 ms wait re-checks the count. The loop ends only after n more posts.
			for (int until = frames + n; frames < until; ) wait(20);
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

	/** Media info for every raw sound, so that MediaPlayer.create plays them as on a phone. */
	public static void addMedia() throws Exception {
		// Each R.raw field holds a resource id. The URI must name the app package so
		// MediaPlayer.create finds the registered media.
		for (Field f : R.raw.class.getFields())
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.velveza.zumafrog/" + f.getInt(null)),
					new ShadowMediaPlayer.MediaInfo());
	}

	/** Starts the activity; its game view gets a 360x640 screen, prefs and sounds as in surfaceCreated. */
	public static GameView start() throws Exception {
		addMedia();
		controller = Robolectric.buildActivity(DragonPearlActivity.class).setup();
		GameView view = gameView(controller.get());
		// These sizes are set directly, since no real surface reports them.
		view.shortSide = 360;
		view.longSide = 640;
		Prefs.init();
		SoundManager.soundEnabled = true;
		SoundManager.loadSounds();
		return view;
	}

	/** The game view the activity put into its main frame. */
	public static GameView gameView(DragonPearlActivity activity) {
		return (GameView) ((ViewGroup) activity.findViewById(R.id.mainLayout)).getChildAt(0);
	}

	/** Starts the app and loads the game's art and fonts, as a level does. */
	public static Assets assets() throws Exception {
		start();
		Assets assets = new Assets();
		assets.loadAll();
		return assets;
	}

	public static <T extends Layer> T show(GameView view, T screen) {
		view.screen = screen;
		// pendingState 0 is what the tests treat as "no screen change requested".
		view.pendingState = 0;
		return screen;
	}

	/** One frame as GameThread runs it: back key, tick, draw. */
	public static Bitmap frame(GameView view) {
		Bitmap bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The back flag is consumed before the tick, matching the order the game thread uses.
		if (view.backPressed) {
			view.backPressed = false;
			view.screen.onBack();
		}
		view.screen.onUpdate();
		view.screen.onDraw(canvas);
		view.screen.drawRegions(canvas);
		return bitmap;
	}

	public static void tap(GameView view, int x, int y) {
		// Type 0 then type 1 are a press and a release at the same point.
		view.dispatchEvent(0, x, y);
		view.dispatchEvent(1, x, y);
	}

	public static boolean soundPlayed(int resId) throws Exception {
		return shadowOf((SoundPool) get(SoundManager.class, "soundPool")).wasResourcePlayed(resId);
	}

	/** Reads a field the screens keep to themselves; a Class reads a static one. */
	public static Object get(Object target, String name) throws Exception {
		// Static fields are read with a null target.
		return field(target, name).get(target instanceof Class ? null : target);
	}

	public static void set(Object target, String name, Object value) throws Exception {
		field(target, name).set(target, value);
	}

	private static Field field(Object target, String name) throws NoSuchFieldException {
		// The walk goes up through superclasses so private fields inherited by a screen are found.
		// At the top, the last NoSuchFieldException is rethrown.
		for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); ; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				if (c.getSuperclass() == null) throw e;
			}
		}
	}
}
