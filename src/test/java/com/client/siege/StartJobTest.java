/*
 * Follows start-up from the logo through the sound prompt and cover to the menu, then checks that
 * the menu selection wraps.
 */
package com.client.siege;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartJobTest {

	@Test
	public void startLeadsThroughTheSoundPromptAndCoverToTheMenu() {
		Phone.start();
		final MenuScreen menu = (MenuScreen) Phone.screen();
		Phone.until("the sound prompt after the logo", new Phone.Check() {
			public boolean ok() {
				return Phone.number(menu, "state") == 12;
			}
		});
		Phone.press(Phone.LEFT_SOFT);
		assertTrue(BaseScreen.soundEnabled);
		assertEquals(9, Phone.number(menu, "state"));
		// Pressing the digit 7 is enough to leave the cover (state 9) for the menu.
		Phone.press('7');
		assertEquals(1, Phone.number(menu, "state"));
		// UP from row 0 wraps to the last row, 5, and two DOWNs then wrap back to row 1.
		Phone.press(Phone.UP);
		assertEquals(5, Phone.number(menu, "menuIndex"));
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		assertEquals(1, Phone.number(menu, "menuIndex"));
	}

}
