/*
 * Deletes a registry's directory entry together with the data elsewhere in the domain that refers
 * to it. The constructor captures the registry's UUID and the DN of its admin group up front. Both
 * values are still needed after the registry's own subtree has been deleted. remove refuses to
 * delete a system registry that application registries point to. Otherwise it clears X.509 policy
 * filters when they apply, then the subtree, then UUID-bearing associations on identifiers and
 * source mappings, and finally the admin group's ACL entries and the group itself.
 */
package com.ibm.eim.jndi;

import com.ibm.eim.EimException;
import com.ibm.eim.PolicyFilter;
import com.ibm.eim.Registry;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;

class RegistryRemover extends Remover {

    protected static String copyright() {
        return " Licensed Materials - Property of IBM, 5722SS1 (C) COPYRIGHT 2003, 2006 All Rights Reserved. " + "US Government Users restricted Rights - "
                + " Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
    }

    private RegistryJNDI _reg = null;
    private String _regUUID = null;
    private String _fullRegistryGroupName = null;

    RegistryRemover(RegistryJNDI reg) throws EimException {
        super(reg.getDomain().getDirCtx());
        _reg = reg;
        // The result is the DN "cn=<registry name>_admin_,cn=Groups,<domain DN>", which the ACL
        // removal below matches against.
        _fullRegistryGroupName = new StringBuffer().append("cn").append("=").append(_reg.getName()).append("_admin_")
                .append(",").append("cn").append("=").append("Groups").append(",").append(
                        reg.getDomain().getDn()).toString();

        // get the registry's uuid
        _regUUID = JNDIUtil.getAttribute("", _dirCtx, reg.getRDn(), "ibm-entryuuid");
    }

    /**
     * The parent check runs first so that nothing is deleted when removal has to be refused. The
     * association and ACL steps come after the subtree removal and depend only on the values saved
     * by the constructor.
     */
    void remove() throws EimException {
        if (isParentRegistry()) {
            throw new EimException("Cannot remove system registry with existing application registry");
        }
        // an x509 registry also has policy filters to remove
        if (_reg.isX509Reg()) {
            PolicyFilterManager mgr = new PolicyFilterManager(_reg);
            mgr.removeAllFilters(_reg, PolicyFilter.EIM_ALL_FILTERS);
        }

        removeSubtree(_reg.getRDn());
        removeRegistryAssociationsFromEids();
        removeRegistryAssociationsFromSourceMappings();
        modifyRemoveACL();
    }

    /**
     * Only a system registry can be a parent. The check looks for any application registry whose
     * registry-entry-name attribute equals this registry's full DN. Requesting no attributes and
     * testing only hasMore keeps the search small, and the enumeration is closed before returning.
     */
    private boolean isParentRegistry() throws EimException {
        if (_reg.getKind() != Registry.EIM_SYSTEM_REGISTRY) {
            return false;
        }
        else {
            try {
                String filter = new StringBuffer().append("(").append("&").append("(").append(
                        "objectclass").append("=").append("ibm-eimApplicationRegistry").append(")")
                        .append("(").append("ibm-eimRegistryEntryName")
                        .append("=").append(escapeFilterValue(_reg.getFullDn())).append(")").append(")").toString();
                NamingEnumeration results = JNDIUtil.searchLDAP(SearchControls.ONELEVEL_SCOPE, EimConstants.NOATTS, filter, "cn=Registries", _reg.getDomain()
                        .getDirCtx());
                boolean found = results.hasMore();
                results.close();
                return found;
            }
            catch (NamingException ne) {
                throw new EimException(ne);
            }
        }
    }

    // remove adminUserAssoc and source attributes that contain _regUUID as the first
    // element
    private void removeRegistryAssociationsFromEids() throws EimException {

        // The filter matches identifiers where either association attribute begins with the
        // registry UUID, because the wildcard comes only after it.
        String filter = new StringBuffer().append("(").append("&").append("(").append(
                "objectclass").append("=").append("ibm-eimIdentifier").append(")").append("(")
                .append("|").append("(").append("ibm-eimAdminUserAssoc").append("=").append(_regUUID).append(
                        "*").append(")").append("(").append("ibm-eimSourceUserAssoc").append(
                        "=").append(_regUUID).append("*").append(")").append(")").append(
                        ")").toString();

        String[] retAtts = { "ibm-eimAdminUserAssoc", "ibm-eimSourceUserAssoc", };

        findAndProcess(filter, "cn" + "=" + "Identifiers", retAtts, SearchControls.ONELEVEL_SCOPE, _regUUID,
                0, false);

    }

    // Remove association strings containing the registry uuid from source mappings
    private void removeRegistryAssociationsFromSourceMappings() throws EimException {

        // Unlike the identifier filter, this one matches the UUID anywhere in the association
        // value, since wildcards sit on both sides of it.
        String filter = new StringBuffer().append("(").append("&").append("(").append(
                "objectclass").append("=").append("ibm-eimSourceRelationship").append(")").append("(")
                .append("ibm-eimUserAssoc").append("=").append("*").append(_regUUID).append("*")
                .append(")").append(")").toString();

        String[] retAtts = { "ibm-eimUserAssoc" };

        findAndProcess(filter, "cn" + "=" + "Source Mappings" + "," + "cn=Identifiers", retAtts,
                SearchControls.ONELEVEL_SCOPE, _regUUID, 36, true);

    }

    /**
     * Both containers get the group's ACL entry removed before the group itself is deleted.
     */
    private void modifyRemoveACL() throws EimException {
        removeRegistryACLEntry("cn=Identifiers");
        removeRegistryACLEntry("cn=Source Mappings,cn=Identifiers");
        removeACLGroup(_reg.getName() + "_admin_");
    }

    private void removeRegistryACLEntry(String rdn) throws EimException {
        // The value must match the stored aclentry exactly, as "group:<admin group
        // DN>:normal:rsc", for REMOVE_ATTRIBUTE to take it out.
        String entry = new StringBuffer().append("group").append(":").append(_fullRegistryGroupName).append(":").append(
                "normal:").append("rsc").toString();
        JNDIUtil.modifyAttribute("", _dirCtx, rdn, DirContext.REMOVE_ATTRIBUTE, "aclentry", entry);
    }

    /**
     * Unlike the manager's version, this one always escapes '*', because the registry DN has to
     * match literally.
     */
    private static String escapeFilterValue(String value) {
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
                case '*':
                    sb.append("\\2a");
                    break;
                case '\0':
                    sb.append("\\00");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

}
