package com.ibm.ui.framework.swing;

import com.ibm.ui.framework.DialogAnswerer;

import java.awt.Window;

/**
 * Stand-in for the Swing panel framework's MessageBoxDialog: a modal message box with an OK
 * button.
 */
public class MessageBoxDialog {
    /**
     * Shows the message and waits until the user closes it.
     *
     * @param parent  the owner window; may be null
     * @param message the text
     * @param title   the title of the box
     * @param kind    the JOptionPane message type (2 = warning)
     * @param flag    not used; callers pass false
     */
    public static void showMessageDialog(Window parent, String message, String title, int kind,
					 boolean flag) {
	DialogAnswerer.showMessage(parent, message, title, kind);
    }
}
