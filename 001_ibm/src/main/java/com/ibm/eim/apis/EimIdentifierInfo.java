package com.ibm.eim.apis;

/**
 * Names an EIM identifier by one of its keys.
 */
public class EimIdentifierInfo
{
   /** The key: a unique name, a UUID or a (not unique) name, as idType says. */
   public String id;
   /** What id is: 0 unique name, 1 UUID, 2 name. */
   public int idType;

   /**
    * @param idType  0 unique name, 1 UUID, 2 name
    * @param id      the key
    */
   public EimIdentifierInfo(int idType, String id)
   {
      this.idType = idType;
      this.id = id;
   }
}
