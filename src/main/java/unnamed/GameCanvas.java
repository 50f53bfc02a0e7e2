package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import com.client.siege.BaseScreen;

/**
 * The game's full-screen canvas and frame loop. Each frame the keys pressed since the last one go
 * to the current screen, then the screen updates and is painted. Keys reach the screens as bit
 * codes: digit n is 1 << n, up 1024, down 2048, left 4096, right 8192, fire 16384, left soft
 * 32768, right soft 65536, '#' 524288.
 */
public class GameCanvas extends Canvas implements Runnable {

	private static BaseScreen screen;

	private final Vector keys = new Vector();

	private boolean paused;

	public GameCanvas(MIDlet midlet) {
		setFullScreenMode(true);
	}

	public static void setScreen(BaseScreen next) {
		screen = next;
	}

	/**
	 * Hiding the canvas also deactivates the current screen, and showing it reactivates it.
	 */
	public void setPaused(boolean pause) {
		paused = pause;
		if (screen != null) {
			screen.setActive(!pause);
		}
	}

	public void run() {
		while (true) {
			final long start = System.currentTimeMillis();
			if (!paused && screen != null) {
				// Keys are queued on the event thread and drained in order here, before the
				// update, so a key takes effect in the next frame.
				while (!keys.isEmpty()) {
					final int key = ((Integer) keys.elementAt(0)).intValue();
					keys.removeElementAt(0);
					screen.handleKey(key);
				}
				screen.update();
				repaint();
				serviceRepaints();
			}
			// Sleeps for the rest of the frame: an interval of 50 and a 30 ms frame sleep 20. The
			// sleep is at least 1 ms, even when late.
			final long wait = GameConfig.getInstance().getFrameInterval() - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(wait > 1 ? wait : 1);
			} catch (InterruptedException e) {
				// Interrupting the thread ends the loop.
				return;
			}
		}
	}

	protected void paint(Graphics g) {
		if (screen != null) {
			screen.paint(g);
		}
	}

	protected void showNotify() {
		setPaused(false);
	}

	protected void hideNotify() {
		setPaused(true);
	}

	protected void keyPressed(int keyCode) {
		final int key = toKey(keyCode);
		if (key != 0) {
			keys.addElement(new Integer(key));
		}
	}

	protected void keyRepeated(int keyCode) {
		if (GameConfig.getInstance().isKeyRepeat()) {
			keyPressed(keyCode);
		}
	}

	private int toKey(int keyCode) {
		// Relies on KEY_NUM0 to KEY_NUM9 being consecutive codes: digit 5 gives 32.
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			return 1 << (keyCode - KEY_NUM0);
		}
		if (keyCode == KEY_POUND) {
			return 524288;
		}
		// Soft keys are tested before game actions; with their codes unset, both stay 0.
		if (keyCode == Platform.leftSoftKey) {
			return 32768;
		}
		if (keyCode == Platform.rightSoftKey) {
			return 65536;
		}
		switch (getGameAction(keyCode)) {
		case UP:
			return 1024;
		case DOWN:
			return 2048;
		case LEFT:
			return 4096;
		case RIGHT:
			return 8192;
		case FIRE:
			return 16384;
		}
		return 0;
	}

}
