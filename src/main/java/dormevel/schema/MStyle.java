/*
 * <mstyle>: a row whose attributes (scriptlevel, displaystyle, colours, fonts ...) apply to
 * everything inside it.
 */
package dormevel.schema;

public class MStyle extends Box {
	public MStyle(Box parent) {
		super(parent);
	}

	boolean isRow() {
		return true;
	}

	boolean passes(int i) {
		return true;
	}
}
