/*
 * PackerLayout places components by their constraint strings (side, anchor, fill, padding)
 * within the container's insets.
 */
package dormevel.util;

import static org.junit.Assert.*;

import java.awt.*;

import org.junit.Test;

public class PackerLayoutTest {

	static Canvas box(int w, int h) {
		Canvas c = new Canvas();
		c.setPreferredSize(new Dimension(w, h));
		return c;
	}

	@Test
	public void placesBySideAnchorFillAndPadding() {
		Panel p = new Panel() {
			public Insets getInsets() {
				return new Insets(5, 5, 5, 5);
			}
		};
		p.setLayout(new PackerLayout());
		Canvas a = box(30, 10), b = box(40, 20);
		p.add("a;side=left;anchor=w;padx=2;pady=2", a);
		p.add("b;fill=x;padx=2;pady=2", b);
		assertEquals(new Dimension(88, 34), p.getPreferredSize());
		p.setSize(200, 100);
		p.doLayout();
		// a: left parcel 34 wide, full height, at its west edge, vertically centred
		assertEquals(new Rectangle(7, 45, 30, 10), a.getBounds());
		// b: top parcel of what is left, filled across it
		assertEquals(new Rectangle(41, 7, 152, 20), b.getBounds());
	}
}
