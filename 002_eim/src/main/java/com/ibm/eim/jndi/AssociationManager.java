/*
 * Serves the association queries and updates for EIDs, registries, registry users and policies.
 * Each entry point first turns the caller's int type code into an AssociationType flag set, and an
 * invalid code throws there before the directory is touched. It then calls inherited lookup and
 * update helpers according to the flags that are set, and merges their results into one HashSet. A
 * new AssociationType is built on every call, because its flags are only ever switched on.
 */
package com.ibm.eim.jndi;

import com.ibm.eim.Association;
import com.ibm.eim.EimException;
import com.ibm.eim.Registry;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class AssociationManager extends AssociationUtils
{
    protected static String copyright()
    {
       return " Licensed Materials - Property of Example Company, 5722SS1 (C) COPYRIGHT 2003, 2006 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Company."; 
    }

    /**
     * Each constructor hands its argument to the superclass, so the manager shares the caller's
     * domain and operation name.
     */
    AssociationManager(DomainJNDI domain, String curApi) {
        super(domain, curApi);
    }
    
    AssociationManager(DomainJNDI x) {
        super(x);
    }

    AssociationManager(EidJNDI x) {
        super(x);
    }
    
    AssociationManager(ApiManager x) {
        super(x);
    }
    
    AssociationManager(RegistryJNDI x) {
        super(x);
    }

    AssociationManager(RegistryUserJNDI x) {
        super(x);
    }

    AssociationManager(PolicyFilterJNDI x) {
        super(x);
    }
    
    // For Eid.
    Set getEidAssociations(int associationType, EidJNDI eid) throws EimException {     
        // setForEid accepts only the all, target, source, source-and-target and admin codes.
        AssociationType assocType = new AssociationType();
        assocType.setForEid(associationType, this);
        return getForEid(assocType, eid, null, null);
    }

    // For Registry
    Set getRegistryAssociations(int associationType, String registryName, String registryUserName)
        throws EimException
    {        
        
        AssociationType assocType = new AssociationType();
        // set() accepts the widest range of codes, including the policy types.
        assocType.set(associationType, this);
        
        // A null registry name asks for the given type across every registry; any user name is
        // then ignored.
        if (registryName == null)
        {
            return getForAll(assocType);
        }
        
        // The registry is resolved by name first; a user name only narrows the search within that
        // registry.
        RegistryJNDI registry = getRegistryByName(registryName);
        
        if (registryUserName == null) 
        {
            return getForRegistry(assocType, registry);
        }
        else 
        {
            return getForUser(assocType, registry, registryUserName);
        }
    }

    //For RegistryUser
    Set getPoliciesForUser(int associationType, RegistryUserJNDI reguser)
        throws EimException
    {        

        AssociationType assocType = new AssociationType();
        // For policy queries, every accepted code except the default domain policy sets only
        // targetMappings.
        assocType.setForPolicies(associationType, this);

        return getTgtForUser(assocType, reguser);
    }

    private Set getForAll(AssociationType assocType) 
        throws EimException
    {
        RegistryManager mgr = new RegistryManager(this);
        Set registrySet;
        // Certificate filter policies only concern X.509 registries
        if (assocType.m_assocType == Association.EIM_CERT_FILTER_POLICY)
        {
            // Certificate filter policies are looked up only in X.509 registries. All other types
            // scan the full registry list.
            registrySet = mgr.getRegistries(null, Registry.EIM_REGTYPE_X509, Registry.EIM_ALL_REGISTRIES);
        }
        else 
        {
            registrySet = mgr.getRegistries();
        }
        
        Iterator i = registrySet.iterator();
        // Results from each registry are merged into one set, so equal associations found through
        // more than one registry appear once.
        HashSet assocSet = new HashSet();
        while (i.hasNext()) {
            RegistryJNDI registry = (RegistryJNDI)i.next();
            assocSet.addAll(getForRegistry(assocType, registry));
        }
        return assocSet;
    }

    private Set getForRegistry(AssociationType assocType, RegistryJNDI registry) 
        throws EimException
    {
        // The registry's UUID serves as the source key for its default registry policy
        // associations.
        String registryUUID = registry.getUuid();
        HashSet returnSet = new HashSet();
        if (assocType.isTargetMappings()) returnSet.addAll(findAllTargetMappings(assocType, registry, null));
        // Default registry policy associations
        if (assocType.isDefaultRegAssoc()) 
        {
            // The directory result does not carry the source registry, so it is attached to each
            // association before addAll. Doing it afterwards would change hash codes that
            // returnSet already holds.
            Set assocSet = getTargetAssoc(null, Association.EIM_DEFAULT_REG_POLICY, registryUUID);
            Iterator iter = assocSet.iterator();
            
            while (iter.hasNext()) 
            {
                AssociationJNDI assoc = (AssociationJNDI)iter.next();
                assoc.setSourceRegistry(registry);
            }
            
            returnSet.addAll(assocSet);
        }
        
        // Certificate associations need both an X.509 registry and the certAssoc flag, which only
        // set() switches on, for the all, all-policy and cert-filter codes.
        if (registry.isX509Reg() && assocType.isCertAssoc()) returnSet.addAll(findAllCertAssocForSourceReg(registry));
        if (assocType.isIdentifierMappings()) 
        {
            returnSet.addAll(findAllIdenAssoc(assocType, registry, null));
        }
        // Default domain policy associations use the domain's single default policy UUID as their
        // source, narrowed to this registry.
        if (assocType.isDefaultDomainPolicy()) returnSet.addAll(getTargetAssoc(registry, Association.EIM_DEFAULT_DOMAIN_POLICY, getDefaultPolicyUuid()));
        return returnSet;
    }

    private Set getForUser(AssociationType assocType, RegistryJNDI registry, String registryUserName) 
        throws EimException
    {
        // The registry normalizes the user name first, so it is compared in the same form as the
        // stored uids.
        String normalizedName = registry.normalize(registryUserName);

        Set returnSet = new HashSet();

        // Reads the flags directly rather than through their getters; defaultRegAssoc and
        // certAssoc are never consulted on this per-user path.
        if (assocType.identifierMappings)
        {
            returnSet.addAll(findAllIdenAssoc(assocType, registry, normalizedName));
        }

        if (assocType.targetMappings)
        {
            returnSet.addAll(findAllTargetMappings(assocType, registry, normalizedName));
        }
        
        if (assocType.isDefaultDomainPolicy()) returnSet.addAll(getTargetAssoc(registry, normalizedName, Association.EIM_DEFAULT_DOMAIN_POLICY, getDefaultPolicyUuid()));

        return returnSet;
    }
    
    void addEidAssociation(EidJNDI eid, RegistryJNDI registry, int associationType, String uid) 
        throws EimException
    {
        // The uid is checked under the current operation name before it is normalized.
        StringUtil.checkParm(getCurrentAPI(), "uid", uid);

        AssociationType assocType = new AssociationType();
        // setForEidAdd rejects EIM_ALL_ASSOC, so an add must name a specific type;
        // source-and-target sets both the source and the target flags, so both additions run.
        assocType.setForEidAdd(associationType, this);
        
        String nUid = registry.normalize(uid);

        if (assocType.adminIdenAssoc) addAdminAssoc(eid, registry, nUid);
        
        if (assocType.sourceIdenAssoc) addSourceAssoc(eid, registry, nUid);

        // Target identifier associations are keyed by the EID's UUID, not by the EID object.
        if (assocType.targetIdenAssoc) addTargetAssociation(eid.getUuid(), registry, nUid);
    }

    void removeEidAssociation(EidJNDI eid, RegistryJNDI registry, int associationType, String uid) 
        throws EimException
    {
        AssociationType assocType = new AssociationType();
        // Removal uses setForEid, which accepts EIM_ALL_ASSOC, so a single call can remove admin,
        // source and target associations together.
        assocType.setForEid(associationType, this);
        
        String nUid = registry.normalize(uid);

        if (assocType.adminIdenAssoc) removeAdminAssoc(eid, registry, nUid);
        
        if (assocType.sourceIdenAssoc) removeSourceAssoc(eid, registry, nUid);

        if (assocType.targetIdenAssoc) removeTargetAssociation(eid.getUuid(), registry, nUid);
    }

    void addCertificateFilterPolicyAssociation(String sourceRegistryName, String filterValue, String targetRegistryName, String targetRegistryUserName) 
        throws EimException
    {

        StringUtil.checkParm(getCurrentAPI(), "sourceRegistryName", sourceRegistryName);
        StringUtil.checkParm(getCurrentAPI(), "filterValue", filterValue);
        StringUtil.checkParm(getCurrentAPI(), "targetRegistryName", targetRegistryName);
        StringUtil.checkParm(getCurrentAPI(), "targetRegistryUserName", targetRegistryUserName);
        
        // The source key is the UUID of the policy filter identified by source registry name and
        // filter value; the target user name is passed on without normalize.
        addTargetAssociation(getPolicyFilterUuid(sourceRegistryName, filterValue), getRegistryByName(targetRegistryName), targetRegistryUserName);
    }

    void removeCertificateFilterPolicyAssociation(String sourceRegistryName, String filterValue, String targetRegistryName, String targetRegistryUserName) 
        throws EimException
    {
        
        StringUtil.checkParm(getCurrentAPI(), "sourceRegistryName", sourceRegistryName);
        StringUtil.checkParm(getCurrentAPI(), "filterValue", filterValue);
        StringUtil.checkParm(getCurrentAPI(), "targetRegistryName", targetRegistryName);
        StringUtil.checkParm(getCurrentAPI(), "targetRegistryUserName", targetRegistryUserName);
        
        removeTargetAssociation(getPolicyFilterUuid(sourceRegistryName, filterValue), getRegistryByName(targetRegistryName), targetRegistryUserName);
    }

    void addDefaultRegistryPolicyAssociation(String sourceRegistry, String targetRegistryName, String targetRegistryUserName) 
        throws EimException
    {
        StringUtil.checkParm(getCurrentAPI(), "sourceRegistry", sourceRegistry);
        StringUtil.checkParm(getCurrentAPI(), "targetRegistry", targetRegistryName);
        StringUtil.checkParm(getCurrentAPI(), "targetRegistryUserName", targetRegistryUserName);
        
        // For a default registry policy, the source key is the source registry's UUID, looked up
        // by name.
        addTargetAssociation(getRegistryUuid(sourceRegistry), getRegistryByName(targetRegistryName), targetRegistryUserName);
    }

    void removeDefaultRegistryPolicyAssociation(String sourceRegistry, String targetRegistryName, String targetRegistryUserName) 
        throws EimException
    {
        StringUtil.checkParm(getCurrentAPI(), "sourceRegistry", sourceRegistry);
        StringUtil.checkParm(getCurrentAPI(), "targetRegistry", targetRegistryName);
        StringUtil.checkParm(getCurrentAPI(), "targetRegistryUserName", targetRegistryUserName);
        
        removeTargetAssociation(getRegistryUuid(sourceRegistry), getRegistryByName(targetRegistryName), targetRegistryUserName);
    }

    void addDefaultDomainPolicyAssociation(String targetRegistryName, String targetRegistryUserName) 
        throws EimException
    {
        StringUtil.checkParm(getCurrentAPI(), "targetRegistry", targetRegistryName);
        StringUtil.checkParm(getCurrentAPI(), "targetRegistryUserName", targetRegistryUserName);

        // The default domain policy has no source registry; its fixed default policy UUID is the
        // source key.
        addTargetAssociation(getDefaultPolicyUuid(), getRegistryByName(targetRegistryName), targetRegistryUserName);
    }

    void removeDefaultDomainPolicyAssociation(String targetRegistryName, String targetRegistryUserName) 
        throws EimException
    {
        StringUtil.checkParm(getCurrentAPI(), "targetRegistry", targetRegistryName);
        StringUtil.checkParm(getCurrentAPI(), "targetRegistryUserName", targetRegistryUserName);
        removeTargetAssociation(getDefaultPolicyUuid(), getRegistryByName(targetRegistryName), targetRegistryUserName);
    }
}
