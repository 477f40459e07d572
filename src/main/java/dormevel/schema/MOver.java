/*
 * <mover>: a base with a script centred above it.
 */
package dormevel.schema;

public class MOver extends Box {
	public MOver(Box parent) {
		super(parent);
	}

	public void layout() {
		push();
		if (getChild(0) != null)
			limits(getChild(0), null, getChild(1));
		pop();
	}
}
