/*
 * Holds a password string and a status code as a Credential and compares instances by both. Status
 * defaults to EIM_PWD_STATUS_NOTSET, but checkStatus accepts only ENABLED or DISABLED when one is
 * passed in. So NOTSET can come only from the constructors that take no status.
 */
package com.ibm.eim;

public final class PasswordCredential implements Credential
{

    public static final String COPYRIGHT =
        Copyright.notice;

    public static final int EIM_PWD_STATUS_DISABLED = 0;
    public static final int EIM_PWD_STATUS_ENABLED  = 1;
    public static final int EIM_PWD_STATUS_NOTSET   = 2;

    private String m_pwd    = null;
    private int    m_status = EIM_PWD_STATUS_NOTSET;

    public PasswordCredential(String pwd, int status)
        throws EimException
    {
        // The password is stored before the status check, but a failing check throws out of the
        // constructor, so no object is ever returned half-set.
        m_pwd = pwd;
        try
        {
            checkStatus(status);
        }
        catch (EimException ec)
        {
            throw ec;
        }
        m_status = status;
    }
        
    public PasswordCredential(String pwd)
    {
        m_pwd = pwd;
        m_status = EIM_PWD_STATUS_NOTSET;
    }

    public PasswordCredential(int status)
        throws EimException
    {
        m_pwd = null;
        try
        {
            checkStatus(status);
        }
        catch (EimException ec)
        {
            throw ec;
        }
        m_status = status;
    }

    public PasswordCredential()
    {
        m_pwd = null;
        m_status = EIM_PWD_STATUS_NOTSET;
    }

    public boolean equals( Object o )
    {
        if ( o == this )
            return true;

        if ( o == null || ! (o instanceof PasswordCredential) )
            return false;

        String otherPwd = ((PasswordCredential)o).getPassword();
        // A null password matches only another null password; otherwise the strings are compared
        // by content.
        if ( otherPwd == null ? this.getPassword() != null : ! otherPwd.equals(this.getPassword()))
            return false;
        if ( ((PasswordCredential)o).getStatus() != this.getStatus())
            return false;

        return true;
    }

    public int hashCode()
    {
        // Example: password "abc" with status 1 hashes the string "abc1". A null password appends
        // as "null", so null with status 2 hashes "null2".
        StringBuffer sb = new StringBuffer().append(getPassword()).append(getStatus());
        return sb.toString().hashCode();
    }
    
    public String getPassword()
    {
        return m_pwd;
    }

    public int getStatus()
    {
        return m_status;
    }

    public void setPassword(String data)
    {
        m_pwd = data;
    }
    public void setStatus(int status)
        throws EimException
    {
        try
        {
            checkStatus(status);
        }
        catch (EimException ec)
        {
            throw ec;
        }
        // Reached only after checkStatus passes, so a rejected value leaves the previous status in
        // place.
        m_status = status;
    }

    private void checkStatus(int status)
        throws EimException
    {
        // Rejects EIM_PWD_STATUS_NOTSET (2) and any other value, such as 3 or -1, with an
        // EimException.
        if ( ( status != EIM_PWD_STATUS_ENABLED ) &&
             ( status != EIM_PWD_STATUS_DISABLED ) )
            throw new EimException( "Status value not valid");
    }


}
