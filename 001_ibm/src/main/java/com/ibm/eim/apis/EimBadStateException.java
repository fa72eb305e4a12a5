package com.ibm.eim.apis;

/**
 * The object is not in a state that allows the request, for example a context that is already connected.
 */
public class EimBadStateException extends EimException
{
   /**
    * @param message  the message text
    */
   public EimBadStateException(String message)
   {
      super(message);
   }
}
