/*
 * PolicyFilterManager finds and removes policy filter entries stored in an LDAP directory under
 * each registry's "cn=Filter Policies" container. Callers pass an int filter type, which getType
 * turns into the directory's type string. The private search then builds an AND filter from the
 * object class plus an optional type and value, runs it one level below the container, and wraps
 * each hit in a PolicyFilterJNDI. The all-registries overload picks registries through
 * RegistryManager and merges their results into one set. Removal either deletes a single filter
 * found by its value or removes each filter of a type in turn.
 */
package com.ibm.eim.jndi;

import com.ibm.eim.EimException;
import com.ibm.eim.PolicyFilter;
import com.ibm.eim.Registry;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * This class retrieves and removes policy filters for the Policy Filter APIs.
**/
public class PolicyFilterManager
extends ApiManager
{
    protected static String copyright()
    {
        return " Licensed Materials - Property of Example Vendor, 5722SS1 (C) COPYRIGHT 2003, 2006 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.";
    }

    /**
     * Each constructor only passes its arguments on to ApiManager.
     */
    PolicyFilterManager(DomainJNDI domain, String curApi) {
        super(domain, curApi);
    }

    PolicyFilterManager(DomainJNDI x) { super(x); }    
    PolicyFilterManager(EidJNDI x) { super(x); }
    PolicyFilterManager(ApiManager x) { super(x); }
    PolicyFilterManager(RegistryJNDI x) { super(x); }
    PolicyFilterManager(RegistryUserJNDI x) { super(x); }
    PolicyFilterManager(PolicyFilterJNDI x) { super(x); }
    
    /**
     * EIM_ALL_FILTERS maps to null, which the search treats as having no type term, so filters of
     * every type match; any value other than the two constants throws.
     */
    String getType(int policyFilterType) throws EimException
    {
        switch(policyFilterType) {
            case PolicyFilter.EIM_CERTIFICATE_FILTER: return "certificate";
            case PolicyFilter.EIM_ALL_FILTERS: return null;  // null means any policy filter type.
            default: throw new EimException("Invalid policy filter type");
        }            
    }
    
    Set getPolicyFilters(int policyFilterType) throws EimException 
    {
        // The returned string is discarded; the call is made so that an invalid type throws before
        // any registries are looked up.
        getType(policyFilterType);  // validate the type.
        Set registries = getRegistries(policyFilterType);
        Set filterSet = new HashSet();
        Iterator iter = registries.iterator();
        while (iter.hasNext()) {
           // Each registry's filters are added to one set, so the result is the union across all
           // registries.
           RegistryJNDI registry = (RegistryJNDI)iter.next();
           // gather all the policy filters for the current registry.
           filterSet.addAll(getPolicyFilters(registry, policyFilterType));
        }
        return filterSet;
    }
    
    Set getPolicyFilters(RegistryJNDI reg, int policyFilterType) throws EimException 
    {
        // get the type for the filter type requested.
        String type = getType(policyFilterType);
        String value = null; // any value.
        return getPolicyFilters(reg, type, value);
    }
    
    Set getPolicyFilters(RegistryJNDI reg, String value) throws EimException
    {
        String type = null;  // any type.
        return getPolicyFilters(reg, type, value);
    }

	/**
	 * A null type or value leaves out that term, so with type "certificate" and value null the
	 * filter is "(&(objectclass=ibm-eimFilterPolicy)(ibm-eimFilterType=certificate))".
	 */
	private Set getPolicyFilters(RegistryJNDI reg, String type, String value)
    throws EimException 
    {        
        // if the filter container doesn't exist...  move along.
        if (!reg.findFilterContainer()) {
            // Returning an empty set avoids searching under a container that does not exist.
            return new HashSet();
        }    
        
        String[] attrs = { "ibm-eimFilterValue", "ibm-eimFilterType" };
        String typeFilter = "";
        if (type != null)
          typeFilter = "(ibm-eimFilterType=" + type + ")";     
        String valueFilter = "";
        if (value != null)
          valueFilter = "(ibm-eimFilterValue=" + value + ")";
        String objectClassFilter = "(objectclass=ibm-eimFilterPolicy)";
        String searchFilter = "(&" + objectClassFilter + typeFilter + valueFilter + ")";
		// normalize the filter to deal with escape characters and utf8.
        searchFilter = reg.normalize(searchFilter);
        try {
            // One-level scope returns only the direct children of this registry's filter
            // container.
            NamingEnumeration result = JNDIUtil.searchLDAP(SearchControls.ONELEVEL_SCOPE , attrs, searchFilter, // scope, attributes, filter
                                        "cn=Filter Policies," + reg.getRDn(), // search base
                                        getDomain().getDirCtx() );  // context 
            Set filterSet = new HashSet();                                            
            while (result.hasMore()) {
                SearchResult entry = (SearchResult)result.next();
                // The entry name is relative to the search base, so the container and registry RDN
                // are appended to rebuild the full DN.
                String entryDN = entry.getName() + ",cn=Filter Policies," + reg.getRDn();
                String filterTypeString = JNDIUtil.getAttribute(entry, "ibm-eimFilterType");
                String filterValue = JNDIUtil.getAttribute(entry, "ibm-eimFilterValue");
                // The type stays -1 for any stored type string other than "certificate".
                int filterType = -1;
                if (filterTypeString.equalsIgnoreCase("certificate"))
                    filterType = PolicyFilter.EIM_CERTIFICATE_FILTER;  
                // The filter is built with its DN and attributes already known, so its lazy
                // getters do not need to query the directory again.
                PolicyFilterJNDI policyFilter = new PolicyFilterJNDI(entryDN, filterType,
                                                                           reg, filterValue, getDomain());
                filterSet.add(policyFilter);
            }
            return filterSet;
        }
       	catch (NamingException ne) { throw new EimException(ne); }
       	
    }
    
    private Set getRegistries(int policyFilterType)
    throws EimException
    {
		RegistryManager mgr = new RegistryManager(this);   
		Set registries;
		// A certificate type limits the search to X509 registries; any other type, including
		// EIM_ALL_FILTERS, searches all registries.
		if (policyFilterType == PolicyFilter.EIM_CERTIFICATE_FILTER) {
		// get all the registries that have the public key certificate attribute set.
		   registries = mgr.getRegistries(null, Registry.EIM_REGTYPE_X509, Registry.EIM_ALL_REGISTRIES);
		} else { // any other type: all registries.
		   registries = mgr.getRegistries();
		}
        return registries;
    }
    
    String getPolicyFilterUuid(String sourceRegistryName, String filterValue) throws EimException
    {
		RegistryManager mgr = new RegistryManager(this);   
		RegistryJNDI sourceRegistry = mgr.getRegistryByName(sourceRegistryName);
        // The filter has no DN yet, so getUuid first finds the DN by value under the source
        // registry, which succeeds only if exactly one filter matches; in every other case the
        // UUID stays null and this method throws.
        PolicyFilterJNDI policyFilter = new PolicyFilterJNDI(null, PolicyFilter.EIM_CERTIFICATE_FILTER, 
                                                                   sourceRegistry, filterValue, getDomain());
        String policyUUID = policyFilter.getUuid();
        if (null == policyUUID)
           throw new EimException("Policy filter not found.");
        return policyUUID;                                                            
    } 
	
    /**
     * A null value removes every filter of the given type.
     */
    void removePolicyFilters(RegistryJNDI reg, int filterType, String filterValue)
    throws EimException
    {
        // if we don't have a value filter, remove all filters of this type.
        if (filterValue == null) {
          removeAllFilters(reg, filterType);
          return;
        }
        // normalize to deal with escape characters and utf8.
        String normalizedFilter = reg.normalize(filterValue);  
        // Built without a DN, so remove looks the filter up by its normalized value and returns
        // without error if no single filter matches.
        PolicyFilterJNDI policyFilter = new PolicyFilterJNDI(null, filterType, 
                                                               reg, normalizedFilter, getDomain());
		// The null registry is passed on to the association cleanup in PolicyFilterJNDI.remove.
		policyFilter.remove(null); 
    }
    
    void removeAllFilters(RegistryJNDI reg, int filterType) throws EimException
    {
        // Reusing the search means an invalid type throws and a missing container removes nothing.
        Set filterSet = getPolicyFilters(reg, filterType);
        Iterator iter = filterSet.iterator();
        while (iter.hasNext()) {
            PolicyFilterJNDI filter = (PolicyFilterJNDI)iter.next();
            filter.remove(null);         
        }
    }
    
}
