package unnamed;

/**
 * Where the stage's waiting attackers stand in the street, right of the lawn.
 */
public class Layout {

	/**
	 * Right of the battle spawn point at x 350.
	 */
	public static int startX() {
		return 360;
	}

	/**
	 * Rows 42 pixels apart: index 2 gives y 114.
	 */
	public static int startY(int index) {
		return 30 + index * 42;
	}

}
