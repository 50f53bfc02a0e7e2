/*
 * Draws the battle map and moves the cell cursor over it. buildBackground composes the whole
 * 399x210 map once into an offscreen image, and drawScene copies a 238-pixel-wide window of it
 * starting at the static scrollX. Every other draw method subtracts the same scrollX, so units,
 * sprites, effects and items stay aligned with the map. handleKey moves the cursor and scrolls
 * together, and setFlag marks one of five rows and starts a short shake that drawScene plays back.
 */
package com.client.siege;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Effect;
import unnamed.GraphicsUtil;
import unnamed.Sprite;
import unnamed.Unit;

public class MapView
{
	public int cursorCol = 0;
	public int cursorRow = 0;
	/**
	 * Left edge of the visible window in map pixels, kept in 0–161 by scrollBy. Because it is
	 * static, every MapView and the static draw helpers share it.
	 */
	public static int scrollX = 0;
	private Image mapImage = null;
	private static int shakeTimer = 0;
	private int animFrame = 0;
	/**
	 * One byte per map row: 0 means the row's marker icon is still drawn, and 1, set by setFlag,
	 * hides it.
	 */
	private static byte[] mapFlags = new byte[5];
	private BattleModel game;

	public MapView(BattleModel model)
	{
		game = model;
		mapImage = Image.createImage(399, 210);
	}

	public final void buildBackground()
	{
		Graphics g2 = mapImage.getGraphics();
		GraphicsUtil.drawImage(g2, GraphicsUtil.getImage("/map0.png"), 80, 0, 0x18);
		g2.drawImage(GraphicsUtil.getImage("/map1.png"), 80, 0, 0);
		// Maps with kind 1 or stage 3 get a strip of mp_sl.png pieces at y 102: a 70-pixel start
		// piece, then 50-pixel pieces, ending with a piece cut from x 43.
		if(game.kind == 1 || game.stage == 3)
		{
			GraphicsUtil.drawRegion(g2, GraphicsUtil.getImage("/mp_sl.png"), 0, 0, 70, 36, 0, 80, 102, 0);
			GraphicsUtil.drawRegion(g2, GraphicsUtil.getImage("/mp_sl.png"), 20, 0, 50, 36, 0, 150, 102, 0);
			GraphicsUtil.drawRegion(g2, GraphicsUtil.getImage("/mp_sl.png"), 20, 0, 50, 36, 0, 200, 102, 0);
			GraphicsUtil.drawRegion(g2, GraphicsUtil.getImage("/mp_sl.png"), 20, 0, 50, 36, 0, 250, 102, 0);
			GraphicsUtil.drawRegion(g2, GraphicsUtil.getImage("/mp_sl.png"), 20, 0, 50, 36, 0, 300, 102, 0);
			GraphicsUtil.drawRegion(g2, GraphicsUtil.getImage("/mp_sl.png"), 43, 0, 50, 36, 0, 330, 102, 0);
		} 
		else if(game.stage == 0)
		{
			for(int i = 0; i < 3; i++)
			{
				GraphicsUtil.drawRegion(g2, GraphicsUtil.getImage("/tmbg.png"), 0, 0, 90, 36, 0, 80 + i * 90, 30, 0);
				GraphicsUtil.drawRegion(g2, GraphicsUtil.getImage("/tmbg.png"), 0, 0, 90, 36, 0, 80 + i * 90, 174, 0);
			}

			if(game.layout == 0)
			{
				for(int i = 0; i < 3; i++)
				{
					GraphicsUtil.drawRegion(g2, GraphicsUtil.getImage("/tmbg.png"), 0, 0, 90, 36, 0, 80 + i * 90, 66, 0);
					GraphicsUtil.drawRegion(g2, GraphicsUtil.getImage("/tmbg.png"), 0, 0, 90, 36, 0, 80 + i * 90, 138, 0);
				}

			}
		} 
		// The source images are only needed while mapImage is composed, so the cache is dropped
		// here. The scroll and the row flags are reset for the new map.
		GraphicsUtil.clearCache();
		scrollX = 0;
		mapFlags = new byte[5];
	}

	public final void drawScene(Graphics g2, int yoff, int xoff)
	{
		// shake the view while the timer runs
		if(shakeTimer != 0)
		{
			MapView.scrollBy(-20);
			int phase;
			// The offset cycles with the timer: remainder 1 gives 3, remainder 2 gives -3 and
			// remainder 0 keeps the caller's value. For example, timers 10, 9 and 8 give 3, the
			// caller's value, then -3.
			if((phase = shakeTimer % 3) == 1)
				xoff = 3;
			else
			if(phase == 2)
				xoff = -3;
			shakeTimer--;
		}
		GraphicsUtil.drawRegion(g2, mapImage, scrollX, 0, 238, 210, 0, 1, xoff, 0);
		Image image = GraphicsUtil.getImage("/a_lei.png");
		// The one marker drawn from the second half of a_lei.png is picked by the clock's
		// millisecond remainder, so the highlight jumps between the five rows.
		int blinkIndex = (int)(System.currentTimeMillis() % mapFlags.length);
		for(int slot = 0; slot < mapFlags.length; slot++)
		{
			if(mapFlags[slot] != 0)
				continue;
			GraphicsUtil.drawRegion(g2, image, blinkIndex != slot ? 0 : image.getWidth() >> 1, 0, image.getWidth() >> 1, image.getHeight(), 0, 80 - scrollX, 30 + slot * 36, 0x18);
		}

		// The mp_sl2.png layer is drawn only in the second half of each 400 ms period over the
		// strip from buildBackground, so the strip blinks.
		if(game.kind == 1 || game.stage == 3)
			if(System.currentTimeMillis() % 400L > 200L)
			{
				GraphicsUtil.drawRegion(g2, GraphicsUtil.getImage("/mp_sl2.png"), 0, 0, 70, 36, 0, 1 - scrollX + 80, xoff + 30 + 42 + 30, 0);
				GraphicsUtil.drawRegion(g2, GraphicsUtil.getImage("/mp_sl2.png"), 20, 0, 50, 36, 0, 1 - scrollX + 80 + 70, xoff + 30 + 42 + 30, 0);
				GraphicsUtil.drawRegion(g2, GraphicsUtil.getImage("/mp_sl2.png"), 20, 0, 50, 36, 0, 1 - scrollX + 80 + 70 + 50, xoff + 30 + 42 + 30, 0);
				GraphicsUtil.drawRegion(g2, GraphicsUtil.getImage("/mp_sl2.png"), 20, 0, 50, 36, 0, 1 - scrollX + 80 + 70 + 100, xoff + 30 + 42 + 30, 0);
				GraphicsUtil.drawRegion(g2, GraphicsUtil.getImage("/mp_sl2.png"), 20, 0, 50, 36, 0, 1 - scrollX + 80 + 70 + 150, xoff + 30 + 42 + 30, 0);
				GraphicsUtil.drawRegion(g2, GraphicsUtil.getImage("/mp_sl2.png"), 43, 0, 50, 36, 0, 1 - scrollX + 80 + 100 + 150, xoff + 30 + 42 + 30, 0);
			}
		animFrame = animFrame != 100 ? animFrame : 0;
	}

	public static boolean scrollBy(int dx)
	{
		// Clamps to 0–161 and returns false when the move was cut short. A move that lands exactly
		// on 161 or 0 still returns true.
		if(scrollX + dx > 161)
		{
			scrollX = 161;
			return false;
		}
		if(scrollX + dx < 0)
		{
			scrollX = 0;
			return false;
		}
		else
		{
			scrollX += dx;
			return true;
		}
	}

	public static boolean canScrollLeft()
	{
		return scrollX != 0;
	}

	public static boolean canScrollRight()
	{
		return scrollX != 161;
	}

	public final void drawSelection(Graphics g2, Unit unit)
	{
		if(unit != null)
		{
			GraphicsUtil.drawImage(g2, GraphicsUtil.getImage("/movebg.png"), -scrollX + 80 + 30 * cursorCol, 30 + 36 * cursorRow, 0);
			unit.drawSelected(g2, -scrollX + 80 + 30 * cursorCol, 30 + 36 * cursorRow);
		}
	}

	public static void drawGrid(Graphics g2, Unit units[][])
	{
		if(units == null)
			return;
		for(int row = 0; row < units.length; row++)
		{
			for(int col = 0; col < units[0].length; col++)
				if(units[row][col] != null)
					units[row][col].draw(g2, -scrollX + 80 + col * 30, 33 + row * 36);

		}

	}

	public static void drawSprites(Graphics g2, Vector sprites)
	{
		if(sprites == null)
			return;
		for(Enumeration enumeration = sprites.elements(); enumeration.hasMoreElements();)
			((Sprite)enumeration.nextElement()).paint(g2, scrollX);

	}

	public final void handleKey(int key)
	{
		// Rows wrap from 4 to 0 and back. On kind 0, stage 0 maps only layout 1 moves the row,
		// wrapping within 1–3, and layout 0 keeps it fixed.
		if(key == 2048 || key == 256)
		{
			if(game.kind == 0 && game.stage == 0)
			{
				if(game.layout == 1)
				{
					cursorRow = cursorRow != 3 ? cursorRow + 1 : 1;
				}
			} else
			{
				cursorRow = cursorRow != 4 ? cursorRow + 1 : 0;
			}
		} else if(key == 1024 || key == 4)
			if(game.kind == 0 && game.stage == 0)
			{
				if(game.layout == 1)
				{
					cursorRow = cursorRow != 1 ? cursorRow - 1 : 3;
				}
			} else
			{
				cursorRow = cursorRow != 0 ? cursorRow - 1 : 4;
			}
		if(key == 4096 || key == 16)
		{
			// A column step also scrolls one 30-pixel column the same way. The column clamps at 0
			// and 8 instead of wrapping, while the scroll stops at its own limits.
			MapView.scrollBy(-30);
			cursorCol = cursorCol != 0 ? cursorCol - 1 : 0;
		} else if(key == 8192 || key == 64)
		{
			MapView.scrollBy(30);
			cursorCol = cursorCol != 8 ? cursorCol + 1 : 8;
		}
	}

	public static void drawOverlays(Graphics g2, Vector effects)
	{
		if(effects == null)
			return;
		for(Enumeration enumeration = effects.elements(); enumeration.hasMoreElements();)
		{
			Effect effect = (Effect)enumeration.nextElement();
			Effect.draw(g2, effect, scrollX);
		}

	}

	public static void drawItems(Graphics g2, Sprite items[], int selected)
	{
		// The selection is clamped to the last item. With an empty array that leaves -1, so
		// nothing is highlighted.
		if(items != null && selected > items.length - 1)
			selected = items.length - 1;
		if(items != null)
		{
			for(int idx = 0; idx < items.length; idx++)
			{
				items[idx].paintIcon(g2, scrollX);
				if(selected == idx)
				{
					GraphicsUtil.drawImage(g2, GraphicsUtil.getImage("/mouse.png"), -scrollX + items[idx].x + 10, items[idx].y, 0);
				}
			}

		}
	}

	public static int getFlag(int idx)
	{
		return mapFlags[idx];
	}

	public static void setFlag(int i)
	{
		// i must be 0–4. Marking a row hides its marker and starts a ten-frame shake.
		mapFlags[i] = 1;
		shakeTimer = 10;
	}
}
