/*
 * Checks how a mission counts its progress and pays its reward by feeding events straight into the
 * mission log. paused enters the camp, opens the pause menu so the frame loop leaves the actors
 * alone, sets the stage to 1 and makes the given mission current and taken. The tests then send
 * EVENT_KILL and EVENT_FRAME by hand and read the progress and Mission.states, where 1 means taken
 * and 2 means done.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Fresh.class)
public class MissionRulesTest {

	// the camp with the pause menu up, so that the frame loop leaves the actors alone
	private static Mission paused(int mission) throws Exception {
		Game.camp();
		Game.press(Game.OK);
		// Stage 1 is set in place of the camp's stage 0 so that events count as they would in a
		// fight.
		GameCanvas.currentStage = 1;
		Mission.setCurrent(mission);
		Mission.setState(mission, 1);
		return GameCanvas.missionLog;
	}

	@Test
	public void killsCountTheirTypeUpToTheCount() throws Exception {
		Mission log = paused(0);
		// Mission 0 counts only kills of type 1, and a frame event alone adds nothing.
		log.update(Mission.EVENT_KILL, 0);
		log.update(Mission.EVENT_FRAME, -1);
		assertEquals(0, log.progress);
		// Seven kills leave it taken; the eighth finishes it, and a ninth leaves the progress at
		// 8.
		for (int i = 0; i < 7; i++)
			log.update(Mission.EVENT_KILL, 1);
		assertEquals(1, Mission.states[0]);
		log.update(Mission.EVENT_KILL, 1);
		assertEquals(2, Mission.states[0]);
		log.update(Mission.EVENT_KILL, 1);
		assertEquals(8, log.progress);
	}

	@Test
	public void holdingOutCountsFrames() throws Exception {
		Mission log = paused(3);
		// Mission 3 counts frames and ignores kills: 599 frames leave it taken, the 600th finishes
		// it, and the progress stops at 600.
		log.update(Mission.EVENT_KILL, 1);
		for (int i = 0; i < 599; i++)
			log.update(Mission.EVENT_FRAME, -1);
		assertEquals(599, log.progress);
		assertEquals(1, Mission.states[3]);
		log.update(Mission.EVENT_FRAME, -1);
		assertEquals(2, Mission.states[3]);
		log.update(Mission.EVENT_FRAME, -1);
		assertEquals(600, log.progress);
	}

	@Test
	public void clearingCountsOnlyTheFinalStageCleared() throws Exception {
		Mission log = paused(4);
		// The camera at the map's right end, with the 240-pixel view and scrolling locked, counts
		// as a clear only when the stage is final and the camera is not even 10 pixels short.
		GameCanvas.cameraX = MapRenderer.mapWidth() - 240;
		GameCanvas.scrollLocked = true;
		Mission.setFinalStage(false);
		log.update(Mission.EVENT_FRAME, -1);
		assertEquals(1, Mission.states[4]);
		Mission.setFinalStage(true);
		GameCanvas.cameraX -= 10;
		log.update(Mission.EVENT_FRAME, -1);
		assertEquals(1, Mission.states[4]);
		GameCanvas.cameraX += 10;
		log.update(Mission.EVENT_FRAME, -1);
		assertEquals(2, Mission.states[4]);
	}

	@Test
	public void rewardIsGivenOnce() throws Exception {
		Mission log = paused(2);
		log.begin(2, 0);
		Mission.setNext(2);
		Mission.setState(2, 2);
		int gold = GameCanvas.player.getScore();
		// Mission 2 done and set as next pays 1000 gold, counts one finish, moves next to 3 and
		// raises the complete flag; the second refresh pays nothing more.
		Mission.refresh();
		assertEquals(gold + 1000, GameCanvas.player.getScore());
		assertEquals(1, log.getFinishCount());
		assertEquals(3, Mission.getNext());
		assertTrue(GameCanvas.missionComplete);
		Mission.refresh();
		assertEquals(gold + 1000, GameCanvas.player.getScore());
		assertEquals(1, log.getFinishCount());
	}

	@Test
	public void sideMissionsReopenAtTheirPeriodOnly() throws Exception {
		Game.camp();
		for (int m = 0; m < 3; m++)
			Mission.setState(m, 2);
		Mission.setNext(3);
		// With two missions finished, talking to Charles reopens nothing; with four, mission 1
		// goes back to state 0 while mission 0 stays done.
		GameCanvas.missionLog.finishCount = 2;
		Game.talkToCharles();
		Game.pageThrough();
		assertEquals(2, Mission.states[0]);
		assertEquals(2, Mission.states[1]);
		GameCanvas.missionLog.finishCount = 4;
		Game.talkToCharles();
		Game.pageThrough();
		assertEquals(2, Mission.states[0]);
		assertEquals(0, Mission.states[1]);
		// The refresh takes the reopened mission again (state 1) and lists it as a side mission
		// without raising the complete flag.
		Mission.refresh();
		assertEquals(1, Mission.states[1]);
		assertEquals(1, Mission.getSides()[0]);
		assertFalse(GameCanvas.missionComplete);
	}
}
