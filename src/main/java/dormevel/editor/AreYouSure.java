/*
 * Asks whether unsaved changes may be dropped; Yes runs the frame's New (0), Open (1) or Quit (2).
 */
package dormevel.editor;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Panel;

public class AreYouSure extends Dialog {
	EditorFrame ef;
	int code;

	public AreYouSure(EditorFrame f, int c) {
		// The dialog is not modal, so the constructor returns right after show and the answer
		// arrives later through handleEvent.
		super(f, "DormeVel: Are you sure?", false);
		ef = f;
		code = c;
		add("Center", new Label("The equation has unsaved changes. Discard them?"));
		Panel p = new Panel();
		p.setLayout(new FlowLayout());
		p.add(new Button("Yes"));
		p.add(new Button("No"));
		add("South", p);
		pack();
		show();
	}

	public boolean handleEvent(Event e) {
		// Closing the window counts as No: the dialog goes away and nothing else happens.
		if (e.id == Event.WINDOW_DESTROY || e.id == Event.ACTION_EVENT && "No".equals(e.arg)) {
			dispose();
			return true;
		}
		if (e.id == Event.ACTION_EVENT && "Yes".equals(e.arg)) {
			// The dialog is disposed before the callback runs. Any code other than 0 or 1 falls
			// through to Quit.
			dispose();
			if (code == 0)
				ef.eqNewCallback();
			else if (code == 1)
				ef.eqOpenCallback();
			else
				ef.eqQuitCallback();
			return true;
		}
		return super.handleEvent(e);
	}
}
