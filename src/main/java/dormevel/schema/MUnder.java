/*
 * <munder>: a base with a script centred below it.
 */
package dormevel.schema;

public class MUnder extends Box {
	public MUnder(Box parent) {
		super(parent);
	}

	public void layout() {
		push();
		if (getChild(0) != null)
			limits(getChild(0), getChild(1), null);
		pop();
	}
}
