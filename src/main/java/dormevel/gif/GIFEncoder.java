/*
 * Writes an AWT image as a GIF, handing the encoding to javax.imageio.
 */
package dormevel.gif;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.OutputStream;
import javax.imageio.ImageIO;

public class GIFEncoder {
	BufferedImage bi;

	// grabs the image's pixels
	public GIFEncoder(Image img) throws InterruptedException {
		PixelGrabber pg = new PixelGrabber(img, 0, 0, -1, -1, true);
		pg.grabPixels();
		int w = pg.getWidth(), h = pg.getHeight();
		bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		bi.setRGB(0, 0, w, h, (int[]) pg.getPixels(), 0, w);
	}

	// writes the GIF to out and closes it
	public void Write(OutputStream out) throws IOException {
		try {
			ImageIO.write(bi, "gif", out);
		} finally {
			out.close();
		}
	}
}
