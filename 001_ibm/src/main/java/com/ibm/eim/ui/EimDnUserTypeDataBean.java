/*
 * Backs one deck pane where a user is identified by a DN, with password handling chosen by
 * m_pwdType: no password, a button that opens a set-password dialog, or a password and
 * confirmation pair. Until display() marks the pane as shown, setters only store values and
 * verifyChanges and isUpdateRequired do nothing. This lets values be preloaded from defaults,
 * preferences or another bean through updateBean. load(DeckPaneManager) must run before the panel
 * methods: it finds the pane's PanelManager, attaches listeners and sets the default DN once.
 * After display(), setDn normalizes the name and rejects blank or reserved names, and a changed DN
 * cancels any earlier password so verification asks for a new one. m_panelEnableState is shared by
 * enablePanelComponents and the DN document listener, so the password button follows both the
 * authorization setting and whether the DN has text.
 */
package com.ibm.eim.ui;

import com.ibm.as400.opnav.security.util.SyUINChangePasswordDlg;
import com.ibm.ui.framework.swing.Capabilities;
import com.ibm.ui.framework.swing.DeckPaneManager;
import com.ibm.ui.framework.swing.EventHandler;
import com.ibm.ui.framework.swing.IllegalUserDataException;
import com.ibm.ui.framework.swing.PanelManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class EimDnUserTypeDataBean implements EimUserTypeDeckpaneBean
{

    /**
     * Holds the raw value while the pane is not displayed; after display() it holds the normalized
     * DN.
     */
    private String m_sDn=null;
    private String m_sDnPwd=null;
    private String m_sDnConfirmPwd=null;
    private String m_sDeckPaneName;
    private EimServices m_eims=null;
    private DeckPaneManager m_dpm=null;
    private PanelManager m_pm=null;
    /**
     * Makes load() apply its default DN only on the first call.
     */
    private boolean m_beanLoaded=false;
    private SetPasswordButtonHandler m_DnPwdButtonHandler = null;
    private DnPwdDocumentListener m_DnPwdDocumentListener = null;

    /**
     * Set when an already set DN is replaced by a different normalized DN after display(); nothing
     * in this bean clears it.
     */
    private boolean m_bDnChanged =false;
    /**
     * Set by a nonblank password after display(); cleared when the DN changes.
     */
    private boolean m_bPwdChanged =false;

    /**
     * One of the three constants below. It selects which components are enabled, refreshed,
     * verified and checked for updates.
     */
    private int m_pwdType = 0;
    private boolean m_bDeckPaneDisplayed = false;
    /**
     * Passed to display(). True means the pane started filled, so a new password is required only
     * if the DN changes.
     */
    private boolean m_bOriginalDeckpane= false;
    /**
     * Defaults to true, so the three-argument constructor treats the user as authorized.
     */
    private boolean m_userAuthorized=true;
    /**
     * Last enabled state applied to the panel; the document listener reuses it when the DN gets
     * text.
     */
    private boolean m_panelEnableState=false;

    /**
     * Component names on the deck pane's panel.
     */
    private static final String DN_PDML_NAME = "DnPwd_Dn";
    private static final String DN_PASSWORDBUTTON_PDML_NAME = "DnPwd_PwdButton";
    private static final String DN_PASSWORDINPUT_PDML_NAME = "DnPwd_Pwd";
    private static final String DN_PASSWORD_CONFIRMINPUT_PDML_NAME = "DnPwd_ConfirmPwd";

    public static final int NO_PASSWORD_TYPE = 0;
    public static final int PASSWORD_BUTTON_TYPE = 1;
    public static final int PASSWORD_CONFIRMPWD_TYPE = 2;

    public EimDnUserTypeDataBean( String deckPaneName,EimServices eims, int p_pwdType, boolean p_userAuthorized  )
    {
        m_sDeckPaneName = deckPaneName;
        m_eims =eims;
        m_pwdType = p_pwdType;
        m_userAuthorized = p_userAuthorized;
    }

    public EimDnUserTypeDataBean( String deckPaneName,EimServices eims, int p_pwdType  )
    {
        m_sDeckPaneName = deckPaneName;
        m_eims =eims;
        m_pwdType = p_pwdType;
    }

    //======================================== public method ========================

    public void load(DeckPaneManager dpm)
    {
        m_dpm = dpm;
        // The pane's own PanelManager is found by deck pane name. It must be set before
        // setPanelHandlers, which skips everything while it is null.
        m_pm = (PanelManager)m_dpm.getDelegateManager(m_sDeckPaneName);
        setPanelHandlers();

        load();
    }


    // ======================  getters and setters  ========================

    public String getDn()
    {
        return m_sDn;
    }

    public void setDn(String in)
    {
        // before the deck pane is displayed, just store the value
        if( m_bDeckPaneDisplayed == false)
        {
            m_sDn=in;
            return;
        }

        String dn = null;

        // Blank input, including whitespace only, is rejected before normalization.
        if (( in == null) || (in.trim().length() == 0 ))
        {
            throw new IllegalUserDataException(EimGuiRes.getString("eim.msg.DnRqd"),
                                                                   EimGuiRes.getString("eim.str.CfgErrorTitle"));
        }

        // Normalize the dn
        try
        {
            dn = m_eims.normalizeDn(in);
        }
        catch (IllegalUserDataException iude)
        {
            // The normalization error keeps its message; only its title is replaced before it is
            // rethrown.
            iude.setTitleBarText( EimGuiRes.getString("eim.str.CfgErrorTitle"));
            throw iude;
        }

        // Verify Dn is not a reserved dn
        if( m_eims.isDnReserved(dn) )
        {
            String errMsg = EimGuiRes.getString("eim.msg.RsvDn");
            throw new IllegalUserDataException(errMsg, EimGuiRes.getString("eim.str.CfgErrorTitle"));
        }
        // For example, with m_sDn "cn=a" and input that normalizes to "cn=b", the DN counts as
        // changed and any earlier password is cancelled. Input that normalizes to the current
        // value, or a first value when m_sDn is null, flags nothing.
        if( m_sDn!=null && !m_sDn.equals(dn))
        {
            m_bDnChanged =true;
            m_bPwdChanged = false;
        }
        m_sDn=dn;
    }

    public void setDnPassword(String in)
    {
        // before the deck pane is displayed, just store the value
        if( m_bDeckPaneDisplayed == false)
        {
            m_sDnPwd=in;
            return;
        }


        // Blank or whitespace-only passwords are rejected; an accepted password is stored
        // untrimmed.
        if (( in == null) || (in.trim().length() == 0 ))
        {
            throw new IllegalUserDataException(EimGuiRes.getString("eim.msg.PwdRqd"),
                                                                   EimGuiRes.getString("eim.str.CfgErrorTitle"));
        }

        m_bPwdChanged = true;
        m_sDnPwd=in;
    }

    public boolean isDnPasswordChanged()
    {
        return m_bPwdChanged;
    }

    public String getDnPassword()
    {
        return m_sDnPwd;
    }

    public void setDnConfirmPassword(String in)
    {
        // before the deck pane is displayed, just store the value
        if( m_bDeckPaneDisplayed == false)
        {
            m_sDnConfirmPwd=in;
            return;
        }


        if (( in == null) || (in.trim().length() == 0 ))
        {
            throw new IllegalUserDataException(EimGuiRes.getString("eim.msg.PwdRqd"),
                                                                   EimGuiRes.getString("eim.str.CfgErrorTitle"));
        }
        // The confirmation does not set m_bPwdChanged; only setDnPassword does.
        m_sDnConfirmPwd=in;
    }


    public String getDnConfirmPassword()
    {
        return m_sDnConfirmPwd;
    }

    public String getUserName()
    {
        return m_sDn;
    }

    public String userTypeToString()
    {
        // Both password types use the same DN-and-password label.
        if(m_pwdType == NO_PASSWORD_TYPE)
        {
            return EimGuiRes.getString( "eim.str.Dn" );
        }
        else
        {
            return EimGuiRes.getString( "eim.str.DnPwd" );
        }
    }

    public Capabilities getCapabilities()
    {
        return null;
    }

    public void verifyChanges()
    {
        // before the deck pane is displayed there is nothing to verify
        if( m_bDeckPaneDisplayed == false)
            return;

        switch(m_pwdType)
        {
            case NO_PASSWORD_TYPE:
                break;

            case PASSWORD_BUTTON_TYPE:
                // if deckpane is initially empty, then the user has to enter a pwd.
                // if deckpane is initially filled, then it is not required for the user
                // to change the password, but if the dn field is changed, then the user
                // has to enter a password.
                if ( (m_bDnChanged == true) || (m_bOriginalDeckpane == false) )
                {
                    if (m_bPwdChanged == false)
                    {
                        displayPwdDialog();
                        // Checked again because displayPwdDialog sets the password only when the
                        // dialog returns one; a null result leads to this error.
                        if (m_bPwdChanged == false)
                        {
                            String errMsg = EimGuiRes.getString("eim.msg.NewPwdRqd");
                            throw new IllegalUserDataException(errMsg, EimGuiRes.getString("eim.str.CfgErrorTitle"));

                        }
                    }
                }
                break;

            case PASSWORD_CONFIRMPWD_TYPE:
                // The password and its confirmation must match.
                if (!m_sDnPwd.equals(m_sDnConfirmPwd))
                {
                  IllegalUserDataException iude = new IllegalUserDataException(EimGuiRes.getString("eim.msg.PwdMismatch"), EimGuiRes.getString("eim.str.CfgErrorTitle"));
                  iude.setComponent(m_pm.getComponent(DN_PASSWORD_CONFIRMINPUT_PDML_NAME));
                  throw iude;
                }
            default:
         }
    }   // end verify

    ///////////////////////////////////////////////////////////////////////////
    // save - flush the form data to the underlying application data objects
    ///////////////////////////////////////////////////////////////////////////

    public void save()
    {
    }

    ///////////////////////////////////////////////////////////////////////////
    // load - read data from the underlying application data objects into
    //        the form
    ///////////////////////////////////////////////////////////////////////////

    public void load()
    {

    // Only load the dn the first time.
       if( m_beanLoaded)
       {
           return;
        }
    // default to the local admin dn
    String ldn = m_eims.getLocalAdminDn();

    // Literal fallback used when EimServices supplies no local admin DN.
    m_sDn = (ldn != null) ? ldn : "cn=administrator";
    m_beanLoaded=true;
    }


    //////////////////////////////////////////////////////////////////////////////
    //  Check if the forms data indicates a policy update should take place.
    //////////////////////////////////////////////////////////////////////////////
    public boolean isUpdateRequired()
    {
        boolean bUpdate=false;

        // before the deck pane is displayed no update is required
        if( m_bDeckPaneDisplayed == false)
            return bUpdate;


        // With no password type, only a DN change counts; both password types count a DN or
        // password change.
        switch(m_pwdType)
        {
           case NO_PASSWORD_TYPE:
               if( (m_bDnChanged == true) )
               {
                   bUpdate =true;
               }
               break;

           case PASSWORD_BUTTON_TYPE:
               if( (m_bDnChanged == true) || (m_bPwdChanged == true))
               {
                   bUpdate =true;
               }
               break;

           case PASSWORD_CONFIRMPWD_TYPE:
               if( (m_bDnChanged == true) || (m_bPwdChanged == true) )
               {
                   bUpdate =true;
               }
               break;

           default:
        }

        return bUpdate;
    }

    public void setDeckPaneNotDisplayed()
    {
        // Returns the bean to store-only mode, where setters skip validation and the checks do
        // nothing.
        m_bDeckPaneDisplayed = false;
    }

    // =================== password dialog =================

    public void displayPwdDialog()
    throws IllegalUserDataException
  {

    // The DN field is applied first, so m_sDn matches the field's current text before it fills the
    // dialog title and label.
    m_pm.applyChanges(DN_PDML_NAME);

    Object[] _oMessageArguments = { m_sDn };
    String changePasswordTitle = MessageFormat.format(EimGuiRes.getString("eim.str.SetPwdTitle"),_oMessageArguments);
    String newPasswordLabel = MessageFormat.format( EimGuiRes.getString("eim.str.SetPwdLabel"), _oMessageArguments );

    SyUINChangePasswordDlg dlg = new SyUINChangePasswordDlg( changePasswordTitle ,
                                                             newPasswordLabel,
                                                             m_pm );
    // A null result leaves the password and flags unchanged; otherwise setDnPassword validates the
    // value and sets m_bPwdChanged.
    String sPassword = dlg.getPassword();

    if( sPassword != null )
    {
        setDnPassword( sPassword );
    }
 }

    // =================  private classes ======  ===========

    private class SetPasswordButtonHandler extends EventHandler implements ActionListener
    {
        /**
         * The panel manager this handler was built with, used to report data errors.
         */
        PanelManager lpm=null;

        public SetPasswordButtonHandler(PanelManager pm)
        {
            super(pm);
            lpm=pm;
        }

        public void actionPerformed( ActionEvent ae )
        {
            // Reacts only to events from the password button.
            if (ae.getSource() == m_pm.getComponent(DN_PASSWORDBUTTON_PDML_NAME))
            {
              try
              {
                displayPwdDialog();
              }
              catch (IllegalUserDataException e)
              {
                // The error is reported through the panel manager rather than thrown out of the
                // listener.
                lpm.handleDataException( e );
                return;
              }
            }
        }
    }

    private class DnPwdDocumentListener implements DocumentListener
    {
        public void insertUpdate(DocumentEvent de)
        {
           // Uses the stored enabled state, so typing a DN cannot enable the button while the
           // panel is disabled or the user is not authorized.
           if( (m_pm.getComponentText(DN_PDML_NAME).length() > 0 )&&
                m_userAuthorized )
            m_pm.setEnabled(DN_PASSWORDBUTTON_PDML_NAME,m_panelEnableState);
        }

        public void removeUpdate(DocumentEvent de)
        {
            // Clearing the DN field disables the button, whatever the panel's enabled state.
            if( m_pm.getComponentText(DN_PDML_NAME).length() == 0 )
            {
              m_pm.setEnabled(DN_PASSWORDBUTTON_PDML_NAME, false);
            }
        }

        public void changedUpdate(DocumentEvent de)
        {
        }
    }

    ///////////////////////////////////////////////////////////////////////////
   // loadFromPreferences -  get the connection info from the EimDomainPreferences
   ///////////////////////////////////////////////////////////////////////////

   public void loadFromPreferences(EimDomainPreferences prefs)
   {
       String dn = prefs.getDn();
       // A blank DN in the preferences leaves the current DN in place.
       if ( dn != null && dn.trim().length() > 0)
       {
           m_sDn = dn;
       }
   }

   ///////////////////////////////////////////////////////////////////////////
   // saveCnnPreferences - save the connection info to the EimDomainPreferences
   ///////////////////////////////////////////////////////////////////////////

   public void saveCnnPreferences(EimDomainPreferences prefs)
   {

       // Note: the password is not stored
       if (( m_sDn != null ) && (m_sDn.trim().length() > 0))
       {
         // Only a nonblank DN is saved; the password is never written to preferences.
         prefs.setDn(m_sDn);
       }
   }
   ////////////////////////////////////////////////////////////////////////////////
   //   Enable the panel components.
   ////////////////////////////////////////////////////////////////////////////////

   public void enablePanelComponents(boolean b)
   {
      // If the user is unauthorized, password fields should not be enabled.
      // Since it is also enabled by the document listener, keep track of
      // its enabled state.

      m_panelEnableState = (b && m_userAuthorized);

      // The DN field follows the same combined state as the password components.
      m_pm.setEnabled(DN_PDML_NAME,m_panelEnableState);

      switch(m_pwdType)
      {
          case NO_PASSWORD_TYPE:
              break;

          case PASSWORD_BUTTON_TYPE:
              m_pm.setEnabled(DN_PASSWORDBUTTON_PDML_NAME,m_panelEnableState);
              break;

          case PASSWORD_CONFIRMPWD_TYPE:
              m_pm.setEnabled(DN_PASSWORDINPUT_PDML_NAME,m_panelEnableState);
              m_pm.setEnabled(DN_PASSWORD_CONFIRMINPUT_PDML_NAME,m_panelEnableState);
              break;

          default:
       }
   }


   //////////////////////////////////////////////////////////////////////////
   // Refresh the panel widgets.
   ///////////////////////////////////////////////////////////////////////////

   public void refreshPanel()
   {
      // The DN field is refreshed for every type; password components only for their own type.
      m_pm.refreshComponent(DN_PDML_NAME);

      switch(m_pwdType)
      {
          case NO_PASSWORD_TYPE:
              break;

          case PASSWORD_BUTTON_TYPE:
              m_pm.refreshComponent(DN_PASSWORDBUTTON_PDML_NAME);
              break;

          case PASSWORD_CONFIRMPWD_TYPE:
              m_pm.refreshComponent(DN_PASSWORDINPUT_PDML_NAME);
              m_pm.refreshComponent(DN_PASSWORD_CONFIRMINPUT_PDML_NAME);
              break;

          default:
       }
   }

  //////////////////////////////////////////////////////////////////////
  //  Apply any changes and set the field values.
  //////////////////////////////////////////////////////////////////////

   public void applyChanges()
   throws IllegalUserDataException
   {
        // Applies every field on this pane; data exceptions pass to the caller.
        m_pm.applyChanges();
   }

   public void updateBean(EimUserTypeDeckpaneBean p_userTypeBean)
   {
      // A bean of any other type is ignored.
      if( !(p_userTypeBean instanceof EimDnUserTypeDataBean) )
      {
         // invalid bean type.
         return;
      }

      // Copies the raw values from the other bean and leaves this bean's changed flags as they
      // are.
      m_sDn =((EimDnUserTypeDataBean)p_userTypeBean).getDn();
      m_sDnPwd=((EimDnUserTypeDataBean)p_userTypeBean).getDnPassword();
      m_sDnConfirmPwd=((EimDnUserTypeDataBean)p_userTypeBean).getDnConfirmPassword();
   }

   private void setPanelHandlers()
   {
      // Handlers will only get created once.
      if( m_pwdType == PASSWORD_BUTTON_TYPE)
      {
        // The null checks stop duplicate listeners when load(DeckPaneManager) is called more than
        // once.
        if ((m_DnPwdButtonHandler == null) && (m_pm != null))
        {
          m_DnPwdButtonHandler = new SetPasswordButtonHandler(m_pm);
          m_pm.addActionListener(DN_PASSWORDBUTTON_PDML_NAME, m_DnPwdButtonHandler );
        }

        if ((m_DnPwdDocumentListener == null) && (m_pm != null))
        {
          // The DN component is cast to JTextField to reach its document.
          Component textComp = m_pm.getComponent(DN_PDML_NAME);
          Document doc = ((JTextField)textComp).getDocument();
          m_DnPwdDocumentListener = new DnPwdDocumentListener();
          doc.addDocumentListener(m_DnPwdDocumentListener);
        }
      }
   }

   public void display(boolean p_bOriginalDeckpane)
   {
      m_bOriginalDeckpane= p_bOriginalDeckpane;
      // Set before showPane, so from here on the setters validate and the checks run.
      m_bDeckPaneDisplayed = true;
      m_dpm.showPane(m_sDeckPaneName);
   }

   private static String getCopyright()
   {
      return "(C)Copyright Example Corp. 2001, 2005" ;
   }
}
