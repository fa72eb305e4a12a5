/*
 * Declares one EIM identifier: its description, aliases, additional information strings, and
 * associations to registry users, plus lookup of target users in a named registry. getName is the
 * only member declared without EimException.
 */
package com.ibm.eim;

import java.util.Set;

public interface Eid {

    public static final String COPYRIGHT =
        Copyright.notice;

    public String getDescription()
        throws EimException;
    public void setDescription( String description )
        throws EimException;
    public String getName();
    public String getUuid()
        throws EimException;
    public Set getAliases()
        throws EimException;
    public void addAlias( String alias )
        throws EimException;
    public void removeAlias( String alias )
        throws EimException;
    public void delete()
        throws EimException;
    public Set getAdditionalInfo()
        throws EimException;
    public void addAdditionalInfo( String additionalInfo )
        throws EimException;
    public void removeAdditionalInfo( String additionalInfo )
        throws EimException;
    public Set getAssociations( int type )
        throws EimException;
    /**
     * removeAssociation takes the same three values, so a caller must keep the type, registry name
     * and user used here to undo the link.
     */
    public void addAssociation( int type, String registryName, String registryUser )
        throws EimException;
    public void removeAssociation( int type, String registryName, String registryUser )
        throws EimException;
    public Set findTarget( String targetRegistryName)
        throws EimException;
    /**
     * The two-argument form narrows the search with additional information.
     */
    public Set findTarget( String targetRegistryName, String additionalInfo)
        throws EimException;
}
