/*
 * Creates identifiers and answers identifier queries for a domain by running LDAP searches that
 * return sets of EidJNDI objects. Lookups by UUID, name, alias or association become an equality
 * filter, which getEids ANDs with the identifier object class before a one-level search. Each
 * result's entry name is turned back into an EidJNDI. Filter values pass through
 * escapeFilterValue: name and alias lookups keep '*' as a wildcard, while UUID and association
 * lookups escape it. The domain and current API come from the ApiManager constructors.
 */
package com.ibm.eim.jndi;

import com.ibm.eim.Association;
import com.ibm.eim.Eid;
import com.ibm.eim.EimException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class EidManager extends ApiManager
{
    /**
    Indicate the copyright notice. 
    **/
    protected static String copyright()
    { 
        return " Licensed Materials - Property of Example Corp, 5722SS1 (C) COPYRIGHT 2003, 2006 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Corp."; 
    }
   
    EidManager(DomainJNDI domain, String curApi){ super(domain,curApi);}
    EidManager(DomainJNDI x){ super(x);}
    EidManager(ApiManager x){ super(x);}
    EidManager(RegistryUserJNDI x){ super(x);}
    
    
    /**
     * Passes true, so a name clash makes create retry under a timestamp-suffixed name.
     */
    Eid addEid(final String name, final String description)
    throws EimException {return addEid(name,description,true);}
    /**
     * Passes false, so a name clash fails with the create exception.
     */
    Eid addUniqueEid(final String name, final String description)
    throws EimException {return addEid(name,description,false);}
    
    /**
     * A null filter leaves only the object-class condition, which lists every identifier.
     */
    Set getEids() throws EimException {return getEids(null);}
    @SuppressWarnings({"unchecked"})
    Set getEidsByUuid(final String uuid) throws EimException{
        StringUtil.checkParm(getCurrentAPI(), "uuid", uuid);
        // '*' is escaped here, so a UUID such as a*b becomes the filter value a\2ab and matches
        // literally.
        String filter = new StringBuffer().append("(").append(EimConstants.UUID)
        .append("=").append(escapeFilterValue(uuid, false)).append(")").toString();
        return getEids(filter);        
    }
    @SuppressWarnings({"unchecked"})
    Set getEidsByName(String name) throws EimException{
        // For a name that passes isInvalidName, an existence probe runs first and throws
        // EimException if no such entry exists. Other names skip the probe and go straight to the
        // search.
        if(! StringUtil.isInvalidName(name)) {
            // Check that an EID with this name exists
            EidJNDI singleEid = new EidJNDI(name, getDomain());
            HashSet eids = new HashSet();
            singleEid.getDescription(); // throws EimException if the EID does not exist
            eids.add(singleEid);
        }
        StringUtil.checkParm(getCurrentAPI(), "name", name);
        // The wildcard is kept, so Sal* matches any cn value starting with Sal, aliases included.
        String filter = new StringBuffer().append("(")
                .append(EimConstants.CN).append("=").append(escapeFilterValue(name, true)).append(")").toString();
        return getEids(filter);        
    }
    
    @SuppressWarnings({"unchecked"})
    Set getEidsByAlias(String alias) throws EimException{
        StringUtil.checkParm(getCurrentAPI(), "alias", alias);
        // Aliases are cn values, so this builds the same filter a name lookup would.
        String filter = new StringBuffer().append("(")
        .append(EimConstants.CN).append("=").append(escapeFilterValue(alias, true)).append(")").toString();
        return getEids(filter);        
    }
    
    // Get the identifiers that have associations with the given RegistryUser object.
    Set getAssociatedEids(final int assocType, RegistryUserJNDI user)
    throws EimException
    {
        Set eidHS = null;
        // The cases returning more than one association kind start from the HashSet given by
        // getAssociatedTargetEids and add the other kinds into it. Since EidJNDI hashes and
        // compares by name, an identifier found through several kinds appears once.
        switch(assocType){
            case Association.EIM_TARGET: 
                eidHS = getAssociatedTargetEids(user);
                break;
            case Association.EIM_SOURCE: 
                eidHS = getAssociatedSrcAdmEids("ibm-eimSourceUserAssoc", user); 
                break;
            case Association.EIM_ALL_ASSOC:
                eidHS = getAssociatedTargetEids(user);
                eidHS.addAll(getAssociatedSrcAdmEids("ibm-eimSourceUserAssoc", user));
                eidHS.addAll(getAssociatedSrcAdmEids("ibm-eimAdminUserAssoc", user));
                break;
           case Association.EIM_SOURCE_AND_TARGET:
                eidHS = getAssociatedTargetEids(user);
                eidHS.addAll(getAssociatedSrcAdmEids("ibm-eimSourceUserAssoc", user));
                break;
            case Association.EIM_ADMIN:
                eidHS = getAssociatedSrcAdmEids("ibm-eimAdminUserAssoc", user);
                break;
            default:
                // An unknown type is reported with its number substituted into the message.
                EimException eim = new EimException(EimConstants.EMSG_IDENTIFIER_ASSOC_TYPE_INVALID);
                eim.setSubstitutions(new String[] {getCurrentAPI(),Integer.toString(assocType)});
                throw eim;
        }
        return eidHS;
    }
    
    // Package scoped helper methods
    static Set getEidsByUuid(ApiManager api, final String uuid) throws EimException{
        // Wraps the caller's ApiManager in a new EidManager so the instance lookup can run.
        EidManager mgr = new EidManager(api);
        return mgr.getEidsByUuid(uuid);
    }
    
    //   Private helper methods

    // Escape a value for use in an LDAP search filter (RFC 4515). When
    // keepWildcards is true, '*' is passed through as a substring wildcard.
    private static String escapeFilterValue(final String value, final boolean keepWildcards)
    {
        // A null value is returned as null.
        if(value == null) return null;
        StringBuffer sb = new StringBuffer(value.length());
        for(int i = 0; i < value.length(); i++){
            char c = value.charAt(i);
            // For example, a*(b becomes a*\28b when wildcards are kept and a\2a\28b when they are
            // not.
            switch(c){
                case '\\': sb.append("\\5c"); break;
                case '(':  sb.append("\\28"); break;
                case ')':  sb.append("\\29"); break;
                case '\0': sb.append("\\00"); break;
                case '*':  sb.append(keepWildcards ? "*" : "\\2a"); break;
                default:   sb.append(c);
            }
        }
        return sb.toString();
    }

    private Eid addEid(final String name, 
                       final String description, 
                       boolean genUniqueName)
    throws EimException
    {
        EidJNDI eidJNDI = new EidJNDI(name, getDomain());
        // create may replace the name with a generated one, and the returned object reflects the
        // stored name.
        eidJNDI.create(genUniqueName, description);
        return eidJNDI;
    }
    
    
    @SuppressWarnings({"unchecked"})
    private Set getEids(String filter)
    throws EimException
    {        
    String objectFilter = "(objectclass=ibm-eimIdentifier)";
    String fullFilter   = null;        
        // For example, a filter of (cn=x) gives (&(objectclass=ibm-eimIdentifier)(cn=x)).
        if(filter == null)
            fullFilter = objectFilter;
        else
            fullFilter = new StringBuffer().append("(&").append(objectFilter)
            .append(filter).append(")").toString(); 
        
        try {
            // Searches one level under cn=Identifiers relative to the domain context and requests
            // the attributes named by NOATTS.
            NamingEnumeration results = JNDIUtil.searchLDAP(SearchControls.ONELEVEL_SCOPE, 
                    EimConstants.NOATTS, fullFilter, 
                    "cn=Identifiers",
                    this.getDomain().getDirCtx());
            HashSet rval = new HashSet();
            while(results.hasMore()){
                SearchResult aResult = (SearchResult) results.next();
                String cn = aResult.getName();
                // A name returned in quotes, such as "cn=a+b" within quote marks, loses the quotes
                // before its cn= prefix is dropped.
                if(cn.startsWith("\"") && cn.endsWith("\"")) // Remove escaping quotes
                    cn = cn.substring(1,cn.length() - 1);
                // Drops the first three characters, so cn=Sales yields Sales.
                String name = cn.substring(3);  // eliminate "cn="
                rval.add(new EidJNDI(name, getDomain()));
            }
            return rval;
        }catch(NamingException ne){
            EimException eim = new EimException(EimConstants.EMSG_LIST_FAILED, ne);
            eim.setSubstitutions(new String[] {getCurrentAPI()});
            throw eim;} 
        
    }
    
    // Get the EIDs that have source or admin associations of the given attribute.
    @SuppressWarnings({"unchecked"})
    private Set getAssociatedSrcAdmEids(String attrName, RegistryUserJNDI user)
    throws EimException
    {
        // Create a filter to find the EID with the associations
        String filter = new StringBuffer().append("(")
        .append(attrName).append("=")
        .append(escapeFilterValue(user.getRegistry().getUuid(), false))    
        .append(escapeFilterValue(user.getTargetUserName(), false)).append(")").toString();
        // The filter value is the registry UUID followed directly by the target user name, both
        // escaped with wildcards off.
        return getEids(filter);        
    }
    
    
    // Get the EIDs for the target associations.
    @SuppressWarnings({"unchecked"})
    private HashSet getAssociatedTargetEids(RegistryUserJNDI user)
    throws EimException
    {
        HashSet hs = new HashSet();
        Iterator i = getAssocTargetUuids(user).iterator();
        while(i.hasNext()){
            String aUuid = (String) i.next();
            // Each UUID read from the user entry is resolved to identifiers by an exact UUID
            // search.
            Set eidSet = getEidsByUuid(aUuid);
            // Should only be one entry returned
            if(eidSet.size() == 1) 
                hs.add((EidJNDI)eidSet.iterator().next());
        }
        // Returned as a HashSet so getAssociatedEids can add more identifiers into it.
        return hs;
    }
    
    // Get the set of UUIDs to entries in the directory that have an association to the 
    // target entry.
    @SuppressWarnings({"unchecked"})
    private Set getAssocTargetUuids(RegistryUserJNDI user)
    throws EimException
    {        
        // Reads every value of the target-association attribute from the user's entry, one UUID
        // per value.
        return JNDIUtil.getAttributeSet(this.getCurrentAPI(), this.getDomain().getDirCtx(), 
                user.getRDn(), "ibm-eimTargetIdAssoc");
    }
    
}
