/*
 * Base record for pooled actors. A slot is free while slotState is -1, and place claims it and
 * sets its id, type, frame and position. drawSprite centres a whole image on x and puts its bottom
 * at z + y, shifted by the camera and the screen shake.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Slot {
	static GameUtil resources;
	int slotState = -1; // -1: free
	int id, type, frame, x, y, z;

	boolean isActive() {
		return slotState != -1;
	}

	void place(int id, int type, int frame, int x, int y, int z) {
		slotState = 0;
		this.id = id;
		this.type = type;
		this.frame = frame;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	// draws a sheet standing on the ground at (x, z), y < 0 above it
	static void drawSprite(Graphics g, Image img, int x, int y, int z, int transform) {
		if (img == null)
			return;
		int w = img.getWidth();
		int h = img.getHeight();
		GameUtil.drawRegion(g, 0, 0, w, h, x - GameCanvas.cameraX - (w >> 1), z + y - h - GameCanvas.shakeOffset, transform, img);
	}
}
