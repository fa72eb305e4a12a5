package com.ibm.ui.framework;

/**
 * Stand-in for the host console panel framework's TaskMessage: a modal message box owned by the
 * panel of a UserTaskManager, with an OK button.
 */
public class TaskMessage {
    private final UserTaskManager m_owner;
    private final String m_message;
    private final String m_title;
    private final int m_kind;

    /**
     * @param owner         the task whose window owns the box; may be null
     * @param message       the text
     * @param title         the title of the box
     * @param kind          the JOptionPane message type (1 = information)
     * @param choices       not used; callers pass null (a plain OK box)
     * @param defaultChoice not used; callers pass null
     */
    public TaskMessage(UserTaskManager owner, String message, String title, int kind,
		       String[] choices, String defaultChoice) {
	m_owner = owner;
	m_message = message;
	m_title = title;
	m_kind = kind;
    }

    /**
     * Shows the message and waits until the user closes it.
     */
    public void invoke() {
	DialogAnswerer.showMessage(m_owner == null ? null : m_owner.getPanelManager().getWindow(),
				   m_message, m_title, m_kind);
    }
}
