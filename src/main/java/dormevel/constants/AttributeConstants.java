/*
 * Attribute indices shared by the box tree, the parsers and the attribute dialog:
 * ATTRIBUTE_NAMES maps each index to its MathML attribute name.
 */
package dormevel.constants;

/**
 * Fields of an interface are implicitly public, static and final, so implementing classes can use
 * these names without qualification.
 */
public interface AttributeConstants {
	/**
	 * The position in this array is the attribute index: "color" is entry 4, which matches
	 * ATTR_COLOR. There are 46 entries, indexed 0 to 45. Inserting or reordering one shifts every
	 * later index, so the ATTR_ values below must be changed to match.
	 */
	String[] ATTRIBUTE_NAMES = {
		"fontsize", "fontweight", "fontstyle", "fontfamily", "color",
		"lspace", "rspace", "stretchy", "symmetric", "maxsize",
		"minsize", "largeop", "movablelimits", "form", "width",
		"height", "depth", "background", "open", "close",
		"scriptlevel", "displaystyle", "scriptsizemultiplier", "scriptminsize", "linethickness",
		"subscriptshift", "superscriptshift", "accentunder", "accent", "align",
		"rowalign", "columnalign", "rowspacing", "columnspacing", "rowlines",
		"columnlines", "frame", "framespacing", "equalrows", "equalcolumns",
		"rowspan", "columnspan", "separators", "mathvariant", "fence",
		"separator" };

	/**
	 * Only some indices have a name here. symmetric (8), maxsize (9), minsize (10), fence (44) and
	 * separator (45), among others, have no constant. ATTR_SEPARATORS is 42 and ATTR_MATHVARIANT
	 * is 43, matching their places in ATTRIBUTE_NAMES.
	 */
	int ATTR_FONTSIZE = 0, ATTR_FONTWEIGHT = 1, ATTR_FONTSTYLE = 2, ATTR_FONTFAMILY = 3,
		ATTR_COLOR = 4, ATTR_LSPACE = 5, ATTR_RSPACE = 6, ATTR_STRETCHY = 7,
		ATTR_LARGEOP = 11, ATTR_MOVABLELIMITS = 12, ATTR_FORM = 13,
		ATTR_WIDTH = 14, ATTR_HEIGHT = 15, ATTR_DEPTH = 16, ATTR_BACKGROUND = 17,
		ATTR_OPEN = 18, ATTR_CLOSE = 19, ATTR_SCRIPTLEVEL = 20, ATTR_DISPLAYSTYLE = 21,
		ATTR_LINETHICKNESS = 24, ATTR_SUBSCRIPTSHIFT = 25, ATTR_SUPERSCRIPTSHIFT = 26,
		ATTR_ACCENTUNDER = 27, ATTR_ACCENT = 28, ATTR_ALIGN = 29, ATTR_ROWALIGN = 30,
		ATTR_COLUMNALIGN = 31, ATTR_ROWSPACING = 32, ATTR_COLUMNSPACING = 33,
		ATTR_ROWLINES = 34, ATTR_COLUMNLINES = 35, ATTR_FRAME = 36, ATTR_FRAMESPACING = 37,
		ATTR_SEPARATORS = 42, ATTR_MATHVARIANT = 43;
}
