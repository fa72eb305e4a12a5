package com.ibm.as400.data;

/**
 * Stand-in for the JTOpen class com.ibm.as400.data.PcmlException: the checked exception a
 * program call document throws when a value cannot be set or read or a program cannot be
 * called.
 */
public class PcmlException extends Exception
{
    /**
     * @param message  what went wrong
     */
    public PcmlException(String message)
    {
        super(message);
    }
}
