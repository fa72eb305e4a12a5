/*
 * Abstract converter that turns certificate data, given as DER or Base64 bytes or as subject and
 * issuer DNs, into registry user names and certificate filter strings. getInstance takes the
 * concrete formatter from a newly created, unconnected Domain.
 */
package com.ibm.eim;

import java.util.List;

public abstract class Formatter {

    public static final int EIM_DER_CERT = 0;
    public static final int EIM_BASE64_CERT = 1;

    protected static String copyright()
    {
      return Copyright.notice;
    }

    public static Formatter getInstance()
      throws EimException{

        Domain eimDomain = DomainManager.getNewDomainInstance();
        return eimDomain.getFormatter();
    }
    
    /**
     * certType takes EIM_DER_CERT or EIM_BASE64_CERT to say how certData is encoded.
     */
    public abstract String formatRegistryUserName( int certType, byte[]  certData )
        throws EimException;

    public abstract String formatRegistryUserName( String subjectDN,  String issuerDN,
                                byte[] publicKey )
        throws EimException;

    /**
     * The forms without subjectFilter and issuerFilter return a List, while the forms that take
     * both return a single String.
     */
    public abstract List formatCertificateFilter( int certType, byte[]  certData )
        throws EimException;

    public abstract List formatCertificateFilter( String subjectDN,  String issuerDN )
        throws EimException;

    public abstract String formatCertificateFilter( int certType, 
                                byte[] certData, String subjectFilter, String issuerFilter)
        throws EimException;

    public abstract String formatCertificateFilter( String subjectDN,  String issuerDN, 
                                    String subjectFilter, String issuerFilter)
      throws EimException;
}
