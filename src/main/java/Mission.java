/*
 * Keeps the state of the ten missions. Static tables hold each mission's goal, reward and texts.
 * Static fields hold each mission's state (0 closed, 1 open, 2 done), the current, last and next
 * indices, and the list of reopened side missions. One instance logs the progress of the mission
 * under way. update counts kill and frame events and marks the current mission done once its count
 * is reached; refresh later pays the reward, moves next on and reopens side missions.
 */
import java.util.Vector;

// the missions Charles gives (world-map nodes 1..10); the instance is the log of the one under way
final class Mission {
	static final int KILL = 0, HOLD = 1, CLEAR = 2;
	static final int EVENT_KILL = 1, EVENT_FRAME = 8;
	/**
	 * Stage numbers for each mission, one row per mission in the same order as states and titles.
	 */
	static int[][] stages = { { 1, 2 }, { 3, 4 }, { 5, 6 }, { 7 }, { 8, 9 }, { 10, 11 }, { 12, 13 }, { 14, 15 },
			{ 16, 17 }, { 18, 19, 20 } };
	static int[] states = new int[10];
	static String[] titles = { "\u527f\u706d\u5730\u9f99", "\u6536\u96c6\u7ea2\u8272\u7ed3\u6676",
			"\u8ba8\u4f10\u5ca9\u77f3\u534a\u517d\u4eba", "\u5b88\u536b\u963f\u745e\u7279\u5c71",
			"\u5bfb\u627e\u7cbe\u7075\u6e38\u4fa0", "\u9a71\u6563\u7ea2\u9f99", "\u5bfb\u627e\u767d\u6591\u6bd2\u83c7",
			"\u62a4\u9001\u767d\u6591\u6bd2\u83c7", "\u6b7b\u5b88\u963f\u745e\u7279\u5c71\u9876", "\u6d88\u706d\u9ed1\u9f99" };
	/**
	 * Each row gives the text that remind puts before and after the remaining count.
	 */
	static String[][] progressTexts = { { "\u6d88\u706d", "\u53ea\u5730\u9f99" }, { "\u6536\u96c6", "\u4e2a\u7ed3\u6676" },
			{ "\u51fb\u8d25", "\u4e2a\u9996\u9886" }, { "\u575a\u6301", "\u5e27" }, { "\u901a\u8fc7", "\u5904\u5173\u5361" },
			{ "\u51fb\u8d25", "\u6761\u7ea2\u9f99" }, { "\u6536\u96c6", "\u4e2a\u6bd2\u83c7" }, { "\u901a\u8fc7", "\u5904\u5173\u5361" },
			{ "\u575a\u6301", "\u5e27" }, { "\u51fb\u8d25", "\u6761\u9ed1\u9f99" } };
	// per mission: objective kind, enemy type, count
	private static short[] goals = { KILL, 1, 8, KILL, 3, 17, KILL, 10, 1, HOLD, -1, 600, CLEAR, -1, 1, KILL, 12, 1,
			KILL, 4, 10, CLEAR, -1, 1, HOLD, -1, 750, KILL, 12, 1 };
	/**
	 * Indexed by mission; announce passes one of these unchanged to setDialog, and remind builds
	 * its text starting with the same leading digit.
	 */
	private static String[] briefings = {
			"1\u9057\u5fd8\u68ee\u6797\u91cc\u7684\u5730\u9f99\u88ad\u51fb\u4e86\u7687\u5bb6\u536b\u961f\uff0c\u53bb\u6d88\u706d\u516b\u53ea\u5730\u9f99\u3002\f0\u4ea4\u7ed9\u6211\u5427\u3002",
			"1\u5e0c\u7d22\u516c\u7235\u9700\u8981\u5341\u4e03\u4e2a\u7ea2\u8272\u7ed3\u6676\uff0c\u5730\u9f99\u8981\u585e\u7684\u5c0f\u9b3c\u8eab\u4e0a\u5c31\u6709\u3002\f0\u6211\u8fd9\u5c31\u53bb\u3002",
			"1\u5ca9\u77f3\u534a\u517d\u4eba\u76d8\u8e1e\u5728\u6df1\u6e0a\u9b54\u5bab\u6df1\u5904\uff0c\u6253\u8d25\u5b83\u3002\f0\u5b83\u8dd1\u4e0d\u4e86\u3002",
			"1\u5730\u9f99\u5927\u961f\u6b63\u5728\u8fdb\u653b\u963f\u745e\u7279\u5c71\uff0c\u5728\u63f4\u519b\u8d76\u6765\u524d\u5b88\u4f4f\u90a3\u91cc\u3002\f0\u6211\u4f1a\u5b88\u4f4f\u7684\u3002",
			"1\u6709\u4e00\u4f4d\u7cbe\u7075\u6e38\u4fa0\u5728\u6bd2\u6cbc\u5730\u7a74\u4e0e\u65cf\u4eba\u5931\u6563\uff0c\u7a7f\u8fc7\u5730\u7a74\u627e\u5230\u5979\u3002\f0\u660e\u767d\u3002",
			"1\u4e00\u6761\u51f6\u6b8b\u7684\u7ea2\u9f99\u51fa\u73b0\u5728\u9057\u5fd8\u68ee\u6797\uff0c\u53bb\u9a71\u6563\u5b83\u3002\f0\u7ea2\u9f99\u5417\u2026\u2026\u6211\u53bb\u3002",
			"1\u5927\u6cd5\u5e08\u4ea8\u5fb7\u65af\u9700\u8981\u5341\u4e2a\u767d\u6591\u6bd2\u83c7\uff0c\u5b83\u4eec\u957f\u5728\u6df1\u6e0a\u9b54\u5bab\u3002\f0\u597d\u7684\u3002",
			"1\u628a\u767d\u6591\u6bd2\u83c7\u9001\u5230\u5ca9\u77f3\u8981\u585e\u7684\u4ea8\u5fb7\u65af\u90a3\u91cc\uff0c\u8def\u4e0a\u5c0f\u5fc3\u3002\f0\u653e\u5fc3\u5427\u3002",
			"1\u963f\u745e\u7279\u5c71\u9876\u518d\u5ea6\u9677\u5165\u9669\u5883\uff0c\u53bb\u90a3\u91cc\u62b5\u6321\u602a\u517d\u3002\f0\u6211\u9a6c\u4e0a\u51fa\u53d1\u3002",
			"1\u9ed1\u9f99\u5c31\u5728\u9b54\u9f99\u5bab\u6bbf\uff0c\u6d88\u706d\u5b83\uff0c\u7ed3\u675f\u8fd9\u4e00\u5207\u3002\f0\u8fd9\u662f\u6700\u540e\u4e00\u6218\u4e86\u3002" };
	/**
	 * Coins that refresh adds to the score when a mission is done.
	 */
	private static int[] rewards = { 500, 800, 1000, 1000, 1200, 1500, 1500, 1800, 2000, 3000 };
	// mission, period: a finished side mission opens again every period finished missions
	static int[] repeatRules = { 0, 3, 1, 4 };
	static String rewardName;
	static int rewardAmount;
	private static int current;
	private static int last;
	private static int next;
	/**
	 * Side missions as Integers, in the order they reopened.
	 */
	private static Vector sides = new Vector();
	private static boolean finalStage;

	int mission = -1;
	int progress;
	int finishCount;

	static int requiredCount(int j) {
		// The third entry of a goal triple. For example, mission 3 is HOLD and needs 600 frames.
		return goals[j * 3 + 2];
	}

	static int getCurrent() {
		return current;
	}

	static int getLast() {
		return last;
	}

	static int getNext() {
		return next;
	}

	static void setCurrent(int m) {
		current = m;
	}

	static void setLast(int m) {
		last = m;
	}

	static void setNext(int m) {
		next = m;
	}

	static void setState(int m, int state) {
		states[m] = state;
	}

	static void setFinalStage(boolean f) {
		finalStage = f;
	}

	static int[] getSides() {
		// Returns a new array, so callers cannot change the shared list through it.
		int[] a = new int[sides.size()];
		for (int i = 0; i < a.length; i++)
			a[i] = ((Integer) sides.elementAt(i)).intValue();
		return a;
	}

	static void addSide(int m) {
		Integer side = new Integer(m);
		// Integer equality compares values, so each side mission is listed only once.
		if (!sides.contains(side))
			sides.addElement(side);
	}

	// entering the world map: rewards a mission just done, opens side missions again
	static void refresh() {
		Mission log = GameCanvas.missionLog;
		int m = log.mission;
		// Pays only when the logged mission has reached state 2. close below sets the log's
		// mission to -1, so a second refresh does not pay again.
		if (m >= 0 && states[m] == 2) {
			rewardName = "\u91d1\u5e01";
			rewardAmount = rewards[m];
			GameCanvas.player.setScore(GameCanvas.player.getScore() + rewardAmount);
			log.finishCount++;
			// next moves only when the finished mission was next, and it stops at 9, the last
			// index.
			if (m == next && next < states.length - 1)
				next++;
			GameCanvas.missionComplete = true;
			log.close();
			System.out.println("<mission " + m + " rewarded, next=" + next + ">");
		}
		// For each pair, the mission at its even entry reopens if it is still closed (state 0) and
		// comes before next.
		for (int i = 0; i < repeatRules.length; i += 2) {
			int side = repeatRules[i];
			if (states[side] == 0 && side < next) {
				states[side] = 1;
				addSide(side);
				System.out.println("<side mission " + side + ">");
			}
		}
	}

	int getFinishCount() {
		return finishCount;
	}

	void begin(int m, int progress) {
		mission = m;
		this.progress = progress;
	}

	void prepare() {
		// The log's mission must already be set by begin, because it indexes states directly.
		states[mission] = 1;
		last = mission;
		System.out.println("<mission " + mission + " taken>");
	}

	void announce() {
		GameCanvas.setDialog(0, briefings[mission]);
	}

	void remind() {
		// Measures the log's progress against the next mission's target, not against the logged
		// mission, and clamps at zero. For example, mission 0 needs 8, so progress 3 leaves 5.
		int left = Math.max(requiredCount(next) - progress, 0);
		GameCanvas.setDialog(0, "1" + titles[next] + "\u8fd8\u6ca1\u6709\u5b8c\u6210\uff0c\u8fd8\u9700\u8981"
				+ progressTexts[next][0] + left + progressTexts[next][1] + "\u3002");
	}

	void update(int event, int subject) {
		int m = current;
		// Ignores events on stage 0 and while the current mission is not open. When the current
		// mission differs from the logged one, counting restarts at zero.
		if (GameCanvas.currentStage == 0 || states[m] != 1)
			return;
		if (mission != m)
			begin(m, 0);
		int kind = goals[m * 3];
		// A kill counts only when the enemy type matches the goal. Each frame event adds one to a
		// HOLD mission, so mission 3 ends after 600 frames. A CLEAR mission completes at once on
		// the final stage when scrolling is locked and the camera's right edge reaches the map
		// width.
		if (event == EVENT_KILL && kind == KILL && subject == goals[m * 3 + 1] || event == EVENT_FRAME && kind == HOLD)
			progress++;
		else if (event == EVENT_FRAME && kind == CLEAR && finalStage && GameCanvas.scrollLocked
				&& GameCanvas.cameraX + 240 >= MapRenderer.mapWidth())
			progress = requiredCount(m);
		if (progress >= requiredCount(m)) {
			// Clamping keeps a finished count from going past the target shown by remind.
			progress = requiredCount(m);
			states[m] = 2;
			GameCanvas.clearGenerators();
			GameCanvas.activateEnemies(true);
			System.out.println("<mission " + m + " done>");
		}
	}

	void close() {
		mission = -1;
		progress = 0;
	}

	void reset() {
		// Sets up a new game: all states closed, indices zero and the side list empty. finishCount
		// belongs to this instance and is cleared here as well.
		for (int i = 0; i < states.length; i++)
			states[i] = 0;
		current = 0;
		last = 0;
		next = 0;
		sides.removeAllElements();
		rewardName = null;
		finishCount = 0;
		close();
	}
}
