/*
 * Drives the game for the tests: start launches the MIDlet headless and finds its canvas, and each
 * further helper builds on the one before it (title, camp, talkToCharles, leaveCamp, map, stage)
 * to reach a given point of play. Keys go straight to the canvas' keyPressed and keyReleased, and
 * the game's private fields are read and written by reflection. The frame loop runs on its own
 * thread, so waits are done by polling with until.
 */
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

// Starts the MIDlet in MicroEmulator, headless, and plays it through the canvas' keys.
final class Game {
	/**
	 * Key codes passed to the canvas: the arrows, fire and the two soft keys as this emulated
	 * device reports them.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, OK = -6, CANCEL = -7;
	/**
	 * Values of the private gameState field.
	 */
	static final int TITLE = 3, PLAY = 4, LOADING = 7, PAUSE = 8;
	static GameCanvas canvas;

	interface Check {
		boolean ok() throws Exception;
	}

	/**
	 * Polls every 20 ms for up to 20 seconds. The check runs before the deadline is tested, so a
	 * condition already true passes at once, and an exception from the check ends the wait.
	 */
	static void until(String what, Check check) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!check.ok()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/**
	 * Looks only at fields declared by the object's own class, not its superclasses.
	 */
	static Object of(Object o, String field) throws Exception {
		Field f = o.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return f.get(o);
	}

	// the colour at a point of a frame painted now
	static int pixel(int x, int y) throws Exception {
		// Paints a new frame into an offscreen image the size of the screen on the calling thread,
		// and masks off the alpha byte.
		javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(360, 640);
		canvas.paint(img.getGraphics());
		int[] rgb = new int[1];
		img.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	static Object get(String field) throws Exception {
		Field f = GameCanvas.class.getDeclaredField(field);
		f.setAccessible(true);
		return f.get(canvas);
	}

	static void set(String field, Object value) throws Exception {
		Field f = GameCanvas.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(canvas, value);
	}

	static int state() throws Exception {
		return (Integer) get("gameState");
	}

	static int sub() throws Exception {
		return (Integer) get("gameSub");
	}

	static Object call(String method) throws Exception {
		Method m = GameCanvas.class.getDeclaredMethod(method);
		m.setAccessible(true);
		return m.invoke(canvas);
	}

	static void frames(int n) throws Exception {
		// One frame is taken as 80 ms of sleep; nothing is synchronised with the frame loop.
		Thread.sleep(n * 80L);
	}

	// a press the frame loop sees, then the release
	static void press(int key) throws Exception {
		canvas.keyPressed(key);
		long end = System.currentTimeMillis() + 1000;
		// Waits up to one second for the frame loop to clear pressedKeys, so a quick release does
		// not come before the loop has seen the press.
		while ((Integer) get("pressedKeys") != 0 && System.currentTimeMillis() < end)
			Thread.sleep(10);
		canvas.keyReleased(key);
		frames(1);
	}

	static void hold(int key, Check until) throws Exception {
		canvas.keyPressed(key);
		// The key is released in finally so a timed-out wait does not leave it held down for later
		// steps.
		try {
			until("held key " + key, until);
		} finally {
			canvas.keyReleased(key);
		}
	}

	// the intro, skipped with the right soft key
	static void start() throws Exception {
		// Starts a resizable 360x640 device running FightMIDlet.
		Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "360", "640", "FightMIDlet" });
		until("the canvas", () -> Display.getDisplay(FightMIDlet.instance).getCurrent() instanceof GameCanvas);
		canvas = (GameCanvas) Display.getDisplay(FightMIDlet.instance).getCurrent();
		// The canvas' support flag is what this wait reads as the first paint.
		until("a paint", () -> (Boolean) get("support"));
	}

	static void title() throws Exception {
		start();
		press(CANCEL);
		until("the title", () -> state() == TITLE);
	}

	static boolean scrolling() throws Exception {
		return (Boolean) get("scrollingLeft") || (Boolean) get("scrollingRight");
	}

	// moves the title carousel to an item and chooses it
	static void choose(int item) throws Exception {
		until("the carousel", () -> !scrolling());
		// The cursor keeps counting past the seven carousel items, so its value modulo 7 is the
		// item shown.
		while ((Integer) get("cursor") % 7 != item) {
			press(item < 4 ? LEFT : RIGHT);
			until("the carousel", () -> !scrolling());
		}
		press(FIRE);
	}

	static boolean playing() throws Exception {
		// Counts as in play only in PLAY with sub-state 0, no fade-in running and loading
		// finished.
		return state() == PLAY && sub() == 0 && !(Boolean) get("fadeIn") && (Integer) get("loadProgress") == 0;
	}

	static void walkTo(int x) throws Exception {
		Player2 p = GameCanvas.player;
		// Stops within one WALK_STEP of the target, since the hero moves in steps and may never
		// land on x exactly.
		hold(p.x < x ? RIGHT : LEFT, () -> Math.abs(p.x - x) <= Player2.WALK_STEP);
		frames(1);
	}

	static void talkToCharles() throws Exception {
		walkTo(150);
		until("Charles", () -> GameCanvas.missionTalkReady);
		press(FIRE);
		until("his words", () -> GameCanvas.waitConfirm);
	}

	static void pageThrough() throws Exception {
		while (GameCanvas.waitConfirm)
			press(FIRE);
	}

	// the camp's right edge
	static void leaveCamp() throws Exception {
		// The key is pressed again on every poll until sub-state 1, the world map.
		until("the world map", () -> {
			canvas.keyPressed(RIGHT);
			return sub() == 1;
		});
		canvas.keyReleased(RIGHT);
	}

	// a new game, mission 0 taken, on the world map
	static void map() throws Exception {
		camp();
		talkToCharles();
		pageThrough();
		leaveCamp();
	}

	// mission 0 entered from the world map; its stages can be swapped for others first
	static void stage(int... stages) throws Exception {
		map();
		// Mission 0 plays the given stage list when Mission.stages[0] is replaced before it is
		// entered.
		if (stages.length > 0)
			Mission.stages[0] = stages;
		// RIGHT selects node 1, the first FIRE walks there, the second opens its info and the
		// third enters its first stage.
		press(RIGHT);
		press(FIRE);
		press(FIRE);
		press(FIRE);
		until("the stage", () -> playing() && GameCanvas.currentStage == Mission.stages[0][0]);
		until("the walk in", () -> !GameCanvas.player.autoWalk);
	}

	// a new game: the loading screen, the opening story paged through, the hero walking in
	static void camp() throws Exception {
		title();
		choose(0);
		until("the camp", Game::playing);
		until("the opening", () -> GameCanvas.waitConfirm);
		// Keeps paging while the opening lasts, waiting two frames after each page.
		while (GameCanvas.inOpening) {
			press(FIRE);
			frames(2);
		}
		until("the walk in", () -> !GameCanvas.player.autoWalk);
	}
}
