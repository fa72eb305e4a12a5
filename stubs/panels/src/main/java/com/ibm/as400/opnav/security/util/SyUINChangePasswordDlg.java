package com.ibm.as400.opnav.security.util;

import com.ibm.ui.framework.DialogAnswerer;
import com.ibm.ui.framework.swing.PanelManager;

import java.awt.GridLayout;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Stand-in for the host console's change-password dialog: modal from its constructor, it asks
 * for the new password twice until both entries match or the user cancels.
 */
public class SyUINChangePasswordDlg {
    /** The password entered, or null after Cancel. */
    private String m_password;

    /**
     * Shows the dialog and returns when the user has left it.
     *
     * @param title the title of the dialog
     * @param label the prompt for the new password
     * @param owner the panel manager whose window owns the dialog
     */
    public SyUINChangePasswordDlg(String title, String label, PanelManager owner) {
	DialogAnswerer answerer = DialogAnswerer.installed();
	if (answerer != null) {
	    m_password = answerer.password(title, label);
	    return;
	}
	JPasswordField pwd = new JPasswordField(20);
	JPasswordField confirm = new JPasswordField(20);
	JPanel panel = new JPanel(new GridLayout(4, 1));
	panel.add(new JLabel(label));
	panel.add(pwd);
	panel.add(new JLabel("Confirm password:"));
	panel.add(confirm);
	while (JOptionPane.showConfirmDialog(owner == null ? null : owner.getWindow(), panel, title,
		    JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
	    if (Arrays.equals(pwd.getPassword(), confirm.getPassword())) {
		m_password = new String(pwd.getPassword());
		return;
	    }
	    JOptionPane.showMessageDialog(panel, "The passwords do not match.", title, JOptionPane.ERROR_MESSAGE);
	}
    }

    /**
     * @return the new password, or null when the user cancelled
     */
    public String getPassword() {
	return m_password;
    }
}
