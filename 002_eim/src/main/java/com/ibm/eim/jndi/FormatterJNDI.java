package com.ibm.eim.jndi;

import com.ibm.eim.EimException;
import com.ibm.eim.Formatter;
import com.ibm.sslite.PKI;
import com.ibm.sslite.SSLCert;
import com.ibm.sslite.SSLRuntimeException;

import java.util.ArrayList;
import java.util.List;

import javax.naming.Name;

/**
 * This class allows a user to create a registry user name, as well as filter strings, from an
 * X.509 certificate or its subjectDN and issuerDN.
 *
 */
public class FormatterJNDI extends Formatter {
    protected static String copyright() {
	return " Licensed Materials - Property of Example Corp., 5722SS1 (C) COPYRIGHT 2003, 2006 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    }
/* -- attributes -- */
    private String _currentAPI = null;

/* -- methods -- */
    /**
     * Sets the current API name being used
     */
    private void setCurrentAPI(String currentAPI) {
	// Held per instance and overwritten on every public call, so messages report the most recent
	// call made on this object. The class-name prefix fills the {0} slot.
	_currentAPI = getClass().getName() + ":" + currentAPI;
    }

    String getCurrentAPI() {
	return _currentAPI;
    }

    /**
     * Format a registry user name based on the provided certificate.
     *
     * @param certificateType The encoding format to be used.
     * @param input           The byte representation of the certificate to be used in generating
     *                        the user name.
     * @return The registry user name to be used when creating an EIM Target Association to the
     *         corresponding certificate subjectDN and issuerDN.
     * @exception EimException EIM exception
     */
    @Override
    public String formatRegistryUserName(int certificateType, byte[] input) throws EimException {
	setCurrentAPI("formatRegistryUserName");
	// The byte-array overloads decode the certificate and hand its DNs to the String overloads, so
	// checks and normalization happen in one place.
	SSLCert cert = getSSLCert(certificateType, input);
	String subjectDN = cert.subjectName().toString();
	String issuerDN = cert.issuerName().toString();
	byte[] publicKey = cert.encodePublicKey();
	return formatRegistryUserName(subjectDN, issuerDN, publicKey);
    }

    /**
     * Format a registry user name based on the provided certificates subjectDN, issuerDN and
     * key.
     *
     * @param subjectDN     The X.509 subjectDN from the user's certificate.
     * @param issuerDN      The X.509 issuerDN from the user's certificate.
     * @param publicKey     The public key from the user's certificate.
     * @return The registry user name built from the normalized subjectDN, issuerDN and a SHA1
     *         hash of them together with the public key.
     * @exception EimException EIM exception
     */
    @Override
    public String formatRegistryUserName(String subjectDN, String issuerDN, byte[] publicKey)
	throws EimException {
	setCurrentAPI("formatRegistryUserName");
	StringUtil.checkParm(getCurrentAPI(), "subjectDN", subjectDN);
	StringUtil.checkParm(getCurrentAPI(), "issuerDN", issuerDN);
	// checkParm covers only the String parameters, so the byte array is checked here and the value
	// slot is left null.
	if (publicKey == null) {
	    EimException eim = new EimException(EimConstants.EMSG_INVALID_PARM);
	    eim.setSubstitutions(new String[] { getCurrentAPI(), "publicKey", null });
	    throw eim;
	}
	// normalize the DN's
	String normalized_subject = StringUtil.getNormalizedDN(subjectDN).toString();
	String normalized_issuer = StringUtil.getNormalizedDN(issuerDN).toString();
	// Decodes with the platform default charset, so the hash input, and therefore the name, can
	// differ between platforms with different defaults.
	String tempPublicKey = new String(publicKey);
	// Subject, issuer and key are joined in this order with no separator. Any change to the order
	// or to normalization yields different names for certificates already mapped.
	String hashedKey = StringUtil.hash(normalized_subject + normalized_issuer + tempPublicKey,
					   EimConstants.HASHTYPE_SHA1);
	// The SDN and IDN tag names must match the ones read back by getVariations(String).
	return StringUtil.buildTag("SDN", normalized_subject)
	+ StringUtil.buildTag("IDN", normalized_issuer)
	+ StringUtil.buildTag("HASH_VAL", hashedKey);
    }

    /**
     * Provides a set of searchable Strings that can be used in a query format to obtain all
     * possible ibm-eimUserAssoc values for the filter policy.
     *
     * @param certificateType The type of the certificate being filtered.
     * @param input           The certificate, in byte form, being filtered.
     *
     * @return List containing the filter strings.
     * @exception EimException EIM exception
     */
    @Override
    public List formatCertificateFilter(int certificateType, byte[] input)
	throws EimException {
	setCurrentAPI("formatCertificateFilter");
	SSLCert cert = getSSLCert(certificateType, input);
	String subjectDN = cert.subjectName().toString();
	String issuerDN = cert.issuerName().toString();
	return formatCertificateFilter(subjectDN, issuerDN);
    }
  
    /**
     * Provides a set of searchable Strings that can be used in a query format to obtain all
     * possible ibm-eimUserAssoc values for the filter policy.
     *
     * @param subjectDN The X.509 subjectDN from the certificate being filtered.
     * @param issuerDN  The X.509 issuerDN from the certificate being filtered.
     *
     * @return List containing the strings used by the query.
     * @exception EimException EIM exception
     */
    @Override
    public List formatCertificateFilter(String subjectDN, String issuerDN)
	throws EimException {
	setCurrentAPI("formatCertificateFilter");
	StringUtil.checkParm(getCurrentAPI(), "subjectDN", subjectDN);
	StringUtil.checkParm(getCurrentAPI(), "issuerDN", issuerDN);
	return (getVariations(subjectDN, issuerDN));
    }

    /**
     * Builds a certificate filter string from the certificate's subjectDN and issuerDN,
     * optionally narrowed by a subject filter and an issuer filter.
     *
     * @param certificateType The type of the certificate being used to create the filter
     * @param input           The certificate, in byte form, being used to create the filter
     * @param subjectFilter   The filter applied to the normalized subjectDN.
     * @param issuerFilter    The filter applied to the normalized issuerDN.
     *
     * @return The filter string, or null if neither DN matches its filter.
     * @exception EimException EIM exception
     */
    @Override
    public String formatCertificateFilter(int certificateType, byte[] input, String subjectFilter,
					  String issuerFilter)
	throws EimException {
	setCurrentAPI("formatCertificateFilter");
	SSLCert cert = getSSLCert(certificateType, input);
	String subjectDN = cert.subjectName().toString();
	String issuerDN = cert.issuerName().toString();
	return (formatCertificateFilter(subjectDN, issuerDN, subjectFilter, issuerFilter));
    }

    /**
     * Builds a certificate filter string from the subjectDN and issuerDN, optionally narrowed
     * by a subject filter and an issuer filter.
     *
     * @param subjectDN     The X.509 subjectDN from the user's certificate.
     * @param issuerDN      The X.509 issuerDN from the user's certificate.
     * @param subjectFilter The filter applied to the normalized subjectDN.
     * @param issuerFilter  The filter applied to the normalized issuerDN.
     *
     * @return The filter string, or null if neither DN matches its filter.
     * @exception EimException EIM exception
     */
    @Override
    public String formatCertificateFilter(String subjectDN, String issuerDN, String subjectFilter, String issuerFilter)
	throws EimException {
	setCurrentAPI("formatCertificateFilter");
	StringUtil.checkParm(getCurrentAPI(), "subjectDN", subjectDN);
	StringUtil.checkParm(getCurrentAPI(), "issuerDN", issuerDN);
	// without any filter, the full normalized DNs are used
	String normalized_subject = StringUtil.getNormalizedDN(subjectDN).toString();
	String normalized_issuer = StringUtil.getNormalizedDN(issuerDN).toString();
	// An empty filter counts as absent only when both filters are empty. If one is set, an empty
	// other filter matches at index 0 in getFilteredString and keeps its whole DN, while a null
	// one drops that DN.
	if (((subjectFilter == null) || (subjectFilter.length() == 0)) && ((issuerFilter == null) || issuerFilter.length() == 0)) {
	    return StringUtil.buildFilterString(normalized_subject, normalized_issuer);
	}
	// save based on filter contents (substring matching)
	normalized_subject = FormatterJNDI.getFilteredString(normalized_subject, subjectFilter);
	normalized_issuer = FormatterJNDI.getFilteredString(normalized_issuer, issuerFilter);
	// if both are null, return null. If either exists, build the string (which handles nulls properly)
	// and return
	if ((normalized_subject == null) && (normalized_issuer == null))
	    return null;
	return StringUtil.buildFilterString(normalized_subject, normalized_issuer);
    }

    /**
     * This method looks for the filter in the DN and returns the DN from the start of the match on.
     * If the filter is not found, or there is no filter, null is returned. If there is a filter
     * but no DN, the DN (null) is returned.
     *
     * @param input String to be filtered
     * @param nameFilter String with the filter
     * @return String with match
     */
    static String getFilteredString(String input, String nameFilter) {
	// Either null argument yields null: a null filter returns null, and a null input is returned
	// as is. For example, input "cn=a,o=b" with filter "o=b" gives "o=b", and filter "o=c" gives
	// null.
	if ((input == null) || (nameFilter == null)) {
	    if (nameFilter == null)
		return null;
	    else
		return input;
	}
	int location = input.indexOf(nameFilter);
	if (location != -1) {
	    return input.substring(location);
	}
	return null;
    }

    /**
     * Returns a List that contain the variations of the DN fields. This is determined based on the
     * number of components in the field.
     */
    static List getVariations(String registryUserName) throws EimException {
	// Reads back the SDN and IDN tags written by formatRegistryUserName.
	String subjectDN = StringUtil.extractTagValue("SDN", registryUserName);
	String issuerDN = StringUtil.extractTagValue("IDN", registryUserName);
	return getVariations(subjectDN, issuerDN);
    }

    /**
     * Returns a List that contain the variations of the DN fields. This is determined based on the
     * number of components in the field.
     */
    static List getVariations(String subjectDN, String issuerDN) throws EimException {
	Name normalized_subject = StringUtil.getNormalizedDN(subjectDN);
	Name normalized_issuer = StringUtil.getNormalizedDN(issuerDN);
	// The order is fixed: subject with issuer, then subject alone, then issuer alone. A
	// 3-component subject and a 2-component issuer give 3 + 3 + 2 = 8 filters, and a DN that
	// normalizes to null drops its groups.
	List returnList = new ArrayList();
	// variant 1: both subject and issuer as filters
	if ((normalized_subject != null) && (normalized_issuer != null)) {
	    String id = normalized_issuer.toString();
	    // getSuffix(i) keeps components from position i to the end, so i = 0 gives the whole name
	    // and each later i one fewer component. The issuer stays whole in this group.
	    for (int i = 0; i < normalized_subject.size(); i++) {
		String s = normalized_subject.getSuffix(i).toString();
		String filter = StringUtil.buildFilterString(s, id);
		returnList.add(filter);
	    }
	}
	// variant 2: subject only
	if (normalized_subject != null) {
	    for (int i = 0; i < normalized_subject.size(); i++) {
		String s = normalized_subject.getSuffix(i).toString();
		String filter = StringUtil.buildFilterString(s, null);
		returnList.add(filter);
	    }
	}
	// variant 3: issuer only
	if (normalized_issuer != null) {
	    for (int i = 0; i < normalized_issuer.size(); i++) {
		String id = normalized_issuer.getSuffix(i).toString();
		String filter = StringUtil.buildFilterString(null, id);
		returnList.add(filter);
	    }
	}
	return returnList;
    }

    // use SSLCerts helper class to obtain information from the certificate
    SSLCert getSSLCert(int certificateType, byte[] input) throws EimException {
	// Null input is rejected before the type is examined, so a null with a bad type reports the
	// parameter error.
	if (input == null) {
	    EimException eim = new EimException(EimConstants.EMSG_INVALID_PARM);
	    eim.setSubstitutions(new String[] { getCurrentAPI(), "input", null });
	    throw eim;
	}
	try {
	    SSLCert cert;
	    switch (certificateType) {
	    case EIM_DER_CERT: // binary encoded certificate
		cert = new SSLCert(input, "");
		break;
	    case EIM_BASE64_CERT: // base64 encoded certificate
		byte[] asciistream = PKI.asciiArmor(input, 0, null);
		// When armor decoding returns null, the input is taken as bare base64: newline characters
		// are removed and the rest is decoded.
		if (asciistream == null) {
		    String s = new String(input);
		    s = StringUtil.replace(s, "\n", "");
		    asciistream = PKI.base64(s);
		}
		cert = new SSLCert(asciistream, "");
		break;
	    default:
		// Thrown inside the try but not caught there, since only SSLRuntimeException is handled.
		throw new EimException("Certificate type not valid");
	    }
	    return cert;
	} catch (SSLRuntimeException ssl) {
	    // The runtime exception from certificate parsing becomes the cause of a checked
	    // EimException.
	    throw new EimException("Error retrieving certificate", ssl);
	}
    }
}
