import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// creatures crossing a stage, and the "go on" sign
final class Animal extends Slot {
	static final int SIGN = 4;
	// per animal: type, x, y, z, dx, dy, distance, camera x that starts it, turn at the end, screen-fixed
	static short[][][] stageAnimals = { { { 0, 60, -150, 150, 2, 0, 300, 0, 1, 0 } }, { { 1, 400, 0, 200, -2, 0, 120, 200, 1, 0 } },
			null, { { 2, 500, -120, 150, -3, 1, 90, 300, 1, 0 } }, null, { { 2, 700, -130, 140, -3, 1, 90, 500, 1, 0 } }, null,
			{ { 3, 100, -160, 150, 3, 0, 200, 0, 1, 0 } }, { { 1, 500, 0, 210, -2, 0, 160, 300, 1, 0 } }, null,
			{ { 0, 600, -150, 150, 2, 0, 300, 400, 1, 0 } }, null, { { 2, 400, -120, 150, -3, 1, 90, 200, 1, 0 } }, null,
			{ { 1, 700, 0, 200, -2, 0, 160, 500, 1, 0 } }, null, { { 3, 300, -160, 150, 3, 0, 200, 100, 1, 0 } }, null,
			{ { 3, 500, -160, 150, -3, 0, 200, 300, 1, 0 } }, null, null };
	int slotIndex, depth, dx, dy, distance;
	private int moved;
	private boolean turn, fixed;

	// a screen-fixed one moves across the screen, its y counted from the bottom
	void spawn(int slotIndex, int type, int turn, int x, int y, int depth, int dx, int dy, int distance, int fixed) {
		slotState = 0;
		this.slotIndex = slotIndex;
		this.type = type;
		this.turn = turn != 0;
		this.fixed = fixed != 0;
		this.x = this.fixed ? x - GameCanvas.cameraX : x;
		this.y = y;
		this.depth = depth;
		this.dx = dx;
		this.dy = dy;
		this.distance = distance;
		moved = 0;
	}

	void update() {
		x += dx;
		y += dy;
		moved += Math.abs(dx) + Math.abs(dy);
		if (moved < distance)
			return;
		if (turn) {
			dx = -dx;
			dy = -dy;
			moved = 0;
		} else
			slotState = -1;
	}

	void draw(Graphics g) {
		Image img = resources.image("/animal/A" + type + ".png");
		if (fixed) {
			g.setClip(0, 0, 240, 360);
			g.drawImage(img, x, 360 + y, Graphics.BOTTOM | Graphics.LEFT);
		} else
			drawSprite(g, img, x, y, depth, dx < 0 ? 1 : 0);
	}
}
