package com.client.siege;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public class StoryScene {

	private Hashtable cache = null;

	private int offsetX = 0;

	private int offsetY = 0;
	
	private int phase = 0;

	private int[] letterFrames;
	
	public StoryScene() {
		letterFrames = new int[6];
		letterFrames[0] = 0;
		letterFrames[1] = 1;
		letterFrames[2] = 2;
		letterFrames[3] = 3;
		letterFrames[4] = 4;
		letterFrames[5] = 5;
		new ViewLink(this);

		phase = 0;
		storyPage = 0;
		storyCt = 0;

		cache = new Hashtable(2);
	}

	/**
	 * A convenience method for drawing the story scene objects.
	 * @param g
	 *            The graphics object that is used to do the rendering.
	 */
	public final void paint(Graphics g) {
		unnamed.GraphicsUtil.drawRegion(g, unnamed.GraphicsUtil.getImage("/xingshi.png"), 0, 0, unnamed.ScreenInfo.WIDTH - 2, unnamed.ScreenInfo.HEIGHT - 2, 0, 1, 0, 0);

		unnamed.GraphicsUtil.drawRegion(g, unnamed.GraphicsUtil.getImage("/tmbg.png"), 0, 0, unnamed.ScreenInfo.WIDTH, 30, 0, 0, 100, 0);
		unnamed.GraphicsUtil.drawRegion(g, unnamed.GraphicsUtil.getImage("/tmbg.png"), 0, 0, unnamed.ScreenInfo.WIDTH, 30, 0, 0, 130, 0);
		unnamed.GraphicsUtil.drawRegion(g, unnamed.GraphicsUtil.getImage("/tmbg.png"), 0, 0, unnamed.ScreenInfo.WIDTH, 30, 0, 0, 160, 0);
		
		// finished lines of the story text
		unnamed.GraphicsUtil.drawRegion(g, unnamed.GraphicsUtil.getImage("/story0.png"), 0, 0, unnamed.ScreenInfo.WIDTH, storyPage * 13, 0, 0, 110, 0);

		// the line that is still being revealed
		if( 4 > storyPage) {
			unnamed.GraphicsUtil.drawRegion(g, unnamed.GraphicsUtil.getImage("/story0.png"), 0, storyPage * 13, storyCt, 13, 0, 0, 110 + storyPage * 13, 0);
		}
	}
	
	private int storyPage;
	private int storyCt;
	
	/**
	 * The update method used to update the game logic of the story scene.
	 */
	public final void update() {
		for(int i = 0;i < 6;i++) {
			// Each counter cycles through 0-7.
			letterFrames[i] = (letterFrames[i] == 7) ? 0 : (letterFrames[i] + 1);
		}

		switch (phase) {
			case 0:
			{
				// A full line rolls over to the next; after four lines the scene sets phase 100
				// and stops.
				if( storyCt >= unnamed.GraphicsUtil.getImage("/story0.png").getWidth()) {
					storyPage ++;
					
					storyCt = 0;
				}

				if( storyPage == 4) {
					phase = 100;
					
					return;
				}
				
				// The reveal grows 10 pixels per update and is capped at the image width, so the
				// last step may be shorter.
				storyCt += 10;
				if(storyCt > unnamed.GraphicsUtil.getImage("/story0.png").getWidth()) {
					storyCt = unnamed.GraphicsUtil.getImage("/story0.png").getWidth();
					
					return;
				}
				break;
			}
			// Phase 1 is never set in this class, so this branch only runs if phase is changed
			// elsewhere.
			case 1:
			{
				phase ++;
				break;
			}
		}
	}
	
	/**
	 * A convenience method for checking when the story scene playback is
	 * finished.
	 * @return True if the story scene playback is finished, otherwise false.
	 */
	public final boolean isFinished() {
		if(phase == 100) {
			return true;
		}

		return false;
	}

	/**
	 * A convenience method for doing any housekeeping when leaving the story
	 * scene.
	 */
	public final void dispose() {
		// dispose may run only once; a second call throws because cache is already null.
		cache.clear();
		cache = null;
	}

}
