// the box at a stage's end that takes the hero on
final class FallZone {
	private int x, y, w, h;
	private boolean armed;

	void arm(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		armed = true;
		System.out.println("<fall zone armed at " + x + ">");
	}

	void disarm() {
		armed = false;
	}

	boolean isArmed() {
		return armed;
	}

	boolean isTriggered() {
		Player2 p = GameCanvas.player;
		return armed && p.x >= x && p.x < x + w && p.z >= y && p.z < y + h;
	}
}
