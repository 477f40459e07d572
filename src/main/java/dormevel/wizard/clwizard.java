/*
 * Command-line entry point that checks a license, gathers conversion options and hands them, with
 * an equation source, to a Scanner whose process() call does the work. main builds the shared
 * static CommandLineProcessor before calling start, and start may replace it with one built from
 * an options file. start then reads every option, can write them back to a file, opens the source
 * from a file argument or the -eq string and loads an optional macro file. It also works out where
 * images go before creating the Scanner, then closes the error and output handlers and exits.
 */
package dormevel.wizard;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;

import dormevel.Key;
import dormevel.app.Handler;
import dormevel.util.ErrorHandler;
import dormevel.util.OutputHandler;

/**
* Primary class to launch wizard from command line
* (see main)
*/
public class clwizard extends Frame {
  /**
   * Option source shared by main and start. It starts as the command-line arguments and is swapped
   * for the contents of a -readoptions file when one is given.
   */
  static CommandLineProcessor parameter = null;
  /**
   * Static so values parsed in start stay on the class. The scales default to 1.0 until start
   * reads -xscale and -yscale.
   */
  static double leading, xscale = 1.0, yscale = 1.0;
  /**
   * Queried once in main, either with no argument or with the -keyfile path.
   */
  private static Key licenseKey = new Key();
  private static int licenseStatus;

  // main
  // Constructs a wizard and, if the license is valid, runs its start
  // method with the array of string arguments from the command line.
  //
  public static void main(String args[]){
      clwizard wizard;
      wizard = new clwizard();
      URL codebase = null;
      // get the codebase
      try {
        // The codebase is a file URL for the current working directory, so relative names resolve
        // from where the program was launched. If the URL is malformed, codebase stays null.
        codebase = new URL("file:" + new File("").getAbsolutePath() + File.separator);
      } catch (MalformedURLException e) {
      }
      parameter = new CommandLineProcessor(codebase, args);
      String keyFile = null;
      try {
        // A bad or missing -keyfile is ignored, which leaves the default license lookup in use.
        keyFile = parameter.getString("keyfile", null);
      } catch (Exception e) {
      }
      if (keyFile == null) {
        licenseStatus = licenseKey.getLicenseStatus();
      } else {
        licenseStatus = licenseKey.getLicenseStatus(keyFile);
      }
      // Only status 2 starts the wizard. Any other status prints the message and exits with code
      // 0.
      switch (licenseStatus) {
        case 2:
          wizard.start(args);
          break;
        default:
          System.out.println("DormeVel License is invalid or has expired");
          System.exit(0);
          break;
      }
  }
 
  // init
  public void init(String args[]) {
  }
  
  // start
  public void start(String args[]) {
    // The handler receives this frame and the raw arguments before any option parsing.
    Handler appHandler = new Handler();
	appHandler.setParameters(this,args);
    URL source=null;
    String destination=null, eq=null;
    Reader sourceReader=null;
    String keyFile=null;
    int size=0;
    String bg=null, codebase=null, code=null, archive=null, cabBase=null,
           macro=null, macrostring="", parser=null, delims=null, errorFile=null;
    URL lmacro=null;
    boolean expand=false, mathmlComments=false;
    String outtype=null;
    ErrorHandler errorHandle;
    boolean htmlerrors=false;
    String imgDir = null, imgType = null, quality = null, colorspaceStr = null;
    boolean lineWrap=false, controls=true, allowSelection=false;
    boolean namespace=false;
    String prefix=null;
    boolean iehead=false;
    boolean useInstaller=false;

    String installer=null, imgname=null, outDir=null, outName=null;
    boolean writeImage=false;
  
    String saveoptions = null;
    // options read from a file
    //clwizard -readoptions filename -eq ... -o ...
    String readoptions = null; 
    // These four are read from the command line before any options file replaces the processor. If
    // one lookup throws, it and the values after it stay null.
    try {
        readoptions = parameter.getString("readoptions",null);
        // The source URL is looked up under an empty option name, unlike every named option.
        source = parameter.getURL("",null);
        eq = parameter.getString("eq",null);
        destination = parameter.getString("o",null);
    } catch (ParameterException pe1) {
    }

    // Each option file line is turned into an argument pair; for example "size=24" becomes "-size"
    // and "24". The new processor then supplies every option except the four already read.
    if (readoptions != null) {
      String[] newargs = new String[62];	// -saveoptions writes at most 31 lines; grown for more
      int i=0;
      try {
        DataInputStream stream = new DataInputStream( new FileInputStream(readoptions) );
        String line = stream.readLine();
        while (line != null) {
            int equalsIndex = line.indexOf("=");
            // A line without '=', or with '=' as its last character (such as "bg="), is skipped.
            if (equalsIndex < 0 || equalsIndex >= line.length() - 1) {
                line = stream.readLine();
                continue;
            }
            String aname = line.substring(0, equalsIndex);
            String value = line.substring(equalsIndex + 1);
            if (i == newargs.length) {	// a file with more lines, e.g. hand-added settings
                String[] more = new String[2*i];
                System.arraycopy(newargs, 0, more, 0, i);
                newargs = more;
            }
            newargs[i++] = "-"+aname;
            newargs[i++] = value;
            line= stream.readLine();
        }
        stream.close();
        URL optionsBase = null;
        try {
            optionsBase = new URL("file:" + new File("").getAbsolutePath() + File.separator);
        } catch (MalformedURLException e) {
        }
        // get an array containing stuff up to i
        String[] optionargs = new String[i];
        for (int j=0; j < i; j++) {
           optionargs[j] = newargs[j];
        }
	    parameter = new CommandLineProcessor(optionsBase, optionargs);
      } catch (IOException e) {
          System.out.println("Problems reading options from file: " + readoptions);
          System.out.println("Going on anyway...");
      }
    }
	// For string options, lookups use their default when the option is absent. parser, delims,
	// outtype, imgtype, imgname, quality and colorspace are lower-cased, so any letter case is
	// accepted.
	try {
      allowSelection = parameter.getBoolean("allow_selection",false);
      archive = parameter.getString("archive", null);
      bg = parameter.getString("bg",null);
      cabBase = parameter.getString("cabbase",null);
      code = parameter.getString("code","dormevel.Main");
      codebase = parameter.getString("codebase",null);
      colorspaceStr = parameter.getString("colorspace","colors").toLowerCase();
      controls = parameter.getBoolean("controls",true);
      delims = parameter.getString("delims","webtex").toLowerCase();
      errorFile = parameter.getString("errors",null);
      expand = parameter.getBoolean("expand",false);
      htmlerrors = parameter.getBoolean("htmlerrors",false);
      imgname = parameter.getString("imgname","").toLowerCase();
      imgType = parameter.getString("imgtype","none").toLowerCase();
      leading = parameter.getDouble("leading",0.0);
      lineWrap = parameter.getBoolean("linewrap",false);
      lmacro = parameter.getURL("lmacro",null);
      macro = parameter.getString("macro",null);
      mathmlComments = parameter.getBoolean("mathmlcomments",false);
      outtype =  parameter.getString("outtype","applets").toLowerCase();
      parser = parameter.getString("parser","webtex").toLowerCase();
      size = parameter.getInteger("size",18);
      quality = parameter.getString("quality","excellent").toLowerCase();
      saveoptions = parameter.getString("saveoptions",null);
      imgDir = parameter.getString("imgdir",null);
      xscale = parameter.getDouble("xscale",1.0);
      yscale = parameter.getDouble("yscale",1.0);
      namespace = parameter.getBoolean("namespace",false);
      prefix = parameter.getString("prefix",null);
      iehead=parameter.getBoolean("iehead",false);
      installer=parameter.getString("installer",null);
      keyFile = parameter.getString("keyfile", null);
  } catch (ParameterException pe) {
      System.out.println(pe);
      printUsage();
      System.exit(0);
  }

  // With -htmlerrors the handler is given a new StringBuffer instead of the -errors file name.
  if (htmlerrors)
      errorHandle = new ErrorHandler(new StringBuffer());
  else
      errorHandle = new ErrorHandler(errorFile);

  // The file is written as name=value lines, the same format the -readoptions branch parses. The
  // source, -eq, -o, -imgdir, -readoptions and -saveoptions values are not written. A write
  // failure is reported and processing continues.
  if (saveoptions != null) {
      try {
        PrintStream saveoptionsFile = new PrintStream(new FileOutputStream(saveoptions));
        saveoptionsFile.println("size="+size);
        if (bg != null) saveoptionsFile.println("bg="+bg);
        saveoptionsFile.println("parser="+parser);
        saveoptionsFile.println("delims="+delims);
        saveoptionsFile.println("expand="+expand);
        if (codebase != null) saveoptionsFile.println("codebase="+codebase);
        if (code != null) saveoptionsFile.println("code="+code);
        if (archive != null) saveoptionsFile.println("archive="+archive);
        if (cabBase != null) saveoptionsFile.println("cabbase="+cabBase);
        if (macro != null) saveoptionsFile.println("macro="+macro);
        if (lmacro != null) saveoptionsFile.println("lmacro="+lmacro);
        saveoptionsFile.println("xscale="+xscale);
        saveoptionsFile.println("yscale="+yscale);
        saveoptionsFile.println("leading="+leading);
        if (errorFile != null) saveoptionsFile.println("errors="+errorFile);
        saveoptionsFile.println("mathmlcomments="+mathmlComments);
        saveoptionsFile.println("outtype="+outtype);
        saveoptionsFile.println("imgtype="+imgType);
        saveoptionsFile.println("imgname="+imgname);
        saveoptionsFile.println("quality="+quality);
        saveoptionsFile.println("colorspace="+colorspaceStr);
        saveoptionsFile.println("allow_selection="+allowSelection);
        saveoptionsFile.println("linewrap="+lineWrap);
        saveoptionsFile.println("controls="+controls);
        saveoptionsFile.println("htmlerrors="+htmlerrors);
        if (keyFile != null) saveoptionsFile.println("keyfile="+keyFile);
        saveoptionsFile.println("namespace="+namespace);
        if (prefix != null) saveoptionsFile.println("prefix="+prefix);
        saveoptionsFile.println("iehead="+iehead);
        if (installer != null) saveoptionsFile.println("installer="+installer);
        if (keyFile != null) saveoptionsFile.println("keyfile="+keyFile);
        saveoptionsFile.close();
      } catch (IOException e) {
          errorHandle.println("Problems saving the options to file: " + saveoptions);
          errorHandle.println("Going on anyway...");
      }
  }

  // At least one input is required; when both a source file and -eq are given, the file is used.
  if ( (source == null) && (eq == null) ) {
   printUsage();
   System.exit(0);
  }

  if (source != null) {
    try {
       sourceReader = new BufferedReader(new InputStreamReader(source.openStream()));
    } catch (Exception e) {
       System.out.println("Bad source file: " + source);
       System.exit(0);
    }
  } else {
    sourceReader = new StringReader(eq);
  }

  // destination may be null here when no -o option was given.
  OutputHandler outputHandle = new OutputHandler(destination, null);

  // The macro file is read in 1024-byte chunks appended to macrostring. An IOException during
  // reading is printed and ends the reading, while a failure to open the stream ends the program.
  if (lmacro != null) {
      InputStream in;
      try {
        in = lmacro.openStream();
      
		byte[] b = new byte[1024];
		int c = -1;
		boolean done = false;
		// read until the end of the stream or a read error
		while (!done) {
			try { 
				while ( (c = in.read(b)) != -1 )
					macrostring += new String(b,0,c);
				done = true;
			} catch (IOException ie) {
				System.out.println(ie);
				break;
			}
		}
		in.close();
      } catch (Exception e) { 
       System.out.println("Bad macro file: " + lmacro);
       System.exit(0);
	  }
  }
  // Trailing '\n' and '\r' characters are stripped, so "abc\r\n" becomes "abc". An empty string,
  // or one made only of line breaks, makes charAt throw at index -1; the catch leaves whatever was
  // trimmed so far.
  try {
	int index = macrostring.length()-1;
	char eolChar = macrostring.charAt(index);
	while ((eolChar == '\n') || (eolChar == '\r')) {
	   macrostring = macrostring.substring(0, index);
	   index--;
	   eolChar = macrostring.charAt(index);
	}
  } catch (Exception e) {
  }
  // For example, "mathml_applets" sets both flags, "applets" only applets, "mathml_only" only
  // mathml, and "images_only" neither.
  boolean mathml = outtype.startsWith("mathml");
  boolean applets = outtype.endsWith("applets");
  // Images are written for images_only, or whenever an image type is chosen and the output is not
  // mathml_only. An images_only run with type "none" then defaults to jpeg.
  if (outtype.equals("images_only") || ((!imgType.equals("none")) && (!outtype.equals("mathml_only"))))
    writeImage = true;
  if (writeImage && imgType.equals("none")) 
    imgType = "jpeg";
  if (installer != null)
      useInstaller=true;
  // Without an output file there is no directory to place images in, so image writing is turned
  // off.
  if (destination == null) { 
      writeImage = false;
  }
  // The output path is split at its last '/' or '\'; for example "out/page.html" gives outDir
  // "out/" and outName "page.html". A bare "page.html" gives outDir "" and outName "page.html".
  if (writeImage) { 
      int backslashindex = destination.lastIndexOf('\\');
      int slashindex = destination.lastIndexOf('/');
      int charindex =  ((backslashindex > slashindex) ? backslashindex : slashindex);
      try {
        outName = destination.substring(charindex + 1);
        outDir = destination.substring(0, charindex + 1 );
      } catch (StringIndexOutOfBoundsException s) {
      }
      if (imgDir != null){
          // An absolute -imgdir must start with outDir and is made relative to it; for example
          // "/web/out/imgs" with outDir "/web/out/" becomes "imgs".
          if (imgDir.startsWith("/")) {
            imgDir = (imgDir.startsWith(outDir))
                        ? imgDir.substring(outDir.length())
                        : null;
            if (imgDir == null) {
                System.out.println("The -imgdir directory must be a subdirectory of the "+
                                   "directory containing the output file.");
                System.exit(0);                                
            }
          }            
          // now go off and create it if it doesn't already exist
          File newDir = new File(outDir + imgDir);
          if (newDir.exists()) {
            if (newDir.isDirectory()) 
                outDir += imgDir;
            else {
                System.out.println("The -imgdir argument must be a directory");
                System.exit(0);                                
            }
          } else {
              if (newDir.mkdir()) 
                outDir += imgDir;
              else {
                  System.out.println("Could not create the image directory " + imgDir + ".\n" + 
                  "You may need to create one or more of the parent directories.");
                  System.exit(0);
              }
          }
         // Continuing the example, outDir "/web/out/imgs" becomes "/web/out/imgs/" and imgDir
         // becomes "imgs/", so both can be joined with file names.
         if (!outDir.endsWith("/")) {
            outDir += '/';
            imgDir += '/';
         }
      }
      // The extension is removed, so "page.html" becomes "page", and outName serves as a base name
      // for images.
      int periodindex= outName.lastIndexOf('.');
      if (periodindex != -1){
         try {
           outName = outName.substring( 0, periodindex );
         } catch (StringIndexOutOfBoundsException s) {
         }
      }
   } else {
      // Both are nulled so the Scanner gets no image location when images are off.
      outName = null;
      outDir = null;
   }
   // Every parsed and derived setting is passed in one call, and process() consumes the source
   // reader. The handlers are closed only after it returns.
   new Scanner(sourceReader, outputHandle, errorHandle, appHandler, mathml, applets,
             macrostring, size, bg, codebase, code, archive, cabBase,
             parser, macro, delims, expand, mathmlComments,
             namespace, prefix, iehead, useInstaller,
             installer, writeImage, imgType, imgname, outDir, outName,
             colorspaceStr, quality, allowSelection, lineWrap, controls, htmlerrors, imgDir).process();
   errorHandle.close();
   outputHandle.close();
   System.exit(0);
  }

 /**
  * The option names and values are shown in mixed case, but start lower-cases the values of
  * parser, delims, outtype, imgtype, quality and colorspace, so any case works.
  */
 public void printUsage() {
  System.out.println("clwizard v2.5.1");
  System.out.println("Usage:  java clwizard [options] -eq 'equation' | sourcefile \n");
  System.out.println("Options include:   -allow_selection true | false");
  System.out.println("                   -archive name");
  System.out.println("                   -bg #rrggbb");
  System.out.println("                   -cabbase name");
  System.out.println("                   -code name");
  System.out.println("                   -codebase URL");
  System.out.println("                   -colorspace colors | grayscale");
  System.out.println("                   -controls true | false");
  System.out.println("                   -delims WebTeX | MathML");
  System.out.println("                   -errors filename");
  System.out.println("                   -expand true | false");
  System.out.println("                   -htmlerrors true | false");
  System.out.println("                   -iehead true | false");
  System.out.println("                   -imgdir dir");
  System.out.println("                   -imgname name");
  System.out.println("                   -imgtype none | jpeg | png");
  System.out.println("                   -installer URL");
  System.out.println("                   -keyfile filename");
  System.out.println("                   -leading number");
  System.out.println("                   -linewrap true | false");
  System.out.println("                   -lmacro filename   (for sizing)");
  System.out.println("                   -macro filename");
  System.out.println("                   -mathmlcomments true | false");
  System.out.println("                   -namespace true | false");
  System.out.println("                   -o outputfile");
  System.out.println("                   -outtype Applets | MathML_Applets |");
  System.out.println("                            MathML_Only | Images_Only");
  System.out.println("                   -parser WebTeX | MathML");
  System.out.println("                   -prefix path");
  System.out.println("                   -quality excellent | verygood | good | notsogood");
  System.out.println("                   -readoptions filename");
  System.out.println("                   -saveoptions filename");
  System.out.println("                   -size pointsize");
  System.out.println("                   -xscale number");
  System.out.println("                   -yscale number");
 } 
}
