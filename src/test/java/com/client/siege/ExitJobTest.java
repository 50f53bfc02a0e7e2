/*
 * Presses right soft on the main menu and waits until the current MIDlet is no longer GameMidlet.
 */
package com.client.siege;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitJobTest {

	@Test
	public void rightSoftOnTheMenuEndsTheMidlet() {
		Phone.toMenu();
		assertTrue(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.until("the MIDlet has ended", new Phone.Check() {
			public boolean ok() {
				return !(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet);
			}
		});
	}

}
