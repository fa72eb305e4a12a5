package com.ibm.sslite;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

/**
 * Stand-in for the certificate library com.ibm.sslite: one X.509 certificate parsed from DER,
 * built on java.security.cert.
 */
public class SSLCert {
    private final X509Certificate m_cert;

    /**
     * Parses a certificate.
     *
     * @param der   the DER encoding of the certificate
     * @param label not used; callers pass ""
     * @exception SSLRuntimeException the bytes are no X.509 certificate
     */
    public SSLCert(byte[] der, String label) {
	try {
	    m_cert = (X509Certificate) CertificateFactory.getInstance("X.509")
		.generateCertificate(new ByteArrayInputStream(der));
	} catch (CertificateException | RuntimeException e) {
	    throw new SSLRuntimeException("Certificate not valid", e);
	}
    }

    /** @return the subject DN; its toString() lists the most specific RDN first */
    public X500Principal subjectName() {
	return m_cert.getSubjectX500Principal();
    }

    /** @return the issuer DN; its toString() lists the most specific RDN first */
    public X500Principal issuerName() {
	return m_cert.getIssuerX500Principal();
    }

    /** @return the public key as a DER SubjectPublicKeyInfo */
    public byte[] encodePublicKey() {
	return m_cert.getPublicKey().getEncoded();
    }
}
