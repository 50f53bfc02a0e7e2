package unnamed;

import javax.microedition.lcdui.Image;

/**
 * GraphicsUtil under the names MenuScreen, MapView and GameMidlet use.
 */
public class Painter extends GraphicsUtil {

	public static Image loadImage(String path) {
		return getImage(path);
	}

}
