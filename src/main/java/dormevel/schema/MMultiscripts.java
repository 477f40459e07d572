/*
 * <mmultiscripts>: a base followed by pairs of subscripts and superscripts.
 */
package dormevel.schema;

public class MMultiscripts extends Box {
	public MMultiscripts(Box parent) {
		super(parent);
	}

	public void layout() {
		push();
		int n = Math.max(0, children.size() / 2);
		Box[] sub = new Box[n], sup = new Box[n];
		for (int i = 0; i < n; i++) {
			sub[i] = getChild(2 * i + 1);
			sup[i] = getChild(2 * i + 2);
		}
		scripts(getChild(0), sub, sup);
		pop();
	}
}
