/*
 * Wraps an identity context byte array as a Credential and compares instances by the bytes'
 * content, not by reference. The array is stored and returned as given, without a copy, so caller
 * changes made after construction show up in equals and hashCode.
 */
package com.ibm.eim;

public final class IdentityContextCredential implements Credential
{
    public static final String COPYRIGHT =
        Copyright.notice;

    private byte[] m_idctx = null;

    public IdentityContextCredential(byte[] idctx)
    {
        m_idctx = idctx;
    }
    public IdentityContextCredential()
    {
        m_idctx = null;
    }

    public boolean equals( Object credentialObject )
    {
        if ( credentialObject == this )
            return true;

        if ( credentialObject == null || ! (credentialObject instanceof IdentityContextCredential) )
            return false;

        byte[]    in = ((IdentityContextCredential) credentialObject).getIdentityContext();
        // an unset identity context only matches another unset one
        if ( in == null || getIdentityContext() == null )
            return in == getIdentityContext();

        // Both arrays are decoded with the platform default charset before comparing, so two
        // arrays with equal bytes always compare equal.
        String    idctx_in = new String(in);
        String    idctx_this = new String(getIdentityContext());

        if ( ! idctx_in.equals(idctx_this) )
            return false;

        return true;
    }

    public int hashCode()
    {
        // Returns 0 for a null context, which agrees with equals treating two null contexts as
        // equal.
        if ( getIdentityContext() == null )
            return 0;
        String idctx_this = new String(getIdentityContext());
        return idctx_this.hashCode();   
    }
    
    public byte[] getIdentityContext()
    {
        return m_idctx;
    }

    public void setIdentityContext(byte[] data)
    {
        m_idctx = data;
    }

}
