// settles each frame's hits
final class Collision {
	// width, height per enemy type
	static short[] sizes = { 30, 56, 50, 40, 36, 60, 26, 36, 26, 36, 44, 40, 28, 56, 26, 40, 34, 62, 44, 30, 60, 80, 40,
			50, 80, 70 };
	/**
	 * Half-width of the depth band along z inside which two bodies can touch; inReach, the trap
	 * check below and Spawner.touches all compare z distance against it.
	 */
	static final int DEPTH = 12;

	/**
	 * Each active enemy is checked in turn against the hero's strike, every spawner's touch, and
	 * its own strike on the hero. After that, each trap is checked against the hero. A hit only
	 * counts when hurt returns true, so a target that is down, dying or invulnerable gives no
	 * combo hit and no spark.
	 */
	static void update() {
		Player2 p = GameCanvas.player;
		Enemy[] enemies = GameCanvas.enemies;
		Spawner[] spawners = GameCanvas.spawners;
		for (int i = 0; i < enemies.length; i++) {
			Enemy e = enemies[i];
			if (!e.isActive())
				continue;
			if (p.hitReach > 0 && inReach(p.x, p.z, p.faceDir, p.hitReach, e.x, e.z, e.width) && e.hurt(p.hitPower, p.faceDir)) {
				p.landHit();
				spark(e.x, -(e.height >> 1), e.z);
			}
			for (int j = 0; j < spawners.length; j++) {
				Spawner s = spawners[j];
				if (s.isActive() && s.touches(i, e) && e.hurt(s.power, s.face)) {
					p.landHit();
					spark(e.x, -(e.height >> 1), e.z);
				}
			}
			// An enemy strike only reaches a hero above -30, so a hero high in a jump (negative y
			// is up) is missed; the hero is treated as 20 wide.
			if (e.hitReach > 0 && p.y > -30 && inReach(e.x, e.z, e.faceDir, e.hitReach, p.x, p.z, 20) && p.hurt(e.hitPower))
				spark(p.x, -30, p.z);
		}
		// Cleared only after the loop, so one hero strike can hit every enemy in reach during the
		// frame it is set, and never again.
		p.hitReach = 0;
		Trap[] traps = GameCanvas.traps;
		for (int i = 0; i < traps.length; i++) {
			Trap t = traps[i];
			if (t.isActive() && p.y > -10 && Math.abs(p.x - t.x) <= Trap.WIDTH && Math.abs(p.z - t.z) <= DEPTH && p.hurt(t.power))
				spark(p.x, -20, p.z);
		}
	}

	// b stands in front of a, within reach along x and within the depth along z
	static boolean inReach(int ax, int az, int face, int reach, int bx, int bz, int bw) {
		// dx is measured in the direction a faces. Example: a at 100 facing right with reach 40,
		// and b 20 wide at 150, gives dx 50 <= 40 + 10, a hit; b at 151 misses, and b at 90 gives
		// dx -10 >= -10, still a hit.
		int dx = face == 1 ? bx - ax : ax - bx;
		return dx >= -(bw >> 1) && dx <= reach + (bw >> 1) && Math.abs(bz - az) <= DEPTH;
	}

	/**
	 * When every effect slot is busy the spark is dropped without notice.
	 */
	private static void spark(int x, int y, int z) {
		int slot = GameCanvas.findFreeSlot(GameCanvas.effects);
		if (slot >= 0)
			GameCanvas.effects[slot].start(slot, 0, x, y, z + 1);
	}
}
