package com.ibm.ui.framework;

import com.ibm.ui.framework.swing.PanelManager;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Stand-in for the host console panel framework's UserTaskManager: one task, that is a panel
 * read from the panel definitions (a resource bundle, see PanelManager) with its components
 * bound to data beans, shown as a modal dialog with OK and Cancel. OK passes every bound
 * component to its setter in panel order, then calls verifyChanges() and then save() of each
 * bean in order; an IllegalUserDataException is shown under its title and keeps the panel open.
 * Components are addressed as "PANEL.Component", where PANEL is the panel.
 */
public class UserTaskManager {
    private final PanelManager m_pm;
    private final DataBean[] m_beans;
    private final UserTaskManager m_owner;
    private final List<TaskActionListener> m_listeners = new ArrayList<>();

    /**
     * Builds the panel and fills it from the beans' getters (load the beans first).
     *
     * @param baseName  the base name of the panel definitions
     * @param panelName the panel to show
     * @param beans     the beans bound to its components, in the order they are saved
     * @param locale    the locale of the definitions; null for the default
     * @param owner     the task whose window owns this one; may be null
     */
    public UserTaskManager(String baseName, String panelName, DataBean[] beans, Locale locale,
			   UserTaskManager owner) {
	ResourceBundle defs = ResourceBundle.getBundle(baseName, locale == null ? Locale.getDefault() : locale,
		ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES));
	m_beans = beans;
	m_owner = owner;
	m_pm = new PanelManager(defs, panelName, beans);
    }

    /**
     * Shows the panel and waits until the user leaves it; "ACTIVATED" goes to the task action
     * listeners when it is shown.
     *
     * @return true when the user left with OK and the beans were saved
     */
    public boolean invoke() {
	DialogAnswerer answerer = DialogAnswerer.installed();
	if (answerer != null) {
	    fireAction("ACTIVATED");
	    while (answerer.panel(this))
		if (commit())
		    return true;
	    return false;
	}
	Window parent = m_owner == null ? null : m_owner.getPanelManager().getWindow();
	JDialog dlg = new JDialog(parent, m_pm.getTitle(), Dialog.ModalityType.APPLICATION_MODAL);
	boolean[] ok = { false };
	JButton okButton = new JButton("OK");
	JButton cancelButton = new JButton("Cancel");
	okButton.addActionListener(e -> {
	    if (commit()) {
		ok[0] = true;
		dlg.dispose();
	    }
	});
	cancelButton.addActionListener(e -> dlg.dispose());
	dlg.addWindowListener(new WindowAdapter() {
	    @Override
	    public void windowOpened(WindowEvent e) {
		fireAction("ACTIVATED");
	    }
	});
	JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	buttons.add(okButton);
	buttons.add(cancelButton);
	dlg.getContentPane().add(m_pm.getPanel(), BorderLayout.CENTER);
	dlg.getContentPane().add(buttons, BorderLayout.SOUTH);
	dlg.getRootPane().setDefaultButton(okButton);
	dlg.pack();
	dlg.setLocationRelativeTo(parent);
	dlg.setVisible(true);
	dlg.getContentPane().removeAll();
	return ok[0];
    }

    /**
     * The OK step: setters in panel order, then verifyChanges() and save() of each bean.
     *
     * @return false when a bean rejected the input (the message has been shown)
     */
    private boolean commit() {
	try {
	    m_pm.applyChanges();
	    for (DataBean bean : m_beans)
		bean.verifyChanges();
	} catch (IllegalUserDataException e) {
	    m_pm.handleDataException(e);
	    return false;
	}
	for (DataBean bean : m_beans)
	    bean.save();
	return true;
    }

    /** Sends an action to the listeners; a listener may remove itself meanwhile. */
    private void fireAction(String command) {
	TaskActionEvent event = new TaskActionEvent(this, command);
	for (TaskActionListener l : new ArrayList<>(m_listeners))
	    l.actionPerformed(event);
    }

    /** @return the panel manager of "PANEL" in "PANEL.Component" */
    private PanelManager panelOf(String qualifiedName) {
	int dot = qualifiedName.indexOf('.');
	PanelManager pm = m_pm.getPanelManager(qualifiedName.substring(0, dot));
	if (pm == null)
	    throw new IllegalArgumentException("No panel for " + qualifiedName);
	return pm;
    }

    /**
     * @param qualifiedName "PANEL.Component"
     * @return the component's caption
     */
    public String getCaptionText(String qualifiedName) {
	return panelOf(qualifiedName).getCaptionText(qualifiedName.substring(qualifiedName.indexOf('.') + 1));
    }

    /**
     * @param qualifiedName "PANEL.Component"
     * @param text          the new caption
     */
    public void setCaptionText(String qualifiedName, String text) {
	panelOf(qualifiedName).setCaptionText(qualifiedName.substring(qualifiedName.indexOf('.') + 1), text);
    }

    /**
     * @param qualifiedName "PANEL.Component"
     * @param enabled       true to enable, false to grey out
     */
    public void setEnabled(String qualifiedName, boolean enabled) {
	panelOf(qualifiedName).setEnabled(qualifiedName.substring(qualifiedName.indexOf('.') + 1), enabled);
    }

    /**
     * @param listener told of the task's actions ("ACTIVATED")
     */
    public void addTaskActionListener(TaskActionListener listener) {
	m_listeners.add(listener);
    }

    /**
     * @param listener no longer told; may be called while the listener is being told
     */
    public void removeTaskActionListener(TaskActionListener listener) {
	m_listeners.remove(listener);
    }

    /**
     * @return the panel manager of the task's panel (its decks give the panes' managers)
     */
    public PanelManager getPanelManager() {
	return m_pm;
    }
}
