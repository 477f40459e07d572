/*
 * Hands a window's close box to its handleEvent as the old WINDOW_DESTROY, which AWT stops
 * sending once the window has a WindowListener (a text component's input context adds one).
 */
package dormevel.util;

import java.awt.Event;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class CloseBox extends WindowAdapter {
	public void windowClosing(WindowEvent e) {
		e.getWindow().postEvent(new Event(e.getWindow(), Event.WINDOW_DESTROY, null));
	}
}
