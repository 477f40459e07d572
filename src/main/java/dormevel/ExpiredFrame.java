/*
 * Window the wizard opens when the licence check refuses: says the licence is invalid or has
 * expired; its button (or closing the window) ends the program.
 */
package dormevel;

import java.awt.*;

public class ExpiredFrame extends Frame {

	public ExpiredFrame() {
		super("DormeVel License");
		setLayout(new BorderLayout());
		add("Center", new Label("DormeVel License is invalid or has expired.", Label.CENTER));
		Panel p = new Panel();
		p.add(new Button("Close"));
		add("South", p);
		pack();
		show();
	}

	public boolean action(Event e, Object arg) {
		dispose();
		System.exit(0);
		return true;
	}

	public boolean handleEvent(Event e) {
		if (e.id == Event.WINDOW_DESTROY) return action(e, null);
		return super.handleEvent(e);
	}
}
