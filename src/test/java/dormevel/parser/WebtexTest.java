/*
 * The WebTeX reader: through SizeApp as the converter calls it, then its rules for scripts,
 * fractions, roots, macros with parameters and its error reports.
 */
package dormevel.parser;

import static org.junit.Assert.*;

import java.awt.Frame;

import org.junit.Test;

import dormevel.app.Handler;
import dormevel.parser.webtex.webtex;
import dormevel.schema.Box;
import dormevel.schema.Token;
import dormevel.util.ErrorHandler;
import dormevel.util.OutputHandler;
import dormevel.wizard.SizeApp;

public class WebtexTest {
	StringBuffer errors = new StringBuffer();
	ErrorHandler err = new ErrorHandler(errors);
	webtex p = new webtex();

	// the tree as text: tag(children) or the token text
	static String tree(Box b) {
		if (b instanceof Token) return ((Token) b).getText();
		String s = b.make_tag() + "(";
		for (int i = 0; i < b.getNumChildren(); i++)
			s += (i > 0 ? "," : "") + tree(b.getChild(i));
		return s + ")";
	}

	String parse(String src, String macros) throws Exception {
		Box root = new Box((dormevel.app.Equation) null);
		p.parse(src, macros, root, err);
		return tree(root);
	}

	@Test
	public void sizesThroughSizeAppWithExpandedSourceAndMathML() throws Exception {
		Handler h = new Handler();
		Frame f = new Frame();
		h.setParameters(f, null);
		SizeApp sa = new SizeApp(err, h, false, true, false, "");
		sa.setPointSize(18);
		sa.setInput("\\displaystyle {\\sq{a}+\\frac{1}{x}}");
		sa.setMacroInput("\\def\\sq#1{#1^2}");
		OutputHandler out = new OutputHandler(new StringBuffer());
		sa.sizeEq(out, "webtex", new StringBuffer("raw"), true, true, false, "png", null, null, null, null, null);
		String s = out.getString();
		f.dispose();
		assertEquals("", errors.toString());
		assertTrue(s, s.matches("(?s)width=\\d+ height=\\d+ align=middle>.*"));
		assertTrue(s, s.contains("<param name=eq value=\"\\displaystyle {a^2+\\frac{1}{x}}\">"));
		assertTrue(s, s.contains("<mstyle displaystyle='true'>"));
		assertTrue(s, s.replaceAll("\\s", "").contains("<msup><mi>a</mi><mn>2</mn></msup><mo>+</mo><mfrac><mn>1</mn><mi>x</mi></mfrac>"));
	}

	@Test
	public void scriptsFractionsAndRoots() throws Exception {
		// both scripts in either order give msubsup(base, sub, sup); a script takes one digit
		assertEquals("math(msubsup(x,i,2),msubsup(y,j,3),msup(z,2),3)", parse("x_i^2 y^3_j z^23", null));
		assertEquals("math(msub(mrow(),k),msup(f,\u2032))", parse("_k f'", null));
		assertEquals("math(mfrac(mrow(a,+,1),3.14),mfrac(x,y))", parse("\\frac{a+1}{3.14} {x \\over y}", ""));
		// \sqrt[n]{x}: mroot holds base then index
		assertEquals("math(mroot(x,n),msqrt(mrow(1,-,x)))", parse("\\sqrt[n]{x}\\sqrt{1-x}", null));
		assertEquals("math(mrow((,mfrac(a,b),]))", parse("\\left( a \\over b \\right]", null));
		assertEquals("math(sin,x,\u03B1,\u2211,if )", parse("\\sin x\\alpha\\sum\\mbox{if }", null));
		assertEquals("", errors.toString());
	}

	@Test
	public void expandsMacrosWithParameters() throws Exception {
		String macros = "\\def\\g#1{\\alpha#1} \\newcommand{\\pair}[2]{(#1,#2)}";
		assertEquals("math(\u03B1,x,+,(,a,,,mfrac(1,2),))", parse("\\g x + \\newcommand\\half{\\frac12}\\pair{a}{\\half}", macros));
		// definitions are taken out; a control word does not run into the argument's letters
		assertEquals("\\alpha x + (a,\\frac12)", p.expandedSrc());
		parse("\\def\\sq#1{{#1}^2}\\sq{\\g{b}}", macros);
		assertEquals("{\\alpha b}^2", p.expandedSrc());
		assertEquals("", errors.toString());
		// the source's own macros are gone at the next parse
		parse("\\pair{a}{b}\\half", macros);
		assertEquals("(a,b)\\half", p.expandedSrc());
		assertEquals("WebTeX error: unknown command \\half\n", errors.toString());
	}

	@Test
	public void reportsErrorsAndGoesOn() throws Exception {
		assertEquals("math(x,y)", parse("\\foo x}y", null));
		assertTrue(err.errorOccurred);
		assertEquals("WebTeX error: unknown command \\foo\nWebTeX error: unbalanced braces: extra }\n", errors.toString());
		errors.setLength(0);
		// an unclosed group runs to the end
		assertEquals("math(mfrac(a,mrow(b,c)))", parse("\\frac a {b c", null));
		assertEquals("WebTeX error: unbalanced braces: missing }\n", errors.toString());
		errors.setLength(0);
		parse("\\f{a", "\\def\\f#1{#1}");
		parse("\\left( x", null);
		assertEquals("WebTeX error: unbalanced braces: missing }\nWebTeX error: \\left without \\right\n", errors.toString());
	}
}
