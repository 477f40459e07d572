/*
 * Turns the key events aimed at an equation into edits.
 */
package dormevel.editor;

import java.awt.Event;

public interface InputHandler {
	// true when the event was used
	boolean handleEvent(Event e);
}
