package com.ibm.eim.ui;

import com.ibm.ui.framework.DataBean;
import com.ibm.ui.framework.UserTaskManager;

/**
 *  A tab of the policy properties dialog of an EIM domain. The dialog loads each tab, builds its
 *  UserTaskManager with the tabs and then hands that manager to every tab before showing it.
 */
public interface EimPlcyPropertiesDataBean extends DataBean
{
    /**
     * Gives the tab the task manager of the dialog, after the manager is built and before it is
     * shown.
     *
     * @param utm  the dialog's task manager
     */
    void setUserTaskManager(UserTaskManager utm);
}
