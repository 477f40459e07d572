/*
 * Typing into an EEquation: letters become mi, digits mn (a run of digits one mn), other
 * characters mo; arrows move, backspace/delete remove, Insert toggles insert/overwrite.
 */
package dormevel.editor;

import java.awt.Event;

import dormevel.schema.*;

public class DormeVelInputHandler implements InputHandler {
	EditController ctl;
	EEquation eq;
	MN number; // the mn that further digits join

	public DormeVelInputHandler(EditController c, EEquation e) {
		ctl = c;
		eq = e;
		eq.controller = c;
	}

	public void state_change() {
		number = null;
	}

	static boolean kids(Box b) {
		return b.getNumChildren() > 0 && !(b instanceof Template);
	}

	// rows step over a leaf per key; slots of fixed structures are entered
	static boolean row(Box p) {
		return p instanceof MRow || p.getClass() == Box.class || p instanceof MStyle || p instanceof MTd || p.getClass() == MSqrt.class;
	}

	// an element of fixed parts (fraction, root, scripts): not a row, nor a table or table row,
	// whose rows and cells the cursor stops on for Table row and Table element
	static boolean fixed(Box p) {
		return !row(p) && !(p instanceof MTable || p instanceof MTr);
	}

	// one arrow step: into a box (down to a leaf or template), over a leaf, or out to the parent;
	// it goes on past an mrow's edge and past the rows of a fixed structure, to a slot, a table's
	// row or cell, or out
	static void step(Cursor c, boolean forward) {
		Box b = c.getBox(), p = b.getParent();
		if (c.atEnd != forward) {
			if (kids(b)) {
				c.setBox(b.getChild(forward ? 0 : b.getNumChildren() - 1));
				c.setAtEnd(!forward);
			} else
				c.setAtEnd(forward);
		} else if (p != null && p.getChild(b.box_id + (forward ? 1 : -1)) != null) {
			Box n = p.getChild(b.box_id + (forward ? 1 : -1));
			c.setBox(n);
			c.setAtEnd(row(p) ? forward : !forward);
			if (kids(n)) {
				c.setBox(n.getChild(forward ? 0 : n.getNumChildren() - 1));
				c.setAtEnd(!forward);
			}
		} else if (Cursor.inner(p)) {
			c.setBox(p);
			if (p instanceof MRow)
				step(c, forward);
		}
		if (c.atEnd != forward)
			c.tunnel();
		p = c.getParent();
		if (Cursor.inner(p) && fixed(p) && !(c.getBox() instanceof Template || c.getBox() instanceof Token))
			step(c, forward);
	}

	public boolean handleEvent(Event e) {
		Cursor c = eq.getECursor();
		Box b = c.getBox();
		int k = e.key;
		MN n = number;
		number = null;
		if (e.id == Event.KEY_ACTION && (k == Event.LEFT || k == Event.RIGHT))
			step(c, k == Event.RIGHT);
		else if (e.id == Event.KEY_ACTION && k == Event.INSERT)
			eq.setTextMode(eq.getTextMode() == 1 ? 0 : 1);
		else if (k == Event.BACK_SPACE || k == Event.DELETE) {
			eq.storeUndoInfo();
			if (k == Event.BACK_SPACE && !c.atEnd && !(b instanceof Template) && b.box_id > 0) {
				c.setBox(b.getParent().getChild(b.box_id - 1));
				c.setAtEnd(true);
			}
			if (k == Event.DELETE || c.atEnd || b instanceof Template)
				c.delete();
		} else if (e.id == Event.KEY_PRESS && k > ' ' && k != Event.DELETE) {
			eq.storeUndoInfo();
			char ch = (char) k;
			if (Character.isDigit(ch) && n != null && b == n && c.atEnd) {
				n.setText(n.getText() + ch);
				number = n;
				eq.setTainted(true);
			} else {
				Token t = Character.isLetter(ch) ? new MI(c.getParent()) : Character.isDigit(ch) ? new MN(c.getParent()) : new MO(c.getParent());
				t.setText("" + ch);
				eq.InsertBox(t);
				// overwrite mode replaces the token that followed the cursor
				if (eq.getTextMode() != 1 && !(b instanceof Template) && t.getParent().getChild(t.box_id + 1) instanceof Token)
					t.getParent().removeChildAt(t.box_id + 1);
				if (t instanceof MN)
					number = (MN) t;
			}
		} else
			return false;
		ctl.re_paint_eq();
		return true;
	}
}
