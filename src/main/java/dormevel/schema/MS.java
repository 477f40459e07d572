/*
 * <ms>: a string literal, drawn between double quotes.
 */
package dormevel.schema;

public class MS extends Token {
	public MS(Box parent) {
		super(parent);
	}

	String shownText() {
		return "\"" + super.shownText() + "\"";
	}
}
