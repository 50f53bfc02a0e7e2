package unnamed;

/**
 * One defender kind: what a Unit of that kind is, and its entry in the item list.
 */
public class PrimaryItem {

	public final int id;
	public final int cost;
	/** 1: usable only at night. */
	public final int type;
	public final int hp;
	/** Damage of one attack; for a kind with range 0, the coins it makes instead. */
	public final int power;
	/** How far right of it an attacker can be hit, in pixels. */
	public final int range;
	/** Frames between two actions; 0 never acts. */
	public final int rate;
	/** Frames before its card can be placed again. */
	public final int recharge;

	/**
	 * values must hold at least 7 ints, in the order cost, type, hp, power, range, rate, recharge.
	 */
	public PrimaryItem(int id, int[] values) {
		this.id = id;
		cost = values[0];
		type = values[1];
		hp = values[2];
		power = values[3];
		range = values[4];
		rate = values[5];
		recharge = values[6];
	}

}
