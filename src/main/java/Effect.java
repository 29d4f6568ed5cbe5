/*
 * Plays a four-frame animation once. The sheet is split into equal-width columns, update advances
 * one frame per call and frees the slot after the last one, and draw centres the current frame on
 * (x, z + y) relative to the camera.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// a short animation that plays once
final class Effect extends Slot {
	static final int FRAMES = 4;

	void start(int id, int type, int x, int y, int z) {
		place(id, type, 0, x, y, z);
	}

	void update() {
		if (++frame >= FRAMES)
			slotState = -1;
	}

	void draw(Graphics g) {
		Image img = resources.image("/effect/F" + type + ".png");
		int w = GameUtil.imageWidth(img) / FRAMES;
		int h = GameUtil.imageHeight(img);
		GameUtil.drawRegion(g, frame * w, 0, w, h, x - GameCanvas.cameraX - (w >> 1),
				z + y - (h >> 1) - GameCanvas.shakeOffset, 0, img);
	}
}
