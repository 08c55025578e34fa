/*
 * Runs the MIDlet in headless MicroEmulator at 240 by 320 and checks it through pixels. picture
 * renders the Engine state off screen, find returns the first pixel index with a colour, and
 * redLane turns the player car into a lane number. All tests share one canvas and one game state,
 * so each one starts from where the one before it stopped.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import javax.microedition.lcdui.*;

import org.junit.*;
import org.junit.runners.MethodSorters;

import race.Engine;

// The MIDlet starts once; the tests run in name order, and quit last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
	static final int W = 240, H = 320;

	static GameCanvas canvas;

	@BeforeClass
	public static void start() throws Exception {
		org.microemu.app.Headless.main(new String[] { "--resizableDevice", "240", "320", "--appclassloader", "system", "XMain" });
		// Waits at most 100 times 50 ms, that is 5 s, for the canvas to become current.
		for (int i = 0; i < 100 && canvas == null; i++) {
			Thread.sleep(50);
			canvas = (GameCanvas) Display.getDisplay(XMain.getInstance()).getCurrent();
		}
	}

	static int[] picture() {
		Image image = Image.createImage(W, H);
		Engine.render(image.getGraphics());
		int[] rgb = new int[W * H];
		image.getRGB(rgb, 0, W, 0, 0, W, H);
		return rgb;
	}

	static int find(int color) {
		int[] rgb = picture();
		for (int i = 0; i < rgb.length; i++)
			if ((rgb[i] & 0xFFFFFF) == color)
				return i;
		return -1;
	}

	static int redLane() {
		// The index modulo W gives x, and x*3/W gives the lane. The car's left edge at x 180 gives
		// lane 2.
		return find(0xFF0000) % W * 3 / W;
	}

	@Test
	public void test0LoadTextFailsOnNullOrShortStream() {
		String[] table = new String[3];
		assertFalse(xplatform.Platform.loadText(null, 3, table));
		assertFalse(xplatform.Platform.loadText(new ByteArrayInputStream("a\nb\n".getBytes()), 3, table));
	}

	@Test
	public void test1StartShowsTheMenu() {
		// Index 36 is the last help line.
		assertEquals("Good luck!", race.Texts.table[36]);
		// The red car is drawn only off the menu.
		assertEquals(-1, find(0xFF0000));
		int[] menu = picture();
		canvas.keyPressed(Canvas.KEY_NUM8);
		assertFalse(Arrays.equals(menu, picture()));
	}

	@Test
	public void test2SoftKeyStartsAndCarSteers() {
		canvas.keyPressed(-6);
		assertEquals(1, redLane());
		canvas.keyPressed(canvas.getKeyCode(Canvas.RIGHT));
		assertEquals(2, redLane());
		canvas.keyPressed(canvas.getKeyCode(Canvas.RIGHT));
		assertEquals(2, redLane());
	}

	@Test(timeout = 30000)
	public void test3RaceRunsUntilCrash() throws Exception {
		int[] before = picture();
		Thread.sleep(200);
		assertFalse(Arrays.equals(before, picture()));
		// A crash stops it.
		do {
			before = picture();
			Thread.sleep(300);
		} while (!Arrays.equals(before, picture()));
	}

	@Test
	public void test4TapStartsAndRightSoftKeyGoesBack() {
		canvas.keyPressed(-7);
		assertEquals(-1, find(0xFF0000));
		canvas.pointerPressed(0, 0);
		assertEquals(1, redLane());
	}

	@Test
	public void test5RightSoftKeyOnMenuQuits() throws Exception {
		canvas.keyPressed(-7);
		canvas.keyPressed(-7);
		Thread.sleep(500);
		// The first press leaves the race for the menu, and the second one quits.
		assertNull(org.microemu.MIDletBridge.getMIDletContext(XMain.getInstance()));
	}
}
