/*
 * Converts a public association type code into boolean flags that tell the lookup and update code
 * which kinds of association to handle. Four setters each accept a different set of codes for a
 * different kind of call, and throw EimException for any other code. The last accepted code is
 * kept, and matchesType later checks each found association's type against it. The static
 * getAssocType maps the LDAP object class of an association source back to a type code.
 */
package com.ibm.eim.jndi;

import com.ibm.eim.Association;
import com.ibm.eim.EimException;

public class AssociationType
{
    protected static String copyright()
    {
       return " Licensed Materials - Property of Example Company, 5722SS1 (C) COPYRIGHT 2003, 2006 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Company."; 
    }
    
    /**
     * Every flag starts false and the setters only switch flags on, so a reused instance must go
     * through init() or it keeps the flags from an earlier code.
     */
    boolean adminIdenAssoc = false;
    boolean sourceIdenAssoc = false;
    boolean targetIdenAssoc = false;
    boolean certAssoc = false;
    boolean defaultRegAssoc = false;
    boolean defaultDomainPolicy = false;
    boolean targetMappings = false;
    boolean identifierMappings = false;
    /**
     * Stays -1 until a setter accepts a code; an invalid code throws before this is assigned.
     */
    int m_assocType = -1;

    void init()
    {
        adminIdenAssoc = false;
        sourceIdenAssoc = false;
        targetIdenAssoc = false;
        certAssoc = false;
        defaultRegAssoc = false;
        defaultDomainPolicy = false;
        targetMappings = false;
        identifierMappings = false;
        m_assocType = -1;
    }
    
    /**
     * Here EIM_ALL_ASSOC turns on target, source and admin handling but no policy flags.
     */
    void setForEid(int assocType, ApiManager mgr) throws EimException
    {
        switch(assocType)
        {
        case Association.EIM_ALL_ASSOC:
            targetMappings = true;
            targetIdenAssoc = true;
            identifierMappings = true;
            sourceIdenAssoc = true;
            adminIdenAssoc = true;
            break;
        case Association.EIM_TARGET:
            targetMappings = true;
            targetIdenAssoc = true;
            break;
        case Association.EIM_SOURCE:
            identifierMappings = true;
            sourceIdenAssoc = true;
            break;
        case Association.EIM_SOURCE_AND_TARGET:
            identifierMappings = true;
            sourceIdenAssoc = true;
            targetMappings = true;
            targetIdenAssoc = true;
            break;
        case Association.EIM_ADMIN:
            identifierMappings = true;
            adminIdenAssoc = true;
            break;
        default:
            EimException eim = new EimException(EimConstants.EMSG_IDENTIFIER_ASSOC_TYPE_INVALID);
            // Substitutions are the operation name and the rejected code in decimal; code 99
            // during getGroupRegistries gives {"getGroupRegistries", "99"}.
            eim.setSubstitutions(new String[] {mgr.getCurrentAPI(), Integer.toString(assocType)});
            throw eim;
        }
        
        m_assocType = assocType;
    }

    // Same as setForEid, except that type 0 (all) is rejected
    void setForEidAdd(int assocType, ApiManager mgr) throws EimException
    {
        // Each case sets the same flags as the matching case in setForEid.
        switch(assocType)
        {
        case Association.EIM_TARGET:
            targetMappings = true;
            targetIdenAssoc = true;
            break;
        case Association.EIM_SOURCE:
            identifierMappings = true;
            sourceIdenAssoc = true;
            break;
        case Association.EIM_SOURCE_AND_TARGET:
            identifierMappings = true;
            sourceIdenAssoc = true;
            targetMappings = true;
            targetIdenAssoc = true;
            break;
        case Association.EIM_ADMIN:
            identifierMappings = true;
            adminIdenAssoc = true;
            break;
        default:
            EimException eim = new EimException(EimConstants.EMSG_IDENTIFIER_ASSOC_TYPE_INVALID);
            eim.setSubstitutions(new String[] {mgr.getCurrentAPI(), Integer.toString(assocType)});
            throw eim;
        }
        
        m_assocType = assocType;
    }
    
    void setForPolicies(int assocType, ApiManager mgr) throws EimException
    {
        // The all, all-policy, cert-filter and default-registry codes all set only targetMappings;
        // the default domain policy code sets only defaultDomainPolicy.
        switch(assocType)
        {
        case Association.EIM_ALL_ASSOC:
            targetMappings = true;
            break;
        case Association.EIM_ALL_POLICY_ASSOC:
            targetMappings = true;
            break;
        case Association.EIM_CERT_FILTER_POLICY:
            targetMappings = true;
            break;
        case Association.EIM_DEFAULT_REG_POLICY:
            targetMappings = true;
            break;
        case Association.EIM_DEFAULT_DOMAIN_POLICY:
            defaultDomainPolicy = true;
            break;
        default:
            EimException eim = new EimException(EimConstants.EMSG_IDENTIFIER_ASSOC_TYPE_INVALID);
            eim.setSubstitutions(new String[] {mgr.getCurrentAPI(), Integer.toString(assocType)});
            throw eim;
        }
        
        m_assocType = assocType;
    }
    
    void set(int assocType, ApiManager mgr) throws EimException
    {
        // Unlike setForEid, EIM_TARGET here sets only targetMappings and never targetIdenAssoc,
        // and neither all-code sets defaultDomainPolicy.
        switch(assocType)
        {
        case Association.EIM_ALL_ASSOC:
            targetMappings = true;
            defaultRegAssoc = true;
            certAssoc = true;
            identifierMappings = true;
            adminIdenAssoc = true;
            sourceIdenAssoc = true;
            break;
        case Association.EIM_TARGET:
            targetMappings = true;
            break;
        case Association.EIM_SOURCE:
            identifierMappings = true;
            sourceIdenAssoc = true;
            break;
        case Association.EIM_SOURCE_AND_TARGET:
            targetMappings = true;
            identifierMappings = true;
            sourceIdenAssoc = true;
            break;
        case Association.EIM_ADMIN:
            identifierMappings = true;
            adminIdenAssoc = true;
            break;
        case Association.EIM_ALL_POLICY_ASSOC:
            targetMappings = true;
            defaultRegAssoc = true;
            certAssoc = true;
            break;
        case Association.EIM_CERT_FILTER_POLICY:
            targetMappings = true;
            certAssoc = true;
            break;
        case Association.EIM_DEFAULT_REG_POLICY:
            targetMappings = true;
            defaultRegAssoc = true;
            break;
        case Association.EIM_DEFAULT_DOMAIN_POLICY:
            defaultDomainPolicy = true;
            break;
        default:
            EimException eim = new EimException(EimConstants.EMSG_IDENTIFIER_ASSOC_TYPE_INVALID);
            eim.setSubstitutions(new String[] {mgr.getCurrentAPI(), Integer.toString(assocType)});
            throw eim;
        }
        
        m_assocType = assocType;
    }

    public boolean isAdminIdenAssoc()
    {
        return adminIdenAssoc;
    }

    public boolean isCertAssoc()
    {
        return certAssoc;
    }

    public boolean isDefaultDomainPolicy()
    {
        return defaultDomainPolicy;
    }

    public boolean isDefaultRegAssoc()
    {
        return defaultRegAssoc;
    }

    public boolean isIdentifierMappings()
    {
        return identifierMappings;
    }

    public int getAssocType()
    {
        return m_assocType;
    }

    /**
     * @return Returns the sourceIdenAssoc.
     */
    public boolean isSourceIdenAssoc()
    {
        return sourceIdenAssoc;
    }

    /**
     * @return Returns the targetIdenAssoc.
     */
    public boolean isTargetIdenAssoc()
    {
        return targetIdenAssoc;
    }

    /**
     * @return Returns the targetMappings.
     */
    public boolean isTargetMappings()
    {
        return targetMappings;
    }
    
    /**
     * Accepts a found association only if the requested code covers it; found source and admin
     * types, and any other type, always give false. For example, a request for
     * EIM_ALL_POLICY_ASSOC accepts a found EIM_DEFAULT_REG_POLICY but rejects a found EIM_TARGET.
     */
    boolean matchesType(int foundType)
    {
        switch(foundType)
        {
        case Association.EIM_TARGET:
            if ((Association.EIM_TARGET == m_assocType) || (Association.EIM_SOURCE_AND_TARGET == m_assocType) || (Association.EIM_ALL_ASSOC == m_assocType)) return true;
            break;
        case Association.EIM_CERT_FILTER_POLICY:
            if ((Association.EIM_CERT_FILTER_POLICY == m_assocType) || (Association.EIM_ALL_ASSOC == m_assocType) || (Association.EIM_ALL_POLICY_ASSOC == m_assocType)) return true;
            break;
        case Association.EIM_DEFAULT_REG_POLICY:
            if ((Association.EIM_DEFAULT_REG_POLICY == m_assocType) || (Association.EIM_ALL_ASSOC == m_assocType) || (Association.EIM_ALL_POLICY_ASSOC == m_assocType)) return true;
            break;
        case Association.EIM_DEFAULT_DOMAIN_POLICY:
            if ((Association.EIM_DEFAULT_DOMAIN_POLICY == m_assocType) || (Association.EIM_ALL_ASSOC == m_assocType) || (Association.EIM_ALL_POLICY_ASSOC == m_assocType)) return true;
            break;
        }

        return false;
    }
    
    // Maps the LDAP object class of an association source to its association type
    static int getAssocType(String ldapClass) 
    {
        // Comparison ignores case; a class matching none of the four constants gives -1, which
        // matches no case in matchesType.
        if (ldapClass.equalsIgnoreCase(EimConstants.REGISTRY_OBJ_CLS)) return Association.EIM_DEFAULT_REG_POLICY;
        if (ldapClass.equalsIgnoreCase(EimConstants.CLASS_FILTER_POLICIES)) return Association.EIM_CERT_FILTER_POLICY;
        if (ldapClass.equalsIgnoreCase(EimConstants.DEFAULT_POLICY_CLS)) return Association.EIM_DEFAULT_DOMAIN_POLICY;
        if (ldapClass.equalsIgnoreCase(EimConstants.EID_OBJ_CLS)) return Association.EIM_TARGET;
        return -1;
    }
}
