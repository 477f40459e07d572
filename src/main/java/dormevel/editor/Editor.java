/*
 * Start of the standalone equation editor; an optional argument names a MathML file to open.
 */
package dormevel.editor;

public class Editor {
	public static void main(String[] args) {
		new EditorFrame(args, new Editor());
	}
}
