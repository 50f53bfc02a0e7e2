package unnamed;

/**
 * The handset type; it chooses the soft-key codes the canvas reads.
 */
public class Platform {

	public static int leftSoftKey;

	public static int rightSoftKey;

	public static void setType(int type) {
		if (type == 1) {
			// Only type 1 sets the codes; other types leave both at 0.
			leftSoftKey = -6;
			rightSoftKey = -7;
		}
	}

}
