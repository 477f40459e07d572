/*
 * <mtr>: a table row; its cells are laid out here and placed by MTable.
 */
package dormevel.schema;

public class MTr extends Box {
	public MTr(Box parent) {
		super(parent);
	}

	public void layout() {
		push();
		for (int i = 0; i < children.size(); i++)
			enter(getChild(i), 0, false);
		pop();
	}
}
