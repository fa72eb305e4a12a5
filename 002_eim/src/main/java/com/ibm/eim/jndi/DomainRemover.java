package com.ibm.eim.jndi;

import com.ibm.eim.EimException;

import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;

/**
 * Trivially removes an EIM domain.
 */
class DomainRemover extends Remover {
  protected static String copyright() {
    return " Licensed Materials - Property of Example Vendor, 5722SS1 (C) COPYRIGHT 2003, 2006 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Vendor."; //$NON-NLS-1$
  }

	DomainRemover(DirContext ctx) {
		super(ctx);
	}

	void remove() throws EimException {
		try {
			// The checks run before any deletion, so a domain that still holds identifiers or
			// registries is left untouched.
			checkExistingEIMItems();
			removeSubtree("cn=Registries"); //$NON-NLS-1$
			// Source Mappings sits below cn=Identifiers, so it is removed before its parent.
			removeSubtree("cn=Source Mappings,cn=Identifiers"); //$NON-NLS-1$
			removeSubtree("cn=Identifiers"); //$NON-NLS-1$
			removeSubtree("cn=Default Domain Policy"); //$NON-NLS-1$
			// first reset the aclentry, then remove the groups (groups can't be removed if there's an acl
			// entry for the group somewhere
			JNDIUtil.modifyAttribute("", _dirCtx, "", DirContext.REPLACE_ATTRIBUTE,  //$NON-NLS-1$ //$NON-NLS-2$
				"aclentry", "group:CN=ANYBODY:object:d"); //$NON-NLS-1$ //$NON-NLS-2$
			removeSubtree("cn=Groups"); //$NON-NLS-1$
			// destroy the context - the root of the LDAP
			_dirCtx.destroySubcontext(""); //$NON-NLS-1$
		}
		catch (NamingException ne) {
			throw new EimException(ne);
		}
	}
	
	/**
	 * Throws if any identifier or registry sits one level below its container. A missing container
	 * (NameNotFoundException) counts as empty.
	 */
	private void checkExistingEIMItems() throws NamingException, EimException {
      // Check whether identifiers or registries still exist before
      // trying to delete the EIM domain.
      
      // If anything found -> EIM domain contain entries
      try {
	      String filter = "(objectclass=ibm-eimIdentifier)"; //$NON-NLS-1$
		    NamingEnumeration results = JNDIUtil.searchLDAP(SearchControls.ONELEVEL_SCOPE, EimConstants.NOATTS,
		        filter, "cn=Identifiers", _dirCtx); //$NON-NLS-1$
		       
		    if (results.hasMore()) {
		    	results.close();
		    	EimException eim = 
		    		new EimException("Cannot delete domain because it still contains at " +  //$NON-NLS-1$ 
		    		                 "least one {0}");   //$NON-NLS-1$
		    	// The substitution fills the {0} placeholder in the message.
		    	eim.setSubstitutions(new String[] {"identifier"});  //$NON-NLS-1$
		    	throw eim;
		    }
		    } catch (NameNotFoundException nf) {}
	    
		    try {	      
	        String filter = "(objectclass=ibm-eimRegistry)"; //$NON-NLS-1$
		      NamingEnumeration results = JNDIUtil.searchLDAP(SearchControls.ONELEVEL_SCOPE, EimConstants.NOATTS,
		        filter, "cn=Registries", _dirCtx); //$NON-NLS-1$

		      if (results.hasMore()) {
		      	results.close();
		      	EimException eim = 
		      		new EimException("Cannot delete domain because it still contains at " +  //$NON-NLS-1$  
		      		                 "least one {0}");  //$NON-NLS-1$
		      	eim.setSubstitutions(new String[] {"registry"});  //$NON-NLS-1$
		      	throw eim;
		      }
		    } catch (NameNotFoundException nf) {}
		        
	}

}
