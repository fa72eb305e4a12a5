package com.ibm.eim.ui;

import com.ibm.eim.apis.EimPolicyAssociation;
import com.ibm.ui.framework.UserTaskManager;

/**
 *  The details dialog of one kind of policy association, opened from the policy association
 *  table.
 */
public interface EimPlcyAssocDetailsDataBean
{
    /**
     * Shows the details of a policy association and saves what the user changes.
     *
     * @param assoc      the policy association
     * @param info       the table the association is shown in, which checks it after a change;
     *                   may be null
     * @param utmParent  the task manager of the table, owner of the dialog
     */
    void display(EimPolicyAssociation assoc, EimPlcyAssocTableDataBean info, UserTaskManager utmParent);
}
