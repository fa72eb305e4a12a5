package com.ibm.eim;

import static com.ibm.eim.Association.*;
import static com.ibm.eim.EimDirectoryFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Associations against the directory stand-in: an OS/400 system registry Sys
 * (case-insensitive, so user names are stored upper-cased), an application registry App under
 * it and the identifier John.
 */
class AssociationTest
{
    private Domain _domain;
    private Eid _john;

    @BeforeEach
    void domain() throws Exception {
        _domain = newDomain("Assoc");
        _domain.addSystemRegistry("Sys", Registry.EIM_REGTYPE_OS400, null, null);
        _domain.addApplicationRegistry("App", Registry.EIM_REGTYPE_OS400, null, "Sys");
        _john = _domain.addEid("John", null);
    }

    @AfterEach
    void cleanupDomain() {
        cleanup(_domain);
    }

    /**
     * Associations as "type registry uid", then " eid" and " &lt;source registry" when set.
     * Also checks that the set finds each of its own elements.
     */
    static Set<String> assocs(Set<?> set) throws EimException {
        Set<String> rval = new TreeSet<>();
        for (Object o : set) {
            Association a = (Association) o;
            assertTrue(set.contains(a), "set does not find its own element");
            rval.add(a.getAssociationType() + " " + a.getRegistryName() + " " + a.getUid()
                + (a.getEid() == null ? "" : " " + a.getEid().getName())
                + (a.getSourceRegistryName() == null ? "" : " <" + a.getSourceRegistryName()));
        }
        return rval;
    }

    static Registry registry(Domain domain, String name) throws Exception {
        return (Registry) domain.getRegistries(name).iterator().next();
    }

    /** Source and admin associations are kept on the EID; the user gets no entry. */
    @Test
    void sourceAndAdmin() throws Exception
    {
        _john.addAssociation(EIM_SOURCE, "Sys", "jsmith");
        _john.addAssociation(EIM_ADMIN, "Sys", "jadmin");
        assertEquals(Set.of("2 Sys JSMITH John"), assocs(_john.getAssociations(EIM_SOURCE)));
        assertEquals(Set.of("4 Sys JADMIN John"), assocs(_john.getAssociations(EIM_ADMIN)));
        Association a = (Association) _john.getAssociations(EIM_SOURCE).iterator().next();
        assertEquals(registry(_domain, "Sys"), a.getRegistry());
        assertEquals("JSMITH", a.getRegistryUser().getTargetUserName());
        assertTrue(registry(_domain, "Sys").getUsers().isEmpty());
    }

    /** Target and source-and-target associations; the target user gets an entry. */
    @Test
    void targetAndBoth() throws Exception
    {
        _john.addAssociation(EIM_TARGET, "App", "john");
        _john.addAssociation(EIM_SOURCE_AND_TARGET, "Sys", "js");
        assertEquals(Set.of("1 App JOHN John", "1 Sys JS John"), assocs(_john.getAssociations(EIM_TARGET)));
        assertEquals(Set.of("2 Sys JS John"), assocs(_john.getAssociations(EIM_SOURCE)));
        assertEquals(Set.of("1 App JOHN John", "1 Sys JS John", "2 Sys JS John"),
            assocs(_john.getAssociations(EIM_SOURCE_AND_TARGET)));
        assertEquals(1, registry(_domain, "App").getUsers().size());
        // "Sys" + "AJS" and "SysA" + "JS" join to the same text: still two associations
        _domain.addSystemRegistry("SysA", Registry.EIM_REGTYPE_OS400, null, null);
        _john.addAssociation(EIM_TARGET, "Sys", "ajs");
        _john.addAssociation(EIM_TARGET, "SysA", "js");
        assertEquals(Set.of("1 App JOHN John", "1 Sys AJS John", "1 Sys JS John", "1 SysA JS John"),
            assocs(_john.getAssociations(EIM_TARGET)));
    }

    /** Removing one kind keeps the others; 0 removes all, and the user entry goes with its last target. */
    @Test
    void remove() throws Exception
    {
        _john.addAssociation(EIM_SOURCE_AND_TARGET, "Sys", "js");
        _john.addAssociation(EIM_ADMIN, "Sys", "js");
        _john.removeAssociation(EIM_SOURCE, "Sys", "Js");
        assertEquals(Set.of("1 Sys JS John", "4 Sys JS John"), assocs(_john.getAssociations(EIM_ALL_ASSOC)));
        _john.removeAssociation(EIM_ALL_ASSOC, "Sys", "js");
        assertTrue(_john.getAssociations(EIM_ALL_ASSOC).isEmpty());
        assertTrue(registry(_domain, "Sys").getUsers().isEmpty());
    }

    /**
     * 0 on an admin-only or source-only user removes what is there: the user is no target, with
     * no target of the EID in the registry, then with one (bob).
     */
    @Test
    void removeAllOfNoTarget() throws Exception
    {
        _john.addAssociation(EIM_ADMIN, "Sys", "jdadmin");
        _john.addAssociation(EIM_SOURCE, "Sys", "jsrc");
        _john.removeAssociation(EIM_ALL_ASSOC, "Sys", "jdadmin");
        _john.addAssociation(EIM_TARGET, "Sys", "bob");
        _john.removeAssociation(EIM_ALL_ASSOC, "Sys", "jsrc");
        assertEquals(Set.of("1 Sys BOB John"), assocs(_john.getAssociations(EIM_ALL_ASSOC)));
    }

    /** Identifier associations of all registries, of one registry and of one of its users. */
    @Test
    void perRegistryAndUser() throws Exception
    {
        Eid mary = _domain.addEid("Mary", null);
        _john.addAssociation(EIM_SOURCE_AND_TARGET, "Sys", "js");
        mary.addAssociation(EIM_TARGET, "App", "mary");
        mary.addAssociation(EIM_ADMIN, "App", "js");
        assertEquals(Set.of("1 Sys JS John", "2 Sys JS John", "1 App MARY Mary", "4 App JS Mary"),
            assocs(_domain.getRegistryAssociations(EIM_ALL_ASSOC)));
        assertEquals(Set.of("1 App MARY Mary", "4 App JS Mary"),
            assocs(_domain.getRegistryAssociations(EIM_ALL_ASSOC, "App")));
        assertEquals(Set.of("4 App JS Mary"), assocs(_domain.getRegistryAssociations(EIM_ALL_ASSOC, "App", "js")));
        assertEquals(Set.of("1 App MARY Mary"), assocs(_domain.getRegistryAssociations(EIM_TARGET, "App")));
        assertThrows(EimException.class, () -> _domain.getRegistryAssociations(EIM_ALL_ASSOC, "Nope"));
    }
}
