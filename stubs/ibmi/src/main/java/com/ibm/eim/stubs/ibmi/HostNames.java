package com.ibm.eim.stubs.ibmi;

/**
 * Part of the IBM i stand-in: the names of the program documents (PCML), programs and fields
 * that the stand-in's EIM programs answer to, where the present documents do not show them.
 * The iSeries classes name the same documents and fields in their own code. The documents
 * below look like the present ones: a document is
 * "com.ibm.os400.eim.apis." + its API name, its EIM program is "qsyeimustb", a text travels as
 * a ".len" (host length of the text, EimiSeriesText.lengthOf) and a ".text" without
 * terminator, and a list follows the list protocol of the present list documents
 * ("qsyeimustb.recordsToReturn" = 100 and "qsyeimustb.listLen" = 10000 in; the first buffer's
 * "qsyeimustb.listInfo.totalRecords", ".handle", ".recordsReturned" out; further buffers
 * through "Qgygtle", closed through "Qgyclst"). Names starting with a dot follow a program
 * name: "qsyeimustb", or "Qgygtle" for the buffers of a paged list. A list entry's fields are
 * written by the host with one index {entry}.
 * <p>
 * The EIM handle ("qsyeimustb.eimHandle.handle") is a byte[] the host hands out.
 */
final class HostNames
{
    //--- EIM return code: output of every "qsyeimustb" call (read by QsyeimustbRc) -----------

    /** int: {@link #EIMRC_OK}, {@link #EIMRC_NOT_FOUND} or {@link #EIMRC_FAILED}. */
    static final String RC_returnCode    = ".EimRC.returnCode";
    /** int: the EIM message id; 21 = characters not valid, 23 = LDAP error (see ldapError). */
    static final String RC_messageId     = ".EimRC.messageCatalogMessageID";
    /** int: the LDAP result code of an LDAP error (65 with message 23 = EIM schema missing). */
    static final String RC_ldapError     = ".EimRC.ldapError";
    /** String: what failed, in words; may be unset. */
    static final String RC_messageText   = ".EimRC.messageText";

    /** The request was done. */
    static final int EIMRC_OK            = 0;
    /** The request failed; message id, LDAP error and text tell why. */
    static final int EIMRC_FAILED        = 1;
    /** The domain, identifier or other object the request names does not exist. */
    static final int EIMRC_NOT_FOUND     = 2;
    /** EIM message id: a name or value has characters that are not valid. */
    static final int MSGID_CHAR_INVALID  = 21;
    /** EIM message id: the directory answered with the LDAP error in RC_ldapError. */
    static final int MSGID_LDAP_ERROR    = 23;

    //--- Connection information: input (setConnectInfo) of eimAddDomain, eimRemoveDomain,
    //    eimChangeDomain, eimConnect, eimConnectToMaster and eimListDomains -----------------

    /** Bind DN the directory is bound with (text; "" = none). */
    static final String CONNECT_bindDn_len   = ".connectInfo.bindDn.len";
    static final String CONNECT_bindDn_text  = ".connectInfo.bindDn.text";
    /** Its password (text; "" = none). */
    static final String CONNECT_bindPw_len   = ".connectInfo.bindPw.len";
    static final String CONNECT_bindPw_text  = ".connectInfo.bindPw.text";

    //--- Handles ---------------------------------------------------------------------------

    /**
     * Creates an EIM handle for a domain. In: "qsyeimustb.ldapURL.len" / ".text" (the domain's
     * LDAP URL). Out: "qsyeimustb.eimHandle.handle" (byte[]), EIM return code.
     */
    static final String API_CREATE_HANDLE      = "eimCreateHandle";
    /**
     * Binds a handle to its domain. In: "qsyeimustb.eimHandle.handle", connection information.
     * Out: EIM return code.
     */
    static final String API_CONNECT            = "eimConnect";
    /** As {@link #API_CONNECT}, to the master of a replicated directory. */
    static final String API_CONNECT_TO_MASTER  = "eimConnectToMaster";
    /** Destroys a handle. In: "qsyeimustb.eimHandle.handle". Out: EIM return code. */
    static final String API_DESTROY_HANDLE     = "eimDestroyHandle";

    //--- Domains ---------------------------------------------------------------------------

    /**
     * Lists the domain a URL names, or every domain of the server when it names none. No
     * handle. In: "qsyeimustb.ldapURL.len" / ".text", connection information, list inputs.
     * Out: EIM return code ({@link #EIMRC_NOT_FOUND} if the named domain does not exist), a
     * list of DOMAIN_* entries.
     */
    static final String API_LIST_DOMAINS    = "eimListDomains";
    /** String: the domain's LDAP URL, with its ibm-eimDomainName. */
    static final String DOMAIN_ldapURL      = ".domainList.ldapURL";
    /** String: the domain's description. */
    static final String DOMAIN_desc         = ".domainList.desc";
    /** int: 1 = policy associations enabled for the domain. */
    static final String DOMAIN_policyAssoc  = ".domainList.policyAssoc";

    //--- System EIM configuration ----------------------------------------------------------

    /**
     * Reads the system's EIM configuration. In: nothing. Out: EIM return code,
     * {@link #CONFIG_enabled}, {@link #CONFIG_ldapURL}.
     */
    static final String API_RETRIEVE_CONFIGURATION = "eimRetrieveConfiguration";
    /** int: 1 = EIM is configured and enabled on the system. */
    static final String CONFIG_enabled  = "qsyeimustb.configuration.enabled";
    /** String: the LDAP URL of the system's domain ("" = none). */
    static final String CONFIG_ldapURL  = "qsyeimustb.configuration.ldapURL";

    //--- Identifiers -----------------------------------------------------------------------

    /**
     * String: unique name of an identifier; the entry of the lists of eimListIdentifiers and
     * eimGetAssociatedIdentifiers (their inputs are those the present code sets).
     */
    static final String IDENTIFIER_uniqueName = ".identifierList.uniqueName";

    /**
     * Lists the target users an identifier maps to. In: "qsyeimustb.eimHandle.handle",
     * "qsyeimustb.apiSpiFlag", "qsyeimustb.EimIdentifierInfo.idType" (0),
     * "qsyeimustb.EimIdentifierInfo.id" (unique name + NUL) and ".lengthOfId", target registry
     * ("qsyeimustb.targetRegistryName.len" / ".text"), additional information
     * ("qsyeimustb.additionalInfo.len" / ".text"), list inputs. Out: EIM return code, a list with
     * the entries of eimGetTargetFromSource (".targetIdList.userName", ".assocType",
     * ".srcGroupRegName", ".tgtGroupRegName").
     */
    static final String API_GET_TARGET_FROM_IDENTIFIER = "eimGetTargetFromIdentifier";

    //--- Policy filters --------------------------------------------------------------------

    /**
     * Lists the policy filters of a source registry. In: "qsyeimustb.eimHandle.handle",
     * {@link #FILTER_type}, "qsyeimustb.registryName.len" / ".text", list inputs. Out: EIM
     * return code, a list of POLICY_FILTER_* entries.
     */
    static final String API_LIST_POLICY_FILTERS  = "eimListPolicyFilters";
    /** int: filter type to list; 0 all, 1 certificate filters. */
    static final String FILTER_type              = "qsyeimustb.filterType";

    /**
     * Formats the policy filters a user identity (a certificate) matches. No handle. In:
     * USER_IDENTITY_*, list inputs. Out: EIM return code, a list of POLICY_FILTER_* entries.
     */
    static final String API_FORMAT_POLICY_FILTER = "eimFormatPolicyFilter";
    /** int: encoding of the data: 0 DER certificate, 1 base64 certificate. */
    static final String USER_IDENTITY_type       = "qsyeimustb.userIdentity.type";
    /** int: length of the data in bytes. */
    static final String USER_IDENTITY_len        = "qsyeimustb.userIdentity.len";
    /** byte[]: the data. */
    static final String USER_IDENTITY_data       = "qsyeimustb.userIdentity.data";

    /** int: the filter's type; 1 certificate filter. */
    static final String POLICY_FILTER_type       = ".policyFilterList.filterType";
    /** String: the filter value, e.g. "&lt;SDN&gt;...&lt;/SDN&gt;&lt;IDN&gt;...&lt;/IDN&gt;". */
    static final String POLICY_FILTER_value      = ".policyFilterList.filterValue";
}
