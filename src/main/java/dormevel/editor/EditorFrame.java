/*
 * Hosts an equation editing component (EEquation) in an AWT window, with a menu bar, a 22-button
 * image toolbar and a status line, and turns menu picks, toolbar clicks and control-key shortcuts
 * into template inserts, clipboard moves, undo, size changes and file, applet or image output.
 * Most editing paths end in re_paint_eq, whose update_all refreshes the attribute window, the
 * MathML source window, the status line and which menu items are enabled. The fields eq, ih,
 * clipboard, cur_filename, cur_directory, was_loaded and ptsize are shared by all of these paths.
 * ui_init must run before the first equation exists, because eqNewCallback and update_menu index
 * into menus it builds. New, Open and Quit check eq.isTainted() and, if it is set, create
 * AreYouSure with code 0, 1 or 2 and return; the matching Callback method acts without that check.
 */
package dormevel.editor;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.DataInputStream;
import java.io.FileInputStream;

import dormevel.app.Handler;
import dormevel.constants.AttributeConstants;
import dormevel.fonts.FontBroker;
import dormevel.jpeg.Jpeg;
import dormevel.parser.Parser;
import dormevel.png.PNGEncoder;
import dormevel.schema.Box;
import dormevel.schema.MRow;
import dormevel.util.ErrorHandler;
import dormevel.util.OutputHandler;
import dormevel.util.PackerLayout;

/**
 * A Java Frame-based version of the DormeVel Equation Editor.
 */
public class EditorFrame extends Frame implements EditController, AttributeConstants, ClipboardOwner {
    /**
     * The main editor class.
     */
    public Editor       editor;

    /**
     * Filename arguments to be passed in on command line.
     */
    public String[]     argv;

    /**
     * Applet reference; not set by this class.
     */
    public Applet  applet;

    /**
     * Keeps the equation view in step with the frame size. The eq null test is needed because
     * ui_init shows the frame, and so can fire resize events, before init has created any
     * equation.
     */
    static class EFCAdapter extends ComponentAdapter {
	private EditorFrame f;

	public void componentResized(ComponentEvent e) {
	    if (f.eq != null) {
		f.re_paint();
		f.eq.requestFocus();
	    }
	}

	EFCAdapter(EditorFrame af) {
	    super();
	    f = af;
	}
    }

    /**
     * Routes the window close button through eqQuit, so closing with unsaved changes takes the
     * same tainted check as the Quit menu item instead of exiting at once.
     */
    static class EFWAdapter extends WindowAdapter {
	private EditorFrame f;

	public void windowClosing(WindowEvent e) {
	    f.eqQuit();
	}

	EFWAdapter(EditorFrame af) {
	    super();
	    f = af;
	}
    }

    /**
     * One adapter is attached to each toolbar button. A click reads the button_id the button was
     * built with, which ui_init sets to the button's index 0..21, and runs the matching action.
     */
    static class ImageButtonAdapter extends MouseAdapter {
	private EditorFrame f;

	/**
	 * Controller handed to the symbol palette.
	 */
	EditController my_component;

	public ImageButtonAdapter(EditorFrame aframe, EditController component) {
	    super();
	    f = aframe;
	    my_component = component;
	}

	public void mouseClicked(MouseEvent e) {
	    SimpleImageButton source= (SimpleImageButton) e.getSource();
	    // Focus goes back to the equation first, so keystrokes after a toolbar click reach the
	    // editor rather than the button.
	    f.eq.requestFocus();
	    processID(source.button_id);
	}

	/**
	 * Performs the action of the toolbar button with the given id.
	 */
	void processID(int bid) {

	    // Ids 0-13 insert templates at the cursor's parent. Ids 9, 10, 11 and 13 (sum, product,
	    // integral, parentheses) use goto_template_after_symbol, and the others use goto_template.
	    // Ids 14-17 are cut, copy, paste and undo, 18 and 19 change the point size, 20 opens the
	    // symbol palette and 21 opens help. These ids follow the order of the image cells cut from
	    // the toolbar strips. A template insert first saves an undo snapshot, as the Insert menu does.
	    if (bid < 14) f.eq.storeUndoInfo();
	    switch(bid) {
	    case 0:
		f.eq.InsertBox(Template.makeMFrac(f.eq.getECursor().getParent(), f.eq));
		f.goto_template();
		break;
	    case 1:
		f.eq.InsertBox(Template.makeMSqrt(f.eq.getECursor().getParent(), f.eq));
		f.goto_template();
		break;
	    case 2:
		f.eq.InsertBox(Template.makeMRoot(f.eq.getECursor().getParent(), f.eq));
		f.goto_template();
		break;
	    case 3:
		f.eq.InsertBox(Template.makeMSub(f.eq.getECursor().getParent(), f.eq));
		f.goto_template();
		break;
	    case 4:
		f.eq.InsertBox(Template.makeMSup(f.eq.getECursor().getParent(), f.eq));
		f.goto_template();
		break;
	    case 5:
		f.eq.InsertBox(Template.makeMSubsup(f.eq.getECursor().getParent(), f.eq));
		f.goto_template();
		break;
	    case 6:
		f.eq.InsertBox(Template.makeMUnder(f.eq.getECursor().getParent(), f.eq));
		f.goto_template();
		break;
	    case 7:
		f.eq.InsertBox(Template.makeMOver(f.eq.getECursor().getParent(), f.eq));
		f.goto_template();
		break;
	    case 8:
		f.eq.InsertBox(Template.makeMUnderover(f.eq.getECursor().getParent(), f.eq));
		f.goto_template();
		break;
	    case 9:
		f.eq.InsertBox(Template.makeShortSum(f.eq.getECursor().getParent(), f.eq));
		f.goto_template_after_symbol();
		break;
	    case 10:
		f.eq.InsertBox(Template.makeShortProduct(f.eq.getECursor().getParent(), f.eq));
		f.goto_template_after_symbol();
		break;
	    case 11:
		f.eq.InsertBox(Template.makeShortIntegral(f.eq.getECursor().getParent(), f.eq));
		f.goto_template_after_symbol();
		break;
	    case 12:
		f.eq.InsertBox(Template.makeMTable(f.eq.getECursor().getParent(), f.eq));
		f.goto_template();
		break;
	    case 13:
		f.eq.InsertBox(Template.makeParen(f.eq.getECursor().getParent(), f.eq));
		f.goto_template_after_symbol();
		break;
	    case 14:
		f.eqCut();
		break;
	    case 15:
		f.eqCopy();
		break;
	    case 16:
		f.eqPaste();
		break;
	    case 17:
		f.eqUndo();
		break;
	    case 18:
		// sizes is ordered largest first, so lowering the index makes the font bigger. The
		// pre-decrement runs before the test and is clamped at 0: from ptsize 2 (24pt) this gives
		// 1 (30pt), and from 0 the value -1 is clamped back to 0.
		f.ptsize = --f.ptsize<0 ? 0 : f.ptsize;
		f.eq.setPointSize(f.sizes[f.ptsize]);
		f.re_paint_eq();
		break;
	    case 19:
		// Raising the index makes the font smaller, clamped at index 8 (8pt). For example, index 7
		// (10pt) becomes 8, and 8 stays 8.
		f.ptsize = ++f.ptsize>8 ? 8 : f.ptsize;
		f.eq.setPointSize(f.sizes[f.ptsize]);
		f.re_paint_eq();
		break;
	    case 20:
		// The palette and help windows are created on first use and reused after that.
		// my_component is the controller this adapter was built with; ui_init passes the frame
		// itself.
		if (f.pf==null) {
		    f.pf = new PaletteFrame(my_component, EditorFrame.mycolor, EditorFrame.mycolordark);
		}
		f.pf.show();
		break;
	    case 21:
		if (f.hf==null) {
		    f.hf = new HelpFrame();
		}
		f.hf.show();
		break;
	    } // end of case
	} // end of processID
    } // end of class

    /**
     * Toolbar panel whose preferred height grows by 23 pixels, one button row, for each step down
     * in parent width, so FlowLayout has room for wrapped rows. 574 is the total width of the 22
     * buttons (19 at 25, two at 28 and one at 43). For example, a 400-pixel-wide frame gets height
     * 46 (two rows), and anything under 125 pixels gets 138.
     */
    static class TPanel extends Panel {
	private EditorFrame f;
	/**
	 * Grows the toolbar height as the frame gets narrower so the buttons wrap.
	 */
	public Dimension getPreferredSize() {
	    // getParent() must be non-null here, so this is only meaningful once the panel has been
	    // added to the frame.
	    int width = getParent().getSize().width;
	    int ht = 23;

	    if (width<574) { ht =46; }
	    if (width<298) { ht =69; }
	    if (width<200) { ht =92; }
	    if (width<150) { ht =115; }
	    if (width<125) { ht =138; }

	    return new Dimension(width, ht);
	}

	TPanel(EditorFrame af) {
	    super();
	    f = af;
	}
    }

    /**
     * Status-line panel that always asks for the parent's full width and a fixed height of 20
     * pixels.
     */
    static class SPanel extends Panel {
	private EditorFrame f;

	public Dimension getPreferredSize() {
	    int width = getParent().getSize().width;
	    return new Dimension(width, 20);
	}

	SPanel(EditorFrame af) {
	    super();
	    f = af;
	}
    }

    /**
     * Default color of the background.
     */
    public final static Color mycolor = new Color( 255, 245, 197);

    /**
     * Darker color used in button borders,
     */
    public final static Color mycolordark = new Color( 153, 153, 102);

    /**
     * Handler object.  This is used to provide initialization
     * services to classes created and referenced by this class.
     */
    protected Handler handler = new Handler();

    /**
     * Pointer to the Parser.
     */
    private Parser parser;

    /**
     * Frame that holds the MathML source code display.
     */
    private Frame mathmlframe = new Frame("DormeVel: MathML Source");

    /**
     * This is the output handler object that contains a reference
     * to the default output stream (MathML source code display).
     */

    private OutputHandler oh = new OutputHandler(mathmlframe);

    /**
     * Pointer to the Attribute Editor Frame.
     */
    private AttributeFrame af;

    /**
     * Pointer to the Symbol Palette Frame.
     */
    private PaletteFrame pf;

    /**
     * Pointer to the HelpFrame.
     */
    private HelpFrame hf;

    /**
     * About box.
     */
    private  AboutBox about = new AboutBox("DormeVel: About");

    /**
     * Has an equation been loaded?  false = no, true = yes...
     */
    private boolean was_loaded = false;

    /**
     * Name of the current file loaded.
     */
    private String cur_filename ="";

    /**
     * Current directory where the file was loaded from.
     */
    private String cur_directory = "";

    /**
     * Currently active font size index.
     */
    int ptsize = 2;

    /**
     * Array of the available equation font sizes.
     */
    int sizes[] = {36, 30, 24, 18, 16, 14, 12, 10, 8};

    /**
     * Clipboard.
     */
    private Box clipboard;

    /**
     * System clipboard.
     */
    private Clipboard system_clipboard;

    /**
     * Current input handler.
     */
    private InputHandler ih;

    /**
     * Default font used to display the MathML source code.
     */
    Font editorfont = new Font("Courier", Font.PLAIN, 12);

    /**
     * Default font used in the menus.
     */
    Font menufont = new Font("TimesRoman", Font.BOLD, 14);

    /**
     * Top level menubar for window.
     */
    private MenuBar menubar = new MenuBar();

    /**
     * File menu.
     */
    private Menu file = new Menu("File");

    /**
     * Edit menu.
     */
    private Menu edit = new Menu("Edit");

    /**
     * Insert
     */
    private Menu insert = new Menu("Insert");

    /**
     * Window
     */
    private Menu window = new Menu("Window");

    /**
     * Help menu.
     */
    private Menu help = new Menu("Help");

    /**
     * The java class name of the parent node of the currently
     * seleted box.
     */
    private String current_parent = "";

    /**
     * The previously seleted box name.  This is used to allow
     * the Insert menu to be toggled on/off as the selected
     * box is changed.
     */
    private String prev_parent = "";

    /**
     * Index constant.
     */
    private int MROW_MENU;

    /**
     * Index constant.
     */
    private int MFRAC_MENU;

    /**
     * Index constant.
     */
    private int MSQRT_MENU;

    /**
     * Index constant.
     */
    private int MROOT_MENU;

    /**
     * Index constant.
     */
    private int MSUB_MENU;

    /**
     * Index constant.
     */
    private int MSUP_MENU;

    /**
     * Index constant.
     */
    private int MSUBSUP_MENU;

    /**
     * Index constant.
     */
    private int MUNDER_MENU;

    /**
     * Index constant.
     */
    private int MOVER_MENU;

    /**
     * Index constant.
     */
    private int MUNDEROVER_MENU;

    /**
     * Index constant.
     */
    private int MTABLE_MENU;

    /**
     * Index constant.
     */
    private int MTR_MENU;

    /**
     * Index constant.
     */
    private int MTD_MENU;

    /**
     * Index constant.
     */
    private int MSTYLE_MENU;

    /**
     * Index constant.
     */
    private int PAREN_MENU;

    /**
     * Index constant.
     */
    private int SUM_MENU;

    /**
     * Index constant.
     */
    private int PRODUCT_MENU;

    /**
     * Index constant.
     */
    private int INTEGRAL_MENU;

    /**
     * Index constant.
     */
    private int DEF_INTEGRAL_MENU;

    /**
     * Index constant.
     */
    private int JPEG_MENU;

    /**
     * Index constant.
     */
    private int PNG_MENU;

    /**
     * Equation editor.
     */
    protected EEquation eq;

    /**
     * Statusline panel.
     */
    private SPanel statusline;

    /**
     * Filename field on the statusline.
     */
    private Label lfilename = new Label("*Unknown*     ");

    /**
     * Tainted flag field on the statusline.
     */
    private Label lmodified = new Label("Unmodified ");

    /**
     * Text editing mode on the statusline.
     */
    private Label ltextmode = new Label("-overwrite-");

    /**
     * Selected box field on the statusline.
     */
    private Label lcurbox = new Label("<munderover> : <munderover>");

    /**
     * init builds the whole window and the first equation. Focus is requested only afterwards,
     * once eq exists.
     */
    public EditorFrame(String[] args, Editor _e) {
	super();
	editor = _e;
	argv = args;
	init();
	eq.requestFocus();
    }

    /**
     * Sets up the user interface, fonts, clipboard and parser, then
     * creates an empty equation or loads the file named on the command line.
     */
    private void init() {
	// The handler receives this frame and the arguments before ui_init runs, because ui_init asks
	// the handler for the component that creates the toolbar images.
	handler.setParameters(this, argv);
	ui_init();

	//-------------------------------------------------
	// This function loads the installed Java fonts.
	//-------------------------------------------------
	FontBroker.initialize(true);

	//------------------------------------------------------
	// Initialize the system clipboard.
	//------------------------------------------------------
	system_clipboard = this.getToolkit().getSystemClipboard();

    	// The MathML parser is loaded by class name through reflection. Only a missing class ends
    	// init early, before any equation is made. The other two failures are printed and init
    	// goes on.
    	try {
    	  parser = (Parser) Class.forName("dormevel.parser.mathml.mathml").newInstance();
    	  parser.init(handler);
    	} catch (InstantiationException inst) {
    	  System.out.println(inst);
	} catch (IllegalAccessException illegal) {
	  System.out.println(illegal);
	} catch (ClassNotFoundException notfound) {
	  System.out.println(notfound);
	  return;
    	}

	//-------------------------------------------------
	// Create a blank equation begin with.
	//--------------------------------------------------
	eqNew();

	//=================================================================
    // Check for a filename on the command line...
	//=================================================================
	if ((argv!=null) && (argv.length > 0)) {
	    // The first command-line argument is taken as a file path. It is loaded after eqNew,
	    // because eq_load removes the current eq component, which must therefore already exist.
	    cur_filename = argv[0];
	    eq_load(cur_filename);
	    layout();

	    // A tree that fails to draw is dropped for a blank equation, as Open does.
	    try {
		re_paint();
	    } catch (Exception e) {
		System.out.println("Couldn't open file: "+cur_filename+" bad format?");
		eqNewCallback();
	    }

	    // enable image saving ...
	    if (eq.root.getChild(0).getNumChildren() > 0) {
		file.getItem(JPEG_MENU).enable();
		file.getItem(PNG_MENU).enable();
	    }
	}

    }

    //------------------------------------------------------------------
    // Events caused by the Editor Menu
    //------------------------------------------------------------------

    /**
     * Create a clear, empty equation.
     */
    public void eqNew() {
	// If there are unsaved changes, the reset is deferred to AreYouSure with code 0 and nothing is
	// changed here.
	if ((eq!=null) && eq.isTainted()) {
	    new AreYouSure(this, 0);
	    return;
	}
	eqNewCallback();
    }

    /**
     * Create a clear, empty equation callback.
     */
	public void eqNewCallback() {
	// The old equation component is removed before a new one is built, so the frame's center holds
	// a single equation.
	if (eq!=null) {
	    remove(eq);
	}
	// Make sure the clipboard is reset - if cut or copy is used,
	// then new is chosen, you shouldn't be able to paste.
	clipboard = null;
	// Undo is disabled as well, because undo state belongs to the equation that is being thrown
	// away.
	disablePasteMenu();
	disableUndoMenu();

	eq_init();

	// A new equation's root always gets one MRow child and the cursor starts inside it.
	// update_menu and init test root.getChild(0), so this holder child is expected to exist.
	MRow mrow_holder= new MRow(eq.root);
	eq.root.addChild(mrow_holder);

	Cursor eq_cursor = new Cursor(mrow_holder);
	eq_cursor.setEEquation(eq);
	eq.setCursor(eq_cursor);

	cur_filename = "";
	cur_directory = "";
	was_loaded = false;

	// validate lays the new component out before re_paint draws it and refreshes the side windows.
	add(eq, "Center");
	validate();
	re_paint();
	eq.requestFocus();
    }


    /**
     * Open a file named by the user, and load it into the editor.
     */
    public void eqOpen() {
	// Unsaved changes defer the open to AreYouSure with code 1, the same way New uses code 0.
	if ((eq!=null) && eq.isTainted()) {
	    new AreYouSure(this, 1);
	    return;
	}
	    eqOpenCallback();
    }

    /**
     * Open a file named by the user, and load it into the editor callback.
     */
    public void eqOpenCallback() {

	//----------------------------------
	// Prompt for the file to be loaded.
	//----------------------------------
	FileDialog open = new FileDialog(this, "DormeVel: Open", FileDialog.LOAD);
	// The first open starts in the working directory. Later opens reuse the directory of the last
	// file chosen.
	if (cur_directory=="") {  cur_directory = System.getProperty("user.dir"); }
	open.setDirectory(cur_directory);
	if (cur_filename=="") {  cur_filename="";	}
	open.setFile(cur_filename);

	open.show();

	// A cancelled dialog returns a null directory or file, and the method returns with the
	// equation untouched.
	if ((open.getDirectory()==null)||(open.getFile()==null)) { return; }
	cur_filename = open.getFile();

	if (cur_filename.endsWith(".*.*"))
	    open.setFile(cur_filename = cur_filename.substring(0, (cur_filename.length()-4)));
	cur_directory = open.getDirectory();

	//---------------------------------
	// Load the file into the equation
	//---------------------------------
	eq_load(cur_directory + cur_filename);
	// eq_load replaces the equation component, so layout is redone before drawing. If drawing the
	// loaded tree throws, an error window names the file and a blank equation takes its place.
	layout();
	try {
	    re_paint();
	} catch (Exception e) {
	    // The error report reuses OutputHandler as a small 400x150 message window in the editor's
	    // background color.
	    OutputHandler err= new OutputHandler(new Frame());
	    err.setBackground(mycolor);
	    err.setColor(mycolor);
	    err.setTitle("DormeVel: Editor Error");
	    err.setSize(400, 150);
	    err.println("DormeVel Editor ERROR:");
	    err.println("The file '"+cur_filename+"' did not contain a " +
			"valid MathML expression.");
	    err.println("This file was not opened.");
	    err.show();
	    eqNewCallback();
	}
	eq.requestFocus();
    }

    /**
     * Compactify;  Throw away potentially clunky and silly MRow
     * elements.
     */
    public void eqCompactify() {
	Box.normalize(eq.root); // normalize the whole tree...
	// Normalizing can change the tree's shape, so a full repaint also refreshes the source and
	// attribute windows.
	re_paint();
    }

    /**
     * Undo;  undo the last document changing operation
     */
    public void eqUndo() {
	// The frame is repainted after undo because undo can replace any part of the tree.
	eq.undo();
	re_paint();
    }

    /**
     * Save the current equation to the current filename.
     * will perform the Save-as operation if a filename
     * has not been given.
     */
    public void eqSave() {

	  // An equation that was never loaded or saved has no target path, so Save falls through to
	  // Save As to obtain one.
	  if (!was_loaded) {
	      eqSaveAs();
	      return;
	  }

	  // Nothing is written unless the equation has changes. The path is cur_directory +
	  // cur_filename; for a file given on the command line cur_directory is empty, so the argument
	  // itself is the path.
	  if ((eq!=null) && eq.isTainted()) {

	      OutputHandler out = new OutputHandler(cur_directory + cur_filename);

	      eq.root.print("", out);
	      out.close();

	      // Clearing the tainted flag and refreshing the status line turns the label back to
	      // "unmodified".
	      eq.setTainted(false);
	      was_loaded = true;
	      update_statusline();
	  }
    }

    /**
     * Write out the current equation into a file choosen by the user.
     */
    public void eqSaveAs() {
	// Save As always opens in the working directory with an empty name, not at the last file used.
	FileDialog save = new FileDialog(this, "DormeVel: Save As", FileDialog.SAVE);
	save.setDirectory(System.getProperty("user.dir"));
	save.setFile("");
	save.show();
	if ((save.getDirectory()==null)||(save.getFile()==null)) { return; }
	cur_filename = save.getFile();

	if (cur_filename.endsWith(".*.*"))
	    save.setFile( cur_filename = cur_filename.substring(0, (cur_filename.length()-4)));

	cur_directory = save.getDirectory();

    // The root prints its MathML with an empty prefix string into the chosen file, and the handler
    // is closed to finish the write.
    OutputHandler out = new OutputHandler(cur_directory + cur_filename);

	eq.root.print("", out);
	out.close();

	eq.setTainted(false);
        was_loaded = true;
	update_statusline();
    }

    /**
     * Creates a applet from the current equation, and saves
     * the HTML that will display the equation.
     */
    public void eqSaveAsApplet() {
	// The proposed name appends ".html" to the current filename, so "eq.mml" becomes
	// "eq.mml.html". An untitled equation proposes just ".html".
	FileDialog save = new FileDialog(this, "DormeVel: Save as Applet", FileDialog.SAVE);
	save.setDirectory(System.getProperty("user.dir"));
	save.setFile(cur_filename + ".html");
	save.show();
	if ((save.getDirectory()==null)||(save.getFile()==null)) { return; }

	String filename = save.getFile();
	if (filename.endsWith(".*.*"))
	    save.setFile( filename = filename.substring(0, (filename.length()-4)));

    OutputHandler out = new OutputHandler(save.getDirectory() + filename);

	// The applet height is set to twice the greater of ascent and descent.
	int width = eq.root.getWidth() + 2;  // Just a little extra padding
	int ascent = eq.root.getAscent();
	int descent = eq.root.getDescent();
	int baseline = ascent > descent ? ascent : descent;
	out.println("<APPLET CODE=\"dormevel.Main\" WIDTH="+ width + " HEIGHT="+(2*baseline+2)+" align=middle>\n" +
			"<PARAM NAME=\"parser\" VALUE=\"mathml\">\n" +
			"<PARAM NAME=\"size\" VALUE=\"24\">\n" +
			"<PARAM NAME=\"color\" VALUE=\"#FFFFFF\">\n" +
			"<PARAM NAME=\"eq\" VALUE=\"");
    // The equation's MathML is printed directly inside the double-quoted VALUE attribute of the eq
    // parameter, between the two println calls.
    eq.root.print("", out);
	out.println("\">\n</APPLET>");
	out.close();
    }

    /**
     * Generate an image file from the current equation.
     * Works for JPEGs and PNGs.
     */
    public void eqSaveAsImage(String format) {
	FileDialog save;

	// "jpeg" selects the JPEG dialog and ".jpg" name. Any other format string gets the PNG dialog,
	// but later only "jpeg" and "png" actually write a file.
	if (format.equals("jpeg")) {
	    save = new FileDialog(this, "DormeVel: Save as JPEG", FileDialog.SAVE);
	    save.setFile(cur_filename + ".jpg");
	}
	else {
	    save = new FileDialog(this, "DormeVel: Save as PNG", FileDialog.SAVE);
	    save.setFile(cur_filename + ".png");
	}

	save.setDirectory(System.getProperty("user.dir"));
	save.show();
	if ((save.getDirectory()==null)||(save.getFile()==null)) { return; }

	// Same size computation as in eqSaveAsApplet
	eq.root.setLeft(eq.leftMargin);
	int ascent = eq.root.getAscent();
	int descent = eq.root.getDescent();
	int baseline = ascent > descent ? ascent : descent;

	// Temporarily replace the editor background color with white
	String color = (String) eq.root.attribute_stack[ATTR_BACKGROUND].pop();
	String colnew = color;
	if ("#fff5c5".equals(color)) { colnew = "#ffffff"; }
	eq.root.attribute_stack[ATTR_BACKGROUND].push(colnew);
	// The tree is laid out and redrawn again so that the painting below uses the substituted
	// value.
	eq.root.layout();
	eq.redraw();

	// The image has the same size as the applet: the root's width plus 2, by twice the larger of
	// ascent and descent plus 2.
	Image img = eq.getHandler().getComponent().createImage(eq.root.getWidth()+2, (2*baseline+2));
	Graphics g = img.getGraphics();
	Color bgcolor = Color.white;
	try {
	    // The text after '#' is read as a hex RGB value, so "#ffffff" gives 0xFFFFFF. If it does
	    // not parse, the fill stays white.
	    bgcolor = new Color(Integer.parseInt(colnew.substring(1), 16));
	} catch (Exception e) {}
	g.setColor(bgcolor);
	g.fillRect(0, 0, eq.root.getWidth()+2, (2*baseline+2));
	g.setColor(Color.black);
	try {
	    // offsetx cancels the left margin set just above, so drawing starts at x 0. offsety puts
	    // the baseline at baseline+1. With ascent 20 and descent 40, baseline is 40, offsety is
	    // 21, and the baseline lands at 41 in an 82-pixel-high image, so the expression sits
	    // centered vertically.
	    eq.root.offsetx = -eq.leftMargin;
	    eq.root.offsety = baseline+1- eq.root.getAscent();
	    eq.root.paint(g, 0, 0);
	} catch (Exception excep) { excep.printStackTrace(); }

	String	filename = save.getFile();
	if (filename.endsWith(".*.*"))
	    save.setFile(filename = filename.substring(0, (filename.length()-4)));

	if (format.equals("jpeg")) {
	    new Jpeg(img, save.getDirectory() + filename, 90, 1);
	}
	else if (format.equals("png")) {
	    new PNGEncoder(img).write(save.getDirectory() + filename);
	}

	g.dispose();
	// The substituted value is popped and the original pushed back, then the equation is laid out
	// again for the screen.
	eq.root.attribute_stack[ATTR_BACKGROUND].pop();
	eq.root.attribute_stack[ATTR_BACKGROUND].push(color);
	re_paint_eq(); // restore the on-screen layout
    }

    /**
     * Attempts to close down the current Editor.
     */
    public void eqQuit() {
	// Unsaved changes defer quitting to AreYouSure with code 2.
	if ((eq!=null) && eq.isTainted()) {
	    new AreYouSure(this, 2);
	    return;
	}

	    eqQuitCallback();
	}

    /**
     * Used as a callback to the above eqQuit function.
     */
    public void eqQuitCallback() {
	// Exits the whole JVM, not just this window.
	System.exit(0);
    }

    /**
     * Cut currently selected sub-tree(s).
     */
    public void eqCut() {
	// Undo state is saved before the tree changes, and paste is enabled because the clipboard will
	// be filled either way. cutSelected returns null when nothing is selected; in that case the
	// box under the cursor is deleted and a copy of it kept instead (the top row is never deleted).
	eq.storeUndoInfo();
	enablePasteMenu();
	Box selected = eq.root.cutSelected();

	if (selected != null) {

	    Box select_parent;
	    String parent_name;
	    int extra;

	    // If the cut emptied the root itself (the parent has no parent), an MRow template is put
	    // back so the root keeps a child to edit in.
	    if (selected.getParent().getParent() == null) {
		if (selected.getParent().getNumChildren() == 0) {
		    select_parent = selected.getParent();
		    eq.getECursor().setBox(select_parent);
		    eq.getECursor().setAtEnd(false);
		    eq.InsertBox(Template.makeMRow(select_parent, eq));
		}
	    }

	    clipboard = selected;
	    eq.recursiveRmTemplate(selected);

	    // Check to see if this will leave the parent node underfilled
	    select_parent = selected.getParent();
	    parent_name = select_parent.getClass().getName();
	    // Works out how many children the parent now lacks, using a minimum looked up by class
	    // name. Each parent class reaching this point needs an entry in minChildren, or the cast
	    // fails. If the map gives 2 and one child remains, extra is 1.
	    extra =  ((Integer)EEquation.minChildren.get(parent_name)).intValue() - select_parent.getNumChildren();

	    if (extra > 0) {
		// This check can be removed to allow any empty templates to be left behind.
		// For the listed fraction, root and script parents, each missing slot is refilled with an
		// MRow that holds an empty Template. For any other parent, a bare Template is inserted.
		// The last template added becomes current.
		if (  ("dormevel.schema.MFrac".equals(parent_name)) || ("dormevel.schema.MSqrt".equals(parent_name)) ||
		      ("dormevel.schema.MRoot".equals(parent_name)) || ("dormevel.schema.MSub".equals(parent_name))  ||
		      ("dormevel.schema.MSup".equals(parent_name)) || ("dormevel.schema.MSubsup".equals(parent_name)) ||
		      ("dormevel.schema.MUnder".equals(parent_name)) || ("dormevel.schema.MOver".equals(parent_name)) ||
		      ("dormevel.schema.MUnderover".equals(parent_name))    ) {
		    Template new_template;
		    Box mrow;

		    // This assumes that we are deleting from the end.
		    for (int i=0; i<extra; i++) {
			mrow = new MRow(select_parent);
			// Fillers go in at the cut box's old index and after it. For example, a box cut from
			// index 1 with extra 2 puts MRows at 1 and 2.
			select_parent.insertChildAt(mrow, selected.box_id+i);
			new_template = new Template(mrow);
			mrow.addChild(new_template);
			eq.addTemplate(new_template);
			eq.setCurrentTemplate(new_template);
		    }
		}
		else {
		    Template new_template = new Template(select_parent);
		    select_parent.insertChildAt(new_template, selected.box_id);
		    eq.addTemplate(new_template);
		    eq.setCurrentTemplate(new_template);
		}
	    }


	    // Reset Cursor Position
	    Box new_cursor_pos = select_parent.getChild(selected.box_id);
	    if (new_cursor_pos == null) {
		new_cursor_pos = selected.getParent().getChild(selected.box_id-1);
	    }
	    if (new_cursor_pos == null) {
		new_cursor_pos = selected.getParent();
	    }
	    if (new_cursor_pos.box_id == (selected.getParent().getNumChildren() -1)) {
		eq.getECursor().setAtEnd(true);
	    }
	    eq.getECursor().setBox(new_cursor_pos);
	    eq.getECursor().tunnel();
	}
	else {
	    clipboard = eq.getECursor().getBox().getCopy();
	    eq.getECursor().delete();
	}

	((DormeVelInputHandler) ih).state_change();

	re_paint();
    }

    /**
     * Copy currently selected sub-tree(s) to the system clipboard.
     */
    public void eqCopyToClipboard() {
	// Prints only the selected parts as MathML text into a buffer and puts that string on the
	// system clipboard with this frame as owner. The local Box clipboard used by paste is left
	// unchanged.
	StringBuffer sb = new StringBuffer();
    	OutputHandler writer = new OutputHandler(sb);
	eq.root.printSelected("", writer);
	system_clipboard.setContents(new StringSelection(writer.getString()), this);
    }

    /**
     * Copy currently selected sub-tree(s) to the local clipboard (not system).
     */
    public void eqCopy() {
	// Paste is enabled before checking the selection, because one of the two branches always fills
	// the clipboard.
	enablePasteMenu();
	Box selected = eq.root.copySelected();
	if (selected != null) {
	    clipboard = selected;
	    return;
	}

	// No box currently selected, copy the box the cursor is pointing to.
	Box point = eq.getECursor().getBox();
	// With no selection, a copy of the box under the cursor is stored, so later edits to the
	// equation don't reach the clipboard.
	clipboard = point.getCopy();
    }

    /**
     * Paste the current local clipboard (not system clipboard)
     * at the current Cursor position.
     */
    public void eqPaste() {
	// Undo state is saved first, then the clipboard tree itself is inserted and the cursor placed
	// on it.
	if (clipboard != null) {
	    eq.storeUndoInfo();
	    eq.InsertBox(clipboard);
	    eq.getECursor().setBox(clipboard);
	    eq.redraw();
	    eq.repaint();

	    // If the pasted tree holds templates, they are registered and the cursor jumps to the
	    // current one.
	    if (pasteTemplates(clipboard)) { eq.gotoCurrentTemplate(); }

	    // The inserted tree now belongs to the equation, so the clipboard is refilled with a fresh
	    // copy. Each later paste then inserts its own tree.
	    clipboard = clipboard.getCopy();

	    ((DormeVelInputHandler) ih).state_change();
	}
    }

    /**
     * If there are any templates in this tree, add them and set them as current.
     * Note that this code assumes that if a template exists, it has no children or siblings
     * once it is disconnected FROM THE SOURCE TREE.
     */
    private boolean pasteTemplates(Box start) {
	// Children are visited last to first, and each node after its children. Each template found
	// becomes current in turn, so the one left current is the earliest in document order unless
	// the start box is itself a template. Only the exact class dormevel.editor.Template matches, not
	// subclasses.
	boolean found_template = false;

	for (int i=start.getNumChildren()-1; i>=0;i--) {
	    if (pasteTemplates(start.getChild(i))) { found_template = true; }
	}

	if ("dormevel.editor.Template".equals(start.getClass().getName())) {
	    eq.addTemplate( (Template) start );
	    eq.setCurrentTemplate( (Template) start);
	    found_template = true;
	}

	return found_template;
    }

    /**
     * Return the MathML of the current equation.
     */
    public String eqGetMathML() {
	// Returns the source window's buffer, which is only as current as the last print into oh.
	// update_mathmlframe reprints it only while the window is visible.
	return oh.getString();
    }

    /**
     * Update MathML source and Attribute Editor windows.
     */
    public void re_paint() {
	// Refreshes the equation and side displays first, then repaints the whole frame.
	re_paint_eq();
	repaint();
    }

    /**
     * Reprint Only the current Equation.
     */
    public void re_paint_eq() {
	// Most editing paths end here. It redraws the equation, then update_all brings the attribute
	// window, source window, status line and menus in line with the new cursor position.
	eq.redraw();
	eq.repaint();
	update_all();
    }

    /**
     * Needed to put input focus back on the Equation Editor
     * if the user selects a different control underneath
     * the Editor or a Sub-Menu deep within it.
     */
    public void renewFocus() {
	eq.requestFocus();
    }


    public void lostOwnership(Clipboard clip, Transferable contents) {
	// Required by the ClipboardOwner interface; nothing to do.
    }

    /**
     * Insert MathML text.
     */
    public void eqInsertEquation(String equation, boolean replace) {
	// inserts this equation after the position the cursor is on.
	Box eq_tree = null;

	try {
	    // A scratch Box collects the parsed result. Its parent is the cursor box when that box is
	    // the root (it has no parent), and otherwise the cursor's parent. Parse errors are
	    // dropped, leaving whatever the parser had added.
	    if (eq.getECursor().getBox().getParent() == null) {
		eq_tree = new Box(eq.getECursor().getBox());
	    }
	    else {
		eq_tree = new Box(eq.getECursor().getParent());
	    }
	    parser.parse(equation, null, eq_tree, new ErrorHandler(this));

    	} catch (Exception pe) {
    	    // Parse errors are ignored
        }

	// With replace set, several top-level results, or a single result that is not an MRow, are
	// gathered into one new MRow so a single group gets inserted.
	if (replace && (eq_tree.children.size() > 1 || !(eq_tree.getChild(0).getClass().getName().equals("dormevel.schema.MRow")))) {
	    // If replace flag is set, then we have to to selection replacement ourselves.
	    Box mrow_tree = new MRow(eq_tree);

	    // Move parsed code into its own MRow.
	    for (int i = eq_tree.children.size()-1; i>=0; i--) {
		// Moving from the last child down and inserting each at position 0 keeps the order:
		// [a,b,c] becomes [c], then [b,c], then [a,b,c] inside the MRow.
		mrow_tree.insertChildAt(eq_tree.getChild(i), 0);
		eq_tree.removeChildAt(i);
	    }
	    eq_tree.addChild(mrow_tree);
	}

	// The top-level children are inserted at the cursor in their parsed order.
	for (int i=0; i<eq_tree.children.size(); i++) {
	    eq.InsertBox(eq_tree.getChild(i));
	}
    }

    /**
     * Disable the (only) undo menu item.
     */
    public void disableUndoMenu() { edit.getItem(0).disable(); }

    /**
     * Enable the (only) undo menu item.
     */
    public void enableUndoMenu() { edit.getItem(0).enable(); }

    /**
     * Disable the (only) paste menu item.
     */
    public void disablePasteMenu() { edit.getItem(4).disable(); }

    /**
     * Enable the (only) paste menu item.
     */
    public void enablePasteMenu() { edit.getItem(4).enable(); }

    /**
     * Create and initialize a new Equation Editor.
     */
    private void eq_init() {
	// Each new or loaded equation gets a fresh component with the same fixed settings. Point size
	// 24 is sizes[2], the default ptsize.
	eq = new EEquation(handler);

	eq.leftMargin = 10;
	eq.fixed_size = true;
	eq.setAllowCut(true);
	eq.setSize(584, 200);
	eq.setBackground(Color.white);
	eq.setPointSize(24);
	eq.initBG();

	// A new input handler is bound to each new equation, so ih always matches the current eq.
	ih= new DormeVelInputHandler(this, eq);
	eq.setInputHandler(ih);
    }

    /**
     * Loads the named file into the editor.
     */
    private void eq_load(String filename) {
	// Unlike eqNewCallback, the cursor starts on the root itself rather than inside an MRow
	// holder, so the parsed result is attached relative to the root.
	remove(eq);
	eq_init();
	add("Center", eq);

	Cursor eq_cursor = new Cursor(eq.root);
	eq_cursor.setEEquation(eq);
	eq.setCursor(eq_cursor);

	try {
	    DataInputStream filereader = new DataInputStream(new FileInputStream(filename));
	    String content = "";
	    String next = "";

	    // Lines are joined with no separator. The lines "<mi>x</mi>" and "<mo>+</mo>" become one
	    // string "<mi>x</mi><mo>+</mo>" before parsing.
	    do {
		next = filereader.readLine();
		if (next != null) { content += next; }
	    } while (next != null);
	    filereader.close();


	    // replace is true so a file with several top-level elements is inserted as one MRow.
	    eqInsertEquation(content, true);
	    eq.getECursor().tunnel();
	}
	catch (Exception e) {
		// File open error
		System.out.println("Couldn't open file: "+filename+" bad format?");
	    eqNewCallback();
	    return;
	}
	// Marking the equation as loaded makes a later Save write back to cur_directory + cur_filename
	// instead of prompting.
	was_loaded = true;
	eq.setTainted(false); // inserting the loaded equation is no change
    }

    /**
     * This function will enable (disable) the correct menus based on
     * the newly selected Box, and refresh the attribute, source and
     * status displays.
     */
    public void update_all() {
        // update_menu runs last and reads the cursor's parent to decide which Insert items are
        // enabled.
        update_af();
        update_mathmlframe();
        update_statusline();
        update_menu();
    }

    /**
     * Will update the information currently in the
     * Attribute Editor frame, if it is open.
     */
    private void update_af() {
	// The attribute window is refreshed only while it is open and visible. A closed one is
	// refreshed when reopened through the Attributes menu.
	if (eq.getECursor() == null) return;
                if ((af != null) && af.isVisible()) {
	    af.setBox(eq.getECursor().getBox());
	    af.layoutAttributes();
	}

    }

   /**
     * Updates the MathML source display.
     */
    private void update_mathmlframe() {
	// The full MathML is reprinted only while the source window is showing, so hidden windows cost
	// nothing on each edit.
	if ((mathmlframe != null) && oh.isVisible()) {
	    oh.reset();
	    eq.root.print("", oh);
	}
    }

    /**
     * Set up the various fields in the status line according to the
     * current equation, currently selected Box, etc.
     */
    private void update_statusline() {
	// The filename is padded with 12 spaces and cut to 12 characters so the label keeps a fixed
	// width. "eq.mml" shows as "eq.mml" plus six spaces; longer names are truncated; "*untitled*
	// " is already 12 characters.
	String new_cur_filename =  "";
	if ((cur_filename!=null) &&  (cur_filename!="")) {
	    new_cur_filename = cur_filename + "            ";
	}
	else { new_cur_filename = "*untitled*  "; }
	lfilename.setText(new_cur_filename.substring(0, 12));
	if (eq.isTainted()) {
	    lmodified.setText("*modified*");
	}
	else {
	    lmodified.setText("unmodified");
	}
	int mode = eq.getTextMode();
	// Mode 1 is shown as insert, and every other mode value as overwrite.
	if (mode == 1) {
	    ltextmode.setText("-insert-   ");
	}
	else {
	    ltextmode.setText("-overwrite-");
	}

	String current_box;
	if (eq.getECursor().getParent() != null) {
	    // Shows "<parent> : <box>" padded with spaces and cut to 30 characters. "<mrow> : <mi>" is
	    // 13 characters plus 23 spaces, then trimmed to 30.
	    current_box = "<"+eq.getECursor().getParent().make_tag()+"> : <"+eq.getECursor().getBox().make_tag()+">"+
	    "                       ";
	}
	else {
	    current_box = "<"+eq.getECursor().getBox().make_tag()+">"+
	    "                        ";
	}
	lcurbox.setText(current_box.substring(0, 30));
    }

    /**
     * This function will enable (disable) menu/toolbar items as needed/
     */
    private void update_menu() {

	// -- update the file menu --
	if (eq.root.getChild(0).getNumChildren() == 0) {
	    file.getItem(JPEG_MENU).disable();
	    file.getItem(PNG_MENU).disable();
	}
	else {
	    file.getItem(JPEG_MENU).enable();
	    file.getItem(PNG_MENU).enable();
	}

	// -- update the Insert and templates ...
	prev_parent = current_parent;

	if (eq.atTop == false)  {
	    current_parent = eq.getECursor().getBox().getParent().getClass().getName();
	}

	// Parents MRow, MStyle, Box and MTd accept general inserts. An MTable parent offers only table
	// rows and an MTr parent only table elements. The row and element items are outside the bulk
	// lists, so only these two branches toggle them.
	if (    (!prev_parent.equals("dormevel.schema.MRow")) && (!prev_parent.equals("dormevel.schema.MStyle")) &&
		     (!prev_parent.equals("dormevel.schema.Box")  ) && (!prev_parent.equals("dormevel.schema.MTd"))) {
	    if (prev_parent.equals("dormevel.schema.MTable")) {
		insert.getItem(MTR_MENU).disable();
	    }
	    else if (prev_parent.equals("dormevel.schema.MTr")) {
		insert.getItem(MTD_MENU).disable();
	    }
	}
	else {
	    insert.getItem(MROW_MENU).disable();
	    insert.getItem(MFRAC_MENU).disable();
	    insert.getItem(MSQRT_MENU).disable();
	    insert.getItem(MROOT_MENU).disable();
	    insert.getItem(MSUB_MENU).disable();
	    insert.getItem(MSUP_MENU).disable();
	    insert.getItem(MSUBSUP_MENU).disable();
	    insert.getItem(MUNDER_MENU).disable();
	    insert.getItem(MOVER_MENU).disable();
	    insert.getItem(MUNDEROVER_MENU).disable();
	    insert.getItem(MTABLE_MENU).disable();
	    insert.getItem(MSTYLE_MENU).disable();
	    insert.getItem(PAREN_MENU).disable();
	    insert.getItem(SUM_MENU).disable();
	    insert.getItem(PRODUCT_MENU).disable();
	    insert.getItem(INTEGRAL_MENU).disable();
	    insert.getItem(DEF_INTEGRAL_MENU).disable();

	}

	if (     (!current_parent.equals("dormevel.schema.MRow")) && (!current_parent.equals("dormevel.schema.MStyle")) &&
		     (!current_parent.equals("dormevel.schema.Box")) && (!current_parent.equals("dormevel.schema.MTd")) ) {
	    if (current_parent.equals("dormevel.schema.MTable")) {
		insert.getItem(MTR_MENU).enable();
	    }
	    else if (current_parent.equals("dormevel.schema.MTr")) {
		insert.getItem(MTD_MENU).enable();
	    }
	}
	else {
	    insert.getItem(MROW_MENU).enable();
	    insert.getItem(MFRAC_MENU).enable();
	    insert.getItem(MSQRT_MENU).enable();
	    insert.getItem(MROOT_MENU).enable();
	    insert.getItem(MSUB_MENU).enable();
	    insert.getItem(MSUP_MENU).enable();
	    insert.getItem(MSUBSUP_MENU).enable();
	    insert.getItem(MUNDER_MENU).enable();
	    insert.getItem(MOVER_MENU).enable();
	    insert.getItem(MUNDEROVER_MENU).enable();
	    insert.getItem(MTABLE_MENU).enable();
	    insert.getItem(MSTYLE_MENU).enable();
	    insert.getItem(PAREN_MENU).enable();
	    insert.getItem(SUM_MENU).enable();
	    insert.getItem(PRODUCT_MENU).enable();
	    insert.getItem(INTEGRAL_MENU).enable();
	    insert.getItem(DEF_INTEGRAL_MENU).enable();
	}

    }

    /**
     * Uses the AWT 1.0 event model: returning false lets the event keep propagating. The order
     * matters: control-key presses are taken by the shortcut handler before the check that
     * forwards keys aimed at eq to the input handler, so ctrl keys never reach ih.
     */
    public boolean handleEvent(Event e) {
	if (e.id == Event.MOUSE_UP) {
	    re_paint_eq();
	}

	else if ( (e.target instanceof PaletteButton) && (e.id == Event.ACTION_EVENT)) {
	    eq.storeUndoInfo();
	    // Palette output is inserted with replace off, so each parsed top-level element goes in as
	    // is.
	    eqInsertEquation(((PaletteButton) e.target).output, false);
	    ((DormeVelInputHandler) ih).state_change();
	}

	else if (e.target instanceof MenuItem) {
	    return menu_handler(e);
	}

	else if ((e.controlDown()) && (e.id == Event.KEY_PRESS)) {
	    return control_shortcut_handler(e);
	}

	else if ( (e.target == eq) &&
		  ((e.id == Event.KEY_PRESS) || (e.id == Event.KEY_ACTION))  ) {
	    return ih.handleEvent(e);
	}

	return false;
    }

	/**
     * Handles the activation of menu items.
     */
    private boolean menu_handler(Event event) {
	// Handle the activation of menu items from any of the five
	// menus (file, edit, insert, help, window).

	String label= (String) event.arg;

	// Menu items are matched by their exact label text, padding included. Changing a label in
	// ui_init requires the same change here, or the item silently does nothing.
	if (label.equals("New               [ctrl-n]"))
	    eqNew();
	else if (label.equals("Open             [ctrl-o]"))
	    eqOpen();
	else if (label.equals("Compactify MathML")) {
	    eq.storeUndoInfo();
	    eqCompactify();
	}
	else if (label.equals("Save              [ctrl-s]"))
	    eqSave();
	else if (label.equals("Save As"))
	    eqSaveAs();
	else if (label.equals("Save as Applet"))
	    eqSaveAsApplet();
	else if (label.equals("Save as JPEG"))
	    eqSaveAsImage("jpeg");
	else if (label.equals("Save as PNG"))
	    eqSaveAsImage("png");
	else if (label.equals("Quit"))
	    eqQuit();
	else if (label.equals("Undo                      [ctrl-z]"))
	    eqUndo();
	else if (label.equals("Cut                        [ctrl-x]"))
	    eqCut();
	else if (label.equals("Copy                      [ctrl-c]"))
	    eqCopy();
	else if (label.equals("Paste                     [ctrl-v]"))
	    eqPaste();
	else if (label.equals("Copy Selection to Clipboard"))
	    eqCopyToClipboard();
	else if (label.equals("MathML Source")) {
	    // A source window that is already showing is not reprinted here, because
	    // update_mathmlframe keeps it current while visible.
	    if (oh.isVisible()) {
		return false;
	    }
	    oh.reset();
	    eq.root.print("", oh);
	    oh.show();
	    return true;
	}
	else if (label.equals("Attributes")) {
	    // The attribute window is built once, then pointed at the box under the cursor each time
	    // it is opened.
	    if (af==null) {
		af= new AttributeFrame(this, eq.getECursor().getBox());
	    }
	    af.setBox(eq.getECursor().getBox());
	    af.layoutAttributes();
	    af.show();
	    return true;
	}
	else if (label.equals("Symbol Palette")) {
	    if (pf==null) {
		pf = new PaletteFrame(this, mycolor, mycolordark);
	    }
	    pf.show();
	    return true;
	}
	else if (label.equals("About")) {
	    about.show();
	    return true;
	}
	else if (label.equals("Editor Help")) {
	    if (hf==null) {
		hf = new HelpFrame();
	    }
	    hf.show();
	    return true;
	}
	else { // Everything below includes equation changes...
	    // Undo state is saved before the label is tested in this branch, so it is stored even for
	    // a label that then returns false.
	    eq.storeUndoInfo();

	    if (label.equals("Expression group         <mrow>         [ctrl-r]")) {
		eq.InsertBox(Template.makeMRow(eq.getECursor().getParent(), eq)); goto_template();
	    }
	    else if (label.equals("Fraction                        <mfrac>       [ctrl-f]"))
		{ eq.InsertBox(Template.makeMFrac(eq.getECursor().getParent(), eq)); goto_template(); }
	    else if (label.equals("Square Root                <msqrt>         [ctrl-Q]"))
		{ eq.InsertBox(Template.makeMSqrt(eq.getECursor().getParent(), eq)); goto_template(); }
	    else if (label.equals("Radical                        <mroot>        [ctrl-R]"))
		{ eq.InsertBox(Template.makeMRoot(eq.getECursor().getParent(), eq)); goto_template(); }
	    else if (label.equals("Subscript                     <msub>         [ctrl-b]"))
		{ eq.InsertBox(Template.makeMSub(eq.getECursor().getParent(), eq)); goto_template(); }
	    else if (label.equals("Superscript                  <msup>         [ctrl-p]"))
		{ eq.InsertBox(Template.makeMSup(eq.getECursor().getParent(), eq)); goto_template(); }
	    else if (label.equals("Sub- and superscript    <msubsup>            "))
		{ eq.InsertBox(Template.makeMSubsup(eq.getECursor().getParent(), eq)); goto_template(); }
	    else if (label.equals("Underscript                  <munder>             "))
		{ eq.InsertBox(Template.makeMUnder(eq.getECursor().getParent(), eq)); goto_template(); }
	    else if (label.equals("Overscript                    <mover>              "))
		{ eq.InsertBox(Template.makeMOver(eq.getECursor().getParent(), eq)); goto_template(); }
	    else if (label.equals("Under- and overscript  <munderover>         "))
		{ eq.InsertBox(Template.makeMUnderover(eq.getECursor().getParent(), eq)); goto_template(); }
	    else if (label.equals("Table                           <mtable>             "))
		{ eq.InsertBox(Template.makeMTable(eq.getECursor().getParent(), eq)); goto_template(); }
	    else if (label.equals("Table row                     <mtr>                "))
		{ eq.InsertBox(Template.makeMTr(eq.getECursor().getParent(), eq)); goto_template(); }
	    else if (label.equals("Table element              <mtd>                "))
		{ eq.InsertBox(Template.makeMTd(eq.getECursor().getParent(), eq)); goto_template(); }
	    else if (label.equals("Style Change               <mstyle>             "))
		{ eq.InsertBox(Template.makeMStyle(eq.getECursor().getParent(), eq)); goto_template(); }
	    else if (label.equals("Summation"))
		{ eq.InsertBox(Template.makeSummation(eq.getECursor().getParent(), eq)); goto_template_after_symbol(); }
	    else if (label.equals("Product"))
		{ eq.InsertBox(Template.makeProduct(eq.getECursor().getParent(), eq)); goto_template_after_symbol(); }
	    else if (label.equals("Indefinite Integral"))
		{ eq.InsertBox(Template.makeIndefiniteIntegral(eq.getECursor().getParent(), eq)); goto_template_after_symbol(); }
	    else if (label.equals("Definite Integral"))
		{ eq.InsertBox(Template.makeDefiniteIntegral(eq.getECursor().getParent(), eq)); goto_template_after_symbol(); }
	    else if (label.equals("Parenthesized Expression                   [ctrl-P]"))
		{ eq.InsertBox(Template.makeParen(eq.getECursor().getParent(), eq)); goto_template_after_symbol(); }
	    else { return false; }

	    return true;
	}
	return false;
    }

    /**
     * Common follow-up to each plain template insert: the cursor moves left and tunnels, then the
     * input handler is told of the state change and the equation is repainted.
     */
    private void goto_template() {
	// Prepare to enter the first template
	eq.getECursor().moveLeft();
	eq.getECursor().tunnel();
	((DormeVelInputHandler) ih).state_change();
	re_paint_eq();
    }


    /**
     * Adds a second move right and tunnel after the first pair. It is used by the summation,
     * product, integral and parenthesis inserts, which don't go through goto_template.
     */
    private void goto_template_after_symbol() {
	eq.getECursor().moveLeft();
	eq.getECursor().tunnel();
	eq.getECursor().moveRight();
	eq.getECursor().tunnel();
	((DormeVelInputHandler) ih).state_change();
	re_paint_eq();
    }


    /**
     * Implement  various Ctrl shortcuts
     */
    private boolean control_shortcut_handler(Event event) {

	// With control held, event.key carries the control code, which is the letter's code minus 64:
	// 'B'-64 is 2, '_'-64 is 31 and '^'-64 is 30. '/', '+' and '-' are matched as plain
	// characters.
	switch (event.key) {
	case ('B' - 64):
	case ('_' - 64):
	    eq.storeUndoInfo();
	    eq.InsertBox(Template.makeMSub(eq.getECursor().getParent(), eq)); goto_template();
	    break;
	case ('C' - 64):
	    eqCopy();
	    break;
	case ('F' - 64):
	case '/':
	    eq.storeUndoInfo();
	    eq.InsertBox(Template.makeMFrac(eq.getECursor().getParent(), eq)); goto_template();
	    break;
	case ('N' - 64):
	    eqNew();
	    break;
	case ('O' - 64):
	    eqOpen();
	    break;
	case ('P' - 64):
	    eq.storeUndoInfo();
	    // Shift picks the variant for P, Q and R: ctrl-shift-P inserts parentheses and ctrl-P a
	    // superscript, ctrl-shift-Q a square root and ctrl-Q quits, ctrl-shift-R a root and ctrl-R
	    // an MRow.
	    if (event.shiftDown()) {
		eq.InsertBox(Template.makeParen(eq.getECursor().getParent(), eq));
		goto_template_after_symbol();
		re_paint_eq();
	    }
	    else {
		eq.InsertBox(Template.makeMSup(eq.getECursor().getParent(), eq));
		goto_template();
	    }
	    break;
	case ('Q' - 64):
	    if (event.shiftDown()) {
		eq.storeUndoInfo();
		eq.InsertBox(Template.makeMSqrt(eq.getECursor().getParent(), eq)); goto_template();
	    }
	    else {
		eqQuit();
	    }
	    break;
	case ('R' - 64):
	    if (event.shiftDown()) {
		eq.storeUndoInfo();
		eq.InsertBox(Template.makeMRoot(eq.getECursor().getParent(), eq)); goto_template();
	    }
	    else {
		eq.storeUndoInfo();
		eq.InsertBox(Template.makeMRow(eq.getECursor().getParent(), eq)); goto_template();
	    }
	    break;
	case ('S' - 64):
	    eqSave();
	    break;
	case ('V' - 64):
	    eqPaste();
	    break;
	case ('X' - 64):
	    eqCut();
	    break;
	case ('Z' - 64):
	    eqUndo();
	    break;
	case ('^' - 64):
	    eq.storeUndoInfo();
	    eq.InsertBox(Template.makeMSup(eq.getECursor().getParent(), eq)); goto_template();
	    break;
	case '+':
	    // '+' lowers the index and so enlarges the font, because sizes runs from 36 down to 8. '-'
	    // does the reverse; both are clamped to 0..8.
	    ptsize = --ptsize<0 ? 0 : ptsize;
	    eq.setPointSize(sizes[ptsize]);
	    re_paint_eq();
	    break;
	case '-':
	    ptsize = ++ptsize>8 ? 8 : ptsize;
	    eq.setPointSize(sizes[ptsize]);
	    re_paint_eq();
	    break;
	default: return false;
	}
	return true;
    }


    /**
     * UI Initialization.
     */
    public void ui_init() {
	setFont(editorfont);

	setMenuBar(menubar);
	menubar.setFont(menufont);
	file.setFont(menufont);

	// File menu - 13 items
	file.add(new MenuItem("New               [ctrl-n]"));
	file.addSeparator();
	file.add(new MenuItem("Open             [ctrl-o]"));
	file.add(new MenuItem("Save              [ctrl-s]"));
	file.add(new MenuItem("Save As"));
	file.addSeparator();
	file.add(new MenuItem("Save as Applet"));
	file.add(new MenuItem("Save as JPEG"));
	// Each index field is read with countItems()-1 right after its add, so separators are counted.
	// In the File menu, JPEG is item 7 and PNG is item 8.
	JPEG_MENU = file.countItems()-1;
	file.add(new MenuItem("Save as PNG"));
	PNG_MENU = file.countItems()-1;
	file.addSeparator();
	file.add(new MenuItem("Compactify MathML"));
	file.addSeparator();
	file.add(new MenuItem("Quit"));

	file.getItem(JPEG_MENU).disable();
	file.getItem(PNG_MENU).disable();

	// The 13 items are the 9 entries and 4 separators. An item added without raising this bound
	// keeps the default font.
	for (int i=0; i<13; i++) {
		file.getItem(i).setFont(menufont);
	}

	// Edit menu - default size is (7)
	edit.setFont(menufont);
	// Separators count as items, so Undo is item 0 and Paste is item 4. These are the fixed
	// indices that the enable and disable methods for Undo and Paste use.
	edit.add(new MenuItem("Undo                      [ctrl-z]"));
	edit.addSeparator();
	edit.add(new MenuItem("Cut                        [ctrl-x]"));
	edit.add(new MenuItem("Copy                      [ctrl-c]"));
	edit.add(new MenuItem("Paste                     [ctrl-v]"));
	edit.addSeparator();
	edit.add(new MenuItem("Copy Selection to Clipboard"));

	for (int i=0; i<7; i++) {
		edit.getItem(i).setFont(menufont);
	}

	disableUndoMenu();
	disablePasteMenu();

	// Insert menu - default size is (22)
	insert.setFont(menufont);
	insert.add(new MenuItem("Fraction                        <mfrac>       [ctrl-f]"));   	MFRAC_MENU = insert.countItems()-1;
	insert.add(new MenuItem("Square Root                <msqrt>         [ctrl-Q]"));   		MSQRT_MENU = insert.countItems()-1;
	insert.add(new MenuItem("Radical                        <mroot>        [ctrl-R]"));     	MROOT_MENU = insert.countItems()-1;
	insert.add(new MenuItem("Style Change               <mstyle>             "));         MSTYLE_MENU = insert.countItems()-1;
	insert.add(new MenuItem("Expression group         <mrow>         [ctrl-r]"));    	MROW_MENU = insert.countItems()-1;
	insert.addSeparator();
	insert.add(new MenuItem("Subscript                     <msub>         [ctrl-b]"));      	MSUB_MENU = insert.countItems()-1;
	insert.add(new MenuItem("Superscript                  <msup>         [ctrl-p]"));      	MSUP_MENU = insert.countItems()-1;
	insert.add(new MenuItem("Sub- and superscript    <msubsup>            "));   	MSUBSUP_MENU = insert.countItems()-1;
	insert.add(new MenuItem("Underscript                  <munder>             "));        MUNDER_MENU = insert.countItems()-1;
	insert.add(new MenuItem("Overscript                    <mover>              "));       MOVER_MENU = insert.countItems()-1;
	insert.add(new MenuItem("Under- and overscript  <munderover>         "));        MUNDEROVER_MENU = insert.countItems()-1;
	insert.addSeparator();
	insert.add(new MenuItem("Table                           <mtable>             "));   	MTABLE_MENU = insert.countItems()-1;
	insert.add(new MenuItem("Table row                     <mtr>                "));      	MTR_MENU = insert.countItems()-1;
	insert.add(new MenuItem("Table element              <mtd>                "));   		MTD_MENU = insert.countItems()-1;
	insert.addSeparator();
	insert.add(new MenuItem("Parenthesized Expression                   [ctrl-P]"));   PAREN_MENU = insert.countItems()-1;
	insert.add(new MenuItem("Summation"));																	SUM_MENU = insert.countItems()-1;
	insert.add(new MenuItem("Product"));   																	PRODUCT_MENU = insert.countItems()-1;
	insert.add(new MenuItem("Indefinite Integral"));   														INTEGRAL_MENU = insert.countItems()-1;
	insert.add(new MenuItem("Definite Integral"));     														DEF_INTEGRAL_MENU = insert.countItems()-1;
	insert.getItem(MTR_MENU).disable();
	insert.getItem(MTD_MENU).disable();

	// The Insert menu holds 19 entries and 3 separators, which makes 22 items, the bound of this
	// loop.
	for (int i=0; i<22; i++) {
		insert.getItem(i).setFont(menufont);
	}

	// Window menu - default size is (3)
	window.setFont(menufont);
        window.add(new MenuItem("MathML Source"));
	window.add(new MenuItem("Symbol Palette"));
	window.add(new MenuItem("Attributes"));

	for (int i=0; i<3; i++) {
		window.getItem(i).setFont(menufont);
	}

	// Help menu - default size is (3)
	help.setFont(menufont);
	help.add(new MenuItem("Editor Help"));
	help.addSeparator();
	help.add(new MenuItem("About"));

	for (int i=0; i<3; i++) {
		help.getItem(i).setFont(menufont);
	}

	menubar.add(file);
	menubar.add(edit);
	menubar.add(insert);
	menubar.add(window);
	menubar.add(help);

	// setHelpMenu gives the Help menu the help-menu role in the menu bar.
	menubar.setHelpMenu(help);  //we want it on the far right...

	//-------------------------------
	// Get this newly created frame
	// ready to lay out the controls.
	//-------------------------------
	setLayout(new BorderLayout());
	setTitle("DormeVel Equation Editor");
	setBackground(mycolor);
	// The frame is 584 pixels wide, and the buttons total 574, so the toolbar fits in one row at
	// the start.
	setSize(584, 400);
	this.addComponentListener(new EFCAdapter(this));
	this.addWindowListener(new EFWAdapter(this));

	oh.setBackground(mycolor);
	oh.setColor(mycolor);
	oh.setTitle("DormeVel: MathML Source");
	oh.setSize(400, 300);

	about.setBackground(mycolor);
	// The frame is shown before the toolbar images are made. AWT's createImage(width, height)
	// returns null for a component that is not yet displayable.
	show();

	//-------------------------------------
	// Create and install the toolbar by
	// cutting button images out of the
	// "off" and "on" toolbar strips.
	//-------------------------------------
	Image eqT = Toolbar.decode(getToolkit(),"off");
	Image eqTon = Toolbar.decode(getToolkit(),"on");

	// Waits until both toolbar strips are fully loaded before slicing them. A load error is only
	// printed, and the buttons are still built.
	MediaTracker tracker = new MediaTracker(this);
	try {
	  tracker.addImage(eqT, 0);
	  tracker.addImage(eqTon, 1);
	  tracker.waitForAll();
	} catch (InterruptedException e) {
	}
	if (tracker.isErrorAny()) {
	  System.out.println("ERROR creating toolbar images");
	}

	Image[] images = new Image[22];
	Image[] imageson = new Image[22];

	Image img = null; Graphics g = null;

	// Buttons 0-13 are 25-pixel cells. Drawing the strip at -(25*i)-1 puts strip columns 25i+1
	// onward at x 0; for i=3, columns 76..100 are shown.
	for (int i=0; i<14; i++) {
	img = handler.getComponent().createImage(25, 23);
	g = img.getGraphics();
	g.drawImage(eqT, -(25*i)-1, 0, this);
	images[i] = img;

	img = handler.getComponent().createImage(25, 23);
	g = img.getGraphics();
	g.drawImage(eqTon, -(25*i)-1, 0, this);
	imageson[i] = img;
	}

	// Button 14 is 28 pixels wide and starts at strip column 351. It is filled with mycolordark
	// first, so any part the strip does not cover shows the toolbar color.
	img = handler.getComponent().createImage(28, 23);
	g = img.getGraphics();
	g.setColor(mycolordark);
	g.fillRect(0, 0, 28, 23);
	g.drawImage(eqT, -(25*14)-1, 0, this);
	images[14] = img;

	img = handler.getComponent().createImage(28, 23);
	g = img.getGraphics();
	g.setColor(mycolordark);
	g.fillRect(0, 0, 28, 23);
	g.drawImage(eqTon, -(25*14)-1, 0, this);
	imageson[14] = img;

	// The extra offset grows to 4 so that cell 15 begins at column 379, right where the 28-pixel
	// button 14 ends. Cells 15-18 cover columns 379 to 478.
	for (int i=15; i<19; i++) {
	img = handler.getComponent().createImage(25, 23);
	g = img.getGraphics();
	g.drawImage(eqT, -(25*i)-4, 0, this);
	images[i] = img;

	img = handler.getComponent().createImage(25, 23);
	g = img.getGraphics();
	g.drawImage(eqTon, -(25*i)-4, 0, this);
	imageson[i] = img;
	}

	img = handler.getComponent().createImage(28, 23);
	g = img.getGraphics();
	g.setColor(mycolordark);
	g.fillRect(0, 0, 28, 23);
	g.drawImage(eqT, -(25*19)-4, 0, this);
	images[19] = img;

	img = handler.getComponent().createImage(28, 23);
	g = img.getGraphics();
	g.setColor(mycolordark);
	g.fillRect(0, 0, 28, 23);
	g.drawImage(eqTon, -(25*19)-4, 0, this);
	imageson[19] = img;

	// Button 20 spans columns 507..549, 43 pixels, right after the 28-pixel button 19 at 479. The
	// help button therefore starts at 550, which is 25*22, with no extra offset.
	img = handler.getComponent().createImage(43, 23);
	g = img.getGraphics();
	g.drawImage(eqT, -(25*20)-7, 0, this);
	images[20] = img;

	img = handler.getComponent().createImage(43, 23);
	g = img.getGraphics();
	g.drawImage(eqTon, -(25*20)-7, 0, this);
	imageson[20] = img;

	// Final image - help button.
	img = handler.getComponent().createImage(25, 23);
	g = img.getGraphics();
	g.drawImage(eqT, -(25*22), 0, this);
	images[21] = img;

	img = handler.getComponent().createImage(25, 23);
	g = img.getGraphics();
	g.drawImage(eqTon, -(25*22), 0, this);
	imageson[21] = img;


	TPanel p = new TPanel(this);
	p.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
	p.setBackground(mycolordark);
	add(p, "North");

	SimpleImageButton sibtemp;

	// Button ids equal the array index, which is also the case number processID switches on.
	// Reordering images requires reordering that switch too.
	for (int i=0; i<22; i++) {
	sibtemp = new SimpleImageButton(i, images[i], imageson[i]);
	sibtemp.addMouseListener(new ImageButtonAdapter(this, this));
	p.add(sibtemp);
	}

	//--------------------------------------------------------------
	// Create and install the statusline.
	// The statusline shows the filename of the current file loaded,
	// modification mode, etc.
	//--------------------------------------------------------------
	statusline = new SPanel(this);
    // PackerLayout places each label by the constraint string: three labels are packed from the
    // left, and the current-box label sits on the right.
    statusline.setLayout(new PackerLayout());
	statusline.setBackground(mycolordark);
	lfilename.setForeground(Color.darkGray);
	lmodified.setForeground(Color.darkGray);
	ltextmode.setForeground(Color.darkGray);
	lcurbox.setForeground(Color.darkGray);

	statusline.add("lfilename;side=left;anchor=center;padx=3",lfilename);
	statusline.add("lmodified;side=left;anchor=center;padx=3",lmodified);
	statusline.add("ltextmode;side=left;anchor=center;padx=3",ltextmode);
	statusline.add("lcurbox;side=right;anchor=center;padx=3",lcurbox);
	statusline.setSize(584,50);

	// The toolbar is in the north and the status line in the south, leaving the center for the
	// equation component added by eqNewCallback and eq_load.
	add(statusline, "South");

    }
}
