package com.client.siege;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts GameMidlet in MicroEmulator (no window, record stores in memory) once per
 * test JVM, presses the phone's keys and reads the game's state. It waits for the game's frame
 * loop, never for a fixed time, so that a busy machine only makes the tests slower.
 */
final class Phone {

	/**
	 * Display key codes sent through MicroEmulator; the screens' own handleKey codes differ.
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, ENTER = -5;

	private static boolean started;

	/** GameCanvas's key queue, counting the keys the frame loop has taken from it. */
	private static final class Keys extends Vector {
		int taken;

		/**
		 * Only this method counts; a key taken by any other Vector method would leave press
		 * waiting until its timeout.
		 */
		public synchronized void removeElementAt(int index) {
			super.removeElementAt(index);
			taken++;
		}
	}

	private static Keys keys;

	private static Thread loop;

	static synchronized void start() {
		// Started once per JVM; later calls only wait for the canvas, so game state carries over
		// between tests.
		if (!started) {
			started = true;
			Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "240", "320",
					GameMidlet.class.getName() });
		}
		until("the canvas is shown", new Check() {
			public boolean ok() {
				return display() != null && display().getCurrent() instanceof Canvas;
			}
		});
		// Swapped once for the counting queue; the old queue is no longer referenced, so keys left
		// in it are never handled.
		if (keys == null) {
			keys = new Keys();
			try {
				final Field f = unnamed.GameCanvas.class.getDeclaredField("keys");
				f.setAccessible(true);
				f.set(display().getCurrent(), keys);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts the game and answers its prompts (sound off) up to the main menu. */
	static MenuScreen toMenu() {
		start();
		final MenuScreen menu = (MenuScreen) screen();
		until("the sound prompt or the menu", new Check() {
			public boolean ok() {
				return number(menu, "state") == 12 || number(menu, "state") == 1;
			}
		});
		// At the sound prompt, state 12, RIGHT_SOFT turns sound off and ENTER passes the cover.
		if (number(menu, "state") == 12) {
			press(RIGHT_SOFT);
			press(ENTER);
		}
		return menu;
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/**
	 * A key pressed and released on the phone; returns once the frame that handled it is over, or
	 * once the MIDlet has ended (its last frame then never ends: the phone no longer paints).
	 */
	static void press(int keyCode) {
		// The count is read before pressing, so a key the loop takes at once still registers.
		final int before = taken();
		display().keyPressed(keyCode);
		display().keyReleased(keyCode);
		until("the key is handled", new Check() {
			public boolean ok() {
				// A taken key alone is not enough; the frame that took it must also be over, which
				// shows as the loop sleeping.
				return taken() > before && (loopSleeps() || !(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet));
			}
		});
	}

	private static int taken() {
		synchronized (keys) {
			return keys.taken;
		}
	}

	/** True while the frame loop sleeps between frames, so that no frame is running. */
	private static boolean loopSleeps() {
		// Finds the loop thread once, by a GameCanvas.run frame anywhere on its stack, and keeps
		// it.
		for (Iterator i = Thread.getAllStackTraces().keySet().iterator(); loop == null && i.hasNext();) {
			final Thread thread = (Thread) i.next();
			final StackTraceElement[] stack = thread.getStackTrace();
			for (int at = 0; at < stack.length; at++) {
				if (isLoop(stack[at])) {
					loop = thread;
				}
			}
		}
		if (loop == null) {
			return false;
		}
		final StackTraceElement[] stack = loop.getStackTrace();
		int top = 0;
		// Sleeping means the top frames are Thread's own and the first frame below them is
		// GameCanvas.run itself, not something it called.
		while (top < stack.length && stack[top].getClassName().equals(Thread.class.getName())) {
			top++;
		}
		return top > 0 && top < stack.length && isLoop(stack[top]);
	}

	private static boolean isLoop(StackTraceElement frame) {
		return frame.getClassName().equals(unnamed.GameCanvas.class.getName()) && frame.getMethodName().equals("run");
	}

	static BaseScreen screen() {
		// screen is a static field of GameCanvas, hence the null owner.
		return (BaseScreen) get(null, unnamed.GameCanvas.class, "screen");
	}

	/** Stops the frame loop, so that a test can run the current screen frame by frame. */
	static void hold() {
		((unnamed.GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent()).setPaused(true);
		// A frame already running finishes first; waiting for the loop to sleep keeps test frames
		// from overlapping it.
		until("the frame loop has stopped", new Check() {
			public boolean ok() {
				return loopSleeps();
			}
		});
	}

	/** While held: a key reaches the current screen, then one frame runs, as in the frame loop. */
	static void key(int code) {
		screen().handleKey(code);
		frames(1);
	}

	/** Runs frames of the current screen in the test's thread: an update, then a paint. */
	static void frames(int count) {
		for (int i = 0; i < count; i++) {
			screen().update();
			// One 240x320 off-screen image, the size the emulator was started with, is reused for
			// every paint.
			if (frame == null) {
				frame = Image.createImage(240, 320);
			}
			screen().paint(frame.getGraphics());
		}
	}

	private static Image frame;

	static Object get(Object owner, String field) {
		// Reads only fields declared by the owner's own class, not inherited ones.
		return get(owner, owner.getClass(), field);
	}

	static int number(Object owner, String field) {
		return ((Number) get(owner, field)).intValue();
	}

	static Object get(Object owner, Class type, String field) {
		try {
			final Field f = type.getDeclaredField(field);
			f.setAccessible(true);
			return f.get(owner);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	interface Check {
		boolean ok();
	}

	static void until(String what, Check check) {
		// Gives up after 15 seconds, polling every 50 ms, so a slow machine only delays the test.
		final long end = System.currentTimeMillis() + 15000;
		while (!check.ok()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting until " + what);
			}
			pause(50);
		}
	}

	/** Waits, with the frame loop running, until the battle screen has built its battle. */
	static void untilBuilt(final BattleScreen battle) {
		until("the battle is built", new Check() {
			public boolean ok() {
				return get(battle, "battle") != null && number(battle, "state") != 15;
			}
		});
	}

	static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

}
