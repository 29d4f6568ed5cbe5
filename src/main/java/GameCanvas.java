import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * paint and the key callbacks run on the UI thread while run() executes on the thread started in
 * the constructor; both sides read and write the same static fields.
 */
public final class GameCanvas extends Canvas implements Runnable {

	/**
	 * Built with the same face, style and size as the public font field, so widths measured with
	 * font match text drawn with smallFont.
	 */
	private static Font smallFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
/**
 * Side panels drawn at x -60 and x 240 after paint's 60-px translate, covering the margins left
 * and right of the 240-wide game area.
 */
private Image left,right;
private int width,height;// 屏幕宽度与高度
/**
 * Set by paint: true only when the canvas is 360 px wide. While false, keyPressed drops every key
 * and run() skips the opening-mode update.
 */
private boolean support;//是否支持
/**
 * Which exit page drawExitScreen shows; paint sets 0 for title page 90 and 1 for page 91 once the
 * first confirmation has been given.
 */
private static int exitPage=0;
/**
 * Becomes true when OK or fire is pressed on title page 91; from then on that page shows exit page
 * 1 and both OK and cancel end the game loop.
 */
private boolean exitConfirmed=false;
/**
 * Rebuilt on every drawExitScreen call from the page's text.
 */
private String[] exitLines=null;
private Image logo;

	/**
	 * Order matters here: the MIDI player is realized before the loop thread starts, and
	 * changeState(GAME_ENTER_LOGO) runs before running is set, so the first frame already sees the
	 * logo state. Title, background and side images load after the thread has started.
	 */
	public GameCanvas() {
		hudOverlay = new HudOverlay(this);
		musicOn = 0;
		// 置为全屏
		setFullScreenMode(true);
		try {
			// musicPlayers is static, so the player is built once and reused by any later canvas;
			// a failure while building it is only printed.
			if (musicPlayers[0] == null) {
				musicPlayers[0] = Manager.createPlayer(getClass()
						.getResourceAsStream("/res/game.mid"), "audio/midi");
				musicPlayers[0].realize();
				musicPlayers[0].getControl("VolumeControl");
				musicPlayers[0].prefetch();
				// A loop count of -1 makes the MIDI replay indefinitely once started.
				musicPlayers[0].setLoopCount(-1);
			}
		} catch (Exception _ex) {
			System.out.println("load music = " + _ex);
		}
		// Slot subclasses share the same GameUtil instance as this class.
		Slot.resources = GameCanvas.resources;
		GameCanvas.changeState(GAME_ENTER_LOGO);
		System.out.println("<start thread>");
		GameCanvas.running = true;
		new Thread(this).start();// 线程启动
		loadTitleImages();
		loadBackgrounds();

		try {
			left=Image.createImage("/res/left.png");
			right=Image.createImage("/res/right.png");
			// titleDecor is static; when an earlier canvas already loaded it, only this final load
			// is skipped.
			if(titleDecor!=null)
				return;
			GameCanvas.titleDecor = Image.createImage("/res/donghua/huoyan.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Nothing happens while a fade-out curtain runs; drawTransition clears fadeOut and then makes
	 * the play-state calls itself. State 2 and GAME_PLAY go through the loading screen, every
	 * other state is entered at once by enterState. Exceptions are printed and swallowed.
	 */
	public static void changeState(int state) {
		try {
			if (fadeOut)
				return;
			System.out.println("<change state:" + state + ">");
			switch (state) {
			case 2:
			case GAME_PLAY:
				if (inOpening)
					AudioManager.stopAll();
				// Only one loader thread may run: while LoadScreen.loading is set, a second
				// request, including its target state, is ignored. run() later reads
				// LoadScreen.targetState and calls enterState once loading has ended and the bar
				// is full.
				if(!LoadScreen.loading)
				{
					LoadScreen loader = new LoadScreen();
					LoadScreen.targetState = state;
					LoadScreen.loading = true;
					(new Thread(loader)).start();
					GameCanvas.gameState = GAME_LOADING;
					// A random tip is wrapped to 220 px for drawLoadingScreen; loadingLines is
					// cleared again when loading finishes.
					GameCanvas.tipIndex = GameUtil.randomInt(GameCanvas.tips.length);
					GameCanvas.loadingLines = wrapText(GameCanvas.tips[GameCanvas.tipIndex], font,
							220);
					// The icon path comes from MapRenderer.mapIds indexed by currentStage, so
					// callers must set currentStage before requesting GAME_PLAY.
					GameCanvas.loadIcon = GameUtil.loadImage(new StringBuffer("/icons/")
							.append(MapRenderer.mapIds[GameCanvas.currentStage])
							.append(".png").toString());
				}
				break;
			default:
				enterState(state);
				break;
			}
			return;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Performs the real entry into a state: every call restarts timerStart and sets gameState,
	 * then does per-state setup. It runs directly from changeState for most states and from run()
	 * for states that went through the loading screen.
	 */
	private static void enterState(int state) {
		timerStart = System.currentTimeMillis();
		gameState = state;
		switch (state) {
		default:
			break;

		case GAME_ENTER_TITLE:
			loadBackgrounds();
			break;

		case GAME_INIT_TITLE:
			cursor = 0;
			// captureScreen fills a 240×22 buffer with opaque black and ANDs every pixel with this
			// mask, keeping the mask's top byte as alpha, so fadeBuffer ends up a uniform
			// translucent black.
			captureScreen(240, 22, -1996488705);
			break;

		case GAME_PLAY:
			cursor = 0;
			// scrollTargets[0] is 0 because paint sets each target to -index × 240, so the title
			// menu starts unscrolled.
			scrollX = scrollTargets[cursor];
			// Spawn cursors for traps, animals and people restart so spawnTraps, spawnAnimals and
			// spawnPeople walk their stage tables from the first row.
			trapIndex = 0;
			animalIndex = 0;
			signCount = 0;
			peopleIndex = 0;
			// Clearing the talk, dialog and shop flags keeps a dialog or shop from the previous
			// stage from showing on the new one.
			missionTalkReady = false;
			shopTalkReady = false;
			waitConfirm = false;
			shopOpen = false;
			cameraX = 0;
			shakeOffset = 0;
			// One flag per spawn-table row (spawnStride values per row); a row whose flag is 1 has
			// already been handed to a generator in this stage.
			spawnedFlags = new int[Enemy.spawnTable.length / Enemy.spawnStride];
			// Every generator column becomes -1: column 0 at -1 marks the generator free and
			// column 4 at -1 means it has no enemy on screen yet.
			for (int gen = 0; gen < generators.length; gen++) {
				for (int k = 0; k < generators[gen].length; k++)
					generators[gen][k] = -1;

			}

			// initialized is false only after newGame, so base stats are reset on the first stage
			// of a new game and kept on later stages; the continue path sets it true so loaded
			// stats survive.
			if (!initialized) {
				initialized = true;
				player.setMaxHp(100);
				player.setHp(player.getMaxHp());
				player.setMaxRage(200);
				player.setRage(0);
				player.setAttack(0);
				player.setDefense(0);
				player.setScore(0);
				player.maxCombo = 0;
			}
			player.place(0, 0, Player2.STAND, -28, 0, 265, 1);
			player.autoWalk = true;
			// Every actor pool gets fresh objects on each stage entry, so nothing from the
			// previous stage carries over.
			for (int i = 0; i < enemies.length; i++)
				enemies[i] = new Enemy();

			for (int i = 0; i < spawners.length; i++)
				spawners[i] = new Spawner();

			for (int i = 0; i < people.length; i++)
				people[i] = new Stage();

			for (int i = 0; i < traps.length; i++)
				traps[i] = new Trap();

			for (int i = 0; i < effects.length; i++)
				effects[i] = new Effect();

			for (int i = 0; i < animals.length; i++)
				animals[i] = new Animal();

			for (int i = 0; i < people.length; i++)
				people[i] = new Stage();

			// The final-stage flag is true when currentStage equals the last stage listed for the
			// current mission in Mission.stages.
			if (currentStage == Mission.stages[Mission.getCurrent()][Mission.stages[Mission.getCurrent()].length - 1])
				Mission.setFinalStage(true);
			else
				Mission.setFinalStage(false);
			// gameTick counts frames after a mission is cleared and gates the switch to the
			// results screen.
			gameTick = 0;
			System.gc();
			break;
		}
	}

	/**
	 * Switches the title screen page and prepares its text. Page 4 resets helpTop so paint's
	 * 11-line intro pages start at the first; page 5 wraps the about text to 220 px. Pages without
	 * a case (0, 3, 90, 91) only change screenState, which paint and run() read.
	 */
	private void setTitlePage(int page) {
		switch (page) {

		default:
			break;

		case 4:
			helpTop = 0;
			helpCount = 9;
			helpLines = wrapText(
					"\u884c\u8d70\uff1a\u65b9\u5411\u952e\n\u653b\u51fb\uff1a\u4e2d\u95f4\u952e\n\u8df3\u8dc3\uff1aA/D\u952e\n\u8dd1\u52a8\uff1a\u8fde\u63092\u6b21\n\u65b9\u5411\u5de6\u952e\u6216\u53f3\u952e\n\u5200\u6ce2\uff1a\u6309\u4f4f\u4e2d\u95f4\n\u952e\u84c4\u529b\n\u706b\u67f1\uff1aB\u952e\n\u7a7a\u65a9\uff1aC\u952e\n\u83dc\u5355\uff1a\u5de6\u8f6f\u952e\n\u53d6\u6d88\uff1a\u53f3\u8f6f\u952e",
					font, 220);
			break;
		case 5:
			aboutLines = wrapText(
					"\u793a\u4f8b\u8f6f\u4ef6\u5de5\u4f5c\u5ba4\u4e3a\u5f02\u57df\u5c60\u9f99\u6e38\u620f\u7684\u8f6f\u4ef6\u8457\u4f5c\u6743\u4eba\u201d\u3002\n\u793a\u4f8b\u8f6f\u4ef6\u5de5\u4f5c\u5ba4\u8d1f\u8d23\u5904\u7406\u672c\u6e38\u620f\u8fd0\u8425\u7684\u76f8\u5173\u5ba2\u6237\u670d\u52a1\u53ca\u6280\u672f\u652f\u6301\u201d\u3002\n\u5ba2\u670d\u7535\u8bdd\uff1a010-55550100\uff0c\n\u5ba2\u670d\u90ae\u7bb1\uff1aservice@mail.example",
					font, 220);
			break;
		}
		screenState = page;
	}

	/**
	 * Switches the play sub-screen and does its setup; ignored while a fade-out is running. 0 is
	 * the battle, 1 the world map, 2 the in-game menu, 3 victory, 4 game over and 6 results; run()
	 * and paint branch on gameSub.
	 */
	public static void setRoundState(int sub) {
		if (fadeOut)
			return;
		switch (sub) {
		default:
			break;

		// Returning to battle drops the world-map images and the menu overlay buffer, and resets
		// dimFrame so the next menu again shows the translucent overlay for its first frames.
		case 0:
			try {
				for (int i = 0; i < worldMapImages.length; i++)
					worldMapImages[i] = null;
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			fadeBuffer = null;
			System.gc();
			dimFrame = 0;
			break;

		// Entering the world map refills HP, clears rage and combo state, loads any missing map
		// images, refreshes mission data and lays out the map, then autosaves, so every visit to
		// the map rewrites the save record.
		case 1:
			player.setHp(player.getMaxHp());
			player.setRage(0);
			player.comboRunning = false;
			player.comboCount = 0;
			player.comboTimer = 0;
			comboActive = false;
			comboValue = 0;
			animFrame = 0;
			comboPending = false;
			lifeNotice.reset();
			try {
				for (int i = 0; i < worldMapImages.length; i++)
					if (worldMapImages[i] == null)
						worldMapImages[i] = GameUtil.loadImage(new StringBuffer(
								"/worldmap/").append(i).append(".png")
								.toString());

			} catch (Exception exception) {
				exception.printStackTrace();
			}
			Mission.refresh();
			prepareMissionMap();
			saveGame();
			break;

		// Menu backdrop: a 240×360 buffer of translucent black built from this mask, drawn by
		// drawMenuFrame over the game for its first five frames.
		case 2:
			captureScreen(240, 360, 872415231);
			break;

		// Credits start at y 340 and scroll up one scrollSpeed step per frame in run(). Each line
		// takes two font heights and three extra lines are added, so 10 lines at a 12-px font give
		// endingHeight 24 × 13 = 312.
		case 3:
			timerStart = System.currentTimeMillis();
			endingLines = wrapText(endingText, font, 220);
			endingStartY = 340;
			endingY = 340;
			endingHeight = (font.getHeight() << 1) * (endingLines.length + 3);
			try {
				if (winImage == null)
					winImage = GameUtil.loadImage("/win/0.png");
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			break;

		// Game over keeps the translucent backdrop and restarts timerStart; run() returns to the
		// title 3 s later.
		case 4:
			captureScreen(240, 360, 872415231);
			timerStart = System.currentTimeMillis();
			try {
				if (failImage == null)
					failImage = GameUtil.loadImage("/fail/0.png");
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			break;

		// Results: the backdrop is captured and prepareResults computes the bonus before the
		// slide-in animation starts.
		case 6:
			captureScreen(240, 360, 872415231);
			prepareResults();
			break;
		}
		// gameSub is written last and for any sub, including values with no setup case.
		gameSub = sub;
	}

	/**
	 * Opens an in-game menu page. Page 1 loads taskIcon for the mission info view; page 4 shows
	 * five help lines at a time. helpTop is not reset here, so help reopens at its previous scroll
	 * position.
	 */
	private void openMenu(int menu) {
		switch (menu) {
		default:
			break;

		case 1:
			loadTaskIcon();
			break;
		case 4:
			this.helpCount = 5;
			helpLines = wrapText(
					"\u884c\u8d70\uff1a\u65b9\u5411\u952e\n\u653b\u51fb\uff1a\u4e2d\u95f4\u952e\n\u8df3\u8dc3\uff1aA/D\u952e\n\u8dd1\u52a8\uff1a\u8fde\u63092\u6b21\n\u65b9\u5411\u5de6\u952e\u6216\u53f3\u952e\n\u5200\u6ce2\uff1a\u6309\u4f4f\u4e2d\u95f4\n\u952e\u84c4\u529b\n\u706b\u67f1\uff1aB\u952e\n\u7a7a\u65a9\uff1aC\u952e\n\u83dc\u5355\uff1a\u5de6\u8f6f\u952e\n\u53d6\u6d88\uff1a\u53f3\u8f6f\u952e",
					font, 220);
			break;
		}
		menuState = menu;
	}

	/**
	 * Draws the exit pages of the title screen; the picture is loaded and the page text wrapped on
	 * each call, so the content follows exitPage as set by paint.
	 */
	private void drawExitScreen(Graphics g) {
		try{
		this.logo = Image.createImage("/logo/last.png");
		}catch (IOException e){
			e.printStackTrace();
		}
		g.drawImage(logo, 0, 0, 0);
		g.setFont(smallFont);
		switch (exitPage) {
		default:
		break;
		case 0:
			exitLines=wrapText("您确定访问游戏频道，\n并退出游戏吗？", font, 220);
			g.setColor(0xffffff);
			g.drawString("返回",235,360,Graphics.BOTTOM|Graphics.RIGHT);
			break;
		case 1:
			exitLines=wrapText("更多精彩游戏\n尽在游戏频道\nwap.games.example", font, 220);
			g.setColor(0xffffff);
			g.drawString("退出",235,360,Graphics.BOTTOM|Graphics.RIGHT);
			break;
		}

		g.setColor(0xffffff);
		// Lines start one font height above y 180 and stack downward, placing the first of two
		// lines just above the middle.
		for (int i = 0; i < exitLines.length; i++) {
			g.drawString(exitLines[i], 120, 180 - font.getHeight() + i
					* font.getHeight(), Graphics.HCENTER | Graphics.TOP);
		}
		g.drawString("确定", 5, 360, Graphics.LEFT | Graphics.BOTTOM);
	}

	/**
	 * Draws the loading view: header and frame images, the stage icon, the mission name for the
	 * current stage, the wrapped tip and a progress bar driven by loadProgress (0–200) from run().
	 */
	private static void drawLoadingScreen(Graphics g) {
		// Maps a stage index to its missionNames entry; it has 21 entries, so currentStage must
		// stay within 0..20.
		short[] missionOfStage = { 0, 1, 1, 2, 2, 3, 3, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10,
				10, 10 };
		g.setColor(0);
		g.fillRect(0, 0, 240, 360);
		g.drawImage(otherImages[0], 120, 5, Graphics.HCENTER
				| Graphics.TOP);
		g.drawImage(otherImages[1], 120, (360 - GameUtil
				.imageHeight(otherImages[1])) / 2 - 10, Graphics.HCENTER
				| Graphics.TOP);
		// Centred horizontally and placed 10 px above the vertical centre, like the frame image
		// before it.
		g.drawImage(loadIcon, 120, (360 - GameUtil.imageHeight(loadIcon))
				/ 2 - 10, Graphics.HCENTER | Graphics.TOP);
		g.setFont(smallFont);
		g.setColor(13154400);
		g.drawString(GameCanvas.missionNames[missionOfStage[currentStage]],
				120, 7, Graphics.HCENTER | Graphics.TOP);
		// (360 + iconHeight) >> 1 is where the bottom of a vertically centred icon would be; tip
		// lines start 24 px below that, one font height apart.
		for (int i = 0; i < loadingLines.length; i++)
			g.drawString(loadingLines[i], 10, ((360 + loadIcon
					.getHeight()) >> 1)
					+ 24 + i * font.getHeight(), Graphics.LEFT
					| Graphics.TOP);

		g.setColor(4869448);
		g.drawRect(0, 356, 240, 4);
		// The colour comes from GameUtil.blendColor given loadProgress out of 200, and the width
		// is 1200 × loadProgress / 1000, so 200 gives the full 240 px and 100 gives 120.
		g.setColor(GameUtil.blendColor(25343, 14083839,loadProgress, 200));
		g.fillRect(0, 357, 1200 * loadProgress / 1000, 3);
	}

	// key: 1/4 moves down to 0, 2/8 moves up to max
	private static int stepClamped(int value, int min, int max, int key) {
		// A down key at 0 stays 0 and an up key at or above max gives max; other keys return value
		// unchanged. For example stepClamped(1, 0, 1, 8) returns 1 and stepClamped(1, 0, 1, 4)
		// returns 0.
		switch (key) {
		default:
			break;

		case 1:
		case 4:
			if (value <= 0)
				value = 0;
			else
				value--;
			break;

		case 2:
		case 8:
			if (value >= max)
				value = max;
			else
				value++;
			break;
		}
		return value;
	}

	/**
	 * Draws the shop over the battle scene: a two-part panel, two tabs (shopSelect), the item list
	 * with its scroll window, comparison arrows, equip marks, icons and prices, then the buy
	 * prompt and any message. Everything between the two translate calls is shifted 15 px down.
	 */
	private void drawShop(Graphics g) {
		g.setFont(smallFont);
		g.setClip(0, 0, 240, 360);
		// spareW is the width left after two copies of panel image 0; the left copy starts at
		// spareW/2 and the second, drawn with transform 1, overlaps it by 2 px. For a 100-px panel
		// spareW is 40, with copies at x 20 and 118.
		final int spareW = 240 - (shopImages[0].getWidth() << 1);
		final int top = (360 - shopImages[0].getHeight()) / 2;
		g.drawImage(shopImages[0],spareW/2, (360 - shopImages[0].getHeight()) / 2, Graphics.TOP| Graphics.LEFT);
		GameUtil.drawRegion(g, 0, 0,
				shopImages[0].getWidth(), shopImages[0].getHeight(), spareW/2 + shopImages[0].getWidth() - 2, (360 - shopImages[0].getHeight()) / 2, 1, shopImages[0]);

		g.setColor(0xffffff);
		g.setClip(0, 0, 240, 360);
		g.drawImage(shopImages[13], 120, top + 2, Graphics.HCENTER |
		Graphics.TOP);

		// Image 6 holds two tab halves side by side, drawn 65 px apart; image 5's half for
		// shopSelect is laid over the active tab.
		for (int tab = 0; tab < 2; tab++) {
			GameUtil.drawRegion(g, tab * shopImages[6].getWidth() / 2, 0,
						shopImages[6].getWidth() / 2, shopImages[6]
								.getHeight(), spareW / 2 + 30 + tab * 65, top + 25,
						0, shopImages[6]);

		}
		GameUtil.drawRegion(g, shopSelect * shopImages[5].getWidth() / 2, 0,
				shopImages[5].getWidth() / 2, shopImages[5].getHeight(), spareW/2 + 30 + shopSelect
						* 65, top + 25, 0,
				shopImages[5]);
		GameUtil.drawRegion(g, 0, 0, shopImages[7].getWidth(),
				shopImages[7].getHeight(), spareW /2 + 23 + shopSelect * 65, top + 20,
				0, shopImages[7]);
		// Scroll arrows blink: the lower one when there are more than four items and the cursor is
		// not on row 8, the upper one once the cursor is past row 3.
		if (blinkOn(3)) {
			if (shopItemCount > 4 && shopRow != 8)
				GameUtil.drawRegion(g, 0, 0, shopImages[2].getWidth(),
						shopImages[2].getHeight(), spareW + 62, 210,
						0,
						shopImages[2]);
			if (shopRow > 3) {
				GameUtil.drawRegion(g, 0, 0, shopImages[2]
						.getWidth(), shopImages[2].getHeight(),
						spareW + 62, 136, 2,
						shopImages[2]);
			}
		}
		g.translate(0, 15);
		GameUtil.drawRegion(g, 0, 0, shopImages[8].getWidth(),
				shopImages[8].getHeight(), spareW / 2 + 9, 141 + shopScroll * 18,
				0, shopImages[8]);
		// Each label row is clipped to the 150×72 list window (four 18-px rows), so rows pushed
		// out by shopYOffset are cut off.
		for (int row = 0; row < shopItemCount; row++) {
			 g.setClip(spareW/2 + 2, 135, 150, 72);
			if (shopSelect == 0)
				g.drawImage(shopImages[15], spareW / 2 + 39, 142 + row * 18, Graphics.TOP| Graphics.LEFT);
			else
				g.drawImage(shopImages[14], spareW / 2 + 39, 142 + row * 18, Graphics.TOP| Graphics.LEFT);
			g.drawString(shopLabels[shopSelect][row], spareW /2+52+10,
					138 + row * 18 + shopYOffset, Graphics.TOP | Graphics.LEFT);
		}

		// Icon 12 when the player's current defense (tab 1) or attack (tab 0) is above the
		// highlighted item's amount, icon 11 when below; equal values draw neither.
		if (shopSelect == 1) {
			if (player.getDefense() > shopAmounts[shopSelect][shopRow])
				g.drawImage(shopImages[12], spareW / 2 + 104 - 3, 142 + shopScroll
						* 18, Graphics.TOP | Graphics.LEFT);
			else if (player.getDefense() < shopAmounts[shopSelect][shopRow])
				g.drawImage(shopImages[11], spareW / 2 + 104 - 3, 142 + shopScroll
						* 18, Graphics.TOP | Graphics.LEFT);
		} else if (player.getAttack() > shopAmounts[shopSelect][shopRow])
			g.drawImage(shopImages[12], spareW / 2 + 104, 142 + shopScroll * 18,
					Graphics.TOP | Graphics.LEFT);
		else if (player.getAttack() < shopAmounts[shopSelect][shopRow])
			g.drawImage(shopImages[11], spareW / 2 + 104, 142 + shopScroll * 18,
					Graphics.TOP | Graphics.LEFT);
		// Picks the items whose icons and prices fill the four visible rows: near the top of the
		// list it counts from shopFirstRow up to the item count or shopRow + 4, otherwise it shows
		// the four items from shopFirstRow.
		int item = shopFirstRow;
		int end;
		if (shopRow < shopRowsVisible - 1) {
			if (shopItemCount < 4)
				end = shopItemCount;
			else
				end = shopRow + 4;
		} else {
			item = shopFirstRow;
			end = shopFirstRow + 4;
		}
		int line;
		for (line = 0; item < end & line < 4; line++) {
			if (shopEquipped[shopSelect][item] != -1) {
				g.setClip(0, 0, 240, 360);
				g.drawImage(shopImages[10], spareW/2 + 33 + 58 + 5, 143 + line * 18,
						Graphics.TOP | Graphics.LEFT);
			}
			// Icon sheet image 3 holds 16×16 cells, column shopSelect and row item, so item 2 of
			// tab 1 comes from (16, 32).
			GameUtil.drawRegion(g, shopSelect << 4, item << 4, 16, 16, spareW/2 + 10,
					140 + line * 18, 0,
					shopImages[3]);
			// Prices are drawn from digit strip image 9, 7 px per digit, centred on the price
			// column.
			GameUtil.drawNumber(g, shopImages[9], spareW/2 + 136, 145 + line * 18, 7, shopImages[9].getHeight(), shopCosts[shopSelect][item],Graphics.VCENTER|Graphics.HCENTER);
			item++;
		}

		// In buy mode the prompt and the two choices show, with a blinking cursor stepping 30 px
		// per shopConfirm value.
		if (shopBuyMode == 1) {
			GameUtil.drawBorderedString("\u786e\u5B9A\u8D2D\u4E70", spareW/2 + 10, 228,
					9604712, 0, g);
			GameUtil.drawBorderedString("\u662F", 135, 228, 9604712, 0, g);
			GameUtil.drawBorderedString("\u5426", 165, 228, 9604712, 0, g);
			if (blinkOn(3))
				GameUtil.drawRegion(g, 0, 0, 4, 7, 130 + shopConfirm * 30, 235,
						1, shopImages[1]);
		} else {
			GameUtil.drawBorderedString("\u8FD4\u56DE", spareW /2+ (shopImages[0].getWidth() << 1) - 60, 228,
					9604712, 0, g);
		}
		String[] messages = { "\u91D1\u5E01\u4E0D\u8DB3",
				"\u5DF2\u7ECF\u88C5\u5907\u8BE5\u7269\u54C1" };
		// shopMessage is drawn while the player cannot afford the highlighted row, and also when
		// its length matches the second entry of messages, which is the text run() sets for an
		// already-owned row.
		if (player.gold < shopCosts[shopSelect][shopRow])
			GameUtil
					.drawBorderedString(shopMessage, (240 - font
							.stringWidth(shopMessage)) / 2 - 10, 228,
							268431368, 0, g);
		if (shopMessage.length() == messages[1].length())
			GameUtil
					.drawBorderedString(shopMessage, (240 - font
							.stringWidth(shopMessage)) / 2 - 10, 228,
							268431368, 0, g);
		// Advances the shared blink counter once per shop frame.
		blinkTick++;
		g.translate(0, -15);
	}

	/**
	 * Records a purchase: the kind's equip marks are cleared so only one row per kind is marked,
	 * then the row is marked equipped and owned. run() refuses rows whose owned entry is not -1,
	 * so a row can be bought once.
	 */
	private static void markShopItem(int kind, int row) {
		for (int i = 0; i < shopEquipped[kind].length; i++)
			shopEquipped[kind][i] = -1;

		shopEquipped[kind][row] = 0;
		shopOwned[kind][row] = 0;
	}

	/**
	 * blinkTick wraps at 6, giving true for counts 0–2 and false for 3–5; callers advance
	 * blinkTick themselves, so the blink rate depends on how often they do.
	 */
	private static boolean blinkOn(int i) {
		if (blinkTick >= 6)
			blinkTick = 0;
		if (blinkTick / 3 % 2 == 0)
			return true;
		else
			return false;
	}

	/**
	 * Lays out the world map. When the map image fits inside 360 minus both margins, the margin is
	 * recomputed to centre it, e.g. a 200-px map gives (360 - 200) / 2 = 80. Nodes of started
	 * missions are unlocked, mission i being node i + 1 and node 0 the camp.
	 */
	private static void prepareMissionMap() {
		worldW = worldMapImages[0].getWidth();
		worldH = worldMapImages[0].getHeight();
		if (360 - (mapTopMargin << 1) >= worldH)
			mapTopMargin = (360 - worldH) >> 1;
		for (int i = 0; i < Mission.states.length; i++) {
			if (Mission.states[i] > 0)
				missionFlags[i + 1] = 1;
		}

		// The view starts so that the node after Mission.getLast() sits cameraPad pixels from the
		// top-left corner; missionPos stores x, y pairs, hence node << 1.
		selectedMission = currentMission;
		viewX = missionPos[((Mission.getLast() + 1) << 1)]
				- cameraPad;
		viewY = missionPos[((Mission.getLast() + 1) << 1) + 1]
				- cameraPad;
		viewW = 240;
		viewH = 360 - (mapTopMargin << 1);
		refreshMissionPath();
	}

	/**
	 * Rebuilds the selectable nodes and the path states. menuItems gets the current node first,
	 * then each neighbour joined by an edge whose other end is unlocked, stored as strings that
	 * run() parses back. missionFlags and missionDone use 0 for hidden, positive for unlocked and
	 * -1 for the current node, its reachable neighbours and the edges between them.
	 */
	private static void refreshMissionPath() {
		cursor = 0;
		menuItems.removeAllElements();
		menuItems.addElement((new StringBuffer()).append(currentMission)
				.toString());
		// Marks from the previous call are made positive again before new ones are set, so only
		// the current neighbourhood stays negative.
		for (int i = 0; i < missionFlags.length; i++) {
			if (missionFlags[i] < 0) {
				missionFlags[i] = -missionFlags[i];
			}
		}

		for (int j = 0; j < missionEdges.length; j++) {
			// Math.abs is needed because nodes set to -1 earlier in this pass still count as
			// unlocked.
			if (Math.abs(missionFlags[missionEdges[j][0]]) > 0
					&& Math.abs(missionFlags[missionEdges[j][1]]) > 0) {
				missionDone[j] = 1;
			}
			for (int k = 0; k < missionEdges[j].length; k++) {
				if (missionEdges[j][k] != currentMission) {
					continue;
				}
				// Edges hold two node ids, so (k + 1) % 2 picks the other end. Example: current
				// node 0 with node 1 unlocked turns edge {0, 1} to -1 and adds "1" to menuItems.
				int other = (k + 1) % 2;
				if (Math.abs(missionFlags[missionEdges[j][other]]) > 0) {
					menuItems.addElement((new StringBuffer())
							.append(missionEdges[j][other]).toString());
					missionFlags[missionEdges[j][other]] = -1;
					missionFlags[missionEdges[j][k]] = -1;
					missionDone[j] = -1;
				}
			}

		}

	}

	/**
	 * Draws the world map: the map image scrolled by viewX/viewY, node and path sprites, the
	 * selection marker, mission flags, side-mission stars and the hero, then letterbox borders,
	 * the title and whichever box is open. Each box branch draws its own soft keys and returns.
	 */
	private void drawWorldMap(Graphics g) {
		int lineH = font.getHeight();
		g.setFont(smallFont);
		g.setClip(0, 0, 240, 360);
		g.setColor(0);
		g.fillRect(0, 0, 240, 360);
		// The map is clipped to the band between the margins only when it is taller than that
		// band.
		if (360 - (mapTopMargin << 1) < worldH)
			g.setClip(0, mapTopMargin, 240, 360 - (mapTopMargin << 1));
		g.drawImage(worldMapImages[0], -viewX, mapTopMargin - viewY,
				Graphics.LEFT | Graphics.TOP);
		int cellW = worldMapImages[3].getWidth() >> 1;
		int cellH = worldMapImages[3].getHeight();
		// Node image 3 holds two frames: frame 0 for negative flags (current and reachable) and
		// frame 1 for positive ones; nodes at 0 are not drawn. Map coordinates get +40 on y.
		for (int node = 0; node < missionFlags.length; node++) {
			int frameX = 0;
			if (missionFlags[node] != 0) {
				if (missionFlags[node] < 0)
					frameX = 0;
				else if (missionFlags[node] > 0)
					frameX = cellW;
				int x = missionPos[node << 1] - viewX - (cellW >> 1);
				int y = (missionPos[(node << 1) + 1] + 40 - viewY)
						- (cellH >> 1);
				g.setClip(x, y, cellW, cellH);
				g.drawImage(worldMapImages[3], x - frameX, y, Graphics.TOP | Graphics.LEFT);
				g.setClip(0, 0, 240, 360);
			}
		}

		cellW = worldMapImages[4].getWidth() >> 1;
		cellH = worldMapImages[4].getHeight();
		// Path dots from image 4 follow the same two-frame rule on missionDone; each missionPaths
		// entry lists x, y pairs, one dot per pair.
		for (int path = 0; path < missionDone.length; path++) {
			int frameX = 0;
			if (missionDone[path] != 0) {
				if (missionDone[path] < 0)
					frameX = 0;
				else if (missionDone[path] > 0)
					frameX = cellW;
				for (int step = 0; step < missionPaths[path].length >> 1; step++) {
					int x = missionPaths[path][step << 1] - viewX
							- (cellW >> 1);
					int y = (missionPaths[path][(step << 1) + 1] + 40 - viewY)
							- (cellH >> 1);
					g.setClip(x, y, cellW, cellH);
					g.drawImage(worldMapImages[4], x - frameX, y, Graphics.TOP | Graphics.LEFT);
					g.setClip(0, 0, 240, 360);
				}

			}
		}

		int markerW = worldMapImages[5].getWidth() / 2;
		int markerH = worldMapImages[5].getHeight();
		// The selection marker alternates between its two frames with animTick.
		GameUtil.drawRegion(g, (animTick % 2) * markerW, 0, markerW, markerH,
				missionPos[selectedMission << 1]
						- (markerW >> 1) - viewX,
				missionPos[(selectedMission << 1) + 1]
						- (markerH >> 1) + 40 - viewY, 0, worldMapImages[5]);
		// A four-frame flag bobs with animTick: over the node after the last mission while that
		// mission is in state 1, or over the camp (pair 0) once it is in state 2.
		if (Mission.states[Mission.getLast()] == 1) {
			int flagW = worldMapImages[6].getWidth() / 4;
			int flagH = worldMapImages[6].getHeight();
			GameUtil.drawRegion(g, (animTick % 4) * flagW, 0, flagW,
					flagH, missionPos[Mission.getLast() + 1 << 1]
							- (flagW >> 1) - viewX, (missionPos
							[(Mission.getLast() + 1 << 1) + 1]
							- flagH + 40) - viewY
							- animTick % 4, 0, worldMapImages[6]);
		} else if (Mission.states[Mission.getLast()] == 2) {
			int flagW = worldMapImages[6].getWidth() / 4;
			int flagH = worldMapImages[6].getHeight();
			GameUtil.drawRegion(g, (animTick % 4) * flagW, 0, flagW,
					flagH, missionPos[0] - (flagW >> 1) - viewX,
					(missionPos[1] - flagH + 40) - viewY
							- animTick % 4, 0, worldMapImages[6]);
		}
		int starW = worldMapImages[7].getWidth() / 4;
		int starH = worldMapImages[7].getHeight();
		int starFrameX = (animTick % 4) * starW;
		// Side missions in state 1 get a star over their node.
		int[] sides = Mission.getSides();
		for (int s = 0; s < sides.length; s++)
			if (Mission.states[sides[s]] == 1)
				GameUtil.drawRegion(g, starFrameX, 0, starW, starH,
						missionPos[sides[s] + 1 << 1]
								- (starW >> 1) - viewX, (missionPos
								[(sides[s] + 1 << 1) + 1]
								- starH + 40) - viewY
								- animTick % 4, 0, worldMapImages[7]);

		int heroW = worldMapImages[8].getWidth() / 3;
		int heroH = worldMapImages[8].getHeight();
		int heroFrameX = (animTick % 3) * heroW;
		int heroX = (missionPos[currentMission << 1]
				- (heroW >> 1) - viewX);
		int heroY = (missionPos[(currentMission << 1) + 1]
				- heroH + 40) - viewY;
		// The hero sprite uses transform 1 when the selected node lies left of the current one,
		// otherwise it is drawn unflipped.
		if (missionPos[selectedMission << 1] < missionPos[currentMission << 1])
			GameUtil.drawRegion(g, heroFrameX, 0, heroW, heroH, heroX,
					heroY, 1, worldMapImages[8]);
		else
			GameUtil.drawRegion(g, heroFrameX, 0, heroW, heroH, heroX,
					heroY, 0, worldMapImages[8]);
		g.setClip(0, 0, 240, 360);
		g.setColor(0);
		// Black letterbox bars cover the margins above and below the map band.
		g.fillRect(0, 0, 240, mapTopMargin);
		g.fillRect(0, 360 - mapTopMargin, 240, mapTopMargin);
		int borderW = worldMapImages[1].getWidth();
		// Tile count is 240 / borderW rounded up, e.g. a 50-px border gives 5 tiles.
		int tiles = 240 / borderW;
		if (240 % borderW != 0)
			tiles = 240 / borderW + 1;
		for (int t = 0; t < tiles; t++) {
			g.drawImage(worldMapImages[1], t * borderW, mapTopMargin,
					Graphics.LEFT | Graphics.BOTTOM);
			g.drawImage(worldMapImages[2], t * borderW, 360 - mapTopMargin, Graphics.TOP | Graphics.LEFT);
		}

		g.setClip(0, 0, 240, 360);
		g.setColor(13154400);
		int titleX = (240 - otherImages[0].getWidth()) >> 1;
		g.drawImage(otherImages[0], titleX, 5, Graphics.TOP
				| Graphics.LEFT);

		g.drawString(missionNames[selectedMission], 120,
				7, Graphics.TOP | Graphics.HCENTER);
		if (showMissionDialog) {
			int boxW = otherImages[1].getWidth();
			int boxH = otherImages[1].getHeight();
			// Shift binds looser than subtraction, so this is (240 - boxW) / 2, centring the box.
			int boxX = 240 - boxW >> 1;
			int boxY = 360 - boxH >> 1;
			g.drawImage(otherImages[1], boxX, boxY, Graphics.TOP
					| Graphics.LEFT);
			g.drawString("\u8FD4\u56DE\u4E3B\u83DC\u5355",
					120, boxY + 5 + lineH + 5, Graphics.TOP
							| Graphics.HCENTER);
			drawSoftKeys(g, "\u786e\u5B9A", "\u53D6\u6D88", 13154400);
			return;
		}

		if (showMissionInfo) {
			int boxW = otherImages[1].getWidth();
			int boxH = otherImages[1].getHeight();
			int boxX = 240 - boxW >> 1;
			int boxY = 360 - boxH >> 1;
			g.drawImage(otherImages[1], boxX, boxY, Graphics.TOP
					| Graphics.LEFT);
			for (int line = 0; line < missionInfoLines.length; line++)
				g.drawString(missionInfoLines[line], boxX + 20, (boxY - 10)
						+ lineH + line * lineH - 10, Graphics.TOP
						| Graphics.LEFT);

			drawSoftKeys(g, "\u8FDB\u5165", "\u53D6\u6D88", 13154400);
			return;
		}

		if (missionComplete) {
			int  boxW = otherImages[1].getWidth();
			int  boxH = otherImages[1].getHeight();
			int boxX = 240 - boxW >> 1;
			int boxY = 360 - boxH >> 1;
			g.drawImage(otherImages[1], boxX, boxY, Graphics.TOP
					| Graphics.LEFT);
			g.drawString("\u4efb\u52a1\u5b8c\u6210",
					120, boxY + 8, Graphics.TOP
							| Graphics.HCENTER);
			g.drawLine(boxX + 10, boxY + 9 + lineH, boxX + boxW
					- 10, boxY + 9 + lineH);
			if (Mission.rewardName != null) {
				// The reward line alternates colour on each frameCounter step so it flashes.
				if (frameCounter % 2 == 0)
					g.setColor(0xffffff);
				else
					g.setColor(0xff0000);
				g.drawString((new StringBuffer(String.valueOf(Mission.rewardName)))
						.append("+").append(Mission.rewardAmount).toString(),
						120, (boxY - 15)
								+ lineH * 3, Graphics.TOP
								| Graphics.HCENTER);
			}
			drawSoftKeys(g, "\u786e\u5B9A", null, 13154400);
			return;
		} else {
			drawSoftKeys(g, "\u9009\u62E9", "\u53D6\u6D88",
					13154400);
			return;
		}
	}

	/**
	 * Each label is drawn twice, first in black one pixel down and right as a shadow, then in
	 * color; a null label is skipped.
	 */
	private static void drawSoftKeys(Graphics g, String leftLabel, String rightLabel, int color) {
		g.setFont(font);
		g.setClip(0, 0, 240, 360);
		if (leftLabel != null) {
			g.setColor(0);
			g.drawString(leftLabel, 6, 356,
					Graphics.LEFT | Graphics.BOTTOM);
			g.setColor(color);
			g.drawString(leftLabel, 5, 355, Graphics.LEFT
					| Graphics.BOTTOM);
		}
		if (rightLabel != null) {
			g.setColor(0);
			g.drawString(rightLabel, 236, 356,
					Graphics.RIGHT | Graphics.BOTTOM);
			g.setColor(color);
			g.drawString(rightLabel, 235, 355,
					Graphics.RIGHT | Graphics.BOTTOM);
		}
	}

	/**
	 * Advances the combo reward sprite. After a burst is queued, six calls finish the burst, then
	 * the reward moves each frame toward its HUD target and applyComboReward runs on arrival. Kind
	 * 0 falls 6 px per frame toward y 355 (from y 60 that takes 50 frames); kinds 1 and 2 rise 5
	 * px per frame to y 20 or y 0.
	 */
	private void updateGauge() {
		if (comboPending && ++animFrame > 5) {
			animFrame = 0;
			comboPending = false;
			comboActive = true;
		}
		if (comboActive)
			switch (comboKind) {
			default:
				break;

			case 0:
				// animFrame cycles through the reward's comboFrames frames while it travels.
				if (++animFrame >= comboFrames)
					animFrame = 0;
				comboX--;
				comboY += 6;
				if (comboX <= 15)
					comboX = 15;
				if (comboY >= 355) {
					comboY = 355;
					comboActive = false;
					applyComboReward(comboValue);
					comboValue = 0;
					animFrame = 0;
				}
				break;

			case 1:
				if (++animFrame >= comboFrames)
					animFrame = 0;
				comboX++;
				comboY -= 5;
				if (comboX >= 200)
					comboX = 200;
				if (comboY <= 20) {
					comboY = 20;
					comboActive = false;
					applyComboReward(comboValue);
					comboValue = 0;
					animFrame = 0;
				}
				break;

			case 2:
				if (++animFrame >= comboFrames)
					animFrame = 0;
				comboX++;
				comboY -= 5;
				if (comboX >= 200)
					comboX = 200;
				if (comboY <= 0) {
					comboY = 0;
					comboActive = false;
					applyComboReward(comboValue);
					comboValue = 0;
					animFrame = 0;
				}
				break;
			}
	}

	/**
	 * Draws the HUD and also runs the combo-meter logic, so meter changes and combo rewards
	 * advance only when paint runs.
	 */
	private void drawHud(Graphics g) {
		final int COMBO_THRESHOLD = 50;
		g.setClip(0, 0, 240, 360);
		g.drawImage(statusBarImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
		// HP and rage bars are clipped to a width proportional to the current value: 50 of 100 HP
		// gives 50 × 113 / 100 = 56 px.
		g.setClip(25, 2, player.getHp() * 113 / player.getMaxHp(),
				5);
		g.drawImage(statusBarImages[1], 25, 2, Graphics.TOP | Graphics.LEFT);
		g.setClip(24, 12, player.getRage() * 113 / player.getMaxRage(),
				2);
		g.drawImage(statusBarImages[2], 24, 12, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, 240, 360);
		// One life icon per remaining life, 15 px apart; a negative count draws none.
		for (int i = 0; i < lives; i++)
			g.drawImage(statusBarImages[14],
					24 + i * 15, 18, Graphics.TOP | Graphics.LEFT);

		int[] iconPos = { 142, 4, 160, 4 };
		for (int icon = 0; icon < 2; icon++)
			GameUtil.drawRegion(g, icon * 15, 0, 15, 16,
					iconPos[icon << 1], iconPos[(icon << 1) + 1],
					0, statusBarImages[3]);

		int frameX = statusBarImages[11].getWidth() * 3 / 4;
		int frameW = statusBarImages[11].getWidth() / 4;
		GameUtil.drawRegion(g, frameX, 0, frameW,
				statusBarImages[11].getHeight(), 10, 343,
				0, statusBarImages[11]);
		g.setClip(0, 0, 240, 360);
		g.setFont(font);
		GameUtil.drawDigits(g, (new StringBuffer())
				.append(player.getScore()).toString(), 7, 8, frameW + 10
				+ 4 + 2, 345, shopImages[9]);

		g.setClip(0, 0, 240, 360);
		int gaugeW = statusBarImages[6].getWidth();
		// Below the threshold the gauge slides in 10 px per frame while the meter is above 1 and
		// slides out otherwise, kept between -width and 0.
		if (comboMeter < COMBO_THRESHOLD) {
			if (comboMeter > 1)
				gaugeOffset += gaugeSpeed;
			else
				gaugeOffset -= gaugeSpeed;
			if (gaugeOffset < -statusBarImages[6].getWidth())
				gaugeOffset = -statusBarImages[6].getWidth();
			else if (gaugeOffset >= 0)
				gaugeOffset = 0;
		}
		g.drawImage(statusBarImages[6], gaugeOffset, 60,
				Graphics.TOP | Graphics.LEFT);
		// Outside rage a black bar hides the unfilled part: with a 100-px gauge and meter 20 it
		// starts at x 40 and is 58 px wide.
		if (!player.isRaging()) {
			g.setColor(0);
			g.fillRect(comboMeter * gaugeW / COMBO_THRESHOLD + gaugeOffset,
					62, gaugeW - comboMeter * gaugeW / COMBO_THRESHOLD - 2, 3);
		} else {
			// During rage the bar shows remaining rage time over Player2.RAGE_TIME, animated
			// through images 7–9.
			int rageX = gaugeOffset;
			int rageW = player.rageTime() * gaugeW / Player2.RAGE_TIME;
			g.setColor(0);
			g.fillRect(rageX, 61, gaugeW - 2, 5);
			g.setClip(rageX, 61, rageW, 5);
			g.drawImage(statusBarImages[7 + frameCounter % 3], rageX, 61,
					Graphics.TOP | Graphics.LEFT);
		}
		// The combo count shows from two hits up, in digits from image 4 followed by image 5.
		if (player.comboCount > 1) {
			int digitsX = 4;
			if (comboMeter < player.comboCount)
				digitsX = 8;
			int digitW = statusBarImages[4].getWidth() / 10;
			int digitH = statusBarImages[4].getHeight();
			String s = (new StringBuffer()).append(player.comboCount)
					.toString();
			GameUtil.drawDigits(g, s, digitW, digitH, digitsX, 60 - statusBarImages[4]
					.getHeight() - 2, statusBarImages[4]);
			g.setClip(0, 0, 240, 360);
			g.drawImage(statusBarImages[5], s.length() * digitW + 2 + digitsX, 60
					- statusBarImages[5].getHeight(),
					Graphics.TOP | Graphics.LEFT);
		}
		// While a combo runs the meter tracks its hit count and a count of 50 starts rage. When a
		// combo ends without rage the hits pick a reward: up to 23 hits give 2 × hits score, 24–39
		// give (hits - 23) × 20 rage, more give (hits - 39) × 10 HP. Example: 30 hits give 140
		// rage.
		if (player.comboRunning) {
			comboMeter = player.comboCount;
			if (comboMeter >= COMBO_THRESHOLD && !player.isRaging())
				player.setRaging(true);
		} else if (!player.isRaging() && comboMeter > 0) {
			int burstX = comboMeter * gaugeW / COMBO_THRESHOLD;
			if (burstX > COMBO_THRESHOLD)
				burstX = COMBO_THRESHOLD;
			int hits = comboMeter;
			comboPending = true;
			comboX = burstX;
			comboY = 60;
			int stages[] = { 23, 39, 50 };
			if (hits <= stages[0]) {
				comboValue = hits << 1;
				comboKind = 0;
			} else if (hits <= stages[1]) {
				comboValue = (hits - stages[0]) * 20;
				comboKind = 1;
			} else {
				comboValue = (hits - stages[1]) * 10;
				comboKind = 2;
			}
			// Frame counts of the three reward sprites (images 11–13); each sprite's width is
			// divided by this.
			int frames[] = { 4, 4, 1 };
			comboFrames = frames[comboKind];
			comboMeter = 0;
		}
		if (comboPending) {
			g.setClip(0, 0, 240, 360);
			int burstW = statusBarImages[10].getWidth() / 5;
			int burstH = statusBarImages[10].getHeight();
			GameUtil.drawRegion(g, animFrame * burstW, 0, burstW,
					burstH, comboX - (burstW >> 1), (comboY + 4)
							- (burstH >> 1), 0, statusBarImages[10]);
		}
		if (comboActive) {
			int rewardW = statusBarImages[11 + comboKind].getWidth()
					/ comboFrames;
			int rewardH = statusBarImages[11 + comboKind].getHeight();
			GameUtil.drawRegion(g, animFrame * rewardW, 0, rewardW,
					rewardH, comboX - (rewardW >> 1), (comboY - 4)
							- (rewardH >> 1), 0, statusBarImages[11 + comboKind]);
		}
	}

	/**
	 * Draws a boss panel for each enemy flagged isBoss, adding a portrait and HP bar for the two
	 * named boss types. The bar's clip starts at the right and widens with HP, so it empties from
	 * the left: with a 100-px bar at 30 of 100 HP, 30 px show from offset 74.
	 */
	private static void drawBossBar(Graphics g) {
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i].isBoss) {
				g.setClip(0, 0, 240, 360);
				int barX = 240 - GameUtil.imageWidth(statusBarImages[18]);
				int barY = 360 - GameUtil.imageHeight(statusBarImages[18]);
				g.drawImage(statusBarImages[18], barX, barY, Graphics.TOP | Graphics.LEFT);
				if (enemies[i].type == GUAI_TYPE_HEZHANGQIN) {
					g.drawImage(statusBarImages[15], barX + 99, barY + 4, Graphics.TOP | Graphics.LEFT);
				} else if (enemies[i].type == GUAI_TYPE_GUAIWANG) {
					g.drawImage(statusBarImages[16], barX + 99, barY + 4, Graphics.TOP | Graphics.LEFT);
				}
				if (enemies[i].type == GUAI_TYPE_HEZHANGQIN
						|| enemies[i].type == GUAI_TYPE_GUAIWANG) {
					g.setClip(barX
							+ 4
							+ GameUtil.imageWidth(statusBarImages[17])
							- enemies[i].getHp() * GameUtil.imageWidth(statusBarImages[17])
							/ enemies[i].getMaxHp(), barY + 18, enemies[i].getHp()
							* GameUtil.imageWidth(statusBarImages[17]) / enemies[i].getMaxHp(),
							GameUtil.imageHeight(statusBarImages[17]));
					g.drawImage(statusBarImages[17], barX + 4, barY + 18, Graphics.TOP | Graphics.LEFT);
				}
			}
		}

	}

	/**
	 * Pays the reward chosen in drawHud: kind 0 adds to score, 1 to rage, 2 to HP.
	 */
	private static void applyComboReward(int amount) {
		switch (comboKind) {
		default:
			break;

		case 0:
			player.setScore(player.getScore() + amount);
			break;

		case 1:
			player.setRage(player.getRage() + amount);
			break;

		case 2:
			player.setHp(player.getHp() + amount);
			break;
		}
	}

	/**
	 * Fills one slot of the parallel draw arrays, which hold up to 50 entries.
	 */
	private static void setDrawEntry(int entry, int index, int kind, int depth) {
		drawIndex[entry] = index;
		drawType[entry] = kind;
		drawDepth[entry] = depth;
	}

	/**
	 * Draws every active actor back to front. The player and each active object are listed with a
	 * type code (0 player, 1 enemy, 2 spawner, 3 trap, 4 effect, 5 animal, 6 person), its pool
	 * index and its depth, then sorted by ascending depth so larger depth is drawn later, on top.
	 * spawnEnemy stores the slot in id, and the other spawn calls receive their slot as first
	 * argument.
	 */
	private void drawSprites(Graphics g) {
		drawCount = 0;
		setDrawEntry(0, player.id, 0, player.z);
		drawCount++;
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i].isActive()) {
				setDrawEntry(drawCount, enemies[i].id, 1, enemies[i].z);
				drawCount++;
			}
		}

		for (int i = 0; i < spawners.length; i++) {
			if (spawners[i].isActive()) {
				setDrawEntry(drawCount, spawners[i].id, 2, spawners[i].z);
				drawCount++;
			}
		}

		for (int i = 0; i < traps.length; i++) {
			if (traps[i].isActive()) {
				setDrawEntry(drawCount, traps[i].id, 3, traps[i].z);
				drawCount++;
			}
		}

		for (int i = 0; i < effects.length; i++) {
			if (effects[i].isActive()) {
				setDrawEntry(drawCount, effects[i].id, 4, effects[i].z);
				drawCount++;
			}
		}

		for (int i = 0; i < animals.length; i++) {
			if (animals[i].isActive()) {
				setDrawEntry(drawCount, animals[i].slotIndex, 5,
						animals[i].depth);
				drawCount++;
			}
		}

		for (int i = 0; i < people.length; i++) {
			if (people[i].isActive()) {
				setDrawEntry(drawCount, people[i].id, 6, people[i].z);
				drawCount++;
			}
		}

		// 按深度冒泡排序
		drawTotal = drawCount;
		// Bubble sort: each pass moves the deepest remaining entry to the end; with only the
		// player listed the loop makes no pass. Equal depths are swapped too.
		while (--drawCount != 0) {
			for (int i = 0; i < drawCount; i++) {
				if (drawDepth[i] >= drawDepth[i + 1]) {
					int kind = drawType[i];
					drawType[i] = drawType[i + 1];
					drawType[i + 1] = kind;
					int index = drawIndex[i];
					drawIndex[i] = drawIndex[i + 1];
					drawIndex[i + 1] = index;
					int depth = drawDepth[i];
					drawDepth[i] = drawDepth[i + 1];
					drawDepth[i + 1] = depth;
				}
			}

		}

		// An exception from one draw skips the remaining sprites for this frame only.
		try {
			for (int i = 0; i < drawTotal; i++) {
				switch (drawType[i]) {
				default:
					break;

				case 0:
					player.draw(g);
					break;

				case 1:
					enemies[drawIndex[i]].draw(g);
					break;

				case 2:
					spawners[drawIndex[i]].draw(g);
					break;

				case 3:
					traps[drawIndex[i]].draw(g);
					break;

				case 4:
					effects[drawIndex[i]].draw(g);
					break;

				case 5:
					animals[drawIndex[i]].draw(g);
					break;

				case 6:
					people[drawIndex[i]].draw(g);
					break;
				}
			}

		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Victory screen: heading and picture at the top and credits scrolling inside a three-line
	 * window above the bottom, lines two font heights apart starting at endingY.
	 */
	private void drawVictory(Graphics g) {
		g.setClip(0, 0, 240, 360);
		g.setColor(0);
		g.fillRect(0, 0, 240, 360);
		g.setFont(font);
		g.setColor(0xffffff);
		g.drawString("\u6E38\u620F\u80DC\u5229", 120, 3, Graphics.TOP
				| Graphics.HCENTER);
		g.drawImage(winImage, 120, font.getHeight() + 6, Graphics.TOP
				| Graphics.HCENTER);
		g.setClip(0, 360 - font.getHeight() * 3 - 20, 240, font.getHeight()
				* 3);
		g.setColor(0xffffff);
		for (int i = 0; i < endingLines.length; i++)
			g.drawString(endingLines[i], 10, endingY + i
					* (font.getHeight() << 1), Graphics.TOP | Graphics.LEFT);

		drawSoftKeys(g, null, "\u8FD4\u56DE", 0xffffff);
	}

	/**
	 * Releases the victory picture and credits text when leaving the ending.
	 */
	private static void clearEnding() {
		winImage = null;
		endingLines = null;
		System.gc();
	}

	/**
	 * Draws the results screen: black bars grow from top and bottom with resultSlide, the backdrop
	 * is redrawn mid-slide, the finish picture appears at 44, and resultLinesShown lines are drawn
	 * at the fixed positions in pos, one per entry of resultLines.
	 */
	private static void drawResults(Graphics g) {
		int pos[][] = { { 30, 92 }, { 122, 92 }, { 134, 92 }, { 163, 92 },
				{ 30, 118 }, { 122, 118 }, { 134, 118 }, { 163, 118 },
				{ 30, 142 }, { 122, 142 }, { 134, 142 } };
		g.setColor(0);
		g.fillRect(0, 0, 240, resultSlide);
		g.fillRect(0, 360 - resultSlide, 240, resultSlide);
		// resultSlide moves in steps of 8, so this matches the frames at 32 and 40.
		if (30 < resultSlide && resultSlide < 43)
			restoreScreen(g, 240, 360, 0, 0);
		if (resultSlide >= 44)
			g.drawImage(finishImage, 120, 0, Graphics.TOP
					| Graphics.HCENTER);
		g.setColor(16765955);
		// Once all but the last line are shown, the text colour alternates with resultTimer.
		if (resultLinesShown >= resultLines.length - 1)
			if (resultTimer % 2 == 0)
				g.setColor(65459);
			else
				g.setColor(16765955);
		// After resultTimer reaches 10 the continue prompt blinks and the lines switch to the
		// second colour.
		if (resultTimer >= 10) {
			g.setColor(0xffffff);
			if (blinkOn(3))
				g.drawString("\u6309\u786E\u5B9A\u952E\u7EE7\u7EED\u6E38\u620F", 120,
						330, Graphics.TOP | Graphics.HCENTER);
			g.setColor(65459);
			blinkTick++;
		}
		for (int i = 0; i < resultLinesShown; i++)
			g.drawString(resultLines[i], pos[i][0], pos[i][1], Graphics.TOP
					| Graphics.LEFT);
	}

	private static void prepareResults() {
		try {
			if (finishImage == null)
				finishImage = GameUtil.loadImage("/finish/0.png");
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		resultSlide = 0;
		resultLinesShown = 0;
		resultTimer = 0;
		int bonus = 0;
		resultLines[2] = String.valueOf(player.getHp());
		if (player.getHp() == player.getMaxHp()) {
			resultLines[3] = "x2";
			bonus = player.getHp() << 1;
		} else if (player.getHp() < player.getMaxHp()) {
			resultLines[3] = "x1";
			bonus = player.getHp();
		}
		resultLines[6] = String.valueOf(player.maxCombo);
		bonus += player.maxCombo * 5;
		resultLines[10] = String.valueOf(bonus);
		player.setScore(player.getScore() + bonus);
		// maxCombo is reset so the next stage's count starts over.
		player.maxCombo = 0;
	}

	/**
	 * Draws the in-game menu frame. Until dimFrame reaches 5 (setRoundState(0) resets it) the
	 * translucent backdrop is drawn; after that dimFrame is pinned at 10 and the area is cleared
	 * to black. keys 0 shows only the right label, 1 both, anything else none.
	 */
	private static void drawMenuFrame(Graphics g, int keys) {
		if (dimFrame < 5)
			restoreScreen(g, 240, 360, 0, 0);
		else
			dimFrame = 10;
		if (dimFrame == 10) {
			g.setColor(0);
			g.fillRect(0, 0, 240, 360);
		}
		dimFrame++;
		g.drawImage(gameMenuImages[0], 120, 180, Graphics.HCENTER | Graphics.VCENTER);

		if (keys == 0) {
			g.setColor(13943916);
			g.drawString("\u8FD4\u56DE", 230, 351, Graphics.RIGHT | Graphics.BOTTOM);
			return;
		} else if (keys == 1) {
			g.setColor(13943916);
			g.drawString("\u786E\u5B9A", 10, 351, Graphics.LEFT | Graphics.BOTTOM);
			g.drawString("\u8FD4\u56DE", 230, 351, Graphics.RIGHT | Graphics.BOTTOM);
			return;
		} else {
			return;
		}
	}

	/**
	 * Pause menu: items for cursor 0–4, the current one highlighted and framed by image 1 and its
	 * mirror, plus the max combo centred below. Everything is shifted 8 px down.
	 */
	private void drawPauseMenu(Graphics g) {
		drawMenuFrame(g, 1);
		g.translate(0, 8);
		g.setFont(font);
		for (int i = 0; i < GameUtil.pauseMenuItems.length; i++) {
			if (cursor == i)
				g.setColor(13943916);
			else
				g.setColor(5590571);
			g.drawString(GameUtil.pauseMenuItems[i], 120, 105 + i
					* 25, Graphics.HCENTER | Graphics.TOP);
		}

		g.setColor(13943916);
		g.drawString("\u5F53\u524D\u6700\u5927\u8FDE\u51FB\u6570",
				(240 - GameUtil
						.stringWidth("\u5F53\u524D\u6700\u5927\u8FDE\u51FB\u6570")) / 2 - 5,
						233, Graphics.LEFT | Graphics.TOP);
		g.drawString(" " + player.maxCombo, 240-(240-GameUtil
				.stringWidth("\u5F53\u524D\u6700\u5927\u8FDE\u51FB\u6570"))/2
				+1 - 5,
						233, Graphics.LEFT | Graphics.TOP);
		g.drawImage(gameMenuImages[1], 55, 112 + cursor * 25, Graphics.LEFT|Graphics.TOP);
		GameUtil.drawRegion(g, 0, 0, GameUtil.imageWidth(gameMenuImages[1]),
				GameUtil.imageHeight(gameMenuImages[1]),
				172, 112 + cursor * 25, 1, gameMenuImages[1]);

		g.translate(0, -8);
	}

	/**
	 * Shows helpCount lines from helpTop; the blinking up arrow appears while lines lie above, the
	 * down arrow until the last page is reached.
	 */
	private void drawHelpMenu(Graphics g) {
		drawMenuFrame(g, 0);
		g.translate(0, 20);
		g.setFont(font);
		g.setColor(13943916);
		for (int i = 0; i < helpCount; i++)
			g.drawString(helpLines[i + helpTop], 33, 106 + i * 22,
					Graphics.TOP | Graphics.LEFT);

		g.drawString("\u53F3\u8F6F\u952E\u8FD4\u56DE\u83DC\u5355", 120, 223, Graphics.HCENTER
				| Graphics.TOP);
		if (blinkOn(3)) {
			if (helpTop > 0)
				GameUtil.drawRegion(g, 0, 0, GameUtil
						.imageWidth(gameMenuImages[2]), GameUtil.imageHeight(gameMenuImages[2]) / 2,
						124, 100, 0,
						gameMenuImages[2]);
			if (helpTop != helpLines.length - helpCount)
				GameUtil.drawRegion(g, 0, GameUtil.imageHeight(gameMenuImages[2])
						/ 2, GameUtil.imageWidth(gameMenuImages[2]), GameUtil
						.imageHeight(gameMenuImages[2]) / 2, 124, 104,
						0, gameMenuImages[2]);
		}
		blinkTick++;
		g.translate(0, -20);
	}

	/**
	 * Music options: musicOn 0 highlights the first entry, 1 the second, and the cursor arrows
	 * follow musicOn.
	 */
	private void drawOptionMenu(Graphics g) {
		drawMenuFrame(g, 0);
		g.translate(0, 20);
		String s[] = { "\u5F00\u542F\u97F3\u4E50", "\u5173\u95ED\u97F3\u4E50" };
		g.setFont(font);
		for (int i = 0; i < 2; i++) {
			if (musicOn == i)
				g.setColor(13943916);
			else
				g.setColor(5590571);
			g.drawString(s[i], 120, 125 + i * 28, Graphics.HCENTER
					| Graphics.TOP);
		}

		g.drawImage(gameMenuImages[1], 55, 125 + musicOn * 28,
				Graphics.LEFT | Graphics.TOP);
		GameUtil.drawRegion(g, 0, 0, GameUtil.imageWidth(gameMenuImages[1]),
				GameUtil.imageHeight(gameMenuImages[1]),
				172, 125 + musicOn * 28, 1, gameMenuImages[1]);

		g.translate(0, -20);
	}

	/**
	 * Quit confirmation: menuSubCursor 0 is the first choice, which run() treats as quitting to
	 * the title.
	 */
	private void drawConfirmMenu(Graphics g) {
		drawMenuFrame(g, 1);
		g.translate(0, 20);
		String as[] = { "\u662F", "\u5426" };
		g.setFont(font);
		g.setColor(5590571);
		g.drawString("\u7ed3\u675f\u5f53\u524d\u4efb\u52a1?", 120, 100, Graphics.HCENTER
				| Graphics.TOP);
		for (int i = 0; i < as.length; i++)
			g.drawString(as[i], 120, 140 + i * 25, Graphics.HCENTER
					| Graphics.TOP);

		g.drawImage(gameMenuImages[1], 55, 154 + menuSubCursor * 25,
				Graphics.LEFT | Graphics.TOP);
		g.drawString("\u53F3\u8F6F\u952E\u8FD4\u56DE\u83DC\u5355", 120, 223, Graphics.HCENTER
				| Graphics.TOP);
		g.translate(0, -20);
	}

	/**
	 * Called when the canvas is hidden: remembers the current state, switches to GAME_PAUSE2 and
	 * stops playing music with clear false, so musicPlaying stays true and the music restarts on
	 * resume. The guard keeps a second call from overwriting savedState with the pause state.
	 */
	protected final void hideNotify() {
		if (gameState != GAME_PAUSE2) {
			savedState = gameState;
			gameState = GAME_PAUSE2;
			for (int i = 0; i < musicPlaying.length; i++) {
				if (musicPlaying[i])
					stopMusic(i, false);
			}

			if (gameState == GAME_PLAY && gameSub == 0)
				setRoundState(5);
			System.out.println("<hideNotify>");
		}
	}

	/**
	 * When returning from hideNotify the state is GAME_PAUSE2, so this body is skipped and music
	 * restarts when cancel is pressed on the pause screen in run().
	 */
	protected final void showNotify() {
		if (gameState != GAME_PAUSE2) {
			if (musicPlaying[0])
				GameCanvas.playMusic(0);
			if (gameState == GAME_PLAY && gameSub == 5)
				setRoundState(0);
			System.out.println("<showNotify>");
		}
	}

	/**
	 * pressedKeys holds one mapped key, the latest press; an exact match clears it so each press
	 * is handled once. In chains like consumeKey(A) || consumeKey(B), later keys are not tested
	 * once an earlier one matches.
	 */
	public static boolean consumeKey(int key) {
		if (pressedKeys == key) {
			pressedKeys = 0;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Tests the bitmask of keys currently down, which keyReleased clears bit by bit.
	 */
	public static boolean isKeyHeld(int key) {
		if ((heldKeys & key) != 0)
			return true;
		else
			return false;
	}

	public static boolean anyKeyPressed() {
		if (pressedKeys != 0)
			return true;
		else
			return false;
	}

	/**
	 * Keys are ignored while the screen width is unsupported. The overlay sees the raw code first;
	 * pressedKeys is replaced by the new key while latchedKeys and heldKeys accumulate bits.
	 * Exceptions are swallowed.
	 */
	protected final void keyPressed(int keyCode) {
		if(!support)
		{
			return;
		}
		try {
			hudOverlay.onKey(keyCode);
			int key = mapKeyCode(keyCode);
			pressedKeys = key;
			latchedKeys |= key;
			heldKeys |= key;
		} catch (Exception _ex) {
		}
	}

	/**
	 * Releases are processed even when unsupported, so held bits do not stick.
	 */
	protected final void keyReleased(int keyCode) {
		try {
			int key = mapKeyCode(keyCode);
			heldKeys &= ~key;
		} catch (Exception _ex) {
		}
	}

	/**
	 * Converts a raw key code to one BTN_ bit. Number keys are checked before game actions, so 2,
	 * 4, 6, 8 and 5 map directly; unknown codes return 0, which consumeKey never matches for a
	 * real button.
	 */
	private int mapKeyCode(int keyCode) {

		if (keyCode == KEY_NUM5)
			return BTN_FIRE;
		if (keyCode == KEY_NUM0)
			return BTN_NUM0;
		// Raw codes -6/-21 and -7/-22 are taken as the left and right soft keys, mapped to OK and
		// CANCEL.
		if (keyCode == -21 || keyCode == -6)
			return BTN_OK;
		if (keyCode == -22 || keyCode == -7)
			return BTN_CANCEL;
		if (keyCode == KEY_NUM2)
			return BTN_UP;
		if (keyCode == KEY_NUM8)
			return BTN_DOWN;
		if (keyCode == KEY_NUM4)
			return BTN_LEFT;
		if (keyCode == KEY_NUM6)
			return BTN_RIGHT;
		if (keyCode == KEY_NUM7)
			return BTN_NUM7;
		if (keyCode == KEY_POUND)
			return BTN_POUND;
		if (keyCode == KEY_NUM9)
			return BTN_NUM9;
		if (keyCode == KEY_STAR)
			return BTN_STAR;
		if (keyCode == KEY_STAR)
			return BTN_STAR2;
		if (keyCode == KEY_POUND)
			return BTN_POUND2;
		switch (getGameAction(keyCode)) {
		case Canvas.UP:
			return BTN_UP;
		case Canvas.LEFT:
			return BTN_LEFT;
		case Canvas.RIGHT:
			return BTN_RIGHT;
		case Canvas.DOWN:
			return BTN_DOWN;
		case Canvas.FIRE:
			return BTN_FIRE;
		}
		return 0;
	}

	/**
	 * Draws one frame for the current state. The canvas must be 360 px wide, otherwise only a
	 * notice is shown. The game area is drawn 240×360 after a 60-px translate, then the side
	 * panels, HUD overlay and any curtain transition, and finally the area below y 360 is cleared
	 * on taller screens.
	 */
	protected final void paint(Graphics g) {
		System.out.println("gameState == " + gameState);
		width = getWidth();
		height = getHeight();
			if(width!=360)
			{
				support=false;
			}
			else
			{
				support=true;
			}

			if(!support)
			{
				g.setClip(0,0,width,height);
				g.setColor(0);
				g.fillRect(0,0,width,height);
				g.setColor(0xffffff);
				// Shift binds looser than subtraction, so x is (width - textWidth) / 2, centring
				// each line.
				g.drawString("该应用不支持横屏显示，"
					,width-g.getFont().stringWidth("该应用不支持横屏显示，")>>1,(height>>1)-50,Graphics.LEFT|Graphics.TOP);
				g.drawString("请切换竖屏继续游戏。"
					,width-g.getFont().stringWidth("请切换竖屏继续游戏。")>>1,(height>>1)+50,Graphics.LEFT|Graphics.TOP);
				return;
			}
		g.translate(60,0);
		switch (gameState) {
		// Logo intro in two phases. Phase 0 plays the four-frame titleDecor strip for 27 paints;
		// phase 1 flashes white on every other paint for 8 counts while the cover image slides up
		// 3 px per paint, and at y -120 the title loads. Cancel skips straight to the title.
		case GAME_ENTER_LOGO:
		{
			g.setClip(0, 0, 240, 360);
			g.setColor(0);
			g.fillRect(0, 0, 240, 360);
			switch (introPhase) {
			case 0:
				// titleDecor holds four frames stacked vertically; the clip shows one frame-high
				// strip at the bottom and the image is offset so frame logoFrame lands in it. With
				// 40-px frames and logoFrame 2 the image is drawn at y 240, showing rows 80–119.
				int frameH = GameCanvas.titleDecor.getHeight() / 4;
				g.setClip(0, 360 - frameH, 240, frameH);
				g.drawImage(GameCanvas.titleDecor, 0, 360 - frameH
						- logoFrame * frameH, 0);
				if (introTimer++ > 25) {
					introPhase = 1;
					introFlash = true;
				}
				break;

			case 1:
				if (introFlash) {
					introFlashCount++;
					if (introFlashCount % 2 == 0) {
						g.setColor(-1);
						g.fillRect(0, 0, 240, 360);
					}
					if (introFlashCount >= 8) {
						introFlashCount = 0;
						introFlash = false;
					}
				} else {
					g.drawImage(GameCanvas.fengmianImage, 0, introY, 0);
				}
				break;
			}

			// introY starts at 0, so the slide takes about 40 paints to reach -120.
			if (introPhase == 1)
				if (introY > -120)
					introY -= 3;
				else
				{
					introY = -120;
					introFlash = true;
					loadTitleImages();
					changeState(GAME_INIT_TITLE);
					// The logo strip is released once the title is entered; introPhase stays 1 so
					// phase 0 is not drawn again.
					titleDecor=null;
				}
			if(consumeKey(BTN_CANCEL))
			{
				loadTitleImages();
				changeState(GAME_INIT_TITLE);
				titleDecor=null;
			}
			break;
		}

		case GAME_ENTER_TITLE:
			changeState(GAME_ENTER_LOGO);
			break;

		// Title screen pages. Page 0 lays the menu items in a row 240 px apart, shifted by scrollX
		// so only the selected one shows; scrollTargets is filled here with -index × 240 and run()
		// scrolls toward the cursor's target.
		case GAME_INIT_TITLE:
			switch (screenState) {
			case 0:
			{
				g.setClip(0, 0, 240, 360);
				g.setColor(0);
				g.fillRect(0, 0, 240, 360);
				g.drawImage(GameCanvas.fengmianImage,0, -120, 0);
				g.drawImage(GameCanvas.titleImage, 120, 280, Graphics.TOP
							| Graphics.HCENTER);
				g.setClip(0, 0, 240, 360);
				g.setFont(smallFont);
				g.setColor(13157223);
				System.out.println("screenWidth =240");
				int itemX = (240 - font.stringWidth(GameUtil.titleMenuItems[0])) / 2;
				g.drawImage(GameCanvas.bottomImage,0, 331, 0);
				g.drawLine(0, 331, 240, 331);
				g.drawLine(0, 352, 240, 352);
				for (int item = 0; item < GameUtil.titleMenuItems.length; item++) {
					scrollTargets[item] = -item * 240;
					g.drawString(GameUtil.titleMenuItems[item],
								(itemX + item * 240) + scrollX, 333, Graphics.TOP
								| Graphics.LEFT);
				}

				// recordsFound is false after a failed load and becomes true again after any left
				// or right press.
				if (!recordsFound)
					g.drawString("\u65E0\u8BB0\u5F55\uFF01", 190, 333, Graphics.TOP
							| Graphics.LEFT);
				// The side arrows are hidden while the menu is scrolling.
				if (!scrollingRight && !scrollingLeft) {
					drawTargetMarker(g, (itemX - 7), 341, 2, 16643894);
					drawTargetMarker(
							g,
							itemX + GameUtil.stringWidth(GameUtil.titleMenuItems[0]) + 5, 341,
							3, 16643894);
				}
				blinkTick++;
				break;
			}

			case 3:
				g.setClip(0, 0, 240, 360);
				g.setColor(0);
				g.fillRect(0, 0, 240, 360);
				g.setColor(0xffffff);
				g.setFont(smallFont);
				g.drawString("\u80CC\u666F\u97F3\u4E50", 120, 124, Graphics.HCENTER
						| Graphics.TOP);
				if (musicOn == 0)
					g.drawString("\u5F00\u542F", 120, 153, Graphics.HCENTER
							| Graphics.TOP);
				else
					g.drawString("\u5173\u95ED", 120, 153, Graphics.HCENTER
							| Graphics.TOP);

				g.setFont(smallFont);
				g.setColor(0xffffff);
				g.drawString("\u5173\u95ED", 215, 351, Graphics.BOTTOM
						| Graphics.RIGHT);
				if (optionCursor == 0) {
					g.fillTriangle(57, 168, 63, 162, 63, 174);
					g.fillTriangle(183, 168, 177, 162, 177, 174);
				}
				break;

			case 4:
				g.setClip(0, 0, 240, 360);
				g.setColor(0);
				g.fillRect(0, 0, 240, 360);
				g.setFont(smallFont);
				g.setColor(13943916);
				g.drawString("\u5E2E\u52A9", 120, 10, Graphics.HCENTER
						| Graphics.TOP);
				for (int line = helpTop * 11; line < (11 * (helpTop + 1) >= introLines.length ? introLines.length
						: 11 * (helpTop + 1)); line++) {
					g.drawString(introLines[line], 20, 35
								+ (line - helpTop * 11) * 23,
								Graphics.TOP | Graphics.LEFT);
				}

				g.drawString("\u5173\u95ED", 215, 351, Graphics.BOTTOM
						| Graphics.RIGHT);
				blinkTick++;
				break;

			case 5:
				g.setClip(0, 0, 240, 360);
				g.setColor(0);
				g.fillRect(0, 0, 240, 360);
				g.setFont(smallFont);
				g.setColor(13943916);
				for (int line = 0; line < GameCanvas.aboutLines.length; line++)
					g.drawString(GameCanvas.aboutLines[line], 120, 5
								+ line * font.getHeight(), Graphics.HCENTER
								| Graphics.TOP);

				g.drawString("\u5173\u95ED", 215, 351, Graphics.BOTTOM
						| Graphics.RIGHT);
				break;
			// Exit page 90 shows the first exit text.
			case 90:
				exitPage=0;
				drawExitScreen(g);
				break;
			case 91:
			{
				// After the first confirmation page 91 turns into exit page 1.
				if(exitConfirmed){
					exitPage=1;
					drawExitScreen(g);
					break;
				}

				g.setColor(0);
				g.fillRect(0, 0, 240, 360);
				g.setFont(smallFont);
				String[] lines=wrapText("是否退出游戏",font , 220);
				g.setColor(0xffffff);
				for (int i = 0; i < lines.length; i++) {
					g.drawString(lines[i], 120, 180 - font.getHeight() + i
							* font.getHeight(), Graphics.HCENTER
							| Graphics.TOP);
				}

				g.drawString("是",5,  360, Graphics.LEFT | Graphics.BOTTOM);
				g.drawString("否", 235, 360, Graphics.RIGHT | Graphics.BOTTOM);
				break;
			}
			default:
				break;
			}
			break;

		case GAME_PLAY:
		{
			System.out.println("gameSub == " + gameSub);
			switch (gameSub) {
			case 0:
				// Nothing is drawn here while fadeOut is set, leaving the screen to
				// drawTransition.
				if (!fadeOut) {
					try {
						MapRenderer.drawBack(g);
						// During a flash, ticks where flashTick is a multiple of flashPeriod paint
						// the whole area white over the background.
						if (flashActive && flashTick % flashPeriod == 0) {
							g.setClip(0, 0, 240, 360);
							g.setColor(0xffffff);
							g.fillRect(0, 0, 240, 360);
						}
						// Layer order: back map, sprites, life notice, front map, boss bar, HUD,
						// then either the dialog or the shop on top.
						drawSprites(g);
						lifeNotice.draw(g);
						MapRenderer.drawFront(g);
						drawBossBar(g);
						drawHud(g);
						if (waitConfirm) {
							if (waitConfirm) {
								g.setFont(GameCanvas.font);
								g.setClip(0, 0, 240, 360);
								// 绘制对话框本身
								g.drawImage(
										GameCanvas.dialogImages[0],
										0, 360, Graphics.BOTTOM | Graphics.LEFT);
								// 绘制对话框上出现的文字
								GameCanvas.drawDialogText(
										g,
										GameCanvas.currentLine,
										19,
										360 - (GameCanvas.font
												.getHeight() << 1), 2,
										215, 0, 0, 16773120);
								g.drawImage(
										GameCanvas.dialogImages[2],
										229, 349, Graphics.TOP | Graphics.LEFT);

								// 绘制说话者头像，头像图共5帧
								Image portraits = GameCanvas.dialogImages[1];
								// Portrait image 1 holds five frames side by side; portraitSide
								// picks frame and side: 0 draws frame 1 at the right, 1 draws
								// frame 0 at the left, 2–4 draw the same-numbered frame at the
								// right, all just above the dialog box.
								switch (GameCanvas.portraitSide) {
								case 0:
									GameUtil.drawRegion(
											g,
											GameUtil.imageWidth(portraits) / 5, 0,
											GameUtil.imageWidth(portraits) / 5,
											GameUtil.imageHeight(portraits),
											240
													- GameUtil
															.imageWidth(portraits)
													/ 5,
											360
													- GameUtil
															.imageHeight(GameCanvas.dialogImages[0])
													- GameUtil
															.imageHeight(portraits),
											0,
											portraits);
									break;
								case 1:
									GameUtil.drawRegion(g, 0, 0,
											GameUtil.imageWidth(portraits) / 5,
											GameUtil.imageHeight(portraits), 0,
											360
													- GameUtil
															.imageHeight(GameCanvas.dialogImages[0])
													- GameUtil
															.imageHeight(portraits),
											0,
											portraits);
									break;
								case 2:
									GameUtil.drawRegion(g, (GameUtil.imageWidth(portraits) / 5) << 1,
											0, GameUtil.imageWidth(portraits) / 5, GameUtil.imageHeight(portraits),
											240 - GameUtil.imageWidth(portraits) / 5,
											360 - GameUtil.imageHeight(GameCanvas.dialogImages[0])
													- GameUtil.imageHeight(portraits),
											0, portraits);
									break;
								case 3:
									GameUtil.drawRegion(g, (GameUtil.imageWidth(portraits) / 5) * 3,
											0, GameUtil.imageWidth(portraits) / 5, GameUtil.imageHeight(portraits),
											240 - GameUtil.imageWidth(portraits) / 5,
											360 - GameUtil.imageHeight(GameCanvas.dialogImages[0])
													- GameUtil.imageHeight(portraits),
											0, portraits);
									break;
								case 4:
									GameUtil.drawRegion(g, (GameUtil.imageWidth(portraits) / 5) << 2,
											0, GameUtil.imageWidth(portraits) / 5, GameUtil.imageHeight(portraits),
											240 - GameUtil.imageWidth(portraits) / 5,
											360 - GameUtil.imageHeight(GameCanvas.dialogImages[0])
													- GameUtil.imageHeight(portraits),
											0, portraits);
									break;
								}
							}
						} else if (shopOpen) {
							drawShop(g);
						}
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
				break;

			case 1:
				drawWorldMap(g);
				break;

			case 2:
				switch (menuState) {
				default:
					break;

				case 0:
					drawPauseMenu(g);
					break;
				case 1:
				{
					drawMenuFrame(g, 0);
					g.translate(0, 20);
					g.setFont(font);
					g.setColor(13943916);
					int m = 0;
					// At the camp (stage 0) the info shows the next mission, elsewhere the current
					// one.
					if (currentStage == 0) {
						m = Mission.getNext();
						if (Mission.states[m] == 0)
							g.drawString("\u53BB\u67E5\u5C14\u65AF\u90A3\u770B\u770B", 120, 103,
									Graphics.TOP | Graphics.HCENTER);
						else if (Mission.states[m] == 1) {
							g.drawString(Mission.titles[m], 120, 103,
									Graphics.TOP | Graphics.HCENTER);
							// 显示任务完成度
							int required = Mission.requiredCount(m);
							int done = missionLog.progress;
							int remaining = 0;
							// Remaining count floors at zero: 17 required with 5 done shows 12.
							if (required > done)
								remaining = required - done; // 还需多少次
							g.drawString("\u8FD8\u9700\u8981" + Mission.progressTexts[m][0]
									+ remaining + Mission.progressTexts[m][1], 120, 223,
									Graphics.TOP | Graphics.HCENTER);
							g.drawImage(GameCanvas.taskIcon, 120, ((320 - GameUtil
									.imageHeight(GameCanvas.taskIcon)) / 2) + 8,
									Graphics.HCENTER | Graphics.TOP);
						}
					} else // 当前关卡不在营地
					{
						m = Mission.getCurrent();
						if (Mission.states[m] == 1) {
							g.drawString(Mission.titles[m], 120, 103,
									Graphics.TOP | Graphics.HCENTER);
							int required = Mission.requiredCount(m);
							int done = missionLog.progress;
							int remaining = 0;
							if (required > done)
								remaining = required - done;
							// 显示任务完成度
							g.drawString("\u8FD8\u9700\u8981" + Mission.progressTexts[m][0]
									+ remaining + Mission.progressTexts[m][1], 120, 223,
									Graphics.TOP | Graphics.HCENTER);
							g.drawImage(GameCanvas.taskIcon, 120, ((320 - GameUtil
									.imageHeight(GameCanvas.taskIcon)) / 2) + 8,
									Graphics.HCENTER | Graphics.TOP);
						} else if (Mission.states[m] == 2) {
							g.drawString("\u606D\u559C\uFF0C\u4EFB\u52A1\u5B8C\u6210\uFF01", 120,
									103, Graphics.TOP | Graphics.HCENTER);
						}
					}
					g.translate(0, -20);
					break;
				}

				case 3:
					drawOptionMenu(g);
					break;

				case 4:
					drawHelpMenu(g);
					break;

				case 6:
					drawConfirmMenu(g);
					break;
				}
				break;

			case 3:
				drawVictory(g);
				break;

			case 4:
				restoreScreen(g, 240, 360, 0, 0);
				g.setClip(0, 0, 240, 360);
				g.drawImage(GameCanvas.failImage, 120, 180,
						Graphics.HCENTER | Graphics.VCENTER);
				break;

			case 6:
				drawResults(g);
				break;
			}
			break;
		}

		case GAME_PAUSE:
			g.setColor(16773120);
			g.drawString("PAUSE", 120, 180, Graphics.TOP
					| Graphics.HCENTER);
			break;

		case GAME_LOADING:
			drawLoadingScreen(g);
			break;

		case GAME_PAUSE2:
			g.setColor(0);
			g.fillRect(0, 0, 240, 360);
			g.setColor(0xffffff);
			g.drawString("\u6E38\u620F\u6682\u505C", 120, 80, Graphics.HCENTER
					| Graphics.TOP);
			g.drawString("\u8FD4\u56DE", 190, 330, Graphics.LEFT | Graphics.TOP);
			break;
		}
		// The clip is widened to the full 360-px screen so the side panels can be drawn in the
		// margins.
		g.setClip(-60, 0, 360, 360);
		g.drawImage(left, -60, 0, 0);
		g.drawImage(right, 240, 0, 0);
		// frameCounter wraps past 1000; several effects alternate on its parity.
		if (++frameCounter > 1000)
			frameCounter = 0;
		hudOverlay.draw(g);
		if (fadeOut)
			drawTransition(g, false, 360);
		if (fadeIn)
			drawTransition(g, true, 360);

		// Translation is undone and rows below 360 are cleared, for screens taller than the game
		// area.
		g.translate(-60, 0);
		g.setClip(0, 360, getWidth(), getHeight() - 360);
		g.setColor(0);
		g.fillRect(0, 360, getWidth(), getHeight() - 360);
		g.setClip(-60, 0, 360, 360);
		g.setColor(0x0000ffff);
		g.setClip(0, 0, 240, 360);
	}

	public static int getFrameCounter() {
		return frameCounter;
	}

	/**
	 * Moves the camera for this frame. While enemies or generators are active the camera is held
	 * inside the checkpoint segment containing it and scrollLocked is false; otherwise the whole
	 * map is open. It moves by player.speed when the player is within 120 px of the edge on the
	 * side given by faceDir, or by 4 px with a 150-px threshold while rushing, then clamps to the
	 * segment and the map. cameraDx records this frame's step, 0 when clamped.
	 */
	private static void updateCamera(int speed) {
		int newX = cameraX;
		int shake = shakeOffset;
		cameraDx = 0;
		if (enemyCount > 0 || hasActiveGenerator()) {
			// Stage 0 has an empty checkpoint row, so there mapLeft and mapRight keep their
			// previous values.
			for (int i = 0; i < mapCheckpoints[currentStage].length; i++) {
				if (i + 1 < mapCheckpoints[currentStage].length
						&& cameraX >= mapCheckpoints[currentStage][i]
						&& cameraX < mapCheckpoints[currentStage][i + 1]) {
					mapLeft = mapCheckpoints[currentStage][i];
					mapRight = mapCheckpoints[currentStage][i + 1];
				}
			}

			scrollLocked = false;
		} else {
			mapLeft = 0;
			mapRight = MapRenderer.mapWidth();
			scrollLocked = true;
		}
		if (!player.isRushing()) {
			if (player.faceDir == 0) {
				if (player.x - cameraX < 120) {
					cameraDx = speed;
					newX += speed;
				}
			} else if (cameraX + 240 - player.x < 120) {
				cameraDx = speed;
				newX += speed;
			}
		} else if (player.rushDir == 0) {
			if (player.x - cameraX < 150) {
				cameraDx = -4;
				newX -= 4;
			}
		} else if (cameraX + 240 - player.x < 150) {
			cameraDx = 4;
			newX += 4;
		}
		// With segment 250–600 the camera may range from 250 to 360, since 600 - 240 = 360.
		if (newX <= mapLeft) {
			newX = mapLeft;
			cameraDx = 0;
		} else if (newX >= mapRight - 240) {
			newX = mapRight - 240;
			cameraDx = 0;
		}
		cameraX = newX;
		shakeOffset = shake;
		// Final clamp to the map itself, in case the segment reaches past it.
		if (cameraX < 0) {
			cameraX = 0;
			cameraDx = 0;
		} else if (cameraX + 240 > MapRenderer.mapWidth()) {
			cameraX = MapRenderer.mapWidth() - 240;
			cameraDx = 0;
		}
	}

	/**
	 * A move of dx from x is refused if it ends past mapRight going right or before mapLeft going
	 * left; dx 0 is allowed.
	 */
	public static boolean canScroll(int x, int dx) {
		if (dx > 0) {
			if (x + dx > mapRight)
				return false;
		} else if (dx < 0 && x + dx < mapLeft)
			return false;
		return true;
	}

	/**
	 * Refreshes the walkable band from MapRenderer and stores its bounds; both ends are inclusive.
	 */
	public static boolean inMapRange(int z) {
		bandTop = MapRenderer.bandTop();
		bandBottom = bandTop + MapRenderer.bandHeight();
		if (z >= bandTop && z <= bandBottom)
			return true;
		else
			return false;
	}

	/**
	 * Steps back with wrap-around: prevIndex(0, 8) gives 7. A count of 0 or less returns index
	 * unchanged.
	 */
	private static int prevIndex(int index, int count) {
		if (count <= 0)
			return index;
		if (--index < 0)
			index = count - 1;
		else
			index = index % count;
		return index;
	}

	/**
	 * Steps forward with wrap-around: nextIndex(7, 8) gives 0.
	 */
	private static int nextIndex(int index, int count) {
		if (count <= 0)
			return index;
		index = (index + 1) % count;
		return index;
	}

	/**
	 * Starts the single music player and marks it playing only after start succeeds; failures are
	 * printed.
	 */
	public static void playMusic(int index) {
		try {
			musicPlayers[0].prefetch();
			musicPlayers[0].start();
			musicPlaying[0] = true;
		} catch (MediaException e) {
			System.err.println((new StringBuffer()).append("music err: ")
					.append(e).append(" ")
					.append(0).toString());
		}
	}

	/**
	 * clear false stops playback but keeps the playing flag, which hideNotify uses so music
	 * restarts on resume; clear true marks it stopped.
	 */
	private static void stopMusic(int index, boolean clear) {
		try {
			musicPlayers[index].prefetch();
			musicPlayers[index].stop();
			if (!clear)
				return;
			musicPlaying[index] = false;
		} catch (MediaException _ex) {
			return;
		}
	}

	/**
	 * Game loop on its own thread until running becomes false, then quits the MIDlet. Each frame
	 * handles input for the state, advances that state's logic, steps the logo animation, repaints
	 * and waits for paint through serviceRepaints, clears a finished key press and sleeps to fill
	 * about 80 ms. An exception is printed and the loop carries on with the next frame.
	 */
	public final void run() {
		while (GameCanvas.running)
			try {
				long frameStart = System.currentTimeMillis();
				// Key seen at frame start; compared after the repaint so a press arriving
				// mid-frame is kept for the next frame.
				int framePress = pressedKeys;
				switch (GameCanvas.gameState) {
				default:
					break;

				case GAME_MUSIC_ASK:
					if (consumeKey(BTN_OK)) {
						playMusic(0);
						changeState(GAME_ENTER_LOGO);
					} else if (consumeKey(BTN_CANCEL)) {
						musicOn = 1;
						changeState(GAME_ENTER_LOGO);
					}
					break;

				case GAME_INIT_TITLE:
					switch (screenState) {
					default:
						break;
					case 0:
						// Moving right at item 0 first jumps to item 7, whose action matches item
						// 0, then steps to 6, so the scroll animates one step and the row wraps.
						if (consumeKey(BTN_RIGHT)
								&& !scrollingRight && !scrollingLeft) {
							if (cursor == 0) {
								cursor = 7;
								scrollX = scrollTargets[cursor];
							}
							cursor = prevIndex(cursor, GameUtil.titleMenuItems.length);
							scrollingRight = true;
							recordsFound = true;
						} else if (consumeKey(BTN_LEFT)
								&& !scrollingRight && !scrollingLeft) {
							// Moving left at item 7 jumps to item 0 and steps to 1.
							if (cursor == 7) {
								cursor = 0;
								scrollX = scrollTargets[cursor];
							}
							cursor = nextIndex(cursor, GameUtil.titleMenuItems.length);
							scrollingLeft = true;
							recordsFound = true;
						} else if (consumeKey(BTN_OK)
								|| (consumeKey(BTN_FIRE) && !scrollingRight && !scrollingLeft))
							switch (cursor) {
							default:
								break;

							// OK works even while scrolling, fire only when still. Items 0 and 7
							// start a new game: stats reset, play is entered through the loading
							// screen, title images are freed and the battle sub-screen chosen.
							case 0:
							case 7:
								GameCanvas.inOpening = true;
								GameCanvas.newGame();
								changeState(GAME_PLAY);
								releaseTitleImages();
								setRoundState(0);
								break;

							// Continue reads the save; on success a game with no lives left gets 3
							// again and play opens on the world map, which autosaves at once.
							case 1:
								missionComplete = false;
								initialized = true;
								GameCanvas.inOpening = false;
								recordsFound = loadGame();
								if (recordsFound) {
									if (GameCanvas.lives == 0)
										GameCanvas.lives = 3;
									changeState(GAME_PLAY);
									releaseTitleImages();
									setRoundState(1);
								}
								break;

							case 2:
								setTitlePage(3);
								break;

							case 3:
								setTitlePage(4);
								break;

							case 4:
								setTitlePage(5);
								break;
							case 5:
								setTitlePage(90);
								break;
							case 6:
								setTitlePage(91);
								break;
							}
						break;

					// Music option: left and right switch musicOn between 0 (on) and 1 (off) and
					// start or stop the player; up and down leave optionCursor at 0.
					case 3:
						if (consumeKey(BTN_CANCEL)) {
							setTitlePage(0);
						} else if (consumeKey(BTN_UP)) {
							optionCursor = stepClamped(optionCursor, 0, 0, 1);
						} else if (consumeKey(BTN_DOWN)) {
							optionCursor = stepClamped(optionCursor, 0, 0, 2);
						} else if (consumeKey(BTN_LEFT)) {
							GameCanvas.musicOn = stepClamped(
									GameCanvas.musicOn, 0, 1, 4);
							if (GameCanvas.musicOn == 0) {
								playMusic(0);
							} else {
								stopMusic(0, true);
							}
						} else if (consumeKey(BTN_RIGHT)) {
							GameCanvas.musicOn = stepClamped(
									GameCanvas.musicOn, 0, 1, 8);
							if (GameCanvas.musicOn == 0) {
								playMusic(0);
							} else {
								stopMusic(0, true);
							}
						}
						break;

					case 4:
						if (consumeKey(BTN_UP)) {
							// helpTop is kept to 0 or 1, the two intro pages.
							helpTop = stepClamped(helpTop, 0, 1, 1);
						} else if (consumeKey(BTN_DOWN)) {
							helpTop = stepClamped(helpTop, 0, 1, 2);
						} else if (consumeKey(BTN_CANCEL)) {
							setTitlePage(0);
						}
						break;

					case 5:
						if (consumeKey(BTN_CANCEL)) {
							setTitlePage(0);
						}
						break;
					// Exit page: cancel returns to the menu; OK or fire ends the loop and asks the
					// platform to open noticeUrl.
					case 90:
						if (consumeKey(BTN_CANCEL)) {
							setTitlePage(0);
						}
						if(consumeKey(BTN_OK)||consumeKey(BTN_FIRE)){
							running = false;
							try {
								FightMIDlet.instance.platformRequest(noticeUrl);
							} catch (ConnectionNotFoundException e) {
								e.printStackTrace();
							}
						}
						break;
					// The first OK or fire turns music off and sets exitConfirmed; after that
					// cancel ends the loop and OK or fire also opens noticeUrl.
					case 91:
						if(exitConfirmed){
							if(consumeKey(BTN_CANCEL)){
								running=false;
							}
							if(consumeKey(BTN_OK)||consumeKey(BTN_FIRE)){
								running = false;
								try {
									FightMIDlet.instance.platformRequest(noticeUrl);
								} catch (ConnectionNotFoundException e) {
									e.printStackTrace();
								}
							}
						}else {
							if (consumeKey(BTN_CANCEL)) {
								setTitlePage(0);
							}
							if(consumeKey(BTN_OK)||consumeKey(BTN_FIRE)){
								GameCanvas.musicOn = 1;
								stopMusic(0, true);
								exitConfirmed=true;
							}
						}
						break;
					}
					break;

				case GAME_PLAY:
					switch (gameSub) {
					default:
						break;

					// Battle input. Fire opens the shop or the mission talk when the player is at
					// one; then the dialog, the shop or player control takes input, in that order
					// of precedence, and outside the opening the left soft key opens the pause
					// menu.
					case 0:
						if (shopTalkReady) {
							if (consumeKey(BTN_FIRE)) {
								shopOpen = true;
								shopTalkReady = false;
							}
						} else if (missionTalkReady && consumeKey(BTN_FIRE)) {
							// A mission not yet started (state 0) begins; one in progress (state
							// 1) only repeats its reminder.
							if (Mission.states[Mission.getNext()] == 0) {
								System.out.println("start mission and check!!!!");
								Mission.setCurrent(Mission.getNext());
								missionLog.begin(Mission.getNext(), 0);
								missionLog.prepare();
								missionLog.announce();
							} else if (Mission.states[Mission.getNext()] == 1) {
								System.out.println("mission  in progress!!");
								missionLog.remind();
							}
							System.out.println("finishNum=" + missionLog.getFinishCount()
									+ ",nextMissionID=" + Mission.getNext());
							// repeatRules holds (mission, period) pairs: an earlier mission is
							// reset to state 0 when the finish count is a positive multiple of its
							// period, e.g. rule (2, 3) with 6 finishes reopens mission 2.
							for (int rule = 0; rule < Mission.repeatRules.length >> 1; rule++) {
								int mission = Mission.repeatRules[rule << 1];
								int period = Mission.repeatRules[(rule << 1) + 1];
								int finished;
								if (mission < Mission.getNext()
										&& (finished = missionLog.getFinishCount()) > 0
										&& finished % period == 0) {
									Mission.setState(mission, 0);
								}
							}
							waitConfirm = true;
							missionTalkReady = false;
							// Motion 0 stops the player while the dialog is shown.
							player.setMotion(0);
						}
						if (waitConfirm) {
							if (consumeKey(BTN_FIRE) && waitConfirm) {
								// With the page fully typed, fire turns to the next page; on the
								// dialog's last line it loads the next segment, or closes the
								// dialog when none is left.
								if (textPageEnd) {
									if (textLineTotal != -1 && textPage < textLineTotal / textLineCap) {
										textPage++;
										textPageEnd = false;
									}
									if (textLineIndex == textLineTotal - 1) {
										if (pendingText.equals("")) {
											waitConfirm = false;
										} else if (Integer.parseInt((currentLine = nextDialogLine()).substring(0, 1)) == 0) {
											portraitSide = 1;
											currentLine = currentLine.substring(1);
										} else if (Integer.parseInt(currentLine.substring(0, 1)) == 1) {
											portraitSide = 0;
											currentLine = currentLine.substring(1);
										} else if (Integer.parseInt(currentLine.substring(0, 1)) == 2) {
											portraitSide = 2;
											currentLine = currentLine.substring(1);
										} else if (Integer.parseInt(currentLine.substring(0, 1)) == 3) {
											portraitSide = 3;
											currentLine = currentLine.substring(1);
										} else if (Integer.parseInt(currentLine.substring(0, 1)) == 4) {
											portraitSide = 4;
											currentLine = currentLine.substring(1);
										}
										// Typing state and a fresh 20-line buffer are reset so
										// drawDialogText wraps the new segment on its next call.
										textLineCap = 0;
										textPage = 0;
										textLineIndex = 0;
										textCharIndex = 0;
										textPageEnd = false;
										textLineTotal = 0;
										textLines = null;
										textLines = new String[20];
										System.gc();
									}
								} else {
									// 跳过打字效果，直接显示本页全部文字
									if (textLineTotal <= textLineCap * (textPage + 1)) {
										textLineIndex = textLineTotal - 1;
									} else {
										textLineIndex = (textPage + 1) * textLineCap - 1;
									}
									textCharIndex = textLines[textLineIndex].length();
								}
							}
						} else if (shopOpen) {
							// Left and right switch tab while browsing, or the yes/no choice in
							// buy mode; every move clears the message.
							if (consumeKey(BTN_LEFT)) {
								shopMessage = "";
								if (shopBuyMode == 0) {
									shopSelect = stepClamped(shopSelect, 0, 1, 4);
								} else {
									shopConfirm = stepClamped(shopConfirm, 0, 1, 4);
								}
							} else if (consumeKey(BTN_RIGHT)) {
								shopMessage = "";
								if (shopBuyMode == 0) {
									shopSelect = stepClamped(shopSelect, 0, 1, 8);
								} else {
									shopConfirm = stepClamped(shopConfirm, 0, 1, 8);
								}
							} else if (consumeKey(BTN_UP)) {
								// Up and down move shopRow while shopScroll is the cursor's row in
								// the four-row window; at the window edge the list scrolls
								// instead, shopFirstRow changing by one and shopYOffset by 18 px.
								// Example with 9 items, down from row 3 at scroll 3: offset -18,
								// first row 1, row 4.
								shopMessage = "";
								if (shopBuyMode == 0) {
									if (shopScroll > 0) {
										shopScroll--;
									} else {
										shopScroll = 0;
										if (shopRow > 0) {
											shopYOffset += 18;
											shopFirstRow--;
										}
									}
									if (shopRow > 0) {
										shopRow--;
									} else {
										shopRow = 0;
									}
								}
							} else if (consumeKey(BTN_DOWN)) {
								shopMessage = "";
								if (shopBuyMode == 0) {
									if (shopItemCount > 3) {
										if (shopScroll < 3) {
											shopScroll++;
										} else {
											shopScroll = 3;
											if (shopRow != shopItemCount - 1) {
												shopYOffset -= 18;
												shopFirstRow++;
											}
										}
										if (shopRow < shopItemCount - 1) {
											shopRow++;
										} else {
											shopRow = shopItemCount - 1;
										}
									} else {
										// With three items or fewer nothing scrolls and the
										// visible row equals the item row.
										if (shopRow < shopItemCount - 1) {
											shopRow++;
										} else {
											shopRow = shopItemCount - 1;
										}
										shopScroll = shopRow;
									}
								}
							} else if (!consumeKey(BTN_FIRE) && !consumeKey(BTN_OK)) {
								if (consumeKey(BTN_CANCEL)) {
									shopMessage = "";
									shopOpen = false;
									shopTalkReady = false;
									shopBuyMode = 0;
								}
							} else {
								shopMessage = "";
								// The first fire enters buy mode; the next one buys when
								// shopConfirm is 0 and in every case returns to browsing.
								if (shopBuyMode == 1) {
									if (shopConfirm == 0) {
										// Only an unowned row can be bought, and only with enough
										// gold; otherwise one of two messages is set.
										if (shopOwned[shopSelect][shopRow] == -1) {
											if (player.gold >= shopCosts[shopSelect][shopRow]) {
												shopMessage = "";
												markShopItem(shopSelect, shopRow);
												int kind = shopSelect;
												int row = shopRow;
												if (player.gold >= shopCosts[kind][row]) {
													int amount = shopAmounts[kind][row];
													switch (kind) {
													case 0:
														player.setAttack(amount);
														break;
													// Armor: the old defense is taken out of max HP and
													// the new one added, so max HP 130 with defense 30
													// becomes 150 after buying defense 50.
													case 1:
														player.setMaxHp(player.getMaxHp() - player.getDefense());
														player.setDefense(amount);
														player.setMaxHp(player.getMaxHp() + player.getDefense());
														break;
													case 2:
														if (row != 9) {
															if (row % 2 == 0) {
																player.setRage(player.getRage() + amount);
																break;
															}
															player.setHp(player.getHp() + amount);
														}
														break;
													default:
														break;
													}
													// The cost is taken after the stats change.
													player.gold = player.gold - shopCosts[kind][row];
												}
											} else {
												shopMessage = "\u91d1\u5e01\u4e0d\u8db3";
											}
										} else {
											shopMessage = "\u5df2\u7ecf\u88c5\u5907\u8be5\u7269\u54c1";
										}
									}
									shopBuyMode = 0;
								} else {
									shopBuyMode = 1;
								}
							}
							// Items unlock with story progress: Mission.getNext() + 1, at most 9,
							// recomputed every frame the shop is open.
							shopItemCount = Mission.getNext() + 1 < 9 ? Mission.getNext() + 1 : 9;
						} else if (!inOpening) {
							// At stage start the player walks right on its own until 30 px past
							// mapLeft, then takes input.
							if (player.autoWalk) {
								player.setFacing(1, true);
								player.setAnimation(Player2.WALK, 0, 0);
								player.setMotion(1);
								if (player.x > mapLeft + 30) {
									player.autoWalk = false;
								}
							} else {
								player.handleInput();
							}
						}
						// The left soft key opens the pause menu over a captured backdrop.
						if (!inOpening && consumeKey(BTN_OK)) {
							setRoundState(2);
							openMenu(0);
						}
						break;

					// World map input. Arrows move through menuItems while no box is open; fire
					// confirms the open box or selects a node; cancel closes boxes, asks to return
					// to the main menu when the selection is the current node, or snaps it back.
					case 1:
						if (consumeKey(BTN_UP) || consumeKey(BTN_LEFT)) {
							if (!showMissionInfo && !missionComplete && !showMissionDialog) {
								cursor = prevIndex(cursor, menuItems.size());
								selectedMission = Integer.parseInt(menuItems.elementAt(cursor).toString());
							}
						} else if (consumeKey(BTN_DOWN) || consumeKey(BTN_RIGHT)) {
							if (!showMissionInfo && !missionComplete && !showMissionDialog) {
								cursor = nextIndex(cursor, menuItems.size());
								selectedMission = Integer.parseInt(menuItems.elementAt(cursor).toString());
							}
						} else if (consumeKey(BTN_FIRE) || consumeKey(BTN_OK)) {
							System.out.println("wmCursorPoint:" + selectedMission);
							if (showMissionDialog) {
								loadTitleImages();
								changeState(GAME_INIT_TITLE);
								setTitlePage(0);
								showMissionDialog = false;
							} else if (missionComplete) {
								missionLog.close();
								missionComplete = false;
							} else if (!showMissionInfo) {
								// Confirming the current node shows its description when it is the
								// camp or when the mission before it (node n is mission n - 1) is
								// in state 1. Any other node becomes the current node and the
								// reachable list is rebuilt.
								if (!pendingSelect) {
									if (currentMission == 0 && selectedMission == currentMission) {
										showMissionInfo = true;
										missionInfoLines = wrapText(missionDescs[currentMission], font, 115);
									} else if (currentMission > 0 && Mission.states[currentMission - 1] == 1
											&& selectedMission == currentMission) {
										showMissionInfo = true;
										missionInfoLines = wrapText(missionDescs[currentMission], font, 115);
									}
									currentMission = selectedMission;
									refreshMissionPath();
								}
							} else {
								// With the info box open, confirming queues the entry; the logic
								// pass below acts on pendingSelect.
								pendingSelect = true;
								showMissionInfo = false;
								timerStart = System.currentTimeMillis();
							}
						} else if (consumeKey(BTN_CANCEL)) {
							if (showMissionDialog) {
								showMissionDialog = false;
							} else if (showMissionInfo) {
								showMissionInfo = false;
							} else if (selectedMission == currentMission) {
								showMissionDialog = true;
							} else {
								selectedMission = currentMission;
							}
						}
						break;

					case 2:
						switch (menuState) {
						default:
							break;
						// Pause menu: 0 resume, 1 mission info, 2 help, 3 music, 4 quit.
						case 0:
							if (consumeKey(BTN_UP)) {
								cursor = stepClamped(cursor, 0, 4, 1);
							} else if (consumeKey(BTN_DOWN)) {
								cursor = stepClamped(cursor, 0, 4, 2);
							} else if (consumeKey(BTN_FIRE)
									|| consumeKey(BTN_OK)) {
								switch (cursor) {
								case 0:
									setRoundState(0);
									break;
								case 1:
									openMenu(1);
									break;
								case 2:
									openMenu(4);
									break;
								case 3:
									openMenu(3);
									break;
								case 4:
									openMenu(6);
									break;
								}
							} else if (consumeKey(BTN_CANCEL)) {
								setRoundState(0);
							}
							break;

						case 1:
							if (consumeKey(BTN_CANCEL)) {
								openMenu(0);
							}
							break;

						case 3:
							if (consumeKey(BTN_UP)) {
								GameCanvas.musicOn = stepClamped(GameCanvas.musicOn, 0, 1,
										1);
								if (GameCanvas.musicOn == 0)
									playMusic(0);
								else
									stopMusic(0, true);
							} else if (consumeKey(BTN_DOWN)) {

								GameCanvas.musicOn = stepClamped(GameCanvas.musicOn, 0, 1,
										2);
								if (GameCanvas.musicOn == 0)
									playMusic(0);
								else
									stopMusic(0, true);
							} else if (!consumeKey(BTN_FIRE) && !consumeKey(BTN_OK)
									&& consumeKey(BTN_CANCEL)) {
								// Fire and OK are consumed just before without effect; only cancel
								// returns to the pause menu.
								openMenu(0);
							}
							break;

						case 4:
							if (consumeKey(BTN_UP)) {
								// Help scroll is clamped so the last page still fills helpCount
								// lines.
								helpTop = stepClamped(helpTop, 0, helpLines.length
										- helpCount, 1);
							} else if (consumeKey(BTN_DOWN)) {
								helpTop = stepClamped(helpTop, 0, helpLines.length
										- helpCount, 2);
							} else if (consumeKey(BTN_CANCEL)) {
								openMenu(0);
							}
							break;

						case 6:
							if (consumeKey(BTN_UP)) {
								menuSubCursor = stepClamped(menuSubCursor, 0, 1,
										1);

							} else if (consumeKey(BTN_DOWN)) {
								menuSubCursor = stepClamped(menuSubCursor, 0, 1,
										2);
							} else if (consumeKey(BTN_FIRE) || consumeKey(BTN_OK)) {
								// The first choice quits the mission and returns to the title; the
								// second goes back to the pause menu.
								if (menuSubCursor == 0) {
									resetMission();
									setTitlePage(0);
									loadTitleImages();
									changeState(GAME_INIT_TITLE);
								} else {
									openMenu(0); // 继续游戏
								}
							} else if (consumeKey(BTN_CANCEL)) {
								openMenu(0);
							}
							break;
						}
						break;

					case 3:
						if (consumeKey(BTN_CANCEL)) {
							loadTitleImages();
							changeState(GAME_INIT_TITLE);
							setTitlePage(0);
							clearEnding();
						}
						break;

					case 6:
						// Results wait for resultTimer before continuing: to victory when the last
						// mission is the final one and completed, otherwise to the world map.
						if (resultTimer >= 10 && (consumeKey(BTN_OK) || consumeKey(BTN_FIRE))) {
							if (Mission.getLast() == Mission.states.length - 1
									&& Mission.states[Mission.getLast()] == 2)
								setRoundState(3);
							else
								setRoundState(1);
						}
						break;
					}
					break;

				case GAME_PAUSE2:
					// Cancel resumes the saved state and restarts music if it was playing when
					// hidden.
					if (consumeKey(BTN_CANCEL)) {
						System.out.println("musicFlag = " + false);
						GameCanvas.gameState = GameCanvas.savedState;
						if (GameCanvas.musicPlaying[0])
							GameCanvas.playMusic(0);
					}
					break;
				}
				// Second pass: per-frame logic that runs whether or not a key was handled.
				switch (gameState) {
				default:
					break;

				case GAME_INIT_TITLE:
					switch (screenState) {
					default:
						break;
					case 0:
					{
						bannerX -= 4;
						if (bannerX <= -240) {
							bannerX = 0;
						}
						// The menu scrolls 15 px per frame toward its target, so one 240-px item
						// takes 16 frames.
						if (scrollingLeft) {
							scrollX -= 15;
							if (scrollX <= scrollTargets[cursor]) {
								scrollX = scrollTargets[cursor];
								scrollingLeft = false;
							}
						}
						if (scrollingRight) {
							scrollX += 15;
							if (scrollX >= scrollTargets[cursor]) {
								scrollX = scrollTargets[cursor];
								scrollingRight = false;
							}
						}
						break;
					}
					}
					break;

				case GAME_PLAY:
					switch (gameSub) {
					default:
						break;

					case 0:
						if (!fadeOut) {
							// In opening mode only map, collision, audio, gauge, flash, shake,
							// spawners and effects advance, and only on a supported screen; the
							// player and enemies are not updated here.
							if (inOpening) {
								if (support) {
									Updater.update(this);
									MapRenderer.update();
									Collision.update();
									AudioManager.update();
									updateGauge();
									tickFlash();
									tickShake();

									for (int i = 0; i < spawners.length; i++)
										if (spawners[i].isActive())
											spawners[i].update();

									for (int i = 0; i < effects.length; i++)
										if (effects[i].isActive())
											effects[i].update();
								}
							} else // 在营地的响应
							{
								try {
									// Generators are assigned only while the current mission is
									// not completed; those already running continue below.
									if (Mission.states[Mission.getCurrent()] != 2) {
										for (int row = 0; row < Enemy.spawnTable.length
												/ Enemy.spawnStride; row++) {
											// A spawn row fires when the camera's right edge plus
											// this frame's movement reaches the row's trigger x
											// (entry 9) and the row has not fired in this stage.
											if (cameraX + 240
													+ Math.abs(cameraDx) >= Enemy.spawnTable[row
													* Enemy.spawnStride + 9]
													&& spawnedFlags[row] == 0) {
												boolean handled = false;
												for (int i = 0; i < generators.length; i++) {
													if (generators[i][3] == row) {
														handled = true;
														break;
													}
												}
												if (!handled) {
													// Takes the first free generator: column 3 gets the
													// spawn row, column 1 its mode (entry 2), column 2
													// its count (entry 3), and column 0 at 0 marks it
													// running. When all are busy the row stays unfired
													// and is tried again next frame.
													for (int free = 0; free < generators.length; free++) {
														if (generators[free][0] != -1)
															continue;
														spawnedFlags[row] = 1;
														System.out
																.println((new StringBuffer("generator i="))
																		.append(free)
																		.toString());
														generators[free][3] = row;
														generators[free][1] = Enemy.spawnTable[row
																* Enemy.spawnStride + 2];
														generators[free][2] = Enemy.spawnTable[row
																* Enemy.spawnStride + 3];
														generators[free][0] = 0;
														break;
													}
												}
											}
										}
									}
									for (int gen = 0; gen < generators.length; gen++)
										if (generators[gen][0] == 0) {
											// Mode 1 spawns one enemy, the next only after that
											// one's slot goes inactive, and frees itself as soon
											// as its count is used up. Mode 2 keeps replacing its
											// enemy and is not freed here, so it stays active
											// until clearGenerators.
											switch (generators[gen][1]) {
											default:
												break;
											case 1:
												if (generators[gen][2] > 0) {
													if (generators[gen][4] < 0) {
														int slot = findFreeSlot(enemies);
														System.out
																.println((new StringBuffer("enemy_id:"))
																		.append(slot)
																		.toString());
														if (slot >= 0) {
															generators[gen][4] = slot;
															spawnEnemy(
																	slot,
																	generators[gen][3]);
															generators[gen][2]--;
														}
													} else if (!enemies[generators[gen][4]]
															.isActive()) {
														int slot = findFreeSlot(enemies);
														System.out
																.println((new StringBuffer("enemy_id:"))
																		.append(slot)
																		.toString());
														if (slot >= 0) {
															generators[gen][4] = slot;
															spawnEnemy(
																	slot,
																	generators[gen][3]);
															generators[gen][2]--;
														}
													}
												} else {
													generators[gen][0] = -1;
												}
												break;
											case 2:
												if (generators[gen][4] < 0) {
													int slot = findFreeSlot(enemies);
													if (slot >= 0) {
														generators[gen][4] = slot;
														spawnEnemy(
																slot,
																generators[gen][3]);
														generators[gen][2]--;
													}
												} else if (!enemies[generators[gen][4]]
														.isActive()) {
													int slot = findFreeSlot(enemies);
													if (slot >= 0) {
														generators[gen][4] = slot;
														spawnEnemy(
																slot,
																generators[gen][3]);
													}
												}
												break;
											}
										}
								} catch (Exception exception) {
									exception.printStackTrace();
								}
								// Update order: map, player, new traps, animals and people, the
								// actor pools, gauge, enemy count, collision, then camera, so
								// collision sees this frame's moves and the camera follows the
								// resolved positions.
								Updater.update(this);
								MapRenderer.update();

								player.update();

								spawnTraps();
								spawnAnimals();
								spawnPeople();

								for (int i = 0; i < enemies.length; i++)
									if (enemies[i].isActive())
										enemies[i].update();

								for (int i = 0; i < people.length; i++)
									if (people[i].isActive())
										people[i].update();

								for (int i = 0; i < spawners.length; i++)
									if (spawners[i].isActive())
										spawners[i].update();

								for (int i = 0; i < traps.length; i++)
									if (traps[i].isActive())
										traps[i].update();

								for (int i = 0; i < effects.length; i++)
									if (effects[i].isActive())
										effects[i].update();

								for (int i = 0; i < animals.length; i++)
									if (animals[i].isActive())
										animals[i].update();
								updateGauge();
								enemyCount = countEnemies();
								Collision.update();// 碰撞处理
								updateCamera(player.speed);

								// On a stage that is not the mission's last, a 6-px exit zone is
								// armed at the right edge once the camera reaches it and no
								// enemies or generators remain.
								if (currentStage != Mission.stages
										[Mission.getCurrent()]
										[Mission.stages[Mission.getCurrent()].length - 1]) {
									int edge = MapRenderer.mapWidth() - 6;
									if (cameraX + 240 >= edge && enemyCount <= 0
											&& !hasActiveGenerator()
											&& !GameCanvas.fallZone.isArmed())
									{
										GameCanvas.fallZone.arm(edge, 0, 6,360);
									}
								}

								// On a completed mission outside the camp, results open 20 frames
								// after the field is clear, but not while a dialog is shown.
								if ((currentStage != 0)
										&& (Mission.states[Mission.getCurrent()] == 2)
										&& (enemyCount <= 0)
										&& (!hasActiveGenerator())) {
									if ((gameTick >= 20) && (!waitConfirm))
										setRoundState(6);
									gameTick++;
								}

								// Walking into the armed zone, with no shop or dialog open, moves
								// to the next stage and disarms it.
								if ((GameCanvas.fallZone.isTriggered())
										&& (!shopOpen)
										&& (!waitConfirm)) {
									gotoNextStage(0);
									GameCanvas.fallZone.disarm();
								}

								tickFlash();
								tickShake();

								// After the final mission is done victory follows 5 s later;
								// otherwise the timer keeps restarting.
								if ((Mission.getLast() == Mission.states.length - 1)
										&& (Mission.states[Mission.getLast()] == 2)) {
									if (System.currentTimeMillis() - timerStart > 5000L) {
										setRoundState(3);
									}
								} else {
									timerStart = System.currentTimeMillis();
								}

								// Game over needs the player inactive with lives below 0; loseLife
								// can take lives to -1.
								if (!player.isActive() && lives < 0) {
									setRoundState(4);
								}
								missionLog.update(Mission.EVENT_FRAME, -1);
								int id;
								// With the map unlocked, one sign animal per stage is spawned at
								// the camera's left edge; signCount is reset on stage entry.
								if (scrollLocked && signCount < 1
										&& (id = findFreeSlot(animals)) >= 0) {
									System.out.println("id = " + id);
									animals[id].spawn(id, Animal.SIGN, 0, cameraX,
											-60, 0, 8, 0, 160, 1);
									signCount++;
								}
							}
						}
						break;

					case 1:
						if (++animTick > 100)
							animTick = 0;
						// The map view follows the selected node 2 px per frame when it comes
						// within cameraPad of an edge, then is clamped to the map image.
						if (missionPos[selectedMission << 1] < viewX
								+ cameraPad)
							viewX -= 2;
						else if (missionPos[selectedMission << 1] > (viewX + viewW)
								- cameraPad)
							viewX += 2;
						if (missionPos[(selectedMission << 1) + 1] < viewY
								+ cameraPad)
							viewY -= 2;
						else if (missionPos[(selectedMission << 1) + 1] > (viewY + viewH)
								- cameraPad)
							viewY += 2;
						if (viewX <= 0)
							viewX = 0;
						else if (viewX + viewW >= worldW)
							viewX = worldW - viewW;
						if (viewY <= 0)
							viewY = 0;
						else if (viewY + viewH >= worldH)
							viewY = worldH - viewH;
						// 任务选择
						if (currentMission > 0) {
							// A queued selection enters node n's mission only if mission n - 1 is
							// in state 1, starting at its first stage; on the camp node it returns
							// to the camp stage.
							if (pendingSelect)
							{
								if (Mission.states[currentMission - 1] == 1) {
									Mission.setCurrent(currentMission - 1);
									gotoNextStage(1);
									pendingSelect = false;
								} else
								{
									pendingSelect = false;
								}
							}
						} else {
							if (pendingSelect) {
								gotoNextStage(2);
								pendingSelect = false;
							}
						}
						break;

					case 3:
						endingY -= scrollSpeed;
						// Credits end once they have scrolled endingHeight pixels and 10 s have
						// passed, returning to the title.
						if (endingStartY - endingY >= endingHeight
								&& System.currentTimeMillis() - timerStart > 10000L) {
							loadTitleImages();
							changeState(GAME_INIT_TITLE);
							setTitlePage(0);
							clearEnding();
						}
						break;

					case 4:
						// Game over returns to the title after 3 s with lives reset to 3.
						if (System.currentTimeMillis() - timerStart > 3000L) {
							loadTitleImages();
							changeState(GAME_INIT_TITLE);
							setTitlePage(0);
							GameCanvas.lives = 3;
							failImage = null;
							System.gc();
						}
						break;

					case 6:
						// The bars slide in 8 px per frame up to 44, then one more result line
						// appears each frame. Once the count reaches the last index it cycles 10,
						// 11, back to 10, so resultTimer rises every second frame and caps at 10.
						resultSlide += 8;
						if (resultSlide > 44) {
							resultSlide = 44;
						}
						if (resultSlide == 44) {
							resultLinesShown++;
						}
						if (resultLinesShown > resultLines.length) {
							resultLinesShown = resultLines.length - 1;
						}
						if (resultLinesShown == resultLines.length - 1) {
							resultTimer++;
						}

						if (resultTimer > 10) {
							resultTimer = 10;

						}

						break;
					}
					break;

				case GAME_LOADING:
					System.gc();
					// Progress rises by loadStep each frame. While the loader runs the bar is held
					// short of 200 by undoing the last step; once it finishes the step grows by 2
					// per frame, so with loading already done it takes 11 frames (10, 22, 36, ...
					// 190, then 220 clamped to 200).
					loadProgress += loadStep;
					if (!LoadScreen.loading) {
						loadStep += 2;
					}
					if (loadProgress >= 200) {
						loadProgress = 200;
						// At 200 with loading done, the full bar is shown for 0.5 s, the target
						// state is entered, and play states open with the curtain fade-in.
						if (!LoadScreen.loading) {
							repaint();
							serviceRepaints();
							try {
								Thread.sleep(500L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							try {
								enterState(LoadScreen.targetState);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if ((LoadScreen.targetState != GAME_INIT_TITLE))
								fadeIn = true;
							loadingLines = null;
							loadProgress = 0;
							loadStep = 10;
						} else {
							loadProgress -= loadStep;
						}
					}
					break;
				}
				switch (introPhase) {
				default:
					break;

				// The logo strip steps frames 3 down to 0 and wraps; this phase sleeps an extra 80
				// ms per frame.
				case 0:
					if (--logoFrame < 0)
						logoFrame = 3;
					try {
						Thread.sleep(80L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					break;
				}

				repaint();
				serviceRepaints();
				// a press goes once its key is up and a whole frame has seen it
				if (pressedKeys == framePress && (heldKeys & framePress) == 0)
					pressedKeys = 0;

				// Frames are paced to 80 ms; a slow frame still sleeps 1 ms so the UI thread gets
				// time.
				long elapsed = System.currentTimeMillis() - frameStart;
				Thread.yield();
				if (elapsed < 80L)
					Thread.sleep(80L - elapsed);
				else
					Thread.sleep(1L);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		((FightMIDlet) FightMIDlet.instance).quit();
	}

	/**
	 * Clears talk, dialog and shop flags, closes the mission log and returns to the battle
	 * sub-screen.
	 */
	private static void resetMission() {

		missionTalkReady = false;
		shopTalkReady = false;
		waitConfirm = false;
		shopOpen = false;

		missionLog.close();
		gameSub = 0;
	}

	/**
	 * Starts a new game: stats reset on the next stage entry, the camp is stage 0 with 3 lives,
	 * and only the camp node is unlocked on the map, with all 13 paths hidden.
	 */
	public static void newGame() {
		initialized = false;
		currentStage = 0;
		lives = 3;
		missionLog.reset();
		currentMission = 0;
		missionInfoLines = null;
		missionFlags = new int[11];
		missionFlags[0] = 1;
		missionDone = new int[13];
		resetMission();
	}

	/**
	 * The flash lasts until flashTick exceeds 2 × period; paint whitens the ticks where flashTick
	 * % period is 0, so period 3 flashes at ticks 0, 3 and 6. period must be positive.
	 */
	public static void startFlash(int period) {
		flashActive = true;
		flashPeriod = period;
		flashTick = 0;
	}

	private static void tickFlash() {
		if (flashActive) {
			flashTick++;
			if (flashTick > flashPeriod << 1) {
				flashTick = 0;
				flashActive = false;
			}
		}
	}

	/**
	 * Restarts the shake from shakeBase: each tick alternately adds +2 and -2 to shakeOffset,
	 * swinging between base and base + 2 for the given ticks, then returning to base.
	 */
	public static final void startShake(int j, int ticks) {
		shakeActive = false;
		shakeOffset = shakeBase;
		shakeStep = 2;
		shakeTicks = ticks;
		shakeActive = true;
		shakeBase = shakeOffset;
	}

	private static void tickShake() {
		if (shakeActive) {
			if (shakeTicks > 0) {
				shakeTicks--;
				shakeOffset += shakeStep;
				shakeStep = -shakeStep;
			} else {
				shakeActive = false;
				shakeOffset = shakeBase;
			}
		}
	}

	/**
	 * Frees every running generator; spawnedFlags is left as is, so their rows do not fire again
	 * in this stage.
	 */
	static void clearGenerators() {
		for (int i = 0; i < generators.length; i++) {
			if (generators[i][0] >= 0)
				generators[i][0] = -1;
		}
	}

	/**
	 * Turns every active enemy on the player: it gets a target array holding the player's x, y, z,
	 * rush direction, action and 1, alert on, and the CHASE state. kill first sets each one's HP
	 * to 0.
	 */
	static void activateEnemies(boolean kill) {
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i].isActive()) {
				if (kill)
					enemies[i].setHp(0);
				int target[] = new int[8];
				target[0] = player.x;
				target[1] = player.y;
				target[2] = player.z;
				target[3] = player.rushDir;
				target[4] = player.action;
				target[5] = 1;
				enemies[i].setTarget(target);
				enemies[i].setAlert(true);
				enemies[i].setState(Enemy.CHASE);
			}
		}
	}

	private static int countEnemies() {
		int count = 0;
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i].isActive())
				count++;
		}
		return count;
	}

	private static boolean hasActiveGenerator() {
		for (int i = 0; i < generators.length; i++){
			if (generators[i][0] == 0)
				return true;
		}
		return false;
	}

	/**
	 * A slot whose slotState is -1 is free; returns the first one, or -1 when the pool is full.
	 */
	static int findFreeSlot(Slot slots[]) {
		for (int i = 0; i < slots.length; i++){
			if (slots[i].slotState == -1)
				return i;
		}
		return -1;
	}

	/**
	 * Places enemy id from spawn-table row gen. Entries read here: 0 type, 1 entry side (0 left of
	 * the view, 1 right of it, 2 dropping from y -200 at entry 4's x), 5 y, 6 z, 7 HP, 8 boss flag
	 * (boss when not negative). Side entries start one enemy-width outside the view, and the enemy
	 * faces 1 when it starts left of the player.
	 */
	static void spawnEnemy(int id, int gen) {
		int stride = Enemy.spawnStride;
		int startX = 0;
		short startY = 0;
		short startZ = 0;
		int facing = 0;
		switch (Enemy.spawnTable[gen * stride + 1]) {
		default:
			break;
		// 地图左侧生成敌人
		case 0:
			startX = cameraX - Collision.sizes[Enemy.spawnTable[gen * stride] << 1];
			startY = Enemy.spawnTable[gen * stride + 5];
			startZ = Enemy.spawnTable[gen * stride + 6];
			break;
		// 地图右侧生成敌人
		case 1:
			startX = cameraX + 240 + Collision.sizes[Enemy.spawnTable[gen * stride] << 1];
			startY = Enemy.spawnTable[gen * stride + 5];
			startZ = Enemy.spawnTable[gen * stride + 6];
			break;
		// 天上飞下敌人
		case 2:
			startX = Enemy.spawnTable[gen * stride + 4];
			startY = -200;
			startZ = Enemy.spawnTable[gen * stride + 6];
			break;
		}
		if (startX < player.x)
			facing = 1;

		Enemy enemy = enemies[id];
		short enemyType = Enemy.spawnTable[gen * stride];
		// Depth gets enemyYOffset (90), the same offset applied to traps and animals.
		int z = startZ + enemyYOffset;
		short hp = Enemy.spawnTable[gen * stride + 7];
		short bossFlag = Enemy.spawnTable[gen * stride + 8];
		enemy.slotState = 0;
		enemy.id = id;
		enemy.type = enemyType;
		enemy.frame = 0;
		enemy.setFacing(facing, true);
		enemy.x = startX;
		enemy.y = startY;
		enemy.z = z;
		enemy.width = Collision.sizes[enemy.type << 1];
		enemy.height = Collision.sizes[(enemy.type << 1) + 1];
		enemy.setMaxHp(hp);
		enemy.setHp(hp);
		enemy.setAttack(0);
		enemy.setDefense(0);
		enemy.setActive(true);
		enemy.isBoss = bossFlag >= 0;
		// Bosses get toughness 10, others 5.
		enemy.toughness = 5;
		if (enemy.isBoss)
			enemy.toughness = 10;
		enemy.comboHits = 0;
		enemy.canAct = true;
		enemy.aiDelay = 10;
		enemy.setState(Enemy.ENTER);
	}

	/**
	 * Spawns the traps whose rows the camera has reached. stageTraps rows have five values: x, y,
	 * z, pattern id and variant; each pattern lists x, y, z offset triples, one trap per triple.
	 * Rows must be sorted by x since the scan stops at the first one ahead of the camera; when the
	 * pool fills, the row's remaining pieces are dropped and the row still counts as done.
	 */
	private static void spawnTraps() {
		if (currentStage == -1)
			return;
		int count = Trap.stageTraps[currentStage].length / 5;
		if (trapIndex >= count)
			return;
		do {
			if (cameraX + 240 < Trap.stageTraps[currentStage][trapIndex * 5])
				break;
			short id = Trap.stageTraps[currentStage][trapIndex * 5 + 3];
			short trapNum = Trap.stageTraps[currentStage][trapIndex * 5 + 4];
			for (int k = 0; k < Trap.patterns[id][trapNum].length / 3; k++) {
				int freeSlot = findFreeSlot(traps);
				if (freeSlot == -1)
					break;
				int trapX = Trap.stageTraps[currentStage][trapIndex * 5]
						+ Trap.patterns[id][trapNum][k * 3];
				int trapY = Trap.stageTraps[currentStage][trapIndex * 5 + 1]
						+ Trap.patterns[id][trapNum][k * 3 + 1];
				int trapZ = Trap.stageTraps[currentStage][trapIndex * 5 + 2]
						+ Trap.patterns[id][trapNum][k * 3 + 2];
				traps[freeSlot].spawn(freeSlot,
						id, 0, trapX, trapY, trapZ + enemyYOffset, 4);
				System.out.println("createtrap  succes");
			}

			trapIndex++;
		} while (trapIndex < count);
	}

	/**
	 * Spawns animals whose trigger x (entry 7) the camera's right edge has reached, in table
	 * order. A full pool skips the row for good, since animalIndex still advances.
	 */
	private static void spawnAnimals() {
		if (currentStage == -1 || Animal.stageAnimals[currentStage] == null)
			return;
		int count = Animal.stageAnimals[currentStage].length;
		if (animalIndex >= count)
			return;
		do {
			if (cameraX + 240 < Animal.stageAnimals[currentStage][animalIndex][7])
				break;
			int id = findFreeSlot(animals);
			System.out.println((new StringBuffer("AnimalInfoCount = "))
					.append(animalIndex).toString());
			if (id != -1) {
				int animalId = Animal.stageAnimals[currentStage][animalIndex][0];
				int cnt = Animal.stageAnimals[currentStage][animalIndex][1];
				int moveRange = Animal.stageAnimals[currentStage][animalIndex][2];
				int baseY = Animal.stageAnimals[currentStage][animalIndex][3];
				int dirX = Animal.stageAnimals[currentStage][animalIndex][4];
				int dirY = Animal.stageAnimals[currentStage][animalIndex][5];
				int maxPixel = Animal.stageAnimals[currentStage][animalIndex][6];
				int switchDir = Animal.stageAnimals[currentStage][animalIndex][8];
				int autoFocuse = Animal.stageAnimals[currentStage][animalIndex][9];
				animals[id].spawn(id, animalId, switchDir, cnt,
						moveRange, baseY + enemyYOffset, dirX, dirY,
						maxPixel, autoFocuse);
				System.out.println("creat animal succes");
			}
			animalIndex++;
		} while (animalIndex < count);
	}

	/**
	 * Spawns every person of the stage in one call, with no camera check; rows are four values:
	 * type, x, y, z. A stageIndex of -1 means the stage has none.
	 */
	private static void spawnPeople() {
		if (Stage.stageIndex[currentStage] == -1)
			return;
		int count = Stage.stageItems[Stage.stageIndex[currentStage]].length / 4;
		if (peopleIndex >= count)
			return;
		do {
			int slot = 0;
			if ((slot = findFreeSlot(people)) != -1) {
				int type = Stage.stageItems[Stage.stageIndex[currentStage]][(peopleIndex << 2)];
				int x = Stage.stageItems[Stage.stageIndex[currentStage]][(peopleIndex << 2) + 1];
				int y = Stage.stageItems[Stage.stageIndex[currentStage]][(peopleIndex << 2) + 2];
				int z = Stage.stageItems[Stage.stageIndex[currentStage]][(peopleIndex << 2) + 3];
				people[slot].spawn(slot, type, 0, x, y, z);
			}
			peopleIndex++;
		} while (peopleIndex < count);
	}

	/**
	 * Leaves the current stage. Route 0, from the exit zone: the camp goes to the world map,
	 * otherwise the mission's next stage starts behind a fade-out, and after the last stage the
	 * world map opens. Route 1 starts the first stage of the mission for the current node (node n
	 * is mission n - 1); route 2 returns to the camp.
	 */
	private void gotoNextStage(int route) {
		switch (route) {
		case 0:
			if (currentStage == 0) {
				setRoundState(1);
				return;
			}
			for (int j = 0; j < Mission.stages[Mission.getCurrent()].length; j++) {
				if (currentStage == Mission.stages[Mission.getCurrent()][j]) {
					if (j < Mission.stages[Mission.getCurrent()].length - 1) {
						currentStage = Mission.stages[Mission.getCurrent()][j + 1];
						System.out
								.println((new StringBuffer("Go to the next stage of this mission !"))
										.append(currentStage)
										.toString());
						// With fadeOut set, the setRoundState and changeState calls below return
						// at once; drawTransition makes them when the curtain has closed.
						fadeOut = true;
						setRoundState(0);
						changeState(GAME_PLAY);
						releaseTitleImages();
						return;
					}
					System.out
							.println("Have no more stages ,change gameState to  GAME_WORLD_MAP");
					setRoundState(1);
				}
			}
			return;

		case 1:
			currentStage = Mission.stages[currentMission - 1][0];
			changeState(GAME_PLAY);
			releaseTitleImages();
			setRoundState(0);
			System.out
					.println((new StringBuffer("This is new mission,so let's go to the first stage of the mission!  "))
							.append(currentStage).toString());
			return;

		case 2:
			currentStage = 0;
			System.out
					.println((new StringBuffer("Go back to camp stage  immediate!  "))
							.append(currentStage).toString());
			changeState(GAME_PLAY);
			releaseTitleImages();
			setRoundState(0);
			return;
		}
	}

	/**
	 * Does nothing once lives is below 0. Otherwise takes a life, removes every active spawner,
	 * starts the revival spawner in slot 0 above the camera centre and shows the life notice.
	 * Lives can reach -1, which run() treats as game over once the player is inactive.
	 */
	public static void loseLife() {
		if (lives >= 0) {
			lives--;
			for (int i = 0; i < spawners.length; i++) {
				if (spawners[i].isActive()) {
					spawners[i].kill();
				}
			}

			spawners[0].start(0, Spawner.REVIVAL, 0, cameraX + 120,
					-200, player.z, 0, 2, 0, 1, 0);
			GameCanvas.lifeNotice.trigger();
		}
	}

	/**
	 * Revives the player at x, z with full HP and no rage, and sends every active enemy after the
	 * player again without killing it.
	 */
	public static void revive(int x, int y, int z) {
		player.setHp(player.getMaxHp());
		player.setRage(0);
		player.place(0, 0, Player2.REVIVED, x,
				0, z, 1);
		activateEnemies(false);
		System.out.println((new StringBuffer("relive role,remain life="))
				.append(lives).toString());
	}

	/**
	 * Each image is loaded only if missing, so repeated calls do no extra work.
	 */
	private static void loadBackgrounds() {
		for (int i = 0; i < otherImages.length; i++) {
			if (otherImages[i] == null) {
				otherImages[i] = GameUtil.loadImage((new StringBuffer("/other/"))
						.append(i).append(".png").toString());
			}
		}
	}

	/**
	 * Loads missing status bar images, then the shop, dialog and menu images.
	 */
	public static void loadStatusIcons() {
		for (int i = 0; i < statusBarImages.length; i++) {
			if (statusBarImages[i] == null) {
				statusBarImages[i] = GameUtil.loadImage((new StringBuffer("/statebar/S"))
						.append(i).append(".png")
						.toString());
			}
		}

		loadShopIcons();
		loadDialogIcons();
		loadMenuIcons();
	}

	private static void loadDialogIcons() {
		for (int i = 0; i < dialogImages.length; i++) {
			if (dialogImages[i] == null) {
				dialogImages[i] = GameUtil.loadImage((new StringBuffer("/dialog/D"))
						.append(i).append(".png")
						.toString());
			}
		}
	}

	private static void loadShopIcons() {
		for (int i = 0; i < shopImages.length; i++) {
			if (shopImages[i] == null) {
				shopImages[i] = GameUtil.loadImage((new StringBuffer("/shop/S"))
						.append(i).append(".png").toString());
			}
		}

	}

	private static void loadMenuIcons() {
		for (int i = 0; i < gameMenuImages.length; i++) {
			if (gameMenuImages[i] == null) {
				gameMenuImages[i] = GameUtil.loadImage((new StringBuffer("/gamemenu/G"))
						.append(i)
						.append(".png").toString());
			}
		}

	}

	/**
	 * Loads taskIcon for the mission info page. iconOfMission maps a mission to its picture
	 * (missions 3 and 8 share one). At the camp the next mission is used, elsewhere the current
	 * one; the icon stays null unless that mission is in state 1.
	 */
	private static void loadTaskIcon() {
		int iconOfMission[] = { 0, 1, 2, 3, 4, 5, 6, 7, 3, 8 };
		if (taskIcon != null) {
			taskIcon = null;
		}
		if (currentStage == 0) {
			int m = Mission.getNext();
			if (Mission.states[m] != 0 && Mission.states[m] == 1) {
				try {
					// 当为营地时，加载跟要去的大关有关的任务图
					taskIcon = GameUtil.loadImage(new StringBuffer(
							"/taskicons/").append(iconOfMission[m]).append(".png")
							.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else { // 当不为营地时，加载跟正在做的任务有关的任务图
			int m = Mission.getCurrent();
			if (Mission.states[m] == 1)// 任务进行中
			{
				try {
					taskIcon = GameUtil.loadImage(new StringBuffer(
							"/taskicons/").append(iconOfMission[m]).append(".png")
							.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Opens a dialog. text is a series of segments separated by '\f', each starting with a digit
	 * for the speaker portrait; the first segment is taken now and the rest as fire is pressed.
	 * Digit 0 gives portraitSide 1 and digit 1 gives 0, while 2 to 4 keep their number.
	 */
	public static void setDialog(int i, String text) {
		waitConfirm = true;
		pendingText = text;
		currentLine = nextDialogLine();
		if (Integer.parseInt(currentLine.substring(0, 1)) == 0) {
			portraitSide = 1;
			currentLine = currentLine.substring(1);
		} else if (Integer.parseInt(currentLine.substring(0, 1)) == 1) {
			portraitSide = 0;
			currentLine = currentLine.substring(1);
		} else if (Integer.parseInt(currentLine.substring(0, 1)) == 2) {
			portraitSide = 2;
			currentLine = currentLine.substring(1);
		} else if (Integer.parseInt(currentLine.substring(0, 1)) == 3) {
			portraitSide = 3;
			currentLine = currentLine.substring(1);
		} else if (Integer.parseInt(currentLine.substring(0, 1)) == 4) {
			portraitSide = 4;
			currentLine = currentLine.substring(1);
		}
	}

	// 移除当前对话，转而获取下一段对话
	private static String nextDialogLine() {
		// Splits off the text up to the first '\f' and keeps the rest, so "1Hi\f0Yes" returns
		// "1Hi" and leaves "0Yes"; with no '\f' the whole text is returned and pendingText becomes
		// empty. An empty pendingText returns it unchanged, and callers then read its first
		// character, so they must not call this on empty text.
		for (int i = 0; i < pendingText.length(); i++) {
			if (pendingText.charAt(i) == '\f') {
				String line = pendingText.substring(0, i);
				pendingText = pendingText.substring(i + 1);
				return line;
			}
			if (i == pendingText.length() - 1) {
				String line = pendingText.substring(0);
				pendingText = "";
				return line;
			}
		}
		return pendingText;
	}

	/**
	 * Types the current dialog one character per call and draws it, two lines per page. On the
	 * first call for a text (textLineTotal 0) it wraps the text at 215 px into textLines the same
	 * way as wrapText. A finished line moves on to the next line of the page or sets textPageEnd
	 * to wait for fire; past the last line it stays at the end. Finished lines of the page are
	 * drawn in full and the current one up to textCharIndex, each with a black shadow 1 px up and
	 * left.
	 */
	private static void drawDialogText(Graphics g, String text, int x,
			int y, int anchor, int width, int off, int borderHeight,
			int fontColor) {
		textLineCap = 2;
		// 首次调用本方法时先折行
		if (textLineTotal == 0) {
			int maxWidth = 215;
			String rest = text;
			int from = 1;
			try {
				while (!rest.equals("")) {
					int current = rest.indexOf("\n");
					if (current > 0
							&& font.stringWidth(rest.substring(0,
									current - 1)) >= maxWidth)
						current = -1;
					if (current == -1) {
						if (from > rest.length()) {
							current = rest.length();
						} else {
							current = from;
							// direction 1:前进补充； -1:后退删减
							byte direction = (font.stringWidth(rest
									.substring(0, current)) <= maxWidth) ? (byte) 1
									: -1;
							// 折行的情况
							if (current < rest.length()) {
								while ((font.stringWidth(rest
										.substring(0, current)) > maxWidth || font
										.stringWidth(rest.substring(0,
												current + 1)) <= maxWidth)) {
									current += direction;
									if (current == rest.length()) {
										break;
									}
								}
							}
						}
					}
					from = current;
					++textLineTotal;
					textLines[textLineTotal - 1] = rest.substring(0,
							current);
					if (current == rest.length()) {
						rest = "";
						continue;
					}

					rest = rest.substring(current);
					if (rest.substring(0, 1).equals("\n")) {
						rest = rest.substring(1);
					}
				}
			} catch (Exception e) {
				System.out.println("getSubsection:" + e);
			}
		}
		if (textCharIndex >= textLines[textLineIndex].length()) {
			// 当前行已打印完成则打印下一行，当前页所有行打印完成则等待按键
			if (textLineIndex < textLineCap - 1 + textPage * textLineCap) {
				++textLineIndex;
				textCharIndex = 0;
			} else {
				textPageEnd = true;
			}
			// 达到对话终点
			if (textLineIndex >= textLineTotal) {
				textLineIndex = textLineTotal - 1;
				textCharIndex = textLines[textLineIndex].length();
				textPageEnd = true;
			}
		} else {
			++textCharIndex;
		}

		String shown = textLines[textLineIndex].substring(0, textCharIndex);
		// 文字在短屏上显示的行号
		int row = textLineIndex % textLineCap;
		// 已显示完成的行
		for (int i = 0; i < row; ++i) {
			g.setColor(0);
			g.drawString(textLines[i + textPage * textLineCap], 18, y
					+ i * font.getHeight() - 1, Graphics.LEFT | Graphics.TOP);
			g.setColor(fontColor);
			g.drawString(textLines[i + textPage * textLineCap], 19, y + i
					* font.getHeight(), Graphics.LEFT | Graphics.TOP);
		}
		// 正在逐字显示的行
		g.setColor(0);
		g.drawString(shown, 18, y + row * font.getHeight() - 1,
				Graphics.LEFT | Graphics.TOP);
		g.setColor(fontColor);
		g.drawString(shown, 19, y + row * font.getHeight(), Graphics.LEFT
				| Graphics.TOP);
	}

	// 折行
	private static String[] wrapText(String text, Font font, int width) {
		// Splits text into lines no wider than width for font. A line ends at a '\n' when the text
		// before it fits; otherwise its length is searched one character at a time, starting from
		// the previous line's length and moving up or down until the prefix fits and one more
		// character would not. With 12-px characters and width 220 lines hold 18 characters (216
		// px). A leading '\n' yields an empty line and is dropped; on an exception the lines found
		// so far are returned.
		Vector lines = new Vector();
		int current = 0;
		int from = 1;
		// 剩下的字符串
		String currentLine = text;
		try {
			while (!currentLine.equals("")) {
				// \n的位置
				current = currentLine.indexOf("\n");
				if (current > 0
						&& font.stringWidth(currentLine.substring(0,
								current - 1)) >= width)
					current = -1;
				// 表示没找到\n符号
				if (current == -1) {
					if (from > currentLine.length()) {
						current = currentLine.length();
					} else {
						current = from;
						// direction 1:前进补充； -1:后退删减
						byte direction = (font.stringWidth(currentLine
								.substring(0, current)) <= width) ? (byte) 1
								: -1;
						// 折行的情况
						if (current < currentLine.length()) {
							while ((font.stringWidth(currentLine.substring(0,
									current)) > width || font
									.stringWidth(currentLine.substring(0,
											current + 1)) <= width)) {
								current += direction;
								if (current == currentLine.length()) {
									break;
								}
							}
						}
					}
				}
				from = current;
				lines.addElement(currentLine.substring(0, current));
				if (current == currentLine.length()) {
					currentLine = "";
					continue;
				}

				currentLine = currentLine.substring(current);
				if (currentLine.substring(0, 1).equals("\n")) {
					currentLine = currentLine.substring(1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String result[] = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * Writes the save as one record: current map node, shop owned and equipped tables, node flags,
	 * mission states, current, last and next mission, finish count, side missions preceded by
	 * their count, then lives and player stats. loadGame reads the same fields in the same order,
	 * so both must change together. The first save adds the record and later ones overwrite record
	 * 1; any failure returns false, and the store is closed in every case.
	 */
	private static boolean saveGame() {
		System.out.println("<saveGame>");
		boolean saved = false;
		RecordStore recordstore = null;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(
					bytes);
			out.writeInt(currentMission);
			for (int i = 0; i < shopOwned.length; i++) {
				for (int j = 0; j < shopOwned[i].length; j++)
					out.writeInt(shopOwned[i][j]);
			}

			for (int i = 0; i < shopEquipped.length; i++) {
				for (int j = 0; j < shopEquipped[i].length; j++)
					out.writeInt(shopEquipped[i][j]);
			}

			for (int i = 0; i < missionFlags.length; i++)
				out.writeInt(missionFlags[i]);

			for (int i = 0; i < Mission.states.length; i++)
				out.writeInt(Mission.states[i]);

			out.writeInt(Mission.getCurrent());
			out.writeInt(Mission.getLast());
			out.writeInt(Mission.getNext());
			out.writeInt(GameCanvas.missionLog.getFinishCount());
			out.writeInt(Mission.getSides().length);
			for (int i = 0; i < Mission.getSides().length; i++)
				out.writeInt(Mission.getSides()[i]);

			out.writeInt(lives);
			out.writeInt(player.getAttack());
			out.writeInt(player.getDefense());
			out.writeInt(player.getScore());
			out.writeInt(player.getMaxHp());
			out.writeInt(player.getHp());
			System.out
					.println((new StringBuffer("blood="))
							.append(player.getHp()).toString());
			System.out
					.println((new StringBuffer("maxblood="))
							.append(player.getMaxHp()).toString());
			out.writeInt(player.getMaxRage());
			out.writeInt(player.getRage());
			System.out
					.println((new StringBuffer("dander="))
							.append(player.getRage()).toString());
			System.out.println((new StringBuffer("maxDander="))
					.append(player.getMaxRage()).toString());
			byte data[] = bytes.toByteArray();
			bytes.close();
			out.close();
			recordstore = RecordStore.openRecordStore("3win",
					true);
			int records = recordstore.getNumRecords();
			if (records == 0)
				recordstore.addRecord(data, 0, data.length);
			else
				recordstore.setRecord(1, data, 0,
						data.length);
			saved = true;
		} catch (Exception exception) {
			System.out.println((new StringBuffer("save game err--------"))
					.append(exception)
					.toString());
		} finally {
			closeRecordStore(recordstore);
		}
		return saved;
	}

	/**
	 * Closing errors are ignored so they cannot change the save or load result.
	 */
	private static void closeRecordStore(RecordStore recordstore) {
		try {
			if (recordstore != null)
				recordstore.closeRecordStore();
		} catch (Exception exception) {
		}
	}

	/**
	 * Reads the save written by saveGame in the same field order. Opening with create false throws
	 * when no store exists, which is caught and reported as false; step shows in the log whether
	 * reading had begun. Fields read before a failure keep their new values.
	 */
	private static boolean loadGame() {
		System.out.println("<readGame>");
		int step = 0;
		boolean loaded = false;
		RecordStore recordstore = null;
		try {
			recordstore = RecordStore
					.openRecordStore("3win", false);
			if (recordstore == null)
				return false;
			ByteArrayInputStream bytes = new ByteArrayInputStream(
					recordstore.getRecord(1));
			DataInputStream in = new DataInputStream(
					bytes);
			step = 1;
			currentMission = in.readInt();
			for (int i = 0; i < shopOwned.length; i++) {
				for (int j = 0; j < shopOwned[i].length; j++)
					shopOwned[i][j] = in.readInt();

			}

			for (int i = 0; i < shopEquipped.length; i++) {
				for (int j = 0; j < shopEquipped[i].length; j++)
					shopEquipped[i][j] = in.readInt();

			}

			for (int i = 0; i < missionFlags.length; i++)
				missionFlags[i] = in.readInt();

			for (int i = 0; i < Mission.states.length; i++)
				Mission.states[i] = in.readInt();

			Mission.setCurrent(in.readInt());
			Mission.setLast(in.readInt());
			Mission.setNext(in.readInt());
			missionLog.finishCount = in.readInt();
			int sides = in.readInt();
			for (int i = 0; i < sides; i++)
				Mission.addSide(in.readInt());

			lives = in.readInt();
			player.setAttack(in.readInt());
			player.setDefense(in.readInt());
			player.setScore(in.readInt());
			player.setMaxHp(in.readInt());
			player.setHp(in.readInt());
			System.out.println((new StringBuffer("--blood="))
					.append(player.getHp()).toString());
			System.out.println((new StringBuffer("--maxblood="))
					.append(player.getMaxHp()).toString());
			player.setMaxRage(in.readInt());
			player.setRage(in.readInt());
			System.out
					.println((new StringBuffer("--dander="))
							.append(player.getRage())
							.toString());
			System.out.println((new StringBuffer("--maxDander="))
					.append(player.getMaxRage()).toString());
			bytes.close();
			in.close();
			loaded = true;
		} catch (Exception exception) {
			System.err.println((new StringBuffer("E: "))
					.append(exception).append(" debug=").append(step).toString());
		} finally {
			closeRecordStore(recordstore);
		}
		return loaded;
	}

	/**
	 * Starts the closing curtain; while fadeOut is set changeState and setRoundState do nothing
	 * and the battle is not drawn.
	 */
	public static void startFadeOut() {
		fadeOut = true;
	}

	/**
	 * Curtain effect drawn on each paint. Opening: two black blocks with thin strips at their
	 * inner edges start 93 px wide from each side and, after two frames, move apart 8 px per frame
	 * until curtainX reaches 120. Closing: the same shapes grow in from the edges 8 px per frame;
	 * once curtainX is past 116 and one more frame has passed, the screen is filled black, fadeOut
	 * is cleared and the deferred battle entry runs.
	 */
	private void drawTransition(Graphics g, boolean fadingIn, int k) {
		if (fadingIn) {
			g.setClip(0, 0, 240, 360);
			g.setColor(0);
			g.fillRect(118 - curtainX, 0, 1, 360);
			g.fillRect(121 + curtainX, 0, 1, 360);
			g.fillRect(106 - curtainX, 0, 4, 360);
			g.fillRect(130 + curtainX, 0, 4, 360);
			g.fillRect(96 - curtainX, 0, 5, 360);
			g.fillRect(139 + curtainX, 0, 5, 360);
			int w = 93 - curtainX;
			g.fillRect(0, 0, w, 360);
			g.fillRect(147 + curtainX, 0, w, 360);
			if (curtainCount > 1)
				curtainX += 8;
			else
				curtainCount++;
			if (curtainX >= 120) {
				fadeIn = false;
				curtainCount = 0;
				curtainX = 0;
			}
		} else {
			g.setClip(0, 0, 240, 360);
			g.setColor(0);
			if (curtainX >= 116) {
				if (curtainCount >= 1) {
					g.fillRect(0, 0, 240, 360);
					fadeOut = false;
					setRoundState(0);
					changeState(GAME_PLAY);
					releaseTitleImages();
					// -1 and -8 become 0 and 0 after the increments below, leaving the curtain
					// ready for its next use.
					curtainCount = -1;
					curtainX = -8;
				}
				curtainCount++;
			}
			g.fillRect(0 + curtainX, 0, 1, 360);
			g.fillRect(240 - curtainX, 0, 1, 360);
			g.fillRect(-10 + curtainX, 0, 4, 360);
			g.fillRect(250 - curtainX, 0, 4, 360);
			g.fillRect(-19 + curtainX, 0, 5, 360);
			g.fillRect(259 - curtainX, 0, 5, 360);
			int w = -27 + curtainX;
			g.fillRect(0, 0, w, 360);
			g.fillRect(267 - curtainX, 0, w, 360);
			curtainX += 8;
		}
	}

	/**
	 * Builds fadeBuffer as height rows of 240 opaque black pixels ANDed with mask, so the mask's
	 * top byte becomes the alpha of a uniform translucent black.
	 */
	private static void captureScreen(int width, int height, int mask) {
		fadeBuffer = new int[height * 240];
		Image image = Image.createImage(240, height);
		Graphics graphics = image.getGraphics();
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, height);
		image.getRGB(fadeBuffer, 0, 240, 0, 0, 240, height);
		for (int i = 0; i < fadeBuffer.length; i++)
			fadeBuffer[i] = fadeBuffer[i] & mask;
	}

	/**
	 * Blends fadeBuffer over the 240×360 area using its alpha, darkening whatever is already
	 * there.
	 */
	private static void restoreScreen(Graphics g, int width, int height, int x, int y) {
		g.drawRGB(fadeBuffer, 0, 240, 0, 0, 240, 360, true);
	}

	/**
	 * Draws a small blinking triangle of three lines at x: dir 0 widens downward, 1 upward, 2 to
	 * the right and 3 to the left of its tip.
	 */
	private static void drawTargetMarker(Graphics g, int x, int y, int dir, int color) {
		g.setClip(0, 0, 240, 360);
		g.setColor(color);
		if (blinkOn(3))
			switch (dir) {
			case 0:
				for (int d = 0; d < 3; d++)
					g.drawLine(x - d, d + 341, x + d,
							d + 341);

				break;

			case 1:
				for (int d = 0; d < 3; d++)
					g.drawLine(x - d, 341 - d, x + d, 341 - d);

				break;

			case 2:
				for (int d = 0; d < 3; d++)
					g.drawLine(x + d, 341 - d, x + d, d + 341);

				break;

			case 3:
				for (int d = 0; d < 3; d++)
					g.drawLine(x - d, 341 - d, x - d, d + 341);

				break;
			}
	}

	/**
	 * Loads the three title images if missing; releaseTitleImages drops them when play starts.
	 */
	private static void loadTitleImages() {
		try {
			if (GameCanvas.titleImage == null)
				GameCanvas.titleImage = Image.createImage("/res/title.png");
			if (GameCanvas.fengmianImage == null)
				GameCanvas.fengmianImage = Image.createImage("/res/donghua/fengmian.png");
			if (GameCanvas.bottomImage == null)
				GameCanvas.bottomImage = Image.createImage("/res/donghua/bottom.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops the title images so they can be collected during play; loadTitleImages reloads them
	 * before each return to the title.
	 */
	private static void releaseTitleImages() {
		if (GameCanvas.titleImage != null) {
			GameCanvas.titleImage = null;
		}
		if (GameCanvas.fengmianImage != null) {
			GameCanvas.fengmianImage = null;
		}
		if (GameCanvas.bottomImage != null) {
			GameCanvas.bottomImage = null;
		}
	}

	/**
	 * Top-level states held in gameState; GAME_ENTER_TITLE only redirects to the logo when
	 * painted.
	 */
	private static final int	GAME_ENTER_LOGO	= -1, GAME_ENTER_TITLE = 0, GAME_MUSIC_ASK = 1,
			GAME_INIT_TITLE = 3, GAME_PLAY = 4, GAME_PAUSE = 6, GAME_LOADING = 7, GAME_PAUSE2 = 8;

	/**
	 * Buttons are single bits so heldKeys and latchedKeys can hold several at once, while
	 * pressedKeys holds one.
	 */
	private static final int	BTN_UP		= 1;
	private static final int	BTN_DOWN	= 2;
	private static final int	BTN_LEFT	= 4;
	private static final int	BTN_RIGHT	= 8;
	private static final int	BTN_FIRE	= 16;
	private static final int	BTN_NUM0	= 32;
	private static final int	BTN_NUM7	= 64;
	private static final int	BTN_POUND	= 128;
	private static final int	BTN_NUM9	= 256;
	private static final int	BTN_STAR	= 512;
	private static final int	BTN_STAR2	= 1024;
	private static final int	BTN_POUND2	= 2048;
	private static final int	BTN_OK		= 4096;		// 左软键
	private static final int	BTN_CANCEL	= 8192;		// 右软键

	private static final String noticeUrl = "http://games.example/go/channel";

	/**
	 * Enemy types that get a portrait and HP bar in drawBossBar.
	 */
	private static final int GUAI_TYPE_HEZHANGQIN = 0x0a;
	private static final int GUAI_TYPE_GUAIWANG = 0x0c;

	private static int	gameState;
	/**
	 * Title page shown under GAME_INIT_TITLE: 0 menu, 3 music, 4 intro, 5 about, 90 and 91 exit.
	 */
	private static int	screenState;
	private static int	gameSub;		// 开始(0)、选择关卡(1)、菜单(2)、胜利通关(3)、游戏结束(4)
	/**
	 * In-game menu page under gameSub 2: 0 pause, 1 mission info, 3 music, 4 help, 6 quit
	 * confirmation.
	 */
	private static int	menuState;

	public static int		currentStage	= 0;			// 当前场景
	/**
	 * Set when a new game starts from the title; while set, battle input is ignored, run() uses
	 * the reduced opening update, and changeState stops all audio on play entry.
	 */
	public static boolean	inOpening			= false;
	/**
	 * Drops to -1 after the last life is lost, after which game over follows.
	 */
	public static int		lives			= 3;
	private static boolean	initialized;
	static GameUtil			resources		= new GameUtil();
	static Player2			player			= new Player2();
	static Enemy[]			enemies			= new Enemy[20];
	static Stage[]			people			= new Stage[2];
	static Trap[]			traps			= new Trap[20];
	static Effect[]			effects			= new Effect[10];
	static Animal[]			animals			= new Animal[20];
	static Spawner[]		spawners		= new Spawner[20];
	static FallZone			fallZone		= new FallZone();
	static Mission			missionLog		= new Mission();
	private HudOverlay		hudOverlay;
	private static StageOverlay	lifeNotice	= new StageOverlay();
	/**
	 * Latest mapped key press, cleared by consumeKey or at the end of the frame that saw it
	 * released.
	 */
	private static int		pressedKeys;
	private static int		heldKeys;
	private static int		latchedKeys;
	private static int		cursor;
	public static int		cameraX;
	public static int		shakeOffset;
	public static int		cameraDx;
	private static boolean	running;
	public static Font		font			= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Start time for the timed screens: victory delay, credits and game over.
	 */
	private static long		timerStart;
	/**
	 * Paint counter 0..1000, used for alternating colours and frames.
	 */
	private static int		frameCounter;
	private static boolean	flashActive;
	private static int		flashPeriod;
	private static int		flashTick;
	private static boolean	shakeActive;
	private static int		shakeStep;
	private static int		shakeTicks;
	private static int		shakeBase;
	/**
	 * Loading bar value 0..200, advanced by loadStep each frame.
	 */
	private static int		loadProgress;
	private static int		loadStep		= 10;
	private static Image	loadIcon;
	private static String[]	loadingLines;
	private static int		tipIndex;
	private static String[]	tips			= {
			"\u8fde\u51fb\u69fd\u5206\u4e3a\u9ec4\u3001\u7eff\u3001\u7ea2\u3001\u6ee1\u503c\u56db\u4e2a\u9636\u6bb5\u3002",
			"\u5728\u5730\u56fe\u4e0a\u6807\u793a\u661f\u53f7\u7684\u662f\u652f\u7ebf\u4efb\u52a1\u3002",
			"\u8ba9\u8fde\u51fb\u69fd\u8fbe\u5230\u9ec4\u8272\u9636\u6bb5\u4f1a\u5f97\u5230\u4e00\u4e9b\u91d1\u5e01\u3002",
			"\u8ba9\u8fde\u51fb\u69fd\u8fbe\u5230\u7ea2\u8272\u9636\u6bb5\u4f1a\u6062\u590d\u5927\u91cf\u6012\u6c14\u3002",
			"\u8ba9\u8fde\u51fb\u69fd\u8fbe\u5230\u7ea2\u8272\u9636\u6bb5\u4f1a\u6062\u590d\u5c11\u91cf\u751f\u547d\u3002",
			"\u8fde\u51fb\u69fd\u6ee1\u65f6\u4f1a\u8fdb\u5165\u6b66\u5668\u9644\u706b\u7684\u72c2\u66b4\u72b6\u6001\u3002",
			"\u6012\u6c14\u4e0d\u8db3\u65f6\u4f7f\u7528\u7edd\u6280\u4f1a\u635f\u5931\u751f\u547d\u503c\u3002",
			"\u9ad8\u7b49\u7ea7\u94e0\u7532\u53ef\u4ee5\u4ee4\u53d7\u5230\u7684\u4f24\u5bb3\u5927\u5e45\u964d\u4f4e\u3002",
			"\u6012\u6c14\u4e0d\u8db3\u65f6\u4f7f\u7528\u7edd\u6280\u4f1a\u635f\u5931\u751f\u547d\u503c\u3002",
			"\u8dd1\u52a8\u4e2d\u63099\u952e\u53ef\u4ee5\u65bd\u5c55\u6ed1\u884c\u7a7a\u65a9\u3002" };	// 加载时显示提示
	public static int		mapLeft			= 0;		// 地图左边界
	public static int		mapRight		= 0;		// 地图右边界
	private static int		bandTop	= 0;
	public static int		bandBottom	= 0;
	public static boolean	scrollLocked;
	/**
	 * Camera segments per stage: while enemies remain the camera stays between two neighbouring
	 * boundaries. Row 0, the camp, is empty.
	 */
	private static final int[][]	mapCheckpoints	= { {},
			{ 0, 250, 600, 900, 1200, 1530 }, { 0, 250, 600, 900, 1200, 1530 },
			{ 0, 250, 600, 900, 1200, 1530 }, { 0, 250, 600, 900, 1200, 1530 },
			{ 0, 250, 600, 900, 1200, 1530 }, { 0, 250, 600, 900, 1200, 1530 },
			{ 0, 250, 600, 900, 1200, 1530 }, { 0, 250, 600, 900, 1200, 1530 },
			{ 0, 250, 600, 900, 1200, 1530 }, { 0, 250, 600, 900, 1200, 1530 },
			{ 0, 250, 600, 900, 1200, 1530 }, { 0, 250, 600, 900, 1200, 1530 },
			{ 0, 250, 600, 900, 1200, 1530 }, { 0, 250, 600, 900, 1200, 1530 },
			{ 0, 250, 600, 900, 1200, 1530 }, { 0, 250, 600, 900, 1200, 1530 },
			{ 0, 250, 600, 900, 1200, 1530 }, { 0, 250, 600, 900, 1200, 1530 },
			{ 0, 250, 600, 900, 1200, 1530 }, { 0, 250, 600, 900, 1200, 1530 } };
	/**
	 * Four enemy generators with columns: 0 state (-1 free, 0 running), 1 mode, 2 enemies left, 3
	 * spawn-table row, 4 slot of the enemy on screen (-1 none).
	 */
	private static int[][]	generators		= new int[4][5];
	private static int[]	spawnedFlags;
	private static int		enemyCount		= 0;
	private static int[]	drawIndex		= new int[50];
	private static int[]	drawType		= new int[50];
	private static int[]	drawDepth		= new int[50];	// 绘制的深度
	private static int		drawCount;
	private static int		drawTotal;						// 即将绘制的精灵个数
	private static Image[]	statusBarImages	= new Image[19];
	/**
	 * Hit count carried from the current combo; at 50 rage starts.
	 */
	private static int		comboMeter;
	private static int		animFrame;
	private static boolean	comboPending;
	private static boolean	comboActive;
	private static int		comboKind;						// 触发的连击类型
	private static int		comboFrames;
	private static int		comboValue;
	private static int		comboX;
	private static int		comboY;
	/**
	 * Gauge x offset between -width (hidden) and 0 (shown).
	 */
	private static int		gaugeOffset;
	private static int		gaugeSpeed		= 10;
	static Image[]			dialogImages	= new Image[4];
	private static Image	winImage;
	private static int		endingHeight;
	private static int		endingStartY;
	private static int		endingY;						// 当前滚动位置
	private static int		scrollSpeed		= 1;
	private static String	endingText		= "\u9ed1\u9f99\u88ab\u6d88\u706d\u4e86\uff0c\u83b1\u6069\u54c8\u7279\u548c\u67e5\u5c14\u65af\u56de\u5230\u4e86\u963f\u745e\u7279\u6751\uff0c\u5728\u63a5\u53d7\u963f\u745e\u7279\u6751\u6c11\u70ed\u60c5\u7684\u6b3e\u5f85\u540e\u4ed6\u4eec\u51b3\u5b9a\u5728\u8fd9\u91cc\u751f\u6d3b\u4e0b\u53bb\uff0c\u4f46\u662f\u4e00\u65e6\u4e16\u754c\u518d\u6b21\u51fa\u73b0\u602a\u7269\u7684\u65f6\u5019\uff0c\u4ed6\u4eec\u4f1a\u6beb\u4e0d\u72b9\u8c6b\u5730\u633a\u8eab\u800c\u51fa\u3002";
	private static String[]	endingLines;
	private static Image	failImage;
	private static Image	finishImage;
	private static Image[]	worldMapImages	= new Image[9];
	private static int		animTick;
	private static Vector	menuItems		= new Vector();
	private static boolean	pendingSelect;
	private static boolean	showMissionInfo;				// 显示任务信息框
	private static boolean	showMissionDialog;				// “返回主菜单”对话框
	static boolean			missionComplete;				// 显示任务完成信息
	private static int		selectedMission;
	private static int		currentMission;
	// 地图上下边框默认尺寸
	private static int		mapTopMargin	= 40;
	// 地图视角移动时的边界距离
	private static int		cameraPad		= 50;
	private static int		viewX;
	private static int		viewY;
	private static int		viewW;
	private static int		viewH;
	private static int		worldW;
	private static int		worldH;
	private static String[]	missionNames	= { "\u4f63\u5175\u8425\u5730", "\u9057\u5fd8\u68ee\u6797",
			"\u5730\u9f99\u8981\u585e", "\u6df1\u6e0a\u9b54\u5bab", "\u963f\u745e\u7279\u5c71",
			"\u6bd2\u6cbc\u5730\u7a74", "\u9057\u5fd8\u68ee\u6797", "\u517d\u4eba\u5730\u6d1e",
			"\u5ca9\u77f3\u8981\u585e", "\u963f\u745e\u7279\u5c71", "\u9b54\u9f99\u5bab\u6bbf" };
	private static String[]	missionDescs	= {
			"\u8425\u5730\u53ef\u4ee5\u9886\u53d6\u65b0\u7684\u4efb\u52a1\uff0c\u4e5f\u53ef\u4ee5\u4e3a\u88c5\u5907\u5347\u7ea7\u3002",
			"\u7687\u5bb6\u536b\u961f\u5e0c\u671b\u6709\u4eba\u80fd\u527f\u706d\u9057\u5fd8\u68ee\u6797\u91cc\u7684\u5730\u9f99\u3002",
			"\u6536\u96c6\u5e0c\u7d22\u516c\u7235\u9700\u8981\u7684\u5341\u4e03\u4e2a\u7ea2\u8272\u7ed3\u6676\u3002",
			"\u527f\u706d\u6df1\u6e0a\u9b54\u5bab\u91cc\u9762\u76d8\u8e1e\u7684\u602a\u517d\u201c\u5ca9\u77f3\u534a\u517d\u4eba\u201d\u3002",
			"\u5728\u63f4\u519b\u8d76\u6765\u524d\u62b5\u6321\u963f\u745e\u7279\u5c71\u8109\u4e0a\u7684\u5730\u9f99\u5927\u961f\u3002",
			"\u5bfb\u627e\u6bd2\u6cbc\u5730\u7a74\u91cc\u4e0e\u65cf\u4eba\u5931\u6563\u7684\u7cbe\u7075\u65cf\u6e38\u4fa0\u3002",
			"\u9a71\u6563\u9057\u5fd8\u68ee\u6797\u91cc\u51fa\u73b0\u7684\u51f6\u6b8b\u7684\u7ea2\u9f99\u3002",
			"\u5728\u6df1\u6e0a\u9b54\u5bab\u5bfb\u627e\u5927\u6cd5\u5e08\u4ea8\u5fb7\u65af\u9700\u8981\u7684\u767d\u6591\u6bd2\u8611\u3002",
			"\u628a\u767d\u6591\u6bd2\u8611\u9001\u5230\u5ca9\u77f3\u8981\u585e\u7684\u5927\u6cd5\u5e08\u4ea8\u5fb7\u65af\u90a3\u91cc\u3002",
			"\u524d\u5f80\u518d\u5ea6\u9677\u5165\u9669\u5883\u7684\u963f\u745e\u7279\u5c71\u9876\u62b5\u6321\u602a\u517d\u3002",
			"\u527f\u706d\u652f\u914d\u9b54\u9f99\u5bab\u6bbf\u602a\u517d\u201c\u9ed1\u9f99\u201d\u3002" };
	private static String[]	missionInfoLines;				// 显示的任务信息
	/**
	 * Node states per map node, camp first: 0 hidden, 1 unlocked, -1 current or reachable from it.
	 */
	private static int[]	missionFlags	= { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * Per-edge path states, indexed like missionEdges: 0 hidden, 1 between unlocked nodes, -1
	 * leaving the current node.
	 */
	private static int[]	missionDone		= new int[13];
	/**
	 * x, y map coordinates for 11 nodes, camp first.
	 */
	private static int[]	missionPos		= { 58, 148, 117, 142, 61, 174, 104, 67, 62,
			111, 25, 87, 12, 145, 162, 164, 210, 50, 142, 102, 82, 24 };
	/**
	 * 13 edges between node ids; missionPaths holds the dot coordinates for each edge at the same
	 * index.
	 */
	private static int[][]	missionEdges	= { { 0, 1 }, { 0, 2 }, { 0, 4 }, { 1, 3 }, { 1, 7 },
			{ 3, 4 }, { 3, 5 }, { 3, 8 }, { 4, 5 }, { 5, 6 }, { 5, 10 }, { 8, 9 }, { 8, 10 } };
	private static int[][]	missionPaths	= {
			{ 69, 147, 78, 145, 87, 144, 96, 143, 106, 142 }, { 59, 158, 60, 166 },
			{ 59, 140, 60, 131, 61, 121 }, { 115, 133, 114, 125, 112, 116, 111, 106, 109, 97, 108, 88, 106, 79 },
			{ 126, 147, 134, 152, 143, 156, 151, 160 }, { 95, 76, 87, 84, 79, 93, 71, 102 },
			{ 92, 70, 81, 73, 69, 76, 58, 79, 47, 82, 37, 84 }, { 117, 65, 127, 64, 138, 62, 149, 60, 160, 58, 172, 56, 184, 55, 196, 53 },
			{ 52, 105, 44, 100, 36, 94 }, { 22, 100, 20, 111, 18, 122, 15, 133 },
			{ 33, 77, 40, 70, 47, 62, 54, 54, 62, 46, 69, 38, 75, 32 }, { 203, 58, 195, 65, 188, 70, 179, 77, 170, 84, 162, 89, 152, 95 },
			{ 196, 47, 184, 46, 172, 44, 162, 42, 152, 40, 142, 38, 132, 36, 123, 34, 113, 32, 104, 30, 94, 27 } };
	/**
	 * Shop images by number; image 9 also serves as the HUD score digits.
	 */
	public static Image[]	shopImages		= new Image[16];
	private int		shopSelect		= 0;				// 0:小购题项,1:大购题项
	private int		shopRow			= 0;				// 当前物品
	private int		shopScroll		= 0;				// 光标所在的可见行
	private int		shopConfirm		= 0;
	private int		shopBuyMode		= 0;				// 0:浏览；1:购买面板
	private int		shopRowsVisible	= 4;				// 被滚动遮罩后露出的行数
	private int		shopItemCount	= 9;				// 大题项中购买物品的总类
	private short	shopYOffset		= 0;				// 滚动时y坐标的偏差
	private String	shopMessage		= "";
	/**
	 * Owned flags per tab and row: -1 unowned, 0 bought. Saved and loaded with the game.
	 */
	private static int[][]	shopOwned	= {
			{ -1, -1, -1, -1, -1, -1, -1, -1, -1 }, { -1, -1, -1, -1, -1, -1, -1, -1, -1 } };
	/**
	 * Equip marks per tab, at most one row at 0 and the others -1.
	 */
	private static int[][]	shopEquipped	= {
			{ -1, -1, -1, -1, -1, -1, -1, -1, -1 }, { -1, -1, -1, -1, -1, -1, -1, -1, -1 } };
	private String[][]	shopLabels	= { { "+  5   ", "+  8  ", "+  12", "+  21", "+  25", "+  30", "+  40", "+  49", "+  55" },
			{ "+  3   ", "+  5  ", "+  8", "+  12", "+  16", "+  22", "+  28", "+  35", "+  41" } };
	/**
	 * Stat each row grants: attack for tab 0, defense for tab 1; shopCosts gives the gold price at
	 * the same index.
	 */
	private int[][]	shopAmounts	= { { 5, 8, 12, 21, 25, 30, 40, 49, 55 },
			{ 10, 20, 30, 40, 50, 60, 70, 80, 90 } };
	private int[][]	shopCosts		= {
			{ 1000, 1300, 1700, 2400, 3100, 3800, 4600, 5200, 5800 },
			{ 800, 1100, 1400, 1900, 2400, 2800, 3200, 3600, 4000 } };
	private static Image[]	otherImages		= new Image[2];
	private int		bannerX			= 0;
	private static Image[]	gameMenuImages	= new Image[3];
	private static Image	taskIcon		= null;
	private static String[]	helpLines		= null;
	private static String[]	aboutLines		= null;
	private int		helpTop			= 0;
	private int		helpCount;
	private int		shopFirstRow	= 0;
	private static int	blinkTick;							// 标题选项交互闪烁用
	/**
	 * Title scroll positions, -index × 240, filled by paint.
	 */
	private static int[]	scrollTargets	= new int[GameUtil.titleMenuItems.length];
	private static int		scrollX			= 0;
	private boolean	scrollingLeft;
	private boolean	scrollingRight;
	private boolean	recordsFound	= true;
	private int		optionCursor	= 0;
	static int		musicOn;								// 0:开启音乐
	private String[]	introLines	= { "\u6e38\u620f\u7b80\u4ecb\uff1a", "\u4e00\u6b3e\u6e05\u7248\u6253\u6597\u6e38\u620f\u5177",
			"\u6709\u8fc7\u763e\u7684\u8fde\u7eed\u6280\uff0c\u4e0d",
			"\u53d7\u4efb\u4f55\u8981\u7d20\u9650\u5236\uff0c\u968f",
			"\u5fc3\u6240\u6b32\u5730\u4f7f\u7528\u534e\u4e3d\u7684",
			"\u8fde\u51fb\u6765\u6d88\u706d\u654c\u4eba\u5427\u3002", "\u64cd\u4f5c\u8bf4\u660e\uff1a",
			"\u884c\u8d70\uff1a\u65b9\u5411\u952e", "\u653b\u51fb\uff1a\u4e2d\u95f4\u952e",
			"\u8df3\u8dc3\uff1aA/D\u952e", "\u8dd1\u52a8\uff1a\u8fde\u63092\u6b21\u65b9\u5411",
			"\u5de6\u952e\u6216\u65b9\u5411\u53f3\u952e", "\u5200\u6ce2\uff1a\u6309\u4f4f5\u952e\u84c4\u529b",
			"\u706b\u67f1\uff1aB\u952e", "\u7a7a\u65a9\uff1aC\u952e", "\u83dc\u5355\uff1a\u5de6\u8f6f\u952e",
			"\u53d6\u6d88\uff1a\u53f3\u8f6f\u952e" };
	private static int		resultSlide;
	private static int		resultLinesShown;
	private static int		resultTimer;
	/**
	 * Results screen texts; entries 2, 3, 6 and 10 are filled by prepareResults.
	 */
	private static String[]	resultLines		= { "\u5269\u4f59\u751f\u547d", "\uff1a", "", "",
			"\u6700\u5927\u8fde\u51fb", "\uff1a", "", "x5", "\u5206\u6570\u6c47\u603b", "\uff1a", "" };
	/**
	 * Frames since the menu opened, used by drawMenuFrame to stop redrawing the backdrop after
	 * five.
	 */
	private static int		dimFrame		= 0;
	private int		menuSubCursor	= 0;
	// 暂存的游戏状态
	private static int		savedState		= -1;
	private static Player[]	musicPlayers	= new Player[1];
	// 存音乐是否正在播放
	private static boolean[]	musicPlaying	= new boolean[1];
	/**
	 * Depth offset added to enemies, traps and animals when they are placed.
	 */
	private static int		enemyYOffset	= 90;
	private static int		gameTick		= 0;
	private static byte		trapIndex;						// 陷阱
	private static byte		animalIndex;
	static byte				signCount		= 0;
	private static byte		peopleIndex;
	public static String	pendingText;					// 未显示的文字
	public static String	currentLine;					// 正在显示的文字
	private static int		textLineCap;					// 短屏最多行数
	private static int		textPage;						// 当前页面号
	private static int		textLineIndex	= 0;			// 当前行号
	private static int		textCharIndex	= 0;			// 当前字符号
	private static boolean	textPageEnd;					// 该页最后一行打印完毕
	private static int		textLineTotal;					// 一共有多少行文字
	private static String[]	textLines		= new String[20];	// 每一行字符串
	/**
	 * Dialog portrait choice 0–4, set from each segment's leading digit; -1 before any dialog.
	 */
	private static int		portraitSide	= -1;
	static boolean			missionTalkReady;
	static boolean			shopTalkReady;
	static boolean			waitConfirm;					// 对话显示中
	static boolean			shopOpen;					// 商店显示中
	private int		curtainX			= 0;
	private int		curtainCount		= 0;
	/**
	 * While set, the closing curtain runs and state changes are deferred until drawTransition
	 * clears it.
	 */
	private static boolean	fadeOut;
	private static boolean	fadeIn;
	/**
	 * Translucent black overlay built by captureScreen and drawn by restoreScreen.
	 */
	private static int[]	fadeBuffer;
	private int		introPhase		= 0;
	private int		introFlashCount	= 0;
	private boolean	introFlash		= true;
	private int		introWait		= 0;
	private static Image	titleImage;
	private static Image	fengmianImage;
	private static Image	titleDecor;
	private static Image	bottomImage;
	private int		introY;
	private int		logoFrame		= 3;
	private int		introTimer		= 0;
}
