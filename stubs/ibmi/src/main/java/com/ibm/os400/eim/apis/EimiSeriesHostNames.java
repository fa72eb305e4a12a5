package com.ibm.os400.eim.apis;

/**
 * Stands in for the host's program documents (PCML): the names of documents, programs and
 * fields that the iSeries classes and the IBM i stand-in share and the present code does not
 * name. The documents below look like the present ones: a document is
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
public interface EimiSeriesHostNames
{
    //--- EIM return code: output of every "qsyeimustb" call (read by QsyeimustbRc) -----------

    /** int: {@link #EIMRC_OK}, {@link #EIMRC_NOT_FOUND} or {@link #EIMRC_FAILED}. */
    String RC_returnCode    = ".EimRC.returnCode";
    /** int: the EIM message id; 21 = characters not valid, 23 = LDAP error (see ldapError). */
    String RC_messageId     = ".EimRC.messageCatalogMessageID";
    /** int: the LDAP result code of an LDAP error (65 with message 23 = EIM schema missing). */
    String RC_ldapError     = ".EimRC.ldapError";
    /** String: what failed, in words; may be unset. */
    String RC_messageText   = ".EimRC.messageText";

    /** The request was done. */
    int EIMRC_OK            = 0;
    /** The request failed; message id, LDAP error and text tell why. */
    int EIMRC_FAILED        = 1;
    /** The domain, identifier or other object the request names does not exist. */
    int EIMRC_NOT_FOUND     = 2;
    /** EIM message id: a name or value has characters that are not valid. */
    int MSGID_CHAR_INVALID  = 21;
    /** EIM message id: the directory answered with the LDAP error in RC_ldapError. */
    int MSGID_LDAP_ERROR    = 23;

    //--- Connection information: input (setConnectInfo) of eimAddDomain, eimRemoveDomain,
    //    eimChangeDomain, eimConnect, eimConnectToMaster and eimListDomains -----------------

    /** Bind DN the directory is bound with (text; "" = none). */
    String CONNECT_bindDn_len   = ".connectInfo.bindDn.len";
    String CONNECT_bindDn_text  = ".connectInfo.bindDn.text";
    /** Its password (text; "" = none). */
    String CONNECT_bindPw_len   = ".connectInfo.bindPw.len";
    String CONNECT_bindPw_text  = ".connectInfo.bindPw.text";

    //--- Handles ---------------------------------------------------------------------------

    /**
     * Creates an EIM handle for a domain. In: "qsyeimustb.ldapURL.len" / ".text" (the domain's
     * LDAP URL). Out: "qsyeimustb.eimHandle.handle" (byte[]), EIM return code.
     */
    String API_CREATE_HANDLE      = "eimCreateHandle";
    /**
     * Binds a handle to its domain. In: "qsyeimustb.eimHandle.handle", connection information.
     * Out: EIM return code.
     */
    String API_CONNECT            = "eimConnect";
    /** As {@link #API_CONNECT}, to the master of a replicated directory. */
    String API_CONNECT_TO_MASTER  = "eimConnectToMaster";
    /** Destroys a handle. In: "qsyeimustb.eimHandle.handle". Out: EIM return code. */
    String API_DESTROY_HANDLE     = "eimDestroyHandle";

    //--- Domains ---------------------------------------------------------------------------

    /**
     * Lists the domain a URL names, or every domain of the server when it names none. No
     * handle. In: "qsyeimustb.ldapURL.len" / ".text", connection information, list inputs.
     * Out: EIM return code ({@link #EIMRC_NOT_FOUND} if the named domain does not exist), a
     * list of DOMAIN_* entries.
     */
    String API_LIST_DOMAINS    = "eimListDomains";
    /** String: the domain's LDAP URL, with its ibm-eimDomainName. */
    String DOMAIN_ldapURL      = ".domainList.ldapURL";
    /** String: the domain's description. */
    String DOMAIN_desc         = ".domainList.desc";
    /** int: 1 = policy associations enabled for the domain. */
    String DOMAIN_policyAssoc  = ".domainList.policyAssoc";

    //--- System EIM configuration ----------------------------------------------------------

    /**
     * Reads the system's EIM configuration. In: nothing. Out: EIM return code,
     * {@link #CONFIG_enabled}, {@link #CONFIG_ldapURL}.
     */
    String API_RETRIEVE_CONFIGURATION = "eimRetrieveConfiguration";
    /** int: 1 = EIM is configured and enabled on the system. */
    String CONFIG_enabled  = "qsyeimustb.configuration.enabled";
    /** String: the LDAP URL of the system's domain ("" = none). */
    String CONFIG_ldapURL  = "qsyeimustb.configuration.ldapURL";

    //--- Identifiers -----------------------------------------------------------------------

    /**
     * String: unique name of an identifier; the entry of the lists of eimListIdentifiers and
     * eimGetAssociatedIdentifiers (their inputs are those the present code sets).
     */
    String IDENTIFIER_uniqueName = ".identifierList.uniqueName";

    /**
     * Lists the target users an identifier maps to. In: "qsyeimustb.eimHandle.handle",
     * "qsyeimustb.apiSpiFlag", "qsyeimustb.EimIdentifierInfo.idType" (0),
     * "qsyeimustb.EimIdentifierInfo.id" (unique name + NUL) and ".lengthOfId", target registry
     * ("qsyeimustb.targetRegistryName.len" / ".text"), additional information
     * ("qsyeimustb.additionalInfo.len" / ".text"), list inputs. Out: EIM return code, a list with
     * the entries of eimGetTargetFromSource (".targetIdList.userName", ".assocType",
     * ".srcGroupRegName", ".tgtGroupRegName").
     */
    String API_GET_TARGET_FROM_IDENTIFIER = "eimGetTargetFromIdentifier";

    //--- Policy filters --------------------------------------------------------------------

    /**
     * Lists the policy filters of a source registry. In: "qsyeimustb.eimHandle.handle",
     * {@link #FILTER_type}, "qsyeimustb.registryName.len" / ".text", list inputs. Out: EIM
     * return code, a list of POLICY_FILTER_* entries.
     */
    String API_LIST_POLICY_FILTERS  = "eimListPolicyFilters";
    /** int: filter type to list; 0 all, 1 certificate filters. */
    String FILTER_type              = "qsyeimustb.filterType";

    /**
     * Formats the policy filters a user identity (a certificate) matches. No handle. In:
     * USER_IDENTITY_*, list inputs. Out: EIM return code, a list of POLICY_FILTER_* entries.
     */
    String API_FORMAT_POLICY_FILTER = "eimFormatPolicyFilter";
    /** int: encoding of the data: 0 DER certificate, 1 base64 certificate. */
    String USER_IDENTITY_type       = "qsyeimustb.userIdentity.type";
    /** int: length of the data in bytes. */
    String USER_IDENTITY_len        = "qsyeimustb.userIdentity.len";
    /** byte[]: the data. */
    String USER_IDENTITY_data       = "qsyeimustb.userIdentity.data";

    /** int: the filter's type; 1 certificate filter. */
    String POLICY_FILTER_type       = ".policyFilterList.filterType";
    /** String: the filter value, e.g. "&lt;SDN&gt;...&lt;/SDN&gt;&lt;IDN&gt;...&lt;/IDN&gt;". */
    String POLICY_FILTER_value      = ".policyFilterList.filterValue";
}
