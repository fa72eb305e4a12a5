package com.ibm.ui.framework;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Part of the panel framework stand-in, with no counterpart in the framework: the seam through
 * which a test answers the stand-in's modal dialogs (panels, message boxes, the change-password
 * dialog) in place of a user. While an answerer is installed no dialog window is made, so panels
 * can be driven without a display.
 */
public abstract class DialogAnswerer {
    /** The installed answerer; null when the dialogs are shown to the user. */
    private static volatile DialogAnswerer s_answerer;

    /**
     * @param answerer the answerer to use from now on; null to show the dialogs again
     */
    public static void install(DialogAnswerer answerer) {
	s_answerer = answerer;
    }

    /**
     * @return the installed answerer, or null
     */
    public static DialogAnswerer installed() {
	return s_answerer;
    }

    /**
     * A message box is shown; the user reads it and presses OK.
     *
     * @param title   the title of the box
     * @param message the text
     */
    public abstract void message(String title, String message);

    /**
     * The panel of a task is shown. The answerer may change its components (through
     * utm.getPanelManager()) before answering. After an OK that a bean rejects, the panel is
     * shown again.
     *
     * @param utm the task
     * @return true for OK, false for Cancel
     */
    public abstract boolean panel(UserTaskManager utm);

    /**
     * The change-password dialog is shown.
     *
     * @param title the title of the dialog
     * @param label the prompt
     * @return the password the user typed twice, or null for Cancel
     */
    public abstract String password(String title, String label);

    /**
     * Shows a modal message box, or hands it to the installed answerer.
     *
     * @param parent  the owner window; may be null
     * @param message the text
     * @param title   the title of the box
     * @param kind    the JOptionPane message type
     */
    public static void showMessage(Component parent, String message, String title, int kind) {
	DialogAnswerer answerer = s_answerer;
	if (answerer != null)
	    answerer.message(title, message);
	else
	    JOptionPane.showMessageDialog(parent, message, title, kind);
    }
}
