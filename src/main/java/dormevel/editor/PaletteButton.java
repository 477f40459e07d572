/*
 * A symbol palette button; output is the MathML it inserts.
 */
package dormevel.editor;

import java.awt.Button;

public class PaletteButton extends Button {
	String output;

	public PaletteButton(String label, String out) {
		super(label);
		output = out;
	}
}
