package com.ibm.eim;

/**
 **  This class is used to create alias and source/target association filter
 *   instances for use by instances of the Registry object.
 *   <p>
 *   The following is an example: TCP/IP address 203.0.113.1, which is 
 *   treated as an actual alias by EIM functions. The following types of 
 *   existing TCP/IP addresses are used when mapping lookup operations are 
 *   performed:
 *   <br><ul><li>Exact match - need to specify complete TCP/IP address
 *   <li>IP match - address ends in .0
 *   <li>SubNet match - address ends in .0.0  
 *   <li>Network match - address ends in .0.0.0
 *   </ul><br>
 **/
public class RegistryAlias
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
    * Identifying alias type. Network information service (NIS) 
    * domain names are typically paired, one Distributed Computing 
    * Environment Remote Procedure Call (DCE-RPC) cell for every 
    * NIS domain. At the same time, DCE-RPC cells are analogous 
    * to Kerberos Realms.
    *   
    */
   public static final String TYPE_KERBEROS = "KerberosRealm";

   /**
   * Identifying alias type.
   */
   public static final String TYPE_DNS = "DNSHostName";

   /**
   * Identifying alias type.
   */
   public static final String TYPE_ROOT = "RootDN";

   /**
   * Identifying alias type.
   */
   public static final String TYPE_ISSUER = "IssuerDN";

   /**
   * Identifying alias type.
   */
   public static final String TYPE_TCPIP = "TCPIPAddress";

    /**
    * Identifying alias type.
    */
   public static final String TYPE_LDAPDNSHOSTNAME = "LdapDnsHostName";

   /**
   * Identifying alias type. Use this type for all alias type that are 
   * not defined once by the EIM APIs.
   */
   public static final String TYPE_OTHER = "Other";

   /**
    * Name and type are set only in the constructor and have no setters, so an alias never changes
    * after it is placed in a Set and its hash stays stable.
    */
   private String _name = null;                         // Alias name
   private String _type = null;                         // Alias type


   /**
    * Public constructor which defines registry aliases.
    *
    */
   public RegistryAlias(String name, String type)
   {
        _name = name;
        _type = type;
   }

   /**
    * java.lang.Object.equals method to compare object equality.
    *
    * @param obj Object to compare.
    * 
    *
    */
   public boolean equals(Object obj)
   {

        // Identity short-cut; it also keeps equals reflexive without reading the fields.
        if (obj == this)
        {
            return true;
        }
        if (obj == null || !(obj instanceof RegistryAlias))
        {
            return false;
        }
        // Both parts are compared with String.equals, so the match is case-sensitive: ("host1",
        // TYPE_DNS) and ("HOST1", TYPE_DNS) are different aliases. The instanceof check above
        // makes the cast succeed.
        boolean equalName = ((RegistryAlias)obj).getName().equals(getName());
        boolean equalType = ((RegistryAlias)obj).getType().equals(getType());
        if (equalName && equalType)
        {
            return true;
        }
        else
        {
            return false;
        }
   }

   /**
    * Returns the name attribute of this RegistryAlias.
    * @return String   The name of this alias
    */
   public String getName()
   {
       return _name;
   }

   /**
    * Returns the type attribute of this RegistryAlias.
    * @return String   The type of this alias
    */
   public String getType()
   {
       return _type;
   }

   /**
    * java.lang.Object.hashCode method
    *
    * return hash code
    */
   public int hashCode()
   {
       // Summing the two string hashes keeps hashCode consistent with equals, which requires both
       // fields to be equal. Example: name "a" and type "b" give 97 + 98 = 195. Swapping them
       // gives the same hash, but equals still tells them apart. The sum may wrap on int overflow,
       // which does no harm to hashing.
       return (getName().hashCode() + getType().hashCode());
   }
}
