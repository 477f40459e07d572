/*
 * <mroot>: a base under a radical sign with a small index at its left.
 */
package dormevel.schema;

public class MRoot extends MSqrt {
	public MRoot(Box parent) {
		super(parent);
	}

	boolean isRow() {
		return false;
	}

	public void layout() {
		push();
		Box b = getChild(0), ix = getChild(1);
		width = ascent = descent = 0;
		if (b != null) {
			lay(b);
			width = b.width;
			ascent = b.ascent;
			descent = b.descent;
			b.left = b.top = 0;
		}
		if (ix != null)
			enter(ix, 2, false);
		radical(ix);
		pop();
	}
}
