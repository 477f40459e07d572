/*
 * Drives an EditorFrame as a user would, by passing AWT 1.0 Event objects to its handleEvent: key
 * presses aimed at the equation component and action events for menu items found by label prefix.
 * Results are read back by printing the equation's root as MathML with all whitespace removed, so
 * the asserts compare exact trees rather than layout. Each test builds its own frame in ef and the
 * @After method disposes it, so no window outlives its test. The save and load tests work on
 * temporary files, and the attribute tests read AttributeFrame's controls by reflection.
 */
package dormevel.editor;

import static dormevel.constants.AttributeConstants.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Event;
import java.awt.FileDialog;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.TextField;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

import dormevel.schema.Box;
import dormevel.schema.MFrac;
import dormevel.schema.MStyle;
import dormevel.util.OutputHandler;

// The editor driven through EditorFrame as a user would: keys, menus, save and load.
public class EditorTest {
	/**
	 * Stays null until a test builds a frame, which is why close() checks it.
	 */
	EditorFrame ef;

	@After
	public void close() {
		if (ef != null)
			ef.dispose();
	}

	/**
	 * Each character becomes one KEY_PRESS whose target is ef.eq, routed through the frame's own
	 * handleEvent.
	 */
	void type(String s) {
		for (int i = 0; i < s.length(); i++)
			ef.handleEvent(new Event(ef.eq, 0L, Event.KEY_PRESS, 0, 0, s.charAt(i), 0));
	}

	/**
	 * Arrows and Insert go as KEY_ACTION with codes such as Event.RIGHT; control characters go as
	 * KEY_PRESS with CTRL_MASK.
	 */
	void key(int id, int k, int mods) {
		ef.handleEvent(new Event(ef.eq, 0L, id, 0, 0, k, mods));
	}

	/**
	 * Returns the first item, in menu-bar order, whose label starts with the prefix, so a prefix
	 * has to be long enough to tell items apart.
	 */
	MenuItem item(String start) {
		MenuBar b = ef.getMenuBar();
		for (int i = 0; i < b.getMenuCount(); i++) {
			Menu m = b.getMenu(i);
			for (int j = 0; j < m.getItemCount(); j++)
				if (m.getItem(j).getLabel().startsWith(start))
					return m.getItem(j);
		}
		// fail throws, so the return below is never reached.
		fail("no menu item " + start);
		return null;
	}

	void menu(String start) {
		MenuItem it = item(start);
		// A menu choice arrives as an ACTION_EVENT whose target is the item and whose argument is
		// its label.
		ef.handleEvent(new Event(it, Event.ACTION_EVENT, it.getLabel()));
	}

	String mathml() {
		// Backed by a StringBuffer, the handler opens no window and keeps all the printed text for
		// getString.
		OutputHandler o = new OutputHandler(new StringBuffer());
		ef.eq.root.print("", o);
		return o.getString().replaceAll("\\s", "");
	}

	// inserts a fraction from the menu and types its numerator and denominator
	void fraction(String num, String den) {
		menu("Fraction");
		type(num);
		// The two Right presses carry the caret from the numerator to the denominator slot, as the
		// expected tree in the first test confirms.
		key(Event.KEY_ACTION, Event.RIGHT, 0);
		key(Event.KEY_ACTION, Event.RIGHT, 0);
		type(den);
	}

	@Test
	public void typedTokensAndFractionAreSavedAndLoadedBack() throws Exception {
		File f = File.createTempFile("edit", ".mml");
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		w.write("<math><mrow><mi>a</mi></mrow></math>");
		w.close();
		ef = new EditorFrame(new String[] { f.getPath() }, new Editor());
		// A freshly loaded file counts as unchanged; typing marks it tainted, and saving clears
		// the mark.
		assertFalse(ef.eq.isTainted());
		type("+12");
		fraction("x", "y");
		String m = mathml();
		// The typed digits 1 and 2 form a single mn, while + becomes an mo.
		assertEquals("<math><mrow><mi>a</mi><mo>+</mo><mn>12</mn><mfrac><mrow><mi>x</mi></mrow>"
			+ "<mrow><mi>y</mi></mrow></mfrac></mrow></math>", m);
		assertTrue(ef.eq.isTainted());
		ef.eqSave();
		assertFalse(ef.eq.isTainted());
		ef.dispose();
		// A second frame rereads the saved file, so the round trip must reproduce the same tree.
		ef = new EditorFrame(new String[] { f.getPath() }, new Editor());
		assertEquals(m, mathml());
	}

	@Test
	public void anArrowOutOfASlotKeepsTheFractionAtTwoParts() {
		ef = new EditorFrame(new String[0], new Editor());
		menu("Fraction");
		type("1");
		key(Event.KEY_ACTION, Event.RIGHT, 0);
		type("y");
		key(Event.KEY_ACTION, Event.LEFT, 0);
		key(Event.KEY_ACTION, Event.LEFT, 0);
		type("x");
		// The x lands in the numerator after the 1, and the fraction still has exactly two parts.
		assertEquals("<math><mrow><mfrac><mrow><mn>1</mn><mi>x</mi></mrow><mrow><mi>y</mi></mrow></mfrac>"
			+ "</mrow></math>", mathml());
	}

	@Test
	public void overwriteAfterRightReplacesTheNextToken() {
		ef = new EditorFrame(new String[0], new Editor());
		// Insert switches to overwrite; after Left, Left, Right the caret is before c, so typing y
		// replaces c instead of adding a token.
		key(Event.KEY_ACTION, Event.INSERT, 0);
		type("abc");
		key(Event.KEY_ACTION, Event.LEFT, 0);
		key(Event.KEY_ACTION, Event.LEFT, 0);
		key(Event.KEY_ACTION, Event.RIGHT, 0);
		type("y");
		assertEquals("<math><mrow><mi>a</mi><mi>b</mi><mi>y</mi></mrow></math>", mathml());
	}

	@Test
	public void undoTakesBackTheLastStep() {
		ef = new EditorFrame(new String[0], new Editor());
		// A new frame has nothing to undo, so the Undo item starts disabled.
		assertFalse(item("Undo").isEnabled());
		type("x+");
		menu("Square Root");
		type("2");
		assertTrue(item("Undo").isEnabled());
		assertTrue(mathml().indexOf("<msqrt><mrow><mn>2</mn></mrow></msqrt>") > 0);
		menu("Undo");
		// Undo takes back only the typed 2 and leaves the empty slot, and the next key fills that
		// same slot.
		assertEquals("<math><mrow><mi>x</mi><mo>+</mo><msqrt><mrow><mrow/></mrow></msqrt></mrow></math>", mathml());
		type("3");
		assertEquals("<math><mrow><mi>x</mi><mo>+</mo><msqrt><mrow><mn>3</mn></mrow></msqrt></mrow></math>", mathml());
	}

	@Test
	public void cutThenPasteMovesASubtree() {
		ef = new EditorFrame(new String[0], new Editor());
		type("b+");
		fraction("x", "y");
		key(Event.KEY_ACTION, Event.RIGHT, 0);
		key(Event.KEY_ACTION, Event.RIGHT, 0);
		// 'X' - 64 is 24, Ctrl-X; the assert below shows the cut took the whole fraction.
		key(Event.KEY_PRESS, 'X' - 64, Event.CTRL_MASK);
		assertEquals("<math><mrow><mi>b</mi><mo>+</mo></mrow></math>", mathml());
		key(Event.KEY_ACTION, Event.LEFT, 0);
		key(Event.KEY_ACTION, Event.LEFT, 0);
		key(Event.KEY_ACTION, Event.LEFT, 0);
		// After three Left presses the caret sits before b, so the pasted fraction comes first.
		key(Event.KEY_PRESS, 'V' - 64, Event.CTRL_MASK);
		assertEquals("<math><mrow><mfrac><mrow><mi>x</mi></mrow><mrow><mi>y</mi></mrow></mfrac>"
			+ "<mi>b</mi><mo>+</mo></mrow></math>", mathml());
	}

	// Right stops on a cell and then on its row; Table element and Table row go straight in beside them
	@Test
	public void tableElementAndRowGoBesideTheCellAndRowReachedByRight() {
		ef = new EditorFrame(new String[0], new Editor());
		// The two trailing spaces make this prefix match only the plain Table item and not Table
		// element or Table row.
		menu("Table  ");
		type("z");
		key(Event.KEY_ACTION, Event.RIGHT, 0);
		assertTrue(item("Table element").isEnabled());
		menu("Table element");
		type("c");
		for (int i = 0; i < 5; i++)
			key(Event.KEY_ACTION, Event.RIGHT, 0);
		assertTrue(item("Table row").isEnabled());
		menu("Table row");
		type("r");
		String e = "<mtd><mrow><mrow/></mrow></mtd>";
		// The expected tree has the new cell only in the first row, and the new row, with two
		// empty cells, directly after that row.
		assertEquals("<math><mrow><mtable><mtr><mtd><mrow><mi>z</mi></mrow></mtd><mtd><mrow><mi>c</mi></mrow></mtd>" + e
			+ "</mtr><mtr><mtd><mrow><mi>r</mi></mrow></mtd>" + e + "</mtr><mtr>" + e + e + "</mtr></mtable></mrow></math>", mathml());
	}

	@Test
	public void cutWithNothingToCutThenPasteKeepsTheTreeWellFormed() {
		ef = new EditorFrame(new String[0], new Editor());
		// Cutting with nothing to cut leaves the root's empty mrow.
		key(Event.KEY_PRESS, 'X' - 64, Event.CTRL_MASK);
		assertEquals("<math><mrow/></math>", mathml());
		key(Event.KEY_PRESS, 'V' - 64, Event.CTRL_MASK);
		type("x");
		// The paste inserts an empty mrow, which the typed x then fills, giving a nested but
		// well-formed tree.
		assertEquals("<math><mrow><mrow><mi>x</mi></mrow></mrow></math>", mathml());
	}

	// A file that fails to load leaves an untitled equation, so Save asks for a file name
	@Test
	public void saveAfterAFailedLoadAsksForAName() throws Exception {
		File bad = File.createTempFile("bad", ".mml"), out = File.createTempFile("out", ".mml");
		bad.deleteOnExit();
		out.deleteOnExit();
		FileWriter w = new FileWriter(bad);
		w.write("no math here");
		w.close();
		ef = new EditorFrame(new String[] { bad.getPath() }, new Editor());
		type("x");
		// eqSave runs on its own thread because it waits on the modal FileDialog, which this
		// thread must find and answer.
		Thread save = new Thread(ef::eqSave);
		save.start();
		FileDialog d = null;
		// Polls up to 100 times, 50 ms apart, which gives the dialog about 5 seconds to show.
		for (int i = 0; i < 100 && d == null; i++, Thread.sleep(50))
			for (Window v : Window.getWindows())
				if (v instanceof FileDialog && v.isShowing())
					d = (FileDialog) v;
		assertNotNull("no Save As dialog", d);
		d.setDirectory(out.getParent() + File.separator);
		d.setFile(out.getName());
		// Disposing the dialog lets eqSave go on with the directory and file set here; join then
		// waits for the write to finish.
		d.dispose();
		save.join();
		assertEquals("<math><mrow><mi>x</mi></mrow></math>", new String(Files.readAllBytes(out.toPath())).replaceAll("\\s", ""));
	}

	static Component control(AttributeFrame af, String name) throws Exception {
		Field f = AttributeFrame.class.getDeclaredField(name);
		// setAccessible lets the test read the field whatever its declared access.
		f.setAccessible(true);
		return (Component) f.get(af);
	}

	// After a style box, which turns nearly every control on, a fraction keeps only its own
	@Test
	public void aFractionAfterAStyleBoxHasOnlyItsOwnControlsOn() throws Exception {
		ef = new EditorFrame(new String[0], new Editor());
		AttributeFrame af = new AttributeFrame(ef, ef.eq.root);
		af.setBox(new MStyle(null));
		af.layoutAttributes();
		af.setBox(new MFrac(null));
		af.layoutAttributes();
		// Controls the style box turned on must be turned off again for the fraction, and only
		// linethickness stays enabled.
		assertTrue(control(af, "linethickness").isEnabled());
		assertFalse(control(af, "lspace").isEnabled());
		assertFalse(control(af, "rowspacing").isEnabled());
		assertFalse(control(af, "subscriptshift").isEnabled());
		af.dispose();
	}

	// An operator after a token shows its own font colour, and leaving the field stores no other
	@Test
	public void anOperatorAfterATokenShowsAndKeepsItsOwnFontColour() throws Exception {
		ef = new EditorFrame(new String[0], new Editor());
		type("x+");
		Box x = ef.eq.root.getChild(0).getChild(0), plus = ef.eq.root.getChild(0).getChild(1);
		x.setAttribute(ATTR_COLOR, "red");
		AttributeFrame af = new AttributeFrame(ef, x);
		af.setBox(x);
		af.layoutAttributes();
		af.setBox(plus);
		af.layoutAttributes();
		TextField colour = (TextField) control(af, "fontcolor");
		// The field shows no colour for the plus, even though the previous box was red.
		assertEquals("", colour.getText());
		af.handleEvent(new Event(colour, Event.LOST_FOCUS, null));
		// Leaving the empty field stores nothing, so the plus still has no colour attribute.
		assertNull(plus.getAttributeString(ATTR_COLOR));
		af.dispose();
	}
}
