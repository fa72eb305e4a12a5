package com.ibm.eim;

/**
 * SSLInfo provides Callers with a way to provide EIM with
 *   SSL information.
 *   </p>
 *   The contents of this class are simple java beans.  Get methods will be
 *   cross-used by EIM objects and AccessContext objects.
 *   </p>
 *   SSLInfo only allows the use of 2 of the JSSE SSL properties - KeyStore and
 *   TrustStore.  The values that are provided are also set as the corresponding
 *   JSSE system properties.
 */
public class SSLInfo
                       
{
   protected static String copyright()
   {
      return " Licensed Materials - Property of IBM, " +
                                    "5722SS1 (C) COPYRIGHT 2003, 2006 All Rights " +
                                    "Reserved. US Government Users restricted Rights -  " +
                                    "Use, Duplication or Disclosure restricted by GSA ADP " +
                                    "Schedule Contract with IBM Corp.";
   }

   /**
    * All five values stay null unless a constructor sets them. Each constructor sets only its own
    * subset, so the getters for the fields it skips return null.
    */
   private String _trustStore = null;           // Trust store file
   private String _trustStorePw = null;         // Trust store password
   private String _certificateLabel = null;     // Certificate label
   private String _keyStore = null;             // Key store file
   private String _keyStorePw = null;           // Key store password

   /* JSSE system properties information*/
   private static final String NET_SSL_TRUSTSTORE =
      "javax.net.ssl.trustStore";
   private static final String NET_SSL_TRUSTSTORE_PASSWORD =
      "javax.net.ssl.trustStorePassword";
   private static final String NET_SSL_KEYSTORE =
      "javax.net.ssl.keyStore";
   private static final String NET_SSL_KEYSTORE_PASSWORD =
      "javax.net.ssl.keyStorePassword";

   /**
    * Default constructor - This should be used for unauthenticated
    * processing, or any other processing that requires no data in this
    * class.
    *
    */
   public SSLInfo()
   {
   }

   /**
    * Public constructor to create a SSLInfo object.  Use this constructor
    * when performing Keberos processing.
    *
    * @param trustStore   The name of the file to be used as the trust store.
    *                     The truststore provides a valid certficate authority
    *                     that will be used to validate the certificate recieved
    *                     from the server.
    *
    * @param trustStorePw The password to use to open trustStore.
    *
    * @param certificateLabel
    *                     The label of the certificate to send to the LDAP server
    *                     if Kerberos is used to log in. If not using Kerberos,
    *                     this value is ignored.
    *                     <p>
    *                     Keystore is a collection of keys 
    *                     and certificates against which one might authenticate 
    *                     another party. The Java runtime uses a 
    *                     Truststore object internally to hold a collection 
    *                     of certificates of certificate authorities trusted 
    *                     to identify trusted sites. 
    */
   public SSLInfo(String trustStore,
				   String trustStorePw,
                   String certificateLabel)
   {
       // This constructor leaves the key store and its password null, so only the trust store
       // properties can be set below.
       _trustStore = trustStore;
	   _trustStorePw = trustStorePw;
       // The label is held only for getCertificateLabel; setSystemProperties does not write it to
       // any property.
       _certificateLabel = certificateLabel;

       // Called after every field is assigned, because it reads them. The properties it sets are
       // JVM-wide, so every later SSL connection in the process that uses the default JSSE
       // settings sees these values, including connections unrelated to EIM. The last SSLInfo
       // built wins.
       setSystemProperties();
   }

   /**
    * Public constructor to create a SSLInfo object.  Use this constructor
    * when performing Keberos processing.
    *
    * @param trustStore   The name of the file to be used as the trust store.
    *                     The truststore provides a valid certficate authority
    *                     that will be used to validate the certificate recieved
    *                     from the server.
    *
    * @param trustStorePw The password to use to open trustStore.
    *
    * @param keyStore     The name of the file to used as the key store.
    *                     This key store provides certificate data that will
    *                     be sent to the server if needed during the SSL handshake.
    *                     This is only needed if client authentication is used by
    *                     the LDAP server processing EIM requests.
	* 
	* @param keyStorePw   The password to use to open keyStore.
	*
    *  Keystore is a collection of keys and certificates against which
    *  one might authenticate another party. The Java runtime uses a 
    *  Truststore object internally to hold the certificates of trusted
    *  certificate authorities.
    *
    */
   public SSLInfo(String trustStore,
				   String trustStorePw,
                   String keyStore,
				   String keyStorePw)
   {
       _trustStore = trustStore;
	   _trustStorePw = trustStorePw;
       // This constructor leaves the certificate label null.
       _keyStore = keyStore;
	   _keyStorePw = keyStorePw;

       setSystemProperties();
   }

   /**
    * Get the certificate label for Kerberos processing.
    *
    *
    * @return The certificate label, or null if none was provided.
    */
   public String getCertificateLabel()
   {
       return _certificateLabel;
   }

   /**
	 * Get the trust store for Kerberos processing.
    *
    *
    * @return The trust store.
    */
   public String getTrustStore()
   {
       return _trustStore;
   }

   /**
    * Get the trust store password for Kerberos processing
    *
    *
    * @return The trust store password.
    */
   public String getTrustStorePw()
   {
       return _trustStorePw;
   }

   /**
    * Get the key store file for Kerberos processing
    *
    *
    * @return The key store file.
    */
   public String getKeyStore()
   {
       return _keyStore;
   }

   /**
    * Get the key store password for Kerberos processing
    *
    *
    * @return The key store password.
	* 
	* @see #SSLInfo(java.lang.String, java.lang.String, java.lang.String, java.lang.String) constructor
    */
   public String getKeyStorePw()
   {
       return _keyStorePw;
   }


   /* Sets the JSSE system properties from the values that were provided.
   *
   */
   private void setSystemProperties()
   {
      // Each value is written only when it is non-null, because System.setProperty throws
      // NullPointerException for a null value. A null here also leaves any earlier value of that
      // property in place rather than clearing it. Under a security manager, System.setProperty
      // may throw SecurityException out of the constructor.
      if (_trustStore != null)
      {
         System.setProperty(NET_SSL_TRUSTSTORE, _trustStore);
      }
      if (_trustStorePw != null)
      {
         System.setProperty(NET_SSL_TRUSTSTORE_PASSWORD, _trustStorePw);
      }
      if (_keyStore != null)
      {
         System.setProperty(NET_SSL_KEYSTORE, _keyStore);
      }
      if (_keyStorePw != null)
      {
         System.setProperty(NET_SSL_KEYSTORE_PASSWORD, _keyStorePw);
      }
   }

}
