/*
 * Exercises a domain's registry operations: adding system, application and group registries,
 * reading back and changing their attributes, and listing them by name, kind and type. It also
 * covers aliases, the two status flags, certificate filters and the users reached through target
 * associations. Each test gets a fresh domain from newDomain and hands it to cleanup afterwards,
 * so nothing carries over between tests. Results come back as sets of Object, which the tests cast
 * and reduce to sets of names or values so the checks do not depend on iteration order.
 */
package com.ibm.eim;

import static com.ibm.eim.EimDirectoryFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Registries against the directory stand-in, arguments in DomainJNDI's order.
 */
class RegistryTest
{
    private Domain _domain;

    @BeforeEach
    void domain() throws Exception {
        _domain = newDomain("Reg");
    }

    @AfterEach
    void cleanupDomain() {
        cleanup(_domain);
    }

    /**
     * Casts each element to Registry and keeps only its name, so equal names collapse into one
     * entry and any non-Registry element throws ClassCastException.
     */
    private static Set<String> names(Set<?> registries) {
        return registries.stream().map(r -> ((Registry) r).getName()).collect(Collectors.toSet());
    }

    @Test
    void systemAndApplicationRegistries() throws Exception
    {
        // The fourth argument is a URI for a system registry; for an application registry it is
        // the name of its system registry, which must already exist.
        SystemRegistry sys = (SystemRegistry) _domain.addSystemRegistry("Sys", Registry.EIM_REGTYPE_OS400, "system", "ldap://host");
        ApplicationRegistry app = (ApplicationRegistry) _domain.addApplicationRegistry("App", Registry.EIM_REGTYPE_OS400, "application", "Sys");
        _domain.addSystemRegistry("Krb", Registry.EIM_REGTYPE_KERBEROS_EX, null, null);

        assertEquals(Registry.EIM_SYSTEM_REGISTRY, sys.getKind());
        assertEquals(Registry.EIM_APPLICATION_REGISTRY, ((Registry) app).getKind());
        assertEquals(Registry.EIM_REGTYPE_OS400, sys.getType());
        // 36 characters is the length of a UUID in its text form, such as 8-4-4-4-12 hex digits
        // with four hyphens.
        assertEquals(36, sys.getUuid().length());
        assertEquals("Sys", app.getSystemRegistryName());
        assertEquals("ldap://host", sys.getUri());
        sys.setUri("ldap://other");
        sys.setDescription("changed");
        // Reads the registry back through the domain, so the new URI and description are checked
        // as stored rather than as held by sys.
        Registry again = (Registry) _domain.getRegistries("Sys").iterator().next();
        assertEquals(sys, again);
        assertEquals("ldap://other", ((SystemRegistry) again).getUri());
        assertEquals("changed", again.getDescription());

        assertEquals(Set.of("Sys", "App", "Krb"), names(_domain.getRegistries()));
        // The "*" name matches every registry, and the kind filter leaves out the application
        // registry App.
        assertEquals(Set.of("Sys", "Krb"), names(_domain.getRegistries("*", Registry.EIM_SYSTEM_REGISTRY)));
        // Filters by type and by every kind, so Krb drops out for its Kerberos type.
        assertEquals(Set.of("Sys", "App"), names(_domain.getRegistries("*", Registry.EIM_REGTYPE_OS400, Registry.EIM_ALL_REGISTRIES)));
        assertTrue(_domain.getRegistries("NoSuch").isEmpty());

        // unknown registry; a system registry with an application registry stays
        assertThrows(EimException.class, () -> _domain.addApplicationRegistry("App2", Registry.EIM_REGTYPE_OS400, null, "NoSuch"));
        assertThrows(EimException.class, sys::delete);
        ((Registry) app).delete();
        sys.delete();
        assertEquals(Set.of("Krb"), names(_domain.getRegistries()));
    }

    @Test
    void groupRegistryMembers() throws Exception
    {
        SystemRegistry sys = (SystemRegistry) _domain.addSystemRegistry("Sys", Registry.EIM_REGTYPE_OS400, null, null);
        ApplicationRegistry app = (ApplicationRegistry) _domain.addApplicationRegistry("App", Registry.EIM_REGTYPE_OS400, null, "Sys");
        GroupRegistry grp = _domain.addGroupRegistry("Grp", Registry.EIM_REGTYPE_GROUP_REGISTRY_IG, "group");
        assertEquals(Registry.EIM_GROUP_REGISTRY, ((Registry) grp).getKind());

        grp.addMember("Sys");
        grp.addMember("App");
        assertEquals(Set.of("Sys", "App"), grp.getMemberNames());
        assertEquals(Set.of("Sys", "App"), names(grp.getMembers()));
        // Membership shows from both sides: the group lists its members, and each member lists its
        // groups.
        assertEquals(Set.of("Grp"), sys.getGroupRegistryNames());
        assertEquals(Set.of("Grp"), names(app.getGroupRegistries()));
        assertThrows(EimException.class, () -> grp.addMember("NoSuch"));

        grp.removeMember("App");
        assertEquals(Set.of("Sys"), grp.getMemberNames());
        // Removing the member also clears the group from App's own side.
        assertTrue(app.getGroupRegistryNames().isEmpty());
    }

    @Test
    void aliases() throws Exception
    {
        Registry sys = _domain.addSystemRegistry("Sys", Registry.EIM_REGTYPE_OS400, null, null);
        _domain.addSystemRegistry("Other", Registry.EIM_REGTYPE_OS400, null, null);
        RegistryAlias dns = new RegistryAlias("host.example.com", RegistryAlias.TYPE_DNS);
        // The value holds parentheses and a backslash, which LDAP search filters must escape, so
        // the lookup below checks that it still matches.
        RegistryAlias other = new RegistryAlias("a(b)\\c", RegistryAlias.TYPE_OTHER);
        sys.addAlias(dns);
        sys.addAlias(other);
        assertEquals(Set.of(dns, other), sys.getAliases());
        assertEquals(Set.of("Sys"), names(_domain.getRegistriesByAlias(dns)));
        assertEquals(Set.of("Sys"), _domain.getRegistryNames(other));

        sys.removeAlias(dns);
        assertEquals(Set.of(other), sys.getAliases());
        assertTrue(_domain.getRegistriesByAlias(dns).isEmpty());
    }

    @Test
    void policyAndMappingLookupStatus() throws Exception
    {
        Registry sys = _domain.addSystemRegistry("Sys", Registry.EIM_REGTYPE_OS400, null, null);
        // The defaults are policy association off and mapping lookup on.
        assertFalse(sys.getPolicyAssociationStatus());
        assertTrue(sys.getMappingLookupStatus());
        sys.setPolicyAssociationStatus(true);
        sys.setMappingLookupStatus(false);
        assertTrue(sys.getPolicyAssociationStatus());
        assertFalse(sys.getMappingLookupStatus());
        // Resetting the flags in the opposite order checks that setting one leaves the other
        // alone.
        sys.setMappingLookupStatus(true);
        sys.setPolicyAssociationStatus(false);
        assertFalse(sys.getPolicyAssociationStatus());
        assertTrue(sys.getMappingLookupStatus());
    }

    /** Certificate filters on an X.509 registry, then the registry deleted with a filter left. */
    @Test
    void certificateFilters() throws Exception
    {
        Registry x509 = _domain.addSystemRegistry("Certs", Registry.EIM_REGTYPE_X509, null, null);
        Registry os400 = _domain.addSystemRegistry("Sys", Registry.EIM_REGTYPE_OS400, null, null);
        String a = "<SDN>CN=Ann,O=Corp,C=US</SDN><IDN>CN=CA,O=Corp,C=US</IDN>";
        String b = "<SDN>O=Corp,C=US</SDN>";
        x509.addCertificateFilter(a);
        x509.addCertificateFilter(b);
        // Filter values are stored upper-cased, so the lower-case copy is the same filter as b and
        // is not kept a second time.
        x509.addCertificateFilter(b.toLowerCase());
        // Only the X.509 registry accepts certificate filters; the OS/400 one refuses them.
        assertThrows(EimException.class, () -> os400.addCertificateFilter(b));

        Set<?> filters = x509.getPolicyFilters(PolicyFilter.EIM_CERTIFICATE_FILTER);
        assertEquals(Set.of(a.toUpperCase(), b.toUpperCase()),
            filters.stream().map(f -> value((PolicyFilter) f)).collect(Collectors.toSet()));
        PolicyFilter one = (PolicyFilter) filters.iterator().next();
        assertEquals(PolicyFilter.EIM_CERTIFICATE_FILTER, one.getPolicyFilterType());
        assertEquals("Certs", one.getSourceRegistryName());
        assertEquals(x509, one.getSourceRegistry());
        // The domain-wide count of 2 confirms that the lower-case add made no third filter.
        assertEquals(2, _domain.getPolicyFilters(PolicyFilter.EIM_ALL_FILTERS).size());

        x509.removeCertificateFilter(a);
        assertEquals(Set.of(b.toUpperCase()), x509.getPolicyFilters(PolicyFilter.EIM_ALL_FILTERS).stream()
            .map(f -> value((PolicyFilter) f)).collect(Collectors.toSet()));

        // Deleting a registry that still has a filter succeeds, and the filter goes with it.
        x509.delete();
        assertEquals(Set.of("Sys"), names(_domain.getRegistries()));
        assertTrue(_domain.getPolicyFilters(PolicyFilter.EIM_ALL_FILTERS).isEmpty());
    }

    /**
     * Turns the checked EimException into an unchecked one so getFilterValue can be called inside
     * a stream lambda.
     */
    private static String value(PolicyFilter f) {
        try {
            return f.getFilterValue();
        } catch (EimException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A registry's users are the ones with a target association. */
    @Test
    void users() throws Exception
    {
        Registry sys = _domain.addSystemRegistry("Sys", Registry.EIM_REGTYPE_OS400, null, null);
        assertTrue(sys.getUsers().isEmpty());
        // A target association makes "john" a user of Sys, and the name is reported upper-cased as
        // JOHN.
        _domain.addEid("John", null).addAssociation(Association.EIM_TARGET, "Sys", "john");
        _domain.addEid("Mary", null).addAssociation(Association.EIM_TARGET, "Sys", "mary");
        // A source association makes no user, so Paul is absent from the users below.
        _domain.addEid("Paul", null).addAssociation(Association.EIM_SOURCE, "Sys", "paul");

        assertEquals(Set.of("JOHN", "MARY"), sys.getUsers().stream()
            .map(u -> ((RegistryUser) u).getTargetUserName()).collect(Collectors.toSet()));
        // Filtering by "Mary" yields her one user, while "paul" yields none because Paul has only
        // a source association.
        Set<?> mary = sys.getUsers("Mary");
        assertEquals(1, mary.size());
        assertEquals("Sys", ((RegistryUser) mary.iterator().next()).getRegistryName());
        assertTrue(sys.getUsers("paul").isEmpty());
    }
}
