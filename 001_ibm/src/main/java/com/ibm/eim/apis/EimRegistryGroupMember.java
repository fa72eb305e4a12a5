package com.ibm.eim.apis;

/**
 * A member of a group registry, named by its registry name.
 */
public interface EimRegistryGroupMember
{
   String getName();

   void setName(String name);
}
