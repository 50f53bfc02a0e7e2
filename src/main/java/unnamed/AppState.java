package unnamed;

/**
 * Only static state; no instance holds anything.
 */
public class AppState {

	/** Raised while a message overlay is up. */
	public static boolean overlayActive;

}
