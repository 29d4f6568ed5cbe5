/*
 * Plays missions from end to end through the keys: kills that count, a cleared final stage, the
 * results screen, the reward, a reopened side mission and the last mission's ending. Tests get a
 * head start by setting the progress just short of the count, then kill an enemy of the right type
 * by setting its HP to 0 and wait for the frame loop to free its slot. pastTheResults leaves the
 * results screen only after its timer has counted, and returns to the world map.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Fresh.class)
public class MissionTest {

	/**
	 * Returns the last active enemy of the type in the enemies array.
	 */
	private static Enemy ofType(int type) throws Exception {
		Enemy[] found = new Enemy[1];
		Game.until("an enemy of type " + type, () -> {
			for (Enemy e : GameCanvas.enemies)
				if (e.isActive() && e.type == type)
					found[0] = e;
			return found[0] != null;
		});
		return found[0];
	}

	private static void kill(Enemy e) throws Exception {
		e.setHp(0);
		Game.until("its death", () -> !e.isActive());
	}

	private static void pastTheResults() throws Exception {
		// FIRE is pressed only once the result timer reaches 10, after the results are counted.
		Game.until("the results counted", () -> (Integer) Game.get("resultTimer") >= 10);
		Game.press(Game.FIRE);
		Game.until("the world map", () -> Game.sub() == 1);
	}

	// mission 0 done in its first stage, the results counted, back on the world map
	private static void finishMissionZero() throws Exception {
		Game.stage();
		// Progress 7 plus one type-1 kill reaches mission 0's count of 8.
		GameCanvas.missionLog.progress = 7;
		kill(ofType(1));
		Game.until("the results", () -> Game.sub() == 6);
		pastTheResults();
	}

	@Test
	public void killsOfTheMissionsTypeCount() throws Exception {
		Game.stage();
		kill(ofType(0));
		assertEquals(0, GameCanvas.missionLog.progress);
		// A type-0 kill leaves the progress at 0, and a type-1 kill raises it to 1.
		kill(ofType(1));
		assertEquals(1, GameCanvas.missionLog.progress);
		Game.press(Game.OK);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		// The pause menu's second item opens the mission info; with 8 kills needed and 1 made, 7
		// remain.
		assertEquals(1, Game.get("menuState"));
		assertEquals(7, Mission.requiredCount(Mission.getCurrent()) - GameCanvas.missionLog.progress);
	}

	@Test
	public void clearingTheFinalStageCompletesAClearMission() throws Exception {
		Game.stage(9);
		Mission.setState(4, 1);
		Mission.setCurrent(4);
		Player2 p = GameCanvas.player;
		// Each poll kills every active enemy and holds right until mission 4 is done.
		Game.until("the stage clear", () -> {
			for (Enemy e : GameCanvas.enemies)
				if (e.isActive())
					e.setHp(0);
			Game.canvas.keyPressed(Game.RIGHT);
			return Mission.states[4] == 2;
		});
		Game.canvas.keyReleased(Game.RIGHT);
		assertEquals(1, GameCanvas.missionLog.progress);
		assertTrue(GameCanvas.cameraX + 240 >= MapRenderer.mapWidth());
		assertTrue(p.isActive());
	}

	@Test
	public void objectiveMetEndsTheFightIntoTheResults() throws Exception {
		Game.stage();
		Player2 p = GameCanvas.player;
		GameCanvas.missionLog.progress = 7;
		p.maxCombo = 4;
		kill(ofType(1));
		assertEquals(2, Mission.states[0]);
		int[][] gens = (int[][]) Game.get("generators");
		// Once the objective is met, every generator row has a negative first column, so no more
		// enemies come.
		for (int[] g : gens)
			assertTrue(g[0] < 0);
		Game.until("the rest falling", () -> {
			for (Enemy e : GameCanvas.enemies)
				if (e.isActive())
					return false;
			return true;
		});
		int gold = p.getScore();
		Game.until("the results", () -> Game.sub() == 6);
		String[] lines = (String[]) Game.get("resultLines");
		int hp = p.getHp();
		int total = (hp == p.getMaxHp() ? hp * 2 : hp) + 4 * 5;
		assertEquals(String.valueOf(total), lines[10]);
		assertEquals(gold + total, p.getScore());
		pastTheResults();
	}

	@Test
	public void rewardOnceThenCharlesGivesTheNext() throws Exception {
		finishMissionZero();
		Player2 p = GameCanvas.player;
		assertTrue(GameCanvas.missionComplete);
		assertEquals("\u91d1\u5e01", Mission.rewardName);
		assertEquals(500, Mission.rewardAmount);
		int gold = p.getScore();
		// FIRE clears the complete notice, with mission 0 recorded as last and mission 1 as next.
		Game.press(Game.FIRE);
		assertFalse(GameCanvas.missionComplete);
		assertEquals(0, Mission.getLast());
		assertEquals(1, Mission.getNext());
		// LEFT selects the camp node, and three FIRE presses walk there and enter it; the
		// unchanged gold shows that the reward is paid once.
		Game.press(Game.LEFT);
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		Game.until("the camp", Game::playing);
		Game.until("the walk in", () -> !p.autoWalk);
		assertEquals(gold, p.getScore());
		// Talking to Charles takes mission 1 (state 1) and records it as last.
		Game.talkToCharles();
		assertEquals(1, Mission.states[1]);
		assertEquals(1, Mission.getLast());
		Game.pageThrough();
		Game.leaveCamp();
		assertFalse(GameCanvas.missionComplete);
		assertEquals(gold, p.getScore());
	}

	@Test
	public void sideMissionReopensAndPlays() throws Exception {
		Game.camp();
		for (int m = 0; m < 3; m++)
			Mission.setState(m, 2);
		Mission.setNext(3);
		Mission.setLast(2);
		// With three missions finished, talking to Charles reopens mission 0 but not mission 1,
		// and leaving the camp takes it again as a side mission.
		GameCanvas.missionLog.finishCount = 3;
		Game.talkToCharles();
		assertEquals(0, Mission.states[0]);
		assertEquals(2, Mission.states[1]);
		Game.pageThrough();
		Game.leaveCamp();
		assertEquals(1, Mission.states[0]);
		assertArrayEquals(new int[] { 0 }, Mission.getSides());
		Game.press(Game.RIGHT);
		assertEquals(1, Game.get("selectedMission"));
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		Game.until("the side mission's stage", () -> Game.playing() && GameCanvas.currentStage == 1);
		GameCanvas.missionLog.progress = 7;
		kill(ofType(1));
		assertEquals(2, Mission.states[0]);
		Game.until("the results", () -> Game.sub() == 6);
		pastTheResults();
		assertTrue(GameCanvas.missionComplete);
		// Finishing the side mission adds a fourth finish but leaves the next main mission at 3.
		assertEquals(4, GameCanvas.missionLog.getFinishCount());
		assertEquals(3, Mission.getNext());
	}

	@Test
	public void lastMissionEndsTheGame() throws Exception {
		// Stage 20 with mission 9 current and last ends when a type-12 enemy dies; FIRE after the
		// results opens the ending in sub-state 3, whose text scrolls up until CANCEL goes to the
		// title.
		Game.stage(20);
		Mission.setState(9, 1);
		Mission.setCurrent(9);
		Mission.setLast(9);
		kill(ofType(12));
		assertEquals(2, Mission.states[9]);
		Game.until("the results", () -> Game.sub() == 6);
		Game.until("the results counted", () -> (Integer) Game.get("resultTimer") >= 10);
		Game.press(Game.FIRE);
		assertEquals(3, Game.sub());
		int y = (Integer) Game.get("endingY");
		Game.until("the text scrolling", () -> (Integer) Game.get("endingY") < y);
		Game.press(Game.CANCEL);
		Game.until("the title", () -> Game.state() == Game.TITLE);
	}
}
