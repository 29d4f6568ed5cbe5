// the opening of a new game: the story at the camp, then the hero walks in
final class Updater {
	/**
	 * Dialog text in segments separated by form feeds, each segment led by one digit.
	 */
	private static final String story = "1\u83b1\u6069\u54c8\u7279\uff0c\u6b22\u8fce\u6765\u5230\u4f63\u5175\u8425\u5730\u3002\u6211\u662f\u8fd9\u91cc\u7684\u961f\u957f\u67e5\u5c14\u65af\u3002"
			+ "\f0\u67e5\u5c14\u65af\u961f\u957f\uff0c\u542c\u8bf4\u8fd9\u7247\u5927\u9646\u5230\u5904\u90fd\u662f\u602a\u7269\uff1f"
			+ "\f1\u662f\u7684\uff0c\u9ed1\u9f99\u82cf\u9192\u540e\u602a\u7269\u56db\u5904\u4f5c\u4e71\u3002\u51c6\u5907\u597d\u4e86\u5c31\u6765\u627e\u6211\u9886\u53d6\u4efb\u52a1\uff0c\u8425\u5730\u7684\u5546\u4eba\u90a3\u91cc\u53ef\u4ee5\u8d2d\u4e70\u88c5\u5907\u3002"
			+ "\f0\u660e\u767d\uff0c\u4ea4\u7ed9\u6211\u5427\uff01";
	private static boolean told;

	/**
	 * On the first opening frame this sets the dialog and queues audio. Once the dialog no longer
	 * waits for confirmation, the opening ends. told resets outside the opening, so a new game
	 * shows the story again.
	 */
	static void update(GameCanvas canvas) {
		if (!GameCanvas.inOpening) {
			told = false;
			return;
		}
		if (!told) {
			told = true;
			GameCanvas.setDialog(0, story);
			AudioManager.queued = true;
			System.out.println("<opening>");
		} else if (!GameCanvas.waitConfirm) {
			GameCanvas.inOpening = false;
			System.out.println("<opening done>");
		}
	}
}
