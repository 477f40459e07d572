/*
 * One sink for text output: a file, the caller's StringBuffer, a window with a text area, or
 * standard output. All text written is also kept for getString().
 */
package dormevel.util;

import java.awt.*;
import java.io.*;

public class OutputHandler extends Frame {
	public boolean fileout;		// true when writing to a file
	protected PrintStream out;	// file or console, else null
	protected StringBuffer buf;	// text so far
	protected TextArea text;	// window form only
	protected boolean showOnPrint;	// window appears on the first print

	// to the file, else (null name or unwritable file) to a window for parent, else (no parent) to
	// standard output
	public OutputHandler(String file, Frame parent) {
		super("DormeVel Output");
		buf = new StringBuffer();
		if (file != null) {
			try {
				out = new PrintStream(new FileOutputStream(file));
				fileout = true;
			} catch (IOException e) {
				System.err.println("Cannot write to file: " + file);
			}
		}
		if (fileout)
			return;
		if (parent != null)
			window(parent);
		else
			out = System.out;
	}

	public OutputHandler(String file) {
		this(file, null);
	}

	// appends directly into sb
	public OutputHandler(StringBuffer sb) {
		buf = sb;
	}

	// text window; the caller shows it
	public OutputHandler(Frame parent) {
		super("DormeVel Output");
		buf = new StringBuffer();
		window(parent);
	}

	void window(Frame parent) {
		text = new TextArea(20, 60);
		text.setEditable(false);
		add("Center", text);
		addWindowListener(new CloseBox());
		pack();
		if (parent != null) {
			Point p = parent.getLocation();
			setLocation(p.x + 40, p.y + 40);
		}
	}

	public void print(String s) {
		buf.append(s);
		if (out != null) out.print(s);
		if (text != null) {
			text.append(s);
			if (showOnPrint && !isVisible()) show();
		}
	}

	public void print(char c) {
		print(String.valueOf(c));
	}

	public void println() {
		print("\n");
	}

	public void println(String s) {
		print(s + "\n");
	}

	public void println(Object o) {
		println(String.valueOf(o));
	}

	public String getString() {
		return buf.toString();
	}

	public void reset() {
		buf.setLength(0);
		if (text != null) text.setText("");
	}

	// closes a file, flushes the console; a window stays as it is
	public void close() {
		if (fileout) out.close();
		else if (out != null) out.flush();
	}

	// sets the text area's colour
	public void setColor(Color c) {
		if (text != null) text.setBackground(c);
	}

	public boolean handleEvent(Event e) {
		if (e.id == Event.WINDOW_DESTROY) {
			hide();
			return true;
		}
		return super.handleEvent(e);
	}
}
