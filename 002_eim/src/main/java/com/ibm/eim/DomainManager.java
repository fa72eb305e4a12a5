package com.ibm.eim;

import java.security.Provider;
import java.security.Security;
import java.util.Set;

/**************************************************************************************
 * The DomainManager class is used by End-user applications to establish a
 * connection with an EIM Domain.
 * <br>
 * The general steps for use are as follows:
 * <br>DomainManager dm = DomainManager.getInstance();
 * and either:
 * <br> Domain eimDomain = dm.getDomain( url, ci );
 * <br> or:
 * <br>Set s = dm.getDomains( url, ci );
 * <p>
 ******************************************************************************************/
public class DomainManager
{
   protected static String copyright()
   {
     return Copyright.notice;
   }

   /**
    * Security provider property that names a Domain subclass. It lets an installed provider
    * replace the default implementation.
    */
   private static final String EIM_PROVIDER_KEY  = "EimProvider";
   private static final String DEFAULT_DOMAIN_IMPL    = "com.ibm.eim.jndi.DomainJNDI";

   /**
    * Both are set once per class loader and shared by every DomainManager.
    */
   private static Class _domainImpl = null;
   private static String _domainImplName = null;

   /**
    * Only makes sure the implementation class is known. The object itself holds no state.
    */
   private DomainManager() throws EimException {
      if (_domainImpl == null) {
         setDomainImpl();
      }
   }

   /**************************************************************************************
    *
    * @return  The instantiated DomainManager object.
    ***************************************************************************************/
   public static DomainManager getInstance()
   {
      // A failure to load the implementation is printed to standard error and reported as null, so
      // callers must check the result.
      try {
         return new DomainManager();
      } catch (EimException ede) {
         System.err.println("*** ERROR creating DomainManager ***");
         ede.printStackTrace();
         return null;
      }
   }

   public String getDomainImplName() {
      return _domainImplName;
   }

   /**************************************************************************************
    * @param  url          The LDAP URL defining the EIM domain to be manipulated, not null.
    * @param  ci           The connect context used for authentication.
    * @param description   The description of the domain.
    *
    * @return  An EimException will be thrown if an error occurs otherwise a
    *           Domain object is returned.
    ***************************************************************************************/
   public Domain createDomain(String url, ConnectInfo ci, String description)
         throws EimException {
      // Creation and connection use two separate instances. The first only creates; the second,
      // from getDomain, is returned connected.
      Domain domain = getNewDomainInstance();
      domain.createDomain(url, ci, description);
      return getDomain(url, ci);
   }

   /**************************************************************************************
    * @param  url          The LDAP URL that defines which domain to connect to.
    * @param  ci           The connect context used for authentication.
    *
    * @return  An EimException will be thrown if an error occurs otherwise a Domain
    *           object is returned.
    ***************************************************************************************/
   public Domain getDomain(String url, ConnectInfo ci) throws EimException {
      // Every call yields a new, independent Domain with its own connection.
      Domain domain = getNewDomainInstance();
      domain.connect(url, ci);
      return domain;
   }

   /**************************************************************************************
    * @param  url          The LDAP URL that defines which domain(s) to get.
    * @param  ci           The connect context used for authentication.
    *
    * @return  An EimException will be thrown if an error occurs otherwise a
    *           Set of the domains found.
    ***************************************************************************************/
   public Set getDomains(String url, ConnectInfo ci) throws EimException {
      Domain domain = getNewDomainInstance();
      return domain.getDomains(url, ci);
   }

   /**************************************************************************************
    * @param  url          The LDAP URL that defines which domain version to get.
    *
    * @return  An EimException will be thrown if an error occurs otherwise
    *           returns the Version of the domain.
    ***************************************************************************************/
   public int getVersion(String url) throws EimException {
      Domain domain = getNewDomainInstance();
      return domain.getVersion(url);
   }

   /**************************************************************************************
    *
    * Obtain new Domain instance.
    * @throws EimException
    *
    ***************************************************************************************/
   static Domain getNewDomainInstance() throws EimException {
      try {
         // Unlocked fast path. setDomainImpl rechecks under its lock.
         if (_domainImpl == null) {
            setDomainImpl();
         }
         // Any failure, including instantiation, comes back as an EimException with the cause
         // attached.
         return (Domain) _domainImpl.newInstance();
      } catch (Exception e) {
         throw new EimException(e);
      }
   }

   /**************************************************************************************
    *
    * Locate the implementation class at runtime.
    * @throws EimException
    *
    ***************************************************************************************/
   private static synchronized void setDomainImpl() throws EimException {
      // Another thread may have finished loading while this one waited for the lock.
      if (_domainImpl != null) {
         return;
      }

      // Search for the transport provider trying getProviders().
      if (_domainImplName == null) {
         // Providers are searched in preference order, and the first one defining EimProvider
         // wins.
         Provider[] providerList = Security.getProviders();

         for (int i = 0; i < providerList.length && _domainImplName == null; i++)
         {
            Provider p = providerList[i];
            _domainImplName = p.getProperty(EIM_PROVIDER_KEY);
         }
      }

      // Assign default if unset.
      if (_domainImplName == null) {
         _domainImplName = DEFAULT_DOMAIN_IMPL;
      }

      // Load class
      try {
         // The name stays set even if loading fails, so later attempts retry the same class
         // without searching the providers again.
         _domainImpl = Class.forName(_domainImplName);
      } catch (ClassNotFoundException cnf) {
         throw new EimException (
               "Class definition for "
               + _domainImplName
               + " not found",
               cnf);
      }
   }
}
