/*
 * The symbol palette: a window of PaletteButtons (Greek letters, operators, relations, arrows)
 * whose clicks go to the editor's controller.
 */
package dormevel.editor;

import java.awt.Color;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridLayout;

public class PaletteFrame extends Frame {
	/**
	 * Characters in MI become mi elements and those in MO become mo elements. The split is at
	 * MI.length() in the loop below.
	 */
	static final String MI = "\u03B1\u03B2\u03B3\u03B4\u03B5\u03B6\u03B7\u03B8\u03BB\u03BC\u03C0\u03C1\u03C3\u03C4\u03C6\u03C9\u0393\u0394\u0398\u039B\u03A0\u03A3\u03A6\u03A9\u221E";
	static final String MO = "\u00B1\u00D7\u00F7\u22C5\u2211\u220F\u222B\u2202\u2207\u221A\u2264\u2265\u2260\u2248\u2261\u221D\u2208\u2209\u2282\u2283\u222A\u2229\u2200\u2203\u00AC\u2192\u2190\u2194\u21D2\u21D4";
	EditController ctl;

	public PaletteFrame(EditController c, Color bg, Color dark) {
		this(c, bg, dark, 0);
	}

	public PaletteFrame(EditController c, Color bg, Color dark, int lang) {
		super(lang == 1 ? "DormeVel : Palette de symboles" : "DormeVel: Symbol Palette");
		ctl = c;
		setBackground(dark);
		// A row count of 0 lets GridLayout add as many rows as the buttons need, 11 per row.
		setLayout(new GridLayout(0, 11));
		String s = MI + MO;
		for (int i = 0; i < s.length(); i++) {
			String t = i < MI.length() ? "mi" : "mo";
			// Each button shows its character, and its output is a numeric character reference in
			// upper-case hex. A character with code 0x22c5, for example, gives "&#x22C5;" inside
			// the element tags.
			PaletteButton b = new PaletteButton("" + s.charAt(i), "<" + t + ">&#x" + Integer.toHexString(s.charAt(i)).toUpperCase() + ";</" + t + ">");
			b.setBackground(bg);
			add(b);
		}
		pack();
	}

	public boolean handleEvent(Event e) {
		if (e.id == Event.WINDOW_DESTROY) {
			hide();
			return true;
		}
		// The click goes to the controller, which reads the button. The equation is then repainted
		// and focus returns to the editor so typing can continue.
		if (e.id == Event.ACTION_EVENT && e.target instanceof PaletteButton) {
			ctl.handleEvent(e);
			ctl.re_paint_eq();
			ctl.renewFocus();
			return true;
		}
		return super.handleEvent(e);
	}
}
