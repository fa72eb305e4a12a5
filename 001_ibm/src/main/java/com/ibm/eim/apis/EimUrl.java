package com.ibm.eim.apis;

/**
 * The LDAP URL of an EIM domain, "ldap://host:port/ibm-eimDomainName=name,parent DN" (or
 * "ldaps://..."), taken apart.
 */
public class EimUrl
{
   private static final String DOMAIN_ATTR = "ibm-eimdomainname=";

   private String m_host;
   private String m_dn = null;
   private String m_domainName = null;

   /**
    * @param ldapUrl  the URL
    * @exception EimException if it is not an ldap or ldaps URL with a host
    */
   public EimUrl(String ldapUrl) throws EimException
   {
      String url = (ldapUrl == null) ? "" : ldapUrl.trim();
      int i = url.indexOf("://");
      String scheme = (i < 0) ? "" : url.substring(0, i).toLowerCase();
      if (!scheme.equals("ldap") && !scheme.equals("ldaps")) {
         throw new EimException("Not an LDAP URL: " + ldapUrl);
      }
      int slash = url.indexOf('/', i + 3);
      String hostPort = (slash < 0) ? url.substring(i + 3) : url.substring(i + 3, slash);
      int colon = hostPort.indexOf(':');
      m_host = (colon < 0) ? hostPort : hostPort.substring(0, colon);
      if (m_host.length() == 0) {
         throw new EimException("No host in LDAP URL: " + ldapUrl);
      }
      if (slash >= 0 && url.substring(slash + 1).trim().length() > 0) {
         m_dn = url.substring(slash + 1).trim();
         int attr = m_dn.toLowerCase().indexOf(DOMAIN_ATTR);
         if (attr >= 0) {
            int end = m_dn.indexOf(',', attr);
            m_domainName = m_dn.substring(attr + DOMAIN_ATTR.length(), (end < 0) ? m_dn.length() : end).trim();
         }
      }
   }

   /**
    * @return the host of the directory server that holds the domain
    */
   public String getDomainControllerName()
   {
      return m_host;
   }

   /**
    * @return the DN part of the URL, or null if there is none
    */
   public String getDomainDn()
   {
      return m_dn;
   }

   /**
    * @return the value of ibm-eimDomainName in the DN, or null if there is none
    */
   public String getDomainName()
   {
      return m_domainName;
   }
}
