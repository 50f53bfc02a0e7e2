package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A defender: a board piece and hand card in the selection screen, or a piece placed on the lawn.
 * Each kind is a 30x36 frame of /unit.png.
 */
public class Unit extends Sprite {

	public final PrimaryItem info;

	/** 0 free, 1 in the hand, 2 not yet won. */
	public int status;

	public int hp;

	/** On a hand card, the frames left before it can be placed; on the lawn, frames since it acted. */
	public int timer;

	public int row;

	public int col;

	public Unit(PrimaryItem info) {
		this.info = info;
		// Starts at full health with status 0 (free).
		hp = info.hp;
	}

	/**
	 * Makes the piece free and ready: full health, no time counted.
	 */
	public void activate() {
		status = 0;
		hp = info.hp;
		timer = 0;
	}

	public static void drawFrame(Graphics g, int id, int x, int y) {
		GraphicsUtil.drawRegion(g, GraphicsUtil.getImage("/unit.png"), id * 30, 0, 30, 36, 0, x, y, 0);
	}

	/**
	 * A hand card that is recharging is drawn greyed.
	 */
	public void draw(Graphics g, int x, int y) {
		drawFrame(g, info.id, x, y);
		// Only a hand card greys while it recharges; a placed piece counts its timer up and is not
		// greyed.
		if (status == 1 && timer > 0) {
			drawDisabled(g, x, y);
		}
	}

	/**
	 * The piece held over the lawn blinks.
	 */
	public void drawSelected(Graphics g, int x, int y) {
		// Shown for 300 of every 400 ms and hidden for the first 100.
		if (System.currentTimeMillis() % 400L > 100L) {
			drawFrame(g, info.id, x, y);
		}
	}

	public static void drawDisabled(Graphics g, int x, int y) {
		GraphicsUtil.drawImage(g, GraphicsUtil.getImage("/dis.png"), x, y, 0);
	}

	public void paint(Graphics g, int scrollX) {
		drawFrame(g, info.id, x - scrollX, y);
	}

}
