/*
 * Represents one identifier entry in an LDAP directory, reached through its domain's DirContext,
 * and reads or writes that entry's attributes through JNDIUtil. The entry's DN is built from the
 * name and cached, and the UUID is cached after its first read. Every public operation first
 * records its operation name in _currentAPI, which is passed to the helpers and managers for error
 * reporting. New entries are written by create, which can retry under timestamp-suffixed names.
 * Target lookups go to MapperManager, associations to AssociationManager and deletion to
 * EidRemover, and registries resolved by name are cached per instance.
 */
package com.ibm.eim.jndi;

import com.ibm.eim.Eid;
import com.ibm.eim.EimException;

import java.util.HashMap;
import java.util.Set;

import javax.naming.NamingException;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;

/**
 A specific EID type
 **/
@SuppressWarnings( "rawtypes" )
public class EidJNDI implements Eid
{    
    
    /**
    Indicate the copyright notice. 
    **/
    protected static String copyright()
    { 
        return " Licensed Materials - Property of Example Corp, 5722SS1 (C) COPYRIGHT 2003, 2006 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Corp."; 
    }
   
    /**
     * Built lazily by getRDn from _name and reused by every later directory call.
     */
    private String _rDn         = null; // cache the RDN for this EID
    /**
     * Filled on the first getUuid call and cleared by delete, so a later call reads the directory
     * again.
     */
    private String _uuid        = null; // UUID for this EID
    private String _name        = null;
    private DomainJNDI _domain   = null;
    /**
     * Each registry is stored twice, once under its name and once under its UUID.
     */
    private HashMap _regCache    = null; // a HashMap of RegistryJNDI objects

    /**
     * Holds the class name, a colon and the operation name, for example the class name followed by
     * ":addAlias".
     */
    private String _currentAPI  = null; // identifies what API we're in for error handling
    
    /**
    Construct the object.
     
    @param name  The name of the EID.
    @param domain   The handle to the domain to which the EID belongs.
    **/
    EidJNDI(final String name,
            final DomainJNDI domain)
    {
        _name = name;
        _domain = domain;
        // Starts from the domain's current API, so errors raised by create carry the caller's
        // context. For example, a domain value of X becomes this class name followed by ":X".
        setCurrentAPI(domain.getCurrentAPI());
    }
    
    /**
     * {@inheritDoc}
     **/
    public boolean equals(Object o)
    {
        // Equality uses only the name and accepts any Eid implementation, which matches hashCode.
        // Calling getName here also overwrites _currentAPI with "getName".
        if(o == this) return true;
        if(o == null || !(o instanceof Eid)) return false;
        return (((Eid)o).getName().equals(this.getName()));
    }
    
    /**
     * {@inheritDoc}
     **/
    public String getDescription()
    throws EimException
    {
        setCurrentAPI("getDescription");
        // Returns the description value read from the entry at getRDn.
        return JNDIUtil.getAttribute(getCurrentAPI(), this.getDomain().getDirCtx(), 
                                     this.getRDn(), "description");
    }
    
    /**
     * {@inheritDoc}
     **/
    public void setDescription(String desc)
    throws EimException
    {
        setCurrentAPI("setDescription");
        // REPLACE_ATTRIBUTE swaps out every existing description value for desc.
        JNDIUtil.modifyAttribute(getCurrentAPI(), this.getDomain().getDirCtx(), 
                                 this.getRDn(), DirContext.REPLACE_ATTRIBUTE, "description", desc);
    }
    
    /**
     * {@inheritDoc}
     **/
    public String getName()
    {
        setCurrentAPI("getName");
        return _name;
    }
    
    /**
     * {@inheritDoc}
     **/
    public String getUuid()
    throws EimException
    {
        setCurrentAPI("getUuid");
        // Only the first call reaches the directory. Later calls return the cached value until
        // delete clears it.
        if(_uuid == null){
            _uuid = JNDIUtil.getAttribute(getCurrentAPI(), this.getDomain().getDirCtx(), 
                                          this.getRDn(), "ibm-entryuuid");
        }
        return _uuid;
    }
    
    /**
     * {@inheritDoc}
     **/
    public Set getAliases()
    throws EimException
    {
        setCurrentAPI("getAliases");
        // Aliases are all the cn values. When create stores a generated name, the entry also holds
        // the original name as a cn value.
        return JNDIUtil.getAttributeSet(getCurrentAPI(), this.getDomain().getDirCtx(), 
                                        this.getRDn(), "cn");
    }
    
    /**
     * {@inheritDoc}
     **/
    public void addAlias(String alias)
    throws EimException
    {
        setCurrentAPI("addAlias");
        // The value is validated before the directory is touched.
        StringUtil.checkParm(getCurrentAPI(), "alias", alias);
        // ADD_ATTRIBUTE adds another cn value and leaves the existing ones in place.
        JNDIUtil.modifyAttribute(getCurrentAPI(), this.getDomain().getDirCtx(), 
                                 this.getRDn(), DirContext.ADD_ATTRIBUTE, "cn", alias);
    }
    
    /**
     * {@inheritDoc}
     **/
    public void removeAlias(String alias)
    throws EimException
    {
        setCurrentAPI("removeAlias");
        StringUtil.checkParm(getCurrentAPI(), "alias", alias);
        JNDIUtil.modifyAttribute(getCurrentAPI(), this.getDomain().getDirCtx(), 
                                 this.getRDn(), DirContext.REMOVE_ATTRIBUTE, "cn", alias);
    }
    
    /**
     * {@inheritDoc}
     **/
    public void delete()
    throws EimException
    {
        setCurrentAPI("delete");
        // EidRemover reads the entry UUID in its constructor, so the entry must still exist at
        // this point. remove then destroys the entry and its associations.
        EidRemover remover = new EidRemover(this);
        remover.remove();
        // Dropping the cached UUID makes a later getUuid query the directory again.
        _uuid = null;
    }
    
    /**
     * {@inheritDoc}
     **/
    public Set getAdditionalInfo()
    throws EimException
    {
        setCurrentAPI("getAdditionalInfo");
        return JNDIUtil.getAttributeSet(getCurrentAPI(), this.getDomain().getDirCtx(), 
                                        this.getRDn(), "ibm-eimAdditionalInformation");
    }
    
    /**
     * {@inheritDoc}
     **/
    public void addAdditionalInfo(String info)
    throws EimException
    {
        setCurrentAPI("addAdditionalInfo");
        StringUtil.checkParm(getCurrentAPI(), "info", info);
        JNDIUtil.modifyAttribute(getCurrentAPI(), this.getDomain().getDirCtx(), 
                                 this.getRDn(), DirContext.ADD_ATTRIBUTE, 
                                 "ibm-eimAdditionalInformation", info);
    }
    
    /**
     * {@inheritDoc}
     **/
    public void removeAdditionalInfo(String info)
    throws EimException
    {
        setCurrentAPI("removeAdditionalInfo");
        StringUtil.checkParm(getCurrentAPI(), "info", info);
        JNDIUtil.modifyAttribute(getCurrentAPI(), this.getDomain().getDirCtx(), 
                                 this.getRDn(), DirContext.REMOVE_ATTRIBUTE, 
                                 "ibm-eimAdditionalInformation", info);
    }
    
    /**
     * {@inheritDoc}
     **/
    public Set findTarget(final String toReg)
    throws EimException
    {
        // Passes null additional information to the two-argument form.
        return this.findTarget(toReg, null);
    }
   
    /**
     * {@inheritDoc}
     **/
    public Set findTarget(final String toReg, final String addInfo)
    throws EimException
    {
        setCurrentAPI("findTarget");
        // checkExist only reads the entry UUID. A missing entry raises EimException before any
        // mapping work starts.
        checkExist();           // Be sure the EID exists in this domain
        MapperManager mgr = new MapperManager(this);
        return mgr.findTarget(this, toReg, addInfo);
    }
    
    /**
     * {@inheritDoc}
     **/
    public Set getAssociations(int assocType)
    throws EimException
    {
        setCurrentAPI("getAssociations");
        AssociationManager mgr = new AssociationManager(this);
        // The association type goes through unchanged, and AssociationManager interprets it.
        return mgr.getEidAssociations(assocType, this);
    }
    
    /**
     * {@inheritDoc}
     **/
    public int hashCode()
    {
        // Hashes by name to stay consistent with equals. Like equals, it resets _currentAPI
        // through getName.
        if(this.getName() != null)
            return this.getName().hashCode();
        return 0;                
    }

    /**
     * {@inheritDoc}
     **/
    public void addAssociation(final int assocType,final String regName,final String uid)
    throws EimException
    {
        setCurrentAPI("addAssociation");
        StringUtil.checkParm(getCurrentAPI(), "uid",uid);
        // The registry is resolved through the per-instance cache before the association is
        // written.
        RegistryJNDI registry = getRegistryByName(regName);
        AssociationManager mgr = new AssociationManager(this);
        mgr.addEidAssociation(this,registry,assocType,uid);
    }

   
    /**
     * {@inheritDoc}
     **/
    public void removeAssociation(final int assocType, final String regName, final String uid)
    throws EimException
    {
        setCurrentAPI("removeAssociation");
        StringUtil.checkParm(getCurrentAPI(), "uid",uid);
        // Confirms the entry exists before the registry is resolved and the association is
        // removed.
        checkExist();           // Be sure the EID exists in this domain
        RegistryJNDI registry = getRegistryByName(regName);
        AssociationManager mgr = new AssociationManager(this);
        mgr.removeEidAssociation(this,registry,assocType,uid);
    }

    // package scope accessors and mutators

    DomainJNDI getDomain() { return _domain; }
    String getCurrentAPI() { return _currentAPI; }    
    String getRDn()
    throws EimException
    {
        // For example, the name Sales gives "cn=Sales," followed by EID_BASE, with any DN special
        // characters escaped by escapeDn.
        if(_rDn == null){
            _rDn = new StringBuffer().append("cn=")
            .append(StringUtil.escapeDn(this.getName()))
            .append(",").append(EimConstants.EID_BASE).toString();
        }
        return _rDn;
    }
    
    /**
     Create the entry with the name of the object. If that name already exists and
     genUniqueName is set, retry with a name made by appending a timestamp to the
     object name until the directory server accepts it.
    @param genUniqueName            If true, generate another name when the name already exists.
    @param description              The description for the Identifier.
    @return The unique name.
    @throws EimException
     **/
    String create(final boolean genUniqueName,
            final String description) 
    throws EimException
    {
        String eidCreated   = null;
        // Only the requested name is validated here. Timestamp-suffixed names built by
        // generateName are not checked again.
        StringUtil.checkName(getCurrentAPI(), _name); // see if this end-user keyed in an improp. name 
        String uniqueName = _name;
        // Loops until one createIdentifier call succeeds. Each failed attempt either switches to a
        // new generated name or rethrows.
        while(eidCreated == null){
            try { 
                createIdentifier(uniqueName, description); 
                eidCreated = uniqueName; 
            }
            catch (EimException eim) {
                Exception rootException = eim.getRootException(); 
                // A retry happens only when genUniqueName is set and the root cause's class name
                // is NameAlreadyBoundException, compared without case. Any other failure is
                // rethrown. If a generated name is also taken, the loop tries again with a fresh
                // timestamp.
                if(genUniqueName && rootException != null &&                                
                        rootException.getClass().getName().equalsIgnoreCase("javax.naming.NameAlreadyBoundException"))
                    uniqueName = generateName();
                else
                    throw eim; 
            } 
        }
        
        // From here on getName returns the stored name. For example, if Sales was taken, it
        // returns Sales followed by the millisecond count that was used.
        _name = eidCreated;             // remember the created name
        return eidCreated;    
    }
    
    // private helper methods
    
    private void setCurrentAPI(String currentAPI) { 
        _currentAPI = new StringBuffer().append(this.getClass().getName()).append(":").append(currentAPI).toString(); 
    }
    
    private void createIdentifier(final String uniqueName, final String description)
    throws EimException
    {
        BasicAttributes attributes = new BasicAttributes();
        // The entry is typed with the object classes top and the identifier class that getEids
        // searches for.
        BasicAttribute objectClass = new BasicAttribute("objectclass");
        objectClass.add("top");
        objectClass.add("ibm-eimIdentifier");
        attributes.put(objectClass);
        
        BasicAttribute nameAttr = new BasicAttribute("cn");
        nameAttr.add(uniqueName);
        // When the stored name differs from the requested name, the requested name is kept as a
        // second cn value so it still works as an alias.
        if(! uniqueName.equals(_name)) 
            nameAttr.add(_name);
        attributes.put(nameAttr);
        
        // A null description leaves the attribute out of the new entry.
        if(description != null)
            attributes.put("description", description);
        
        // Builds the DN the same way as getRDn, but from uniqueName, because _name is not updated
        // until create succeeds.
        String dn = new StringBuffer().append("cn=")
        .append(StringUtil.escapeDn(uniqueName))
        .append(",").append(EimConstants.EID_BASE).toString();
        // The NamingException is wrapped as the root cause, which create inspects to decide
        // whether to retry.
        try { getDomain().getDirCtx().createSubcontext(dn, attributes); }
        catch (NamingException e) {
            EimException eim = new EimException(EimConstants.EMSG_CREATE_FAILED, e);
            eim.setSubstitutions(new String[] {getCurrentAPI(),uniqueName});
            throw eim;
        }
        
    }
    
    
    private String generateName()
    {
        // The millisecond count is appended with no separator, so a name generated in the same
        // millisecond repeats the previous one.
        return new StringBuffer().append(_name).append(Long.toString(System.currentTimeMillis())).toString();

    }
    
    // Check to ensure the EID exists; if not then throw an exception
    private void checkExist()
    throws EimException
    {
        // The returned value is discarded, and only the exception for a missing entry matters.
        JNDIUtil.getAttribute(this.getCurrentAPI(), this.getDomain().getDirCtx(), 
                              this.getRDn(), "ibm-entryuuid");
    }
    
    // Gets the RegistryJNDI object with this name. Registries are kept in a cache,
    // keyed by name and by UUID, to minimize searches.
    RegistryJNDI getRegistryByName(final String regName)
    throws EimException
    {
            // The name is validated on every call, even when the cache would answer.
            StringUtil.checkName(getCurrentAPI(), regName);
            // The map is created on the first call, so the containsKey check runs only on later
            // calls.
            if(_regCache == null)
                _regCache = new HashMap<String, RegistryJNDI>(10);
            else if(_regCache.containsKey(regName)){
                return (RegistryJNDI) _regCache.get(regName);
            }
        // On a cache miss the registry comes from RegistryManager and is then stored under its
        // name and its UUID.
        RegistryJNDI reg = RegistryManager.getRegistryByName(getCurrentAPI(),this.getDomain(),regName);                
        _regCache.put(regName,reg);
        _regCache.put(reg.getUuid(),reg);

        return reg;
    }
    
}
