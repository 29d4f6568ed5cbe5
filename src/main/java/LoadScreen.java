// loads what a stage needs while the loading screen shows
final class LoadScreen implements Runnable {
	static boolean loading;
	static int targetState;

	/**
	 * Reads the stage once at the start, so a change to currentStage during loading does not mix
	 * two stages.
	 */
	public void run() {
		int stage = GameCanvas.currentStage;
		try {
			GameCanvas.loadStatusIcons();
			MapRenderer.loadMap(stage);
			Enemy.spawnTable = Enemy.stageTables[stage];
			GameCanvas.fallZone.disarm();
			// Steps through the spawn table by spawnStride and passes the first entry of each
			// record to Enemy.sheet.
			for (int i = 0; i < Enemy.spawnTable.length; i += Enemy.spawnStride)
				Enemy.sheet(Enemy.spawnTable[i]);
			Player2.sheet();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("<stage " + stage + " loaded>");
		// This runs after the try block, so the flag also clears when a load step throws.
		loading = false;
	}
}
