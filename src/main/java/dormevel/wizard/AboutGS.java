/*
 * Builds and immediately shows a fixed-size window of four text lines and a Close button, each
 * centred in its own FlowLayout panel, stacked in a five-row grid. The constructor does all the
 * work, and handleEvent then hides and disposes the window when it is closed or Close is pressed.
 */
package dormevel.wizard;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;

import dormevel.Key;

/*
 *  A frame used to display product information.
 */
class AboutGS extends Frame {
  Button close;
  /**
   * background and whichFont give the window its colour and default font, and the show() call at
   * the end makes the window visible as soon as it is constructed.
   */
  public AboutGS(Frame f,Color background,Font whichFont) {
    Key key=new dormevel.Key();
    Label line1,line2,line3,line4;
    Container lc1,lc2,lc3,lc4,lc5;
    line1=new Label("DormeVel Wizard version 2.5.1");
    line2=new Label("Registration Number: "+key.getKeyString());
    // Keeps whichFont's family and size but forces PLAIN, so this line stays unstyled even when
    // whichFont is bold or italic.
    line2.setFont(new Font(whichFont.getName(),Font.PLAIN,whichFont.getSize()));
    line3=new Label("Copyright  \u00A9 1997 - 1999 Example Corp.");
    line4=new Label("El zorro pierde el pelo, pero no las ma\u00f1as.");
    line4.setFont(new Font("TimesRoman",Font.ITALIC,whichFont.getSize()));
    lc1=new Panel(); lc1.setLayout(new FlowLayout());
    lc1.add(line1);
    lc2=new Panel(); lc2.setLayout(new FlowLayout());
    lc2.add(line2);
    lc3=new Panel(); lc3.setLayout(new FlowLayout());
    lc3.add(line3);
    lc4=new Panel(); lc4.setLayout(new FlowLayout());
    lc4.add(line4);
    lc5=new Panel(); lc5.setLayout(new FlowLayout());
    close=new Button("Close"); lc5.add(close);
    this.pack();
    setTitle("About DormeVel Page Wizard");
    setBackground(background);
    setResizable(false);
    // Five rows, one column and a 2-pixel vertical gap, giving one row to each panel added below,
    // in that order.
    setLayout(new GridLayout(5,1,0,2));
    setFont(whichFont);
    add(lc1); add(lc2); add(lc3); add(lc4);  add(lc5);
    pack();
    show();
  }
  public boolean handleEvent(Event e) {
    switch (e.id) {
    case Event.WINDOW_DESTROY:
      hide();
      dispose();
      return true;
    // Every action event is consumed here, not only Close, so none of them reach the superclass
    // handler.
    case Event.ACTION_EVENT:
      if (e.target==close) {
        hide();
        dispose();
      }
      return true;
    }
    return super.handleEvent(e);
  }
}
