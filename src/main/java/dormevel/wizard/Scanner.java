/*
 * Turns an HTML page into output in which each equation is replaced by markup generated for it.
 * process reads the whole input into page, lets process_bg rewrite the head and body tag and
 * process_defs pull out a macro comment, then re-reads the page through a fresh reader. Depending
 * on the delimiter setting, process_html or process_tex streams characters through a small sliding
 * window, copying ordinary text to out and handing each equation to writeMathTag. writeMathTag
 * uses the one shared SizeApp and the shared macro text to build the markup. The scanners read
 * from in, so they rely on process having replaced it with a reader over the rewritten page.
 */
package dormevel.wizard;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import dormevel.app.Handler;
import dormevel.fonts.FontBroker;
import dormevel.util.ErrorHandler;
import dormevel.util.OutputHandler;

public class Scanner {
  Reader in;
  OutputHandler out;
  ErrorHandler err;
  boolean htmlerrors = false;
  /**
   * Whole input document; process_bg and process_defs rewrite it before it is scanned.
   */
  String page = "";
  /**
   * Macro text given to SizeApp for every equation: file_macros followed by the body of the page's
   * dormevel comment.
   */
  String macro_defs = "";
  String file_macros;
  String macro;
  /**
   * Body of the page's dormevel comment alone, written as the macros applet parameter.
   */
  String header_defs = "";
  Handler handler;
  int point;
  String bg;
  String codebase;
  String code;
  String archive;
  String cabbase;
  String installdir = "";
  String parser;
  boolean texdelims = false;
  boolean expand_eqn = false;
  boolean allow_selection = false;
  boolean linewrap = false;
  boolean controls = true;
  boolean domathml = false;
  boolean writetags = true;
  boolean doimages = false;
  boolean iehead = false;
  boolean namespace = true;
  boolean install = true;
  String prefix;
  String imgtype;
  String imgname;
  String imgsdir;
  String imgsfilebase;
  String usersimgdir;
  String colorspace;
  String quality;
  boolean mathmlcomments = false;
  /**
   * Advanced only when an image is produced, so each image file gets a distinct name.
   */
  int imgcount;
  /**
   * Built once in the constructor with the trimmed namespace prefix and reused for every equation.
   */
  SizeApp sa;
  boolean debug = false;

  public Scanner(Reader in,
                 OutputHandler out,
                 ErrorHandler err,
                 Handler handler,
                 boolean domathml,
                 boolean writetags,
                 String file_macros,
                 int point,
                 String bg,
                 String codebase,
                 String code,
                 String archive,
                 String cabbase,
                 String parser,
                 String macro,
                 String delimiters,
                 boolean expand_eqn,
                 boolean mathmlcomments,
                 boolean namespace,
                 String namespacePrefix,
                 boolean iehead,
                 boolean install,
                 String installdir,
                 boolean doimages,
                 String imgtype,
                 String imgname,
                 String imgsdir,
                 String imgsfilebase,
                 String colorspace,
                 String quality,
                 boolean allow_selection,
                 boolean linewrap,
                 boolean controls,
                 boolean htmlerrors,
                 String userImgDir)
  {
    this.in=in;
    this.out=out;
    this.err=err;
    this.handler=handler;
    this.file_macros=file_macros;
    this.htmlerrors=htmlerrors;
    // A null user image directory becomes empty so it can be prefixed to image paths.
    this.usersimgdir = userImgDir==null?"":userImgDir;
    this.domathml = domathml;
    this.namespace = namespace;
    if(namespacePrefix == null) namespacePrefix = "";
    this.prefix = namespacePrefix;
    // Keeps only the part before the first colon, e.g. "mml:math" is stored as "mml".
    if(!"".equals(this.prefix)){
      int c=this.prefix.indexOf(":");
      if(c!=-1){
        this.prefix = this.prefix.substring(0, c);
      }
    }
    this.writetags = writetags;
    this.point=point;
    this.bg=bg;
    this.codebase=codebase;
    this.code=code;
    this.archive=archive;
    this.cabbase=cabbase;
    this.install=install;
    this.installdir = installdir;
    this.macro=macro;
    this.allow_selection = allow_selection;
    this.linewrap = linewrap;
    this.controls = controls;
    // A null parser is webtex from the first equation on.
    this.parser=(parser == null) ? "webtex" : parser;
    // Only the exact value "webtex" selects the $ and \[ scanner; any other value scans for <math>
    // elements.
    this.texdelims=(delimiters).equals("webtex");
    this.expand_eqn = expand_eqn;
    this.mathmlcomments = mathmlcomments;
    this.iehead = iehead;
    this.doimages = doimages;
    this.imgtype = imgtype;
    this.imgname = imgname;
    this.imgsdir = imgsdir ;
    this.imgsfilebase = imgsfilebase;
    this.colorspace = colorspace;
    this.quality = quality;
    sa=new SizeApp(this.err,handler,this.domathml,this.writetags,this.namespace,this.prefix);
    FontBroker.initialize(true);
  }

  public void process() {
    char[] buf = new char[1024];

    int count;

    // Reads in 1024-character chunks until end of stream; after an IOException the error is
    // reported and the page is scanned with what it already holds.
    while(true){

      try {

        count = 0;

        while ((count = in.read(buf)) != -1)
          page += new String(buf,0,count);

      }
      catch (IOException e) {

        err.println("****** Error reading input stream *******");
        err.println(e.toString());
        err.println("       Check the output       ");
        err.println("*****************************************");

        break;
      }

      break;
    }
    // Both rewrites finish before scanning, so the scanners see the final page.
    process_bg();
    process_defs();

    in = new StringReader(page);
    // The original reader is exhausted, so scanning uses the new reader over page; the delimiter
    // setting picks the scanner.
    if (texdelims) process_tex();
    else process_html();
  }

  void process_bg() {
    int begin;
    String testercode = "dormevel.Main";
    String applet = "";
    String header = "";
    String headerend = "</head>";

    // The lowercase <body is tried first; the uppercase form only if it is not found.
    begin = page.indexOf("<body");
    if (iehead || install) {
      int headend = page.indexOf(headerend);
      // The IE header declares the namespace prefix and binds prefix:math elements to the mml.htc
      // behaviour.
      if(iehead) header = "<xml:namespace prefix=\""+ prefix +"\"/>\n"+
          "<style> "+ prefix + "\\" +":math {behavior: url(mml.htc)} </style>\n";
      if(iehead) header += "<script for=\"dormevel\" event=\"dormevelResize(lbl)\" "+
          "src=\"webeqResize.js\"></script>";
      if (install) {
        // The install script joins the header, and a 1x1 tester applet is queued to follow the
        // body tag.
        header += "<script src="+'"' + installdir + '"'+"></script>\n";
        applet = "<applet codebase="+'"'+"not_here"+'"'+" code="+'"'+testercode+'"'+" width=1 height=1 name=tester>"+
            "<param name=eq value="+'"'+"x"+'"'+"></applet>\n";
      }
      // The header goes before </head>, else before <body, else at the very start; begin is
      // searched again because the insertion shifted the text.
      if(headend != -1) page = page.substring(0,headend) + header +page.substring(headend);
      else if(begin != -1) page = page.substring(0,begin) + header +page.substring(begin);
      else page = header + page;
      begin = page.indexOf("<body");
    }
    if (begin == -1) {
      begin = page.indexOf("<BODY");
    }

    // no body tag to rewrite
    if (begin == -1) return;

    int end = page.indexOf(">", begin);
    String tag = page.substring(begin, end+1);
    // The tag is lowercased, so the rewritten page carries the body tag in lowercase.
    tag = tag.toLowerCase();
    int pos;

    pos = tag.indexOf("bgcolor=");
    if (pos != -1) {
      // A bgcolor is adopted only when no bg was given, taking the # and the six characters after
      // it, e.g. bgcolor="#ffcc00" gives #ffcc00.
      if (bg == null) {
        pos = tag.indexOf("#",pos);
        if (pos != -1) bg = tag.substring(pos, pos+7);
      }
    }
    if (install) {
      pos = tag.indexOf("onload=");
      // Without an onload attribute, one calling dormevelInstall() is added before the closing >.
      if (pos == -1)
        tag = tag.substring(0,tag.length()-1)+" onload=\"dormevelInstall();\">";
      else
        tag = tag.substring(0,pos+8) + "dormevelInstall();"+tag.substring(pos+8);
    }

    // Replaces the original tag with the rewritten one and puts the tester applet right after it.
    page = page.substring(0, begin) + tag+applet+page.substring(end+1);
  }

  void process_defs() {

    // File macros come first so the page's own definitions follow them.
    if (file_macros != null) macro_defs = file_macros;

    int start = page.indexOf("<!-- dormevel");
    if (start == -1) start = page.indexOf("<!-- DORMEVEL");
    if (start != -1) {
      int end = page.indexOf("-->", start);
      // Only the first such comment is used; the 13-character marker and the closing --> are cut
      // off, e.g. <!-- dormevel \def\a{b} --> yields " \def\a{b} ", and the whole comment is removed
      // from the page.
      macro_defs = macro_defs + page.substring(start+13, end);
      header_defs = page.substring(start+13, end);
      page = page.substring(0, start) + page.substring(end+3);
    }
  }

  void process_html() {
    // Five-character window: four characters of history plus the one just read. The four leading
    // spaces are padding that is never written, since index must pass 3 before char 0 is output.
    StringBuffer sb = new StringBuffer("    ");
    int index = 0;
    String token;
    String str;
    boolean scan = true;

    while (true) {

      if (!readChar(sb)) break;

      token = sb.toString().toLowerCase();
      // Comment and pre boundaries are seen when they reach the start of the window; while scan is
      // false, a <math is copied as plain text.
      if (token.startsWith("<!--") || token.startsWith("<pre")) scan = false;
      if (token.startsWith("-->") || token.startsWith("</pre")) scan = true;
      // A match needs the whole window to read <math; its first four characters have not been
      // written yet, so they reach the output only inside the equation's markup.
      if (startHTMLTag(sb) && scan) {
        processHTMLMath();
        index = -1;
        // Six spaces so that, after the shift below, the window is again four padding characters
        // and index restarts at 0.
        sb = new StringBuffer("      ");
      }
      else {
        if (index > 3) writeChar(sb);
      }
      index++;
      // Drops char 0, just written or discarded, and keeps the last four characters.
      str = sb.toString().substring(1, 5);
      sb = new StringBuffer(str);
    }

    // At end of input the four characters still held are written in order.
    for (int i=0; i<4; i++) {
      writeChar(sb);
      str = sb.toString().substring(1, 4-i);
      sb = new StringBuffer(str);
    }
  }

  boolean startHTMLTag(StringBuffer tag) {
    String str = tag.toString().toLowerCase();
    return "<math".equals(str);
  }

  boolean endHTMLTag(StringBuffer tag) {
    String str = tag.toString().toLowerCase();

    // Compares only the last seven characters, ignoring case.
    if (str.length() > 7)
      str = str.substring(tag.length()-7);
    return "</math>".equals(str);
  }

  void processHTMLMath() {
    StringBuffer sb = new StringBuffer("<math");
    String str;

    while (true) {
      // If input ends before </math>, the method returns without writing anything.
      if (!readChar(sb)) return;
      if (endHTMLTag(sb)) break;
    }

    // For the webtex parser the opening tag with its attributes and the closing </math> are
    // stripped, e.g. <math display="block">x^2</math> becomes x^2; other parsers receive the full
    // element.
    if (parser.toLowerCase().equals("webtex")) {
      str = sb.toString();
      str = str.substring(str.indexOf(">")+1, str.length()-7);


      sb = new StringBuffer(str);
    }

    writeMathTag(sb);
  }

  void process_tex() {
    // Three-character window: char 0 is next to be written, char 1 is being classified and char 2
    // is lookahead; the two leading spaces are padding skipped by the index test.
    StringBuffer sb = new StringBuffer("  ");
    int index = 0;
    String str;
    int complex = 0;
    boolean scan = true;
    int status = 0;

    while (true) {
      if (!readChar(sb)) break;

      // status tracks progress through '<pre', '</pre', '<!--' and '-->'
      if (status == 0) {
        if (sb.charAt(1) == '<') status = 1;
        else if(sb.charAt(1) == '-') status = 40;
        else status = 0;
      }
      // after '<': '<pre', '<!--' or '</pre'
      else if (status == 1) {
        if (sb.charAt(1) == 'p' || sb.charAt(1) == 'P') status = 10;
        else if (sb.charAt(1) == '!') status = 20;
        else if (sb.charAt(1) == '/') status = 30;
        else status = 0;
      }
      // handle '<pre'
      else if (status == 10) {
        if (sb.charAt(1) == 'r' || sb.charAt(1) == 'R') status = 11;
        else status = 0;
      }
      else if (status == 11) {
        // Scanning stops only once the full <pre has been seen; a partial match such as <pa falls
        // back to state 0.
        if (sb.charAt(1) == 'e' || sb.charAt(1) == 'E') scan = false;
        status = 0;
      }
      // look for '<!--'
      else if (status == 20) {
        if (sb.charAt(1) == '-') status = 21;
        else status = 0;
      }
      else if (status == 21) {
        if (sb.charAt(1) == '-') scan = false;
        status = 0;
      }
      // look for '</pre'
      else if (status == 30) {
        if (sb.charAt(1) == 'p' || sb.charAt(1) == 'P') status = 31;
        else status = 0;
      }
      else if (status == 31) {
        if (sb.charAt(1) == 'r' || sb.charAt(1) == 'R') status = 32;
        else status = 0;
      }
      else if (status == 32) {
        if (sb.charAt(1) == 'e' || sb.charAt(1) == 'E') scan = true;
        status = 0;
      }
      // look for '-->'
      else if (status == 40) {
        if (sb.charAt(1) == '-') status = 41;
        else status = 0;
      }
      else if (status == 41) {
        if (sb.charAt(1) == '>') scan = true;
        status = 0;
      }

      // Inside comments and pre blocks no delimiter is recognised, so $ is copied as text.
      if (scan) complex = startTeXTag(sb);
      else complex = 0;


      if (complex > 0) {
        // Writes the character before the delimiter; the delimiter itself is never echoed.
        writeChar(sb);
        if (complex > 1) {
          out.println();
          out.print("<P><CENTER>");
        }
        processTeXMath(complex, sb);
        if (complex > 1) { out.println("</CENTER><P>"); }
        // Resets the window to padding so the text after the closing delimiter starts fresh.
        index = -1;
        sb = new StringBuffer("    ");
      }
      else {
        // A -1 result drops char 0, the escaping backslash, so \$ comes out as $ and that $ is not
        // taken as a delimiter.
        if (index > 1 && complex >= 0) writeChar(sb);
      }

      index++;
      str = sb.toString().substring(1, 3);
      sb = new StringBuffer(str);
    }

    // Flushes the two characters still held at end of input.
    for (int i=0; i<2; i++) {
      writeChar(sb);
      str = sb.toString().substring(1, 2-i);
      sb = new StringBuffer(str);
    }
  }

  /**
   * Returns 2 for \[ at chars 1 and 2, 1 for $ at char 1, -1 when char 0 is a backslash followed
   * by anything but another backslash, and 0 otherwise.
   */
  int startTeXTag(StringBuffer tag) {
    if (tag.charAt(0) == '\\') { // escaped
      if (tag.charAt(1) == '\\') return 0;
      else return -1;
    }
    else {
      if (tag.charAt(1) == '\\' && tag.charAt(2) == '[')
        return 2;
      else if (tag.charAt(1) == '$') return 1;
      else return 0;
    }
  }

  /**
   * A $ ends inline math and \] ends display math unless the character just before is a backslash;
   * e.g. in a\$b$ only the second $ ends it.
   */
  boolean endTeXTag(StringBuffer tag, int complex) {
    String str = tag.toString().toLowerCase();
    if (complex == 1) {
      if (str.length() > 2)
        str = str.substring(tag.length()-2);
      if (str.charAt(1) != '$') return false;
    }
    else {
      if (str.length() > 3)
        str = str.substring(tag.length()-3);
      if (!str.substring(1).equals("\\]")) return false;
    }

    if (str.charAt(0) == '\\') return false;
    else return true;
  }

  void processTeXMath(int complex, StringBuffer tag) {
    StringBuffer sb = null;
    String str;

    // Inline math already holds the character after $ in the window, so it seeds the buffer;
    // display math opens a \displaystyle group instead.
    if (complex == 1) {
      sb = new StringBuffer();
      sb.append(tag.charAt(2));
    }
    else sb = new StringBuffer("\\displaystyle {");

    while (true) {
      if (!readChar(sb)) return;
      if (endTeXTag(sb, complex)) break;
    }

    str = sb.toString();

    // Removes the closing delimiter, one character for $ and two for \]; display math then closes
    // the group, e.g. \[x^2\] becomes \displaystyle {x^2}.
    str = str.substring(0, str.length()-complex);
    sb = new StringBuffer(str);

    if (complex == 2) sb.append('}');
    writeMathTag(sb);
  }

  boolean readChar(StringBuffer sb) {
    int num = 0;

    try {
      num = in.read();
    }
    catch (Exception e) { }

    // Returns false only at end of stream; otherwise the character is appended to the caller's
    // buffer.
    if (num == -1) return false;
    else {
      sb.append((char)num);
      return true;
    }
  }

  void writeChar(StringBuffer sb) {
    out.print(sb.charAt(0));
  }

  void writeMathTag(StringBuffer sb) {
    // imgtype: jpeg, gif or png

    String imgfile = null;
    String imgbase;
    // Markup for this equation is collected in a local buffer, shadowing the field, so it can be
    // replaced by an error report before reaching the real output.
    OutputHandler out = new OutputHandler(new StringBuffer());

    sa.setPointSize(point);
    sa.setInput(sb.toString());
    // common macro("file_macros") and head macro
    sa.setMacroInput(macro_defs);
    this.out.println();
    // Images are named only when writing to a file: imgname first, then imgname plus the counter,
    // e.g. eq, eq2, eq3; without imgname, imgsfilebase plus the counter.
    if(doimages && this.out.fileout){
      imgcount++;
      if(imgname != null && !"".equals(imgname)) {
        imgbase = imgcount > 1 ? imgname + imgcount : imgname;
      }
      else imgbase = imgsfilebase+ imgcount;
      // jpeg maps to .jpg, gif to .gif and any other type to .png.
      if(imgtype.equals("jpeg")) imgfile = imgbase +".jpg";
      else if(imgtype.equals("gif")) imgfile = imgbase +".gif";
      else imgfile = imgbase +".png";
    }

    if(writetags){
      // The applet start tag is left open here; sizeEq writes next into the same buffer.
      out.print("<applet ");
      if(archive != null && archive.length() > 0)
        out.print("archive="+'"'+(archive)+'"'+" ");

      if(codebase != null && codebase.length() > 0)
        out.print("codebase="+'"'+codebase+'"'+" ");

      out.print("code="+'"'+code+'"'+" ");

    }

    sa.sizeEq(out,
              parser,
              sb,
              expand_eqn,
              mathmlcomments,
              doimages,
              imgtype,
              imgsdir,
              imgfile,
              colorspace,
              quality,
              bg);

    if(writetags){

      if (cabbase != null)
        out.println("<param name=cabbase value=" + '"' + cabbase + '"' + ">");
      if (bg != null)
        out.println("<param name=color value="+'"'+bg+'"'+">");
      // domathml forces the parser parameter to mathml whatever parser holds.
      if (domathml)
        out.println("<param name=parser value="+'"'+"mathml"+'"'+">");
      else
        out.println("<param name=parser value="+'"'+parser+'"'+">");
      // Macro file and header macro parameters are written only when expand_eqn is off.
      if(!expand_eqn)
      {
        if (macro != null)
          out.println("<param name=macrofile value=" + '"' + macro + '"' + ">");
        if (header_defs.length() > 0)
          out.println("<param name=macros value=" + '"' + header_defs + '"' + ">");
      }
      if (point != 18)
        out.println("<param name=size value="+point+" >");
      if(allow_selection) out.println("<param name=allow_cut value=true>");
     if(linewrap) out.println("<param name=linewrap value=true>");
      if(!controls) out.println("<param name=controls value=false>");

    }

    if(doimages && this.out.fileout){
      out.println("<img src="+'"'+usersimgdir+imgfile+'"'+" alt="+'"'+usersimgdir+imgfile+'"'+
                     " align=absmiddle" +">");
    }

    if(writetags) out.print("</applet>");
      // With htmlerrors, a recorded error replaces the markup with the escaped error text and
      // escaped equation source; the buffer and the recorded errors are then cleared.
      if(htmlerrors){

      if(err.errorOccurred){
        this.out.println("<P><font color=#dd0000><B>DormeVel Error</B><BR><pre>");
        this.out.print(getHTMLString(err.getString()));
        this.out.println("</pre></font><font color=#0000ee><B>Original Code</B><BR><pre>");
        this.out.print(getHTMLString(sb.toString()));
        this.out.println("</pre></font><P>");
        err.reset();
      }
      else{
        this.out.print(out.getString());
      }
      out.reset();
    }
      else{
        this.out.print(out.getString());
      }
  }
  /**
   * Escapes & first so the & of each inserted &lt; or &gt; is not escaped again, e.g. a<b&c
   * becomes a&lt;b&amp;c.
   */
  public String getHTMLString(String str){
    StringBuffer sb = new StringBuffer(str);
    // escape &
    int c = sb.toString().indexOf("&");
    // The search resumes after the & just handled, so the inserted amp; is not rescanned.
    while(c > -1){
      sb.insert(c+1, "amp;");
      c = sb.toString().indexOf("&", c+1);
    }
    // escape <
     c = sb.toString().lastIndexOf("<");
    // Works from the last < backwards; each replaced one is no longer found, so the loop ends when
    // none remain.
    while(c > -1){
      sb.setCharAt(c, '&');
      sb.insert(c+1, "lt;");
      c = sb.toString().lastIndexOf("<");
    }
    // escape >
     c = sb.toString().lastIndexOf(">");
    while(c > -1){
      sb.setCharAt(c, '&');
      sb.insert(c+1, "gt;");
      c = sb.toString().lastIndexOf(">");
    }
    return(sb.toString());
  }

}
