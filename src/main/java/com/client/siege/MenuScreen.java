/*
 * Runs the title and menu flow as a state machine on the byte state: 0 shows logos, 12 shows a
 * two-choice prompt before the cover screen 9, 1 is the six-entry main menu, 10 the slot screen,
 * 11 a StoryScene and 16 the same prompt reached from the menu. paint, handleKey and update each
 * switch on state. setState changes it, clears the image cache and starts map music for states 1
 * and 9. While a MessageOverlay instance exists it takes every key. The slot screen reads and
 * writes the shared Globals.saveData.
 */
package com.client.siege;

import javax.microedition.lcdui.Graphics;

import unnamed.GameCanvas;
import unnamed.Globals;
import unnamed.GraphicsUtil;

public class MenuScreen extends BaseScreen
{
	private byte state = 0;
	private BattleScreen saveScreen;
	private byte menuIndex = 0;
	public GameScreen optionPanel = null;
	private boolean pending = false;
	private int counter = 0;
	private StoryScene loader = null;
	/**
	 * 1 shows the three-slot list with a reset choice and 0 the two-entry view; it also decides
	 * how confirm is handled in state 10.
	 */
	private int saveMode = 0;
	private int logoIndex = 0;

	/**
	 * Cursor in state 10: 0–3 when saveMode is 1, where 3 is the reset choice, and 0–1 otherwise.
	 */
	private int selectedSlot = 0;

	public MenuScreen()
	{

		setState((byte) 0);

	}

	@Override
	public final void releaseResources()
	{
		// This override frees nothing; it makes the menu the canvas's current screen again.
		GameCanvas.setScreen(this);
	}

	public final void setState(byte mode)
	{
		state = mode;
		// Every state change drops cached images and then asks for garbage collection, so images
		// of the previous state can be freed.
		GraphicsUtil.clearCache();
		switch(state)
		{
		case 1:
			playMusic("mid/map.mid", -1);
			break;
		case 9:
			playMusic("mid/map.mid", -1);
			break;

		case 10:
			selectedSlot = 0;
			break;

		case 11:
			// A scene already in progress is kept. update nulls it once it finishes, so the next
			// visit after that starts a new one.
			if(loader == null)
			{
				loader = new StoryScene();
			}
			break;

		default:
			break;
		}
		System.gc();
	}

	public final void paint(Graphics g)
	{
		switch(state)
		{
		case 0:
			g.setColor(0);
			g.fillRect(0, 0, WIDTH, HEIGHT);
			GraphicsUtil.drawImage(g, GraphicsUtil.getImage("/logo" + logoIndex + ".png"), WIDTH / 2, HEIGHT / 2, 3);
			break;
		case 1:
			drawMenu(g);
			break;
		case 9:
			GraphicsUtil.drawImage(g, GraphicsUtil.getImage("/cover.png"), 0, 0, 0);
			// The caption shows in the second 300 ms of every 600 ms, so it blinks.
			if(System.currentTimeMillis() % 600L > 300L)
			{
				g.setColor(0xffffff);
				g.setFont(GraphicsUtil.font);
				g.drawString("\u6309\u4EFB\u610F\u952E\u7EE7\u7EED", WIDTH >> 1, HEIGHT - 10, 33);
			}
			break;
		case 16:
		case 12:
			g.setColor(0);
			g.fillRect(0, 0, WIDTH, HEIGHT);
			g.setColor(0xffffff);
			g.setFont(GraphicsUtil.font);
			g.drawString("\u662F\u5426\u5F00\u542F\u97F3\u6548\uFF1F", WIDTH >> 1, 130, 17);
			g.drawString("\u662F", 2, HEIGHT - 2, 36);
			g.drawString("\u5426", WIDTH - 2, HEIGHT - 2, 40);
			break;
		case 10:
			drawSaveMenu(g);
			break;
		case 11:
			if(loader != null)
			{
				loader.paint(g);
			}
			break;
		}
	}

	private void drawMenu(Graphics g)
	{
		GraphicsUtil.drawImage(g, GraphicsUtil.getImage("/spl_bg.png"), 0, 0, 20);
		// Each entry is a 78x18 label at y i * 18 in menu.png. The frame at x 0 is used for the
		// selected entry and the one at x 78 for the rest; entries sit 29 pixels apart from y 82.
		for(int i = 0; i < 6; i++)
		{
			if(menuIndex == i)
			{
				GraphicsUtil.drawRegion(g, GraphicsUtil.getImage("/menu.png"), 0, i * 18, 78, 18, 0, 110, 82 + i * 29, 17);
			} else
			{
				GraphicsUtil.drawRegion(g, GraphicsUtil.getImage("/menu.png"), 78, i * 18, 78, 18, 0, 110, 82 + i * 29, 17);
			}
		}
		GraphicsUtil.drawImage(g, GraphicsUtil.getImage("/an.png"), screenWidth, screenHeight, 40);
	}

	private void drawSaveMenu(Graphics g)
	{
		GameScreen.paintTitle(g, 3);
		// Slot rows are 50 pixels apart from y 80 and the reset choice sits at y 230. The flag
		// beside the cursor shifts 3 pixels every 300 ms.
		if(saveMode == 1)
		{
			g.setColor(0xffffff);
			for(int i = 0; i < 3; i++)
			{
				GraphicsUtil.drawImage(g, GraphicsUtil.getImage("/save.png"), 50, 80 + i * 50, 0);
				GraphicsUtil.drawRegion(g, GraphicsUtil.getImage("/cundang.png"), 0, i * 16, 43, 16, 0, 70, 80 + i * 50, 0);
				// Each slot uses three entries of saveData.values starting at slot * 3, and the
				// first two are shown as the score.
				drawScore(g, WIDTH >> 1, 105 + i * 50, 0, Globals.saveData.values[i * 3], Globals.saveData.values[i * 3 + 1]);

				if(i == selectedSlot)
				{
					GraphicsUtil.drawRegion(g, GraphicsUtil.getImage("/cundang.png"), 0, 48, 43, 16, 0, 68, 80 + i * 50, 0);
				}
			}

			if(selectedSlot == 3)
			{
				GraphicsUtil.drawRegion(g, GraphicsUtil.getImage("/cundang.png"), 68, 80, 32, 16, 0, 70, 230, 0);
			} else
			{
				GraphicsUtil.drawRegion(g, GraphicsUtil.getImage("/cundang.png"), 68, 64, 32, 16, 0, 70, 230, 0);
			}

			if(System.currentTimeMillis() % 600L > 300L)
			{
				GraphicsUtil.drawImage(g, GraphicsUtil.getImage("/flag.png"), WIDTH - 80, 84 + 50 * selectedSlot, 24);
			} else
			{
				GraphicsUtil.drawImage(g, GraphicsUtil.getImage("/flag.png"), WIDTH - 80 - 3, 84 + 50 * selectedSlot, 24);
			}

		} else
		{
			g.setColor(0xffffff);
			GraphicsUtil.drawImage(g, GraphicsUtil.getImage("/save.png"), 50, 80, 24);
			GraphicsUtil.drawRegion(g, GraphicsUtil.getImage("/cundang.png"), 43, 0, 57, 16, 0, 60, 80, 20);
			// The two-entry view shows values[12] and values[9] in numeric style, and its two
			// choices sit at y 190 and 220.
			drawScore(g, 130, 80, 1, Globals.saveData.values[12], 0);

			GraphicsUtil.drawImage(g, GraphicsUtil.getImage("/save.png"), 50, 130, 24);
			GraphicsUtil.drawRegion(g, GraphicsUtil.getImage("/cundang.png"), 43, 16, 57, 16, 0, 60, 130, 20);
			drawScore(g, 130, 130, 1, Globals.saveData.values[9], 0);

			if(selectedSlot == 0)
			{
				GraphicsUtil.drawRegion(g, GraphicsUtil.getImage("/cundang.png"), 0, 64, 57, 16, 0, WIDTH >> 1, 190, 17);
			} else
			{
				GraphicsUtil.drawRegion(g, GraphicsUtil.getImage("/cundang.png"), 43, 32, 57, 16, 0, WIDTH >> 1, 190, 17);
			}

			if(selectedSlot == 1)
			{
				GraphicsUtil.drawRegion(g, GraphicsUtil.getImage("/cundang.png"), 0, 80, 61, 16, 0, WIDTH >> 1, 220, 17);
			} else
			{
				GraphicsUtil.drawRegion(g, GraphicsUtil.getImage("/cundang.png"), 43, 48, 57, 16, 0, WIDTH >> 1, 220, 17);
			}

			if(System.currentTimeMillis() % 600L > 300L)
			{
				GraphicsUtil.drawImage(g, GraphicsUtil.getImage("/flag.png"), 50, 195 + 30 * selectedSlot, 0);
				GraphicsUtil.drawImage(g, GraphicsUtil.getImage("/flag.png"), WIDTH - 50, 195 + 30 * selectedSlot, 24);
			} else
			{
				GraphicsUtil.drawImage(g, GraphicsUtil.getImage("/flag.png"), 50 + 3, 195 + 30 * selectedSlot, 0);
				GraphicsUtil.drawImage(g, GraphicsUtil.getImage("/flag.png"), WIDTH - 50 - 3, 195 + 30 * selectedSlot, 24);
			}

		}

		GameScreen.paintBottomBar(g, 3, 2);
	}

	public static void drawScore(Graphics g, int x, int y, int style, int major, int minor)
	{
		// Style 1 shows major + 1 as a decimal number ending at x + 35. Major 11 shows 12, with 2
		// at x + 28 and 1 at x + 21. A result of 0 draws a single glyph 0 at x + 28.
		if(style == 1)
		{
			GraphicsUtil.drawRegion(g, GraphicsUtil.getImage("/liang.png"), 0, 62, 30, 14, 0, x, y, 0);
			major++;
			x += 35;

			if(major == 0)
			{
				GraphicsUtil.drawRegion(g, GraphicsUtil.getImage("/cou.png"), 0, 0, 7, 10, 0, x -= 7, y + 3, 0);
			}

			// digits are drawn right to left
			while(major != 0)
			{
				int digit = major % 10;
				major /= 10;
				GraphicsUtil.drawRegion(g, GraphicsUtil.getImage("/cou.png"), digit * 7, 0, 7, 10, 0, x -= 7, y + 3, 0);
			}

		} else
		{

			// Style 0 treats major as one digit. 0 draws the shorter label with only minor;
			// otherwise major - 1 and minor each pick one 7-pixel glyph, so both are expected in
			// 0–9.
			if(major == 0)
			{
				GraphicsUtil.drawRegion(g, GraphicsUtil.getImage("/liang.png"), 0, 76, 30, 14, 0, x, y, 0);
				GraphicsUtil.drawRegion(g, GraphicsUtil.getImage("/liang.png"), minor * 7, 52, 7, 10, 0, x + 30, y + 2, 0);
			} else
			{
				major--;
				GraphicsUtil.drawRegion(g, GraphicsUtil.getImage("/liang.png"), 0, 62, 38, 14, 0, x, y, 0);
				GraphicsUtil.drawRegion(g, GraphicsUtil.getImage("/liang.png"), major * 7, 52, 7, 10, 0, x + 26, y + 2, 0);
				GraphicsUtil.drawRegion(g, GraphicsUtil.getImage("/liang.png"), minor * 7, 52, 7, 10, 0, x + 38, y + 2, 0);
			}
		}
	}

	public final void handleKey(int key)
	{
		// An open overlay consumes the key and the menu state does not change.
		if(MessageOverlay.instance != null)
		{
			MessageOverlay.instance.handleKey(key);
			return;
		}
		switch(state)
		{
		case 1:
			if(key == 2048 || key == 256)
			{
				menuIndex = (byte) (menuIndex != 5 ? menuIndex + 1 : 0);
			} else if(key == 1024 || key == 4)
			{
				menuIndex = (byte) (menuIndex != 0 ? menuIndex - 1 : 5);
			}
			// Entry 0 opens the story with the three-slot list to follow, and entry 1 goes
			// straight to the two-entry view. Entry 3 opens prompt 16, and entries 2, 4 and 5 hand
			// off to one lazily created GameScreen.
			if(key == 16384 || key == 32)
			{
				switch(menuIndex)
				{
				case 0:
					saveMode = 1;
					setState((byte) 11);
					break;
				case 1:
					saveMode = 0;
					setState((byte) 10);
					break;
				case 2:
					if(optionPanel == null)
						optionPanel = new GameScreen();
					optionPanel.enterMain(this);
					break;
				case 3:
					setState((byte) 16);
					break;
				case 4:
					if(optionPanel == null)
						optionPanel = new GameScreen();
					optionPanel.enterHelp(this);
					break;
				case 5:
					if(optionPanel == null)
						optionPanel = new GameScreen();
					optionPanel.enterAbout(this);
					break;
				}
			} else if(key == 65536)
				GameMidlet.exitApp();
			break;
		case 9:
			if(key != 0)
				setState((byte) 1);
			break;
		case 10:
			// With only two choices, stepping forward or back is the same toggle, so both keys use
			// (selectedSlot + 1) % 2.
			if(key == 2048 || key == 256)
			{
				if(saveMode == 1)
					selectedSlot = selectedSlot != 3 ? selectedSlot + 1 : 0;
				else
					selectedSlot = (selectedSlot + 1) % 2;
			} else if(key == 1024 || key == 4)
			{
				if(saveMode == 1)
					selectedSlot = selectedSlot != 0 ? selectedSlot - 1 : 3;
				else
					selectedSlot = (selectedSlot + 1) % 2;
			}
			if(key == 16384 || key == 32768 || key == 32)
			{
				if(saveScreen == null)
					saveScreen = new BattleScreen(this);
				// Both two-entry choices select slot 3 and set mode 1. Choice 1 first writes zeros
				// to that slot and saves, and then releaseResources is called on the lazily
				// created BattleScreen.
				if(saveMode == 0)
				{
					if(selectedSlot == 0)
					{
						saveScreen.setMode(1);
						Globals.saveData.setSlot(3);
					} else
					{
						Globals.saveData.setSlot(3);
						Globals.saveData.setSlotValues(0, 0, 0);
						Globals.saveData.save();
						saveScreen.setMode(1);
					}
					saveScreen.releaseResources();
					GraphicsUtil.clearCache();
				} else
				{
					// The reset choice writes (0,0,0) to slot 0 and (1,0,0) to slots 1 and 2,
					// saves once and stays on this screen.
					if(selectedSlot == 3)
					{
						for(int i = 0; i < 3; i++)
						{
							Globals.saveData.setSlot(i);
							if(i == 0)
								Globals.saveData.setSlotValues(0, 0, 0);
							else
								Globals.saveData.setSlotValues(1, 0, 0);
						}

						Globals.saveData.save();
						return;
					}
					saveScreen.setMode(0);
					Globals.saveData.setSlot(selectedSlot);
					saveScreen.releaseResources();
					GraphicsUtil.clearCache();
				}
			} else if(key == 65536)
			{
				setState((byte) 1);
				return;
			}
			break;
		case 11:
			// Key 65536 skips straight to the slot screen. The scene is not dropped, so it is
			// reused on the next visit to state 11.
			if(key == 65536)
			{
				setState((byte) 10);
			}
			break;
		// Both prompt states set soundEnabled from the answer; 16 returns to the main menu and 12
		// goes on to the cover.
		case 16:
			if(key == 32768)
			{
				soundEnabled = true;
				setState((byte) 1);
			} else if(key == 65536)
			{
				soundEnabled = false;
				// the music already playing stops with the sound
				music.stop();
				setState((byte) 1);
			}
			break;
		case 12:
			if(key == 32768)
			{
				soundEnabled = true;
				setState((byte) 9);
			} else if(key == 65536)
			{
				soundEnabled = false;
				setState((byte) 9);
			}
			break;
		}
	}

	public final void update()
	{
		switch(state)
		{
		case 0:
			try
			{
				// Thread.sleep blocks the thread that calls update for the whole delay. Logo 0
				// stays 2000 ms before state 12, and logoIndex advances after every delay.
				switch(logoIndex)
				{
				case 0:
					Thread.sleep(2000L);
					setState((byte) 12);
					break;
				case 1:
					Thread.sleep(2000L);
					break;
				default:
					Thread.sleep(500L);
					break;
				}
				logoIndex++;
			} catch(InterruptedException ex)
			{
				ex.printStackTrace();
			}
			break;
		case 11:
			if(loader != null)
			{
				// A finished scene is disposed and dropped before moving on to the slot screen;
				// until then it gets one update per call.
				if(loader.isFinished())
				{
					loader.dispose();
					loader = null;

					setState((byte) 10);
				} else
				{
					loader.update();
				}
			}
		}
	}

}
