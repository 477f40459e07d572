/*
 * An empty slot of the equation, drawn as an outlined box of the current text size, and the
 * factories that build the editor's insertable structures with template slots.
 */
package dormevel.editor;

import java.awt.Color;
import java.awt.Graphics;

import dormevel.schema.*;

public class Template extends Box {
	public Template(Box parent) {
		super(parent);
	}

	public void layout() {
		// The box takes its size from the current point size using integer division. At 12 pt, for
		// example, the width is 8, the ascent 9 and the descent 3.
		int ps = pointSize();
		width = ps * 2 / 3;
		ascent = ps * 3 / 4;
		descent = ps / 4;
	}

	public void paint(Graphics g, int x, int y) {
		// absx and absy record where the box was drawn, and EEquation.draw places the caret from
		// them.
		absx = x + left + offsetx;
		absy = y + top + offsety;
		Color old = g.getColor();
		// A selected slot is outlined in dark blue, otherwise in gray. The old colour is restored
		// so the next box paints in it.
		g.setColor(selected ? new Color(0, 0, 128) : Color.gray);
		// Insetting by 1 px and subtracting 3 keeps the outline inside the box's own area.
		g.drawRect(absx + 1, absy + 1, width - 3, getHeight() - 3);
		g.setColor(old);
	}

	// b with the given children; a null child becomes a new slot (an mrow holding a template)
	private static Box make(Box b, EEquation eq, Box[] children) {
		// Children are added in array order. A null becomes an MRow holding a Template that is
		// registered with eq, so each empty slot is a row the user can add to.
		for (int i = 0; i < children.length; i++) {
			Box c = children[i];
			if (c == null) {
				c = new MRow(b);
				Template t = new Template(c);
				c.addChild(t);
				eq.addTemplate(t);
			}
			b.addChild(c);
		}
		return b;
	}

	private static Box tok(Token t, String s) {
		t.setText(s);
		return t;
	}

	/**
	 * The operator is built with no parent, and make adds it to its element.
	 */
	private static Box op(String s) { return tok(new MO(null), s); }

	// big operator with limit slots; display style keeps the limits above and below
	private static Box limits(String s, EEquation eq, boolean disp) {
		// The children are the operator as base, then one slot below and one above.
		Box u = make(new MUnderover(null), eq, new Box[] { op(s), null, null });
		// Only the display variants set displaystyle to true; the others keep the element's
		// default.
		if (disp)
			u.setAttribute(ATTR_DISPLAYSTYLE, "true");
		return u;
	}

	/**
	 * new Box[n] holds only nulls, so each factory here makes n template slots; makeMFrac, for
	 * example, gives a numerator slot and a denominator slot.
	 */
	public static Box makeMFrac(Box p, EEquation eq) { return make(new MFrac(p), eq, new Box[2]); }
	public static Box makeMSqrt(Box p, EEquation eq) { return make(new MSqrt(p), eq, new Box[1]); }
	public static Box makeMRoot(Box p, EEquation eq) { return make(new MRoot(p), eq, new Box[2]); }
	public static Box makeMSub(Box p, EEquation eq) { return make(new MSub(p), eq, new Box[2]); }
	public static Box makeMSup(Box p, EEquation eq) { return make(new MSup(p), eq, new Box[2]); }
	public static Box makeMSubsup(Box p, EEquation eq) { return make(new MSubsup(p), eq, new Box[3]); }
	public static Box makeMUnder(Box p, EEquation eq) { return make(new MUnder(p), eq, new Box[2]); }
	public static Box makeMOver(Box p, EEquation eq) { return make(new MOver(p), eq, new Box[2]); }
	public static Box makeMUnderover(Box p, EEquation eq) { return make(new MUnderover(p), eq, new Box[3]); }
	public static Box makeMStyle(Box p, EEquation eq) { return make(new MStyle(p), eq, new Box[1]); }
	public static Box makeMTd(Box p, EEquation eq) { return make(new MTd(p), eq, new Box[1]); }
	/**
	 * The cells are ready-made MTd elements, each holding a slot row. A table of two such rows
	 * therefore registers four templates.
	 */
	public static Box makeMTr(Box p, EEquation eq) { return make(new MTr(p), eq, new Box[] { makeMTd(null, eq), makeMTd(null, eq) }); }
	public static Box makeMTable(Box p, EEquation eq) { return make(new MTable(p), eq, new Box[] { makeMTr(null, eq), makeMTr(null, eq) }); }

	public static Box makeMRow(Box p, EEquation eq) {
		// Here the template sits directly in the row, not in a nested row. It is registered by
		// hand because make registers only the slots it creates for nulls.
		Template t = new Template(p);
		eq.addTemplate(t);
		return make(new MRow(p), eq, new Box[] { t });
	}

	/**
	 * Each short form is a row of the operator followed by one slot for its operand.
	 */
	public static Box makeShortSum(Box p, EEquation eq) { return make(new MRow(p), eq, new Box[] { op("\u2211"), null }); }
	public static Box makeShortProduct(Box p, EEquation eq) { return make(new MRow(p), eq, new Box[] { op("\u220F"), null }); }
	public static Box makeShortIntegral(Box p, EEquation eq) { return make(new MRow(p), eq, new Box[] { op("\u222B"), null }); }
	public static Box makeShortDisplaySum(Box p, EEquation eq) { return make(new MRow(p), eq, new Box[] { limits("\u2211", eq, true), null }); }
	public static Box makeShortDisplayProduct(Box p, EEquation eq) { return make(new MRow(p), eq, new Box[] { limits("\u220F", eq, true), null }); }
	public static Box makeSummation(Box p, EEquation eq) { return make(new MRow(p), eq, new Box[] { limits("\u2211", eq, false), null }); }
	public static Box makeProduct(Box p, EEquation eq) { return make(new MRow(p), eq, new Box[] { limits("\u220F", eq, false), null }); }
	/**
	 * One slot sits between an opening and a closing operator.
	 */
	public static Box makeParen(Box p, EEquation eq) { return make(new MRow(p), eq, new Box[] { op("("), null, op(")") }); }

	public static Box makeIndefiniteIntegral(Box p, EEquation eq) {
		// The children are the integral operator, a slot for the integrand, the letter d and a
		// slot for the variable.
		return make(new MRow(p), eq, new Box[] { op("\u222B"), null, tok(new MI(null), "d"), null });
	}

	public static Box makeDefiniteIntegral(Box p, EEquation eq) {
		// The operator is the base of an MSubsup with two limit slots. With the integrand and
		// variable slots, that makes four templates in all.
		return make(new MRow(p), eq, new Box[] { make(new MSubsup(null), eq, new Box[] { op("\u222B"), null, null }), null, tok(new MI(null), "d"), null });
	}
}
