/*
 * A toolbar button drawn from two images: off normally, on while the mouse is over it.
 */
package dormevel.editor;

import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;

public class SimpleImageButton extends Canvas {
	int button_id;
	Image off, on;
	boolean over;

	public SimpleImageButton(int id, Image off, Image on) {
		button_id = id;
		this.off = off;
		this.on = on;
		// Enabling mouse events makes processMouseEvent receive them without any listener being
		// registered.
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
	}

	public Dimension getPreferredSize() {
		// The size comes from the off image. AWT gives -1 for each dimension until that image has
		// loaded.
		return new Dimension(off.getWidth(this), off.getHeight(this));
	}

	public void paint(Graphics g) {
		g.drawImage(over ? on : off, 0, 0, this);
	}

	/**
	 * The background is not cleared first, so switching images does not flicker.
	 */
	public void update(Graphics g) {
		paint(g);
	}

	protected void processMouseEvent(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_ENTERED || e.getID() == MouseEvent.MOUSE_EXITED) {
			// over is true after the mouse enters and false after it leaves; the repaint then
			// draws the matching image.
			over = e.getID() == MouseEvent.MOUSE_ENTERED;
			repaint();
		}
		// The super call passes every mouse event on to registered listeners, so clicks still
		// reach them.
		super.processMouseEvent(e);
	}
}
