package com.ibm.os400.eim.apis;

import com.ibm.eim.apis.EimException;
import com.ibm.eim.apis.EimUrl;

/**
 * How to reach an EIM domain: its LDAP URL, the identity the directory is bound with, whether
 * to connect to the master directory, and the EIM handle while connected. Superclass of the
 * domain context, the controller context and the verify object; copyTo passes the settings
 * from one to another.
 */
public class EimiSeriesConnectionInfo
{
	/** EIM handle from EimiSeriesUtilityClass.getHandle, or null when not connected. */
	byte[] currentHandle = null;
	/** Sent as qsyeimustb.apiSpiFlag: 0 for calls through this API. */
	int apiOrSpi = 0;
	private String m_ldapUrl = "";
	private String m_bindDn = "";
	private String m_bindPassword = "";
	private boolean m_connectToMaster = false;

	public EimiSeriesConnectionInfo ()
	{
	} // end EimiSeriesConnectionInfo

	/**
	 * @return the domain's LDAP URL; "" when not set
	 */
	public String getLdapUrl ()
	{
		return m_ldapUrl;
	} // end getLdapUrl

	/**
	 * @param ldapUrl  the domain's LDAP URL, "ldap://host:port/ibm-eimDomainName=name,parent"
	 */
	public void setLdapUrl (String ldapUrl)
	{
		m_ldapUrl = (ldapUrl == null) ? "" : ldapUrl;
	} // end setLdapUrl

	/**
	 * @param bindDn  the DN the directory is bound with
	 */
	public void setBindDn (String bindDn)
	{
		m_bindDn = (bindDn == null) ? "" : bindDn;
	} // end setBindDn

	/**
	 * @param bindPassword  the password of the bind DN
	 */
	public void setBindPassword (String bindPassword)
	{
		m_bindPassword = (bindPassword == null) ? "" : bindPassword;
	} // end setBindPassword

	/**
	 * @return whether connects go to the master of a replicated directory
	 */
	public boolean isConnectToMaster ()
	{
		return m_connectToMaster;
	} // end isConnectToMaster

	/**
	 * @param connectToMaster  whether connects go to the master of a replicated directory
	 */
	public void setConnectToMaster (boolean connectToMaster)
	{
		m_connectToMaster = connectToMaster;
	} // end setConnectToMaster

	/**
	 * @return the EIM domain name the LDAP URL names, or null if it names none
	 */
	public String getDomainName ()
	{
		try
		{
			return new EimUrl (m_ldapUrl).getDomainName ();
		} // end try
		catch (EimException ex)
		{
			return null;
		} // end catch
	} // end getDomainName

	/**
	 * Copies the settings, not the handle, so that the target connects on its own.
	 */
	void copyTo (EimiSeriesConnectionInfo target)
	{
		target.m_ldapUrl = m_ldapUrl;
		target.m_bindDn = m_bindDn;
		target.m_bindPassword = m_bindPassword;
		target.m_connectToMaster = m_connectToMaster;
		target.apiOrSpi = apiOrSpi;
	} // end copyTo

	String getBindDn ()
	{
		return m_bindDn;
	} // end getBindDn

	String getBindPassword ()
	{
		return m_bindPassword;
	} // end getBindPassword

	byte[] getCurrentHandle ()
	{
		return currentHandle;
	} // end getCurrentHandle

	void setCurrentHandle (byte[] handle)
	{
		currentHandle = handle;
	} // end setCurrentHandle

	int getApiOrSpi ()
	{
		return apiOrSpi;
	} // end getApiOrSpi
} // end EimiSeriesConnectionInfo
