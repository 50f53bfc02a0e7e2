/*
 * Checks how save slots are written and read back through new SaveData instances backed by the
 * emulator's record store.
 */
package com.client.siege;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.Globals;
import unnamed.RecordWriter;

public class SaveSlotJobsTest {

	@Test
	public void storyThenTheResetRowSavesWhatANewSaveDataReadsBack() {
		final MenuScreen menu = Phone.toMenu();
		Phone.press(Phone.ENTER);
		assertEquals(11, Phone.number(menu, "state"));
		// The story runs by itself in the frame loop and ends in the slot list (state 10).
		Phone.until("the story has shown its four lines", new Phone.Check() {
			public boolean ok() {
				return Phone.number(menu, "state") == 10;
			}
		});
		Globals.saveData.setSlot(1);
		Globals.saveData.setSlotValues(3, 2, 0);
		// UP from the start of the slot list selects slot 3, the reset row.
		Phone.press(Phone.UP);
		assertEquals(3, Phone.number(menu, "selectedSlot"));
		Phone.press(Phone.ENTER);
		assertEquals(10, Phone.number(menu, "state"));
		// The values a reset writes to slot 1's fields, checked index by index.
		final int[] reset = { 0, 0, 0, 1, 0, 0, 1, 0, 0 };
		final int[] read = new SaveData().values;
		for (int i = 0; i < reset.length; i++) {
			assertEquals(reset[i], read[i]);
		}
		Phone.press(Phone.DOWN);
		assertEquals(0, Phone.number(menu, "selectedSlot"));
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(1, Phone.number(menu, "state"));
	}

	@Test
	public void slotThreeKeepsItsHighestBest() {
		Phone.start();
		final SaveData save = new SaveData();
		save.setSlot(3);
		save.setSlotValues(5, 5, 0);
		// Slot 3's current values follow the latest call, but values[12] keeps the highest, 5; a
		// later write to slot 2 does not touch it.
		save.setSlotValues(2, 2, 0);
		assertEquals(2, save.getSlotValues()[0]);
		assertEquals(5, save.values[12]);
		save.setSlot(2);
		save.setSlotValues(7, 3, 0);
		assertEquals(7, save.values[6]);
		assertEquals(5, save.values[12]);
	}

	@Test
	public void aShortRecordReadsItsIntsAndZeroesForTheRest() throws Exception {
		Phone.start();
		new SaveData();
		final RecordWriter writer = new RecordWriter();
		// Writes a record in that format with only two ints; every later index then reads back as
		// 0.
		writer.format = 9992;
		writer.writeInt(2);
		writer.writeInt(4);
		final byte[] record = writer.toByteArray();
		final RecordStore store = RecordStore.openRecordStore("siege_abcd_1234_wmapay", true);
		store.setRecord(1, record, 0, record.length);
		store.closeRecordStore();
		final int[] read = new SaveData().values;
		assertEquals(2, read[0]);
		assertEquals(4, read[1]);
		assertEquals(0, read[3]);
		assertEquals(0, read[12]);
	}

}
