package com.ibm.os400.eim.apis;

import com.ibm.as400.access.AS400;
import com.ibm.as400.data.PcmlException;
import com.ibm.as400.data.ProgramCallDocument;
import com.ibm.eim.apis.EimException;
import com.ibm.eim.apis.EimIterator;
import com.ibm.eim.apis.EimPolicyAssociation;
import com.ibm.eim.apis.EimPolicyFilter;
import com.ibm.eim.apis.EimRegistry;
import com.ibm.eim.apis.EimRegistryUser;
import com.ibm.eim.apis.EimTrace;

import java.io.CharConversionException;
import java.io.UnsupportedEncodingException;

/**
 * Class EimiSeriesPolicyAssociation holds a policy association between a
 * source registry (or a filter value) and a target registry and user, and
 * adds or removes it through the eimAddPolicyAssociation and
 * eimRemovePolicyAssociation program calls.
 */
public class EimiSeriesPolicyAssociation 
                implements EimPolicyAssociation
{
/**************************************************************************** */
//                    DATA MEMBERS (Local)                                    */
/**************************************************************************** */	
	private static final String m_traceComp  = "EimiSeriesPolicyAssociation";

	/**
	 * AS400 object to be used for remote conections.
	 */
	private AS400    m_as400;
	private EimiSeriesDomainContext m_dmnCtx;
	private int      m_type;

	// Source registry
	private EimRegistry       m_srcReg = null;
	private String            m_srcRegName = null;
    // Policy filter
	private EimPolicyFilter m_policyFilter = null;
	private String m_filterValue = null;
	// Target registry and user
	private EimRegistry       m_tgtReg = null;
    private String            m_tgtRegName = null;
    private EimRegistryUser   m_tgtRegUser = null;	
    private String            m_tgtRegUserName = null;

    /**
     * Source and target mapping lookups start out enabled, and both policy association flags start
     * out disabled.
     */
    private boolean           m_bDmnPlcyAssocStatus = false;
    private boolean           m_bSrcMapLookupStatus = true;
    private boolean           m_bTgtMapLookupStatus = true;
    private boolean           m_bTgtPlcyAssocStatus = false;

    // PCML names for the policy association structure 
	private static final String PCML_policyAssociation_assocType        = "qsyeimustb.policyAssociation.assocType";         //int
	private static final String PCML_policyAssociation_lengthOfSourceRegistry = "qsyeimustb.policyAssociation.lengthOfSourceRegistry"; //int
	private static final String PCML_policyAssociation_offsetToSourceRegistry = "qsyeimustb.policyAssociation.offsetToSourceRegistry"; //int
	private static final String PCML_Association_sourceRegistry              = "qsyeimustb.policyAssociation.sourceRegistry";        //string
	private static final String PCML_policyAssociation_lengthOfFilterValue = "qsyeimustb.policyAssociation.lengthOfFilterValue";
	private static final String PCML_policyAssociation_offsetToFilterValue = "qsyeimustb.policyAssociation.offsetToFilterValue";
	private static final String PCML_Association_filterValue = "qsyeimustb.policyAssociation.filterValue";
	private static final String PCML_policyAssociation_lengthOfTargetRegistry = "qsyeimustb.policyAssociation.lengthOfTargetRegistry"; //int
	private static final String PCML_policyAssociation_offsetToTargetRegistry = "qsyeimustb.policyAssociation.offsetToTargetRegistry"; //int
	private static final String PCML_Association_targetRegistry              = "qsyeimustb.policyAssociation.targetRegistry";        //string
	private static final String PCML_policyAssociation_lengthOfTargetUser = "qsyeimustb.policyAssociation.lengthOfTargetUser"; //int
	private static final String PCML_policyAssociation_offsetToTargetUser = "qsyeimustb.policyAssociation.offsetToTargetUser"; //int
	private static final String PCML_policyAssociation_targetUser        = "qsyeimustb.policyAssociation.targetUser";        //string



/**************************************************************************** */
//                    CONSTRUCTORS (Local)                                    */
/**************************************************************************** */	

	public EimiSeriesPolicyAssociation(AS400 as400, EimiSeriesDomainContext dmnCtx)
	{
		// References are kept, not copied. Every program call uses this system and the domain
		// context's current handle.
		m_as400  = as400;
		m_dmnCtx = dmnCtx;
	}

/**************************************************************************** */
//                    LOCAL METHODS for Access to Data Members                */
/**************************************************************************** */	

    /**
     * @return int Retrieves the type of association it is.
     */
    public int getType() {
    	return m_type;
    }

    /**
     * Sets the type of association it is.
     * @param type to associate with registry.
     */
    public void setType(int type) {
        m_type = type;
    }

	/**
	 * Sets the source registry for the policy association.
	 * @param eimRegistry  registry that connects to the source 
	 *          registry.
	 */
	public void setSourceRegistry(EimRegistry eimRegistry) {
		// A null registry stores an empty name, which getSourceRegistry takes as no source registry.
		m_srcReg      = eimRegistry;
        if(eimRegistry != null)
		    m_srcRegName  = eimRegistry.getName();
        else
            m_srcRegName = "";
	}

	/**
	 * Gets the source registry for the policy association.
	 * @return EimRegistry  registry that connects to the source 
	 *          registry.
	 */
	public EimRegistry getSourceRegistry() {
		
        // A null or blank name means no source registry. Null is returned without a lookup.
        if(!isValidString(m_srcRegName)) {
			m_srcReg = null;
			return null;
		}
		
		// The registry is looked up once by name and then cached. A failed lookup leaves it null,
		// so the next call tries again.
		if(m_srcReg == null) {
			// Null is an acceptable value, so allow exception to be absorbed
			try {
				m_srcReg = retrieveEimRegistry(m_srcRegName);
			}
			catch(EimException e) {
				m_srcReg = null;
			}			
		}
			
		return m_srcReg;
	}	

    /**
     * Sets the source registry name only.
     * This is a convenience method that allows a user who knows that the
     * source registry exists to specify just its name.
     * @param srcRegName source registry name
     */
	public void setSourceRegistryName(String srcRegName) {
		m_srcRegName   = srcRegName;
		// Clearing the cached object forces getSourceRegistry to look up the registry by the new
		// name.
		m_srcReg = null;
    }

    /**
     * Retrieves the name of the source registry. This is a simple convenience
     * method used to look up the name of the source registry.
     * @return String of the name of the source registry. 
     */
	public String getSourceRegistryName() {
		return m_srcRegName;
	}

    /**
     * Sets the policy filter and remembers its filter value.
     * @param eimPolicyFilter policy filter to use in the association
     */
	public void setPolicyFilter(EimPolicyFilter eimPolicyFilter) {
        m_policyFilter = eimPolicyFilter;
        // The argument must not be null, because its filter value is read at once. The value is
        // copied here, so later changes to the filter are not sent by add() or remove().
        m_filterValue = m_policyFilter.getFilterValue();
	}

    /**
     * Retrieves the policy filter used in this association.  This is a simple convenience
     * method used to return the policy filter used in this association.
     * @return EimPolicyFilter  
     */
	public EimPolicyFilter getPolicyFilter() {
		return m_policyFilter;
	}

    /**
     * Allows a caller to set a target registry object to be associated with 
     * this looked-up record. 
     * @param eimRegistry target registry
     */
    public void setTargetRegistry(EimRegistry eimRegistry) {
        m_tgtReg  = eimRegistry;
        // A null registry stores an empty name, as in setSourceRegistry.
        if(eimRegistry != null)
            m_tgtRegName = eimRegistry.getName();
        else
            m_tgtRegName = "";
    }

    /**
     * Returns an EimRegistry object associated with this 
     * looked-up record. 
     * @return EimRegistry of the target registry
     */
    public EimRegistry getTargetRegistry() {
        if(m_tgtRegName == null) {
            m_tgtReg = null;
            return null;
        }
        
        if(m_tgtReg == null) {
            // Null is an acceptable value, so allow exception to be absorbed
            try {
                m_tgtReg = retrieveEimRegistry(m_tgtRegName);
            }
            catch(EimException e) {
                m_tgtReg = null;
            }           
        }
            
        return m_tgtReg;
    }

    /**
     * Allows a caller to set a target registry name for this looked-up record. 
     * @param tgtRegName target registry name
     */
    public void setTargetRegistryName(String tgtRegName) {
        m_tgtRegName  = tgtRegName;
        // Clearing the cached object forces getTargetRegistry to look up the registry by the new
        // name.
        m_tgtReg = null;
    }

    /**
     * Returns the target registry name associated with this looked-up record. 
     * @return String target registry name
     */
    public String getTargetRegistryName() {
        return m_tgtRegName;
    }

    /**
     * Set the registry user for the target.
     * @param targetUserName String with the target registry user name. 
     */
    public void setTargetUserName(String targetUserName) {
        m_tgtRegUserName = targetUserName;        
        // Clearing the cached user makes getTargetRegistryUser look the user up again under the
        // new name.
        m_tgtRegUser = null;        
    }

    /**
     * Get the registry user for the target.
     * @return String with the target registry user name. 
     */
    public String getTargetUserName() {
        return m_tgtRegUserName;
    }

    /**
     * Set the registry user for the target.
     * @param targetUser EimRegistryUser of target registry user name. 
     */
    public void setTargetRegistryUser(EimRegistryUser targetUser) {
        m_tgtRegUser = targetUser;
        // Passing null clears the object but keeps the previous name, so a later get looks that
        // name up again.
        if(m_tgtRegUser != null)
            m_tgtRegUserName = m_tgtRegUser.getRegistryUserName();
    }

    /**
     * Get the registry user used for the target.
     * @return EimRegistryUser of the target registry user. 
     */
    public EimRegistryUser getTargetRegistryUser() {
        // A cached user object wins over the stored name, even if the name was set after it.
        if(m_tgtRegUser != null)
            return m_tgtRegUser;

        // A null, empty or all-blank name gives null without any lookup.
        if(!isValidString(m_tgtRegUserName)) {
            m_tgtRegUser = null;
            return null;
        }
        
        // Retrieve the target registry user. 
        m_tgtRegUser = retrieveRegistryUser();
        // If no registry user was found, create a new EimRegistryUser
        // object for the target registry and user name. 
        if(m_tgtRegUser == null) {
            // When no user exists yet, a new unsaved user object is built from the current target
            // registry and name. m_tgtReg may still be null at this point if the registry lookup
            // failed.
            m_tgtRegUser = m_dmnCtx.getNewRegistryUser();
            m_tgtRegUser.setRegistry(m_tgtReg);
            m_tgtRegUser.setRegistryUserName(m_tgtRegUserName);
        }
        return m_tgtRegUser;
    }

    /**
     * Update registry user specified. 
     * @exception EimException 
     */
    public void updateTargetRegistryUser() throws EimException {
       
        // Without a user object there is nothing to write back, so this returns quietly.
        if(m_tgtRegUser == null) 
            return; 
        m_tgtRegUser.change();
    }

    /**
     * Look up and return the specified registry.
     * @param regName registry name
     * @return EimiSeriesRegistry
     * @exception EimException 
     */
    private EimiSeriesRegistry retrieveEimRegistry(String regName)
        throws EimException
    {    
        EimIterator regIterator   = null;
        EimiSeriesRegistry eReg = null;

        // Only the first registry returned is used. Null means no registry has that name.
        regIterator = m_dmnCtx.getRegistriesByName(regName, "*", 0);
        
        // If iterator has anything, just return the value, otherwise
        // it doesn't exist.
        if(regIterator != null && regIterator.hasNext()) 
            eReg = (EimiSeriesRegistry)regIterator.next();
        return eReg;
    }

    /**
     * Look up and return the target registry user if it exists.
     * @return EimRegistryUser, or null if none was found
     */
    private EimRegistryUser retrieveRegistryUser()
    {
        EimIterator regUserIterator = null;
        EimRegistryUser regUser = null;

        // Look up the registry users with the same name and take the first
        // one found.  If we can't find anything return null. 
        try {
            // If the target registry is invalid. 
            getTargetRegistry();  
            // getTargetRegistry is called above only to fill m_tgtReg, and its return value is
            // ignored. A failed lookup leaves m_tgtReg null, and we return null without querying
            // users.
            if(m_tgtReg == null || !isValidString(m_tgtRegUserName))
                return(null);
        
            // Only the first matching user is taken when several share the name.
            regUserIterator = m_dmnCtx.getRegistryUsers(m_tgtReg, m_tgtRegUserName);
            
            if(regUserIterator != null && regUserIterator.hasNext()) 
                regUser = (EimRegistryUser)regUserIterator.next();
        }
        catch(EimException e) {
            // Return null on error. 
            regUser = null;
            // But log why it is null. 
            EimTrace.log(4, "EimiSeriesDomainContext.retrieveRegistryUser() ",
            		"Exception: " + e.getMessage() + " " + e);
        }        
        return(regUser);
    }

    /**
     * Sets the status of the domain policy association for this 
     * EimiSeriesPolicyAssociation object.
     * @param status 1 for enabled, anything else for disabled
     */
    public void setDomainPolicyAssociationStatus(int status) {
        // Only the value 1 enables; every other value, including 0 and negatives, disables.
        m_bDmnPlcyAssocStatus = (status == 1);
    }

    /**
     * Check the status of the domain policy association for this 
     * EimiSeriesPolicyAssociation object.
     * @return boolean true - enabled, false - disabled
     */
    public boolean isDomainPolicyAssociationEnabled() {
        return m_bDmnPlcyAssocStatus;
    }


    /**
     * Sets the status of the source mapping lookup for this
     * EimiSeriesPolicyAssociation object.
     * @param status 1 for enabled, anything else for disabled
     */
    public void setSourceMappingLookupStatus(int status) {
        m_bSrcMapLookupStatus = (status == 1);
    }

    /**
     * Check the status of the source mapping lookup for this
     * EimiSeriesPolicyAssociation object.
     * @return boolean true - enabled, false - disabled
     */
    public boolean isSourceMappingLookupEnabled() {
        return(m_bSrcMapLookupStatus);
    }

    /**
     * Sets the status of the target mapping lookup status for this
     * EimiSeriesPolicyAssociation object.
     * @param status 1 for enabled, anything else for disabled
     */
    public void setTargetMappingLookupStatus(int status) {
        m_bTgtMapLookupStatus = (status == 1);
    }

    /**
     * Check the status of the target mapping lookup for this
     * EimiSeriesPolicyAssociation object.
     * @return boolean true - enabled, false - disabled
     */
    public boolean isTargetMappingLookupEnabled() {
        return(m_bTgtMapLookupStatus);
    }

    /**
     * Sets the status of the target registry policy association for this
     * EimiSeriesPolicyAssociation object.
     * @param status 1 for enabled, anything else for disabled
     */
    public void setTargetRegistryPolicyAssociationStatus(int status) {
        m_bTgtPlcyAssocStatus = (status == 1);
    }

    /**
     * Check the status of the target registry policy association for this
     * EimiSeriesPolicyAssociation object.
     * @return boolean true - enabled, false - disabled
     */
    public boolean isTargetRegistryPolicyAssociationEnabled() {
        return(m_bTgtPlcyAssocStatus);
    }

    private boolean isValidString(String str) {
        // Whitespace-only strings count as invalid.
        if(str == null || str.trim().length() <= 0)
            return(false);
        else
            return(true);
    }

/**************************************************************************** */
//                    LOCAL ADDITONAL FOR OS/400                              */
/**************************************************************************** */	

	/**
	 *  Sets up the program call document for add() and remove() calls.
	 */
	private void addRmvSetup(ProgramCallDocument pcmlDoc,
			                 EimiSeriesText text)
		throws PcmlException, CharConversionException, UnsupportedEncodingException
	{
		// A one-character string holding the NUL char. It is appended to every value so each
		// string reaches the program NUL-terminated.
		final String NULL = ((char) 0) + "";
		// Use lengthOf method from text to get correct length.  Note we
		// need to add 1 for the NULL.
		int len = 0;
        // Variable-length strings start after the fixed part of the structure
        int offset = 40; 
        

        EimTrace.log(1, m_traceComp,
        	                   "   assocType = " + m_type);
		// The type is passed through unchanged as assocType.
		pcmlDoc.setIntValue (PCML_policyAssociation_assocType, m_type);		
		pcmlDoc.setIntValue (PCML_policyAssociation_offsetToSourceRegistry, 
                             offset);
		
        if(m_srcRegName != null) {
            EimTrace.log(1, m_traceComp,
                                   "   sourceRegistry = " + m_srcRegName);            
            String srcReg = m_srcRegName + NULL;
	    	// The length sent is lengthOf of the NUL-terminated name plus one more. If lengthOf
	    	// returned 5 here, the length would be 6 and the filter value would start at 46.
	    	len     = text.lengthOf(srcReg) + 1;
            pcmlDoc.setIntValue (PCML_policyAssociation_lengthOfSourceRegistry, len);
            pcmlDoc.setStringValue (PCML_Association_sourceRegistry, srcReg, 0);
            offset += len;
        }
        else {
            // A null source name still takes one byte: a lone NUL with length 1. That keeps the
            // filter offset at 41 and the fields after it consistent.
            pcmlDoc.setIntValue (PCML_policyAssociation_lengthOfSourceRegistry, 1);
            pcmlDoc.setStringValue (PCML_Association_sourceRegistry, NULL, 0);
            offset += 1;
        }


		// This offset must be set only after the source registry length has been added.
		pcmlDoc.setIntValue (PCML_policyAssociation_offsetToFilterValue, offset);
        if(m_filterValue != null) {
            EimTrace.log(1, m_traceComp,
                                   "   filter value = " + m_filterValue);            
            String filterVal = m_filterValue + NULL;
            len     = text.lengthOf(filterVal) + 1;
            pcmlDoc.setIntValue (PCML_policyAssociation_lengthOfFilterValue, len);
            pcmlDoc.setStringValue (PCML_Association_filterValue, filterVal, 0);
            offset += len;
        }
        else {
            // With no filter value, one NUL byte is sent, as for a missing source registry.
            pcmlDoc.setIntValue (PCML_policyAssociation_lengthOfFilterValue, 1);
            pcmlDoc.setStringValue (PCML_Association_filterValue, NULL, 0);
            offset += 1;
        }

        // This offset comes after both source fields, so it depends on the two branches above.
        pcmlDoc.setIntValue (PCML_policyAssociation_offsetToTargetRegistry, 
                             offset);
		EimTrace.log(1, m_traceComp,
		                       "   target registry = " + m_tgtRegName);        
        // Unlike the source and filter fields, there is no separate branch for a null name here.
        String targReg = m_tgtRegName + NULL;		
    	len     = text.lengthOf(targReg) + 1;
		pcmlDoc.setIntValue (PCML_policyAssociation_lengthOfTargetRegistry, 
                            len);
        pcmlDoc.setStringValue (PCML_Association_targetRegistry, targReg, 0);
        offset += len;
        

		pcmlDoc.setIntValue (PCML_policyAssociation_offsetToTargetUser, offset); 
		EimTrace.log(1, m_traceComp,
		                    "   target user = " + m_tgtRegUserName);
        String targUserName = m_tgtRegUserName + NULL;
		// The target user is the last field, so its length is not added to the offset.
		pcmlDoc.setIntValue (PCML_policyAssociation_lengthOfTargetUser, 
                              text.lengthOf(targUserName) + 1);
        pcmlDoc.setStringValue (PCML_policyAssociation_targetUser, 
                              targUserName, 0);
	}


/**************************************************************************** */
//                    EimAssociation METHODS                                FOR OS/400
/**************************************************************************** */	


	public void add()
		throws EimException
	{
	    ProgramCallDocument pcmlDoc = null;
		final String       PCML_doc        = "qsyeimustb";
		final String       PCML_procedure  = "com.ibm.os400.eim.apis.eimAddPolicyAssociation";
		final String       PCML_rc         = null;
		String       int_proc  = "eimAddPolicyAssociation";
        EimTrace.log(1, m_traceComp, "addPolicyAssociation");

    	try {
            pcmlDoc = new ProgramCallDocument(m_as400, PCML_procedure);
    		EimiSeriesText text    = new EimiSeriesText(m_as400);

			// Set the eimHandle value, then rest are set via the setup
			pcmlDoc.setValue("qsyeimustb.eimHandle.handle", m_dmnCtx.getCurrentHandle());
			// The handle must be set before addRmvSetup fills the rest of the structure.
			addRmvSetup(pcmlDoc, text);
			EimiSeriesUtilityClass.checkForAs400Message(pcmlDoc, 
                                                         PCML_doc, PCML_rc, 
			                                             pcmlDoc.callProgram(PCML_doc));										
            EimiSeriesUtilityClass.checkForEimRc(pcmlDoc, PCML_doc, int_proc, PCML_rc);
        }
        catch(Exception e) {
            // Every failure, including PCML and conversion errors, is rethrown as an EimException.
            throw EimiSeriesUtilityClass.makeEimException(PCML_rc, 
            		                                      int_proc, e);
        }
		// The target user is written back only after the program call and both checks succeed. Any
		// failure above throws first, so change() is never reached.
		if(m_tgtRegUser != null)
		    m_tgtRegUser.change(); 
	}

	public void remove()
	throws EimException
	{
        ProgramCallDocument pcmlDoc = null;
		final String       PCML_doc       = "qsyeimustb";
		final String       PCML_procedure = "com.ibm.os400.eim.apis.eimRemovePolicyAssociation";
		final String       PCML_rc        = null;
		// This name is what makeEimException and checkForEimRc receive, so it shows up in the
		// resulting errors.
		String       int_proc = "eimRemovePollicyAssociation"; 
        EimTrace.log(1, m_traceComp, "RemovePollicyAssociation");
    
        try {
    	    pcmlDoc = new ProgramCallDocument(m_as400, PCML_procedure);
    	    // Instantiate text converter for handling of text fields and conversions.
        	EimiSeriesText text = new EimiSeriesText(m_as400);
			
            // Set the eimHandle value, then rest are set via the setup
	    	pcmlDoc.setValue("qsyeimustb.eimHandle.handle", m_dmnCtx.getCurrentHandle());
    		addRmvSetup(pcmlDoc, text);
            EimiSeriesUtilityClass.checkForAs400Message(pcmlDoc, 
                                                         PCML_doc, PCML_rc, 
				                                             pcmlDoc.callProgram(PCML_doc));
            EimiSeriesUtilityClass.checkForEimRc(pcmlDoc, PCML_doc, int_proc, 
            	                                  PCML_rc);
        }
        catch(Exception e) {
            throw EimiSeriesUtilityClass.makeEimException(PCML_rc, int_proc, e);
        }   
	}    


	/************************************************************************
	 * Return a code specifying the relative order of this association to another. 
	 * Depending on the type of the other association, the source registry names
	 * and the policy filter values are compared first, then the target registry
	 * names and finally the target user names.
	 *  
	 *  @param obj2 EimiSeriesPolicyAssociation to compare to
	 *  @return int negative if this < obj2, positive if this > obj2 and 0 if equal.
	 ***********************************************************************/
	public int compareTo(Object obj2)
	{
		int compareStat = 0;

		// Decide first which source settings have to be compared before
		// comparing the target settings. 
		EimiSeriesPolicyAssociation other = (EimiSeriesPolicyAssociation)obj2;
		boolean testSourceRegistryName = false;
		boolean testSourceFilter       = false;
		
		// Which source fields are compared depends only on the type of the other association, not
		// this one. Type 7 compares the source registry name, type 6 also the filter value, and
		// any other type compares only the targets.
		if(other.getType() == 7) {
		    testSourceRegistryName = true;
		}

		if(other.getType() == 6) {
			testSourceRegistryName = true;
			testSourceFilter = true;				
		}

		// If the source registries aren't equal, then we have a compare problem.
		if(testSourceRegistryName) {
			// Registry names and filter values compare ignoring case.
			compareStat = getSourceRegistryName().compareToIgnoreCase(other.getSourceRegistryName());
			if(compareStat != 0) 
				return compareStat;
		}
		if(testSourceFilter) {
			compareStat = getPolicyFilter().getFilterValue().compareToIgnoreCase(other.getPolicyFilter().getFilterValue());
			if(compareStat != 0) 
				return compareStat;
		}
		
		// If the target registry isn't equal then we have a compare problem with the target registry name.
		compareStat = getTargetRegistryName().compareToIgnoreCase(other.getTargetRegistryName());
		if(compareStat != 0) {
			return compareStat;
		}

		// Both source and target registries are equal, so let's compare the target users.
		if(getTargetRegistry().isCaseSensitive()) {
			compareStat = getTargetUserName().compareTo(other.getTargetUserName());
		}
		else {
			compareStat = getTargetUserName().compareToIgnoreCase(other.getTargetUserName());
		}
		return compareStat;
	}



    private static String getCopyright()
    {
        return "(C)Copyright IBM Corp. 2001, 2005";
    }

}
