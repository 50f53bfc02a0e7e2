package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A short-lived picture on the map: a hit on an attacker, or coins rising from where they were
 * earned.
 */
public class Effect extends Sprite {

	public static final int HIT = 0;

	public static final int COIN = 1;

	public final int type;

	/** Frames left to show. */
	public int timer;

	public Effect(int type, int x, int y) {
		this.type = type;
		this.x = x;
		this.y = y;
		// A hit shows for 4 frames and a coin for 10; both are dropped once the timer reaches 0.
		timer = type == COIN ? 10 : 4;
	}

	public static void draw(Graphics g, Effect effect, int scrollX) {
		if (effect.type == COIN) {
			// The coin picture is the top-left 24x24 region of ls.png.
			GraphicsUtil.drawRegion(g, GraphicsUtil.getImage("/ls.png"), 0, 0, 24, 24, 0, effect.x - scrollX, effect.y, 0);
		} else {
			GraphicsUtil.drawImage(g, GraphicsUtil.getImage("/hit.png"), effect.x - scrollX, effect.y, 0);
		}
	}

	public void paint(Graphics g, int scrollX) {
		draw(g, this, scrollX);
	}

}
