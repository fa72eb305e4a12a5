package com.ibm.eim.apis;

/**
 * A policy association: users of a source registry (6 those matching a certificate filter,
 * 7 all of the registry, 8 all of the domain) map to one user of a target registry.
 */
public interface EimPolicyAssociation
{
   void add() throws EimException;

   void remove() throws EimException;

   int getType();

   void setType(int type);

   void setSourceRegistry(EimRegistry registry);

   EimRegistry getSourceRegistry();

   void setSourceRegistryName(String registryName);

   String getSourceRegistryName();

   void setPolicyFilter(EimPolicyFilter filter);

   EimPolicyFilter getPolicyFilter();

   void setTargetRegistry(EimRegistry registry);

   EimRegistry getTargetRegistry();

   void setTargetRegistryName(String registryName);

   String getTargetRegistryName();

   void setTargetUserName(String userName);

   String getTargetUserName();

   void setTargetRegistryUser(EimRegistryUser user);

   EimRegistryUser getTargetRegistryUser();

   void updateTargetRegistryUser() throws EimException;

   void setDomainPolicyAssociationStatus(int status);

   boolean isDomainPolicyAssociationEnabled();

   void setSourceMappingLookupStatus(int status);

   boolean isSourceMappingLookupEnabled();

   void setTargetMappingLookupStatus(int status);

   boolean isTargetMappingLookupEnabled();

   void setTargetRegistryPolicyAssociationStatus(int status);

   boolean isTargetRegistryPolicyAssociationEnabled();
}
