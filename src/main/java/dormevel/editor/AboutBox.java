/*
 * The editor's About window; shown by its caller.
 */
package dormevel.editor;

import java.awt.Button;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;

public class AboutBox extends Frame {
	public AboutBox(String title) {
		super(title);
		Panel p = new Panel();
		p.add(new Label("DormeVel Equation Editor: edits MathML equations."));
		add("Center", p);
		Panel q = new Panel();
		q.add(new Button("OK"));
		add("South", q);
		// pack only sizes the frame and does not show it; the caller has to call show.
		pack();
	}

	public boolean handleEvent(Event e) {
		// && binds tighter than ||, so the "OK" label test applies only to action events. Either
		// case only hides the frame, so the same instance can be shown again.
		if (e.id == Event.WINDOW_DESTROY || e.id == Event.ACTION_EVENT && "OK".equals(e.arg)) {
			hide();
			return true;
		}
		return super.handleEvent(e);
	}
}
