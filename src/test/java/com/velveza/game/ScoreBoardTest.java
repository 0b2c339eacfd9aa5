/*
 * Scores a ScoreBoard through a run of hits with a goal of 100. Each hit's points, progress, combo
 * text and maxima follow from the hit before it and from the ticks since then. It also draws the
 * board and saves the score to Prefs.
 */
package com.velveza.game;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.velveza.base.Phone;
import com.velveza.base.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ScoreBoardTest {
	@Test
	public void hitsInQuickSuccessionMakeCombosAndSameColourBonuses() throws Exception {
		Assets assets = Phone.assets();
		ScoreBoard board = new ScoreBoard(assets);
		board.goal = 100;
		board.tick();
		// Three balls give 30 points and 10 progress.
		board.addHit(0, 3, 100, 100);
		assertEquals(30, board.points);
		assertEquals(10, board.progress);

		board.tick();
		board.addHit(1, 4, 100, 100);
		assertEquals("combo x2", Phone.get(board, "comboText"));
		// A hit right after the last one is combo x2: 4 balls × 10 × 2 = 80, and progress grows by
		// 12.
		assertEquals(30 + 40 * 2, board.points);
		assertEquals(10 + 14 - 2, board.progress);

		board.tick();
		board.addHit(1, 3, 100, 100);
		assertEquals("bonus x6", Phone.get(board, "comboText"));
		// The next hit shows bonus x6: 3 × 10 × 6 = 180, making 290, and progress grows by 17 to
		// 39.
		assertEquals(110 + 30 * 6, board.points);
		assertEquals(22 + 14 + 3, board.progress);
		assertEquals(3, board.maxCombo);
		assertEquals(4, board.maxHitCount);
		// the combo bar clips with Region.Op.REPLACE, which the manifest's target SDK allows
		board.draw(new Canvas(Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888)));

		// After 70 ticks the chain is over, so 3 balls count only 30, giving 320, and progress
		// grows by 10 to 49.
		for (int i = 0; i < 70; i++) board.tick();
		board.addHit(2, 3, 100, 100);
		assertEquals(320, board.points);
		assertEquals(49, board.progress);

		// addPoints adds 100 directly, and saveScore stores the total 420 under "score".
		board.addPoints(100, 100);
		assertEquals(420, board.points);
		board.saveScore();
		assertEquals(420, Prefs.readInt("score", 0));
	}
}
