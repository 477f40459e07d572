/*
 * <mi>: an identifier, italic when it is a single character.
 */
package dormevel.schema;

import java.awt.Font;

public class MI extends Token {
	public MI(Box parent) {
		super(parent);
	}

	int fontStyle() {
		return text.codePointCount(0, text.length()) == 1 ? Font.ITALIC : Font.PLAIN;
	}
}
