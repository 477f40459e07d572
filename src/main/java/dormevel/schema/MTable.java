/*
 * <mtable>: rows (mtr) of cells (mtd) aligned in columns; the table is centred on the axis by
 * default, with optional frame and row/column lines.
 */
package dormevel.schema;

import java.awt.Graphics;

/**
 * Table coordinates include the frame inset fs on every side; layout fills the column and row
 * arrays, and draw reads them again to place the frame and the rules.
 */
public class MTable extends Box {
	/**
	 * colx and colw hold column left edges and widths; rowy and rowh hold row tops and heights.
	 */
	int[] colx = new int[0], colw = new int[0], rowy = new int[0], rowh = new int[0];
	int fs;

	public MTable(Box parent) {
		super(parent);
	}

	// the cells of row r (a child that is no mtr is a one-cell row)
	Box cell(int r, int c) {
		Box row = getChild(r);
		// A child that is not an mtr fills column 0 only, so any other column of that row gives
		// null.
		return row instanceof MTr ? row.getChild(c) : (c == 0 ? row : null);
	}

	// item i of a space-separated list; the last repeats
	static String item(String list, int i) {
		if (list == null)
			return null;
		java.util.StringTokenizer t = new java.util.StringTokenizer(list);
		String s = null;
		// Stops once the tokens run out, so s keeps the last one: item("a b", 3) is "b", and an
		// empty list gives null.
		for (int k = 0; k <= i && t.hasMoreTokens(); k++)
			s = t.nextToken();
		return s;
	}

	public void layout() {
		push();
		int ps = pointSize(), nr = children.size(), nc = 0;
		for (int r = 0; r < nr; r++) {
			Box row = getChild(r);
			if (row instanceof MTr) {
				lay(row);
				// nc is the cell count of the longest row, so shorter rows leave null cells at
				// their ends.
				nc = Math.max(nc, row.children.size());
			} else {
				enter(row, 0, false);
				nc = Math.max(nc, 1);
			}
		}
		colx = new int[nc];
		colw = new int[nc];
		rowy = new int[nr];
		rowh = new int[nr];
		int[] ra = new int[nr];
		// All cells of a row share one baseline: ra is the row's largest ascent, and the next pass
		// makes the row height ra plus the largest descent, so ascents 8 and 5 with descents 2 and
		// 4 give a height of 12.
		for (int r = 0; r < nr; r++)
			for (int c = 0; c < nc; c++) {
				Box b = cell(r, c);
				if (b != null) {
					colw[c] = Math.max(colw[c], b.width);
					ra[r] = Math.max(ra[r], b.ascent);
				}
			}
		for (int r = 0; r < nr; r++)
			for (int c = 0; c < nc; c++) {
				Box b = cell(r, c);
				if (b != null)
					rowh[r] = Math.max(rowh[r], ra[r] + b.descent);
			}
		String cs = get(ATTR_COLUMNSPACING), rs = get(ATTR_ROWSPACING);
		// Only the first item of a spacing list is read; the defaults are 4/5 and 2/5 of the point
		// size.
		int csp = cs == null ? ps * 4 / 5 : length(item(cs, 0), ps, ps);
		int rsp = rs == null ? ps * 2 / 5 : length(item(rs, 0), ps, ps);
		String fr = get(ATTR_FRAME);
		fs = fr == null || fr.equals("none") ? 0 : ps / 3;
		int x = fs;
		for (int c = 0; c < nc; c++) {
			colx[c] = x;
			// Spacing falls only between columns: widths 10 and 20 with spacing 8 and no frame
			// give colx 0 and 18 and width 38.
			x += colw[c] + (c < nc - 1 ? csp : 0);
		}
		width = x + fs;
		int y = fs;
		for (int r = 0; r < nr; r++) {
			rowy[r] = y;
			y += rowh[r] + (r < nr - 1 ? rsp : 0);
		}
		int h = y + fs;
		for (int r = 0; r < nr; r++) {
			Box row = getChild(r);
			if (row instanceof MTr) {
				row.left = 0;
				row.top = rowy[r];
				row.width = width;
				row.ascent = ra[r];
				row.descent = rowh[r] - ra[r];
			}
			for (int c = 0; c < nc; c++) {
				Box b = cell(r, c);
				if (b == null)
					continue;
				// Alignment is taken from the cell first, then the row's list, then the table's
				// list; anything else centres.
				String al = b.attrs[ATTR_COLUMNALIGN];
				if (al == null && row instanceof MTr) al = item(row.attrs[ATTR_COLUMNALIGN], c);
				if (al == null) al = item(get(ATTR_COLUMNALIGN), c);
				int dx = "left".equals(al) ? 0 : "right".equals(al) ? colw[c] - b.width : (colw[c] - b.width) / 2;
				int dy = ra[r] - b.ascent;
				// An mtd moves its own contents and grows to fill the whole cell, so its own
				// offset stays 0.
				if (b instanceof MTd) {
					((MTd) b).shift(dx, dy);
					b.width = colw[c];
					b.ascent = ra[r];
					b.descent = rowh[r] - ra[r];
					dx = dy = 0;
				}
				b.left = colx[c] + dx;
				// Cells of an mtr are relative to the row, which already sits at rowy; a bare
				// child needs rowy added.
				b.top = dy + (row instanceof MTr ? 0 : rowy[r]);
			}
		}
		String a = get(ATTR_ALIGN);
		// With no align, the table's middle sits on the math axis.
		ascent = "top".equals(a) ? 0 : "bottom".equals(a) ? h
			: ("center".equals(a) || "baseline".equals(a)) ? h / 2 : h / 2 + axis(ps);
		descent = h - ascent;
		pop();
	}

	protected void draw(Graphics g) {
		String fr = get(ATTR_FRAME);
		if (fs > 0)
			rect(g, absx, absy, width - 1, getHeight() - 1, "dashed".equals(fr));
		for (int r = 1; r < rowy.length; r++) {
			String l = item(get(ATTR_ROWLINES), r - 1);
			// Each rule is drawn halfway across the gap, so a row at 0 with height 12 and a next
			// row at 20 puts the line at 16.
			int y = absy + (rowy[r - 1] + rowh[r - 1] + rowy[r]) / 2;
			if (l != null && !l.equals("none"))
				line(g, absx, y, absx + width - 1, y, l.equals("dashed"));
		}
		for (int c = 1; c < colx.length; c++) {
			String l = item(get(ATTR_COLUMNLINES), c - 1);
			int x = absx + (colx[c - 1] + colw[c - 1] + colx[c]) / 2;
			if (l != null && !l.equals("none"))
				line(g, x, absy, x, absy + getHeight() - 1, l.equals("dashed"));
		}
	}

	static void rect(Graphics g, int x, int y, int w, int h, boolean dashed) {
		line(g, x, y, x + w, y, dashed);
		line(g, x, y + h, x + w, y + h, dashed);
		line(g, x, y, x, y + h, dashed);
		line(g, x + w, y, x + w, y + h, dashed);
	}

	// a horizontal or vertical line, solid or in dashes of 3
	static void line(Graphics g, int x1, int y1, int x2, int y2, boolean dashed) {
		if (!dashed) {
			g.drawLine(x1, y1, x2, y2);
			return;
		}
		// Dashes are 3 pixels long, one starting every 6.
		for (int k = 0; k <= Math.max(x2 - x1, y2 - y1); k += 6)
			if (x1 == x2)
				g.drawLine(x1, y1 + k, x1, Math.min(y2, y1 + k + 2));
			else
				g.drawLine(x1 + k, y1, Math.min(x2, x1 + k + 2), y1);
	}
}
