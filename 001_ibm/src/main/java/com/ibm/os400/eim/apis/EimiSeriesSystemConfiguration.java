package com.ibm.os400.eim.apis;

import com.ibm.as400.access.AS400;
import com.ibm.as400.data.ProgramCallDocument;
import com.ibm.eim.apis.EimException;
import com.ibm.eim.apis.EimTrace;

/**
 * The EIM configuration of a system: whether EIM is enabled there, and the LDAP URL of its
 * domain. Read by retrieveConfiguration.
 */
class EimiSeriesSystemConfiguration
{
	private static final String m_traceComp = "EimiSeriesSystemConfiguration";
	private AS400 as400;
	private boolean m_bEnabled = false;
	private String m_ldapUrl = "";

	EimiSeriesSystemConfiguration (AS400 system)
	{
		as400 = system;
	} // end EimiSeriesSystemConfiguration

	void retrieveConfiguration () throws EimException
	{
		String apiName = "eimRetrieveConfiguration";
		try
		{
			ProgramCallDocument doc = new ProgramCallDocument (as400, "com.ibm.os400.eim.apis." + apiName);
			EimiSeriesUtilityClass.checkForAs400Message (doc, "qsyeimustb", null, doc.callProgram ("qsyeimustb"));
			EimiSeriesUtilityClass.checkForEimRc (doc, "qsyeimustb", apiName, null);
			m_bEnabled = doc.getIntValue ("qsyeimustb.configuration.enabled") == 1;
			String url = (String) doc.getValue ("qsyeimustb.configuration.ldapURL");
			m_ldapUrl = (url == null) ? "" : url;
			EimTrace.log (1, m_traceComp, "retrieveConfiguration -- enabled = " + m_bEnabled + ", url = " + m_ldapUrl);
		} // end try
		catch (Exception ex)
		{
			throw EimiSeriesUtilityClass.makeEimException (null, apiName, ex);
		} // end catch
	} // end retrieveConfiguration

	boolean isEnabled ()
	{
		return m_bEnabled;
	} // end isEnabled

	/**
	 * @return the domain's LDAP URL; "" when none is configured
	 */
	String getLdapUrl ()
	{
		return m_ldapUrl;
	} // end getLdapUrl
} // end EimiSeriesSystemConfiguration
