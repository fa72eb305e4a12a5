/*
 * Tests Domain and DomainManager against the directory server that EimDirectoryFixture starts once
 * per JVM, and, for the version check, against a schema-less UnboundID server started inside the
 * test. Most tests create their own uniquely named domain and remove it in a finally block through
 * cleanup, so no test sees another's entries. The tests cover connection state, values read back
 * from the URL, domain listing, the policy switch, the delete rules, bind failures, the several
 * bind forms and version gating. ldapConnections counts JNDI reader threads by scanning stacks, so
 * leaked connections show up as extra threads.
 */
package com.ibm.eim;

import static com.ibm.eim.EimDirectoryFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.net.InetAddress;
import java.util.Hashtable;
import java.util.Set;

import javax.naming.AuthenticationException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/**
 * Domain lifecycle and the ways to connect against the directory stand-in.
 */
class DomainTest
{
    @Test
    void createConnectReconnectDisconnect() throws Exception
    {
        // uniqueName appends a counter and a nanoTime remainder, so each call in this JVM gives a
        // fresh name and createDomain never meets an existing entry.
        String name = uniqueName("Life");
        Domain d = manager().createDomain(url(name), connectInfo(), "first");
        try {
            assertTrue(d.isConnected());
            assertEquals(name, d.getName());
            assertEquals("ibm-eimDomainName=" + name + "," + server().getParentDn(), d.getDn());
            assertEquals("127.0.0.1", d.getHost());
            assertEquals(Integer.parseInt(server().getLdapUrl().replaceAll(".*:", "")), d.getPort());
            assertFalse(d.isSSL());
            // listDomainsAndVersion also expects version 3 from getVersion against this server.
            assertEquals(3, d.getVersion());
            assertEquals("first", d.getDescription());
            // The description changed while connected must outlive the disconnect and reconnect.
            // The read-back goes through a fresh Domain from getDomain, so it checks the stored
            // value and not a field on d.
            d.setDescription("second");
            d.disconnect();
            assertFalse(d.isConnected());
            d.reconnect(connectInfo());
            assertTrue(d.isConnected());
            assertEquals("second", manager().getDomain(d.getUrl(), connectInfo()).getDescription());
            // A name with no entry makes getDomain throw rather than return null.
            assertThrows(EimException.class, () -> manager().getDomain(url("NoSuchDomain"), connectInfo()));
            // no port, and a colon in the DN: the default port, which has no directory here
            String noPort = server().getLdapUrl().replaceAll(":\\d+$", "") + "/ibm-eimDomainName=A:B," + server().getParentDn();
            assertThrows(EimException.class, () -> manager().getDomain(noPort, connectInfo()));
        } finally {
            // cleanup reconnects a disconnected domain and swallows every error, so it still runs
            // when an assertion failed halfway.
            cleanup(d);
        }
    }

    /** Disconnect closes the LDAP connection that connect opened. */
    @Test
    void disconnectClosesConnection() throws Exception
    {
        Domain d = newDomain("Close");
        try {
            // The baseline is taken after newDomain, so d's own connection is already counted.
            // Only the three connections opened by getDomain are expected to go away.
            int before = ldapConnections();
            for (int i = 0; i < 3; i++)
                manager().getDomain(d.getUrl(), connectInfo()).disconnect();
            // Reader threads end some time after the close, so this polls every 50 ms for up to
            // 100 rounds, about 5 seconds, before the final comparison.
            for (int wait = 0; wait < 100 && ldapConnections() > before; wait++)
                Thread.sleep(50);
            assertEquals(before, ldapConnections());
        } finally {
            cleanup(d);
        }
    }

    /** @return The JNDI LDAP connections open in this JVM, each with its reader thread. */
    private static int ldapConnections()
    {
        int count = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement frame : stack)
                if (frame.getClassName().equals("com.sun.jndi.ldap.Connection") && frame.getMethodName().equals("run")) {
                    count++;
                    break;
                }
        return count;
    }

    @Test
    void listDomainsAndVersion() throws Exception
    {
        Domain d1 = newDomain("ListA");
        Domain d2 = newDomain("ListB");
        try {
            // A URL without a DN lists every domain on the server, which may include other tests'
            // domains, so only containment is checked. getDomains yields lowercase DNs, hence
            // toLowerCase.
            Set<?> all = manager().getDomains(server().getLdapUrl(), connectInfo());
            assertTrue(all.contains(d1.getDn().toLowerCase()) && all.contains(d2.getDn().toLowerCase()), all.toString());
            // With a domain DN in the URL, the set narrows to exactly that one domain.
            assertEquals(Set.of(d1.getDn().toLowerCase()), manager().getDomains(d1.getUrl(), connectInfo()));
            assertEquals(3, manager().getVersion(server().getLdapUrl()));
        } finally {
            cleanup(d1);
            cleanup(d2);
        }
    }

    @Test
    void policySwitch() throws Exception
    {
        Domain d = newDomain("Pol");
        try {
            // A newly created domain starts with policy association status off.
            assertFalse(d.getPolicyAssociationStatus());
            d.setPolicyAssociationStatus(true);
            assertTrue(d.getPolicyAssociationStatus());
            d.setPolicyAssociationStatus(false);
            assertFalse(d.getPolicyAssociationStatus());
        } finally {
            cleanup(d);
        }
    }

    /** Delete refuses a domain holding a registry or an EID; once they are gone it removes it. */
    @Test
    void deleteOnlyWhenEmpty() throws Exception
    {
        Domain d = newDomain("Del");
        // The DN is saved before delete, in the lowercase form that getDomains returns, for the
        // final absence check.
        String dn = d.getDn().toLowerCase();
        try {
            Registry reg = d.addSystemRegistry("Sys", Registry.EIM_REGTYPE_OS400, null, null);
            assertThrows(EimException.class, d::delete);
            reg.delete();
            Eid eid = d.addEid("John", null);
            assertThrows(EimException.class, d::delete);
            eid.delete();
            d.delete();
            // A successful delete also disconnects the domain.
            assertFalse(d.isConnected());
            assertFalse(manager().getDomains(server().getLdapUrl(), connectInfo()).contains(dn));
        } finally {
            cleanup(d);
        }
    }

    @Test
    void badPassword() throws Exception
    {
        Domain d = newDomain("Pw");
        try {
            EimException e = assertThrows(EimException.class,
                () -> manager().getDomain(d.getUrl(), new ConnectInfo(server().getBindDn(), "wrong")));
            // getRootException exposes the JNDI exception from the failed simple bind.
            assertInstanceOf(AuthenticationException.class, e.getRootException());
        } finally {
            cleanup(d);
        }
    }

    /** Anonymous, LDAPS (SSLInfo, ldaps:// and setSSL) and CRAM-MD5 binds each reach the domain. */
    @Test
    void connectForms() throws Exception
    {
        Domain d = newDomain("Conn");
        String dn = "/" + d.getDn();
        try {
            // A ConnectInfo built from an empty Hashtable carries no credentials, and reading the
            // name must still succeed.
            assertEquals(d.getName(), manager().getDomain(d.getUrl(), new ConnectInfo(new Hashtable())).getName());

            Domain ssl = manager().getDomain(server().getLdapsUrl() + dn,
                new ConnectInfo(ConnectInfo.PROTECT_SIMPLE, server().getBindDn(), server().getPassword(), sslInfo()));
            assertTrue(ssl.isSSL());
            ssl.setDescription("over ssl");
            ConnectInfo setSsl = connectInfo();
            setSsl.setSSL(true);
            String ldapsPort = server().getLdapsUrl().replaceAll(".*:", "");
            assertEquals("over ssl", manager().getDomain("ldap://127.0.0.1:" + ldapsPort + dn, setSsl).getDescription());

            // Each CRAM-MD5 protection level writes its own name as the description. Reading it
            // through d, a separate connection, shows that the write reached the directory.
            for (String cram : new String[] {ConnectInfo.PROTECT_CRAM_MD5, ConnectInfo.PROTECT_CRAM_MD5_OPTIONAL}) {
                Domain c = manager().getDomain(d.getUrl(), new ConnectInfo(cram, server().getBindDn(), server().getPassword(), null));
                c.setDescription(cram);
                assertEquals(cram, d.getDescription());
            }
            assertThrows(EimException.class, () -> manager().getDomain(d.getUrl(),
                new ConnectInfo(ConnectInfo.PROTECT_CRAM_MD5, server().getBindDn(), "wrong", null)));
        } finally {
            cleanup(d);
        }
    }

    /**
     * A directory without IBMattributeTypes answers version 0: the domain still works, but the
     * v2 and v3 operations refuse.
     */
    @Test
    void versionGate() throws Exception
    {
        // The second server reuses the parent DN and bind credentials of the fixture server, so
        // connectInfo() works against it unchanged.
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(server().getParentDn());
        // A null schema turns off schema checking in the UnboundID server, so EIM entries can be
        // added without any EIM schema present.
        config.setSchema(null);
        config.addAdditionalBindCredentials(server().getBindDn(), server().getPassword());
        // Port 0 lets the operating system choose a free port, which is read back with
        // getListenPort.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("LDAP", InetAddress.getByName("127.0.0.1"), 0, null));
        InMemoryDirectoryServer plain = new InMemoryDirectoryServer(config);
        // The parent entry has to exist before createDomain can add a domain under it.
        plain.add("dn: " + server().getParentDn(), "objectClass: extensibleObject");
        plain.startListening();
        try {
            String base = "ldap://127.0.0.1:" + plain.getListenPort();
            assertEquals(0, manager().getVersion(base));
            Domain d = manager().createDomain(base + "/ibm-eimDomainName=Old," + server().getParentDn(), connectInfo(), null);
            Registry reg = d.addSystemRegistry("Sys", Registry.EIM_REGTYPE_X509, null, null);
            // Each of the four operations belongs to a later EIM version, and each must fail with
            // the version message, not some other error.
            for (Executable v2v3 : new Executable[] {
                    () -> d.setPolicyAssociationStatus(false), () -> reg.setMappingLookupStatus(false),
                    () -> reg.addCertificateFilter("<SDN>CN=A</SDN>"), () -> d.addGroupRegistry("Grp", Registry.EIM_REGTYPE_GROUP_REGISTRY_IG, null)}) {
                EimException e = assertThrows(EimException.class, v2v3);
                assertTrue(e.getMessage().contains("not supported by the EIM version"), e.getMessage());
            }
        } finally {
            // Shutting down the whole in-memory server discards the domain "Old" and its registry,
            // so no cleanup call is needed here.
            plain.shutDown(true);
        }
    }
}
