package unnamed;

import com.client.siege.SaveData;

/**
 * Static holder; saveData stays null until it is assigned.
 */
public class Globals {

	/** The one SaveData, made when the MIDlet starts. */
	public static SaveData saveData;

}
