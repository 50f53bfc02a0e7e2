/*
 * A screen with three modes, kept in a static field: 0 is an item grid with a primary and a
 * secondary tab, and 1 and 2 are scrollable text pages. Each enter method records the screen to
 * return to, sets the mode and calls releaseResources to make this screen current. In mode 0,
 * enterMain raises a loading overlay when no item list exists, and update waits 16 ticks, builds
 * the BattleModel, selects the first primary item and advances the overlay. handleKey moves a
 * row/col cursor over the grid, and code 65536 goes back to the recorded screen.
 */
package com.client.siege;

import javax.microedition.lcdui.Graphics;

public class GameScreen extends BaseScreen {
	
	/**
	 * Made current again by key 65536 in any mode; every enter method overwrites it.
	 */
	private BaseScreen previousScreen = null;
	
	/**
	 * Static, so the mode is shared by every instance.
	 */
	private static int mode = 0;
	
	/**
	 * col is -1 while focus is on the tab selector rather than a grid cell; tab 0 has 5 columns,
	 * tab 1 has 3, and rows run 0 to 3.
	 */
	private int row =0, col=1, tab=0;
	
	/**
	 * Stays null until update finishes loading, and is dropped again on return, so the next
	 * enterMain shows loading once more.
	 */
	private BattleModel itemList = null;
	private int loadTicks = 0;
	private unnamed.TextPanel textBox = null;
	private unnamed.PrimaryItem leftItem = null;
	private unnamed.SecondaryItem rightItem = null;
	
	public final void enterMain(BaseScreen fromScreen) {
		previousScreen = fromScreen;

		mode = 0;
		loadTicks = 0;
		// With a list kept from before, no loading overlay is raised and the grid is painted at
		// once.
		if(itemList == null) {
			MessageOverlay.showLoading();
		}
		releaseResources();
	}
	
	public final void enterHelp(BaseScreen fromScreen) {
		previousScreen = fromScreen;

		mode = 1;
		// Help and about share one lazily created panel; the text is replaced and scrolled to the
		// top on each entry.
		if(textBox == null) {
			textBox = new unnamed.TextPanel();
		}
		textBox.setText("2或向上键：向上\n8或向下键：向下\n6或右键:向右\n4或左键:向左\n5或中键:确定\n左软键：查看/确定\n右软键：返回/系统\n#键：重新选择道具", unnamed.GraphicsUtil.font, 50, 70, unnamed.ScreenInfo.WIDTH - 100, unnamed.ScreenInfo.HEIGHT - 100, 0);
		textBox.scrollTo(0);
		releaseResources();
	}
	
	public final void enterAbout(BaseScreen fromScreen) {
		previousScreen = fromScreen;

		mode = 2;
		if(textBox == null) {
			textBox = new unnamed.TextPanel();
		}
		textBox.setText("发行商：示例发行商\n客服电话：000-00000000", unnamed.GraphicsUtil.font, 50, 70, unnamed.ScreenInfo.WIDTH - 100, unnamed.ScreenInfo.HEIGHT - 100, 0);
		textBox.scrollTo(0);
		releaseResources();
	}
	
	public final void paint(Graphics g) {
		switch(mode) {
		case 0:{
			// Nothing of the grid is drawn before the list exists; only the loading overlay below
			// appears.
			if (itemList != null) {
				unnamed.GraphicsUtil.drawImage(g, unnamed.GraphicsUtil.getImage("/i_brief.png"), unnamed.ScreenInfo.WIDTH - 1, unnamed.ScreenInfo.HEIGHT - 20, 40);
				if(tab == 0) {
					BattleModel.paintPrimaryItem(g, 40, 25, leftItem);
					// Cell index is row * 5 + col, for example row 2, col 3 gives 13; -1 means no
					// cell is highlighted.
					itemList.paintPrimaryGrid(g, 40+10, 95+22,(col == -1? -1:(row * 5 + col)));
				}else {
					BattleModel.paintSecondaryItem(g, 37, 25, rightItem);
					// Three columns here: row 1, col 2 gives index 5.
					itemList.paintSecondaryGrid(g, 37+11, 95+22, col == -1 ? -1 : row * 3 + col);
				}

				// Source x 17 marks the tab selector as focused, source y tab * 33 picks the tab's
				// strip.
				unnamed.GraphicsUtil.drawRegion(g, unnamed.GraphicsUtil.getImage("/ill.png"), (col == -1 ? 17 : 0), tab * 33, 17, 33, 0, 9, tab == 0 ? 32 : 81, 20);
				paintBottomBar(g, -1, 2);
			}
		}break;
		case 1:{
			paintTitle(g, 1);
			paintBottomBar(g, -1, 2);
			textBox.paint(g);
			if (textBox.canScrollDown()) {
				unnamed.GraphicsUtil.drawImage(g, unnamed.GraphicsUtil.getImage("/xx.png"), (screenWidth >> 1) - 10, screenHeight - 2, 33);
			}
			if (textBox.canScrollUp()) {
				unnamed.GraphicsUtil.drawImage(g, unnamed.GraphicsUtil.getImage("/ss.png"), (screenWidth >> 1) + 10, screenHeight - 2, 33);
			}
		}break;
		case 2:{
			paintTitle(g, 2);
			paintBottomBar(g, -1, 2);
			textBox.paint(g);
			if (textBox.canScrollDown()) {
				unnamed.GraphicsUtil.drawImage(g, unnamed.GraphicsUtil.getImage("/xx.png"), (screenWidth >> 1) - 10, screenHeight - 2, 33);
			}
			if (textBox.canScrollUp()) {
				unnamed.GraphicsUtil.drawImage(g, unnamed.GraphicsUtil.getImage("/ss.png"), (screenWidth >> 1) + 10, screenHeight - 2, 33);
			}
		}break;
		}

		// Drawn last so the loading screen covers everything beneath it.
		if(MessageOverlay.instance != null && MessageOverlay.instance.isLoadingVisible(2)) {
			MessageOverlay.instance.paint(g);
		}
	}

	/**
	 * left and right pick a 14-pixel row of the word image, so right = 2 reads rows 28 to 41; a
	 * negative value skips that side.
	 */
	public static void paintBottomBar(Graphics g, int left, int right) {
		g.setColor(0xD3F7C8);

		g.fillRect(1, unnamed.ScreenInfo.HEIGHT - 20, unnamed.ScreenInfo.WIDTH - 2, 19);

		if(left >= 0) {
			unnamed.GraphicsUtil.drawImage(g, unnamed.GraphicsUtil.getImage("/bnbg1.png"), 1,  unnamed.ScreenInfo.HEIGHT - 1, 36);
			unnamed.GraphicsUtil.drawRegion(g, unnamed.GraphicsUtil.getImage("/word.png"), 0, left * 14, 26, 14,
					0, 10, unnamed.ScreenInfo.HEIGHT - 3, 36);
		}
		if(right >= 0) {
			unnamed.GraphicsUtil.drawImage(g, unnamed.GraphicsUtil.getImage("/bnbg.png"), unnamed.ScreenInfo.WIDTH - 1,  unnamed.ScreenInfo.HEIGHT - 1, 40);
			unnamed.GraphicsUtil.drawRegion(g, unnamed.GraphicsUtil.getImage("/word.png"), 0, right * 14, 26, 14,
					0, unnamed.ScreenInfo.WIDTH - 10, unnamed.ScreenInfo.HEIGHT - 3, 40);
		}
	}

	public static void paintTitle(Graphics g, int index) {
		unnamed.GraphicsUtil.drawImage(g, unnamed.GraphicsUtil.getImage("/system.png"), 1, 1, 0);
		unnamed.GraphicsUtil.drawRegion(g, unnamed.GraphicsUtil.getImage("/title.png"), 0, index * 19, 47, 19,
				0, unnamed.ScreenInfo.WIDTH >> 1, 10, 17);
	}

	public static void paintBackground(Graphics g) {
		// Tiles the background image every 36 pixels down the full height.
		for (int i = 0; i < unnamed.ScreenInfo.HEIGHT; i += 36) {
			unnamed.GraphicsUtil.drawImage(g, unnamed.GraphicsUtil.getImage("/tmbg.png"), 0, i, 0);
		}
	}
	
	public final void handleKey(int keyCode) {
		switch(mode) {

		case 0:
		{
			// While any overlay is up, the grid ignores keys.
			if (MessageOverlay.instance != null) {
				return;
			}
			// Compared after the move so an item is fetched only when the cursor actually changed.
			int previousIndex = row * 5 + col;
			
			if(keyCode == 2048 || keyCode == 256) {
				// with no column selected, up and down switch the tab
				if (col == -1) {
					tab = tab == 1 ? 0 : 1;
					if (tab == 0){
						leftItem = itemList.getPrimaryItem(0);
					} else if(tab == 1) {
						rightItem = itemList.getSecondaryItem(0);
					}
				} else {
					// Row wraps from 3 back to 0.
					row = row == 3 ? 0 : row + 1;
				}
			}else if(keyCode == 1024 || keyCode == 4) {
				if (col == -1) {
					tab = tab == 1 ? 0 : 1;
					if (tab == 0){
						leftItem = itemList.getPrimaryItem(0);
					} else if(tab == 1) {
						rightItem = itemList.getSecondaryItem(0);
					}
				} else {
					// Row wraps from 0 up to 3.
					row = row == 0 ? 3 : row - 1;
				}
			}else if(keyCode == 8192 || keyCode == 64) {
				// Columns wrap after 4 on tab 0 and after 2 on tab 1; from the tab selector this
				// key enters the grid at row 0, col 0.
				if (col != -1) 
				{
					if(tab == 0) {
						col = col == 4 ? 0 : col + 1;
					}else if(tab == 1) {
						col = col == 2 ? 0 : col + 1;
					}
				}else {
					col = 0;
					row = 0;
				}
			}else if(keyCode == 4096 || keyCode == 16) {
				// Leaving column 0 moves focus to the tab selector and reloads the tab's first
				// item.
				if (col == 0) {
					row = tab;
					if (tab == 0){
						leftItem = itemList.getPrimaryItem(0);
					} else if(tab == 1) {
						rightItem = itemList.getSecondaryItem(0);
					}
					col = -1;
				}else if (col > 0) {
					col--;
				}
			}

			// Example: tab 1, row 1, col 2 fetches secondary item 5.
			if (col != -1) {
				if (previousIndex != (row * 5 + col)) {
					if (tab == 0){
						leftItem = itemList.getPrimaryItem(row * 5  + col);
					}else {
						rightItem = itemList.getSecondaryItem(row * 3  + col);
					}
				}
			}

			// releaseResources on the recorded screen makes it current; dropping the list frees it
			// for collection.
			if (keyCode == 65536) {
				previousScreen.releaseResources();
				itemList = null;
				System.gc();
			}

		}break;

		case 1:
		case 2:
			// Masks 1028 = 1024 | 4 and 2304 = 2048 | 256 test the same codes that move the row in
			// mode 0.
			if(hasFlag(keyCode, 1028)) {
				textBox.scrollUp();
			} else
			if(hasFlag(keyCode, 2304)) {
				textBox.scrollDown();
			} else
			if (keyCode == 65536) {
				previousScreen.releaseResources();
			}
			break;
		}
	}
	
	public final void update() {
		switch(mode) {
		
		case 0:
			// Loading progresses only while a loading entry is the current overlay.
			if(MessageOverlay.instance != null && MessageOverlay.instance.isLoadingVisible(2)) {
				// Post-increment compares the old value, so this fires on the 16th call and then
				// restarts the count.
				if(loadTicks++ == 15) {
					col = 0;
					row = 0;
					tab = 0;

					itemList = new BattleModel();
					leftItem = itemList.getPrimaryItem(0);

					loadTicks = 0;
					// Removes the loading entry so the grid and key handling take over.
					MessageOverlay.advance();
				}
			}
			break;
		
		}
	}

}
