/*
 * People of a stage. Each frame a person checks whether the active hero stands close while no
 * dialog waits and no shop is open. The result goes to missionTalkReady for Charles and
 * shopTalkReady for the shopkeeper, and a "!" is drawn over a near one.
 */
import javax.microedition.lcdui.Graphics;

// the people of a stage: at the camp Charles (missions) and the shopkeeper
final class Stage extends Slot {
	static final int CHARLES = 0, SHOPKEEPER = 1;
	/**
	 * -1 for every stage but stage 0.
	 */
	static short[] stageIndex = { 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
	// per person: type, x, y, z
	static short[][] stageItems = { { CHARLES, 150, 0, 250, SHOPKEEPER, 300, 0, 250 } };
	private boolean near;

	void spawn(int id, int type, int frame, int x, int y, int z) {
		place(id, type, frame, x, y, z);
	}

	void update() {
		Player2 p = GameCanvas.player;
		// Near means within 30 px in x and 16 in z.
		near = p.isActive() && Math.abs(p.x - x) < 30 && Math.abs(p.z - z) < 16 && !GameCanvas.waitConfirm
				&& !GameCanvas.shopOpen;
		if (type == CHARLES)
			GameCanvas.missionTalkReady = near;
		else
			GameCanvas.shopTalkReady = near;
	}

	void draw(Graphics g) {
		drawSprite(g, resources.image("/people/P" + type + ".png"), x, y, z, 1);
		if (near)
			GameUtil.drawBorderedString("!", x - GameCanvas.cameraX - 2, z - 80 - GameCanvas.shakeOffset, 0xffff00, 0, g);
	}
}
