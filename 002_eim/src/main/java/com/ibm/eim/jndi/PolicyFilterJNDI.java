package com.ibm.eim.jndi;

import com.ibm.eim.EimException;
import com.ibm.eim.PolicyFilter;
import com.ibm.eim.Registry;

import java.util.Set;

import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingException;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;

/**
 * This class represents a PolicyFilter object. A policyFilter object is used to 
 * hold the information for a policy filter.
 **/
public class PolicyFilterJNDI
implements PolicyFilter
{
    protected static String copyright()
    {
        return " Licensed Materials - Property of Example Vendor, 5722SS1 (C) COPYRIGHT 2003, 2006 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.";
    }

    private int        _policyFilterType = -1;
    private RegistryJNDI _sourceRegistry = null;
    private DomainJNDI    _domain = null;
    private String     _filterValue = null;
    private String     _currentAPI;
	private String	   _uuid = null;
	private String	   _dn = null;


    PolicyFilterJNDI(String filterDn, int policyFilterType, RegistryJNDI sourceRegistry, String filterValue, DomainJNDI domain)  
    {
        _dn = filterDn;
        _policyFilterType = policyFilterType;
        _sourceRegistry = sourceRegistry;
        _filterValue = filterValue;
        _domain = domain;
    }


    /**
     * Returns the type of this policy filter.
     * 
     * @return The policy filter type. 
     * @exception com.ibm.eim.EimException If an error occurs.
     **/
    public int getPolicyFilterType()
    throws EimException { 
        setCurrentAPI("getPoilcyFilterType");
        if ((_policyFilterType == -1) && (getDn() != null)) {
            // if we have a DN, go get the attributes for this filter.
            String filterType = JNDIUtil.getAttribute(getCurrentAPI(), getDomain().getDirCtx(),
                                                      getDn(), "ibm-eimFilterType");
            if (filterType.equalsIgnoreCase("certificate"))
                _policyFilterType = PolicyFilter.EIM_CERTIFICATE_FILTER;
        }    
        return _policyFilterType; 
    }

    /**
     * Returns the value assigned to this filter.
     * 
     * @return The filter value.
     * @exception com.ibm.eim.EimException If an error occurs.
     **/
    public String getFilterValue()
    throws EimException { 
        setCurrentAPI("getFilterValue");
        if ((_filterValue == null) && (getDn() != null)) {
            _filterValue = JNDIUtil.getAttribute(getCurrentAPI(), getDomain().getDirCtx(),
                                                 getDn(), "ibm-eimFilterValue");
        }
        return _filterValue;
    }

    /**
     * Returns the name of the source registry associated with this policy filter.
     * 
     * @return The source registry name, or null if there is none.
     * @exception com.ibm.eim.EimException If an error occurs.
     **/
    public String getSourceRegistryName()
    throws EimException { 
        setCurrentAPI("getSourceRegistryName");
        if (getSourceRegistry() != null) 
            return _sourceRegistry.getName();
        else
            return null; 
    }
    
    public Registry getSourceRegistry()
    throws EimException
    {
        setCurrentAPI("getSourceRegistry");
        if ((_sourceRegistry == null)  && (_dn != null)) {
            // parse our DN to get the registry name.
            LdapDnTokenizer dnTokenizer = new LdapDnTokenizer(_dn, false);
            dnTokenizer.nextToken();   // skip the filter level.
            dnTokenizer.nextToken();   // skip the filters level.
            String rdn = dnTokenizer.nextToken();
            LdapRdnTokenizer rdnTokenizer = new LdapRdnTokenizer(rdn, false);
            String regName = rdnTokenizer.nextToken(false); // don't verify number of attrs in this rdn
            // now turn the name into a registry object.
            _sourceRegistry = RegistryManager.getRegistryByName(getCurrentAPI(), getDomain(), regName);
        }  
        return _sourceRegistry;        
    }
    
    void setCurrentAPI(String currentAPI)
    {
        _currentAPI = currentAPI;
    }

    String getCurrentAPI()
    {
        return _currentAPI;
    }
    
	String getDn()
    throws EimException
    {
        // if we don't have a DN and we have a source registry...
        if ((_dn == null) && (_sourceRegistry != null)) {
            // look the filter up by its value; only a single match is used.
            PolicyFilterManager mgr = new PolicyFilterManager(this);   
            Set filterSet = mgr.getPolicyFilters(_sourceRegistry, _filterValue);
            if (filterSet.size() == 1) {
               PolicyFilterJNDI filter = (PolicyFilterJNDI)filterSet.iterator().next();
               _dn = filter.getDn();
            } 
        }      
        return _dn;
	}

	void create()
    throws EimException
    {
        String containerDN = "cn=Filter Policies," + _sourceRegistry.getRDn();
        boolean retry = false;
        do {
               String objectName = Long.toString(System.currentTimeMillis());
                     // create a dn for the filter.
                     String objectdn = "cn=" + objectName + "," + containerDN;           
                     // create the filter.
                     BasicAttributes attributes = new BasicAttributes();
			    	 BasicAttribute objectClass = new BasicAttribute("objectclass");
	                 objectClass.add("top");
	                 objectClass.add("ibm-eimFilterPolicy");
	                 attributes.put(objectClass);
	                 attributes.put("cn", objectName);
	                 attributes.put("ibm-eimFilterType", "certificate");
	                 attributes.put("ibm-eimFilterValue", _filterValue);
        			 try {
        			 	getDomain().getDirCtx().createSubcontext(objectdn, attributes);
        			 	retry = false;
        			 }
                     // name taken: retry with a new timestamp-based name.
                     catch (NameAlreadyBoundException nabe) { retry = true; }
        			 catch (NamingException ne) 
                     { 
                        throw new EimException(ne); 
                     }
        }
        while (retry == true);        
	}
	
    DomainJNDI getDomain() {
        if (_domain == null)
            _domain = _sourceRegistry.getDomain();
        return _domain;
    }

    public int hashCode()
    {
        try
        {
            String hash = getPolicyFilterType() + getFilterValue() + getSourceRegistryName();

            return hash.hashCode();
        }
        catch (EimException eim)
        {
            return 0;
        }
    }
    
    // remove the filter.
	void remove(RegistryJNDI registry) throws EimException 
    {
		// if the filter doesn't exist...
        if (getDn() == null)
		  return;
		  
		// disassociate all associations for this filter.
		AssociationManager mgr = new AssociationManager(this);    		
		mgr.removeTargetsForUUID(registry, getUuid());
        // destroy the object.
		try {
		   getDomain().getDirCtx().destroySubcontext(getDn());
		}
		catch (NamingException ne) 
		{
		  throw new EimException(ne);
		}
	}
    
	String getUuid()
    throws EimException
    {
        if ((_uuid == null) && (getDn() != null)) {
            _uuid = JNDIUtil.getAttribute(getCurrentAPI(), getDomain().getDirCtx(),
                                          getDn(), "ibm-entryuuid");
        }
        return _uuid;
	}
    
}
