package com.ibm.eim.apis;

/**
 * An alias of a registry: another name it is known by, of a type such as "DNSHostName" or
 * "KerberosRealm".
 */
public interface EimRegistryAlias
{
   String getType();

   String getValue();
}
