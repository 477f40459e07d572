/*
 * <msubsup>: a base with a subscript and a superscript.
 */
package dormevel.schema;

public class MSubsup extends Box {
	public MSubsup(Box parent) {
		super(parent);
	}

	public void layout() {
		push();
		scripts(getChild(0), new Box[] { getChild(1) }, new Box[] { getChild(2) });
		pop();
	}
}
