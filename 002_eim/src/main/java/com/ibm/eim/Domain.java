/*
 * Defines the abstract EIM domain handle that a concrete implementation fills in. DomainManager
 * creates instances reflectively through a no-argument constructor, then calls the protected
 * createDomain, connect, getDomains or getVersion(url) on them, which keeps those entry points
 * away from callers outside the package and subclasses. After connect succeeds, the public methods
 * manage registries, identifiers, policy associations and filters, and the connection itself
 * through reconnect, disconnect and isConnected. Formatter.getInstance also takes a fresh,
 * never-connected instance and only calls getFormatter on it.
 */
package com.ibm.eim;

import java.util.Set;

public abstract class Domain
{
    public static final int EIM_VERSION_0 = 0;
    public static final int EIM_VERSION_1 = 1;
    public static final int EIM_VERSION_2 = 2;
    public static final int EIM_VERSION_3 = 3;

    protected static String copyright()
    {
        return Copyright.notice;
    }

    /**
     * Called by DomainManager.createDomain on a fresh instance that is then dropped, and
     * DomainManager connects through a second new instance, so an implementation need not leave
     * this one connected.
     */
    protected abstract void createDomain( String url, ConnectInfo ci, String description )
        throws EimException;

    /**
     * Called by DomainManager.getDomain right after construction, and the instance reaches the
     * caller only if this returns without throwing.
     */
    protected abstract void connect( String url, ConnectInfo ci )
        throws EimException;

    /**
     * Called by DomainManager.getDomains on an instance that connect was never called on, so an
     * implementation cannot rely on any state that connect sets.
     */
    protected abstract Set getDomains( String url, ConnectInfo ci )
        throws EimException;

    /**
     * Declared to return Registry, so reaching ApplicationRegistry methods on the result needs a
     * cast.
     */
    public abstract Registry addApplicationRegistry( String name, String type, String description, String systemRegistryName )
        throws EimException;

  
    public abstract GroupRegistry addGroupRegistry( String name, String type, String description )
        throws EimException;

    public abstract Eid addEid( String name, String description )
        throws EimException;

    public abstract Registry addSystemRegistry( String name, String type, String description, String uri )
        throws EimException;

    public abstract Eid addUniqueEid( String name, String description )
        throws EimException;

    public abstract void delete()
        throws EimException;

    public abstract void reconnect( ConnectInfo ci )
        throws EimException;

    public abstract void disconnect()
        throws EimException;

    /**
     * Two overloads. The second also takes additional information that narrows the target
     * identities.
     */
    public abstract Set findTargetFromSource( String sourceUserIdentifier, String sourceRegistry, String targetRegistry )
        throws EimException;

    public abstract Set findTargetFromSource( String sourceUserIdentifier, String sourceRegistry, String targetRegistry, String additionalInfo )
        throws EimException;

    public abstract AccessContext getAccessContext()
        throws EimException;
    
    public abstract String getDescription()
       throws EimException;
    
    public abstract Set getEids()
        throws EimException;

    public abstract Set getEidsByAlias( String alias )
        throws EimException;

    public abstract Set getEidsByUuid( String value )
        throws EimException;

    public abstract Set getEidsByName( String name )
        throws EimException;

    public abstract String getHost()
        throws EimException;

    public abstract String getName()
        throws EimException;

    public abstract String getDn()
        throws EimException;

    public abstract int getPort()
        throws EimException;

    public abstract Set getRegistries( String name, String type, int kind )
        throws EimException;

    public abstract Set getRegistries( String name, int kind )
        throws EimException;

    public abstract Set getRegistries( String name )
        throws EimException;

    public abstract Set getRegistries()
        throws EimException;

    public abstract Set getRegistriesByAlias( RegistryAlias alias )
        throws EimException;

    public abstract Set getRegistryNames( RegistryAlias alias )
        throws EimException;

    public abstract String getUrl()
        throws EimException;

    /**
     * The only public method here that declares no EimException, so callers can test the
     * connection without a try block.
     */
    public abstract boolean isConnected();

    public abstract boolean isSSL()
        throws EimException;

    public abstract void setDescription( String description )
        throws EimException;

    public abstract Set getRegistryAssociations( int type )
      throws EimException;
    
    public abstract Set getRegistryAssociations( int type, String registryName )
      throws EimException;
    
    public abstract Set getRegistryAssociations( int type,
                                          String registryName, String registryUserName )
      throws EimException;
    
    public abstract void setPolicyAssociationStatus( boolean status )
      throws EimException;
    
    public abstract boolean getPolicyAssociationStatus( )
      throws EimException;
    
    /**
     * Protected so that Formatter.getInstance, in the same package, can call it on an unconnected
     * instance from DomainManager.getNewDomainInstance.
     */
    protected abstract Formatter getFormatter( )
      throws EimException;
    
    public abstract Set getPolicyFilters( int type )
      throws EimException;
    
    public abstract void addCertificateFilterPolicyAssociation( String sourceRegistry,
                                          String certificateFilter, String targetRegistry, String userIdentifier )
      throws EimException;

    public abstract void addDefaultRegistryPolicyAssociation( String sourceRegistry, 
                                          String targetRegistry, String userIdentifier )
      throws EimException;
    
    public abstract void addDefaultDomainPolicyAssociation( String targetRegistry, String userIdentifier )
      throws EimException;
    
    /**
     * Takes the same four arguments as addCertificateFilterPolicyAssociation, so removing needs
     * the same values used when adding.
     */
    public abstract void removeCertificateFilterPolicyAssociation( String sourceRegistry,
                                          String certificateFilter, String targetRegistry, String userIdentifier )
      throws EimException;

    /**
     * Mirrors addDefaultRegistryPolicyAssociation argument for argument.
     */
    public abstract void removeDefaultRegistryPolicyAssociation( String sourceRegistry, 
                                          String targetRegistry, String userIdentifier )
      throws EimException;
    
    /**
     * Mirrors addDefaultDomainPolicyAssociation argument for argument.
     */
    public abstract void removeDefaultDomainPolicyAssociation( String targetRegistry, String userIdentifier )
      throws EimException;
    
    public abstract int getVersion()
      throws EimException;

    /**
     * Used by DomainManager.getVersion on an unconnected instance that has only a URL and no
     * ConnectInfo, while the public getVersion() serves a connected domain.
     */
    protected abstract int getVersion( String url )
      throws EimException;
}
