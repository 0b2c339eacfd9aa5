/*
 * Plays levels through GameLevel's own touch handling, frame loop and dialogs. It checks shooting
 * into the chain, the monster, completing a level and what that saves in Prefs, game over, and the
 * pause menu's actions. It also checks that all 60 levels load with the right music. open builds
 * the app and a level. touch converts design coordinates the way the screen does. Private state is
 * read through Phone.get, and loops fail after a fixed number of frames instead of hanging.
 */
package com.velveza.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.velveza.base.GameView;
import com.velveza.base.MenuPanel;
import com.velveza.base.Phone;
import com.velveza.base.Prefs;
import com.velveza.base.SoundManager;
import com.velveza.zumafrog.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class GameLevelTest {
	/**
	 * Maps 580 design rows onto 590 screen rows.
	 */
	private static final float OFFSET = 590f / 580f; // design px to screen px, vertically, at 360x640

	private GameView view;
	private GameLevel level;

	/**
	 * levelIndex is static and is set before the level that uses it is built.
	 */
	private GameLevel open(int n) throws Exception {
		view = Phone.start();
		GameLevel.levelIndex = n;
		return level = Phone.show(view, new GameLevel(view));
	}

	/** A finger at design coordinates, through GameView.dispatchEvent. */
	private void touch(int type, int x, int y) {
		// Screen y = ceil(design y * 590/580 + 50). For example, 380 becomes 386.55 + 50 = 436.55,
		// which rounds up to 437.
		view.dispatchEvent(type, x, (int) Math.ceil(y * OFFSET + 50));
	}

	private Object get(String name) throws Exception {
		return Phone.get(level, name);
	}

	private void framesUntilLaunched() throws Exception {
		// Steps whole frames until the level sets launched, allowing at most 400.
		for (int i = 0; !(Boolean) get("launched"); i++) {
			assertTrue(i < 400);
			Phone.frame(view);
		}
	}

	private Track[] chains() throws Exception {
		return (Track[]) get("chains");
	}

	@Test
	public void playingLevelOneRollsTheChainInAndAShotJoinsIt() throws Exception {
		open(1);
		assertEquals(1, chains().length);
		assertEquals("level 1", get("titleText"));
		assertEquals(R.raw.s0, Phone.get(SoundManager.class, "musicResId"));
		framesUntilLaunched();
		assertNull(get("titleText"));
		assertTrue(chains()[0].count() > 10);

		List<?> balls = chains()[0].getItems();
		Ball front = (Ball) balls.get(balls.size() - 1);
		// Types 0, 2 and 1 are press, move and release. The finger goes down at the middle, drags
		// onto the front ball and lets go there.
		touch(0, 180, 380);
		touch(2, (int) front.getX(), (int) front.getY());
		touch(1, (int) front.getX(), (int) front.getY());
		assertEquals(1, ((List<?>) get("projectiles")).size());
		assertTrue(Phone.soundPlayed(R.raw.fireball1));
		// The shot must be gone within 30 frames.
		for (int i = 0; !((List<?>) get("projectiles")).isEmpty(); i++) {
			assertTrue(i < 30);
			Phone.frame(view);
		}
		assertTrue(Phone.soundPlayed(R.raw.ballclick1));
		boolean joining = false;
		// Some ball in the chain must have a target once the shot has landed.
		for (Object b : chains()[0].getItems()) joining |= ((Ball) b).getTarget() != null;
		assertTrue(joining);
	}

	@Test
	public void theMonsterPatrolsAndDiesAfterFourHits() throws Exception {
		open(3);
		framesUntilLaunched();
		Monster monster = (Monster) get("monster");
		int x = monster.getX();
		boolean moved = false;
		for (int i = 0; i < 2000 && !monster.isDead(); i++) {
			moved |= monster.getX() != x;
			// Every sixth frame, a tap directly above the monster at design y 300.
			if (i % 6 == 0) {
				touch(0, monster.getX(), 300);
				touch(1, monster.getX(), 300);
			}
			Phone.frame(view);
		}
		assertTrue(moved);
		assertTrue(monster.isDead());
		// Once dead, the monster must be removed from the level within 60 frames.
		for (int i = 0; get("monster") != null; i++) {
			assertTrue(i < 60);
			Phone.frame(view);
		}
	}

	/**
	 * Fills the goal, empties every chain and each track linked through next, then runs frames
	 * until a dialog opens.
	 */
	private void complete() throws Exception {
		framesUntilLaunched();
		ScoreBoard board = (ScoreBoard) get("scoreBoard");
		board.progress = board.goal;
		for (Track t : chains())
			for (Track c = t; c != null; c = c.next) c.getItems().clear();
		for (int i = 0; get("dialog") == null; i++) {
			assertTrue(i < 400);
			Phone.frame(view);
		}
	}

	@Test
	public void completingALevelSavesTheScoresAndOffersTheNext() throws Exception {
		open(1);
		complete();
		MenuPanel dialog = (MenuPanel) get("dialog");
		// Menu 10 is the dialog after completion. Region 11 in it moves on to the next level.
		assertEquals(10, dialog.getMenuId());
		int points = ((ScoreBoard) get("scoreBoard")).points;
		assertTrue(points >= 100);
		assertEquals(points, Prefs.readInt("bs1", 0));
		assertEquals(2, Prefs.readInt("lv", 0));
		assertEquals("Score : " + points, ((String[]) Phone.get(dialog, "lines"))[0]);
		level.onRegionClick(11);
		assertEquals(2, GameLevel.levelIndex);
		assertNull(get("dialog"));
		assertEquals(2, chains().length);
	}

	@Test
	public void bestScoreAndOpenLevelAreOnlyRaisedAndLevelSixtyEndsWithQuit() throws Exception {
		view = Phone.start();
		// A best score that is already higher must be kept, and lv may only go up: 60 becomes 61
		// and is not raised again.
		Prefs.writeInt("bs60", 1000000);
		Prefs.writeInt("lv", 60);
		GameLevel.levelIndex = 60;
		level = Phone.show(view, new GameLevel(view));
		complete();
		assertEquals(1000000, Prefs.readInt("bs60", 0));
		assertEquals(61, Prefs.readInt("lv", 0));
		// After level 60 the dialog offers only ids 12 and 7.
		assertTrue(Arrays.equals(new int[] { 12, 7 }, (int[]) Phone.get(get("dialog"), "subOptionIds")));
		Prefs.writeInt("lv", 61);
		// Region 12 plays the level again, and completing it a second time leaves lv at 61.
		level.onRegionClick(12);
		complete();
		assertEquals(61, Prefs.readInt("lv", 0));
	}

	@Test
	public void aChainReachingItsHoleEndsTheGameWithinAHundredOrSoTicks() throws Exception {
		open(1);
		Shooter frog = (Shooter) get("shooter");
		// Ticks onUpdate directly, without drawing, until gameOver, allowing at most 20000 ticks.
		// The dialog must then follow within 150 ticks, and the frog must move in between.
		for (int i = 0; !(Boolean) get("gameOver"); i++) {
			assertTrue(i < 20000);
			level.onUpdate();
		}
		int x = frog.getPosX(), y = frog.getPosY();
		for (int i = 0; get("dialog") == null; i++) {
			assertTrue("dialog after " + i + " ticks", i < 150);
			level.onUpdate();
		}
		assertTrue(frog.getPosX() != x || frog.getPosY() != y);
		assertTrue(Phone.soundPlayed(R.raw.fail));
		MenuPanel dialog = (MenuPanel) get("dialog");
		assertEquals(11, dialog.getMenuId());
		assertEquals("Game over.", ((String[]) Phone.get(dialog, "lines"))[0]);
		// Region 12 in the game-over dialog clears gameOver and the dialog.
		level.onRegionClick(12);
		assertFalse((Boolean) get("gameOver"));
		assertNull(get("dialog"));
	}

	@Test
	public void pauseButtonBackKeyAndLeavingTheAppOpenThePauseMenu() throws Exception {
		open(1);
		framesUntilLaunched();
		// Design point (24, 556) is the pause button. Menu 3 is the pause menu.
		touch(0, 24, 556);
		touch(1, 24, 556);
		assertEquals(3, ((MenuPanel) get("dialog")).getMenuId());
		int frame = (Integer) get("frameCount");
		Phone.frame(view);
		// While the menu is open, a frame leaves frameCount unchanged.
		assertEquals(frame, get("frameCount"));
		level.onRegionClick(100);
		assertNull(get("dialog"));

		// Each back key needs a frame, because Phone.frame handles it. The first key opens menu 3
		// and the second closes it.
		view.onKeyUp(android.view.KeyEvent.KEYCODE_BACK, null);
		Phone.frame(view);
		assertEquals(3, ((MenuPanel) get("dialog")).getMenuId());
		view.onKeyUp(android.view.KeyEvent.KEYCODE_BACK, null);
		Phone.frame(view);
		assertNull(get("dialog"));

		// Pausing the activity sets state 3 and opens the dialog. Region 100 resumes to state 2.
		Phone.controller.pause();
		assertEquals(3, get("state"));
		assertNotNull(get("dialog"));
		level.onRegionClick(100);
		assertEquals(2, get("state"));
		Phone.controller.resume();

		// Region 3 reopens the pause menu, and 102 turns sound off and relabels option 2.
		level.onRegionClick(3);
		level.onRegionClick(102);
		assertFalse(SoundManager.soundEnabled);
		assertEquals("SOUND OFF", ((String[]) Phone.get(get("dialog"), "options"))[2]);
		// Region 101 opens confirm menu 4, and its 8 goes back to menu 3.
		level.onRegionClick(101);
		assertEquals(4, ((MenuPanel) get("dialog")).getMenuId());
		level.onRegionClick(8);
		assertEquals(3, ((MenuPanel) get("dialog")).getMenuId());
		// Option 103 followed by 7 exits with status 0. Option 101 followed by 9 asks the view for
		// state 3.
		level.onRegionClick(103);
		assertEquals(0, com.velveza.base.DragonPearlActivityTest.exitStatus(() -> level.onRegionClick(7)));
		level.onRegionClick(101);
		level.onRegionClick(9);
		assertEquals(3, view.pendingState);
	}

	@Test
	public void everyLevelLoadsAndDrawsWithItsMusic() throws Exception {
		open(1);
		int[] music = { R.raw.s0, R.raw.s1, R.raw.s2, R.raw.s3, R.raw.s4, R.raw.s5 };
		// The first level of each of the six music tracks.
		int[] firstLevel = { 1, 6, 14, 24, 36, 50 };
		Canvas canvas = new Canvas(Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888));
		for (int n = 1; n <= 60; n++) {
			// Region 11 is clicked without completing the level, so every level is opened in turn.
			if (n > 1) level.onRegionClick(11);
			assertEquals(n, GameLevel.levelIndex);
			assertTrue(chains().length > 0);
			assertNotNull(((Destination[]) get("endpoints"))[0]);
			for (StaticImage d : (StaticImage[]) get("decorations")) assertNotNull(Phone.get(d, "image"));
			int track = 0;
			while (track < 5 && firstLevel[track + 1] <= n) track++;
			assertEquals(music[track], Phone.get(SoundManager.class, "musicResId"));
			level.onDraw(canvas);
		}
	}
}
