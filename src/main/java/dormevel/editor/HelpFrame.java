/*
 * Short editor help in a text window, in English (0) or French (1).
 */
package dormevel.editor;

import java.awt.Event;
import java.awt.Frame;
import java.awt.TextArea;

public class HelpFrame extends Frame {
	/**
	 * Index 0 is English and index 1 is French.
	 */
	static final String[] TEXT = {
		"Typing: letters give <mi>, digits <mn>, other characters <mo>.\n"
		+ "Left/Right move the cursor, Backspace and Delete remove, Insert toggles insert/overwrite.\n"
		+ "Click an empty box (template) and type to fill it. Drag the mouse to select part of a row.\n\n"
		+ "Ctrl-F fraction, Ctrl-P superscript, Ctrl-B subscript, Ctrl-Shift-Q square root,\n"
		+ "Ctrl-Shift-R radical, Ctrl-R group, Ctrl-Shift-P parentheses.\n"
		+ "Ctrl-X cut, Ctrl-C copy, Ctrl-V paste, Ctrl-Z undo, Ctrl-+ / Ctrl-- font size.\n"
		+ "Ctrl-N new, Ctrl-O open, Ctrl-S save. The Insert menu, toolbar and palette add more.\n",
		"Saisie : les lettres donnent <mi>, les chiffres <mn>, les autres caracteres <mo>.\n"
		+ "Gauche/Droite deplacent le curseur, Retour arriere et Suppr effacent, Inser bascule insertion/remplacement.\n"
		+ "Cliquez une case vide (gabarit) et tapez pour la remplir. Glissez la souris pour selectionner.\n\n"
		+ "Ctrl-F fraction, Ctrl-P exposant, Ctrl-B indice, Ctrl-Maj-Q racine carree,\n"
		+ "Ctrl-Maj-R racine, Ctrl-R groupe, Ctrl-Maj-P parentheses.\n"
		+ "Ctrl-X couper, Ctrl-C copier, Ctrl-V coller, Ctrl-Z annuler, Ctrl-+ / Ctrl-- taille.\n"
		+ "La barre d'outils et la palette inserent d'autres elements.\n" };

	public HelpFrame() {
		// With no argument the frame uses English.
		this(0);
	}

	public HelpFrame(int lang) {
		// Any lang other than 1 picks English, so an out-of-range value never indexes past TEXT.
		super(lang == 1 ? "DormeVel : Aide" : "DormeVel: Editor Help");
		// The 12 rows by 80 columns set the preferred size that pack uses. The text cannot be
		// edited.
		TextArea t = new TextArea(TEXT[lang == 1 ? 1 : 0], 12, 80);
		t.setEditable(false);
		add("Center", t);
		addWindowListener(new dormevel.util.CloseBox());
		pack();
	}

	public boolean handleEvent(Event e) {
		// Closing only hides the frame, so the same window with its text can be shown again.
		if (e.id == Event.WINDOW_DESTROY) {
			hide();
			return true;
		}
		return super.handleEvent(e);
	}
}
