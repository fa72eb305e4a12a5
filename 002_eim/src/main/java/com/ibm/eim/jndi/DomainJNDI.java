/*
 * Connects to an LDAP directory through JNDI and carries out operations on one EIM domain entry:
 * creating it with its child containers, reading and changing its attributes, listing domains,
 * detecting the schema's EIM version, and deleting it. Connection state is held in the directory
 * context, the parsed URL, the JNDI environment and a connected flag. Most public methods first
 * record their API name and refuse to run unless connected, and that recorded name is what error
 * messages substitute. Registry, identifier, mapping, policy filter and association work is handed
 * to manager objects built per call around this instance, which read the shared context and API
 * name back through package-private getters. A successful createDomain leaves the object
 * disconnected, so a connect must follow before the domain is used.
 */
package com.ibm.eim.jndi;

import com.ibm.eim.AccessContext;
import com.ibm.eim.Association;
import com.ibm.eim.ConnectInfo;
import com.ibm.eim.Domain;
import com.ibm.eim.Eid;
import com.ibm.eim.EimException;
import com.ibm.eim.Formatter;
import com.ibm.eim.GroupRegistry;
import com.ibm.eim.Registry;
import com.ibm.eim.RegistryAlias;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.naming.Context;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SchemaViolationException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

//-------------------------------------------------------------------------
//
// This class provides implementation for methods that act upon
// a EIM domain.
//
//-------------------------------------------------------------------------
public class DomainJNDI
    extends Domain
{

    /**
     * Class name of the JDK's built-in LDAP context factory; both the domain connection and the
     * anonymous version probe open their contexts through it.
     */
    private static final String SUN_INITIAL_CTX_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";

    //----------------------------------------------------------------
    // Copyright.
    //----------------------------------------------------------------
    protected static String copyright()
    {
        return
            " Licensed Materials - Property of IBM, " +
            "5722SS1 (C) COPYRIGHT 2003, 2006 " +
            "All Rights Reserved. " +
            "US Government Users restricted Rights -  " +
            "Use, Duplication or Disclosure restricted " +
            "by GSA ADP Schedule Contract with IBM Corp.";
    }

    /**
     * Directory context used by every operation. After a connect it points at the domain entry
     * when the URL carries a DN, and otherwise at the server root. During createDomain it is
     * swapped from the base context to the newly created domain entry.
     */
    private DirContext _dirCtx = null;
    /**
     * Parsed URL of the current connection; reconnect, getHost, getPort and getUrl read it, so an
     * earlier connect must have set it.
     */
    private EimURL _eimURL = null;
    /**
     * Flag tested by checkConnectedStatus; it is set only after a context opens successfully and
     * is cleared at the start of disconnect, before the close.
     */
    private boolean _isConnected = false;
    /**
     * Copied from ConnectInfo at connect time and only reported back by isSSL; the value itself is
     * not put into the JNDI environment here.
     */
    private boolean _isSSL = false;
    /**
     * Fully qualified name of the running public method, built as class name, colon, method name;
     * error messages substitute it.
     */
    private String _currentAPI = null;
    /**
     * JNDI environment for opening contexts; connect with a ConnectInfo replaces it with a copy of
     * the caller's map, and connect with an EimURL then adds the provider URL and the binary
     * attribute setting.
     */
    private Hashtable _env = null;
    /**
     * Cached domain name, filled from the URL in createDomain or lazily from ibm-eimDomainName in
     * getName.
     */
    private String _name = null;
    /**
     * Cached distinguished name of the domain entry, set from the URL in createDomain or from the
     * context's full name on the first getDn.
     */
    private String _dn = null;
    /**
     * Cached schema version; -1 means not yet probed, and any other value is returned without
     * contacting the server again.
     */
    private int _version = -1;
    /**
     * Cached UUID of the default domain policy entry; it stays null until a read succeeds.
     */
    private String _defaultPolicyUuid = null;

    //----------------------------------------------------------------
    // Constructor.
    //----------------------------------------------------------------
    public DomainJNDI()
    {
        // Starts with an empty environment so the field is usable before the first connect, which
        // replaces it.
        _env = new Hashtable();
    }

    //.................................................................
    // Remove the domain.
    //.................................................................
    public void delete()
        throws EimException
    {
        // Needs a live connection because the remover works on the current domain context.
        setupCheckConnect("delete");
        DomainRemover dr = new DomainRemover(getDirCtx());
        // Disconnects after removal because the context refers to an entry that no longer exists;
        // if remove throws, the connection is left open.
        dr.remove();
        disconnect();
    }

    //.................................................................
    // Reconnect the domain.
    //.................................................................
    public void reconnect(ConnectInfo ci)
        throws EimException
    {
        // Only records the API name, with no connection check, so a disconnected domain can be
        // reopened; the URL stored by the earlier connect is reused with the new credentials and
        // the connection is validated again.
        setup("reconnect");
        connect(_eimURL.toString(), ci, true);
    }

    //.................................................................
    // Disconnect the domain.
    //.................................................................
    public void disconnect()
        throws EimException
    {
        setupCheckConnect("disconnect");
        // Cleared before the close so that, even when close throws, the object reports itself
        // disconnected and later calls fail the connection check rather than use a half-closed
        // context.
        _isConnected = false;
        try {
            _dirCtx.close();
            _dirCtx = null;
        } catch (NamingException ne) {
            EimException eim = new EimException("{0}: error while disconnecting from initial directory context", ne);
            eim.setSubstitutions(new String[] { getCurrentAPI() });
            throw eim;
        }
    }

    //.................................................................
    // Gets an access context.
    //.................................................................
    public AccessContext getAccessContext()
        throws EimException
    {
        // Each call builds a new access context bound to this domain.
        setupCheckConnect("getAccessContext");
        return new AccessContextJNDI(this);
    }

    //.................................................................
    // Gets the description from the domain.
    //.................................................................
    public String getDescription()
        throws EimException
    {
        setupCheckConnect("getDescription");
        // The empty name addresses the domain entry itself, because the context is positioned on
        // it.
        return JNDIUtil.getAttribute(getCurrentAPI(), getDirCtx(), "", "description");
    }

    //.................................................................
    // Gets the dn for the domain.
    //.................................................................
    public String getDn()
        throws EimException
    {
        setupCheckConnect("getDn");
        // Read once from the context's full name and reused afterwards; equals and hashCode depend
        // on this value.
        if (_dn == null) {
            try {
                _dn = getDirCtx().getNameInNamespace();
            } catch (NamingException ne) {
                throw new EimException(ne);
            }
        }
        return _dn;
    }

    //.................................................................
    // Gets the host.
    //.................................................................
    public String getHost()
        throws EimException
    {
        setupCheckConnect("getHost");
        return _eimURL.getHost();
    }

    //.................................................................
    // Gets the name of the domain.
    //.................................................................
    public String getName()
        throws EimException
    {
        setupCheckConnect("getName");
        // Looked up only when neither createDomain nor an earlier call has filled the cache.
        if (_name == null) {
            _name = JNDIUtil.getAttribute(getCurrentAPI(), getDirCtx(), "", "ibm-eimDomainName");
        }
        return _name;
    }

    //.................................................................
    // Gets the default domain policy assoc status.
    //.................................................................
    public boolean getPolicyAssociationStatus()
        throws EimException
    {
        setupCheckConnect("getPolicyAssociationStatus");
        try {
            // The policy entry is a child of the domain and is named relative to the domain
            // context.
            String status = JNDIUtil.getAttribute(getCurrentAPI(), getDirCtx(),
                                                  "cn=Default Domain Policy",
                                                  "ibm-eimPolicyStatus");
            // Compared against the enabled marker ignoring case; any other stored value counts as
            // disabled.
            return status.equalsIgnoreCase("policy-assoc-enabled");
        } catch (EimException e) {
            // Any failure reading the entry or its attribute, such as the policy entry not
            // existing yet, is reported as disabled rather than thrown.
            return false;
        }
    }

    //.................................................................
    // Gets the port.
    //.................................................................
    public int getPort()
        throws EimException
    {
        setupCheckConnect("getPort");
        return _eimURL.getPort();
    }

    //.................................................................
    // Gets the version.
    //.................................................................
    public int getVersion()
        throws EimException
    {

        // The caller's API name is saved before setupCheckConnect overwrites it and is restored
        // afterwards, so when checkVersion calls this method the version error still names the
        // method that was invoked, not getVersion.
        String currAPI = getCurrentAPI();
        setupCheckConnect("getVersion");
        // Once probed, the version comes from the cache; the probe opens a separate anonymous
        // connection, so caching avoids one connection per version check.
        if (_version != -1)
        {
            _currentAPI = currAPI;
            return _version;
        }
        try
        {
            // Probes the server named by this domain's URL through a fresh anonymous context
            // rather than through the domain connection.
            _version = getVersion(getUrl());
            _currentAPI = currAPI;
            return _version;
        }
        catch (EimException em)
        {
            throw new EimException(em);
        }
    }

    //.................................................................
    // Sets the default domain policy assoc status.
    //.................................................................
    public void setPolicyAssociationStatus(boolean enable)
        throws EimException
    {

        // Needs schema version 2 or later, checked after the connection check.
        setupCheckConnect("setPolicyAssociationStatus", EIM_VERSION_2);

        int modOp;
        // Enabling adds the marker value to the policy entry and disabling removes just that
        // value; a missing policy entry is created along the way by modifyPolicyAssociationStatus.
        if (enable) modOp = DirContext.ADD_ATTRIBUTE ;
        else modOp = DirContext.REMOVE_ATTRIBUTE;
        modifyPolicyAssociationStatus(modOp, "policy-assoc-enabled");
    }

    //.................................................................
    // Sets the description of the domain.
    //.................................................................
    public void setDescription(String desc)
        throws EimException
    {
        setupCheckConnect("setDescription");
        // Replaces every existing description value on the domain entry with the given one.
        JNDIUtil.modifyAttribute(getCurrentAPI(), getDirCtx(), "",
                                 DirContext.REPLACE_ATTRIBUTE, "description", desc);
    }

    //.................................................................
    // Gets the URL.
    //.................................................................
    public String getUrl()
        throws EimException
    {
        setupCheckConnect("getUrl");
        return _eimURL.toString();
    }

    //.................................................................
    // Tells if the domain is connected.
    //.................................................................
    public boolean isConnected()
    {
        // Reads the flag directly and throws nothing, so it can be called in any state.
        return _isConnected;
    }

    //.................................................................
    // Tells if the domain is SSL.
    //.................................................................
    public boolean isSSL()
        throws EimException
    {
        setupCheckConnect("isSSL");
        // Reports the ConnectInfo setting captured at the last connect.
        return _isSSL;
    }

    //.................................................................
    // Overrides hashcode
    //.................................................................
    public int hashCode()
    {
        try
        {
            // Hashes the domain DN so objects for the same entry agree; when disconnected, getDn
            // throws and the hash falls back to 0.
            return getDn().hashCode();
        }
        catch (EimException e)
        {
            return 0;
        }
    }

    //.................................................................
    // Overrides equals
    //.................................................................
    public boolean equals(Object o)
    {
        // Two domains are equal when their DNs match exactly as strings, so case differences
        // count. If either side cannot supply its DN, for example because it is disconnected, the
        // result is false unless both are the same instance.
        if (o == this) return true;
        if (o == null || !(o instanceof Domain)) return false;
        try
        {
            return ((Domain)o).getDn().equals(getDn());
        }
        catch (Exception err)
        {
            return false;
        }
    }

    //----------------------------------------------------------------
    // Connects the domain.
    //----------------------------------------------------------------
    protected void connect(String ldapUrl, ConnectInfo ci)
        throws EimException
    {
        // Records the API name, then connects and validates by reading the entry UUID, so a URL
        // whose DN names no readable entry fails here.
        setup("connect");
        connect(ldapUrl, ci, true);
    }


    //----------------------------------------------------------------
    // Creates a domain.
    //----------------------------------------------------------------
    protected void createDomain(String url, ConnectInfo ci, String description)
        throws EimException
    {
        // The domain is built in steps, each flagged on success, so a failure undoes exactly the
        // steps already done, in reverse order.
        setup("createDomain");

        // Get the EIM URL address.
        EimURL eimURL = new EimURL(url);
        // The domain name comes from the URL and is checked before any directory access.
        _name = eimURL.getEimDomain();
        StringUtil.checkName(getCurrentAPI(), _name);
        EimURL baseURL = eimURL.getBaseURL();
        _dn = eimURL.getDn();

        boolean domainCreated = false;
        boolean groupsContainerCreated = false;
        boolean groupsCreated = false;
        boolean identifiersCreated = false;
        boolean sourceMappingsCreated = false;
        boolean registriesCreated = false;
        boolean defaultDomainPolicyCreated = false;

        AccessContextJNDI accessContext = new AccessContextJNDI(this);

        try {
            // Connects to the base URL without validation, because the domain entry does not exist
            // yet.
            connect(baseURL.toString(), ci, false);

            // Create the base structure
            DirContext baseCtx = getDirCtx();
            // Creates the domain entry relative to the base context and switches to the context
            // for the new entry, so every later container is created beneath the domain. The base
            // context is then closed and close errors are ignored.
            _dirCtx = createDomainBase(description);
            try { baseCtx.close(); } catch (NamingException ne) {}
            domainCreated = true;
            // The Groups container must exist before the default groups are created inside it.
            JNDIUtil.createContainer(getCurrentAPI(), getDirCtx(),
                                     "Groups", null, null);
            groupsContainerCreated = true;
            accessContext.createDefaultGroups();
            groupsCreated = true;
            // Identifiers comes before Source Mappings because that container is created under
            // cn=Identifiers.
            createIdentifiers();
            identifiersCreated = true;
            createSourceMappings();
            sourceMappingsCreated = true;
            JNDIUtil.createContainer(getCurrentAPI(), getDirCtx(),
                                     "Registries", null, null);
            registriesCreated = true;
            // The default policy entry is created last; an entry that already exists is not
            // treated as an error.
            createDefaultDomainPolicy();
            defaultDomainPolicyCreated = true;

        } catch (EimException e)
        {
            // Undoes in reverse order of creation, children first, because an LDAP entry that
            // still has children cannot be deleted. Each delete swallows its own errors so the
            // cleanup continues.
            if (defaultDomainPolicyCreated)
                deleteSubcontext("cn=Default Domain Policy");
            if (registriesCreated)
                deleteSubcontext("cn=Registries");
            if (sourceMappingsCreated)
                deleteSubcontext("cn=Source Mappings,cn=Identifiers");
            if (identifiersCreated)
                deleteSubcontext("cn=Identifiers");
            if (groupsCreated)
                accessContext.deleteDefaultGroups();
            if (groupsContainerCreated)
                deleteSubcontext("cn=Groups");
            // The domain entry is removed from a fresh base connection, because the current
            // context is positioned on the domain entry while _dn is relative to the base context
            // where it was created.
            if (domainCreated)
            {
                connect(baseURL);
                deleteSubcontext(_dn);
            }

            // Disconnect errors are ignored so the caller sees the original creation error.
            if (_isConnected)
                try { disconnect(); } catch (EimException eim) {}

            throw e;
        }

        // Disconnect.
        if (_isConnected)
            try { disconnect(); } catch (EimException eim) {}
    }


    //----------------------------------------------------------------
    // Get the list of domains.
    //----------------------------------------------------------------
    protected Set getDomains(String url, ConnectInfo ci)
        throws EimException
    {

        setup("getDomains");

        // Get the EIM URL address information.
        EimURL eimURL = new EimURL(url);
        // Collects lower-cased domain DNs; the set drops duplicates when the same domain is found
        // through more than one naming context.
        HashSet domainHS = new HashSet();

        // Find the eim domains.
        if (eimURL.getEimDomain() != null && eimURL.getEimDomain().length() != 0) {
            // Connect to the LDAP server.
            connect(eimURL.toString(), ci, false);
            // Connects without validation; with a domain in the URL, only the subtree below that
            // entry is searched, addressed as the empty name of the current context.
            checkConnectedStatus();
            // The connection opened here stays open after the method returns.
            getDomainsFromNamingCtx("", domainHS);
        } else {
            // With no domain in the URL, connects to the base, reads the namingcontexts values of
            // the server root entry, and searches each one in turn.
            connect(eimURL.getBaseURL().toString(), ci, false);
            checkConnectedStatus();
            Set namingContexts = JNDIUtil.getAttributeSet(getCurrentAPI(),
                                                          getDirCtx(),
                                                          "",
                                                          "namingcontexts");
            Iterator i = namingContexts.iterator();
            while (i.hasNext()) {
                String aNamingCtx = (String)i.next();
                // A naming error inside one context is swallowed there, so the listing goes on
                // with the next context.
                getDomainsFromNamingCtx(aNamingCtx, domainHS);
            }
        }

        // Return the set of domain DNs.
        return domainHS;
    }

    //----------------------------------------------------------------
    // Formatter factory method.
    //----------------------------------------------------------------
    protected Formatter getFormatter()
        throws EimException
    {
        // A new formatter is built on each call.
        return new FormatterJNDI();
    }

    //----------------------------------------------------------------
    // Gets the version
    //----------------------------------------------------------------
    protected int getVersion(String url)
        throws EimException
    {

        // -1 is only an initial value; the method either returns the probed version or throws.
        int result = -1;
        EimURL urlAddr = new EimURL(url);
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, SUN_INITIAL_CTX_FACTORY);
        env.put(Context.PROVIDER_URL, new StringBuffer().append(urlAddr.getProtocol()).append("://").append(urlAddr.getHost()).append(":").append(urlAddr.getPort()).toString());
        env.put(Context.REFERRAL, "follow");
        // Binds anonymously, so the root entry and the schema are read without the domain's
        // credentials.
        env.put(Context.SECURITY_AUTHENTICATION, "none");
        // SSL is requested when the lower-cased URL contains ldaps anywhere.
        if (-1 != url.toLowerCase().indexOf("ldaps"))
            env.put(Context.SECURITY_PROTOCOL, "ssl");
        try
        {
            DirContext ctx = new InitialDirContext(env);
            // Naming errors during the schema reads give empty results rather than exceptions, and
            // empty results produce version 0.
            result = getVersion(ctx);
            if (ctx != null)
            {
                ctx.close();
                ctx = null;
            }
            return result;

        }
        catch (NamingException ne)
        {

            // Only creating or closing the probe context can raise a naming error here; it is
            // wrapped with a fixed prefix.
            throw new EimException("Ldap client - ", ne);
        }
    }

    //----------------------------------------------------------------
    // Finalize.
    //----------------------------------------------------------------
    protected void finalize() {
        // Best-effort cleanup when the object is collected; every error, including the
        // not-connected check, is discarded.
        try { disconnect(); } catch (Throwable t) {}
    }

    //----------------------------------------------------------------
    // Gets the private API name.
    //----------------------------------------------------------------
    String getCurrentAPI()
    {
        // Package-private so other classes in this package, such as the managers given this
        // instance, can label their errors with the running method's name.
        return _currentAPI;
    }

    //----------------------------------------------------------------
    // Gets an InitialDirContext.
    //----------------------------------------------------------------
    DirContext getDirCtx()
        throws EimException
    {

        // Every operation reaches the directory through here, so a disconnected domain fails with
        // the same error wherever it is used.
        checkConnectedStatus();
        return _dirCtx;
    }

    //----------------------------------------------------------------
    // Gets the uuid of the default domain policy.
    // Creates default domain policy if necessary.
    //----------------------------------------------------------------
    String getDefaultPolicyUuid(boolean create)
         throws EimException
    {
        // Reads the cached or stored policy UUID. When it is absent, creates the default policy
        // entry and reads again; a second null means the entry could not be created or read, and
        // is reported as insufficient access.
        String policyUUID=getDefaultPolicyUuid();
        if (policyUUID == null)
        {
            createDefaultDomainPolicy();
            policyUUID = getDefaultPolicyUuid();
            if (policyUUID == null)
                throw new EimException("Insufficient access");
        }
        return policyUUID;
    }

    //----------------------------------------------------------------
    // Gets the uuid of the default domain policy.
    //----------------------------------------------------------------
    String getDefaultPolicyUuid() {
         // A failed read returns null without caching, so the next call tries the directory again.
         if (_defaultPolicyUuid == null)
         {
             try {
                 _defaultPolicyUuid =  JNDIUtil.getAttribute(getCurrentAPI(),
                                                             getDirCtx(),
                                                             "cn=Default Domain Policy",
                                                             "ibm-entryuuid");
             } catch (EimException e)
             {
                 return null;
             }
         }
         return _defaultPolicyUuid;
    }


    //----------------------------------------------------------------
    // Checks to see if the argument EIM version number is less than
    // the version of the connected domain.
    //----------------------------------------------------------------
    void checkVersion(int minVersion)
        throws EimException
    {
        // Labels any version error with the currently recorded API name.
        checkVersion(minVersion, getCurrentAPI());
    }

    //----------------------------------------------------------------
    // Checks to see if the argument EIM version number is less than
    // the version of the connected domain.
    //----------------------------------------------------------------
    void checkVersion(int minVersion, String currentAPI)
        throws EimException
    {
        // Check the EIM version.
        int version = getVersion();
        // getVersion needs a connection and caches its probe. Example: a domain probed at version
        // 1 and a method requiring version 2 give 1 < 2, so the call is refused.
        if (version < minVersion) {
            EimException eim = new EimException("{0}: specified method is not supported by the EIM version.");
            eim.setSubstitutions(new String[] { currentAPI });
            throw eim;
        }
    }

    //----------------------------------------------------------------
    // Connects the domain.
    //----------------------------------------------------------------
    private void connect(String ldapUrl, ConnectInfo ci, boolean validate)
        throws EimException
    {
        // A null ConnectInfo is rejected before any field changes, so an existing connection stays
        // intact.
        if (ci == null) {
            EimException eim = new EimException("{0}: parameter {1} with value ({2}) is null, zero length, or contains characters that are not valid");
            eim.setSubstitutions(new String[] {
                                     getCurrentAPI(),
                                     new String("ConnectInfo"),
                                     null });
            throw eim;
        }
        _eimURL = new EimURL(ldapUrl);
        // Copies the caller's environment so the settings added below do not alter the
        // ConnectInfo's own map.
        _env = new Hashtable(ci.getEnvironment());
        _env.put(Context.INITIAL_CONTEXT_FACTORY, SUN_INITIAL_CTX_FACTORY);
        // A referral setting supplied by the caller is kept; otherwise referrals are followed.
        if (!_env.containsKey(Context.REFERRAL))
            _env.put(Context.REFERRAL, "follow");
        _isSSL = ci.isSSL();
        // Opening the new connection first closes any existing one.
        connect(_eimURL);
        if (validate)
        {
            try
            {
                // Validation reads the entry UUID of the connected entry. A DN that names no
                // readable entry, or credentials that cannot read it, fail here, and the new
                // connection is closed before the error is thrown.
                JNDIUtil.getAttribute(getCurrentAPI(), getDirCtx(), "", "ibm-entryuuid");
            }
            catch (EimException e)
            {
                disconnect();
                EimException eim = new EimException("{0}: failed to connect to initial directory context", e);
                eim.setSubstitutions(new String[] { getCurrentAPI() });
                throw eim;
            }
        }
    }

    //----------------------------------------------------------------
    // Connects the domain.
    //----------------------------------------------------------------
    private void connect(EimURL url)
        throws EimException
    {

        // Disconnect.
        if (_isConnected) {
            // Closing first keeps the old context from being left open when _dirCtx is replaced.
            disconnect();
        }

        // Connect.
        _eimURL = url;
        // The provider URL is the base address only; the domain DN is reached by a lookup relative
        // to the root below, and the root is then closed: the looked-up context keeps the
        // connection open until disconnect closes it.
        _env.put(Context.PROVIDER_URL, _eimURL.getBaseURL().toString());
        // Tells the JNDI LDAP provider to return secAuthnData values as byte arrays instead of
        // strings.
        _env.put("java.naming.ldap.attributes.binary", "secAuthnData");
        try 
        {
            _dirCtx = new InitialDirContext(_env);
            if (_eimURL.getDn() != null && _eimURL.getDn().length() > 0) {
                DirContext root = _dirCtx;
                try {
                    _dirCtx = (DirContext)root.lookup(_eimURL.getDn());
                } finally {
                    root.close();
                }
            }
        } catch (NamingException ne)
        {
            // On failure _isConnected stays false, so the object reads as disconnected even though
            // _eimURL already holds the new URL.
            EimException eim = new EimException("{0}: failed to connect to initial directory context", ne);
            eim.setSubstitutions(new String[] { getCurrentAPI() });
            throw eim;
        }
        _isConnected = true;
    }

    //----------------------------------------------------------------
    // Gets the list of EIM Domains from the naming contexts.
    //----------------------------------------------------------------
    private void getDomainsFromNamingCtx(String namingCtx, Set domainHS)
        throws EimException
    {

        // Matches entries of the EIM domain object class anywhere in the searched subtree.
        String objectClassFilter = "(objectclass=ibm-eimDomain)";

        // Search.
        try
        {
            // The naming context is looked up relative to the current context; with the empty name
            // used for a domain URL, it is the domain entry itself.
            DirContext namingContext = (DirContext)getDirCtx().lookup(namingCtx);
            // Any naming error silently ends the search for this context and keeps the domains
            // already added.
            NamingEnumeration results = JNDIUtil.searchLDAP(SearchControls.SUBTREE_SCOPE,
                                                            EimConstants.NOATTS,
                                                            objectClassFilter, "", namingContext);


            // Collect the names of the matching entries.
            while (results.hasMore())
            {
                SearchResult sResult = (SearchResult)results.next();
                // Each hit is looked up to get its full DN, because search result names are
                // relative to the search base.
                DirContext domainContext = (DirContext)namingContext.lookup(sResult.getName());
                // Lower-casing makes DNs that differ only in case count once in the set.
                domainHS.add(domainContext.getNameInNamespace().toLowerCase()); // to lower case
            }

        }
        catch (NamingException ce)
        {
        }
    }

    private void deleteSubcontext(String subcontextName) {
        // Errors are discarded so rollback in createDomain keeps going; this also discards the
        // not-connected error from getDirCtx.
        try { getDirCtx().destroySubcontext(subcontextName); } catch (Exception e) {}
    }

    //----------------------------------------------------------------
    // Creates the source mappings.
    //----------------------------------------------------------------
    private void createSourceMappings() throws EimException {
        // Grants the three EIM administrative groups access to the new container through an
        // aclentry attribute built against the domain DN.
        String[] attributes = { "EIM Registries Administrator",
                                "EIM Identifiers Administrator",
                                "EIM Mapping Operations" };
        String[] values=  { "normal:rsc",
                            "object:ad:normal:rwsc:sensitive:rwsc:critical:rwsc",
                            "normal:rsc" };
        Attribute aclentryAttr = JNDIUtil.createAclAttribute(getDn(), attributes, values);
        // Created under cn=Identifiers, so createIdentifiers must have succeeded first.
        JNDIUtil.createContainer(getCurrentAPI(), getDirCtx(),
                                 "Source Mappings", "cn=Identifiers",
                                 aclentryAttr);
    }

    //----------------------------------------------------------------
    // Creates the identifiers under domain.
    //----------------------------------------------------------------
    private void createIdentifiers() throws EimException {
        // Same three groups as Source Mappings, with the rights of the Identifiers administrator
        // given by a separate string.
        String[] attributes = { "EIM Registries Administrator",
                                "EIM Identifiers Administrator",
                                "EIM Mapping Operations" };
        String[] values=  { "normal:rsc",
                            "object:a:normal:rwsc:sensitive:rwsc:critical:rwsc",
                            "normal:rsc" };
        Attribute aclentryAttr = JNDIUtil.createAclAttribute(getDn(), attributes, values);
        // Created directly under the domain entry, because no parent is given.
        JNDIUtil.createContainer(getCurrentAPI(), getDirCtx(),
                                 "Identifiers", null,
                                 aclentryAttr );
    }

    private void addDomainAuth(BasicAttributes currentAttributes) {
        // Ownership goes to the EIM Administrator group inside this domain's Groups container. The
        // DN is only named here; createDomain creates the Groups container after the domain entry.
        String owner = new StringBuffer().append("group:cn=EIM Administrator,cn=Groups,").append(_dn).toString();
        currentAttributes.put("entryOwner", owner);
        currentAttributes.put("ownerPropagate", "true");
        currentAttributes.put("aclentry", "group:cn=ANYBODY");
    }

    //----------------------------------------------------------------
    // Creates the base EIM Domain.
    //----------------------------------------------------------------
    private DirContext createDomainBase(String description)
        throws EimException
    {
        // Create the attributes.
        BasicAttributes attributes = new BasicAttributes();
        // The entry carries both the top and ibm-eimDomain object classes; getDomains later finds
        // domains by the latter.
        BasicAttribute objectClass = new BasicAttribute("objectclass");
        objectClass.add("top");
        objectClass.add("ibm-eimDomain");
        attributes.put(objectClass);
        attributes.put("ibm-eimDomainName", _name);
        // New domains are stamped as domain version 1, whatever schema version getVersion would
        // report.
        attributes.put("ibm-eimDomainVersion", "1");
        // A null or empty description adds no attribute rather than an empty value.
        if (description != null && description.length() > 0) {
            attributes.put("description", description);
        }
        addDomainAuth(attributes);

        // Create the domain subcontext.
        try {
            // _dn is named relative to the base context open at this point; the returned context
            // is positioned on the new entry.
            return getDirCtx().createSubcontext(_dn, attributes);
        } catch (NamingException ne) {
            EimException eim = new EimException("{0}: error creating {1}", ne);
            eim.setSubstitutions(new String[] { getCurrentAPI(), _dn });
            throw eim;
        }
    }

    //----------------------------------------------------------------
    // Sets the current API name.
    //----------------------------------------------------------------
    private void setCurrentAPI(String currentAPI)
    {
        // Example: for getName the name becomes com.ibm.eim.jndi.DomainJNDI:getName; getClass
        // gives the runtime class, so a subclass shows its own name.
        _currentAPI = new StringBuffer().append(getClass().getName()).append(":").append(currentAPI).toString();
    }

    //----------------------------------------------------------------
    // Checks to see if the sub context is connected.
    //----------------------------------------------------------------
    private void checkConnectedStatus()
        throws EimException
    {
        // Checks only the local flag; no request is sent to the server.
        if (!isConnected()) {
            EimException eim = new EimException("EIM Domain is disconnected");
            eim.setSubstitutions(new String[] { getCurrentAPI() });
            throw eim;
        }
    }

    //----------------------------------------------------------------
    // Modifies the default policy association.
    //----------------------------------------------------------------
    private void modifyPolicyAssociationStatus(int modifyOp, String value)
        throws EimException {

        try {
            // The first attempt assumes the policy entry already exists.
            JNDIUtil.modifyAttribute(getCurrentAPI(), getDirCtx(),
                                     "cn=Default Domain Policy", modifyOp,
                                     "ibm-eimPolicyStatus", value);
        } catch (EimException eim) {
            // Without a root cause the error cannot be classified, so it is rethrown.
            if (eim.getRootException() == null) {
                throw eim;
            }
            // Matched by class name ignoring case, not by instanceof, so subclasses of
            // NameNotFoundException do not trigger the retry.
            String rootExceptionName = eim.getRootException().getClass().getName();
            // Failed to find default domain policy, so create it and attempt modify again.
            if (rootExceptionName.equalsIgnoreCase("javax.naming.NameNotFoundException")) {
                // Creates the missing entry and retries once; a failure in the retry goes to the
                // caller.
                createDefaultDomainPolicy();
                JNDIUtil.modifyAttribute(getCurrentAPI(), getDirCtx(),
                                         "cn=Default Domain Policy", modifyOp,
                                         "ibm-eimPolicyStatus", value);
            } else {
                throw eim;
            }
        }
    }

    //----------------------------------------------------------------
    // Creates the default domain policy.
    //----------------------------------------------------------------
    private void createDefaultDomainPolicy()
        throws EimException {
        // Create the attributes.
        BasicAttributes attributes = new BasicAttributes();
        // Builds an entry with the top and ibm-eimDefaultPolicy object classes, named cn=Default
        // Domain Policy under the domain.
        BasicAttribute objectClass = new BasicAttribute("objectclass");
        objectClass.add("top");
        objectClass.add("ibm-eimDefaultPolicy");
        attributes.put(objectClass);
        attributes.put("cn", "default domain policy");
        String[] aclAttributes = {"EIM Registries Administrator",
                                  "EIM Identifiers Administrator",
                                  "EIM Mapping Operations"};
        String[] values =  {"normal:rsc", "normal:rsc", "normal:rsc" };
        // Same three groups as the containers, each with the same rights string.
        attributes.put(JNDIUtil.createAclAttribute(getDn(), aclAttributes, values));

        // Create the policy subcontext.
        try {
            // The returned child context is closed at once because only the entry is needed. An
            // existing entry is not an error, which lets getDefaultPolicyUuid and
            // modifyPolicyAssociationStatus call this whenever the entry seems missing.
            getDirCtx().createSubcontext("cn=Default Domain Policy", attributes).close();
        } catch (NameAlreadyBoundException nb) {
            // ignore if already bound
        } catch (SchemaViolationException se) {
            // ignore
        } catch (NamingException ne) {
            // The error substitutes the domain DN, not the name of the policy entry.
            EimException eim = new EimException("{0}: error creating {1}", ne);
            eim.setSubstitutions(new String[] { getCurrentAPI(), _dn });
            throw eim;
        }
    }

    //----------------------------------------------------------------
    // Gets the version.
    //----------------------------------------------------------------
    private int getVersion(DirContext ctx)
    {
        /*
        *****************************************************
        Determine which of the required oids are in the
        IBMattributeTypes of the schema:
        domain        = 1.3.18.0.2.4.2003 (version 1)
        filter policy = 1.3.18.0.2.4.2993 (version 2)
        entry uuid    = 1.3.18.0.2.4.1780
        member        = 1.3.18.0.2.4.3214 (version 3)
        Without the entry uuid oid the version is 0, otherwise
        the highest version whose oid is found is returned,
        or 0 if none is found.
        *******************************************************
        */

        String value = null;
        String subSchema = null;
        String domain = new String("1.3.18.0.2.4.2003");
        String filter = new String("1.3.18.0.2.4.2993");
        String uuid = new String("1.3.18.0.2.4.1780");
        String member = new String("1.3.18.0.2.4.3214");
        // An OID counts only when a space follows it, so an OID that merely starts with the same
        // digits does not match. Example: against the uuid OID ending 1780, text ending 17801
        // fails the space test.
        char space = ' ';
        int index;
        // Each flag is 0 or 1 and only goes from 0 to 1 across the values.
        int domainFound = 0;
        int filterPolicyFound = 0;
        int registryMemberFound = 0;
        int uuidFound = 0;

        // get the subschemasubentry of the server, used as the search base for the schema.
        String[] attr = {"subschemasubentry"};
        String searchFilter = "(objectclass=*)";
        // An object-scope search of the root entry returns the DN of the server's subschema entry;
        // only the first value is used.
        Set results = getAttribute(ctx, searchFilter, "", attr);
        Iterator it = results.iterator();
        if (it.hasNext())
        {
            subSchema = (String)it.next();
        }
        String[] attrs = {"IBMattributeTypes"};
        // Reads the IBMattributeTypes values from that subschema entry, and each value is scanned
        // for all four OIDs.
        results = getAttribute(ctx, searchFilter, subSchema, attrs);
        it = results.iterator();
        while (it.hasNext())
        {
            value = (String)it.next();
            if ((-1 != (index = value.indexOf(uuid))) && (value.charAt(index + uuid.length()) == space))
                uuidFound = 1;
            if ((-1 != (index = value.indexOf(member))) && (value.charAt(index + member.length()) == space))
                registryMemberFound = 1;
            if ((-1 != (index = value.indexOf(filter))) && (value.charAt(index + filter.length()) == space))
                filterPolicyFound = 1;
            if ((-1 != (index = value.indexOf(domain))) && (value.charAt(index + domain.length()) == space))
                 domainFound = 1;
        }

        // Example: values with the uuid and filter OIDs but not the member OID give version 2;
        // values without the uuid OID give version 0 even when the others appear.
        if (uuidFound == 0)
            return(EIM_VERSION_0);
        else if (registryMemberFound == 1)
            return(EIM_VERSION_3);
        else if (filterPolicyFound == 1)
            return(EIM_VERSION_2);
        else if (domainFound == 1)
            return(EIM_VERSION_1);
        else
            return(EIM_VERSION_0);
    }

    /**
     * Runs an object-scope search at searchBase and gathers the values of the first requested
     * attribute from every result into one set, so duplicates collapse; a naming error gives an
     * empty set instead of an exception.
     */
    private Set getAttribute(DirContext ctx, String searchFilter, String searchBase, String[] attr) {
        try {
            NamingEnumeration results = JNDIUtil.searchLDAP(SearchControls.OBJECT_SCOPE, attr, searchFilter, searchBase, ctx);

            // Get the attributes field from the returned search result.
            HashSet attVal = new HashSet();
            while (results.hasMore()) {
                SearchResult aResult = (SearchResult)results.next();
                Set values = JNDIUtil.getAttributeSet(aResult, attr[0]);
                Iterator it = values.iterator();
                while (it.hasNext()) {
                    attVal.add((String)it.next());
                }
            }
            return attVal;
        } catch (NamingException ne) {
        }
        return new HashSet();
    }

    //----------------------------------------------------------------
    // Setup.
    //----------------------------------------------------------------
    private void setup(String apiName)
        throws EimException
    {
        // Only records the API name; used by methods that run before a connection exists.
        setCurrentAPI(apiName);
    }

    //----------------------------------------------------------------
    // Setup.
    //----------------------------------------------------------------
    private void setupCheckConnect(String apiName)
        throws EimException
    {
        // The name is set before the check so a not-connected error carries the current method's
        // name.
        setCurrentAPI(apiName);
        checkConnectedStatus();
    }

    //----------------------------------------------------------------
    // Setup.
    //----------------------------------------------------------------
    private void setupCheckConnect(String apiName, int version)
        throws EimException
    {
        setCurrentAPI(apiName);
        checkConnectedStatus();
        // Zero means no version requirement; otherwise the domain's probed version must reach the
        // given level.
        if (version != 0)
        {
            checkVersion(version);
        }
    }

    //----------------------------------------------------------------
    // Methods actually implemented by Registry Manager.
    //----------------------------------------------------------------
    public Registry addApplicationRegistry(String name, String type, String description, String systemRegName)
            throws EimException
    {
        // Each registry method builds a fresh RegistryManager around this domain after the
        // connection check, and the manager does the directory work.
        setupCheckConnect("addApplicationRegistry");
        RegistryManager mgr = new RegistryManager(this);
        return mgr.addApplicationRegistry(name, type, description, systemRegName);
    }

    public Registry addSystemRegistry(String name, String type, String description, String uri)
            throws EimException
    {
        setupCheckConnect("addSystemRegistry");
        RegistryManager mgr = new RegistryManager(this);
        return mgr.addSystemRegistry(name, type, description, uri);
    }

    public GroupRegistry addGroupRegistry(String name, String type, String description)
            throws EimException
    {
        // Group registries need schema version 3.
        setupCheckConnect("addGroupRegistry", EIM_VERSION_3);
        RegistryManager mgr = new RegistryManager(this);
        return mgr.addGroupRegistry(name, type, description);
    }

    public Set getRegistries(String regName, String regType, int regKind)
        throws EimException
    {
        setupCheckConnect("getRegistries");
        RegistryManager mgr = new RegistryManager(this);
        return mgr.getRegistries(regName, regType, regKind);
    }

    public Set getRegistries(String regName, int regKind)
        throws EimException
    {
        setupCheckConnect("getRegistries");
        RegistryManager mgr = new RegistryManager(this);
        return mgr.getRegistries(regName, regKind);
    }

    public Set getRegistries(String regName)
        throws EimException
    {
        setupCheckConnect("getRegistries");
        RegistryManager mgr = new RegistryManager(this);
        return mgr.getRegistries(regName);
    }

    public Set getRegistries()
        throws EimException
    {
        setupCheckConnect("getRegistries");
        RegistryManager mgr = new RegistryManager(this);
        return mgr.getRegistries();
    }

    public Set getRegistriesByAlias(RegistryAlias regAlias)
            throws EimException
    {
        setupCheckConnect("getRegistriesByAlias");
        RegistryManager mgr = new RegistryManager(this);
        return mgr.getRegistriesByAlias(regAlias);
    }

    public Set getRegistryNames(RegistryAlias regAlias)
            throws EimException
    {
        setupCheckConnect("getRegistriesByAlias");
        RegistryManager mgr = new RegistryManager(this);
        return mgr.getRegistryNames(regAlias);
    }

    //----------------------------------------------------------------
    // Methods actually implemented by Eid Manager.
    //----------------------------------------------------------------
    public Eid addEid(String name, String description) throws EimException
    {
        // Identifier methods follow the same pattern, with a new EidManager per call.
        setupCheckConnect("addEid");
        EidManager mgr = new EidManager(this);
        return mgr.addEid(name, description);
    }

    public Eid addUniqueEid(String name, String description) throws EimException
    {
        setupCheckConnect("addUniqueEid");
        checkConnectedStatus();

        EidManager mgr = new EidManager(this);
        return mgr.addUniqueEid(name, description);
    }

    public Set getEids() throws EimException
    {
        setupCheckConnect("getEids");
        EidManager mgr = new EidManager(this);
        return mgr.getEids();
    }

    public Set getEidsByUuid(String uuid) throws EimException
    {
        setupCheckConnect("getEidsByUuid");
        EidManager mgr = new EidManager(this);
        return mgr.getEidsByUuid(uuid);
    }

    public Set getEidsByName(String name) throws EimException
    {
        setupCheckConnect("getEidsByName");
        EidManager mgr = new EidManager(this);
        return mgr.getEidsByName(name);
    }

    public Set getEidsByAlias(String alias) throws EimException
    {
        setupCheckConnect("getEidsByAlias");
        EidManager mgr = new EidManager(this);
        return mgr.getEidsByAlias(alias);
    }

    //----------------------------------------------------------------
    // Methods actually implemented by MapperManager.
    //----------------------------------------------------------------
    public Set findTargetFromSource(String sourceId,
                                    String srcRegName,
                                    String tgtRegName) throws EimException
    {
        // Mapping lookups go through a new MapperManager per call.
        setupCheckConnect("findTargetFromSource");
        MapperManager mgr = new MapperManager(this);
        return mgr.findTargetFromSource(sourceId, srcRegName, tgtRegName);
    }

    public Set findTargetFromSource(String sourceId,
                                    String srcRegName,
                                    String tgtRegName,
                                    String addlInfo) throws EimException
    {
        setupCheckConnect("findTargetFromSource");
        MapperManager mgr = new MapperManager(this);
        return mgr.findTargetFromSource(sourceId, srcRegName, tgtRegName, addlInfo);
    }
    //----------------------------------------------------------------
    // Methods actually implemented by PolicyFilterManager.
    //----------------------------------------------------------------
    public Set getPolicyFilters(int policyFilterType) throws EimException
    {
        // Listing policy filters needs schema version 2.
        setupCheckConnect("getPolicyFilters", EIM_VERSION_2);
        PolicyFilterManager mgr = new PolicyFilterManager(this);
        return mgr.getPolicyFilters(policyFilterType);
    }

    //----------------------------------------------------------------
    // Methods actually implemented by AssociationManager.
    //----------------------------------------------------------------
    public Set getRegistryAssociations(int associationType) throws EimException
    {
        // The shorter overloads pass null for the filters they leave out and share the checks of
        // the three-argument form.
        return getRegistryAssociations(associationType, null, null);
    }

    public Set getRegistryAssociations(int associationType, String registryName) throws EimException
    {
        return getRegistryAssociations(associationType, registryName, null);
    }

    public Set getRegistryAssociations(int associationType, String registryName, String registryUserName)
            throws EimException
    {
        setupCheckConnect("getRegistryAssociations");
        // Only the policy association kinds need schema version 2; any other type runs on any
        // version.
        switch (associationType)
        {
            case Association.EIM_ALL_POLICY_ASSOC:
            case Association.EIM_CERT_FILTER_POLICY:
            case Association.EIM_DEFAULT_REG_POLICY:
            case Association.EIM_DEFAULT_DOMAIN_POLICY:
                checkVersion(EIM_VERSION_2);
                break;
        }
        AssociationManager mgr = new AssociationManager(this);
        return mgr.getRegistryAssociations(associationType, registryName, registryUserName);
    }

    public void addCertificateFilterPolicyAssociation(String sourceRegistryName,
                                                      String filterValue,
                                                      String targetRegistryName,
                                                      String targetRegistryUserName)
            throws EimException
    {
        // Adding or removing any policy association needs schema version 2, checked before the
        // manager is built.
        setupCheckConnect("addCertificateFilterPolicyAssociation", EIM_VERSION_2);
        AssociationManager mgr = new AssociationManager(this);
        mgr.addCertificateFilterPolicyAssociation(sourceRegistryName,
                                                  filterValue,
                                                  targetRegistryName,
                                                  targetRegistryUserName);
    }

    public void addDefaultRegistryPolicyAssociation(String sourceRegistry,
                                                    String targetRegistry,
                                                    String targetRegistryUserName)
            throws EimException
    {
        setupCheckConnect("addDefaultRegistryPolicyAssociation", EIM_VERSION_2);
        AssociationManager mgr = new AssociationManager(this);
        mgr.addDefaultRegistryPolicyAssociation(sourceRegistry,
                                                targetRegistry,
                                                targetRegistryUserName);
    }

    public void addDefaultDomainPolicyAssociation(String targetRegistry,
                                                  String targetRegistryUserName)
            throws EimException
    {
        setupCheckConnect("addDefaultDomainPolicyAssociation", EIM_VERSION_2);
        AssociationManager mgr = new AssociationManager(this);
        mgr.addDefaultDomainPolicyAssociation(targetRegistry,
                                              targetRegistryUserName);
    }

    public void removeCertificateFilterPolicyAssociation(String sourceRegistryName,
                                                         String filterValue,
                                                         String targetRegistryName,
                                                         String targetRegistryUserName)
            throws EimException
    {
        setupCheckConnect("removeCertificateFilterPolicyAssociation", EIM_VERSION_2);
        AssociationManager mgr = new AssociationManager(this);
        mgr.removeCertificateFilterPolicyAssociation(sourceRegistryName,
                                                     filterValue,
                                                     targetRegistryName,
                                                     targetRegistryUserName);
    }

    public void removeDefaultRegistryPolicyAssociation(String sourceRegistry,
                                                       String targetRegistry,
                                                       String targetRegistryUserName)
            throws EimException
    {
        setupCheckConnect("removeDefaultRegistryPolicyAssociation", EIM_VERSION_2);
        AssociationManager mgr = new AssociationManager(this);
        mgr.removeDefaultRegistryPolicyAssociation(sourceRegistry,
                                                   targetRegistry,
                                                   targetRegistryUserName);
    }

    public void removeDefaultDomainPolicyAssociation(String targetRegistry,
                                                     String targetRegistryUserName)
            throws EimException
    {
        setupCheckConnect("removeDefaultDomainPolicyAssociation", EIM_VERSION_2);
        AssociationManager mgr = new AssociationManager(this);
        mgr.removeDefaultDomainPolicyAssociation(targetRegistry,
                                                 targetRegistryUserName);
    }
}
