package com.ibm.eim.apis;

/**
 * Checks an EIM configuration (LDAP URL and bind identity) before it is used, and hands out
 * contexts that use it.
 */
public interface EimVerify
{
   void setLdapUrl(String ldapUrl);

   void setBindDn(String bindDn);

   void setBindPassword(String bindPassword);

   void setConnectToMaster(boolean connectToMaster);

   EimControllerContext getEimControllerContext() throws EimException;

   EimDomainContext getEimDomainContext() throws EimException;

   boolean verifyConnection() throws EimException;

   boolean verifyDomain() throws EimException;

   boolean verifyRegistry(String name, String description, int type) throws EimException;
}
