package unnamed;

/**
 * The phone's screen: the game is drawn for 240x320.
 */
public interface ScreenInfo {

	int WIDTH = 240;

	int HEIGHT = 320;

}
