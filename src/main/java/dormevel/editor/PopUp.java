/*
 * Runs a math equation editor as an applet, with a row of image buttons across the top and the
 * editable equation in the center; when os.name starts with "mac", it also adds a title field and
 * a submit button at the bottom. Parameters read in init choose which buttons are hidden, the
 * colors, the language, display-style operators and a starting MathML equation. Toolbar clicks,
 * palette actions and control-key shortcuts all act on the shared eq field: they insert template
 * boxes or cut, copy, paste or undo, then move the cursor into the new template and repaint. The
 * getters turn eq.root into MathML text or an image. The measuring methods switch the point size
 * for a moment and then restore it.
 */
package dormevel.editor;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import dormevel.Key;
import dormevel.app.Handler;
import dormevel.constants.AttributeConstants;
import dormevel.constants.ColorDictionary;
import dormevel.fonts.CharRender;
import dormevel.fonts.FontBroker;
import dormevel.parser.Parser;
import dormevel.schema.Box;
import dormevel.schema.MRow;
import dormevel.util.ErrorHandler;
import dormevel.util.OutputHandler;

/**
 * The main class for the DormeVel equation editor.
 */
public class PopUp extends Applet implements EditController, AttributeConstants {
	/**
	 * An adapter for the button panel along the top of the DormeVel display.
	 */
	static class ImageButtonAdapter extends MouseAdapter {
		private PopUp outer;
		/**
		 * Passed on to PaletteFrame, so that palette button actions come back to the applet as
		 * EditController calls.
		 */
		EditController my_component;
		public ImageButtonAdapter(PopUp outer,EditController my_component){
			this.outer = outer;
			this.my_component = my_component;
		}
		public void mouseClicked(MouseEvent evt){
			SimpleImageButton button = (SimpleImageButton)evt.getSource();
			// Focus goes back to the equation first, so that typing after a click lands in the
			// equation and not on the button.
			outer.eq.requestFocus();
			processID(button.button_id);
		}
		/**
		 * An id is the toolbar slot index i that ui_init gives to the button. Hiding buttons
		 * through remove_buttons never shifts these cases. Each template is built with the
		 * cursor's parent box as its parent. Before a template goes in (ids 0 to 13), an undo
		 * snapshot is saved, as the shortcut keys do.
		 */
		void processID(int id) {
			if (id < 14) outer.eq.storeUndoInfo();
			switch (id) {
				case 0 : /*MFrac*/
					outer.eq.InsertBox(Template.makeMFrac(outer.eq.getECursor().getParent(), outer.eq));
					outer.goto_template();
					break;
				case 1 : /*MSqrt*/
					outer.eq.InsertBox(Template.makeMSqrt(outer.eq.getECursor().getParent(), outer.eq));
					outer.goto_template();
					break;
				case 2 : /*MRoot*/
					outer.eq.InsertBox(Template.makeMRoot(outer.eq.getECursor().getParent(), outer.eq));
					outer.goto_template();
					break;
				case 3 : /*MSub*/
					outer.eq.InsertBox(Template.makeMSub(outer.eq.getECursor().getParent(), outer.eq));
					outer.goto_template();
					break;
				case 4 : /*MSup*/
					outer.eq.InsertBox(Template.makeMSup(outer.eq.getECursor().getParent(), outer.eq));
					outer.goto_template();
					break;
				case 5 : /*MSubsup*/
					outer.eq.InsertBox(Template.makeMSubsup(outer.eq.getECursor().getParent(), outer.eq));
					outer.goto_template();
					break;
				case 6 : /*MUnder*/
					outer.eq.InsertBox(Template.makeMUnder(outer.eq.getECursor().getParent(), outer.eq));
					outer.goto_template();
					break;
				case 7 : /*MOver*/
					outer.eq.InsertBox(Template.makeMOver(outer.eq.getECursor().getParent(), outer.eq));
					outer.goto_template();
					break;
				case 8 : /*MUnderover*/
					outer.eq.InsertBox(Template.makeMUnderover(outer.eq.getECursor().getParent(), outer.eq));
					outer.goto_template();
					break;
				case 9 : /*Sum*/
					// Set in init from the "displaystyle" parameter; it picks the display-style
					// variant of the sum and product templates.
					if ( outer.displayStyleOps ) {
						outer.eq.InsertBox(Template.makeShortDisplaySum(outer.eq.getECursor().getParent(), outer.eq) );
					} else {
						outer.eq.InsertBox(Template.makeShortSum(outer.eq.getECursor().getParent(), outer.eq));
					}
					// These templates start with an operator or bracket symbol, so the cursor is
					// moved past it into the first empty slot.
					outer.goto_template_after_symbol();
					break;
				case 10 : /*Product*/
					if ( outer.displayStyleOps ) {
						outer.eq.InsertBox(Template.makeShortDisplayProduct(outer.eq.getECursor().getParent(),outer.eq));
					} else {
						outer.eq.InsertBox(Template.makeShortProduct(outer.eq.getECursor().getParent(),outer.eq));
					}
					outer.goto_template_after_symbol();
					break;
				case 11 : /*Integral*/
					outer.eq.InsertBox(Template.makeShortIntegral(outer.eq.getECursor().getParent(), outer.eq));
					outer.goto_template_after_symbol();
					break;
				case 12 : /*MTable*/
					outer.eq.InsertBox(Template.makeMTable(outer.eq.getECursor().getParent(), outer.eq));
					outer.goto_template();
					break;
				case 13 : /*Parenthesis*/
					outer.eq.InsertBox(Template.makeParen(outer.eq.getECursor().getParent(), outer.eq));
					outer.goto_template_after_symbol();
					break;
				case 14 : /*Cut*/
					outer.eqCut();
					break;
				case 15 : /*Copy*/
					outer.eqCopy();
					break;
				case 16 : /*Paste*/
					outer.eqPaste();
					break;
				case 17 : /*Undo*/
					outer.eqUndo();
					break;
				case 18 : /*Decrease Point Size*/
					// sizes runs from 36 down to 8, so a lower index gives a bigger font. From
					// ptsize 2 (24 points) this gives 1 (30 points), and the index stops at 0.
					outer.ptsize = --outer.ptsize < 0 ? 0 : outer.ptsize;
					outer.eq.setPointSize(outer.sizes[outer.ptsize]);
					outer.re_paint();
					break;
				case 19 : /*Increase Point Size*/
					// A higher index gives a smaller font. From 2 (24 points) this gives 3 (18
					// points), and the index stops at 8 (8 points).
					outer.ptsize = ++outer.ptsize > 8 ? 8 : outer.ptsize;
					outer.eq.setPointSize(outer.sizes[outer.ptsize]);
					outer.re_paint();
					break;
				case 20 : /*Palette*/
					// The palette frame is made on first use and then reused. stop() disposes of
					// it and sets it to null, so the next click builds a new one.
					if (outer.pf == null) {
						outer.pf = new PaletteFrame(my_component, mycolor, mycolordark,outer.lang);
					}
					outer.pf.show();
					break;
				case 21 : /*Help*/
					// The help frame is made once and kept for the life of the applet.
					if (outer.hf == null) {
						outer.hf = new HelpFrame(outer.lang);
					}
					outer.hf.show();
					break;
			}
		}
	}

	/**
	 * An adapter for the submit button that sends the equation and its title
	 * to the page given in the "url" parameter.
	 */
	static class MacButtonAdapter extends MouseAdapter {
		private PopUp outer;
		Applet my_applet;
		String baseURL;
		URL u;

		public MacButtonAdapter(PopUp outer,Applet my_applet){
			this.outer = outer;
			this.my_applet = my_applet;
			// Read once, here. A null or empty value makes mouseClicked do nothing.
			baseURL = outer.getParameter("url");
        }

		public void mouseClicked(MouseEvent evt){
			if(baseURL!=null && !"" .equals(baseURL)){
				try {
					String connectSign="?";
					// The query is added with "?" unless the base already contains one past its
					// first character. For example, "save.cgi" becomes "save.cgi?eq=…&title=…",
					// while "save.cgi?id=3" becomes "save.cgi?id=3&eq=…&title=…".
					if(baseURL.indexOf("?") > 0){
						connectSign="&";
					}
					// Retrieve the MathML from the equation and add it to the URL
					String eqParam = new StringBuffer(connectSign).append("eq=").append(outer.getEscapedMathML()).toString();
					// Read the contents of the TextField
					StringBuffer title = new StringBuffer(outer.mac_title.getText());
					// Escape +, &, ?, =, <, >, space, % and # characters
					StringBuffer escapedTitle = new StringBuffer();
					// Only these nine characters are turned into percent codes; every other
					// character is copied as it is.
					for(int i=0;i<title.length();i++){
						if (title.charAt(i) == '+') escapedTitle.append("%2B");
						else if (title.charAt(i) == '%') escapedTitle.append("%25");
						else if (title.charAt(i) == '#') escapedTitle.append("%23");
						else if (title.charAt(i) == '&') escapedTitle.append("%26");
						else if (title.charAt(i) == '?') escapedTitle.append("%3F");
						else if (title.charAt(i) == '=') escapedTitle.append("%3D");
						else if (title.charAt(i) == '<') escapedTitle.append("%3C");
						else if (title.charAt(i) == '>') escapedTitle.append("%3E");
						else if (title.charAt(i) == ' ') escapedTitle.append("%20");
						else escapedTitle.append(title.charAt(i));
					}
					String titleParam = new StringBuffer("&title=").append(escapedTitle.toString()).toString();
					u = new URL(new StringBuffer(baseURL).append(eqParam).append(titleParam).toString());
					// Asks the browser to open the built URL. A malformed URL or a failed request
					// lands in the empty catch below.
					my_applet.getAppletContext().showDocument(u);
				}catch (Exception e){
					// If the URL fails, or the document cannot be retrieved, do nothing
				}
			}
		}
	}

	/**
	 * The Component that displays the button panel along top of DormeVel display.
	 */

	static class TPanel extends Panel {
		private PopUp outer;
		/**
		 * Adds a 23-pixel row for each width threshold the parent falls under, so the buttons can
		 * wrap. A width of 400 gives 46 pixels, and a width of 100 gives 138 (six rows).
		 */
		public Dimension getPreferredSize(){
			int width = getParent().getSize().width;
			int height = 23;
			if (width < 574) height += 23;
			if (width < 298) height += 23;
			if (width < 200) height += 23;
			if (width < 150) height += 23;
			if (width < 125) height += 23;
			return new Dimension(width,height);
		}

		TPanel(PopUp outer){
			this.outer = outer;
		}
	}

	/**
	 * Both colors are static, so they are shared by every instance in the same VM. init replaces
	 * them when the bgcolor or dkbgcolor parameter resolves to a color.
	 */
	public static Color mycolor = new Color(255,245,197); //Color of background
	public static Color mycolordark = new Color(153,153,102); //Color of darker background
	/**
	 * Receives the applet parameters in init. Its component is used by ui_init and
	 * getEquationImage to create offscreen images.
	 */
	protected Handler handler = new Handler();
	private Parser parser;
	private PaletteFrame pf;
	private HelpFrame hf;

	boolean showImageLoadingStatus=true;
	URL documentBase;

	/**
	 * Index into sizes. The default of 2 selects 24 points, the same size that eq_init sets.
	 */
	int ptsize=2;

	/**
	 * Point sizes in descending order; only indices 0 to 8 exist.
	 */
	int[] sizes = {36,30,24,18,16,14,12,10,8};

	/**
	 * Holds a box that is not in the tree. eqPaste inserts this box itself and then stores a fresh
	 * copy for the next paste.
	 */
	private Box clipboard;
	private InputHandler ih;

	GridBagLayout gridbag;
	GridBagConstraints constraints;

	Font editorfont = new Font("Courier",Font.PLAIN,12);
	Font menufont = new Font("TimesRoman",Font.BOLD,14);

	/**
	 * One flag for each toolbar slot 0–21. init sets every flag to true, then clears the slots
	 * listed in remove_buttons.
	 */
	boolean[] buttonList = new boolean[22];

	/**
	 * Created only in the "mac" branch of ui_init, together with the submit button whose adapter
	 * reads it.
	 */
	TextField mac_title;

	private String current_parent = "";
	private String prev_parent = "";

	protected EEquation eq; //currently active equation

	private boolean PopUpLicense = false;

	static final int ENGLISH = 0;
	static final int FRENCH = 1;
	/**
	 * Only passed on to PaletteFrame and HelpFrame. init sets FRENCH when the "lang" parameter is
	 * "french" in any letter case.
	 */
	private int lang = ENGLISH;

	private boolean displayStyleOps = false;

	/**
	 * Initialize the applet.
	 */
	public void init() {
		documentBase = getDocumentBase();
		handler.setParameters(this);
		handler.setDefaultStatus(Key.getStatusLine());
		FontBroker.initialize(true);
		try {
			// The MathML parser is loaded by class name. If the class is missing, init returns at
			// once and no UI is built. The other two exceptions are only printed, and setup goes
			// on.
			parser = (Parser) Class.forName("dormevel.parser.mathml.mathml").newInstance();
			parser.init(handler);
		} catch (InstantiationException e) {
			System.out.println(e);
		} catch (IllegalAccessException e) {
			System.out.println(e);
		} catch (ClassNotFoundException e) {
			System.out.println(e);
			return;
		}
		// All buttons start visible, so a page with no remove_buttons parameter shows all 22.
		for (int i=0; i<buttonList.length;i++){
			buttonList[i]=true;
		}
		String remove_buttons = getParameter("remove_buttons");
		if (remove_buttons != null){
			String b_num = "";
			// Digits are collected until a whitespace character or the end of the string. For "3
			// 14", the space hides slot 3 and the last character hides slot 14. An empty run or an
			// index outside 0–21 throws, and the catch ignores it.
			for (int i = 0; i<remove_buttons.length(); i++ ){
				char letter = remove_buttons.charAt(i);
				if (Character.isDigit(letter)) { b_num += letter;}
				if ( (i==remove_buttons.length()-1) || Character.isWhitespace(letter) ){
					try {
						int b = Integer.parseInt(b_num);
						buttonList[b] = false;
						b_num = "";
					} catch (Exception e){
					// skip it, and start the next number afresh
					b_num = "";
					}
				}
			}
		}

		// A missing or unrecognized color resolves to null, and the default stays.
		Color color = resolveColor(getParameter("bgcolor"));
		mycolor = color == null ? mycolor : color;

		Color darkColor = resolveColor(getParameter("dkbgcolor"));
		mycolordark = darkColor == null ? mycolordark : darkColor;

		// ui_init creates eq, so it has to run before the eq, fgcolor and bgcolor parameters are
		// applied to the equation below.
		ui_init();

		String eq_mathml = getParameter("eq");
		if(eq_mathml!=null) {
			eqInsertEquation(eq_mathml);
			// After the starting equation is inserted, tunnel moves the cursor into it.
			eq.getECursor().tunnel();
		}

		String eq_color = getParameter("fgcolor");
		// The raw fgcolor string is stored as given and may be null. It is set on the top row, the
		// first child of root.
		eq.root.getChild(0).setAttribute(ATTR_COLOR,eq_color);

		String bg_color = getParameter("bgcolor");
		// The bgcolor parameter is read again here as a raw string for the equation, separately
		// from the resolved applet background above.
		eq.root.getChild(0).setAttribute(ATTR_BACKGROUND, bg_color);

		String language = getParameter("lang");
		if ( language == null ) {
			lang = ENGLISH;
		} else {
			if ( language.toLowerCase().equals("french") ) {
				lang = FRENCH;
			}
		}

		String displaystyle = getParameter("displaystyle");
		displayStyleOps = false;
		// Only the exact value "true", in any letter case, turns on the display-style operators.
		if ( (displaystyle != null) && displaystyle.toLowerCase().equals("true") ) {
			displayStyleOps = true;
		}

		// Lays out the north, center and south components before the first repaint.
		validate();
		re_paint();
		show();
	}
    /**
     * Start the applet.
     */
	public void start() {
		if(PopUpLicense) {
			eq.requestFocus();
		}
	}

    /**
     * Stop the applet.
     */
	public void stop() {
		// Hides and disposes of the palette frame, then clears the reference so that a restart
		// builds a new one.
		if (pf!=null) {pf.hide();pf.dispose();pf=null;}
		CharRender.cleanup();
		System.gc();
	}

	/**
     * Create an initial empty equation.
     */
	public void eqNew() {
		// The old equation component is taken off the applet before eq_init replaces eq.
		if(eq!=null) remove(eq); // remove the old component
		clipboard = null;
		disablePasteMenu();
		disableUndoMenu();
		eq_init();
		// Builds the same starting structure as ui_init: a root holding one empty MRow, with the
		// cursor on that row.
		MRow top = new MRow(eq.root);
		eq.root.addChild(top);
		Cursor cursor = new Cursor(top);
		cursor.setEEquation(eq);
		eq.setCursor(cursor);
		// add new component
		add(eq,"Center");
		validate();
		re_paint();

	}

	/**
     * Undo the last change.
     */
	public void eqUndo() {
		// Undo goes back to the snapshot that the last storeUndoInfo call saved.
		eq.undo();
		re_paint();
	}

	/**
     * Cut the current selection to the clipboard.
     */
	public void eqCut() {
		// The snapshot is taken before anything changes, so that undo brings back the boxes that
		// were cut.
		eq.storeUndoInfo();
		enablePasteMenu();
		// When this returns null, the else branch below cuts the box under the cursor instead.
		Box selected = eq.root.cutSelected();

		if (selected != null) {
			// the whole top-level row was cut: put an empty row back
			if ((selected.getParent().getParent() == null) && (selected.getParent().getNumChildren() == 0 )) {
				eq.getECursor().setBox(selected.getParent());
				eq.getECursor().setAtEnd(false);
				eq.InsertBox(Template.makeMRow(selected.getParent(),eq));
			}

			clipboard = selected;
			eq.recursiveRmTemplate(selected);

			Box parent = selected.getParent();
			String parent_name = parent.getClass().getName();

			// The number of empty slots the parent now lacks. If minChildren gives 2 for a
			// fraction and one child remains after the cut, one filler is inserted.
			int numToInsert = ((Integer)EEquation.minChildren.get(parent_name)).intValue() - parent.getNumChildren();

			if (numToInsert > 0 ) {

				// For these nine layouts, each filler is a Template wrapped in a new MRow. Any
				// other parent gets a single bare Template in the gap.
				if ("dormevel.schema.MFrac".equals(parent_name) ||
				              "dormevel.schema.MSqrt".equals(parent_name) ||
				              "dormevel.schema.MRoot".equals(parent_name) ||
				              "dormevel.schema.MSub".equals(parent_name) ||
				              "dormevel.schema.MSup".equals(parent_name) ||
				              "dormevel.schema.MSubsup".equals(parent_name) ||
				              "dormevel.schema.MUnder".equals(parent_name) ||
				              "dormevel.schema.MOver".equals(parent_name) ||
				              "dormevel.schema.MUnderover".equals(parent_name)) {
					for (int i=0; i < numToInsert; i++) {
						// wrap each new template in an mrow
						Box mrow = new MRow(parent);
						// The fillers go into consecutive positions starting where the cut box
						// was. The last one inserted becomes the current template.
						parent.insertChildAt(mrow,selected.box_id + i );
						Template template = new Template(mrow);
						mrow.addChild(template);
						eq.addTemplate(template);
						eq.setCurrentTemplate(template);
					}
				} else {
					Template template = new Template(parent);
					parent.insertChildAt(template, selected.box_id);
					eq.addTemplate(template);
					eq.setCurrentTemplate(template);
				}

			}

			// The cursor goes to the box that now holds the cut box's position. If there is none,
			// it goes to the box just before it, and failing that, to the parent.
			Box new_current = parent.getChild( selected.box_id );
			if (new_current == null ) {
				new_current = selected.getParent().getChild(selected.box_id -1 );
			}
			if (new_current == null ) {
				new_current = selected.getParent();
			}

			// The cursor is set to the end when it lands on the parent's last child.
			if ((new_current.box_id == selected.getParent().getNumChildren() - 1)) {
				eq.getECursor().setAtEnd(true);
			}
			eq.getECursor().setBox(new_current);
			eq.getECursor().tunnel();

		}
		else {
			// This branch takes no selection path: a copy of the box under the cursor becomes the
			// clipboard and the box is deleted from the equation (the top row is never deleted).
			clipboard=eq.getECursor().getBox().getCopy();
			eq.getECursor().delete();
		}
		((DormeVelInputHandler)ih).state_change();
		// Redraws after the structure and cursor changes.
		re_paint();
	}

	/**
	 * Copy the selection to the clipboard; without a selection, copy
     * the box the cursor points to.
     */
	public void eqCopy() {
		enablePasteMenu();
		// Copying leaves the equation as it is. Without a selection, a copy of the cursor's box is
		// stored, so later edits never reach the clipboard.
		Box copy = eq.root.copySelected();
		if (copy != null) clipboard = copy;
		else clipboard =  eq.getECursor().getBox().getCopy();
	}

	/**
     * Paste the contents of the clipboard to the right of the current cursor
     * in the equation.
     */
	public void eqPaste() {
		// If nothing has been cut or copied yet, a paste does nothing and saves no undo snapshot.
		if(clipboard!=null){
			eq.storeUndoInfo();
			// The clipboard box itself goes into the tree, and the cursor is placed on it.
			eq.InsertBox(clipboard);
			eq.getECursor().setBox(clipboard);
			eq.redraw();
			eq.repaint();
			if (pasteTemplates(clipboard)) eq.gotoCurrentTemplate();
			// Replaced with a copy, because the pasted box now belongs to the equation and a
			// second paste needs nodes of its own.
			clipboard=clipboard.getCopy();
			((DormeVelInputHandler)ih).state_change();
		}
	}
 	/**
     * Add children templates to the equation if needed.
     */
	private boolean pasteTemplates(Box root) {
		// Registers every Template in the pasted subtree with eq. Children are walked from last to
		// first, so templates in earlier branches are set current last. The method returns true if
		// any template was found.
		boolean found_template = false;
		for (int i=root.getNumChildren()-1; i >= 0; i--) {
			if (pasteTemplates(root.getChild(i))) {
				found_template = true;
			}
		}
		// The exact class name is compared, so subclasses of Template are not registered here.
		if ("dormevel.editor.Template".equals(root.getClass().getName())) {
			System.out.println("pasting template");
			eq.addTemplate((Template) root);
			eq.setCurrentTemplate((Template) root);
			found_template = true;
		}
		return found_template;
	}

	/**
     * Update the size and location of the screen elements including the equation
     * display.
     */
	public void re_paint() {
	    // Redraws the equation first, then the applet around it.
	    re_paint_eq();
	    repaint();
	}

	/**
     * Update the size and location of the equation on the screen according to
     * the new layout and equation size.
     */
	public void re_paint_eq() {
	    eq.redraw();
	    eq.repaint();
	    update_menu();
	}

	/**
     * Give the keyboard focus back to the equation.
     */
	public void renewFocus(){
		eq.requestFocus();
	}

	/**
     * Does nothing; this applet has no Undo menu.
     */
	public void disableUndoMenu() {
	}

	/**
     * Does nothing; this applet has no Undo menu.
     */
	public void enableUndoMenu() {
	}

	/**
     * Does nothing in this applet.
     */
	public void update_all() {
	}
	/**
     * Does nothing; this applet has no Paste menu.
     */
	public void disablePasteMenu() {
	}
	/**
     * Does nothing; this applet has no Paste menu.
     */
	public void enablePasteMenu() {
	}
	/**
     * Init the empty equation.
     */
	private void eq_init() {
		// A new equation is made on every call, with its own input handler, which state_change is
		// later called on.
		eq = new EEquation(handler);
		eq.leftMargin = 10;
		eq.fixed_size = true;
		eq.setAllowCut(true);
		eq.setBackground(Color.white);
		eq.setPointSize(24);
		eq.initBG();
		ih = new DormeVelInputHandler(this, eq);
		eq.setInputHandler(ih);
	}

	/**
     * Does nothing; this applet has no menu to update.
     */
	private void update_menu()
	{
	}
	/**
	 * Parses the MathML into a temporary Box that hangs under the cursor's parent, or under the
	 * cursor's box at the top level. Each parsed child is then moved into the equation with
	 * InsertBox, in order. Parse exceptions are swallowed, and any children already built are
	 * still inserted.
	 */
	public void eqInsertEquation(String s) {
		Box fake_container = null;
		try {
			if(eq.getECursor().getBox().getParent() == null )
				fake_container = new Box(eq.getECursor().getBox());
			else fake_container = new Box(eq.getECursor().getParent());
			parser.parse(s, null, fake_container, new ErrorHandler());
		} catch (Exception e){

		}
		for (int i=0; i<fake_container.children.size(); i++) {
			eq.InsertBox(fake_container.getChild(i));
		}
	}

 	/**
     * Parse the color according to its mode that user has chosen, could be
     * keyword or hex
     */
	Color resolveColor(String color) {
		// Accepts "#rrggbb", "#rgb", or a keyword from ColorDictionary.ColorTable in any letter
		// case. Any other form, or a parse failure, returns null.
		if (color==null) return null;
		Color resolved = null;
		// check the format of color string
		try {
		    // "#ff8000" is parsed as the hex value ff8000.
		    if (color.length()==7 && color.startsWith("#")) {
		    // test for hex Color
		        resolved = new Color(Integer.parseInt(color.substring(1),16));
		    } else if (color.length()==4&&color.startsWith("#")) {
		    // short form with one digit per channel
		        String six_color = new StringBuffer().append(color.charAt(1)).append("0").append(color.charAt(2)).append("0").append(color.charAt(3)).append("0").toString();
		        // Each digit is followed by a 0: "#f80" becomes "f08000".
		        resolved = new Color(Integer.parseInt(six_color,16));
		    } else if (ColorDictionary.ColorTable.containsKey(color.toLowerCase())) {
		    // none of the above, maybe it's a keyword?
		        resolved = new Color(Integer.parseInt((String)ColorDictionary.ColorTable.get(color.toLowerCase()),16));
		    }
		} catch (Exception e) {
		    System.out.println("Color Format Error: use color=#rrggbb or color=keyword");
		}
		return resolved;
	}
	/**
	 * Prints the equation as MathML and escapes it for a URL query. The flag between_tags is 1
	 * after a '>' and 0 after a '<'. Whitespace is dropped only while it is 1, so spaces inside
	 * tags stay but spaces between tags, including text content, are removed.
	 */
	public String getEscapedMathML() {
		StringBuffer mlbuff = new StringBuffer();
		StringBuffer ml_escape = new StringBuffer();
		OutputHandler oh = new OutputHandler(mlbuff);
		eq.root.print("", oh);
		int between_tags = 0;
		for (int i = 0; i < mlbuff.length(); i++) {
			if (mlbuff.charAt(i) == '<') between_tags = 0;
			if (mlbuff.charAt(i) == '>') between_tags = 1;
			// Trace: "<mo>+</mo> <mn>1</mn>" becomes "%3Cmo%3E%2B%3C/mo%3E%3Cmn%3E1%3C/mn%3E",
			// with the space between the tags dropped.
			if (mlbuff.charAt(i) == '+') ml_escape.append("%2B");
			else if (mlbuff.charAt(i) == '%') ml_escape.append("%25");
			else if (mlbuff.charAt(i) == '#') ml_escape.append("%23");
			else if (mlbuff.charAt(i) == '&') ml_escape.append("%26");
			else if (mlbuff.charAt(i) == '?') ml_escape.append("%3F");
			else if (mlbuff.charAt(i) == '=') ml_escape.append("%3D");
			else if (mlbuff.charAt(i) == '<') ml_escape.append("%3C");
			else if (mlbuff.charAt(i) == '>') ml_escape.append("%3E");
			else if (Character.isWhitespace(mlbuff.charAt(i)) && between_tags == 1){
				// drop whitespace outside of tags
			}
			else ml_escape.append(mlbuff.charAt(i));
			
		}
		return ml_escape.toString();
	}

	/**
	 * The same whitespace rule as getEscapedMathML, with no percent escaping.
	 */
	public String getPackedMathML() {
		StringBuffer mlbuff = new StringBuffer();
		StringBuffer mathML = new StringBuffer();
		OutputHandler oh = new OutputHandler(mlbuff);
		eq.root.print("", oh);
		int between_tags=0;
		for (int i = 0; i < mlbuff.length(); i++) {
			if (mlbuff.charAt(i) == '<') between_tags = 0;
			if (mlbuff.charAt(i) == '>') between_tags = 1;
			if (Character.isWhitespace(mlbuff.charAt(i)) && (between_tags == 1)) {
				// drop whitespace outside of tags
			}
			else mathML.append(mlbuff.charAt(i));
		}
		return mathML.toString();
	}
	/**
	 * Returns the printed MathML unchanged, whitespace included.
	 */
	public String getMathML () {
		StringBuffer mathML = new StringBuffer();
	 	OutputHandler oh = new OutputHandler(mathML);
		eq.root.print("", oh);
		return mathML.toString();
	}

	/**
	 * Returns the point size, not the index into sizes.
	 */
	public int getPointsize(){
		return sizes[ptsize];
	}
	/**
	 * Renders the equation to an image at the current point size on a white background.
	 * The image has 1 extra pixel in every direction because font metrics are sometimes off
	 * (parens, subscripts, etc.).
	 */
	public Image getEquationImage() {
		return getEquationImage( sizes[ptsize], "#ffffff" );
	}
	public Image getEquationImage(int size) {
		return getEquationImage(size, "#ffffff");
	}
	/**
	 * Switches eq to the requested size for the render and pushes the background onto the root's
	 * attribute stack ATTR_BACKGROUND. White is used when the color does not resolve.
	 */
	public Image getEquationImage(int size, String backgroundColor){
	    	Image img;
		int currPt = sizes[ptsize];
		eq.setPointSize(size);
		Color bgc = resolveColor(backgroundColor);
		if (bgc==null) {
			bgc = Color.white;
			eq.root.attribute_stack[ATTR_BACKGROUND].push("#ffffff");
		} else {
			eq.root.attribute_stack[ATTR_BACKGROUND].push(backgroundColor);
		}
		eq.root.setLeft(eq.leftMargin);
		eq.root.layout();
		eq.redraw();
		// The image is two pixels wider and taller than the laid-out root, leaving a one-pixel
		// border.
		img = eq.getHandler().getComponent().createImage(eq.root.getWidth()+2, eq.root.getHeight()+2);
		Graphics g = img.getGraphics();
		g.setColor(bgc);
		g.fillRect(0,0, eq.root.getWidth()+2, eq.root.getHeight()+2);
		g.setColor(Color.black);
		try {
			// Cancels the left margin and moves the drawing one pixel down, so the drawing sits
			// inside the border.
			eq.root.offsetx = -eq.leftMargin;
			eq.root.offsety = 1;
			eq.root.paint(g, 0, 0);
		} catch(Exception e) {
			e.printStackTrace();
		}
		g.dispose();
		// The pop matches the push above, so the equation's own background attribute is restored.
		eq.root.attribute_stack[ATTR_BACKGROUND].pop();

		// Goes back to the editor's point size and redraws the on-screen equation.
		eq.setPointSize(currPt);
		re_paint_eq();
		return img;
	}

	/**
     	* converts given MathML into an equation
     	*/
	public void setMathML(String s) {
	  try {
          	// The snapshot is taken before root is replaced, so undo can restore the previous
          	// equation.
          	eq.storeUndoInfo();
         	// Builds a new root with one empty MRow and puts the cursor at its start, before the
         	// given MathML is inserted.
         	eq.root = new Box(eq);
		MRow top = new MRow(eq.root);
		eq.root.addChild(top);
		eq.initBG();
		Cursor cursor = eq.getECursor();
		cursor.setBox(top);
		cursor.setAtEnd(false);
		cursor.setAddTemplate(true);
		eq.setTextMode(1);
		eq.setTainted(false);
		eq.atTop=true;
		eqInsertEquation(s);
		cursor.tunnel();
		re_paint();
		eq.requestFocus();
	    	} catch(Exception ex) {
			// Failures are printed; the message names the JavaScript call that reaches this
			// method.
			System.out.println("Problem with JavaScript setMathML call:" + ex);
			ex.printStackTrace();
	    	}
	}
	public void insertMathMLAtCursor(String s) {
	  try {
          	// Adds the parsed MathML at the cursor without clearing the equation; one undo step
          	// covers the whole insert.
          	eq.storeUndoInfo();
		eqInsertEquation(s);
		eq.requestFocus();
	    } catch(Exception ex) {
			System.out.println("Problem with JavaScript insertMathMLAtCursor call:" + ex);
			ex.printStackTrace();
	    }
	}
	public int appletHeight(){
		// Twice the larger of ascent and descent, plus 2, centers the baseline. An ascent of 20
		// and a descent of 8 give 42. This version uses the last layout as it stands.
		return 2*(eq.root.getAscent() > eq.root.getDescent() ? eq.root.getAscent() : eq.root.getDescent()) + 2;
	}
	public int appletHeight(String size){
	    	int i;
		try {
			// Text that is not a number falls back to 18 points.
			i = Integer.parseInt(size);
		} catch (Exception e) {
			i = 18;
		}
	    	return appletHeight(i);
	}
	public int appletHeight(int size){
		// Lays out at the given size, measures, then puts the point size back. The equation itself
		// is not redrawn at the restored size.
		int currPt = sizes[ptsize];
		eq.setPointSize(size);
		eq.root.layout();
	    	int y = (eq.root.getAscent() > eq.root.getDescent() ? eq.root.getAscent() : eq.root.getDescent());
		eq.setPointSize(currPt);
	    	return 2*y + 2;
	}
	public int preferredHeight(){
	    // Uses the current layout, without laying out again.
	    return eq.root.getHeight();
	}
	public int preferredHeight(String size){
	    int i;
		try {
			i = Integer.parseInt(size);
		} catch (Exception e) {
			i = 18;
	    	}
	    	return preferredHeight(i);
	}
	/**
	 * Measured at a temporary size in the same way as appletHeight(int).
	 */
	public int preferredHeight(int size){
		int currPt = sizes[ptsize];
		eq.setPointSize(size);
		eq.root.layout();
	    	int y = eq.root.getHeight();
		eq.setPointSize(currPt);
	    	return y;
	}
	public int preferredWidth(){
	    // Uses the current layout, without laying out again.
	    return eq.root.getWidth();
	}
	public int preferredWidth(String size){
	    int i;
	    try {
			i = Integer.parseInt(size);
		} catch (Exception e) {
			i = 18;
	    	}
	    	return preferredWidth(i);
	}
	/**
	 * Lays out at the given size, reads the width, then restores the point size.
	 */
	public int preferredWidth(int size){
		int currPt = sizes[ptsize];
		eq.setPointSize(size);
		eq.root.layout();
	    	int x = eq.root.getWidth();
		eq.setPointSize(currPt);
	    	return x;
	}
	public int preferredAscent(){
	    // Uses the current layout, without laying out again.
	    return eq.root.getAscent();
	}
	public int preferredAscent(String size){
	    	int i;
	    	try {
			i = Integer.parseInt(size);
	    	} catch (Exception e) {
	    		i = 18;
	    	}
	    	return preferredAscent(i);
	}
	/**
	 * Lays out at the given size, reads the ascent, then restores the point size.
	 */
	public int preferredAscent(int size){
		int currPt = sizes[ptsize];
		eq.setPointSize(size);
		eq.root.layout();
	    	int y = eq.root.getAscent();
		eq.setPointSize(currPt);
	    	return y;
	}
    /**
     * Handle palette button actions and keyboard events.
     */
	public boolean handleEvent(Event evt) {
	    // A palette button's action inserts that button's output MathML. An undo snapshot is saved
	    // first.
	    if ( (evt.target instanceof PaletteButton) && (evt.id == Event.ACTION_EVENT) ){
			eq.storeUndoInfo();
			eqInsertEquation(((PaletteButton)evt.target).output);
			((DormeVelInputHandler)ih).state_change();
	    } else if ( evt.controlDown() && (evt.id == Event.KEY_PRESS) ) {
			// Key presses with Control held go to the shortcut table, before any check of the
			// target.
			return control_shortcut_handler(evt);
	    } else {
	    	// Other key events reach the input handler only when they are aimed at the equation
	    	// component.
	    	if ( (evt.target == eq) && ((evt.id == Event.KEY_ACTION) || (evt.id == Event.KEY_PRESS) ) ) {
				return ih.handleEvent(evt);
		}
	    }
	    // false lets AWT carry on with its default handling.
	    return false;
	}

    /**
     * Move the cursor to the first template after inserting the equation into
     * the equation.
     */
	private void goto_template() {
		// Steps the cursor back onto the box just inserted and tunnels into it, which places the
		// cursor in the first empty slot.
		eq.getECursor().moveLeft();
		eq.getECursor().tunnel();
  		((DormeVelInputHandler)ih).state_change();
  		re_paint_eq();
	}
    /**
     * Move the cursor to the template after the equation symbol.
     */
	private void goto_template_after_symbol() {
			eq.getECursor().moveLeft();
			eq.getECursor().tunnel();
			// The extra step right and second tunnel skip the operator or bracket and land in the
			// next slot.
			eq.getECursor().moveRight();
			eq.getECursor().tunnel();
  			((DormeVelInputHandler)ih).state_change();
	  		re_paint_eq();
	}
    /**
     * Handle control-key shortcuts; returns true if the key was used.
     */
	private boolean control_shortcut_handler(Event evt) {
		// evt.key holds the control code. Ctrl with a letter gives the letter's position in the
		// alphabet, so ctrl-B is 2 and ctrl-X is 24.
		switch (evt.key) {
			case 2:  // ctrl-B
			case 31: // ctrl-_
				eq.storeUndoInfo();
				eq.InsertBox(Template.makeMSub(eq.getECursor().getParent(), eq));
				goto_template();
				break;
			case 3: // ctrl-C
				eqCopy();
				break;
			case 6:  // ctrl-F
			case 47: // ctrl-/
				eq.storeUndoInfo();
				eq.InsertBox(Template.makeMFrac(eq.getECursor().getParent(), eq));
				goto_template();
				break;
			case 16: // ctrl-P
				eq.storeUndoInfo();
				// With Shift, ctrl-P inserts parentheses; without Shift, it inserts a superscript.
				if (evt.shiftDown()) {
					eq.InsertBox(Template.makeParen(eq.getECursor().getParent(), eq));
					goto_template_after_symbol();
					re_paint_eq();
		                }
		                else {
					eq.InsertBox(Template.makeMSup(eq.getECursor().getParent(), eq));
					goto_template();
				}
				break;
			case 17: // ctrl-Q, only with shift
		                // Without Shift, ctrl-Q does nothing but still counts as handled.
		                if (evt.shiftDown()) {
					eq.storeUndoInfo();
					eq.InsertBox(Template.makeMSqrt(eq.getECursor().getParent(), eq));
					goto_template();
				}
			 	break;
			case 18: // ctrl-R: root with shift, mrow without
				// The break inside the if stops the fall-through to the MRow insert below.
				if (evt.shiftDown()) {
					eq.storeUndoInfo();
					eq.InsertBox(Template.makeMRoot(eq.getECursor().getParent(), eq));
					goto_template();
					break;
				}
				eq.storeUndoInfo();
				eq.InsertBox(Template.makeMRow(eq.getECursor().getParent(), eq));
				goto_template();
				break;
			case 22: // ctrl-V
				eqPaste();
				break;
			case 24: // ctrl-X
				eqCut();
				break;
			case 26: // ctrl-Z
	            		eqUndo();
	            		break;
			case 30: // ctrl-^
				eq.storeUndoInfo();
				eq.InsertBox(Template.makeMSup(eq.getECursor().getParent(), eq));
				goto_template();
				break;
			case 43: // ctrl-+ (larger point size)
				// sizes is descending, so a lower index is a bigger font: from 2 (24 points) this
				// gives 1 (30 points).
				ptsize = --ptsize < 0 ? 0 : ptsize;
				eq.setPointSize(sizes[ptsize]);
				re_paint();
				break;
			case 45: // ctrl-- (smaller point size)
				// A higher index is a smaller font: from 2 (24 points) this gives 3 (18 points).
				ptsize = ++ptsize > 8 ? 8 : ptsize;
				eq.setPointSize(sizes[ptsize]);
				re_paint();
				break;
			// Any other key returns false, so it is not consumed.
			default: return false;
		}
		return true;
	}
    /**
     * Initialize the components and colors of the screen elements.
     */
	public void ui_init() {
		// Builds the toolbar images, the button panel, the equation display and, on "mac" systems,
		// the title panel, in that order.
		setFont(editorfont);
		setBackground(mycolor);
		Image base_not_over = Toolbar.decode(getToolkit(),"off");
		Image base_over = Toolbar.decode(getToolkit(),"on");
		// Waits until both strips have fully loaded, because the slicing below draws from them
		// right away.
		MediaTracker mt = new MediaTracker(this);
		try {
			mt.addImage(base_not_over,0);
			mt.addImage(base_over,1);
			mt.waitForAll();
		} catch (InterruptedException e){}
		if(mt.isErrorAny()) System.out.println("ERROR creating toolbar images");
		Image[] not_over = new Image[22];
		Image[] over = new Image[22];
		Graphics g=null;
		// cut the individual button images out of the toolbar strips
			for (int i=0; i<14; i++) {
			// Slot i is a 25-pixel piece starting at x = 25·i + 1, so slot 3 covers x 76 to 100 of
			// the strip.
			not_over[i] = handler.getComponent().createImage(25,23);
			not_over[i].getGraphics().drawImage(base_not_over,-25*i-1,0,this);
			over[i] = handler.getComponent().createImage(25,23);
			over[i].getGraphics().drawImage(base_over,-25*i-1,0,this);
		}
	 	// Slot 14 is 28 pixels wide and starts at x 351, drawn over a dark fill.
	 	not_over[14] = handler.getComponent().createImage(28,23);
		g = not_over[14].getGraphics();
		g.setColor(mycolordark);
		g.fillRect(0,0,28,23);
		g.drawImage(base_not_over,-351,0,this);
		over[14] = handler.getComponent().createImage(28,23);
		g = over[14].getGraphics();
		g.setColor(mycolordark);
		g.fillRect(0,0,28,23);
		g.drawImage(base_over,-351,0,this);

		for (int i=15; i<19; i++) {
			not_over[i] = handler.getComponent().createImage(25,23);
			// These slots start 4 pixels later than the first group: slot 15 starts at x 379 and
			// slot 18 at x 454.
			not_over[i].getGraphics().drawImage(base_not_over,-25*i-4,0,this);
			over[i] = handler.getComponent().createImage(25,23);
			over[i].getGraphics().drawImage(base_over,-25*i-4,0,this);
		}
	 	// Slot 19 is 28 pixels wide at x 479, again drawn over a dark fill.
	 	not_over[19] = handler.getComponent().createImage(28,23);
		g = not_over[19].getGraphics();
		g.setColor(mycolordark);
		g.fillRect(0,0,28,23);
		g.drawImage(base_not_over,-479,0,this);

		over[19] = handler.getComponent().createImage(28,23);
		g = over[19].getGraphics();
		g.setColor(mycolordark);
		g.fillRect(0,0,28,23);
		g.drawImage(base_over,-479,0,this);

		// Slot 20 is 43 pixels wide at x 507, and slot 21 below is 25 pixels at x 550.
		not_over[20] = handler.getComponent().createImage(43,23);
		not_over[20].getGraphics().drawImage(base_not_over,-507,0,this);
		over[20] = handler.getComponent().createImage(43,23);
		over[20].getGraphics().drawImage(base_over,-507,0,this);

		not_over[21] = handler.getComponent().createImage(25,23);
		not_over[21].getGraphics().drawImage(base_not_over,-550,0,this);
		over[21] = handler.getComponent().createImage(25,23);
		over[21].getGraphics().drawImage(base_over,-550,0,this);

		setLayout(new BorderLayout());

		TPanel buttonPanel = new TPanel(this);
		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		buttonPanel.setBackground(mycolordark);
		add(buttonPanel,"North");

		// A button keeps its slot index as its id even when earlier slots are hidden, which keeps
		// processID's cases lined up.
		for (int i=0; i<22;i++) {
			if(buttonList[i]){
				Component b = new SimpleImageButton(i,not_over[i],over[i]);
		    		b.addMouseListener(new ImageButtonAdapter(this,this));
				buttonPanel.add(b);
			}
		}


		// create the equation display
		eq_init();

		clipboard = null;
		disablePasteMenu();
		disableUndoMenu();

		// The same empty starting structure as eqNew: one MRow under root, with the cursor on it.
		MRow top = new MRow(eq.root);
		eq.root.addChild(top);
		Cursor cursor = new Cursor(top);
		cursor.setEEquation(eq);
		eq.setCursor(cursor);
		add(eq,"Center");

		// Only when os.name starts with "mac" are the title field, filled from the "title"
		// parameter, and the submit button added.
		if (System.getProperty("os.name").toLowerCase().startsWith("mac")) {
			Panel panel = new Panel();
			panel.setLayout(new FlowLayout(FlowLayout.LEFT,5,5));
			panel.setBackground(mycolordark);
			panel.add(new Label("Title: "));
			mac_title  = new TextField(30);
			String base_title = getParameter("title");
			if(base_title!=null){
				mac_title.setText(base_title);
			}
			panel.add(mac_title);
			Button submit_b=new Button("submit");
			panel.add(submit_b);
			// The adapter reads the "url" parameter when it is built here.
			submit_b.addMouseListener(new MacButtonAdapter(this,this));
			add(panel, "South");
		}
	}
}
