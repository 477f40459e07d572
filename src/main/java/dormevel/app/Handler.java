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
	protected String defaultStatus;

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

	public void setDefaultStatus(String s) {
		defaultStatus = s;
	}
}
