/*
 * The editor's insertion point: a box of the tree and whether the point is after it (atEnd)
 * or before it. Moves stay within the equation's top row.
 */
package dormevel.editor;

import dormevel.schema.Box;

public class Cursor {
	Box box;
	boolean atEnd, addTemplate = true;
	EEquation eq;

	public Cursor(Box b) { box = b; }

	public void setEEquation(EEquation e) {
		eq = e;
		setBox(box);
	}

	public Box getParent() { return box.getParent(); }
	public Box getBox() { return box; }
	public void setAtEnd(boolean b) { atEnd = b; }
	public void setAddTemplate(boolean b) { addTemplate = b; }

	public void setBox(Box b) {
		box = b;
		if (eq != null)
			eq.atTop = b.getParent() == null;
	}

	// true when p is a box inside the top row (so the cursor may climb to it)
	static boolean inner(Box p) {
		return p != null && p.getParent() != null && p.getParent().getParent() != null;
	}

	// down to the first (at end: last) leaf or template
	public void tunnel() {
		while (box.getNumChildren() > 0 && !(box instanceof Template))
			setBox(box.getChild(atEnd ? box.getNumChildren() - 1 : 0));
	}

	public void moveLeft() {
		Box p = getParent();
		if (atEnd)
			atEnd = false;
		else if (p != null && box.box_id > 0)
			setBox(p.getChild(box.box_id - 1));
		else if (inner(p))
			setBox(p);
	}

	public void moveRight() {
		Box p = getParent();
		if (!atEnd) {
			if (p != null && box.box_id < p.getNumChildren() - 1)
				setBox(p.getChild(box.box_id + 1));
			else
				atEnd = true;
		} else if (inner(p))
			setBox(p);
	}

	// removes the cursor box; an emptied slot or underfilled parent gets a template back
	public void delete() {
		Box p = getParent();
		if (p == null || p.getParent() == null)
			return;
		int i = box.box_id;
		p.removeChildAt(i);
		eq.recursiveRmTemplate(box);
		eq.setTainted(true);
		Integer m = (Integer) EEquation.minChildren.get(p.getClass().getName());
		int n = p.getNumChildren();
		if (n < (m == null ? 0 : m.intValue()) || addTemplate && n == 0 && inner(p)) {
			Template t = new Template(p);
			p.insertChildAt(t, i);
			eq.addTemplate(t);
			setBox(t);
			atEnd = false;
		} else if (n == 0) {
			setBox(p);
			atEnd = false;
		} else if (i > 0) {
			setBox(p.getChild(i - 1));
			atEnd = true;
		} else {
			setBox(p.getChild(0));
			atEnd = false;
		}
	}
}
