package com.client.siege;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.Effect;
import unnamed.GameState;
import unnamed.Globals;
import unnamed.GraphicsUtil;
import unnamed.NightMode;
import unnamed.PrimaryItem;
import unnamed.SecondaryItem;
import unnamed.Sprite;
import unnamed.Troop;
import unnamed.Unit;

/**
 * One battle, and the item list of every kind. The selection board holds the 20 defender kinds,
 * of which the hand takes up to 10. In play the lawn is 5 rows of 9 cells, 30x36 pixels from map
 * x 80, y 30; the stage's attackers come in waves from the street right of x 350 and walk left
 * along their rows. Each row has a marker at x 80 that beats the attackers of its row once; an
 * attacker past a used marker loses the battle.
 */
public class BattleModel {

	/** Defender kinds: cost, type, hp, power, range, rate, recharge. */
	private static final int[][] DEFENDERS = {
		{ 50, 0, 100, 10, 150, 18, 60 }, { 50, 0, 80, 25, 0, 125, 60 }, { 50, 0, 500, 0, 0, 0, 240 },
		{ 100, 0, 100, 12, 150, 10, 60 }, { 150, 0, 120, 60, 30, 30, 240 }, { 25, 1, 60, 8, 90, 15, 60 },
		{ 25, 1, 60, 15, 0, 125, 60 }, { 75, 0, 100, 20, 150, 20, 90 }, { 125, 0, 120, 15, 150, 9, 90 },
		{ 100, 1, 100, 30, 150, 20, 90 }, { 150, 0, 800, 0, 0, 0, 300 }, { 175, 0, 100, 25, 150, 12, 120 },
		{ 75, 1, 80, 40, 60, 20, 90 }, { 200, 0, 150, 20, 150, 6, 150 }, { 100, 0, 100, 80, 30, 40, 240 },
		{ 125, 1, 100, 30, 150, 15, 120 }, { 225, 0, 150, 40, 150, 15, 150 }, { 250, 0, 200, 100, 60, 25, 300 },
		{ 275, 1, 150, 35, 150, 8, 150 }, { 300, 0, 200, 50, 150, 10, 300 }
	};

	/** Attacker kinds: hp, speed, power, rate, reward. */
	private static final int[][] ATTACKERS = {
		{ 100, 2, 10, 10, 10 }, { 150, 2, 10, 10, 15 }, { 250, 2, 10, 10, 25 }, { 80, 1, 10, 10, 15 },
		{ 400, 3, 20, 10, 40 }, { 120, 1, 10, 10, 20 }, { 600, 3, 30, 10, 60 }, { 200, 1, 15, 10, 30 },
		{ 300, 2, 20, 10, 40 }, { 900, 3, 40, 10, 90 }, { 250, 1, 15, 10, 40 }, { 1200, 3, 50, 10, 120 }
	};

	/** The attacker kinds of the tutorial world 0. */
	private static final int[] TUTORIAL = { 0 };

	/**
	 * Indexed by kind id: primaryItems[i] is built from DEFENDERS[i] with id i, so a piece's
	 * info.id is also its board index.
	 */
	private static final PrimaryItem[] primaryItems = new PrimaryItem[DEFENDERS.length];

	private static final SecondaryItem[] secondaryItems = new SecondaryItem[ATTACKERS.length];

	static {
		for (int i = 0; i < primaryItems.length; i++) {
			primaryItems[i] = new PrimaryItem(i, DEFENDERS[i]);
		}
		for (int i = 0; i < secondaryItems.length; i++) {
			secondaryItems[i] = new SecondaryItem(i, ATTACKERS[i]);
		}
	}

	/** Hits drawn over the lawn. */
	public static Vector overlays = new Vector();

	/**
	 * Static, so the coin count is shared by every BattleModel and is not cleared by reset.
	 */
	public static int coins;

	public int world;
	public int stage;
	/** 0 adventure, 1 endless. */
	public int kind;
	/** On the first stage of an adventure world: 0 only row 2 is in play (the tutorial), 1 rows 1 to 3. */
	public int layout;
	/** The board piece this stage gives when it is won. */
	public int selectedIndex;

	public Unit[] pieces = new Unit[DEFENDERS.length];
	public Vector hand = new Vector();
	/** The defenders on the lawn and the attackers. */
	public Vector sprites = new Vector();
	/** Coins rising where they were made. */
	public Vector effects = new Vector();

	private BattleScreen screen;
	private final Random random = new Random();
	private Unit[][] cells = new Unit[5][9];
	private int[] attackers;
	private int waveCount;
	private int wave;
	private int spawned;
	private int spawnTimer;
	private int frames;
	private int result;

	public BattleModel() {
		for (int i = 0; i < pieces.length; i++) {
			pieces[i] = new Unit(primaryItems[i]);
		}
	}

	public final void attach(BattleScreen screen) {
		this.screen = screen;
	}

	/**
	 * Empties the hand, the lawn and the effects.
	 */
	public final void reset() {
		hand.removeAllElements();
		sprites.removeAllElements();
		effects.removeAllElements();
		overlays.removeAllElements();
		// A new grid rather than clearing the old one, so the lawn starts empty.
		cells = new Unit[5][9];
	}

	/**
	 * Sets the battle from saved values: the world and the stage (in the endless mode, the round
	 * as both); the third value is kept in the save as it is. In the adventure the board holds the
	 * pieces won so far, one per stage; in the endless mode all of them.
	 */
	public final void setup(int mode, int savedWorld, int savedStage, int third) {
		kind = mode;
		world = savedWorld;
		stage = savedStage;
		// Only world 0 gets the one-row layout; every other world's first stage uses rows 1 to 3.
		layout = world == 0 ? 0 : 1;
		// Stages won so far, 5 to a world: world 1 stage 2 gives 7, so pieces 0 to 7 are free and
		// piece 8 is the prize.
		final int won = world * 5 + stage;
		// Capped at the last piece, 19, for the late stages.
		selectedIndex = Math.min(won + 1, pieces.length - 1);
		for (int i = 0; i < pieces.length; i++) {
			// Every piece is reset to free or not won, including any that were in the hand.
			pieces[i].status = (kind == 1 || i <= won) ? 0 : 2;
			pieces[i].timer = 0;
		}
	}

	/**
	 * Readies the stage's attackers: their kinds, three waves (one in the tutorial), none sent yet.
	 */
	public final void advanceTurn() {
		if (kind == 1) {
			// The endless mode cycles the fourth table of Troop.waves: round 7 uses entry 2.
			attackers = Troop.waves[3][stage % 5];
		} else if (world == 0) {
			attackers = TUTORIAL;
		} else {
			// Worlds 1 to 3 map to table entries 0 to 2.
			attackers = Troop.waves[world - 1][stage];
		}
		waveCount = (kind == 0 && world == 0) ? 1 : 3;
		wave = 0;
		spawned = 0;
	}

	/**
	 * Puts a free board piece in the hand, which holds at most 10.
	 */
	public final void pickBoardCell(int cell) {
		// A piece already in the hand (status 1) or not yet won (status 2) is ignored, as is a
		// full hand.
		if (pieces[cell].status == 0 && hand.size() < 10) {
			pieces[cell].status = 1;
			hand.addElement(pieces[cell]);
		}
	}

	/**
	 * Takes a card out of the hand; false when there is no card there.
	 */
	public final boolean cycleSlot(int slot) {
		if (slot >= hand.size()) {
			return false;
		}
		((Unit) hand.elementAt(slot)).status = 0;
		hand.removeElementAt(slot);
		return true;
	}

	public final Unit boardPiece(int index) {
		return pieces[index];
	}

	public final Troop makeTroop(int id) {
		return new Troop(secondaryItems[id]);
	}

	/**
	 * Play begins: the first attacker comes after 150 frames and every card is charged.
	 */
	public final void start() {
		frames = 0;
		result = 0;
		// spawn decrements before it tests, so the first attacker comes on the 150th unheld frame.
		spawnTimer = 150;
		for (int i = 0; i < hand.size(); i++) {
			((Unit) hand.elementAt(i)).timer = 0;
		}
	}

	/**
	 * One frame of play. Returns 0 while the battle goes on, 100 when it is lost, and when the last
	 * wave is beaten 2, or 1 if a marker was used.
	 */
	public final int tick() {
		// A held frame advances nothing: no income, no recharge, no moves.
		if (held()) {
			return 0;
		}
		// Income: 25 coins every 100 unheld frames, so 50 coins become 75 after 100 frames.
		if (++frames % 100 == 0) {
			coins += 25;
		}
		for (int i = 0; i < hand.size(); i++) {
			final Unit card = (Unit) hand.elementAt(i);
			if (card.timer > 0) {
				card.timer--;
			}
		}
		// Spawning happens before the sprites act, so a new attacker moves in the same frame it
		// appears.
		spawn();
		// Nothing is removed from sprites until refresh, so indices stay valid through this loop.
		for (int i = 0; i < sprites.size(); i++) {
			final Sprite sprite = (Sprite) sprites.elementAt(i);
			if (sprite instanceof Unit) {
				act((Unit) sprite);
			} else if (march((Troop) sprite)) {
				// A loss ends the frame at once; the sprites after this one do not act.
				return result = 100;
			}
		}
		// wave reaches waveCount only after the last wave is sent and beaten; the result then
		// stays set on later ticks.
		if (wave == waveCount && troopsLeft() == 0) {
			result = 2;
			for (int row = 0; row < 5; row++) {
				if (MapView.getFlag(row) != 0) {
					result = 1;
				}
			}
		}
		return result;
	}

	/**
	 * The battle is held while the pause menu or a message is up.
	 */
	private static boolean held() {
		return GameState.paused || MessageOverlay.instance != null;
	}

	private boolean inPlay(int row) {
		if (kind == 0 && stage == 0) {
			// This applies to the first stage of every adventure world, not only the tutorial.
			return layout == 0 ? row == 2 : row >= 1 && row <= 3;
		}
		return true;
	}

	/**
	 * Sends the wave's attackers one every 40 frames; once they are all beaten the next wave comes
	 * after 80 frames.
	 */
	private void spawn() {
		if (wave == waveCount || --spawnTimer > 0) {
			return;
		}
		// Attackers per wave are 2 + wave + stage, plus world in the endless mode. Adventure stage
		// 2, wave 1 sends 5, and their kinds cycle through attackers.
		if (spawned < 2 + wave + stage + (kind == 1 ? world : 0)) {
			final Troop troop = makeTroop(attackers[spawned % attackers.length]);
			// The random row is drawn again until it is in play; inPlay is true for at least one
			// row, so the loop ends.
			do {
				troop.row = random.nextInt(5);
			} while (!inPlay(troop.row));
			troop.x = 350;
			// Attackers stand 3 pixels higher than defenders in the same row (30 against 33 + row
			// * 36).
			troop.y = 30 + troop.row * 36;
			sprites.addElement(troop);
			spawned++;
			spawnTimer = 40;
		} else if (troopsLeft() == 0) {
			wave++;
			spawned = 0;
			spawnTimer = 80;
		}
	}

	private int troopsLeft() {
		int count = 0;
		for (int i = 0; i < sprites.size(); i++) {
			if (sprites.elementAt(i) instanceof Troop && ((Troop) sprites.elementAt(i)).hp > 0) {
				count++;
			}
		}
		return count;
	}

	/**
	 * A defender acts every rate frames: one with range 0 makes coins, the others hit the nearest
	 * attacker on the lawn in their row within range.
	 */
	private void act(Unit unit) {
		// A beaten defender or one with rate 0 never counts time. Otherwise it acts on the frame
		// its timer reaches rate.
		if (unit.hp <= 0 || unit.info.rate == 0 || ++unit.timer < unit.info.rate) {
			return;
		}
		// A range-0 kind makes power coins per action instead of attacking.
		if (unit.info.range == 0) {
			coins += unit.info.power;
			effects.addElement(new Effect(Effect.COIN, unit.x, unit.y));
			unit.timer = 0;
			return;
		}
		Troop target = null;
		for (int i = 0; i < sprites.size(); i++) {
			if (sprites.elementAt(i) instanceof Troop) {
				final Troop troop = (Troop) sprites.elementAt(i);
				// The attacker must be on the lawn (x below 350) and between 10 pixels left of the
				// defender and range to its right; the leftmost one wins. A defender at x 140 with
				// range 150 reaches x 130 to 290.
				if (troop.hp > 0 && troop.row == unit.row && troop.x < 350 && troop.x >= unit.x - 10
						&& troop.x <= unit.x + unit.info.range && (target == null || troop.x < target.x)) {
					target = troop;
				}
			}
		}
		if (target != null) {
			hit(target, unit.info.power);
			// With no target the timer is not reset, so the defender fires on the first frame a
			// target comes in range.
			unit.timer = 0;
		}
	}

	private void hit(Troop troop, int damage) {
		troop.hp -= damage;
		overlays.addElement(new Effect(Effect.HIT, troop.x + 8, troop.y + 10));
		if (troop.hp <= 0) {
			// Only hits on living attackers reach here, so each reward is paid once.
			coins += troop.info.reward;
		}
	}

	/**
	 * An attacker damages the defender in its way, or walks a pixel every speed frames. At x 80 it
	 * fires its row's marker, which beats every attacker of the row; true when the marker was
	 * already used, which loses the battle.
	 */
	private boolean march(Troop troop) {
		if (troop.hp <= 0) {
			return false;
		}
		troop.timer++;
		// A defender in column c blocks attacker x from 70 + 30c to 99 + 30c. For column 2 that is
		// 130 to 159, 10 pixels before the defender's left edge.
		final int col = (troop.x - 70) / 30;
		// Without the x >= 70 test, x from 41 to 69 would also give column 0, because integer
		// division truncates toward zero.
		final Unit block = (troop.x >= 70 && col < 9) ? cells[troop.row][col] : null;
		if (block != null) {
			// The same timer counts walking and attacking; blocking ends as soon as the cell is
			// cleared.
			if (troop.timer >= troop.info.rate) {
				troop.timer = 0;
				block.hp -= troop.info.power;
				if (block.hp <= 0) {
					// The beaten defender leaves the grid now but stays in sprites until refresh;
					// act skips it because its hp is no longer above 0.
					cells[block.row][block.col] = null;
				}
			}
			return false;
		}
		if (troop.timer < troop.info.speed) {
			return false;
		}
		troop.timer = 0;
		// The marker fires when an attacker steps to x 79.
		if (--troop.x >= 80) {
			return false;
		}
		if (MapView.getFlag(troop.row) != 0) {
			return true;
		}
		MapView.setFlag(troop.row);
		for (int i = 0; i < sprites.size(); i++) {
			if (sprites.elementAt(i) instanceof Troop) {
				final Troop other = (Troop) sprites.elementAt(i);
				if (other.row == troop.row && other.hp > 0) {
					// Every living attacker of the row is hit for its full hp, including the one
					// that fired the marker, and each pays its reward.
					hit(other, other.hp);
				}
			}
		}
		return false;
	}

	/**
	 * Ages the effects: hits fade and coins rise. While the battle is held they stay as they are.
	 */
	public final void pauseAll() {
		if (held()) {
			return;
		}
		for (int i = 0; i < overlays.size(); i++) {
			((Effect) overlays.elementAt(i)).timer--;
		}
		for (int i = 0; i < effects.size(); i++) {
			final Effect effect = (Effect) effects.elementAt(i);
			// Coins rise 3 pixels a frame over their 10 frames, 30 pixels in all.
			effect.timer--;
			effect.y -= 3;
		}
	}

	/**
	 * Takes beaten pieces and finished effects off the map.
	 */
	public final void refresh() {
		// The list is walked backwards so a removal does not skip the next element.
		for (int i = sprites.size() - 1; i >= 0; i--) {
			final Object sprite = sprites.elementAt(i);
			// sprites may hold only Units and Troops; anything else would fail this cast.
			if ((sprite instanceof Unit ? ((Unit) sprite).hp : ((Troop) sprite).hp) <= 0) {
				sprites.removeElementAt(i);
			}
		}
		dropFinished(overlays);
		dropFinished(effects);
	}

	private static void dropFinished(Vector shown) {
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (((Effect) shown.elementAt(i)).timer <= 0) {
				shown.removeElementAt(i);
			}
		}
	}

	/**
	 * Records a won battle and saves: the adventure slot goes on to the next stage (after stage 4
	 * the next world), the endless slot to the next round. After the last stage of world 3 nothing
	 * is left: phase 3 shows the win picture. A lost battle saves nothing.
	 */
	public final void finishTurn() {
		if (result == 100) {
			return;
		}
		final SaveData save = Globals.saveData;
		// The third slot value is carried over unchanged.
		final int third = save.getSlotValues()[2];
		if (kind == 1) {
			// In the endless mode world and stage both hold the round, so both go up by one.
			save.setSlotValues(world + 1, stage + 1, third);
		} else if (stage < 4) {
			save.setSlotValues(world, stage + 1, third);
		} else if (world < 3) {
			save.setSlotValues(world + 1, 0, third);
		} else {
			// After the final stage nothing is saved.
			GameState.phase = 3;
			return;
		}
		save.save();
	}

	/**
	 * The index of a hand card's board piece when it can be placed now, otherwise -1: it costs more
	 * than the coins, it is recharging, or it is type 1 and it is not night.
	 */
	public final int indexAt(int handIndex) {
		final Unit card = (Unit) hand.elementAt(handIndex);
		if (card.info.cost > coins || card.timer > 0 || (card.info.type == 1 && !NightMode.enabled)) {
			return -1;
		}
		// Same as the board index, because hand cards are the board pieces themselves.
		return card.info.id;
	}

	public final Unit pieceAt(int index) {
		// A new Unit with full hp, separate from the board piece.
		return new Unit(primaryItems[index]);
	}

	/**
	 * Places a piece on a free cell of a row in play, takes its cost and starts its card's
	 * recharge.
	 */
	public final boolean tryPlace(Unit unit, int row, int col) {
		if (!inPlay(row) || cells[row][col] != null) {
			return false;
		}
		unit.row = row;
		unit.col = col;
		// Column 4, row 2 lands at (200, 105).
		unit.x = 80 + col * 30;
		unit.y = 33 + row * 36;
		cells[row][col] = unit;
		sprites.addElement(unit);
		// Cost is not checked here; indexAt is where cost gates a card.
		coins -= unit.info.cost;
		// The recharge goes on the board piece, which is the same object as the hand card.
		pieces[unit.info.id].timer = unit.info.recharge;
		return true;
	}

	public static void drawPiece(Graphics g, int x, int y, Unit unit) {
		paintPrimaryItem(g, x, y, unit.info);
	}

	public static void drawTroop(Graphics g, int x, int y, Troop troop) {
		paintSecondaryItem(g, x, y, troop.info);
	}

	public final PrimaryItem getPrimaryItem(int index) {
		return primaryItems[index];
	}

	public final SecondaryItem getSecondaryItem(int index) {
		return secondaryItems[index];
	}

	/**
	 * The 20 defenders, 5 to a row 35 pixels apart and 42 pixels between rows; pieces not free
	 * are greyed.
	 */
	public final void paintPrimaryGrid(Graphics g, int x, int y, int selected) {
		for (int i = 0; i < pieces.length; i++) {
			// Piece 7 is drawn at (x + 70, y + 42).
			final int px = x + i % 5 * 35;
			final int py = y + i / 5 * 42;
			pieces[i].draw(g, px, py);
			if (pieces[i].status != 0) {
				Unit.drawDisabled(g, px, py);
			}
			if (i == selected) {
				GraphicsUtil.drawImage(g, GraphicsUtil.getImage("/s_szk.png"), px - 3, py - 1, 0);
			}
		}
	}

	/**
	 * The attackers, 3 to a row 55 pixels apart and 42 pixels between rows.
	 */
	public final void paintSecondaryGrid(Graphics g, int x, int y, int selected) {
		for (int i = 0; i < secondaryItems.length; i++) {
			// Attacker 5 is drawn at (x + 110, y + 42).
			final int px = x + i % 3 * 55;
			final int py = y + i / 3 * 42;
			Troop.drawFrame(g, i, px, py);
			if (i == selected) {
				GraphicsUtil.drawImage(g, GraphicsUtil.getImage("/s_szk.png"), px - 3, py - 1, 0);
			}
		}
	}

	/**
	 * A defender's details: its picture, its name (a row of arm0.png) and its cost.
	 */
	public static void paintPrimaryItem(Graphics g, int x, int y, PrimaryItem item) {
		Unit.drawFrame(g, item.id, x, y);
		// Each name is a 74x15 strip; kind id starts at y id * 15.
		GraphicsUtil.drawRegion(g, GraphicsUtil.getImage("/arm0.png"), 0, item.id * 15, 74, 15, 0, x + 40, y, 0);
		drawNumber(g, item.cost, x + 40, y + 22);
	}

	/**
	 * An attacker's details: its picture, its name (a row of arm1.png) and its health.
	 */
	public static void paintSecondaryItem(Graphics g, int x, int y, SecondaryItem item) {
		Troop.drawFrame(g, item.id, x, y);
		GraphicsUtil.drawRegion(g, GraphicsUtil.getImage("/arm1.png"), 0, item.id * 15, 74, 15, 0, x + 40, y, 0);
		drawNumber(g, item.hp, x + 40, y + 22);
	}

	private static void drawNumber(Graphics g, int value, int x, int y) {
		final String digits = String.valueOf(value);
		for (int i = 0; i < digits.length(); i++) {
			// Digit d is the 6x7 cell at x 6d of number.png. The value 125 draws cells 6, 12 and
			// 30 at x, x + 6 and x + 12.
			GraphicsUtil.drawRegion(g, GraphicsUtil.getImage("/number.png"), (digits.charAt(i) - '0') * 6, 0, 6, 7, 0, x + i * 6, y, 0);
		}
	}

}
