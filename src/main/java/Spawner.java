import javax.microedition.lcdui.Graphics;

// moving attacks of the hero, and the revival
final class Spawner extends Slot {
	static final int WAVE = 0, PILLAR = 1, REVIVAL = 5;
	int dx, dy, power, face;
	private int time, vy, hitMask;

	// time: frames it lasts, 0 for the revival that ends on the ground
	void start(int id, int type, int frame, int x, int y, int z, int dx, int dy, int power, int face, int time) {
		place(id, type, frame, x, y, z);
		this.dx = dx;
		this.dy = dy;
		this.power = power;
		this.face = face;
		this.time = time;
		vy = hitMask = 0;
	}

	void kill() {
		slotState = -1;
	}

	void update() {
		frame++;
		if (type == REVIVAL) {
			vy += dy;
			y += vy;
			if (y >= 0) {
				kill();
				GameCanvas.revive(x, 0, z);
			}
			return;
		}
		x += dx;
		y += dy;
		// the pillar burns whoever stays in it
		if (type == PILLAR && frame % 4 == 0)
			hitMask = 0;
		if (--time <= 0)
			kill();
	}

	// each enemy is hit once by a wave
	boolean touches(int enemy, Enemy e) {
		if (power <= 0 || (hitMask & (1 << enemy)) != 0 || Math.abs(e.x - x) > 18 + (e.width >> 1)
				|| Math.abs(e.z - z) > Collision.DEPTH)
			return false;
		hitMask |= 1 << enemy;
		return true;
	}

	void draw(Graphics g) {
		drawSprite(g, resources.image("/spawner/P" + type + ".png"), x, y, z, face == 1 ? 0 : 1);
	}
}
