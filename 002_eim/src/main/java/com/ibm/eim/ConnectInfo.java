package com.ibm.eim;

import java.util.Hashtable;

import javax.naming.Context;

/**************************************************************************************
* Information object used for user connect and reconnect.
* <p>
* The general steps for use are as follows:
* <br>ConnectInfo ci = new ConnectInfo(userDn, userPassword);
* <br>Domain eimDomain = DomainManager.getInstance().getDomain(url, ci);
* </br>
* <br>When using an SSL (secured) connection the SSLInfo object can be added as
* and additional constructor parameter.
* 
* <p>
******************************************************************************************/

public class ConnectInfo
{
    protected static String copyright()
    {
      return Copyright.notice;
    }

    /**
     * Values for Context.SECURITY_AUTHENTICATION, passed as the protect argument. JNDI reads a
     * space-separated value as a list of mechanisms.
     */
    public static final String  PROTECT_SIMPLE 			= "simple";
    public static final String  PROTECT_CRAM_MD5 		= "CRAM-MD5";
    public static final String  PROTECT_CRAM_MD5_OPTIONAL 		= "CRAM-MD5 none";
    /**
     * Key under which the connection kind is recorded in the environment, next to the JNDI
     * properties.
     */
    public static final String	CONNECT_TYPE			= "connect_type";
    public static final String  TYPE_USER_DEFINED		= "user-defined";
    public static final String  TYPE_SIMPLE     		= "simple";
    public static final String  TYPE_KERBEROS   		= "kerberos";
    public static final String  TYPE_CLIENT_AUTH		= "client authentication";
    public static final String PROTOCOL_SSL 		= "ssl";

    /**
     * _ssl is set only by constructors given a non-null SSLInfo. It always stays null for the
     * user-defined form.
     */
    private SSLInfo       		_ssl  		= null;
    private Hashtable     		_env  		= null;

  /**************************************************************************************
   * USER DEFINED: Creates a ConnectInfo using the a user defined Hashtable of values.
   * @param   env        User defined Hashtable that contains the needed JNDI values for
   * connecting.
   ***************************************************************************************/
    public ConnectInfo(Hashtable env)
    {
        // The type goes in before putAll, so a CONNECT_TYPE entry in env overrides it. Hashtable
        // rejects null keys and values, so env must contain none.
        _env = new Hashtable();
        _env.put(CONNECT_TYPE, TYPE_USER_DEFINED);

        if (env != null)
            _env.putAll(env);
    }
    
    /**************************************************************************************
     * Simple authentication where the DN and password are both in plain text.
     *
     * @param  bindDn   Simple Bind DN. DN used to bind to the LDAP server.
     * 
     * @param  bindPw   Simple Bind password. The password used to bind to the LDAP server.
     ***************************************************************************************/
      public ConnectInfo( String bindDn, String bindPw )
      {
          // Plain simple bind with no SSL.
          this( PROTECT_SIMPLE, bindDn, bindPw, null );   // see method below
      }
    /**************************************************************************************
    * Any type of authentication including: simple, CRAM_MD5.
    *
    * @param  protect  LDAP authentication type
    * @param  bindDn   Simple Bind DN. DN used to bind to the LDAP server.
    * @param  bindPw   Simple Bind password. The password used to bind to the LDAP server.
    * @param  ssl      The SSL configuring info object if an SSL connection.
    ***************************************************************************************/
    public ConnectInfo( String protect, String bindDn, String bindPw, SSLInfo ssl )
    {
        _env = new Hashtable();
        _env.put(CONNECT_TYPE, TYPE_SIMPLE);
        // Hashtable rejects null values, so each optional setting is stored only when it is given.
        if (protect != null)
            _env.put(Context.SECURITY_AUTHENTICATION, protect);
        if (bindDn != null)
            _env.put(Context.SECURITY_PRINCIPAL, bindDn);
        if (bindPw != null)
            _env.put(Context.SECURITY_CREDENTIALS, bindPw);
        // A non-null SSLInfo is kept, and it also turns on the ssl protocol entry in the
        // environment.
        if (ssl != null) {
            _ssl = ssl;
            setSSL(true);
        }
    }
    
    /**************************************************************************************
     * KERBEROS: Creates a ConnectInfo that uses GSSAPI authentication with the
     * given credentials.
     *
     * @param  credentials        Credentials passed to the GSSAPI bind.
     * @param  ssl      The SSL configuring info object if an SSL connection.
     ***************************************************************************************/
      public ConnectInfo( Object credentials, SSLInfo ssl )
      {
          _env = new Hashtable();
          _env.put(CONNECT_TYPE, TYPE_KERBEROS);
          // GSSAPI is the SASL mechanism for Kerberos. The SASL properties ask for mutual
          // authentication and list protection levels and strengths in order of preference,
          // strongest first.
          _env.put(Context.SECURITY_AUTHENTICATION,"GSSAPI");
          _env.put("javax.security.sasl.server.authentication", "true");
          _env.put("javax.security.sasl.qop", "auth-conf, auth-int, auth" );
          _env.put("javax.security.sasl.strength", "high, medium, low");
          if (credentials != null)
              _env.put(Context.SECURITY_CREDENTIALS, credentials);
          if (ssl != null) {
              _ssl = ssl;
              setSSL(true);
          }
      }
      
      /**************************************************************************************
       * CLIENT AUTHENTICATION: provides support for client authentication over SSL
       *
       * @param  ssl      The SSL configuring info object if an SSL connection.
       ***************************************************************************************/
        public ConnectInfo( SSLInfo ssl )
        {
            _env = new Hashtable();
            _env.put(CONNECT_TYPE, TYPE_CLIENT_AUTH);
            // EXTERNAL takes the identity from the SSL client certificate, so this form only makes
            // sense with a non-null ssl.
            _env.put(Context.SECURITY_AUTHENTICATION,"EXTERNAL");
            if (ssl != null) {
                _ssl = ssl;
                setSSL(true);
            }
        }
      
    /*------------------------------------------------------------------*/
    /*                                                                  */
    /*                      PUBLIC METHODS                             */
    /*                                                                  */
    /*------------------------------------------------------------------*/

   /**************************************************************************************
   * @return     True if this ConnectInfo is SSL enabled and False if not.
   ***************************************************************************************/
    public boolean isSSL()
    {
      // SSL counts as on only when the protocol entry equals "ssl", ignoring case. That entry must
      // be a String or the cast throws.
      return( _env.containsKey( Context.SECURITY_PROTOCOL ) && ((String) _env.get( Context.SECURITY_PROTOCOL )).equalsIgnoreCase( PROTOCOL_SSL ));
    }
   /**************************************************************************************
   * @param      sslMode     True if SSL to be enabled and False to disable SSL.
   ***************************************************************************************/
    public void setSSL( boolean sslMode )
    {
      // Only the environment entry changes. A stored SSLInfo is kept when SSL is turned off.
      if( sslMode )
        _env.put( Context.SECURITY_PROTOCOL, ConnectInfo.PROTOCOL_SSL);
      else
        _env.remove( Context.SECURITY_PROTOCOL );
    }

    /**
    * @return     Environment hashtable
    */
    public Hashtable getEnvironment()
    {
        // This is the live table, so changes made by the caller alter this ConnectInfo.
        return _env;
    }

    /**
    * @return     SSLInfo
    */
    public SSLInfo getSSLInfo()
    {
        return _ssl;
    }
}
