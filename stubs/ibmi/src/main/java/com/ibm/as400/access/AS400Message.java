package com.ibm.as400.access;

/**
 * Stand-in for the JTOpen class com.ibm.as400.access.AS400Message: one message a host program
 * ended with.
 */
public class AS400Message
{
    private String m_id;
    private String m_text;

    /**
     * @param id    the message identifier, for example "CPF9801"
     * @param text  the first-level message text
     */
    public AS400Message(String id, String text)
    {
        m_id = id;
        m_text = text;
    }

    /**
     * @return the message identifier
     */
    public String getID()
    {
        return m_id;
    }

    /**
     * @return the message text
     */
    public String getText()
    {
        return m_text;
    }
}
