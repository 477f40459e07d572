/*
 * Builds and runs a non-resizable AWT window that edits the attributes of one selected Box in the
 * equation editor. setBox sorts the box into one of the AS_ codes by its runtime class name.
 * layoutAttributes then copies the box's stored attribute strings into the matching controls. When
 * the code has changed since the last box, it also disables the old group of controls and enables
 * the new one. handleEvent writes an edited value back through box.setAttribute under a fixed
 * numeric index, asks the owning EditorFrame to repaint, and marks its equation as changed. The
 * state and prev_state fields are the only link between setBox and layoutAttributes, so setBox
 * must run first.
 */
package dormevel.editor;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Container;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

import dormevel.constants.AttributeConstants;
import dormevel.schema.Box;
import dormevel.util.PackerLayout;

/**
 * Every control is created and placed once in init; afterwards controls are only refilled, enabled
 * or disabled, never added or removed. Attribute indices come from AttributeConstants where it
 * names them.
 */
public class AttributeFrame extends Frame implements AttributeConstants {
		
	/**
	 * These codes name which group of controls applies to the current box. setBox assigns one and
	 * layoutAttributes switches on it. AS_NONE covers any class setBox does not list, and leaves
	 * every control as it was.
	 */
	public static final int AS_NONE      = 0;
	public static final int AS_TOKEN     = 1;
	public static final int AS_MFENCED   = 2;
	public static final int AS_MO        = 3;
	public static final int AS_MSPACE    = 4;
	public static final int AS_MS        = 5;
	public static final int AS_MSTYLE    = 6;
	public static final int AS_MFRAC     = 7;
	public static final int AS_MSUBSUP   = 8;
	public static final int AS_MSUB      = 9;
	public static final int AS_MSUP      = 10;
	public static final int AS_MUNDEROVER= 11;
	public static final int AS_MUNDER    = 12;
	public static final int AS_MOVER     = 13;
	public static final int AS_MTABLE    = 14;
	public static final int AS_MTR       = 15;
	public static final int AS_MTD       = 16;

	/**
	 * Class code of the box being shown. It starts as AS_NONE, so the layoutAttributes call made
	 * from init finds no change and toggles nothing.
	 */
	private int state = AS_NONE;
	/**
	 * Code the box had before the most recent setBox. layoutAttributes compares it with state to
	 * decide whether to disable the old group and enable the new one.
	 */
	private int prev_state = AS_NONE;

	/**
	 * Owning window, used for re_paint after each edit and for reaching its equation to mark it
	 * tainted.
	 */
	private EditorFrame ef;
	/**
	 * Box whose attributes are shown and written. It must be non-null before init runs, because
	 * init reads its head text for the caption.
	 */
	private Box box;

	// Token Attributes 
	private Label		box_type	 = new Label("");
	/**
	 * Group panel for the five font rows. The AS_TOKEN, AS_MO and AS_MSTYLE enable branches all
	 * turn these fields on, and updateAsToken loads them for all three.
	 */
	private Panel   tokens           = new Panel();
	private Label	fontsizelabel	 = new Label("Font Size");
	/**
	 * Three columns wide. When the box stores the string X for attribute 0, updateAsToken shows an
	 * empty field instead.
	 */
	private TextField fontsize	 = new TextField(3);
	private Label	fontweightlabel	 = new Label("Font Weight");
	/**
	 * init adds the items normal and bold here, at positions 0 and 1; updateAsToken selects by
	 * those positions.
	 */
	private Choice   fontweight		 = new Choice();
	private Label	fontstylelabel	 = new Label("Font Style");
	/**
	 * Items normal and italic sit at 0 and 1, matched by updateAsToken against attribute 2.
	 */
	private Choice	fontstyle		 = new Choice();
	private Label	fontfamilylabel	 = new Label("Font Family");
	private TextField	fontfamily	 = new TextField(10);
	private Label	fontcolorlabel	 = new Label("Font Color");
	private TextField	fontcolor	 = new TextField(10);
	private Label   backgroundlabel  = new Label("Background");
	/**
	 * Sits on the style panel, yet updateAsToken loads it from attribute 17. A token box therefore
	 * gets the value filled in, although only the AS_MSTYLE branch enables the field.
	 */
	private TextField	background	 = new TextField(10);



	// MO Attributes 
	private Panel	mo				 = new Panel();
	private Label	formlabel		 = new Label("Form");
	/**
	 * Items prefix, infix and postfix sit at 0, 1 and 2, matched by updateAsMO against attribute
	 * 13.
	 */
	private Choice	form	 = new Choice();
	private Label	fencelabel	 = new Label("Fence");
	private TextField	fence	 = new TextField(10);
	private Label	separatorlabel	 = new Label("Separator");
	private TextField separator     = new TextField(10);
	private Label	lspacelabel	     = new Label("lspace");
	/**
	 * The lspace and rspace fields map to attributes 5 and 6, in both updateAsMO and handleEvent.
	 */
	private TextField lspace        = new TextField(10);
	private Label	rspacelabel	     = new Label("rspace");
	private TextField rspace        = new TextField(10);
	/**
	 * These checkboxes store the strings true or false in the box and are read back through
	 * Boolean.valueOf.
	 */
	private Checkbox  stretchy      = new Checkbox("Stretchy");
	private Checkbox  symmetric     = new Checkbox("Symmetric");
	private Label	maxsizelabel	 = new Label("Max Size");
	/**
	 * Max and min size map to attributes 9 and 10 for both loading and saving.
	 */
	private TextField maxsize       = new TextField(10);
	private Label	minsizelabel	 = new Label("Min Size");
	private TextField minsize       = new TextField(10);
	private Checkbox  largeop       = new Checkbox("Large Op");
	private Checkbox  movablelimits = new Checkbox("Movable Limits");

	// MSpace
	private Panel mspace = new Panel();
	private Label	widthlabel   = new Label("Width");
	/**
	 * Width, height and depth map to attributes 14, 15 and 16, in both updateAsMSpace and
	 * handleEvent.
	 */
	private TextField wwidth    = new TextField(10);	
	private Label	heightlabel  = new Label("Height");
	private TextField hheight   = new TextField(10);	
	private Label	depthlabel   = new Label("Depth");
	private TextField ddepth    = new TextField(10);	

	// MStyle
	private Panel mstyle = new Panel();
	private Label scriptlevellabel            = new Label("Script Level");
	/**
	 * Style fields use attributes 20 to 23: script level, display style, size multiplier and
	 * minimum size, in that order.
	 */
	private TextField scriptlevel             = new TextField(10);
	private Checkbox displaystyle             = new Checkbox("DisplayStyle");
	private Label  scriptsizemultiplierlabel  = new Label("Script Size Multiplier");
	private TextField scriptsizemultiplier    = new TextField(10);
	private Label  scriptminsizelabel         = new Label("Script Min Size");
	private TextField scriptminsize           = new TextField(10);

	// MFrac
	private Panel mfrac = new Panel();
	private Label linethicknesslabel = new Label("Line Thickness");
	/**
	 * Written and read as attribute 24.
	 */
	private TextField linethickness  = new TextField(10);

	// MFenced
	private Panel mfenced = new Panel();
	private Label openlabel = new Label("Line Thickness");
	/**
	 * The open and close rows are toggled together with separator, as the fenced group in
	 * layoutAttributes.
	 */
	private TextField open  = new TextField(10);
	private Label closelabel = new Label("Line Thickness");
	private TextField close  = new TextField(10);

	// MSubSup
	private Panel msubsup = new Panel();
	
	// MSub
	private Panel msub = new Panel();
	private Label subscriptshiftlabel = new Label("Subscript Shift");
	/**
	 * Attribute 25; msub, msubsup and mstyle boxes all show this same field.
	 */
	private TextField subscriptshift  = new TextField(10);

	// MSup
	private Panel msup = new Panel();
	private Label superscriptshiftlabel = new Label("Superscript Shift");
	/**
	 * Attribute 26; msup, msubsup and mstyle boxes all show this same field.
	 */
	private TextField superscriptshift  = new TextField(10);

	// MUnderOver
	private Panel munderover = new Panel();

	// MUnder
	private Panel munder = new Panel();
	/**
	 * Attribute 27, shared by under and underover boxes.
	 */
	private Checkbox accentunder  = new Checkbox("accentunder");

	// MOver
	private Panel mover = new Panel();
	/**
	 * Attribute 28, shared by operator, over and underover boxes.
	 */
	private Checkbox accent  = new Checkbox("accent");

	// MTable
	private Panel mtable = new Panel();
	private Label	alignlabel = new Label("Align");
	/**
	 * Items axis, top, center, bottom and baseline sit at positions 0 to 4, matching the if chain
	 * in updateAsMTable.
	 */
	private Choice	align = new Choice();
	private Label rowalignlabel = new Label("Row Align");
	/**
	 * The rowalign and columnalign fields serve table, row and cell boxes alike, as attributes 30
	 * and 31.
	 */
	private TextField rowalign  = new TextField(10);
	private Label columnalignlabel = new Label("Column Align");
	private TextField columnalign  = new TextField(10);
	private Label rowspacinglabel = new Label("Row Spacing");
	private TextField rowspacing  = new TextField(10);
	private Label columnspacinglabel = new Label("Column Spacing");
	private TextField columnspacing  = new TextField(10);
	private Label rowlineslabel = new Label("Row Lines");
	private TextField rowlines  = new TextField(10);
	private Label columnlineslabel = new Label("Column Lines");
	private TextField columnlines  = new TextField(10);
	private Label	framelabel = new Label("Frame");
	/**
	 * Items none, solid and dashed sit at 0 to 2, matched against attribute 36.
	 */
	private Choice	frame = new Choice();
	private Label framespacinglabel = new Label("Frame Spacing");
	private TextField framespacing  = new TextField(10);
	/**
	 * Equal rows and equal columns are stored as true or false under attributes 38 and 39.
	 */
	private Checkbox  equalrows     = new Checkbox("Equal Rows");
	private Checkbox  equalcolumns  = new Checkbox("Equal Columns");
	
	// MTD
	private Panel mtd = new Panel();
	private Label rowspanlabel = new Label("Row Span");
	/**
	 * Row and column span map to attributes 40 and 41; only AS_MTD enables them.
	 */
	private TextField rowspan  = new TextField(10);
	private Label columnspanlabel = new Label("Column Span");
	private TextField columnspan  = new TextField(10);





	/**
	 * Row panels. Each pairs one label on the left with its field on the right under a
	 * PackerLayout, and the group panels stack these rows.
	 */
	private Panel fontsizepanel	   = new Panel();
	private Panel fontweightpanel  = new Panel();
	private Panel fontstylepanel   = new Panel();
	private Panel fontfamilypanel  = new Panel();
	private Panel fontcolorpanel   = new Panel();
	private Panel formpanel        = new Panel();
	private Panel fencepanel       = new Panel();
	private Panel separatorpanel   = new Panel();
	private Panel lspacepanel      = new Panel();
	private Panel rspacepanel      = new Panel();
	private Panel maxsizepanel     = new Panel();
	private Panel minsizepanel     = new Panel();
	private Panel widthpanel       = new Panel();
	private Panel heightpanel      = new Panel();
	private Panel depthpanel       = new Panel();
	private Panel scriptlevelpanel = new Panel();
	private Panel scriptminsizepanel = new Panel();
	private Panel scriptsizemultiplierpanel = new Panel();
	private Panel backgroundpanel  = new Panel();
	private Panel linethicknesspanel  = new Panel();
	private Panel openpanel        = new Panel();
	private Panel closepanel       = new Panel();
	private Panel subscriptshiftpanel = new Panel();
	private Panel superscriptshiftpanel = new Panel();
	private Panel mtablepanel      = new Panel();
	private Panel alignpanel       = new Panel();
	private Panel rowalignpanel    = new Panel();
	private Panel colalignpanel    = new Panel();        
	private Panel rowspacepanel    = new Panel();
	private Panel colspacepanel    = new Panel();        
	private Panel rowlinepanel     = new Panel();
	private Panel collinepanel     = new Panel();
	private Panel framepanel       = new Panel();
	private Panel framespacepanel  = new Panel();
	private Panel mtdpanel         = new Panel();
	private Panel rowspanpanel     = new Panel();
	private Panel columnspanpanel  = new Panel();

    /**
     * Only hides the window through handleEvent; the frame and its controls stay built and can be
     * shown again.
     */
    private Button closeme = new Button("Close");

	/**
	 * Builds the window once. It fills the choices, packs each label and field into a row panel,
	 * stacks the rows into group panels, and places the groups in four columns under a box-type
	 * caption. Last, it disables every control, so nothing can be edited until layoutAttributes
	 * enables a group. box must already be set, since the caption reads it.
	 */
	private void init() {
		// The frame uses the dark colour while each group panel uses EditorFrame.mycolor, so the
		// groups stand out against the frame.
		setBackground(EditorFrame.mycolordark);
		setFont(new Font("TimesRoman",Font.PLAIN,10));

		try {
			fontweight.addItem("normal");
			fontweight.addItem("bold");
			fontstyle.addItem("normal");
			fontstyle.addItem("italic");

			form.addItem("prefix");
			form.addItem("infix");
			form.addItem("postfix");

			align.addItem("axis");
			align.addItem("top");
			align.addItem("center");
			align.addItem("bottom");
			align.addItem("baseline");

			frame.addItem("none");
			frame.addItem("solid");
			frame.addItem("dashed");
		}
		catch (NullPointerException e) { }

		// Runs while state and prev_state are both AS_NONE. So it only sets the caption text; no
		// loader runs and no control is enabled here.
		layoutAttributes();

		// Each add passes PackerLayout a constraint string: a name followed by semicolon-separated
		// side, anchor, fill and padding options.
		fontsizepanel.setLayout(new PackerLayout());
		fontsizepanel.add("fontsizelabel;side=left;anchor=w", fontsizelabel);
		fontsizepanel.add("fontsize;side=right;anchor=e", fontsize);

		fontweightpanel.setLayout(new PackerLayout());
		fontweightpanel.add("fontweightlabel;side=left;anchor=w", fontweightlabel);
		fontweightpanel.add("fontweight;side=right;anchor=e", fontweight);

		fontstylepanel.setLayout(new PackerLayout());
		fontstylepanel.add("fontstylelabel;side=left;anchor=w", fontstylelabel);
		fontstylepanel.add("fontstyle;side=right;anchor=e", fontstyle);

		fontfamilypanel.setLayout(new PackerLayout());
		fontfamilypanel.add("fontfamilylabel;side=left;anchor=w", fontfamilylabel);
		fontfamilypanel.add("fontfamily;side=right;anchor=e", fontfamily);

		fontcolorpanel.setLayout(new PackerLayout());
		fontcolorpanel.add("fontcolorlabel;side=left;anchor=w", fontcolorlabel);
		fontcolorpanel.add("fontcolor;side=right;anchor=e", fontcolor);

		// The token group stacks its font rows top to bottom, with fill=x so every row spans the
		// panel width.
		tokens.setLayout(new PackerLayout());
		tokens.setBackground(EditorFrame.mycolor);
		tokens.add("fontsizepanel;fill=x;padx=2;pady=2",fontsizepanel);
		tokens.add("fontweightpanel;fill=x;padx=2;pady=2",fontweightpanel);
		tokens.add("fontstylepanel;fill=x;padx=2;pady=2",fontstylepanel);
		tokens.add("fontfamilypanel;fill=x;padx=2;pady=2",fontfamilypanel);
		tokens.add("fontcolorpanel;fill=x;padx=2;pady=2",fontcolorpanel);
		
		formpanel.setLayout(new PackerLayout());
		formpanel.add("formlabel;side=left;anchor=w", formlabel);
		formpanel.add("form;side=right;anchor=e", form);
		
		fencepanel.setLayout(new PackerLayout());
		fencepanel.add("fencelabel;side=left;anchor=w", fencelabel);
		fencepanel.add("fence;side=right;anchor=e", fence);
		
		separatorpanel.setLayout(new PackerLayout());
		separatorpanel.add("separatorlabel;side=left;anchor=w", separatorlabel);
		separatorpanel.add("separator;side=right;anchor=e", separator);
		
		lspacepanel.setLayout(new PackerLayout());
		lspacepanel.add("lspacelabel;side=left;anchor=w", lspacelabel);
		lspacepanel.add("lspace;side=right;anchor=e", lspace);

		rspacepanel.setLayout(new PackerLayout());
		rspacepanel.add("rspacelabel;side=left;anchor=w", rspacelabel);
		rspacepanel.add("rspace;side=right;anchor=e", rspace);

		maxsizepanel.setLayout(new PackerLayout());
		maxsizepanel.add("maxsizelabel;side=left;anchor=w", maxsizelabel);
		maxsizepanel.add("maxsize;side=right;anchor=e", maxsize);
		
		minsizepanel.setLayout(new PackerLayout());
		minsizepanel.add("minsizelabel;side=left;anchor=w", minsizelabel);
		minsizepanel.add("minsize;side=right;anchor=e", minsize);

		// The operator group holds the form, fence and separator rows, spacing and size rows, and
		// the stretchy, symmetric, large-op and movable-limits checkboxes.
		mo.setLayout(new PackerLayout());
		mo.setBackground(EditorFrame.mycolor);	
		mo.add("formpanel;fill=x;padx=2;pady=2",formpanel);
		mo.add("fencepanel;fill=x;padx=2;pady=2",fencepanel);
		mo.add("separatorpanel;fill=x;padx=2;pady=2",separatorpanel);
		mo.add("accent;fill=x;padx=2;pady=2",accent);
		mo.add("lspacepanel;fill=x;padx=2;pady=2",lspacepanel);
		mo.add("rspacepanel;fill=x;padx=2;pady=2",rspacepanel);
		mo.add("stretchy;fill=x;padx=2;pady=2",stretchy);
		mo.add("symmetric;fill=x;padx=2;pady=2",symmetric);
		mo.add("maxsizepanel;fill=x;padx=2;pady=2",maxsizepanel);
		mo.add("minsizepanel;fill=x;padx=2;pady=2",minsizepanel);
		mo.add("largeop;fill=x;padx=2;pady=2",largeop);
		mo.add("movablelimits;fill=x;padx=2;pady=2",movablelimits);

		// Mspace 
		widthpanel.setLayout(new PackerLayout());
		widthpanel.add("widthlabel;side=left;anchor=w", widthlabel);	
		widthpanel.add("wwidth;side=right;anchor=e", wwidth);

		heightpanel.setLayout(new PackerLayout());
		heightpanel.add("heightlabel;side=left;anchor=w", heightlabel);	
		heightpanel.add("hheight;side=right;anchor=e", hheight);

		depthpanel.setLayout(new PackerLayout());
		depthpanel.add("depthlabel;side=left;anchor=w", depthlabel);	
		depthpanel.add("ddepth;side=right;anchor=e", ddepth);

		// The space group stacks width, height and depth rows.
		mspace.setLayout(new PackerLayout());
		mspace.setBackground(EditorFrame.mycolor);
		mspace.add("widthpanel;fill=x;padx=2;pady=2",widthpanel);
		mspace.add("heightpanel;fill=x;padx=2;pady=2",heightpanel);
		mspace.add("depthpanel;fill=x;padx=2;pady=2",depthpanel);

		// MStyle
		scriptlevelpanel.setLayout(new PackerLayout());
		scriptlevelpanel.add("scriptlevellabel;side=left;anchor=w", scriptlevellabel);	
		scriptlevelpanel.add("scriptlevel;side=right;anchor=e", scriptlevel);
		scriptsizemultiplierpanel.setLayout(new PackerLayout());
		scriptsizemultiplierpanel.add("scriptsizemultiplierlabel;side=left;anchor=w", scriptsizemultiplierlabel);	
		scriptsizemultiplierpanel.add("scriptsizemultiplier;side=right;anchor=e", scriptsizemultiplier);
		scriptminsizepanel.setLayout(new PackerLayout());
		scriptminsizepanel.add("scriptminsizelabel;side=left;anchor=w", scriptminsizelabel);	
		scriptminsizepanel.add("scriptminsize;side=right;anchor=e", scriptminsize);
		backgroundpanel.setLayout(new PackerLayout());
		backgroundpanel.add("backgroundlabel;side=left;anchor=w", backgroundlabel);	
		backgroundpanel.add("background;side=right;anchor=e", background);
	    // The style group holds script level, display style, multiplier, minimum size and
	    // background.
	    mstyle.setLayout(new PackerLayout());
		mstyle.setBackground(EditorFrame.mycolor);
		mstyle.add("scriptlevelpanel;fill=x;padx=2;pady=2",scriptlevelpanel);
		mstyle.add("displaystyle;fill=x;padx=2;pady=2",displaystyle);
		mstyle.add("scriptsizemultiplierpanel;fill=x;padx=2;pady=2",scriptsizemultiplierpanel);
		mstyle.add("scriptminsizepanel;fill=x;padx=2;pady=2",scriptminsizepanel);
		mstyle.add("backgroundpanel;fill=x;padx=2;pady=2",backgroundpanel);

		// MFrac
		linethicknesspanel.add("linethicknesslabel;side=left;anchor=w;padx=2;pady=2", linethicknesslabel);
		linethicknesspanel.add("linethickness;side=right;anchor=e;padx=2;pady=2",linethickness);	

		mfrac.setLayout(new PackerLayout());
		mfrac.setBackground(EditorFrame.mycolor);
		mfrac.add("linethicknesspanel;fill=x;padx=2;pady=2",linethicknesspanel);

		// msubsup and munderover get no rows of their own. Their boxes use the msub, msup, munder
		// and mover rows that the AS_MSUBSUP and AS_MUNDEROVER branches enable.
		msubsup.setLayout(new PackerLayout());
		msubsup.setBackground(EditorFrame.mycolor);

		// MSub
		subscriptshiftpanel.add("subscriptshiftlabel;side=left;anchor=w;padx=2;pady=2", subscriptshiftlabel);
		subscriptshiftpanel.add("subscriptshift;side=right;anchor=e;padx=2;pady=2",subscriptshift);	
		msub.setLayout(new PackerLayout());
		msub.setBackground(EditorFrame.mycolor);
		msub.add("subscriptshiftpanel;side=left;anchor=w;padx=2;pady=2",subscriptshiftpanel);
	
		// MSup
		superscriptshiftpanel.add("superscriptshiftlabel;side=left;anchor=w;padx=2;pady=2", superscriptshiftlabel);
		superscriptshiftpanel.add("superscriptshift;side=right;anchor=e;padx=2;pady=2",superscriptshift);	
		msup.setLayout(new PackerLayout());
		msup.setBackground(EditorFrame.mycolor);
		msup.add("superscriptshiftpanel;side=left;anchor=w;padx=2;pady=2",superscriptshiftpanel);
	
		// MUnderOver
		munderover.setLayout(new PackerLayout());
		munderover.setBackground(EditorFrame.mycolor);

		// MUnder
		munder.setLayout(new PackerLayout());
		munder.setBackground(EditorFrame.mycolor);
		munder.add("accentunder;fill=x;padx=2;pady=2",accentunder);

		// MOver
		mover.setLayout(new PackerLayout());
		mover.setBackground(EditorFrame.mycolor);
		mover.add("accent;fill=x;padx=2;pady=2",accent);
	
		// MTable
		alignpanel.setLayout(new PackerLayout());
		alignpanel.setBackground(EditorFrame.mycolor);
		alignpanel.add("alignlabel;side=left;anchor=w;padx=2;pady=2", alignlabel);
		alignpanel.add("align;side=right;anchor=e;padx=2;pady=2",align);	

		rowalignpanel.setLayout(new PackerLayout());
		rowalignpanel.setBackground(EditorFrame.mycolor);
		rowalignpanel.add("rowalignlabel;side=left;anchor=w;padx=2;pady=2", rowalignlabel);
		rowalignpanel.add("rowalign;side=right;anchor=e;padx=2;pady=2",rowalign);	

		colalignpanel.setLayout(new PackerLayout());
		colalignpanel.setBackground(EditorFrame.mycolor);
		colalignpanel.add("columnalignlabel;side=left;anchor=w;padx=2;pady=2", columnalignlabel);
		colalignpanel.add("columnalign;side=right;anchor=e;padx=2;pady=2",columnalign);	

		rowspacepanel.setLayout(new PackerLayout());
		rowspacepanel.setBackground(EditorFrame.mycolor);
		rowspacepanel.add("rowspacinglabel;side=left;anchor=w;padx=2;pady=2", rowspacinglabel);
		rowspacepanel.add("rowspacing;side=right;anchor=e;padx=2;pady=2",rowspacing);	

		colspacepanel.setLayout(new PackerLayout());
		colspacepanel.setBackground(EditorFrame.mycolor);
		colspacepanel.add("columnspacinglabel;side=left;anchor=w;padx=2;pady=2", columnspacinglabel);
		colspacepanel.add("columnspacing;side=right;anchor=e;padx=2;pady=2",columnspacing);	

		rowlinepanel.setLayout(new PackerLayout());
		rowlinepanel.setBackground(EditorFrame.mycolor);
		rowlinepanel.add("rowlineslabel;side=left;anchor=w;padx=2;pady=2", rowlineslabel);
		rowlinepanel.add("rowlines;side=right;anchor=e;padx=2;pady=2",rowlines);	

		collinepanel.setLayout(new PackerLayout());
		collinepanel.setBackground(EditorFrame.mycolor);
		collinepanel.add("columnlineslabel;side=left;anchor=w;padx=2;pady=2", columnlineslabel);
		collinepanel.add("columnlines;side=right;anchor=e;padx=2;pady=2",columnlines);	

		framepanel.setLayout(new PackerLayout());
		framepanel.setBackground(EditorFrame.mycolor);
		framepanel.add("framelabel;side=left;anchor=w;padx=2;pady=2", framelabel);
		framepanel.add("frame;side=right;anchor=e;padx=2;pady=2",frame);	

		framespacepanel.setLayout(new PackerLayout());
		framespacepanel.setBackground(EditorFrame.mycolor);
		framespacepanel.add("framespacinglabel;side=left;anchor=w;padx=2;pady=2", framespacinglabel);
		framespacepanel.add("framespacing;side=right;anchor=e;padx=2;pady=2",framespacing);	

		mtable.setLayout(new PackerLayout());
		mtable.setBackground(EditorFrame.mycolor);
		mtable.add("alignpanel;fill=x;padx=2;pady=2",alignpanel);	
		mtable.add("rowalignpanel;fill=x;padx=2;pady=2",rowalignpanel);	
	    mtable.add("colalignpanel;fill=x;padx=2;pady=2",colalignpanel);	
		mtable.add("rowspacepanel;fill=x;padx=2;pady=2",rowspacepanel);	
		mtable.add("colspacepanel;fill=x;padx=2;pady=2",colspacepanel);	
	    mtable.add("rowlinepanel;fill=x;padx=2;pady=2",rowlinepanel);	
		mtable.add("collinepanel;fill=x;padx=2;pady=2",collinepanel);	
        mtable.add("framepanel;fill=x;padx=2;pady=2",framepanel);	
		mtable.add("framespacepanel;fill=x;padx=2;pady=2",framespacepanel);	
		mtable.add("equalrows;fill=x;padx=2;pady=2",equalrows);	
		mtable.add("equalcolumns;fill=x;padx=2;pady=2",equalcolumns);	

		// MTD
		rowspanpanel.setLayout(new PackerLayout());
		rowspanpanel.setBackground(EditorFrame.mycolor);
		rowspanpanel.add("rowspanlabel;side=left;anchor=w;padx=2;pady=2", rowspanlabel);
		rowspanpanel.add("rowspan;side=right;anchor=e;padx=2;pady=2",rowspan);	

		columnspanpanel.setLayout(new PackerLayout());
		columnspanpanel.setBackground(EditorFrame.mycolor);
		columnspanpanel.add("columnspanlabel;side=left;anchor=w;padx=2;pady=2", columnspanlabel);
		columnspanpanel.add("columnspan;side=right;anchor=e;padx=2;pady=2",columnspan);	

		// A cell group lists column span above row span.
		mtd.setLayout(new PackerLayout());
		mtd.setBackground(EditorFrame.mycolor);
		mtd.add("columnspanpanel;fill=x;padx=2;pady=2",columnspanpanel);	
		mtd.add("rowspanpanel;fill=x;padx=2;pady=2",rowspanpanel);	

		// Clears anything already in the frame before switching it to PackerLayout, so the caption
		// and the four columns are its only children.
		removeAll(); 
		setLayout(new PackerLayout());

		// Column one holds the font rows, the under and over checkboxes, the two script shift
		// rows, and the Close button, pinned to the bottom with extra vertical padding.
		Container p1 = new Panel();
		p1.setLayout(new PackerLayout());
		p1.add("tokens;fill=x;anchor=n;padx=2;pady=2", tokens);	
		p1.add("munder;anchor=n;fill=x;padx=2;pady=2",munder);	
		p1.add("mover;anchor=n;fill=x;padx=2;pady=2",mover);	
		p1.add("msub;anchor=n;fill=x;padx=2;pady=2",msub);	
		p1.add("msup;anchor=n;fill=x;padx=2;pady=2",msup);	
		p1.add("closeme;side=bottom;fill=x;anchor=s;padx=2;pady=25" , closeme);

		// Column two holds only the operator group, the tallest single group.
		Container p2 = new Panel();
		p2.setLayout(new PackerLayout());
		p2.add("mo;fill=x;" +
			"anchor=n;padx=2;pady=2",mo);

		// Column three stacks style, space, fraction and cell groups.
		Container p3 = new Panel();
		p3.setLayout(new PackerLayout());
		p3.add("mstyle;anchor=n;fill=x;padx=2;pady=2",mstyle);
		p3.add("mspace;anchor=n;fill=x;padx=2;pady=2",mspace);
		p3.add("mfrac;anchor=n;fill=x;padx=2;pady=2",mfrac);
		p3.add("mtd;anchor=n;fill=x;padx=2;pady=2",mtd);

		// Column four holds the table group alone.
		Container p4 = new Panel();
		p4.setLayout(new PackerLayout());
		p4.add("mtable;anchor=n;fill=x;padx=2;pady=2",mtable);


		// The caption comes from box.make_head(). layoutAttributes later rewrites it with a single
		// space after the colon.
		box_type.setText("Box:  " + box.make_head());
		add("box_type;fill=x;anchor=center;padx=2;pady=2", box_type);

		// Each column is packed from the left and anchored to the top, giving four side-by-side
		// columns of different heights.
		add("one;side=left;anchor=n;padx=2;pady=2", p1);	
		add("two;side=left;anchor=n;padx=2;pady=2", p2);	
		add("three;side=left;anchor=n;padx=2;pady=2", p3);	
		add("four;side=left;anchor=n;padx=2;pady=2", p4);	
	
        // Every control starts disabled. layoutAttributes only toggles controls when the class
        // code changes, so the first real box enables its group starting from this all-off
        // baseline.
        fontsizelabel.disable();
        fontsize.disable();
        fontweightlabel.disable();
        fontweight.disable();
        fontstylelabel.disable();
        fontstyle.disable();
        fontfamilylabel.disable();
        fontfamily.disable();
        fontcolorlabel.disable();
        fontcolor.disable();
		formlabel.disable();
	    form.disable();
        fencelabel.disable();
        fence.disable();
 	    separatorlabel.disable();
        separator.disable();

		accent.disable();
		lspacelabel.disable();
        lspace.disable();
 	    rspacelabel.disable();
        rspace.disable();
		stretchy.disable();
        symmetric.disable();
 	    maxsizelabel.disable();
        maxsize.disable();
 	    minsizelabel.disable();
        minsize.disable();
		largeop.disable();
        movablelimits.disable();

		widthlabel.disable();
        wwidth.disable();
 	    heightlabel.disable();
        hheight.disable();
 	    depthlabel.disable();
        ddepth.disable();

		linethicknesslabel.disable();
        linethickness.disable();

		scriptlevellabel.disable();
        scriptlevel.disable();
 	    displaystyle.disable();
        scriptsizemultiplierlabel.disable();
 	    scriptsizemultiplier.disable();
        scriptminsizelabel.disable();
 	    scriptminsize.disable();
        fontcolorlabel.disable();
 	    fontcolor.disable();
        backgroundlabel.disable();
 	    background.disable();
		openlabel.disable();
        open.disable();
 	    closelabel.disable();
		close.disable();
 	    separatorlabel.disable();
		separator.disable();

		subscriptshiftlabel.disable();
        subscriptshift.disable();

		superscriptshiftlabel.disable();
        superscriptshift.disable();

		accentunder.disable();
        accent.disable();

        alignlabel.disable();
		align.disable();
		rowalignlabel.disable();
        rowalign.disable();
        columnalignlabel.disable();
		columnalign.disable();
		rowspacinglabel.disable();
		rowspacing.disable();
        columnspacinglabel.disable();
		columnspacing.disable();
	    rowlineslabel.disable();
		rowlines.disable();
        columnlineslabel.disable();
		columnlines.disable();
		framelabel.disable();
		frame.disable();
        framespacinglabel.disable();
		framespacing.disable();
		equalrows.disable();
        equalcolumns.disable();

		rowspanlabel.disable();
		rowspan.disable();
		columnspanlabel.disable();
		columnspan.disable();

	}
	
	/**
	 * Builds the window for an initial box without setting state. The controls stay empty and
	 * disabled until the caller runs setBox and then layoutAttributes.
	 */
	public AttributeFrame(EditorFrame ef, Box box) {
		this.ef=ef;
		this.box=box;
		setTitle("DormeVel: Attributes");
		addWindowListener(new dormevel.util.CloseBox());
		init();
		// Fixed at 700 by 440 pixels; setResizable(false) stops the user from reflowing the packed
		// columns.
		resize(700,440);
		setResizable(false);
		repaint();
	}

	/**
	 * Records the new box and its class code without touching any control; layoutAttributes must
	 * be called afterwards. If setBox is called twice without layoutAttributes in between,
	 * prev_state holds the code of the middle box, not the group that is actually enabled.
	 */
	public void setBox(Box b) {
		box = b;
		// The old code is saved before state is overwritten, so layoutAttributes can disable the
		// old group.
		prev_state = state;

		// Matching is on the exact runtime class name, so a subclass of any listed class falls
		// through to AS_NONE.
		String box_name = box.getClass().getName();

		// For example, an MN box gives AS_TOKEN just as MI and MText do, and MMultiscripts shares
		// AS_MSUBSUP with MSubsup.
		if (box_name.equals("dormevel.schema.MFenced"))
			state=AS_MFENCED;
		else if (box_name.equals("dormevel.schema.MI"))
			state=AS_TOKEN;
		else if (box_name.equals("dormevel.schema.MN"))
 			state=AS_TOKEN;
		else if (box_name.equals("dormevel.schema.MText"))
			state=AS_TOKEN;
		else if (box_name.equals("dormevel.schema.MO"))
			state=AS_MO;
		else if (box_name.equals("dormevel.schema.MSpace"))
			state=AS_MSPACE;
		else if (box_name.equals("dormevel.schema.MS"))
			state=AS_MS;
		else if (box_name.equals("dormevel.schema.MStyle"))
			state=AS_MSTYLE; 
		else if (box_name.equals("dormevel.schema.MFrac"))
			state=AS_MFRAC;
		else if (box_name.equals("dormevel.schema.MSubsup"))
			state=AS_MSUBSUP;
		else if (box_name.equals("dormevel.schema.MMultiscripts"))
			state=AS_MSUBSUP;
		else if (box_name.equals("dormevel.schema.MSub"))
			state=AS_MSUB;
		else if (box_name.equals("dormevel.schema.MSup"))
			state=AS_MSUP;
		else if (box_name.equals("dormevel.schema.MUnderover"))
			state=AS_MUNDEROVER;
		else if (box_name.equals("dormevel.schema.MUnder"))
			state=AS_MUNDER;
		else if (box_name.equals("dormevel.schema.MOver"))
			state=AS_MOVER;
		else if (box_name.equals("dormevel.schema.MTable"))
     		state=AS_MTABLE;
		else if (box_name.equals("dormevel.schema.MTr"))
			state=AS_MTR;
		else if (box_name.equals("dormevel.schema.MTd"))
			state=AS_MTD;
		else state=AS_NONE;
	}

	/**
	 * Refreshes the window for the current box in two phases. First, the matching updateAs loader
	 * copies attribute strings into the fields. Then, only if state differs from prev_state, the
	 * old group is disabled and the new one enabled. Between two boxes of the same class only the
	 * values change. AS_NONE loads nothing and enables nothing.
	 */
	public void layoutAttributes() {

		// Rewritten on every call, so the caption always names the current box even when no
		// controls change.
		box_type.setText("Box: "+box.make_head());
		switch (state) {
			case AS_TOKEN:
				updateAsToken();
				break;
			case AS_MSTYLE:
				updateAsMStyle();
				break;
			case AS_MO:
				updateAsMO();
				break;
			case AS_MFENCED:
				updateAsMFenced();
				break;
			case AS_MFRAC:
				updateAsMFrac();
				break;
			case AS_MSUBSUP:
				updateAsMSubSup();
				break;
			case AS_MSUB:
				updateAsMSub();
				break;
			case AS_MSUP:
				updateAsMSup();
				break;
			case AS_MUNDEROVER:
				updateAsMUnderOver();
				break;
			case AS_MUNDER:
				updateAsMUnder();
				break;
			case AS_MOVER:
				updateAsMOver();
				break;
			case AS_MTABLE:
				updateAsMTable();
				break;
			case AS_MTR:
				updateAsMTr();
				break;
			case AS_MTD:
				updateAsMTd();
				break;
			case AS_MSPACE:
				updateAsMSpace();
				break;
			case AS_MS:
				updateAsMS();
				break;
			default:
				break;
		}

		

		// Disabling before enabling matters where groups share controls. Going from AS_MTABLE to
		// AS_MTR, the first switch turns rowalign and columnalign off and the second turns them
		// back on.
		if (state!=prev_state) {

			// Disables the group of the previous class. AS_MS and AS_NONE have no controls to turn
			// off.
			switch (prev_state) {
				case AS_TOKEN:
					fontsizelabel.disable();
					fontsize.disable();
					fontweightlabel.disable();
					fontweight.disable();
					fontstylelabel.disable();
					fontstyle.disable();
					fontfamilylabel.disable();
					fontfamily.disable();
					fontcolorlabel.disable();
					fontcolor.disable();
					break;
				case AS_MFENCED:
					openlabel.disable();
					open.disable();
					closelabel.disable();
					close.disable();
					separatorlabel.disable();
					separator.disable();
					break;
				case AS_MSTYLE:
					// Every control the style branch below enables goes off again: these, then the
					// operator group it falls through to.
					widthlabel.disable();
					wwidth.disable();
					heightlabel.disable();
					hheight.disable();
					depthlabel.disable();
					ddepth.disable();
					linethicknesslabel.disable();
					linethickness.disable();
					scriptlevellabel.disable();
					scriptlevel.disable();
				   	displaystyle.disable();
        			scriptsizemultiplierlabel.disable();
 	    				scriptsizemultiplier.disable();
        			scriptminsizelabel.disable();
 	    				scriptminsize.disable();
			 		backgroundlabel.disable();
 	    				background.disable();
					openlabel.disable();
					open.disable();
					closelabel.disable();
					close.disable();
					subscriptshiftlabel.disable();
					subscriptshift.disable();
					superscriptshiftlabel.disable();
					superscriptshift.disable();
					accentunder.disable();
					alignlabel.disable();
					align.disable();
					rowalignlabel.disable();
					rowalign.disable();
					columnalignlabel.disable();
					columnalign.disable();
					rowspacinglabel.disable();
					rowspacing.disable();
					columnspacinglabel.disable();
					columnspacing.disable();
					rowlineslabel.disable();
					rowlines.disable();
					columnlineslabel.disable();
					columnlines.disable();
					framelabel.disable();
					frame.disable();
					framespacinglabel.disable();
					framespacing.disable();
					equalrows.disable();
					equalcolumns.disable();
				// The operator group includes the font rows and the accent checkbox, matching what
				// its enable branch turns on.
				case AS_MO:
					fontsizelabel.disable();
					fontsize.disable();
					fontweightlabel.disable();
					fontweight.disable();
					fontstylelabel.disable();
					fontstyle.disable();
					fontfamilylabel.disable();
					fontfamily.disable();
					fontcolorlabel.disable();
					fontcolor.disable();
					formlabel.disable();
					form.disable();
					fencelabel.disable();
					fence.disable();
					separatorlabel.disable();
					separator.disable();
					accent.disable();
					lspacelabel.disable();
					lspace.disable();
					rspacelabel.disable();
					rspace.disable();
					stretchy.disable();
					symmetric.disable();
					maxsizelabel.disable();
					maxsize.disable();
					minsizelabel.disable();
					minsize.disable();
					largeop.disable();
					movablelimits.disable();
					break;
				case AS_MS:
					break;
				case AS_MFRAC: 
					linethicknesslabel.disable();
					linethickness.disable();
					break;
				case AS_MSPACE:
					widthlabel.disable();
					wwidth.disable();
					heightlabel.disable();
					hheight.disable();
					depthlabel.disable();
					ddepth.disable();
					break;
				// Sub-superscript boxes own both shift rows, so both are turned off.
				case AS_MSUBSUP:
					subscriptshiftlabel.disable();
					subscriptshift.disable();
					superscriptshiftlabel.disable();
					superscriptshift.disable();
					break;
				case AS_MSUB:
					subscriptshiftlabel.disable();
					subscriptshift.disable();
					break;
				case AS_MSUP:
					superscriptshiftlabel.disable();
					superscriptshift.disable();
					break;
				// Underover boxes own both accent checkboxes.
				case AS_MUNDEROVER:
					accentunder.disable();
					accent.disable();
					break;
				case AS_MUNDER:
					accentunder.disable();
					break;
				case AS_MOVER:
					accent.disable();
					break;
				case AS_MTABLE: 
					alignlabel.disable();
					align.disable();
					rowalignlabel.disable();
				    	rowalign.disable();
			      		columnalignlabel.disable();
	    				columnalign.disable();
					rowspacinglabel.disable();
					rowspacing.disable();
				      	columnspacinglabel.disable();
				   	columnspacing.disable();
	    				rowlineslabel.disable();
					rowlines.disable();
			      		columnlineslabel.disable();
		    			columnlines.disable();
					framelabel.disable();
					frame.disable();
				      	framespacinglabel.disable();
					framespacing.disable();
					equalrows.disable();
					equalcolumns.disable();
					break;
				// Row and cell boxes share rowalign and columnalign with the table group.
				case AS_MTR:
					rowalignlabel.disable();
				    rowalign.disable();

					columnalignlabel.disable();
					columnalign.disable();
					break;
				case AS_MTD:
					rowalignlabel.disable();
	    				rowalign.disable();
				    	columnalignlabel.disable();
	   				columnalign.disable();
					rowspanlabel.disable();
					rowspan.disable();
					columnspanlabel.disable();
					columnspan.disable();
					break;
				default:
					break;	
			}
			// Enables the group for the new class. This switch has no default branch, so AS_NONE
			// leaves everything off after the switch above.
			switch (state) {
				case AS_TOKEN:
					fontsizelabel.enable();
			   		fontsize.enable();
					fontweightlabel.enable();
				        fontweight.enable();
					fontstylelabel.enable();
					fontstyle.enable();
					fontfamilylabel.enable();
					fontfamily.enable();
					fontcolorlabel.enable();
				   	fontcolor.enable();
					break;
				case AS_MFENCED:
					openlabel.enable();
				        open.enable();
					closelabel.enable();
					close.enable();
					separatorlabel.enable();
					separator.enable();

					break;
				case AS_MO:
					fontsizelabel.enable();
			   		fontsize.enable();
					fontweightlabel.enable();
				        fontweight.enable();
					fontstylelabel.enable();
					fontstyle.enable();
					fontfamilylabel.enable();
					fontfamily.enable();
					fontcolorlabel.enable();
				   	fontcolor.enable();
					formlabel.enable();
					form.enable();
					fencelabel.enable();
					fence.enable();
	 			    separatorlabel.enable();
					separator.enable();
					accent.enable();
					lspacelabel.enable();
					lspace.enable();
		 			rspacelabel.enable();
					rspace.enable();
					stretchy.enable();
			        symmetric.enable();
 					maxsizelabel.enable();
				        maxsize.enable();
 					minsizelabel.enable();
					minsize.enable();
			     	largeop.enable();
				  	movablelimits.enable();
					break;
				// A style box gets nearly every attribute control enabled, in line with
				// updateAsMStyle also loading token, operator, space, fraction, script and
				// under/over values. Of the attribute fields, only a cell's row and column span
				// stay off.
				case AS_MSTYLE:
					fontsizelabel.enable();
			   		fontsize.enable();
					fontweightlabel.enable();
				        fontweight.enable();
					fontstylelabel.enable();
					fontstyle.enable();
					fontfamilylabel.enable();
					fontfamily.enable();
					fontcolorlabel.enable();
				   	fontcolor.enable();
					formlabel.enable();
					form.enable();
					fencelabel.enable();
					fence.enable();
	 			    	separatorlabel.enable();
					separator.enable();
					accent.enable();
					lspacelabel.enable();
					lspace.enable();
		 			rspacelabel.enable();
					rspace.enable();
					stretchy.enable();
			        	symmetric.enable();
 					maxsizelabel.enable();
				        maxsize.enable();
 					minsizelabel.enable();
					minsize.enable();
			     	largeop.enable();
				  	movablelimits.enable();
					widthlabel.enable();
					wwidth.enable();
					heightlabel.enable();
					hheight.enable();
					depthlabel.enable();
					ddepth.enable();
					linethicknesslabel.enable();
					linethickness.enable();

		 			scriptlevellabel.enable();
        			scriptlevel.enable();
				   	displaystyle.enable();
        				scriptsizemultiplierlabel.enable();
 	    				scriptsizemultiplier.enable();
        				scriptminsizelabel.enable();
 	    				scriptminsize.enable();
        	    			fontcolorlabel.enable();
 	    				fontcolor.enable();
			 		backgroundlabel.enable();
 	    				background.enable();
			 		openlabel.enable();
        		   	open.enable();
 	    	    			closelabel.enable();
					close.enable();
 	    		    	separatorlabel.enable();
					separator.enable();
					subscriptshiftlabel.enable();
				 	subscriptshift.enable();
					superscriptshiftlabel.enable();
					superscriptshift.enable();
					accentunder.enable();
					accent.enable();
        			alignlabel.enable();
					align.enable();
					rowalignlabel.enable();
		   		 	rowalign.enable();
        			columnalignlabel.enable();
					columnalign.enable();
					rowspacinglabel.enable();
					rowspacing.enable();
        		      	columnspacinglabel.enable();
		   			columnspacing.enable();
		    			rowlineslabel.enable();
					rowlines.enable();
        		   	   	columnlineslabel.enable();
	    				columnlines.enable();
					framelabel.enable();
					frame.enable();
        			      	framespacinglabel.enable();
					framespacing.enable();
					equalrows.enable();
					equalcolumns.enable();
					break;
				case AS_MS:
					break;
				case AS_MFRAC: 
					linethicknesslabel.enable();
		        		linethickness.enable();
				        break;
				case AS_MSPACE:
					widthlabel.enable();
			   		wwidth.enable();
					heightlabel.enable();
 			        hheight.enable();
					depthlabel.enable();
			        ddepth.enable();
					break;
				case AS_MSUBSUP:
					subscriptshiftlabel.enable();
				 	subscriptshift.enable();
					superscriptshiftlabel.enable();
					superscriptshift.enable();
					break;
				case AS_MSUB:
					subscriptshiftlabel.enable();
				 	subscriptshift.enable();
					break;
				case AS_MSUP:
					superscriptshiftlabel.enable();
					superscriptshift.enable();
					break;
				case AS_MUNDEROVER:
					accentunder.enable();
					accent.enable();
					break;
				case AS_MUNDER:
					accentunder.enable();
					break;
				case AS_MOVER:
					accent.enable();
					break;
       			// Table boxes enable all eleven table rows, including the align and frame choices.
       			case AS_MTABLE:
					alignlabel.enable();
					align.enable();
					rowalignlabel.enable();
			   		rowalign.enable();
        				columnalignlabel.enable();
					columnalign.enable();
					rowspacinglabel.enable();
					rowspacing.enable();
        			      	columnspacinglabel.enable();
				   	columnspacing.enable();
		    			rowlineslabel.enable();
					rowlines.enable();
        		   	      	columnlineslabel.enable();
	    				columnlines.enable();
					framelabel.enable();
					frame.enable();
        				framespacinglabel.enable();
					framespacing.enable();
					equalrows.enable();
					equalcolumns.enable();
					break;
				// A row enables only the two alignment fields that updateAsMTr loads.
				case AS_MTR:
					rowalignlabel.enable();
			   		rowalign.enable();
					columnalignlabel.enable();
					columnalign.enable();
					break;
				// A cell enables the alignment fields as well as its spans, since updateAsMTd
				// fills both through updateAsMTr.
				case AS_MTD:
					rowalignlabel.enable();
	    			rowalign.enable();
				   	columnalignlabel.enable();
	   				columnalign.enable();
					rowspanlabel.enable();
					rowspan.enable();
					columnspanlabel.enable();
					columnspan.enable();
					break;
			}
		}	
	}

    /**
     * Event hook for the AWT 1.0 model. The Close button and window destroy hide the frame and
     * return true. For an attribute control, an ACTION_EVENT or a LOST_FOCUS writes the control's
     * value to the box under a fixed index, the same one its loader reads. It then repaints the
     * editor. Events for any other target return false straight away.
     */
    public boolean handleEvent(Event evt) {
		// The Close check comes first, so a click on it never falls into the attribute branches.
		if (evt.target == closeme && evt.id == Event.ACTION_EVENT) {
			hide();
            return true;
            }
		if (evt.id==Event.WINDOW_DESTROY) {
	   		hide();
			return true;
	   	}
		// Text fields commit both on Enter and on leaving the field, so a value typed and then
		// clicked away from is still stored. An empty field is written as an empty string.
		if (evt.target == fontsize && (evt.id == Event.ACTION_EVENT || evt.id == Event.LOST_FOCUS)) {
                box.setAttribute(ATTR_FONTSIZE,fontsize.getText());
	                ef.re_paint();
            	} else if (evt.target == fontweight && (evt.id == Event.ACTION_EVENT || evt.id == Event.LOST_FOCUS)) { 
   			 // Choices store the text of the selected item, not its index, so updateAsToken can
   			 // match the same string back.
   			 box.setAttribute(ATTR_FONTWEIGHT,fontweight.getSelectedItem());	
	                ef.re_paint();
            	} else if (evt.target == fontstyle && (evt.id == Event.ACTION_EVENT || evt.id == Event.LOST_FOCUS)) {
   			 box.setAttribute(ATTR_FONTSTYLE, fontstyle.getSelectedItem());	
	                ef.re_paint();
            	} else if (evt.target == fontfamily && (evt.id == Event.ACTION_EVENT || evt.id == Event.LOST_FOCUS)) {
  			 box.setAttribute(ATTR_FONTFAMILY,fontfamily.getText());	
	                ef.re_paint();
            	} else if (evt.target == fontcolor && (evt.id == Event.ACTION_EVENT || evt.id == Event.LOST_FOCUS)) {
   			 box.setAttribute(ATTR_COLOR, fontcolor.getText());	
	                ef.re_paint();
           	   	} else if (evt.target == background && (evt.id == Event.ACTION_EVENT || evt.id == Event.LOST_FOCUS)) {
  			 // Background is saved under 17, which updateAsToken reads back.
  			 box.setAttribute(ATTR_BACKGROUND,background.getText());	
	                ef.re_paint();
            	} else if (evt.target == lspace && (evt.id == Event.ACTION_EVENT || evt.id == Event.LOST_FOCUS)) {
  			 box.setAttribute(ATTR_LSPACE, lspace.getText());	
	                ef.re_paint();
            	} else if (evt.target == rspace && (evt.id == Event.ACTION_EVENT || evt.id == Event.LOST_FOCUS)) {
  			 box.setAttribute(ATTR_RSPACE, rspace.getText());	
	                ef.re_paint();
            	} else if (evt.target == maxsize && (evt.id == Event.ACTION_EVENT || evt.id == Event.LOST_FOCUS)) {
  			 box.setAttribute(9,maxsize.getText());	
	                ef.re_paint();
           		 } else if (evt.target == minsize && (evt.id == Event.ACTION_EVENT || evt.id == Event.LOST_FOCUS)) {
  			 box.setAttribute(10,minsize.getText());	
	                ef.re_paint();
            	} else if (evt.target == wwidth && (evt.id == Event.ACTION_EVENT || evt.id == Event.LOST_FOCUS)) {
  			 box.setAttribute(ATTR_WIDTH,wwidth.getText());	
	                ef.re_paint();
            	} else if (evt.target == hheight && (evt.id == Event.ACTION_EVENT || evt.id == Event.LOST_FOCUS)) {
  			 box.setAttribute(ATTR_HEIGHT,hheight.getText());	
	                ef.re_paint();
            	} else if (evt.target == ddepth && (evt.id == Event.ACTION_EVENT || evt.id == Event.LOST_FOCUS)) {
  			 box.setAttribute(ATTR_DEPTH,ddepth.getText());	
	                ef.re_paint();
		} else if (evt.target == scriptlevel && (evt.id == Event.ACTION_EVENT || evt.id == Event.LOST_FOCUS)) {
  			 box.setAttribute(ATTR_SCRIPTLEVEL,scriptlevel.getText());	
	                ef.re_paint();
		} else if (evt.target == scriptsizemultiplier && (evt.id == Event.ACTION_EVENT || evt.id == Event.LOST_FOCUS)) {
  			 box.setAttribute(22,scriptsizemultiplier.getText());	
	                ef.re_paint();
		} else if (evt.target == scriptminsize && (evt.id == Event.ACTION_EVENT || evt.id == Event.LOST_FOCUS)) {
  			 box.setAttribute(23,scriptminsize.getText());	
	                ef.re_paint();
		} else if (evt.target == linethickness && (evt.id == Event.ACTION_EVENT || evt.id == Event.LOST_FOCUS)) {
  			 box.setAttribute(ATTR_LINETHICKNESS,linethickness.getText());	
	                ef.re_paint();
		} else if (evt.target == subscriptshift && (evt.id == Event.ACTION_EVENT || evt.id == Event.LOST_FOCUS)) {
  			 box.setAttribute(ATTR_SUBSCRIPTSHIFT,subscriptshift.getText());	
	                ef.re_paint();
		} else if (evt.target == superscriptshift && (evt.id == Event.ACTION_EVENT || evt.id == Event.LOST_FOCUS)) {
  			 box.setAttribute(ATTR_SUPERSCRIPTSHIFT,superscriptshift.getText());	
	                ef.re_paint();
		} else if (evt.target == largeop && (evt.id == Event.ACTION_EVENT || evt.id == Event.LOST_FOCUS)) {
			// Checkboxes store the literal strings true and false. For example, ticking Large Op
			// stores true under 11, and updateAsMO later turns that back into a ticked box through
			// Boolean.valueOf.
			if (largeop.getState()) box.setAttribute(ATTR_LARGEOP,"true");	
			else box.setAttribute(ATTR_LARGEOP,"false"); 
				ef.re_paint();
		} else if (evt.target == movablelimits && (evt.id == Event.ACTION_EVENT || evt.id == Event.LOST_FOCUS)) {
			if (movablelimits.getState()) box.setAttribute(ATTR_MOVABLELIMITS,"true");	
			else box.setAttribute(ATTR_MOVABLELIMITS,"false"); 
				ef.re_paint();
		} else if (evt.target == stretchy && (evt.id == Event.ACTION_EVENT || evt.id == Event.LOST_FOCUS)) {
			if (stretchy.getState()) box.setAttribute(ATTR_STRETCHY,"true");	
			else box.setAttribute(ATTR_STRETCHY,"false"); 
				ef.re_paint();
		} else if (evt.target == symmetric && (evt.id == Event.ACTION_EVENT || evt.id == Event.LOST_FOCUS)) {
			if (symmetric.getState()) box.setAttribute(8,"true");	
			else box.setAttribute(8,"false"); 
				ef.re_paint();
		} else if (evt.target == displaystyle && (evt.id == Event.ACTION_EVENT || evt.id == Event.LOST_FOCUS)) {
			if (displaystyle.getState()) box.setAttribute(ATTR_DISPLAYSTYLE,"true");	
			else box.setAttribute(ATTR_DISPLAYSTYLE,"false"); 
				ef.re_paint();
		} else if (evt.target == accentunder && (evt.id == Event.ACTION_EVENT || evt.id == Event.LOST_FOCUS)) {
			if (accentunder.getState()) box.setAttribute(ATTR_ACCENTUNDER,"true");	
			else box.setAttribute(ATTR_ACCENTUNDER,"false"); 
				ef.re_paint();
		} else if (evt.target == accent && (evt.id == Event.ACTION_EVENT || evt.id == Event.LOST_FOCUS)) {
			if (accent.getState()) box.setAttribute(ATTR_ACCENT,"true");	
			else box.setAttribute(ATTR_ACCENT,"false"); 
				ef.re_paint();
		} else if (evt.target == rowalign && (evt.id == Event.ACTION_EVENT || evt.id == Event.LOST_FOCUS)) {
  			 box.setAttribute(ATTR_ROWALIGN,rowalign.getText());	
	                ef.re_paint();
		} else if (evt.target == columnalign && (evt.id == Event.ACTION_EVENT || evt.id == Event.LOST_FOCUS)) {
  			 box.setAttribute(ATTR_COLUMNALIGN,columnalign.getText());	
	                ef.re_paint();
		} else if (evt.target == rowspacing && (evt.id == Event.ACTION_EVENT || evt.id == Event.LOST_FOCUS)) {
  			 box.setAttribute(ATTR_ROWSPACING,rowspacing.getText());	
	                ef.re_paint();
		} else if (evt.target == columnspacing && (evt.id == Event.ACTION_EVENT || evt.id == Event.LOST_FOCUS)) {
  			 box.setAttribute(ATTR_COLUMNSPACING,columnspacing.getText());	
	                ef.re_paint();
		} else if (evt.target == rowlines && (evt.id == Event.ACTION_EVENT || evt.id == Event.LOST_FOCUS)) {
  			 box.setAttribute(ATTR_ROWLINES,rowlines.getText());	
	                ef.re_paint();
		} else if (evt.target == columnlines && (evt.id == Event.ACTION_EVENT || evt.id == Event.LOST_FOCUS)) {
  			 box.setAttribute(ATTR_COLUMNLINES,columnlines.getText());	
	                ef.re_paint();
		} else if (evt.target == framespacing && (evt.id == Event.ACTION_EVENT || evt.id == Event.LOST_FOCUS)) {
  			 box.setAttribute(ATTR_FRAMESPACING,framespacing.getText());	
	                ef.re_paint();
		} else if (evt.target == align && (evt.id == Event.ACTION_EVENT || evt.id == Event.LOST_FOCUS)) {
   			 // Picking center stores the string center under 29; updateAsMTable maps it back to
   			 // item 2.
   			 box.setAttribute(ATTR_ALIGN, align.getSelectedItem());	
	                ef.re_paint();
			} else if (evt.target == frame && (evt.id == Event.ACTION_EVENT || evt.id == Event.LOST_FOCUS)) {
   			 box.setAttribute(ATTR_FRAME,frame.getSelectedItem());	
	                ef.re_paint();
        } else if (evt.target == equalrows && (evt.id == Event.ACTION_EVENT || evt.id == Event.LOST_FOCUS)) {
			if (equalrows.getState()) box.setAttribute(38,"true");	
			else box.setAttribute(38,"false"); 
				ef.re_paint();
		} else if (evt.target == equalcolumns && (evt.id == Event.ACTION_EVENT || evt.id == Event.LOST_FOCUS)) {
			if (equalcolumns.getState()) box.setAttribute(39,"true");	
			else box.setAttribute(39,"false"); 
				ef.re_paint();
		} else if (evt.target == rowspan && (evt.id == Event.ACTION_EVENT || evt.id == Event.LOST_FOCUS)) {
  			 box.setAttribute(40,rowspan.getText());	
	                ef.re_paint();
		} else if (evt.target == columnspan && (evt.id == Event.ACTION_EVENT || evt.id == Event.LOST_FOCUS)) {
  			 box.setAttribute(41,columnspan.getText());	
	                ef.re_paint();
		} else {
			return false;
	}
	// Reached only after an attribute branch has run; it marks the editor's equation as modified.
	// The method still returns false, which reports the event to AWT as not handled.
	ef.eq.setTainted(true);
	return false;


	}

	/**
	 * Loads font size, weight, style, family and colour, plus background, from the box. Weight and
	 * style are matched against the choice items. A value outside those items leaves the previous
	 * selection showing.
	 */
	private void updateAsToken() {
			
		String fontsize_ = box.getAttributeString(ATTR_FONTSIZE);
		// Comparing with the literal first avoids a failure if the stored value is null. For
		// example, a stored X shows as an empty field, while a stored 12pt shows as 12pt.
		if("X".equals(fontsize_)) {
			fontsize.setText("");
		} else {
			fontsize.setText(fontsize_);
		}
		// Choice.select throws IllegalArgumentException for an index out of range. The catch lets
		// family, colour and background still load afterwards.
		try {
             String fw = box.getAttributeString(ATTR_FONTWEIGHT);
	     if (fw.equals("normal")) 
		 fontweight.select(0)  ;
	     else if (fw.equals("bold"))
		fontweight.select(1); 
             String fs = box.getAttributeString(ATTR_FONTSTYLE);
	     if (fs.equals("normal")) 
		 fontstyle.select(0)  ;
	     else if (fs.equals("italic"))
		fontstyle.select(1); 
		} catch (IllegalArgumentException e)  { }
				
		// Family, colour and background are copied as stored text, without any check.
		fontfamily.setText(box.getAttributeString(ATTR_FONTFAMILY));	
			
		fontcolor.setText(box.getAttributeString(ATTR_COLOR));	

		background.setText(box.getAttributeString(ATTR_BACKGROUND));	

	}
	
	/**
	 * Loads the font rows and the accent box, which the operator group enables too, then operator
	 * attributes 5 to 13. Boolean.valueOf returns true only for the string true, in any letter case,
	 * and false for anything else, including null. So an unset flag shows unticked.
	 */
	private void updateAsMO() {
		updateAsToken();
		updateAsMOver();

		largeop.setState((Boolean.valueOf(box.getAttributeString(ATTR_LARGEOP))));	

		movablelimits.setState((Boolean.valueOf(box.getAttributeString(ATTR_MOVABLELIMITS))));	

		lspace.setText(box.getAttributeString(ATTR_LSPACE));	

		rspace.setText(box.getAttributeString(ATTR_RSPACE));	

		stretchy.setState((Boolean.valueOf(box.getAttributeString(ATTR_STRETCHY))));	

		symmetric.setState((Boolean.valueOf(box.getAttributeString(8))));	

		maxsize.setText(box.getAttributeString(9));	

		minsize.setText(box.getAttributeString(10));	

		try {
            String f = box.getAttributeString(ATTR_FORM);
	     
				       // prefix, infix and postfix select items 0, 1 and 2; any other value keeps
				       // the earlier selection.
				       if (f.equals("prefix")) 
									 form.select(0)  ;
	     				   else if (f.equals("infix"))
									form.select(1); 
				       else if (f.equals("postfix"))
									form.select(2); 
						}
            catch (IllegalArgumentException e)  { }
	}

	/**
	 * Nothing is loaded for fenced boxes; switching to one only enables the open, close and
	 * separator rows.
	 */
	private void updateAsMFenced() { }

	private void updateAsMSpace() {
		
				// The three space fields are copied as stored text.
				wwidth.setText(box.getAttributeString(ATTR_WIDTH));	

				hheight.setText(box.getAttributeString(ATTR_HEIGHT));

				ddepth.setText(box.getAttributeString(ATTR_DEPTH));
	}

	/**
	 * Nothing is loaded for string boxes, and their enable branch is empty too.
	 */
	private void updateAsMS() { }

	/**
	 * Loads the style's own attributes 20 to 23, then runs the token, operator, space, fraction
	 * and script loaders, so those fields show the style box's stored values.
	 */
	private void updateAsMStyle() {
		// The token loader also fills background from attribute 17 on the style panel.
		updateAsToken();
		scriptlevel.setText(box.getAttributeString(ATTR_SCRIPTLEVEL));	
		// An unset display style reads as false through Boolean.valueOf.
		displaystyle.setState((Boolean.valueOf(box.getAttributeString(ATTR_DISPLAYSTYLE))));	
		scriptsizemultiplier.setText(box.getAttributeString(22));	
		scriptminsize.setText(box.getAttributeString(23));	
		updateAsMO();
		updateAsMFenced();
		updateAsMSpace();
		updateAsMS();
		updateAsMFrac();
		updateAsMSub();
		updateAsMSup();
		updateAsMSubSup();
		updateAsMUnder();
		updateAsMOver();
		updateAsMUnderOver();
				
	}
	private void updateAsMFrac() {
				
				// Line thickness is copied as stored text from attribute 24.
				linethickness.setText(box.getAttributeString(ATTR_LINETHICKNESS));	
	
	}
	private void updateAsMSub() {
				
				// Subscript shift is copied as stored text from attribute 25.
				subscriptshift.setText(box.getAttributeString(ATTR_SUBSCRIPTSHIFT));	
			
	}
	private void updateAsMSup() {
				
				// Superscript shift is copied as stored text from attribute 26.
				superscriptshift.setText(box.getAttributeString(ATTR_SUPERSCRIPTSHIFT));	
			
	}
	/**
	 * A sub-superscript box reads both shifts, 25 and 26; multiscripts boxes also land here
	 * through setBox.
	 */
	private void updateAsMSubSup() {

		updateAsMSub();
		updateAsMSup();
	}
	private void updateAsMUnder() {
				
				// The checkbox is ticked only if attribute 27 is the string true.
				accentunder.setState((Boolean.valueOf(box.getAttributeString(ATTR_ACCENTUNDER))));	
				
	}
	private void updateAsMOver() {
				
				// The checkbox is ticked only if attribute 28 is the string true.
				accent.setState((Boolean.valueOf(box.getAttributeString(ATTR_ACCENT))));	
				
	}
	

	/**
	 * An underover box reads both accent flags, 27 and 28.
	 */
	private void updateAsMUnderOver() {
					
		updateAsMUnder();
		updateAsMOver();

	}
	/**
	 * Loads table attributes 29 to 39. The align and frame choices are matched by string, and the
	 * remaining values are copied as text or turned into checkbox states.
	 */
	private void updateAsMTable() {
		try {
	
				String a = box.getAttributeString(ATTR_ALIGN);
				// A stored bottom selects item 3; any value outside the five items keeps the
				// earlier selection.
				if (a.equals("axis")) 
						align.select(0)  ;
	     		else if (a.equals("top"))
						align.select(1); 
				else if (a.equals("center"))
						align.select(2); 
				else if (a.equals("bottom"))
						align.select(3); 
				else if (a.equals("baseline"))
						align.select(4); 
				String f = box.getAttributeString(ATTR_FRAME);
	     		// A stored dashed selects item 2; other values keep the earlier selection.
	     		if (f.equals("none")) 
						frame.select(0)  ;
	     		else if (f.equals("solid"))
						frame.select(1); 
				else if (f.equals("dashed"))
						frame.select(2); 
		} catch (IllegalArgumentException e)  { }
				
		// Alignment, spacing and line values are copied as stored text, so lists of several values
		// pass through unchanged.
		rowalign.setText(box.getAttributeString(ATTR_ROWALIGN));		
		columnalign.setText(box.getAttributeString(ATTR_COLUMNALIGN));		
		rowspacing.setText(box.getAttributeString(ATTR_ROWSPACING));		
		columnspacing.setText(box.getAttributeString(ATTR_COLUMNSPACING));		
		rowlines.setText(box.getAttributeString(ATTR_ROWLINES));		
		columnlines.setText(box.getAttributeString(ATTR_COLUMNLINES));		
		framespacing.setText(box.getAttributeString(ATTR_FRAMESPACING));
		// Equal rows and equal columns are ticked only if the stored string is true.
		equalrows.setState((Boolean.valueOf(box.getAttributeString(38))));	
		equalcolumns.setState((Boolean.valueOf(box.getAttributeString(39))));	

	}
	/**
	 * A row loads only the alignment fields, attributes 30 and 31, which it shares with table and
	 * cell boxes.
	 */
	private void updateAsMTr() {

		rowalign.setText(box.getAttributeString(ATTR_ROWALIGN));		
		columnalign.setText(box.getAttributeString(ATTR_COLUMNALIGN));		

    }
	/**
	 * A cell loads its spans, 40 and 41, then reuses the row loader for its alignment fields; this
	 * matches the four rows enabled for AS_MTD.
	 */
	private void updateAsMTd() {

		rowspan.setText(box.getAttributeString(40));		
		columnspan.setText(box.getAttributeString(41));	

		updateAsMTr();
	
	}
}
