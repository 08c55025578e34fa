/*
 * Holds the 37 strings that Engine.render draws by fixed index, 0 to 36.
 */
package race;

public class Texts {
	public static final String[] table = new String[37];
}
