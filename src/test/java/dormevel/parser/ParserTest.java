// The MathML reader through SizeApp as the converter calls it, its trees, entities and errors,
// and the classes and attributes WebTeX gives its fences and styles (WebtexTest holds its other
// rules).
package dormevel.parser;

import static org.junit.Assert.*;

import java.awt.Frame;

import org.junit.Test;

import dormevel.app.Handler;
import dormevel.parser.mathml.mathml;
import dormevel.parser.webtex.webtex;
import dormevel.schema.Box;
import dormevel.schema.Token;
import dormevel.util.ErrorHandler;
import dormevel.util.OutputHandler;
import dormevel.wizard.SizeApp;

public class ParserTest {
	/**
	 * Messages go to this buffer through a handler in its StringBuffer form; JUnit makes a new
	 * instance for each test, so the buffer starts empty.
	 */
	StringBuffer errs = new StringBuffer();
	ErrorHandler err = new ErrorHandler(errs);

	// the tree as Class(children) or Class:text
	static String tree(Box b) {
		String s = b.getClass().getSimpleName();
		// A token prints as Class:text, and a container with no children prints its class name
		// alone, as with the empty MRow at the none element.
		if (b instanceof Token) return s + ":" + ((Token) b).getText();
		if (b.getNumChildren() == 0) return s;
		s += "(";
		for (int i = 0; i < b.getNumChildren(); i++)
			s += (i > 0 ? "," : "") + tree(b.getChild(i));
		return s + ")";
	}

	Box tex(String src) throws Exception {
		// Parsing fills a fresh parentless container, so the first element parsed is child 0.
		Box c = new Box((Box) null);
		new webtex().parse(src, null, c, err);
		return c;
	}

	Box mml(String src) throws Exception {
		Box c = new Box((Box) null);
		new mathml().parse(src, null, c, err);
		return c;
	}

	@Test
	public void webtexCommandsAndFences() throws Exception {
		Box c = tex("\\left( \\alpha \\le \\sin x \\right) \\text{if} \\, \\displaystyle{\\sum}");
		// \left ... \right gives an MRow with the fences as MO, \, gives MSpace, and
		// \displaystyle{...} gives MStyle.
		assertEquals("Box(MRow(MO:(,MI:\u03B1,MO:\u2264,MI:sin,MI:x,MO:)),MText:if,MSpace,MStyle(MO:\u2211))", tree(c));
		Box open = c.getChild(0).getChild(0);
		assertEquals("true", open.getAttributeString(Box.attributeIndex("stretchy")));
		assertEquals("true", c.getChild(3).getAttributeString(Box.attributeIndex("displaystyle")));
	}

	@Test
	public void mathmlThroughSizeAppPrintsATreeThatParsesBackTheSame() throws Exception {
		String src = "<math><mrow><msup><mi>x</mi><mn>2</mn></msup><mo>+</mo><mfrac><mn>1</mn>"
			+ "<msqrt><mi>y</mi></msqrt></mfrac></mrow></math>";
		Handler h = new Handler();
		Frame f = new Frame();
		h.setParameters(f, null);
		// SizeApp runs with a Handler bound to a throwaway frame, which is disposed once sizeEq
		// has written its output.
		SizeApp sa = new SizeApp(err, h, false, false, false, "");
		sa.setPointSize(18);
		sa.setInput(src);
		OutputHandler out = new OutputHandler(new StringBuffer());
		sa.sizeEq(out, "mathml", new StringBuffer(src), false, true, false, "none", null, null, null, null, null);
		f.dispose();
		String printed = out.getString();
		assertFalse(errs.toString(), err.errorOccurred);
		// The printed MathML is taken from the first <math up to the last --> marker, then parsed
		// again and compared with the source's own tree.
		printed = printed.substring(printed.indexOf("<math"), printed.lastIndexOf("-->"));
		String back = tree(mml(printed));
		assertEquals(tree(mml(src)), back);
		assertEquals("Box(MRow(MSup(MI:x,MN:2),MO:+,MFrac(MN:1,MSqrt(MI:y))))", back);
	}

	@Test
	public void mathmlEntitiesAndAttributes() throws Exception {
		Box c = mml("<math display='block'><mrow><mi mathvariant=\"bold\"> &alpha; </mi><mo>&InvisibleTimes;</mo>"
			+ "<msup><mn>&#x3B2;&#50;</mn><none/></msup><mo foo='1'>&lt;&amp;</mo></mrow></math>");
		assertEquals("Box(MRow(MI:\u03B1,MO:\u2062,MSup(MN:\u03B22,MRow),MO:<&))", tree(c));
		assertEquals("bold", c.getChild(0).getChild(0).getAttributeString(Box.attributeIndex("mathvariant")));
		// Neither display='block' nor the unknown foo attribute produces an error.
		assertFalse(errs.toString(), err.errorOccurred);
		// a fragment of several elements goes straight into the container
		assertEquals("Box(MO:\u2211,MI:x)", tree(mml("<mo>&sum;</mo> <mi>x</mi>")));
	}

	@Test
	public void mathmlMalformedMarkupIsReported() throws Exception {
		// The wrong </mo>, the unknown mfoo and the unclosed mn are each reported by name, and the
		// tree still keeps MRow(MI:x) as its first child.
		Box c = mml("<math><mrow><mi>x</mo></mrow><mfoo/><mn>1</math>");
		assertTrue(err.errorOccurred);
		String e = errs.toString();
		assertTrue(e, e.indexOf("</mo>") >= 0);
		assertTrue(e, e.indexOf("mfoo") >= 0);
		assertTrue(e, e.indexOf("</mn>") >= 0);
		assertEquals("MRow(MI:x)", tree(c.getChild(0)));
		// Only the buffer is cleared here; errorOccurred stays set.
		errs.setLength(0);
		mml("<mi>x");
		assertTrue(errs.toString(), errs.toString().indexOf("missing </mi>") >= 0);
	}
}
