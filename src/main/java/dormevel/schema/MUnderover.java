/*
 * <munderover>: a base with scripts centred below and above it.
 */
package dormevel.schema;

public class MUnderover extends Box {
	public MUnderover(Box parent) {
		super(parent);
	}

	public void layout() {
		push();
		if (getChild(0) != null)
			limits(getChild(0), getChild(1), getChild(2));
		pop();
	}
}
