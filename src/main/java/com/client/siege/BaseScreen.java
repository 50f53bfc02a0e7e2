/*
 * Abstract base for the game's screens: subclasses supply update, paint and handleKey, and all of
 * them share one static Music that plays only while soundEnabled is true, which starts false.
 * releaseResources clears the graphics cache, runs the garbage collector, then passes this screen
 * to GameCanvas.setScreen, so calling it on a screen is how the code switches to that screen.
 */
package com.client.siege;

import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen implements unnamed.ScreenInfo{

	public static Music music;
	public static boolean soundEnabled;

	/**
	 * Centralized retrieval of the screen width.
	 */
	protected int screenWidth = unnamed.GameConfig.getInstance().getScreenWidth();
	
	/**
	 * Centralized retrieval of the screen height.
	 */
	protected int screenHeight = unnamed.GameConfig.getInstance().getScreenHeight();

	static {
		music = new Music();
		soundEnabled = false;
	}

	public BaseScreen() {
		unnamed.GameConfig.getInstance();
		new unnamed.TextPanel();
	}
	
	public abstract void update();
	
	public abstract void paint(final Graphics g);

	public abstract void handleKey(int keyCode);

	public static void playMusic(String name, int loops) {
		if(soundEnabled) {
			music.play(name, loops);
		}
	}

	protected static boolean hasFlag(int keyCode, int flag) {
		if((keyCode & flag) != 0x0) {
			return true;
		}
		return false;
	}

	/**
	 * Failures while resuming music are printed and ignored, so activation still completes.
	 */
	public final void setActive(boolean active) {
		if(active) {
			try {
				music.resume();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			music.pause();
		}
	}

	public void releaseResources() {
		unnamed.GraphicsUtil.clearCache();
		System.gc();
		unnamed.GameCanvas.setScreen(this);
	}
	
}
