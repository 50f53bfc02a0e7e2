package com.client.siege;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One overlay at a time is shown through instance; further messages wait in the shared queue, and
 * the entry at index 0 is the one made current next.
 */
public class MessageOverlay {

	// the current message; can be null
	private MessageEntry current = null;
	
	// message render
	private unnamed.TextPanel banner;

	// the overlay currently shown, null when there is none
	public static MessageOverlay instance = null;

	// queued messages
	private static Vector queue = new Vector(2);
	
	private MessageOverlay(final MessageEntry e) {
		// the given entry becomes the current one
		current = e;
		
		if (e.text != null) {
			banner = new unnamed.TextPanel();
			// The last argument and the box bounds are passed through unchanged; entries without
			// text get no banner, so banner can stay null.
			banner.setText(e.text, unnamed.GraphicsUtil.font, 30, 110, 200, 60, 1);
		}

		// Raised on every new overlay; only dismissCurrent lowers it, and advance leaves it set.
		unnamed.AppState.overlayActive = true;
	}

	// show a word image by its index
	public static void showWord(final int id, int loadingWord) {
		enqueue(String.valueOf(id), (byte) 5, null, null, loadingWord);
	}

	/**
	 * Queues a message. It becomes the current one at once when no overlay is
	 * shown. The <b>result</b> is not stored; the entry always gets a null result.
	 */
	private static void enqueue(final String text, final byte msgType, final BaseScreen onDismiss, final String result, int loadingWord) {
		// close the previous loading message if any
		MessageOverlay.advance();

		// The result argument is dropped here, so dismissCurrent on such an entry returns null.
		final MessageEntry m = new MessageEntry(text, msgType, onDismiss, null, loadingWord);
		queue.addElement(m);
		if(instance == null) {
			// A new overlay is only made when none is shown; otherwise the entry just waits in the
			// queue.
			instance = new MessageOverlay(m);
		}
	}

	/**
	 * Shows a loading message on the screen. It stays up until
	 * {@linkplain MessageOverlay#advance() the advance() method} is called.
	 */
	public static void showLoading() {
		// Repeated calls while a loading message is current add nothing, so one advance call
		// always clears it.
		if(instance == null || instance.current.type != 2) {
			enqueue(null, (byte) 2, null, null, -1);
		}
	}

	/**
	 * Removes the current loading message and the next queued one becomes
	 * current if any, otherwise this notification is removed from the display
	 */
	public static void advance() {
		// Only a loading entry (type 2) is removed here; any other current type is left for
		// handleKey to dismiss.
		if(instance != null && instance.current != null && instance.current.type == 2) {
			queue.removeElement(instance.current);
			instance.current = firstEntry();
			if (instance.current == null) {
				instance = null;
			}
		}
	}

	private static MessageEntry firstEntry() {
		if(queue.size() > 0) {
			// Taking the next queued entry raises the flag again even after dismissCurrent cleared
			// it.
			unnamed.AppState.overlayActive = true;
			return (MessageEntry) queue.elementAt(0);
		}
		return null;
	}

	protected final void paint(Graphics g) {
		g.setClip(0, 0, unnamed.ScreenInfo.WIDTH, unnamed.ScreenInfo.HEIGHT);
		if (current != null) {
			switch (current.type) {
				// loading
				case 2:
				{
					g.setColor(0);
					g.fillRect(0, 0, unnamed.ScreenInfo.WIDTH, unnamed.ScreenInfo.HEIGHT);

					g.setColor(0xCCCCCC);
					g.setFont(unnamed.GraphicsUtil.font);
					// The frame index flips between 0 and 1 every 100 ms, so the source x is 0 or
					// 46 in the 92-pixel-wide strip.
					unnamed.GraphicsUtil.drawRegion(g, unnamed.GraphicsUtil.getImage("/a_cdlcd.png"), 46 * (((System.currentTimeMillis() % 200) > 100) ? 1 : 0), 0, 46, 38, 0, unnamed.ScreenInfo.WIDTH >> 1, 200, 33);
					g.drawString("数据载入中...", 
							unnamed.ScreenInfo.WIDTH >> 1, 
							230, 
							33);
					break;
				}
				// word image
				case 5:
				{
					GameScreen.paintBackground(g);

					unnamed.GraphicsUtil.drawImage(g, unnamed.GraphicsUtil.getImage("/icontip.png"), 0, 120, 36);
					unnamed.GraphicsUtil.drawImage(g, unnamed.GraphicsUtil.getImage("/tip.png"), unnamed.ScreenInfo.WIDTH >> 1, 120, 17);
					// The image shows for 400 ms of every 600 ms, giving a blink.
					if ((System.currentTimeMillis() % 600) > 200) {
						unnamed.GraphicsUtil.drawImage(g, unnamed.GraphicsUtil.getImage("/5.png"), unnamed.ScreenInfo.WIDTH >> 1, 180, 17);
					}

					// Word entries carry their index as decimal text; a non-numeric text throws
					// NumberFormatException here.
					final int wordId = Integer.parseInt(current.text);
					// Each word is a 40-pixel row, so index 3 starts at y = 120.
					unnamed.GraphicsUtil.drawRegion(g, unnamed.GraphicsUtil.getImage("/word1.png"), 0, wordId  * 40, 208,
							40, 0, unnamed.ScreenInfo.WIDTH >> 1, 130, 17);
					break;
				}
			}
		}
	}

	/**
	 * Returns the dismissed entry's result, or null when the key does not dismiss anything;
	 * loading entries (type 2) ignore all keys.
	 */
	protected final String handleKey(final int keyCode) {
		if (current != null) {
			if(current.type == 4) {
				if (keyCode == 32768 || keyCode == 16384) {
					return dismissCurrent();
				} else if (keyCode == 65536) {
					return dismissCurrent();
				}
			} else if (current.type == 5 || current.type == 3 || current.type == 1) {
				if(keyCode == 32768 || keyCode == 16384 || keyCode == 32) {
					return dismissCurrent();
				}
			}
		}
		return null;
	}

	/**
	 * Must run only while current is non-null; the entry is removed before the next one at the
	 * head of the queue is taken.
	 */
	private String dismissCurrent() {
		final String result = current.result;

		queue.removeElement(current);
		unnamed.AppState.overlayActive = false;

		if(current.onDismiss != null) {
			// Releasing the stored screen also makes it the current screen again.
			current.onDismiss.releaseResources();
		}

		// load the next message and close this one
		current = firstEntry();
		if(current == null) {
			instance = null;
		}

		return result;
	}

	/**
	 * The type is not used: only a loading entry (type 2) counts.
	 */
	public final boolean isLoadingVisible(int type) {
		if(instance != null && current != null) {
			if(current.type == 2) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Drops the current entry and the queue, and the overlay with them, so the next message makes
	 * a new one.
	 */
	public final void clear() {
		if (current != null) {
			current.text = null;
			current.onDismiss = null;
			current = null;
		}
		queue.removeAllElements();
		instance = null;
	}

}
