package com.ibm.eim.ui;

import java.util.Properties;

/**
 *  The identity remembered for one EIM domain: the names last used to connect to it (never a
 *  password). The values are kept in properties that the host stores, under the domain's name
 *  followed by ".dn", ".kerberosPrincipal", ".kerberosRealm", ".kerberosKeytab" and
 *  ".systemUser". A getter gives null when nothing is remembered.
 */
public class EimDomainPreferences
{
    private Properties m_store;
    private String m_sDomain;

    /**
     * @param store   the properties that hold the preferences of all domains
     * @param domain  the name of the domain
     */
    public EimDomainPreferences(Properties store, String domain)
    {
        m_store = store;
        m_sDomain = domain;
    }

    private String get(String key)
    {
        return m_store.getProperty(m_sDomain + key);
    }

    private void set(String key, String value)
    {
        m_store.setProperty(m_sDomain + key, value);
    }

    public String getDn()
    {
        return get(".dn");
    }

    public void setDn(String dn)
    {
        set(".dn", dn);
    }

    public String getKerberosPrincipal()
    {
        return get(".kerberosPrincipal");
    }

    public void setKerberosPrincipal(String principal)
    {
        set(".kerberosPrincipal", principal);
    }

    public String getKerberosRealm()
    {
        return get(".kerberosRealm");
    }

    public void setKerberosRealm(String realm)
    {
        set(".kerberosRealm", realm);
    }

    public String getKerberosKeytab()
    {
        return get(".kerberosKeytab");
    }

    public void setKerberosKeytab(String keytab)
    {
        set(".kerberosKeytab", keytab);
    }

    public String getSystemUser()
    {
        return get(".systemUser");
    }

    public void setSystemUser(String user)
    {
        set(".systemUser", user);
    }
}
