package com.ibm.ui.framework;

import java.util.EventListener;

/**
 * Stand-in for the host console panel framework's TaskActionListener: told of actions on a
 * task (panel) of a UserTaskManager, such as "ACTIVATED" when the panel is shown.
 */
public interface TaskActionListener extends EventListener {
    /**
     * @param event the action; getActionCommand() names it
     */
    void actionPerformed(TaskActionEvent event);
}
