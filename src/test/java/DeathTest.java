/*
 * Tests of losing a life. The revival spawner drops the hero back with full hp and no rage, losing
 * the last life goes through the fail screen to the title, and moving to the world map ends the
 * life notice.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Fresh.class)
public class DeathTest {

	private static int overlay() throws Exception {
		return (Integer) Game.of(Game.get("lifeNotice"), "timer");
	}

	// the hero left with one point of life among the enemies
	private static Player2 dying(int lives) throws Exception {
		// One hp among the stage's enemies, so their hits end the hero.
		Game.stage();
		GameCanvas.lives = lives;
		Player2 p = GameCanvas.player;
		p.setHp(1);
		p.setRage(80);
		return p;
	}

	@Test
	public void lostLifeRevivesTheHero() throws Exception {
		Player2 p = dying(3);
		Game.until("the fall", () -> !p.isActive());
		assertEquals(2, GameCanvas.lives);
		assertTrue(overlay() > 0);
		Spawner revival = GameCanvas.spawners[0];
		assertEquals(Spawner.REVIVAL, revival.type);
		// The revival is dropped at the middle of the 240-wide view, high above the ground.
		assertEquals(GameCanvas.cameraX + 120, revival.x);
		assertTrue(revival.y < -100);
		Game.until("the revival", () -> p.isActive());
		assertTrue(!revival.isActive());
		// Revival restores full hp and clears rage.
		assertEquals(p.getMaxHp(), p.getHp());
		assertEquals(0, p.getRage());
		assertEquals(Player2.REVIVED, p.action);
		Game.frames(4);
		assertEquals(2, GameCanvas.lives);
		for (Enemy e : GameCanvas.enemies)
			if (e.isActive())
				assertTrue(e.alert && e.canAct);
		Game.until("back in the fight", () -> p.action != Player2.REVIVED);
	}

	@Test
	public void lastLifeLostEndsTheGame() throws Exception {
		dying(0);
		Game.until("the fail screen", () -> Game.sub() == 4);
		// The last loss takes lives to -1; the title sets 3 again.
		assertEquals(-1, GameCanvas.lives);
		Game.until("the title", () -> Game.state() == Game.TITLE);
		assertEquals(3, GameCanvas.lives);
	}

	@Test
	public void livesLeftMeanNoFailScreen() throws Exception {
		Player2 p = dying(1);
		Game.until("the fall", () -> !p.isActive());
		Game.until("the revival", () -> p.isActive());
		assertEquals(0, GameCanvas.lives);
		assertEquals(0, Game.sub());
	}

	@Test
	public void worldMapEndsTheNotice() throws Exception {
		Game.camp();
		GameCanvas.loseLife();
		assertTrue(overlay() > 0);
		GameCanvas.setRoundState(1);
		assertEquals(0, overlay());
	}
}
