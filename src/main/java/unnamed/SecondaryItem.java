package unnamed;

/**
 * One attacker kind: what a Troop of that kind is, and its entry in the item list.
 */
public class SecondaryItem {

	public final int id;
	public final int hp;
	/** Frames per pixel walked. */
	public final int speed;
	/** Damage of one attack on a defender in its way. */
	public final int power;
	/** Frames between two attacks. */
	public final int rate;
	/** Coins earned when it is beaten. */
	public final int reward;

	/**
	 * values must hold at least 5 ints, in the order hp, speed, power, rate, reward.
	 */
	public SecondaryItem(int id, int[] values) {
		this.id = id;
		hp = values[0];
		speed = values[1];
		power = values[2];
		rate = values[3];
		reward = values[4];
	}

}
