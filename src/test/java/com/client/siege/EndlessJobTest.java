/*
 * Picks the new row for slot 3 from the menu and checks that it zeroes values[9], keeps the best
 * value of 4, and opens a mode 1 battle in world 0.
 */
package com.client.siege;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.Globals;

public class EndlessJobTest {

	@Test
	public void theNewRowResetsSlotThreeAndStartsTheEndlessBattle() {
		final MenuScreen menu = Phone.toMenu();
		Globals.saveData.setSlot(3);
		Globals.saveData.setSlotValues(4, 4, 0);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.ENTER);
		assertEquals(10, Phone.number(menu, "state"));
		Phone.press(Phone.DOWN);
		assertEquals(1, Phone.number(menu, "selectedSlot"));
		Phone.press(Phone.ENTER);
		final SaveData read = new SaveData();
		// After setSlotValues(4, 4, 0), the new row resets values[9] to 0 while values[12] still
		// holds 4.
		assertEquals(0, read.values[9]);
		assertEquals(4, read.values[12]);
		final BattleScreen battle = (BattleScreen) Phone.screen();
		assertEquals(1, Phone.number(battle, "mode"));
		Phone.untilBuilt(battle);
		assertEquals(0, ((BattleModel) Phone.get(battle, "battle")).world);
	}

}
