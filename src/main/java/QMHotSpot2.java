/*
 * Shows a background image with draggable marker images on top and reports where the user dropped
 * them. init reads the parameters through QMJava, builds the markers in InitMarkers, loads every
 * image with a blocking MediaTracker, then lays the markers out. mouseDown picks the marker under
 * the pointer, mouseDrag and mouseUp move it, and update redraws the scene through an off-screen
 * buffer. MarkerArray, iActiveMarker, bMoving and the grab offsets are the state these handlers
 * share. SetOutValue turns moved markers into the string that getValue returns.
 */
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.net.URL;

//************************************************************* 
//
// QMSpot - Hot Spot / drag'n'drop java applet 
// 

public class QMHotSpot2 extends QMJava 
{ 
private MediaTracker tracker; 
private Image img; 
private Image offScreenImage; 
private Graphics offScreenGraphic; 
private int width, height; 
/**
 * Set once update has built the off-screen buffer; until then update only reports loading.
 */
private boolean bSetup = false; 
private boolean bStarted = false; 
/**
 * Once init sets this, paint and update draw only mess.
 */
private boolean bError = false; 
private String mess; 
/**
 * Fixed at 30 entries, so the parameters may describe at most 30 markers.
 */
protected QMMarker[] MarkerArray = new QMMarker[30]; 
protected int iNumMarkers; 
protected String sAppletName; 
protected String sAppletData; 
protected String sAppletFeedback; 
protected String sAppletAlign; 
/**
 * 0 top, 1 bottom, 2 left, 3 right, 4 random, as chosen by the alignment parameter.
 */
protected int iAlign = 0; 
/**
 * The active marker is both the one being dragged and the one drawn on top.
 */
protected int iActiveMarker = 0; 
protected boolean bMoving = false; 
/**
 * Offset from the marker's top-left corner to the point where it was grabbed, so the marker does
 * not jump to the pointer.
 */
protected int iXOffset = 0; 
protected int iYOffset = 0; 
/**
 * When true the mouse handlers ignore input, and markers placed by their value keep that place.
 */
protected boolean bFeedback = false; 

protected void SetOutValue() 
{ 
	// For each marker in order, appends "ID:cx,cy:" using the marker's centre, or "::" if it was
	// never moved; marker A at (10,5) sized 20x10 gives "A:20,10:".
	sOutValue = ""; 
	for (int i = 0; i < iNumMarkers; i++) 
		if (MarkerArray[i].bMoved) 
		sOutValue += MarkerArray[i].sID+":" 
					 +(MarkerArray[i].iX+(MarkerArray[i].iWidth/2))+"," 
					 +(MarkerArray[i].iY+(MarkerArray[i].iHeight/2))+":"; 
		else 
		sOutValue += "::"; 
} 

public void paint(Graphics g) 
{ 
	if (bError) 
	{ 
		g.drawString(mess, 10, 20); 
		System.out.println(mess); 
		showStatus(mess); 
		return; 
	} 
	
	// The buffer exists only after update has found all images loaded.
	if (offScreenImage != null) 
	g.drawImage(offScreenImage, 0, 0, this); 
	else 
	{ 
	g.drawString("Cannot draw image ", 10, 40); 
	g.drawString(getDocumentBase().getHost()+sAppletData, 10, 60); 
	System.out.println("Cannot draw image "+getDocumentBase().getHost()+sAppletData); 
	} 
} 

public boolean mouseUp(java.awt.Event evt, int x, int y) 
{ 
	// In feedback mode the markers cannot be moved.
	if (bFeedback) 
	return true; 
	if (bMoving) 
	{ 
	// Clamps so the marker stays fully on the background: with width 200 and a marker 20 wide,
	// x-iXOffset of 250 gives 180 and -5 gives 0.
	int iNewX = Math.min(Math.max(x-iXOffset, 0), width -MarkerArray[iActiveMarker].iWidth); 
	int iNewY = Math.min(Math.max(y-iYOffset, 0), height-MarkerArray[iActiveMarker].iHeight); 
	MarkerArray[iActiveMarker].SetPos(iNewX, iNewY); 
	repaint(); 
	bMoving = false; 
	MarkerArray[iActiveMarker].bMoved = true; 
	} 
	else if (iNumMarkers == 1) 
	{ 
	// With a single marker, a click anywhere moves it there; the offsets, which a drag changes, go
	// back to half its size, so a 20x10 marker clicked at (50,40) lands at (40,35), centred on the click.
	iXOffset = MarkerArray[0].iWidth/2; 
	iYOffset = MarkerArray[0].iHeight/2; 
	int iNewX = Math.min(Math.max(x-iXOffset, 0), width -MarkerArray[0].iWidth); 
	int iNewY = Math.min(Math.max(y-iYOffset, 0), height-MarkerArray[0].iHeight); 
	MarkerArray[0].SetPos(iNewX, iNewY); 
	repaint(); 
	MarkerArray[0].bMoved = true; 
	} 
	return true; 
} 

public void update(Graphics g) 
{ 
	if (bError) 
	{ 
	g.drawString(mess, 10, 20); 
	showStatus(mess); 
	System.out.println(mess); 
	return; 
	} 
	
	if (! bSetup) 
	{ 
		// Until the tracker's combined status is MediaTracker.COMPLETE, the buffer is not built.
		if (tracker.statusAll(false) != MediaTracker.COMPLETE) 
	{ 
		g.drawString("Still loading graphics ... ", 10, 20); 
		return; 
	} 
	else 
	{ 
		// Built once, at the background's size, which init has already read.
		offScreenImage = createImage(width, height); 
		offScreenGraphic = offScreenImage.getGraphics(); 
		bSetup = true; 
	} 
	} 
	
	// The whole scene is drawn into the buffer and copied in one step, so partial frames are not
	// shown.
	offScreenGraphic.clearRect(0, 0, width, height); 
	// drawImage returns false while the background is not fully available, and then nothing is
	// copied.
	if (offScreenGraphic.drawImage(img, 0, 0, null)) 
	{ 
	for (int i = 0; i < iNumMarkers; i++) 
	{ 
	if (i != iActiveMarker) 
	offScreenGraphic.drawImage(MarkerArray[i].marker,MarkerArray[i].iX,MarkerArray[i].iY,null); 
	// Drawing the active marker after the others puts it on top.
	offScreenGraphic.drawImage(MarkerArray[iActiveMarker].marker,MarkerArray[iActiveMarker].iX,MarkerArray[iActiveMarker].iY,null); 
	} 
	g.drawImage(offScreenImage, 0, 0, this); 
	} 
	else 
	{ 
	g.drawString("Cannot draw image "+getDocumentBase()+sAppletData, 10, 40); 
	System.out.println("Cannot draw image "+getDocumentBase()+sAppletData); 
	} 
} 

// 
//	getName - getName 
// 
//	Used to identify applet instance via a name 
// 
//	- ie Gets the applets name 
// 
public final String getName() 
{ 
	return sAppletName; 
} 


public boolean mouseDown(java.awt.Event evt, int x, int y) 
{ 
	if (bFeedback) 
	return true; 
	// The active marker is tested first, so where markers overlap a click takes the one drawn on
	// top; the strict comparisons exclude the edges.
	if ((x>MarkerArray[iActiveMarker].iLeft)&&(x<MarkerArray[iActiveMarker].iRight)&&(y>MarkerArray[iActiveMarker].iTop)&&(y<MarkerArray[iActiveMarker].iBottom)) 
	{ 
	iXOffset = x-MarkerArray[iActiveMarker].iLeft; 
	iYOffset = y-MarkerArray[iActiveMarker].iTop; 
	bMoving = true; 
	repaint(); 
	return true; 
	} 
	else 
	for (int i = 0; i < iNumMarkers; i++) 
	if ((x>MarkerArray[i].iLeft)&&(x<MarkerArray[i].iRight) 
	&&(y>MarkerArray[i].iTop)&&(y<MarkerArray[i].iBottom)) 
	{ 
		// Otherwise the first marker in array order that contains the point becomes active; a
		// click on no marker changes nothing.
		iActiveMarker = i; 
		iXOffset = x-MarkerArray[iActiveMarker].iLeft; 
		iYOffset = y-MarkerArray[iActiveMarker].iTop; 
		bMoving = true; 
		repaint(); 
		break; 
	} 
	return true; 
} 


protected void InitMarkers() 
{ 
	// Indexes 0 to 3 are name, background image path, feedback flag and alignment; GetParameter
	// gives null for any that were not supplied.
	sAppletName = this.GetParameter(0); 
	sAppletData = this.GetParameter(1); 
	sAppletFeedback = this.GetParameter(2); 
	if ((sAppletFeedback != null)&&(sAppletFeedback.equalsIgnoreCase("YES"))) 
	bFeedback = true; 
	sAppletAlign = this.GetParameter(3); 
	// An unrecognised word keeps the default, top.
	if (sAppletAlign != null) 
	{ 
	if (sAppletAlign.equalsIgnoreCase("top")) 
		iAlign = 0; 
	if (sAppletAlign.equalsIgnoreCase("bottom")) 
		iAlign = 1; 
	if (sAppletAlign.equalsIgnoreCase("left")) 
		iAlign = 2; 
	if (sAppletAlign.equalsIgnoreCase("right")) 
		iAlign = 3; 
	if (sAppletAlign.equalsIgnoreCase("random")) 
		iAlign = 4; 
	} 
	iNumMarkers = 0; 
	// each marker takes three parameters: ID, image, value 
	for (int i = 4; i < iParameters; i++) 
	{ 
		// Groups start at index 4; the loop's own increment steps past the value, and a short
		// final group leaves its missing fields null.
		MarkerArray[iNumMarkers] = new QMMarker(); 
		MarkerArray[iNumMarkers++].sID = this.GetParameter(i++); 
		MarkerArray[iNumMarkers-1].sImage = this.GetParameter(i++); 
		MarkerArray[iNumMarkers-1].sValue = this.GetParameter(i); 
	} 
} 

// 
//	init - initialise the applet 
// 
public void init() 
{ 
	// Parameters must be read before InitMarkers, which reads them through GetParameter.
	super.GetParameters(); 
	InitMarkers(); 
	setBackground(Color.white); 
	tracker = new MediaTracker(this); 
	bError = false; 
	URL url; 
	// A relative path resolves against the page's document base.
	try {url = new URL(getDocumentBase(), sAppletData); } 
	catch (Exception e) 
	{ 
		bError = true; 
		mess = "Error getting URL "+sAppletData+" "+e.getMessage(); 
		System.out.println(mess); 
		return; 
	} 
	
	try { 
		img = getImage(url); 
		// waitForAll blocks init until the image has loaded or failed.
		tracker.addImage(img, 0); 
		tracker.waitForAll(); 
		if (tracker.isErrorID(0)) 
		{ 
		bError = true; 
		mess = "Error loading image "+url.toString(); 
		System.out.println(mess); 
		return; 
		} 
	} 
	catch (InterruptedException e) 
	{ 
		bError = true; 
		mess = "Error loading image "+e.getMessage(); 
		System.out.println(mess); 
		return; 
	} 
	catch (Exception e) 
	{ 
		bError = true; 
		mess = "Error loading image "+e.getMessage(); 
		System.out.println(mess); 
		return; 
	} 
	catch (Error e) 
	{ 
		bError = true; 
		mess = "Error loading image "+e.getMessage(); 
		System.out.println(mess); 
		return; 
	} 

	// Every marker image shares tracker ID 0, so isErrorID(0) also covers images loaded earlier;
	// the first failure ends init with bError set.
	for (int i = 0; i< iNumMarkers; i++) 
	{ 
		URL url2; 
		try {url2 = new URL(getDocumentBase(), MarkerArray[i].sImage); } 
		catch (Exception e) 
		{ 
		bError = true; 
		mess = "Error getting URL "+MarkerArray[i].sImage+" "+e.getMessage(); 
		System.out.println(mess); 
		return; 
		} 
	
		try { 
		MarkerArray[i].marker = getImage(url2); 
		tracker.addImage(MarkerArray[i].marker, 0); 
		tracker.waitForAll(); 
		if (tracker.isErrorID(0)) 
		{ 
			bError = true; 
			mess = "Error loading image\t"+url2.toString(); 
			System.out.println(mess); 
			return; 
		} 
		} 
		catch (InterruptedException e) 
		{ 
		bError = true; 
		mess = "Error loading image\t"+e.getMessage(); 
		System.out.println(mess); 
		return; 
		} 
		catch (Exception e) 
		{ 
		bError = true; 
		mess = "Error loading image\t"+e.getMessage(); 
		System.out.println(mess); 
		return; 
		} 
		catch (Error e) 
		{ 
		bError = true; 
		mess = "Error loading image\t"+e.getMessage(); 
		System.out.println(mess); 
		return; 
		} 
		// Needs the loaded image to learn the marker's size; it may also set the position from the
		// value.
		MarkerArray[i].Init(); 
	} 
	width = img.getWidth(null); 
	height = img.getHeight(null); 
	
	// Starting corner: bottom alignment starts at the lower edge, right alignment at the right
	// edge.
	int toX = 0, toY = 0; 
	if (iAlign == 0) 
	{ 
	toX = 0; 
	toY = 0; 
	} 
	if (iAlign == 1) 
	{ 
	toX = 0; 
	toY = height; 
	} 
	if (iAlign == 2) 
	{ 
	toX = 0; 
	toY = 0; 
	} 
	if (iAlign == 3) 
	{ 
	toX = width; 
	toY = 0; 
	} 
	
	for (int i = 0; i < iNumMarkers; i++) 
	{ 
	// Outside feedback mode every marker is laid out here, replacing any position taken from its
	// value; in feedback mode only markers without one are laid out.
	if ( ! bFeedback || ! MarkerArray[i].bSet) 
	{ 
	if (iAlign == 0) 
	{ 
		// Top alignment fills rows left to right and wraps down by the current marker's height;
		// with width 100 and 40x10 markers, the third goes to (0,10).
		if ((toX+MarkerArray[i].iWidth)>width) 
		{ 
		toY = toY+MarkerArray[i].iHeight; 
		toX = 0; 
		} 
		MarkerArray[i].SetPos(toX, toY); 
		toX = toX+MarkerArray[i].iWidth; 
	} 
	if (iAlign == 1) 
	{ 
		// Bottom alignment mirrors this upward, with each marker's bottom edge at toY.
		if ((toX+MarkerArray[i].iWidth)>width) 
		{ 
		toY = toY-MarkerArray[i].iHeight; 
		toX = 0; 
		} 
		MarkerArray[i].SetPos(toX, toY-MarkerArray[i].iHeight); 
		toX = toX+MarkerArray[i].iWidth; 
	} 
	if (iAlign == 2) 
	{ 
		// Left alignment fills columns top to bottom and wraps to the right.
		if ((toY+MarkerArray[i].iHeight)>height) 
		{ 
		toX = toX+MarkerArray[i].iWidth; 
		toY = 0; 
		} 
		MarkerArray[i].SetPos(toX, toY); 
		toY = toY+MarkerArray[i].iHeight; 
	} 
	if (iAlign == 3) 
	{ 
		// Right alignment wraps leftward, with each marker's right edge at toX.
		if ((toY+MarkerArray[i].iHeight)>height) 
		{ 
		toX = toX-MarkerArray[i].iWidth; 
		toY = 0; 
		} 
		MarkerArray[i].SetPos(toX-MarkerArray[i].iWidth, toY); 
		toY = toY+MarkerArray[i].iHeight; 
	} 
	if (iAlign == 4) 
	{ 
		// abs keeps the coordinate non-negative when a marker is larger than the background.
		toY = (int) Math.abs((height - MarkerArray[i].iHeight)*Math.random()); 
		toX = (int) Math.abs((width - MarkerArray[i].iWidth)*Math.random()); 
		MarkerArray[i].SetPos(toX, toY); 
	} 
	} 
	} 
	if (iNumMarkers == 1) 
	{ 
	// Half-size offsets let mouseUp centre the only marker on a click.
	iXOffset = MarkerArray[0].iWidth/2; 
	iYOffset = MarkerArray[0].iHeight/2; 
	} 
} 

// 
//	mouseDrag - mousedrag 
// 
public boolean mouseDrag(java.awt.Event evt, int x, int y) 
{ 
	// Uses the same clamping as mouseUp, so the marker follows the pointer but stays on the
	// background.
	if (bMoving) 
	{ 
	int iNewX = Math.min(Math.max(x-iXOffset, 0), width -MarkerArray[iActiveMarker].iWidth); 
	int iNewY = Math.min(Math.max(y-iYOffset, 0), height-MarkerArray[iActiveMarker].iHeight); 
	MarkerArray[iActiveMarker].SetPos(iNewX, iNewY); 
	repaint(); 
	} 
	return true; 
} 
}
