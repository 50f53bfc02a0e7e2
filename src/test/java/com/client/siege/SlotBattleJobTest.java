/*
 * Chooses slot 2 from the slot list and checks that the mode 0 battle opens at the saved world 2,
 * stage 3.
 */
package com.client.siege;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.Globals;

public class SlotBattleJobTest {

	@Test
	public void choosingASlotStartsTheBattleAtItsSavedValues() {
		final MenuScreen menu = Phone.toMenu();
		Globals.saveData.setSlot(2);
		Globals.saveData.setSlotValues(2, 3, 0);
		Phone.press(Phone.ENTER);
		// Right soft skips the story and goes straight to the slot list (state 10).
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(10, Phone.number(menu, "state"));
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.ENTER);
		final BattleScreen battle = (BattleScreen) Phone.screen();
		assertEquals(0, Phone.number(battle, "mode"));
		Phone.untilBuilt(battle);
		final BattleModel model = (BattleModel) Phone.get(battle, "battle");
		assertEquals(2, model.world);
		assertEquals(3, model.stage);
	}

}
