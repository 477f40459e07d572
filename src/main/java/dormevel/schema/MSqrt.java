/*
 * <msqrt>: its children as a row under a radical sign drawn with lines.
 */
package dormevel.schema;

import java.awt.Graphics;

public class MSqrt extends Box {
	int rx, ry, rw, rh, rt; // sign left, top, width, height, line thickness

	public MSqrt(Box parent) {
		super(parent);
	}

	boolean isRow() {
		return true;
	}

	public void layout() {
		push();
		layoutRow(children);
		radical(null);
		pop();
	}

	// puts the laid-out contents (width, ascent, descent) under the sign; index goes at its left
	void radical(Box index) {
		int ps = pointSize(), gap = Math.max(2, ps / 7), pad = 1 + ps / 12;
		rt = Math.max(1, (ps + 9) / 18);
		rh = ascent + descent + gap + rt;
		rw = Math.max(ps / 2, rh / 4);
		rx = ry = 0;
		if (index != null) {
			int ix = rw * 3 / 5, itop = rh * 2 / 5 - index.getHeight();
			rx = Math.max(0, index.width - ix);
			ry = Math.max(0, -itop);
			index.left = rx + ix - index.width;
			index.top = itop + ry;
		}
		int dx = rx + rw + pad, dy = ry + rt + gap;
		for (int i = 0; i < children.size(); i++)
			if (getChild(i) != index) {
				getChild(i).left += dx;
				getChild(i).top += dy;
			}
		ascent += dy;
		descent += 1;
		width += dx + pad;
	}

	protected void draw(Graphics g) {
		int x = absx + rx, y = absy + ry, b = y + rh;
		int x1 = x + rw / 4, y1 = y + rh * 3 / 5, x2 = x + rw / 2;
		for (int k = 0; k < rt; k++) {
			g.drawLine(x, y1 + rw / 8 + k, x1, y1 + k);
			g.drawLine(x1 + k, y1, x2 + k, b);
			g.drawLine(x1 + rt + k, y1, x2 + rt + k, b);
			g.drawLine(x2 + k, b, x + rw + k, y);
		}
		g.fillRect(x + rw, y, absx + width - x - rw, rt);
	}
}
