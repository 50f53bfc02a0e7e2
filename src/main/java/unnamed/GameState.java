package unnamed;

/**
 * The battle's shared state: the result phase and the pause flag.
 */
public class GameState {

	/**
	 * Set to 3 when the last adventure stage is won.
	 */
	public static int phase;

	public static boolean paused;

}
