/*
 * Shows the details of one policy association in its own panel and writes changes to the
 * association's target registry user. display() must be called first. It records the association
 * and the table bean, takes the target registry user and the two label strings from the
 * association, and loads an additional-info bean over that same user. It then builds and invokes a
 * UserTaskManager that holds both beans. When the task manager calls save(), an existing registry
 * user is committed with change(), and the table bean may be asked to validate the association. A
 * failure is shown in a message box owned by this panel's task manager.
 */
package com.ibm.eim.ui;

import com.ibm.eim.apis.EimException;
import com.ibm.eim.apis.EimPolicyAssociation;
import com.ibm.eim.apis.EimRegistryUser;
import com.ibm.eim.apis.EimTrace;
import com.ibm.ui.framework.Capabilities;
import com.ibm.ui.framework.DataBean;
import com.ibm.ui.framework.IllegalUserDataException;
import com.ibm.ui.framework.TaskMessage;
import com.ibm.ui.framework.UserTaskManager;

import java.text.MessageFormat;

public class EimDmnPlcyAssocDetailsDataBean implements DataBean, EimPlcyAssocDetailsDataBean
{

    /**
     * Set only by display(). save() depends on display() having run, because m_regUsr and
     * m_addlInfoBean stay null until then.
     */
    private EimPolicyAssociation    m_assoc         = null;
    /**
     * Taken from the association in display(), so the additional-info bean and the change() call
     * in save() both work on this one object.
     */
    private EimRegistryUser         m_regUsr        = null;
    /**
     * Created in display(). It is passed to the association validation and owns any error message
     * box.
     */
    private UserTaskManager         m_utm           = null;
    private EimAddlInfoDataBean     m_addlInfoBean  = null;
    /**
     * May be null when the caller supplies no table bean; save() then skips the association check.
     */
    private EimPlcyAssocTableDataBean m_assocTableBean = null;


    private String m_sTgtRegistry;
    private String m_sTgtUser;

    /**
     * Panel identifier passed to the UserTaskManager in display().
     */
    private static String PANEL_NAME = "EIMADM_DFTDMN_ASSOCDTLS_PANEL";


    // ================= getters and setters ==============================

    public String getTgtRegistry ()
    {
        return m_sTgtRegistry;
    }

    public void setTgtRegistry (String in)  throws
                                                IllegalUserDataException
    {
        // Label no processing required
        m_sTgtRegistry = in;
    }

    public String getTgtUser ()
    {
        return m_sTgtUser;
    }

    public void setTgtUser (String in) throws
                                              IllegalUserDataException

    {
        // Label no processing required
        m_sTgtUser = in;
    }

    public Capabilities getCapabilities()
    {
        return null;
    }

    ///////////////////////////////////////////////////////////////////////////
    // verifyChanges - an InfoBean is always valid
    ///////////////////////////////////////////////////////////////////////////

    public void verifyChanges()
                         throws IllegalUserDataException
    {
    }

    ///////////////////////////////////////////////////////////////////////////
    // save - update the EimRegistryUser, if additional information has changed
    // and the eim domain has a policy association table, then check the new
    // association to see if it's valid.
    ///////////////////////////////////////////////////////////////////////////

    public void save()
    {

        try
        {
            // If it's an existing user then call change().
            if (! m_regUsr.isNewUser() )
            {
                // Only an existing registry user is committed here; this bean leaves a new user
                // untouched.
                m_regUsr.change();
            }

            // The null check comes first, so isValidAssociation is never reached without a table
            // bean. Validation runs only when the additional-info bean reports changed data, and
            // its result is not acted on here.
            if ( m_assocTableBean != null &&
                 m_addlInfoBean.isAdditionalInfoChanged() &&
                 ! m_assocTableBean.isValidAssociation(m_assoc,
                                                       2,
                                                       true,
                                                       m_utm ))
            {
                // nothing more to do - continue processing
            }


        }
        catch (EimException e)
        {
            EimTrace.log( 4, "EimAddAssociationAdvDataBean", "save() - exception on regUsr.change()", e );

            // The registry user name is formatted into the error text and the exception message is
            // appended after two spaces. save() then returns without rethrowing.
            Object[] o = {m_regUsr.getRegistryUserName()};
            String errMsg = MessageFormat.format(EimGuiRes.getString("eim.msg.RegUsrLookupChgError"), o);
            errMsg = errMsg + "  "  + e.getMessage();
            TaskMessage msg = new TaskMessage( m_utm,errMsg,
                                               EimGuiRes.getString( "eim.str.ErrorTitle" ),
                                               1, null, null );
            msg.invoke();
            return;
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // load - nothing to do
    ///////////////////////////////////////////////////////////////////////////

    public void load()
    {
    }

    // ================= public methods ===============================


    public void display( EimPolicyAssociation assoc,
                         EimPlcyAssocTableDataBean info,
                         UserTaskManager utmParent )
    {
        m_assoc = assoc;
        m_assocTableBean = info;
        m_regUsr = m_assoc.getTargetRegistryUser();

        m_sTgtRegistry = m_assoc.getTargetRegistryName();
        m_sTgtUser = m_assoc.getTargetUserName();

        // Init and load Additional Info panel
        m_addlInfoBean = new EimAddlInfoDataBean(m_regUsr);
        // Loaded before the task manager exists, so its values are ready when the panel opens.
        m_addlInfoBean.load();

        // Add this bean and the additional Info bean to the UserTaskManager
        DataBean[] dataBeans = new DataBean[] { m_addlInfoBean, this };

        try
        {
            // If creating or invoking the task manager fails, the error is only traced and m_utm
            // keeps its previous value.
            m_utm = new UserTaskManager( "com.ibm.eim.ui.EimGui",
                                         PANEL_NAME,
                                         dataBeans,
                                         null,
                                         utmParent );

            // Set the UserTaskManager in the Additional information panel
            m_addlInfoBean.setUserTaskManager(m_utm);

            // setUserTaskManager runs before invoke(), so the additional-info bean has the task
            // manager before the panel is shown.
            m_utm.invoke();
        }
        catch (Exception e)
        {
            EimTrace.log( 4, "EimDmnPlcyAssocDetailsDataBean", "display() - exception", e );
        }
    }


    // ======================== private static methods =====================

    private static String getCopyright()
    {
        return "(C)Copyright Example Corp. 2001, 2005" ;
    }
}
