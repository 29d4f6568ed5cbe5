/*
 * Shows a centred, red-outlined lives notice for 30 draws after trigger. Each draw counts the
 * timer down and shows negative lives as zero; reset hides the notice at once.
 */
import javax.microedition.lcdui.Graphics;

// the lost-life notice over the stage
final class StageOverlay {
	private int timer;

	void trigger() {
		timer = 30;
		System.out.println("<life lost, lives=" + GameCanvas.lives + ">");
	}

	void reset() {
		timer = 0;
	}

	void draw(Graphics g) {
		if (timer <= 0)
			return;
		timer--;
		g.setClip(0, 0, 240, 360);
		g.setFont(GameCanvas.font);
		String s = "\u5269\u4f59\u751f\u547d x " + Math.max(GameCanvas.lives, 0);
		GameUtil.drawBorderedString(s, (240 - GameUtil.stringWidth(s)) >> 1, 150, 0xffffff, 0xff0000, g);
	}
}
