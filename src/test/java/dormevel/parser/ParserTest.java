// Tests of the WebTeX and MathML readers: the box trees they build and the errors they report.
package dormevel.parser;

import static org.junit.Assert.*;

import org.junit.Test;

import dormevel.parser.mathml.mathml;
import dormevel.parser.webtex.webtex;
import dormevel.schema.Box;
import dormevel.schema.Token;
import dormevel.util.ErrorHandler;

public class ParserTest {
	StringBuffer errs = new StringBuffer();
	ErrorHandler err = new ErrorHandler(errs);

	// the tree as Class(children) or Class:text
	static String tree(Box b) {
		String s = b.getClass().getSimpleName();
		if (b instanceof Token) return s + ":" + ((Token) b).getText();
		if (b.getNumChildren() == 0) return s;
		s += "(";
		for (int i = 0; i < b.getNumChildren(); i++)
			s += (i > 0 ? "," : "") + tree(b.getChild(i));
		return s + ")";
	}

	Box tex(webtex p, String src, String macros) throws Exception {
		Box c = new Box((Box) null);
		p.parse(src, macros, c, err);
		return c;
	}

	Box mml(String src) throws Exception {
		Box c = new Box((Box) null);
		new mathml().parse(src, null, c, err);
		return c;
	}

	@Test
	public void webtexScriptsFracRoots() throws Exception {
		Box c = tex(new webtex(), "x_1^{2n} + y^2 - \\frac{a}{b+1} \\sqrt[3]{x} \\sqrt{2.5}", null);
		assertEquals("Box(MSubsup(MI:x,MN:1,MRow(MN:2,MI:n)),MO:+,MSup(MI:y,MN:2),MO:-,"
			+ "MFrac(MI:a,MRow(MI:b,MO:+,MN:1)),MRoot(MI:x,MN:3),MSqrt(MN:2.5))", tree(c));
		assertFalse(err.errorOccurred);
	}

	@Test
	public void webtexCommandsAndFences() throws Exception {
		Box c = tex(new webtex(), "\\left( \\alpha \\le \\sin x \\right) \\text{if} \\, \\displaystyle{\\sum}", null);
		assertEquals("Box(MRow(MO:(,MI:\u03B1,MO:\u2264,MI:sin,MI:x,MO:)),MText:if,MSpace,MStyle(MO:\u2211))", tree(c));
		Box open = c.getChild(0).getChild(0);
		assertEquals("true", open.getAttributeString(Box.attributeIndex("stretchy")));
		assertEquals("true", c.getChild(3).getAttributeString(Box.attributeIndex("displaystyle")));
	}

	@Test
	public void macrosWithParametersExpand() throws Exception {
		webtex p = new webtex();
		Box c = tex(p, "\\def\\sq#1{#1^2}\\newcommand{\\pair}[2]{(#1,\\beta#2)}\\sq{a}+\\pair{x}{\\R}", "\\def\\R{r}");
		assertEquals("a^2+(x,\\beta r)", p.expandedSrc());
		assertEquals("Box(MSup(MI:a,MN:2),MO:+,MO:(,MI:x,MO:,,MI:\u03B2,MI:r,MO:))", tree(c));
		assertFalse(err.errorOccurred);
	}

	@Test
	public void webtexErrorsAreReportedAndParsingGoesOn() throws Exception {
		Box c = tex(new webtex(), "\\foo x + {y", null);
		assertTrue(err.errorOccurred);
		assertTrue(errs.toString(), errs.toString().indexOf("\\foo") >= 0);
		assertTrue(errs.toString(), errs.toString().indexOf("missing }") >= 0);
		assertEquals("Box(MI:x,MO:+,MI:y)", tree(c));
		errs.setLength(0);
		tex(new webtex(), "a}\\frac{1}", null);
		assertTrue(errs.toString(), errs.toString().indexOf("extra }") >= 0);
		assertTrue(errs.toString(), errs.toString().indexOf("missing argument for \\frac") >= 0);
	}

	@Test
	public void mathmlEntitiesAndAttributes() throws Exception {
		Box c = mml("<math display='block'><mrow><mi mathvariant=\"bold\"> &alpha; </mi><mo>&InvisibleTimes;</mo>"
			+ "<msup><mn>&#x3B2;&#50;</mn><none/></msup><mo foo='1'>&lt;&amp;</mo></mrow></math>");
		assertEquals("Box(MRow(MI:\u03B1,MO:\u2062,MSup(MN:\u03B22,MRow),MO:<&))", tree(c));
		assertEquals("bold", c.getChild(0).getChild(0).getAttributeString(Box.attributeIndex("mathvariant")));
		assertFalse(errs.toString(), err.errorOccurred);
		// a fragment of several elements goes straight into the container
		assertEquals("Box(MO:\u2211,MI:x)", tree(mml("<mo>&sum;</mo> <mi>x</mi>")));
	}

	@Test
	public void mathmlMalformedMarkupIsReported() throws Exception {
		Box c = mml("<math><mrow><mi>x</mo></mrow><mfoo/><mn>1</math>");
		assertTrue(err.errorOccurred);
		String e = errs.toString();
		assertTrue(e, e.indexOf("</mo>") >= 0);
		assertTrue(e, e.indexOf("mfoo") >= 0);
		assertTrue(e, e.indexOf("</mn>") >= 0);
		assertEquals("MRow(MI:x)", tree(c.getChild(0)));
		errs.setLength(0);
		mml("<mi>x");
		assertTrue(errs.toString(), errs.toString().indexOf("missing </mi>") >= 0);
	}
}
