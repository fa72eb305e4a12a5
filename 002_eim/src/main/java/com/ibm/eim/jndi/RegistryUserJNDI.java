package com.ibm.eim.jndi;

import com.ibm.eim.Credential;
import com.ibm.eim.EimException;
import com.ibm.eim.IdentityContextCredential;
import com.ibm.eim.PasswordCredential;
import com.ibm.eim.RegistryUser;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Rdn;

/**
 A user of one registry. The user entry (objectclass ibm-eimRegistryUser) lives at
 cn=<cn>,cn=Users,<registry RDN> and exists while the user is the target of at least one
 association. Its credentials are separate entries under cn=Credentials,<registry RDN>, one per
 credential type, named cn=<cn>+secAuthnType=<type>.
 **/
@SuppressWarnings( "rawtypes" )
public class RegistryUserJNDI implements RegistryUser
{
    /**
    Indicate the copyright notice. 
    **/
    protected static String copyright()
    { 
        return " Licensed Materials - Property of Example Corp, 5722SS1 (C) COPYRIGHT 2003, 2006 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Corp."; 
    }

    private String _targetUserName = null; // the user name as stored (normalized)
    /**
     * The RDN value of the user entry. When not given, it is the MD5 hash of the user name, which
     * is DN-safe for any name and keeps names that differ only in case apart.
     */
    private String _cn          = null;
    private RegistryJNDI _registry = null;
    private String _rDn         = null; // cache the RDN for this user
    private String _currentAPI  = null; // identifies what API we're in for error handling

    /**
    Construct the object.

    @param targetUserName  The user name, already normalized for the registry.
    @param registry   The registry the user belongs to.
    **/
    RegistryUserJNDI(final String targetUserName,
                     final RegistryJNDI registry)
    {
        this(targetUserName, null, registry);
    }

    /**
    Construct the object for an entry found in the directory.

    @param targetUserName  The user name as stored in the entry.
    @param cn  The CN for this registry user.
    @param registry   The registry the user belongs to.
    **/
    RegistryUserJNDI(final String targetUserName,
                     final String cn,
                     final RegistryJNDI registry)
    {
        _targetUserName = targetUserName;
        _cn = cn;
        _registry = registry;
        setCurrentAPI(registry.getCurrentAPI());
    }

    /**
     * {@inheritDoc}
     **/
    public boolean equals(Object o)
    {
        if(o == this) return true;
        if(o == null || !(o instanceof RegistryUser)) return false;
        RegistryUser other = (RegistryUser) o;
        return other.getTargetUserName().equals(getTargetUserName())
            && other.getRegistryName().equals(getRegistryName());
    }

    /**
     * {@inheritDoc}
     **/
    public int hashCode()
    {
        return new StringBuffer().append(getTargetUserName()).append(getRegistryName())
            .toString().hashCode();
    }

    /**
     * {@inheritDoc}
     **/
    public String getRegistryName()
    {
        return _registry.getName();
    }

    /**
     * {@inheritDoc}
     **/
    public String getTargetUserName()
    {
        return _targetUserName;
    }

    /**
     * {@inheritDoc}
     **/
    public String getDescription()
    throws EimException
    {
        setCurrentAPI("getDescription");
        String desc = JNDIUtil.getAttribute(getCurrentAPI(), this.getDomain().getDirCtx(), 
                                            this.getRDn(), EimConstants.DESCRIPTION);
        // JNDIUtil gives "" for a missing attribute; RegistryUser promises null.
        return desc.length() == 0 ? null : desc;
    }

    /**
     * {@inheritDoc}
     **/
    public void setDescription(String desc)
    throws EimException
    {
        setCurrentAPI("setDescription");
        JNDIUtil.modifyAttribute(getCurrentAPI(), this.getDomain().getDirCtx(), 
                                 this.getRDn(), DirContext.REPLACE_ATTRIBUTE, 
                                 EimConstants.DESCRIPTION, desc);
    }

    /**
     * {@inheritDoc}
     **/
    public Set getAdditionalInfo()
    throws EimException
    {
        setCurrentAPI("getAdditionalInfo");
        return JNDIUtil.getAttributeSet(getCurrentAPI(), this.getDomain().getDirCtx(), 
                                        this.getRDn(), EimConstants.ADDL_INFO);
    }

    /**
     * {@inheritDoc}
     **/
    public void addAdditionalInfo(String info)
    throws EimException
    {
        setCurrentAPI("addAdditionalInfo");
        StringUtil.checkParm(getCurrentAPI(), "info", info);
        JNDIUtil.modifyAttribute(getCurrentAPI(), this.getDomain().getDirCtx(), 
                                 this.getRDn(), DirContext.ADD_ATTRIBUTE, 
                                 EimConstants.ADDL_INFO, info);
    }

    /**
     * {@inheritDoc}
     **/
    public void removeAdditionalInfo(String info)
    throws EimException
    {
        setCurrentAPI("removeAdditionalInfo");
        StringUtil.checkParm(getCurrentAPI(), "info", info);
        JNDIUtil.modifyAttribute(getCurrentAPI(), this.getDomain().getDirCtx(), 
                                 this.getRDn(), DirContext.REMOVE_ATTRIBUTE, 
                                 EimConstants.ADDL_INFO, info);
    }

    /**
     * {@inheritDoc}
     **/
    public Set getAssociatedEids(int assocType)
    throws EimException
    {
        setCurrentAPI("getAssociatedEids");
        EidManager mgr = new EidManager(this);
        return mgr.getAssociatedEids(assocType, this);
    }

    /**
     * {@inheritDoc}
     * A credential of the same type replaces the one stored before. A PasswordCredential without
     * a password, or with its status not set, leaves that part as stored (none when new).
     **/
    public void setCredential(Credential credential)
    throws EimException
    {
        setCurrentAPI("setCredential");
        String type = getCredType(credential);
        // The user entry must exist, so no credentials are kept for users that are no target.
        JNDIUtil.getAttribute(getCurrentAPI(), getDomain().getDirCtx(), getRDn(), EimConstants.UUID);

        byte[] data;
        String valid = null;
        if (credential instanceof PasswordCredential) {
            PasswordCredential pwd = (PasswordCredential) credential;
            data = pwd.getPassword() == null ? null
                : pwd.getPassword().getBytes(StandardCharsets.UTF_8);
            if (pwd.getStatus() == PasswordCredential.EIM_PWD_STATUS_ENABLED)
                valid = EimConstants.ACCESS_VALUE_TRUE;
            else if (pwd.getStatus() == PasswordCredential.EIM_PWD_STATUS_DISABLED)
                valid = EimConstants.ACCESS_VALUE_FALSE;
        }
        else
            data = ((IdentityContextCredential) credential).getIdentityContext();

        BasicAttributes attrs = new BasicAttributes();
        BasicAttribute objectClass = new BasicAttribute(EimConstants.OBJECTCLASS);
        objectClass.add(EimConstants.TOP);
        objectClass.add(EimConstants.CLASS_REGISTRY_USER_CREDS);
        attrs.put(objectClass);
        attrs.put(EimConstants.CN, getCn());
        attrs.put(EimConstants.ATTR_CREDTYPE, type);
        if (data != null)
            attrs.put(EimConstants.ATTR_CREDDATA, data);
        if (valid != null)
            attrs.put(EimConstants.ATTR_CREDSTATUS, valid);

        String dn = getCredRDn(type);
        try {
            try {
                getDomain().getDirCtx().createSubcontext(dn, attrs);
            }
            catch (NameNotFoundException nf) {
                // Registries from before the container existed get it on first use.
                _registry.createCredRegistryContainer();
                getDomain().getDirCtx().createSubcontext(dn, attrs);
            }
        }
        catch (NameAlreadyBoundException na) {
            // A value not given (no password, status not set) keeps the stored one.
            if (data != null)
                JNDIUtil.modifyAttribute(getCurrentAPI(), getDomain().getDirCtx(), dn,
                                         DirContext.REPLACE_ATTRIBUTE, EimConstants.ATTR_CREDDATA, data);
            if (valid != null)
                JNDIUtil.modifyAttribute(getCurrentAPI(), getDomain().getDirCtx(), dn,
                                         DirContext.REPLACE_ATTRIBUTE, EimConstants.ATTR_CREDSTATUS, valid);
        }
        catch (NamingException ne) {
            EimException eim = new EimException(EimConstants.EMSG_CREATE_FAILED, ne);
            eim.setSubstitutions(new String[] {getCurrentAPI(), dn});
            throw eim;
        }
    }

    /**
     * {@inheritDoc}
     **/
    public Set getCredentials()
    throws EimException
    {
        return getCredentials(Credential.EIM_ALL_CREDS);
    }

    /**
     * {@inheritDoc}
     **/
    @SuppressWarnings({"unchecked"})
    public Set getCredentials(int credentialType)
    throws EimException
    {
        setCurrentAPI("getCredentials");
        HashSet rval = new HashSet();
        try {
            NamingEnumeration results = searchCredentials(credentialType);
            while (results.hasMore()) {
                SearchResult aResult = (SearchResult) results.next();
                String type = JNDIUtil.getAttribute(aResult, EimConstants.ATTR_CREDTYPE);
                Attribute dataAttr = aResult.getAttributes().get(EimConstants.ATTR_CREDDATA);
                // secAuthnData is declared binary on the connection, so its value is a byte[].
                byte[] data = dataAttr == null ? null : (byte[]) dataAttr.get();
                if (EimConstants.VAL_CRED_PASSWORD.equals(type)) {
                    PasswordCredential pwd = new PasswordCredential(
                        data == null ? null : new String(data, StandardCharsets.UTF_8));
                    String valid = JNDIUtil.getAttribute(aResult, EimConstants.ATTR_CREDSTATUS);
                    if (valid.equalsIgnoreCase(EimConstants.ACCESS_VALUE_TRUE))
                        pwd.setStatus(PasswordCredential.EIM_PWD_STATUS_ENABLED);
                    else if (valid.equalsIgnoreCase(EimConstants.ACCESS_VALUE_FALSE))
                        pwd.setStatus(PasswordCredential.EIM_PWD_STATUS_DISABLED);
                    rval.add(pwd);
                }
                else if (EimConstants.VAL_CRED_IDCTX.equals(type))
                    rval.add(new IdentityContextCredential(data));
            }
        }
        catch (NameNotFoundException nf) {
            // no Credentials container: no credentials
        }
        catch (NamingException ne) {
            EimException eim = new EimException(EimConstants.EMSG_LIST_FAILED, ne);
            eim.setSubstitutions(new String[] {getCurrentAPI()});
            throw eim;
        }
        return rval;
    }

    /**
     * {@inheritDoc}
     * The stored credential of the same type is removed; removing one that is not there does
     * nothing.
     **/
    public void removeCredential(Credential cred)
    throws EimException
    {
        setCurrentAPI("removeCredential");
        try {
            destroyCredential(getCredType(cred));
        }
        catch (NamingException ne) {
            throw new EimException(ne);
        }
    }

    // package scope accessors and mutators

    DomainJNDI getDomain() { return _registry.getDomain(); }
    String getCurrentAPI() { return _currentAPI; }
    RegistryJNDI getRegistry() { return _registry; }

    /**
     * The user entry relative to the domain's directory context. For example, user BOB of
     * registry sys1 gives cn=<MD5 of BOB>,cn=Users,ibm-eimRegistryName=sys1,cn=Registries.
     */
    String getRDn()
    throws EimException
    {
        if(_rDn == null){
            _rDn = new StringBuffer().append(EimConstants.CN).append("=")
            .append(StringUtil.escapeDn(Rdn.escapeValue(getCn())))
            .append(",").append(EimConstants.REGISTRY_CONTAINER_USERS_BASE)
            .append(",").append(_registry.getRDn()).toString();
        }
        return _rDn;
    }

    /**
     * Deletes every credential stored for this user. Called after the user entry was removed.
     */
    void removeCredentials()
    throws EimException, NamingException
    {
        destroyCredential(EimConstants.VAL_CRED_PASSWORD);
        destroyCredential(EimConstants.VAL_CRED_IDCTX);
    }

    // private helper methods

    private void setCurrentAPI(String currentAPI) { 
        _currentAPI = new StringBuffer().append(this.getClass().getName()).append(":").append(currentAPI).toString(); 
    }

    String getCn()
    throws EimException
    {
        if (_cn == null)
            _cn = StringUtil.hash(_targetUserName, EimConstants.HASHTYPE_MD5);
        return _cn;
    }

    // The credential entry of one type: cn=<cn>+secAuthnType=<type>,cn=Credentials,<registry RDN>
    private String getCredRDn(String type)
    throws EimException
    {
        return new StringBuffer().append(EimConstants.CN).append("=")
            .append(StringUtil.escapeDn(Rdn.escapeValue(getCn())))
            .append("+").append(EimConstants.ATTR_CREDTYPE).append("=").append(type)
            .append(",").append(EimConstants.REGISTRY_CONTAINER_CREDENTIALS_BASE)
            .append(",").append(_registry.getRDn()).toString();
    }

    // Deletes the credential entry of one type; one that is not there is ignored.
    private void destroyCredential(String type)
    throws EimException, NamingException
    {
        try {
            getDomain().getDirCtx().destroySubcontext(getCredRDn(type));
        }
        catch (NameNotFoundException nf) {
            // nothing stored
        }
    }

    // Searches this user's credential entries; credentialType 0 means all types.
    private NamingEnumeration searchCredentials(int credentialType)
    throws EimException, NamingException
    {
        // The values go in as filter arguments, which JNDI escapes.
        String filter = "(&(objectclass=" + EimConstants.CLASS_REGISTRY_USER_CREDS + ")(cn={0}))";
        Object[] args = new Object[] {getCn()};
        if (credentialType != Credential.EIM_ALL_CREDS) {
            filter = "(&(objectclass=" + EimConstants.CLASS_REGISTRY_USER_CREDS + ")(cn={0})("
                + EimConstants.ATTR_CREDTYPE + "={1}))";
            args = new Object[] {getCn(), credType(credentialType)};
        }
        SearchControls constraints = new SearchControls();
        constraints.setReturningAttributes(new String[] {EimConstants.ATTR_CREDTYPE,
            EimConstants.ATTR_CREDDATA, EimConstants.ATTR_CREDSTATUS});
        constraints.setSearchScope(SearchControls.ONELEVEL_SCOPE);
        return getDomain().getDirCtx().search(EimConstants.REGISTRY_CONTAINER_CREDENTIALS_BASE
            + "," + _registry.getRDn(), filter, args, constraints);
    }

    // The secAuthnType value for a Credential class; other classes are not valid.
    private String getCredType(Credential credential)
    throws EimException
    {
        if (credential instanceof PasswordCredential)
            return EimConstants.VAL_CRED_PASSWORD;
        if (credential instanceof IdentityContextCredential)
            return EimConstants.VAL_CRED_IDCTX;
        EimException eim = new EimException(EimConstants.EMSG_INVALID_PARM);
        eim.setSubstitutions(new String[] {getCurrentAPI(), "credential", String.valueOf(credential)});
        throw eim;
    }

    // The secAuthnType value for a Credential type code; other codes are not valid.
    private String credType(int credentialType)
    throws EimException
    {
        if (credentialType == Credential.EIM_PASSWORD_CRED)
            return EimConstants.VAL_CRED_PASSWORD;
        if (credentialType == Credential.EIM_IDCTX_CRED)
            return EimConstants.VAL_CRED_IDCTX;
        EimException eim = new EimException(EimConstants.EMSG_INVALID_PARM);
        eim.setSubstitutions(new String[] {getCurrentAPI(), "credentialType", Integer.toString(credentialType)});
        throw eim;
    }
}
