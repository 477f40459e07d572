/*
 * Hosts the PopUp editor applet and uses its page-script calls.
 */
import static org.junit.Assert.*;

import java.awt.*;
import java.awt.event.*;
import dormevel.editor.PopUp;
import org.junit.Test;

public class PopUpHostTest {
	@Test
	public void pageScriptCallsAnswerOnTheEquation() throws Exception {
		// The applet is built with its page parameters; eq supplies the starting equation that
		// getMathML reports next.
		PopUp p = (PopUp) dormevel.AppletHost.open(new String[] {"dormevel.editor.PopUp", "width=600", "height=200",
			"eq=<math><mi>y</mi></math>", "bgcolor=#ffffcc", "fgcolor=#0000ff", "remove_buttons=20 21"}, false);
		assertTrue(p.getMathML(), p.getMathML().indexOf("<mi>y</mi>") >= 0);
		// setMathML replaces the whole equation, so the earlier y must be gone.
		p.setMathML("<math><mfrac><mi>a</mi><mn>2</mn></mfrac><mo>+</mo><mi>x</mi></math>");
		String m = p.getMathML();
		assertTrue(m, m.indexOf("<mfrac>") >= 0 && m.indexOf("<mn>2</mn>") >= 0 && m.indexOf("<mo>+</mo>") >= 0);
		assertTrue(m, m.indexOf("<mi>y</mi>") < 0);
		// Preferred width and height grow with the point size passed in.
		assertTrue(p.preferredWidth(36) > p.preferredWidth(12));
		assertTrue(p.preferredHeight(36) > p.preferredHeight(12));
		Image img = p.getEquationImage();
		assertNotNull(img);
		// The image is expected to be the preferred width at the current point size plus 2.
		assertEquals(p.preferredWidth(p.getPointsize()) + 2, img.getWidth(null));
		// eqNew empties the equation. The last component is taken to be the equation, and a key
		// aimed at it types z into the now empty tree.
		p.eqNew();
		Component eq = p.getComponent(p.getComponentCount() - 1);
		assertTrue(eq.getWidth() > 0);
		p.handleEvent(new Event(eq, 0L, Event.KEY_PRESS, 0, 0, 'z', 0));
		m = p.getMathML();
		assertTrue(m, m.indexOf("<mi>z</mi>") >= 0 && m.indexOf("<mfrac>") < 0);
		Frame f = (Frame) p.getParent();
		// Closing goes through WINDOW_CLOSING on the host frame, as a user's close box would.
		f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING));
	}

	// Undo right after a toolbar template takes back the template alone
	@Test
	public void undoAfterAToolbarTemplateKeepsWhatWasTypedBefore() throws Exception {
		PopUp p = (PopUp) dormevel.AppletHost.open(new String[] {"dormevel.editor.PopUp", "width=600", "height=200"}, false);
		// Component 1 is taken as the equation, and child 1 of the toolbar at component 0 as the
		// square root button.
		Component eq = p.getComponent(1);
		p.handleEvent(new Event(eq, 0L, Event.KEY_PRESS, 0, 0, 'a', 0));
		p.handleEvent(new Event(eq, 0L, Event.KEY_PRESS, 0, 0, '+', 0));
		Component sqrt = ((Container) p.getComponent(0)).getComponent(1);
		sqrt.dispatchEvent(new MouseEvent(sqrt, MouseEvent.MOUSE_CLICKED, 0L, 0, 5, 5, 1, false));
		assertTrue(p.getMathML(), p.getMathML().indexOf("<msqrt>") >= 0);
		// 'Z' - 64 is 26, the character Ctrl-Z produces; the expected tree keeps a + and drops
		// only the root template.
		p.handleEvent(new Event(eq, 0L, Event.KEY_PRESS, 0, 0, 'Z' - 64, Event.CTRL_MASK));
		String m = p.getMathML();
		assertTrue(m, m.indexOf("<mo>+</mo>") >= 0 && m.indexOf("<msqrt>") < 0);
		Frame f = (Frame) p.getParent();
		f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING));
	}
}
