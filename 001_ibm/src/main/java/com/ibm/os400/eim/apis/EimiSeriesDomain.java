package com.ibm.os400.eim.apis;

import com.ibm.as400.access.AS400;
import com.ibm.as400.data.ProgramCallDocument;
import com.ibm.eim.apis.EimDomain;
import com.ibm.eim.apis.EimException;
import com.ibm.eim.apis.EimIllegalValueException;
import com.ibm.eim.apis.EimTrace;
import com.ibm.eim.apis.EimUrl;

/**
 * Domain object that issues eimAddDomain, eimRemoveDomain and eimChangeDomain through PCML
 * documents. Description and policy-association edits are only recorded locally, with change
 * flags, until change() sends them.
 */
public class EimiSeriesDomain implements EimDomain
{
	private static final String m_traceComp =
		"EimiSeriesDomain";
	private AS400 as400;
	private EimiSeriesConnectionInfo connection;
	private String ldapURL = "";
	private String domainDescription = "";
	private boolean m_bDescChg = false;
	private boolean m_bPolicyAssoc = false;
	private boolean m_bPolicyAssocChg = false;
	private static final int v5r2m0 = 0x00050200;
	private int m_vrm = 0;

	/**
	 * These constants are octal literals because of the leading zeros. They equal their decimal
	 * values only while below 8, so any new value must be written with that in mind.
	 */
	public static final int	EIM_DOMAIN_DESC_ATTR                       = 00000000;
	public static final int	EIM_DOMAIN_POLICY_ASSOC_ATTR               = 00000001;
	public static final int	EIM_CHANGETYPE_CHG                         = 00000000;
	public static final int	EIM_CHANGETYPE_ADD                         = 00000001;
	public static final int	EIM_CHANGETYPE_RMV                         = 00000002;
	public static final int	EIM_CHANGETYPE_ENABLE                      = 00000003;
	public static final int	EIM_CHANGETYPE_DISABLE                     = 00000004;
	public static final int	EIM_STATUS_DISABLE                         = 00000000;
	public static final int	EIM_STATUS_ENABLE                          = 00000001;

	/**
	 * The RMV, ADD and CHG field paths are identical text. Each method loads its own PCML file, so
	 * the same path names a field in a different document.
	 */
	private static final String RMV_DMN_ldapURL_len =
		"qsyeimustb.ldapURL.len";
	private static final String RMV_DMN_ldapURL_text =
		"qsyeimustb.ldapURL.text";

	private static final String ADD_DMN_ldapURL_len =
		"qsyeimustb.ldapURL.len";
	private static final String ADD_DMN_ldapURL_text =
		"qsyeimustb.ldapURL.text";
	private static final String ADD_DMN_description_len =
		"qsyeimustb.description.len";
	private static final String ADD_DMN_description_text =
		"qsyeimustb.description.text";

	private static final String CHG_DMN_ldapURL_len =
		"qsyeimustb.ldapURL.len";
	private static final String CHG_DMN_ldapURL_text =
		"qsyeimustb.ldapURL.text";
	private static final String CHG_DMN_EimDomainAttr =
		"qsyeimustb.EimDomainAttr";
	private static final String CHG_DMN_attrValue_len =
		"qsyeimustb.attrValue.len";
	private static final String CHG_DMN_attrValue_text =
		"qsyeimustb.attrValue.text";

	private static final String CHG_DMN_EimChangeType =
		"qsyeimustb.EimChangeType";

	EimiSeriesDomain (AS400 inputAS400, EimiSeriesConnectionInfo inputConnection)
	{
		as400 = inputAS400;
		connection = inputConnection;
	} // end EimiSeriesDomain


	/**
	 * The policy flag set here is not marked as changed, so change() will not send it.
	 */
	EimiSeriesDomain (AS400 inputAS400, EimiSeriesConnectionInfo inputConnection,
		String inputLdapURL, String inputDomainDescription,
		boolean bPolicyAssoc)
	{
		as400 = inputAS400;
		connection = inputConnection;
		ldapURL = inputLdapURL;
		domainDescription = inputDomainDescription;
		m_bPolicyAssoc = bPolicyAssoc;
	} // end EimiSeriesDomain


	public void delete () throws EimException
	{
		ProgramCallDocument pcmlDoc = null;
		final String pcmlDocLabel = "qsyeimustb";
		final String pcmlDocMethod = "eimRemoveDomain";
		final String pcmlMessageKey = null;

		EimTrace.log (	1,
			m_traceComp,
			"delete - domain = " + ldapURL ); 

		try
		{
			pcmlDoc = new ProgramCallDocument (as400, "com.ibm.os400.eim.apis." + pcmlDocMethod);

			// Setup connection
			EimiSeriesUtilityClass.setConnectInfo (connection, pcmlDoc, pcmlDocLabel);

			// Setup domain object
			EimiSeriesText textUtility = new EimiSeriesText (as400);
			// The remove and change calls pass the URL without a terminator. create passes it with
			// one.
			String ldapURL = getLdapUrl (false);
			pcmlDoc.setIntValue (RMV_DMN_ldapURL_len, textUtility.lengthOf (ldapURL));
			pcmlDoc.setStringValue (RMV_DMN_ldapURL_text, ldapURL, 0);

			// Call PCML
			boolean bSuccess = pcmlDoc.callProgram (pcmlDocLabel);

			// Check for errors during API call
			EimiSeriesUtilityClass.checkForAs400Message (pcmlDoc, pcmlDocLabel, pcmlMessageKey, bSuccess);
			EimiSeriesUtilityClass.checkForEimRc (pcmlDoc, pcmlDocLabel, pcmlDocMethod, pcmlMessageKey);

			EimTrace.log (	1,
				m_traceComp,
				"delete - successful" ); 
		} // end try
		catch (Exception ex)
		{
			// We hit an execption.  Turn it into an Eim exception and throw it.
			throw EimiSeriesUtilityClass.makeEimException (pcmlMessageKey, pcmlDocMethod, ex);
		} // end catch
	} //end delete

	public void create () throws EimException
	{
		ProgramCallDocument pcmlDoc = null;
		final String pcmlDocLabel = "qsyeimustb";
		final String pcmlDocMethod = "eimAddDomain";
		final String pcmlMessageKey = null;

		EimTrace.log (	1,
			m_traceComp,
			"create - domain = " + ldapURL ); 

		try
		{
			pcmlDoc = new ProgramCallDocument (as400, "com.ibm.os400.eim.apis." + pcmlDocMethod);

			// Setup connection
			EimiSeriesUtilityClass.setConnectInfo (connection, pcmlDoc, pcmlDocLabel);

			// Setup domain object
			EimiSeriesText textUtility = new EimiSeriesText (as400);

			String ldapURL = getLdapUrl (true);
			// The string already ends in "\0" from getLdapUrl(true), and one more is added to the
			// length passed.
			pcmlDoc.setIntValue (ADD_DMN_ldapURL_len, textUtility.lengthOf (ldapURL) + 1);		// add the null-terminator
			pcmlDoc.setStringValue (ADD_DMN_ldapURL_text, ldapURL, 0);

			String domainDesc = getDomainDescription (true);
			pcmlDoc.setIntValue (ADD_DMN_description_len, textUtility.lengthOf (domainDesc) + 1);		// add the null-terminator
			pcmlDoc.setStringValue (ADD_DMN_description_text, domainDesc, 0);

			// Call PCML
			boolean bSuccess = pcmlDoc.callProgram (pcmlDocLabel);

			// Check for errors during API call
			EimiSeriesUtilityClass.checkForAs400Message (pcmlDoc, pcmlDocLabel, pcmlMessageKey, bSuccess);
			// specific input checking for domain-create API
			// Check EimRc, but save off error message details in case of error
			QsyeimustbRc EimRc = new QsyeimustbRc(pcmlDoc, pcmlDocLabel);
			if (EimRc.isError())
			{
				EimRc.log (2);
				// check to see if the issue is invalid characters in the domain name and
				// provide a more detailed error.
				if (EimRc.eimMessageId == 21)
				{
					String detailedMsg =
						EimiSeriesUtilityClass.getString ("msg.charInvalid.Domain") +
						"\n\n" +
						EimiSeriesUtilityClass.getString ("msg.charInvalid");
					// Both detailed exceptions are thrown inside the try, so they also pass
					// through the catch below and makeEimException.
					throw new EimIllegalValueException(detailedMsg);
				} // end invalid chars check
				// check to see if the issue is a domain controller without the required
				// directory schema, and throw a new exception w/detailed help.
				else if (EimRc.eimMessageId == 23 &&
						 EimRc.ldapError == 65)
				{
					// The field is read here because the local ldapURL in this method carries the
					// appended "\0".
					EimUrl tmpUrl = new EimUrl(this.ldapURL);
					String eimSrv = tmpUrl.getDomainControllerName();
					String detailedMsg =
						EimiSeriesUtilityClass.format("msg.schemaMissing", new Object[]{eimSrv});
					throw new EimException(detailedMsg);
				} // end schemas not installed check

				// Didn't hit any "more detailed" exception: now just generate a default one
				throw EimiSeriesUtilityClass.makeEimException (pcmlMessageKey, pcmlDocMethod, EimRc);
			}

			EimTrace.log (	1,
				m_traceComp,
				"create - successful" ); 
		} // end try
		catch (Exception ex)
		{
			// We hit an execption.  Turn it into an Eim exception and throw it.
			throw EimiSeriesUtilityClass.makeEimException (pcmlMessageKey, pcmlDocMethod, ex);
		} // end catch
	} // end create


	public void change () throws EimException
	{
		ProgramCallDocument pcmlDoc = null;
		final String pcmlDocLabel = "qsyeimustb";
		final String pcmlDocMethod = "eimChangeDomain";
		final String pcmlMessageKey = null;

		EimTrace.log (	1,
			m_traceComp,
			"change - domain = " + ldapURL ); 

		try
		{
			int lastChangeType = EIM_CHANGETYPE_CHG;
			int lastChangeAttr = EIM_DOMAIN_DESC_ATTR;
			String changeValue = null;
			EimiSeriesText textUtility = new EimiSeriesText (as400);
			int vrm = getVRM();

			// Each pass clears exactly one flag, so the loop runs at most twice. The description
			// is always sent before the policy-association change.
			while (hasPendingChanges())
			{
				pcmlDoc = new ProgramCallDocument (as400, "com.ibm.os400.eim.apis." + pcmlDocMethod);

				// Setup connection at the API level
				EimiSeriesUtilityClass.setConnectInfo (connection, pcmlDoc, pcmlDocLabel);

				// Setup domain object
				String url = getLdapUrl ();
				pcmlDoc.setIntValue (CHG_DMN_ldapURL_len, textUtility.lengthOf (url));
				pcmlDoc.setStringValue (CHG_DMN_ldapURL_text, url, 0);

				// Setup whatever attribute is being changed; one API call per pending change,
				// each with a fresh PCML doc.
				if (m_bDescChg)
				{
					// The flag is cleared before the API call. If the call fails, this change is
					// not pending on the next change() call.
					m_bDescChg = false;
					lastChangeType = EIM_CHANGETYPE_CHG;
					lastChangeAttr = EIM_DOMAIN_DESC_ATTR;
					changeValue = getDescription ();
					EimTrace.log (	1,
						m_traceComp,
						"   new description = " + changeValue );
				} // end if
				else if (m_bPolicyAssocChg)
				{
					// On V5R2M0 the flag is dropped and continue skips the API call, so the enable
					// or disable request is silently discarded.
					m_bPolicyAssocChg = false;
					// the policy association attribute is not changed on V5R2M0
					if (vrm != v5r2m0)
					{
						lastChangeType = EIM_CHANGETYPE_CHG;
						lastChangeAttr = EIM_DOMAIN_POLICY_ASSOC_ATTR;
						// The policy attribute carries no value; the enable or disable choice
						// travels only in the change type.
						changeValue = "";
						if (m_bPolicyAssoc == true)
						{
							lastChangeType = EIM_CHANGETYPE_ENABLE;
						}
						else
						{
							lastChangeType = EIM_CHANGETYPE_DISABLE;
						} // end else
						EimTrace.log (	1,
							m_traceComp,
							"   policy assoc attr chgtype = " + lastChangeType );
					} // end if
					else
					{
						continue;
					} // end else
				} // end else if

				pcmlDoc.setIntValue (CHG_DMN_EimDomainAttr, lastChangeAttr);
				pcmlDoc.setIntValue (CHG_DMN_attrValue_len, textUtility.lengthOf (changeValue));
				pcmlDoc.setStringValue (CHG_DMN_attrValue_text, changeValue, 0);
				pcmlDoc.setIntValue (CHG_DMN_EimChangeType, lastChangeType);

				// Call PCML
				boolean bSuccess = pcmlDoc.callProgram (pcmlDocLabel);

				// Check for errors during API call
				EimiSeriesUtilityClass.checkForAs400Message (pcmlDoc, pcmlDocLabel, pcmlMessageKey, bSuccess);
				EimiSeriesUtilityClass.checkForEimRc (pcmlDoc, pcmlDocLabel, pcmlDocMethod, pcmlMessageKey);

				EimTrace.log (	1,
					m_traceComp,
					"change - successful" ); 

			} // end while
		} // end try
		catch (Exception ex)
		{
			// We hit an execption.  Turn it into an Eim exception and throw it.
			throw EimiSeriesUtilityClass.makeEimException (pcmlMessageKey, pcmlDocMethod, ex);
		} // end catch
	} // end change

	public String getDescription ()
	{
		return domainDescription;
	} // end getDescription

	/**
	 * Marks the description as pending. The new text reaches the system only when change() is
	 * called.
	 */
	public void setDescription (String inputDescription)
	{
		domainDescription = inputDescription;
		m_bDescChg = true;
	} // end setDescription

	public String getLdapUrl ()
	{
		return ldapURL;
	} // end getldapURL


	//
	// Used to extract the ldapURL from this domain object.
	//
	// Parameters:
	//	   null-terminate: whether the return value should be null-terminated.
	//
	// Returns:
	//     the ldapURL value of this domain.
	//
	public String getLdapUrl (boolean nullTerminate)
	{
		if (nullTerminate)
		{
			return ldapURL + "\0";
		}
		else
		{
			return ldapURL;
		} // end else
	} // end getLdapUrl (boolean)

	/**
	 * Not tracked as a change. change() uses the URL only to identify the domain, so a new URL is
	 * never sent as an attribute.
	 */
	public void setLdapUrl (String inputLdapURL)
	{
		ldapURL = inputLdapURL;
	} // end setldapURL

	public String getDomainDescription (boolean nullTerminate)
	{
		if (nullTerminate)
		{
			return domainDescription + "\0";
		}
		else
		{
			return domainDescription;
		}
	} // end getDomainDescription (boolean)

	/**
	 * Returns null if the URL cannot be parsed. The error is only traced at level 4.
	 */
	public String getDN ()
	{
		try {
			EimUrl url = new EimUrl(getLdapUrl());
			return url.getDomainDn();
		} catch (Throwable t) {
			EimTrace.log (	4,
				m_traceComp,
				"getDN -- error parsing ldapUrl " + getLdapUrl()); 
		} // end catch
		return null;
	} // end getDN

	public boolean isPolicyAssociationSupportEnabled()
	{
		return m_bPolicyAssoc;
	} // end isPolicyAssociationSupportEnabled

	/**
	 * Marks the setting as pending even when the value is unchanged.
	 */
	public void enablePolicyAssociationSupport(boolean bPolicyAssoc)
	{
		m_bPolicyAssoc = bPolicyAssoc;
		m_bPolicyAssocChg = true;
	} // end enablePolicyAssociationSupport

	public int getVRM()
	{
		// ask the system once and cache the result.
		if (m_vrm == 0)
		{
			try
			{
				m_vrm = as400.getVRM();
			} // end try
			catch (Exception ex)
			{
				// if we can't get it, assume V5R2M0.
				m_vrm = v5r2m0;
			} // end catch
		} // end if
		return m_vrm;
	} // end getVRM method

	private boolean hasPendingChanges()
	{
		return (m_bDescChg || m_bPolicyAssocChg);
	} // end hasPendingChanges

	private static String getCopyright()
	{
		return "(C)Copyright IBM Corp. 2001, 2005";
	}
} // end EimiSeriesDomain
