/*
 * Checks the start-up intro and each entry of the title menu by driving the MIDlet through Game
 * helpers: start or title to reach a screen, choose and press to act, and until and frames to let
 * time pass. Results are read by field name through Game.get and from screenState, where 0 is the
 * menu and choices 2 to 6 lead to 3, 4, 5, 90 and 91.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Fresh.class)
public class TitleTest {

	@Test
	public void introPlaysIntoTheTitle() throws Exception {
		Game.start();
		// State -1 holds while the intro plays, before the title.
		assertEquals(-1, Game.state());
		Game.until("the cover scrolling up", () -> (Integer) Game.get("introY") < 0);
		Game.until("the title", () -> Game.state() == Game.TITLE);
		assertNotNull(Game.get("titleImage"));
	}

	@Test
	public void rightSoftKeySkipsTheIntro() throws Exception {
		Game.start();
		Game.press(Game.CANCEL);
		Game.until("the title", () -> Game.state() == Game.TITLE);
		// Skipping with CANCEL leaves the cover at introY 0, not scrolled.
		assertEquals(0, Game.get("introY"));
	}

	@Test
	public void carouselWrapsBothWays() throws Exception {
		Game.title();
		Game.press(Game.RIGHT);
		// From the starting cursor, RIGHT gives 6, LEFT then gives 7 and a further LEFT gives 1.
		assertEquals(6, Game.get("cursor"));
		// Each press is followed by a wait until the carousel stops scrolling, so the next press
		// acts on a settled menu.
		Game.until("the carousel", () -> !Game.scrolling());
		Game.press(Game.LEFT);
		Game.until("the carousel", () -> !Game.scrolling());
		assertEquals(7, Game.get("cursor"));
		Game.press(Game.LEFT);
		assertEquals(1, Game.get("cursor"));
	}

	@Test
	public void settingsSwitchTheMusic() throws Exception {
		Game.title();
		Game.choose(2);
		assertEquals(3, Game.get("screenState"));
		Player music = ((Player[]) Game.get("musicPlayers"))[0];
		Game.press(Game.RIGHT);
		assertEquals(1, GameCanvas.musicOn);
		Game.press(Game.LEFT);
		assertEquals(0, GameCanvas.musicOn);
		// With musicOn at 0 the first music player is started, and switching to 1 stops it.
		assertEquals(Player.STARTED, music.getState());
		Game.press(Game.RIGHT);
		assertTrue(Player.STARTED != music.getState());
		Game.press(Game.CANCEL);
		assertEquals(0, Game.get("screenState"));
	}

	@Test
	public void helpPagesUpAndDown() throws Exception {
		Game.title();
		Game.choose(3);
		assertEquals(4, Game.get("screenState"));
		Game.press(Game.DOWN);
		assertEquals(1, Game.get("helpTop"));
		Game.press(Game.DOWN);
		// A second DOWN keeps helpTop at 1, so the help text scrolls no lower than 1, and UP
		// returns it to 0.
		assertEquals(1, Game.get("helpTop"));
		Game.press(Game.UP);
		assertEquals(0, Game.get("helpTop"));
		Game.press(Game.CANCEL);
		assertEquals(0, Game.get("screenState"));
	}

	@Test
	public void aboutShowsItsText() throws Exception {
		Game.title();
		Game.choose(4);
		assertEquals(5, Game.get("screenState"));
		assertTrue(((String[]) Game.get("aboutLines")).length > 0);
		Game.press(Game.CANCEL);
		assertEquals(0, Game.get("screenState"));
	}

	@Test
	public void moreGamesHandsTheUrlToTheHost() throws Exception {
		Game.title();
		Game.choose(5);
		assertEquals(90, Game.get("screenState"));
		Game.press(Game.CANCEL);
		assertEquals(0, Game.get("screenState"));
		Game.choose(5);
		Game.press(Game.FIRE);
		// Confirming with FIRE ends the game, seen when the current MIDlet is no longer
		// FightMIDlet.instance.
		Game.until("the game ending", () -> org.microemu.MIDletBridge.getCurrentMIDlet() != FightMIDlet.instance);
	}

	@Test
	public void exitAsksThenEnds() throws Exception {
		Game.title();
		Game.choose(6);
		assertEquals(91, Game.get("screenState"));
		Game.press(Game.CANCEL);
		assertEquals(0, Game.get("screenState"));
		Game.choose(6);
		Game.press(Game.OK);
		// OK only marks the exit as confirmed, and the following CANCEL destroys the MIDlet.
		assertTrue((Boolean) Game.get("exitConfirmed"));
		Game.press(Game.CANCEL);
		Game.until("the MIDlet destroyed", () -> org.microemu.MIDletBridge.getCurrentMIDlet() != FightMIDlet.instance);
	}

	@Test
	public void continueWithoutSaveStaysOnTitle() throws Exception {
		Game.title();
		Game.choose(1);
		Game.frames(3);
		// With no saved records found, Continue leaves the game on the title screen.
		assertFalse((Boolean) Game.get("recordsFound"));
		assertEquals(Game.TITLE, Game.state());
	}
}
