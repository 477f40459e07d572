/*
 * The editable equation: a box tree with a cursor, empty template slots, a one-step undo and
 * a tainted flag; painted double-buffered with the caret; mouse clicks place the cursor and
 * drags select boxes of one row. Keys are left to the frame, which hands them to the InputHandler.
 */
package dormevel.editor;

import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Hashtable;
import java.util.Vector;

import dormevel.app.Equation;
import dormevel.app.Handler;
import dormevel.constants.AttributeConstants;
import dormevel.schema.Box;
import dormevel.schema.MRow;

public class EEquation extends Equation {
	public int leftMargin;
	/**
	 * atTop is kept by Cursor.setBox: it is true while the cursor box is the root, which has no
	 * parent.
	 */
	public boolean fixed_size, atTop;
	// least number of children per element class
	public static Hashtable minChildren = new Hashtable();
	static {
		// names and counts pair by position, so MFrac needs 2 children and MSubsup 3.
		// Cursor.delete looks up the parent's class here and puts back a template when the child
		// count drops below this minimum.
		String[] names = { "Box", "MRow", "MFrac", "MSqrt", "MRoot", "MSub", "MSup", "MSubsup", "MUnder", "MOver",
			"MUnderover", "MStyle", "MTable", "MTr", "MTd", "MFenced", "MMultiscripts",
			"MI", "MN", "MO", "MText", "MS", "MSpace" };
		int[] counts = { 0, 0, 2, 1, 2, 2, 2, 3, 2, 2, 3, 1, 1, 1, 1, 0, 1, 0, 0, 0, 0, 0, 0 };
		for (int i = 0; i < names.length; i++)
			minChildren.put("dormevel.schema." + names[i], new Integer(counts[i]));
		minChildren.put("dormevel.editor.Template", new Integer(0));
	}
	EditController controller;
	InputHandler ih;
	boolean allowCut, tainted;
	/**
	 * The value 1 means insert mode. The key handler toggles between 1 and 0, and any other value
	 * makes a typed token overwrite the token after it.
	 */
	int textMode = 1;
	Cursor cursor;
	/**
	 * Every Template in the tree is held here. InsertBox, recursiveRmTemplate and undo's collect
	 * keep it in step with the tree.
	 */
	Vector templates = new Vector();
	Template current;
	Box undoRoot;
	/**
	 * undoPath holds the box_id chain from the root down to the cursor box, so the cursor can be
	 * placed again in a copied tree.
	 */
	Vector undoPath;
	boolean undoAtEnd;
	Image offscreen;
	Box dragFrom;

	public EEquation(Handler h) {
		handler = h;
		root = new Box(this);
	}

	public void setAllowCut(boolean b) { allowCut = b; }
	public void initBG() { root.attribute_stack[AttributeConstants.ATTR_BACKGROUND].push("#fff5c5"); }
	public void setInputHandler(InputHandler h) { ih = h; }
	public boolean isTainted() { return tainted; }
	public void setTainted(boolean b) { tainted = b; }
	public int getTextMode() { return textMode; }
	public void setTextMode(int m) { textMode = m; }
	public Cursor getECursor() { return cursor; }

	public void setCursor(Cursor c) {
		cursor = c;
		c.setEEquation(this);
	}

	// b goes in at the cursor (into an empty row, in place of a template, or beside the box)
	public void InsertBox(Box b) {
		Box c = cursor.getBox(), p = c.getParent();
		// p is null only when the cursor is on the root. An empty MRow or plain Box (exact
		// classes, not subclasses) takes b as its first child.
		if (p == null || c.getNumChildren() == 0 && (c.getClass() == MRow.class || c.getClass() == Box.class))
			c.addChild(b);
		else if (c instanceof Template) {
			int i = c.box_id;
			// The template is replaced at the same index and dropped from templates, so
			// gotoCurrentTemplate will not jump back to it.
			p.removeChildAt(i);
			templates.removeElement(c);
			p.insertChildAt(b, i);
		} else if (DormeVelInputHandler.fixed(p)) {	// a bare part of a fixed element becomes a row
			int i = c.box_id;
			p.removeChildAt(i);
			Box r = new MRow(p);
			p.insertChildAt(r, i);
			r.addChild(c);
			r.insertChildAt(b, cursor.atEnd ? 1 : 0);
		} else
			p.insertChildAt(b, c.box_id + (cursor.atEnd ? 1 : 0));
		// The cursor ends after b, so the next typed character follows it.
		cursor.setBox(b);
		cursor.setAtEnd(true);
		tainted = true;
	}

	public void storeUndoInfo() {
		// The whole tree is copied before each edit. There is only one level of undo, and each
		// call replaces the previous copy.
		undoRoot = root.getCopy();
		undoPath = new Vector();
		// Walking up from the cursor and inserting at 0 leaves the path in order from the root
		// down.
		for (Box b = cursor.getBox(); b.getParent() != null; b = b.getParent())
			undoPath.insertElementAt(new Integer(b.box_id), 0);
		undoAtEnd = cursor.atEnd;
		if (controller != null)
			controller.enableUndoMenu();
	}

	public void undo() {
		if (undoRoot == null)
			return;
		// Undo restores from a further copy, so undoRoot stays unchanged and a second undo gives
		// the same state again.
		root = undoRoot.getCopy();
		Box b = root;
		// The descent stops at the deepest index that still exists, so a path that no longer fits
		// still lands on a box.
		for (int i = 0; i < undoPath.size() && b.getChild(((Integer) undoPath.elementAt(i)).intValue()) != null; i++)
			b = b.getChild(((Integer) undoPath.elementAt(i)).intValue());
		cursor.setBox(b);
		cursor.setAtEnd(undoAtEnd);
		// The old Template objects belong to the discarded tree, so the list is rebuilt from the
		// restored copy and current is cleared.
		templates.removeAllElements();
		current = null;
		collect(root);
		tainted = true;
	}

	void collect(Box b) {
		if (b instanceof Template)
			addTemplate((Template) b);
		for (int i = 0; i < b.getNumChildren(); i++)
			collect(b.getChild(i));
	}

	public void addTemplate(Template t) { templates.addElement(t); }
	public void setCurrentTemplate(Template t) { current = t; }

	public void gotoCurrentTemplate() {
		// The contains check skips a template that has since been filled or deleted.
		if (current != null && templates.contains(current)) {
			cursor.setBox(current);
			cursor.setAtEnd(false);
		}
	}

	public void recursiveRmTemplate(Box b) {
		templates.removeElement(b);
		for (int i = 0; i < b.getNumChildren(); i++)
			recursiveRmTemplate(b.getChild(i));
	}

	// lays the tree out and draws it into the offscreen picture
	public void redraw() {
		root.layout();
		int w = getSize().width, h = getSize().height;
		// The image is recreated only when the component size changes. A component of size 0 gets
		// no image and is not drawn here.
		if (w > 0 && h > 0 && (offscreen == null || offscreen.getWidth(null) != w || offscreen.getHeight(null) != h))
			offscreen = createImage(w, h);
		if (offscreen != null) {
			Graphics g = offscreen.getGraphics();
			draw(g, w, h);
			g.dispose();
		}
	}

	void draw(Graphics g, int w, int h) {
		// The background comes from the top of the root's background stack, which initBG fills. If
		// parseColor gives null, the component's own background is used.
		Color bg = Box.parseColor((String) root.attribute_stack[AttributeConstants.ATTR_BACKGROUND].peek());
		g.setColor(bg != null ? bg : getBackground());
		g.fillRect(0, 0, w, h);
		root.setLeft(leftMargin);
		root.offsetx = 0;
		// The tree is centred vertically but kept at least 2 px from the top. For example, h 100
		// and height 40 give an offset of 30.
		root.offsety = Math.max(2, (h - root.getHeight()) / 2);
		g.setColor(Color.black);
		root.paint(g, 0, 0);
		if (cursor != null) {
			Box c = cursor.getBox();
			// The caret is 2 px wide, at the box's left edge or at its right edge when atEnd. It
			// is at least 4 px tall, so it still shows on an empty box.
			int x = c.absx + (cursor.atEnd ? c.getWidth() : 0);
			g.setColor(Color.red);
			g.fillRect(x - 1, c.absy, 2, Math.max(c.getHeight(), 4));
		}
	}

	public void paint(Graphics g) {
		// If redraw could not make an image yet, the tree is drawn straight onto g.
		if (offscreen == null)
			redraw();
		if (offscreen != null)
			g.drawImage(offscreen, 0, 0, this);
		else
			draw(g, getSize().width, getSize().height);
	}

	/**
	 * update normally clears the area first; going straight to paint avoids the flicker of that
	 * clear.
	 */
	public void update(Graphics g) {
		paint(g);
	}

	public boolean mouseDown(Event e, int x, int y) {
		// Focus is requested so that later key events reach this component. Any earlier drag
		// selection is cleared.
		requestFocus();
		unselect(root);
		Box b = root.boxAt(x, y);
		dragFrom = b;
		if (b != null && b != root) {
			cursor.setBox(b);
			// The cursor goes after the box only for a leaf clicked on its right half. For
			// example, with absx 10 and width 20, x 25 is past the midpoint 20.
			cursor.setAtEnd(x > b.absx + b.getWidth() / 2 && b.getNumChildren() == 0);
		}
		redraw();
		repaint();
		// Returning false lets the event go on to the container's handling.
		return false;
	}

	// marks the boxes of one row between the press and the pointer
	public boolean mouseDrag(Event e, int x, int y) {
		Box b = root.boxAt(x, y);
		if (!allowCut || dragFrom == null || b == null)
			return false;
		unselect(root);
		Vector up = new Vector();
		// up holds the chain from the pressed box to the root. Walking up from the pointer's box
		// to the first box in that chain finds their common ancestor q, and pb is q's child on the
		// pointer side.
		for (Box a = dragFrom; a != null; a = a.getParent())
			up.addElement(a);
		Box q = b, pb = null;
		while (q != null && !up.contains(q)) {
			pb = q;
			q = q.getParent();
		}
		int k = up.indexOf(q);
		// If the only common ancestor is the root, nothing is selected, although the earlier
		// selection has already been cleared.
		if (q == null || q.getParent() == null)
			return false;
		if (pb == null || k == 0)
			q.selected = true;
		else {
			// Example: the press is on child 1 of a row and the pointer is on child 3. Then i is 1
			// and j is 3, so children 1 to 3 are marked. Dragging backwards gives the same range.
			int i = ((Box) up.elementAt(k - 1)).box_id, j = pb.box_id;
			for (int n = Math.min(i, j); n <= Math.max(i, j); n++)
				q.getChild(n).selected = true;
		}
		redraw();
		repaint();
		return false;
	}

	static void unselect(Box b) {
		b.selected = false;
		for (int i = 0; i < b.getNumChildren(); i++)
			unselect(b.getChild(i));
	}
}
