/*
 * Colour keywords: lower-case name to six hex digits "rrggbb" (no '#').
 */
package dormevel.constants;

import java.util.Hashtable;

public class ColorDictionary {
	/**
	 * This is a shared static table, filled once when the class loads. Keys are lower-case, so a
	 * caller must lower-case a name before looking it up.
	 */
	public static Hashtable ColorTable = new Hashtable();

	static {
		// The list is flat pairs: each even index holds a name and the next index holds its hex
		// digits. Synonyms such as gray and grey, or aqua and cyan, map to the same value.
		String[] c = {
			"black", "000000", "silver", "c0c0c0", "gray", "808080", "white", "ffffff",
			"maroon", "800000", "red", "ff0000", "purple", "800080", "fuchsia", "ff00ff",
			"green", "008000", "lime", "00ff00", "olive", "808000", "yellow", "ffff00",
			"navy", "000080", "blue", "0000ff", "teal", "008080", "aqua", "00ffff",
			"grey", "808080", "orange", "ffa500", "brown", "a52a2a", "pink", "ffc0cb",
			"cyan", "00ffff", "magenta", "ff00ff", "gold", "ffd700", "violet", "ee82ee",
			"darkblue", "00008b", "darkgreen", "006400", "darkred", "8b0000",
			"lightgray", "d3d3d3", "lightgrey", "d3d3d3", "darkgray", "a9a9a9" };
		// The loop steps by 2 through the pairs. If a name appeared twice, put would keep the
		// later value.
		for (int i = 0; i < c.length; i += 2)
			ColorTable.put(c[i], c[i + 1]);
	}
}
