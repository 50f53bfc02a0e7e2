/*
 * Runs one battle as a state machine that setMode, update, handleKey and paint all switch on: 15
 * loads, 4 scrolls the map, 6 lets the player fill a hand from a board grid, and 5 plays the
 * battle until the model returns a result. setMode enters 15, and after the loading overlay is
 * visible, update builds or resets the BattleModel and MapView over a few frames, then enters 4.
 * State 4 scrolls the map, then either opens selection or, in mode 0 world 0, picks cells itself
 * and scrolls straight back into battle. Every transition goes through enterState, which still
 * sees the previous state. While the pause menu is open, update does nothing and the menu takes
 * keys in states 5 and 6.
 */
package com.client.siege;

import javax.microedition.lcdui.Graphics;

import unnamed.GameCanvas;
import unnamed.GameState;
import unnamed.Globals;
import unnamed.GraphicsUtil;
import unnamed.Layout;
import unnamed.NightMode;
import unnamed.Troop;
import unnamed.Unit;

public class BattleScreen extends BaseScreen {

    /**
     * Starts at 1, which no switch handles, so the screen draws and reacts to nothing until
     * setMode moves it to 15.
     */
    private int        state = 1;
    private MapView    boardView;
    private BattleModel battle;
    /**
     * Sign of the map scroll step in state 4: 1 scrolls outward, -1 scrolls back, and finishing a
     * -1 scroll enters battle.
     */
    private byte       direction = 1;
    /**
     * Cursor position whose range depends on state: rows 0-5 by columns 0-5 in selection, rows 0-1
     * by columns 0-4 over the hand in battle.
     */
    private int        row = 0;
    private int        col = 0;
    private Unit       selectedPiece = null;  // piece currently grabbed for placement

    private MenuScreen owner;
    /**
     * Value returned by battle.tick; 0 while the battle runs, and any positive value stops ticking
     * until the screen reloads through state 15.
     */
    private int        resultCode  = 0;
    /**
     * Index of the next tutorial message; each showWord call that uses it post-increments it.
     */
    private int        tutorialStep = 0;

    /**
     * Set by setMode; 1 takes enemy waves from row 3 of Troop.waves and stage settings from save
     * values 9-11, other values use the active save slot.
     */
    private int mode       = 0;
    /**
     * Counts update frames in state 15 once the loading overlay is visible; frame 5 builds the
     * model and frame 8 starts the round.
     */
    private int frameCount = 0;
    private int cursor     = 0;
    /**
     * Enemy troops listed in column 5 of selection and used for their previews; rebuilt on each
     * entry to state 4 except in mode 0 world 0, where it keeps its old value.
     */
    private Troop[] choices  = null;
    private int menuCursor = 0;
    private boolean menuOpen = false;
    /**
     * Coin icon counter wrapped over 0..100; only its remainder mod 3 picks the frame.
     */
    private int     animFrame = 0;

    /**
     * Previews drawn over the selection screen; while either is set, only the close key is
     * handled.
     */
    private Troop previewPrimary   = null;
    private Unit  previewSecondary = null;

    public BattleScreen(MenuScreen o) {
        owner = o;
    }


    /**
     * Every mode change restarts loading, so the model is set up again with the new mode's
     * settings.
     */
    public final void setMode(int m) {
        mode = m;
        enterState((byte) 15);
    }

    public final void paint(Graphics g) {
        switch (state) {

            // In world 2, 36-pixel tiles cover the top 210 rows; six tiles reach 216, so the clip
            // trims the last six rows.
            case 4:
                if (boardView == null) return;
                boardView.drawScene(g, 1, 1);
                if (battle.world == 2) {
                    g.setClip(0, 0, WIDTH, 210);
                    for (int y = 0; y < 6; y++) GraphicsUtil.drawImage(g, GraphicsUtil.getImage("/tmbg.png"), 0, y * 36, 0);
                    g.setClip(0, 0, WIDTH, HEIGHT);
                }
                drawItemGrid(g, -1);
                drawCoinCounter(g, WIDTH - 50, HEIGHT - 100);
                break;

            case 5:
                // The open menu replaces the whole battle picture.
                if (menuOpen) { drawMenu(g); return; }
                g.setColor(0x000000);
                g.fillRect(1, 1, WIDTH - 2, HEIGHT - 2);
                boardView.drawScene(g, 1, 1);
                MapView.drawSprites(g, battle.sprites);
                MapView.drawOverlays(g, BattleModel.overlays);
                // Highlights the hand cursor only when nothing is held; row 1 column 3 gives slot
                // 8.
                drawItemGrid(g, selectedPiece == null ? (row * 5 + col) : -1);
                drawCoinCounter(g, WIDTH - 50, HEIGHT - 100);

                // Scroll arrows blink by shifting 3 pixels every 300 ms of a 600 ms cycle, and
                // appear only on sides that can still scroll.
                if (selectedPiece == null) {
                    if (System.currentTimeMillis() % 600L > 300L) {
                        if (MapView.canScrollLeft())  GraphicsUtil.drawRegion(g, GraphicsUtil.getImage("/t13.png"), 0,  0, 20, 17, 0, 20,           5, 0);
                        if (MapView.canScrollRight()) GraphicsUtil.drawRegion(g, GraphicsUtil.getImage("/t13.png"), 20, 0, 20, 17, 0, WIDTH - 20,   5, 24);
                    } else {
                        if (MapView.canScrollLeft())  GraphicsUtil.drawRegion(g, GraphicsUtil.getImage("/t13.png"), 0,  0, 20, 17, 0, 23,           5, 0);
                        if (MapView.canScrollRight()) GraphicsUtil.drawRegion(g, GraphicsUtil.getImage("/t13.png"), 20, 0, 20, 17, 0, WIDTH - 23,   5, 24);
                    }
                } else {
                    boardView.drawSelection(g, selectedPiece);
                }

                MapView.drawSprites(g, battle.effects);
                drawBackground(g);

                // Phases 3 and 4 draw a result banner from different 24-pixel strips of
                // result.png; phase 4 is set when tick returns 100.
                switch (GameState.phase) {
                    case 3:
                        GraphicsUtil.drawImage(g, GraphicsUtil.getImage("/tip.png"), WIDTH >> 1, 100, 17);
                        GraphicsUtil.drawRegion(g, GraphicsUtil.getImage("/result.png"), 0, 0, 100, 24, 0, WIDTH >> 1, 120, 17);
                        break;
                    case 4:
                        GraphicsUtil.drawImage(g, GraphicsUtil.getImage("/tip.png"), WIDTH >> 1, 100, 17);
                        GraphicsUtil.drawRegion(g, GraphicsUtil.getImage("/result.png"), 0, 48, 100, 24, 0, WIDTH >> 1, 120, 17);
                        break;
                }

                if (MessageOverlay.instance != null) MessageOverlay.instance.paint(g);

                // Result panel for any result other than 100, shown once the message overlay is
                // gone; select then reloads through state 15.
                if (resultCode > 0 && resultCode != 100 && GameState.phase == 2
                        && MessageOverlay.instance == null) {

                    GameScreen.paintBackground(g);
                    GraphicsUtil.drawImage(g, GraphicsUtil.getImage("/tip.png"), WIDTH >> 1, 100, 17);

                    // The prompt shows for 400 ms of every 600 ms.
                    if (System.currentTimeMillis() % 600L > 200L)
                        GraphicsUtil.drawImage(g, GraphicsUtil.getImage("/5.png"), WIDTH >> 1, 170, 33);

                    // Outside mode 1 the panel also shows the piece at battle.selectedIndex and
                    // its label from arm0.png, one 15-pixel row per index.
                    if (mode == 1) {
                        GraphicsUtil.drawRegion(g, GraphicsUtil.getImage("/word1.png"), 0, 680, 208, 40, 0, WIDTH >> 1, 105, 17);
                    } else {
                        GraphicsUtil.drawRegion(g, GraphicsUtil.getImage("/word1.png"), 0, 720, 208, 40, 0, WIDTH >> 1, 105, 17);
                        battle.pieces[battle.selectedIndex].draw(g, (WIDTH - 55), 105);
                        GraphicsUtil.drawRegion(g, GraphicsUtil.getImage("/arm0.png"), 0, 15 * battle.selectedIndex, 74, 15, 0,
                              (WIDTH - 55 + 20), 150, 17);
                    }
                }
                break;

            case 6:
                if (menuOpen) { drawMenu(g); return; }
                boardView.drawScene(g, 1, 1);
                // Highlights an enemy row only when the cursor is in column 5 on rows 0-3.
                MapView.drawItems(g, choices, col == 5 && row < 4 ? row : -1);
                drawBackground(g);
                GraphicsUtil.drawImage(g, GraphicsUtil.getImage("/s_bg.png"), 1, 1, 0);

                // Maps the 6x5 area left of column 5 to slots 0-29: rows 0-3 hit the board grid
                // and rows 4-5 the hand, so row 4 column 2 gives 22, passed to drawItemGrid as
                // hand slot 2.
                int cursorSlot = col < 5 ? row * 5 + col : -1;
                battle.paintPrimaryGrid(g, 10, 30, cursorSlot);
                drawItemGrid(g, col == 5 ? -1 : cursorSlot - 20);

                // Column 5 rows 4 and 5 are the start and clear buttons.
                drawOptionButton(g, 0, 187, 227, row == 4 && col == 5);
                drawOptionButton(g, 2, 187, 265, row == 5 && col == 5);

                // A board or hand piece preview takes priority over an enemy troop preview.
                if (previewSecondary != null) {
                    GraphicsUtil.drawImage(g, GraphicsUtil.getImage("/s_sm.png"), 1, 100, 0);
                    BattleModel.drawPiece(g, 10, 120, previewSecondary);
                    GraphicsUtil.drawRegion(g, GraphicsUtil.getImage("/word.png"), 0, 28, 26, 14, 0, WIDTH - 15, 220, 40);
                } else if (previewPrimary != null) {
                    GraphicsUtil.drawImage(g, GraphicsUtil.getImage("/s_sm.png"), 1, 100, 0);
                    BattleModel.drawTroop(g, 10, 120, previewPrimary);
                    GraphicsUtil.drawRegion(g, GraphicsUtil.getImage("/word.png"), 0, 28, 26, 14, 0, WIDTH - 15, 220, 40);
                }
                break;

            // Loading draws only the overlay, and only once its loading view is visible.
            case 15:
                if (MessageOverlay.instance == null || !MessageOverlay.instance.isLoadingVisible(2)) break;
                MessageOverlay.instance.paint(g);
                break;
        }
    }

    private void drawMenu(Graphics g) {
        // drawItemGrid also calls this, so the guard keeps a closed menu from drawing.
        if (!menuOpen) return;

        GameScreen.paintTitle(g, 0);
        g.setColor(0);
        g.setFont(GraphicsUtil.font);

        // Six rows 25 pixels apart from y 70; normal labels come from the left 71-pixel column of
        // sytemw.png and highlighted ones from the 76-pixel column beside it, using strip index
        // equal to the row.
        int centerX = (WIDTH >> 1);

        for (int i = 0; i < 6; i++) {
            // Row 3's sprite depends on soundEnabled, which switches between two labels for that
            // row.
            if (menuCursor == i) {
                // Highlighted row — use alternate sprite
                if (menuCursor == 3 && !soundEnabled)
                    GraphicsUtil.drawRegion(g, GraphicsUtil.getImage("/sytemw.png"), 71, 112, 76, 16, 0, centerX - 4, 70 + 25 * menuCursor, 17);
                else
                    GraphicsUtil.drawRegion(g, GraphicsUtil.getImage("/sytemw.png"), 71, 16 * menuCursor, 76, 16, 0, centerX - 4, 70 + 25 * menuCursor, 17);
            } else {
                // Normal row
                if (i == 3 && !soundEnabled)
                    GraphicsUtil.drawRegion(g, GraphicsUtil.getImage("/sytemw.png"), 0, 112, 71, 16, 0, centerX, 70 + i * 25, 17);
                else
                    GraphicsUtil.drawRegion(g, GraphicsUtil.getImage("/sytemw.png"), 0, i * 16, 71, 16, 0, centerX, 70 + i * 25, 17);
            }
        }

        // Flags beside the cursor row move in by 3 pixels for half of each 600 ms cycle.
        if (System.currentTimeMillis() % 600L > 300L) {
            GraphicsUtil.drawImage(g, GraphicsUtil.getImage("/flag.png"),         50,  74 + 25 * menuCursor, 0);
            GraphicsUtil.drawImage(g, GraphicsUtil.getImage("/flag.png"), WIDTH - 50,  74 + 25 * menuCursor, 24);
        } else {
            GraphicsUtil.drawImage(g, GraphicsUtil.getImage("/flag.png"),         53,  74 + 25 * menuCursor, 0);
            GraphicsUtil.drawImage(g, GraphicsUtil.getImage("/flag.png"), WIDTH - 53,  74 + 25 * menuCursor, 24);
        }

        GameScreen.paintBottomBar(g, 3, 2);
    }

    private void drawCoinCounter(Graphics g, int x, int y) {
        if (MessageOverlay.instance == null) {
            // The animation holds still while a message overlay is shown.
            animFrame = (animFrame == 100) ? 0 : animFrame + 1;
        }

        GraphicsUtil.drawRegion(g, GraphicsUtil.getImage("/ls.png"), (animFrame % 3) * 24, 0, 24, 24, 0, x + 10, y, 20);

        // Digits are drawn right to left from x + 33, 6 pixels apart: 250 puts 0 at x + 27, 5 at x
        // + 21 and 2 at x + 15. Zero needs its own draw because the loop never runs, and a
        // negative count draws no number.
        int remaining = BattleModel.coins;
        int digitX    = x - 2;
        int digitY    = y + 43;

        if (remaining >= 0) {
            if (BattleModel.coins > 9999) BattleModel.coins = 9999;
            GraphicsUtil.drawRegion(g, GraphicsUtil.getImage("/liang.png"), 0, 90, 43, 16, 0, digitX, digitY, 20);
            digitX += 35;
            if (remaining == 0)
                GraphicsUtil.drawRegion(g, GraphicsUtil.getImage("/number.png"), 0, 0, 6, 7, 0, digitX -= 6, digitY + 5, 0);
            while (remaining != 0) {
                GraphicsUtil.drawRegion(g, GraphicsUtil.getImage("/number.png"), remaining % 10 * 6, 0, 6, 7, 0, digitX -= 6, digitY + 5, 0);
                remaining /= 10;
            }
        }

        MenuScreen.drawScore(g, x, y + 60, mode, battle.world, battle.stage);
    }

    /**
     * Draws up to ten hand pieces in two rows of five, 35 pixels apart and 42 pixels between rows,
     * starting at (11, 215); activeSlot 0-9 gets the frame and any other value gets none.
     */
    private void drawItemGrid(Graphics g, int activeSlot) {
        GraphicsUtil.drawImage(g, GraphicsUtil.getImage("/d_d.png"), 1, HEIGHT - 19, 36);

        int count  = battle.hand == null ? 0 : battle.hand.size();
        int px     = 11;
        int py     = 215;

        for (int i = 0; i < 10; i++) {
            if (count > i) {
                Unit p =
                        (Unit) battle.hand.elementAt(i);
                p.draw(g, px, py);
                // Greys a piece that costs more than the current coins during battle, or one whose
                // type is 1 while night mode is off.
                if ((state == 5 && p.info.cost > BattleModel.coins) || (!NightMode.enabled && p.info.type == 1)) {
                    Unit.drawDisabled(g, px, py);
                }
            }
            if (activeSlot == i) {
                GraphicsUtil.drawImage(g, GraphicsUtil.getImage("/s_szk.png"), px - 3, py - 1, 0);
            }
            px += 35;
            if (i == 4) { py += 42; px = 11; }
        }

        // The pause menu is drawn last so it sits on top when open.
        GameScreen.paintBottomBar(g, state == 6 ? 0 : 3, 1);
        drawMenu(g);
    }

    /**
     * Label strips are 14 pixels tall and selected adds one, so each button owns two adjacent
     * strips: labelIndex 2 selected uses strip 3.
     */
    private static void drawOptionButton(Graphics g, int labelIndex, int x, int y, boolean selected) {
        GraphicsUtil.drawImage(g, GraphicsUtil.getImage("/n_ks.png"), 187, y, 0);
        GraphicsUtil.drawRegion(g, GraphicsUtil.getImage("/kssd.png"), 0, (labelIndex + (selected ? 1 : 0)) * 14, 30, 14, 0, 193, y + 7, 0);
        if (selected) GraphicsUtil.drawImage(g, GraphicsUtil.getImage("/sbutton.png"), 186, y - 2, 0);
    }

    /**
     * Cached images are cleared and collection requested before each transition; state is assigned
     * last, so the cases can still test the previous state.
     */
    private void enterState(byte newState) {
        GraphicsUtil.clearCache();
        System.gc();

        switch (newState) {

            case 4:
                // Coming back from selection scrolls toward battle and leaves the music playing.
                if (state == 6) {
                    direction = -1;
                } else {
                    direction = 1;
                    if (battle.world == 2) playMusic("mid/bg2.mid", -1);
                    else                   playMusic("mid/bg1.mid", -1);
                }

                // Mode 1 cycles through five wave lists by stage % 5, so stage 7 uses entry 2.
                if (mode == 1) {
                    choices = new Troop[Troop.waves[3][battle.stage % 5].length];
                    for (int i = 0; i < choices.length; i++) {
                        Troop piece = battle.makeTroop(Troop.waves[3][battle.stage % 5][i]);
                        piece.x = Layout.startX();
                        piece.y = Layout.startY(i);
                        choices[i] = piece;
                    }
                } else {
                    // World 0 has no wave row here, so choices keeps its previous value.
                    if (battle.world >= 1) {
                        choices = new Troop[Troop.waves[battle.world - 1][battle.stage].length];
                        for (int i = 0; i < choices.length; i++) {
                            Troop piece = battle.makeTroop(Troop.waves[battle.world - 1][battle.stage][i]);
                            piece.x = Layout.startX();
                            piece.y = Layout.startY(i);
                            choices[i] = piece;
                        }
                    }
                }
                break;

            case 5:
                // Mode 0 intro messages: world 0 stage 0 starts the tutorial at step 0, later
                // world 0 stages show word 21, and other worlds show 11 + 2·(world - 1) on stage
                // 0, so world 2 shows word 13 with second argument 3.
                if (mode == 0) {
                    if (battle.world == 0) {
                        if (battle.stage == 0) {
                            tutorialStep = 0;
                            MessageOverlay.showWord(tutorialStep++, 2);
                        } else {
                            MessageOverlay.showWord(21, 2);
                        }
                    } else if (battle.stage == 0) {
                        MessageOverlay.showWord(11 + (battle.world - 1 << 1), (battle.world << 1) - 1);
                    }
                }
                // The battle cursor starts on hand row 0, column 1.
                row = 0;
                col = 1;
                battle.start();
                break;

            case 6:
                selectedPiece   = null;
                this.row = 0;
                this.col = 2;
                battle.pieces[0].activate();
                break;

            // Resets the result, counters and coins to 100, then leaves phase at 2 while the
            // loading overlay shows; update finishes the setup.
            case 15:
                frameCount = 0;
                resultCode = 0;
                cursor     = 0;
                GameState.phase  = 0;
                BattleModel.coins = 100;
                if (MessageOverlay.instance != null) MessageOverlay.instance.clear();
                GameState.phase = 2;
                MessageOverlay.showLoading();
                break;
        }
        state = newState;
    }

    /**
     * Only selection (6) and battle (5) take keys; loading and map scroll ignore them.
     */
    public final void handleKey(int keyCode) {
        switch (state) {

            case 6:
                if (menuOpen) {
                    handleMenuKey(keyCode);
                    break;
                }
                // 32768 opens a preview of the cell under the cursor; an enemy row past the end of
                // choices shows the last troop.
                if (previewSecondary == null && previewPrimary == null) {
                    if (keyCode == 32768) {
                        if (col == 5 && row < 4) {
                            if (row < choices.length)
                                previewPrimary = battle.makeTroop(choices[row].info.id);
                            else
                                previewPrimary = battle.makeTroop(choices[choices.length - 1].info.id);
                        } else if (col < 5) {
                            if (row < 4) {
                                previewSecondary = battle.boardPiece(row * 5 + col);
                            } else if (battle.hand != null) {
                                int handSlot = (row - 4) * 5 + col;
                                if (handSlot < battle.hand.size())
                                    previewSecondary = battle.boardPiece(
                                            ((Unit)
                                                    battle.hand.elementAt(handSlot)).info.id);
                            }
                        }
                    }
                } else if (keyCode == 65536) {
                    // 65536 closes an open preview; any other key is dropped while one is open.
                    previewSecondary = null;
                    previewPrimary   = null;
                    break;
                }
                // Rechecked so the key that just opened a preview does not also move the cursor;
                // movement wraps over rows 0-5 and columns 0-5.
                if (previewSecondary == null && previewPrimary == null) {
                    if (keyCode == 1024 || keyCode == 4)
                        row = row == 0 ? 5 : row - 1;
                    else if (keyCode == 2048 || keyCode == 256)
                        row = row == 5 ? 0 : row + 1;
                    else if (keyCode == 4096 || keyCode == 16)
                        col = col == 0 ? 5 : col - 1;
                    else if (keyCode == 8192 || keyCode == 64)
                        col = col == 5 ? 0 : col + 1;

                    if (keyCode == 0x4000 || keyCode == 32) {
                        if (row < 4 && col < 5) {
                            int cell = row * 5 + col;
                            // Board cells with status 2 cannot be picked.
                            if (battle.pieces[cell].status != 2)
                                battle.pickBoardCell(row * 5 + col);
                        } else if (row >= 4 && col < 5) {
                            int handSlot = (row - 4) * 5 + col;
                            // Select on a hand slot passes its index 0-9 to cycleSlot.
                            battle.cycleSlot(handSlot);
                        } else if (col == 5 && row == 4) {
                            // Start needs a non-empty hand and enters state 4, which scrolls back
                            // into battle; the clear button calls cycleSlot(0) until it returns
                            // false.
                            if (battle != null && battle.hand != null && battle.hand.size() > 0)
                                enterState((byte) 4);
                        } else if (col == 5 && row == 5) {
                            while (battle.cycleSlot(0));
                        }
                    } else if (keyCode == 65536) {
                        // 65536 opens the pause menu at its first row and stops the music.
                        menuOpen   = true;
                        menuCursor = 0;
                        music.stop();
                    }
                }
                break;

            case 5:
                // An open menu or message overlay takes every key first.
                if (menuOpen) { handleMenuKey(keyCode); return; }
                if (MessageOverlay.instance != null) { MessageOverlay.instance.handleKey(keyCode); return; }

                // Once a banner phase is reached, any key clears cached images, sets phase 0 and
                // returns to the owner screen.
                if (GameState.phase == 3) { clearCache(); GameCanvas.setScreen(owner); return; }
                if (GameState.phase == 4) { clearCache(); GameCanvas.setScreen(owner); return; }
                // On the result panel only select is handled, and it restarts the screen through
                // loading.
                if (resultCode > 0 && GameState.phase == 2) {
                    if (keyCode == 0x4000 || keyCode == 32)
                        enterState((byte) 15);
                    return;
                }

                if (selectedPiece != null) {
                    // Keys go to the board view while a piece is held
                    boardView.handleKey(keyCode);
                    // 524288 drops the held piece and returns the board cursor to row 2, column 3.
                    if (keyCode == 524288) { selectedPiece = null; boardView.cursorRow = 2; boardView.cursorCol = 3; }
                } else {
                    // The hand cursor wraps over columns 0-4 and toggles between rows 0 and 1;
                    // codes 8 and 2 scroll the map by 30 pixels.
                    if (keyCode == 4096 || keyCode == 16) {
                        col = col == 0 ? 4 : col - 1;
                    } else if (keyCode == 8192 || keyCode == 64) {
                        col = col == 4 ? 0 : col + 1;
                    } else if (keyCode == 1024 || keyCode == 2048 || keyCode == 4 || keyCode == 256) {
                        row = row == 1 ? 0 : 1;
                    } else if (keyCode == 8)  MapView.scrollBy(30);
                    else if (keyCode == 2)  MapView.scrollBy(-30);

                    // In the first tutorial stage, reaching slot 0 at steps 1 and 2 shows the next
                    // message and swallows the key.
                    if (mode == 0 && battle.world == 0 && battle.stage == 0
                            && row == 0 && col == 0 && (tutorialStep == 1 || tutorialStep == 2)) {
                        MessageOverlay.showWord(tutorialStep++, 2);
                        return;
                    }
                }

                // When a piece is held, boardView.handleKey has already received this key before
                // placement is tried.
                if (keyCode == 0x4000 || keyCode == 32 || keyCode == 32768) {
                    if (selectedPiece != null) {
                        // Confirm placement at board cursor position
                        if (battle.tryPlace(selectedPiece, boardView.cursorRow, boardView.cursorCol)) {
                            // A failed tryPlace keeps the piece held.
                            selectedPiece = null;
                            if (mode == 0 && battle.world == 0 && battle.stage == 0
                                    && row == 0 && col == 0 && tutorialStep == 4) {
                                MessageOverlay.showWord(tutorialStep++, 2);
                            }
                        }
                    } else {
                        // Pick up item and reset the board cursor
                        boardView.cursorRow = 2;
                        boardView.cursorCol = 3;
                        // The hand index is row * 5 + col, so row 1 column 2 gives 7; indexAt maps
                        // it to a model slot, and a negative result leaves nothing held.
                        int handIdx = row * 5 + col;
                        if (handIdx < battle.hand.size()) {
                            int slot = battle.indexAt(handIdx);
                            if (slot >= 0) {
                                // Step 3 advances on a pickup in any world 0 stage in mode 0.
                                if (mode == 0 && battle.world == 0 && tutorialStep == 3)
                                    MessageOverlay.showWord(tutorialStep++, 2);
                                selectedPiece = battle.pieceAt(slot);
                                selectedPiece.activate();
                            }
                        }
                    }
                } else if (keyCode == 65536) {
                    menuOpen   = true;
                    menuCursor = 0;
                    music.stop();
                    // Sets GameState.paused only while phase is 0, with no result phase active.
                    if (GameState.phase == 0) GameState.paused = true;
                }
                break;
        }
    }

    /**
     * Runs before control goes back to the owner screen.
     */
    private static void clearCache() {
        GraphicsUtil.clearCache();
        GameState.phase = 0;
        System.gc();
    }


    /**
     * Up and down wrap over the six rows, 16384, 32768 or 32 run the row's action, and 65536
     * closes the menu like Resume.
     */
    private void handleMenuKey(int keyCode) {
        if (keyCode == 1024 || keyCode == 4)
            menuCursor = menuCursor == 0 ? 5 : menuCursor - 1;
        else if (keyCode == 2048 || keyCode == 256)
            menuCursor = menuCursor == 5 ? 0 : menuCursor + 1;
        else if (keyCode == 16384 || keyCode == 32768 || keyCode == 32) {
            switch (menuCursor) {
                case 0: // Resume
                    menuOpen = false;
                    GameState.paused = false;
                    if (battle.world == 2) playMusic("mid/bg2.mid", -1);
                    else                   playMusic("mid/bg1.mid", -1);
                    break;
                case 1: // Retry
                    menuOpen = false;
                    // Retry reloads through state 15 with the same mode.
                    enterState((byte) 15);
                    GameState.paused = false;
                    break;
                case 2: // Options
                    // The option panel is created once and kept on the owner; it receives this
                    // screen so it can return here.
                    if (owner.optionPanel == null) owner.optionPanel = new GameScreen();
                    owner.optionPanel.enterMain(this);
                    break;
                case 3:
                    // Toggling soundEnabled also switches row 3's label in drawMenu.
                    soundEnabled = !soundEnabled;
                    break;
                case 4: // Help
                    if (owner.optionPanel == null) owner.optionPanel = new GameScreen();
                    owner.optionPanel.enterHelp(this);
                    break;
                case 5: // Quit
                    // Quit puts the owner in state 1, shows it and clears any pending message.
                    owner.setState((byte) 1);
                    GameCanvas.setScreen(owner);
                    menuOpen = false;
                    GameState.paused = false;
                    if (MessageOverlay.instance != null) {
                        MessageOverlay.instance.clear();
                    }
                    break;
            }
        } else if (keyCode == 65536) {
            menuOpen   = false;
            menuCursor = 0;
            GameState.paused = false;
            if (battle.world == 2) playMusic("mid/bg2.mid", -1);
            else                   playMusic("mid/bg1.mid", -1);
        }
    }

    /**
     * Only in night mode: tiles 36-pixel images from y 0 to 180 inside a 238x210 clip, then
     * restores the full clip.
     */
    private static void drawBackground(Graphics g) {
        if (!NightMode.enabled) return;
        g.setClip(0, 0, 238, 210);
        for (int y = 0; y <= 210; y += 36) GraphicsUtil.drawImage(g, GraphicsUtil.getImage("/tmbg.png"), 0, y, 0);
        g.setClip(0, 0, WIDTH, HEIGHT);
    }

    public final void update() {
        if (menuOpen) return;

        switch (state) {

            case 4:
                // scrollBy returns true while the scroll continues; once it stops, direction
                // decides the next step.
                if (MapView.scrollBy(direction * 10)) return;
                if (direction == -1) { enterState((byte) 5); return; }
                // Mode 0 world 0 skips selection: cell 0 is picked, plus cell 1 on stage 1.
                if (mode == 0 && battle.world == 0) {
                    battle.pickBoardCell(0);
                    if (battle.stage == 1) battle.pickBoardCell(1);
                } else {
                    enterState((byte) 6);
                }
                // On the tutorial path this makes the next updates scroll back and then enter
                // battle.
                direction = -1;
                break;

            case 5:
                // Ticking stops once a result arrives.
                if (resultCode > 0) return;
                resultCode = battle.tick();
                // A result is handled only while phase is 0: 100 sets phase 4, 1 and 2 show words
                // 19 and 20. Stage 4 of any world below 4 adds a message, so world 1 shows word 12
                // with second argument 2; then phase becomes 2 unless already set, and the win
                // tune plays once.
                if (resultCode > 0 && GameState.phase == 0) {
                    if      (resultCode == 100)  GameState.phase = 4;
                    else if (resultCode == 1)    MessageOverlay.showWord(19, 2);
                    else if (resultCode == 2)    MessageOverlay.showWord(20, 2);
                    if (battle.stage == 4 && battle.world < 4)
                        MessageOverlay.showWord(12 + (battle.world - 1 << 1), battle.world << 1);
                    battle.finishTurn();
                    if (GameState.phase == 0) GameState.phase = 2;
                    playMusic("mid/win.mid", 1);
                    return;
                }
                if (battle != null) { battle.pauseAll(); battle.refresh(); }
                break;

            case 6:
                return;

            case 15:
                // Waits until the loading overlay is visible before counting frames.
                if (MessageOverlay.instance == null || !MessageOverlay.instance.isLoadingVisible(2)) break;
                if (++frameCount == 5) {
                    // The model and map view are created once and reused across reloads; reset,
                    // setup and buildBackground run every time.
                    if (battle == null) {
                        battle = new BattleModel();
                        battle.attach(this);
                    }
                    battle.reset();
                    NightMode.enabled = false;
                    GameState.phase = 0;
                    if (mode == 1) {
                        // Mode 1 reads stage settings from save values 9-11; other modes read the
                        // active slot, where a first value of 2 turns night mode on.
                        battle.setup(mode, Globals.saveData.values[9], Globals.saveData.values[10], Globals.saveData.values[11]);
                    } else {
                        int[] settings = Globals.saveData.getSlotValues();
                        battle.setup(mode, settings[0], settings[1], settings[2]);
                        if (settings[0] == 2) NightMode.enabled = true;
                    }
                    selectedPiece = null;
                    if (boardView == null) boardView = new MapView(battle);
                    boardView.buildBackground();
                    cursor = 0;
                } else if (frameCount == 8) {
                    // Three frames after setup the round advances and the map scroll begins.
                    battle.advanceTurn();
                    frameCount = 0;
                    MessageOverlay.advance();
                    enterState((byte) 4);
                }
                break;

        }
    }
}
