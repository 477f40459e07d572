/*
 * A token element (mi, mn, mo, mtext, ms): plain Unicode text drawn in one font.
 */
package dormevel.schema;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import dormevel.fonts.FontBroker;

public abstract class Token extends Box {
	protected String text = "";
	protected Font font;
	protected int base, lpad; // baseline below the top; space before the text
	String shown = "";

	public Token(Box parent) {
		super(parent);
	}

	public void setText(String s) {
		text = s == null ? "" : s;
	}

	public String getText() {
		return text;
	}

	String content() {
		return text;
	}

	// the text as drawn: invisible operators (function application, invisible times) dropped
	String shownText() {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < text.length(); i++)
			if (text.charAt(i) < '\u2061' || text.charAt(i) > '\u2063')
				b.append(text.charAt(i));
		return b.toString();
	}

	int fontStyle() {
		return Font.PLAIN;
	}

	// font from mathvariant, fontweight, fontstyle and fontfamily
	Font makeFont(int style, int size) {
		String mv = get(ATTR_MATHVARIANT), w = get(ATTR_FONTWEIGHT), s = get(ATTR_FONTSTYLE), f = get(ATTR_FONTFAMILY);
		if (mv != null)
			style = (mv.indexOf("bold") >= 0 ? Font.BOLD : 0) | (mv.indexOf("italic") >= 0 ? Font.ITALIC : 0);
		if ("bold".equals(w)) style |= Font.BOLD;
		else if ("normal".equals(w)) style &= ~Font.BOLD;
		if ("italic".equals(s)) style |= Font.ITALIC;
		else if ("normal".equals(s)) style &= ~Font.ITALIC;
		if (f == null)
			f = mv == null ? "Serif" : mv.indexOf("monospace") >= 0 ? "Monospaced" : mv.indexOf("sans") >= 0 ? "SansSerif" : "Serif";
		return FontBroker.getFont(f, style, size);
	}

	public void layout() {
		push();
		int ps = pointSize();
		shown = shownText();
		font = makeFont(fontStyle(), ps);
		FontMetrics fm = FontBroker.getMetrics(font);
		width = FontBroker.advance(font, shown);
		if (font.isItalic() && shown.length() > 0)
			width += ps / 12; // italic correction
		ascent = base = fm.getAscent();
		descent = fm.getDescent();
		lpad = 0;
		pop();
	}

	protected void draw(Graphics g) {
		g.setFont(font);
		g.drawString(shown, absx + lpad, absy + base);
	}

	public Box getCopy() {
		Token t = (Token) super.getCopy();
		t.text = text;
		return t;
	}
}
