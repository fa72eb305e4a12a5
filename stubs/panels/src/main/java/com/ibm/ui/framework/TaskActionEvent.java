package com.ibm.ui.framework;

import java.util.EventObject;

/**
 * Stand-in for the host console panel framework's TaskActionEvent: an action on the panel of a
 * UserTaskManager, named by its command ("ACTIVATED" when the panel is shown).
 */
public class TaskActionEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    /** The name of the action. */
    private final String m_command;

    /**
     * @param source  the UserTaskManager of the panel
     * @param command the name of the action
     */
    public TaskActionEvent(Object source, String command) {
	super(source);
	m_command = command;
    }

    /**
     * @return the name of the action, never null
     */
    public String getActionCommand() {
	return m_command;
    }
}
