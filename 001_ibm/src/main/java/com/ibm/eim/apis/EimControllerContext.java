package com.ibm.eim.apis;

/**
 * Works with the domains of a directory server, without a connection to one domain.
 */
public interface EimControllerContext
{
   /** @return the domain the LDAP URL names, or every domain of its server, as EimDomain */
   EimIterator getDomains() throws EimException;

   /** @return a domain object to set up and create */
   EimDomain getNewDomain();
}
