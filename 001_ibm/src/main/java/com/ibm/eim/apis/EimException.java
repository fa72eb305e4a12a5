package com.ibm.eim.apis;

/**
 * Exception thrown by the EIM API. Its message can be replaced, so that a caller can put the
 * context of an error (for example which list entry failed) in front of the original text.
 */
public class EimException extends Exception
{
   private String m_message;

   /**
    * @param message  the message text
    */
   public EimException(String message)
   {
      super(message);
      m_message = message;
   }

   /**
    * @return the message text, as last set
    */
   public String getMessage()
   {
      return m_message;
   }

   /**
    * @param message  the new message text
    */
   public void setMessage(String message)
   {
      m_message = message;
   }
}
