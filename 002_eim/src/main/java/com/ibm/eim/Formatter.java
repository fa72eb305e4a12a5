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

        // The formatter comes from a fresh, unconnected instance of the Domain class that
        // DomainManager selected, so both use the same implementation.
        Domain eimDomain = DomainManager.getNewDomainInstance();
        return eimDomain.getFormatter();
    }
    
    /**
     * Two input styles: raw certificate bytes with a type code, or the subject and issuer details
     * given separately.
     */
    public abstract String formatRegistryUserName( int certType, byte[]  certData )
        throws EimException;

    public abstract String formatRegistryUserName( String subjectDN,  String subjectN,
                                byte[] issuerDN )
        throws EimException;

    public abstract List formatCertificateFilter( int certType, byte[]  certData )
        throws EimException;

    public abstract List formatCertificateFilter( String issuerDN,  String issuerN )
        throws EimException;

    public abstract String formatCertificateFilter( int certType, 
                                byte[] certData, String filterType, String certLabel)
        throws EimException;

    public abstract String formatCertificateFilter( String issuerDN,  String issuerN, 
                                    String filterType, String certLabel)
      throws EimException;
}
