package com.ibm.os400.eim.apis;

import com.ibm.as400.data.PcmlException;
import com.ibm.as400.data.ProgramCallDocument;
import com.ibm.eim.apis.EimTrace;

/**
 * The EIM return code of one program call, read from the document after the call
 * (field names in EimiSeriesHostNames).
 */
class QsyeimustbRc
{
	private static final String m_traceComp = "QsyeimustbRc";
	int returnCode;
	/** EIM message id; 21 characters not valid, 23 LDAP error. */
	int eimMessageId;
	/** LDAP result code of an LDAP error. */
	int ldapError;
	/** What failed, in words, or null. */
	String messageText;

	QsyeimustbRc (ProgramCallDocument doc, String programName) throws PcmlException
	{
		returnCode = doc.getIntValue (programName + EimiSeriesHostNames.RC_returnCode);
		eimMessageId = doc.getIntValue (programName + EimiSeriesHostNames.RC_messageId);
		ldapError = doc.getIntValue (programName + EimiSeriesHostNames.RC_ldapError);
		messageText = (String) doc.getValue (programName + EimiSeriesHostNames.RC_messageText);
	} // end QsyeimustbRc

	boolean isError ()
	{
		return returnCode != EimiSeriesHostNames.EIMRC_OK;
	} // end isError

	/**
	 * @return true if the object the call named does not exist
	 */
	boolean isNotFound ()
	{
		return returnCode == EimiSeriesHostNames.EIMRC_NOT_FOUND;
	} // end isNotFound

	void log (int level)
	{
		EimTrace.log (level, m_traceComp, "EIM return code = " + returnCode + ", message id = " +
			eimMessageId + ", LDAP error = " + ldapError + ", text = " + messageText);
	} // end log
} // end QsyeimustbRc
