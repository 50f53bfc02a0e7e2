package unnamed;

import com.client.siege.SaveData;

public class Globals {

	/** The same SaveData as GameState.progress, made when the MIDlet starts. */
	public static SaveData saveData;

}
