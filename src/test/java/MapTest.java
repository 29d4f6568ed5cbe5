/*
 * Checks the world map that Game.map reaches after mission 0 is taken and the camp is left: saving
 * on the way out, moving between nodes, entering a mission stage, going back to the camp or the
 * title, Continue and the save file. Each test drives the canvas by keys, then reads the map's
 * private fields by reflection or calls its private methods directly. The menuItems vector holds
 * the node numbers reachable from the current node, with that node first.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Fresh.class)
public class MapTest {

	private static Vector items() throws Exception {
		return (Vector) Game.get("menuItems");
	}

	@Test
	public void campEdgeOpensTheMapAndSaves() throws Exception {
		Game.map();
		int[] flags = (int[]) Game.get("missionFlags");
		// Leaving the camp with mission 0 taken must have set flags 0 and 1 but not 2, and leave
		// two nodes to choose: the camp and mission 0.
		assertTrue(flags[0] != 0 && flags[1] != 0 && flags[2] == 0);
		assertEquals(2, items().size());
		assertEquals(0, Mission.getLast());
		assertEquals(0, Game.get("selectedMission"));
		// Leaving the camp writes one record to the "3win" record store.
		RecordStore rs = RecordStore.openRecordStore("3win", false);
		assertEquals(1, rs.getNumRecords());
		rs.closeRecordStore();
	}

	@Test
	public void arrowsChooseAndFireWalks() throws Exception {
		Game.map();
		Game.press(Game.RIGHT);
		assertEquals(1, Game.get("selectedMission"));
		// With two nodes, a second RIGHT wraps back to node 0, and UP also moves to node 1.
		Game.press(Game.RIGHT);
		assertEquals(0, Game.get("selectedMission"));
		Game.press(Game.UP);
		assertEquals(1, Game.get("selectedMission"));
		// FIRE walks to the selected node, which becomes current and heads the item list without
		// opening its info.
		Game.press(Game.FIRE);
		assertEquals(1, Game.get("currentMission"));
		assertEquals("1", items().elementAt(0));
		assertFalse((Boolean) Game.get("showMissionInfo"));
	}

	@Test
	public void missionNodeEntersItsFirstStage() throws Exception {
		Game.map();
		Game.press(Game.RIGHT);
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		assertTrue((Boolean) Game.get("showMissionInfo"));
		Game.press(Game.FIRE);
		Game.until("the loading screen", () -> Game.state() == Game.LOADING);
		assertEquals(1, GameCanvas.currentStage);
		Game.until("the stage", Game::playing);
		assertEquals(0, Mission.getCurrent());
		// Mission 0's first stage is stage 1, and its map is 1536 pixels wide.
		assertEquals(1536, MapRenderer.mapWidth());
	}

	@Test
	public void campNodeGoesBackAndCancelAsksForTheTitle() throws Exception {
		Game.map();
		// FIRE on the current node, the camp, opens its info; CANCEL closes it, and a second
		// CANCEL opens the mission dialog.
		Game.press(Game.FIRE);
		assertTrue((Boolean) Game.get("showMissionInfo"));
		Game.press(Game.CANCEL);
		assertFalse((Boolean) Game.get("showMissionInfo"));
		Game.press(Game.CANCEL);
		assertTrue((Boolean) Game.get("showMissionDialog"));
		Game.press(Game.CANCEL);
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		Game.until("the camp", Game::playing);
		assertEquals(0, GameCanvas.currentStage);
		Game.leaveCamp();
		// From the map, CANCEL and then FIRE go to the title.
		Game.press(Game.CANCEL);
		Game.press(Game.FIRE);
		Game.until("the title", () -> Game.state() == Game.TITLE);
	}

	@Test
	public void continueRestoresTheSave() throws Exception {
		Game.camp();
		Game.talkToCharles();
		Game.pageThrough();
		Player2 p = GameCanvas.player;
		// With 2500 gold the hero talks to the shopkeeper and buys the item to the right. The
		// values expected after Continue (1700 gold, 10 defense, 110 HP) are what leaving the camp
		// saved after that 800-gold purchase.
		p.setScore(2500);
		Mission.setNext(1);
		Game.walkTo(300);
		Game.until("the shopkeeper", () -> GameCanvas.shopTalkReady);
		Game.press(Game.FIRE);
		Game.press(Game.RIGHT);
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		Game.press(Game.CANCEL);
		p.setRage(40);
		Game.leaveCamp();
		Game.press(Game.CANCEL);
		Game.press(Game.FIRE);
		Game.until("the title", () -> Game.state() == Game.TITLE);
		// The state is changed after the save so that Continue has to bring back each value: gold,
		// defense, the owned item, mission 0's state and the 3 lives.
		Game.set("currentMission", 3);
		int[][] owned = (int[][]) Game.get("shopOwned");
		p.setScore(0);
		p.setDefense(0);
		owned[1][0] = -1;
		Mission.setState(0, 0);
		GameCanvas.lives = 1;
		Game.choose(1);
		Game.until("the world map", () -> Game.sub() == 1 && Game.state() == Game.PLAY);
		assertEquals(1700, p.getScore());
		assertEquals(10, p.getDefense());
		assertEquals(110, p.getMaxHp());
		assertEquals(110, p.getHp());
		assertEquals(0, p.getRage());
		assertEquals(0, owned[1][0]);
		assertEquals(1, Mission.states[0]);
		assertEquals(3, GameCanvas.lives);
		assertEquals(0, Game.get("currentMission"));
		assertEquals(0, Game.get("selectedMission"));
	}

	@Test
	public void reachableNodesFollowTheTakenMissions() throws Exception {
		Game.map();
		// With mission 2's state set and missions 0, 1 and 3 flagged, node 1 reaches 0 and 3 while
		// node 0 reaches only 1.
		Mission.setState(2, 1);
		Game.canvas.keyPressed(Game.CANCEL);
		Game.set("missionFlags", new int[] { 1, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0 });
		Game.set("currentMission", 1);
		Game.call("refreshMissionPath");
		assertEquals("[1, 0, 3]", items().toString());
		Game.set("currentMission", 0);
		Game.call("refreshMissionPath");
		assertEquals("[0, 1]", items().toString());
	}

	@Test
	public void saveReadsBackFieldForField() throws Exception {
		Game.map();
		Player2 p = GameCanvas.player;
		Mission.setState(4, 2);
		Mission.addSide(4);
		Mission.setNext(5);
		Mission.setCurrent(3);
		Mission.setLast(4);
		GameCanvas.missionLog.finishCount = 4;
		GameCanvas.lives = 2;
		p.setAttack(12);
		p.setDefense(30);
		p.setScore(777);
		p.setMaxHp(130);
		p.setHp(90);
		p.setMaxRage(200);
		p.setRage(60);
		Game.set("currentMission", 5);
		((int[][]) Game.get("shopOwned"))[0][2] = 0;
		((int[][]) Game.get("shopEquipped"))[0][2] = 0;
		// Copies are kept because newGame may replace or reset these arrays.
		int[] flags = ((int[]) Game.get("missionFlags")).clone();
		int[] states = Mission.states.clone();
		// saveGame and loadGame report success as true. Between them every field under test is
		// reset by newGame or by hand, so each assertion below passes only if the save holds the
		// value.
		assertTrue((Boolean) Game.call("saveGame"));
		Game.call("newGame");
		p.setAttack(0);
		p.setDefense(0);
		p.setScore(0);
		p.setMaxHp(100);
		p.setRage(0);
		((int[][]) Game.get("shopOwned"))[0][2] = -1;
		((int[][]) Game.get("shopEquipped"))[0][2] = -1;
		assertTrue((Boolean) Game.call("loadGame"));
		assertEquals(5, Game.get("currentMission"));
		assertEquals(0, ((int[][]) Game.get("shopOwned"))[0][2]);
		assertEquals(0, ((int[][]) Game.get("shopEquipped"))[0][2]);
		assertArrayEquals(flags, (int[]) Game.get("missionFlags"));
		assertArrayEquals(states, Mission.states);
		assertEquals(3, Mission.getCurrent());
		assertEquals(4, Mission.getLast());
		assertEquals(5, Mission.getNext());
		assertEquals(4, GameCanvas.missionLog.getFinishCount());
		assertArrayEquals(new int[] { 4 }, Mission.getSides());
		assertEquals(2, GameCanvas.lives);
		assertEquals(12, p.getAttack());
		assertEquals(30, p.getDefense());
		assertEquals(777, p.getScore());
		assertEquals(130, p.getMaxHp());
		assertEquals(90, p.getHp());
		assertEquals(200, p.getMaxRage());
		assertEquals(60, p.getRage());
	}
}
