package com.ibm.eim.jndi;

import com.ibm.eim.EimException;

/**
 * Parsed LDAP url object
 *
 */
class EimURL {

    protected static String copyright() {
	return " Licensed Materials - Property of Example Corp., 5722SS1 (C) COPYRIGHT 2003, 2006 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    }

    private String _url = null;
    private String _protocol = null;
    private String _host = null;
    private int _port = 0;
    private String _dn = null;
    private String _domainName = null;
    private String _baseURL = null;

    /*
     * Constructor for EimURL object.
     * @param url     Url to be parsed
     * @exception EimException
     */
    EimURL(String url) throws EimException {
	_url = url;
	parse();
    }

    /*
     * Returns the url.
     * @return url.
     */
    @Override
    public String toString() {
	return _url;
    }

    /*
     * Returns the protocol.
     * @return protocol.
     */
    String getProtocol() {
	return _protocol;
    }

    /*
     * Returns the host.
     * @return host.
     */
    String getHost() {
	return _host;
    }

    /*
     * Returns the port.
     * @return port.
     */
    int getPort() {
	return _port;
    }

    /*
     * Returns the dn.
     * @return dn.
     */
    String getDn() {
	return _dn;
    }

    /*
     * Returns the LDAP base url, where baseurl = "ldap://server host name:port"
     * by stripping off all dn components from the url. If the EIM Domain name (specified
     * after '/' in the LDAP Url) exists, it will be stripped off as well.
     * @return base LDAP url.
     * @throws EimException
     */
    EimURL getBaseURL() throws EimException {
	// Builds a new object on each call. The base url has no path, so its dn and domain name are
	// null.
	return new EimURL(_baseURL);
    }

    /*
     * Returns the EIM Domain name.
     * @return EIM Domain name.
     */
    String getEimDomain() {
	return _domainName;
    }

    /* 
     * Parse the Url and extract the information into necessary variables.
     */
    private void parse() throws EimException {

	// Must begin with either "ldap://" or "ldaps://"
	// First, determine if the server URL is null or zero length
	if ((_url == null) || (_url.length() == 0)) {
	    EimException eim = new EimException(EimConstants.EMSG_DOMAIN_BAD_URL);
	    eim.setSubstitutions(new String[] { _url });
	    throw eim;
	}
	// Trimming comes after the null check, so an all-blank url gets past that check and is then
	// rejected for lacking "://".
	_url = _url.trim();
	int i = _url.indexOf("://");
	if (i < 0) {
	    EimException eim = new EimException(EimConstants.EMSG_DOMAIN_BAD_URL);
	    eim.setSubstitutions(new String[] { _url });
	    throw eim;
	}
	_protocol = _url.substring(0, i).toLowerCase();
	if (_protocol.equals("ldap") == false && _protocol.equals("ldaps") == false) {
	    throw new EimException(EimConstants.EMSG_INVALID_LDAP_PROTOCOL);
	}

	// Next, strip off the dn, if it exists. The dn is stored in _dn
	// store the domain name too, if it exists
	int j = _url.indexOf("/", i + 3);
	if (j < 0) {
	    j = _url.length();
	}
	else {
	    _dn = _url.substring(j + 1).trim();
	    if (_dn.length() > 0) {
		// The match is made on a lowercased copy, and its index is then applied to _dn itself. The
		// domain value runs to the next comma or to the end.
		int m = _dn.toLowerCase().indexOf(EimConstants.DOMAIN_ATTR_NAME.toLowerCase() + "=");
		if (m >= 0) {
		    int n = _dn.indexOf(",", m + EimConstants.DOMAIN_ATTR_NAME.length() + 1);
		    if (n >= 0) {
			_domainName = _dn.substring(m + EimConstants.DOMAIN_ATTR_NAME.length() + 1, n);
		    }
		    else {
			_domainName = _dn.substring(m + EimConstants.DOMAIN_ATTR_NAME.length() + 1);
		    }
		}
	    }
	}
	_baseURL = _url.substring(0, j);

	// Determine if port is specified. If not, there should not be a trailing ':'
	int k = _baseURL.indexOf(":", i + 3);
	if (k >= 0) { 
	    _host = _url.substring(i + 3, k);
	    try {
	        _port = Integer.parseInt(_url.substring(k + 1, j));
	    } catch (NumberFormatException nfE) {
		EimException eim = new EimException(EimConstants.EMSG_DOMAIN_BAD_URL);
		eim.setSubstitutions(new String[] { _url });
		throw eim;
	    }
	} else {
	    _host = _url.substring(i + 3, j).trim();
	}

	// verify that host exists
	if (_host.length() == 0) {
	    EimException eim = new EimException(EimConstants.EMSG_DOMAIN_BAD_URL);
	    eim.setSubstitutions(new String[] { _url });
	    throw eim;
	}
    }
}
