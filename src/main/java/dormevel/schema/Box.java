/*
 * Node of the MathML box tree. A plain Box is the <math> root (or a scratch container) and lays
 * its children out as a row; the subclasses are the MathML elements. Attribute values inherit
 * through attribute_stack, shared by the whole tree: each box pushes its own values while it is
 * laid out or painted and pops them afterwards.
 */
package dormevel.schema;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import dormevel.app.Equation;
import dormevel.constants.AttributeConstants;
import dormevel.constants.ColorDictionary;
import dormevel.fonts.FontBroker;
import dormevel.util.OutputHandler;

/**
 * Each box keeps its own attribute values in attrs. Layout and paint walk the tree recursively,
 * and each box calls push before its children and pop after, so get falls back to the nearest
 * ancestor that set an inherited attribute. Layout computes width, ascent and descent bottom-up
 * and places each child by left and top relative to its parent; paint turns these into absolute
 * absx and absy, which boxAt reads, so both depend on a prior layout. The class also handles
 * cutting and copying a selection, removing redundant mrows and printing MathML.
 */
public class Box implements AttributeConstants {
	/**
	 * One slot per name in ATTRIBUTE_NAMES; attrs and attribute_stack use the same indices.
	 */
	static final int NATTR = ATTRIBUTE_NAMES.length;
	// attributes any box hands down to its descendants (mstyle hands down all)
	static final String INHERITED = ",0,1,2,3,4,17,20,21,22,23,43,";
	/**
	 * In order of size: index i is (i + 1)/18 em, so thinmathspace is 3/18 em.
	 */
	static final String[] SPACES = { "veryverythinmathspace", "verythinmathspace", "thinmathspace",
		"mediummathspace", "thickmathspace", "verythickmathspace", "veryverythickmathspace" };
	/**
	 * Axis heights by point size, shared by all boxes.
	 */
	static Hashtable axes = new Hashtable();

	/**
	 * Each child's box_id is its index here; renumber restores this after every insert or removal
	 * made by this class.
	 */
	public Vector children = new Vector();
	public int box_id;
	protected Box parent;
	protected Equation eq;
	/**
	 * Shared by all boxes of a tree: Box(Box) and lay hand a child the parent's array.
	 */
	public Stack[] attribute_stack;
	protected String[] attrs = new String[NATTR];
	/**
	 * Sizes from the last layout, in pixels; ascent lies above the baseline, descent below.
	 */
	protected int width, ascent, descent;
	/**
	 * Position within the parent, set by the parent's layout.
	 */
	protected int left, top;
	/**
	 * Added to left and top when paint computes the absolute position.
	 */
	public int offsetx, offsety;
	public int absx, absy;
	public boolean selected;

	/**
	 * A root gets fresh stacks, seeded with script level 0 and no display style, so those lookups
	 * always find a value.
	 */
	public Box(Equation eq) {
		this.eq = eq;
		attribute_stack = new Stack[NATTR];
		for (int i = 0; i < NATTR; i++)
			attribute_stack[i] = new Stack();
		attribute_stack[ATTR_SCRIPTLEVEL].push("0");
		attribute_stack[ATTR_DISPLAYSTYLE].push("false");
	}

	public Box(Box parent) {
		// A child builds its own stacks first, then takes the parent's when there is one.
		this((Equation) null);
		this.parent = parent;
		if (parent != null)
			attribute_stack = parent.attribute_stack;
	}

	// ---------------- tree

	public Box getParent() { return parent; }
	public void setParent(Box p) { parent = p; }
	public int getNumChildren() { return children.size(); }

	public Box getChild(int i) {
		// Out-of-range indices give null rather than throwing.
		return (i >= 0 && i < children.size()) ? (Box) children.elementAt(i) : null;
	}

	public void addChild(Box b) {
		insertChildAt(b, children.size());
	}

	public void insertChildAt(Box b, int i) {
		// Only this box's list changes; another box that still lists the child keeps it.
		b.parent = this;
		children.insertElementAt(b, i);
		renumber();
	}

	public void removeChildAt(int i) {
		children.removeElementAt(i);
		renumber();
	}

	void renumber() {
		for (int i = 0; i < children.size(); i++)
			getChild(i).box_id = i;
	}

	public Equation getEquation() {
		// Only the root holds the Equation; Box(Box) passes null.
		Box b = this;
		while (b.parent != null)
			b = b.parent;
		return b.eq;
	}

	// ---------------- attributes

	public void setAttribute(int i, String v) {
		// an empty value means unset, except where MathML gives "" a meaning
		if (v != null && v.length() == 0 && i != ATTR_OPEN && i != ATTR_CLOSE && i != ATTR_SEPARATORS)
			v = null;
		attrs[i] = v;
	}

	/**
	 * Own value, or a default for a few attributes; inherited values come through get, not here.
	 */
	public String getAttributeString(int i) {
		if (attrs[i] != null)
			return attrs[i];
		switch (i) {
		case ATTR_FONTSIZE: return "X";
		case ATTR_FONTWEIGHT: case ATTR_FONTSTYLE: return "normal";
		case ATTR_FORM: return "infix";
		case ATTR_ALIGN: return "axis";
		case ATTR_FRAME: return "none";
		}
		return null;
	}

	public static int attributeIndex(String name) {
		// The math-prefixed names share slots with color, background and fontsize; unknown names
		// give -1.
		if (name.equals("mathcolor")) name = "color";
		else if (name.equals("mathbackground")) name = "background";
		else if (name.equals("mathsize")) name = "fontsize";
		for (int i = 0; i < NATTR; i++)
			if (ATTRIBUTE_NAMES[i].equals(name))
				return i;
		return -1;
	}

	// own value, else the inherited one
	protected String get(int i) {
		return attrs[i] != null ? attrs[i] : top(i);
	}

	String top(int i) {
		Stack s = attribute_stack[i];
		// An empty stack means no ancestor set the value, giving null.
		return s.empty() ? null : (String) s.peek();
	}

	boolean passes(int i) {
		return INHERITED.indexOf("," + i + ",") >= 0;
	}

	boolean pushes(int i) {
		// Only a box that sets an attribute from INHERITED pushes it, and pop tests the same
		// condition, so pushes and pops pair up while attrs is unchanged in between.
		return attrs[i] != null && passes(i);
	}

	// scriptlevel goes first (resolved), fontsize is stored as "pixels level"
	void push() {
		// Script level goes first because the font size entry records the level it was set at. A
		// leading sign makes it relative: "+1" at level 1 gives 2; a bad number keeps the
		// inherited level.
		if (pushes(ATTR_SCRIPTLEVEL)) {
			String v = attrs[ATTR_SCRIPTLEVEL];
			int l = scriptLevel();
			try {
				l = (v.startsWith("+") || v.startsWith("-")) ? l + Integer.parseInt(v) : Integer.parseInt(v);
			} catch (NumberFormatException e) {}
			attribute_stack[ATTR_SCRIPTLEVEL].push("" + l);
		}
		// Font size is stored as pixels and level: "150%" at level 0 with the 12-point default
		// gives "18 0".
		for (int i = 0; i < NATTR; i++)
			if (i != ATTR_SCRIPTLEVEL && pushes(i))
				attribute_stack[i].push(i == ATTR_FONTSIZE
					? length(attrs[i], pointSize(), pointSize()) + " " + scriptLevel() : attrs[i]);
	}

	void pop() {
		for (int i = 0; i < NATTR; i++)
			if (pushes(i))
				attribute_stack[i].pop();
	}

	/**
	 * Falls back to 0 when the stack is empty or holds no number.
	 */
	int scriptLevel() {
		try {
			return Integer.parseInt(top(ATTR_SCRIPTLEVEL));
		} catch (Exception e) {
			return 0;
		}
	}

	boolean displayStyle() {
		return "true".equals(top(ATTR_DISPLAYSTYLE));
	}

	int std(int level) {
		Equation e = getEquation();
		if (e != null)
			return e.standardPointsize(level);
		// Without an Equation the sizes are 12, 9 and 7 for levels 0, 1, and 2 or more.
		return level <= 0 ? 12 : (level == 1 ? 9 : 7);
	}

	// text point size at the current script level and font size
	protected int pointSize() {
		int l = scriptLevel(), ps = std(l);
		String f = top(ATTR_FONTSIZE);
		if (f != null) {
			int sp = f.indexOf(' ');
			// A size set at one level scales by the ratio of standard sizes: "18 0" read at level
			// 1 gives 18 * 9 / 12 = 13 with integer division.
			ps = Integer.parseInt(f.substring(0, sp)) * ps / Math.max(1, std(Integer.parseInt(f.substring(sp + 1))));
		}
		return Math.max(ps, 1);
	}

	// a MathML length in pixels; pct is the 100% value
	static int length(String v, int ps, int pct) {
		// Null is 0; a named space is ps * (i + 1) / 18, so mediummathspace at 18 pixels gives 4.
		if (v == null)
			return 0;
		v = v.trim();
		for (int i = 0; i < SPACES.length; i++)
			if (v.equals(SPACES[i]))
				return (int) Math.round(ps * (i + 1) / 18.0);
		int k = v.length();
		// Trailing non-digits form the unit: "2.5em" splits into 2.5 and "em".
		while (k > 0 && !Character.isDigit(v.charAt(k - 1)) && v.charAt(k - 1) != '.')
			k--;
		double n;
		try {
			n = Double.valueOf(v.substring(0, k)).doubleValue();
		} catch (NumberFormatException e) {
			// A value with no number, such as "em" alone, gives 0.
			return 0;
		}
		String u = v.substring(k).trim();
		// em is the point size, ex 0.45 of it, % a share of pct, and in, cm, mm and pc assume 72
		// pixels per inch; other units, or none, count as pixels. "2.5em" at 12 gives 30.
		double f = u.equals("em") ? ps : u.equals("ex") ? ps * 0.45 : u.equals("%") ? pct / 100.0
			: u.equals("in") ? 72 : u.equals("cm") ? 28.35 : u.equals("mm") ? 2.835 : u.equals("pc") ? 12 : 1;
		return (int) Math.round(n * f);
	}

	// #rrggbb, #rgb (as r0g0b0, like the image background) or a colour keyword; null otherwise
	public static Color parseColor(String v) {
		if (v == null)
			return null;
		try {
			if (v.length() == 7 && v.startsWith("#"))
				return new Color(Integer.parseInt(v.substring(1), 16));
			if (v.length() == 4 && v.startsWith("#"))
				return new Color(Integer.parseInt("" + v.charAt(1) + "0" + v.charAt(2) + "0" + v.charAt(3) + "0", 16));
			// Keywords are looked up in lower case; bad hex digits fall through to null.
			String h = (String) ColorDictionary.ColorTable.get(v.toLowerCase());
			if (h != null)
				return new Color(Integer.parseInt(h, 16));
		} catch (NumberFormatException e) {}
		return null;
	}

	// height of the math axis (middle of a minus sign) above the baseline
	static int axis(int ps) {
		// Measured once per point size from the ink of a Serif minus sign; r.y is negative above
		// the baseline, so y -6 and height 2 give -(-6 + 1) = 5.
		Integer a = (Integer) axes.get(new Integer(ps));
		if (a == null) {
			Rectangle r = FontBroker.inkBounds(FontBroker.getFont("Serif", Font.PLAIN, ps), "\u2212");
			a = new Integer(-(r.y + r.height / 2));
			axes.put(new Integer(ps), a);
		}
		return a.intValue();
	}

	static FontMetrics metrics(int ps) {
		return FontBroker.getMetrics(FontBroker.getFont("Serif", Font.PLAIN, ps));
	}

	// ---------------- layout

	public int getWidth() { return width; }
	public int getAscent() { return ascent; }
	public int getDescent() { return descent; }
	public int getHeight() { return ascent + descent; }
	public void setLeft(int x) { left = x; }

	public void layout() {
		// The children are laid out as one row between push and pop, so they see this box's
		// inherited values.
		push();
		layoutRow(children);
		pop();
	}

	// true for the elements whose children form one row (an inferred mrow)
	boolean isRow() {
		// An exact class test: only a plain Box counts, not its subclasses.
		return getClass() == Box.class;
	}

	boolean stretchy() {
		return false;
	}

	void lay(Box c) {
		// The child takes this box's stacks before layout, so it reads the right inherited values
		// even if it was built under another box.
		c.attribute_stack = attribute_stack;
		c.layout();
	}

	// lays c out with the script level raised by dl and the given display style
	void enter(Box c, int dl, boolean disp) {
		// Pushed and popped in reverse order so the stacks end as they began; a script of a
		// level-0 base is laid out at level 1.
		attribute_stack[ATTR_SCRIPTLEVEL].push("" + (scriptLevel() + dl));
		attribute_stack[ATTR_DISPLAYSTYLE].push(disp ? "true" : "false");
		lay(c);
		attribute_stack[ATTR_DISPLAYSTYLE].pop();
		attribute_stack[ATTR_SCRIPTLEVEL].pop();
	}

	// lays items out side by side on one baseline; stretchy operators grow to the row's height
	void layoutRow(Vector items) {
		// The first pass lays out each item and takes the row's ascent and descent from the
		// non-stretchy ones.
		int a = 0, d = 0, n = items.size();
		for (int i = 0; i < n; i++) {
			Box c = (Box) items.elementAt(i);
			lay(c);
			if (!c.stretchy()) {
				a = Math.max(a, c.ascent);
				d = Math.max(d, c.descent);
			}
		}
		// An empty row keeps one line of the font's height.
		if (n == 0) {
			FontMetrics fm = metrics(pointSize());
			a = fm.getAscent();
			d = fm.getDescent();
		}
		width = 0;
		for (int i = 0; i < n; i++) {
			Box c = (Box) items.elementAt(i);
			// The second pass stretches operators to that height, lets them raise it, and sums the
			// x positions left to right.
			if (c.stretchy() && a + d > 0)
				((MO) c).stretch(a, d);
			a = Math.max(a, c.ascent);
			d = Math.max(d, c.descent);
			c.left = width;
			width += c.width;
		}
		ascent = a;
		descent = d;
		for (int i = 0; i < n; i++) {
			Box c = (Box) items.elementAt(i);
			// Tops align every baseline at the row's ascent: a child of ascent 8 in a row of
			// ascent 12 sits at top 4.
			c.top = a - c.ascent;
		}
	}

	// base with columns of subscripts and superscripts after it
	void scripts(Box base, Box[] sub, Box[] sup) {
		// sub[i] and sup[i] form column i after the base; without a base the font's metrics stand
		// in.
		int ps = pointSize();
		FontMetrics fm = metrics(ps);
		int ba = fm.getAscent(), bd = fm.getDescent(), bw = 0;
		boolean both = false;
		if (base != null) {
			lay(base);
			ba = base.ascent;
			bd = base.descent;
			bw = base.width;
		}
		for (int i = 0; i < sub.length; i++) {
			if (sub[i] != null) enter(sub[i], 1, false);
			if (sup[i] != null) enter(sup[i], 1, false);
			both |= sub[i] != null && sup[i] != null;
		}
		// u raises superscripts and v lowers subscripts, from the point size plus how far the base
		// reaches beyond the font; at 12 with a base no taller than the font, u is 4 and v is 2.
		int u = ps * 2 / 5 + Math.max(0, ba - fm.getAscent()), v = ps / 5 + Math.max(0, bd - fm.getDescent());
		// A column with both scripts spreads them by a further ps/16 and ps/8, 0 and 1 at 12.
		if (both) {
			u += ps / 16;
			v += ps / 8;
		}
		// Shift attributes can only raise these minimums.
		if (get(ATTR_SUPERSCRIPTSHIFT) != null) u = Math.max(u, length(get(ATTR_SUPERSCRIPTSHIFT), ps, ps));
		if (get(ATTR_SUBSCRIPTSHIFT) != null) v = Math.max(v, length(get(ATTR_SUBSCRIPTSHIFT), ps, ps));
		int a = ba, d = bd;
		for (int i = 0; i < sub.length; i++) {
			if (sup[i] != null) {
				a = Math.max(a, u + sup[i].ascent);
				d = Math.max(d, sup[i].descent - u);
			}
			if (sub[i] != null) {
				a = Math.max(a, sub[i].ascent - v);
				d = Math.max(d, v + sub[i].descent);
			}
		}
		ascent = a;
		descent = d;
		if (base != null) {
			base.left = 0;
			base.top = a - ba;
		}
		// Each column starts one pixel after the previous one and is as wide as its wider script.
		int x = bw + 1;
		for (int i = 0; i < sub.length; i++) {
			int w = 0;
			if (sup[i] != null) {
				sup[i].left = x;
				sup[i].top = a - u - sup[i].ascent;
				w = sup[i].width;
			}
			if (sub[i] != null) {
				sub[i].left = x;
				sub[i].top = a + v - sub[i].ascent;
				w = Math.max(w, sub[i].width);
			}
			x += w + 1;
		}
		// A trailing gap of ps/16 ends the box.
		width = x + ps / 16;
	}

	// base with scripts centred below and above (limits); movable limits outside display style
	void limits(Box base, Box under, Box over) {
		// A large operator outside display style gets side scripts unless movablelimits is
		// "false", so an inline sum has its limits beside it.
		if (base instanceof MO && ((MO) base).isLarge() && !displayStyle() && !"false".equals(base.attrs[ATTR_MOVABLELIMITS])) {
			scripts(base, new Box[] { under }, new Box[] { over });
			return;
		}
		// g is the gap between stacked parts, at least one pixel.
		int ps = pointSize(), g = Math.max(1, ps / 10);
		boolean accu = "true".equals(get(ATTR_ACCENTUNDER)), acco = "true".equals(get(ATTR_ACCENT));
		lay(base);
		int w = base.width;
		// Accents keep the base's script level; other under- and overscripts go one level deeper.
		if (under != null) enter(under, accu ? 0 : 1, false);
		if (over != null) enter(over, acco ? 0 : 1, false);
		// Operators under or over the base stretch to its width.
		if (under instanceof MO) ((MO) under).hstretch(w);
		if (over instanceof MO) {
			((MO) over).hstretch(w);
			if (acco) ((MO) over).tight();
		}
		// an accent sits on the letters, not on the top of the font's ascent
		int slack = acco && base.ascent <= metrics(ps).getAscent() ? Math.max(0, metrics(ps).getAscent() - ps * 3 / 4) : 0;
		if (under != null) w = Math.max(w, under.width);
		if (over != null) w = Math.max(w, over.width);
		int y = 0;
		if (over != null) {
			over.left = (w - over.width) / 2;
			over.top = 0;
			// The base's top is the over part's height plus the gap, less slack; with a font
			// ascent of 14 at 12, slack is 14 - 9 = 5.
			y = over.getHeight() + g - slack;
			// If slack would lift the base above the box's top, the over part is pushed down
			// instead, so no top is negative.
			if (y < 0) {
				over.top = -y;
				y = 0;
			}
		}
		base.left = (w - base.width) / 2;
		base.top = y;
		ascent = y + base.ascent;
		y += base.getHeight();
		if (under != null) {
			under.left = (w - under.width) / 2;
			under.top = y + (accu ? 0 : g);
			y = under.top + under.getHeight();
		}
		descent = y - ascent;
		width = w;
	}

	// ---------------- paint

	public void paint(Graphics g, int x, int y) {
		// The absolute position is the parent's plus the own offset; children use it as their
		// origin.
		absx = x + left + offsetx;
		absy = y + top + offsety;
		// push comes before the colour lookup so an inherited colour applies, and before the
		// children so they inherit.
		push();
		Color old = g.getColor();
		Color c = parseColor(get(ATTR_COLOR));
		if (attrs[ATTR_BACKGROUND] != null || selected) {
			// A selected box is filled dark blue and its content drawn white.
			Color b = selected ? new Color(0, 0, 128) : parseColor(attrs[ATTR_BACKGROUND]);
			if (b != null) {
				g.setColor(b);
				g.fillRect(absx, absy, width, getHeight());
			}
			if (selected)
				c = Color.white;
		}
		g.setColor(c != null ? c : old);
		draw(g);
		for (int i = 0; i < children.size(); i++)
			getChild(i).paint(g, absx, absy);
		// Colour and stacks are restored after the children, so siblings are unaffected.
		g.setColor(old);
		pop();
	}

	// draws what the box adds to its children (text, rules), at absx/absy
	protected void draw(Graphics g) {
	}

	public Box boxAt(int x, int y) {
		// Children are tried last to first, so the deepest and last-painted box under the point
		// wins; positions are those of the last paint.
		for (int i = children.size() - 1; i >= 0; i--) {
			Box b = getChild(i).boxAt(x, y);
			if (b != null)
				return b;
		}
		return (x >= absx && x < absx + width && y >= absy && y < absy + getHeight()) ? this : null;
	}

	// ---------------- selection, copies

	public Box cutSelected() {
		return takeSelected(true);
	}

	public Box copySelected() {
		return takeSelected(false);
	}

	// the selected children of the first box holding any; cut detaches them (each keeps
	// parent and box_id); several are returned in a new MRow
	Box takeSelected(boolean cut) {
		Vector sel = new Vector();
		for (int i = 0; i < children.size(); i++)
			if (getChild(i).selected)
				sel.addElement(getChild(i));
		// With no selected child here the search goes depth-first into the children and stops at
		// the first hit.
		if (sel.size() == 0) {
			for (int i = 0; i < children.size(); i++) {
				Box r = getChild(i).takeSelected(cut);
				if (r != null)
					return r;
			}
			return null;
		}
		for (int i = 0; i < sel.size(); i++) {
			Box s = (Box) sel.elementAt(i);
			// Cutting clears the flag and detaches the box; copying puts a deep copy in sel and
			// leaves the original in place.
			if (cut) {
				s.selected = false;
				children.removeElement(s);
			} else
				sel.setElementAt(s.getCopy(), i);
		}
		renumber();
		Box first = (Box) sel.elementAt(0);
		if (sel.size() == 1)
			return first;
		// With several, addChild re-parents them to the new mrow and numbers them from 0, while
		// the mrow takes the first one's box_id.
		Box r = new MRow(this);
		r.box_id = first.box_id;
		for (int i = 0; i < sel.size(); i++)
			r.addChild((Box) sel.elementAt(i));
		return r;
	}

	public void printSelected(String indent, OutputHandler out) {
		Box b = copySelected();
		if (b != null)
			b.print(indent, out);
	}

	// deep copy of the same class, with attributes; not selected
	public Box getCopy() {
		Box b;
		try {
			// Built through the class's Box constructor, falling back to a plain Box; the copy
			// shares eq, the stacks, box_id and parent, with its own attrs array.
			b = getClass().getConstructor(new Class[] { Box.class }).newInstance(new Object[] { parent });
		} catch (Exception e) {
			b = new Box(parent);
		}
		b.eq = eq;
		b.attribute_stack = attribute_stack;
		b.box_id = box_id;
		b.attrs = attrs.clone();
		// addChild re-parents each child copy to the copy and renumbers.
		for (int i = 0; i < children.size(); i++)
			b.addChild(getChild(i).getCopy());
		return b;
	}

	// drops redundant mrows: nested in a row they are spliced in, elsewhere a single child
	// replaces its mrow (the root keeps its own children, template slots stay)
	public static void normalize(Box b) {
		// Children first, so inner rows are simplified before their parent looks at them.
		for (int i = 0; i < b.children.size(); i++)
			normalize(b.getChild(i));
		if (b.getClass() == Box.class)
			return;
		for (int i = 0; i < b.children.size(); i++) {
			Box c = b.getChild(i);
			// Only plain mrows without attributes go; subclasses of MRow stay.
			if (c.getClass() != MRow.class || c.hasAttributes())
				continue;
			if (b.isRow()) {
				b.children.removeElementAt(i);
				for (int j = 0; j < c.children.size(); j++) {
					c.getChild(j).parent = b;
					b.children.insertElementAt(c.getChild(j), i + j);
				}
				// The index skips the spliced children; an empty mrow gives -1, so the same index
				// is checked again.
				i += c.children.size() - 1;
			} else if (c.children.size() == 1 && !c.getChild(0).unknown()) {
				c.getChild(0).parent = b;
				b.children.setElementAt(c.getChild(0), i);
			}
		}
		// Renumbered once at the end because the loops edit children directly.
		b.renumber();
	}

	boolean hasAttributes() {
		for (int i = 0; i < NATTR; i++)
			if (attrs[i] != null)
				return true;
		return false;
	}

	// ---------------- MathML output

	// a subclass from outside the schema (an editor template)
	boolean unknown() {
		return !getClass().getName().startsWith("dormevel.schema.");
	}

	public String make_tag() {
		if (getClass() == Box.class)
			return "math";
		String n = getClass().getName();
		// E.g. MSubsup gives msubsup.
		return n.substring(n.lastIndexOf('.') + 1).toLowerCase();
	}

	public String make_head() {
		return "<" + make_tag() + attributeText() + ">";
	}

	String attributeText() {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < NATTR; i++)
			if (attrs[i] != null)
				b.append(" " + ATTRIBUTE_NAMES[i] + "='" + escape(attrs[i]) + "'");
		return b.toString();
	}

	// token text, or null for elements with children
	String content() {
		return null;
	}

	public void print(String indent, OutputHandler out) {
		print(indent, out, false, "");
	}

	public void print(String indent, OutputHandler out, boolean namespace, String prefix) {
		String p = (prefix == null || prefix.length() == 0) ? "" : prefix + ":";
		// Boxes from outside the schema are written as an empty mrow.
		if (unknown()) {
			out.println(indent + "<" + p + "mrow/>");
			return;
		}
		String n = p + make_tag(), h = "<" + n + attributeText();
		// Only the root declares the namespace, with the prefix when given, so prefix m gives
		// xmlns:m.
		if (namespace && getClass() == Box.class)
			h += " xmlns" + (p.length() > 0 ? ":" + prefix : "") + "='http://www.w3.org/1998/Math/MathML'";
		String t = content();
		// Token text goes inline, childless elements are written empty, and others get one line
		// per child indented two more spaces.
		if (t != null)
			out.println(indent + h + ">" + escape(t) + "</" + n + ">");
		else if (children.size() == 0)
			out.println(indent + h + "/>");
		else {
			out.println(indent + h + ">");
			for (int i = 0; i < children.size(); i++)
				getChild(i).print(indent + "  ", out, namespace, prefix);
			out.println(indent + "</" + n + ">");
		}
	}

	static String escape(String s) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			// Works by code point: a character above 0xFFFF takes two chars, so i skips its second
			// half.
			int c = s.codePointAt(i);
			if (c > 0xffff)
				i++;
			// Both quote kinds are escaped, so values fit inside the single quotes attributeText
			// writes.
			if (c == '<') b.append("&lt;");
			else if (c == '>') b.append("&gt;");
			else if (c == '&') b.append("&amp;");
			else if (c == '"') b.append("&quot;");
			else if (c == '\'') b.append("&#x27;");
			else if (c > 126) {
				String h = Integer.toHexString(c).toUpperCase();
				while (h.length() < 4)
					h = "0" + h;
				b.append("&#x" + h + ";");
			} else
				b.append((char) c);
		}
		return b.toString();
	}
}
