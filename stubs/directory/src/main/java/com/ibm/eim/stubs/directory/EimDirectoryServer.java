package com.ibm.eim.stubs.directory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.Properties;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.RDN;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.util.ssl.cert.ManageCertificates;

/**
 * Stands in for the EIM directory server, the LDAP server that holds the EIM domains which
 * com.ibm.eim.jndi reads and writes. It hands on to UnboundID's in-memory directory server with
 * the parent entry of the domains, schema checking off, the bind credentials from the settings,
 * an LDAP and an LDAPS listener on 127.0.0.1, a CRAM-MD5 bind handler, and the server-generated
 * ibm-entryuuid and schema IBMattributeTypes that the EIM code expects
 * (see {@link EimOperationInterceptor}). Anonymous reads of the root DSE and the schema are the
 * in-memory server's default.
 * <p>
 * Settings: the resource eim-directory.properties, each key overridable by a system property of
 * the same name. Run it in-process with {@link #start()} or as a program with {@link #main(String[])}.
 */
public class EimDirectoryServer
{
    /** Setting keys. */
    public static final String PORT = "eim.directory.port";
    public static final String LDAPS_PORT = "eim.directory.ldapsPort";
    public static final String PARENT_DN = "eim.directory.parentDn";
    public static final String BIND_DN = "eim.directory.bindDn";
    public static final String PASSWORD = "eim.directory.password";
    public static final String TRUST_STORE = "eim.directory.trustStore";
    public static final String TRUST_STORE_PASSWORD = "eim.directory.trustStorePassword";

    private static final String HOST = "127.0.0.1";
    private static final String CERT_ALIAS = "eim-directory";

    /**
     * The LDAPS key pair and certificate, made once per JVM: the JDK's default SSL context reads
     * the trust store only once, so every server started in one JVM keeps the same certificate.
     */
    private static KeyStore _keys = null;

    private InMemoryDirectoryServer _server = null;
    private String _parentDn = null;
    private String _bindDn = null;
    private String _password = null;
    private String _trustStore = null;
    private String _trustStorePassword = null;

    private EimDirectoryServer() {
    }

    /**
     * The settings: eim-directory.properties, overridden by system properties of the same name.
     *
     * @return The settings.
     */
    private static Properties settings() throws Exception
    {
        Properties settings = new Properties();
        try (InputStream in = EimDirectoryServer.class.getResourceAsStream("/eim-directory.properties")) {
            settings.load(in);
        }
        for (String key : settings.stringPropertyNames()) {
            String value = System.getProperty(key);
            if (value != null)
                settings.setProperty(key, value);
        }
        return settings;
    }

    /**
     * Starts a server with the settings.
     *
     * @return The started server.
     */
    public static EimDirectoryServer start() throws Exception
    {
        Properties settings = settings();
        EimDirectoryServer eds = new EimDirectoryServer();
        eds._parentDn = settings.getProperty(PARENT_DN);
        eds._bindDn = settings.getProperty(BIND_DN);
        eds._password = settings.getProperty(PASSWORD);
        eds._trustStorePassword = settings.getProperty(TRUST_STORE_PASSWORD);
        eds._trustStore = settings.getProperty(TRUST_STORE, "");
        if (eds._trustStore.isEmpty()) {
            File trust = File.createTempFile("eim-directory-trust", ".p12");
            trust.deleteOnExit();
            eds._trustStore = trust.getPath();
        }

        // Schema checking off: the ibm-* classes and attributes, aclentry and accessgroup are not
        // in UnboundID's schema.
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(eds._parentDn);
        config.setSchema(null);
        config.addAdditionalBindCredentials(eds._bindDn, eds._password);
        config.addInMemoryOperationInterceptor(new EimOperationInterceptor());
        config.addSASLBindHandler(new CramMd5BindHandler());

        // The trust store holds the server certificate only.
        char[] pw = eds._trustStorePassword.toCharArray();
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry(CERT_ALIAS, keys(pw).getCertificate(CERT_ALIAS));
        try (OutputStream out = new FileOutputStream(eds._trustStore)) {
            trust.store(out, pw);
        }

        // The LDAPS listener gets its own SSL context with both socket factories: the JDK's default
        // context reads the JSSE properties that SSLInfo sets only once, when it is first made, so
        // the stand-in must not be the one to make it (createLDAPSConfig without a client socket
        // factory would).
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys(pw), pw);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        InetAddress loopback = InetAddress.getByName(HOST);
        config.setListenerConfigs(
            InMemoryListenerConfig.createLDAPConfig("LDAP", loopback,
                Integer.parseInt(settings.getProperty(PORT)), null),
            InMemoryListenerConfig.createLDAPSConfig("LDAPS", loopback,
                Integer.parseInt(settings.getProperty(LDAPS_PORT)), ssl.getServerSocketFactory(),
                ssl.getSocketFactory()));

        // The parent entry of the domains is added directly, past the interceptor, so it gets its
        // ibm-entryuuid here.
        eds._server = new InMemoryDirectoryServer(config);
        RDN rdn = new DN(eds._parentDn).getRDN();
        Entry parent = new Entry(eds._parentDn);
        parent.addAttribute("objectClass", "top", "extensibleObject");
        parent.addAttribute(rdn.getAttributeNames()[0], rdn.getAttributeValues()[0]);
        parent.addAttribute(EimOperationInterceptor.ENTRY_UUID, UUID.randomUUID().toString());
        eds._server.add(parent);
        eds._server.startListening();
        return eds;
    }

    /**
     * Makes the LDAPS key pair and self-signed certificate (for 127.0.0.1 and localhost) on the
     * first call.
     */
    private static synchronized KeyStore keys(char[] pw) throws Exception
    {
        if (_keys == null) {
            File file = File.createTempFile("eim-directory-keys", ".p12");
            file.delete();
            ByteArrayOutputStream msg = new ByteArrayOutputStream();
            ResultCode rc = ManageCertificates.main(null, msg, msg, "generate-self-signed-certificate",
                "--keystore", file.getPath(), "--keystore-password", new String(pw),
                "--keystore-type", "PKCS12", "--alias", CERT_ALIAS, "--subject-dn", "CN=" + HOST,
                "--subject-alternative-name-ip-address", HOST, "--subject-alternative-name-dns", "localhost");
            try {
                if (rc != ResultCode.SUCCESS)
                    throw new IllegalStateException("certificate not made: " + msg);
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(file)) {
                    keys.load(in, pw);
                }
                _keys = keys;
            } finally {
                file.delete();
            }
        }
        return _keys;
    }

    /** @return ldap://127.0.0.1:port */
    public String getLdapUrl() {
        return "ldap://" + HOST + ":" + _server.getListenPort("LDAP");
    }

    /** @return ldaps://127.0.0.1:port */
    public String getLdapsUrl() {
        return "ldaps://" + HOST + ":" + _server.getListenPort("LDAPS");
    }

    public String getParentDn() {
        return _parentDn;
    }

    public String getBindDn() {
        return _bindDn;
    }

    public String getPassword() {
        return _password;
    }

    /** @return The path of the trust store holding the LDAPS certificate. */
    public String getTrustStore() {
        return _trustStore;
    }

    public String getTrustStorePassword() {
        return _trustStorePassword;
    }

    /** Stops the server; its entries are gone. */
    public void stop() {
        _server.shutDown(true);
    }

    /**
     * Starts the server from the settings, prints how to reach it and runs until stopped.
     */
    public static void main(String[] args) throws Exception
    {
        EimDirectoryServer eds = start();
        Runtime.getRuntime().addShutdownHook(new Thread(eds::stop));
        System.out.println("EIM directory stand-in");
        System.out.println("  LDAP URL:    " + eds.getLdapUrl() + "/ibm-eimDomainName=<domain>," + eds.getParentDn());
        System.out.println("  LDAPS URL:   " + eds.getLdapsUrl() + "/ibm-eimDomainName=<domain>," + eds.getParentDn());
        System.out.println("  bind DN:     " + eds.getBindDn() + " (password from " + PASSWORD + ")");
        System.out.println("  trust store: " + eds.getTrustStore() + " (PKCS12, password from " + TRUST_STORE_PASSWORD + ")");
        System.out.println("Stop with Ctrl-C.");
        Thread.currentThread().join();
    }
}
