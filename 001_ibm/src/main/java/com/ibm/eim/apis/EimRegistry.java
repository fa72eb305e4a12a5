package com.ibm.eim.apis;

import java.util.NoSuchElementException;

/**
 * A registry of an EIM domain: a system, application or group registry. Setters take effect on
 * the system through create or change.
 */
public interface EimRegistry
{
   void create() throws EimException;

   void delete() throws EimException;

   void change() throws EimException;

   /** @return 1 system, 2 application, 3 group registry (0 not set) */
   int getKind();

   void setKind(int kind) throws IllegalArgumentException;

   String getName();

   void setName(String name);

   EimRegistryType getType();

   void setType(EimRegistryType type);

   String getDescription();

   void setDescription(String description);

   String getUri();

   void setUri(String uri);

   String getSystemRegistryName();

   void setSystemRegistryName(String systemRegistryName);

   String getUuid();

   EimDomainContext getDomainContext();

   boolean isCaseSensitive();

   boolean isGroup();

   EimIterator getGroupMembers();

   EimIterator getGroups();

   void addGroupMember(EimRegistryGroupMember member) throws IllegalArgumentException;

   void removeGroupMember(EimRegistryGroupMember member) throws NoSuchElementException;

   boolean isMappingLookupEnabled();

   void enableMappingLookups(boolean enable);

   boolean isPolicyAssociationSupportEnabled();

   void enablePolicyAssociationSupport(boolean enable);

   EimIterator getAliases();

   void addAlias(EimRegistryAlias alias) throws IllegalArgumentException;

   void removeAlias(EimRegistryAlias alias) throws NoSuchElementException;
}
