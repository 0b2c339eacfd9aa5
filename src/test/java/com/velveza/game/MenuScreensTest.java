/*
 * Taps the main menu and the level select screen at their 360x640 screen positions and checks
 * where each tap leads. Results are read from view.pendingState, from Prefs and from the
 * SoundManager's player, and enabled tiles and labels are read through Phone.get. A tap sets
 * pendingState, so a screen is shown again with Phone.show before each new check.
 */
package com.velveza.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.media.MediaPlayer;

import com.velveza.base.GameView;
import com.velveza.base.MenuButton;
import com.velveza.base.Phone;
import com.velveza.base.Prefs;
import com.velveza.base.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class MenuScreensTest {
	@Test
	public void playAreaAndTheThreeHotspotsOpenLevelSelect() throws Exception {
		GameView view = Phone.start();
		// Four points that must each lead to state 3, the level select screen, with a fresh menu
		// for each. A tap at (180, 300) must leave the state at 0.
		int[][] taps = { { 80, 470 }, { 125, 480 }, { 165, 500 }, { 215, 520 } };
		for (int[] t : taps) {
			Phone.show(view, new MainMenuScreen(view));
			Phone.tap(view, t[0], t[1]);
			assertEquals(3, view.pendingState);
		}
		Phone.show(view, new MainMenuScreen(view));
		Phone.tap(view, 180, 300);
		assertEquals(0, view.pendingState);
	}

	@Test
	public void soundButtonTurnsSoundOffAndOn() throws Exception {
		GameView view = Phone.start();
		MainMenuScreen menu = Phone.show(view, new MainMenuScreen(view));
		MediaPlayer music = (MediaPlayer) Phone.get(SoundManager.class, "music");
		assertTrue(music.isPlaying());
		// (27, 615) is the sound button. Turning it off clears pref "s", stops the music and draws
		// pixel (36, 620) red. A second tap undoes all of that.
		Phone.tap(view, 27, 615);
		assertFalse(SoundManager.soundEnabled);
		assertFalse(Prefs.readBoolean("s"));
		assertFalse(music.isPlaying());
		assertEquals(Color.RED, Phone.frame(view).getPixel(36, 620));
		Phone.tap(view, 27, 615);
		assertTrue(Prefs.readBoolean("s"));
		assertTrue(((MediaPlayer) Phone.get(SoundManager.class, "music")).isPlaying());
		assertTrue(Phone.frame(view).getPixel(36, 620) != Color.RED);
	}

	/** Centre of level tile n (1-based) on its page, at 360x640. */
	private static void tapTile(GameView view, int n) {
		// Pages hold 30 tiles in 6 columns, 53 px apart from x 25 and 107 px apart from y 80, plus
		// 22 to reach the centre. For example, tile 36 has i = 5, which gives (312, 102).
		int i = (n - 1) % 30;
		Phone.tap(view, 25 + i % 6 * 53 + 22, 80 + i / 6 * 107 + 22);
	}

	@Test
	public void levelSelectOpensTheFirstThreeAndGoesBack() throws Exception {
		GameView view = Phone.start();
		LevelSelectScreen select = Phone.show(view, new LevelSelectScreen(view));
		assertEquals(63, ((List<?>) Phone.get(select, "regions")).size());
		// With fresh prefs, tile 4 is locked and the state stays 0. Tile 3 opens level 3 with
		// state 2.
		tapTile(view, 4);
		assertEquals(0, view.pendingState);
		tapTile(view, 3);
		assertEquals(2, view.pendingState);
		assertEquals(3, GameLevel.levelIndex);

		Phone.show(view, select);
		// (24, 616) and the back key, after one frame, both lead to state 1.
		Phone.tap(view, 24, 616);
		assertEquals(1, view.pendingState);
		Phone.show(view, select);
		view.onKeyUp(android.view.KeyEvent.KEYCODE_BACK, null);
		Phone.frame(view);
		assertEquals(1, view.pendingState);
	}

	@Test
	public void levelSelectPagesAndLocksFollowTheOpenLevel() throws Exception {
		GameView view = Phone.start();
		// When level 35 is open, the selector starts on the page holding tiles 31..60. Region k is
		// tile k, so region 1 is disabled there.
		Prefs.writeInt("lv", 35);
		LevelSelectScreen select = Phone.show(view, new LevelSelectScreen(view));
		List<?> regions = (List<?>) Phone.get(select, "regions");
		MenuButton first = (MenuButton) regions.get(1), tile31 = (MenuButton) regions.get(31);
		assertTrue(tile31.isEnabled());
		assertFalse(first.isEnabled());
		tapTile(view, 36);
		assertEquals(0, view.pendingState);
		// The button left of centre at x 144 goes back a page, and pressing it again on the first
		// page stays there. Two presses at x 216 return to the second page.
		Phone.tap(view, 180 - 12 - 24, 616);
		assertTrue(first.isEnabled());
		assertFalse(tile31.isEnabled());
		Phone.tap(view, 180 - 12 - 24, 616);
		assertTrue(first.isEnabled());
		Phone.tap(view, 180 + 12 + 24, 616);
		Phone.tap(view, 180 + 12 + 24, 616);
		assertTrue(tile31.isEnabled());
		tapTile(view, 35);
		assertEquals(35, GameLevel.levelIndex);
		// Tile 35 is labelled, but tile 36, beyond the open level, has no label.
		assertEquals("35", Phone.get(regions.get(35), "label"));
		assertNull(Phone.get(regions.get(36), "label"));
	}
}
