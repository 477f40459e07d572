/*
 * Writes an AWT image to a PNG file, handing the encoding to javax.imageio.
 */
package dormevel.png;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.File;
import javax.imageio.ImageIO;

/**
 * Holds the image until write(file) grabs its pixels into an RGB BufferedImage, without alpha, and
 * saves it as PNG through javax.imageio; errors are printed, not thrown.
 */
public class PNGEncoder {
	Image img;

	public PNGEncoder(Image img) {
		this.img = img;
	}

	public void write(String file) {
		try {
			PixelGrabber pg = new PixelGrabber(img, 0, 0, -1, -1, true);
			pg.grabPixels();
			int w = pg.getWidth(), h = pg.getHeight();
			BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			bi.setRGB(0, 0, w, h, (int[]) pg.getPixels(), 0, w);
			ImageIO.write(bi, "png", new File(file));
		} catch (Exception e) {
			System.out.println("error writing " + file + ": " + e);
		}
	}
}
