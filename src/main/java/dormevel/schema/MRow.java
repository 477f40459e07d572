/*
 * <mrow>: children side by side on a common baseline.
 */
package dormevel.schema;

public class MRow extends Box {
	public MRow(Box parent) {
		super(parent);
	}

	boolean isRow() {
		return true;
	}
}
