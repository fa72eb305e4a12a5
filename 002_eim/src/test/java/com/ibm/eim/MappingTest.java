package com.ibm.eim;

import static com.ibm.eim.Association.*;
import static com.ibm.eim.AssociationTest.registry;
import static com.ibm.eim.EimDirectoryFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Mapping lookups against the directory stand-in, from the source registries Sys
 * (OS/400) and Certs (X.509) to the target registry Tgt. Policies are on for the domain and Tgt.
 */
class MappingTest
{
    private Domain _domain;
    private Registry _tgt;

    @BeforeEach
    void domain() throws Exception {
        _domain = newDomain("Map");
        _domain.addSystemRegistry("Sys", Registry.EIM_REGTYPE_OS400, null, null);
        _domain.addSystemRegistry("Certs", Registry.EIM_REGTYPE_X509, null, null);
        _tgt = _domain.addSystemRegistry("Tgt", Registry.EIM_REGTYPE_OS400, null, null);
        _domain.setPolicyAssociationStatus(true);
        _tgt.setPolicyAssociationStatus(true);
    }

    @AfterEach
    void cleanupDomain() {
        cleanup(_domain);
    }

    /**
     * Target identities as "registry user type", then " &lt;source group" and " &gt;target group"
     * when set. Also checks that the set finds each of its own elements.
     */
    private static Set<String> targets(Set<?> set) {
        Set<String> rval = new TreeSet<>();
        for (Object o : set) {
            TargetIdentity t = (TargetIdentity) o;
            assertTrue(set.contains(t), "set does not find its own element");
            rval.add(t.getRegistryName() + " " + t.getTargetUserName() + " " + t.getAssociationType()
                + (t.getSourceGroupRegistryName() == null ? "" : " <" + t.getSourceGroupRegistryName())
                + (t.getTargetGroupRegistryName() == null ? "" : " >" + t.getTargetGroupRegistryName()));
        }
        return rval;
    }

    /** An identifier mapping wins over a policy; additional info on the target user narrows it. */
    @Test
    void throughIdentifier() throws Exception
    {
        Eid john = _domain.addEid("John", null);
        john.addAssociation(EIM_SOURCE, "Sys", "jsmith");
        john.addAssociation(EIM_TARGET, "Tgt", "john");
        _domain.addDefaultDomainPolicyAssociation("Tgt", "guest");
        assertEquals(Set.of("Tgt JOHN 1"), targets(_domain.findTargetFromSource("JSmith", "Sys", "Tgt")));

        ((RegistryUser) john.findTarget("Tgt").iterator().next()).addAdditionalInfo("acct2");
        assertEquals(Set.of("Tgt JOHN 1"), targets(_domain.findTargetFromSource("jsmith", "Sys", "Tgt", "acct2")));
        assertTrue(_domain.findTargetFromSource("jsmith", "Sys", "Tgt", "acct3").isEmpty());
    }

    /** The certificate's user name matches the filter through one of its variations. */
    @Test
    void throughCertificateFilter() throws Exception
    {
        registry(_domain, "Certs").addCertificateFilter("<SDN>O=Corp,C=US</SDN>");
        _domain.addCertificateFilterPolicyAssociation("Certs", "<SDN>O=Corp,C=US</SDN>", "Tgt", "certuser");
        byte[] pem;
        try (InputStream in = MappingTest.class.getResourceAsStream("/john-smith.pem")) {
            pem = in.readAllBytes();
        }
        String user = Formatter.getInstance().formatRegistryUserName(Formatter.EIM_BASE64_CERT, pem);
        assertEquals(Set.of("Tgt CERTUSER 6"), targets(_domain.findTargetFromSource(user, "Certs", "Tgt")));
    }

    @Test
    void throughDefaultRegistry() throws Exception
    {
        _domain.addDefaultRegistryPolicyAssociation("Sys", "Tgt", "anyone");
        assertEquals(Set.of("Tgt ANYONE 7"), targets(_domain.findTargetFromSource("nobody", "Sys", "Tgt")));
    }

    /** Off while the target registry's policy status or mapping lookup status is off. */
    @Test
    void throughDefaultDomain() throws Exception
    {
        _domain.addDefaultDomainPolicyAssociation("Tgt", "guest");
        assertEquals(Set.of("Tgt GUEST 8"), targets(_domain.findTargetFromSource("nobody", "Sys", "Tgt")));
        _tgt.setPolicyAssociationStatus(false);
        assertTrue(_domain.findTargetFromSource("nobody", "Sys", "Tgt").isEmpty());
        _tgt.setPolicyAssociationStatus(true);
        _tgt.setMappingLookupStatus(false);
        assertTrue(_domain.findTargetFromSource("nobody", "Sys", "Tgt").isEmpty());
    }

    /** Source in a group of Sys, target in a group of Tgt: found through both groups. */
    @Test
    void throughGroupRegistries() throws Exception
    {
        _domain.addGroupRegistry("SrcGrp", Registry.EIM_REGTYPE_GROUP_REGISTRY_IG, null).addMember("Sys");
        _domain.addGroupRegistry("TgtGrp", Registry.EIM_REGTYPE_GROUP_REGISTRY_IG, null).addMember("Tgt");
        Eid john = _domain.addEid("John", null);
        john.addAssociation(EIM_SOURCE, "SrcGrp", "jsmith");
        john.addAssociation(EIM_TARGET, "TgtGrp", "john");
        assertEquals(Set.of("TgtGrp JOHN 1 <SrcGrp >TgtGrp"),
            targets(_domain.findTargetFromSource("jsmith", "Sys", "Tgt")));
    }

    /** From the EID's own target association, else the default domain policy. */
    @Test
    void eidFindTarget() throws Exception
    {
        Eid john = _domain.addEid("John", null);
        john.addAssociation(EIM_TARGET, "Tgt", "john");
        _domain.addDefaultDomainPolicyAssociation("Tgt", "guest");
        assertEquals(Set.of("Tgt JOHN 1"), targets(john.findTarget("Tgt")));
        assertEquals(Set.of("Tgt GUEST 8"), targets(_domain.addEid("Mary", null).findTarget("Tgt")));
    }
}
