/*
 * Runs one applet in a Frame, as a browser page did:
 *   java -cp target/classes dormevel.AppletHost ClassName [width=600] [height=400] [name=value ...]
 * The name=value pairs are the applet's parameters (names in any case); document and code base are
 * the current directory; showStatus and showDocument are printed. Closing the window stops and
 * destroys the applet and ends the program.
 */
package dormevel;

import java.applet.*;
import java.awt.*;
import java.awt.event.*;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.*;

public class AppletHost extends WindowAdapter implements AppletStub, AppletContext {
	Applet applet;
	Frame frame;
	Hashtable params = new Hashtable();
	URL base;
	boolean exit;

	public static void main(String[] args) throws Exception {
		open(args, true);
	}

	/**
	 * Builds, inits, shows and starts the applet; exit says whether closing the window ends the program.
	 */
	public static Applet open(String[] args, boolean exit) throws Exception {
		AppletHost h = new AppletHost();
		h.exit = exit;
		for (int i = 1; i < args.length; i++) {
			int k = args[i].indexOf('=');
			if (k > 0) h.params.put(args[i].substring(0, k).toLowerCase(), args[i].substring(k+1));
		}
		h.base = new File(System.getProperty("user.dir")).toURI().toURL();
		h.applet = (Applet) Class.forName(args[0]).newInstance();
		h.applet.setStub(h);
		h.frame = new Frame(args[0]);
		h.frame.add("Center", h.applet);
		h.frame.addWindowListener(h);
		h.frame.pack();
		// pack gives the frame and applet their peers, which init needs to create images.
		Insets in = h.frame.getInsets();
		h.frame.setSize(size(h.params.get("width"), 600) + in.left + in.right, size(h.params.get("height"), 400) + in.top + in.bottom);
		h.applet.init();
		h.frame.validate();
		h.frame.show();
		h.applet.start();
		return h.applet;
	}

	static int size(Object s, int fallback) {
		return s == null ? fallback : Integer.parseInt((String) s);
	}

	public void windowClosing(WindowEvent e) {
		applet.stop();
		applet.destroy();
		frame.dispose();
		if (exit) System.exit(0);
	}

	// AppletStub
	public boolean isActive() { return true; }
	public URL getDocumentBase() { return base; }
	public URL getCodeBase() { return base; }
	public String getParameter(String name) { return (String) params.get(name.toLowerCase()); }
	public AppletContext getAppletContext() { return this; }
	public void appletResize(int w, int h) { applet.setSize(w, h); }

	// AppletContext
	public AudioClip getAudioClip(URL u) { return Applet.newAudioClip(u); }
	public Image getImage(URL u) { return Toolkit.getDefaultToolkit().getImage(u); }
	public Applet getApplet(String name) { return name.equals(applet.getName()) ? applet : null; }
	public Enumeration getApplets() {
		Vector v = new Vector();
		v.addElement(applet);
		return v.elements();
	}
	public void showDocument(URL u) { System.out.println("showDocument: " + u); }
	public void showDocument(URL u, String target) { System.out.println("showDocument: " + u + " " + target); }
	public void showStatus(String s) { System.out.println("showStatus: " + s); }
	public void setStream(String key, InputStream s) {}
	public InputStream getStream(String key) { return null; }
	public Iterator getStreamKeys() { return Collections.emptyList().iterator(); }
}
