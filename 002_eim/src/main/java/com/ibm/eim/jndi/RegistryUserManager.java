package com.ibm.eim.jndi;

import com.ibm.eim.EimException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * Finds and creates registry-user entries (objectclass ibm-eimRegistryUser) under cn=Users of a
 * registry, or of every registry of the domain.
 */
public class RegistryUserManager extends ApiManager
{
    /**
    Indicate the copyright notice. 
    **/
    protected static String copyright()
    { 
        return " Licensed Materials - Property of Example Corp, 5722SS1 (C) COPYRIGHT 2003, 2006 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Corp."; 
    }

    RegistryUserManager(RegistryJNDI x){ super(x);}
    RegistryUserManager(ApiManager x){ super(x);}

    /**
     * Returns the users matching every argument that is not null, as TargetIdentityJNDI objects.
     *
     * @param reg            the registry, or null for all registries of the domain
     * @param userName       the user name; it is normalized for each user's registry
     * @param targetIdAssoc  a UUID in ibm-eimTargetIdAssoc
     * @param additionalInfo a value of ibm-eimAdditionalInformation
     * @return the users found, or an empty set
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    Set getUsers(RegistryJNDI reg, String userName, String targetIdAssoc, String additionalInfo)
    throws EimException
    {
        // The values go in as filter arguments, which JNDI escapes. With a registry, the name is
        // normalized before the search; without one, the server's case-insensitive match finds
        // candidates and each is checked below against its own registry.
        String filter = "(&(objectclass=" + EimConstants.REGISTRY_USER_OBJ_CLS + ")";
        Object[] args = new Object[3];
        if (userName != null) {
            args[0] = reg == null ? userName : reg.normalize(userName);
            filter += "(" + EimConstants.TGT_UID + "={0})";
        }
        if (targetIdAssoc != null) {
            args[1] = targetIdAssoc;
            filter += "(" + EimConstants.TGT_ID_ASSOC + "={1})";
        }
        if (additionalInfo != null) {
            args[2] = additionalInfo;
            filter += "(" + EimConstants.ADDL_INFO + "={2})";
        }
        filter += ")";

        SearchControls constraints = new SearchControls();
        constraints.setReturningAttributes(new String[] {EimConstants.CN, EimConstants.TGT_UID});
        String base;
        if (reg == null) {
            constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
            base = EimConstants.REGISTRY_BASE;
        }
        else {
            constraints.setSearchScope(SearchControls.ONELEVEL_SCOPE);
            base = EimConstants.REGISTRY_CONTAINER_USERS_BASE + "," + reg.getRDn();
        }

        HashSet rval = new HashSet();
        HashMap regCache = new HashMap();
        try {
            NamingEnumeration results = getDomain().getDirCtx().search(base, filter, args, constraints);
            while (results.hasMore()) {
                SearchResult aResult = (SearchResult) results.next();
                String name = JNDIUtil.getAttribute(aResult, EimConstants.TGT_UID);
                String cn = JNDIUtil.getAttribute(aResult, EimConstants.CN);
                RegistryJNDI userReg = reg;
                if (userReg == null)
                    userReg = getRegistryOfEntry(aResult.getNameInNamespace(), regCache);
                // -caseExact registries keep names apart that the server matches alike.
                if (userName != null && !name.equals(userReg.normalize(userName)))
                    continue;
                rval.add(new TargetIdentityJNDI(name, cn, userReg));
            }
        }
        catch (NameNotFoundException nf) {
            // no registry or no cn=Users container: no users
        }
        catch (NamingException ne) {
            EimException eim = new EimException(EimConstants.EMSG_LIST_FAILED, ne);
            eim.setSubstitutions(new String[] {getCurrentAPI()});
            throw eim;
        }
        return rval;
    }

    /**
     * Returns the user entry of a registry, creating it when asked.
     *
     * @param reg    the registry
     * @param uid    the user name as given; it is normalized here
     * @param create whether to create the entry when there is none
     * @return the user, whose getRDn() names its entry
     */
    RegistryUserJNDI getRegistryUser(RegistryJNDI reg, String uid, boolean create)
    throws EimException
    {
        Set users = getUsers(reg, uid, null, null);
        if (users.size() == 1)
            return (RegistryUserJNDI) users.iterator().next();
        if (users.size() > 1) {
            EimException eim = new EimException(EimConstants.EMSG_MULTIPLE_ENTRIES);
            eim.setSubstitutions(new String[] {getCurrentAPI()});
            throw eim;
        }
        if (!create) {
            EimException eim = new EimException(EimConstants.EMSG_REGISTRY_RETRIEVE_USER_FAILED);
            eim.setSubstitutions(new String[] {getCurrentAPI(), uid, reg.getName()});
            throw eim;
        }

        String normUid = reg.normalize(uid);
        RegistryUserJNDI user = new RegistryUserJNDI(normUid, reg);
        BasicAttributes attrs = new BasicAttributes();
        BasicAttribute objectClass = new BasicAttribute(EimConstants.OBJECTCLASS);
        objectClass.add(EimConstants.TOP);
        objectClass.add(EimConstants.REGISTRY_USER_OBJ_CLS);
        attrs.put(objectClass);
        attrs.put(EimConstants.CN, user.getCn());
        attrs.put(EimConstants.TGT_UID, normUid);
        try {
            getDomain().getDirCtx().createSubcontext(user.getRDn(), attrs);
        }
        catch (NameAlreadyBoundException na) {
            // created meanwhile under the same name
        }
        catch (NamingException ne) {
            EimException eim = new EimException(EimConstants.EMSG_CREATE_FAILED, ne);
            eim.setSubstitutions(new String[] {getCurrentAPI(), normUid});
            throw eim;
        }
        return user;
    }

    // The registry whose cn=Users holds the entry, found from the ibm-eimRegistryName RDN of its DN.
    @SuppressWarnings({"unchecked", "rawtypes"})
    private RegistryJNDI getRegistryOfEntry(String entryDn, HashMap regCache)
    throws NamingException, EimException
    {
        String regName = null;
        for (Rdn rdn : new LdapName(entryDn).getRdns()) {
            if (rdn.getType().equalsIgnoreCase(EimConstants.REGISTRY_NAME))
                regName = rdn.getValue().toString();
        }
        RegistryJNDI reg = (RegistryJNDI) regCache.get(regName);
        if (reg == null) {
            reg = RegistryManager.getRegistryByName(getCurrentAPI(), getDomain(), regName);
            regCache.put(regName, reg);
        }
        return reg;
    }
}
