package com.ibm.eim.stubs.ibmi;

import com.ibm.eim.EimException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

/**
 * Part of the stand-in for the IBM i host's EIM programs: the EIM return code of a program
 * that ran and failed (return code, EIM message id, LDAP error, text), as the host writes it
 * into the document (field names in HostNames).
 */
class EimError extends Exception
{
    /** "[LDAP: error code 32 - No Such Object]" in the text of a NamingException. */
    private static final Pattern LDAP_ERROR = Pattern.compile("error code (\\d+)");

    int m_returnCode;
    int m_messageId;
    int m_ldapError;

    EimError(int returnCode, int messageId, int ldapError, String text)
    {
        super(text);
        m_returnCode = returnCode;
        m_messageId = messageId;
        m_ldapError = ldapError;
    }

    /**
     * @return the error for an object the request names that does not exist
     */
    static EimError notFound(String text)
    {
        return new EimError(HostNames.EIMRC_NOT_FOUND, 0, 0, text);
    }

    /**
     * @return the error for a request that cannot be done
     */
    static EimError failed(String text)
    {
        return new EimError(HostNames.EIMRC_FAILED, 0, 0, text);
    }

    /**
     * The return code of an error of com.ibm.eim: not found when the directory has no such
     * entry, the LDAP error when the directory refused the request, characters not valid when
     * a name or value was refused.
     */
    static EimError of(EimException ex)
    {
        int returnCode = HostNames.EIMRC_FAILED;
        int messageId = 0;
        int ldapError = 0;
        Throwable t = ex;
        while (t != null) {
            if (t instanceof NameNotFoundException)
                returnCode = HostNames.EIMRC_NOT_FOUND;
            Matcher m = LDAP_ERROR.matcher(String.valueOf(t.getMessage()));
            if (t instanceof NamingException && m.find()) {
                messageId = HostNames.MSGID_LDAP_ERROR;
                ldapError = Integer.parseInt(m.group(1));
            }
            t = (t instanceof EimException) ? ((EimException) t).getRootException() : t.getCause();
        }
        if (String.valueOf(ex.getMessage()).contains("characters that are not valid"))
            messageId = HostNames.MSGID_CHAR_INVALID;
        return new EimError(returnCode, messageId, ldapError, ex.getMessage());
    }
}
