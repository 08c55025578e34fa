/*
 * Runs the race game from static fields that handleKey changes and render reads. handleKey
 * switches between the menu, the race and the crash screen, and each KEY_NUM0 advances the race by
 * one step. Rival cars move down by speed on each step and wrap above the top in a random lane,
 * and a rival that overlaps the player's rows ends the race. Both methods size everything from
 * Platform.width and height, so these must be set first.
 */
package race;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import xplatform.Platform;

public class Engine {
	// 0 the menu, 1 the race, 2 its end after a crash.
	private static int screen;

	private static int helpTop;

	private static int lane, speed, score;

	private static int[] rivalLane = new int[3];

	private static int[] rivalY = new int[3];

	private static Random random = new Random();

	public static void init(MIDlet midlet) {
		screen = 0;
	}

	/**
	 * Returns false only for KEY_POUND on the menu and true for every other key. KEY_STAR or
	 * KEY_NUM5 starts a race only from the menu or the crash screen, because the race branch takes
	 * keys first.
	 */
	public static boolean handleKey(int key) {
		int h = Platform.height;
		int carHeight = h / 8;
		if (screen == 1) {
			if (key == Canvas.KEY_NUM0) {
				score += speed;
				for (int i = 0; i < 3; i++) {
					rivalY[i] += speed;
					// With h 320 and carHeight 40, a rival at y 325 moves to -35, just above the
					// top.
					if (rivalY[i] > h) {
						rivalY[i] -= h + carHeight;
						rivalLane[i] = random.nextInt(3);
					}
					// The player's car stands two car heights above the bottom.
					if (rivalLane[i] == lane && rivalY[i] > h - 3 * carHeight && rivalY[i] < h - carHeight) {
						screen = 2;
					}
				}
			} else if (key == Canvas.KEY_NUM4 && lane > 0) {
				lane--;
			} else if (key == Canvas.KEY_NUM6 && lane < 2) {
				lane++;
			} else if (key == Canvas.KEY_NUM2 && speed < 12) {
				speed++;
			} else if (key == Canvas.KEY_NUM8 && speed > 2) {
				speed--;
			}
		} else if (key == Canvas.KEY_STAR || key == Canvas.KEY_NUM5) {
			lane = 1;
			speed = 4;
			score = 0;
			for (int i = 0; i < 3; i++) {
				rivalLane[i] = random.nextInt(3);
				// Staggers the rivals; with h 320 they start at y -40, -146 and -253.
				rivalY[i] = -carHeight - i * h / 3;
			}
			screen = 1;
		} else if (screen == 0) {
			if (key == Canvas.KEY_NUM2 && helpTop > 0) {
				helpTop--;
			} else if (key == Canvas.KEY_NUM8 && helpTop < 31) {
				helpTop++;
			}
		}
		// Checked after the branches above, so from the race or the crash screen this returns to
		// the menu and keeps helpTop.
		if (key == Canvas.KEY_POUND) {
			if (screen == 0)
				return false;
			screen = 0;
		}
		return true;
	}

	public static void render(Graphics g) {
		int w = Platform.width;
		int h = Platform.height;
		int carHeight = h / 8;
		g.setColor(0x404040);
		g.fillRect(0, 0, w, h);
		g.setColor(0xFFFFFF);
		if (screen == 0) {
			// Texts 5 to 36 are the help lines.
			int lineHeight = g.getFont().getHeight();
			// The +2 keeps one row free at the bottom for the soft-key labels. With h 320 and
			// lineHeight 16, rows 0 to 18 are drawn.
			for (int i = helpTop; i < 32 && (i - helpTop + 2) * lineHeight <= h; i++) {
				g.drawString(Texts.table[5 + i], 2, (i - helpTop) * lineHeight, 0);
			}
		} else {
			// Score grows by speed on each step, so the dashes slide down by speed. With score 55
			// they start at y -25.
			for (int y = score % 40 - 40; y < h; y += 40) {
				g.fillRect(w / 3, y, 2, 20);
				g.fillRect(w * 2 / 3, y, 2, 20);
			}
			g.setColor(0x0000FF);
			for (int i = 0; i < 3; i++) {
				// A car of width w/6 is offset by w/12 to centre it in its lane of width w/3; with
				// w 240, lane 1 gives x 100.
				g.fillRect(rivalLane[i] * w / 3 + w / 12, rivalY[i], w / 6, carHeight);
			}
			g.setColor(0xFF0000);
			g.fillRect(lane * w / 3 + w / 12, h - 2 * carHeight, w / 6, carHeight);
			g.setColor(0xFFFFFF);
			g.drawString(Texts.table[3] + " " + score, 2, 0, 0);
			if (screen == 2)
				g.drawString(Texts.table[4], w / 2, h / 2, Graphics.HCENTER | Graphics.TOP);
		}
		// The left label is hidden only during the race, and the right label is table[1] on the
		// menu and table[2] otherwise.
		if (screen != 1)
			g.drawString(Texts.table[0], 0, h, Graphics.LEFT | Graphics.BOTTOM);
		g.drawString(Texts.table[screen == 0 ? 1 : 2], w, h, Graphics.RIGHT | Graphics.BOTTOM);
	}
}
