/*
 * Drives the GUI equation wizard. main checks the license status and creates the GProcessor only
 * for status 2; any other status shows an ExpiredFrame instead. start gets the options through gp,
 * opens the equation from a URL or a typed string, reads an optional macro file and derives output
 * and image settings. It then hands everything to a Scanner that does the conversion. The static
 * fields are shared with other wizard classes, such as SizeApp, which reads xscale, yscale and
 * leading from them.
 */
package dormevel.wizard;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;

import dormevel.ExpiredFrame;
import dormevel.Key;
import dormevel.app.Handler;
import dormevel.util.ErrorHandler;
import dormevel.util.OutputHandler;

/**
 * Creates wizard frame
 */
public class Wizard extends Frame {

  /**
   * Set only when the license check succeeds; start dereferences it on its first call, so it needs
   * a created processor.
   */
  static GProcessor gp;

  // encode options

  static String outfile, eq, bg, codebase, code, outtype, docbase, archive, cabbase,
      installdir, imgtype, quality, colorspace, imgsdir, imgsfilebase, prefix;
  static String macro, par, delims, errfile, imgname, usersimgdir;
  static boolean doimages, install = true;
  static URL src, lmacro;

  // main options
  static int point;
  /**
   * Read by SizeApp for GUI runs to scale the reported and rendered equation size.
   */
  static double leading, xscale = 1.0, yscale = 1.0;
  static boolean expand, domathml;
  static boolean writetags = true, mathmlcomments, iehead = true,
      namespace = true, allow_selection, linewrap, controls = true, htmlerrors;

  private static int licenseStatus;
  private static Key  key = new Key();

  public static void main(String[] args) {
    Wizard wiz = new Wizard();
    licenseStatus = key.getLicenseStatus();
    switch(licenseStatus) {
    case 2:
      gp = new GProcessor(wiz);
      break;
    default:
      new ExpiredFrame();
      break;
    }
  }

  /**
   * Start method calls the wizard engine
   */
  public void start() {
    Handler hand = new Handler();
    hand.setParameters(this, null);

    String locmacro = "";

    Scanner scan = null;
    Reader input = null;
    InputStream strm = null;

    try {
      // Parameter errors are shown in a warning window and abort the run before any input is
      // opened.
      gp.getParameters();
    }
    catch (ParameterException e) {
      OutputHandler error = new ErrorHandler(gp, 5, 40); // issue warning
      error.println(e.toString());
      error.close();
      return;
    }

    OutputHandler error = new ErrorHandler(gp, 5, 45); // issue warning

    // A source URL or a typed equation is required, and the URL wins when both are present.
    if (src == null && eq == null) {
      error.println("No input file or equation has been entered.");
      error.close();
      return;
    }

    if (src != null) {
      try {
        input = new BufferedReader(new InputStreamReader(src.openStream()));
      }
      catch (Exception e) {
        error.println("Bad source file: ");
        error.println();
        error.println(src.getFile());
        error.close();
        return;
      }
    }
    else {
      input = new StringReader(eq);
    }

    //.. read in macros

    if (lmacro != null) {
      // The macro file is read in 1024-byte chunks appended to locmacro. An IOException during a
      // read is reported and the run goes on with what was read, while failure to open the stream
      // aborts the run.
      try {
        strm = lmacro.openStream();
        byte[] buff = new byte[1024];
        int len;

        // a failed read is reported and ends the reading
        while (true) {
          try {
            while ( (len = strm.read(buff)) != -1) {
              locmacro = locmacro +
                  new String(buff, 0, len);

            }
            break;
          }
          catch (IOException err) {
            error.println(err.getMessage());
            break;
          }
        }
        strm.close();

      }
      catch (Exception e) {
        error.println("Bad macro file: " + lmacro);
        error.close();
        return;
      }
    }

///// strip carriage return from locmacro if any...

    try {
      // Trailing newline and carriage-return characters are dropped one at a time. An empty or
      // all-newline macro string makes charAt throw, and the empty catch absorbs it.
      int len = locmacro.length() - 1;
      char last = locmacro.charAt(len);
      while (last == '\n' || last == '\r') {
        locmacro = locmacro.substring(0, len);
        len--;
        last = locmacro.charAt(len);
      }
    }
    catch (Exception e) {
    }
/////

    OutputHandler output = new OutputHandler(outfile, gp);
    if (!output.fileout) {
      output.show();
    }

    // Example: outtype "mathml applets" sets domathml and writetags, while "images only" forces
    // doimages and, if no image type was chosen, JPEG. Without an output file no images are
    // written.
    domathml = (outtype.indexOf("mathml") != -1);
    writetags = outtype.endsWith("applets");
    doimages = outtype.equals("images only") ||
        !imgtype.equals("none") &&
        !outtype.equals("mathml only") &&
        !outtype.equals("strict mathml");
    if (doimages && imgtype.equals("none"))
      imgtype = "jpeg";
    if (outfile == null)
      doimages = false;

    //remove document base from relative URLs

    if ( (docbase != null) && (docbase.length() > 0)) {
      // The docbase is cut after its last slash or backslash, so "docs/page.html" becomes "docs/".
      // Any codebase, archive, cabbase or installdir that starts with it loses it.
      int end = docbase.lastIndexOf('\\');
      int slash = docbase.lastIndexOf('/');
      end = (end > slash) ? end : slash;
      docbase = docbase.substring(0, end + 1);
      end = docbase.length();
      if ( (codebase != null) && codebase.startsWith(docbase))
        codebase = codebase.substring(end);
      if ( (archive != null) && archive.startsWith(docbase))
        archive = archive.substring(end);
      if ( (cabbase != null) && cabbase.startsWith(docbase))
        cabbase = cabbase.substring(end);
      if ( (installdir != null) && installdir.startsWith(docbase))
        installdir = installdir.substring(end);

    }

    if (doimages) {
      // The output file splits at its last separator: "out/page.html" gives directory "out/" and
      // base "page.html", which is later trimmed to "page" for image names.
      int end = outfile.lastIndexOf('\\');
      int slash = outfile.lastIndexOf('/');

      end = (end > slash) ? end : slash;
      try {

        imgsfilebase = outfile.substring(end + 1);
        imgsdir = outfile.substring(0, end + 1);

      }
      catch (StringIndexOutOfBoundsException err) {
      }

      if (usersimgdir != null) {
        // check if usersimgdir is a full path
        if (usersimgdir.startsWith("/")) {
          if (!usersimgdir.startsWith(imgsdir)) {
            error = new ErrorHandler(gp, 3, 60);
            error.print((
                "The Image directory must be a subdirectory of the \n" +
                "directory containing the output file."));
            error.close();
            return;
          }
          usersimgdir = usersimgdir.substring(imgsdir.length());
        }
        File idir = new File(imgsdir + usersimgdir);

        if (idir.exists()) { //it exists
          if (!idir.isDirectory()) {
            error = new ErrorHandler(gp, 2, 50);
            error.print("The Image Dir. option must be a directory.");
            error.close();
            return;
          }
          imgsdir = imgsdir + usersimgdir;
        }
        else {
          // mkdir creates only the last level, so missing parent directories abort the run.
          if (idir.mkdir()) {
            imgsdir = imgsdir + usersimgdir;
          }
          else {
            error = new ErrorHandler(gp, 3, 68);
            error.print((
                "Could not create the directory specified by the Image Dir. option.\n" +
                "You may need to create one or more of the parent directories."));
            error.close();
            return;
          }
        }

        // Both forms gain a trailing slash so that later file names can be appended directly.
        if (!imgsdir.endsWith("/")) {
          imgsdir += '/';
          usersimgdir += '/';
        }

      }

      // strip the extension of the output file from the image file base name

      int f = imgsfilebase.lastIndexOf('.');

      if (f != -1)
      try {
        imgsfilebase = imgsfilebase.substring(0, f);
      }
      catch (StringIndexOutOfBoundsException err) {
      }

    }
    else {
      // Without images, the Scanner receives null image paths.
      imgsfilebase = null;
      imgsdir = null;
    }

    error.close();
    // Warnings so far went to the dialog window; errors during processing go to errfile through
    // this handler.
    ErrorHandler errors = new ErrorHandler(errfile, gp);

    scan = new Scanner(input, output, errors, hand, domathml, writetags,
                       locmacro, point, bg,
                       codebase, code, archive, cabbase, par, macro, delims,
                       expand, mathmlcomments, namespace, prefix,
                       iehead, install, installdir,
                       doimages, imgtype, imgname, imgsdir, imgsfilebase,
                       colorspace, quality,
                       allow_selection, linewrap, controls, htmlerrors,
                       usersimgdir);

    // After processing, the input is closed, and the error and output handlers are closed last.
    scan.process();

    try {
      input.close();
    }
    catch (IOException e) {
      errors.println(e.toString());
    }
    errors.close();
    output.close();
  }

}
