package com.ibm.eim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ibm.eim.jndi.LdapDnFormatter;

/**
 * The Formatter as a caller runs it: registry user names and certificate filters from a
 * certificate (DER, PEM, bare Base64) or from its DNs. The certificate is the self-signed
 * john-smith.pem, made with keytool -genkeypair -dname "CN=John Smith, OU=Dept, O=Corp, C=US".
 */
class FormatterTest {
    private static final String JOHN = "CN=JOHN SMITH,OU=DEPT,O=CORP,C=US";

    private static Formatter formatter;
    private static byte[] pem;
    private static byte[] der;
    private static String base64Body;

    @BeforeAll
    static void load() throws Exception {
        formatter = Formatter.getInstance();
        try (InputStream in = FormatterTest.class.getResourceAsStream("/john-smith.pem")) {
            pem = in.readAllBytes();
        }
        String text = new String(pem, StandardCharsets.US_ASCII);
        base64Body = text.substring(text.indexOf('\n') + 1, text.indexOf("-----END"));
        der = Base64.getMimeDecoder().decode(base64Body);
    }

    @Test
    void userNameIsTheSameFromDerPemBase64AndDns() throws Exception {
        String name = formatter.formatRegistryUserName(Formatter.EIM_DER_CERT, der);
        assertTrue(name.matches("<SDN>" + JOHN + "</SDN><IDN>" + JOHN
            + "</IDN><HASH_VAL>[0-9A-F]{40}</HASH_VAL>"), name);
        assertEquals(name, formatter.formatRegistryUserName(Formatter.EIM_BASE64_CERT, pem));
        // no armor: the text is taken as bare Base64
        assertEquals(name, formatter.formatRegistryUserName(Formatter.EIM_BASE64_CERT,
            base64Body.getBytes(StandardCharsets.US_ASCII)));
        // the DN overload with differently written DNs and the certificate's encoded key
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
            .generateCertificate(new ByteArrayInputStream(der));
        String dn = "cn=John Smith,  ou=Dept,o=Corp, c=us";
        assertEquals(name, formatter.formatRegistryUserName(dn, dn, cert.getPublicKey().getEncoded()));
    }

    @Test
    void filterVariationsOfACertificate() throws Exception {
        List<?> filters = formatter.formatCertificateFilter(Formatter.EIM_BASE64_CERT, pem);
        assertEquals(12, filters.size());
        assertEquals("<SDN>" + JOHN + "</SDN><IDN>" + JOHN + "</IDN>", filters.get(0));
        assertEquals("<SDN>OU=DEPT,O=CORP,C=US</SDN><IDN>" + JOHN + "</IDN>", filters.get(1));
        assertEquals("<SDN>C=US</SDN>", filters.get(7));
        assertEquals("<IDN>" + JOHN + "</IDN>", filters.get(8));
        assertEquals(filters, formatter.formatCertificateFilter(Formatter.EIM_DER_CERT, der));
    }

    /** Quotes, escapes and a multi-valued RDN: split only at bare separators, kept singly escaped. */
    @Test
    void filterVariationsOfTwoDns() throws Exception {
        List<?> filters = formatter.formatCertificateFilter("cn=John Smith, ou=Dept, o=Corp, c=US",
            "cn=\"Acme, Inc\"+ou=CA, o=Acme\\, Ltd, l=Here, c=US");
        String issuer = "CN=ACME\\, INC+OU=CA,O=ACME\\, LTD,L=HERE,C=US";
        assertEquals(12, filters.size());
        assertEquals("<SDN>" + JOHN + "</SDN><IDN>" + issuer + "</IDN>", filters.get(0));
        assertEquals("<SDN>O=CORP,C=US</SDN>", filters.get(6));
        assertEquals("<IDN>" + issuer + "</IDN>", filters.get(8));
        assertEquals("<IDN>O=ACME\\, LTD,L=HERE,C=US</IDN>", filters.get(9));
        assertEquals("<IDN>C=US</IDN>", filters.get(11));
    }

    @Test
    void narrowedFilter() throws Exception {
        assertEquals("<SDN>OU=DEPT,O=CORP,C=US</SDN><IDN>C=US</IDN>",
            formatter.formatCertificateFilter(Formatter.EIM_DER_CERT, der, "OU=DEPT", "C=US"));
        // a subject filter that matches nothing and no issuer filter give no filter
        assertNull(formatter.formatCertificateFilter("cn=a, o=b", "o=c", "O=X", null));
    }

    @Test
    void bytesThatAreNoCertificateGiveEimException() {
        byte[] junk = "no certificate".getBytes(StandardCharsets.US_ASCII);
        assertThrows(EimException.class,
            () -> formatter.formatRegistryUserName(Formatter.EIM_DER_CERT, junk));
        assertThrows(EimException.class,
            () -> formatter.formatCertificateFilter(Formatter.EIM_BASE64_CERT, junk));
    }

    /** Blanks around separators, ';' between RDNs and a blank after a quoted value normalize alike. */
    @Test
    void normalizedDnsAgree() {
        String dn = LdapDnFormatter.normalizeDnEsc("cn=Bob,o=IBM");
        assertEquals("cn=\\62\\6f\\62,o=\\69\\62\\6d", dn);
        assertEquals(dn, LdapDnFormatter.normalizeDnEsc("cn = Bob , o = IBM"));
        assertEquals(dn, LdapDnFormatter.normalizeDnEsc("cn=Bob;o=IBM"));
        assertEquals(dn, assertTimeoutPreemptively(Duration.ofSeconds(5),
            () -> LdapDnFormatter.normalizeDnEsc("cn=\"Bob\" ,o=\"IBM\" ")));
    }
}
