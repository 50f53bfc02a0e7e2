package unnamed;

/**
 * The screen size under the name MenuScreen uses; the same values as ScreenInfo.
 */
public class ScreenSize {

	public static final int width = ScreenInfo.WIDTH;

	public static final int height = ScreenInfo.HEIGHT;

}
