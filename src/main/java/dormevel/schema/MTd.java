/*
 * <mtd>: a table cell, a row placed and aligned by its MTable.
 */
package dormevel.schema;

public class MTd extends Box {
	public MTd(Box parent) {
		super(parent);
	}

	boolean isRow() {
		return true;
	}

	// moves the contents by dx, dy inside the cell
	void shift(int dx, int dy) {
		for (int i = 0; i < children.size(); i++) {
			getChild(i).left += dx;
			getChild(i).top += dy;
		}
	}
}
