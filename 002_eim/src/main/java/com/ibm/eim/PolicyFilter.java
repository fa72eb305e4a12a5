/*
 * Describes one policy filter: its type code, its filter value, and its source registry, given
 * both by name and as an object.
 */
package com.ibm.eim;

public interface PolicyFilter {
    public static final String COPYRIGHT =
        Copyright.notice;

    public static final int EIM_ALL_FILTERS = 0;
    public static final int EIM_CERTIFICATE_FILTER = 1;

    public int getPolicyFilterType() throws EimException;
    public String getFilterValue() throws EimException;
    public String getSourceRegistryName() throws EimException;
    public Registry getSourceRegistry() throws EimException;
}
