/*
 * The command-line converter: its main path refuses (licence), and the conversion behind the
 * check, started past its caller in a child JVM, writes the -o page, the -errors file and images.
 */
package dormevel.wizard;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import dormevel.app.Handler;
import dormevel.util.ErrorHandler;
import dormevel.util.OutputHandler;

public class ClwizardTest {
	/**
	 * Each test gets a fresh folder, which also serves as the child JVM's working directory.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	// child JVM entry: what clwizard.main does once the check has passed
	public static void main(String[] args) throws Exception {
		// The static parameter is set before start. Its base is the working directory as a file
		// URL with a trailing separator, so a relative source name such as "page.html" resolves
		// inside the temporary folder.
		clwizard.parameter = new CommandLineProcessor(
			new URL("file:" + new File("").getAbsolutePath() + File.separator), args);
		new clwizard().start(args);
	}

	static String run(File dir, String main, String... args) throws Exception {
		// The child runs on this JVM's java binary, with the main and test class folders on its
		// classpath, so it can start both clwizard and this class's main.
		List<String> cmd = new ArrayList<String>(Arrays.asList(
			System.getProperty("java.home") + "/bin/java", "-cp",
			new File("target/classes").getAbsolutePath() + File.pathSeparator
				+ new File("target/test-classes").getAbsolutePath(), main));
		cmd.addAll(Arrays.asList(args));
		// Standard error is merged into standard output and read to the end before waitFor. That
		// way a full pipe cannot stall the child, and the merged text becomes the failure message.
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		String out = new String(readAll(p.getInputStream()));
		assertTrue("child JVM timed out", p.waitFor(120, TimeUnit.SECONDS));
		// A nonzero exit fails the test with the child's full output.
		assertEquals(out, 0, p.exitValue());
		return out;
	}

	static String read(File dir, String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name).toPath()));
	}

	static byte[] readAll(java.io.InputStream in) throws Exception {
		java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// The loop ends when read returns -1 at the end of the stream. For a child process, that
		// happens once it exits.
		for (int n; (n = in.read(buf)) > 0;) b.write(buf, 0, n);
		return b.toByteArray();
	}

	// a stream whose every read fails, as after a dropped connection
	static InputStream failing() {
		return new InputStream() {
			// Only the single-byte read is overridden. InputStream's array reads call it, so they
			// fail too.
			public int read() throws IOException { throw new IOException("read failed"); }
		};
	}

	// the page and errors of a Scanner run in this JVM with the converter's defaults
	static String scan(Reader in, String parser, String delims) {
		StringBuffer page = new StringBuffer();
		ErrorHandler err = new ErrorHandler(new StringBuffer());
		// The scan runs in this JVM. Only the parser and delimiter arguments vary between callers;
		// every other argument is fixed.
		new Scanner(in, new OutputHandler(page), err, new Handler(), false, true, "", 18, null, null,
			"dormevel.Main", null, null, parser, null, delims, false, false, false, null, false, false,
			null, false, "none", "", null, null, "colors", "excellent", false, false, true, false,
			null).process();
		// Page text comes first and error text after, so one search covers both.
		return page + err.getString();
	}

	@Test
	public void mainRefusesWithAndWithoutKeyfile() throws Exception {
		File dir = tmp.getRoot();
		File key = new File(dir, "key.txt");
		// A keyfile is written to hand to the second run, so the refusal is checked both with and
		// without one.
		Files.write(key.toPath(), "2\nREGISTERED 12345\n".getBytes());
		String[][] runs = { { "-eq", "$x$", "-o", "out.html" },
			{ "-keyfile", key.getPath(), "-eq", "$x$", "-o", "out.html" } };
		for (String[] args : runs) {
			// These runs go through the real clwizard main, not this class's main, and the missing
			// out.html shows nothing was converted.
			String out = run(dir, "dormevel.wizard.clwizard", args);
			assertTrue(out, out.contains("DormeVel License is invalid or has expired"));
			assertFalse("converted although refused", new File(dir, "out.html").exists());
		}
	}

	@Test
	public void convertsRelativeSourceToOutputAndErrorFiles() throws Exception {
		File dir = tmp.getRoot();
		FileWriter w = new FileWriter(new File(dir, "page.html"));
		w.write("<html><body>\nOne $x^2$ two $\\foo{y}$ end\n</body></html>\n");
		w.close();
		// relative source name: resolved from the working directory
		run(dir, "dormevel.wizard.ClwizardTest", "page.html", "-o", "out.html",
			"-errors", "err.txt");
		String page = read(dir, "out.html");
		String errs = read(dir, "err.txt");
		// Text before the first equation is kept, and the equation becomes an applet tag.
		assertTrue(page, page.contains("One \n<applet code=\"dormevel.Main\" width="));
		assertTrue(page, page.contains("<param name=eq value=\"x^2\">"));
		assertTrue(page, page.contains("end\n</body>"));
		// With a limit of -1, split keeps trailing empty pieces, so the piece count minus one is
		// the number of closing tags: one per equation, the bad one included.
		assertEquals(page, 2, page.split("</applet>", -1).length - 1);
		assertTrue("error text: " + errs, errs.contains("foo"));
	}

	@Test
	public void pageMacrosAndOneErrorBlockPerBadEquation() throws Exception {
		File dir = tmp.getRoot();
		Files.write(new File(dir, "page.html").toPath(),
			"<!-- dormevel \\def\\half{1} -->A $a$ B $\\foo{y}$ C $b$ D\n".getBytes());
		run(dir, "dormevel.wizard.ClwizardTest", "page.html", "-o", "out.html",
			"-htmlerrors", "true");
		String page = read(dir, "out.html");
		assertTrue(page, page.contains("<param name=macros value=\" \\def\\half{1} \">"));
		// One error block for the one bad equation, since \half is defined.
		assertEquals(page, 1, page.split("DormeVel Error", -1).length - 1);
		assertTrue(page, page.contains("<param name=eq value=\"b\">"));
	}

	@Test
	public void readsBackEverySavedOption() throws Exception {
		File dir = tmp.getRoot();
		Files.write(new File(dir, "m.tex").toPath(), "\\def\\two{2}".getBytes());
		String[] opts = { "-bg", "#ffffcc", "-codebase", "cb", "-code", "my.Main", "-archive",
			"a.jar", "-cabbase", "c.cab", "-macro", "m.tex", "-lmacro", "m.tex", "-errors", "e.txt",
			"-saveoptions", "o.txt", "-eq", "$a$", "-o", "direct.html" };
		// The first run writes the page directly and saves its options to o.txt. The second run
		// rebuilds from those options, so both pages must match byte for byte.
		run(dir, "dormevel.wizard.ClwizardTest", opts);
		run(dir, "dormevel.wizard.ClwizardTest", "-readoptions", "o.txt", "-eq", "$a$",
			"-o", "read.html");
		String page = read(dir, "read.html");
		assertEquals(read(dir, "direct.html"), page);
		assertTrue(page, page.contains("code=\"my.Main\""));
	}

	@Test
	public void readsSavedOptionsWithAddedSettings() throws Exception {
		File dir = tmp.getRoot();
		run(dir, "dormevel.wizard.ClwizardTest", "-bg", "#ffffcc", "-codebase", "cb", "-archive",
			"a.jar", "-cabbase", "c.cab", "-errors", "e.txt", "-saveoptions", "o.txt", "-eq", "$a$");
		// settings added by hand after the saved ones, the later value of a name winning
		Files.write(new File(dir, "o.txt").toPath(), ("size=24\nbg=#ffffff\nexpand=true\n"
			+ "linewrap=true\ncontrols=false\nallow_selection=true\nimgdir=imgs\nimgname=eq\n")
			.getBytes(), java.nio.file.StandardOpenOption.APPEND);
		run(dir, "dormevel.wizard.ClwizardTest", "-readoptions", "o.txt", "-eq", "$a$",
			"-o", "read.html");
		String page = read(dir, "read.html");
		// These parameters come from the appended lines, so settings added by hand are read along
		// with the saved ones.
		assertTrue(page, page.contains("<param name=size value=24 >"));
		assertTrue(page, page.contains("<param name=controls value=false>"));
	}

	@Test
	public void writesOneImagePerEquationInEachFormatOfItsLaidOutWidth() throws Exception {
		File dir = tmp.getRoot();
		String[][] types = { { "gif", ".gif" }, { "jpeg", ".jpg" }, { "png", ".png" } };
		for (String[] t : types) {
			String name = "out" + t[0];
			// The image file name is the output base name, then the equation number 1, then the
			// format's extension.
			run(dir, "dormevel.wizard.ClwizardTest", "-eq", "$\\frac{a}{b}+x^2$",
				"-o", name + ".html", "-imgtype", t[0]);
			String page = read(dir, name + ".html");
			// The first width attribute in the page is the applet's.
			Matcher m = Pattern.compile("width=(\\d+)").matcher(page);
			assertTrue(page, m.find());
			BufferedImage img = ImageIO.read(new File(dir, name + "1" + t[1]));
			assertNotNull(t[0] + " image not readable", img);
			// the tag's width is the laid-out width; SizeApp centres the image on its own height
			assertEquals(t[0], Integer.parseInt(m.group(1)), img.getWidth());
			assertTrue(t[0], img.getHeight() > 10);
		}
	}

	@Test(timeout = 30000)
	public void failingInputIsReportedAndTheScanEnds() {
		String out = scan(new InputStreamReader(failing()), "webtex", "webtex");
		assertEquals(out, 1, out.split("Error reading input stream", -1).length - 1);
	}

	@Test
	public void nullParserIsWebtexFromTheFirstEquation() {
		// the first equation of a page with math elements, before any default was applied
		String out = scan(new StringReader("A <math>x^2</math> B"), null, "mathml");
		assertTrue(out, out.contains("<param name=eq value=\"x^2\">"));
		assertTrue(out, out.contains("<param name=parser value=\"webtex\">"));
	}
}
