package com.ibm.eim.apis;

/**
 * EIM is not configured: no domain is known to work with.
 */
public class EimNotConfiguredException extends EimException
{
   /**
    * @param message  the message text
    */
   public EimNotConfiguredException(String message)
   {
      super(message);
   }
}
