package com.ibm.eim;

import static com.ibm.eim.Association.*;
import static com.ibm.eim.AssociationTest.registry;
import static com.ibm.eim.EimDirectoryFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Registry users against the directory stand-in, on the user JSMITH of the
 * OS/400 registry Sys, the target of the identifier John.
 */
class RegistryUserTest
{
    private Domain _domain;
    private Eid _john;

    @BeforeEach
    void domain() throws Exception {
        _domain = newDomain("User");
        _domain.addSystemRegistry("Sys", Registry.EIM_REGTYPE_OS400, null, null);
        _john = _domain.addEid("John", null);
        _john.addAssociation(EIM_TARGET, "Sys", "jsmith");
    }

    @AfterEach
    void cleanupDomain() {
        cleanup(_domain);
    }

    /** The user as a caller gets it, a new object each time. */
    private RegistryUser user() throws Exception {
        Set<?> users = registry(_domain, "Sys").getUsers();
        assertEquals(1, users.size());
        return (RegistryUser) users.iterator().next();
    }

    /** Both kinds stored, listed by type, replaced, removed; all go with the last target association. */
    @Test
    void credentials() throws Exception
    {
        PasswordCredential pwd = new PasswordCredential("pw1", PasswordCredential.EIM_PWD_STATUS_ENABLED);
        IdentityContextCredential idctx = new IdentityContextCredential(new byte[] {1, 0, (byte) 0xff});
        user().setCredential(pwd);
        user().setCredential(idctx);
        assertEquals(Set.of(pwd, idctx), user().getCredentials());
        assertEquals(Set.of(idctx), user().getCredentials(Credential.EIM_IDCTX_CRED));

        // a password without a status keeps the stored status
        PasswordCredential pwd2 = new PasswordCredential("pw2", PasswordCredential.EIM_PWD_STATUS_ENABLED);
        user().setCredential(new PasswordCredential("pw2"));
        user().removeCredential(idctx);
        assertEquals(Set.of(pwd2), user().getCredentials());

        _john.removeAssociation(EIM_TARGET, "Sys", "jsmith");
        _john.addAssociation(EIM_TARGET, "Sys", "jsmith");
        assertTrue(user().getCredentials().isEmpty());
    }

    /** Deleting the identifier removes the credentials of the user entries it deletes; a shared user keeps its own. */
    @Test
    void eidDeleteRemovesCredentials() throws Exception
    {
        Eid mary = _domain.addEid("Mary", null);
        mary.addAssociation(EIM_TARGET, "Sys", "shared");
        _john.addAssociation(EIM_TARGET, "Sys", "shared");
        PasswordCredential pwd = new PasswordCredential("pw1", PasswordCredential.EIM_PWD_STATUS_ENABLED);
        for (Object u : registry(_domain, "Sys").getUsers())
            ((RegistryUser) u).setCredential(pwd);
        _john.delete();
        _domain.addEid("Jane", null).addAssociation(EIM_TARGET, "Sys", "jsmith");
        assertEquals(Set.of("1 Sys JSMITH Jane", "1 Sys SHARED Mary"),
            AssociationTest.assocs(_domain.getRegistryAssociations(EIM_TARGET, "Sys")));
        for (Object u : registry(_domain, "Sys").getUsers()) {
            RegistryUser user = (RegistryUser) u;
            assertEquals(user.getTargetUserName().equals("SHARED") ? Set.of(pwd) : Set.of(), user.getCredentials());
        }
    }

    @Test
    void additionalInfoAndDescription() throws Exception
    {
        RegistryUser user = user();
        assertNull(user.getDescription());
        user.setDescription("John at Sys");
        user.addAdditionalInfo("a");
        user.addAdditionalInfo("b");
        user.removeAdditionalInfo("a");
        assertEquals("John at Sys", user().getDescription());
        assertEquals(Set.of("b"), user().getAdditionalInfo());
    }

    /** The EIDs per association type; a name differing only in case is the same user. */
    @Test
    void associatedEids() throws Exception
    {
        Eid mary = _domain.addEid("Mary", null);
        mary.addAssociation(EIM_TARGET, "Sys", "JSmith");
        mary.addAssociation(EIM_SOURCE, "Sys", "jsmith");
        RegistryUser user = user();
        assertEquals("JSMITH", user.getTargetUserName());
        assertEquals(Set.of(_john, mary), user.getAssociatedEids(EIM_TARGET));
        assertEquals(Set.of(mary), user.getAssociatedEids(EIM_SOURCE));
        assertEquals(Set.of(_john, mary), user.getAssociatedEids(EIM_ALL_ASSOC));
        assertThrows(EimException.class, () -> user.getAssociatedEids(EIM_ALL_POLICY_ASSOC));
    }
}
