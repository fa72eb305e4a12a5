/*
 * Carries the two pieces of context that the JNDI helper objects pass along: the domain they work
 * in and the name of the public operation in progress. Each constructor copies both from whichever
 * JNDI object or manager creates it, so a chain of helpers reports errors under the same operation
 * name.
 */
package com.ibm.eim.jndi;

public class ApiManager 
{
    protected static String copyright()
    {
       return " Licensed Materials - Property of Example Company, 5722SS1 (C) COPYRIGHT 2003, 2006 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Company."; 
    }
    
    DomainJNDI _domain = null;
    /**
     * AssociationType and StringUtil.checkParm receive this name through getCurrentAPI(), and it
     * goes into error messages next to the rejected value.
     */
    String _currentAPI = null;
    
    ApiManager(DomainJNDI domain, String curApi)
    {
        setDomain(domain);
        setCurrentAPI(curApi);
    }

    /**
     * Takes the operation name from the domain once, at construction; later setCurrentAPI calls on
     * this object change only this field.
     */
    ApiManager(DomainJNDI domain)
    {
        _domain = domain;
        _currentAPI = _domain.getCurrentAPI();
    }

    ApiManager(ApiManager x)
    {
        _domain = x.getDomain();
        _currentAPI = x.getCurrentAPI();
    }

    ApiManager(RegistryJNDI x)
    {
        _domain = x.getDomain();
        _currentAPI = x.getCurrentAPI();
    }
    
    ApiManager(EidJNDI x)
    {
        _domain = x.getDomain();
        _currentAPI = x.getCurrentAPI();
    }
    
    ApiManager(RegistryUserJNDI x)
    {
        _domain = x.getDomain();
        _currentAPI = x.getCurrentAPI();
    }

    ApiManager(PolicyFilterJNDI x)
    {
        _domain = x.getDomain();
        _currentAPI = x.getCurrentAPI();
    }

    public String getCurrentAPI()
    {
        return _currentAPI;
    }

    public void setCurrentAPI(String currentapi)
    {
        _currentAPI = currentapi;
    }

    public DomainJNDI getDomain()
    {
        return _domain;
    }

    public void setDomain(DomainJNDI domain)
    {
        _domain = domain;
    }
}
