package com.ibm.eim.jndi;

import com.ibm.eim.EimException;

import javax.naming.NamingException;
import javax.naming.directory.SearchControls;

/**
 * Removes an identifier entry together with the source and target associations that refer to its
 * UUID.
 */
class EidRemover extends Remover
{     
    /**
    Indicate the copyright notice. 
    **/
    protected static String copyright()
    { 
        return " Licensed Materials - Property of Example Corp, 5722SS1 (C) COPYRIGHT 2003, 2006 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Corp."; 
    }
    
    private EidJNDI _eid = null;
    private String _eidUUID = null;
    
    EidRemover(EidJNDI eid) throws EimException
    {
        super(eid.getDomain().getDirCtx());
        _eid = eid;
        // Read here, before remove() destroys the entry, because both association searches need
        // the UUID after the entry is gone. A missing entry fails at construction, before anything
        // is removed.
        _eidUUID = JNDIUtil.getAttribute("", _dirCtx, eid.getRDn(), "ibm-entryuuid");
    }
    
    void remove() throws EimException
    {
        
        try {            
            // remove the identifiers entry.
            _dirCtx.destroySubcontext(_eid.getRDn());
            
            // remove all source associations for the eid.
            removeSourceAssociations();
            
            // remove all target associations for the eid, and the credentials of the user entries
            // that go with them.
            new AssociationUtils(_eid).removeTargetsForUUID(null, _eidUUID);
        } catch (NamingException ne) { throw new EimException(ne); }
    }
    
    // Remove all source associations referencing this ID
    private void removeSourceAssociations() throws EimException
    {
    String filter   = new StringBuffer().append("(&(objectclass=")
            .append(EimConstants.SRC_RLT_OBJ_CLS)
            .append(")(")
            .append(EimConstants.USER_ASSOC).append("=").append(_eidUUID).append("*))").toString();
            
        String retAtts[] = new String[] {EimConstants.USER_ASSOC};
        findAndProcess( filter, EimConstants.SRC_MAP_BASE,
                                retAtts, SearchControls.ONELEVEL_SCOPE, 
                                _eidUUID, 0,
                                true);
    }   
}
