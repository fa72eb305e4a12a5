package com.ibm.eim.stubs.directory;

import java.util.UUID;

import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedAddRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSearchEntry;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.AddRequest;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.SearchResultEntry;

/**
 * Stands in for two things the EIM directory server does on its own and the EIM code relies on:
 * it gives every added entry a 36-character ibm-entryuuid (unique, never changed afterwards), and
 * its schema entry lists in IBMattributeTypes the attribute types from which DomainJNDI computes
 * the domain version (here all of them, so the version is 3).
 */
class EimOperationInterceptor
    extends InMemoryOperationInterceptor
{
    static final String ENTRY_UUID = "ibm-entryuuid";

    private static final String SCHEMA_DN = "cn=schema";
    private static final String ATTRIBUTE_TYPES = "IBMattributeTypes";

    /**
     * The OIDs DomainJNDI.getVersion looks for, each followed by a space: entry uuid (required),
     * domain (version 1), filter policy (version 2) and registry member (version 3).
     */
    private static final String[] _attributeTypes = {
        "( 1.3.18.0.2.4.1780 NAME 'ibm-entryUUID' DESC 'entry uuid' )",
        "( 1.3.18.0.2.4.2003 DESC 'domain' )",
        "( 1.3.18.0.2.4.2993 DESC 'filter policy' )",
        "( 1.3.18.0.2.4.3214 DESC 'registry member' )"
    };

    /**
     * Adds a new ibm-entryuuid to the entry being added.
     */
    @Override
    public void processAddRequest(InMemoryInterceptedAddRequest request)
    {
        AddRequest add = request.getRequest().duplicate();
        add.replaceAttribute(ENTRY_UUID, UUID.randomUUID().toString());
        request.setRequest(add);
    }

    /**
     * Adds IBMattributeTypes to the schema entry when the search asks for it.
     */
    @Override
    public void processSearchEntry(InMemoryInterceptedSearchEntry result)
    {
        SearchResultEntry entry = result.getSearchEntry();
        if (entry.getDN().equalsIgnoreCase(SCHEMA_DN)
            && result.getRequest().getAttributeList().stream().anyMatch(a -> a.equalsIgnoreCase(ATTRIBUTE_TYPES))) {
            Entry copy = entry.duplicate();
            copy.addAttribute(ATTRIBUTE_TYPES, _attributeTypes);
            result.setSearchEntry(copy);
        }
    }
}
