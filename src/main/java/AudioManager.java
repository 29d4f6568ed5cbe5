/*
 * Plays one MIDI cue per request. A caller sets queued, and the next update clears it and starts
 * the player, but only while musicOn is 0. The player is created and realized on first use, then
 * reused. stopAll drops a pending request and stops playback.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// the opening's sound cue
final class AudioManager {
	static boolean queued;
	private static Player cue;

	static void update() {
		if (!queued)
			return;
		queued = false;
		if (GameCanvas.musicOn != 0)
			return;
		try {
			if (cue == null) {
				cue = Manager.createPlayer(AudioManager.class.getResourceAsStream("/res/game.mid"), "audio/midi");
				cue.realize();
			}
			cue.start();
			System.out.println("<cue>");
		} catch (Exception e) {
			System.out.println("cue = " + e);
		}
	}

	static void stopAll() {
		queued = false;
		try {
			if (cue != null)
				cue.stop();
		} catch (Exception e) {
			System.out.println("cue = " + e);
		}
	}
}
