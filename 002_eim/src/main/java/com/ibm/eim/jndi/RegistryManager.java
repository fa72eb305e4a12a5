/*
 * Finds, creates and validates registry entries kept under the registries container of a domain's
 * directory, working through the directory context that the domain supplies. The add methods
 * validate the name and type first, then build a registry object of the matching kind and have it
 * create its own entry. The lookups assemble an LDAP filter, search one level below the registries
 * container, and turn each hit back into a registry object or a bare name. Resolving a hit to an
 * object costs one more lookup per entry, because the search result shows only its name and the
 * kind has to be read separately.
 */
package com.ibm.eim.jndi;

import com.ibm.eim.EimException;
import com.ibm.eim.GroupRegistry;
import com.ibm.eim.Registry;
import com.ibm.eim.RegistryAlias;

import java.util.HashSet;
import java.util.Set;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class RegistryManager extends ApiManager {

    protected static String copyright() {
        return " Licensed Materials - Property of IBM, 5722SS1 (C) COPYRIGHT 2003, 2006 All Rights Reserved. " + "US Government Users restricted Rights - "
                + " Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
    }

    RegistryManager(DomainJNDI domain, String curApi) {
        super(domain, curApi);
    }

    RegistryManager(DomainJNDI x) {
        super(x);
    }

    RegistryManager(RegistryJNDI x) {
        super(x);
    }

    RegistryManager(ApiManager x) {
        super(x);
    }

    /**
     * The parent system registry is checked after the application registry's own name and type.
     * Its full DN is resolved before the new entry is built, so the entry is never created when
     * the parent is missing or is not a system registry.
     */
    Registry addApplicationRegistry(String name, String type, String description, String systemRegName) throws EimException {

        checkCreateParms(name, type, Registry.EIM_APPLICATION_REGISTRY);
        StringUtil.checkName(getCurrentAPI(), systemRegName);
        String systemRegistryDN = checkSystemRegistry(systemRegName);

        ApplicationRegistryJNDI applicationRegistryJNDI = new ApplicationRegistryJNDI(name, getDomain());
        applicationRegistryJNDI.create(description, type, systemRegName, systemRegistryDN);
        return applicationRegistryJNDI;
    }

    Registry addSystemRegistry(String name, String type, String description, String uri) throws EimException {

        checkCreateParms(name, type, Registry.EIM_SYSTEM_REGISTRY);
        SystemRegistryJNDI systemRegistryJNDI = new SystemRegistryJNDI(name, getDomain());
        systemRegistryJNDI.create(description, type, uri);
        return systemRegistryJNDI;
    }

    GroupRegistry addGroupRegistry(String name, String type, String description) throws EimException {

        checkCreateParms(name, type, Registry.EIM_GROUP_REGISTRY);
        GroupRegistryJNDI groupRegistryJNDI = new GroupRegistryJNDI(name, getDomain());
        groupRegistryJNDI.create(description, type);
        return groupRegistryJNDI;
    }

    /**
     * The type must end in -caseExact or -caseIgnore. A group registry must also use one of the
     * two group types, and an application or system registry must not use them. Each of the three
     * failures raises the same message, with the API name and the type filled in. A null type
     * fails the first test and never reaches the equals calls.
     */
    void checkCreateParms(String name, String type, int kind) throws EimException {
        // Check all the parms passed on the create of a registry,
        // including whether the type fits the kind of registry
        EimException eim;
        StringUtil.checkName(getCurrentAPI(), name);
        if (type == null || !(type.endsWith("-caseExact") || type.endsWith("-caseIgnore"))) {
            eim = new EimException("{0}: registry type {1} is null, does not end with -caseExact or -caseIgnore, or is not valid for the type of registry");
            eim.setSubstitutions(new String[] { getCurrentAPI(), type });
            throw eim;
        }
        if (kind == Registry.EIM_GROUP_REGISTRY) {
            // Group registries need a group registry type
            if (!type.equals(Registry.EIM_REGTYPE_GROUP_REGISTRY_EX) && !type.equals(Registry.EIM_REGTYPE_GROUP_REGISTRY_IG)) {
                eim = new EimException("{0}: registry type {1} is null, does not end with -caseExact or -caseIgnore, or is not valid for the type of registry");
                eim.setSubstitutions(new String[] { getCurrentAPI(), type });
                throw eim;

            }

        }
        if (kind == Registry.EIM_APPLICATION_REGISTRY || kind == Registry.EIM_SYSTEM_REGISTRY) {
            // Can't have a group registry type
            if (type.equals(Registry.EIM_REGTYPE_GROUP_REGISTRY_EX) || type.equals(Registry.EIM_REGTYPE_GROUP_REGISTRY_IG)) {
                eim = new EimException("{0}: registry type {1} is null, does not end with -caseExact or -caseIgnore, or is not valid for the type of registry");
                eim.setSubstitutions(new String[] { getCurrentAPI(), type });
                throw eim;

            }

        }
    }

    /**
     * Any failure ends in the same 'does not exist, or cannot be accessed' exception. That covers
     * a registry of a different kind and an error raised while reading the kind. On success the
     * caller gets the registry's full DN.
     */
    private String checkSystemRegistry(String systemRegistryName) throws EimException {
        SystemRegistryJNDI systemRegistryJNDI = new SystemRegistryJNDI(systemRegistryName, getDomain());
        try {
            if (!(systemRegistryJNDI.getKind() == Registry.EIM_SYSTEM_REGISTRY)) {
                EimException eim = new EimException("{0}: system registry name {1} does not exist, or cannot be accessed");
                eim.setSubstitutions(new String[] { getCurrentAPI(), systemRegistryName });
                throw eim;
            }
        }
        catch (EimException e) {
            EimException eim = new EimException("{0}: system registry name {1} does not exist, or cannot be accessed");
            eim.setSubstitutions(new String[] { getCurrentAPI(), systemRegistryName });
            throw eim;
        }
        return systemRegistryJNDI.getFullDn();

    }

    /**
     * The name is first wrapped as a system registry only so that its stored kind can be read. If
     * that kind is application or group, the object is rebuilt as that subclass, and the caller
     * receives a type that matches the entry.
     */
    RegistryJNDI getRegistryByName(String regName) throws EimException {

        StringUtil.checkName(getCurrentAPI(), regName);
        RegistryJNDI reg = new SystemRegistryJNDI(regName, getDomain());
        if (!(reg.getKind() == Registry.EIM_SYSTEM_REGISTRY)) {
            if (reg.getKind() == Registry.EIM_APPLICATION_REGISTRY) {
                reg = new ApplicationRegistryJNDI(regName, getDomain());
            }
            if (reg.getKind() == Registry.EIM_GROUP_REGISTRY) {
                reg = new GroupRegistryJNDI(regName, getDomain());
            }

        }
        return reg;
    }

    /**
     * Any other regKind value raises an exception before any search runs. A null or empty name or
     * type adds no filter term, and '*' in either one is passed through as a wildcard.
     */
    Set getRegistries(String regName, String regType, int regKind) throws EimException {
        // regKind: 1 system, 2 application, 3 group, 0 for all

        String objectClassFilter = "";
        switch (regKind) {
            case Registry.EIM_ALL_REGISTRIES:
                break;
            case Registry.EIM_SYSTEM_REGISTRY:
                objectClassFilter = "(objectclass=ibm-eimSystemRegistry)";
                break;
            case Registry.EIM_APPLICATION_REGISTRY:
                objectClassFilter = "(objectclass=ibm-eimApplicationRegistry)";
                break;
            case Registry.EIM_GROUP_REGISTRY:
                objectClassFilter = "(objectclass=ibm-eimGroupRegistry)";
                break;
            default:
                EimException eim = new EimException("{0}: registry kind for registry {1} is not valid or cannot be accessed");
                eim.setSubstitutions(new String[] { getCurrentAPI(), regName });
                throw eim;
        }

        String regNameFilter = "";
        if (regName != null && regName.length() > 0) {
            regNameFilter = "(" + "ibm-eimRegistryName" + "=" + escapeFilterValue(regName, true) + ")";
        }
        String regTypeFilter = "";
        if (regType != null && regType.length() > 0) {
            regTypeFilter = "(" + "ibm-eimregistrytype" + "=" + escapeFilterValue(regType, true) + ")";
        }

        // AND the object class, name and type filters together
        String combinedFilters = objectClassFilter + regNameFilter + regTypeFilter;
        String fullFilter = null;
        if (combinedFilters != null && combinedFilters.length() > 0) {
            fullFilter = "(" + "&" + objectClassFilter + regNameFilter + regTypeFilter + ")";
        }

        return getRegistries(fullFilter, false);

    }

    /**
     * The UUID is escaped without keeping wildcards, so a '*' in it can only match literally. A
     * NamingException gives null, the same as no match.
     */
    RegistryJNDI getRegistryByUUID(String uuid) throws EimException {
        try {
            String filter = "(" + "ibm-entryuuid" + "=" + escapeFilterValue(uuid, false) + ")";

            String[] attr = { "ibm-eimRegistryName" };
            NamingEnumeration results = JNDIUtil.searchLDAP(SearchControls.ONELEVEL_SCOPE, attr, filter, "cn=Registries", getDirCtx());
            Set regList = processRegistrySearchResults(results, false);
            // If several entries matched, the one returned depends on the set's iteration order.
            if (!regList.iterator().hasNext()) {
                return null;
            }
            else {
                return (RegistryJNDI) regList.iterator().next();
            }
        }
        catch (EimException ex) {
            throw new EimException(ex);
        }
        catch (NamingException nf) {
            return null;
        }
    }

    Set getRegistries(String regName, int regKind) throws EimException {
        // Obtain set of all registries of the specified regkind with the
        // specified registry name. regkind=0 for all. Returns empty list if none found

        return getRegistries(regName, null, regKind);

    }

    Set getRegistries(String regName) throws EimException {
        // Obtain set of all registries with the specified registry name
        // Returns empty list if none found
        return getRegistries(regName, null, Registry.EIM_ALL_REGISTRIES);

    }

    Set getRegistries() throws EimException {
        // Obtain set of all registries
        // Returns empty list if none found
        return getRegistries(null, null, Registry.EIM_ALL_REGISTRIES);
    }

    Set getRegistriesByAlias(RegistryAlias regAlias) throws EimException {
        return getRegistriesByAlias(regAlias, false);
    }

    /**
     * The alias filter value comes from StringUtil and is used as built, with no escaping here.
     * namesOnly decides whether the caller gets names or registry objects.
     */
    private Set getRegistriesByAlias(RegistryAlias regAlias, boolean namesOnly) throws EimException {
        String filter = "(" + "ibm-eimregistryaliases" + "="
                + StringUtil.buildSearchRegistryAliasAttribute(getCurrentAPI(), regAlias) + ")";
        return getRegistries(filter, namesOnly);
    }

    /**
     * The registry name is read from each result's entry name, not from its attributes. It is
     * either kept as a string or resolved through getRegistryByName to an object of the right
     * kind. A HashSet is used, so results that are equal collapse into one. No hits give an empty
     * set.
     */
    Set processRegistrySearchResults(NamingEnumeration results, boolean namesOnly) throws NamingException, EimException {

        HashSet regsHS = new HashSet();

        // loop through every registry name
        while (results.hasMore()) {
            SearchResult sResult = (SearchResult) results.next();
            String name;

            name = StringUtil.getValueFromDn("ibm-eimRegistryName", sResult.getName(), true, getCurrentAPI());

            if (namesOnly) {
                regsHS.add(name);
                continue;
            }
            // get the registry to find out which type
            RegistryJNDI reg = getRegistryByName(name);
            regsHS.add(reg);

        }

        return regsHS;
    }

    /**
     * The given filter is always ANDed with the generic registry object class. For example,
     * "(x=y)" becomes "(&(objectclass=ibm-eimRegistry)(x=y))", and null becomes just the object
     * class term. A directory error is rethrown as an EimException.
     */
    Set getRegistries(String filter, boolean namesOnly) throws EimException {
        String fullFilter;

        String objectFilter = "(" + "objectclass" + "=" + "ibm-eimRegistry" + ")";
        if (filter == null) {
            fullFilter = objectFilter;
        }
        else {
            fullFilter = "(" + "&" + objectFilter + filter + ")";
        }
        String[] retAtts;
        // Only the entry names are needed when namesOnly is set
        if (namesOnly) {
            retAtts = EimConstants.NOATTS;
        }
        else {
            retAtts = new String[] { "objectclass" };
        }
        try {
            NamingEnumeration results = JNDIUtil.searchLDAP(SearchControls.ONELEVEL_SCOPE, retAtts, fullFilter, "cn=Registries", getDirCtx());
            return processRegistrySearchResults(results, namesOnly);

        }
        catch (NamingException ne) {
            throw new EimException(ne);
        }
    }

    Set getRegistryNames(RegistryAlias regAlias) throws EimException {
        return getRegistriesByAlias(regAlias, true);
    }

    // static methods
    static RegistryJNDI getRegistryByName(String currentAPI, DomainJNDI parentDomain, String regName) throws EimException {
        RegistryManager mgr = new RegistryManager(parentDomain, currentAPI);
        return mgr.getRegistryByName(regName);
    }

    static RegistryJNDI getRegistryByUUID(String currentAPI, DomainJNDI parentDomain, String uuid) throws EimException {
        RegistryManager mgr = new RegistryManager(parentDomain, currentAPI);
        return mgr.getRegistryByUUID(uuid);
    }

    private DirContext getDirCtx() throws EimException {
        return getDomain().getDirCtx();
    }

    /**
     * Backslash, parentheses and NUL are turned into LDAP hex escapes so that the value cannot
     * change the filter's structure. keepWildcards decides whether '*' stays a wildcard. For
     * example, "a(b)*" becomes "a\28b\29*" with true and "a\28b\29\2a" with false.
     */
    private static String escapeFilterValue(String value, boolean keepWildcards) {
        if (value == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\5c");
                    break;
                case '(':
                    sb.append("\\28");
                    break;
                case ')':
                    sb.append("\\29");
                    break;
                case '\0':
                    sb.append("\\00");
                    break;
                case '*':
                    sb.append(keepWildcards ? "*" : "\\2a");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

}
