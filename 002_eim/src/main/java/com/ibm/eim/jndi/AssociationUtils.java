package com.ibm.eim.jndi;

import com.ibm.eim.Association;
import com.ibm.eim.EimException;
import com.ibm.eim.PolicyFilter;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Utility methods for looking up and maintaining associations.
 */
public class AssociationUtils extends ApiManager {
  protected static String
      copyright() {
    return " Licensed Materials - Property of Example Vendor, 5722SS1 (C) COPYRIGHT 2003, 2006 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Vendor."; //$NON-NLS-1$
  }
  
  AssociationUtils(DomainJNDI domain, String curApi) {
    super(domain, curApi);
  }
  
  AssociationUtils(DomainJNDI x) {
    super(x);
  }
  
  AssociationUtils(EidJNDI x) {
    super(x);
  }
  
  AssociationUtils(ApiManager x) {
    super(x);
  }
  
  AssociationUtils(RegistryJNDI x) {
    super(x);
  }
  
  AssociationUtils(RegistryUserJNDI x) {
    super(x);
  }
  
  AssociationUtils(PolicyFilterJNDI x) {
    super(x);
  }
  
  // note this method returns a new set, so changes (removes) on the set
  // do not influence LDAP.
  Set /* <Association> */findAllIdenAssoc(AssociationType assocType,
      RegistryJNDI registry, String registryUserName) throws EimException {
    // Makes one directory read per EID in the domain, so cost grows with the number of
    // identifiers; the result is the union of every EID's matches.
    EidManager mgr = new EidManager(this);
    Set /* <Eid> */eidSet = mgr.getEids();
    Set /* <Association> */returnSet = new HashSet /* <Association> */();
    Iterator /* <Eid> */iter = eidSet.iterator();
    while (iter.hasNext()) {
      EidJNDI eid = (EidJNDI) iter.next();
      returnSet.addAll(getForEid(assocType, eid, registry, registryUserName));
    }
    return returnSet;
  }
  
  // note this method returns a new set, so changes (removes) on the set
  // do not influence LDAPs.
  Set /* <Association> */findAllTargetMappings(AssociationType assocType,
      RegistryJNDI registry, String registryUserName) throws EimException {
    // Passes null as the association uuid, unlike getTargetAssoc, which returns an empty set for a
    // null uuid without querying.
    Set /* <RegistryUser> */regUserSet = getTargetUsers(registry, registryUserName, null);
    Iterator /* <RegistryUser> */iter = regUserSet.iterator();
    Set /* <Association> */returnSet = new HashSet /* <Association> */();
    while (iter.hasNext()) {
      RegistryUserJNDI regUser = (RegistryUserJNDI) iter.next();
      returnSet.addAll(getTgtForUser(assocType, regUser));
    }
    return returnSet;
  }
  
  /**
   * Returns the target association uuids stored on the registry user entry.
   */
  Set /* <String> */getAssocTargetUuids(RegistryUserJNDI user) throws EimException {
    return JNDIUtil.getAttributeSet(getCurrentAPI(), getDomain().getDirCtx(), user.getRDn(), "ibm-eimTargetIdAssoc"); //$NON-NLS-1$
  }
  
  AssociationJNDI getAssociation(String objectUUID, RegistryUserJNDI user) throws EimException {
    String[] attrs = { "objectclass" }; //$NON-NLS-1$
    // Matches on the entry uuid across the whole subtree below the domain context.
    String searchFilter = "(ibm-entryuuid=" + objectUUID + ")"; //$NON-NLS-1$ //$NON-NLS-2$
    try {
      // this should only find one result; the enumeration is closed once it is read
      NamingEnumeration results = JNDIUtil.searchLDAP(SearchControls.SUBTREE_SCOPE, attrs,
          searchFilter, "", getDomain().getDirCtx()); //$NON-NLS-1$
      // No matching entry gives null; getTgtForUser drops nulls.
      if (!results.hasMore())
        return null;
      SearchResult entry = (SearchResult) results.next();
      results.close();
      Set /* <String> */objectclassVals = JNDIUtil.getAttributeSet(entry, "objectclass"); //$NON-NLS-1$
      String objectDN = entry.getName();
      // figure out what we found
      Iterator classIter = objectclassVals.iterator();
      boolean foundObject = false;
      // The first objectclass that maps to a handled type decides the result. A type 6 entry with
      // no filter uuid falls through to the next objectclass, and if nothing matches the method
      // returns null.
      while (classIter.hasNext() && !foundObject) {
        String objectclass = (String) classIter.next();
        int associationType = AssociationType.getAssocType(objectclass);
        switch (associationType) {
          // The EID is rebuilt from the first RDN of the found entry's DN.
          case Association.EIM_TARGET:
            EidJNDI eid = getEidFromDN(objectDN);
            AssociationJNDI assoc = new AssociationJNDI(associationType, user);
            assoc.setEid(eid);
            return assoc;
          case Association.EIM_CERT_FILTER_POLICY:
            PolicyFilterJNDI filter = getCertPolicyFilterFromDN(objectDN);
            if (filter != null) { // has to be a filter if it's a cert policy association type.
              assoc = new AssociationJNDI(associationType, user);
              assoc.setPolicyFilter(filter);
              assoc.setSourceRegistry(filter.getSourceRegistry());
              return assoc;
            }
            break;
          case Association.EIM_DEFAULT_REG_POLICY:
            RegistryJNDI sourceRegistry = getRegistryFromDN(objectDN);
            assoc = new AssociationJNDI(associationType, user);
            assoc.setSourceRegistry(sourceRegistry);
            return assoc;
          // Type 8 carries no EID, filter or source registry, only the user.
          case Association.EIM_DEFAULT_DOMAIN_POLICY:
            assoc = new AssociationJNDI(associationType, user);
            return assoc;
          default:
        }
      }
    }
    catch (NamingException ne) {
      throw new EimException(ne);
    }
    return null;
  }

  // note this method returns a new set, so changes (removes) on the set
  // do not influence LDAPs.
  Set /* <Association> */getForEid(AssociationType assocType, EidJNDI eid,
      RegistryJNDI registry, String registryUserName) throws EimException {
    HashSet /* <Assocation> */rval = new HashSet /* <Association> */();
    // Each enabled flag adds its own kind: 4 reads the admin attribute, 2 reads the source
    // attribute, 1 looks up target users by the EID uuid.
    if (assocType.adminIdenAssoc)
      rval.addAll(getSrcAdminAssoc(Association.EIM_ADMIN, eid, registry,
          registryUserName));
    if (assocType.sourceIdenAssoc)
      rval.addAll(getSrcAdminAssoc(Association.EIM_SOURCE, eid, registry,
          registryUserName));
    if (assocType.targetIdenAssoc)
      rval.addAll(getTargetAssoc(registry, registryUserName, Association.EIM_TARGET,
          eid.getUuid()));
    // Target associations come back without an EID, so every element gets this EID after
    // collection; the EID is part of hashCode, so the elements go into a new set afterwards.
    Iterator /* <Association> */iter = rval.iterator();
    while (iter.hasNext()) {
      AssociationJNDI assoc = (AssociationJNDI) iter.next();
      assoc.setEid(eid);
    }
    return new HashSet /* <Association> */(rval);
  }
  
  Set /* <Association> */findAllCertAssocForSourceReg(RegistryJNDI sourceRegistry)
      throws EimException {
    Set /* <PolicyFilter> */filterSet = sourceRegistry
        .getPolicyFilters(PolicyFilter.EIM_CERTIFICATE_FILTER);
    Set /* <Association> */returnSet = new HashSet /* <Association> */();
    Iterator /* <PolicyFilter> */iter = filterSet.iterator();
    while (iter.hasNext()) {
      PolicyFilterJNDI filter = (PolicyFilterJNDI) iter.next();
      String filterUUID = filter.getUuid();
      // Passes null as the target registry; each association then gets this filter and its source
      // registry.
      Set /* <Association> */assocSet = getTargetAssoc(null, 
          Association.EIM_CERT_FILTER_POLICY, filterUUID);
      Iterator /* <Association> */iter2 = assocSet.iterator();
      while (iter2.hasNext()) {
        AssociationJNDI assoc = (AssociationJNDI) iter2.next();
        assoc.setPolicyFilter(filter);
        assoc.setSourceRegistry(filter.getSourceRegistry());
      }
      returnSet.addAll(assocSet);
    }
    return returnSet;
  }
  
  Set /* <Association> */getTargetAssoc(RegistryJNDI targetRegistry, int associationType,
      String associationUUID) throws EimException {
    return getTargetAssoc(targetRegistry, null, associationType, associationUUID);
  }
  
  Set /* <Association> */getTgtForUser(AssociationType assocType, RegistryUserJNDI user)
      throws EimException {
    // Makes one subtree search per uuid stored on the user.
    Set /* <String> */uuidSet = getAssocTargetUuids(user);
    Set /* <Assoication> */returnSet = new HashSet /* <Assoication> */();
    Iterator /* <String> */iter = uuidSet.iterator();
    while (iter.hasNext()) {
      String uuid = (String) iter.next();
      Association assoc = getAssociation(uuid, user);
      // Drops uuids with no entry or no recognised objectclass, and types that assocType does not
      // select.
      if (assoc != null && assocType.matchesType(assoc.getAssociationType()))
        returnSet.add(assoc);
    }
    return returnSet;
  }
  
  Set /* <Association> */getTargetAssoc(RegistryJNDI registry, String registryUserName,
      int assocType, String uuid) throws EimException {
    // A null uuid returns an empty set and skips the directory search.
    if (uuid == null)
      return new HashSet /* <Association> */();
    Set /* <RegistryUser> */regUserSet = getTargetUsers(registry, registryUserName, uuid);
    Set /* <Association> */returnSet = new HashSet /* <Association> */();
    Iterator /* <RegistryUser> */iter = regUserSet.iterator();
    while (iter.hasNext()) {
      RegistryUserJNDI regUser = (RegistryUserJNDI) iter.next();
      returnSet.add(new AssociationJNDI(assocType, regUser));
    }
    return returnSet;
  }
  
  // note this method returns a new set, so changes to the set
  // do not influence LDAP attributes
  Set /* <Association> */getSrcAdminAssoc(int assocType, EidJNDI eid,
      RegistryJNDI registry, String registryUserName) throws EimException {
    HashSet /* <Association> */rval = new HashSet /* <Association> */();
    String attName = null;
    // Only types 2 and 4 choose an attribute; any other type leaves attName null.
    switch (assocType) {
      case Association.EIM_SOURCE:
        attName = "ibm-eimSourceUserAssoc"; //$NON-NLS-1$
        break;
      case Association.EIM_ADMIN:
        attName = "ibm-eimAdminUserAssoc"; //$NON-NLS-1$
        break;
    }
    Set /* <String> */usrAssoc = JNDIUtil.getAttributeSet(getCurrentAPI(), getDomain()
        .getDirCtx(), eid.getRDn(), attName);
    Iterator /* <String> */i = usrAssoc.iterator();
    while (i.hasNext()) {
      String usrAssocValue = (String) i.next();
      // the value is the 36 character registry uuid followed by the user name
      String regUUID = usrAssocValue.substring(0, 36);
      String name = usrAssocValue.substring(36);
      RegistryJNDI reg = null;
      // With no registry given, each value's registry is looked up by uuid, one lookup per value.
      // With a registry given, only values carrying its uuid are kept.
      if (registry == null) {
        RegistryManager mgr = new RegistryManager(this);
        reg = mgr.getRegistryByUUID(regUUID);
      }
      else if (registry.getUuid().equals(regUUID)) {
        reg = registry;
      }
      boolean okayToAdd = false;
      // Values whose registry is not found are dropped. The user name filter is an exact,
      // case-sensitive match on the stored text.
      if (reg != null) {
        if (registryUserName == null)
          okayToAdd = true;
        else if (registryUserName.equals(name))
          okayToAdd = true;
      }
      
      if (okayToAdd) {
        RegistryUserJNDI regUser = new RegistryUserJNDI(name, reg);
        rval.add(new AssociationJNDI(assocType, regUser));
      }
    }
    return rval;
  }
  
  String getRegistryUuid(String regName) throws EimException {
    return getRegistryByName(regName).getUuid();
  }
  
  String getPolicyFilterUuid(String sourceRegistryName, String filterValue) throws EimException {
    PolicyFilterManager mgr = new PolicyFilterManager(this);
    return mgr.getPolicyFilterUuid(sourceRegistryName, filterValue);
  }
  
  Set /* <RegistryUser> */getTargetUsers(RegistryJNDI reg, String uid, String targetIdAssoc)
      throws EimException {
    RegistryUserManager mgr = new RegistryUserManager(this);
    return mgr.getUsers(reg, uid, targetIdAssoc, null);
  }
  
  RegistryJNDI getRegistryByName(String regName) throws EimException {
    RegistryManager mgr = new RegistryManager(this);
    return mgr.getRegistryByName(regName);
  }
  
  private RegistryJNDI getRegistryFromDN(String objectDN) throws EimException {
    return getRegistryByName(getObjectName(objectDN));
  }
  
  private EidJNDI getEidFromDN(String objectDN) {
    return new EidJNDI(getObjectName(objectDN), getDomain());
  }
  
  private PolicyFilterJNDI getCertPolicyFilterFromDN(String objectDN) throws EimException {
    PolicyFilterJNDI filter = new PolicyFilterJNDI(objectDN,
        PolicyFilter.EIM_CERTIFICATE_FILTER, null, null, getDomain());
    String uuid = filter.getUuid();
    // A missing or empty uuid means no filter entry exists for this DN; returning null lets
    // getAssociation try the next objectclass.
    if (uuid == null || uuid.length() == 0)
      return null;
    return filter;
  }
  
  private String getObjectName(String objectDN) {
    LdapDnTokenizer dnTokenizer = new LdapDnTokenizer(objectDN, false);
    String rdn = dnTokenizer.nextToken();
    LdapRdnTokenizer rdnTokenizer = new LdapRdnTokenizer(rdn, false);
    return rdnTokenizer.nextToken(false);
  }
  
  void addSourceAssoc(EidJNDI eid, RegistryJNDI registry, String uid) throws EimException {
    // Registry uuid and user id are joined with no separator. getSrcAdminAssoc relies on the uuid
    // being exactly 36 characters to split them again.
    String sourceUserAssocValue = registry.getUuid() + uid;
    // The EID attribute is written first; if that throws, no relationship entry is created.
    JNDIUtil.modifyAttribute(getCurrentAPI(), getDomain().getDirCtx(), eid.getRDn(),
        DirContext.ADD_ATTRIBUTE, "ibm-eimSourceUserAssoc", sourceUserAssocValue); //$NON-NLS-1$
    // add entry under the container cn=Source Mappings,cn=Identifiers
    BasicAttributes attrs = new BasicAttributes();
    // The entry name is the MD5 hash of registry uuid plus uid, so the same registry user always
    // maps to the same entry, shared by every EID mapped to it. removeSourceAssoc recomputes the
    // same name.
    String cn = StringUtil.hash(sourceUserAssocValue, "MD5"); //$NON-NLS-1$
    attrs.put("cn", cn); //$NON-NLS-1$
    // Each value in the shared entry is the EID uuid followed by the registry uuid and uid.
    String userAssocValue = eid.getUuid() + sourceUserAssocValue;
    attrs.put("ibm-eimUserAssoc", userAssocValue); //$NON-NLS-1$
    BasicAttribute objectClass = new BasicAttribute("objectclass"); //$NON-NLS-1$
    objectClass.add("top"); //$NON-NLS-1$
    objectClass.add("ibm-eimSourceRelationship"); //$NON-NLS-1$
    attrs.put(objectClass);
    String dn = "cn=" + cn + "," + "cn=Source Mappings,cn=Identifiers"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    try {
      getDomain().getDirCtx().createSubcontext(dn, attrs);
    }
    catch (NameAlreadyBoundException na) {
      // The entry already exists for another EID, so this EID's value is appended to it.
      JNDIUtil.modifyAttribute(getCurrentAPI(), getDomain().getDirCtx(), dn, 
          DirContext.ADD_ATTRIBUTE, "ibm-eimUserAssoc", userAssocValue); //$NON-NLS-1$
    }
    catch (NamingException ne) {
      throw new EimException(ne);
    }
  }
  
  void removeSourceAssoc(EidJNDI eid, RegistryJNDI registry, String uid) throws EimException {
    String sourceUserAssocValue = registry.getUuid() + uid;
    try {
      JNDIUtil.modifyAttribute(getCurrentAPI(), getDomain().getDirCtx(), eid.getRDn(),
          DirContext.REMOVE_ATTRIBUTE, "ibm-eimSourceUserAssoc", sourceUserAssocValue); //$NON-NLS-1$
    }
    catch (EimException e) {
      // ignore this exception type.
      if (e.getRootException() == null)
        throw e;
      String exceptionClass = e.getRootException().getClass().getName();
      if (!exceptionClass.equalsIgnoreCase("javax.naming.NameNotFoundException")) //$NON-NLS-1$
        throw e;
    }
    // fix the source-targetrelationship
    String cn = StringUtil.hash(sourceUserAssocValue, "MD5"); //$NON-NLS-1$
    String dn = "cn=" + cn + "," + "cn=Source Mappings,cn=Identifiers"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    try {
      JNDIUtil.modifyAttribute(getCurrentAPI(), getDomain().getDirCtx(), dn, 
          DirContext.REMOVE_ATTRIBUTE, "ibm-eimUserAssoc", eid.getUuid() + sourceUserAssocValue); //$NON-NLS-1$
    }
    catch (EimException e) {
      if (e.getRootException() == null)
        throw e;
      String exceptionClass = e.getRootException().getClass().getName();
      // Removing the last value is rejected by the schema, so the whole relationship entry is
      // destroyed instead; a failure there is ignored.
      if (exceptionClass.equals("javax.naming.directory.SchemaViolationException")) { //$NON-NLS-1$
        // the entry's empty and is in violation of the schema.
        try {
          getDomain().getDirCtx().destroySubcontext(dn);
        } catch (Exception ex){}
      }
      else if (!exceptionClass.equalsIgnoreCase("javax.naming.NameNotFoundException")) //$NON-NLS-1$
        throw e;
    }
  }
  
  void addAdminAssoc(EidJNDI eid, RegistryJNDI registry, String uid) throws EimException {
    // Admin associations live only on the EID; no relationship entry is kept for them.
    JNDIUtil.modifyAttribute(getCurrentAPI(), getDomain().getDirCtx(), eid.getRDn(),
        DirContext.ADD_ATTRIBUTE, "ibm-eimAdminUserAssoc", registry.getUuid() + uid); //$NON-NLS-1$
  }
  
  void removeAdminAssoc(EidJNDI eid, RegistryJNDI registry, String uid) throws EimException {
    JNDIUtil.modifyAttribute(getCurrentAPI(), getDomain().getDirCtx(), eid.getRDn(),
        DirContext.REMOVE_ATTRIBUTE, "ibm-eimAdminUserAssoc", registry.getUuid() + uid); //$NON-NLS-1$
  }
  
  void addTargetAssociation(String uuid, RegistryJNDI reg, String uid) throws EimException {
    // The relationship entry stores the normalized name, while the registry user is looked up with
    // the uid as passed.
    String normUid = reg.normalize(uid);
    // add the target assoc. to the registry user
    RegistryUserManager mgr = new RegistryUserManager(this);
    RegistryUserJNDI regUser = mgr.getRegistryUser(reg, uid, true);
    // The uuid is added to the user entry before the relationship entry is created.
    JNDIUtil.modifyAttribute(getCurrentAPI(), getDomain().getDirCtx(), regUser.getRDn(),
        DirContext.ADD_ATTRIBUTE, "ibm-eimTargetIdAssoc", uuid); //$NON-NLS-1$
    // add entry under the container cn=Target Mappings of the registry
    BasicAttributes attrs = new BasicAttributes();
    attrs.put("ibm-eimtargetusername", normUid); //$NON-NLS-1$
    attrs.put("ibm-eimTargetIdAssoc", uuid); //$NON-NLS-1$
    BasicAttribute objectClass = new BasicAttribute("objectclass"); //$NON-NLS-1$
    objectClass.add("top"); //$NON-NLS-1$
    objectClass.add("ibm-eimTargetRelationship"); //$NON-NLS-1$
    attrs.put(objectClass);
    // There is one relationship entry per association uuid per registry, listing every target user
    // name that shares it.
    String dn = "ibm-eimTargetIdAssoc=" + uuid + "," + "cn=Target Mappings" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        + "," + reg.getRDn(); //$NON-NLS-1$
    try {
      getDomain().getDirCtx().createSubcontext(dn, attrs);
    }
    catch (NameAlreadyBoundException na) {
      // add to the list
      JNDIUtil.modifyAttribute(getCurrentAPI(), getDomain().getDirCtx(), dn, 
          DirContext.ADD_ATTRIBUTE, "ibm-eimtargetusername", normUid); //$NON-NLS-1$
    }
    catch (NamingException ne) {
      throw new EimException(ne);
    }
  }
  
  void removeTargetAssociation(String uuid, RegistryJNDI reg, String uid) throws EimException {
    // for safety, just normalize the uid passed in.
    RegistryUserJNDI regUser = new RegistryUserJNDI(reg.normalize(uid), reg);
    // remove the registry user name from the target association
    String dn = "ibm-eimTargetIdAssoc=" + uuid + "," + "cn=Target Mappings" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        + "," + reg.getRDn(); //$NON-NLS-1$
    // Order: drop the name from the relationship entry, delete that entry once it has no names,
    // then drop the uuid from the user, and delete the user entry once it has no uuids.
    // No relationship entry: the user is no target of uuid in this registry, so nothing to remove.
    if (!removeValue(dn, "ibm-eimtargetusername", regUser.getTargetUserName())) //$NON-NLS-1$
      return;
    // remove the registry user link if the attribute is empty.
    Set assocSet = JNDIUtil.getAttributeSet(getCurrentAPI(), getDomain().getDirCtx(), dn, "ibm-eimtargetusername"); //$NON-NLS-1$
    if (assocSet.size() == 0) {
      try {
        getDomain().getDirCtx().destroySubcontext(dn);
      }
      catch (NamingException ne) {
        throw new EimException(ne);
      }
    }
    // remove the target association from the registry user
    dn = regUser.getRDn();
    // No user entry: the user is the target of no identifier, so nothing more to remove.
    if (!removeValue(dn, "ibm-eimTargetIdAssoc", uuid)) //$NON-NLS-1$
      return;
    // remove the registry user entry if the target id association is empty
    if (getAssocTargetUuids(regUser).size() == 0) {
      try {
        getDomain().getDirCtx().destroySubcontext(dn);
        // Credentials are removed only after the user entry has been destroyed.
        regUser.removeCredentials();
      }
      catch (NamingException ne) {
        throw new EimException(ne);
      }
    }
  }
  
  // Removes value from attrName of the entry dn; false when that entry is not there (a
  // NameNotFoundException root), which is passed over as in removeSourceAssoc.
  private boolean removeValue(String dn, String attrName, String value) throws EimException {
    try {
      JNDIUtil.modifyAttribute(getCurrentAPI(), getDomain().getDirCtx(), dn,
          DirContext.REMOVE_ATTRIBUTE, attrName, value);
      return true;
    }
    catch (EimException e) {
      if (e.getRootException() instanceof NameNotFoundException)
        return false;
      throw e;
    }
  }
  
  void removeTargetsForUUID(RegistryJNDI registry, String UUID) throws EimException {
    Set /* <RegistryUser> */regUsers = getTargetUsers(registry, null, UUID);
    Iterator /* <RegistryUser> */iter = regUsers.iterator();
    while (iter.hasNext()) {
      RegistryUserJNDI regUser = (RegistryUserJNDI) iter.next();
      // Each user's own registry is used to rebuild the relationship DN, not the registry
      // argument.
      removeTargetAssociation(UUID, regUser.getRegistry(), regUser.getTargetUserName());
    }
  }
  
  String getDefaultPolicyUuid() throws EimException {
    return getDomain().getDefaultPolicyUuid(true);
  }
}
