/*
 * The wizard window reached past the licence check's caller (a GProcessor on a Wizard, as main
 * does for a valid licence): OK converts, empty input warns, settings round-trip via .wizardrc.
 */
package dormevel.wizard;

import static org.junit.Assert.*;

import java.awt.Event;
import java.awt.Frame;
import java.awt.TextArea;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import dormevel.util.ErrorHandler;

public class WizardTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * A fresh window for each test. Its processor is kept in the static Wizard.gp.
	 */
	Wizard w;

	@Before
	public void open() {
		// .wizardrc is read from and written to homepath. The options are static and cleared, so
		// no settings carry over from an earlier test.
		GProcessor.homepath = tmp.getRoot().getPath();
		GProcessor.opts.clear();
		w = new Wizard();
		Wizard.gp = new GProcessor(w);
	}

	@After
	public void close() {
		// Error and output windows opened by a test are disposed here too, so later tests do not
		// find them among Frame.getFrames().
		for (Frame f : Frame.getFrames()) f.dispose();
	}

	void ok() {
		// Fires the same AWT 1.0 action event a click on OK would deliver.
		Wizard.gp.handleEvent(new Event(Wizard.gp.c_ok, Event.ACTION_EVENT, null));
	}

	@Test
	public void okConvertsTypedEquationWithImage() throws Exception {
		GProcessor gp = Wizard.gp;
		File out = new File(tmp.getRoot(), "out.html");
		gp.c_eq.setText("Sum $a+b$ here");
		gp.c_outfile.setText(out.getPath());
		// Choices are selected by their visible labels, so renaming a label breaks these tests.
		gp.c_par.select("WebTeX");
		gp.c_delims.select("WebTeX");
		gp.c_outtype.select("Applets");
		gp.c_imgtype.select("PNG");
		ok();
		String page = new String(Files.readAllBytes(out.toPath()));
		assertTrue(page, page.contains("Sum "));
		// The image is named after the output file, out.html giving out1.png.
		assertTrue(page, page.contains("<img src=\"out1.png\""));
		Matcher m = Pattern.compile("<applet [^>]*width=(\\d+) height=(\\d+)").matcher(page);
		assertTrue(page, m.find());
		// the image has the width given in the applet tag
		assertEquals(Integer.parseInt(m.group(1)),
			ImageIO.read(new File(tmp.getRoot(), "out1.png")).getWidth());
	}

	@Test
	public void okWithoutInputWarns() {
		ok();
		// Text is gathered from every visible error window, so a second message would also show up
		// and fail the equality check.
		String shown = "";
		for (Frame f : Frame.getFrames())
			if (f instanceof ErrorHandler && f.isVisible()) shown += ((ErrorHandler) f).getString();
		assertEquals("No input file or equation has been entered.\n", shown);
	}

	@Test
	public void savedSettingsAreReadByNewWindow() throws Exception {
		GProcessor gp = Wizard.gp;
		gp.c_point.setText("24");
		gp.c_bg.setText("#ff0000");
		gp.c_par.select("WebTeX");
		gp.c_outtype.select("Images Only");
		gp.c_quality.select("Good");
		gp.c_htmlerrors.setState(true);
		// After saving, the cached options are cleared so the second processor must read .wizardrc
		// from disk.
		gp.saveDefaults();
		assertTrue(new File(tmp.getRoot(), ".wizardrc").exists());
		GProcessor.opts.clear();
		GProcessor g2 = new GProcessor(w);
		assertEquals("24", g2.c_point.getText());
		assertEquals("#ff0000", g2.c_bg.getText());
		assertEquals("WebTeX", g2.c_par.getSelectedItem());
		assertEquals("Images Only", g2.c_outtype.getSelectedItem());
		assertEquals("Good", g2.c_quality.getSelectedItem());
		assertTrue(g2.c_htmlerrors.getState());
	}

	@Test
	public void readRestoresImageListAndEnabledStates() {
		GProcessor gp = Wizard.gp;
		gp.c_outtype.select("MathML Applets");
		gp.c_imgtype.select("None");
		gp.saveDefaults();
		gp.c_outtype.select("Images Only");
		// The output type is changed and its action event fired, as a user's choice would be,
		// before the saved settings are read back.
		gp.handleEvent(new Event(gp.c_outtype, Event.ACTION_EVENT, null));
		// Options > Read
		gp.handleEvent(new Event(gp.getMenuBar().getMenu(1).getItem(2), Event.ACTION_EVENT, null));
		assertEquals("None", gp.c_imgtype.getSelectedItem());
		// Reading back the saved output type must also restore the controls option's enabled
		// state, not just the selected items.
		assertTrue(gp.c_controls.isEnabled());
	}

	@Test
	public void unwritableOutputFileShowsPageInWindow() {
		Wizard.gp.c_eq.setText("Sum $a+b$ here");
		// The missing subfolder means the page cannot be written, so it must appear in the first
		// component of a visible "DormeVel Output" window.
		Wizard.gp.c_outfile.setText(new File(tmp.getRoot(), "missing/out.html").getPath());
		ok();
		String shown = "";
		for (Frame f : Frame.getFrames())
			if ("DormeVel Output".equals(f.getTitle()) && f.isVisible() && f.getComponentCount() > 0)
				shown += ((TextArea) f.getComponent(0)).getText();
		assertTrue(shown, shown.contains("Sum "));
	}

	@Test(timeout = 30000)
	public void failingMacroStreamIsReportedAndTheRunGoesOn() throws Exception {
		// a local macro file whose every read fails
		final URL macros = new URL(null, "x:macros", new URLStreamHandler() {
			protected URLConnection openConnection(URL u) {
				return new URLConnection(u) {
					public void connect() { }
					public InputStream getInputStream() { return ClwizardTest.failing(); }
				};
			}
		});
		Wizard.gp = new GProcessor(w) {
			// The failing URL is put into Wizard.lmacro after the normal parameters are read, so
			// it replaces the macro file for this run.
			public void getParameters() throws ParameterException {
				super.getParameters();
				Wizard.lmacro = macros;
			}
		};
		File out = new File(tmp.getRoot(), "out.html");
		Wizard.gp.c_eq.setText("Sum $a+b$ here");
		Wizard.gp.c_outfile.setText(out.getPath());
		ok();
		String shown = "";
		for (Frame f : Frame.getFrames())
			if (f instanceof ErrorHandler && f.isVisible()) shown += ((ErrorHandler) f).getString();
		// The only error shown is the IOException's message, and the page is still written without
		// the macros.
		assertEquals("read failed\n", shown);
		assertTrue(new String(Files.readAllBytes(out.toPath())).contains("Sum "));
	}
}
