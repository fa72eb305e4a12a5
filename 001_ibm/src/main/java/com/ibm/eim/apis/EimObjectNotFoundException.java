package com.ibm.eim.apis;

/**
 * The object an EIM request names does not exist, for example an identifier or a domain.
 */
public class EimObjectNotFoundException extends EimException
{
   /**
    * @param message  the message text
    */
   public EimObjectNotFoundException(String message)
   {
      super(message);
   }
}
