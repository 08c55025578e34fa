/*
 * Runs a full-screen game loop on its own thread and draws through an off-screen image. The
 * constructor loads the text table, initializes Engine, makes this canvas current and calls
 * showNotify, which builds the back buffer and starts the thread once. Each loop pass sends
 * KEY_NUM0 to Engine, then forces a repaint, and paint renders Engine into the buffer before
 * copying it to the screen. Key and pointer events become keypad codes for Engine, and key code -7
 * can set a static quit flag that ends the loop and quits the application.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import race.Engine;
import race.Texts;

public class GameCanvas extends Canvas implements Runnable{
	private static Thread gameThread = null;

	private boolean running;

	private boolean initialized;
	
	private static int gameKey;

	private static Image backBuffer;

	private Graphics backGraphics = null;

	private static boolean quitRequested = false;
	
	public GameCanvas() {
		if (!initialized) {
			loadTextResource();
			Engine.init(XMain.getInstance());

		}
		Display.getDisplay(XMain.getInstance()).setCurrent(this);
		showNotify();
		xplatform.Platform.setScreenSize(this.getWidth(), this.getHeight());
		initialized = true;
	}

	private boolean loadTextResource() {
		return xplatform.Platform.loadText(getClass().getResourceAsStream("/txt"), 37, Texts.table);
	}

	protected void paint(Graphics g) {
		// When the buffer is missing, it is created here and nothing is drawn until the next
		// paint.
		if (backBuffer == null) {
			setFullScreenMode(true);
			xplatform.Platform.setScreenSize(this.getWidth(), this.getHeight());
			backBuffer = Image.createImage(this.getWidth(), this.getHeight());
			backGraphics = backBuffer.getGraphics();
		} else {
			/**
			 * Using double buffering, copy what is needed into the back image
			 * (AKA the back buffer), then do the one 'major' draw to the
			 * screen's graphics object.
			 */
			if (running && initialized) {
				Engine.render(backGraphics);
				g.drawImage(backBuffer, 0, 0, 0);
			}
		}
	}

	public void run() {
		long start;
		long end;

		// A full 40 ms pause comes before the first tick.
		throttleFrame(0);
		try {
			while (running) {
				xplatform.Platform.setScreenSize(this.getWidth(), this.getHeight());
				start = System.currentTimeMillis();
				// KEY_NUM0 acts as the per-frame tick into Engine.
				Engine.handleKey(Canvas.KEY_NUM0);
				if (quitRequested)
					break;
				repaint();
				// This blocks until paint finishes, so the measured frame time includes rendering.
				serviceRepaints();
				end = System.currentTimeMillis() - start;
				// A 25 ms frame sleeps 15 ms, and a frame over 40 ms skips the pause.
				if (end <= 40) {
					throttleFrame(end);
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		hideNotify();
		XMain.getInstance().quit();
	}

	// Sleeps for the rest of a 40 ms frame.
	private void throttleFrame(long millis) {
		try {
			Thread.sleep(40 - millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	protected void keyRepeated(int key) {
		keyPressed(key);
	}

	protected void keyPressed(int keyCode) {
		if (keyCode == -6) {
			Engine.handleKey(Canvas.KEY_STAR);
			return;
		} else if (keyCode == -7) {
			// Quitting happens only when Engine returns false for KEY_POUND.
			if (!Engine.handleKey(Canvas.KEY_POUND)) {
				quitRequested = true;
			}
			return;
		}
		try {
			// Directional game actions are mapped onto the numeric keypad codes.
			switch (getGameAction(keyCode)) {
			case Canvas.LEFT:
				gameKey = Canvas.KEY_NUM4;
				break;
			case Canvas.RIGHT:
				gameKey = Canvas.KEY_NUM6;
				break;
			case Canvas.UP:
				gameKey = Canvas.KEY_NUM2;
				break;
			case Canvas.DOWN:
				gameKey = Canvas.KEY_NUM8;
				break;
			case Canvas.FIRE:
				gameKey = Canvas.KEY_NUM5;
				break;
			default:
				gameKey = keyCode;
				break;
			}

			// Exceptions from the mapping or from Engine are discarded, so one key event cannot
			// stop input handling.
			Engine.handleKey(gameKey);
		} catch (Exception ex) {
		}

		switch (keyCode) {
		case Canvas.KEY_STAR:
		case Canvas.KEY_POUND:
		case Canvas.KEY_NUM0:
		case Canvas.KEY_NUM1:
		case Canvas.KEY_NUM3:
		case Canvas.KEY_NUM7:
		case Canvas.KEY_NUM9:
			gameKey = Canvas.KEY_NUM0;
			break;
		default:
			break;
		}
	}

	protected void pointerPressed(int x, int y) {
		// Any tap goes in as KEY_NUM5, which reaches Engine as KEY_NUM5 whether or not it maps to
		// FIRE.
		keyPressed(Canvas.KEY_NUM5);
	}

	protected void hideNotify() {
	}

	protected void showNotify() {
		setFullScreenMode(true);
		xplatform.Platform.setScreenSize(this.getWidth(), this.getHeight());
		// The buffer is rebuilt on each call, including size changes, so it matches the current
		// dimensions.
		backBuffer = Image.createImage(this.getWidth(), this.getHeight());
		backGraphics = backBuffer.getGraphics();
		running = true;
		// The field is static, so at most one loop thread is ever started.
		if (gameThread == null) {
			gameThread = new Thread(this);
			gameThread.start();
		}
	}

	protected void sizeChanged(int w, int h) {
		showNotify();
	}
}
