/*
 * Backs the checkbox that turns policy association support on or off for one domain. load() reads
 * the domain's setting into a working flag and an original copy. save() writes to the domain only
 * when the two differ: it first sets the value with enablePolicyAssociationSupport and then
 * commits with change(). setUserTaskManager must run once the task manager exists. It puts the
 * domain name into the checkbox caption and, when no domain object was given, disables the
 * checkbox and registers this bean so the first ACTIVATED event shows an authority message.
 * Messages go to the panel's task manager, or to the console task manager from EimServices when
 * none is set.
 */
package com.ibm.eim.ui;

import com.ibm.eim.apis.EimDomain;
import com.ibm.eim.apis.EimDomainContext;
import com.ibm.eim.apis.EimException;
import com.ibm.eim.apis.EimTrace;
import com.ibm.ui.framework.Capabilities;
import com.ibm.ui.framework.IllegalUserDataException;
import com.ibm.ui.framework.TaskActionEvent;
import com.ibm.ui.framework.TaskActionListener;
import com.ibm.ui.framework.TaskMessage;
import com.ibm.ui.framework.UserTaskManager;

import java.text.MessageFormat;

/**
 *  This class implements the EimPlcyPropertiesDataBean interface
 *  for enabling policy association support in a domain.
 */

public class EimDmnPlcyGeneralTabDataBean implements EimPlcyPropertiesDataBean, TaskActionListener
{
    /**
     * Working value bound to the checkbox.
     */
    private boolean     m_bEnablePlcyAssoc=false;
    /**
     * Snapshot taken in load(); save() compares against it to detect a user change.
     */
    private boolean     m_bEnablePlcyAssoc_Orig=false;

    private UserTaskManager   m_utm = null;
    /**
     * Supplies the domain name for the caption and the error text; it is dereferenced without a
     * null check.
     */
    private EimDomainContext  m_dmnCtx=null;
    private EimServices       m_eims=null;
    /**
     * May be null. load() then leaves the flag unchanged, and setUserTaskManager disables the
     * checkbox.
     */
    private EimDomain         m_dmn=null;

    /**
     * Component name used to read and write the caption and to set the checkbox's enabled state.
     */
    private static final String PLCY_ASSOC_ENABLE_CHECKBOX =
           "EIMADM_DMNPLCY_GENTAB.DftDmnPlcy_EnableCheckbox";

    public EimDmnPlcyGeneralTabDataBean( EimServices eims,EimDomainContext dmnCtx,EimDomain dmn)
    {
        this.m_eims = eims;
        this.m_dmnCtx=dmnCtx;
        this.m_dmn = dmn;
    }

    // =====================   getters and setters ========================

    public boolean isEnablePlcyAssoc()
    {
        return m_bEnablePlcyAssoc;
    }

    public void setEnablePlcyAssoc(boolean in)
                          throws IllegalUserDataException
    {
        m_bEnablePlcyAssoc = in;
    }

    public Capabilities getCapabilities()
    {
        return null;
    }

    //////////////////////////////////////////////////////////////////////////////////////
    //
    //  All DataBean Implementation methods are defined below
    //
    ////////////////////////////////////////////////////////////////////////////////////

    public void verifyChanges()
                         throws IllegalUserDataException
    {
    }

    ////////////////////////////////////////////////////////
    // Save contents of panel.
    ////////////////////////////////////////////////////////

    public void save()
    {
      try
      {
         // Only update the domain when the checkbox selection has changed
         if ((m_bEnablePlcyAssoc_Orig) == (m_bEnablePlcyAssoc) )
         {
            return;  // no change in checkbox selection
         }
         else
         {
            m_dmn.enablePolicyAssociationSupport(m_bEnablePlcyAssoc);
            // enablePolicyAssociationSupport only sets the value on the domain object; change() is
            // what commits it.
            m_dmn.change();
         }
      }
      catch( EimException e )
      {
         String errMsg = e.getMessage();
         String[] args = {m_dmnCtx.getDomainName()};
         // The domain name fills the UpdDmnError pattern, and the exception text is appended after
         // two spaces.
         errMsg = EimGuiRes.format("eim.msg.UpdDmnError", args) + "  " + errMsg;
         UserTaskManager utm = null;

         // Falls back to the console task manager when save() runs before setUserTaskManager.
         if( m_utm != null )
           utm = m_utm;
         else
           utm = m_eims.getUIConsoleUserTaskManager();

         TaskMessage msg = new TaskMessage( utm,errMsg,
                                         EimGuiRes.getString( "eim.str.MsgTitle" ),
                                         1, null, null );
         msg.invoke();
         EimTrace.log( 4, "EimDmnPlcyGeneralTabDataBean.save() ", "Exception : " + e.getMessage() + " " + e);
      }
    }

    ///////////////////////////////////
    // Get the existing configuration parameters.
    //////////////////////////////////

    public void load()
    {
         if( m_dmn != null)
            m_bEnablePlcyAssoc = m_dmn.isPolicyAssociationSupportEnabled();

         // Taken after the read, so only later edits make save() write. With no domain, both flags
         // match and save() does nothing.
         m_bEnablePlcyAssoc_Orig  = m_bEnablePlcyAssoc;
    }

    //////////////////////
    // Set the UserTaskManager
  //////////////////////
    public void setUserTaskManager(UserTaskManager utm)
    {
       this.m_utm=utm;

       Object[] o = {this.m_dmnCtx.getDomainName()};
       String cEnablePolicyAssociation = this.m_utm.getCaptionText( PLCY_ASSOC_ENABLE_CHECKBOX );
       // The caption from the panel is used as a MessageFormat pattern, with the domain name as
       // argument 0.
       cEnablePolicyAssociation = MessageFormat.format( cEnablePolicyAssociation, o );

       this.m_utm.setCaptionText( PLCY_ASSOC_ENABLE_CHECKBOX, cEnablePolicyAssociation );

       // Without a domain the checkbox is disabled and activating the
       // panel shows an authority message instead
       if (m_dmn == null)
       {
           this.m_utm.setEnabled(PLCY_ASSOC_ENABLE_CHECKBOX,false);
           // The listener is registered only in the no-domain case, so panels with a domain never
           // show the authority message.
           this.m_utm.addTaskActionListener(this);
       }
    }

  // ============  For implementation of TaskActionListener interface =======

    public void actionPerformed( TaskActionEvent ae )
    {
        String cmd = ae.getActionCommand();

        // Only the ACTIVATED command is handled; every other command is ignored.
        if (cmd.equals("ACTIVATED"))
        {
          UserTaskManager utm = null;

          if (this.m_utm != null)
              utm = this.m_utm;
          else
              utm = m_eims.getUIConsoleUserTaskManager();

          String errMsg = EimGuiRes.getString("eim.msg.PlcyMappingAuthError");

          TaskMessage msg = new TaskMessage( utm,errMsg,
                                             EimGuiRes.getString( "eim.str.MsgTitle" ),
                                             1, null, null );
          msg.invoke();

          // remove listener so as this code only gets executed once.
          m_utm.removeTaskActionListener(this);

          return;
        }
    }

   // static ----------------------------

   private static String getCopyright()
   {
      return "(C)Copyright Example Corp. 2001, 2005" ;
   }
}
