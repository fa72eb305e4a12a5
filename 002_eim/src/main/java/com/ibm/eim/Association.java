/*
 * Describes one association between an identifier or a policy and a registry user. It exposes the
 * association type, the target registry and user, and the source registry and policy filter.
 */
package com.ibm.eim;

public interface Association
{
    public static final String COPYRIGHT =
        Copyright.notice;

    /*         Association type              */
    public static final int  EIM_ALL_ASSOC              = 0;
    public static final int  EIM_TARGET                 = 1;
    public static final int  EIM_SOURCE                 = 2;
    public static final int  EIM_SOURCE_AND_TARGET      = 3;
    public static final int EIM_ADMIN                = 4;
    /**
     * Codes 0 to 8 form one numbering across the identifier and policy kinds, so each association
     * type value maps to exactly one kind.
     */
    public static final int EIM_ALL_POLICY_ASSOC        = 5;
    public static final int EIM_CERT_FILTER_POLICY      = 6;
    public static final int EIM_DEFAULT_REG_POLICY      = 7;
    public static final int EIM_DEFAULT_DOMAIN_POLICY   = 8;

    public String getRegistryName()
            					throws EimException;
    public int getAssociationType()
            					throws EimException;
    public String getUid()
            					throws EimException;
    public Eid getEid()
            					throws EimException;
    public Registry getRegistry()
            					throws EimException;
    public RegistryUser getRegistryUser()
            					throws EimException;
    public Registry getSourceRegistry()
            					throws EimException;
    public String getSourceRegistryName()
            					throws EimException;
    public PolicyFilter getPolicyFilter()
            					throws EimException;
}
