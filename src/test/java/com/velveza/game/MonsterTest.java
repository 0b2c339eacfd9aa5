/*
 * Tests a Monster patrolling between two points with a Shooter as its target, using loaded assets.
 * It checks how many hits kill the monster, how it clears away afterwards, and that its throw
 * makes the frog spin so that it cannot shoot.
 */
package com.velveza.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.velveza.base.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MonsterTest {
	private Shooter frog;
	private Monster monster;

	@Before
	public void load() throws Exception {
		Assets assets = Phone.assets();
		// viewHeight is static, so it is set before the frog and monster are built.
		GameLevel.viewHeight = 580;   // the play area's height, as GameLevel sets it at 360x640
		frog = new Shooter(assets);
		frog.setPath(new Point[] { new Point(220, 480) }, 0);
		monster = new Monster(frog);
		monster.setPath(new Point[] { new Point(150, 400), new Point(290, 400) });
	}

	@Test
	public void fourHitsKillIt() {
		Canvas canvas = new Canvas(Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888));
		int x = monster.getX(), y = monster.getY();
		// A hit 60 px to the side of the monster does not count.
		assertFalse(monster.onHit(x + 60, y));
		for (int hit = 1; hit <= 4; hit++) {
			assertFalse(monster.isDead());
			assertTrue(monster.onHit(x, y));
			assertFalse(monster.onHit(x, y));   // still flashing from the hit
			// Five draws between hits let the flash from the previous hit end.
			for (int i = 0; i < 5; i++) monster.draw(canvas);
		}
		assertTrue(monster.isDead());
		int ticks = 0;
		while (!monster.updateAndCheckDone()) assertTrue(++ticks < 40);
	}

	@Test
	public void itsThrowSpinsTheFrog() throws Exception {
		// Updates the monster until the frog's private spinning flag is set, allowing at most 3000
		// updates. A spinning frog's shoot returns null.
		for (int i = 0; !(Boolean) Phone.get(frog, "spinning"); i++) {
			assertTrue(i < 3000);
			monster.updateAndCheckDone();
		}
		assertNull(frog.shoot(220, 100));
	}
}
