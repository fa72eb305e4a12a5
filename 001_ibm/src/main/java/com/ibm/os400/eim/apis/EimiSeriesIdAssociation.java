package com.ibm.os400.eim.apis;

import com.ibm.as400.access.AS400;
import com.ibm.as400.data.PcmlException;
import com.ibm.as400.data.ProgramCallDocument;
import com.ibm.eim.apis.EimException;
import com.ibm.eim.apis.EimIdAssociation;
import com.ibm.eim.apis.EimIdentifier;
import com.ibm.eim.apis.EimIdentifierInfo;
import com.ibm.eim.apis.EimIterator;
import com.ibm.eim.apis.EimRegistry;
import com.ibm.eim.apis.EimRegistryType;
import com.ibm.eim.apis.EimRegistryUser;
import com.ibm.eim.apis.EimTrace;
import com.ibm.eim.ui.EimGuiRes;

import java.io.CharConversionException;
import java.io.UnsupportedEncodingException;

/**
 * One identifier-to-registry-user association. add() and remove() call the association APIs, and
 * the registry and registry user are looked up lazily.
 */
public class EimiSeriesIdAssociation implements EimIdAssociation
{
	private static final String m_traceComp =
		"EimiSeriesIdAssociation";
	private static final String m_nullComp = "";
	private AS400 as400;
	private EimiSeriesDomainContext currentContext;
	private int associationType;
	private String registryName = m_nullComp;
	private String registryType;
	private String m_userName = m_nullComp;
	private EimRegistry m_reg = null;
	private EimRegistryUser m_regUser = null;
	private EimiSeriesIdentifier eimIdentifier = null;
	private EimIdentifierInfo identifierInfo = null;
	private boolean m_bRegistryRetrieved = false;
	private boolean m_bRegUserRetrieved = false;

	// PCML field constants
	private static final String ASSOC_associationType =
		"qsyeimustb.associationType";
	private static final String ASSOC_registryName_len =
		"qsyeimustb.registryName.len";
	private static final String ASSOC_registryName_text =
		"qsyeimustb.registryName.text";
	private static final String ASSOC_registryUserName_len =
		"qsyeimustb.registryUserName.len";
	private static final String ASSOC_registryUserName_text =
		"qsyeimustb.registryUserName.text";

	//
	//	constructor
	//
	public EimiSeriesIdAssociation (AS400 inputAS400, EimiSeriesDomainContext inputDomainCtx)
	{
		as400 = inputAS400;
		currentContext = inputDomainCtx;
	} // end EimiSeriesIdAssociation

	/**
	 * Fills the PCML fields shared by add and remove. A set EimIdentifier wins over an
	 * EimIdentifierInfo. With neither set, a NullPointerException is thrown, which add() and
	 * remove() convert through makeEimException.
	 */
	private void initializeAddRmvPcmlDoc (ProgramCallDocument pcmlDoc)
		throws CharConversionException, PcmlException, UnsupportedEncodingException
	{
		EimiSeriesText textUtility = new EimiSeriesText (as400);

		// Setup handle
		pcmlDoc.setValue ("qsyeimustb.eimHandle.handle",
			currentContext.getCurrentHandle ());

		// Setup the API/SPI flag
		pcmlDoc.setIntValue("qsyeimustb.apiSpiFlag", currentContext.getApiOrSpi());

		// Setup identifier.  If there is a EimIdentifier use that, otherwise
		// use the EimIdentifierInfo field that is set.
		if (eimIdentifier != null)
		{
			if (EimTrace.isEnabled(1))
			{
				EimTrace.log(	1,
					m_nullComp,
					"   Using EimIdentifer..." );
				EimTrace.log (	1,
					m_nullComp,
					"   uniqueId = " + eimIdentifier.getUniqueName ()); 
				EimTrace.log (	1,
					m_nullComp,
					"   associationType = " + associationType); 
				EimTrace.log (	1,
					m_nullComp,
					"   registryName = " + this.registryName); 
				EimTrace.log (	1,
					m_nullComp,
					"   m_userName = " + this.m_userName); 
			} // end if
			// idType 0 is used for the unique-name form of the identifier.
			pcmlDoc.setIntValue ("qsyeimustb.EimIdentifierInfo.idType", 0);
			String identifierName = eimIdentifier.getUniqueName () + '\0';
			int identifierNameNullTerminatedLen = textUtility.lengthOf (identifierName) + 1;
			pcmlDoc.setStringValue ("qsyeimustb.EimIdentifierInfo.id", identifierName, 0);
			pcmlDoc.setIntValue ("qsyeimustb.EimIdentifierInfo.lengthOfId", identifierNameNullTerminatedLen);
		} // end if
		else if (identifierInfo != null)
		{
			if (EimTrace.isEnabled(1))
			{
				EimTrace.log(	1,
					m_nullComp,
					"   Using EimIdentifierInfo..." );
				EimTrace.log (	1,
					m_nullComp,
					"   id = " + identifierInfo.id); 
				EimTrace.log (	1,
					m_nullComp,
					"   idType = " + identifierInfo.idType); 
				EimTrace.log (	1,
					m_nullComp,
					"   associationType = " + associationType); 
				EimTrace.log (	1,
					m_nullComp,
					"   registryName = " + this.registryName); 
				EimTrace.log (	1,
					m_nullComp,
					"   m_userName = " + this.m_userName); 
			} // end if
			pcmlDoc.setIntValue ("qsyeimustb.EimIdentifierInfo.idType",
				identifierInfo.idType);
			String identifier = identifierInfo.id + '\0';
			int identifierNullTerminatedLen = textUtility.lengthOf (identifier) + 1;
			pcmlDoc.setStringValue ("qsyeimustb.EimIdentifierInfo.id", identifier, 0);
			pcmlDoc.setIntValue ("qsyeimustb.EimIdentifierInfo.lengthOfId", identifierNullTerminatedLen);
		} // end else if
		else
		{
			throw new NullPointerException("Internal error - neither identifier nor identifierInfo was set");
		} // end else

		pcmlDoc.setIntValue (ASSOC_associationType, associationType);

		// Setup registry name
		String setRegName = this.registryName;
		// The registry name and user name default to "" and are sent without a null terminator.
		pcmlDoc.setIntValue (ASSOC_registryName_len,
			textUtility.lengthOf (setRegName));
		pcmlDoc.setStringValue (ASSOC_registryName_text, setRegName, 0);

		// Set the registry user name
		String uName = this.m_userName;
		pcmlDoc.setIntValue (ASSOC_registryUserName_len,
			textUtility.lengthOf (uName));
		pcmlDoc.setStringValue (ASSOC_registryUserName_text, uName, 0);
	} // end initializeAddRmvPcmlDoc

	public void add () throws EimException
	{
		final String methodName = "eimAddAssociation";
		final String pcmlDocLabel = "qsyeimustb";
		final String pcmlMessageKey = null;
		ProgramCallDocument pcmlDoc = null;

		EimTrace.log (	1,
			m_traceComp,
			"add -- enter"); 

		try
		{
			// Setup the pcml document for the API call
			pcmlDoc = new ProgramCallDocument (as400, "com.ibm.os400.eim.apis." + methodName);
			initializeAddRmvPcmlDoc (pcmlDoc);

			// Call PCML
			boolean bSuccess = pcmlDoc.callProgram (pcmlDocLabel);

			// Check for errors during API call
			EimiSeriesUtilityClass.checkForAs400Message (pcmlDoc, pcmlDocLabel, pcmlMessageKey, bSuccess);
			EimiSeriesUtilityClass.checkForEimRc (pcmlDoc, pcmlDocLabel, methodName, pcmlMessageKey);

			// Once the IdAssociation is added via eimAddAssociation,
			// if there is a RegistryUser associated with it,
			// then change the RegistryUser.
			if (m_regUser != null)
			{
				m_regUser.change ();
			} // end if
			
			EimTrace.log (	1,
				m_traceComp,
				"add -- successful"); 
		} // end try
		catch (Exception ex)
		{
			// We hit an execption.  Turn it into an Eim exception and throw it.
			throw EimiSeriesUtilityClass.makeEimException (pcmlMessageKey, methodName, ex);
		} // end catch
	} // end add

	public void remove () throws EimException
	{
		final String methodName = "eimRemoveAssociation";
		final String pcmlDocLabel = "qsyeimustb";
		final String pcmlMessageKey = null;
		ProgramCallDocument pcmlDoc = null;

		EimTrace.log (	1,
			m_traceComp,
			"remove -- enter"); 

		try
		{
			// Setup the pcml document for the API call
			pcmlDoc = new ProgramCallDocument (as400, "com.ibm.os400.eim.apis." + methodName);
			initializeAddRmvPcmlDoc (pcmlDoc);

			// Call PCML
			boolean bSuccess = pcmlDoc.callProgram (pcmlDocLabel);

			// Check for errors during API call
			EimiSeriesUtilityClass.checkForAs400Message (pcmlDoc, pcmlDocLabel, pcmlMessageKey, bSuccess);
			EimiSeriesUtilityClass.checkForEimRc (pcmlDoc, pcmlDocLabel, methodName, pcmlMessageKey);

			EimTrace.log (	1,
				m_traceComp,
				"remove -- successful"); 
		} // end try
		catch (Exception ex)
		{
			// We hit an execption.  Turn it into an Eim exception and throw it.
			throw EimiSeriesUtilityClass.makeEimException (pcmlMessageKey, methodName, ex);
		} // end catch
	} // end remove

	public int getType ()
	{
		return associationType;
	} // end getType

	public void setType (int inputType)
	{
		associationType = inputType;
	} // end setType

	public void setIdentifier (EimIdentifier inputIdentifier)
	{
		// Throws ClassCastException for EimIdentifier implementations other than
		// EimiSeriesIdentifier.
		eimIdentifier = (EimiSeriesIdentifier)inputIdentifier;
	} // end setIdentifier

	public EimIdentifier getIdentifier ()
	{
		return eimIdentifier;
	} // end getIdentifier


	//
	// simple accessor to the IdentifierName, whether name-based or identifierinfo-based
	//
	public String getIdentifierName()
	{
		if (eimIdentifier != null)
		{
			return eimIdentifier.getUniqueName ();
		}
		else if (identifierInfo != null)
		{
			return identifierInfo.id;
		}
		else
		{
			return m_nullComp;
		}
	} // end getIdentifierName

	public void setIdentifierInfo (EimIdentifierInfo inputIdentifierInfo)
	{
		identifierInfo = inputIdentifierInfo;
	} // end setIdentifierInfo


	public void setRegistry (EimRegistry inputRegistry)
	{
		m_reg = inputRegistry;
		// A null registry resets both name and type to "".
		if (m_reg != null)
		{
			registryName = m_reg.getName ();
			registryType = m_reg.getType ().toString ();
		} // end if
		else
		{
			registryName = m_nullComp;
			registryType = m_nullComp;
		} // end else
	} // end setRegistry

	public EimRegistry getRegistry ()
	{
		try
		{
			// The retrieved flag is set only after a lookup succeeds, so a failed lookup is
			// retried on the next call. The first lookup replaces any registry given to
			// setRegistry with the one found by name and type.
			if (! m_bRegistryRetrieved)
			{
				retrieveEimRegistry ();
				m_bRegistryRetrieved = true;
			} // end if
		} // end try
		catch (EimException eimex)
		{
			// Errors are not passed on; return no registry instead.
			m_reg = null;
		} // end catch
		return m_reg;
	} // end getRegistry

	public void setRegistryName (String inputRegistryName)
	{
		registryName = inputRegistryName;
	} // end setRegistryName

	public String getRegistryName ()
	{
		return registryName;
	} // end getRegistryName

	public String getRegistryType()
	{
		return registryType;
	} // end getRegistryType

	public void setRegistryType (String inputRegistryType)
	{
		registryType = inputRegistryType;
	} // end setRegistryType

	public void setRegistryUserName (String inputRegistryUserName)
	{
		m_userName = inputRegistryUserName;
	} // end setRegistryUserName


	public String getRegistryUserName ()
	{
		return m_userName;
	} // end getRegistryUserName


	public void setRegistryUser (EimRegistryUser inputRegistryUser)
	{
		m_regUser = inputRegistryUser;
		// A null user clears m_regUser but leaves m_userName unchanged.
		if (m_regUser != null)
		{
			m_userName = m_regUser.getRegistryUserName ();
		} // end if
	} // end setRegistryUser


	public EimRegistryUser getRegistryUser ()
	{
		// Association types 4 (administrative) and 2 (source) never trigger a lookup. For them
		// this returns null unless a user was set explicitly.
		if (m_regUser == null										&&
			! m_bRegUserRetrieved									&&
			associationType != 4									&&
			associationType != 2 )
		{
			m_regUser = retrieveRegistryUser ();
			if (m_regUser == null)
			{
				// couldn't find it in the domain, so create a 'new' empty one
				m_regUser = currentContext.getNewRegistryUser ();
				m_regUser.setRegistry (m_reg);
				m_regUser.setRegistryUserName (m_userName);
			} // end if
			m_bRegUserRetrieved = true;
		} // end if
		return m_regUser;
	} // end getRegistryUser

	public void updateRegistryUser () throws EimException
	{
		// Does nothing when no registry user was set or looked up.
		if (m_regUser == null)
		{
			return;
		} // end if
		m_regUser.change();
	} // end updateRegistryUser


	private void retrieveEimRegistry () throws EimException
	{
		EimIterator registries = null;
		registries = currentContext.getRegistriesByName (registryName,
			registryType, 0);

		// Take the first matching registry
		if (registries != null											&&
			registries.hasNext())
		{
			m_reg = (EimRegistry)registries.next ();
		} // end if
		else
		{
			m_reg = null;
		} // end else
	} // end retrieveEimRegistry


	/**
	 * Returns null when the registry is not found, no user matches, or any EimException occurs.
	 */
	private EimRegistryUser retrieveRegistryUser ()
	{
		EimRegistryUser regUser = null;
		EimIterator regUsers = null;
		try
		{
			// getRegistry will trap (and ignore) any exception and just return null
			// if there is an error trying to retrieve the associated registry.
			getRegistry ();
			if (m_reg == null)
			{
				return null;
			} // end if
			// if there are several matching registry users, the first one is used.
			regUsers = currentContext.getRegistryUsers (m_reg, m_userName);
			if (regUsers != null								&&
				regUsers.hasNext())
			{
				regUser = (EimRegistryUser)regUsers.next ();
			} // end if
			else
			{
				regUser = null;
			} // end else
		} // end try
		catch (EimException eimex)
		{
			// errors are only traced; no registry user is returned.
			regUser = null;
			EimTrace.log(	4,
				"EimiSeriesDomainContext.retrieveRegistryUser() ",
				"Exception: " + eimex.getMessage() + " " + eimex );
		} // end catch
		return regUser;
	} // end retrieveRegistryUser


	/**
	 * Throws ClassCastException for other classes. Ordering is registry name ignoring case, then
	 * user name, then association type in descending order. Case sensitivity of the user name
	 * follows the other object's registry type.
	 */
	public int compareTo (Object object)
	{
		int result = 0;

		EimiSeriesIdAssociation idAssociation = (EimiSeriesIdAssociation)object;

		// Compare by registry
		result = this.getRegistryName ().compareToIgnoreCase (idAssociation.getRegistryName ());
		if (result != 0)
		{
			return result;
		} // end if

		// Compare by registry user if we got a match
		if (EimRegistryType.isCaseSensitive (idAssociation.getRegistryType ()))
			// --> case sensitive
		{
			result = this.getRegistryUserName ().compareTo (idAssociation.getRegistryUserName ());
		} // end if
		else
		{
			result =
				this.getRegistryUserName ().compareToIgnoreCase (idAssociation.getRegistryUserName ());
		} // end else
		if (result != 0)
		{
			return result;
		} // end if

		// Compare by type
		return idAssociation.getType () - this.getType ();
	} // end compareTo

	public String associationTypeToString() {
		// -1 yields a blank string, and unknown types yield null, which toString prints as "null".
		switch (associationType) {
		case -1:
			return " ";
		case 1:
			return EimGuiRes.getString("eim.str.Target");
		case 2:
			return EimGuiRes.getString("eim.str.Source");
		case 3:
			return EimGuiRes.getString("eim.str.SourceAndTarget");
		case 4:
			return EimGuiRes.getString("eim.str.Administrative");
		}
		return null;
	} // end associationTypeToString method

	public String toString () {
		return "User: " + m_userName +
		"  registry: " + registryName +
		"  registry type: " + registryType +
		"  association type: " + associationTypeToString();
	}

	private static String getCopyright()
	{
		return "(C)Copyright IBM Corp. 2001, 2005";
	}
} // end EimiSeriesIdAssociation
