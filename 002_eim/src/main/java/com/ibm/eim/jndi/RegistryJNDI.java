package com.ibm.eim.jndi;

import com.ibm.eim.Domain;
import com.ibm.eim.EimException;
import com.ibm.eim.PolicyFilter;
import com.ibm.eim.Registry;
import com.ibm.eim.RegistryAlias;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/** 
 * JNDI implementation of the Registry 
 */

public abstract class RegistryJNDI implements Registry {    
    protected static String copyright() {
        return " Licensed Materials - Property of Example Corp, 5722SS1 (C) COPYRIGHT 2003, 2006 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    }
  

    // Template of the default registry containers. These containers are
    // created within a registry when the registry is created and shouldn't
    // be removed unless the registry is deleted.
    private static final String[] defaultRegistryContainers =
    {
        "Users",
        "Target Mappings",
        "Credentials"
    };

    private static final String[] X509RegistryContainers =
    {
        "Users",
        "Target Mappings",
        "Filter Policies",
        "Credentials"
    };



    /**
     * Package-visible so code in this package can preset the type and kind; -1 means the kind is
     * not yet known.
     */
    String _type = null;    // keep track of registry type
    int _kind = -1;         // keep track of registry kind

    private DomainJNDI _domain = null;// keep track of associated Domain
    private String _name = null;    // keep track of registry name
    private String _uuid = null;
    /**
     * Cached by getRDn() and relative to the domain's context.
     */
    private String _rDn = null;     // keep track of the Rdn within a domain
    private String _currentAPI = null;
    
    /*
     * Constructor for registry instances
     */

    RegistryJNDI(String name, DomainJNDI parentDomain) {
        _name = name;
        _domain = parentDomain;

        // Starts from the domain's operation name, so errors raised before any setCurrentAPI call
        // still name an operation. The class prefix is added on top of whatever the domain string
        // already holds.
        setCurrentAPI(parentDomain.getCurrentAPI());
    }

    void setCurrentAPI(String currentAPI) {
        // The prefix is the runtime class name, so a subclass shows its own name. The value feeds
        // the {0} substitution of error messages. For example, operation "addAlias" gives "<class
        // name>:addAlias".
        _currentAPI = this.getClass().getName() + ":" + currentAPI;
    }

    String getCurrentAPI() {
        return _currentAPI;
    }

    /*
     * Add a new alias to a registry. The parameter must not be null.
     */

    public void addAlias(RegistryAlias alias) throws EimException {

        setCurrentAPI("addAlias");

        // Add the alias name to the ibm-eimRegistryAliases attribute.
        JNDIUtil.modifyAttribute(getCurrentAPI(), getDomain().getDirCtx(), getRDn(),
                                 DirContext.ADD_ATTRIBUTE,
                                 "ibm-eimregistryaliases",
                                 StringUtil.buildRegistryAliasAttribute(getCurrentAPI(), alias));
        return;
    }

    /*
     * delete the registry instance
     */
    public void delete() throws EimException {

        // the registry remover deletes the registry entry

        RegistryRemover rr = new RegistryRemover(this);
        rr.remove();

        // Drops the cached UUID so the next getUuid() goes back to the directory. That read now
        // fails, and getUuid() returns null.
        _uuid = null;

    }
    
    /*
     * Remove an alias to a registry. The parameter must not be null.
     */

    public void removeAlias(RegistryAlias alias) throws EimException {

        setCurrentAPI("removeAlias");

        // Remove the alias name from the ibm-eimRegistryAliases attribute.
        JNDIUtil.modifyAttribute(getCurrentAPI(), getDomain().getDirCtx(), getRDn(),
                                 DirContext.REMOVE_ATTRIBUTE,
                                 "ibm-eimregistryaliases",
                                 StringUtil.buildRegistryAliasAttribute(getCurrentAPI(), alias));
        return;
    }
    
    /**
     * Indicates whether a registry is equal to this registry
     * @param object the registry whose UUID should be compared against
     *               the UUID of this registry
     * @see #getUuid
     * @return <code>true</code> if registry UUID of object has the same object
     *         registry UUID as this registry; otherwise <code>false</code>
     */
    public boolean equals(Object o)
    {
        if (o == this)
          return true;
        if (o == null)
          return false;
        if (!(o  instanceof com.ibm.eim.Registry))
          return false;
          try {
              // Equality rests on the UUID alone. If the other registry's UUID cannot be read, the
              // resulting exception is caught and the answer is false. A registry without a
              // readable UUID is therefore equal only to itself.
              return ((Registry) o).getUuid().equals(this.getUuid());
          } catch (Exception err) {
          }
        return false;
    }

    /*
     * Retrieves the set of alias names for this registry. 
     * Return set containing the RegistryAlias objects for the
     * registry alias names in the directory.
     */
    public Set getAliases() throws EimException {


        setCurrentAPI("getAliases");

        // Get the string set
        Set baseSet =  JNDIUtil.getAttributeSet(getCurrentAPI(), getDomain().getDirCtx(), getRDn(),
                                                "ibm-eimregistryaliases");


        // Create a set of RegistryAlias type objects from the string set
        HashSet returnSet = new HashSet();
        // Values that buildRegistryAlias cannot turn into an alias come back null and are skipped
        // rather than failing the call.
        for (Iterator i = baseSet.iterator(); i.hasNext();) {

          String aliasName = (String) i.next();
          RegistryAlias newRegistryAlias = StringUtil.buildRegistryAlias(aliasName);
          if (newRegistryAlias != null) {
            returnSet.add(newRegistryAlias);
          }

        }

        return returnSet;
    }

    /*
     * Retrieves the description for this registry.
     */
    public String getDescription() throws EimException {

        setCurrentAPI("getDescription");

        return JNDIUtil.getAttribute(getCurrentAPI(), getDomain().getDirCtx(), getRDn(),
                                     "description");

    }

    /*
     * Retrieves the name of the registry.
     */
    public String getName() {
        setCurrentAPI("getName");
        // Calling this replaces the current API name with "getName". Any caller that reads
        // getCurrentAPI() after calling getName() or a first getRDn() sees "getName" rather than
        // its own operation.
        return _name;
    }
    
    /*
     * Retrieve this registry's associated domain
     */
    DomainJNDI getDomain() {
        return _domain;
    }

    /*
     * Retrieves the type of registry, for example
     *      "1.3.18.0.2.33.10-caseIgnore" (X.509 certificate registry)
     *
     * @return the type of registry
     */
    public String getType() throws EimException {
        setCurrentAPI("getType");

        // if we dont know the type already get it from the directory
        // otherwise return what we have already stored
        if(_type == null)
            _type = JNDIUtil.getAttribute(getCurrentAPI(), getDomain().getDirCtx(), getRDn(),
                                        "ibm-eimregistrytype");
        return _type;
    }

    /*
     * Retrieves the kind of registry. Possible values are:
     *      1 (system registry)
     *      2 (application registry)
     *      3 (group registry)
     *
     * @return the kind of registry
     */
    public int getKind() throws EimException {
        setCurrentAPI("getKind");

        // if we dont know the kind already get it from the directory
        // otherwise return what we have already stored

        if(_kind != -1) {
            return _kind;
        } else {
            // get all the objectclasses of the registry entry
            Set s = JNDIUtil.getAttributeSet(getCurrentAPI(), getDomain().getDirCtx(), getRDn(),
                                             "objectclass");

            // Restores the operation name, because the getRDn() call above may have run getName(),
            // which overwrites it with "getName". Error messages below use getCurrentAPI() and
            // need "getKind".
            setCurrentAPI("getKind");
            Iterator i = s.iterator();


            // An entry with no objectclasses is reported as missing or unreadable.
            if(!i.hasNext()) {
                EimException eim = new EimException("{0}: system registry name {1}"
                                           + " does not exist, or cannot be accessed");
                eim.setSubstitutions(new String[]{getCurrentAPI(), getName()});
                throw eim;
            }

            // Comparison ignores case, and the first matching class decides. Classes that match
            // none of the three are skipped, and if none match, an error is thrown below.
            while (i.hasNext()) {

                String objectclass = (String)i.next();

                if(objectclass.equalsIgnoreCase("ibm-eimSystemRegistry")) {
                    _kind = EIM_SYSTEM_REGISTRY;
                    return _kind;
                }
                else if(objectclass.equalsIgnoreCase("ibm-eimApplicationRegistry")) {
                    _kind = EIM_APPLICATION_REGISTRY;
                    return _kind;
                }
                else if(objectclass.equalsIgnoreCase("ibm-eimGroupRegistry")) {
                    _kind = EIM_GROUP_REGISTRY;
                    return _kind;
                }
            }

            EimException eim = new EimException("{0}: registry kind for registry {1} is not valid or"
                                       + " cannot be accessed");
            eim.setSubstitutions(new String[]{getCurrentAPI(), getName()});
            throw eim;
        }
    }

    /*
     * Retrieves the set of users defined to the specified registry.
     *
     * @param userName The optional user name that limits the user data that will
     *                be returned.
     * @return An unordered set of RegistryUser objects.
     */
    public Set getUsers(String userName) throws EimException {
        setCurrentAPI("getUsers");
        RegistryUserManager mgr = new RegistryUserManager(this);
        // A null userName means no name limit.
        return mgr.getUsers(this, userName, null, null);
    }

    /*
     * Retrieves the set of users defined to the specified registry.
     *
     * @return An unordered set of RegistryUser objects.
     */

    public Set getUsers() throws EimException {
        return this.getUsers(null);
    }

    /*
     * Retrieves the UUID for the registry.
     */
    public String getUuid() {

        setCurrentAPI("getUuid");

        // if we dont know the uuid already get it from the directory
        if( _uuid == null) {
            try {
                // A read failure is swallowed and nothing is cached. The next call tries the
                // directory again, and until then the UUID stays null.
                _uuid =  JNDIUtil.getAttribute(getCurrentAPI(), getDomain().getDirCtx(), getRDn(),
                                               "ibm-entryuuid");
            }
            catch(EimException e) {
                // throw nothing, no uuid
            }
        }

        return _uuid;
    }

    /**
     * Returns the hash code for the Registry interface.
     * @return the hash code of the registry UUID
     */
    public int hashCode()
    {
      // Matches equals(): the hash comes from the UUID, or is 0 when no UUID can be read. After
      // delete() clears the cached UUID and the entry is gone, this returns 0, so the hash of a
      // registry changes once it is deleted.
      if(this.getUuid() != null)
        return this.getUuid().hashCode();
      else
        return 0;
    }
    
    /*
     * Sets the description for this registry.
     */
    public void setDescription(String desc) throws EimException {

        setCurrentAPI("setDescription");

        // REPLACE_ATTRIBUTE overwrites every existing description value with desc.
        JNDIUtil.modifyAttribute(getCurrentAPI(), getDomain().getDirCtx(), getRDn(),
                                 DirContext.REPLACE_ATTRIBUTE,
                                 "description", desc);
    }

    /*
     * Accessor methods
     */

    String getRDn() {

        if (_rDn == null) {
            // Cached RDN relative to the domain context, with the name escaped for DN syntax. For
            // example, name "sys1" gives "ibm-eimRegistryName=sys1,cn=Registries".
            _rDn = "ibm-eimRegistryName" + "=" + StringUtil.escapeDn(getName()) + ","
                   + "cn=Registries";
        }

        return _rDn;
    }

    String getFullDn() throws EimException {

        // Unlike getRDn(), a '/' in the name is not escaped here: that escape is for JNDI names,
        // and this DN is used as an attribute and filter value. checkName refuses names with DN
        // special characters. For example, "sys1" in a domain gives
        // "ibm-eimRegistryName=sys1,cn=Registries,<domain DN>".
        String fullDn = "ibm-eimRegistryName" + "=" + getName() +
                        "," + "cn=Registries" + "," + getDomain().getDn();

        return fullDn;

    }

    /*
     * Deletes a container from a registry
     */

    private void deleteRegistryContainer(String containerName) throws EimException {

        try {

            // Delete container entry

            getDomain().getDirCtx().destroySubcontext("cn=" + containerName + "," + getRDn() );

        } catch(NamingException ne) {

            EimException eim = new EimException("{0}: error deleting container {1} from {2}", ne);
            eim.setSubstitutions(new String[]{getCurrentAPI(), containerName, getName()});
            throw eim;

        }


    }

    /*
     * This method removes a standard set of registry containers.
     * 
     * The method will attempt to destroy all the containers,
     * even if one call fails. If any calls to deleteRegistryContainer
     * throw an exception, the first exception thrown will be rethrown after
     * completing an attempt to destroy all the containers.
     */

    void deleteDefaultRegistryContainers() throws EimException {

        // X.509 registries also carry "Filter Policies". Create and delete pick their list by the
        // same test, so both lists must stay in step.
        String [] containersToDestroy = defaultRegistryContainers;
        if (this.isX509Reg()) {
            containersToDestroy = X509RegistryContainers;
        }

        EimException exception = null;

        // Every container is tried even after a failure; only the first exception is kept and
        // rethrown.
        for (int index = 0; index < containersToDestroy.length; index++) {

            try {
                deleteRegistryContainer(containersToDestroy[index]);
            } catch (EimException e) {
                // If this has not caught an exception before
                // save this one for rethrowing later.
                if (exception == null) {
                    exception = e;
                }
            }

        }
        if (exception != null) {
            throw exception;
        }

    }

    /*
     * This method creates a standard set of registry containers
     * that are needed by registries.
     *
     * If any error occurs, the containers created so far are
     * deleted again and the error is rethrown.
     */
    private void createDefaultRegistryContainers() throws EimException {

        String [] containersToCreate = defaultRegistryContainers;

        if (this.isX509Reg()) {
            containersToCreate = X509RegistryContainers;
        }

        HashSet setOfCreatedContainers = new HashSet();

        try {
            for (int index = 0; index < containersToCreate.length; index++) {

                // Credentials gets its own ACL; all other containers share the ACL from
                // createRegistryContainer.
                if (containersToCreate[index].equals("Credentials")) {
                    createCredRegistryContainer();
                } else {
                    createRegistryContainer(containersToCreate[index]);
                }
                // A container is recorded only after it was created, so the rollback deletes only
                // what this call made.
                setOfCreatedContainers.add(containersToCreate[index]);
            }
        } catch (EimException e) {

            // We're going to throw the exception, but before we do that,
            // try to destroy all the containers we've created so far.

            for (Iterator i = setOfCreatedContainers.iterator(); i.hasNext() ; ) {
                String container = (String) i.next();
                try {
                    deleteRegistryContainer(container);
                } catch (EimException e2) {
                    // Caller may have destroyed this registry, thus trying
                    // to destroy the containers we just created.
                    // Just eat the exception here.
                }
            }
            // Rollback failures are dropped; the caller gets the original creation error.
            throw e;
        }

    }

    private void createRegistryContainer(String containerName) throws EimException {

        // Entries are paired by index with values, so both arrays must keep the same length and
        // order. For example, registry "sys1" gives the subject "sys1_admin_".
        String[] attributes = new String[] {
            "EIM Registries Administrator",
            this.getName() + "_admin_",
            "EIM Identifiers Administrator",
            "EIM Mapping Operations"};

        String[] values = new String[] {
            "object:ad:normal:rwsc:sensitive:rwsc:critical:rwsc",
            "object:ad:normal:rwsc:sensitive:rwsc:critical:rwsc",
            "normal:rsc",
            "normal:rsc"};

        Attribute aclentryAttr = JNDIUtil.createAclAttribute(getDomain().getDn(), attributes, values);
        JNDIUtil.createContainer(getCurrentAPI(), getDomain().getDirCtx(), containerName, getRDn(), aclentryAttr);

    }

    void createCredRegistryContainer() throws EimException {
          
        // Paired by index with values below; keep both arrays the same length and in the same
        // order.
        String[] attributes = new String[] {
            "EIM Credential Data",
            "EIM Registries Administrator",
            this.getName() + "_admin_",
            "EIM Identifiers Administrator",
            "EIM Mapping Operations"};
          
        String[] values = new String[] {
            "normal:rsc:sensitive:rsc:critical:rsc",
            "object:d:normal:rsc",
            "object:ad:normal:rwsc:sensitive:rwsc:critical:rwsc",
            "normal:rsc",
            "normal:rsc"};

        // Create credentials container     
        Attribute aclentryAttr = JNDIUtil.createAclAttribute(getDomain().getDn(), attributes, values);
        JNDIUtil.createContainer(getCurrentAPI(), getDomain().getDirCtx(), "Credentials", getRDn(),
                                   aclentryAttr);
    }
    
    private void createCommonRegistryElements() throws EimException {
         
        // Create default containers
        createDefaultRegistryContainers();
 
        // create the new administrators authority
        AccessContextJNDI accessContext = new AccessContextJNDI(this.getDomain());
        try {
            // Authority is granted only after all containers exist. If granting fails, the
            // containers are removed again and the authority error is what the caller sees.
            accessContext.setAuthorityForNewRegistry(this.getName());
         
        } catch (EimException authorityException) {
             
            // Didn't work, so let's clean up whatever we've created here
            // and pass along the exception that occurred
            try {
                deleteDefaultRegistryContainers();
            } catch (EimException x) {
                // Must have been removed by the registry that is taking responsibility
                // for these attributes.
            }
            throw authorityException;
        }
    }
    
    void create(BasicAttributes attributes) throws EimException {
        // Add attributes needed by Registry object
        attributes.put("ibm-eimRegistryName", this.getName());
        // _type must already be set when a new registry is created. Otherwise getType() looks up
        // the entry this method has not created yet. isX509Reg() relies on the same value when the
        // containers are chosen.
        attributes.put("ibm-eimregistrytype", this.getType());

        // Add attributes needed for default aclentry
        String[] attrs = new String[] {    "EIM Registries Administrator",
                                        this.getName() + "_admin_",
                                        "EIM Identifiers Administrator",
                                        "EIM Mapping Operations"};

        // Paired by index with attrs; the entry ACL grants the registry administrators read,
        // write, search and compare on all three classes.
        String[] values = new String[] {"normal:rwsc:sensitive:rwsc:critical:rwsc",
                                        "normal:rwsc:sensitive:rwsc:critical:rwsc",
                                        "normal:rsc",
                                        "normal:rsc"};

        attributes.put(JNDIUtil.createAclAttribute(this.getDomain().getDn(), attrs, values));

        // Finally, create the entry
        try {
          
            // The registry entry is created first, then its containers as children. If containers
            // or authority fail, the entry itself is destroyed, so no registry is left without
            // containers. Errors from that destroy are ignored and the original exception is
            // rethrown.
            getDomain().getDirCtx().createSubcontext(getRDn(), attributes);
            
            // Need to prevent object from being created but no containers,
            // thus letting these methods throw exceptions on creating.
            //
            try {
                createCommonRegistryElements();
            } catch (EimException eimException) {
                
                // Didn't work, so let's clean up whatever we've created here
                // and pass along the exception that occurred
                try {
                    getDomain().getDirCtx().destroySubcontext(getRDn());
                } catch (NamingException x) {}
                throw eimException;
            }
        } catch(NamingException ne) {
            // Only directory errors from creating the entry land here; EimExceptions from the
            // steps above propagate as they are.
            EimException eim = new EimException("{0}: error creating {1}", ne);
            eim.setSubstitutions(new String[]{getCurrentAPI(), getName()});
            throw eim;
        }
    }

    /*
     * Normalize the string as identified by the registry type.
     */
    String normalize(String value)
    throws EimException
    {
      // Null passes through without reading the registry type.
      if(value == null)
        return value; //nothing to normalize

      String type = getType();
      // Case-ignore types are recognized by their suffix, compared without case. Values are then
      // upper-cased, so "cn=Bob" becomes "CN=BOB".
      if (type.toLowerCase().endsWith("-caseIgnore".toLowerCase()))
      {
        value = value.toUpperCase();
        //adjusted value to uppercase for case-ignore registries
      }
      return value;
    }
    
    /**
     * Indicates if the registry is an X.509 registry.
     * @return <code>true</code> if registry is an X.509 registry.
     */
    public boolean isX509Reg() throws EimException {
        // Exact, case-sensitive match on the whole type string, unlike the suffix test in
        // normalize().
        return (this.getType().equals(EIM_REGTYPE_X509));
    }

    /**
     * Return a Set of containing the Registry objects that correspond
     * to the group registries that this registry is a member of.
     *
     * This method will return only the immediate group containing
     * this registry. Any groups that that group may be a member of
     * will not be retrieved.
     *
     * If the registry is not a member of any groups, then no
     * group are searched for, and an empty set is returned.
     *
     * @return a Set of Registry objects.
     */
    protected Set getGroupReg() throws EimException {

        
        // Group membership needs domain version 3. The operation name is not reset here, so errors
        // carry the caller's last operation.
        getDomain().checkVersion(Domain.EIM_VERSION_3, getCurrentAPI());
       
        HashSet rval = new HashSet();
        Set names = getGroupRegNames();
        Iterator it = names.iterator();
        while(it.hasNext()) {
            // Each name is resolved through its own directory lookup.
            RegistryJNDI reg = RegistryManager.getRegistryByName(getCurrentAPI(), getDomain(), (String) it.next());
            rval.add(reg);
        }
        
        return rval;
    }

    /**
     * Return a Set of group registry names that correspond to the
     * group registries that this registry is a member of.
     *
     * This method will return only the immediate group containing
     * this registry. Any groups that that group may be a member of
     * will not be retrieved.
     *
     * If the registry is not a member of any groups, then no
     * group are searched for, and an empty set is returned.
     *
     * @return a Set of Strings that signify the group registry names.
     */
    protected Set getGroupRegNames() throws EimException {

        getDomain().checkVersion(Domain.EIM_VERSION_3, getCurrentAPI());
        
        //create our filter to find the membership, our attributes, and our dn
        String[] attr = {"ibm-eimRegistryName"};
        // Finds the group registries one level below cn=Registries whose member attribute holds
        // this registry's UUID. Only direct groups are found.
        String filter = "("+"ibm-eimRegistryMember"+"="+this.getUuid()+")";
        try {
            NamingEnumeration results = JNDIUtil.searchLDAP(SearchControls.ONELEVEL_SCOPE, attr,
                                                            filter, "cn=Registries",
                                                             getDomain().getDirCtx());
        
            HashSet rval = new HashSet();
            while(results.hasMore()) {
                SearchResult aResult = (SearchResult) results.next();
                Set name = JNDIUtil.getAttributeSet(aResult, "ibm-eimRegistryName");
                //all returned results should be registry names
                Iterator it = name.iterator();
                while(it.hasNext())
                    rval.add((String)it.next());
            }
            
            return rval;
            
        }
        catch(NameNotFoundException nf) {
            //no elements present
            return new HashSet();
            
        }
        catch(NamingException e) {
            throw new EimException(e);
        }
    }

        /**
         * Get the policy status for this registry.  The status is 
         * <code>false</code> by default.  The current policy status is returned.
         * @return The policy association status of true/false
         * @exception EimException
         */
	public boolean getPolicyAssociationStatus()
    throws EimException
	{
            try { 
                Set policyStatus = JNDIUtil.getAttributeSet(getCurrentAPI(), getDomain().getDirCtx(), getRDn(),
                                                            "ibm-eimPolicyStatus");
                // The status is a multi-valued attribute; association is on only when
                // "policy-assoc-enabled" is present. Any read error, such as a missing attribute,
                // gives the default false.
                return (policyStatus.contains("policy-assoc-enabled"));
            }
            catch (EimException e) {
            }
            return false;
	}

        /**
         * Get the mapping lookup status for this registry.  The status is 
         * <code>true</code> by default.  The current policy status is returned.
         * @return The mapping lookup status of true/false
         * @exception EimException
         */
	public boolean getMappingLookupStatus()
    throws EimException
	{
            try {
                Set policyStatus = JNDIUtil.getAttributeSet(getCurrentAPI(), getDomain().getDirCtx(), getRDn(),
                                                            "ibm-eimPolicyStatus");
                // Lookup is on unless "mapping-lookup-disabled" is present. Any read error gives
                // the default true.
                return ( !policyStatus.contains("mapping-lookup-disabled"));
            }
            catch (EimException e) {
            }
            return true;
	}

    /**
     * Enable or disable policy association.
     * Enabling of policy association is optional.
     * @param enable boolean value to enable or disable policy association.
     * @exception EimException
     */
	public void setPolicyAssociationStatus(boolean enable)
    throws EimException
	{
            setCurrentAPI("setPolicyAssociationStatus");
            getDomain().checkVersion(Domain.EIM_VERSION_2, getCurrentAPI());
            
            int modOp =0;
            if (enable)
            {
              // The marker value means "enabled", so enabling adds it and disabling removes it.
              modOp = DirContext.ADD_ATTRIBUTE;
            }
            else
            {
              modOp = DirContext.REMOVE_ATTRIBUTE;
            }
            modifyPolicyStatus(modOp, "policy-assoc-enabled");
            
    }

    /**
     * Enable or disable mapping lookup.
     * @param enable boolean value to enable or disable mapping lookup.
     * Enabling of mapping lookup is optional.
     * @exception EimException
     */
    public void setMappingLookupStatus(boolean enable) throws EimException {
        setCurrentAPI("setMappingLookupStatus");
        getDomain().checkVersion(Domain.EIM_VERSION_2, getCurrentAPI());
        
        int modOp =0;
        // The logic is reversed here: the stored marker means "disabled", so enabling lookup
        // removes the value and disabling adds it.
        if (enable) {
          modOp = DirContext.REMOVE_ATTRIBUTE;
        }
        else {
          modOp = DirContext.ADD_ATTRIBUTE;
        }
        
        modifyPolicyStatus(modOp, "mapping-lookup-disabled");
    }
    
    
    /**
     * Modify the policy status of this registry
     *
     * @param modifyOp The jndi style modify operation constant
     * @param value The attribute value
     */
    void modifyPolicyStatus(int modifyOp, String value) throws EimException {

        try {
                // The first attempt assumes the entry already carries the policy auxiliary
                // objectclass. If the failure looks like a schema problem, that objectclass is
                // added and the modify is retried once. Errors from the retry propagate.
                JNDIUtil.modifyAttribute(getCurrentAPI(), getDomain().getDirCtx(), getRDn(),
                                        modifyOp,
                                        "ibm-eimPolicyStatus",
                                        value);
        } catch (EimException eim) {
            
            
            //the exception could have bombed because the object class was not present
            //so check if the original exception is a jndi one and then if it is
            //one that can be caused by this object class not being there,
            //then add the object class and retry the attribute mod
            
            if(eim.getRootException() == null)
               throw eim;
               
            // Matched by exact class name, so subclasses of these three exceptions are not
            // retried.
            String rootExceptionName  = eim.getRootException().getClass().getName();
            
            if(rootExceptionName.equalsIgnoreCase("javax.naming.directory.NoSuchAttributeException") ||
               rootExceptionName.equalsIgnoreCase("javax.naming.directory.ObjectClassException") ||
               rootExceptionName.equalsIgnoreCase("javax.naming.directory.SchemaViolationException")) {
                
                //go ahead and add the objectclass
                JNDIUtil.modifyAttribute(getCurrentAPI(), getDomain().getDirCtx(), getRDn(),
                                         DirContext.ADD_ATTRIBUTE,
                                         "objectclass",
                                         "ibm-eimPolicyListAux");

                //now retry the attribute mod
                JNDIUtil.modifyAttribute(getCurrentAPI(), getDomain().getDirCtx(), getRDn(),
                                         modifyOp,
                                         "ibm-eimPolicyStatus",
                                         value);

            }
            else
            {
                //we couldn't retry anyway, just throw the exception again
                throw eim;
            }
            
        }
        
    }
    
    /**
     * Guards the filter operations; the error names the current operation and this registry.
     */
    void checkX509Status() throws EimException {
        if (!this.isX509Reg()) {
            EimException eim = new EimException("{0}: registry {1} is not an X.509 registry");
            eim.setSubstitutions(new String[]{getCurrentAPI(), getName()});
            throw eim;
        }
    }

        /**
         * Add a certificate filter to this registry. Filters containing an
         * asterisk (*) are rejected. Nothing is added if the filter already exists.
         * @param filterValue The filter value to add.
         * @exception EimException
         *
         * @see removeCertificateFilter
         */
	public void addCertificateFilter(String filterValue)
    throws EimException
	{
            setCurrentAPI("addCertificateFilter");
            
            getDomain().checkVersion(Domain.EIM_VERSION_2, getCurrentAPI());
            
            // Checked on the raw value, before normalization.
            StringUtil.checkParm(getCurrentAPI(), "filterValue", filterValue);
            
            checkX509Status();
            

            // create the container if it is not there
            if (!findFilterContainer()) {
              // make sure the registry exist
              this.existCheck();

              createRegistryContainer("Filter Policies");
            }

            // create the policy filter object
            String normalizedFilter = this.normalize(filterValue);
            
            // only check invalid characters
            if (normalizedFilter.indexOf("*") != -1) 
                throw new EimException("EIMERR_CHAR_INVAL");
         
            PolicyFilterJNDI policyFilter = new PolicyFilterJNDI(null, 
                                                                 PolicyFilter.EIM_CERTIFICATE_FILTER,
                                                                 this,
                                                                 normalizedFilter,
                                                                 this.getDomain());

            // A non-null DN means the filter is already stored, so adding it again is not an
            // error.
            String filterPolicyDN = policyFilter.getDn();
            if (filterPolicyDN != null) {
              // already defined, nothing to do
              return;
            }

            // add the new filter policy to the Filter Policies container
            policyFilter.create();

	}

    /**
     * Remove the certificate filter from this registry.
     * @param filterValue The filterValue to be removed.
     * @exception EimException
     *
     * @see addCertificateFilter
     */
	public void removeCertificateFilter(String filterValue)
    throws EimException
	{
            setCurrentAPI("removeCertificateFilter");
            getDomain().checkVersion(Domain.EIM_VERSION_2, getCurrentAPI());
            checkX509Status();
            // With no container there is nothing to remove. The call still fails if the registry
            // entry itself is missing.
            if (!findFilterContainer()) {
                existCheck(); // check if registry in the directory
                // no filters to remove
                return;
            }

            // let the manager do the delete work i.e. filter or filters
            PolicyFilterManager mgr = new PolicyFilterManager(this);
            // The filter value is passed as given; this method does not normalize it.
            mgr.removePolicyFilters(this, 
                                    PolicyFilter.EIM_CERTIFICATE_FILTER, 
                                    filterValue);
	}

    /*
     * Set getPolicyFilters(int) implemented in Registry interface
     */
    public Set getPolicyFilters(int policyFilterType)  throws EimException {
        setCurrentAPI("getPolicyFilters");
        getDomain().checkVersion(Domain.EIM_VERSION_2, getCurrentAPI());
        // Fails on a missing registry before the manager searches.
        existCheck();
        PolicyFilterManager mgr = new PolicyFilterManager(this);
        return mgr.getPolicyFilters(this, policyFilterType);
    }

    /**
     * Throws an EimException if the registry is not in the directory.
     */
     void existCheck() throws EimException {
       
       // The value is discarded; the call serves only to throw when the entry cannot be read.
       JNDIUtil.getAttribute(getCurrentAPI(), getDomain().getDirCtx(), getRDn(),
                                    "ibm-entryuuid");
     }
                                     
    /**
     * Returns whether or not the Registry has the Filter Policies container.
     * @return whether there is a container in the directory for filter policies
     * or not. <code>true</code> if the container exists, otherwise <code>false</code>.
     */
      boolean findFilterContainer() throws EimException {

        // get the container 
        String containerDN =  "cn=" + "Filter Policies" + "," + getRDn();

        // An object-scope search on the container DN, with no attributes returned. The result is
        // true only if that entry exists and is a container.
        String [] attrs = EimConstants.NOATTS;
        String searchFilter = "(objectclass=container)";

        NamingEnumeration result;

        try {
          result = JNDIUtil.searchLDAP(SearchControls.OBJECT_SCOPE, attrs, searchFilter,
                                       containerDN, getDomain().getDirCtx());

          // NameNotFoundException below means the container is absent, so the answer is false;
          // other directory errors are wrapped and rethrown.
          return result.hasMore();
        } catch (NameNotFoundException notfound) {
          // they are not there nothing to return
        } catch (NamingException ne) {
          throw new EimException(ne);
        }

        return false;
      }

}
