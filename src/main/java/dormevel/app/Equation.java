/*
 * Base of every equation component (wizard SEquation, editor EEquation): the box tree root,
 * its handler and the point sizes per script level.
 */
package dormevel.app;

import java.awt.Canvas;

import dormevel.fonts.FontBroker;
import dormevel.schema.Box;

public abstract class Equation extends Canvas {
	protected Handler handler;
	public Box root;
	public boolean WizardIsRunning;
	protected int[] pts = new int[3], spts = new int[3];

	public Equation() {
		FontBroker.setPointSizes(12, pts, spts, null);
	}

	public Handler getHandler() {
		return handler;
	}

	public void setPointSize(int s) {
		FontBroker.setPointSizes(s, pts, spts, handler != null ? handler.getComponent() : this);
	}

	public int standardPointsize(int level) {
		return pts[level < 0 ? 0 : (level > 2 ? 2 : level)];
	}

	public int standardSymbolsize(int level) {
		return spts[level < 0 ? 0 : (level > 2 ? 2 : level)];
	}
}
