package unnamed;

import com.client.siege.SaveData;

/**
 * The battle's shared state: the result phase, the pause flag and the saved progress.
 */
public class GameState {

	public static int phase;

	public static boolean paused;

	/** The same SaveData as Globals.saveData, made when the MIDlet starts. */
	public static SaveData progress;

}
