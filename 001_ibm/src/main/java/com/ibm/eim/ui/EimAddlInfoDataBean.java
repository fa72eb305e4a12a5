package com.ibm.eim.ui;

import com.ibm.eim.apis.EimException;
import com.ibm.eim.apis.EimIterator;
import com.ibm.eim.apis.EimRegistryUser;
import com.ibm.eim.apis.EimTrace;
import com.ibm.ui.framework.Capabilities;
import com.ibm.ui.framework.DataBean;
import com.ibm.ui.framework.UserTaskManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *  The additional information of a registry user, shown as an editable list in the details panel
 *  of a policy association. save() stages the entries the user added and removed on the registry
 *  user; the owner of the user writes them to the domain with EimRegistryUser.change().
 */
public class EimAddlInfoDataBean implements DataBean
{
    private EimRegistryUser  m_regUsr = null;
    private UserTaskManager  m_utm = null;

    /** The entries bound to the list. */
    private String[]         m_addlInfo = new String[0];
    /** The entries of the registry user as loaded or last staged. */
    private List<String>     m_addlInfo_Orig = new ArrayList<String>();
    private boolean          m_bAddlInfoChanged = false;

    private static final String ADDL_INFO_LIST = "EIMADM_DFTDMN_ASSOCDTLS_PANEL.DftDmnAssoc_AddlInfo";

    /**
     * @param regUsr  the registry user; null when there is none, and the list stays empty
     */
    public EimAddlInfoDataBean(EimRegistryUser regUsr)
    {
        m_regUsr = regUsr;
    }

    // =====================   getters and setters ========================

    public String[] getAddlInfo()
    {
        return m_addlInfo;
    }

    public void setAddlInfo(String[] in)
    {
        m_addlInfo = in;
    }

    public Capabilities getCapabilities()
    {
        return null;
    }

    /**
     * @return true once entries were added or removed; it stays true after save()
     */
    public boolean isAdditionalInfoChanged()
    {
        return m_bAddlInfoChanged;
    }

    /**
     * Gives the bean the task manager of the panel. Without a registry user the list is greyed
     * out, as there is nobody to keep its entries.
     *
     * @param utm  the task manager of the details panel
     */
    public void setUserTaskManager(UserTaskManager utm)
    {
        m_utm = utm;
        if (m_regUsr == null)
            m_utm.setEnabled(ADDL_INFO_LIST, false);
    }

    // =====================   DataBean ====================================

    public void verifyChanges()
    {
    }

    /**
     * Stages the entries removed from the list and those added to it on the registry user.
     */
    public void save()
    {
        List<String> addlInfo = Arrays.asList(m_addlInfo);
        for (String s : m_addlInfo_Orig)
        {
            if (!addlInfo.contains(s))
            {
                m_regUsr.removeAdditionalInfo(s);
                m_bAddlInfoChanged = true;
            }
        }
        for (String s : addlInfo)
        {
            if (!m_addlInfo_Orig.contains(s))
            {
                m_regUsr.addAdditionalInfo(s);
                m_bAddlInfoChanged = true;
            }
        }
        m_addlInfo_Orig = new ArrayList<String>(addlInfo);
    }

    /**
     * Reads the additional information of the registry user. Entries read before an error are
     * kept; the error is traced.
     */
    public void load()
    {
        m_addlInfo_Orig.clear();
        if (m_regUsr != null)
        {
            try
            {
                EimIterator i = m_regUsr.getAdditionalInfo();
                while (i.hasNext())
                    m_addlInfo_Orig.add((String) i.next());
            }
            catch (EimException e)
            {
                EimTrace.log(2, "EimAddlInfoDataBean", "load() - exception reading additional info", e);
            }
        }
        m_addlInfo = m_addlInfo_Orig.toArray(new String[0]);
    }
}
