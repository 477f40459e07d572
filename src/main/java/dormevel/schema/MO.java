/*
 * <mo>: an operator. Gets space around it by its kind and form, large operators grow (more in
 * display style) and sit on the math axis, fences stretch to the height of their row.
 */
package dormevel.schema;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import dormevel.fonts.FontBroker;

public class MO extends Token {
	static final String FENCES = "()[]{}|\u2016\u2225\u2308\u2309\u230A\u230B\u27E8\u27E9\u2329\u232A";
	static final String LARGE = "\u2211\u220F\u2210\u222B\u222C\u222D\u222E\u22C0\u22C1\u22C2\u22C3\u2A01\u2A02";
	static final String INTEGRALS = "\u222B\u222C\u222D\u222E";
	static final String REL = "=<>:\u2264\u2265\u2260\u2248\u2261\u2192\u2190\u2194\u21D2\u21D0\u21D4\u2208\u2209\u220B"
		+ "\u2282\u2283\u2286\u2287\u223C\u2245\u221D\u2223\u226A\u226B\u22A2\u21A6\u2243";
	static final String BIN = "+-*/\u2212\u00B1\u2213\u00D7\u00F7\u22C5\u00B7\u2217\u2218\u222A\u2229\u2227\u2228\u2295\u2297\u2216";
	static final String HSTRETCH = "\u00AF\u203E_\u2192\u2190\u2194\u23DE\u23DF\u0332";
	int rpad;

	public MO(Box parent) {
		super(parent);
	}

	boolean one(String set) {
		return text.length() == 1 && set.indexOf(text) >= 0;
	}

	boolean isLarge() {
		String l = attrs[ATTR_LARGEOP];
		return l != null ? l.equals("true") : one(LARGE);
	}

	boolean stretchy() {
		String s = get(ATTR_STRETCHY);
		return "true".equals(s) && shown.length() > 0 || !"false".equals(s) && one(FENCES);
	}

	// prefix at the start of a row, postfix at its end, else infix
	String form() {
		String f = get(ATTR_FORM);
		if (f != null)
			return f;
		if (parent != null && parent.isRow() && parent.children.size() > 1 && parent.getChild(box_id) == this) {
			if (box_id == 0) return "prefix";
			if (box_id == parent.children.size() - 1) return "postfix";
		}
		return "infix";
	}

	String shownText() {
		String s = super.shownText();
		return s.equals("-") ? "\u2212" : s;
	}

	public void layout() {
		push();
		int ps = pointSize(), size = ps;
		shown = shownText();
		boolean large = isLarge();
		if (large)
			size = one(INTEGRALS) ? ps * (displayStyle() ? 20 : 13) / 10 : ps * (displayStyle() ? 16 : 12) / 10;
		font = makeFont(Font.PLAIN, size);
		FontMetrics fm = metrics(ps);
		ascent = base = fm.getAscent();
		descent = fm.getDescent();
		if (large && shown.length() > 0) {
			Rectangle r = FontBroker.inkBounds(font, shown);
			int b = -axis(ps) - (r.y + r.height / 2);
			ascent = Math.max(ascent, -(r.y + b) + 1);
			descent = Math.max(descent, r.y + r.height + b + 1);
			base = ascent + b;
		}
		// spacing in 18ths of an em, none for binary operators and relations in scripts
		boolean infix = form().equals("infix"), script = scriptLevel() > 0;
		int l = 0, r = 0;
		if (infix && !script && one(REL)) l = r = 5;
		else if (infix && !script && one(BIN)) l = r = 4;
		else if (text.equals(",") || text.equals(";") || large) r = 3;
		lpad = get(ATTR_LSPACE) != null ? length(get(ATTR_LSPACE), ps, ps) : l * ps / 18;
		rpad = get(ATTR_RSPACE) != null ? length(get(ATTR_RSPACE), ps, ps) : r * ps / 18;
		width = lpad + FontBroker.advance(font, shown) + rpad;
		pop();
	}

	// grows the glyph vertically, about the axis, by how much ascent a and descent d exceed
	// those of plain text
	void stretch(int a, int d) {
		int ps = pointSize(), ax = axis(ps);
		FontMetrics fm = metrics(ps);
		double k = Math.max(a - ax, d + ax) / (double) Math.max(fm.getAscent() - ax, fm.getDescent() + ax);
		if (k <= 1.05)
			return;
		font = font.deriveFont(AffineTransform.getScaleInstance(Math.min(2, 1 + (k - 1) / 4), k));
		Rectangle r = FontBroker.inkBounds(font, shown);
		int b = -ax - (r.y + r.height / 2);
		ascent = Math.max(ascent, -(r.y + b));
		descent = Math.max(descent, r.y + r.height + b);
		base = ascent + b;
		width = lpad + FontBroker.advance(font, shown) + rpad;
	}

	// widens bars and arrows used as under/overscripts to w (by their ink)
	void hstretch(int w) {
		Rectangle r = FontBroker.inkBounds(font, shown);
		if (!one(HSTRETCH) || r.width <= 0 || w <= r.width)
			return;
		font = font.deriveFont(AffineTransform.getScaleInstance(w / (double) r.width, 1));
		lpad = -FontBroker.inkBounds(font, shown).x;
		rpad = 0;
		width = w;
	}

	// shrinks the box to the ink of the glyph (for accents)
	void tight() {
		Rectangle r = FontBroker.inkBounds(font, shown);
		if (r.height <= 0)
			return;
		int b = base - ascent;
		ascent = -(r.y + b) + 1;
		descent = r.y + r.height + b + 1;
		base = ascent + b;
	}
}

