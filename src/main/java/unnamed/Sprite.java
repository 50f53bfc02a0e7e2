package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Something drawn on the map at its map position (x, y); scrollX is the map's scroll.
 */
public abstract class Sprite {

	public int x;

	public int y;

	public abstract void paint(Graphics g, int scrollX);

	/**
	 * By default the icon is the same picture as on the map.
	 */
	public void paintIcon(Graphics g, int scrollX) {
		paint(g, scrollX);
	}

}
