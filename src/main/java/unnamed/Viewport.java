package unnamed;

/**
 * The screen size under the name BattleScreen uses; the same values as ScreenInfo.
 */
public class Viewport {

	public static final int width = ScreenInfo.WIDTH;

	public static final int height = ScreenInfo.HEIGHT;

}
