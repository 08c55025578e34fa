/*
 * Holds the screen size that Engine reads, and a loader that splits a UTF-8 stream into
 * newline-ended lines for a string table.
 */
package xplatform;

import java.io.InputStream;
import java.io.InputStreamReader;

public class Platform {
	public static int width;

	public static int height;

	public static void setScreenSize(int w, int h) {
		width = w;
		height = h;
	}

	// Reads count lines into table; true only when all were read.
	public static boolean loadText(InputStream in, int count, String[] table) {
		int n = 0;
		try {
			InputStreamReader reader = new InputStreamReader(in, "UTF-8");
			StringBuffer line = new StringBuffer();
			int c;
			// Only text ended by '\n' counts, so a final line with no newline is not stored and a
			// '\r' stays in its line.
			while (n < count && (c = reader.read()) != -1) {
				if (c == '\n') {
					table[n++] = line.toString();
					line.setLength(0);
				} else {
					line.append((char) c);
				}
			}
			reader.close();
		} catch (Exception e) {
			return false;
		}
		return n == count;
	}
}
