/*
 * Glyph rendering helpers; cleanup() frees the cached fonts when an applet stops.
 */
package dormevel.fonts;

public class CharRender {
	public static void cleanup() {
		FontBroker.clear();
	}
}
