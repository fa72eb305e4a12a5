package com.ibm.eim.ui;

import com.ibm.as400.opnav.security.util.SyUINChangePasswordDlg;
import com.ibm.ui.framework.swing.Capabilities;
import com.ibm.ui.framework.swing.DeckPaneManager;
import com.ibm.ui.framework.swing.EventHandler;
import com.ibm.ui.framework.swing.IllegalUserDataException;
import com.ibm.ui.framework.swing.PanelManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * User type deckpane bean for Kerberos principal and password or password changes.
 */

public class EimKerberosUserTypeDataBean implements EimUserTypeDeckpaneBean
{

  // member variables
  private String m_sKrbPrincipal;               // KRB principal
  private String m_sKrbPrincipalRealm;          // KRB realm
  private String m_sKrbPrincipalPwd = null;     // KRB password
  private String m_sKrbPrincipalConfirmPwd = null; // KRB confirmation password

  private String m_sDeckPaneName;           // deckpane name
  private EimServices m_eims = null;        // instance of EimServices object
  private DeckPaneManager m_dpm = null;     // instance of DeckPaneManager object
  private PanelManager m_pm = null;         // instance of PanelManager object
  private boolean m_beanLoaded = false;     // flag indicating if the bean has been loaded

  private boolean m_bDeckPaneDisplayed = false;  // flag indicating if the deck pane is displayed
  private boolean m_bKrbPrincipalRealmChanged = false;  // flag indicating if the Principal or Realm has changed
                                                        // since initial load

  // handlers for the password button and the principal/realm fields
  private SetPasswordButtonHandler     m_KrbPrincButtonHandler = null;
  private KrbPrincPwdDocumentListener  m_KrbPrincPwdDocumentListener = null;

  private boolean m_bPrincipalChanged = false;   // flag indicating if the principal has changed
  private boolean m_bRealmChanged = false;       // flag indicating if the realm has changed
  private boolean m_bPwdChanged = false;         // flag indicating if the password has changed
  private boolean m_bOriginalDeckpane = false;   // flag indicating if this is the first deck pane 
                                                 //   displayed after load

  private int m_pwdType = 0;                     // password type
  private boolean m_userAuthorized = true;       // flag indicating if the user is authorized to set the password
  private boolean m_panelEnableState = false;    // flag indicating if the panl is enabled

  // PDML reference names
  private static final String KRB_PRINCIPAL_PDML_NAME          = "PrincPwd_Principal";
  private static final String KRB_REALM_PDML_NAME              = "PrincPwd_Realm";
  private static final String KRB_PASSWORDBUTTON_PDML_NAME     = "PrincPwd_PwdButton"; 
  private static final String KRB_PASSWORDINPUT_PDML_NAME      = "PrincPwd_Pwd"; 
  private static final String KRB_PASSWORD_CONFIRMINPUT_PDML_NAME = "PrincPwd_ConfirmPwd"; 

  // password types
  public static final int NO_PASSWORD_TYPE        = 0;
  public static final int PASSWORD_BUTTON_TYPE    = 1;
  public static final int PASSWORD_CONFIRMPWD_TYPE  = 2;


  /**
   * Constructor.
   *
   * @param sDeckPaneName   The name used to identify this deckpane.
   * @param eims            The instance of EimServices object.
   * @param pwdType         The type of password - no password, confirm password, or
   *                        password change dialog.
   * @param userAuthorized  Indicates if the user has authority to set the password.
   */

  public EimKerberosUserTypeDataBean(String sDeckPaneName,
                                     EimServices eims,
                                     int pwdType,
                                     boolean userAuthorized)
  {

    m_sDeckPaneName = sDeckPaneName;
    m_eims = eims;
    m_pwdType = pwdType;
    m_userAuthorized = userAuthorized;

  }


  /**
   * Constructor.
   *
   * @param sDeckPaneName   The name used to identify this deckpane.
   * @param eims            The instance of EimServices object.
   * @param pwdType         The type of password - no password, confirm password, or
   *                        password change dialog.
   */

  public EimKerberosUserTypeDataBean(String sDeckPaneName,
                                     EimServices eims,
                                     int pwdType)
  {

    // The user keeps the default of being authorized to set the password.
    m_sDeckPaneName = sDeckPaneName;
    m_eims = eims;
    m_pwdType = pwdType;

  }


  /**
   * Loads this deckpane based on the specified deckpane manager
   *
   * @param dpm      The deckpane manager.
   */

  public void load(DeckPaneManager dpm)
  {
    // The panel manager must be set before the handlers are installed, because they look up
    // components through it.
    m_dpm = dpm;
    m_pm = (PanelManager)m_dpm.getDelegateManager(m_sDeckPaneName);

    setPanelHandlers();

    load();
  }


  /**
   * Returns the Kerberos principal.
   *
   * @return    The Kerberos principal.
   */

  public String getKrbPrincipal()
  {
    return m_sKrbPrincipal;
  }


  /**
   * Sets the Kerberos principal.
   *
   * @param sKrbPrincipal    The Kerberos principal.
   */

  public void setKrbPrincipal(String sKrbPrincipal)
  {

    // Before the deck pane is displayed, values are stored without validation so defaults and
    // preferences can be loaded; after display, blank input is rejected and changes are tracked.
    if (!m_bDeckPaneDisplayed)
    {
      m_sKrbPrincipal = sKrbPrincipal;
      return;
    }

    // validate Kerberos principal
    if ((sKrbPrincipal == null) || (sKrbPrincipal.trim().length() == 0))
    {
      throw new IllegalUserDataException(EimGuiRes.getString( "eim.msg.KrbPrincipalRqd" ),
                                         EimGuiRes.getString( "eim.str.ErrorTitle" ));
    }

    // A change is recorded only against an existing non-null value. A new principal clears the
    // password-changed flag, so a password must be given again for it.
    if ((m_sKrbPrincipal != null) &&
        (!m_sKrbPrincipal.equals(sKrbPrincipal)))
    {
      m_bPrincipalChanged = true;
      m_bPwdChanged = false;
    }
    // end of if ((m_sKrbPrincipal != null) && 

    m_sKrbPrincipal = sKrbPrincipal;
  }


  /**
   * Returns the Kerberos realm.
   *
   * @return    The Kerberos realm.
   */

  public String getKrbPrincipalRealm()
  {
    return m_sKrbPrincipalRealm;
  }


  /**
   * Sets the Kerberos realm.
   *
   * @param sKrbPrincipalRealm    The Kerberos realm.
   */

  public void setKrbPrincipalRealm(String sKrbPrincipalRealm)
  {

    if (!m_bDeckPaneDisplayed)
    {
      m_sKrbPrincipalRealm = sKrbPrincipalRealm;
      return;
    }

    // validate Kerberos realm
    if ((sKrbPrincipalRealm == null) || (sKrbPrincipalRealm.trim().length() == 0))
    {
      throw new IllegalUserDataException(EimGuiRes.getString( "eim.msg.RealmRqd" ),
                                         EimGuiRes.getString( "eim.str.ErrorTitle" ));
    }

    // A realm change is handled like a principal change: the earlier password no longer counts as
    // changed and must be given again.
    if ((m_sKrbPrincipalRealm != null) &&
        (!m_sKrbPrincipalRealm.equals(sKrbPrincipalRealm)))
    {
      m_bRealmChanged = true;
      m_bPwdChanged = false;
    }
    // end of if ((m_sKrbPrincipalRealm != null) && 

    m_sKrbPrincipalRealm = sKrbPrincipalRealm;

  }


  /**
   * Sets the Kerberos principal password.
   *        
   * @param sPassword  The Kerberos principal password.
   */

  public void setPrincipalPassword(String sPassword)
  {

    // Before display the password is stored as given; afterwards a blank password is rejected and
    // any accepted value marks the password as changed, even if it equals the old one.
    if (!m_bDeckPaneDisplayed)
    {
      m_sKrbPrincipalPwd = sPassword;
      return;
    }

    // validate Kerberos principal password
    if ((sPassword == null) || (sPassword.trim().length() == 0))
    {
      throw new IllegalUserDataException(EimGuiRes.getString( "eim.msg.PwdRqd" ),
                                         EimGuiRes.getString( "eim.str.CfgErrorTitle" ));
    }

    m_bPwdChanged = true;
    m_sKrbPrincipalPwd = sPassword;

  }


  /**
   * Returns the Kerberos principal password.
   *        
   * @return         The Kerberos principal password.
   */

  public String getPrincipalPassword()
  {
    return m_sKrbPrincipalPwd;
  }


  /**
   * Returns indicator if password has changed.
   *        
   * @return         True if the password has changed indicator; false, otherwise.
   */

  public boolean isPrincipalPasswordChanged()
  {
    return m_bPwdChanged;
  }


  /**
   * Sets the Kerberos principal confirmation password.
   *        
   * @param sConfirmPassword  The Kerberos principal password.
   */

  public void setPrincipalConfirmPassword(String sConfirmPassword)
  {
    if (!m_bDeckPaneDisplayed)
    {
      m_sKrbPrincipalConfirmPwd = sConfirmPassword;
      return;
    }


    // validate Kerberos principal confirmation password
    if ((sConfirmPassword == null) || (sConfirmPassword.trim().length() == 0))
    {
      throw new IllegalUserDataException(EimGuiRes.getString( "eim.msg.PwdRqd" ),
                                         EimGuiRes.getString( "eim.str.CfgErrorTitle" ));
    }

    // The confirmation is stored before the comparison, so a mismatched value stays in the bean
    // after the exception is thrown.
    m_sKrbPrincipalConfirmPwd = sConfirmPassword;

    // This relies on the password having been set before the confirmation; the mismatch error
    // points the user at the confirmation field.
    if (!m_sKrbPrincipalPwd.equals(sConfirmPassword))
    {
      IllegalUserDataException e = new IllegalUserDataException(EimGuiRes.getString( "eim.msg.PwdMismatch" ),
                                         EimGuiRes.getString( "eim.str.CfgErrorTitle" ));
      e.setComponent(m_pm.getComponent(KRB_PASSWORD_CONFIRMINPUT_PDML_NAME));
      throw e;
    }

  }


  /**
   * Returns the Kerberos principal confirmation password.
   *        
   * @return         The Kerberos principal confirmation password.
   */

  public String getPrincipalConfirmPassword()
  {
    return m_sKrbPrincipalConfirmPwd;
  }


  /**
   * Returns user name for the selected authority.
   *
   * @return                The user name.
   */

  public String getUserName()
  {
    String userName;

    userName = m_sKrbPrincipal;

    if ((m_sKrbPrincipalRealm != null) && (m_sKrbPrincipalRealm.trim().length() > 0))
    {
      userName += "@" + m_sKrbPrincipalRealm;
    }

    return userName;

  }


  /**
   * Returns a string representing the user type.
   *
   * @return                The string representing the user type.
   */

  public String userTypeToString()
  {
    // return the string represenation for the user type
    if (m_pwdType == NO_PASSWORD_TYPE)
    {
      return EimGuiRes.getString( "eim.str.KrbPrinc" );
    }

    return EimGuiRes.getString( "eim.str.KrbPrincPwd" );

  }

  /**
   * Returns the capabilities of the deck pane.
   *
   * @return                The deckpane capabilities.
   */

  public Capabilities getCapabilities()
  {
    return null;
  }

  /**
   * Verify the deck pane information.
   */

  public void verifyChanges()
  {
    // if the deckpane is not being displayed - return
    if (!m_bDeckPaneDisplayed)
      return;

    // if the password is set through the button and the principal or realm changed,
    // or this isn't the first deck pane displayed after load
    if (m_pwdType == PASSWORD_BUTTON_TYPE && (m_bPrincipalChanged || m_bRealmChanged || !m_bOriginalDeckpane))
    {

      // if the password hasn't changed
      if (!m_bPwdChanged)
      {
        // display the password change dialog
        displayPwdDialog();

        // if the password wasn't updated in the dialog - throw an exception
        if (!m_bPwdChanged)
          throw new IllegalUserDataException(EimGuiRes.getString( "eim.msg.NewPwdRqd" ),
                                             EimGuiRes.getString( "eim.str.CfgErrorTitle" ));
      }
      // end of if (!m_bPwdChanged)

    }
    // end of if (m_pwdType == PASSWORD_BUTTON_TYPE && (m_bPrincipalChanged ||

  }


  /**
   * Save the deck pane information.
   */

  public void save()
  {
  }


  /**
   * Loads the deckpane information.
   */

  public void load()
  {
    // Loading runs only once, so later loads do not overwrite values the user or the preferences
    // have already set.
    if (m_beanLoaded)
      return;

    // set default KRB principal            
    m_sKrbPrincipal = "krbsvr400";
    // set default KRB realm
    m_sKrbPrincipalRealm = m_eims.getKerberosRealmName();

    m_beanLoaded = true;

  }


  /**
   * Determines if Enterprise Identity Mapping needs to be updated.
   *
   * @return                True if Enterprise Identity Mapping needs to be updated; false,
   *                        otherwise.
   */

  public boolean isUpdateRequired()
  {
    boolean bUpdateRequired = false;

    // A pane that is not displayed never asks for an update. For the no-password type, a password
    // change alone does not count.
    if (!m_bDeckPaneDisplayed)
      return bUpdateRequired;


    switch(m_pwdType)
    {
    case NO_PASSWORD_TYPE:
      if (m_bPrincipalChanged || m_bRealmChanged)
        bUpdateRequired = true;
      break;

    case PASSWORD_CONFIRMPWD_TYPE:
      if (m_bPrincipalChanged || m_bRealmChanged || m_bPwdChanged)
        bUpdateRequired = true;
      break;

    case PASSWORD_BUTTON_TYPE:
      if (m_bPrincipalChanged || m_bRealmChanged || m_bPwdChanged)
        bUpdateRequired = true;
      break;

    }
    // end of switch (m_pwdType)

    return bUpdateRequired;

  }


  /**
   * Sets the password change panel so it isn't displayed.
   */

  public void setDeckPaneNotDisplayed()
  {
    // set the flag indicating that the deck pane isn't displayed
    m_bDeckPaneDisplayed = false;
  }


  /**
   * Displays the password dialog - if successful the new password is set.
   */

  public void displayPwdDialog()
    throws IllegalUserDataException     // an exception occurring while changing password
  {

    // sync up the fields
    m_pm.applyChanges(KRB_PRINCIPAL_PDML_NAME);
    m_pm.applyChanges(KRB_REALM_PDML_NAME);

    // set the title of the dialog
    Object[] messageArguments = {m_sKrbPrincipal};
    String sTitle = MessageFormat.format(EimGuiRes.getString("eim.str.SetPwdTitle"),
                                          messageArguments);

    // set the label for the dialog
    String sLabel = MessageFormat.format(EimGuiRes.getString("eim.str.SetPwdLabel"),
                                          messageArguments);

    // create the dialog
    SyUINChangePasswordDlg pwdDialog = 
        new SyUINChangePasswordDlg(sTitle, sLabel, m_pm);

    // A null result means no new password was given; the bean is left as it was. Otherwise the
    // password goes through the normal setter and its validation.
    String sPassword = pwdDialog.getPassword();
    // if the password was successfully updated
    if (sPassword == null)
    {
    }
    else
      setPrincipalPassword(sPassword);

  }


  /**
   * Loads the deckpane information from preferences.
   *
   * @param preferences         The preferences used to initialize values.
   */

  public void loadFromPreferences(EimDomainPreferences preferences)
  {
    // determine if there is a default Kerberos principal
    String sPrincipalDomain = preferences.getKerberosPrincipal();
    // Blank preference values leave the current value, such as the defaults from load, in place.
    if ((sPrincipalDomain != null) && (sPrincipalDomain.trim().length() > 0 ))
    {
      m_sKrbPrincipal = sPrincipalDomain;
    }

    // determine if there is a default Kerberos realm
    String sRealmDomain = preferences.getKerberosRealm();
    if ((sRealmDomain != null) && (sRealmDomain.trim().length() > 0 ))
    {
      m_sKrbPrincipalRealm = sRealmDomain;
    }

  }


  /**
   * Saves the deckpane information to preferences.
   *
   * @param preferences         The preferences to be updated with the current information.
   */

  public void saveCnnPreferences(EimDomainPreferences preferences)
  {
    // if there is a Kerberos principal
    if ((m_sKrbPrincipal != null) && (m_sKrbPrincipal.trim().length() > 0))
    {
      // save the default Kerberos principal
      preferences.setKerberosPrincipal(m_sKrbPrincipal);
    }

    // if there is a Kerberos realm
    if ((m_sKrbPrincipalRealm != null) && (m_sKrbPrincipalRealm.trim().length() > 0))
    {
      // save the default Kerberos realm
      preferences.setKerberosRealm(m_sKrbPrincipalRealm);
    }

  }


  /**
   * Enables/disables the panel components.
   *
   * @param enable          True if the components are to be enabled; false, otherwise.
   */

  public void enablePanelComponents(boolean enable)
  {

    // The effective state also depends on authority, and it is kept so the document listener can
    // restore the button without enabling a disabled panel.
    m_panelEnableState = enable && m_userAuthorized;
    m_pm.setEnabled(KRB_PRINCIPAL_PDML_NAME, m_panelEnableState);
    m_pm.setEnabled(KRB_REALM_PDML_NAME, m_panelEnableState);

    switch(m_pwdType)
    {
    case NO_PASSWORD_TYPE:
      break;

    case PASSWORD_CONFIRMPWD_TYPE:
      m_pm.setEnabled(KRB_PASSWORDINPUT_PDML_NAME, m_panelEnableState);
      m_pm.setEnabled(KRB_PASSWORD_CONFIRMINPUT_PDML_NAME, m_panelEnableState);
      break;

    case PASSWORD_BUTTON_TYPE:
      m_pm.setEnabled(KRB_PASSWORDBUTTON_PDML_NAME, m_panelEnableState);
      break;

    }
    // end of switch (m_pwdType)

  }


  /**
   * Refresh the panel components.
   */

  public void refreshPanel()
  {

    m_pm.refreshComponent(KRB_PRINCIPAL_PDML_NAME);
    m_pm.refreshComponent(KRB_REALM_PDML_NAME);

    switch(m_pwdType)
    {
    case NO_PASSWORD_TYPE:
      break;

    case PASSWORD_CONFIRMPWD_TYPE:
      m_pm.refreshComponent(KRB_PASSWORDINPUT_PDML_NAME);
      m_pm.refreshComponent(KRB_PASSWORD_CONFIRMINPUT_PDML_NAME);
      break;

    case PASSWORD_BUTTON_TYPE:
      m_pm.refreshComponent(KRB_PASSWORDBUTTON_PDML_NAME);
      break;

    }
    // end of switch (m_pwdType)

  }


  /**
   * Update the deckpane bean.
   *
   * @param deckpaneBean    The newly updated deckpane bean.
   */

  public void updateBean(EimUserTypeDeckpaneBean deckpaneBean)
  {

    // if the deckpane isn't a Kerberos user type
    if (!(deckpaneBean instanceof EimKerberosUserTypeDataBean))
      return;

    m_sKrbPrincipal = ((EimKerberosUserTypeDataBean)deckpaneBean).getKrbPrincipal();
    m_sKrbPrincipalRealm = ((EimKerberosUserTypeDataBean)deckpaneBean).getKrbPrincipalRealm();

    m_sKrbPrincipalPwd = ((EimKerberosUserTypeDataBean)deckpaneBean).getPrincipalPassword();
    m_sKrbPrincipalConfirmPwd = ((EimKerberosUserTypeDataBean)deckpaneBean).getPrincipalConfirmPassword();

  }

  /**
   * Applys the changes in the panel.
   */

  public void applyChanges()
    throws IllegalUserDataException
  {
    m_pm.applyChanges();
  }


  /**
   * Sets up the panel handlers.
   */

  private void setPanelHandlers()
  {

    switch(m_pwdType)
    {

    case PASSWORD_BUTTON_TYPE:
      // if the set password button handler hasn't been created
      if (m_KrbPrincButtonHandler == null)
      {
        if ( m_pm != null )
        {
          // create an instance of the button handler
          m_KrbPrincButtonHandler = new SetPasswordButtonHandler(m_pm);
          // add the action listener
          m_pm.addActionListener(KRB_PASSWORDBUTTON_PDML_NAME, m_KrbPrincButtonHandler);
        }
        // end of if ( m_pm != null )
      }
      // end of if (m_KrbPrincButtonHandler == null)

      // if the principal/realm document listener hasn't been created
      if (m_KrbPrincPwdDocumentListener == null)
      {
        // One listener instance watches both the principal and the realm documents.
        if ( m_pm != null )
        {
          // add the document listener to the text components
          ((JTextField) m_pm.getComponent(KRB_PRINCIPAL_PDML_NAME)).getDocument().addDocumentListener(m_KrbPrincPwdDocumentListener = new KrbPrincPwdDocumentListener());
          ((JTextField) m_pm.getComponent(KRB_REALM_PDML_NAME)).getDocument().addDocumentListener(m_KrbPrincPwdDocumentListener);
        }
        // end of if ( m_pm != null )
      }
      // end of if (m_KrbPrincPwdDocumentListener == null)
      break;

    case NO_PASSWORD_TYPE:
      break;

    case PASSWORD_CONFIRMPWD_TYPE:
      break;

    }
    // end of switch(m_pwdType)

  }

  /**
  *  Performs the command to display the deck pane bean.
  *	 
  *  @param originalDeckpane  true if this is the first deck pane displayed after load
  */

  public void display(boolean originalDeckpane)
  {
    // set the original deck pane flag
    m_bOriginalDeckpane = originalDeckpane;

    // indicate that the deckpane is displayed
    m_bDeckPaneDisplayed = true;

    // now show the deckpane
    m_dpm.showPane(m_sDeckPaneName);
  }	

  /**
   * The action listener for the set password button.
   */

  private class SetPasswordButtonHandler extends EventHandler
      implements ActionListener
  {
    PanelManager lpm = null;

    /**
     * Constructor.
     * 
     * @param pm The PanelManager used to handle data exceptions.
     */
    public SetPasswordButtonHandler(PanelManager pm)
    {
      super(pm);
      lpm = pm;
    }

    /**
     * Invoked when the button is pressed. Displays the password dialog.
     * 
     * @param ae  The ActionEvent.
     */
    public void actionPerformed(ActionEvent ae)
    {
      // determine which button was pressed
      if (ae.getSource() == m_pm.getComponent(KRB_PASSWORDBUTTON_PDML_NAME))
      {
        try
        {
          // display the password dialog
          displayPwdDialog();
        }
        catch(IllegalUserDataException e)
        {
          // The error is shown through the panel manager and not thrown out of the listener.
          lpm.handleDataException(e);
          return;
        }
      }

    }
  }

  /**
   * The document listener for the principle and realm text components.
   */

  private class KrbPrincPwdDocumentListener
       implements DocumentListener
  {

    // gets called when a text component gains new values
    public void insertUpdate(DocumentEvent de)
    {
      // get the current principle and realm
      String sPrincipal = m_pm.getComponentText(KRB_PRINCIPAL_PDML_NAME);
      String sRealm = m_pm.getComponentText(KRB_REALM_PDML_NAME);

      // if both are valid and the user has authority to change password
      if ((sPrincipal.length() > 0) && (sRealm.length() > 0) && m_userAuthorized)
      {
        // enable the password button - if needed
        m_pm.setEnabled(KRB_PASSWORDBUTTON_PDML_NAME, m_panelEnableState);
      }

    }


    // gets called when a text component loses values
    public void removeUpdate(DocumentEvent de)
    {
      // get the current principle and realm
      String sPrincipal = m_pm.getComponentText(KRB_PRINCIPAL_PDML_NAME);
      String sRealm = m_pm.getComponentText(KRB_REALM_PDML_NAME);

      // if either one is empty
      if ((sPrincipal.length() == 0) || (sRealm.length() == 0))
      {
        // disable the password button
        m_pm.setEnabled(KRB_PASSWORDBUTTON_PDML_NAME, false);
      }
    }


    // not used
    public void changedUpdate(DocumentEvent de)
    {
    }

  }



  /**
   * Returns the copyright.
   *
   * @return      The copyright.
   */

  private static String getCopyright()
  {
    return "(C)Copyright Example Corp. 2001, 2005";
  }

}
