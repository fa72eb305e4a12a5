package com.ibm.eim.ui;

import com.ibm.eim.apis.EimException;
import com.ibm.eim.apis.EimIterator;
import com.ibm.eim.apis.EimPolicyAssociation;
import com.ibm.eim.apis.EimPolicyFilter;
import com.ibm.eim.apis.EimRegistryUser;
import com.ibm.ui.framework.TaskMessage;
import com.ibm.ui.framework.UserTaskManager;

import java.util.ArrayList;
import java.util.List;

/**
 *  The policy associations of a domain, as the policy association table lists them. A mapping
 *  lookup finds every target user that associations of the same source give in the target
 *  registry; when there are several, only additional information passed with the lookup selects
 *  one of them: a target user having that entry. An association is valid while a lookup can
 *  select its target user, that is, while no other target user is found for its source in its
 *  target registry, or its target user has an entry of additional information that none of those
 *  other users has.
 */
public class EimPlcyAssocTableDataBean
{
    private EimPolicyAssociation[] m_assocs;

    /**
     * @param assocs  the rows of the table
     */
    public EimPlcyAssocTableDataBean(EimPolicyAssociation[] assocs)
    {
        m_assocs = assocs;
    }

    /**
     * Checks whether a lookup can still select the target user of an association of the table.
     *
     * @param assoc   an association of the table
     * @param reason  what changed: 2 = the additional information of the target user
     * @param bWarn   true to warn the user when the association is not valid
     * @param utm     the task manager that owns the warning
     * @return true when the association is valid
     * @exception EimException  a target user or its additional information could not be read
     */
    public boolean isValidAssociation(EimPolicyAssociation assoc, int reason, boolean bWarn,
                                      UserTaskManager utm)
        throws EimException
    {
        // The additional information of the other target users found for the same source
        List<List<String>> others = new ArrayList<List<String>>();
        for (EimPolicyAssociation a : m_assocs)
        {
            if (a != assoc && sameSource(a, assoc) &&
                a.getTargetRegistryName().equalsIgnoreCase(assoc.getTargetRegistryName()) &&
                !a.getTargetUserName().equalsIgnoreCase(assoc.getTargetUserName()))
            {
                others.add(addlInfo(a.getTargetRegistryUser()));
            }
        }
        if (others.isEmpty())
            return true;

        for (String s : addlInfo(assoc.getTargetRegistryUser()))
        {
            boolean bUnique = true;
            for (List<String> o : others)
                bUnique = bUnique && !o.contains(s);
            if (bUnique)
                return true;
        }

        if (bWarn)
        {
            Object[] args = {assoc.getTargetUserName(), assoc.getTargetRegistryName()};
            TaskMessage msg = new TaskMessage(utm, EimGuiRes.format("eim.msg.PlcyAssocNotUnique", args),
                                              EimGuiRes.getString("eim.str.MsgTitle"),
                                              2, null, null);
            msg.invoke();
        }
        return false;
    }

    /**
     * @return true when both associations map the same source users: same type, source registry
     *         and filter value
     */
    private static boolean sameSource(EimPolicyAssociation a, EimPolicyAssociation b)
    {
        return a.getType() == b.getType() &&
               equal(a.getSourceRegistryName(), b.getSourceRegistryName()) &&
               equal(filterValue(a.getPolicyFilter()), filterValue(b.getPolicyFilter()));
    }

    private static String filterValue(EimPolicyFilter filter)
    {
        return filter == null ? null : filter.getFilterValue();
    }

    /** Compares names ignoring case; null and "" both mean none. */
    private static boolean equal(String s1, String s2)
    {
        return (s1 == null ? "" : s1).equalsIgnoreCase(s2 == null ? "" : s2);
    }

    /**
     * @param regUsr  a target user, or null
     * @return its additional information
     */
    private static List<String> addlInfo(EimRegistryUser regUsr)
        throws EimException
    {
        List<String> l = new ArrayList<String>();
        if (regUsr != null)
        {
            EimIterator i = regUsr.getAdditionalInfo();
            while (i.hasNext())
                l.add((String) i.next());
        }
        return l;
    }
}
