/*
 * Opens the item list from menu row 2 with the frame loop held, then drives it with Phone.key and
 * compares the shown items with the model's entries for each tab.
 */
package com.client.siege;

import static org.junit.Assert.*;

import org.junit.Test;

public class ItemListJobTest {

	/**
	 * These are the screen's own key bits, sent straight to handleKey, not the phone key codes in
	 * Phone.
	 */
	static final int UP = 1024, DOWN = 2048, LEFT = 4096, RIGHT = 8192, FIVE = 32, RSOFT = 65536;

	@Test
	public void theListShowsTheSelectedEntryPerTabAndRightSoftReturns() {
		final MenuScreen menu = Phone.toMenu();
		// With the loop held, every Phone.key call runs exactly one frame, so the selection after
		// each key is predictable.
		Phone.hold();
		while (Phone.number(menu, "menuIndex") != 2) {
			Phone.key(DOWN);
		}
		Phone.key(FIVE);
		final GameScreen list = (GameScreen) Phone.screen();
		assertTrue(MessageOverlay.instance.isLoadingVisible(2));
		// Sixteen frames are enough for the loading overlay to clear itself.
		Phone.frames(16);
		assertNull(MessageOverlay.instance);
		final BattleModel items = (BattleModel) Phone.get(list, "itemList");
		assertSame(items.getPrimaryItem(0), Phone.get(list, "leftItem"));
		// Traced: RIGHT, DOWN selects primary 6, two UPs select 16, and on the second list three
		// RIGHTs select 2 and RIGHT, UP selects 9.
		Phone.key(RIGHT);
		Phone.key(DOWN);
		assertSame(items.getPrimaryItem(6), Phone.get(list, "leftItem"));
		Phone.key(UP);
		Phone.key(UP);
		assertSame(items.getPrimaryItem(16), Phone.get(list, "leftItem"));
		Phone.key(LEFT);
		Phone.key(LEFT);
		Phone.key(DOWN);
		assertSame(items.getSecondaryItem(0), Phone.get(list, "rightItem"));
		Phone.key(RIGHT);
		Phone.key(RIGHT);
		Phone.key(RIGHT);
		assertSame(items.getSecondaryItem(2), Phone.get(list, "rightItem"));
		Phone.key(RIGHT);
		Phone.key(UP);
		assertSame(items.getSecondaryItem(9), Phone.get(list, "rightItem"));
		Phone.key(RSOFT);
		assertSame(menu, Phone.screen());
		Phone.key(FIVE);
		assertTrue(MessageOverlay.instance.isLoadingVisible(2));
	}

}
