/*
 * Application entry point. It publishes itself in a static field and creates the game canvas only
 * on the first startApp, so a later start shows the same game; quit ends the application.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class FightMIDlet extends MIDlet {
	static MIDlet instance;
	private GameCanvas canvas;

	public FightMIDlet() {
		instance = this;
	}

	protected void startApp() {
		if (canvas == null)
			canvas = new GameCanvas();
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	void quit() {
		System.out.println("<quit>");
		destroyApp(true);
		notifyDestroyed();
	}
}
