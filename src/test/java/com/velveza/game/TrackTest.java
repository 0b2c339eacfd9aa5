/*
 * Robolectric tests that lay a ball chain on a straight path, hit it with a shot or mark a run as
 * matched, then tick it the way the game loop does and check the colours left, the points and the
 * combo. Assets and a fresh ScoreBoard are loaded before each test, and settle drives update,
 * removeMatches and board.tick in a fixed order.
 */
package com.velveza.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.velveza.base.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackTest {
	private Assets assets;
	private ScoreBoard board;
	private final List effects = new ArrayList();

	@Before
	public void load() throws Exception {
		assets = Phone.assets();
		board = new ScoreBoard(assets);
	}

	/** A chain on a straight path along y=100, balls listed from the rear, the rear one at x=320. */
	private Track chain(int... types) {
		BallPath path = new BallPath(new Point[] { new Point(0, 100), new Point(1000, 100), new Point(2000, 100) }, 1);
		Track track = new Track(assets, path, 0);
		// Balls are added from the last type to the first.
		for (int i = types.length - 1; i >= 0; i--) track.addItem(new Ball(assets, types[i]));
		track.position = 10 << 11;
		track.update(null);
		for (Object b : track.getItems()) ((Ball) b).setVisible(true);
		return track;
	}

	private int[] types(Track track) {
		List<Integer> all = new ArrayList<>();
		// Follows the next links so a chain split by a removal reads as one sequence.
		for (Track t = track; t != null; t = t.next)
			for (Object b : t.getItems()) all.add(((Ball) b).getType());
		return all.stream().mapToInt(Integer::intValue).toArray();
	}

	/** Ticks the chain as GameLevel does until it is one piece with no ball on its way in. */
	private void settle(Track track) {
		// Capped at 600 ticks, so a chain that never closes fails rather than hangs.
		for (int i = 0; i < 600; i++) {
			track.targetSpeed = 32;
			track.update(null);
			for (Track t = track; t != null; t = t.next) t.removeMatches(effects, board);
			board.tick();
			// Settled means one segment whose balls have no target left.
			boolean moving = track.next != null;
			for (Object b : track.getItems()) moving |= ((Ball) b).getTarget() != null;
			if (!moving) return;
		}
		throw new AssertionError("chain never settled");
	}

	@Test
	public void aShotJoinsTheChainBesideTheBallItHits() {
		Track track = chain(0, 1, 2, 3, 4);
		Shot shot = new Shot(assets, 2);
		shot.setPosition(386, 118);
		assertTrue(track.hitBall(shot));
		settle(track);
		// The new 2 sits beside the only other 2, making two of a colour, so nothing is removed
		// and points stay 0.
		assertEquals("[0, 1, 2, 2, 3, 4]", java.util.Arrays.toString(types(track)));
		assertEquals(0, board.points);

		// y=300 is well off the y=100 path, so this shot misses.
		shot.setPosition(100, 300);
		assertTrue(!track.hitBall(shot));
	}

	@Test
	public void threeOfAColourVanishWithPointsAndTheGapCloses() {
		Track track = chain(1, 2, 2, 2, 3);
		((Ball) track.getItems().get(2)).setMatchPending(true);
		// Removing the three 2s scores 30 and leaves the 1 and the 3 in separate one-ball
		// segments.
		track.removeMatches(effects, board);
		assertEquals(3, effects.size());
		assertEquals(30, board.points);
		assertEquals(1, track.count());
		assertNotNull(track.next);
		assertEquals(1, track.next.count());
		settle(track);
		assertNull(track.next);
		assertEquals("[1, 3]", java.util.Arrays.toString(types(track)));
	}

	@Test
	public void matchingEndsPullTogetherAndVanishAsACombo() {
		Track track = chain(1, 2, 2, 2, 1, 1);
		((Ball) track.getItems().get(3)).setMatchPending(true);
		// The gap leaves a 1 behind and two 1s ahead; when they meet, the three 1s match as a
		// second combo step, giving 30 + 30 * 2 = 90 points.
		track.removeMatches(effects, board);
		board.tick();
		settle(track);
		assertEquals(0, types(track).length);
		assertEquals(2, board.maxCombo);
		assertEquals(30 + 30 * 2, board.points);
	}
}
