import javax.microedition.lcdui.Graphics;

// hurts the hero who steps on it
final class Trap extends Slot {
	static final int WIDTH = 14;
	// per trap: x, y, z, pattern id, pattern number
	static short[][] stageTraps = { {}, {}, {}, { 700, 0, 160, 0, 1 }, {}, { 1000, 0, 140, 1, 0 }, {}, {},
			{ 600, 0, 180, 0, 0, 1300, 0, 150, 0, 1 }, {}, { 800, 0, 170, 1, 0 }, {}, {}, {},
			{ 900, 0, 160, 0, 1 }, {}, {}, {}, { 700, 0, 150, 1, 0, 1300, 0, 180, 0, 1 }, {}, {} };
	// dx, dy, dz of each trap of a pattern
	static short[][][] patterns = { { { 0, 0, 0 }, { 0, 0, 0, 40, 0, 0, 80, 0, 0 } }, { { 0, 0, 0, 0, 0, 40 } } };
	int power;

	void spawn(int id, int type, int frame, int x, int y, int z, int power) {
		place(id, type, frame, x, y, z);
		this.power = power;
	}

	void update() {
		if (x < GameCanvas.cameraX - 240)
			slotState = -1;
	}

	void draw(Graphics g) {
		drawSprite(g, resources.image("/trap/T" + type + ".png"), x, y, z, 0);
	}
}
