/*
 * <msup>: a base with a superscript, raised and smaller.
 */
package dormevel.schema;

public class MSup extends Box {
	public MSup(Box parent) {
		super(parent);
	}

	public void layout() {
		push();
		scripts(getChild(0), new Box[] { null }, new Box[] { getChild(1) });
		pop();
	}
}
