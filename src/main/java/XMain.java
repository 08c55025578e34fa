/*
 * Sets up a MIDlet that keeps its one instance in a static field for getInstance, creates the
 * GameCanvas on the first startApp, and ends itself through notifyDestroyed when quit is called.
 */
import javax.microedition.midlet.MIDlet;

public class XMain extends MIDlet {
	private static XMain instance;

	private GameCanvas canvas;

	public XMain() {
		instance = this;
	}

	public static XMain getInstance() {
		return instance;
	}

	protected void startApp() {
		// Once only, so that a resume keeps the race.
		if (canvas == null) {
			canvas = new GameCanvas();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	public void quit() {
		notifyDestroyed();
	}
}
