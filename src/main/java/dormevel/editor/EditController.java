/*
 * What the editor windows (EditorFrame, PopUp) offer to their toolbar, palette and key handler.
 */
package dormevel.editor;

import java.awt.Event;

public interface EditController {
	void eqNew();
	void eqUndo();
	void eqCut();
	void eqCopy();
	void eqPaste();
	void re_paint();
	void re_paint_eq();
	void renewFocus();
	void disableUndoMenu();
	void enableUndoMenu();
	void disablePasteMenu();
	void enablePasteMenu();
	void update_all();
	void ui_init();
	boolean handleEvent(Event e);
}
