/*
 * Tests adding, listing and removing the three policy kinds: certificate filter, default registry
 * and default domain. In the strings from AssociationTest.assocs these appear as types 6, 7 and 8,
 * each followed by the target registry, the uppercased user and "<source" when there is a source
 * registry. Each test gets a fresh domain with the source registries Certs and Src and the target
 * registry Sys.
 */
package com.ibm.eim;

import static com.ibm.eim.Association.*;
import static com.ibm.eim.AssociationTest.assocs;
import static com.ibm.eim.AssociationTest.registry;
import static com.ibm.eim.EimDirectoryFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Policy associations against the directory stand-in: the source registries Certs
 * (X.509, with a certificate filter) and Src, and the target registry Sys.
 */
class PolicyAssociationTest
{
    /**
     * Written in mixed case. getPolicyFilter returns it uppercased.
     */
    private static final String FILTER = "<SDN>O=Corp,C=US</SDN>";

    private Domain _domain;

    @BeforeEach
    void domain() throws Exception {
        _domain = newDomain("Policy");
        // The filter must already exist on Certs before a certificate filter policy can name it.
        _domain.addSystemRegistry("Certs", Registry.EIM_REGTYPE_X509, null, null).addCertificateFilter(FILTER);
        _domain.addSystemRegistry("Src", Registry.EIM_REGTYPE_OS400, null, null);
        _domain.addSystemRegistry("Sys", Registry.EIM_REGTYPE_OS400, null, null);
    }

    @AfterEach
    void cleanupDomain() {
        cleanup(_domain);
    }

    /** Only an existing filter of the source registry can be the source. */
    @Test
    void certificateFilter() throws Exception
    {
        _domain.addCertificateFilterPolicyAssociation("Certs", FILTER, "Sys", "jsmith");
        assertThrows(EimException.class,
            () -> _domain.addCertificateFilterPolicyAssociation("Certs", "<SDN>C=US</SDN>", "Sys", "jsmith"));
        Set<?> found = _domain.getRegistryAssociations(EIM_CERT_FILTER_POLICY);
        assertEquals(Set.of("6 Sys JSMITH <Certs"), assocs(found));
        assertEquals(FILTER.toUpperCase(), ((Association) found.iterator().next()).getPolicyFilter().getFilterValue());

        _domain.removeCertificateFilterPolicyAssociation("Certs", FILTER, "Sys", "jsmith");
        assertTrue(_domain.getRegistryAssociations(EIM_CERT_FILTER_POLICY).isEmpty());
        // Removing the only policy for jsmith also removes that target user from Sys.
        assertTrue(registry(_domain, "Sys").getUsers().isEmpty());
    }

    @Test
    void defaultRegistry() throws Exception
    {
        _domain.addDefaultRegistryPolicyAssociation("Src", "Sys", "anyone");
        // The source registry argument narrows the listing to policies coming from Src.
        assertEquals(Set.of("7 Sys ANYONE <Src"), assocs(_domain.getRegistryAssociations(EIM_DEFAULT_REG_POLICY, "Src")));
        _domain.removeDefaultRegistryPolicyAssociation("Src", "Sys", "anyone");
        assertTrue(_domain.getRegistryAssociations(EIM_DEFAULT_REG_POLICY).isEmpty());
    }

    @Test
    void defaultDomain() throws Exception
    {
        _domain.addDefaultDomainPolicyAssociation("Sys", "guest");
        // The user is asked for as "Guest" but was stored as "guest", so this lookup does not
        // depend on case.
        assertEquals(Set.of("8 Sys GUEST"), assocs(_domain.getRegistryAssociations(EIM_DEFAULT_DOMAIN_POLICY, "Sys", "Guest")));
        _domain.removeDefaultDomainPolicyAssociation("Sys", "guest");
        assertTrue(_domain.getRegistryAssociations(EIM_DEFAULT_DOMAIN_POLICY, "Sys").isEmpty());
    }

    /** All policy associations of a target user, but not its identifier association. */
    @Test
    void allPoliciesOfAUser() throws Exception
    {
        _domain.addCertificateFilterPolicyAssociation("Certs", FILTER, "Sys", "jsmith");
        _domain.addDefaultRegistryPolicyAssociation("Src", "Sys", "jsmith");
        _domain.addDefaultDomainPolicyAssociation("Sys", "jsmith");
        // An identifier association to the same user, which the EIM_ALL_POLICY_ASSOC listing below
        // must leave out.
        _domain.addEid("John", null).addAssociation(EIM_TARGET, "Sys", "jsmith");
        assertEquals(Set.of("6 Sys JSMITH <Certs", "7 Sys JSMITH <Src", "8 Sys JSMITH"),
            assocs(_domain.getRegistryAssociations(EIM_ALL_POLICY_ASSOC, "Sys", "jsmith")));
    }
}
