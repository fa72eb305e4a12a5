/*
 * Backs a deckpane that collects a system user name and, in the password mode fixed at
 * construction, either no password, a password set through a dialog opened by a button, or a
 * password typed twice. Values set before display runs are stored without checks. After display,
 * the setters reject blank input and record whether the name or password changed, and
 * verifyChanges and isUpdateRequired read those flags. load(DeckPaneManager) must run before any
 * panel call, since it obtains the panel manager they all use. The name can come from the services
 * object, from domain preferences or from another bean of this class.
 */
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
import javax.swing.text.Document;

public class EimSysUserTypeDataBean implements EimUserTypeDeckpaneBean
{

	private String m_sUser = null;
	private String m_sUserPwd = null;
	private String m_sUserConfirmPwd = null;
	private String m_sDeckPaneName;

	private EimServices m_eims = null;
	private DeckPaneManager m_dpm = null;
	private PanelManager m_pm = null;
	private boolean m_beanLoaded = false;
	private boolean m_bDeckPaneDisplayed = false;

	private SetPasswordButtonHandler m_UsrPwdButtonHandler = null;
	private UserPwdDocumentListener m_UserPwdDocumentListener = null;
	/**
	 * Set when a displayed name replaces a different earlier one; verifyChanges and
	 * isUpdateRequired read it.
	 */
	private boolean m_bUserChanged = false;
	private boolean m_bPwdChanged = false;
	/**
	 * True when display was told to show the original user type; in button mode a password is
	 * demanded only if this is false or the name changed.
	 */
	private boolean m_bOriginalDeckpane = false;
	/**
	 * One of the three type constants below; it decides which password components are enabled,
	 * refreshed and checked.
	 */
	private int m_pwdType = NO_PASSWORD_TYPE;

	private static final String SYS_USER_PDML_NAME = "SysUsr_User"; //$NON-NLS-1$
	private static final String SYS_PASSWORDBUTTON_PDML_NAME = "SysUsr_PwdButton"; //$NON-NLS-1$
	private static final String SYS_PASSWORDINPUT_PDML_NAME = "SysUsr_Pwd"; //$NON-NLS-1$
	private static final String SYS_PASSWORD_CONFIRMINPUT_PDML_NAME = "SysUsr_ConfirmPwd"; //$NON-NLS-1$

	public static final int NO_PASSWORD_TYPE = 0;
	public static final int PASSWORD_BUTTON_TYPE = 1;
  public static final int PASSWORD_CONFIRMPWD_TYPE = 2;

	public EimSysUserTypeDataBean(String sPanelName, EimServices eims, int pwdType)
	{
		m_sDeckPaneName = sPanelName; // this is the name of the deckpane in pdml
		m_eims = eims; // EIM services object
		m_pwdType = pwdType;
	}

	/**
	 * Looks up the panel manager registered under this deckpane's name, installs the handlers,
	 * then fetches the user name once.
	 */
	public void load(DeckPaneManager dpm)
	{
		m_dpm = dpm;
		m_pm = (PanelManager) m_dpm.getDelegateManager(m_sDeckPaneName);
		setPanelHandlers();
		load();
	}

	public String getUser()
	{
		return m_sUser;
	}

	/**
	 * Before display, any value including null is stored as is. After display, a name differing
	 * from a non-null earlier one sets the user-changed flag and clears the password flag; "A"
	 * then "B" gives userChanged true, pwdChanged false, so button mode asks for a new password.
	 */
	public void setUser(String sUser)
	{
		if (!m_bDeckPaneDisplayed)
		{
			m_sUser = sUser;
			return;
		}
		if (sUser == null || sUser.trim().length() == 0)
		{
			throw new IllegalUserDataException(EimGuiRes.getString("eim.msg.UserRqd"),
				EimGuiRes.getString("eim.str.ErrorTitle"));
		}
		if (m_sUser != null)
		{
			if (!m_sUser.equals(sUser))
			{
				m_bUserChanged = true;
				m_bPwdChanged = false;
			}
		}
		m_sUser = sUser;
	}

	/**
	 * After display, any non-blank value marks the password changed, even if it equals the old
	 * one.
	 */
	public void setUserPassword(String sUserPwd)
	{
		if (!m_bDeckPaneDisplayed)
		{
			m_sUserPwd = sUserPwd;
			return;
		}
		if (sUserPwd == null || sUserPwd.trim().length() == 0)
		{
			throw new IllegalUserDataException(EimGuiRes.getString("eim.msg.PwdRqd"),
				EimGuiRes.getString("eim.str.CfgErrorTitle"));
		}
		m_bPwdChanged = true;
		m_sUserPwd = sUserPwd;
	}

	public String getUserPassword()
	{
		return m_sUserPwd;
	}

	/**
	 * Compares with the password stored by setUserPassword, so that setter is expected to run
	 * first; on a mismatch the error names the confirm field as its component.
	 */
	public void setUserConfirmPassword(String sUserConfirmPwd)
	{
		if (!m_bDeckPaneDisplayed)
		{
			m_sUserConfirmPwd = sUserConfirmPwd;
			return;
		}
		if (sUserConfirmPwd == null || sUserConfirmPwd.trim().length() == 0)
		{
			throw new IllegalUserDataException(EimGuiRes.getString("eim.msg.PwdRqd"),
			EimGuiRes.getString("eim.str.CfgErrorTitle"));
		}
		m_sUserConfirmPwd = sUserConfirmPwd;
		if (!m_sUserPwd.equals(m_sUserConfirmPwd))
		{
			IllegalUserDataException idue = new IllegalUserDataException(EimGuiRes.getString("eim.msg.PwdMismatch"),
							EimGuiRes.getString("eim.str.CfgErrorTitle"));
			idue.setComponent(m_pm.getComponent(SYS_PASSWORD_CONFIRMINPUT_PDML_NAME));
			throw (idue); 
		}
	}

	public String getUserConfirmPassword()
	{
		return m_sUserConfirmPwd;
	}

	public String getUserName()
	{
		return m_sUser;
	}

	public String userTypeToString()
	{
		return m_eims.getLocalUserType();
	}

	public Capabilities getCapabilities()
	{
		// not used by this deckpane
		return null;
	}

	/**
	 * Only button mode checks anything. If the name changed or this is not the original deckpane
	 * and no password has been set, the dialog opens; cancelling it leaves the flag false and
	 * throws.
	 */
	public void verifyChanges()
	{
		if (!m_bDeckPaneDisplayed)
			return;

		if (m_pwdType == PASSWORD_BUTTON_TYPE)
		{
			if (m_bUserChanged || !m_bOriginalDeckpane)	
			{
				if (!m_bPwdChanged)
				{
					displayPwdDialog();
					if (!m_bPwdChanged)
					{
						throw new com.ibm.ui.framework.swing.IllegalUserDataException(EimGuiRes.getString("eim.msg.NewPwdRqd"),
						EimGuiRes.getString("eim.str.CfgErrorTitle"));
					}
				}
			}
		}
	}

	public void save()
	{
		// System User Id, pwd deckpane has nothing to save
		return;
	}

	/**
	 * The loaded flag stops later calls from overwriting a name already edited or taken from
	 * preferences.
	 */
	public void load()
	{
		if (m_beanLoaded)
			return;

		m_sUser = m_eims.getUserName(); 
		m_beanLoaded = true;
	}

	/**
	 * Always false before display. Example: button mode with only the password set gives true;
	 * no-password mode with only the password set gives false.
	 */
	public boolean isUpdateRequired()
	{
		boolean bUpdateRequired = false;
		if (!m_bDeckPaneDisplayed)
			return bUpdateRequired;

		switch (m_pwdType)
		{
			case NO_PASSWORD_TYPE:
			{
				if (m_bUserChanged)
					bUpdateRequired = true;
				break;
			}
			case PASSWORD_BUTTON_TYPE:
			{
				if (m_bUserChanged || m_bPwdChanged)
					bUpdateRequired = true;
				break;
			}
			case PASSWORD_CONFIRMPWD_TYPE:
			{
				if (m_bUserChanged || m_bPwdChanged)
					bUpdateRequired = true;
				break;
			}
			default:
		}
		return bUpdateRequired;
	}

	/**
	 * Returns the setters to unchecked storage and makes verifyChanges and isUpdateRequired do
	 * nothing.
	 */
	public void setDeckPaneNotDisplayed()
	{
		m_bDeckPaneDisplayed = false;
	}

	/**
	 * The user field is applied first so the dialog title and label show the name now in the
	 * field.
	 */
	private void displayPwdDialog()
	{
		// first syncronize name on panel with user name object, 
		// user may have changed it
		m_pm.applyChanges(SYS_USER_PDML_NAME);
		
		Object[] aoMsgParms = new Object[1];
		aoMsgParms[0] = m_sUser;
		String sTitle = MessageFormat.format(EimGuiRes.getString("eim.str.SetPwdTitle"), aoMsgParms);
		String sInfoText = MessageFormat.format(EimGuiRes.getString("eim.str.SetPwdLabel"), aoMsgParms);
		SyUINChangePasswordDlg pwdDlg = new SyUINChangePasswordDlg(sTitle, sInfoText, m_pm);

		String sNewPwd = pwdDlg.getPassword();
		// if user hits Cancel, a null is returned
		if (sNewPwd != null)
		{
			// Goes through the setter so the blank check runs and the password flag is set.
			setUserPassword(sNewPwd);
		}
	}

	/**
	 * A blank or missing preference leaves the current name untouched.
	 */
	public void loadFromPreferences(EimDomainPreferences eimDomainPref)
	{
		String sSysUserName = eimDomainPref.getSystemUser();
		if (sSysUserName != null && sSysUserName.trim().length() > 0)
		{
			m_sUser = sSysUserName;
		}
	}

	/**
	 * A blank name is not written, so an earlier stored value is kept.
	 */
	public void saveCnnPreferences(EimDomainPreferences eimDomainPref)
	{
		if (m_sUser != null && m_sUser.trim().length() > 0)
		{
			eimDomainPref.setSystemUser(m_sUser);
		}
	}

	/**
	 * The user field is always switched; no-password mode touches nothing else.
	 */
	public void enablePanelComponents(boolean bEnabled)
	{
		m_pm.setEnabled(SYS_USER_PDML_NAME, bEnabled);
		switch (m_pwdType)
		{
			case PASSWORD_BUTTON_TYPE:
			{
				m_pm.setEnabled(SYS_PASSWORDBUTTON_PDML_NAME, bEnabled);
				break;
			}
			case PASSWORD_CONFIRMPWD_TYPE:
			{
				m_pm.setEnabled(SYS_PASSWORDINPUT_PDML_NAME, bEnabled);
				m_pm.setEnabled(SYS_PASSWORD_CONFIRMINPUT_PDML_NAME, bEnabled);
				break;
			}
		}
	}

	public void refreshPanel()
	{
		m_pm.refreshComponent(SYS_USER_PDML_NAME);
		switch (m_pwdType)
		{
			case PASSWORD_BUTTON_TYPE:
			{
				m_pm.refreshComponent(SYS_PASSWORDBUTTON_PDML_NAME);
				break;
			}
			case PASSWORD_CONFIRMPWD_TYPE:
			{
				m_pm.refreshComponent(SYS_PASSWORDINPUT_PDML_NAME);
				m_pm.refreshComponent(SYS_PASSWORD_CONFIRMINPUT_PDML_NAME);
			}
		}
	}

	/**
	* Sets panel event handlers for deckpane's components. The following 
	* event handlers are set:
	* Set Password button's event handler
	* User text field document listener 
	*
	*/
	private void setPanelHandlers()
	{
		// Handlers exist only in button mode; the null checks keep a repeated load from
		// registering them twice.
		if (m_pwdType == PASSWORD_BUTTON_TYPE)
		{
			if (m_UsrPwdButtonHandler == null && m_pm != null)
			{
				m_UsrPwdButtonHandler = new SetPasswordButtonHandler(m_pm);
				m_pm.addActionListener(SYS_PASSWORDBUTTON_PDML_NAME, m_UsrPwdButtonHandler);
			}
			if (m_UserPwdDocumentListener == null && m_pm != null)
			{
				// The listener is attached to the user name field's document, driving the Set
				// Password button.
				JTextField usrPwdTextField = (JTextField) m_pm.getComponent(SYS_USER_PDML_NAME);
				Document doc = usrPwdTextField.getDocument();
				m_UserPwdDocumentListener = new UserPwdDocumentListener();
				doc.addDocumentListener(m_UserPwdDocumentListener);
			}
		}
	}

	/**
	 * Marks the pane displayed before showing it, which turns on validation in the setters.
	 */
	public void display(boolean bDisplayOriginalUserType)
	{
		m_bOriginalDeckpane = bDisplayOriginalUserType;
		m_bDeckPaneDisplayed = true;
		m_dpm.showPane(m_sDeckPaneName);
	}

	/**
	 * Beans of another class are ignored; only the three strings are copied, not the change flags.
	 */
	public void updateBean(EimUserTypeDeckpaneBean eimUserTypeBean)
	{
		if (!(eimUserTypeBean instanceof EimSysUserTypeDataBean))
		{
			return;
		}

		m_sUser = ((EimSysUserTypeDataBean) eimUserTypeBean).getUser();
		m_sUserPwd = ((EimSysUserTypeDataBean) eimUserTypeBean).getUserPassword();
		m_sUserConfirmPwd = ((EimSysUserTypeDataBean) eimUserTypeBean).getUserConfirmPassword();
	}

	public void applyChanges() throws IllegalUserDataException
	{
		m_pm.applyChanges();
	}
	/**
	* ActionListener for Set Password button.
	*
	*/ 
	private class SetPasswordButtonHandler
		extends EventHandler
		implements ActionListener
	{

		/**
		* Constructor
		*
		*/		
		public SetPasswordButtonHandler(PanelManager pm)
		{
			super(pm);
		}

		/**
		* Performs action associated with the Set Password push button
		*
		*/ 
		public void actionPerformed(ActionEvent ae)
		{
			// Acts only when the event comes from the Set Password button component.
			if (ae.getSource() == m_pm.getComponent(SYS_PASSWORDBUTTON_PDML_NAME))
			{
				// display set password dialog
				displayPwdDialog();
			}
		}
	}

	/**
	* DocumentListener for the user text field. Listens for 
	* text added to or removed from the field and enables or disables
	* the Set Password button
	*
	*/
	private class UserPwdDocumentListener
		implements DocumentListener {

		/**
		* Invoked when text added to field.
		*
		*/
		public void insertUpdate(DocumentEvent e) {
			String sSystemUsr = m_pm.getComponentText(SYS_USER_PDML_NAME);
			// Any text enables the button; together with removeUpdate the button follows whether
			// the field is empty.
			if (sSystemUsr.length() > 0)
			{
				m_pm.setEnabled(SYS_PASSWORDBUTTON_PDML_NAME, true);
			}
		}
	
		/**
		* Invoked when text deleted from field.
		*
		*/
		public void removeUpdate(DocumentEvent e) {
			String sSystemUsr = m_pm.getComponentText(SYS_USER_PDML_NAME);
			// Disables only when the last character is removed, so partial deletes keep the button
			// enabled.
			if (sSystemUsr.length() == 0)
			{
				m_pm.setEnabled(SYS_PASSWORDBUTTON_PDML_NAME, false);
			}
		}
	
		/**
		* Listens for changes in styled documents only. Listener is not utilized
		*/
		public void changedUpdate(DocumentEvent e) {
			// not used for plain text fields, no action taken
		}	
	}

	/** 
	* Return copyright.
	* 	
	* @return String copyright text
	*/ 
	private static String getCopyright()
	{
		return "(C)Copyright Example Corp. 2001, 2005";
	}
}
