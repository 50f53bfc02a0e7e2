/*
 * Entry point that sets up and shows the game. The first startApp runs init to fill the shared
 * GameConfig with a 240x320 windowed setup, creates the global SaveData, builds the GameCanvas
 * with MenuScreen as its first screen and starts the canvas on its own thread. Every later
 * startApp only makes the canvas current again.
 */
package com.client.siege;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.GameConfig;
import unnamed.Globals;
import unnamed.GraphicsUtil;
import unnamed.Platform;

public class GameMidlet extends MIDlet
{	
	private static GameCanvas canvas;
	private static GameMidlet instance;
	private GameConfig settings;

	public void init()
	{
		Platform.setType(1);
		instance = this;

		settings = GameConfig.getInstance();
		settings.setScreenWidth(240);
		settings.setScreenHeight(320);
		settings.setFullScreen(false);
		settings.setShowFps(false);
		settings.setFrameInterval(80);
		settings.setKeyRepeat(false);
		settings.setKeyRepeatDelay(300);
		settings.setOrientation(0);
		settings.setFont(GraphicsUtil.font);
	}

	public void pauseApp()
	{
		if(canvas != null)
			canvas.setPaused(true);

	}

	public void startApp()
	{
		// A non-null canvas means setup already ran, so a resume after pauseApp does not build a
		// second canvas or thread.
		if(canvas == null)
		{
			init();
			Globals.saveData = new SaveData();
			canvas = new GameCanvas(this);
			GameCanvas.setScreen(new MenuScreen());
			(new Thread(canvas)).start();
		}
		try
		{
			Display.getDisplay(this).setCurrent(canvas);
		}
		catch(Exception exception)
		{
			System.out.println("Exception " + exception);
		}
	}

	public void destroyApp(boolean unconditional)
	{
	}

	/**
	 * Requires init to have set instance first, otherwise this throws a NullPointerException.
	 */
	public static void exitApp()
	{
		instance.destroyApp(false);
		instance.notifyDestroyed();
	}
}
