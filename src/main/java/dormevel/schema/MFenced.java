/*
 * <mfenced>: its children between open and close fences (default "(" and ")"), separated by
 * the separators (default ","); the fences stretch to the contents.
 */
package dormevel.schema;

import java.awt.Graphics;
import java.util.Vector;

public class MFenced extends Box {
	Vector items = new Vector(); // fences, separators and children in row order

	public MFenced(Box parent) {
		super(parent);
	}

	public void layout() {
		push();
		String o = get(ATTR_OPEN), c = get(ATTR_CLOSE), s = get(ATTR_SEPARATORS), seps = "";
		if (s == null) s = ",";
		for (int i = 0; i < s.length(); i++)
			if (!Character.isWhitespace(s.charAt(i)))
				seps += s.charAt(i);
		items = new Vector();
		items.addElement(fence(o == null ? "(" : o));
		for (int i = 0; i < children.size(); i++) {
			if (i > 0 && seps.length() > 0)
				items.addElement(fence("" + seps.charAt(Math.min(i - 1, seps.length() - 1))));
			items.addElement(getChild(i));
		}
		items.addElement(fence(c == null ? ")" : c));
		layoutRow(items);
		pop();
	}

	MO fence(String s) {
		MO m = new MO(this);
		m.setText(s);
		return m;
	}

	protected void draw(Graphics g) {
		for (int i = 0; i < items.size(); i++)
			if (!children.contains(items.elementAt(i)))
				((Box) items.elementAt(i)).paint(g, absx, absy);
	}
}
