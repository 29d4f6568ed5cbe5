/*
 * Tests of the fight rules: reach along x and z, defense scaling and invulnerability, knockdown
 * after toughness hits, counted versus endless spawn rows, and the rage and life rewards when long
 * combos end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Fresh.class)
public class FightRulesTest {

	@Test
	public void reachAlongXAndDepth() {
		// Half of width 20 is 10. Facing left mirrors dx. z 188 is 12 away, within DEPTH; z 213 is
		// 13 away, outside it.
		assertTrue(Collision.inReach(100, 200, 1, 40, 150, 200, 20));
		assertFalse(Collision.inReach(100, 200, 1, 40, 151, 200, 20));
		assertTrue(Collision.inReach(100, 200, 1, 40, 90, 200, 20));
		assertFalse(Collision.inReach(100, 200, 1, 40, 89, 200, 20));
		assertTrue(Collision.inReach(100, 200, 0, 40, 50, 188, 20));
		assertFalse(Collision.inReach(100, 200, 0, 40, 50, 213, 20));
		assertFalse(Collision.inReach(100, 200, 0, 40, 150, 200, 20));
	}

	@Test
	public void defenseLowersDamageTaken() throws Exception {
		Game.start();
		Player2 p = GameCanvas.player;
		p.setMaxHp(200);
		p.place(0, 0, 0, 50, 0, 250, 1);
		p.setHp(200);
		assertTrue(p.hurt(10));
		assertEquals(190, p.getHp());
		// Still invulnerable from the first hit, so this returns false.
		assertFalse(p.hurt(10));
		p.place(0, 0, 0, 50, 0, 250, 1);
		p.setDefense(100);
		assertTrue(p.hurt(10));
		// 10 × 100 / 200 = 5, so hp goes from 190 to 185.
		assertEquals(185, p.getHp());
		p.place(0, 0, 0, 50, 0, 250, 1);
		p.setHp(1);
		p.hurt(10);
		assertEquals(Player2.DEAD, p.action);
	}

	@Test
	public void knockDownAfterToughnessHitsInARow() throws Exception {
		Game.start();
		Enemy e = new Enemy();
		e.toughness = 3;
		e.setMaxHp(100);
		e.setHp(100);
		e.setState(Enemy.IDLE);
		assertTrue(e.hurt(10, 1));
		assertTrue(e.hurt(10, 1));
		assertEquals(Enemy.HURT, Game.of(e, "state"));
		assertTrue(e.hurt(10, 1));
		assertEquals(Enemy.DOWN, Game.of(e, "state"));
		assertEquals(0, e.comboHits);
		// DOWN ignores hits; three hits of 10 left 70 hp.
		assertFalse(e.hurt(10, 1));
		assertEquals(70, e.getHp());
		e.setState(Enemy.IDLE);
		assertTrue(e.hurt(80, 0));
		assertEquals(Enemy.DYING, Game.of(e, "state"));
		// Hit from direction 0, so the enemy turns to 1 - 0.
		assertEquals(1, e.faceDir);
	}

	/**
	 * g[4] is the enemy slot of a generator row. Setting hp to 0 lets Enemy.update start DYING.
	 */
	private static void kill(int[] g) throws Exception {
		Game.until("its enemy", () -> g[4] >= 0 && GameCanvas.enemies[g[4]].isActive());
		Enemy e = GameCanvas.enemies[g[4]];
		e.setHp(0);
		Game.until("its death", () -> !e.isActive());
	}

	private static int[] row(int[][] gens, int row) {
		for (int[] g : gens)
			if (g[3] == row)
				return g;
		return null;
	}

	@Test
	public void countedRowsEndEndlessRowsGoOn() throws Exception {
		// Row 0 spawns type 1 endlessly, one at a time; row 1 spawns a single type 0 and is then
		// spent.
		Enemy.stageTables[7] = new short[] { 1, 1, 2, 1, 0, 0, 180, 50, -1, 0, 0, 0, 1, 1, 0, 0, 150, 40, -1, 0 };
		Game.stage(7);
		int[][] gens = (int[][]) Game.get("generators");
		Game.until("both rows", () -> row(gens, 0) != null && row(gens, 1) != null);
		int[] endless = row(gens, 0);
		int[] counted = row(gens, 1);
		Game.until("the counted row spent", () -> counted[0] == -1);
		kill(counted);
		for (int i = 0; i < 3; i++)
			kill(endless);
		Game.until("the endless row's next enemy", () -> GameCanvas.enemies[endless[4]].isActive());
		assertEquals(0, endless[0]);
		for (Enemy e : GameCanvas.enemies)
			assertFalse(e.isActive() && e.type == 0);
	}

	@Test
	public void longerCombosPayRageThenLife() throws Exception {
		Enemy.stageTables[1] = new short[0];
		Game.stage();
		Player2 p = GameCanvas.player;
		p.setRage(0);
		p.comboCount = 30;
		p.comboRunning = true;
		p.comboTimer = 2;
		Game.until("the rage", () -> p.getRage() > 0);
		// A 30-hit combo is expected to end with (30 - 23) × 20 = 140 rage.
		assertEquals((30 - 23) * 20, p.getRage());
		p.setHp(10);
		p.comboCount = 45;
		p.comboRunning = true;
		p.comboTimer = 2;
		Game.until("the life", () -> p.getHp() > 10);
		// A 45-hit combo is expected to add (45 - 39) × 10 = 60 hp, from 10 to 70.
		assertEquals(10 + (45 - 39) * 10, p.getHp());
	}
}
