package com.ibm.eim.apis;

/**
 * A value given to EIM is not valid, for example a name with characters that are not allowed.
 */
public class EimIllegalValueException extends EimException
{
   /**
    * @param message  the message text
    */
   public EimIllegalValueException(String message)
   {
      super(message);
   }
}
