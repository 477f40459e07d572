/*
 * Holds one marker's image, size, position and hit box, with SetPos keeping the box in step with
 * the position.
 */
import java.awt.Image;
import java.awt.Label;
import java.awt.TextField;

class QMMarker 
{ 
TextField aText; 
Label aLabel; 
int iWidth; 
int iHeight; 
int iX, iY, iTop, iBottom, iLeft, iRight; 
Image marker, mover; 
String sID, sImage, sValue; 
boolean bMoved = false; 
boolean bSet = false; 

public void SetPos(int xPos, int yPos) 
{ 
	iX = xPos; 
	iY = yPos; 
	iTop = yPos; 
	iBottom = iY+iHeight; 
	iLeft = xPos; 
	iRight = iX+iWidth; 
} 

public void Init() 
{ 
	iWidth = marker.getWidth(null); 
	iHeight = marker.getHeight(null); 

	if (sValue != null) 
	{ 
	// A value "x,y" gives the centre: "50,30" on a 20x10 marker calls SetPos(40,25) and sets bSet;
	// non-numeric or non-positive coordinates leave it unplaced.
	int iComma = sValue.indexOf(','); 
	if (iComma > -1 && iComma < sValue.length()) 
	{ 
		String sX = sValue.substring(0, iComma); 
		String sY = sValue.substring(iComma+1, sValue.length()); 
		int ix, iy; 
		try 
		{ 
		ix = Integer.parseInt(sX); 
		iy = Integer.parseInt(sY); 
		} 
		catch(NumberFormatException nfe) 
		{ 
		ix = 0; 
		iy = 0; 
		} 
		if (ix > 0 && iy > 0) 
		{ 
		SetPos(ix-iWidth/2, iy-iHeight/2); 
		bSet = true; 
		} 
	} // if comma 
	} // if value 
	else SetPos(0, 0); 
	} 
}
