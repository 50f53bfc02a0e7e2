/*
 * Loads each image once by resource path and hands back the cached copy after that; the draw
 * helpers pass straight to Graphics. After clearCache the next getImage for a path loads it from
 * the resources again.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The one image cache and font of the game.
 */
public class GraphicsUtil {

	public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	/**
	 * Keyed by the path string exactly as passed; entries stay until clearCache.
	 */
	private static final Hashtable cache = new Hashtable();

	public static Image getImage(String path) {
		Image image = (Image) cache.get(path);
		if (image == null) {
			try {
				image = Image.createImage(path);
			} catch (IOException e) {
				// A missing resource becomes an unchecked exception naming the path, so callers
				// need no IOException handling.
				throw new RuntimeException("missing image " + path);
			}
			cache.put(path, image);
		}
		return image;
	}

	public static void drawImage(Graphics g, Image image, int x, int y, int anchor) {
		g.drawImage(image, x, y, anchor);
	}

	public static void drawRegion(Graphics g, Image image, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
		g.drawRegion(image, sx, sy, w, h, transform, x, y, anchor);
	}

	public static void clearCache() {
		cache.clear();
	}

}
