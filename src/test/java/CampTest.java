/*
 * Tests of the camp through the Game helper: loading a new game, paging the opening story until
 * the hero walks in, walking, running and jumping with the camera, depth limits, the double-tap
 * window, and the fall zone box.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Fresh.class)
public class CampTest {

	@Test
	public void newGameLoadsTheCamp() throws Exception {
		Game.title();
		Game.choose(0);
		assertEquals(Game.LOADING, Game.state());
		assertNotNull(Game.get("loadIcon"));
		assertTrue(((String[]) Game.get("loadingLines")).length > 0);
		Game.until("the camp", Game::playing);
		assertEquals(0, GameCanvas.currentStage);
		assertEquals(480, MapRenderer.mapWidth());
		assertNotNull(((Object[]) Game.get("statusBarImages"))[0]);
	}

	@Test
	public void openingStoryPagesThenTheHeroWalksIn() throws Exception {
		Game.title();
		Game.choose(0);
		Game.until("the opening", () -> Game.playing() && GameCanvas.waitConfirm);
		assertTrue(GameCanvas.inOpening);
		assertEquals(0, Game.get("portraitSide"));
		String first = GameCanvas.currentLine;
		// The first FIRE completes the page without changing the line.
		Game.press(Game.FIRE);
		assertTrue((Boolean) Game.get("textPageEnd"));
		assertEquals(first, GameCanvas.currentLine);
		Game.until("the next segment", () -> {
			Game.press(Game.FIRE);
			return !GameCanvas.currentLine.equals(first);
		});
		assertEquals(1, Game.get("portraitSide"));
		while (GameCanvas.inOpening)
			Game.press(Game.FIRE);
		assertFalse(GameCanvas.waitConfirm);
		assertTrue(GameCanvas.player.autoWalk);
		Game.until("the walk in", () -> !GameCanvas.player.autoWalk);
		assertTrue(GameCanvas.player.x > 30);
	}

	@Test
	public void heroWalksRunsJumpsAndTheCameraFollows() throws Exception {
		Game.camp();
		Player2 p = GameCanvas.player;
		int x = p.x;
		// Held until the hero has moved more than 6 px left, which takes three walk steps.
		Game.hold(Game.LEFT, () -> p.x < x - 6);
		assertEquals(0, p.faceDir);
		// A press followed at once by a hold falls within TAP_TIME, so the hero runs.
		Game.press(Game.RIGHT);
		Game.hold(Game.RIGHT, () -> p.action == Player2.RUN);
		Game.hold(Game.RIGHT, () -> p.x >= 400);
		assertEquals(1, p.faceDir);
		assertTrue(GameCanvas.cameraX > 0);
		assertTrue(p.x - GameCanvas.cameraX <= 240);
		Game.press('#');
		Game.until("a jump", () -> p.y < 0);
		Game.until("the landing", () -> p.y == 0 && p.action == Player2.STAND);
		// At the left edge a step that would take x below 0 is refused, so x stays within 0..2.
		Game.hold(Game.LEFT, () -> p.x <= 2);
		Game.canvas.keyPressed(Game.LEFT);
		Game.frames(3);
		assertTrue(p.x >= 0 && p.x <= 2);
	}

	@Test
	public void rightEdgeOpensTheWorldMap() throws Exception {
		Game.camp();
		Game.leaveCamp();
		assertFalse(GameCanvas.fallZone.isArmed());
		assertEquals(0, Game.get("currentMission"));
	}

	@Test
	public void depthStaysInTheWalkableBand() throws Exception {
		Game.camp();
		Player2 p = GameCanvas.player;
		Game.hold(Game.UP, () -> p.z <= MapRenderer.bandTop() + 1);
		Game.frames(3);
		assertTrue(p.z >= MapRenderer.bandTop());
		Game.hold(Game.DOWN, () -> p.z >= MapRenderer.bandTop() + MapRenderer.bandHeight() - 1);
		Game.frames(3);
		assertTrue(p.z <= MapRenderer.bandTop() + MapRenderer.bandHeight());
		assertFalse(GameCanvas.inMapRange(MapRenderer.bandTop() - 1));
	}

	@Test
	public void aSlowSecondPressWalks() throws Exception {
		Game.camp();
		Player2 p = GameCanvas.player;
		Game.press(Game.RIGHT);
		// Waits for the tap window to close, so the second press walks instead of running.
		Game.until("the tap forgotten", () -> (Integer) Game.of(p, "tapTimer") == 0);
		Game.canvas.keyPressed(Game.RIGHT);
		Game.until("the walk", () -> p.action == Player2.WALK);
		Game.frames(2);
		assertEquals(Player2.WALK, p.action);
		assertEquals(Player2.WALK_STEP, p.speed);
	}

	@Test
	public void fallZoneHoldsOnlyItsBox() throws Exception {
		Game.start();
		FallZone zone = new FallZone();
		GameCanvas.player.place(0, 0, 0, 99, 0, 250, 1);
		// The box covers x 100 to 105, since the test is x < 100 + 6; z 250 lies within 0..360.
		zone.arm(100, 0, 6, 360);
		assertFalse(zone.isTriggered());
		GameCanvas.player.x = 105;
		assertTrue(zone.isTriggered());
		GameCanvas.player.x = 106;
		assertFalse(zone.isTriggered());
		GameCanvas.player.x = 100;
		zone.disarm();
		assertFalse(zone.isTriggered());
	}
}
