/*
 * Tests how a tree of equation boxes lays out, prints, copies, edits, normalizes and paints. Every
 * test starts from the tree that setUp builds: an Eq with a 24-point size, a root Box built with
 * it and stored as its root, and one MRow under the root. Tests hang children under that row and
 * call root.layout() before they read any size or position. The tok and print helpers add text
 * leaves and turn a subtree into markup for string checks.
 */
package dormevel.schema;

import static dormevel.constants.AttributeConstants.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.junit.Before;
import org.junit.Test;

import dormevel.app.Equation;
import dormevel.util.OutputHandler;

public class BoxTest {
	/**
	 * Adds nothing to Equation; it is the equation the root box is built with.
	 */
	static class Eq extends Equation {
	}

	Eq eq;
	Box root;
	MRow row;

	@Before
	public void setUp() {
		eq = new Eq();
		// The point size is set before any box exists, and largerPointSizeGivesLargerEquation
		// changes it later to force a new measurement.
		eq.setPointSize(24);
		root = new Box(eq);
		eq.root = root;
		row = new MRow(root);
		root.addChild(row);
	}

	/**
	 * Every caller passes the same box as the token's constructor parent and as parent here. The
	 * text is set before the token is attached, and the token comes back as a Box so its geometry
	 * can be read.
	 */
	static Box tok(Box parent, Token t, String s) {
		t.setText(s);
		parent.addChild(t);
		return t;
	}

	static String print(Box b, boolean ns, String prefix) {
		OutputHandler out = new OutputHandler(new StringBuffer());
		// Starts with an empty indent. ns and prefix control the namespace declaration and the
		// element prefix, as printWritesAttributesEscapesTextAndNamespace shows with "m:" and
		// xmlns.
		b.print("", out, ns, prefix);
		return out.getString();
	}

	@Test
	public void fractionIsTallerThanNumeratorAndAsWideAsItsWidestPart() {
		MFrac f = new MFrac(row);
		row.addChild(f);
		Box n = tok(f, new MI(f), "x");
		MRow d = new MRow(f);
		f.addChild(d);
		tok(d, new MN(d), "1234");
		root.layout();
		// The fraction is taller than its two parts stacked, so the bar adds space between them.
		assertTrue(f.getHeight() > n.getHeight() + d.getHeight());
		assertTrue(f.getAscent() > n.getHeight());
		// The denominator "1234" is wider than "x", so the fraction's width must fall between its
		// width and that width plus 11.
		assertTrue(f.getWidth() >= d.getWidth() && f.getWidth() < d.getWidth() + 12);
		// parts centred: numerator right of the denominator's left edge
		assertTrue(n.left > d.left);
	}

	@Test
	public void superscriptIsRaisedAndSmaller() {
		MSup s = new MSup(row);
		row.addChild(s);
		Box b = tok(s, new MI(s), "x");
		Box e = tok(s, new MN(s), "2");
		root.layout();
		assertTrue(e.getHeight() < b.getHeight());
		assertTrue(e.top + e.getAscent() < b.top + b.getAscent()); // baseline above the base's
		// The script starts one pixel to the right of the base's width.
		assertEquals(b.getWidth() + 1, e.left);
		assertTrue(s.getAscent() > b.getAscent());
	}

	@Test
	public void largerPointSizeGivesLargerEquation() {
		tok(row, new MI(row), "a");
		tok(row, new MO(row), "+");
		tok(row, new MN(row), "1");
		root.layout();
		int w = root.getWidth(), h = root.getHeight();
		eq.setPointSize(36);
		// The same tree is laid out again at 36 points and must grow in both directions.
		root.layout();
		assertTrue(root.getWidth() > w && root.getHeight() > h);
	}

	@Test
	public void fenceStretchesToItsRow() {
		Box open = tok(row, new MO(row), "(");
		tok(row, new MI(row), "x");
		root.layout();
		// The fence height is taken while the row holds only "(" and "x", as the baseline for the
		// later comparison.
		int h = open.getHeight();
		MFrac f = new MFrac(row);
		row.insertChildAt(f, 1);
		tok(f, new MN(f), "1");
		tok(f, new MN(f), "2");
		MStyle st = new MStyle(row);
		// Display style makes the fraction taller, so the fence must stretch above and below the
		// baseline to cover it.
		st.setAttribute(ATTR_DISPLAYSTYLE, "true");
		row.insertChildAt(st, 1);
		st.addChild(f);
		root.layout();
		assertTrue(open.getHeight() > h);
		assertTrue(open.getAscent() >= f.getAscent() && open.getDescent() >= f.getDescent());
	}

	@Test
	public void printWritesAttributesEscapesTextAndNamespace() {
		MStyle st = new MStyle(row);
		row.addChild(st);
		st.setAttribute(Box.attributeIndex("color"), "#ff0000");
		st.setAttribute(ATTR_SCRIPTLEVEL, "+1");
		// The text holds "<", "&", a non-ASCII letter and a quote. The assertion below expects the
		// first two and the quote as entity references and the letter as a four-digit hex
		// character reference.
		tok(st, new MText(st), "a<b & \u03B1\"");
		String s = print(root, true, "m");
		assertTrue(s, s.startsWith("<m:math xmlns:m='http://www.w3.org/1998/Math/MathML'>"));
		assertTrue(s, s.indexOf("<m:mstyle color='#ff0000' scriptlevel='+1'>") > 0);
		assertTrue(s, s.indexOf("<m:mtext>a&lt;b &amp; &#x03B1;&quot;</m:mtext>") > 0);
		assertTrue(s, s.trim().endsWith("</m:math>"));
		// Without a namespace and with an empty prefix, the root prints as a bare math element.
		assertTrue(print(root, false, "").startsWith("<math>"));
	}

	@Test
	public void attributeDefaultsAndUnset() {
		MO o = new MO(row);
		assertEquals("X", o.getAttributeString(ATTR_FONTSIZE));
		assertEquals("infix", o.getAttributeString(ATTR_FORM));
		assertNull(o.getAttributeString(ATTR_LSPACE));
		o.setAttribute(ATTR_FONTWEIGHT, "bold");
		// An empty string acts as unset: the next read gives the default "X" again.
		o.setAttribute(ATTR_FONTSIZE, "");
		assertEquals("bold", o.getAttributeString(ATTR_FONTWEIGHT));
		assertEquals("X", o.getAttributeString(ATTR_FONTSIZE));
		// The name "mathbackground" maps to the same index as ATTR_BACKGROUND, and an unknown name
		// maps to -1.
		assertEquals(ATTR_BACKGROUND, Box.attributeIndex("mathbackground"));
		assertEquals(-1, Box.attributeIndex("nonsense"));
	}

	@Test
	public void cutSelectedDetachesAndKeepsParentAndIndex() {
		Box a = tok(row, new MI(row), "a");
		Box b = tok(row, new MI(row), "b");
		Box c = tok(row, new MI(row), "c");
		b.selected = true;
		// Cutting from the root finds the selected b anywhere below it. b keeps its parent and
		// index 1 but loses its selection flag, and c moves down to index 1.
		assertSame(b, root.cutSelected());
		assertSame(row, b.getParent());
		assertEquals(1, b.box_id);
		assertFalse(b.selected);
		assertEquals(2, row.getNumChildren());
		assertEquals(1, c.box_id);
		assertNull(row.getChild(2));
		// Nothing is selected now, so the cut returns null.
		assertNull(root.cutSelected());

		a.selected = c.selected = true;
		// The two selected boxes are not adjacent. The copy wraps fresh copies of both in a new
		// mrow and leaves the row unchanged.
		Box cp = root.copySelected();
		assertEquals("mrow", cp.make_tag());
		assertEquals(2, cp.getNumChildren());
		assertNotSame(a, cp.getChild(0));
		assertEquals(2, row.getNumChildren());
		// The cut wraps the originals in an mrow that takes the row as parent and the first one's
		// index 0. The row is left empty.
		Box m = root.cutSelected();
		assertSame(row, m.getParent());
		assertEquals(0, m.box_id);
		assertSame(c, m.getChild(1));
		assertEquals(0, row.getNumChildren());
	}

	@Test
	public void getCopyIsDeep() {
		MFrac f = new MFrac(row);
		row.addChild(f);
		f.setAttribute(ATTR_LINETHICKNESS, "2");
		Token x = (Token) tok(f, new MI(f), "x");
		tok(f, new MN(f), "2");
		Box copy = f.getCopy();
		assertEquals(MFrac.class, copy.getClass());
		assertEquals("2", copy.getAttributeString(ATTR_LINETHICKNESS));
		Token cx = (Token) copy.getChild(0);
		assertNotSame(x, cx);
		assertSame(copy, cx.getParent());
		// Changing the copy's text and clearing its attribute with null must leave the original
		// untouched. The final check shows that the two printed forms differ only in those two
		// edits.
		cx.setText("y");
		copy.setAttribute(ATTR_LINETHICKNESS, null);
		assertEquals("x", x.getText());
		assertEquals("2", f.getAttributeString(ATTR_LINETHICKNESS));
		assertEquals(print(f, false, "").replace('x', 'y').replace(" linethickness='2'", ""), print(copy, false, ""));
	}

	@Test
	public void normalizeDropsRedundantRows() {
		MRow inner = new MRow(row);
		row.addChild(inner);
		tok(inner, new MI(inner), "a");
		tok(inner, new MI(inner), "b");
		MFrac f = new MFrac(row);
		row.addChild(f);
		MRow one = new MRow(f);
		f.addChild(one);
		Box x = tok(one, new MI(one), "x");
		tok(f, new MN(f), "2");
		// The inner mrow's two tokens are spliced into the row in its place, giving a, b, f. The
		// fraction's one-child mrow is replaced by x itself, whose parent becomes f. The root
		// keeps its single row.
		Box.normalize(root);
		assertSame(row, root.getChild(0));
		assertEquals(3, row.getNumChildren());
		assertEquals("a", ((Token) row.getChild(0)).getText());
		assertSame(f, row.getChild(2));
		assertEquals(2, f.box_id);
		assertSame(x, f.getChild(0));
		assertSame(f, x.getParent());
	}

	@Test
	public void paintUsesColourAndBackgroundAttributes() {
		MStyle st = new MStyle(row);
		row.addChild(st);
		st.setAttribute(ATTR_COLOR, "red");
		st.setAttribute(ATTR_BACKGROUND, "#00f");
		tok(st, new MN(st), "8");
		// Grey is pushed as a background for the whole tree. The mstyle's "#00f" covers it under
		// the style.
		root.attribute_stack[ATTR_BACKGROUND].push("#C0C0C0");
		root.layout();
		BufferedImage im = new BufferedImage(root.getWidth(), root.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics g = im.getGraphics();
		g.setColor(Color.black);
		root.paint(g, 0, 0);
		boolean red = false, black = false;
		// Every pixel is scanned for pure red (the "red" colour) and pure black (the colour set
		// before paint).
		for (int x = 0; x < im.getWidth(); x++)
			for (int y = 0; y < im.getHeight(); y++) {
				int p = im.getRGB(x, y) & 0xffffff;
				red |= p == 0xff0000;
				black |= p == 0;
			}
		assertTrue(red);
		assertFalse(black); // the background (#00f read as 0000f0) covers the whole box
		assertEquals(0x0000f0, im.getRGB(0, 0) & 0xffffff);
		// absx and absy are absolute coordinates. A point one pixel inside the token's corner must
		// hit the token, not its mstyle or row.
		assertSame(st.getChild(0), root.boxAt(st.getChild(0).absx + 1, st.getChild(0).absy + 1));
	}
}
