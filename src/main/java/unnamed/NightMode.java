package unnamed;

/**
 * Static flag, read by BattleModel.indexAt.
 */
public class NightMode {

	/** True in a night battle: the night overlay is drawn and type-1 cards can be used. */
	public static boolean enabled;

}
