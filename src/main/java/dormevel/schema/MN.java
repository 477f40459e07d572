/*
 * <mn>: a number, upright.
 */
package dormevel.schema;

public class MN extends Token {
	public MN(Box parent) {
		super(parent);
	}
}
