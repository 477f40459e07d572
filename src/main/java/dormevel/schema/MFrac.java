/*
 * <mfrac>: numerator over denominator, centred, with a rule on the math axis.
 */
package dormevel.schema;

import java.awt.Graphics;

public class MFrac extends Box {
	int rule, t; // rule top below the box top, thickness

	public MFrac(Box parent) {
		super(parent);
	}

	public void layout() {
		push();
		int ps = pointSize(), dl = displayStyle() ? 0 : 1;
		Box n = getChild(0), d = getChild(1);
		if (n != null) enter(n, dl, false);
		if (d != null) enter(d, dl, false);
		t = thickness(ps);
		int g = Math.max(1, ps / 8), pad = 1 + ps / 12, ax = axis(ps);
		int wn = n == null ? 0 : n.width, wd = d == null ? 0 : d.width;
		width = Math.max(wn, wd) + 2 * pad;
		rule = g + (n == null ? 0 : n.getHeight());
		ascent = rule + ax + t / 2;
		descent = rule + t + g + (d == null ? 0 : d.getHeight()) - ascent;
		if (n != null) {
			n.left = (width - wn) / 2;
			n.top = 0;
		}
		if (d != null) {
			d.left = (width - wd) / 2;
			d.top = rule + t + g;
		}
		pop();
	}

	// linethickness: thin, medium, thick, a multiple of the default, or a length
	int thickness(int ps) {
		int def = Math.max(1, (ps + 9) / 18);
		String v = get(ATTR_LINETHICKNESS);
		if (v == null || v.equals("medium"))
			return def;
		if (v.equals("thin"))
			return Math.max(1, def / 2);
		if (v.equals("thick"))
			return 2 * def;
		try {
			return (int) Math.round(Double.valueOf(v).doubleValue() * def);
		} catch (NumberFormatException e) {
			return length(v, ps, def);
		}
	}

	protected void draw(Graphics g) {
		if (t > 0)
			g.fillRect(absx + 1, absy + rule, width - 2, t);
	}
}
