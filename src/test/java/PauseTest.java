/*
 * Checks the pause menu opened with the OK key: its items, the mission info, ending the task, and
 * the pause when the canvas is hidden. item moves the cursor down to an entry and chooses it, and
 * the tests read menuState, cursor and the music players by reflection to see where each press
 * leads.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Fresh.class)
public class PauseTest {

	/**
	 * Moves down only, so it expects the cursor at or above the entry.
	 */
	private static void item(int i) throws Exception {
		while ((Integer) Game.get("cursor") < i)
			Game.press(Game.DOWN);
		Game.press(Game.FIRE);
	}

	@Test
	public void pauseMenuItems() throws Exception {
		Game.camp();
		Game.press(Game.OK);
		assertEquals(2, Game.sub());
		assertEquals(0, Game.get("menuState"));
		// Item 1 is the mission info, with no task icon before a mission is taken; item 2 is the
		// help, which DOWN scrolls; item 3 is the settings, where DOWN turns the music setting to
		// 1.
		item(1);
		assertEquals(1, Game.get("menuState"));
		assertNull(Game.get("taskIcon"));
		Game.press(Game.CANCEL);
		item(2);
		assertEquals(4, Game.get("menuState"));
		Game.press(Game.DOWN);
		assertEquals(1, Game.get("helpTop"));
		Game.press(Game.CANCEL);
		item(3);
		assertEquals(3, Game.get("menuState"));
		Game.press(Game.DOWN);
		assertEquals(1, GameCanvas.musicOn);
		Game.press(Game.CANCEL);
		// CANCEL leaves the cursor on item 3, so three UP presses reach the first item, which
		// resumes play.
		Game.press(Game.UP);
		Game.press(Game.UP);
		Game.press(Game.UP);
		Game.press(Game.FIRE);
		assertEquals(0, Game.sub());
	}

	@Test
	public void missionInfoShowsWhatIsLeft() throws Exception {
		Game.camp();
		Game.talkToCharles();
		Game.pageThrough();
		GameCanvas.missionLog.progress = 3;
		Game.press(Game.OK);
		item(1);
		assertNotNull(Game.get("taskIcon"));
		// Mission 0 needs 8 kills, so with progress 3, five remain.
		assertEquals(5, Mission.requiredCount(Mission.getNext()) - GameCanvas.missionLog.progress);
	}

	@Test
	public void endTaskGoesToTheTitle() throws Exception {
		Game.camp();
		GameCanvas.missionLog.begin(0, 2);
		Game.press(Game.OK);
		// Item 4 asks to confirm ending the task: DOWN and FIRE decline and return to the menu,
		// while UP and FIRE accept, go to the title and clear the mission log to -1 with no
		// progress.
		item(4);
		assertEquals(6, Game.get("menuState"));
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		assertEquals(0, Game.get("menuState"));
		item(4);
		Game.press(Game.UP);
		Game.press(Game.FIRE);
		Game.until("the title", () -> Game.state() == Game.TITLE);
		assertEquals(-1, GameCanvas.missionLog.mission);
		assertEquals(0, GameCanvas.missionLog.progress);
	}

	@Test
	public void hidingPausesAndStopsTheMusic() throws Exception {
		Game.camp();
		Player music = ((Player[]) Game.get("musicPlayers"))[0];
		Game.press(Game.OK);
		item(3);
		// UP in the settings turns the music on, and two CANCEL presses close the settings and the
		// pause menu.
		Game.press(Game.UP);
		assertEquals(Player.STARTED, music.getState());
		Game.press(Game.CANCEL);
		Game.press(Game.CANCEL);
		Display display = Display.getDisplay(FightMIDlet.instance);
		// Showing another screen hides the canvas, which must pause the game and stop the music;
		// once the canvas is back, CANCEL resumes play and restarts the music.
		display.setCurrent(new Form("other"));
		Game.until("the pause", () -> Game.state() == Game.PAUSE);
		assertTrue(Player.STARTED != music.getState());
		display.setCurrent(Game.canvas);
		Game.until("the canvas back", () -> Game.canvas.isShown());
		Game.press(Game.CANCEL);
		assertEquals(Game.PLAY, Game.state());
		assertEquals(0, Game.sub());
		assertEquals(Player.STARTED, music.getState());
	}
}
