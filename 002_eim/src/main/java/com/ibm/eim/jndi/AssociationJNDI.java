/*
 * Holds one mapping found in the directory: its type, the registry user it points at, and an
 * optional EID, source registry and policy filter. The registry name and uid are read through the
 * registry user each time and are not stored. Lookup code builds each instance with a constructor
 * and fills the optional parts with the package-private setters. Instances are collected in hash
 * sets, so equals and hashCode decide which results merge as duplicates.
 */
package com.ibm.eim.jndi;

import com.ibm.eim.Association;
import com.ibm.eim.Eid;
import com.ibm.eim.PolicyFilter;
import com.ibm.eim.Registry;
import com.ibm.eim.RegistryUser;

import java.util.Objects;

public class AssociationJNDI implements Association 
{
    protected static String copyright()
    {
       return " Licensed Materials - Property of Example Company, 5722SS1 (C) COPYRIGHT 2003, 2006 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Company."; 
    }
    
    /**
     * Starts at -1, but both constructors overwrite it with the caller's type code.
     */
    private int _assocType = -1;
    private Eid _eid = null;
    private RegistryUserJNDI _regUser = null;
    private Registry _sourceReg = null;
    private PolicyFilter _policyFilter = null;

    /**
     * Chains to the two-argument constructor, so the EID is the only extra field set here.
     */
    public AssociationJNDI(int assocType, RegistryUserJNDI regUser, Eid eid)
    {
        this(assocType, regUser);
        _eid = eid;
    }

    public AssociationJNDI(int assocType, RegistryUserJNDI regUser) 
    {
        _assocType = assocType;
        _regUser = regUser;
    }

    /**
     * Changes hashCode, because the source registry name is part of the hash text; set it before
     * adding the object to a hash set.
     */
    void setSourceRegistry(Registry sourceReg)
    {
        _sourceReg = sourceReg;
    }
    
    void setPolicyFilter(PolicyFilter filter)
    {
        _policyFilter = filter;
    }
    
    void setEid(Eid eid)
    {
        _eid = eid;
    }

    public boolean equals(Object o)
    {
        if (o == this) return true;
        if( o == null || !(o instanceof AssociationJNDI) ) 
            return false;

        // Equal associations hash alike; the type, registry name, uid, EID and source registry
        // name are compared too, since different ones can join to the same text or hash alike.
        AssociationJNDI a = (AssociationJNDI)o;
        // The policy filter is not compared directly. It still takes part through hashCode, so two
        // associations that differ only in filter are unequal unless their hashes happen to
        // collide.
        return hashCode() == a.hashCode() && getAssociationType() == a.getAssociationType()
            && getRegistryName().equals(a.getRegistryName()) && getUid().equals(a.getUid())
            && Objects.equals(getEid(), a.getEid())
            && Objects.equals(getSourceRegistryName(), a.getSourceRegistryName());
    }

    public String getRegistryName() 
    {
        return _regUser.getRegistry().getName();
    }

    public int getAssociationType() 
    {
        return _assocType;
    }

    public String getUid() 
    {
        return _regUser.getTargetUserName();
    }

    public int hashCode() 
    {
        // For example, type 1, registry "R" and uid "u" give "1Ru"; an EID's hash digits and then
        // the source registry name are appended when present, and the final value is that string's
        // hashCode.
        String hashString = "" + getAssociationType() + getRegistryName() + getUid();
        if (getEid() != null)
            hashString = hashString + getEid().hashCode();
        if (getSourceRegistryName() != null)
            hashString = hashString + getSourceRegistryName();
        if (getPolicyFilter() != null)
            hashString = hashString + getPolicyFilter().hashCode();
        
        return hashString.hashCode();

    }

    public Eid getEid() 
    {
         return _eid;
    }

    public Registry getRegistry() 
    {
        return _regUser.getRegistry();
    }

    public RegistryUser getRegistryUser() 
    {
        return _regUser;
    }

    public Registry getSourceRegistry() 
    {
        return _sourceReg;
    }

    public PolicyFilter getPolicyFilter() 
    {
        return _policyFilter;
    }

    /**
     * Returns null when no source registry is set, so hashCode then leaves out that part.
     */
    public String getSourceRegistryName() 
    {
        if (_sourceReg == null)
            return null;
        else
            return _sourceReg.getName();
    }
}
