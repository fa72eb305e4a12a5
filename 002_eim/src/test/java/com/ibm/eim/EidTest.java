/*
 * Tests EID creation, lookup by name, alias and UUID, property changes and deletion, each against
 * a fresh domain made in @BeforeEach and removed in @AfterEach. The delete test checks the effect
 * on shared source-user entries by searching the directory directly with an UnboundID
 * LDAPConnection.
 */
package com.ibm.eim;

import static com.ibm.eim.EimDirectoryFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.net.URI;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.SearchScope;

/**
 * Identifiers against the directory stand-in.
 */
class EidTest
{
    /**
     * Replaced before every test and handed to cleanup after it.
     */
    private Domain _domain;

    @BeforeEach
    void domain() throws Exception {
        _domain = newDomain("Eid");
    }

    @AfterEach
    void cleanupDomain() {
        cleanup(_domain);
    }

    /** addEid renames on a name collision, keeping the asked name as an alias; addUniqueEid fails. */
    @Test
    void addAndAddUnique() throws Exception
    {
        Eid first = _domain.addUniqueEid("John", "first");
        assertEquals("John", first.getName());
        // 36 is the length of a UUID in its canonical hyphenated text form (8-4-4-4-12 hex
        // digits).
        assertEquals(36, first.getUuid().length());
        assertThrows(EimException.class, () -> _domain.addUniqueEid("John", null));

        // addEid, unlike addUniqueEid, accepts a name that is taken and stores a derived name
        // beginning with the one asked for.
        Eid second = _domain.addEid("John", null);
        assertNotEquals("John", second.getName());
        assertTrue(second.getName().startsWith("John"));
        assertEquals(Set.of(second.getName(), "John"), second.getAliases());
        // Two EIDs: the refused addUniqueEid call created nothing.
        assertEquals(2, _domain.getEids().size());
    }

    @Test
    void findAndProperties() throws Exception
    {
        Eid john = _domain.addEid("John", "desc");
        _domain.addEid("Mary", null);
        john.addAlias("Johnny");
        john.setDescription("changed");
        john.addAdditionalInfo("info1");
        john.addAdditionalInfo("info2");
        john.removeAdditionalInfo("info1");

        assertEquals(Set.of(john), _domain.getEidsByName("John"));
        assertEquals(Set.of(john), _domain.getEidsByAlias("Johnny"));
        assertEquals(Set.of(john), _domain.getEidsByUuid(john.getUuid()));
        // The "*" alias pattern matches both EIDs, since an EID's own name is among its aliases.
        assertEquals(2, _domain.getEidsByAlias("*").size());
        // A name lookup with no match throws, whereas an alias lookup with no match returns an
        // empty set.
        assertThrows(EimException.class, () -> _domain.getEidsByName("Nobody"));

        // A copy freshly read from the directory, so the asserts that follow check stored values.
        Eid found = (Eid) _domain.getEidsByUuid(john.getUuid()).iterator().next();
        assertEquals("changed", found.getDescription());
        assertEquals(Set.of("info2"), found.getAdditionalInfo());
        assertEquals(Set.of("John", "Johnny"), found.getAliases());
        john.removeAlias("Johnny");
        assertTrue(_domain.getEidsByAlias("Johnny").isEmpty());
    }

    /**
     * Deleting an EID removes its value from a source-mapping entry it shares with another EID
     * (the compare once started at offset 36, the registry UUID).
     */
    @Test
    void deleteRemovesSharedSourceMapping() throws Exception
    {
        _domain.addSystemRegistry("Sys", Registry.EIM_REGTYPE_OS400, null, null);
        Eid john = _domain.addEid("John", null);
        Eid other = _domain.addEid("Other", null);
        john.addAssociation(Association.EIM_SOURCE, "Sys", "jsmith");
        john.addAssociation(Association.EIM_TARGET, "Sys", "john");
        // Both EIDs map the same source user jsmith in Sys, so that user's entry holds one
        // association value for each EID.
        other.addAssociation(Association.EIM_SOURCE, "Sys", "jsmith");
        String uuid = john.getUuid();

        john.delete();
        assertEquals(Set.of(other), _domain.getEids());
        assertThrows(EimException.class, () -> _domain.getEidsByName("John"));
        URI ldap = URI.create(server().getLdapUrl());
        try (LDAPConnection c = new LDAPConnection(ldap.getHost(), ldap.getPort(), server().getBindDn(), server().getPassword())) {
            // The filter "uuid*" matches association values that start with an EID's UUID. Zero
            // for John and one for Other shows that only John's value was removed and the shared
            // entry stayed.
            assertEquals(0, c.search(_domain.getDn(), SearchScope.SUB, "(ibm-eimUserAssoc=" + uuid + "*)").getEntryCount());
            assertEquals(1, c.search(_domain.getDn(), SearchScope.SUB, "(ibm-eimUserAssoc=" + other.getUuid() + "*)").getEntryCount());
        }
    }
}
