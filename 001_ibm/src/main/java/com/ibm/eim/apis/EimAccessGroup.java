package com.ibm.eim.apis;

/**
 * An EIM access group: 0 EIM administrator, 1 registries administrator, 2 administrator of one
 * registry, 3 identifiers administrator, 4 mapping lookup, 5 credential lookup.
 */
public interface EimAccessGroup
{
   int getType();

   /** @return the registry a group of type 2 administers, else null */
   String getRegistry();
}
