package com.client.siege;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * The game's music: play plays a MIDI resource (a loop count of -1 plays it without end), stop
 * stops it, pause pauses it and resume resumes what pause paused.
 */
public class Music {

	private Player player;

	private boolean paused;

	public void play(String name, int loops) {
		// Closes any previous player first, so only one plays at a time.
		stop();
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream("/" + name), "audio/midi");
			player.setLoopCount(loops);
			player.start();
		} catch (Exception e) {
			// a phone without a sound device plays nothing
			System.out.println("Music " + name + " not played: " + e);
		}
	}

	/**
	 * Restarts only a player that pause stopped; after stop it does nothing.
	 */
	public void resume() throws MediaException {
		if (paused) {
			paused = false;
			player.start();
		}
	}

	public void pause() {
		if (player != null && player.getState() == Player.STARTED) {
			try {
				player.stop();
				paused = true;
			} catch (MediaException e) {
				e.printStackTrace();
			}
		}
	}

	public void stop() {
		if (player != null) {
			player.close();
			player = null;
		}
		// Clearing this keeps resume from touching a closed player.
		paused = false;
	}

}
