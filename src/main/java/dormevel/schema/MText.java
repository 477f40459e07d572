/*
 * <mtext>: ordinary text, upright.
 */
package dormevel.schema;

public class MText extends Token {
	public MText(Box parent) {
		super(parent);
	}
}
