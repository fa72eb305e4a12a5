package com.ibm.eim.jndi;

import com.ibm.eim.EimException;
import com.ibm.eim.SystemRegistry;

import java.util.Set;

import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;

/**
 * The JNDI SystemRegistry object.
 */
public class SystemRegistryJNDI extends RegistryJNDI implements SystemRegistry {
    /**
     * Returns the copyright for the current file
     * 
     * @return the copyright string
     */
    protected static String copyright() {
        return " Licensed Materials - Property of Example Vendor, 5722SS1 (C) COPYRIGHT 2003, 2006 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.";
    }

    /**
     * Construct a SystemRegistry. This should only be called from within the EIM package.
     * 
     * @param name
     *            The relative distinguished name for this system registry.
     * @param parentDomain
     *            The parent domain object.
     */
    SystemRegistryJNDI(String name, DomainJNDI parentDomain) {
        super(name, parentDomain);
    } // end of constructor

    /**
     * Returns the value of an existing Universal Resource Identifier path
     * associated with this SystemRegistry.
     * 
     * @return The URI for this SystemRegistry
     * @throws EimException
     */
    public String getUri() throws EimException {

        // The API name set here is passed to JNDIUtil with the directory call.
        setCurrentAPI("getUri");
        return JNDIUtil.getAttribute(
            getCurrentAPI(),
            getDomain().getDirCtx(),
            getRDn(),
            "labeledURI");
    }

    /**
     * Modify the value of the SystemRegistry's Universal Resource Identifier
     * path.
     * 
     * @param uri
     *            The Universal Resource Identifier path to set for this
     *            SystemRegistry.
     * @throws EimException
     */
    public void setUri(String uri) throws EimException {
        setCurrentAPI("setUri");
        // REPLACE_ATTRIBUTE overwrites any existing labeledURI values on this registry's entry
        // with uri.
        JNDIUtil.modifyAttribute(
            getCurrentAPI(),
            getDomain().getDirCtx(),
            getRDn(),
            DirContext.REPLACE_ATTRIBUTE,
            "labeledURI",
            uri);
    }

    /**
     * Retrieve the set of GroupRegistry objects for the SystemRegistry.
     * 
     * @return The set of GroupRegistry objects for this SystemRegistry.
     * @throws EimException
     */
    public Set getGroupRegistries() throws EimException {
        // The API name is set before delegating, so getCurrentAPI names this method during the
        // call.
        setCurrentAPI("getGroupRegistries");
        return getGroupReg();
    }

    /**
     * Retrieve the set of names of GroupRegistry objects for the SystemRegistry.
     * 
     * @return The set of GroupRegistry names for this SystemRegistry.
     * @throws EimException
     */
    public Set getGroupRegistryNames() throws EimException {
        setCurrentAPI("getGroupRegistryNames");
        return getGroupRegNames();
    }

    /**
     * Creates the system registry entry in the directory.
     * 
     * @param description
     *            The description attribute of this registry.
     * @param type
     *            The type of the registry.
     * @param uri
     *            The URI attribute of this registry.
     * @throws EimException
     */
    protected void create(String description, String type, String uri) throws EimException {

        // Set the object variables...
        _type = type;
        // The fields are set before the entry is written, so they keep these values even if
        // create(attributes) throws. The type is kept on the object; it is not added to the
        // attributes here.
        _kind = EIM_SYSTEM_REGISTRY;

        // Initialize the attributes that must be added to the directory entry.
        BasicAttributes attributes = new BasicAttributes();

        // The entry carries both the generic registry class and the system registry class, under
        // top.
        BasicAttribute objectClass = new BasicAttribute("objectclass");
        objectClass.add("top");
        objectClass.add("ibm-eimRegistry");
        objectClass.add("ibm-eimSystemRegistry");

        attributes.put(objectClass);

        // These are optional.
        if (description != null && description.length() > 0) {
            attributes.put("description", description);
        }
        if (uri != null && uri.length() > 0) {
            attributes.put("labeledURI", uri);
        }

        // Add the registry to the directory.
        create(attributes);

    } // end of create
}
