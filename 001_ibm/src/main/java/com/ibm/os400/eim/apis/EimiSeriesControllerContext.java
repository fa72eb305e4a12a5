package com.ibm.os400.eim.apis;

import com.ibm.as400.access.AS400;
import com.ibm.as400.data.ProgramCallDocument;
import com.ibm.eim.apis.EimControllerContext;
import com.ibm.eim.apis.EimDomain;
import com.ibm.eim.apis.EimException;
import com.ibm.eim.apis.EimIterator;
import com.ibm.eim.apis.EimTrace;

/**
 * Works with the domains of the directory server its LDAP URL names, bound with its bind
 * identity and without an EIM handle. It is the class that makes EimiSeriesDomain objects;
 * they use this object's connection information.
 */
public class EimiSeriesControllerContext extends EimiSeriesConnectionInfo implements EimControllerContext
{
	private static final String m_traceComp = "EimiSeriesControllerContext";
	private AS400 as400;

	public EimiSeriesControllerContext (AS400 system)
	{
		super ();
		as400 = system;
	} // end EimiSeriesControllerContext

	/**
	 * @return the domain the LDAP URL names, or all domains of its server, as EimiSeriesDomain
	 * @exception EimObjectNotFoundException if the URL names a domain that does not exist
	 */
	public EimIterator getDomains () throws EimException
	{
		String apiName = "eimListDomains";
		ProgramCallDocument doc = null;
		String url = getLdapUrl ();
		EimTrace.log (1, m_traceComp, "getDomains -- " + url);
		try
		{
			EimiSeriesText text = new EimiSeriesText (as400);
			doc = new ProgramCallDocument (as400, "com.ibm.os400.eim.apis." + apiName);
			doc.setIntValue ("qsyeimustb.ldapURL.len", text.lengthOf (url));
			doc.setStringValue ("qsyeimustb.ldapURL.text", url, 0);
			EimiSeriesUtilityClass.setConnectInfo (this, doc, "qsyeimustb");
			doc.setIntValue ("qsyeimustb.recordsToReturn", 100);
			doc.setIntValue ("qsyeimustb.listLen", 10000);
		} // end try
		catch (Exception ex)
		{
			throw EimiSeriesUtilityClass.makeEimException (null, apiName, ex);
		} // end catch
		return EimiSeriesUtilityClass.readList (doc, apiName, null, "msg.listError.domains", url,
			(d, program, index) -> new EimiSeriesDomain (as400, this,
				(String) d.getValue (program + ".domainList.ldapURL", index),
				(String) d.getValue (program + ".domainList.desc", index),
				d.getIntValue (program + ".domainList.policyAssoc", index) == 1));
	} // end getDomains

	/**
	 * @return a domain to give a URL and description and create
	 */
	public EimDomain getNewDomain ()
	{
		return new EimiSeriesDomain (as400, this);
	} // end getNewDomain
} // end EimiSeriesControllerContext
