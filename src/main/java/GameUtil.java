/*
 * Shared helpers for drawing and randomness: an image cache keyed by resource path, clipped
 * sprite-sheet drawing with mirroring, digit-strip numbers, outlined text and per-channel colour
 * blending, plus menu label tables. The drawing helpers leave the clip on the whole 240 by 360
 * area, so the next draw does not need to set it.
 */
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameUtil {

	static String[] titleMenuItems = { "\u5f00\u59cb\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f",
			"\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u5173\u4e8e\u6e38\u620f",
			"\u66f4\u591a\u6e38\u620f", "\u9000\u51fa\u6e38\u620f", "\u5f00\u59cb\u6e38\u620f" };
	static String[] pauseMenuItems = { "\u7ee7\u7eed\u6e38\u620f", "\u4efb\u52a1\u4fe1\u606f",
			"\u6e38\u620f\u5e2e\u52a9", "\u97f3\u4e50\u8bbe\u7f6e", "\u7ed3\u675f\u4efb\u52a1" };
	private static Random random = new Random();
	// actors share one copy of each sprite sheet
	private Hashtable images = new Hashtable();

	/**
	 * A failed load is not cached, so every later call for that path tries the load again and gets
	 * null again.
	 */
	Image image(String path) {
		Image img = (Image) images.get(path);
		if (img == null) {
			img = loadImage(path);
			if (img != null)
				images.put(path, img);
		}
		return img;
	}

	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			System.out.println("load image err: " + path + " " + e);
			return null;
		}
	}

	public static int randomInt(int n) {
		// The unsigned shift clears the sign bit, so the remainder falls in 0..n-1; an n of zero
		// or less gives 0 instead of dividing by zero.
		return n <= 0 ? 0 : (random.nextInt() >>> 1) % n;
	}

	public static int imageWidth(Image img) {
		return img == null ? 0 : img.getWidth();
	}

	public static int imageHeight(Image img) {
		return img == null ? 0 : img.getHeight();
	}

	public static int stringWidth(String s) {
		return GameCanvas.font.stringWidth(s);
	}

	// transform 0: as is, 1: mirrored, 2: upside down; leaves the clip on the whole play area
	public static void drawRegion(Graphics g, int sx, int sy, int w, int h, int dx, int dy, int transform, Image img) {
		if (img == null)
			return;
		// The whole image is drawn, offset so the wanted cell lands on the destination box, and
		// this clip hides everything outside that box.
		g.setClip(dx, dy, w, h);
		int iw = img.getWidth();
		int ih = img.getHeight();
		switch (transform) {
		// Mirroring flips the sheet, so the cell is counted from the right edge. For example, with
		// sheet width 64 and a 16-wide cell at sx 16, the image goes at dx - 32.
		case 1:
			g.drawRegion(img, 0, 0, iw, ih, Sprite.TRANS_MIRROR, dx - (iw - sx - w), dy - sy, Graphics.TOP | Graphics.LEFT);
			break;
		case 2:
			g.drawRegion(img, 0, 0, iw, ih, Sprite.TRANS_MIRROR_ROT180, dx - sx, dy - (ih - sy - h), Graphics.TOP | Graphics.LEFT);
			break;
		default:
			g.drawImage(img, dx - sx, dy - sy, Graphics.TOP | Graphics.LEFT);
			break;
		}
		g.setClip(0, 0, 240, 360);
	}

	public static void drawDigits(Graphics g, String s, int digitW, int digitH, int x, int y, Image img) {
		for (int i = 0; i < s.length(); i++) {
			// Characters outside 0-9 are skipped but still take up a cell, so a minus sign leaves
			// a blank gap.
			int d = s.charAt(i) - '0';
			if (d >= 0 && d <= 9)
				drawRegion(g, d * digitW, 0, digitW, digitH, x + i * digitW, y, 0, img);
		}
	}

	public static void drawNumber(Graphics g, Image img, int x, int y, int digitW, int digitH, int value, int anchor) {
		String s = String.valueOf(value);
		int w = s.length() * digitW;
		// The anchor moves the top-left start point. For example, value 120 with digitW 8 and
		// HCENTER is 24 wide, so x shifts left by 12.
		if ((anchor & Graphics.HCENTER) != 0)
			x -= w >> 1;
		else if ((anchor & Graphics.RIGHT) != 0)
			x -= w;
		if ((anchor & Graphics.VCENTER) != 0)
			y -= digitH >> 1;
		else if ((anchor & Graphics.BOTTOM) != 0)
			y -= digitH;
		drawDigits(g, s, digitW, digitH, x, y, img);
	}

	public static void drawBorderedString(String s, int x, int y, int color, int borderColor, Graphics g) {
		// The text is drawn four times in the border colour, one pixel off in each direction, then
		// once on top, which leaves a one-pixel outline.
		g.setColor(borderColor);
		g.drawString(s, x - 1, y, Graphics.TOP | Graphics.LEFT);
		g.drawString(s, x + 1, y, Graphics.TOP | Graphics.LEFT);
		g.drawString(s, x, y - 1, Graphics.TOP | Graphics.LEFT);
		g.drawString(s, x, y + 1, Graphics.TOP | Graphics.LEFT);
		g.setColor(color);
		g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public static int blendColor(int c1, int c2, int step, int steps) {
		int c = 0;
		// Blends each of the low three bytes on its own and drops any higher bits. For example,
		// 0x000000 to 0x0000ff at step 1 of 4 gives 0x3f.
		for (int shift = 0; shift <= 16; shift += 8) {
			int a = (c1 >> shift) & 0xff;
			int b = (c2 >> shift) & 0xff;
			c |= (a + (b - a) * step / steps) << shift;
		}
		return c;
	}
}
