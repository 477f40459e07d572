/*
 * The toolbar strips, "off" and "on": blank placeholder art, each a plain strip of the sliced size
 * (575 x 23), lighter for "on", with thin separators between the button cells.
 */
package dormevel.editor;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;

public class Toolbar {
	static final int W = 575, H = 23;
	static final int[] EDGES = { 378, 403, 428, 453, 478, 506, 549 };

	public static Image decode(Toolkit tk, String which) {
		int bg = "on".equals(which) ? 0xffffffe0 : 0xffd8d0b0, line = 0xff908060;
		int[] px = new int[W * H];
		for (int x = 0; x < W; x++) {
			boolean edge = x > 0 && x <= 350 && x % 25 == 0;
			for (int i = 0; i < EDGES.length; i++)
				edge |= x == EDGES[i];
			for (int y = 0; y < H; y++)
				px[y * W + x] = edge ? line : bg;
		}
		return tk.createImage(new MemoryImageSource(W, H, px, 0, W));
	}
}
