package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An attacker. Each kind is a 30x36 frame of /troop.png.
 */
public class Troop extends Sprite {

	/**
	 * The attacker kinds of each stage: [world - 1][stage] for worlds 1-3, [3][stage % 5] for the
	 * endless mode.
	 */
	public static final int[][][] waves = {
		{ { 0 }, { 0, 1 }, { 0, 1, 3 }, { 1, 2, 3 }, { 0, 2, 3, 4 } },
		{ { 0, 5 }, { 1, 5, 7 }, { 2, 5, 7 }, { 3, 7, 8 }, { 4, 6, 7, 8 } },
		{ { 2, 8 }, { 5, 8, 9 }, { 6, 9, 10 }, { 7, 10, 11 }, { 8, 9, 10, 11 } },
		{ { 0, 1, 2, 3 }, { 3, 4, 5, 6 }, { 5, 6, 7, 8 }, { 7, 8, 9, 10 }, { 8, 9, 10, 11 } }
	};

	public final SecondaryItem info;

	public int hp;

	public int row;

	/** Frames counted towards its next step or attack. */
	public int timer;

	public Troop(SecondaryItem info) {
		this.info = info;
		// Starts at the kind's full health.
		hp = info.hp;
	}

	public static void drawFrame(Graphics g, int id, int x, int y) {
		// Kinds sit side by side: kind id starts at x id * 30.
		GraphicsUtil.drawRegion(g, GraphicsUtil.getImage("/troop.png"), id * 30, 0, 30, 36, 0, x, y, 0);
	}

	public void paint(Graphics g, int scrollX) {
		drawFrame(g, info.id, x - scrollX, y);
	}

}
