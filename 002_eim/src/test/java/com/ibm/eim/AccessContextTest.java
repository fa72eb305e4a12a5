/*
 * Tests the access-control API end to end on a new domain "Acc" that has one system registry,
 * "Sys". Each test first adds users to access groups, then checks them through the group listings,
 * the yes/no queries and the per-user UserAccess summary. A second test checks that the domain DN,
 * which each group holds as a member, stays out of listings and cannot be deleted.
 */
package com.ibm.eim;

import static com.ibm.eim.EimDirectoryFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Access control against the directory stand-in.
 */
class AccessContextTest
{
    /**
     * A DN-type user. It is given admin access, credential-data access and access to registry Sys.
     */
    private static final String USER = "cn=Ann,o=Corp";

    private Domain _domain;
    private AccessContext _access;

    @BeforeEach
    void domain() throws Exception {
        _domain = newDomain("Acc");
        // Registry access groups belong to a registry, so Sys must exist before the registry
        // access calls.
        _domain.addSystemRegistry("Sys", Registry.EIM_REGTYPE_OS400, null, null);
        _access = _domain.getAccessContext();
    }

    @AfterEach
    void cleanupDomain() {
        // Removes the domain, so each test starts from the fresh one built in the method above.
        cleanup(_domain);
    }

    @Test
    void grantQueryListRevoke() throws Exception
    {
        _access.addAdminAccessUser(AccessContext.EIM_ACCESS_DN, USER, AccessContext.EIM_ACCESS_ADMIN);
        _access.addAdminAccessUser(AccessContext.EIM_ACCESS_KERBEROS, "ann@EXAMPLE.COM", AccessContext.EIM_ACCESS_MAPPING_LOOKUP);
        _access.addAdminAccessUser(AccessContext.EIM_ACCESS_DN, USER, AccessContext.EIM_ACCESS_CREDENTIAL_DATA);
        _access.addRegistryAccessUser(AccessContext.EIM_ACCESS_DN, USER, "Sys");

        assertEquals(Set.of(USER), _access.getAdminAccessUsers(AccessContext.EIM_ACCESS_ADMIN));
        // A Kerberos principal is listed with an ibm-kn= prefix, while a DN user is listed exactly
        // as given.
        assertEquals(Set.of("ibm-kn=ann@EXAMPLE.COM"), _access.getAdminAccessUsers(AccessContext.EIM_ACCESS_MAPPING_LOOKUP));
        assertEquals(Set.of(USER), _access.getRegistryAccessUsers("Sys"));
        assertTrue(_access.queryAdminUserAccess(AccessContext.EIM_ACCESS_DN, USER, AccessContext.EIM_ACCESS_CREDENTIAL_DATA));
        // Only access that was granted reads true, and identifier admin was never granted to USER.
        assertFalse(_access.queryAdminUserAccess(AccessContext.EIM_ACCESS_DN, USER, AccessContext.EIM_ACCESS_IDENTIFIER_ADMIN));
        assertTrue(_access.queryRegistryUserAccess(AccessContext.EIM_ACCESS_DN, USER, "Sys"));

        UserAccess ua = _access.getUserAccess(AccessContext.EIM_ACCESS_DN, USER);
        assertTrue(ua.hasAdmin() && ua.hasCredentialData());
        // Mapping lookup was granted to the Kerberos principal, not to this DN, so USER does not
        // have it.
        assertFalse(ua.hasRegistryAdmin() || ua.hasEidAdmin() || ua.hasMappingLookup());
        assertEquals(Set.of("Sys"), ua.getRegistries());
        assertTrue(_access.getUserAccess(AccessContext.EIM_ACCESS_KERBEROS, "ann@EXAMPLE.COM").hasMappingLookup());

        _access.deleteAdminAccessUser(AccessContext.EIM_ACCESS_DN, USER, AccessContext.EIM_ACCESS_ADMIN);
        _access.deleteRegistryAccessUser(AccessContext.EIM_ACCESS_DN, USER, "Sys");
        ua = _access.getUserAccess(AccessContext.EIM_ACCESS_DN, USER);
        assertFalse(ua.hasAdmin());
        assertTrue(ua.getRegistries().isEmpty());
        // The access-type code 2 is rejected with an EimException.
        assertThrows(EimException.class, () -> _access.getAdminAccessUsers(2));
    }

    /**
     * The domain DN each group holds as its placeholder member is neither listed nor removable,
     * whatever its case.
     */
    @Test
    void placeholderMemberHidden() throws Exception
    {
        // These sets are empty on a new domain, so the placeholder member is left out of listings.
        assertTrue(_access.getAdminAccessUsers(AccessContext.EIM_ACCESS_ADMIN).isEmpty());
        assertTrue(_access.getRegistryAccessUsers("Sys").isEmpty());

        // Neither delete call throws, and the checks below show that the domain DN still holds
        // admin access and Sys.
        _access.deleteAdminAccessUser(AccessContext.EIM_ACCESS_DN, _domain.getDn(), AccessContext.EIM_ACCESS_ADMIN);
        _access.deleteRegistryAccessUser(AccessContext.EIM_ACCESS_DN, _domain.getDn(), "Sys");
        UserAccess placeholder = _access.getUserAccess(AccessContext.EIM_ACCESS_DN, _domain.getDn());
        assertTrue(placeholder.hasAdmin());
        assertEquals(Set.of("Sys"), placeholder.getRegistries());
    }
}
