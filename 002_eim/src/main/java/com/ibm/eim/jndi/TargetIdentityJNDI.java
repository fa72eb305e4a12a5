package com.ibm.eim.jndi;

import com.ibm.eim.TargetIdentity;

/**
 * The JNDI TargetIdentity object.
 */
public class TargetIdentityJNDI extends RegistryUserJNDI implements TargetIdentity {

    /** copyright statement */
    public static final String COPYRIGHT = " Licensed Materials - Property of Example Vendor, 5722SS1 (C) COPYRIGHT 2003, 2006 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.";

    /**
     * Starts at 1 until setAssociationType changes it.
     */
    private int _assocType = 1;

    private String _srcGroup = null;

    private String _tgtGroup = null;

    private String _currentAPI = null;

    /**
     * Construct a TargetIdentityJNDI. This should only be called from within the EIM package.
     * 
     * @param targetUserName
     *            The relative distinguished name for this registry user.
     * @param parentRegistry
     *            The parent registry object.
     */
    TargetIdentityJNDI(String targetUserName, RegistryJNDI parentRegistry) {
        super(targetUserName, parentRegistry);
    } // end of constructor

    /**
     * Construct a TargetIdentityJNDI. This should only be called from within the EIM package.
     * 
     * @param targetUserName
     *            The relative distinguished name for this registry user.
     * @param cn
     *            The CN for this registry user.
     * @param parentRegistry
     *            The parent registry object.
     */
    TargetIdentityJNDI(String targetUserName, String cn, RegistryJNDI parentRegistry) {
        super(targetUserName, cn, parentRegistry);
    } // end of constructor

    /**
     * Compares this TargetIdentity to another.
     * 
     * @param o
     *            the object to compare with
     * @return a boolean indicating if this TargetIdentity is the same as given TargetIdentity
     */
    public boolean equals(Object o) {
        // Two objects are equal when the target user name, registry name, association type and
        // both group registry names match; cn plays no part. The user and registry names of the
        // argument must not be null.
        if (o == this) {
            return true;
        }
        if (o == null || !(o instanceof TargetIdentityJNDI)) {
            return false;
        }
        // only compare these
        if (!((TargetIdentityJNDI) o).getTargetUserName().equals(getTargetUserName()))
            return false;
        if (!((TargetIdentityJNDI) o).getRegistryName().equals(getRegistryName()))
            return false;
        if (((TargetIdentityJNDI) o).getAssociationType() != getAssociationType())
            return false;
        // group registry names are null when the association did not come from a group
        String otherSrcGroup = ((TargetIdentityJNDI) o).getSourceGroupRegistryName();
        // Group names may be null, so they are compared in a null-safe way; two nulls count as
        // equal.
        if (otherSrcGroup == null ? getSourceGroupRegistryName() != null : !otherSrcGroup.equals(getSourceGroupRegistryName()))
            return false;
        String otherTgtGroup = ((TargetIdentityJNDI) o).getTargetGroupRegistryName();
        if (otherTgtGroup == null ? getTargetGroupRegistryName() != null : !otherTgtGroup.equals(getTargetGroupRegistryName()))
            return false;

        return true;
    }

    /**
     * Generate a hash code for this TargetIdentity.
     * 
     * @return A hash code for this TargetIdentity
     */
    public int hashCode() {
        // Built from the same five fields as equals, so equal objects hash alike. StringBuffer
        // appends a null group name as "null", which stays consistent with equals. Example: user
        // "u", registry "r", type 1 and no groups hash the string "ur1nullnull".
        return new StringBuffer().append(getTargetUserName()).append(getRegistryName()).append(
            getAssociationType()).append(getSourceGroupRegistryName()).append(getTargetGroupRegistryName()).toString().hashCode();
    }

    /**
     * Retrieves the type of association held by this TargetIdentity.
     * 
     * @return The association type.
     */
    public int getAssociationType() {
        return _assocType;
    }

    /**
     * Sets the type of association held by this TargetIdentity.
     * 
     * @param assocType
     *            The type of the association
     */
    void setAssociationType(int assocType) {
        // The setters are package-private, so only classes in com.ibm.eim.jndi can call them. Each
        // setter changes the results of equals and hashCode, so use them before the object goes
        // into a hash-based set.
        _assocType = assocType;
    }

    /**
     * Returns the names of a source GroupRegistry object, or null if the association did not come from a Group
     * object.
     * 
     * @return The source GroupRegistry name.
     */
    public String getSourceGroupRegistryName() {
        return _srcGroup;
    }

    /**
     * Sets the names of a source GroupRegistry object.
     */
    void setSourceGroupRegistryName(String srcGroup) {
        _srcGroup = srcGroup;
    }

    /**
     * Returns the name of the TargetUser's associated target GroupRegistry object.
     * 
     * @return The target GroupRegistry name.
     */
    public String getTargetGroupRegistryName() {
        return _tgtGroup;
    }

    /**
     * Sets the name of the TargetUser's associated target GroupRegistry object.
     */
    void setTargetGroupRegistryName(String tgtGroup) {
        _tgtGroup = tgtGroup;
    }
}
