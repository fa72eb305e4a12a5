package com.ibm.eim.jndi;

import com.ibm.eim.ApplicationRegistry;
import com.ibm.eim.EimException;

import java.util.Set;

import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;

/**
 * An EIM application registry accessed through JNDI.
 */
public class ApplicationRegistryJNDI extends RegistryJNDI implements ApplicationRegistry
{
    protected static String copyright()
    {
       return " Licensed Materials - Property of Example Company, 5722SS1 (C) COPYRIGHT 2003, 2006 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Company."; 
    }

    private String _systemRegistryName = null;
    
    ApplicationRegistryJNDI(String name, DomainJNDI parentDomain)
    {
        super(name, parentDomain);
    }

    /**
     * Returns the name of the system registry that is associated with
     * this Application Registry. The name is read from the registry's
     * entry DN and cached.
     *
     * @return The name of the system registry.
     *
     * @exception EimException
     *                 if the directory lookup fails.
     */
    public String getSystemRegistryName()
        throws EimException
    {
        // Set the API name first, so a failed lookup reports it as getSystemRegistryName.
        setCurrentAPI("getSystemRegistryName");
        // The name is looked up only on the first call and then cached; create() fills the cache
        // directly.
        if (_systemRegistryName == null)
        {
            String sysRegDN = JNDIUtil.getAttribute(getCurrentAPI(), getDomain().getDirCtx(), getRDn(), "ibm-eimRegistryEntryName");
            // The stored DN must begin with "ibm-eimRegistryName=" and hold a comma after the
            // name. For example, "ibm-eimRegistryName=SysA,cn=x" gives start 20, end 24 and the
            // name "SysA".
            String namePrefix = "ibm-eimRegistryName=";
            int start = namePrefix.length();
            int end = sysRegDN.indexOf(",");
            _systemRegistryName = sysRegDN.substring(start, end);
        } 
            return _systemRegistryName;
    }
    
    /**
     * Returns a collection of group registries that are associated with
     * this Application Registry.
     *
     * @return The collection of Registry objects that represents the
     *         group registries.
     *
     * @exception EimException
     *                 if the directory lookup fails.
     */

    public Set getGroupRegistries()
        throws EimException
    {
        setCurrentAPI("getGroupRegistries");
        return getGroupReg();
    }

    /**
     * Returns a collection of names of group registries which are associated
     * with this Application Registry.
     *
     * @return The collection of names of group registries.
     *
     * @exception EimException
     *                 if the directory lookup fails.
     */
    public Set getGroupRegistryNames()
        throws EimException
    {
        setCurrentAPI("getGroupRegistryNames");
        return getGroupRegNames();
    }

    /**
     * Records the system registry name, type and kind before writing the entry, so
     * getSystemRegistryName needs no directory read afterwards.
     */
    void create(String description, String type, String systemRegistryName, String systemRegistryDN)
        throws EimException
    {
        _systemRegistryName = systemRegistryName;
        _type = type;
        // application registry kind
        _kind = EIM_APPLICATION_REGISTRY;
        BasicAttributes attributes = new BasicAttributes();

        BasicAttribute objectClass = new BasicAttribute("objectclass");
        objectClass.add("top");
        objectClass.add("ibm-eimRegistry");
        objectClass.add("ibm-eimApplicationRegistry");
        attributes.put(objectClass);
        
        // Add description to the attributes
        if (description != null && description.length() > 0)
        {
            attributes.put("description", description);
        }

        // This DN links the entry to its system registry; getSystemRegistryName later parses the
        // name back out of it.
        attributes.put("ibm-eimRegistryEntryName", systemRegistryDN);
        
        create(attributes);
    }
}
