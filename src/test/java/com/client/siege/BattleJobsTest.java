/*
 * Drives BattleScreen and BattleModel through the Phone helper: each test returns to the menu,
 * saves slot 0 at a world and stage with load, presses keys and steps frames, then checks screen
 * fields read by name and the model's hand, coins, sprites and saved values. The menu is static
 * and built once, and BattleModel.coins, GameState and the save are static too, so every test
 * begins with home to reset what it can.
 */
package com.client.siege;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import unnamed.GameCanvas;
import unnamed.GameState;
import unnamed.Globals;
import unnamed.NightMode;
import unnamed.Troop;

/**
 * The battle's jobs, key by key and frame by frame through the screens the MIDlet made.
 */
public class BattleJobsTest {

	/**
	 * Bit codes as GameCanvas.toKey makes them; FIVE is digit 5, 1 << 5 = 32.
	 */
	static final int UP = 1024, DOWN = 2048, LEFT = 4096, RIGHT = 8192, FIVE = 32, LSOFT = 32768, RSOFT = 65536;

	private static MenuScreen menu;
	private BattleScreen screen;
	private BattleModel model;

	@Before
	public void home() {
		// Only the first test reaches the menu and calls Phone.hold.
		if (menu == null) {
			menu = Phone.toMenu();
			Phone.hold();
		}
		// A message left up by an earlier test would hold the battle (BattleModel.held), so it is
		// cleared first.
		if (MessageOverlay.instance != null) {
			MessageOverlay.instance.clear();
		}
		menu.setState((byte) 1);
		GameCanvas.setScreen(menu);
	}

	/** Adventure, story skipped, slot 0 saved at the given world and stage. */
	private void load(int world, int stage) {
		Globals.saveData.setSlot(0);
		Globals.saveData.setSlotValues(world, stage, 0);
		Globals.saveData.save();
		// Puts the cursor on the first entry so the next keys pick the same entries whatever was
		// chosen last.
		while (Phone.number(menu, "menuIndex") != 0) {
			Phone.key(UP);
		}
		Phone.key(FIVE);
		Phone.key(RSOFT);
		Phone.key(FIVE);
		screen = (BattleScreen) Phone.screen();
		// World 0's tutorial picks its own cards and reaches play, state 5; other worlds stop on
		// the selection board, state 6.
		framesUntil(world == 0 ? 5 : 6);
		model = (BattleModel) Phone.get(screen, "battle");
	}

	private void framesUntil(int state) {
		// At most 100 frames, so a state never reached fails the assertion instead of hanging.
		for (int i = 0; i < 100 && Phone.number(screen, "state") != state; i++) {
			Phone.frames(1);
		}
		assertEquals(state, Phone.number(screen, "state"));
	}

	private int playUntilResult() {
		// At most 5000 frames; 0 means the battle goes on, as BattleModel.tick returns it.
		for (int i = 0; i < 5000 && Phone.number(screen, "resultCode") == 0; i++) {
			Phone.frames(1);
		}
		return Phone.number(screen, "resultCode");
	}

	private static String word() {
		return ((MessageEntry) Phone.get(MessageOverlay.instance, "current")).text;
	}

	private static void keys(int key, int times) {
		for (int i = 0; i < times; i++) {
			Phone.key(key);
		}
	}

	private void startPlay() {
		// Key counts come from the cursor's current place, e.g. col 4 and row 0 give 5 LEFT and 2
		// UP presses.
		keys(LEFT, (Phone.number(screen, "col") + 1) % 6);
		keys(UP, (Phone.number(screen, "row") + 2) % 6);
		Phone.key(FIVE);
		framesUntil(5);
	}

	@Test
	public void selectionFillsTheHandAndStartBeginsPlay() {
		load(1, 0);
		Phone.key(FIVE);
		Phone.key(DOWN);
		Phone.key(FIVE);
		assertEquals(1, model.hand.size());
		Phone.key(UP);
		Phone.key(LEFT);
		Phone.key(FIVE);
		assertEquals(2, model.hand.size());
		Phone.key(LSOFT);
		assertSame(model.pieces[1], Phone.get(screen, "previewSecondary"));
		Phone.key(DOWN);
		Phone.key(RSOFT);
		assertNull(Phone.get(screen, "previewSecondary"));
		keys(UP, 2);
		Phone.key(FIVE);
		assertEquals(1, model.hand.size());
		keys(DOWN, 2);
		keys(RIGHT, 4);
		Phone.key(LSOFT);
		assertNotNull(Phone.get(screen, "previewPrimary"));
		Phone.key(RSOFT);
		Phone.key(UP);
		Phone.key(FIVE);
		assertEquals(0, model.hand.size());
		Phone.key(UP);
		Phone.key(FIVE);
		assertEquals(6, Phone.number(screen, "state"));
		keys(DOWN, 2);
		Phone.key(RIGHT);
		Phone.key(FIVE);
		startPlay();
		assertEquals(0, MapView.scrollX);
	}

	@Test
	public void theTutorialPicksItsCardsAndLeadsByWordsOnItsRow() {
		load(0, 0);
		assertEquals(1, model.hand.size());
		assertEquals("0", word());
		Phone.key(FIVE);
		assertNull(MessageOverlay.instance);
		Phone.key(LEFT);
		assertEquals("1", word());
		Phone.key(LSOFT);
		Phone.key(FIVE);
		assertEquals("2", word());
		Phone.key(FIVE);
		Phone.key(FIVE);
		assertEquals("3", word());
		Phone.key(FIVE);
		final MapView view = (MapView) Phone.get(screen, "boardView");
		Phone.key(UP);
		Phone.key(DOWN);
		Phone.key(DOWN);
		// Row 2 is the tutorial's only row in play (BattleModel.inPlay with layout 0), and the
		// cursor must end there.
		assertEquals(2, view.cursorRow);
		Phone.key(FIVE);
		assertEquals("4", word());
		assertEquals(50, BattleModel.coins);
		// Stage 1 of world 0 has won = 1 in BattleModel.setup, so pieces 0 and 1 are free and both
		// are dealt.
		home();
		load(0, 1);
		assertEquals(2, model.hand.size());
		assertEquals("21", word());
	}

	@Test
	public void playPlacesAffordableChargedCardsWhileAttackersCome() {
		load(1, 1);
		keys(LEFT, 2);
		Phone.key(FIVE);
		keys(RIGHT, 3);
		Phone.key(FIVE);
		Phone.key(DOWN);
		keys(LEFT, 3);
		Phone.key(FIVE);
		assertEquals(3, model.hand.size());
		startPlay();
		assertNull(MessageOverlay.instance);
		Phone.key(LEFT);
		Phone.key(FIVE);
		assertNotNull(Phone.get(screen, "selectedPiece"));
		Phone.key(RIGHT);
		Phone.key(FIVE);
		assertNull(Phone.get(screen, "selectedPiece"));
		assertEquals(50, BattleModel.coins);
		// Column 4 gives x = 80 + 4 * 30 = 200 in BattleModel.tryPlace.
		assertEquals(200, ((unnamed.Unit) model.sprites.elementAt(0)).x);
		for (int i = 0; i < 3; i++) {
			Phone.key(FIVE);
			assertNull("recharging, too dear, or night-only", Phone.get(screen, "selectedPiece"));
			Phone.key(RIGHT);
		}
		final int scroll = MapView.scrollX;
		// Digit 3 (1 << 3 = 8) scrolls the map 30 right and digit 1 (1 << 1 = 2) back.
		Phone.key(8);
		assertEquals(scroll + 30, MapView.scrollX);
		Phone.key(2);
		assertEquals(scroll, MapView.scrollX);
		Phone.frames(100);
		// One +25 from tick's income every 100 frames takes 50 to 75.
		assertEquals(75, BattleModel.coins);
		keys(LEFT, 3);
		Phone.key(FIVE);
		assertNotNull(Phone.get(screen, "selectedPiece"));
		// The '#' code drops the held piece.
		Phone.key(524288);
		assertNull(Phone.get(screen, "selectedPiece"));
		Phone.frames(60);
		// The first attacker comes 150 frames after start; with speeds of 1 to 3 frames per pixel,
		// 20 frames must move it left.
		final Troop troop = (Troop) model.sprites.lastElement();
		final int x = troop.x;
		Phone.frames(20);
		assertTrue(troop.x < x);
	}

	@Test
	public void aWonBattleShowsItsWordsThenFiveLoadsTheSavedNextStage() {
		load(0, 0);
		Phone.key(FIVE);
		// Two kind-0 pieces on the only row in play, placed through the model so the win needs no
		// keys.
		model.tryPlace(model.pieceAt(0), 2, 0);
		model.tryPlace(model.pieceAt(0), 2, 1);
		// 2 is a win with no marker used.
		assertEquals(2, playUntilResult());
		assertEquals("20", word());
		// A fresh SaveData reads the stored slot: finishTurn moved the stage from 0 to 1.
		assertEquals(1, new SaveData().values[1]);
		Phone.key(FIVE);
		assertEquals(2, GameState.phase);
		Phone.key(FIVE);
		framesUntil(5);
		assertEquals(1, model.stage);
		assertEquals(2, model.hand.size());
	}

	@Test
	public void aLostBattleShowsTheLossPictureThenAnyKeyReturns() {
		load(1, 0);
		Phone.key(FIVE);
		startPlay();
		assertEquals("11", word());
		Phone.key(FIVE);
		assertEquals(100, playUntilResult());
		assertEquals(4, GameState.phase);
		// finishTurn saves nothing on a loss, so world 1 is still stored.
		assertEquals(1, new SaveData().values[0]);
		Phone.key(FIVE);
		assertSame(menu, Phone.screen());
	}

	@Test
	public void thePauseMenuResumesRetriesAndOpensItsScreens() {
		load(1, 1);
		Phone.key(FIVE);
		startPlay();
		Phone.key(RSOFT);
		assertTrue(GameState.paused);
		Phone.key(FIVE);
		assertFalse(Phone.get(screen, "menuOpen").equals(Boolean.TRUE));
		// Set low so the retry is seen to bring the coins back to 100.
		BattleModel.coins = 5;
		Phone.key(RSOFT);
		Phone.key(DOWN);
		Phone.key(FIVE);
		assertEquals(100, BattleModel.coins);
		framesUntil(6);
		Phone.key(RSOFT);
		keys(DOWN, 2);
		Phone.key(FIVE);
		assertTrue(Phone.screen() instanceof GameScreen);
		Phone.frames(16);
		Phone.key(RSOFT);
		assertSame(screen, Phone.screen());
		final boolean sound = BaseScreen.soundEnabled;
		Phone.key(DOWN);
		Phone.key(FIVE);
		assertEquals(!sound, BaseScreen.soundEnabled);
		Phone.key(DOWN);
		Phone.key(FIVE);
		assertTrue(Phone.screen() instanceof GameScreen);
		Phone.key(RSOFT);
		assertSame(screen, Phone.screen());
		Phone.key(DOWN);
		Phone.key(FIVE);
		assertSame(menu, Phone.screen());
		assertEquals(1, Phone.number(menu, "state"));
	}

	@Test
	public void atNightTypeOneCardsCanBePlaced() {
		// World 2, stage 1 must be a night stage, where BattleModel.indexAt lets type-1 cards
		// pass.
		load(2, 1);
		assertTrue(NightMode.enabled);
		Phone.key(DOWN);
		keys(LEFT, 2);
		Phone.key(FIVE);
		startPlay();
		Phone.key(LEFT);
		Phone.key(FIVE);
		assertNotNull(Phone.get(screen, "selectedPiece"));
	}

}
