package com.ibm.eim.apis;

/**
 * The type of a registry: an OID followed by the name format of its user names, for example
 * "1.3.18.0.2.33.2-caseIgnore" or "1.3.18.0.2.33.18-caseExact".
 */
public class EimRegistryType
{
   private String m_type;

   /**
    * A type not yet set: its string and name format are empty.
    */
   public EimRegistryType()
   {
      this("");
   }

   /**
    * @param type  the type string
    */
   public EimRegistryType(String type)
   {
      m_type = (type == null) ? "" : type;
   }

   /**
    * @return the name format after the last '-': "caseExact", "caseIgnore", or "" if none
    */
   public String getNameFormat()
   {
      int dash = m_type.lastIndexOf('-');
      return (dash < 0) ? "" : m_type.substring(dash + 1);
   }

   /**
    * @param type  a type string
    * @return true if user names of that type are case sensitive ("-caseExact")
    */
   public static boolean isCaseSensitive(String type)
   {
      return new EimRegistryType(type).getNameFormat().equals("caseExact");
   }

   public boolean equals(Object obj)
   {
      return (obj instanceof EimRegistryType) && m_type.equalsIgnoreCase(((EimRegistryType) obj).m_type);
   }

   public int hashCode()
   {
      return m_type.toLowerCase().hashCode();
   }

   /**
    * @return the type string
    */
   public String toString()
   {
      return m_type;
   }
}
