/*
 * Tk-packer style layout. Each component is added with a string "name;key=value;...": side
 * (top, the default, bottom, left, right), anchor (n, s, e, w, ne, ..., center), fill (x, y,
 * both), padx, pady (pixels on each side). In the order added, each takes a parcel from the
 * side of the remaining cavity and is placed in it by anchor and fill.
 */
package dormevel.util;

import java.awt.*;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Keeps no geometry between calls: both the size query and the placement walk the container's
 * visible components in component order against the Spec recorded for each.
 */
public class PackerLayout implements LayoutManager2 {
	/**
	 * Filled by addLayoutComponent; a null constraint string still records a default Spec, because
	 * it is parsed as an empty string.
	 */
	Hashtable specs = new Hashtable();	// component -> Spec

	/**
	 * Defaults are side top, an empty anchor (centred), no fill and zero padding.
	 */
	static class Spec {
		String side = "top", anchor = "";
		boolean fillx, filly;
		int padx, pady;
	}

	public void addLayoutComponent(String s, Component c) {
		Spec sp = new Spec();
		StringTokenizer t = new StringTokenizer(s == null ? "" : s, ";");
		// The first ;-separated piece is the component's name and is skipped. Pieces without '='
		// and unknown keys are ignored, and a non-numeric padx or pady throws
		// NumberFormatException from parseInt.
		if (t.hasMoreTokens()) t.nextToken();	// the name
		while (t.hasMoreTokens()) {
			String kv = t.nextToken().trim();
			int i = kv.indexOf('=');
			if (i < 0) continue;
			String k = kv.substring(0, i).trim(), v = kv.substring(i + 1).trim();
			// The side is stored as given: any value other than left or right is packed
			// vertically, and at the top unless it is exactly bottom.
			if (k.equals("side")) sp.side = v;
			else if (k.equals("anchor")) sp.anchor = v.equals("center") ? "" : v;
			else if (k.equals("fill")) {
				// fill=both sets both flags and any other value clears both, so when fill appears
				// twice the last one wins.
				sp.fillx = v.equals("x") || v.equals("both");
				sp.filly = v.equals("y") || v.equals("both");
			}
			else if (k.equals("padx")) sp.padx = Integer.parseInt(v);
			else if (k.equals("pady")) sp.pady = Integer.parseInt(v);
		}
		specs.put(c, sp);
	}

	public void addLayoutComponent(Component c, Object cons) {
		// The constraint must be a String or null; any other object fails the cast.
		addLayoutComponent((String) cons, c);
	}

	public void removeLayoutComponent(Component c) {
		specs.remove(c);
	}

	Spec spec(Component c) {
		Spec sp = (Spec) specs.get(c);
		// A component this layout never recorded gets a fresh default Spec, which is not stored.
		return sp != null ? sp : new Spec();
	}

	static boolean vertical(Spec sp) {
		return !sp.side.equals("left") && !sp.side.equals("right");
	}

	public Dimension preferredLayoutSize(Container parent) {
		int w = 0, h = 0, maxw = 0, maxh = 0;
		Component[] cs = parent.getComponents();
		for (int i = 0; i < cs.length; i++) {
			if (!cs[i].isVisible()) continue;
			Spec sp = spec(cs[i]);
			Dimension d = cs[i].getPreferredSize();
			// Padding counts on both sides. Example: a top component 100x20 and then a left one
			// 30x50 give maxw 100 and h 20, then maxh 70 and w 30, so the result is 100x70 plus
			// the insets.
			int fw = d.width + 2 * sp.padx, fh = d.height + 2 * sp.pady;
			if (vertical(sp)) {
				maxw = Math.max(maxw, w + fw);
				h += fh;
			} else {
				maxh = Math.max(maxh, h + fh);
				w += fw;
			}
		}
		Insets in = parent.getInsets();
		return new Dimension(Math.max(maxw, w) + in.left + in.right,
			Math.max(maxh, h) + in.top + in.bottom);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	public Dimension maximumLayoutSize(Container parent) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		Dimension size = parent.getSize();
		int cx = in.left, cy = in.top;
		int cw = size.width - in.left - in.right, ch = size.height - in.top - in.bottom;
		Component[] cs = parent.getComponents();
		for (int i = 0; i < cs.length; i++) {
			if (!cs[i].isVisible()) continue;
			Spec sp = spec(cs[i]);
			Dimension d = cs[i].getPreferredSize();
			// the parcel taken from the cavity
			int px = cx, py = cy, pw, ph;
			if (vertical(sp)) {
				pw = cw;
				// A vertical parcel spans the whole cavity width and is capped at the height still
				// left, so once the cavity is used up, later parcels get zero height.
				ph = Math.min(d.height + 2 * sp.pady, ch);
				if (sp.side.equals("bottom")) py = cy + ch - ph;
				else cy += ph;
				ch -= ph;
			} else {
				ph = ch;
				pw = Math.min(d.width + 2 * sp.padx, cw);
				if (sp.side.equals("right")) px = cx + cw - pw;
				else cx += pw;
				cw -= pw;
			}
			// the component within its parcel
			int w = pw - 2 * sp.padx, h = ph - 2 * sp.pady;
			if (!sp.fillx && d.width < w) w = d.width;
			if (!sp.filly && d.height < h) h = d.height;
			// With no anchor the component is centred in its parcel. Example: a 200x100 cavity and
			// a top component 50x20 with pady 2 give a 200x24 parcel, w 50 and h 20, so x = 75 and
			// y = 2, and the cavity then starts at y 24 with height 76.
			int x = px + (pw - w) / 2, y = py + (ph - h) / 2;
			// Each anchor letter is tested on its own, so ne puts the component in the top right
			// corner, just inside the padding.
			if (sp.anchor.indexOf('w') >= 0) x = px + sp.padx;
			if (sp.anchor.indexOf('e') >= 0) x = px + pw - w - sp.padx;
			if (sp.anchor.indexOf('n') >= 0) y = py + sp.pady;
			if (sp.anchor.indexOf('s') >= 0) y = py + ph - h - sp.pady;
			cs[i].setBounds(x, y, w, h);
		}
	}

	public float getLayoutAlignmentX(Container parent) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container parent) {
		return 0.5f;
	}

	/**
	 * Nothing is cached, so there is nothing to drop.
	 */
	public void invalidateLayout(Container parent) {
	}
}
