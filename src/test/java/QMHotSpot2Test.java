/*
 * Hosts QMHotSpot2 with the example images and drags a marker with posted mouse events.
 */
import static org.junit.Assert.*;

import java.awt.*;
import java.awt.event.*;
import org.junit.Test;

public class QMHotSpot2Test {
	static final String IMAGE_DIR = "examples/hotspot/";

	void post(Component c, int id, int x, int y) throws Exception {
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new MouseEvent(c, id, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false));
		EventQueue.invokeAndWait(new Runnable() { public void run() {} });
	}

	@Test
	public void dragMovesMarkerAndValueIsReportedOnce() throws Exception {
		// Top alignment puts the 20x20 markers A, B, C at x 0, 20 and 40.
		QMHotSpot2 a = (QMHotSpot2) dormevel.AppletHost.open(new String[] {"QMHotSpot2", "width=300", "height=200",
			"1=spots", "2=" + IMAGE_DIR + "background.png", "3=no", "4=top",
			"5=A", "6=" + IMAGE_DIR + "red.png", "7=50,50", "8=B", "9=" + IMAGE_DIR + "green.png", "10=100,80",
			"11=C", "12=" + IMAGE_DIR + "blue.png", "13=200,150"}, false);
		assertEquals("::::::", a.getValue());
		post(a, MouseEvent.MOUSE_PRESSED, 30, 10);
		post(a, MouseEvent.MOUSE_DRAGGED, 90, 50);
		post(a, MouseEvent.MOUSE_RELEASED, 150, 100);
		assertEquals("::B:150,100:::", a.getValue());
		assertEquals("::B:150,100:::", a.getValue());
		// A drop past the edge is clamped so the marker stays on the background.
		post(a, MouseEvent.MOUSE_PRESSED, 150, 100);
		post(a, MouseEvent.MOUSE_RELEASED, 400, -30);
		assertEquals("::B:290,10:::", a.getValue());
		Frame f = (Frame) a.getParent();
		f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING));
		assertFalse(f.isDisplayable());
	}
}
