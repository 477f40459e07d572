/*
 * Font services for the box tree: point sizes per script level, cached fonts, and metrics
 * taken from an offscreen image so that no visible component is needed.
 */
package dormevel.fonts;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

public class FontBroker {
	static Graphics2D scratch;
	static Hashtable fonts = new Hashtable();

	// prepares the metrics graphics; repeated calls do nothing more
	public static void initialize(boolean b) {
		if (scratch == null)
			scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
	}

	// text and symbol sizes for script levels 0, 1, 2
	public static void setPointSizes(int size, int[] pts, int[] spts, Component c) {
		pts[0] = size;
		pts[1] = Math.max((int) (0.71 * size + 0.5), Math.min(size, 8));
		pts[2] = Math.max((int) (0.5 * size + 0.5), Math.min(pts[1], 6));
		for (int i = 0; i < 3; i++)
			spts[i] = pts[i];
	}

	public static Font getFont(String family, int style, int size) {
		String key = family + "-" + style + "-" + size;
		Font f = (Font) fonts.get(key);
		if (f == null) {
			f = new Font(family, style, size);
			fonts.put(key, f);
		}
		return f;
	}

	public static FontMetrics getMetrics(Font f) {
		initialize(true);
		return scratch.getFontMetrics(f);
	}

	// advance width of s (works for transformed fonts too)
	public static int advance(Font f, String s) {
		return (int) Math.ceil(f.getStringBounds(s, frc()).getWidth());
	}

	// ink bounds of s relative to its baseline origin
	public static Rectangle inkBounds(Font f, String s) {
		return f.createGlyphVector(frc(), s).getVisualBounds().getBounds();
	}

	static FontRenderContext frc() {
		initialize(true);
		return scratch.getFontRenderContext();
	}

	static void clear() {
		fonts.clear();
	}
}
