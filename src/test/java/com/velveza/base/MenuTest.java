/*
 * Tests BitmapFont width measuring and how MenuPanel maps a release point to an option id. Fonts
 * are loaded after Phone.start has set up the app. Panels are built with fixed positions, and
 * their private originX, originY and width are read back to aim the releases.
 */
package com.velveza.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	private BitmapFont font, title;

	@Before
	public void load() throws Exception {
		Phone.start();
		font = new BitmapFont("font/5.fnt");
		title = new BitmapFont("font/6.fnt");
	}

	@Test
	public void textAndNumberWidthsAddUpTheirGlyphs() {
		int zero = font.measureText("0", 0);
		assertTrue(zero > 0);
		// A space is as wide as the glyph "0": "1 2" measures "1" plus zero plus "2".
		assertEquals(font.measureText("1", 0) + zero + font.measureText("2", 0), font.measureText("1 2", 0));
		// A '~' adds no width.
		assertEquals(font.measureText("ab", 0), font.measureText("a~b", 0));
		// A spacing argument of 3 widens "ab" by exactly 6.
		assertEquals(font.measureText("ab", 0) + 6, font.measureText("ab", 3));
		// measureNumber writes a sign before every number, '+' for zero and above. For example,
		// 120 measures as "+120" and -7 as "-7".
		assertEquals(font.measureText("+120", 0), font.measureNumber(120, 0));
		assertEquals(font.measureText("-7", 0), font.measureNumber(-7, 0));
		assertEquals(font.measureText("+0", 0), font.measureNumber(0, 0));
		assertEquals(font.measureText("+10", 2), font.measureNumber(10, 2));
	}

	@Test
	public void aReleaseSelectsTheOptionUnderIt() throws Exception {
		List<Integer> chosen = new ArrayList<>();
		MenuPanel panel = new MenuPanel(new TileSet(), 27, 129, 306, 322, title, font, "level 1", 3);
		panel.setOptions(new String[] { "RESUME", "MAIN MENU", "SOUND ON", "QUIT" }, new int[] { 100, 101, 102, 103 });
		panel.setListener(chosen::add);
		int x = (Integer) Phone.get(panel, "originX"), y = (Integer) Phone.get(panel, "originY");
		int middle = x + (Integer) Phone.get(panel, "width") / 2;
		// Option rows start 74 + 48 below the origin and are 34 px apart. Aiming 12 px into each
		// row at mid-width picks ids 100..103 in order, while x + 8 and the header at y + 20 add
		// nothing.
		for (int i = 0; i < 4; i++) panel.onRelease(middle, y + 74 + 48 + i * 34 + 12);
		panel.onRelease(x + 8, y + 74 + 48 + 12);
		panel.onRelease(middle, y + 20);
		assertEquals("[100, 101, 102, 103]", chosen.toString());

		chosen.clear();
		panel = new MenuPanel(new TileSet(), 20, 116, 320, 348, title, font, "quit game?", 4);
		panel.setLines(new String[] { "Are you sure?", "You will need to restart", "this level." });
		panel.setSubOptions(new String[] { "yes", "no" }, new int[] { 7, 8 });
		panel.setListener(chosen::add);
		x = (Integer) Phone.get(panel, "originX");
		y = (Integer) Phone.get(panel, "originY") + 74 + 48 + 3 * 30 + 8 + 12;
		int third = (Integer) Phone.get(panel, "width") / 3;
		panel.onRelease(x + third, y);
		panel.onRelease(x + 2 * third, y);
		// Half way between the two sub-options, at 1.5 thirds, selects neither. contains still
		// reports the point inside the panel.
		panel.onRelease(x + 3 * third / 2, y);
		assertEquals("[7, 8]", chosen.toString());
		assertTrue(panel.contains(x + third, y));
	}
}
