/*
 * Plays mission fights through the headless driver in Game, each test in its own class loader by
 * way of Fresh, and checks combat rules by reading and setting the game's static and private
 * fields. Most tests enter mission 0's first stage with Game.stage, then take an enemy that has
 * finished entering (arrived) or put one 30 pixels in front of the hero (facing). They press keys
 * and wait with Game.until while the game's own frame loop does the work. The frame loop runs on
 * its own thread, so the waiting checks put the enemy back in reach before each press.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Fresh.class)
public class FightTest {

	/**
	 * Reads the enemy's private state field by reflection so it can be compared with Enemy.ENTER,
	 * DOWN and IDLE.
	 */
	private static int state(Enemy e) throws Exception {
		return (Integer) Game.of(e, "state");
	}

	private static Enemy arrived() throws Exception {
		// A one-element array lets the lambda keep what it finds, since a lambda can only capture
		// effectively final locals; if several enemies qualify, the last one in the enemies array
		// wins.
		Enemy[] found = new Enemy[1];
		Game.until("an enemy on the ground", () -> {
			for (Enemy e : GameCanvas.enemies)
				if (e.isActive() && state(e) != Enemy.ENTER)
					found[0] = e;
			return found[0] != null;
		});
		return found[0];
	}

	// an enemy standing right in front of the hero, with life enough to take the hits
	private static Enemy facing(int hp) throws Exception {
		Enemy e = arrived();
		Player2 p = GameCanvas.player;
		p.faceDir = 1;
		e.setMaxHp(hp);
		e.setHp(hp);
		// The enemy is placed 30 pixels to the hero's larger-x side at the same depth, the side
		// faceDir 1 is taken to point at here, so a strike can land.
		e.x = p.x + 30;
		e.z = p.z;
		return e;
	}

	/**
	 * Returns true as soon as any effect slot is active; the test uses it to show that a hit
	 * spawned an effect.
	 */
	private static boolean sparks() {
		for (Effect f : GameCanvas.effects)
			if (f.isActive())
				return true;
		return false;
	}

	@Test
	public void enemiesComeFromTheSidesAndHoldTheCamera() throws Exception {
		Game.stage();
		int[][] gens = (int[][]) Game.get("generators");
		// Enemy type 0 is expected to appear near the right edge of the 240-pixel view, and the
		// other type near the left edge, each within its width plus 3 pixels.
		Game.until("the first rows", () -> GameCanvas.enemies[0].isActive() && GameCanvas.enemies[1].isActive());
		Enemy right = GameCanvas.enemies[0].type == 0 ? GameCanvas.enemies[0] : GameCanvas.enemies[1];
		Enemy left = right == GameCanvas.enemies[0] ? GameCanvas.enemies[1] : GameCanvas.enemies[0];
		assertTrue(right.x >= 240 - right.width - 3);
		assertTrue(left.x <= left.width + 3);
		Player2 p = GameCanvas.player;
		// Walking right until x 240 and then waiting 5 more frames must leave the hero at x 250 or
		// less and the camera at 10 or less, so the view does not scroll while these enemies live.
		Game.hold(Game.RIGHT, () -> p.x >= 240);
		Game.frames(5);
		assertTrue(p.x <= 250);
		assertTrue(GameCanvas.cameraX <= 10);
		// g picks the generator row whose column 3 is 0. The waits then read column 2 reaching 0
		// with the slot named in column 4 turning active as that row's next enemy, and column 0
		// turning -1 as the row spent.
		int g = gens[0][3] == 0 ? 0 : 1;
		right.setHp(0);
		Game.until("the next of its row", () -> gens[g][2] == 0 && GameCanvas.enemies[gens[g][4]].isActive());
		GameCanvas.enemies[gens[g][4]].setHp(0);
		Game.until("its row spent", () -> gens[g][0] == -1);
	}

	@Test
	public void strikesHurtChainKnockDownAndKill() throws Exception {
		Game.stage();
		Player2 p = GameCanvas.player;
		Enemy e = facing(1000);
		Game.press(Game.FIRE);
		Game.until("the hit", () -> e.getHp() < 1000);
		// One strike takes 1000 HP to 990, so a plain strike at the starting stats does 10 damage.
		assertEquals(990, e.getHp());
		assertTrue(sparks());
		assertEquals(1, p.comboCount);
		// Each check puts the enemy back in front and strikes again until the chain knocks it
		// DOWN; maxCombo must then be at least the enemy's toughness.
		Game.until("a knock-down", () -> {
			e.x = p.x + 30;
			e.z = p.z;
			Game.press(Game.FIRE);
			return state(e) == Enemy.DOWN;
		});
		assertTrue(p.maxCombo >= e.toughness);
		// The check accepts either remaining shake ticks or the active flag, depending on which
		// frame it lands on.
		assertTrue((Integer) Game.get("shakeTicks") > 0 || (Boolean) Game.get("shakeActive"));
		Game.until("it gets up", () -> state(e) == Enemy.IDLE);
		// With 5 HP left, the next 10-damage strike must bring HP to exactly 0.
		e.setHp(5);
		Game.until("the kill", () -> {
			e.x = p.x + 30;
			e.z = p.z;
			Game.press(Game.FIRE);
			return e.getHp() == 0;
		});
		// The slot stays active after HP reaches 0 and is freed a little later.
		Game.until("its slot freed", () -> !e.isActive());
	}

	@Test
	public void waveChargedPillarAndAirSlash() throws Exception {
		Game.stage();
		Player2 p = GameCanvas.player;
		// Holding FIRE reaches CHARGE, and the release in hold's finally block lets the charged
		// strike go, which launches a WAVE spawner in slot 0.
		Game.hold(Game.FIRE, () -> p.action == Player2.CHARGE);
		Game.until("the wave", () -> GameCanvas.spawners[0].isActive());
		assertEquals(Spawner.WAVE, GameCanvas.spawners[0].type);
		int x = GameCanvas.spawners[0].x;
		Game.until("the wave moving", () -> GameCanvas.spawners[0].x > x);
		// With 100 rage, key 7 costs 50 rage, starts PILLAR and flashes the screen.
		p.setRage(100);
		Game.press(Game.canvas.KEY_NUM7);
		assertEquals(50, p.getRage());
		assertEquals(Player2.PILLAR, p.action);
		assertTrue((Boolean) Game.get("flashActive"));
		Game.until("the pillar ends", () -> p.action == Player2.STAND);
		// With only 10 rage, the pillar costs PILLAR_LIFE HP instead and leaves the rage at 10.
		p.setRage(10);
		int hp = p.getHp();
		Game.press(Game.canvas.KEY_NUM7);
		assertEquals(10, p.getRage());
		assertEquals(hp - Player2.PILLAR_LIFE, p.getHp());
		Game.until("the pillar ends", () -> p.action == Player2.STAND);
		// Key 9 from standing gives a SLASH with y below 0, that is off the ground.
		Game.press(Game.canvas.KEY_NUM9);
		Game.until("the air slash", () -> p.action == Player2.SLASH && p.y < 0);
		Game.until("the landing", () -> p.action == Player2.STAND);
		int from = p.x;
		// A full press of RIGHT followed by a held press acts as a double tap and starts the run.
		Game.press(Game.RIGHT);
		Game.canvas.keyPressed(Game.RIGHT);
		Game.until("the run", () -> p.isRushing());
		// Key 9 while running gives a slash that keeps sliding the hero right by more than one
		// RUN_STEP.
		Game.press(Game.canvas.KEY_NUM9);
		Game.canvas.keyReleased(Game.RIGHT);
		Game.until("the sliding slash", () -> p.action == Player2.SLASH);
		int x0 = p.x;
		Game.until("the slide", () -> p.x > x0 + Player2.RUN_STEP);
		assertTrue(p.x > from);
	}

	@Test
	public void enemiesTurnWalkUpAndStrike() throws Exception {
		Game.stage();
		Player2 p = GameCanvas.player;
		Enemy e = arrived();
		// The enemy starts 80 pixels right of the hero, 6 deeper and with faceDir 1. It must turn
		// to faceDir 0, close to within 60 at the same depth, then hurt the hero.
		e.x = p.x + 80;
		e.z = p.z + 6;
		e.faceDir = 1;
		Game.until("it turns", () -> e.faceDir == 0);
		Game.until("it walks up", () -> e.x < p.x + 60 && e.z == p.z);
		Game.until("its strike", () -> p.getHp() < p.getMaxHp());
		assertTrue(p.action == Player2.HURT || p.getHp() < p.getMaxHp());
	}

	@Test
	public void comboEndsIntoItsReward() throws Exception {
		Game.stage();
		Player2 p = GameCanvas.player;
		Enemy e = facing(1000);
		for (int i = 0; i < 3; i++) {
			// Each pass waits for HP to fall below its value before the press, so exactly three
			// hits land in order.
			int hp = e.getHp();
			e.x = p.x + 30;
			e.z = p.z;
			Game.press(Game.FIRE);
			Game.until("a hit", () -> e.getHp() < hp);
		}
		assertTrue(p.comboRunning);
		// Moving the enemy 200 pixels away stops further hits, so the combo timer runs out.
		e.x = p.x + 200;
		Game.until("the combo's end", () -> !p.comboRunning);
		assertEquals(0, p.comboCount);
		Game.until("the reward", () -> p.getScore() > 0);
		// The reward is twice maxCombo in gold: three hits here give maxCombo 3 and a score of 6.
		assertEquals(p.maxCombo * 2, p.getScore());
	}

	@Test
	public void fullGaugeRages() throws Exception {
		Game.stage();
		Player2 p = GameCanvas.player;
		Enemy e = facing(1000);
		// A live combo of 49 with a full timer means the next hit makes 50, which must fill the
		// gauge and start the rage.
		p.comboCount = 49;
		p.comboRunning = true;
		p.comboTimer = Player2.COMBO_TIME;
		Game.press(Game.FIRE);
		Game.until("raging", () -> p.isRaging());
		assertTrue(p.rageTime() <= Player2.RAGE_TIME && p.rageTime() > 300);
		Game.until("the strike's end", () -> p.action == Player2.STAND);
		int hp = e.getHp();
		e.x = p.x + 30;
		e.z = p.z;
		Game.press(Game.FIRE);
		Game.until("a hit", () -> e.getHp() < hp);
		// While raging, a strike takes 20 HP, twice the plain 10.
		assertEquals(hp - 20, e.getHp());
	}

	@Test
	public void trapsHurtAnimalsCrossAndTheSignShowsWhenClear() throws Exception {
		// Stage 1's trap and enemy tables are replaced before Game.stage loads them, and the trap
		// then appears at x 70 and z 265.
		Trap.stageTraps[1] = new short[] { 70, 0, 175, 0, 0 };
		Enemy.stageTables[1] = new short[] { 1, 1, 1, 1, 0, 0, 175, 10, -1, 0 };
		Game.stage();
		Player2 p = GameCanvas.player;
		Game.until("the trap", () -> GameCanvas.traps[0].isActive());
		assertEquals(70, GameCanvas.traps[0].x);
		assertEquals(265, GameCanvas.traps[0].z);
		Game.until("the rabbit", () -> GameCanvas.animals[0].isActive());
		int ax = GameCanvas.animals[0].x;
		Game.until("the rabbit moving", () -> GameCanvas.animals[0].x != ax);
		Enemy e = arrived();
		e.setHp(0);
		Game.until("the area clear", () -> GameCanvas.scrollLocked);
		Game.until("the sign", () -> {
			for (Animal a : GameCanvas.animals)
				if (a.isActive() && a.type == Animal.SIGN)
					return true;
			return false;
		});
		// Putting the hero at the trap's depth and walking right must cost exactly 4 HP as the
		// trap is crossed.
		p.z = 265;
		int hp = p.getHp();
		Game.hold(Game.RIGHT, () -> p.getHp() < hp);
		assertEquals(hp - 4, p.getHp());
		Game.hold(Game.RIGHT, () -> GameCanvas.cameraX > 20);
	}

	@Test
	public void bossStageShowsTheBossBar() throws Exception {
		// Mission 0 runs stages 6 and 2 here; the boss of stage 6 has type 10 and toughness 10.
		Game.stage(6, 2);
		Enemy[] boss = new Enemy[1];
		Game.until("the boss", () -> {
			for (Enemy e : GameCanvas.enemies)
				if (e.isActive() && e.isBoss)
					boss[0] = e;
			return boss[0] != null;
		});
		assertEquals(10, boss[0].type);
		assertEquals(10, boss[0].toughness);
		Game.frames(2);
		// The points are taken from the boss bar's place on the 360x640 canvas, counting from x 60
		// + 240 - 135 and y 360 - 40.
		assertEquals(0x3c3228, Game.pixel(60 + 240 - 135 + 2, 360 - 40 + 2));
		assertEquals(0x785a3c, Game.pixel(60 + 240 - 135 + 99 + 5, 360 - 40 + 4 + 5));
		assertEquals(0xc80000, Game.pixel(60 + 240 - 135 + 4 + 45, 360 - 40 + 18 + 2));
		// After half the boss's HP is gone, the point 20 pixels into the bar no longer has the
		// full-bar colour.
		boss[0].setHp(boss[0].getMaxHp() / 2);
		assertTrue(0xc80000 != Game.pixel(60 + 240 - 135 + 4 + 20, 360 - 40 + 18 + 2));
	}

	@Test
	public void clearedStageLeadsToTheNextOne() throws Exception {
		// An empty enemy table for stage 2 leaves nothing to fight, so holding right reaches the
		// fall zone and the next stage.
		Enemy.stageTables[2] = new short[0];
		Game.stage(2, 6);
		Game.until("the fall zone", () -> {
			Game.canvas.keyPressed(Game.RIGHT);
			return GameCanvas.fallZone.isArmed();
		});
		Game.until("the closing transition", () -> (Boolean) Game.get("fadeOut"));
		Game.canvas.keyReleased(Game.RIGHT);
		Game.until("the next stage", () -> GameCanvas.currentStage == 6 && Game.playing());
		assertEquals(256, MapRenderer.mapWidth());
	}
}
