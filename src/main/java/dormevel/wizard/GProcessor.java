/*
 * Builds and runs the wizard's AWT window: a main frame for the source file, output file and typed
 * equation, plus a six-column options panel shown in a separate OptsFrame. The constructor creates
 * every control, places them with the constrain and titleBar helpers, loads saved settings with
 * readDefaults, and then sets enable states with update_all. User actions arrive in handleEvent,
 * which browses for files, toggles the options window, saves or reads settings, or starts the
 * Wizard it was given. getParameters copies every control into static fields of Wizard, turning
 * text into numbers and URLs and empty fields into defaults. saveDefaults calls getParameters and
 * then writes those values as key=value lines to .wizardrc in the home directory, which
 * readDefaults parses back.
 */
package dormevel.wizard;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import dormevel.util.ErrorHandler;
import dormevel.util.OutputHandler;

public class GProcessor extends Frame {
    /**
     * Wizard whose start method the Go! button runs; getParameters writes its settings into static
     * fields of the Wizard class, not into this instance.
     */
    Wizard GS;
    OptsFrame oframe;
    AboutGS adialog;
    private Color color;
    private Font font, optsFont;
    /**
     * Platform path separator; getURL compares its first character with typed paths, and the
     * constructor appends it to basepath and homepath.
     */
    public static String slash = System.getProperty("file.separator");
    public static String newline = System.getProperty("line.separator");
    /**
     * Letters accepted as a drive letter by the drive-path test in getURL; the value is
     * upper-cased before the lookup, so a lower-case drive letter also matches.
     */
    public static String driveletters="ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * Working directory, given a trailing separator in the constructor; getURL resolves relative
     * paths against it, and openDialog starts every dialog there.
     */
    public static String basepath = System.getProperty("user.dir");
    /**
     * Home directory, also given a trailing separator; .wizardrc lives here, and fbrowse starts
     * here when its field is empty.
     */
    public static String homepath = System.getProperty("user.home");
    /**
     * Key/value pairs parsed from .wizardrc by readDefaults and looked up by the setDefaults
     * overloads; it is static and is not cleared here, so keys from an earlier read stay until a
     * later read overwrites them.
     */
    static Hashtable opts = new Hashtable();
    /**
     * True while the options frame is visible; the Options menu item flips it together with its
     * own label.
     */
    static boolean showsparams = false;
    private MenuBar m_menubar;
    private Menu m_file, m_options, m_help;
    private MenuItem m_input, m_output, m_quit;
    private MenuItem  m_saveopts, m_readopts, m_about;
    static MenuItem m_seeopts;
    /**
     * io and io2 hold the source and output rows, type holds the output and image type choices,
     * and params is the GridBag options panel handed to OptsFrame.
     */
    Panel io, type, io2, params;
    TextArea c_eq;
    Label 
	l_leading, l_point, l_bg, l_controls, l_linewrap, l_allow_selection,
	l_docbase, l_archive, l_cabbase, l_install, l_installdir, l_par, 
	l_delims, l_errfile, l_codebase, l_htmlerrors,l_namespace,l_prefix,
	l_iehead,l_mathmlcomments,l_expand,l_macro, l_quality,
	l_lmacro, l_xscale, l_yscale, l_colorspace, l_usersimgdir,l_imgname,
	l_genopts,l_transopts,l_appopts,
        l_imgopts,l_images;
    TextField c_src,c_outfile,c_bg,c_xscale,c_yscale,
	c_leading,c_point;
    static TextField c_macro,c_code,c_codebase,c_prefix,c_lmacro,c_docbase,
	c_cabbase,c_archive,c_errfile,c_installdir,c_usersimgdir,c_imgname;
    Checkbox c_expand,c_mathmlcomments,c_htmlerrors,c_iehead,c_namespace,
	c_install,c_allow_selection,c_linewrap,c_controls;
    Choice c_par,c_delims,c_outtype,c_colorspace,c_quality,c_imgtype;
    static Button b_errfile;
    static Button b_macro,b_code,b_codebase,b_docbase,b_lmacro,b_cabbase;
    static Button b_archive, b_hide,b_usersimgdir,b_installdir;
    Button c_ok,b_src,b_outfile;
    FileDialog fd_src, fd_outfile;
    static FileDialog
        fd_docbase, fd_installdir, fd_errfile, fd_macro, fd_code,
        fd_codebase,fd_lmacro,fd_cabbase,fd_archive,fd_usersimgdir;

    public GProcessor(Wizard gs0) {
	super();
	GS = gs0;
	// Make sure there is a trailing slash here:
	if (!basepath.endsWith(slash)) { basepath = basepath + slash; }
	if (!homepath.endsWith(slash)) { homepath = homepath + slash; }
	
	// The same colour serves as the checkbox background and, darkened, as the background of the
	// title bars and the Hide row.
	color = new Color(170,200,240);
	font = new Font("Helvetica",Font.BOLD,12);
	optsFont= new Font("Helvetica",Font.PLAIN,11);
	setTitle("DormeVel Page Wizard");
	setBackground(color);
	setResizable(false);
	setLayout(new GridBagLayout());
	setFont(font);
	addWindowListener(new dormevel.util.CloseBox());
	// Menu Bar
	m_menubar = new MenuBar();
	m_file = new Menu("File");
	m_input=new MenuItem("Source...");
	m_output=new MenuItem("Output...");
	m_quit= new MenuItem("Quit");
	m_file.add(m_input);
	m_file.add(m_output);
	m_file.addSeparator();
	m_file.add(m_quit);
	m_options = new Menu("Options");
	m_seeopts=new MenuItem("Show...");
	m_saveopts = new MenuItem("Save");
	m_readopts = new MenuItem("Read");
	m_options.add(m_seeopts);
	m_options.add(m_saveopts); m_options.add(m_readopts);
	m_help = new Menu("Help");
	m_about = new MenuItem("About");
	m_help.add(m_about);
	m_menubar.add(m_file); m_menubar.add(m_options); m_menubar.add(m_help);
	m_menubar.setHelpMenu(m_help);
	setMenuBar(m_menubar);
	// Source, Output panels
	io = new Panel(); io2 = new Panel(); type = new Panel();
	params = new Panel();
	// The ten zero-gap FlowLayout panels each pair a label with its checkbox or field, so that
	// each pair takes one GridBag cell or span.
	Container p_controls = new Panel();
	Container p_linewrap = new Panel();
	Container p_allow_selection = new Panel();
	Container p_prefix = new Panel();
	Container p_mathmlcomments = new Panel();
	Container p_scale = new Panel();
	Container p_htmlerrors = new Panel();
	Container p_expand = new Panel();
	Container p_install = new Panel();
	Container p_namespace = new Panel();
	io.setLayout(new FlowLayout(FlowLayout.CENTER,3,3));
	io2.setLayout(new FlowLayout(FlowLayout.CENTER,3,3));
	type.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
	params.setLayout(new GridBagLayout());
	p_controls.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
	p_linewrap.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
	p_allow_selection.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
	p_prefix.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
	p_mathmlcomments.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
	p_scale.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
	p_htmlerrors.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
	p_expand.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
	p_install.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
	p_namespace.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
	c_ok = new Button("Go!");
	b_src = new Button("..."); b_outfile = new Button("...");
	b_errfile = new Button("...");
	b_macro = new Button("..."); b_code = new Button("...");
	b_docbase = new Button("..."); b_codebase = new Button("...");
	b_lmacro = new Button("...");
	b_cabbase = new Button("...");b_archive = new Button("...");
	b_installdir = new Button("..."); b_hide = new Button("Hide");
	b_usersimgdir = new Button("...");
	// Various file open dialogs:
	fd_src=openDialog("Use Source file...");
        // The output and error dialogs open in SAVE mode; all the others use LOAD through the
        // one-argument openDialog.
        fd_outfile=openDialog("Save Output in...",FileDialog.SAVE);
        fd_errfile=openDialog("Save Errors in...",FileDialog.SAVE);
	fd_macro=openDialog("Use Macros file...");
        fd_code=openDialog("Use Starting class file...");
	fd_codebase=openDialog("Use Code base directory...");
	fd_lmacro=openDialog("Use Local macros file...");
	fd_cabbase=openDialog("Use Cabbase file...");
	fd_archive=openDialog("Use Archive file...");
	fd_docbase=openDialog("File to normalize relative paths...");
        fd_installdir=openDialog("Location of DormeVelInstall.js:");
	fd_usersimgdir=openDialog("Set Image Directory...");
	//Options panel  components
	c_expand= new Checkbox(); c_expand.setBackground(color);
	c_mathmlcomments = new Checkbox();
	c_mathmlcomments.setBackground(color);
	c_allow_selection=new Checkbox();
	c_allow_selection.setBackground(color);
	c_linewrap=new Checkbox();
	c_linewrap.setBackground(color);
	c_controls=new Checkbox();
	c_controls.setBackground(color);
	c_iehead=new Checkbox();
	c_iehead.setBackground(color);
	c_namespace=new Checkbox();
	c_namespace.setBackground(color);
	c_htmlerrors=new Checkbox();
	c_htmlerrors.setBackground(color);
	c_install=new Checkbox();
	c_install.setBackground(color);
	// Choice labels double as saved values: saveDefaults writes the displayed item and
	// readDefaults selects it again by the same text, so renaming an item would stop saved
	// settings from matching.
	c_par= new Choice();
	c_par.addItem("WebTeX"); c_par.addItem("MathML"); 
	c_delims= new Choice();
	c_delims.addItem("WebTeX"); c_delims.addItem("MathML"); 
	// update_outtype and getParameters branch on these exact item strings.
	c_outtype= new Choice();
	c_outtype.addItem("Applets");
	c_outtype.addItem("MathML Applets"); 
	c_outtype.addItem("Strict MathML"); 
	c_outtype.addItem("Images Only");
	c_quality=new Choice();
	c_quality.addItem("Excellent"); c_quality.addItem("Very good");
	c_quality.addItem("Good"); c_quality.addItem("Not so good");
	// This initial selection is replaced by readDefaults, whose fallback is "Very good".
	c_quality.select("Excellent");
	c_colorspace= new Choice();
	c_colorspace.addItem("Colors"); c_colorspace.addItem("Grayscale");
	c_imgtype= new Choice();
	// update_outtype removes "None" for "Images Only", which leaves two items; resetImgType takes
	// a count of two as its signal to restore all three.
	c_imgtype.addItem("None"); c_imgtype.addItem("PNG");
	c_imgtype.addItem("Jpeg");
	c_src= new TextField(30);
	c_outfile= new TextField(30);
	c_prefix= new TextField(4);
	c_eq= new TextArea(3,50);
	c_errfile=new TextField(13);
	c_macro= new TextField(13);
	// These initial texts equal the fallbacks used by getInteger and getDouble in getParameters
	// (18, 1.0, 1.0, 0.0), and readDefaults sets them again from .wizardrc or from the same
	// values.
	c_point= new TextField("18",3);
	c_xscale= new TextField("1.0",3);
	c_yscale= new TextField("1.0",3);
	c_leading= new TextField("0.0",3);
	c_bg=new TextField(7);
	c_docbase=new TextField(13);
	c_codebase=new TextField(13);
	c_code=new TextField(13);
	c_lmacro=new TextField(13);
	c_cabbase=new TextField(13);
	c_archive=new TextField(13);
	c_installdir=new TextField(13);
	c_usersimgdir=new TextField(13);
	c_imgname=new TextField(13);
	// Labels:
	l_leading=new Label("Interline spacing (leading): ");
	l_point= new Label("Default Point Size: ");
	l_bg=new Label("Background Color: ");
	l_controls=new Label("Enable control panel: ");
	l_linewrap= new Label("Linewrap: ");
	l_allow_selection=new Label("Enable cut & paste: ");
	l_codebase=new Label("Codebase URL: ");
	l_docbase=new Label("URLs relative to file: ");
	l_archive=new Label("URL to dormevel.jar: ");
	l_cabbase=new Label("URL to dormevel.cab: ");
	l_installdir=new Label("URL to installer script: ");
	l_install=new Label("Prompt reader to install MathViewer: ");
	l_par=new Label("Input Language: ");
	l_delims=new Label("Equation Delimiters: ");
	l_errfile=new Label("Errors to file: ");
	l_htmlerrors=new Label("Errors in HTML: ");
	l_namespace=new Label("Include namespace declarations:");
	l_prefix=new Label("Prefix:");
	l_iehead=new Label("Use IE5 behaviors:");
	l_mathmlcomments=new Label("Include MathML in Comments: ");
	l_quality=new Label("Quality: ");
	l_expand=new Label("Expand macros: ");
	l_macro=new Label("URL to Macro file: ");
	l_lmacro=new Label("Local Macro file: ");
	l_xscale=new Label("X scale: ");
	l_yscale=new Label("    Y scale: ");
	l_colorspace=new Label("Jpeg Options: ");
	l_usersimgdir=new Label("Image dir: ");
	l_imgname=new Label("Image base name: ");
	l_genopts=new Label("General Options");
	l_transopts=new Label("Translation Options");
	l_appopts=new Label("Applet Options");
	l_imgopts=new Label("Image Options");
	l_images=new Label("Images: ");
	// Set left sub-panels
	io.add(new Label("Source file:"));
	io.add(c_src); io.add(b_src);
	io2.add(new Label("Output file:"));
	io2.add(c_outfile); io2.add(b_outfile);
	type.add(new Label("Type of Output: "));
	type.add(c_outtype); type.add(l_images); type.add(c_imgtype);
	//Layout left side:
	constrain(this,io,0,0);
	constrain(this,io2,0,1);
	constrain(this,new Label("or enter equation (including delimiters): "),0,2);
	constrain(this,c_eq,0,3,true);
	constrain(this,type,0,4);
	constrain(this,c_ok,0,5,true); 
	// This pack sizes the main window before the options panel is built; the second pack runs
	// after OptsFrame is created.
	pack();
	// Set up parameter frame:
	titleBar(params,l_genopts,0);
	constrain(params, l_point, 0, 1);
	constrain(params, c_point, 1, 1);
	constrain(params, l_bg, 3,1);
	constrain(params, c_bg, 4,1);
	constrain(params, l_leading, 0,2);
	constrain(params, c_leading, 1,2);
	p_scale.add(l_xscale); p_scale.add(c_xscale);
	p_scale.add(l_yscale); p_scale.add(c_yscale);
	// The X/Y scale pair spans columns 3-5, so both fields fit beside the leading row.
	constrain(params, p_scale, 3,2,3);
	titleBar(params,l_appopts,3);
	p_controls.add(l_controls) ; p_controls.add(c_controls);
	p_linewrap.add(l_linewrap); p_linewrap.add(c_linewrap);
	p_allow_selection.add(l_allow_selection);p_allow_selection.add(c_allow_selection);
	constrain(params,p_controls,0,4,2);
	constrain(params,p_linewrap,3,4,1);
	constrain(params,p_allow_selection,4,4,2);
	constrain(params,l_docbase,0,5);
	constrain(params,c_docbase,1,5);
	constrain(params,b_docbase,2,5);
	constrain(params,l_codebase,3,5);
	constrain(params,c_codebase,4,5);
	constrain(params,b_codebase,5,5);
	constrain(params,l_archive,0,6);
	constrain(params,c_archive,1,6);
	constrain(params,b_archive,2,6);
	constrain(params,l_cabbase,3,6);
	constrain(params,c_cabbase,4,6);
	constrain(params,b_cabbase,5,6);
	p_install.add(l_install); p_install.add(c_install);
	constrain(params,p_install,0,7,3);
	constrain(params,l_installdir,3,7);
	constrain(params,c_installdir,4,7);
	constrain(params,b_installdir,5,7);
	titleBar(params,l_transopts,8);
	constrain(params, l_par, 0, 9);
	constrain(params, c_par, 1,9);
	constrain(params, l_delims, 3, 9);
	constrain(params, c_delims, 4, 9);
	constrain(params, l_errfile, 0, 10,1);
	constrain(params, c_errfile, 1, 10);
	constrain(params, b_errfile, 2, 10);
	p_htmlerrors.add(l_htmlerrors); p_htmlerrors.add(c_htmlerrors);
	constrain(params, p_htmlerrors, 3, 10,2);
	p_namespace.add(l_namespace); p_namespace.add(c_namespace);
	constrain(params, p_namespace, 0, 11,2);
	p_prefix.add(l_prefix); p_prefix.add(c_prefix);
        constrain(params, p_prefix, 3, 11,1);
	constrain(params, l_iehead, 4,11);
        constrain(params, c_iehead, 5, 11);
	p_mathmlcomments.add(l_mathmlcomments); p_mathmlcomments.add(c_mathmlcomments);
	constrain(params, p_mathmlcomments, 0, 12,2);
	p_expand.add(l_expand); p_expand.add(c_expand);
	constrain(params, p_expand, 3, 12,2);
	constrain(params, l_macro, 0, 13);
	constrain(params, c_macro, 1, 13);
	constrain(params, b_macro, 2, 13);
	constrain(params, l_lmacro, 3, 13);
	constrain(params, c_lmacro, 4, 13);
	constrain(params, b_lmacro, 5, 13);
	titleBar(params,l_imgopts,14);
	constrain(params, l_colorspace, 0, 15);
	constrain(params, c_colorspace, 1, 15);
	constrain(params, l_quality, 3, 15);
	constrain(params, c_quality, 4, 15);
	constrain(params, l_usersimgdir, 0, 16);
	constrain(params, c_usersimgdir, 1, 16);
	constrain(params, b_usersimgdir,2,16);
	constrain(params, l_imgname, 3, 16);
	constrain(params, c_imgname, 4, 16);
	// The Hide row is built by hand like titleBar, but with a 15-pixel top inset, in row 17 below
	// the last options row.
	Panel last = new Panel();
	last.setLayout(new FlowLayout(FlowLayout.CENTER,1,2));
	last.setBackground(color.darker());
	last.add(b_hide);
	GridBagConstraints glast = new GridBagConstraints();
	glast.gridx=0; glast.gridy=17;
	glast.gridwidth=6; glast.gridheight=1;
	glast.fill=GridBagConstraints.HORIZONTAL;
	glast.anchor=GridBagConstraints.CENTER;
	glast.weightx=1; glast.weighty=1;
	glast.insets=new Insets(15,2,2,2);
  ((GridBagLayout)params.getLayout()).setConstraints(last,glast);
  params.add(last);
  // The options panel goes to OptsFrame with the shared colour and the smaller font; showsparams
  // starts false, which matches the initial "Show..." label of the menu item.
  oframe=new OptsFrame(this,params,color,optsFont);
  pack();show();
	// Saved settings must be loaded before update_all, because the enable logic reads the loaded
	// states. For example, a saved outtype of "Images Only" with imgtype "None" makes
	// update_outtype drop "None" and select PNG.
	readDefaults();
	update_all();
    }


    /**
     * Uses the old AWT dispatch: the target of an ACTION_EVENT is compared with each control, and
     * the method returns true whether or not a branch matched, so such events never reach
     * super.handleEvent; events with other ids fall through to it.
     */
    public boolean handleEvent(Event evt) {
	switch(evt.id) {
	case Event.WINDOW_DESTROY: 
	    // Closing the window ends the whole JVM, as the Quit item does.
	    System.exit(0); return true;
	case Event.ACTION_EVENT:
	    if (evt.target == m_quit) { System.exit(0); }
	    else if (evt.target == c_ok) {
		// GS.start runs on the event thread, so the wait cursor and the "***" label stay until it
		// returns, and then both are restored.
		setCursor(Cursor.WAIT_CURSOR);
		c_ok.setLabel("***"); GS.start();
		setCursor(Cursor.DEFAULT_CURSOR); c_ok.setLabel("Go!");
	    }
	    else if(evt.target == m_seeopts) {
		// Show and Hide share one menu item: the flag decides which way it toggles, and the label
		// is swapped so the next click does the opposite.
		if(showsparams) { showsparams=false; 
		oframe.hide(); m_seeopts.setLabel("Show..."); }
		else {  showsparams=true;
		oframe.show(); m_seeopts.setLabel("Hide..."); }
	    }
		else if (evt.target == m_saveopts) { saveDefaults(); }
		else if (evt.target == m_readopts) { resetImgType("None"); readDefaults(); update_all(); }
	    else if (evt.target == b_src || evt.target == m_input)
		{fbrowse(fd_src,c_src); }
	    else if (evt.target == b_outfile || evt.target == m_output)
		{fbrowse(fd_outfile,c_outfile); }
	    else if (evt.target == m_about) { adialog=new AboutGS(this,color,font); }
	    else if (evt.target == c_outtype) { update_outtype(); }
	    else if (evt.target == c_imgtype) { update_imgtype(); }
	    return true;
	default:
	    break;
	}
	return super.handleEvent(evt);
    }

    /**
     * update_mathml runs after update_outtype because it reads the enabled and checked states that
     * setEnableMathML leaves on the IE head, MathML comments and namespace controls.
     */
    void update_all() {
	update_imgtype();
	update_outtype();
	update_mathml();
	update_parser();
	update_expand();
	update_install();
    }

    /**
     * The two applet types take the same path. The image list is restored and applet options are
     * enabled. Namespace is checked but locked, while prefix and IE head are off. MathML comments
     * are cleared but selectable. Image options are on only when an image type other than None is
     * chosen.
     */
    void update_outtype() {
	String o = c_outtype.getSelectedItem();
	String s = c_imgtype.getSelectedItem();
	// s is read before resetImgType rebuilds the list, so the selection the user had survives the
	// rebuild.
	if (o.equals("Applets")) {
	    resetImgType(s);
	    setEnableAppletOption(true);
	    setEnableMathML(true
			    ,false,false,false,false, 
			    true);
		if (s.equals("None")) { setEnableImageOption(false); }
	    else { setEnableImageOption(true); }
	} else if (o.equals("MathML Applets")) {
	    resetImgType(s);
	    setEnableAppletOption(true);
	    setEnableMathML(true
			    ,false,false,false,false, 
			    true);
	    if (s.equals("None")) { setEnableImageOption(false); }
	    else { setEnableImageOption(true); }
	} else if (o.equals("Strict MathML")) {
	    resetImgType(s);
	    // Strict MathML forces the image type to None and locks the list. Namespace is checked and
	    // locked, prefix is enabled, IE head is enabled and checked, and MathML comments are
	    // cleared and locked.
	    c_imgtype.select("None");
	    c_imgtype.setEnabled(false);
	    l_images.setEnabled(false);
	    setEnableMathML(true,false,true,
			    true,false,false);
	    setEnableImageOption(false);
	} else if (o.equals("Images Only")) {
	    // Images Only needs a real image type: if None was selected, the list is cut to PNG and
	    // Jpeg, PNG is chosen, and update_imgtype is re-run so the PNG rules apply.
	    if (s.equals("None")) {
		c_imgtype.setEnabled(true);
		l_images.setEnabled(true);
		c_imgtype.removeAll();
		c_imgtype.addItem("PNG");
		c_imgtype.addItem("Jpeg");
		c_imgtype.select("PNG");
		update_imgtype();
	    }
	    // For Images Only, namespace is checked and editable and prefix is enabled; IE head is
	    // unchecked and locked, while MathML comments are checked and editable.
	    setEnableMathML(true, true,true,false,
			    true,true);
	    setEnableAppletOption(false);
	}
    }

    /**
     * None disables every image option. PNG enables them and then turns off the colorspace and
     * quality rows, leaving the image directory and base name. Jpeg keeps all of them on.
     */
    void update_imgtype() {
	String s = c_imgtype.getSelectedItem();
	if (s.equals("None")) { setEnableImageOption(false); }
	else {
	    setEnableImageOption(true);
	    if (s.equals("PNG")) {
		c_colorspace.setEnabled(false);
		l_colorspace.setEnabled(false);
		c_quality.setEnabled(false);
		l_quality.setEnabled(false);
	    }
	}
    }

    /**
     * MathML input disables macro expansion and both macro-file rows. WebTeX re-enables expansion
     * and local macros and leaves the macro URL row to update_expand, which depends on the expand
     * checkbox.
     */
    void update_parser() {
	String par = c_par.getSelectedItem();
	if (par.equals("MathML")) {
	    l_expand.setEnabled(false); c_expand.setEnabled(false);
	    l_macro.setEnabled(false); c_macro.setEnabled(false);
	    b_macro.setEnabled(false); 
	    l_lmacro.setEnabled(false); c_lmacro.setEnabled(false);
	    b_lmacro.setEnabled(false);
	} else { l_expand.setEnabled(true); c_expand.setEnabled(true);
	update_expand(); //Make sure the macro fields are right
	l_lmacro.setEnabled(true); c_lmacro.setEnabled(true);
	b_lmacro.setEnabled(true); }
    }

    /**
     * When macros are expanded, the macro URL row is disabled; when expansion is unchecked, it is
     * enabled.
     */
    void update_expand() {
	if(c_expand.getState()) {
	    l_macro.setEnabled(false); c_macro.setEnabled(false);
	    b_macro.setEnabled(false);
	} else { l_macro.setEnabled(true); c_macro.setEnabled(true);
	b_macro.setEnabled(true); }
    }

    /**
     * The installer-script row is usable only while the install prompt is checked.
     */
    void update_install() {
	if (c_install.getState()) {
	    l_installdir.setEnabled(true);
	    c_installdir.setEnabled(true);
	    b_installdir.setEnabled(true);
	} else {
	    l_installdir.setEnabled(false);
	    c_installdir.setEnabled(false);
	    b_installdir.setEnabled(false);
	}
    }

    /**
     * Runs three stages, each only when its checkbox is enabled. If comments are off, namespace
     * and prefix are disabled. If IE head is checked, namespace is forced on and locked; otherwise
     * it is unlocked. If namespace ends up enabled, prefix follows its checked state. For example,
     * with comments off and IE head enabled but unchecked, stage one disables namespace, stage two
     * re-enables it, and stage three then enables prefix if namespace is checked.
     */
    void update_mathml() {
	if(c_mathmlcomments.isEnabled()) {
	    if(c_mathmlcomments.getState()) {
		c_namespace.setEnabled(true); l_namespace.setEnabled(true);
	    } else {
		c_namespace.setEnabled(false); l_namespace.setEnabled(false);
		c_prefix.setEnabled(false); l_prefix.setEnabled(false);
	    }
	}
	if(c_iehead.isEnabled()) {
	    if(c_iehead.getState()) {
		c_namespace.setState(true); c_namespace.setEnabled(false);
		l_namespace.setEnabled(false);
	    } else { c_namespace.setEnabled(true); l_namespace.setEnabled(true); }
	}
	if(c_namespace.isEnabled()) {
	    if(c_namespace.getState()) {
		c_prefix.setEnabled(true); l_prefix.setEnabled(true);
	    } else { c_prefix.setEnabled(false); l_prefix.setEnabled(false); }
	}
    }

    /**
     * nstate checks namespace and nenable unlocks it; penable unlocks prefix; ienable both unlocks
     * and checks IE head; mmstate checks MathML comments and mmenable unlocks them.
     */
    void setEnableMathML(boolean nstate, boolean nenable,
			 boolean penable,
			 boolean ienable, boolean mmstate,
			 boolean mmenable) {
	c_namespace.setState(nstate); l_namespace.setEnabled(nenable);
	c_namespace.setEnabled(nenable);
	l_prefix.setEnabled(penable); c_prefix.setEnabled(penable); 
	l_iehead.setEnabled(ienable); c_iehead.setEnabled(ienable);
	// IE head ends up checked exactly when it is enabled.
	c_iehead.setState(ienable);
	c_mathmlcomments.setState(mmstate); l_mathmlcomments.setEnabled(mmenable);
	c_mathmlcomments.setEnabled(mmenable);
    }

    /**
     * Switches the whole Image Options section as one group; update_imgtype may then turn parts of
     * it off again for PNG.
     */
    void setEnableImageOption(boolean state) {
	l_imgopts.setEnabled(state);
	l_quality.setEnabled(state);
	l_usersimgdir.setEnabled(state);
	l_imgname.setEnabled(state);
	l_colorspace.setEnabled(state);
	c_quality.setEnabled(state);
	c_usersimgdir.setEnabled(state);
	c_imgname.setEnabled(state);
	c_colorspace.setEnabled(state);
	b_usersimgdir.setEnabled(state);
    }

    /**
     * Switches the labels, fields, checkboxes and listed browse buttons of the Applet Options
     * section together, including the install row.
     */
    void setEnableAppletOption(boolean state) {
	l_appopts.setEnabled(state);
	l_controls.setEnabled(state);
	l_linewrap.setEnabled(state);
	l_allow_selection.setEnabled(state);
	l_codebase.setEnabled(state);
        l_docbase.setEnabled(state);
	l_archive.setEnabled(state);
	l_cabbase.setEnabled(state);
	l_installdir.setEnabled(state);
	l_install.setEnabled(state);
	c_controls.setEnabled(state);
	c_linewrap.setEnabled(state);
	c_allow_selection.setEnabled(state);
	c_codebase.setEnabled(state);
        c_docbase.setEnabled(state);
	c_archive.setEnabled(state);
	c_cabbase.setEnabled(state);
	c_installdir.setEnabled(state);
	c_install.setEnabled(state);
	b_codebase.setEnabled(state);
        b_archive.setEnabled(state);
	b_cabbase.setEnabled(state);
	b_installdir.setEnabled(state);
    }

    /**
     * A count of two means "Images Only" removed None. The list is rebuilt as None, PNG, Jpeg and
     * the previous pick s is reselected; for example, "PNG" stays selected. With three items, the
     * list is left as it is.
     */
    void resetImgType(String s) {
	c_imgtype.setEnabled(true);
	l_images.setEnabled(true);
	if (c_imgtype.getItemCount() == 2) {
	    c_imgtype.removeAll();
	    c_imgtype.addItem("None");
	    c_imgtype.addItem("PNG");
	    c_imgtype.addItem("Jpeg");
	    c_imgtype.select(s);
	}
    }
    
    /** Retrieve parameter values from the GUI */

    public void getParameters() throws ParameterException {
	// The fields are set in order, so a ParameterException from a bad URL or number stops the
	// method there and leaves the earlier Wizard fields already updated.
	Wizard.src = getURL("Source file",c_src.getText(), null);
	Wizard.outfile = getString(c_outfile.getText(),null);
	Wizard.errfile = getString(c_errfile.getText(),null);
	// Choice labels are lower-cased, so "WebTeX" becomes "webtex"; these items are non-empty, so
	// the null default is not used.
	Wizard.par = getString(c_par.getSelectedItem().toLowerCase(), 
			       null);
	Wizard.delims = getString(c_delims.getSelectedItem().toLowerCase(), 
			       null);
	Wizard.macro = getString(c_macro.getText(),null);
	Wizard.expand = c_expand.getState();
	Wizard.mathmlcomments = c_mathmlcomments.getState();
	Wizard.point = getInteger("Size",c_point.getText(),18);
	Wizard.xscale = getDouble("X scale",c_xscale.getText(),1.0);
	Wizard.leading = getDouble("Leading",c_leading.getText(),0.0);
	Wizard.yscale = getDouble("Y scale",c_yscale.getText(),1.0);
	Wizard.bg = getString(c_bg.getText(),null);
	// An empty code field falls back to the class name dormevel.Main.
	Wizard.code = getString(c_code.getText(),"dormevel.Main");
	Wizard.codebase = getString(c_codebase.getText(),null);
	Wizard.archive = getString(c_archive.getText(),null);
	Wizard.cabbase = getString(c_cabbase.getText(),null);
	Wizard.lmacro = getURL("Local macros",c_lmacro.getText(), null);
	Wizard.eq = getString(c_eq.getText(),null);
	// The displayed output type is lower-cased, so "Images Only" becomes "images only".
	String s = getString(c_outtype.getSelectedItem().toLowerCase(),
			     null);

	if ("Strict MathML".equals(s)) { Wizard.outtype = "MathML Only"; }
	else { Wizard.outtype = s; }
	Wizard.imgtype = getString(c_imgtype.getSelectedItem().toLowerCase(),
			     null);
	Wizard.quality = getString(c_quality.getSelectedItem().toLowerCase(), 
			       null);
	Wizard.colorspace = getString(c_colorspace.getSelectedItem().toLowerCase(), 
			       null);
	Wizard.allow_selection = c_allow_selection.getState();
	Wizard.linewrap = c_linewrap.getState();
	Wizard.controls = c_controls.getState();
	Wizard.usersimgdir = getString(c_usersimgdir.getText(),
				       null);
	// A locked IE head checkbox counts as false whatever state it shows.
	Wizard.iehead = (c_iehead.isEnabled()?c_iehead.getState():false);
	  // Namespace is read while it is enabled, and also while IE head is enabled and checked,
	  // because update_mathml locks namespace in that case but forces it on.
	  Wizard.namespace = ((c_namespace.isEnabled()
			       || ((c_iehead.isEnabled()
				    && c_iehead.getState())))?
			      c_namespace.getState():false);
	Wizard.htmlerrors = c_htmlerrors.getState();
	// A colon is appended when the prefix has none: "m" becomes "m:", while "m:" and empty text
	// stay as they are; a disabled prefix gives "".
	if (c_prefix.isEnabled()) {
	    String pre = getString(c_prefix.getText(),"");
	    if (pre.length()>0 && pre.indexOf(":")==-1) { pre=pre+":"; }
	    Wizard.prefix = pre;
	} else { Wizard.prefix = ""; }
	Wizard.imgname = getString(c_imgname.getText(),null);
	Wizard.docbase=getString(c_docbase.getText(),null);
	// Install and installdir are reported only while their controls are enabled; otherwise they
	// are false and null.
	Wizard.install = (c_install.isEnabled()?c_install.getState():false);
	Wizard.installdir = (c_installdir.isEnabled()?
		      getString(c_installdir.getText(),
				null):null);
    }

    /** Retrieve an integer parameter. */

    public int getInteger(String name, String value, int dflt) 
    throws ParameterException {
	// Empty text yields dflt; text that Integer.parseInt rejects, such as "18.5" or " 18", becomes
	// a ParameterException carrying the field name and the text.
	int l;
	if (!value.equals("")) {
	    try { l = Integer.parseInt(value); }
	    catch (NumberFormatException e)
		{
		    throw new ParameterException(name,value);
		}
	} else { l = dflt; }
	return l;
    }

    /** Retrieve a string parameter. */

    public String getString(String value, String dflt) {
	// value must be non-null; only the empty string maps to dflt, so text that is just whitespace
	// is returned as it is.
	if (value.equals("")) { return dflt; } 
	else { return value; }
    }

    /** Retrieve a double parameter. */

    public double getDouble(String name, String value, double dflt) 
    throws ParameterException {
	// DigitCheck.check runs on the text before parsing; a NumberFormatException from either call
	// is reported as a ParameterException. For example, "1.5" gives 1.5 and empty text gives dflt.
	double l;
	if (!value.equals("")) {
	    try { DigitCheck.check(value); 
            l=Double.valueOf(value).doubleValue();}
	    catch (NumberFormatException e) {
		throw new ParameterException(name,value);
	    }
	} else { l = dflt; }
	return l;
    }

    /** Retrieve a URL parameter. */

    public URL getURL(String name, String value, URL dflt) 
    throws ParameterException {
	// Tries the text as a URL first, and if that fails treats it as a file path. On Windows with
	// slash "\", "C:\eq\a.html" passes the drive test and becomes "file:C:\eq\a.html". On Unix
	// with basepath "/home/u/", "eqs/a.html" becomes "file:/home/u/eqs/a.html" and "/tmp/a.html"
	// becomes "file:/tmp/a.html".
	URL u; boolean isdosdrive=false;
	if (!value.equals("")) {
	    try { u = new URL(value); }
	    catch (MalformedURLException e) {
		// Am I the Wintel version?
		String osname;
		try {
		    osname=System.getProperty("os.name").toLowerCase();
		    // Text shorter than three characters makes charAt throw
		    // StringIndexOutOfBoundsException, which the catch turns into false.
		    isdosdrive= (driveletters.indexOf(value.toUpperCase().charAt(0))
				 !=-1) && (value.charAt(1)==':')
			&& (slash.charAt(0)==value.charAt(2)) &&
			(osname.startsWith("windows") || osname.startsWith("os/2"));
		} catch (StringIndexOutOfBoundsException e3) {
		    isdosdrive=false; }
		/* The isdosdrive test looks for patterns like `f:\dir'
		 * in which the first character is a letter,
		 * the first character following is a colon, and
		 * the third character matches the first-character
		 * of the `slash' string. Then it checks the operating
		 * system type; if it's Windows or Windows NT or
		 * OS/2 then we have a match.
		 */
		// For Unix fake: test if the URL is absolute

		if(!isdosdrive && slash.charAt(0)!=value.charAt(0)){ 

		    // Text that is neither a drive path nor starts with the separator is resolved against
		    // basepath.
		    try  
	   // It looks like a relative pathname: prepend basepath, try again
		        { u=( new URL("file:"+basepath+value) ); }
		    catch(MalformedURLException e2) {

		    // Still no joy: error out
		    throw new ParameterException(name,value);

		    }
		}
		else {  // It looks like an absolute pathname: try again
		    // Drive paths and paths that start with the separator are used as they are after
		    // "file:".
		    try  { u=( new URL("file:"+value) ); }
		    catch(MalformedURLException e2) {
			// Still no joy: error out
			throw new ParameterException(name,value);
		}
		}
	    }
	}
	else { u = dflt; }
	return u;
    }

    /**
     * getParameters runs first so the Wizard fields mirror the controls; if it fails, the error
     * goes to an ErrorHandler and nothing is written.
     */
    public void saveDefaults() {
	// Try to set from GUI; catch exception if something's not right:
	try { getParameters(); } 
	catch (ParameterException e) { 
	    new ErrorHandler(this).println(e);
	    return;
	}
	PrintStream defps;
	// FileOutputStream truncates the file, so each save replaces the whole of .wizardrc.
	try { defps = new PrintStream(new FileOutputStream(homepath
							     + ".wizardrc"));
	} catch (IOException e) {
	    OutputHandler ps = new ErrorHandler(this);
	    ps.println("Cannot write defaults file "); 
	    ps.println(homepath + ".wizardrc");
	    return;
	}
	// The dialog directories are stored so readDefaults can reopen the source and output dialogs
	// where the user last browsed.
	defps.println("sourcedir="+fd_src.getDirectory());
	defps.println("outputdir="+fd_outfile.getDirectory());
	// Null fields are left out, so on the next read setDefaults falls back to its built-in value
	// for that key.
	if (Wizard.bg!=null) { defps.println("bg="+Wizard.bg); }
	if (Wizard.codebase!=null) { defps.println("codebase="+Wizard.codebase); }
	if (Wizard.code!=null) { defps.println("code="+Wizard.code); }
	if (Wizard.docbase!=null) { defps.println("docbase="+Wizard.docbase); }
	if (Wizard.archive!=null) { defps.println("archive="+Wizard.archive); }
	if (Wizard.cabbase!=null) { defps.println("cabbase="+Wizard.cabbase); }
	if (Wizard.installdir!=null) { defps.println("installdir="+Wizard.installdir); }
	if (Wizard.macro!=null) { defps.println("macro="+Wizard.macro); }
	if (Wizard.lmacro!=null) { defps.println("lmacro="+Wizard.lmacro); }
	if (Wizard.errfile!=null) { defps.println("errors="+Wizard.errfile); }
	if (Wizard.prefix!=null) { defps.println("prefix="+Wizard.prefix); }
	if (Wizard.usersimgdir!=null) { defps.println("usersimgdir="+Wizard.usersimgdir); }
	if (Wizard.imgname!=null) { defps.println("imgname="+Wizard.imgname); }
	// Numbers and booleans are always written; booleans appear as "true" or "false", which the
	// Checkbox version of setDefaults tests for.
	defps.println("size="+Wizard.point);
	defps.println("xscale="+Wizard.xscale);
	defps.println("yscale="+Wizard.yscale);
	defps.println("leading="+Wizard.leading);
	defps.println("htmlerrors="+Wizard.htmlerrors);
	defps.println("expand="+Wizard.expand);
	defps.println("mathmlcomments="+Wizard.mathmlcomments);
	defps.println("iehead="+Wizard.iehead);
	defps.println("namespace="+Wizard.namespace);
	defps.println("allow_selection="+Wizard.allow_selection);
	defps.println("linewrap="+Wizard.linewrap);
	defps.println("controls="+Wizard.controls);
	defps.println("install="+Wizard.install);
	// Choices are saved by their displayed label rather than lower-cased as in Wizard, so
	// readDefaults can select them again.
	defps.println("parser="+c_par.getSelectedItem());
	defps.println("delims="+c_delims.getSelectedItem());
	defps.println("outtype="+c_outtype.getSelectedItem());
	defps.println("imgtype="+c_imgtype.getSelectedItem());
	defps.println("quality="+c_quality.getSelectedItem());
	defps.println("colorspace="+c_colorspace.getSelectedItem());
	defps.close(); 
    }

    /**
     * Parses .wizardrc into opts, then applies opts, or a fallback for each control, to every
     * control. Any exception while opening or reading is ignored, so with no file every control
     * gets its fallback.
     */
    public void readDefaults() {
	DataInputStream dps;
	String line, tag, dflt;
	int eqpos;
	try { dps = new DataInputStream(new FileInputStream(homepath +
							    ".wizardrc"));
	    do {
		line = dps.readLine();
		if (line == null) break;
		// Splits at the first '=': "prefix=m:" gives tag "prefix" and value "m:". A line with
		// nothing after '=', such as "bg=", or with no '=' at all is skipped, which leaves the
		// fallback or an earlier value.
		eqpos = line.indexOf("=");
		if (eqpos>=0 && eqpos < line.length()-1) {
		    tag=line.substring(0,eqpos);
		    dflt=line.substring(eqpos+1);
		    opts.put(tag,dflt);
		}
	    } while (line != null);
	    dps.close();
	} catch (Exception e) { } // No defaults for you!
	// The fallbacks below are the first-run settings: Strict MathML output, no images, and MathML
	// input and delimiters.
	setDefaults(fd_src, "sourcedir");
	setDefaults(fd_outfile, "outputdir");
	setDefaults(c_outtype, "outtype", "Strict MathML");
	setDefaults(c_imgtype, "imgtype", "None");
	setDefaults(c_point,"size","18");
	setDefaults(c_bg,"bg","");
	setDefaults(c_controls,"controls","true");
	setDefaults(c_linewrap,"linewrap","false");
	setDefaults(c_allow_selection,"allow_selection","false");
	setDefaults(c_docbase,"docbase","");
	setDefaults(c_codebase,"codebase","");
	setDefaults(c_code,"code","dormevel.Main");
	setDefaults(c_archive,"archive","");
	setDefaults(c_cabbase,"cabbase","");
	setDefaults(c_installdir,"installdir","dormevelInstall.js");
	setDefaults(c_install,"install","false");
	setDefaults(c_par,"parser","MathML");
	setDefaults(c_delims,"delims","MathML");
	setDefaults(c_errfile,"errors","");
	setDefaults(c_htmlerrors,"htmlerrors","false");
	setDefaults(c_namespace,"namespace","true");
	setDefaults(c_prefix,"prefix","m:");
	setDefaults(c_iehead,"iehead","true"); 
	setDefaults(c_mathmlcomments,"mathmlcomments","false");
	setDefaults(c_expand,"expand","true");
	setDefaults(c_macro,"macro","");
	setDefaults(c_lmacro,"lmacro","");
	setDefaults(c_leading,"leading","0.0");
	setDefaults(c_xscale,"xscale","1.0");
	setDefaults(c_yscale,"yscale","1.0");
	setDefaults(c_colorspace,"colorspace","Colors");
	setDefaults(c_quality,"quality","Very good");
	setDefaults(c_usersimgdir,"usersimgdir","");
	setDefaults(c_imgname,"imgname","");
    }

    /**
     * A missing key falls back to d; a stored value, even an empty one, replaces the field text.
     */
    public void setDefaults(TextField f, String tag, String d) {
	String s = (String)opts.get(tag); 
	if (s==null) {s = d; }
	f.setText(s);
    }

    /**
     * The stored text must match an item label exactly, as saveDefaults writes it.
     */
    public void setDefaults(Choice f, String tag, String d) {
	String s = (String)opts.get(tag); 
	if (s==null) {s = d; }
	f.select(s);
    }
    /**
     * Any value other than exactly "false" checks the box, so "False" or "yes" both give true.
     */
    public void setDefaults(Checkbox f, String tag, String d) {
	String s = (String)opts.get(tag); 
	if (s==null) {s = d; }
	if (s.equals("false")) { f.setState(false); }
	else { f.setState(true); }
    }

    /**
     * With no stored directory, the dialog keeps the basepath set by openDialog.
     */
    public void setDefaults(FileDialog f, String tag) {
	String s = (String)opts.get(tag); 
	if (s!=null) {f.setDirectory(s); }
    }
    
    /**
     * Every overload ends here. fill is always NONE; the boolean only chooses the CENTER anchor.
     * Otherwise columns 1 and 4 anchor east so fields hug their labels in columns 0 and 3, and all
     * other columns anchor west. For example, x=4 gives EAST and x=3 gives WEST.
     */
    public void constrain(Container cp, Component c, int x, int y,
			  int w, int h, boolean center, Insets in) {
	GridBagConstraints cons = new GridBagConstraints();
	cons.gridx=x; cons.gridy=y;
	cons.gridwidth=w; cons.gridheight=h;
	cons.fill=GridBagConstraints.NONE;
	if (center) { cons.anchor=GridBagConstraints.CENTER; }
	else if (x==1 || x==4) 
	    cons.anchor=GridBagConstraints.EAST;
	else { cons.anchor=GridBagConstraints.WEST; }
	cons.weightx=1; cons.weighty=1;
	cons.insets=in;
	  ((GridBagLayout)cp.getLayout()).setConstraints(c,cons);
	  cp.add(c);
	      }

    /** Like the above with a standard insets */

    public void constrain(Container cp, Component c, int x, int y,
			  int w, boolean center) {
	// Takes width and centring; height is 1 and insets are 2 pixels on every side.
	constrain(cp,c,x,y,w,1,center,new Insets(2,2,2,2));
    }

    public void constrain(Container cp, Component c, int x, int y,
			  int w) {
	// Takes width only; height is 1, with no centring, so the anchor follows the column rule.
	constrain(cp,c,x,y,w,1,false,new Insets(2,2,2,2));
    }

    /** Like the above with centering and a standard insets */

    public void constrain(Container cp, Component c, int x, int y,
			  boolean center) {
	// A single cell, centred only when center is true.
	constrain(cp,c,x,y,1,1,center,new Insets(2,2,2,2));
    }
    /** Like the above without centering and with standard insets */
    public void constrain(Container cp, Component c, int x, int y)
    {
	// A single cell with the column-based anchor, used for most label and field placements.
	constrain(cp,c,x,y,1,1,false,new Insets(2,2,2,2));
    }

    /** Like the two-argument version but with a specified insets */

    public void constrain(Container cp, Component c, int x, int y, Insets in)
    {
	constrain(cp,c,x,y,1,1,false,in);
    }

    /**
     * Adds a full-width heading row spanning six columns, with the bold font, a darker background
     * and a 10-pixel top gap that separates the sections.
     */
    public void titleBar(Container con, Label l, int y) {
	Panel panel = new Panel();
	panel.setLayout(new FlowLayout(FlowLayout.LEFT,1,0));
	l.setFont(font); panel.add(l); panel.setBackground(color.darker());
	GridBagConstraints cons = new GridBagConstraints();
	cons.gridx=0; cons.gridy=y;
	cons.gridwidth=6; cons.gridheight=1;
	cons.fill=GridBagConstraints.HORIZONTAL;
	cons.anchor=GridBagConstraints.CENTER;
	cons.weightx=1; cons.weighty=1;
	cons.insets=new Insets(10,2,3,2);
	  ((GridBagLayout)con.getLayout()).setConstraints(panel,cons);
	  con.add(panel);
	      }

    /**
     * Each dialog starts with an empty file name in basepath; setDefaults may later move the
     * source and output dialogs to their saved directories.
     */
    public FileDialog openDialog(String prompt, int mode) {
	FileDialog open = new FileDialog(this,prompt,mode);
	open.setFile("");
	open.setDirectory(basepath);
	return open;
    }

    public FileDialog openDialog(String prompt) {
	return openDialog(prompt, FileDialog.LOAD);
    }


    /**
     * Shows the dialog and puts the chosen directory, without the file name, into t; if nothing is
     * chosen, the original text is put back. A name ending in ".*.*" has that suffix cut from the
     * dialog's file name instead.
     */
    public static void dbrowse(FileDialog fd, TextField t) {
	String text=t.getText();
	fd.show();
	if (fd.getDirectory()!=null && fd.getFile()!=null) {
	    String s=fd.getFile();
	    if(s.endsWith(".*.*"))
		{ fd.setFile(s.substring(0,s.length()-4)); 
		}
	    else t.setText(fd.getDirectory());
	}    
	else { t.setText(text); }
    }

    /**
     * Starts in the field's current text, or in homepath when it is empty, and stores directory
     * plus file, e.g. "/home/u/" with "a.html" gives "/home/u/a.html". A cancelled dialog returns
     * a null file, so the old text is restored.
     */
    public static void fbrowse(FileDialog fd, TextField t) {
	String text=t.getText();
	if(text==null || "".equals(text)) { fd.setDirectory(homepath); }
	else { fd.setDirectory(text); }
	fd.show();
	if (fd.getDirectory()!=null && fd.getFile()!=null) {
	    String s=fd.getFile();
	    // Strip a trailing ".*.*" wildcard suffix from the chosen name
	    if(s.endsWith(".*.*"))
		{ fd.setFile(s.substring(0,s.length()-4)); }
	    t.setText(fd.getDirectory()+fd.getFile());
	}    
	else { t.setText(text); }
    }
}
