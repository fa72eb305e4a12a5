/*
 * Carries an EIM failure with up to three extras: a wrapped root exception, an int reason code
 * that defaults to -1, and MessageFormat arguments. getMessage puts the substitutions into the
 * stored message when both are present. toString builds one line from that message and the root
 * exception's class and text.
 */
package com.ibm.eim;

import java.text.MessageFormat;

/*************************************************************************************
* Exception returned from the EIM API classes
****************************************************************************************/
public class EimException extends Exception
{
    protected static String copyright()
    {
      return Copyright.notice;
    }

    Exception rootException = null;
    /**
     * -1 means no reason code was given; only the (String, int) constructor and setReasonCode
     * change it.
     */
    int reasonCode = -1;
    Object[] substitutions = null;

    public EimException() { super(); }
    
    public EimException(String message) { super(message); }
    
    public EimException(String message, int reasonCode) {
        super(message);
        this.reasonCode = reasonCode;
    }
    
    public EimException(String message, Object[] substitutions) {
        super(message);
        this.substitutions = substitutions;
    }
    
    /**
     * Uses the wrapped exception's message as its own, so a null argument throws
     * NullPointerException here before any root is stored.
     */
    public EimException(Exception exception) {
        this(exception.getMessage(), exception);
    }
    
    public EimException(String message, Exception exception)
    {
        super(message);
        setRootException(exception);
    }

  public String getMessage() {
      // Example: message "Registry {0} not found" with substitutions {"R1"} gives "Registry R1 not
      // found"; with null substitutions the raw pattern comes back, braces included.
      if ((getSubstitutions() != null) && (super.getMessage() != null))
          return MessageFormat.format(super.getMessage(), getSubstitutions());
     
      return super.getMessage();
  }
    
    public Exception getRootException() { return rootException; }
    
    public int getReasonCode() { return reasonCode; }
    
    public Object[] getSubstitutions() { return substitutions; }
    
    public void setRootException(Exception exception) {
        // A null argument keeps any root exception already set instead of clearing it.
        if (exception == null)
            return;
        
        rootException = exception;
    }
    
    public void setReasonCode(int reasonCode) { this.reasonCode = reasonCode; }
    
    public void setSubstitutions(Object[] objects) { substitutions = objects; }
    
    public String toString() {
        // Example: message "x" with root IOException "y" gives "EIM exception text=x. Root
        // exception class=class java.io.IOException. Root exception text=y." The final period is
        // added even when nothing else is.
        StringBuffer stringBuffer = new StringBuffer(100);
        
        if (getMessage() != null)
            stringBuffer.append("EIM exception text=").append(getMessage());
        if (getRootException() != null) {
            stringBuffer.append(". Root exception class=").append(getRootException().getClass().toString());
            if (getRootException().getMessage() != null)
                stringBuffer.append(". Root exception text=").append(getRootException().getMessage());
        }
        
        stringBuffer.append(".");
        return stringBuffer.toString();
    }
}
