/*
 * Writes an AWT image to a JPEG file (quality 0-100; colorspace 1 colour, 0 grayscale),
 * handing the encoding to javax.imageio. The constructor does the whole job.
 */
package dormevel.jpeg;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.FileOutputStream;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Grabs the image's pixels into a BufferedImage, grayscale when colorspace is 0 and RGB otherwise,
 * and writes it through the first javax.imageio JPEG writer in explicit compression mode at
 * quality / 100, so 75 gives 0.75. Every failure, from grabbing pixels to closing the file, is
 * caught and printed, never thrown, so the caller sees nothing go wrong.
 */
public class Jpeg {

	public Jpeg(Image img, String file, int quality, int colorspace) {
		try {
			PixelGrabber pg = new PixelGrabber(img, 0, 0, -1, -1, true);
			pg.grabPixels();
			int w = pg.getWidth(), h = pg.getHeight();
			// Into a TYPE_BYTE_GRAY image, setRGB converts each colour pixel to a gray level.
			BufferedImage bi = new BufferedImage(w, h, colorspace == 0
				? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_INT_RGB);
			bi.setRGB(0, 0, w, h, (int[]) pg.getPixels(), 0, w);
			ImageWriter iw = ImageIO.getImageWritersByFormatName("jpeg").next();
			ImageWriteParam p = iw.getDefaultWriteParam();
			p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			p.setCompressionQuality(quality / 100f);
			FileOutputStream fo = new FileOutputStream(file);
			ImageOutputStream os = ImageIO.createImageOutputStream(fo);
			iw.setOutput(os);
			iw.write(null, new IIOImage(bi, null, null), p);
			// The writer is disposed before the image stream closes, and the stream before the
			// file stream it wraps.
			iw.dispose();
			os.close();
			fo.close();
		} catch (Exception e) {
			System.out.println("error writing " + file + ": " + e);
		}
	}
}
