/*
 * An Equation used by the wizard whose constructor stores the Handler, creates a fresh root Box
 * and sets WizardIsRunning. setPointSize passes the pts and spts arrays to FontBroker, and the two
 * size lookups read those arrays back by index.
 */
package dormevel.wizard;

import java.io.InputStream;

import dormevel.app.Equation;
import dormevel.app.Handler;
import dormevel.fonts.FontBroker;
import dormevel.schema.Box;

public class SEquation extends Equation {
  InputStream macrostream;
  public SEquation(Handler h) {
      handler=h;
    root = new Box(this);
      WizardIsRunning=true;
    return;
  }
  public Handler getHandler() { return handler; }
  public void setPointSize(int s) {
    FontBroker.setPointSizes(s,pts,spts,handler.getComponent());
    return;
  }

  /**
   * Clamps the index to 0..2 before reading pts, so 5 reads pts[2] and -1 reads pts[0];
   * standardSymbolsize does the same with spts.
   */
  public int standardPointsize(int i) {
    if (i < 0) i=0;
    if (i > 2) i=2;
    return pts[i];
  }
  public int standardSymbolsize(int i) {
    if (i < 0) i=0;
    if (i > 2) i=2;
    return spts[i];
  }
  public void setMacrostream(InputStream f) {
    return;
  }
}
