package com.ibm.eim.ui;

import com.ibm.ui.framework.swing.Capabilities;
import com.ibm.ui.framework.swing.DeckPaneManager;
import com.ibm.ui.framework.swing.EventHandler;
import com.ibm.ui.framework.swing.IllegalUserDataException;
import com.ibm.ui.framework.swing.MessageBoxDialog;
import com.ibm.ui.framework.swing.PanelManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *
 * The bean mapped to the deckpane for the Kerberos Keytab user type.
 *<p>
 * This class controls the contents of the configure deckpane and manages layout operations.
 * This bean contains the file name of the Kerberos keytab file, the principal name together 
 * with its realm.
 */
public class EimKeytabUserTypeDataBean implements EimUserTypeDeckpaneBean
{
  private String m_sKrbKeytabFile;
  private String m_sKrbKeytabPrincipal;
  private String m_sKrbKeytabRealm;

  private String m_sDeckPaneName;
  private EimServices m_eims = null;
  private DeckPaneManager m_dpm = null;
  private PanelManager m_pm = null;
  private boolean m_beanLoaded = false;
  private boolean m_bPrincipalChanged = false;
  private boolean m_bRealmChanged = false;
  private boolean m_bKeytabChanged = false;
  private boolean m_bDeckPaneDisplayed = false; // set to true when this deckpane has been displayed
  private KeytabBrowseHandler m_KeytabBrowseButtonHandler = null;
  private boolean m_userAuthorized = true;

  // Version that specifies whether the currently logged on user 
  // has EIM authority or not.
  public EimKeytabUserTypeDataBean (String deckPaneName, EimServices eims, boolean userAthorized)
  {
    this.m_sDeckPaneName = deckPaneName;
    this.m_eims = eims;
    this.m_userAuthorized = userAthorized;
  }

  // Version that leaves the user treated as having EIM authority.
  public EimKeytabUserTypeDataBean (String deckPaneName, EimServices eims)
  {
    this.m_sDeckPaneName = deckPaneName;
    this.m_eims = eims;
  }

  public void load (DeckPaneManager dpm) 
  {
    m_dpm = dpm;
    m_pm = (PanelManager)m_dpm.getDelegateManager(m_sDeckPaneName);
    setPanelHandlers(); // ok to set panel handlers on each load() command
    load();
  }

  /**
   * FILE
   */
  public String getKrbKeytabFile() {
    return m_sKrbKeytabFile;
  }
  public void setKrbKeytabFile (String krbkeytabfile) {
    // Before the deckpane has been shown, values are stored without validation and without marking
    // a change, so initial loading never counts as an edit.
    if (!m_bDeckPaneDisplayed) { // setKrbKeytabFile() will be called before deckpane is displayed, so just set the File name
      m_sKrbKeytabFile = krbkeytabfile;
      return;
    }
    // A null or blank name is rejected only once the deckpane has been displayed.
    if (krbkeytabfile == null || krbkeytabfile.trim().length() == 0)
      throw new IllegalUserDataException(EimGuiRes.getString("eim.msg.KeytabRqd"), 
        EimGuiRes.getString("eim.str.ErrorTitle")); // throw exception so panel will not be exited
    else if (!m_eims.isFileValid(krbkeytabfile)) {
      String msg = EimGuiRes.format("eim.msg.FileNotFound", new Object[] {krbkeytabfile});
      throw new IllegalUserDataException(msg, EimGuiRes.getString("eim.str.ErrorTitle"));
    }
    else {
      // A change is flagged only when a previous value existed and differs, so the first
      // assignment over null does not set m_bKeytabChanged.
      if (m_sKrbKeytabFile != null && !m_sKrbKeytabFile.equals(krbkeytabfile))
        m_bKeytabChanged = true;
      m_sKrbKeytabFile = krbkeytabfile;
    }
  }

  /**
   * PRINCIPAL
   */
  public String getKrbKeytabPrincipal() {
    return m_sKrbKeytabPrincipal;
  }
  public void setKrbKeytabPrincipal (String principal) {
    if (!m_bDeckPaneDisplayed) { // setKrbKeytabPrincipal() will be called before deckpane is displayed, so just set the Principal
      m_sKrbKeytabPrincipal = principal;
      return;
    }
    if (principal == null || principal.trim().length() == 0)
      throw new IllegalUserDataException(EimGuiRes.getString("eim.msg.KrbPrincipalRqd"), 
        EimGuiRes.getString("eim.str.ErrorTitle")); // throw exception so panel will not be exited
    else {
      // Same rule as the keytab file: replacing a null principal is not flagged as a change.
      if (m_sKrbKeytabPrincipal != null && !m_sKrbKeytabPrincipal.equals(principal))
        m_bPrincipalChanged = true;
      m_sKrbKeytabPrincipal = principal;
    }
  }

  /**
   * REALM
   */
  public String getKrbKeytabRealm() {
    return m_sKrbKeytabRealm;
  }
  public void setKrbKeytabRealm (String realm) {
    if (!m_bDeckPaneDisplayed) { // setKrbKeytabRealm() will be called before deckpane is displayed, so just set the Realm
      m_sKrbKeytabRealm = realm;
      return;
    }
    if (realm == null || realm.trim().length() == 0)
      throw new IllegalUserDataException(EimGuiRes.getString("eim.msg.RealmRqd"), 
        EimGuiRes.getString("eim.str.ErrorTitle")); // throw exception so panel will not be exited
    else {
      // Same rule as the keytab file: replacing a null realm is not flagged as a change.
      if (m_sKrbKeytabRealm != null && !m_sKrbKeytabRealm.equals(realm))
        m_bRealmChanged = true;
      m_sKrbKeytabRealm = realm;
    }
  }

  public String getUserName () {
    String userName = m_sKrbKeytabPrincipal;
    if (m_sKrbKeytabRealm != null && m_sKrbKeytabRealm.trim().length() > 0)
      userName = userName + "@" + m_sKrbKeytabRealm;
    return userName;
  }

  public String userTypeToString () {
    return EimGuiRes.getString("eim.str.KrbKeytabPrinc");
  }

  public Capabilities getCapabilities() {
    return null;
  }

  public void verifyChanges() {
  }

  public void save() {
  }

  public void load() {
    // Defaults are read only once, so values later set through loadFromPreferences or updateBean
    // survive repeated load calls.
    if (m_beanLoaded) { // already loaded, nothing to do
      return;
    }
    else {
      m_sKrbKeytabFile = m_eims.getKerberosKeytabFileName();
 
      m_sKrbKeytabRealm = m_eims.getKerberosRealmName();

      m_sKrbKeytabPrincipal = "krbsvr400"; // default principal

      m_beanLoaded = true;
    }
  }

  public boolean isUpdateRequired () {
    boolean bUpdateRequired = false; // nothing has changed on the panel
    // Change flags are ignored while the deckpane is not displayed, even if they were set during
    // an earlier display.
    if (!m_bDeckPaneDisplayed)
      return bUpdateRequired;
    else if (m_bPrincipalChanged || m_bRealmChanged || m_bKeytabChanged)
      bUpdateRequired = true;
    return bUpdateRequired;
  }

  public void setDeckPaneNotDisplayed () {
    // The change flags are not cleared here and count again once display() is called.
    m_bDeckPaneDisplayed = false;
  }

  public void loadFromPreferences(EimDomainPreferences pref) {
    String kp = pref.getKerberosPrincipal();
    // Null or blank preference values leave the current field unchanged.
    if (kp != null && kp.trim().length() > 0)
      m_sKrbKeytabPrincipal = kp;
    String kr = pref.getKerberosRealm();
    if (kr != null && kr.trim().length() > 0)
      m_sKrbKeytabRealm = kr;
    String kt = pref.getKerberosKeytab();
    if (kt != null && kt.trim().length() > 0)
      m_sKrbKeytabFile = kt;
  }
  
  public void saveCnnPreferences (EimDomainPreferences pref) {
    // Only non-blank values are written, so a blank field never overwrites a stored preference.
    if (m_sKrbKeytabPrincipal != null && m_sKrbKeytabPrincipal.trim().length() > 0)
      pref.setKerberosPrincipal(m_sKrbKeytabPrincipal);
    if (m_sKrbKeytabRealm != null && m_sKrbKeytabRealm.trim().length() > 0)
      pref.setKerberosRealm(m_sKrbKeytabRealm);
    if (m_sKrbKeytabFile != null && m_sKrbKeytabFile.trim().length() > 0)
      pref.setKerberosKeytab(m_sKrbKeytabFile);
  }

  public void enablePanelComponents(boolean isEnabled) {
    m_pm.setEnabled(KEYTAB_PDML_NAME, isEnabled);
    m_pm.setEnabled(KEYTAB_BROWSEBUTTON_PDML_NAME, isEnabled);
    m_pm.setEnabled(KEYTAB_PRINCIPAL_PDML_NAME, isEnabled);
    m_pm.setEnabled(KEYTAB_REALM_PDML_NAME, isEnabled);
  }

  public void updateBean (EimUserTypeDeckpaneBean dataBean) {
    // Beans of other user types are ignored.
    if (!(dataBean instanceof EimKeytabUserTypeDataBean)) {
      return;
    }
    // Fields are copied directly, bypassing the setters' validation and change tracking.
    m_sKrbKeytabFile     = ((EimKeytabUserTypeDataBean)dataBean).getKrbKeytabFile();
    m_sKrbKeytabPrincipal = ((EimKeytabUserTypeDataBean)dataBean).getKrbKeytabPrincipal();
    m_sKrbKeytabRealm    = ((EimKeytabUserTypeDataBean)dataBean).getKrbKeytabRealm();
  }

  public void applyChanges() throws IllegalUserDataException { 
    m_pm.applyChanges();
  }

  public void refreshPanel() {
    m_pm.refreshComponent(KEYTAB_PDML_NAME);
    m_pm.refreshComponent(KEYTAB_BROWSEBUTTON_PDML_NAME);
    m_pm.refreshComponent(KEYTAB_PRINCIPAL_PDML_NAME);
    m_pm.refreshComponent(KEYTAB_REALM_PDML_NAME);
  }

  private static final String KEYTAB_PDML_NAME            = "Keytab_file";
  private static final String KEYTAB_BROWSEBUTTON_PDML_NAME   = "Keytab_BrowseButton";
  private static final String KEYTAB_PRINCIPAL_PDML_NAME  = "Keytab_Principal";
  private static final String KEYTAB_REALM_PDML_NAME = "Keytab_Realm";

  private void setPanelHandlers() {
    // The handler is created and registered only once, so calling load(dpm) again does not add
    // duplicate listeners.
    if ( m_KeytabBrowseButtonHandler == null && m_pm != null ) {
      m_KeytabBrowseButtonHandler = new KeytabBrowseHandler(m_pm);
      m_pm.addActionListener( KEYTAB_BROWSEBUTTON_PDML_NAME, m_KeytabBrowseButtonHandler);
    }
  }

  public void display(boolean originalDeckpane)
  {
    // Set before showing the pane, so from now on the setters validate input and record changes.
    m_bDeckPaneDisplayed = true; // we have been displayed on the deckpane
    m_dpm.showPane(m_sDeckPaneName);
  }

  private class KeytabBrowseHandler extends EventHandler implements ActionListener {
    public KeytabBrowseHandler( PanelManager pm )
    {
      super(pm);
    }

    public void actionPerformed( ActionEvent e )
    {
      m_pm.setWaitCursor(true);
      String file = m_eims.browseKeytabFile(m_pm);
      try {
        // A cancelled browse leaves the keytab file unchanged; the finally block still resets the
        // cursor.
        if (file == null)
          return; // no file was selected
        m_pm.setWaitCursor(false);
        setKrbKeytabFile(file);
        m_pm.refreshComponent(KEYTAB_PDML_NAME);
      }
      catch (Exception ex) {
        // display an error
        MessageBoxDialog.showMessageDialog(m_pm.getWindow(), ex.getMessage(), EimGuiRes.getString("eim.str.CfgErrorTitle"), 
          2, false);
        return;
      }
      finally {
        // Runs on every path, including cancel and error, so the wait cursor is always cleared and
        // focus goes back to the browse button.
        m_pm.setWaitCursor(false);
        m_pm.getComponent(KEYTAB_BROWSEBUTTON_PDML_NAME).requestFocus();
      }
    }
  }

  private static String getCopyright()
  {
    return "(C)Copyright Example Corp. 2001, 2005";
  }
}
