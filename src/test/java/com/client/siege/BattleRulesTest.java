/*
 * Checks battle rules by driving a BattleModel by hand in the test thread while the phone's frame
 * loop is held. A fresh model is built for each case, and play ticks it until tick returns a
 * nonzero end code. The tests then assert on the static coin count, the hand, the map flags and
 * the values a new SaveData reads back.
 */
package com.client.siege;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import unnamed.GameState;
import unnamed.Globals;
import unnamed.NightMode;

/**
 * The rules the battle rests on, played on a BattleModel frame by frame.
 */
public class BattleRulesTest {

	@Before
	public void host() {
		// Phone.start launches the emulator only once per JVM, and hold then stops the frame loop
		// so that only this test changes the game's static state.
		Phone.start();
		Phone.hold();
		// NightMode and GameState are static, and tests here set them to true and 3, so they are
		// reset before every test.
		NightMode.enabled = false;
		GameState.phase = 0;
	}

	/**
	 * Runs the same reset, setup, background, turn and start sequence for every case, then sets
	 * the static coins to 100 last so that each battle begins with the same balance.
	 */
	private static BattleModel battle(int mode, int world, int stage) {
		final BattleModel battle = new BattleModel();
		battle.reset();
		battle.setup(mode, world, stage, 0);
		new MapView(battle).buildBackground();
		battle.advanceTurn();
		battle.start();
		BattleModel.coins = 100;
		return battle;
	}

	/**
	 * Returns the first nonzero code from tick, such as 1, 2 or 100, or returns 0 if 5000 frames
	 * pass without one.
	 */
	private static int play(BattleModel battle) {
		int code = 0;
		for (int i = 0; i < 5000 && code == 0; i++) {
			code = battle.tick();
			battle.pauseAll();
			battle.refresh();
		}
		return code;
	}

	@Test
	public void placingTakesAFreeCellInPlayItsCostAndStartsTheRecharge() {
		final BattleModel battle = battle(0, 1, 0);
		battle.pickBoardCell(0);
		assertEquals(0, battle.indexAt(0));
		// Cell 0,4 is refused and 1,4 is taken, which costs 50 (100 to 50); the same cell then
		// fails because it is occupied.
		assertFalse(battle.tryPlace(battle.pieceAt(0), 0, 4));
		assertTrue(battle.tryPlace(battle.pieceAt(0), 1, 4));
		assertEquals(50, BattleModel.coins);
		assertFalse(battle.tryPlace(battle.pieceAt(0), 1, 4));
		assertEquals(-1, battle.indexAt(0));
		// The card stays at -1 while it recharges, is playable again after 60 ticks, and drops
		// back to -1 once coins (49) fall below its cost of 50.
		for (int i = 0; i < 60; i++) {
			battle.tick();
		}
		assertEquals(0, battle.indexAt(0));
		BattleModel.coins = 49;
		assertEquals(-1, battle.indexAt(0));
	}

	@Test
	public void theHandHoldsTenAndTypeOneCardsOnlyAtNight() {
		final BattleModel battle = battle(1, 0, 0);
		// Picks cell 5 twice and then cells 0 to 19, but the hand still stops at 10 cards.
		battle.pickBoardCell(5);
		battle.pickBoardCell(5);
		for (int i = 0; i < 20; i++) {
			battle.pickBoardCell(i);
		}
		assertEquals(10, battle.hand.size());
		assertEquals(0, battle.pieces[10].status);
		assertEquals(-1, battle.indexAt(0));
		NightMode.enabled = true;
		assertEquals(5, battle.indexAt(0));
		assertEquals(2, battle(0, 1, 0).pieces[6].status);
	}

	@Test
	public void aClearedLastWaveWinsAndAUsedMarkerMakesTheLesserWin() {
		final BattleModel battle = battle(0, 0, 0);
		// With two pieces placed the run ends with code 2 and flag 2 stays 0, while a bare battle
		// ends with code 1.
		battle.tryPlace(battle.pieceAt(0), 2, 0);
		battle.tryPlace(battle.pieceAt(0), 2, 1);
		assertEquals(2, play(battle));
		assertEquals(0, MapView.getFlag(2));
		assertEquals(1, play(battle(0, 0, 0)));
	}

	@Test
	public void aMarkerFiresOnceThenAnAttackerPastItLoses() {
		final BattleModel battle = battle(0, 0, 0);
		assertEquals(1, play(battle));
		// The first run sets flag 2 to 1, so replaying the same model ends with code 100 instead.
		assertEquals(1, MapView.getFlag(2));
		battle.reset();
		battle.advanceTurn();
		battle.start();
		assertEquals(100, play(battle));
	}

	@Test
	public void finishTurnSavesTheNextStageOrRoundAndSlotThreesBest() {
		final SaveData save = Globals.saveData;
		save.setSlot(1);
		// Stage 2 saves stage 3, stage 4 moves to round 2 at stage 0, and world 3 stage 4 sets
		// phase 3 without changing the round.
		battle(0, 1, 2).finishTurn();
		assertEquals(3, new SaveData().values[4]);
		battle(0, 1, 4).finishTurn();
		assertEquals(2, new SaveData().values[3]);
		assertEquals(0, new SaveData().values[4]);
		battle(0, 3, 4).finishTurn();
		assertEquals(3, GameState.phase);
		assertEquals(2, new SaveData().values[3]);
		save.setSlot(3);
		// In slot 3, the later and lower result (2,2 gives 3) is saved to values[9], while
		// values[12] keeps the earlier 7.
		battle(1, 6, 6).finishTurn();
		battle(1, 2, 2).finishTurn();
		assertEquals(3, new SaveData().values[9]);
		assertEquals(7, new SaveData().values[12]);
	}

	@Test
	public void drawingSkipsAMissingEffectOrWaveList() {
		// Passes as long as neither call throws when given a null list.
		MapView.drawOverlays(Image.createImage(240, 320).getGraphics(), null);
		MapView.drawItems(Image.createImage(240, 320).getGraphics(), null, 0);
	}

	@Test
	public void aClearedOverlayGivesWayToTheNextLoadingOrWord() {
		MessageOverlay.showWord(1, 2);
		MessageOverlay.instance.clear();
		MessageOverlay.showLoading();
		assertTrue(MessageOverlay.instance.isLoadingVisible(2));
		MessageOverlay.instance.clear();
		MessageOverlay.showWord(2, 2);
		// Key code 16384 dismisses the word overlay and clears the static instance.
		MessageOverlay.instance.handleKey(16384);
		assertNull(MessageOverlay.instance);
	}

}
