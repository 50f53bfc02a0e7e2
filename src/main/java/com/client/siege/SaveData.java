/*
 * Keeps 13 ints in memory and mirrors them to one record, ID 1, in an MIDP record store. The
 * constructor sets defaults, opens the store, then loads the record or, if the store is empty,
 * writes the defaults as its first record, and closes it. save serializes every value and
 * overwrites record 1, opening the store first and closing it after. Values are grouped in triples
 * per slot, chosen by setSlot; slot 3 also keeps its highest first value at index 12.
 */
package com.client.siege;

import java.io.ByteArrayInputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class SaveData {
	
	/**
	 * Slot s uses indexes s * 3 to s * 3 + 2, so slots 0 to 3 fill indexes 0 to 11; indexes 3 and
	 * 6 default to 1.
	 */
	int values[] = new int[13];
	
	private int slot;
	
	private RecordStore store;
	
	private String storeName;
	
	public SaveData() {
		values[3] = 1;
		values[6] = 1;
		
		slot = 0;

		store = null;
		
		storeName  = "siege_abcd_1234_wmapay";
		
		openStore();
		syncFromStore();
		closeStore();
	}
	
	private void syncFromStore() {
		final int FORMAT = 9992;
		
		try {
			// Without a store (opening failed) the defaults stay.
			if (store == null) {
				return;
			}
			// Writing the defaults on an empty store creates record 1, which save later overwrites
			// with setRecord.
			if (store.getNumRecords() == 0) {
				final unnamed.RecordWriter writer = new unnamed.RecordWriter(); 
					writer.format = FORMAT;
					for (int i = 0; i < values.length; i++) {
						writer.writeInt(values[i]);
					}
				final byte[] saveData = writer.toByteArray();
				store.addRecord(saveData, 0, saveData.length);
			}else {
				final byte[] data = store.getRecord(1);
				final unnamed.RecordReader reader = new unnamed.RecordReader(); 
				reader.open(new ByteArrayInputStream(data));
					// Reads back ints in the same order save writes them.
					for (int i = 0; i < values.length; i++) {
						values[i] = reader.readInt();
					}
			}
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}
	
	public final void save() {
		final int FORMAT = 9992;
		final unnamed.RecordWriter writer = new unnamed.RecordWriter(); 
			writer.format = FORMAT;
			for (int i = 0; i < values.length; i++) {
				writer.writeInt(values[i]);
			}

		final byte[] data = writer.toByteArray();

		try {
			if (store == null) {
				// The constructor leaves the store closed, so each save reopens it.
				openStore();
			}
			if (store != null) {
				store.setRecord(1, data, 0, data.length);
			}
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		} catch (InvalidRecordIDException e) {
			e.printStackTrace();
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		
		// Runs after any failure too, so the store is never left open.
		closeStore();
	}

	private void openStore() {
		try {
			store = RecordStore.openRecordStore(storeName, true);
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	private void closeStore() {
		try {
			// If opening failed, store is null and there is nothing to close.
			if (store != null) {
				store.closeRecordStore();
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		store = null;
	}
	
	public final void setSlotValues(int best, int col, int row) {
		if( slot == 3 ) {
			// Example: best 120 over a stored 90 sets index 12 to 120; a later 80 sets index 9 to
			// 80 while 12 stays 120.
			if( best > values[12] ) {
				values[12] = best;
			}
			values[9] = best;
			values[10] = col;
			values[11] = row;
		}
		else {
			values[slot * 3 + 0] = best;
			values[slot * 3 + 1] = col;
			values[slot * 3 + 2] = row;
		}
	}
	
	public final void setSlot(int slot) {
		this.slot = slot;
	}

	public final int[] getSlotValues() {
		// Slot 2 returns a copy of indexes 6, 7 and 8.
		final int i = slot * 3;
		return new int[] { values[i], values[i + 1], values[i + 2] };
	}

}
