package com.ibm.eim;

import java.util.concurrent.atomic.AtomicInteger;

import com.ibm.eim.stubs.directory.EimDirectoryServer;

/**
 * Test fixture: the EIM directory stand-in, started in-process once per JVM on free ports, and
 * the domains the tests make on it.
 */
public final class EimDirectoryFixture
{
    private static EimDirectoryServer _server = null;
    private static SSLInfo _ssl = null;
    private static final AtomicInteger _count = new AtomicInteger();

    private EimDirectoryFixture() {
    }

    /** @return The stand-in, started on first use. */
    public static synchronized EimDirectoryServer server() throws Exception
    {
        if (_server == null) {
            _server = EimDirectoryServer.start();
            Runtime.getRuntime().addShutdownHook(new Thread(_server::stop));
            // SSLInfo sets the JVM-wide JSSE trust store, which the JDK reads once: before any
            // SSL connection of the JVM.
            _ssl = new SSLInfo(_server.getTrustStore(), _server.getTrustStorePassword(), null);
        }
        return _server;
    }

    /** @return The SSLInfo trusting the stand-in's LDAPS certificate. */
    public static SSLInfo sslInfo() throws Exception {
        server();
        return _ssl;
    }

    public static DomainManager manager() {
        return DomainManager.getInstance();
    }

    /** @return A simple bind as the stand-in's bind identity. */
    public static ConnectInfo connectInfo() throws Exception {
        return new ConnectInfo(server().getBindDn(), server().getPassword());
    }

    /** @return ldap://127.0.0.1:port/ibm-eimDomainName=name,parent */
    public static String url(String domainName) throws Exception {
        return server().getLdapUrl() + "/ibm-eimDomainName=" + domainName + "," + server().getParentDn();
    }

    /** @return A domain name not used before in this JVM. */
    public static String uniqueName(String prefix) {
        return prefix + _count.incrementAndGet() + "_" + System.nanoTime() % 100000;
    }

    /** @return A new domain, connected with {@link #connectInfo()}. */
    public static Domain newDomain(String prefix) throws Exception {
        return manager().createDomain(url(uniqueName(prefix)), connectInfo(), "test domain");
    }

    /**
     * Removes what the test left in the domain (EIDs, registries, application ones first) and
     * then the domain itself. Errors are ignored: the test has already passed or failed.
     */
    public static void cleanup(Domain domain)
    {
        if (domain == null)
            return;
        try {
            if (!domain.isConnected())
                domain.reconnect(connectInfo());
            for (Object eid : domain.getEids())
                ((Eid) eid).delete();
            for (int kind : new int[] {Registry.EIM_APPLICATION_REGISTRY, Registry.EIM_GROUP_REGISTRY, Registry.EIM_SYSTEM_REGISTRY})
                for (Object reg : domain.getRegistries("*", kind))
                    ((Registry) reg).delete();
            domain.delete();
        } catch (Exception e) {
            // left for the JVM's end: the stand-in holds its entries in memory only
        }
    }
}
