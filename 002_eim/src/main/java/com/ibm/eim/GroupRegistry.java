package com.ibm.eim;

import java.util.Set;

public interface GroupRegistry extends Registry {
    public static final String COPYRIGHT =
        Copyright.notice;

    public Set getMemberNames()
        throws EimException;
    
    /**
     * Returns a Set containing all Member GroupRegistries
     * @return Set
     * @throws EimException
     */
    public Set getMembers()
        throws EimException;
    /**
     * Members are added and removed by registry name; getMembers returns the registry objects.
     */
    public void addMember( String registry )
        throws EimException;
    public void removeMember( String registry )
        throws EimException;
}
