package com.ibm.eim.apis;

import java.util.NoSuchElementException;

/**
 * A user of a registry, with its description and additional information. Changes take effect
 * on the system through change.
 */
public interface EimRegistryUser
{
   String getRegistryName();

   void setRegistryName(String registryName) throws IllegalArgumentException;

   void setRegistry(EimRegistry registry);

   String getRegistryUserName();

   void setRegistryUserName(String registryUserName);

   String getDescription();

   void setDescription(String description);

   boolean isNewUser();

   EimDomainContext getDomainContext();

   /** @return the additional information, as Strings */
   EimIterator getAdditionalInfo();

   void addAdditionalInfo(String info) throws IllegalArgumentException;

   void removeAdditionalInfo(String info) throws NoSuchElementException;

   void change() throws EimException;
}
