/*
 * A window holding a caller-supplied options panel whose controls are all fields of GProcessor.
 * handleEvent matches each action's target against those fields and calls back into GProcessor to
 * browse for a path or to refresh a setting. Closing the window or pressing b_hide resets
 * GProcessor's m_seeopts label to Show... and clears its showsparams flag, keeping that state in
 * step with the window.
 */
package dormevel.wizard;

import java.awt.Color;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Panel;

/**
 * A frame used to pick advanced options for initial generation
 * of a page.
 */
class OptsFrame extends Frame {
  // Pointer to the Wizard
  GProcessor gp;

  /**
   * ThePanel is added as the only child, and pack() sizes the window to fit it; the constructor
   * does not show the window.
   */
  public OptsFrame(GProcessor gp,Panel ThePanel, Color background, Font whichFont) {
    super();
    this.gp=gp;
    this.setTitle("DormeVel Wizard Options");
    setBackground(background);
    setResizable(false);
    setLayout(new FlowLayout());
    setFont(whichFont);
    addWindowListener(new dormevel.util.CloseBox());
    add(ThePanel);
    pack();
  }
  public boolean handleEvent(Event e) {
    switch (e.id) {
    // The window is only hidden, not disposed, so the frame and its controls remain in place.
    case Event.WINDOW_DESTROY:
      gp.m_seeopts.setLabel("Show...");
      hide();
      gp.showsparams=false;
      return true;
    case Event.ACTION_EVENT:
      if (e.target==gp.b_hide) {
        gp.m_seeopts.setLabel("Show...");
        gp.showsparams=false;
        hide();
      }
      else if (e.target==gp.b_errfile)
        gp.fbrowse(gp.fd_errfile,gp.c_errfile);
      else if (e.target==gp.b_macro)
        gp.fbrowse(gp.fd_macro,gp.c_macro);
      else if (e.target==gp.b_code)
        gp.fbrowse(gp.fd_code,gp.c_code);
      else if (e.target==gp.b_codebase)
        gp.dbrowse(gp.fd_codebase,gp.c_codebase);
      else if (e.target==gp.b_lmacro)
        gp.fbrowse(gp.fd_lmacro,gp.c_lmacro);
      else if (e.target==gp.b_cabbase)
        gp.fbrowse(gp.fd_cabbase,gp.c_cabbase);
      else if (e.target==gp.b_archive)
        gp.fbrowse(gp.fd_archive,gp.c_archive);
      else if (e.target==gp.b_installdir)
        gp.fbrowse(gp.fd_installdir,gp.c_installdir);
      else if (e.target==gp.b_docbase)
        gp.fbrowse(gp.fd_docbase,gp.c_docbase);
      else if (e.target==gp.b_usersimgdir)
        gp.dbrowse(gp.fd_usersimgdir,gp.c_usersimgdir);
      else if (e.target==gp.c_mathmlcomments
               || e.target == gp.c_namespace ||
               e.target == gp.c_iehead )
        gp.update_mathml();
      else if (e.target==gp.c_par)
        gp.update_parser();
      else if (e.target==gp.c_expand)
        gp.update_expand();
      else if (e.target==gp.c_install)
        gp.update_install();
      // Every action event is consumed, including those from controls not listed above.
      return true;
    }
    return super.handleEvent(e);
  }
}
