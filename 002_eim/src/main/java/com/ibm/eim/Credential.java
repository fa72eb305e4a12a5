/*
 * Marks credential types and numbers their kinds, with 0 meaning all kinds rather than one.
 */
package com.ibm.eim;

public interface Credential
{
    public static final String COPYRIGHT =
        Copyright.notice;

    public static final int  EIM_ALL_CREDS           = 0;
    public static final int  EIM_PASSWORD_CRED       = 1;
    public static final int  EIM_IDCTX_CRED          = 2;
    
}
