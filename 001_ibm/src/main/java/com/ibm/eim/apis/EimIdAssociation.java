package com.ibm.eim.apis;

/**
 * An association of an EIM identifier with a user of a registry: 1 target, 2 source,
 * 3 source and target, 4 administrative.
 */
public interface EimIdAssociation
{
   void add() throws EimException;

   void remove() throws EimException;

   int getType();

   void setType(int type);

   void setIdentifier(EimIdentifier identifier);

   EimIdentifier getIdentifier();

   String getIdentifierName();

   void setIdentifierInfo(EimIdentifierInfo identifierInfo);

   void setRegistry(EimRegistry registry);

   EimRegistry getRegistry();

   void setRegistryName(String registryName);

   String getRegistryName();

   String getRegistryType();

   void setRegistryType(String registryType);

   void setRegistryUserName(String registryUserName);

   String getRegistryUserName();

   void setRegistryUser(EimRegistryUser registryUser);

   EimRegistryUser getRegistryUser();

   void updateRegistryUser() throws EimException;
}
