/*
 * Declares how EIM access is listed, checked, granted and revoked for principals, either for a
 * domain-wide access type or for one named registry. A principal is always passed as an int
 * principal type plus an identifier string. Each method reports failure through EimException.
 */
package com.ibm.eim;

import java.util.Set;

public interface AccessContext
{
    public static final String COPYRIGHT =
        Copyright.notice;

    /*   Access Type for getAdminAccessUsers */
    public static final int  EIM_ACCESS_ADMIN               = 0;
    public static final int  EIM_ACCESS_REG_ADMIN           = 1;
    public static final int  EIM_ACCESS_IDENTIFIER_ADMIN    = 3;
    public static final int  EIM_ACCESS_MAPPING_LOOKUP      = 4;
    public static final int  EIM_ACCESS_CREDENTIAL_DATA     = 5;

    /**
     * These codes reuse the values 0 and 1 that the access types above also use, so an int alone
     * does not say which set it belongs to; pass each to the parameter of its own kind.
     */
    public static final int EIM_ACCESS_DN = 0;
    public static final int EIM_ACCESS_KERBEROS = 1;

    public Set getAdminAccessUsers(int accessType)
    									throws EimException;
    public Set getRegistryAccessUsers(String registryName)
    									throws EimException;
    public UserAccess getUserAccess(int principalType,
       						String principalIdentifier)
    									throws EimException;
    /**
     * Answers for one principal and one access type, where getAdminAccessUsers lists every
     * principal holding a type.
     */
    public boolean queryAdminUserAccess(int principalType,
          					   			String principalIdentifier,
          					   			int accessType)
    									throws EimException;
    public boolean queryRegistryUserAccess(int principalType,
          					   			String principalIdentifier,
          					   			String registryName)
    									throws EimException;
    public void addAdminAccessUser(int principalType,
    								String principalIdentifier,
    								int accessType)
    									throws EimException;
    public void addRegistryAccessUser(int principalType,
    								String principalIdentifier,
    								String registryName)
    									throws EimException;

    public void deleteAdminAccessUser(int principalType,
       								String principalIdentifier,
       								int accessType)
    									throws EimException;
    public void deleteRegistryAccessUser(int principalType,
       								String principalIdentifier,
       								String registryName)
    									throws EimException;

}
