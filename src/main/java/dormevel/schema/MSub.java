/*
 * <msub>: a base with a subscript.
 */
package dormevel.schema;

public class MSub extends Box {
	public MSub(Box parent) {
		super(parent);
	}

	public void layout() {
		push();
		scripts(getChild(0), new Box[] { getChild(1) }, new Box[] { null });
		pop();
	}
}
