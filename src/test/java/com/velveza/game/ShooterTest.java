/*
 * Tests the Shooter frog with loaded assets. It checks swapping colours by tapping the frog,
 * moving along a point path by pressing elsewhere, and a sliding frog that follows the finger
 * along one segment. The tests show a press deciding what the following shoot does: nothing while
 * the frog is swapping or moving, and a Shot otherwise.
 */
package com.velveza.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.velveza.base.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShooterTest {
	private Shooter frog;

	@Before
	public void load() throws Exception {
		Assets assets = Phone.assets();
		frog = new Shooter(assets);
	}

	@Test
	public void tappingTheFrogSwapsTheLoadedAndNextColours() {
		frog.setPath(new Point[] { new Point(180, 300) }, 0);
		frog.setColorIndex(3);
		frog.shoot(180, 100);           // loads colour 3
		frog.setColorIndex(4);          // next is 4
		// A press and a release both on the frog swap the two colours and fire nothing. The next
		// two shots come out as 4, then 3.
		frog.onPress(180, 300);
		assertNull(frog.shoot(180, 300));
		assertEquals(4, frog.shoot(180, 100).getColor());
		assertEquals(3, frog.shoot(180, 100).getColor());
		frog.onPress(180, 100);
		assertNull(frog.shoot(180, 300));   // a release on the frog that was not pressed there shoots nothing
	}

	@Test
	public void pressingAnotherPointMovesTheFrogThere() {
		frog.setPath(new Point[] { new Point(100, 300), new Point(260, 300) }, 0);
		// A press near the far end of the path starts the frog moving, and it does not shoot until
		// it gets there. Ten updates bring it to x 260.
		frog.onPress(250, 310);
		assertNull(frog.shoot(180, 100));
		for (int i = 0; i < 10; i++) frog.update();
		assertEquals(260, frog.getPosX());
		assertTrue(frog.shoot(180, 100) != null);
	}

	@Test
	public void aSlidingFrogFollowsTheFingerAlongItsSegmentAndShootsAcrossIt() {
		// On a sliding path, a press sets x from the finger and keeps the path's y. A drag past
		// the end stops at x 280.
		frog.setPath(new Point[] { new Point(80, 480), new Point(280, 480) }, 1);
		frog.onPress(200, 100);
		assertEquals(200, frog.getPosX());
		assertEquals(480, frog.getPosY());
		frog.onDrag(400, 300);
		assertEquals(280, frog.getPosX());
		Shot shot = frog.shoot(0, 0);
		int y = shot.getY();
		shot.move();
		// The shot keeps the frog's x and only moves up, even though it was aimed at (0, 0).
		assertEquals(280, shot.getX());
		assertTrue(shot.getY() < y);
	}
}
