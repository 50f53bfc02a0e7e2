/*
 * Drives the sound, help and about rows of the main menu, and checks line wrapping and scrolling
 * in TextPanel.
 */
package com.client.siege;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.GraphicsUtil;
import unnamed.TextPanel;

public class MenuJobsTest {

	/**
	 * Moves the selection down one press at a time until the given row is selected.
	 */
	private static void toRow(MenuScreen menu, int row) {
		while (Phone.number(menu, "menuIndex") != row) {
			Phone.press(Phone.DOWN);
		}
	}

	@Test
	public void soundRowAsksAgainAndItsAnswerSetsTheFlag() {
		final MenuScreen menu = Phone.toMenu();
		toRow(menu, 3);
		Phone.press(Phone.ENTER);
		// The sound row asks again (state 16), and either soft key answers it and returns to state
		// 1.
		assertEquals(16, Phone.number(menu, "state"));
		Phone.press(Phone.LEFT_SOFT);
		assertTrue(BaseScreen.soundEnabled);
		assertEquals(1, Phone.number(menu, "state"));
		Phone.press(Phone.ENTER);
		Phone.press(Phone.RIGHT_SOFT);
		assertFalse(BaseScreen.soundEnabled);
		assertEquals(1, Phone.number(menu, "state"));
	}

	@Test
	public void helpAndAboutShowTheirTextAndRightSoftReturns() {
		final MenuScreen menu = Phone.toMenu();
		for (int row = 4; row <= 5; row++) {
			toRow(menu, row);
			// The digit 5 opens the row here, just as ENTER does on other rows.
			Phone.press('5');
			final GameScreen text = (GameScreen) Phone.screen();
			final TextPanel box = (TextPanel) Phone.get(text, "textBox");
			assertFalse(box.canScrollUp());
			// Scrolling up becomes possible after one DOWN only when the text was taller than the
			// box.
			final boolean longer = box.canScrollDown();
			Phone.press(Phone.DOWN);
			assertEquals(longer, box.canScrollUp());
			Phone.press(Phone.RIGHT_SOFT);
			assertSame(menu, Phone.screen());
		}
	}

	@Test
	public void textLongerThanTheBoxWrapsAndScrollsLineByLine() {
		// Also opened by the help and about screens, TextPanel is tested here by itself; only
		// start is needed so that GraphicsUtil.font is loaded.
		Phone.start();
		final int line = GraphicsUtil.font.getHeight();
		final TextPanel box = new TextPanel();
		// 2 lines at the '\n', the second wrapped into 3 by the width: 4 lines in a 2-line box
		box.setText("one\nwwwwwwwwwwwwwwwwwwwwwwwwwwww", GraphicsUtil.font, 0, 0, GraphicsUtil.font.stringWidth("wwwwwwwwww"), 2 * line, 0);
		assertFalse(box.canScrollUp());
		box.scrollDown();
		box.scrollDown();
		assertFalse(box.canScrollDown());
		box.scrollDown();
		box.scrollUp();
		assertTrue(box.canScrollUp());
		box.scrollUp();
		assertFalse(box.canScrollUp());
	}

}
