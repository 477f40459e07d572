/*
 * Lays out one parsed equation to find the width and height for its applet tag, and can also
 * render it to a JPEG, GIF or PNG file. A caller sets the source, macro text and point size
 * through the setters, then calls sizeEq. sizeEq loads a parser class by name, parses into an
 * SEquation and lays it out. It then writes the tag attributes, images and equation parameter to
 * an OutputHandler. Scale factors and leading come from the command-line or GUI wizard statics at
 * construction, and the parser instance is kept so expandedSrc can later return the macro-expanded
 * webtex source.
 */
package dormevel.wizard;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.io.FileOutputStream;

import dormevel.app.Handler;
import dormevel.constants.AttributeConstants;
import dormevel.constants.ColorDictionary;
import dormevel.gif.GIFEncoder;
import dormevel.jpeg.Jpeg;
import dormevel.parser.Parser;
import dormevel.parser.webtex.webtex;
import dormevel.png.PNGEncoder;
import dormevel.util.ErrorHandler;
import dormevel.util.OutputHandler;

/**
 * The component is 10000x10000 in size and the parser is used to get the
 * sizes for the applet tags.
 */
public class SizeApp extends Applet implements AttributeConstants {

  /**
   * Equation source and macro text; both must be set before sizeEq parses them.
   */
  String in, macroInput;
  Handler handler;
  ErrorHandler err;
  boolean domathml = false, namespace = true;
  String prefix;
  boolean writetags = true;
  int point;
  /**
   * Copied from clwizard or Wizard statics in the constructor; they scale both the reported tag
   * size and the rendered image.
   */
  double leading, xscale = 1.0, yscale = 1.0;
  int height, width;
  SEquation eq;
  /**
   * Parser from the last sizeEq call; expandedSrc relies on it being a webtex instance.
   */
  Parser lp;

  public SizeApp(ErrorHandler err, Handler hand, boolean domml,
                 boolean writetags, boolean namesp, String prefix) {

    // Command-line runs take scales and leading from clwizard and GUI runs take them from Wizard,
    // so the same sizing code serves both.
    if (err.comline) {
      this.xscale = clwizard.xscale;
      this.yscale = clwizard.yscale;
      this.leading = clwizard.leading;
    }
    else {
      this.xscale = Wizard.xscale;
      this.yscale = Wizard.yscale;
      this.leading = Wizard.leading;
    }

    handler = hand;
    this.err = err;
    domathml = domml;
    namespace = namesp;
    this.prefix = prefix;
    this.writetags = writetags;

  }

  public void sizeEq(OutputHandler out, String parser, StringBuffer buf,
                     boolean showsource, boolean mathmlcomment,
                     boolean doimages, String imgtype, String imgname,
                     String imgsfix, String colorspace, String quality,
                     String bgclr) {

    eq = new SEquation(handler);
    // parse the input
    try {

      // The parser name gives both package and class, so "webtex" loads
      // dormevel.parser.webtex.webtex. A missing class aborts sizing, while parse errors are only
      // printed and layout still proceeds.
      Class lpc = Class.forName("dormevel.parser." + parser + "." + parser);
      lp = (Parser) lpc.newInstance();

      try {
        lp.parse(in, macroInput, eq.root, err);
      }
      catch (Exception parseError) {
        System.out.println(parseError);
        parseError.printStackTrace();
      }

    }
    catch (InstantiationException e) {
      System.out.println(e);
    }
    catch (IllegalAccessException e) {
      System.out.println(e);
    }
    catch (ClassNotFoundException e) {
      System.out.println(e);
      return;
    }


    eq.setPointSize(point);

    // initialize color and launch it
    if (bgclr == null) {
      // With no background given, this default string feeds both the attribute stack and the image
      // background.
      bgclr = "#C0C0C0";
    }

    eq.root.attribute_stack[ATTR_BACKGROUND].push(bgclr);

    try {
      eq.root.layout();
    }
    catch (Exception layoutError) {
      err.println("****** Wizard error -- check output *******");
      err.println(layoutError.toString());
      err.println("******************************************");
      return;
    }

    if (writetags) {

      // both dimensions get 2 extra pixels

      out.print("width=" + (int) (eq.root.getWidth() * xscale + 2.));

      // Height is twice the larger of ascent and descent, raised to at least leading times point.
      // Example: ascent 12, descent 5, leading 1.2 and point 12 give res 14, so
      // height=2+2*1.0*14=30 with yscale 1.0, and a root width of 100 gives width=102.
      int res = (eq.root.getAscent() > eq.root.getDescent()) ?
          eq.root.getAscent() : eq.root.getDescent();
      if (res < leading * point)
        res = (int) (leading * point);
      out.println(" height=" + (2 + (int) (2 * yscale * res)) +
                  " align=middle>");
    }

    if (doimages) {

      // Layout is redone with WizardIsRunning cleared, and the flag is restored before painting.
      eq.WizardIsRunning = false;
      try {
        eq.root.layout();
      }
      catch (Exception layoutError) {
        err.println("****** Wizard error -- check output *******");
        err.println(layoutError.toString());
        err.println("******************************************");
        return;
      }

      eq.WizardIsRunning = true;
      // equation image starting position
      eq.root.setLeft(2);

      // the component should be added to a frame even though its unused
      eq.getHandler().getComponent().addNotify();
      // notice that the size of the applet doesn't matter here
      eq.getHandler().getComponent().resize(10000, 10000);

      // override layout's alignment
      int bl = 5;
      // Centering uses a baseline shift bl of 5. With ascent 20 and descent 4, res is max(15,
      // 9)=15, the image is 2*15+2=32 pixels high, and offsety below is 16-20+5=1.
      int res = (eq.root.getAscent() - bl > eq.root.getDescent() + bl) ?
          eq.root.getAscent() - bl : eq.root.getDescent() + bl;

      // An unrecognised color resolves to null.
      Color c = resolveColor(bgclr);
      eq.getHandler().getComponent().setBackground(c);
      Image offim = eq.getHandler().getComponent().createImage((int) (eq.root.
          getWidth() * xscale) + 2, (
          int) (2 * yscale * res) + 2);
      Graphics g = offim.getGraphics();

      /*now draw the black equation */
      g.setColor(Color.black);
      try {

        eq.root.offsetx = 0; // don't remove
        // center the equation vertically
        eq.root.offsety = (int) (this.yscale * res + 1) - eq.root.getAscent() +
            bl;
        eq.root.paint(g, 0, 0);

      }
      catch (Exception e) {
        e.printStackTrace();
      };

      // Any imgtype other than jpeg or gif falls through to PNG; each file name is imgname
      // followed by imgsfix.
      if (imgtype.equals("jpeg")) {

        //  use the dormevel.jpeg encoder

        int jpegquality = 75;
        // Quality keywords map to 100, 50 or 30, and anything else keeps 75; colspc is 1 unless
        // colorspace is grayscale, which gives 0.
        int colspc = 1;
        if (quality.equals("excellent")) {
          jpegquality = 100;
        }
        else if (quality.equals("good")) {
          jpegquality = 50;
        }
        else if (quality.equals("notsogood") || quality.equals("not so good")) {
          jpegquality = 30;
        }

        if (colorspace.equals("grayscale")) {
          colspc = 0;
        }

        new Jpeg(offim, imgname + imgsfix, jpegquality, colspc);

      }
      else if (imgtype.equals("gif")) {
        try {
          GIFEncoder encoder = new GIFEncoder(offim);
          encoder.Write(new FileOutputStream(imgname + imgsfix));
        }
        catch (Exception e) {
          // Any GIF failure, including an encoding error, is reported as a failure to open the
          // file.
          System.out.println("error opening " + imgname + imgsfix);
        }
      }
      else {

        //  use the dormevel.png encoder
        PNGEncoder pngencoder = new PNGEncoder(offim);
        pngencoder.write(imgname + imgsfix); //PNG
      }

      g.dispose();

    } //end draw images

    if (writetags) {
      // The param value holds MathML when domathml is set. Otherwise it holds the expanded source
      // when showsource is on and the parser is webtex, or else the raw buffer. The closing quote
      // and bracket follow.
      out.print("<param name=eq value=" + '"');
    }
    if (domathml) {
      if (writetags) {
        out.println();
      }
      eq.root.print("", out, namespace, prefix);
    }
    else if (writetags) {
      if (showsource && parser.equals("webtex")) {
        out.print(expandedSrc());

      }
      else {
        out.print(buf.toString());
      }
    }

    if (writetags)
      out.println('"' + ">");

    // The MathML is printed again inside an HTML comment, whether or not tags are written.
    if (mathmlcomment) {
      out.println("<!--");
      eq.root.print("", out, namespace, prefix);
      out.println("-->");
    }

  }

  public void setInput(String str) {
    in = str;
  }

  public void setMacroInput(String str) {
    macroInput = str;
  }

  public void setPointSize(int p) {
    point = p;
  }

  /**
   * Only valid after sizeEq has parsed with the webtex parser; otherwise the cast fails.
   */
  public String expandedSrc() {
    return ( (webtex) lp).expandedSrc();
  }

  /**
   * Accepts #RRGGBB, #RGB or a keyword from ColorDictionary matched case-insensitively. Anything
   * else yields null, and a bad hex digit also prints a format message.
   */
  private Color resolveColor(String val)
  {
    // resolve the color whether it's in hex or a keyword
 // if all else fails return null

 if(val == null) return null;

 Color retColor = null;
 String s;

 try{

  // hex format RRGGBB
  if((val.length() == 7) && val.startsWith("#")) {
   retColor = new Color(Integer.parseInt(val.substring(1), 16));
  } else
  // hex format RGB -> expanded to R0G0B0
  if((val.length() == 4) && val.startsWith("#")) {
   // Each short-form digit is followed by 0, so "#F80" becomes F08000.
   s = "" + val.charAt(1) + "0" + val.charAt(2) + "0" + val.charAt(3) + "0";
   retColor = new Color(Integer.parseInt(s, 16));
  }
  // look up the color in the color dictionary table
  else if(ColorDictionary.ColorTable.containsKey(val.toLowerCase())) {
   retColor = new Color(Integer.parseInt((String)
           ColorDictionary.ColorTable.get(val.toLowerCase()), 16));
  }

 }
 catch(Exception e) {System.out.println("Color Format Error: use color=#rrggbb or color=keyword");}

 return retColor;

 }

}
