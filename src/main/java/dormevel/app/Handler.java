/*
 * Holds what the application offers the equation code: the host component (frame or applet),
 * used for fonts and offscreen images.
 */
package dormevel.app;

import java.applet.Applet;
import java.awt.Component;

public class Handler {
	protected Component component;
	protected String[] args;

	// host frame and command-line arguments (args may be null)
	public void setParameters(Component c, String[] args) {
		component = c;
		this.args = args;
	}

	public void setParameters(Applet a) {
		component = a;
	}

	public Component getComponent() {
		return component;
	}

	// shown in the host applet's status line
	public void setDefaultStatus(String s) {
		if (component instanceof Applet) ((Applet) component).showStatus(s);
	}
}
