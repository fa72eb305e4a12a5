package com.ibm.eim.jndi;

import com.ibm.eim.EimException;

import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Deletes directory entries and attribute values through the DirContext given at construction.
 * Every name used here is relative to that context.
 */
abstract class Remover {
  /**
   * Returns the copyright for the current file
   * 
   * @return the copyright string
   */
  protected static String copyright() {
      return " Licensed Materials - Property of Example Vendor, 5722SS1 (C) COPYRIGHT 2003, 2006 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.";
  }

  // The directory context.
  DirContext _dirCtx = null;

  // The constructor needs a DirContext to modify objects and to call
  // methods like search from.
  Remover(DirContext dirCtx) {
    _dirCtx = dirCtx;
  }

  /**
   * This method will remove the ACL group entry.
   * 
   * @param groupName
   *          The name of the group entry.
   * @throws EimException
   *           If the entry could not be removed.
   */
  void removeACLGroup(String groupName) throws EimException {
    // Escape the cn of the group.
    groupName = StringUtil.escapeDn(groupName);
    // escapeDn escapes only "/", which JNDI string names would otherwise treat as a component
    // separator.
    String rdn = "cn=" + groupName + "," + "cn=Groups";
    try {
      _dirCtx.destroySubcontext(rdn);
    } catch (NamingException e) {
      throw new EimException(e);
    }
  }

  /**
   * This method will search the directory for the specified items, then remove the values that are passed to
   * it, then update or remove the attributes.
   * 
   * @param filter
   *          The filter to search the directory for.
   * @param base
   *          The RDN of the search base.
   * @param retAtts
   *          The properties, or values, to search for.
   * @param scope
   *          The scope of the search; ONELEVEL, etc...
   * @param uuid
   *          The uuid of the assignment or association.
   * @param cmpOffset
   *          The position to start the compare at.
   * @param delete
   *          If the value is to be removed from the list of attributes.
   */
  void findAndProcess(String filter, String base, String[] retAtts, int scope, String uuid, int cmpOffset,
      boolean delete) throws EimException {
    // Fill the retAtts variable and perform the search.
    try {
      NamingEnumeration results = JNDIUtil.searchLDAP(scope, retAtts, filter, base, _dirCtx);
      // Loop through the results looking for the UUID attribute.
      while (results.hasMore()) {
        SearchResult aResult = (SearchResult) results.next();
        // Build the DN of the search result.
        String srDN = aResult.getName() + "," + base;
        // check to see if the attribute will be deleted or updated.
        for (int i = 0; i < retAtts.length; i++) {
          Attribute att = aResult.getAttributes().get(retAtts[i]);
          updateAssociatedAttribute(att, uuid, srDN, cmpOffset, delete);
        }
      } // end of while loop for results
    } catch (NamingException ne) {
      throw new EimException(ne);
    }
  } // end of findAndProcess

  /**
   * This method will process and update the values of an attribute.
   * 
   * @param attVals
   *          The attribute that contains the data.
   * @param uuid
   *          The uuid of the value stored with the attribute.
   * @param rdn
   *          The rdn of the attribute.
   * @param startPos
   *          The position to start the compare with the uuid.
   * @param remove
   *          Whether the attribute value is to be removed from the list.
   */
  void updateAssociatedAttribute(Attribute attVals, String uuid, String rdn, int startPos, boolean remove)
      throws NamingException {
    // A missing or empty attribute, for example when a result lacks one of the requested
    // attributes, means there is nothing to do.
    if (attVals == null || attVals.size() == 0) {
      return;
    }
    // When remove is set and only one value is left, the whole entry is destroyed instead of the
    // attribute being emptied. That value is not compared with uuid first.
    if (remove && attVals.size() == 1) {
      _dirCtx.destroySubcontext(rdn);
      return;
    }
    // Instantiate a "new" attribute to hold the values to be removed.
    String attName = attVals.getID();
    BasicAttribute attToRemove = new BasicAttribute(attName);
    for (int i = 0; i < attVals.size(); i++) {
      String tempString = (String) attVals.get(i);
      // Only values whose characters from startPos onward begin with uuid are removed. Example:
      // startPos 4 and uuid "abc" match "xyz:abc9" but not "abcxyz". Every value must be a String,
      // or the cast throws.
      if (tempString.startsWith(uuid, startPos)) {
        // add the value to the attribute to remove.
        attToRemove.add(tempString);
      }
    } // end of for loop to collect matching values.
    // If the size of the attribute is not zero, then there is at least one
    // value to remove from the directory, otherwise there is nothing to do.
    if (attToRemove.size() == 0) {
      return;
    }
    BasicAttributes attributes = new BasicAttributes();
    attributes.put(attToRemove);
    // REMOVE_ATTRIBUTE with listed values removes only those values; the other values and the
    // entry itself stay.
    JNDIUtil.modifyAttributes(_dirCtx, rdn, DirContext.REMOVE_ATTRIBUTE, attributes);
  } // end of updateAssociatedAttribute

  /**
   * Remove a sub-tree completely.
   * 
   * @param rdn
   *          The relative DN of the sub-tree to remove.
   * @throws EimException
   */
  void removeSubtree(String rdn) throws EimException {
    try {
      // The object-scope search confirms that the entry exists. It returns the entry with an empty
      // relative name, which deleteSubtree and genSuffix expect.
      NamingEnumeration results = JNDIUtil.searchLDAP(SearchControls.OBJECT_SCOPE, EimConstants.NOATTS,
          "objectclass=*", rdn, _dirCtx);
      if (results.hasMore()) {
        // there should only be one result from that search, use the first.
        SearchResult onlyResult = (SearchResult) results.next();
        deleteSubtree(onlyResult, rdn);
      }
    } catch (NameNotFoundException nf) {
      // Just ignore exception
    } catch (NamingException e) {
      throw new EimException(e);
    }
  }

  // generate a new suffix
  private String genSuffix(SearchResult entry, String suffix) {
    String rval;
    if (entry.getName().length() == 0) {
      rval = suffix;
    } else {
      rval = entry.getName() + suffix;
    }
    return ("," + adjustRDN(rval));
  }

  // adjust the rdn by removing leading and trailing commas
  private String adjustRDN(String rdn) {
    String rval = rdn;
    if (rval.startsWith(",")) {
      rval = rval.substring(1);
    }
    if (rval.endsWith(",")) {
      rval = rval.substring(0, rval.length() - 1);
    }
    return rval;
  }

  // remove a sub-tree
  private void deleteSubtree(SearchResult entry, String suffix) throws NamingException {
    if (entry == null) {
      return;
    }
    // get a new suffix to append to all the results from a listing of all the
    // entries under the current entry
    String newSuffix = genSuffix(entry, suffix);
    removeDescendents(entry, suffix, newSuffix);
    // Do the delete itself
    String dn = adjustRDN(entry.getName() + suffix);
    _dirCtx.destroySubcontext(dn);
  }

  // remove all the children of a node
  private void removeDescendents(SearchResult node, String suffix, String newSuffix) throws NamingException {
    String base = node.getName() + suffix;
    // remove any leading or trailing commas
    base = adjustRDN(base);
    NamingEnumeration results = JNDIUtil.searchLDAP(SearchControls.ONELEVEL_SCOPE, EimConstants.NOATTS,
        "(objectclass=*)", base, _dirCtx);
    while (results.hasMore()) {
      // Retrieve the entry and delete it
      SearchResult aResult = (SearchResult) results.next();
      // get the rest of the sub tree
      deleteSubtree(aResult, newSuffix);
    }
  }

}
