/*
 * The error sink: an OutputHandler that records that something was reported (errorOccurred)
 * and whether it serves the command-line converter (comline). Its windows appear only once
 * something is printed.
 */
package dormevel.util;

import java.awt.Frame;

public class ErrorHandler extends OutputHandler {
	public boolean errorOccurred, comline;

	// console
	public ErrorHandler() {
		super(null, null);
		out = System.err;
	}

	public ErrorHandler(StringBuffer sb) {
		super(sb);
		comline = true;
	}

	// to the file, or to standard error when null
	public ErrorHandler(String file) {
		super(file, null);
		if (!fileout) out = System.err;
		comline = true;
	}

	public ErrorHandler(Frame parent) {
		super(parent);
		setTitle("DormeVel Messages");
		showOnPrint = true;
	}

	public ErrorHandler(Frame parent, int rows, int cols) {
		this(parent);
		text.setRows(rows);
		text.setColumns(cols);
		pack();
	}

	// to the file, or to a window when null
	public ErrorHandler(String file, Frame parent) {
		super(file, parent);
		setTitle("DormeVel Messages");
		showOnPrint = true;
	}

	public void print(String s) {
		errorOccurred = true;
		super.print(s);
	}

	// forgets the errors recorded so far; a window or file keeps what it shows
	public void reset() {
		errorOccurred = false;
		buf.setLength(0);
	}
}
