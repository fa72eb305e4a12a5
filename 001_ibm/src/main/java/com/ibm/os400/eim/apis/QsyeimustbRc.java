package com.ibm.os400.eim.apis;

import com.ibm.as400.data.PcmlException;
import com.ibm.as400.data.ProgramCallDocument;
import com.ibm.eim.apis.EimTrace;

/**
 * The EIM return code of one program call, read from the document after the call.
 */
class QsyeimustbRc
{
	private static final String m_traceComp = "QsyeimustbRc";
	/** 0 the request was done, 1 it failed, 2 the object it names does not exist. */
	int returnCode;
	/** EIM message id; 21 characters not valid, 23 LDAP error. */
	int eimMessageId;
	/** LDAP result code of an LDAP error. */
	int ldapError;
	/** What failed, in words, or null. */
	String messageText;

	QsyeimustbRc (ProgramCallDocument doc, String programName) throws PcmlException
	{
		returnCode = doc.getIntValue (programName + ".EimRC.returnCode");
		eimMessageId = doc.getIntValue (programName + ".EimRC.messageCatalogMessageID");
		ldapError = doc.getIntValue (programName + ".EimRC.ldapError");
		messageText = (String) doc.getValue (programName + ".EimRC.messageText");
	} // end QsyeimustbRc

	boolean isError ()
	{
		return returnCode != 0;
	} // end isError

	/**
	 * @return true if the object the call named does not exist
	 */
	boolean isNotFound ()
	{
		return returnCode == 2;
	} // end isNotFound

	void log (int level)
	{
		EimTrace.log (level, m_traceComp, "EIM return code = " + returnCode + ", message id = " +
			eimMessageId + ", LDAP error = " + ldapError + ", text = " + messageText);
	} // end log
} // end QsyeimustbRc
