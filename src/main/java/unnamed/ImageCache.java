package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * GraphicsUtil under the names BattleScreen uses.
 */
public class ImageCache extends GraphicsUtil {

	public static Image get(String path) {
		return getImage(path);
	}

	public static void draw(Graphics g, Image image, int x, int y, int anchor) {
		drawImage(g, image, x, y, anchor);
	}

	public static void clear() {
		clearCache();
	}

}
