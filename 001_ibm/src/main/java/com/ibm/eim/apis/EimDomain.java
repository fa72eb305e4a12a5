package com.ibm.eim.apis;

/**
 * An EIM domain: the part of a directory, named by its LDAP URL, that holds identifiers,
 * registries and associations. Setters take effect on the system through create or change.
 */
public interface EimDomain
{
   void create() throws EimException;

   void delete() throws EimException;

   void change() throws EimException;

   String getDescription();

   void setDescription(String description);

   String getLdapUrl();

   void setLdapUrl(String ldapUrl);

   String getDN();

   boolean isPolicyAssociationSupportEnabled();

   void enablePolicyAssociationSupport(boolean enable);
}
