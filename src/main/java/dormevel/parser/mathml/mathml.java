/*
 * The MathML reader: a small XML scanner that builds the box tree from MathML markup (a whole
 * <math> element, whose children go straight into the container, or a fragment of elements).
 * Malformed markup is reported to the ErrorHandler and reading goes on where it can.
 */
package dormevel.parser.mathml;

import java.util.Hashtable;
import java.util.Stack;

import dormevel.app.Handler;
import dormevel.parser.Parser;
import dormevel.schema.Box;
import dormevel.schema.MRow;
import dormevel.schema.Token;
import dormevel.util.ErrorHandler;

/**
 * Reads MathML markup by recursive descent over one string with a shared cursor. parse resets the
 * cursor and the error sink; content gathers text and child elements until the matching end tag;
 * element reads one tag, builds the schema box by reflection, stores its attributes and recurses
 * into content. The open stack holds the names of the enclosing elements, so that a stray end tag
 * can close an ancestor. Entity references in text and attribute values are resolved from a table
 * built once from the Greek and named lists.
 */
public class mathml implements Parser {
	// the elements of the box tree; each maps to dormevel.schema.M + rest, e.g. msubsup -> MSubsup
	static final String ELEMENTS = " mrow mi mn mo mtext mspace ms mstyle mfrac msqrt mroot msub msup msubsup"
		+ " mmultiscripts munder mover munderover mtable mtr mtd mfenced ";
	/**
	 * Order matters: the word at index i maps to the lowercase code 0x3B1 + i and its capital to
	 * 0x391 + i, so inserting a name shifts every later letter.
	 */
	static final String GREEK = "alpha beta gamma delta epsilon zeta eta theta iota kappa lambda mu nu xi"
		+ " omicron pi rho sigmaf sigma tau upsilon phi chi psi omega";
	// named entities: name, hex code point
	static final String NAMED = "lt 3C gt 3E amp 26 quot 22 apos 27 nbsp A0 sum 2211 Sum 2211 prod 220F"
		+ " Product 220F coprod 2210 int 222B Integral 222B oint 222E infin 221E times D7 plusmn B1 pm B1"
		+ " mp 2213 minus 2212 div F7 middot B7 sdot 22C5 le 2264 leq 2264 ge 2265 geq 2265 ne 2260"
		+ " equiv 2261 approx 2248 asymp 2248 sim 223C cong 2245 prop 221D rarr 2192 rightarrow 2192"
		+ " RightArrow 2192 larr 2190 leftarrow 2190 LeftArrow 2190 harr 2194 uarr 2191 darr 2193"
		+ " rArr 21D2 Rightarrow 21D2 lArr 21D0 hArr 21D4 map 21A6 mapsto 21A6"
		+ " InvisibleTimes 2062 it 2062 ApplyFunction 2061 af 2061 InvisibleComma 2063 ic 2063"
		+ " part 2202 PartialD 2202 nabla 2207 Del 2207 radic 221A isin 2208 in 2208 notin 2209 ni 220B"
		+ " sub 2282 sup 2283 sube 2286 supe 2287 cap 2229 cup 222A and 2227 or 2228 not AC forall 2200"
		+ " exist 2203 empty 2205 emptyset 2205 perp 22A5 ang 2220 deg B0 prime 2032 Prime 2033"
		+ " hellip 2026 ctdot 22EF cdots 22EF vellip 22EE dtdot 22F1 lceil 2308 rceil 2309 lfloor 230A"
		+ " rfloor 230B lang 2329 rang 232A LeftAngleBracket 2329 RightAngleBracket 232A Verbar 2016"
		+ " mid 2223 par 2225 compfn 2218 ell 2113 hbar 210F planck 210F aleph 2135 image 2111 real 211C"
		+ " weierp 2118 DifferentialD 2146 dd 2146 ExponentialE 2147 ee 2147 ImaginaryI 2148 ii 2148"
		+ " oplus 2295 otimes 2297 ll 226A gg 226B there4 2234 thetav 3D1 phiv 3D5 epsiv 3F5 piv 3D6";
	/**
	 * Maps an entity name to a one-character string; filled once when the class loads and only
	 * read afterwards, by resolve.
	 */
	static Hashtable entities = new Hashtable();
	static {
		String[] g = split(GREEK);
		for (int i = 0; i < g.length; i++) {
			// E.g. alpha, at index 0, gives 0x3B1, and Alpha gives 0x391.
			entities.put(g[i], String.valueOf((char) (0x3B1 + i)));
			if (i != 17) // no capital final sigma
				entities.put(Character.toUpperCase(g[i].charAt(0)) + g[i].substring(1), String.valueOf((char) (0x391 + i)));
		}
		String[] n = split(NAMED);
		// NAMED alternates name and hex code, so i steps by 2; e.g. "le 2264" maps le to the char
		// 0x2264.
		for (int i = 0; i + 1 < n.length; i += 2)
			entities.put(n[i], String.valueOf((char) Integer.parseInt(n[i + 1], 16)));
	}

	/**
	 * Parse state, reset by each parse call, so an instance handles one parse at a time.
	 */
	String src;
	int pos;
	ErrorHandler err;
	Stack open; // names of the open elements

	public mathml() {
	}

	public void init(Handler h) {
	}

	public void parse(String src, String macros, Box container, ErrorHandler err) throws Exception {
		// A null source reads as empty; content then finds no '<' and ends at once.
		this.src = src == null ? "" : src;
		this.err = err;
		pos = 0;
		open = new Stack();
		// With close null, content reads to the end of text; a top-level <math> adds no box, so
		// its children land straight in container.
		content(container, null);
	}

	// reads children into parent up to </close> (or the end when close is null)
	void content(Box parent, String close) {
		StringBuffer text = new StringBuffer();
		while (true) {
			// Text up to the next tag is resolved and gathered; only token elements keep it.
			int lt = src.indexOf('<', pos);
			if (lt < 0) lt = src.length();
			text.append(resolve(src.substring(pos, lt)));
			pos = lt;
			if (pos >= src.length()) {
				// Running out of text inside an open element reports it, and the element ends
				// here.
				if (close != null) error("missing </" + close + ">");
				break;
			}
			// Comments, <?...> and <!...> constructs are skipped without making boxes.
			if (src.startsWith("<!--", pos)) skip("-->");
			else if (src.startsWith("<?", pos) || src.startsWith("<!", pos)) skip(">");
			else if (src.startsWith("</", pos)) {
				int end = src.indexOf('>', pos);
				// A missing '>' takes the name to the end of text.
				if (end < 0) end = src.length() - 1;
				String name = src.substring(pos + 2, end).trim();
				if (name.equals(close)) {
					pos = end + 1;
					break;
				}
				error(close == null ? "unexpected </" + name + ">" : "mismatched </" + name + ">, expected </" + close + ">");
				// This level stops without consuming the end tag, so the matching ancestor's loop
				// reads it; e.g. <mrow><mi>x</mrow> reports a mismatch inside mi and then ends the
				// mrow normally.
				if (open.contains(name)) break; // let the open ancestor close
				// An end tag no open element has is dropped, and reading goes on.
				pos = end + 1;
			}
			else element(parent);
		}
		// Token text is trimmed and each run of white space becomes one space; e.g. "  a \n b "
		// becomes "a b".
		if (parent instanceof Token) {
			// collapse white space in token text
			StringBuffer t = new StringBuffer();
			String s = text.toString().trim();
			// charAt(i - 1) is never reached at i = 0, because trimming leaves a visible character
			// first.
			for (int i = 0; i < s.length(); i++)
				if (s.charAt(i) > ' ' || s.charAt(i - 1) > ' ')
					t.append(s.charAt(i) > ' ' ? s.charAt(i) : ' ');
			((Token) parent).setText(t.toString());
		}
		else if (text.toString().trim().length() > 0)
			error("text outside a token element: " + text.toString().trim());
	}

	// reads one element starting at '<'
	void element(Box parent) {
		int p = pos + 1;
		while (p < src.length() && " \t\r\n/>".indexOf(src.charAt(p)) < 0)
			p++;
		// The name runs to white space, '/' or '>'; a prefix such as m: is stripped for choosing
		// the box but kept in raw, which the end tag must match.
		String raw = src.substring(pos + 1, p), name = raw.substring(raw.indexOf(':') + 1);
		pos = p;
		Box box = parent;
		// <math> makes no box: its attributes and children go to parent, the container.
		if (!name.equals("math")) {
			try {
				// none and mprescripts become empty mrows, which keep the argument positions of
				// mmultiscripts.
				if (name.equals("none") || name.equals("mprescripts")) name = "mrow"; // places in mmultiscripts
				else if (ELEMENTS.indexOf(" " + name + " ") < 0) {
					error("unknown element <" + raw + ">");
					name = "mrow";
				}
				// The class is M plus the name from its second letter, that letter capitalised:
				// msubsup gives MSubsup, mi gives MI; it needs a constructor taking the parent
				// Box.
				box = (Box) Class.forName("dormevel.schema.M" + Character.toUpperCase(name.charAt(1)) + name.substring(2))
					.getConstructor(new Class[] { Box.class }).newInstance(new Object[] { parent });
			}
			catch (Exception e) {
				// Any reflection failure falls back to an mrow, so the children still have a
				// place.
				error("cannot make <" + name + ">");
				box = new MRow(parent);
			}
			parent.addChild(box);
		}
		// attributes
		while (true) {
			// Each pass reads one attribute or the end of the tag.
			while (pos < src.length() && src.charAt(pos) <= ' ')
				pos++;
			if (pos >= src.length()) {
				error("unclosed tag <" + raw);
				return;
			}
			char c = src.charAt(pos);
			int gt = src.indexOf('>', pos);
			if (gt < 0) {
				error("unclosed tag <" + raw);
				pos = src.length();
				return;
			}
			// "/" ends an empty element: no content is read and nothing goes on open; ">" goes on
			// to the content.
			if (c == '/' || c == '>') {
				pos = gt + 1;
				if (c == '/') return;
				break;
			}
			int eq = src.indexOf('=', pos);
			int q = eq + 1;
			while (q > 0 && q < src.length() && src.charAt(q) <= ' ')
				q++;
			// Without an '=' inside this tag followed by a quote, pos jumps to the '>', and the
			// next pass ends the tag.
			if (eq < 0 || eq > gt || q >= src.length() || (src.charAt(q) != '"' && src.charAt(q) != '\'')) {
				error("bad attribute in <" + raw + ">");
				pos = gt;
				continue;
			}
			// The value runs to the same quote character; an attribute whose name Box does not
			// know is read past but not stored.
			int end = src.indexOf(src.charAt(q), q + 1);
			if (end < 0) end = src.length();
			int i = Box.attributeIndex(src.substring(pos, eq).trim());
			if (i >= 0) box.setAttribute(i, resolve(src.substring(q + 1, end)));
			pos = end + 1;
		}
		// push and pop bracket the content, so open holds the names of all elements enclosing the
		// text now being read.
		open.push(raw);
		content(box, raw);
		open.pop();
	}

	void skip(String end) {
		// With no end marker, the first characters of the construct are reported and reading moves
		// to the end of text.
		int e = src.indexOf(end, pos);
		if (e < 0) error("unclosed " + src.substring(pos, Math.min(pos + 4, src.length())));
		pos = e < 0 ? src.length() : e + end.length();
	}

	// replaces entity and character references
	String resolve(String s) {
		int a = s.indexOf('&');
		// Text without '&' is returned unchanged.
		if (a < 0) return s;
		StringBuffer b = new StringBuffer();
		int p = 0;
		while (a >= 0) {
			b.append(s.substring(p, a));
			int e = s.indexOf(';', a);
			String name = e < 0 ? "" : s.substring(a + 1, e), v = null;
			try {
				// Numeric references are hex after #x or decimal after #, so &#x3B1; and &#945;
				// give the same character; a bad number throws and is caught, leaving v null.
				if (name.startsWith("#x") || name.startsWith("#X"))
					v = new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
				else if (name.startsWith("#"))
					v = new String(Character.toChars(Integer.parseInt(name.substring(1))));
				else v = (String) entities.get(name);
			}
			catch (Exception x) {
			}
			// An unresolved reference keeps its '&' as text and reading resumes right after it (e
			// = a), so the name that follows is copied as plain text.
			if (v == null) {
				error("unknown entity &" + name + (e < 0 ? "" : ";"));
				v = "&";
				e = a;
			}
			b.append(v);
			p = e + 1;
			a = s.indexOf('&', p);
		}
		return b.append(s.substring(p)).toString();
	}

	void error(String s) {
		err.println("MathML error: " + s);
	}

	/**
	 * Splits on white space; used for the static tables.
	 */
	static String[] split(String s) {
		java.util.StringTokenizer t = new java.util.StringTokenizer(s);
		String[] r = new String[t.countTokens()];
		for (int i = 0; i < r.length; i++)
			r[i] = t.nextToken();
		return r;
	}
}
