/*
 * Draws the legend for four keys in the margins outside the 240-wide play area: two labels at x
 * -30 and two at x 270, 40 pixels apart. Pressing one of those keys marks its label yellow for the
 * next six draws.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// the key legend on the side panels
final class HudOverlay {
	private static final int[] keys = { Canvas.KEY_STAR, Canvas.KEY_NUM7, Canvas.KEY_NUM9, Canvas.KEY_POUND };
	private static final String[] labels = { "A \u8df3\u8dc3", "B \u706b\u67f1", "C \u7a7a\u65a9", "D \u8df3\u8dc3" };
	private int marked = -1;
	private int markTimer;

	HudOverlay(GameCanvas canvas) {
	}

	void onKey(int keyCode) {
		for (int i = 0; i < keys.length; i++) {
			if (keys[i] == keyCode) {
				marked = i;
				markTimer = 6;
			}
		}
	}

	void draw(Graphics g) {
		// The clip reaches from -60 to 300, so both side panels are drawn.
		g.setClip(-60, 0, 360, 360);
		g.setFont(GameCanvas.font);
		for (int i = 0; i < labels.length; i++) {
			g.setColor(i == marked && markTimer > 0 ? 0xffff00 : 0x808080);
			int x = i < 2 ? -30 : 270;
			g.drawString(labels[i], x, 140 + (i % 2) * 40, Graphics.HCENTER | Graphics.TOP);
		}
		// The countdown runs once per draw, so the highlight lasts six frames.
		if (markTimer > 0)
			markTimer--;
	}
}
