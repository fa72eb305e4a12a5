package com.ibm.eim.ui;

import com.ibm.eim.jndi.LdapDnFormatter;
import com.ibm.ui.framework.UserTaskManager;
import com.ibm.ui.framework.swing.IllegalUserDataException;
import com.ibm.ui.framework.swing.PanelManager;

import java.awt.Component;
import java.io.File;
import java.util.Locale;
import java.util.Properties;

import javax.security.auth.kerberos.KerberosPrincipal;
import javax.swing.JFileChooser;

/**
 *  The services the host console gives the EIM data beans: its own task manager, the system's
 *  defaults (Kerberos realm and keytab file, local directory administrator, local user type,
 *  signed-on user), and checks of distinguished names and files. The host builds it with its
 *  settings (the keys below); a setting not given falls back to the Java runtime's value where
 *  there is one.
 */
public class EimServices
{
    /** Setting: the default Kerberos realm; else the realm of the Kerberos configuration. */
    public static final String KERBEROS_REALM = "eim.ui.kerberosRealm";
    /** Setting: the default keytab file; else krb5.keytab in the user's home directory. */
    public static final String KEYTAB_FILE = "eim.ui.keytabFile";
    /** Setting: the DN of the local directory administrator; none if not given. */
    public static final String LOCAL_ADMIN_DN = "eim.ui.localAdminDn";
    /** Setting: the display name of the system's user type; else eim.str.LocalUserType. */
    public static final String LOCAL_USER_TYPE = "eim.ui.localUserType";
    /** Setting: the signed-on user; else the user running the Java runtime. */
    public static final String USER_NAME = "eim.ui.userName";

    /**
     * Entries a directory keeps for itself; a DN equal to one of them or below one is reserved.
     */
    private static final String[] m_reservedDns =
        { "cn=schema", "cn=subschema", "cn=config", "cn=configuration", "cn=monitor" };

    private UserTaskManager m_consoleUtm;
    private Properties m_settings;

    /**
     * @param consoleUtm  the console's own task manager, owner of messages of beans that have none
     * @param settings    the host's settings
     */
    public EimServices(UserTaskManager consoleUtm, Properties settings)
    {
        m_consoleUtm = consoleUtm;
        m_settings = settings;
    }

    public UserTaskManager getUIConsoleUserTaskManager()
    {
        return m_consoleUtm;
    }

    /**
     * @return the default Kerberos realm, or null when none is configured
     */
    public String getKerberosRealmName()
    {
        String realm = m_settings.getProperty(KERBEROS_REALM);
        if (realm != null)
            return realm;
        try
        {
            // A principal without a realm gets the default realm of the Kerberos configuration.
            return new KerberosPrincipal("krbsvr400").getRealm();
        }
        catch (IllegalArgumentException e)
        {
            return null;
        }
    }

    /**
     * @return the path of the default keytab file
     */
    public String getKerberosKeytabFileName()
    {
        return m_settings.getProperty(KEYTAB_FILE,
                                      System.getProperty("user.home") + File.separator + "krb5.keytab");
    }

    /**
     * @return the DN of the local directory administrator as normalizeDn gives it, or null when
     *         there is none
     */
    public String getLocalAdminDn()
    {
        String dn = m_settings.getProperty(LOCAL_ADMIN_DN);
        return (dn == null) ? null : LdapDnFormatter.normalizeDn(dn);
    }

    /**
     * @return the display name of the system's user type
     */
    public String getLocalUserType()
    {
        return m_settings.getProperty(LOCAL_USER_TYPE, EimGuiRes.getString("eim.str.LocalUserType"));
    }

    /**
     * @return the name of the signed-on user
     */
    public String getUserName()
    {
        return m_settings.getProperty(USER_NAME, System.getProperty("user.name"));
    }

    /**
     * Returns a DN with the blanks around its separators removed and ';' written as ','.
     *
     * @param dn  the DN as typed
     * @return the normalized DN
     * @exception IllegalUserDataException  the DN's syntax is not valid
     */
    public String normalizeDn(String dn)
    {
        if (!LdapDnFormatter.isValidDn(dn))
        {
            throw new IllegalUserDataException(EimGuiRes.format("eim.msg.DnInvalid", new Object[] {dn}),
                                               EimGuiRes.getString("eim.str.ErrorTitle"));
        }
        return LdapDnFormatter.normalizeDn(dn);
    }

    /**
     * @param normalizedDn  a DN from normalizeDn
     * @return true when the DN is or lies below an entry the directory keeps for itself
     */
    public boolean isDnReserved(String normalizedDn)
    {
        String dn = normalizedDn.toLowerCase(Locale.ROOT);
        for (String reserved : m_reservedDns)
        {
            if (dn.equals(reserved) || dn.endsWith("," + reserved))
                return true;
        }
        return false;
    }

    /**
     * @param path  a file name
     * @return true when it names a readable file
     */
    public boolean isFileValid(String path)
    {
        File file = new File(path);
        return file.isFile() && file.canRead();
    }

    /**
     * Lets the user choose a keytab file, starting in the folder of the default one.
     *
     * @param owner  the panel whose window owns the chooser
     * @return the chosen path, or null when the user cancelled
     */
    public String browseKeytabFile(PanelManager owner)
    {
        JFileChooser chooser = new JFileChooser(new File(getKerberosKeytabFileName()).getParentFile());
        if (showChooser(chooser, owner.getWindow()) != JFileChooser.APPROVE_OPTION)
            return null;
        return chooser.getSelectedFile().getPath();
    }

    /**
     * Shows the chooser and waits for the user.
     *
     * @param chooser  the chooser
     * @param parent   its owner window; may be null
     * @return JFileChooser.APPROVE_OPTION when a file was chosen
     */
    protected int showChooser(JFileChooser chooser, Component parent)
    {
        return chooser.showOpenDialog(parent);
    }
}
