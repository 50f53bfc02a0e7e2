package com.client.siege;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * The game's music: add plays a MIDI resource (a loop count of -1 plays it without end), flush
 * stops it, disable pauses it and enable resumes what disable paused.
 */
public class DebugLog {

	private Player player;

	private boolean paused;

	public void add(String name, int loops) {
		flush();
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream("/" + name), "audio/midi");
			player.setLoopCount(loops);
			player.start();
		} catch (Exception e) {
			// a phone without a sound device plays nothing
			System.out.println("Music " + name + " not played: " + e);
		}
	}

	public void enable() throws MediaException {
		if (paused) {
			paused = false;
			player.start();
		}
	}

	public void disable() {
		if (player != null && player.getState() == Player.STARTED) {
			try {
				player.stop();
				paused = true;
			} catch (MediaException e) {
				e.printStackTrace();
			}
		}
	}

	public void flush() {
		if (player != null) {
			player.close();
			player = null;
		}
		paused = false;
	}

}
