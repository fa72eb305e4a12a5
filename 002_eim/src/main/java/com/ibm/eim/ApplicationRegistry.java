/*
 * Extends Registry with lookups of the system registry name and the group registries linked to
 * this application registry.
 */
package com.ibm.eim;

import java.util.Set;

public interface ApplicationRegistry extends Registry
{
    public static final String COPYRIGHT =
        Copyright.notice;

    public String getSystemRegistryName() throws EimException;
    public Set getGroupRegistries() throws EimException;
    public Set getGroupRegistryNames() throws EimException;
}
