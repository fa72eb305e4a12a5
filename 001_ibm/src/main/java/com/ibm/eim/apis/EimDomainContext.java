/*
 * Declares a connection to one EIM domain: connecting and closing, reading or deleting the domain,
 * looking up identifiers, registries, mappings, associations, registry users and policy filters,
 * managing access group members, and making new objects. Lists come back as EimIterator, which
 * throws a list error only after the results read before it. Objects from the getNew methods are
 * filled in through their setters and reach the domain through their own create, add or change.
 */
package com.ibm.eim.apis;

/**
 * A connection to one EIM domain, through which its identifiers, registries, registry users,
 * associations, policy filters and access groups are found and made.
 */
public interface EimDomainContext
{
   /** @return the EIM domain name of the context's LDAP URL, or null */
   String getDomainName();

   String getDomainUrl();

   void ConnectToEim() throws EimException;

   void close();

   EimDomain getCurrentDomain() throws EimException;

   void setCurrentDomain(EimDomain domain);

   void deleteCurrentDomain() throws EimException;

   /**
    * Identifier names need not be unique, so this gives a list; the unique name and the UUID each
    * give one identifier.
    */
   EimIterator getIdentifiersByName(String name) throws EimException;

   EimIdentifier getIdentifierByUniqueName(String uniqueName) throws EimException;

   EimIdentifier getIdentifierByUuid(String uuid) throws EimException;

   /**
    * associationType uses the EimIdAssociation codes: 1 target, 2 source, 3 source and target, 4
    * administrative.
    */
   EimIterator getIdentifiersForUser(EimRegistry registry, String userName, int associationType)
      throws EimException;

   /**
    * registryKind uses the EimRegistry kinds: 1 system, 2 application, 3 group.
    */
   EimIterator getRegistriesByName(String nameToMatch, String typeToMatch, int registryKind)
      throws EimException;

   EimIterator getRegistriesByAlias(String alias, String name) throws EimException;

   /**
    * When several target users are found, additionalInfo picks the one holding that entry of
    * additional information, the rule the policy association table checks.
    */
   EimIterator getTargetFromSource(EimRegistry sourceRegistry, String sourceName,
                                   EimRegistry targetRegistry, String additionalInfo)
      throws EimException;

   EimIterator getTargetFromIdentifier(EimIdentifier identifier, EimRegistry targetRegistry,
                                       String additionalInfo)
      throws EimException;

   EimIterator getAssociationsForIdentifier(EimIdentifier identifier) throws EimException;

   EimIterator getRegistryAssociationsForUser(int associationType, EimRegistry registry,
                                              String registryUserName)
      throws EimException;

   /**
    * The access group's type selects the group, 0 to 5, and a type-2 group also names its
    * registry.
    */
   void addUserToAccessGroup(String userName, int userType, EimAccessGroup accessGroup)
      throws EimException;

   void removeUserFromAccessGroup(String userName, int userType, EimAccessGroup accessGroup)
      throws EimException;

   boolean queryUserInAccessGroup(String userName, int userType, EimAccessGroup accessGroup)
      throws EimException;

   EimIterator getUsersInAccessGroup(EimAccessGroup accessGroup) throws EimException;

   EimIterator getAccessGroupsForUser(String userName, int userType) throws EimException;

   EimIterator getRegistryUsers(EimRegistry registry, String userFilter) throws EimException;

   EimIterator getPolicyFilters(EimRegistry registry, int filterType) throws EimException;

   /**
    * The user identity is a certificate, DER when its type is 0 and base64 when it is 1.
    */
   EimIterator getPolicyFiltersFromUserIdentity(EimUserIdentity userIdentity, EimRegistry registry)
      throws EimException;

   EimIdentifier getNewIdentifier();

   EimRegistry getNewRegistry();

   EimRegistryAlias getNewRegistryAlias(String aliasType, String aliasValue);

   EimRegistryGroupMember getNewRegistryGroupMember();

   EimIdAssociation getNewIdAssociation();

   EimPolicyAssociation getNewPolicyAssociation();

   EimPolicyFilter getNewPolicyFilter(int type);

   EimRegistryUser getNewRegistryUser();
}
