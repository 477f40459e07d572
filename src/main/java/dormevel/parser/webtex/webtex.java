/*
 * The WebTeX reader: TeX-like notation to boxes. First \def / \newcommand macros (from the macro
 * text and the source) are expanded into plain source (kept for expandedSrc), then that text is
 * read into the box tree. Errors go to the ErrorHandler and reading goes on where it can.
 */
package dormevel.parser.webtex;

import java.util.Hashtable;

import dormevel.app.Handler;
import dormevel.parser.Parser;
import dormevel.schema.*;
import dormevel.util.ErrorHandler;

/**
 * Reads TeX-like math in two passes. expand rewrites the text with macro calls replaced and
 * definitions removed, expanding each replacement again; the result is kept in s and in expanded.
 * Then list, atom, command, arg and scripts walk s with the shared cursor pos by recursive
 * descent, adding each box to its parent as soon as it is built, so later steps such as \over or a
 * script move children already added. grab leaves its end index in the field at, which callers
 * read right after the call.
 */
public class webtex implements Parser {
	// command name, hex code point: identifiers (mi) and operators (mo)
	static final String IDENTS = "alpha 3B1 beta 3B2 gamma 3B3 delta 3B4 epsilon 3F5 varepsilon 3B5 zeta 3B6"
		+ " eta 3B7 theta 3B8 vartheta 3D1 iota 3B9 kappa 3BA lambda 3BB mu 3BC nu 3BD xi 3BE pi 3C0"
		+ " varpi 3D6 rho 3C1 varrho 3F1 sigma 3C3 varsigma 3C2 tau 3C4 upsilon 3C5 phi 3D5 varphi 3C6"
		+ " chi 3C7 psi 3C8 omega 3C9 Gamma 393 Delta 394 Theta 398 Lambda 39B Xi 39E Pi 3A0 Sigma 3A3"
		+ " Upsilon 3A5 Phi 3A6 Psi 3A8 Omega 3A9 infty 221E partial 2202 nabla 2207 emptyset 2205"
		+ " hbar 210F ell 2113 aleph 2135 Re 211C Im 2111 wp 2118 angle 2220";
	/**
	 * Some entries are single symbols, such as |, { and }, found after a backslash (\| \{ \}) and
	 * as \left or \right delimiters.
	 */
	static final String OPS = "sum 2211 prod 220F coprod 2210 int 222B iint 222C oint 222E pm B1 mp 2213"
		+ " times D7 div F7 cdot 22C5 ast 2217 star 22C6 circ 2218 bullet 2219 le 2264 leq 2264 ge 2265"
		+ " geq 2265 ne 2260 neq 2260 ll 226A gg 226B equiv 2261 approx 2248 sim 223C simeq 2243"
		+ " cong 2245 propto 221D perp 22A5 parallel 2225 mid 2223 in 2208 notin 2209 ni 220B"
		+ " subset 2282 supset 2283 subseteq 2286 supseteq 2287 cup 222A cap 2229 setminus 2216"
		+ " wedge 2227 land 2227 vee 2228 lor 2228 neg AC lnot AC forall 2200 exists 2203 to 2192"
		+ " rightarrow 2192 leftarrow 2190 gets 2190 leftrightarrow 2194 Rightarrow 21D2 Leftarrow 21D0"
		+ " Leftrightarrow 21D4 iff 21D4 mapsto 21A6 uparrow 2191 downarrow 2193 ldots 2026 cdots 22EF"
		+ " vdots 22EE ddots 22F1 langle 2329 rangle 232A lfloor 230A rfloor 230B lceil 2308 rceil 2309"
		+ " oplus 2295 otimes 2297 prime 2032 vert 7C Vert 2016 | 2016 lbrace 7B rbrace 7D { 7B } 7D";
	// accents: over (or under for the last two) the argument
	static final String ACCENTS = "hat 5E widehat 5E bar AF overline AF vec 2192 dot 2D9 ddot A8 tilde 7E"
		+ " widetilde 7E overbrace 23DE underline 5F underbrace 23DF";
	/**
	 * Spaces at both ends let indexOf(" " + n + " ") match whole names only, so "in" does not
	 * match inside " sin " or " inf ".
	 */
	static final String FUNCS = " sin cos tan cot sec csc arcsin arccos arctan sinh cosh tanh coth log ln lg"
		+ " exp lim limsup liminf max min sup inf det dim ker deg arg gcd hom Pr ";
	/**
	 * Pairs of command and width, for \, \: \; \! \quad and \qquad.
	 */
	static final String SPACES = ", 0.167em : 0.222em ; 0.278em ! -0.167em quad 1em qquad 2em";
	/**
	 * Characters read directly as mo tokens.
	 */
	static final String OPCHARS = "+-=<>()[],;:!/|*.?@";
	/**
	 * table parses each hex code into one char; e.g. alpha maps to the char 0x3B1.
	 */
	static Hashtable idents = table(IDENTS), ops = table(OPS), accents = table(ACCENTS);
	static Hashtable spaces = new Hashtable();
	static {
		java.util.StringTokenizer t = new java.util.StringTokenizer(SPACES);
		while (t.hasMoreTokens())
			spaces.put(t.nextToken(), t.nextToken());
		// The key is a single space for "\ ", since nameEnd takes one non-letter as the whole
		// name.
		spaces.put(" ", "0.333em");
	}

	/**
	 * Macro name without backslash to {argument count, body}; new for each parse, so definitions
	 * from macroText and src share one table but do not outlast the call.
	 */
	Hashtable macros;
	String expanded = "", s;
	/**
	 * pos is the reading cursor in s; at is the index after what grab last read.
	 */
	int pos, at;
	ErrorHandler err;

	public webtex() {
	}

	public void init(Handler h) {
	}

	public void parse(String src, String macroText, Box container, ErrorHandler err) throws Exception {
		this.err = err;
		macros = new Hashtable();
		// The macro text is expanded only for its definitions; its output is discarded.
		if (macroText != null) expand(macroText, 0);
		s = expanded = expand(src == null ? "" : src, 0);
		pos = 0;
		// End 0 reads to the end of text, where a stray '}' is reported and skipped.
		list(container, (char) 0);
	}

	// the last parsed source with its macros expanded and its definitions taken out
	public String expandedSrc() {
		return expanded;
	}

	// ---------------- macros

	String expand(String t, int depth) {
		// Copies t into b piece by piece; join keeps a control word from running into letters when
		// a body or argument is spliced in.
		StringBuffer b = new StringBuffer();
		int i = 0;
		while (i < t.length()) {
			// A backslash at the very end is copied as plain text.
			if (t.charAt(i) != '\\' || i + 1 >= t.length()) {
				join(b, t.substring(i, i + 1));
				i++;
				continue;
			}
			int j = nameEnd(t, i + 1);
			String n = t.substring(i + 1, j);
			String[] m = (String[]) macros.get(n);
			// Definitions are consumed and write nothing; define returns the index after the body.
			if (n.equals("def") || n.equals("newcommand") || n.equals("renewcommand")) i = define(t, j, n.equals("def"));
			else if (m == null) {
				// A command that is no macro is copied unchanged, for command to read later.
				join(b, t.substring(i, j));
				i = j;
			}
			else {
				// a[0] is unused so that a[k] is #k; e.g. m[0] = "2" gives three slots.
				String[] a = new String[Integer.parseInt(m[0]) + 1];
				for (int k = 1; k < a.length; k++) {
					// Each argument is a braced group without its braces, a command or one
					// character; j moves past it.
					a[k] = grab(t, j);
					if (a[k] == null) {
						error("missing argument for \\" + n);
						a[k] = "";
					}
					else j = at;
				}
				// put the arguments in for #1..#9
				StringBuffer body = new StringBuffer();
				for (int k = 0; k < m[1].length(); k++) {
					char c = m[1].charAt(k);
					// d is the digit after '#'; #1 with one argument puts a[1] in, while #0 or a
					// number above the count stays as text.
					int d = k + 1 < m[1].length() ? m[1].charAt(k + 1) - '0' : -1;
					if (c == '#' && d > 0 && d < a.length) {
						join(body, a[d]);
						k++;
					}
					else body.append(c);
				}
				// Each replacement is expanded again one level deeper; beyond 30 levels it is
				// dropped with an error, which ends a self-calling macro such as \def\a{\a}.
				if (depth > 30) error("macro loop in \\" + n);
				else join(b, expand(body.toString(), depth + 1));
				i = j;
			}
		}
		return b.toString();
	}

	// reads the rest of \def\name#1#2{body} or \newcommand{\name}[2]{body} from i
	int define(String t, int i, boolean def) {
		// The name is read like an argument: \def\f gives "\f", and \newcommand{\f} gives the
		// group text "\f".
		String name = grab(t, i);
		i = at;
		int n = 0;
		// For \def each '#' before the body's '{' counts one argument, so #1#2 gives 2.
		if (def)
			while (i < t.length() && t.charAt(i) != '{') {
				if (t.charAt(i++) == '#') n++;
			}
		else {
			while (i < t.length() && t.charAt(i) <= ' ')
				i++;
			int e = t.indexOf(']', i);
			// An optional [n] gives the count; a bad number leaves 0 after the error.
			if (i < t.length() && t.charAt(i) == '[' && e > 0) {
				try {
					n = Integer.parseInt(t.substring(i + 1, e).trim());
				}
				catch (NumberFormatException x) {
					error("bad argument count in \\newcommand");
				}
				i = e + 1;
			}
		}
		String body = grab(t, i);
		// A name without a leading backslash or a missing body is rejected; at is already past
		// what was read, so expansion resumes there.
		if (name == null || !name.startsWith("\\") || body == null) {
			error("bad macro definition");
			return at;
		}
		// Redefining a name replaces its entry; \def, \newcommand and \renewcommand all behave
		// alike.
		macros.put(name.substring(1), new String[] { String.valueOf(n), body });
		return at;
	}

	// the argument starting at i (a {group} without its braces, a command or one character), or
	// null when there is none; at = the index after it
	String grab(String t, int i) {
		while (i < t.length() && t.charAt(i) <= ' ')
			i++;
		at = i;
		// There is nothing to read at the end of text or at a '}', which belongs to an enclosing
		// group.
		if (i >= t.length() || t.charAt(i) == '}') return null;
		if (t.charAt(i) == '\\') {
			at = nameEnd(t, i + 1);
			return t.substring(i, at);
		}
		if (t.charAt(i) != '{') {
			at = i + 1;
			return t.substring(i, at);
		}
		// Braces are counted from the opening one, and a backslash skips the next character so \{
		// and \} do not count; e.g. {a{b}c} returns a{b}c.
		int d = 0;
		for (int k = i; k < t.length(); k++) {
			char c = t.charAt(k);
			if (c == '\\') k++;
			else if (c == '{') d++;
			else if (c == '}' && --d == 0) {
				at = k + 1;
				return t.substring(i + 1, k);
			}
		}
		// Without the matching '}', the rest of the text is taken.
		error("unbalanced braces: missing }");
		at = t.length();
		return t.substring(i + 1);
	}

	// appends t, with a space when a control word would otherwise run into letters
	static void join(StringBuffer b, String t) {
		// k walks back over trailing letters; if a backslash precedes them, b ends in a control
		// word, and a following letter would lengthen it: joining "x" after "\alpha" gives "\alpha
		// x".
		int k = b.length();
		while (k > 0 && letter(b.charAt(k - 1)))
			k--;
		if (k > 0 && k < b.length() && b.charAt(k - 1) == '\\' && t.length() > 0 && letter(t.charAt(0)))
			b.append(' ');
		b.append(t);
	}

	static boolean letter(char c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
	}

	// end of the command name starting at i: a run of letters or one other character
	static int nameEnd(String t, int i) {
		// From just after a backslash, "\alpha2" gives the index of '2', and "\," gives one
		// character.
		if (i >= t.length()) return i;
		if (!letter(t.charAt(i))) return i + 1;
		while (i < t.length() && letter(t.charAt(i)))
			i++;
		return i;
	}

	// ---------------- boxes

	// reads items into box up to end: '}', ']', 'r' (\right) or 0 (end of text)
	void list(Box box, char end) {
		// num holds what came before \over; at the end the rest becomes the denominator, so {a+b
		// \over c} gives an mfrac of the mrow a+b and c.
		MRow num = null; // numerator before \over
		while (true) {
			while (pos < s.length() && s.charAt(pos) <= ' ')
				pos++;
			if (pos >= s.length()) {
				if (end == 'r') error("\\left without \\right");
				else if (end != 0) error("unbalanced braces: missing " + end);
				break;
			}
			char c = s.charAt(pos);
			String n = c == '\\' ? s.substring(pos + 1, nameEnd(s, pos + 1)) : "";
			// The expected closer is consumed here; 'r' never is, because the \left code reads
			// \right.
			if (c == end && c != 'r') {
				pos++;
				break;
			}
			if (c == '}') {
				// A '}' that this list does not expect is dropped with an error.
				error("unbalanced braces: extra }");
				pos++;
			}
			else if (n.equals("right") && end == 'r') break;
			else if (n.equals("over")) {
				// Everything already in box moves into num, so \over takes the whole list so far
				// as numerator.
				pos += 5;
				num = new MRow(box);
				while (box.getNumChildren() > 0) {
					num.addChild(box.getChild(0));
					box.removeChildAt(0);
				}
			}
			else if (n.equals("displaystyle") || n.equals("textstyle")) {
				// The style switch wraps the rest of this list in an mstyle and returns; the
				// mstyle's list reads up to and consumes the same end.
				pos += n.length() + 1;
				MStyle st = new MStyle(box);
				st.setAttribute(Box.attributeIndex("displaystyle"), String.valueOf(n.equals("displaystyle")));
				box.addChild(st);
				list(st, end);
				return;
			}
			else if (c == '^' || c == '_' || c == '\'') {
				// A script with nothing before it gets an empty mrow as its base.
				MRow e = new MRow(box); // nothing to put the script on
				box.addChild(e);
				scripts(box, e);
			}
			else {
				// atom adds the item to box, and scripts may then replace it with a script
				// element.
				Box a = atom(box, false);
				if (a != null) scripts(box, a);
			}
		}
		if (num != null) {
			MRow den = new MRow(box);
			while (box.getNumChildren() > 0) {
				den.addChild(box.getChild(0));
				box.removeChildAt(0);
			}
			// one unwraps single-item rows, so a \over b gives mfrac(a, b) rather than wrapping
			// each in a row.
			MFrac f = new MFrac(box);
			f.addChild(one(num));
			f.addChild(one(den));
			box.addChild(f);
		}
	}

	// a row of one item is that item
	static Box one(Box row) {
		return row.getNumChildren() == 1 ? row.getChild(0) : row;
	}

	// reads ^ _ ' after base (the last child of parent) and puts base into msub/msup/msubsup
	void scripts(Box parent, Box base) {
		// Reads any mix of ^, _ and ' after the base; a ' is a prime in the superscript.
		Box sub = null, sup = null;
		while (pos < s.length()) {
			char c = s.charAt(pos);
			if (c <= ' ') {
				pos++;
				continue;
			}
			if (c != '^' && c != '_' && c != '\'') break;
			pos++;
			Box x;
			if (c == '\'') {
				x = new MO(parent);
				((Token) x).setText("\u2032");
			}
			else x = arg(parent, String.valueOf(c));
			// A second script of the same kind is reported and replaces the first.
			if ((c == '_' ? sub : sup) != null) error("double " + (c == '_' ? "subscript" : "superscript"));
			if (c == '_') sub = x;
			else sup = x;
		}
		if (sub == null && sup == null) return;
		// Both scripts give msubsup, e.g. x_i^2; one gives msub or msup.
		Box sc = sub != null && sup != null ? new MSubsup(parent) : sub != null ? new MSub(parent) : new MSup(parent);
		// base must be a child of parent; box_id is its index there, kept current by renumber.
		parent.removeChildAt(base.box_id);
		sc.addChild(base);
		if (sub != null) sc.addChild(sub);
		if (sup != null) sc.addChild(sup);
		parent.addChild(sc);
	}

	// one argument (a script or a command's operand); an empty mrow when it is missing
	Box arg(Box parent, String cmd) {
		MRow holder = new MRow(parent);
		while (pos < s.length() && s.charAt(pos) <= ' ')
			pos++;
		// A closer or a script sign here means the operand is missing; script mode reads only one
		// digit, so x^23 gives x squared followed by 3.
		if (pos < s.length() && "}]^_".indexOf(s.charAt(pos)) < 0) atom(holder, true);
		if (holder.getNumChildren() == 0) {
			error("missing argument for " + (cmd.length() > 1 ? "\\" : "") + cmd);
			// The empty holder stands in for the missing operand.
			return holder;
		}
		return holder.getChild(0);
	}

	// reads one item, adds it to parent and returns it (null when nothing was added)
	Box atom(Box parent, boolean script) {
		char c = s.charAt(pos);
		// A group becomes one item, so {x} is just the mi x.
		if (c == '{') {
			pos++;
			MRow g = new MRow(parent);
			list(g, '}');
			return add(parent, one(g));
		}
		if (letter(c)) {
			pos++;
			// Each letter is its own mi, so ab gives two identifiers.
			return token(parent, new MI(parent), String.valueOf(c));
		}
		// A number starts with a digit, or with '.' before a digit.
		if (Character.isDigit(c) || (c == '.' && pos + 1 < s.length() && Character.isDigit(s.charAt(pos + 1)))) {
			int p = pos++;
			if (!script) {
				while (pos < s.length() && Character.isDigit(s.charAt(pos)))
					pos++;
				// A decimal point is taken only if a digit follows and the number did not start
				// with '.'; 3.14 is one mn, while .5.3 gives .5 then .3.
				if (pos + 1 < s.length() && s.charAt(pos) == '.' && Character.isDigit(s.charAt(pos + 1)) && s.lastIndexOf('.', pos - 1) < p)
					for (pos++; pos < s.length() && Character.isDigit(s.charAt(pos)); pos++)
						;
			}
			return token(parent, new MN(parent), s.substring(p, pos));
		}
		pos++;
		// After the backslash pos points at the command name.
		if (c == '\\') return command(parent);
		if (c == '~') return space(parent, "0.333em");
		if (OPCHARS.indexOf(c) >= 0) return token(parent, new MO(parent), String.valueOf(c));
		// Other characters, such as & or #, are reported and skipped with no box.
		error("unexpected " + c);
		return null;
	}

	// a command; pos is just after the backslash
	Box command(Box parent) {
		int e = nameEnd(s, pos);
		String n = s.substring(pos, e), v;
		pos = e;
		if (n.equals("frac")) {
			MFrac f = new MFrac(parent);
			// Missing operands of \frac become empty mrows.
			f.addChild(arg(f, n));
			f.addChild(arg(f, n));
			return add(parent, f);
		}
		if (n.equals("sqrt")) {
			while (pos < s.length() && s.charAt(pos) <= ' ')
				pos++;
			// For \sqrt[n]{x} the index is read as a list up to ']', then the radicand; the mroot
			// holds the radicand first and the index second.
			if (pos < s.length() && s.charAt(pos) == '[') {
				pos++;
				MRoot r = new MRoot(parent);
				MRow index = new MRow(r);
				list(index, ']');
				r.addChild(arg(r, n));
				r.addChild(one(index));
				return add(parent, r);
			}
			MSqrt q = new MSqrt(parent);
			q.addChild(arg(q, n));
			return add(parent, q);
		}
		if (n.equals("left")) {
			MRow r = new MRow(parent), in = new MRow(r);
			// The left fence goes into r first; the inner list is read into its own row and then
			// moved into r, so an \over inside stops at the fence instead of taking it into the
			// numerator.
			fence(r);
			list(in, 'r'); // apart from the fence, so that \over stops at it
			while (in.getNumChildren() > 0) {
				r.addChild(in.getChild(0));
				in.removeChildAt(0);
			}
			// If \right is missing, list has already reported it and r keeps only the left fence.
			if (s.startsWith("\\right", pos)) {
				pos += 6;
				fence(r);
			}
			return add(parent, r);
		}
		if (n.equals("right")) {
			error("\\right without \\left");
			// The stray delimiter is read and dropped, so it is not taken as content.
			fence(new MRow(parent));
			return null;
		}
		if (n.equals("mbox") || n.equals("text")) {
			// The argument stays as is in one mtext and is not read as math.
			String t = grab(s, pos);
			if (t == null) error("missing argument for \\" + n);
			else pos = at;
			return token(parent, new MText(parent), t == null ? "" : t);
		}
		if ((v = (String) accents.get(n)) != null) {
			// underline and underbrace go under the argument, the rest over it; the accent
			// attribute makes limits lay the mark at the base's script level.
			boolean under = n.startsWith("under");
			Box b = under ? new MUnder(parent) : new MOver(parent);
			b.addChild(arg(b, n));
			token(b, new MO(b), v);
			b.setAttribute(Box.attributeIndex(under ? "accentunder" : "accent"), "true");
			return add(parent, b);
		}
		// Lookup order: spaces, identifiers, operators, then function names, which become one mi
		// holding the whole name, e.g. \sin.
		if ((v = (String) spaces.get(n)) != null) return space(parent, v);
		if ((v = (String) idents.get(n)) != null) return token(parent, new MI(parent), v);
		if ((v = (String) ops.get(n)) != null) return token(parent, new MO(parent), v);
		if (FUNCS.indexOf(" " + n + " ") >= 0) return token(parent, new MI(parent), n);
		error("unknown command \\" + n);
		return null;
	}

	// a \left or \right delimiter as an mo in r ('.' gives none)
	void fence(Box r) {
		while (pos < s.length() && s.charAt(pos) <= ' ')
			pos++;
		if (pos >= s.length()) {
			error("missing delimiter");
			return;
		}
		char c = s.charAt(pos++);
		// '<' and '>' give angle brackets; a backslash delimiter such as \langle or \| is looked
		// up in ops.
		String d = c == '<' ? "\u2329" : c == '>' ? "\u232A" : String.valueOf(c);
		if (c == '\\') {
			int e = nameEnd(s, pos);
			d = (String) ops.get(s.substring(pos, e));
			if (d == null) error("bad delimiter \\" + s.substring(pos, e));
			pos = e;
		}
		// '.' adds no fence; any other becomes a stretchy mo, which the row layout grows to the
		// row's height.
		if (d != null && c != '.') token(r, new MO(r), d).setAttribute(Box.attributeIndex("stretchy"), "true");
	}

	/**
	 * An mspace of the given width.
	 */
	Box space(Box parent, String w) {
		MSpace sp = new MSpace(parent);
		sp.setAttribute(Box.attributeIndex("width"), w);
		return add(parent, sp);
	}

	static Box token(Box parent, Token t, String text) {
		t.setText(text);
		return add(parent, t);
	}

	/**
	 * token and add return the child, so callers can pass it on, e.g. to scripts.
	 */
	static Box add(Box parent, Box b) {
		parent.addChild(b);
		return b;
	}

	void error(String m) {
		err.println("WebTeX error: " + m);
	}

	/**
	 * Reads name and hex code pairs, each code becoming one char.
	 */
	static Hashtable table(String s) {
		Hashtable h = new Hashtable();
		java.util.StringTokenizer t = new java.util.StringTokenizer(s);
		while (t.hasMoreTokens())
			h.put(t.nextToken(), String.valueOf((char) Integer.parseInt(t.nextToken(), 16)));
		return h;
	}
}
