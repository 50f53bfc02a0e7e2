/*
 * A single lazily made settings object: setters store values, and only screen size, frame interval
 * and key repeat can be read back. GameCanvas reads the frame interval on each frame to pace its
 * loop and the key-repeat flag to decide whether held keys repeat; the other values are stored
 * only.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The game's settings, set once by GameMidlet.init.
 */
public class GameConfig {

	/**
	 * Made on the first getInstance call and returned on every later one.
	 */
	private static GameConfig instance;

	private int screenWidth;
	private int screenHeight;
	private boolean fullScreen;
	private boolean showFps;
	/**
	 * Milliseconds per frame; GameCanvas.run sleeps this minus the frame's own time, at least 1
	 * ms, so 50 with 12 ms of work sleeps 38, and the unset 0 sleeps 1.
	 */
	private int frameInterval;
	/**
	 * When false, GameCanvas.keyRepeated drops repeat events, so a held key counts as one press.
	 */
	private boolean keyRepeat;
	private int keyRepeatDelay;
	private int orientation;
	private Font font;

	public static GameConfig getInstance() {
		if (instance == null) {
			instance = new GameConfig();
		}
		return instance;
	}

	public void setScreenWidth(int width) {
		screenWidth = width;
	}

	public void setScreenHeight(int height) {
		screenHeight = height;
	}

	public void setFullScreen(boolean full) {
		fullScreen = full;
	}

	public void setShowFps(boolean show) {
		showFps = show;
	}

	public void setFrameInterval(int millis) {
		frameInterval = millis;
	}

	public void setKeyRepeat(boolean repeat) {
		keyRepeat = repeat;
	}

	public void setKeyRepeatDelay(int millis) {
		keyRepeatDelay = millis;
	}

	public void setOrientation(int value) {
		orientation = value;
	}

	public void setFont(Font value) {
		font = value;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public int getFrameInterval() {
		return frameInterval;
	}

	public boolean isKeyRepeat() {
		return keyRepeat;
	}

}
