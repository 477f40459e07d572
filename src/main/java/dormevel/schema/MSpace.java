/*
 * <mspace>: blank space of the given width, height and depth.
 */
package dormevel.schema;

public class MSpace extends Box {
	public MSpace(Box parent) {
		super(parent);
	}

	public void layout() {
		push();
		int ps = pointSize();
		width = length(get(ATTR_WIDTH), ps, ps);
		ascent = length(get(ATTR_HEIGHT), ps, ps);
		descent = length(get(ATTR_DEPTH), ps, ps);
		pop();
	}
}
