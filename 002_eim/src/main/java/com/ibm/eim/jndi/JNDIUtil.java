/*
 * Static helpers that connect EIM classes to an LDAP directory through JNDI. They run searches,
 * build access-control attribute values, add or remove single attribute values, read attributes as
 * one string or as a set, and create container entries. Directory failures in the
 * EimException-throwing variants are wrapped with an EimConstants message and substitution strings
 * naming the API, attribute and DN. The class keeps no state, so each call depends only on the
 * DirContext and names passed in.
 */
package com.ibm.eim.jndi;

import com.ibm.eim.EimException;

import java.util.HashSet;
import java.util.Set;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.AttributeInUseException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.NoSuchAttributeException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 *  general utility class for JNDI support of EIM.
 */
class JNDIUtil
{

    protected static String copyright() {
        return
        " Licensed Materials - Property of IBM, 5722SS1 " +
        "(C) COPYRIGHT 2003, 2006 All Rights Reserved. US Government Users " +
        "restricted Rights -  Use, Duplication or Disclosure restricted by " +
        "GSA ADP Schedule Contract with IBM Corp.";
    }

    /**
     * Callers such as the group registry code pass OBJECT_SCOPE with the entry's DN as base to
     * read attributes of that one entry, and then iterate the returned enumeration.
     */
    static NamingEnumeration searchLDAP(int scope, String[] atts, String filter,
              String base, DirContext dirCtx)
    throws NamingException
    {
        SearchControls constraints = new SearchControls();
        // Limits the returned attributes to those named; per JNDI, passing null instead asks for
        // all attributes.
        constraints.setReturningAttributes(atts);
        constraints.setSearchScope(scope);
        return dirCtx.search(base, filter, constraints);
    }

    static String createAclEntry(String accessGroup, String permissions,
              String eimDomainDN)
    {
        // The entry has the form group:cn=<group>,<GROUP_ACCESS_BASE>,<domain DN>:<permissions>.
        // For example, group "Admins", permissions "p" and domain DN "d" give
        // "group:cn=Admins,<GROUP_ACCESS_BASE>,d:p".
        return new StringBuffer().append("group:cn=").append(accessGroup)
               .append(",").append(EimConstants.GROUP_ACCESS_BASE).append(",").append(eimDomainDN)
               .append(":").append(permissions).toString();
    }

    static Attribute createAclAttribute(String eimDomainDN,
             String[] attributes, String[] values)
    {
        BasicAttribute aclentryAttr = new BasicAttribute(EimConstants.ACCESS_ATTR_ACL_ENTRY);
        
        // Pairs groups with permissions by index and stops at the shorter array. With 3 groups and
        // 2 permission strings, only 2 entries are added, so the attribute may hold fewer values
        // than groups given.
        for (int i = 0; i < attributes.length && i < values.length; ++i)
        {
            aclentryAttr.add(createAclEntry(attributes[i], values[i], eimDomainDN));
        }
        return aclentryAttr;
    }

    static void modifyAttribute(String currentAPI, DirContext dir, String dn, 
        int operation, String attrName, String attrValue)
    throws EimException
    {
        BasicAttributes attrs = new BasicAttributes();
        // Only the single value given is added or removed, not the whole attribute.
        attrs.put(attrName, attrValue);
        try
        {   modifyAttributes(dir, dn, operation, attrs);
        }
        catch (NamingException ne)
        {
            // Four substitutions are supplied: API name, attribute name, value and DN.
            EimException eim = new EimException(
                EimConstants.EMSG_UPDATE_FAILED, ne);
            eim.setSubstitutions(new String[] 
                {currentAPI, attrName, attrValue, dn});
            throw eim;
        }
    }

    static void modifyAttribute(String currentAPI, DirContext dir, String dn, 
        int operation, String attrName, byte[] attrValue)
    throws EimException
    {
        BasicAttributes attrs = new BasicAttributes();
        attrs.put(attrName, attrValue);
        try
        {   modifyAttributes(dir, dn, operation, attrs);
        }
        catch (NamingException ne)
        {
            EimException eim = new EimException(
               EimConstants.EMSG_UPDATE_FAILED, ne);
            // Unlike the String overload, the value is left out of the substitutions and only
            // three strings are given.
            eim.setSubstitutions(new String[] 
                {currentAPI, attrName, dn});
            throw eim;
        }
    }

    /**
    * Common modification of directory attributes.
    * Note that this method will ignore attempts to delete an attribute
    * that isn't there and will ignore attempts to add a value which is
    * already there.
    */
    static void modifyAttributes(DirContext dir, String dn, int operation,
          BasicAttributes attrs)
    throws NamingException
    {
        try
        {   // try to perform the operation...
            // Any NamingException other than the two handled below propagates unchanged to the
            // caller. A duplicate add or a missing value on remove is swallowed, so repeating an
            // add or remove leaves the entry unchanged and reports no error.
            dir.modifyAttributes(dn, operation, attrs);
        }
        catch (AttributeInUseException inUse)
        {   // if the operation was trying to add an attribute, 
            // then it must be already there...  otherwise, rethrow
            if (operation != DirContext.ADD_ATTRIBUTE)
                throw inUse;
        }
        catch (NoSuchAttributeException noSuch)
        {   // if the operation was trying to delete an attribute, 
            // then it must be not there...  otherwise, rethrow
            if ((operation != DirContext.REMOVE_ATTRIBUTE))
                throw noSuch;
        }
    }

    static String getAttribute(SearchResult res, String attrName)
    throws NamingException
    {
        Attributes attrs = res.getAttributes();
        return getAttribute(attrs, attrName);
    }

    static String getAttribute(Attributes attrs, String attrName)
    throws NamingException
    {
        Attribute attr = attrs.get(attrName);
        // A missing attribute and an attribute with a null first value both return the empty
        // string, so callers cannot tell these apart from each other.
        if ((attr == null) || (attr.get() == null))
            return "";

        // Attribute.get() returns only the first value, so for a multi-valued attribute the other
        // values are dropped. The value must be a String for the cast.
        return (String)attr.get();
    }

    static String getAttribute(String currentAPI, DirContext dir,
        String dn, String attrName)
    throws EimException
    {
        try
        {
            // Requests just the one attribute from the entry at dn, then reuses the Attributes
            // overload.
            Attributes attrs = dir.getAttributes(dn, new String[] {attrName});
            return getAttribute(attrs, attrName);
        }
        catch (NamingException ne)
        {
            EimException eim = new EimException(
                 EimConstants.EMSG_GET_ATTRIBUTE_FAILED, ne);
            eim.setSubstitutions(new String[] 
                {currentAPI, attrName, dn});
            throw eim;
        }
    }

    static Set getAttributeSet(SearchResult res, String attrName)
    throws NamingException
    {
        Attributes attrs = res.getAttributes();
        return getAttributeSet(attrs, attrName);
    }

    static Set getAttributeSet(Attributes attrs, String attrName)
    throws NamingException
    {
        Attribute attr = attrs.get(attrName);
        HashSet s = new HashSet();
        if (attr != null)
        {
            // Copies every value of a multi-valued attribute. Equal values collapse in the set,
            // and an absent attribute yields an empty set rather than null.
            for (int i = 0; i < attr.size(); i++)
                s.add(attr.get(i));
        }
        return s;
    }

    static Set getAttributeSet(String currentAPI, DirContext dir,
        String dn, String attrName)
    throws EimException
    {
        try
        {
            // A missing entry raises a NamingException here, which is wrapped. GroupRegistryJNDI
            // avoids this for its own reads by searching and catching NameNotFoundException
            // instead.
            Attributes attrs = dir.getAttributes(dn, new String[] {attrName});
            return getAttributeSet(attrs, attrName);
        }
        catch (NamingException ne)
        {
            EimException eim = new EimException(
                 EimConstants.EMSG_GET_ATTRIBUTE_FAILED, ne);
            eim.setSubstitutions(new String[] 
                {currentAPI, attrName, dn});
            throw eim;
        }
    }

    static void createContainer(String currentAPI, DirContext dirCtx,
        String containerName, String dn, Attribute extraAttribute)
    throws EimException
    {
        // build the DN of the container
        String base = new StringBuffer().append("cn=").append(containerName).toString();
        // With containerName "Groups" and dn "o=x", the base is "cn=Groups,o=x"; with a null or
        // empty dn it stays "cn=Groups", relative to dirCtx.
        if ((dn != null) && (dn.length() > 0))
            base = new StringBuffer().append(base).append(",").append(dn).toString();
        
        // build the specific object class attribute
        BasicAttributes attributes = new BasicAttributes();
        BasicAttribute objectClass = new BasicAttribute(EimConstants.OBJECTCLASS);
        objectClass.add(EimConstants.TOP);
        objectClass.add(EimConstants.CONTAINER);
        attributes.put(objectClass);

        // add the commonName attribute
        attributes.put(EimConstants.CN, containerName);

        // add the extra attribute if one was given
        if (extraAttribute != null)
            attributes.put(extraAttribute);
            
        // The new subcontext is closed at once, because only the entry's creation is needed here.
        try
        {   dirCtx.createSubcontext(base, attributes).close();
        }
        catch (NamingException ne)
        {   EimException eim = new EimException(
                EimConstants.EMSG_CREATE_CONTAINER_FAILED, ne);
            eim.setSubstitutions(new String[] {currentAPI, containerName, base});
            throw eim;
        }
    }
}
