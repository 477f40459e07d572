/*
 * Base applet that gathers numbered parameters and hands a result string to the page; getValue has
 * the subclass's SetOutValue build sOutValue before returning it.
 */
import java.applet.Applet;

public class QMJava extends Applet implements Runnable 
{ 
protected Thread runner; 
protected String[] ParameterList = new String[100]; 
protected int iParameters = 0; 
protected String sInValue = ""; 
protected String sOutValue = ""; 

public void stop() 
{ 
	if (runner != null) 
	{ 
	runner.stop(); 
	runner = null; 
	} 
} 


protected void SetOutValue() 
{ 
	sOutValue = ""; 
} 

public final String getValue() 
{ 
	SetOutValue(); 
	return sOutValue; 
} 


protected final void GetParameters() 
{ 
	sInValue = getParameter("VALUE"); 
	for (int i = 0; i < ParameterList.length; i++) 
	{ 
	// Stops at the first missing number, so given "1", "2" and "4" only two are kept; at most 100
	// are read.
	String s = getParameter(""+(i+1)); 
	if (s == null) 
		break; 
	ParameterList[i] = s; 
	iParameters += 1; 
	} 
} 

protected final String GetParameter(int index) 
{ 
	// Index 0 is parameter "1"; an index past the count gives null.
	if (index >= iParameters) 
	return null; 
	return ParameterList[index]; 
} 


// 
//	start 
//	start / resume execution of calling thread 
public void start() 
{ 
	if (runner == null) 
	{ 
	runner = new Thread(this); 
	runner.start(); 
	} 
	// Draws at once instead of waiting for the repaint.
	update(getGraphics()); 
	repaint(); 
} 

// 
//	getAppletInfo 
// 
public String getAppletInfo() 
{ 
	return("Name: Multi\r\nAuthor: Example Software\r\nVersion: 1.0\r\n" 
		+"Copyright (c) Example Software 1997 1999"); 
} 

public void run() 
{ 
} 

// 
//	init - initialise the applet 
public void init() 
{ 
	GetParameters(); 
}	
}
