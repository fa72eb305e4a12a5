package com.ibm.os400.eim.apis;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.data.PcmlException;
import com.ibm.as400.data.ProgramCallDocument;
import com.ibm.eim.apis.EimException;
import com.ibm.eim.apis.EimIterator;
import com.ibm.eim.apis.EimObjectNotFoundException;
import com.ibm.eim.apis.EimTrace;

import java.io.CharConversionException;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Helpers of the iSeries classes: EIM handles and connections, the checks after a program
 * call, exceptions built from what a call returned, reading a list, and the message texts
 * (resource bundle com/ibm/os400/eim/apis/EimiSeriesMessages.properties).
 */
class EimiSeriesUtilityClass
{
	private static final String m_traceComp = "EimiSeriesUtilityClass";
	private static final String m_program = "qsyeimustb";
	private static final ResourceBundle m_messages =
		ResourceBundle.getBundle ("com.ibm.os400.eim.apis.EimiSeriesMessages",
			ResourceBundle.Control.getControl (ResourceBundle.Control.FORMAT_PROPERTIES));

	/**
	 * Reads one list entry from the buffer of program (qsyeimustb or Qgygtle) at index.
	 */
	interface ListEntryReader
	{
		Object read (ProgramCallDocument doc, String program, int[] index) throws Exception;
	} // end ListEntryReader

	/**
	 * Creates an EIM handle for the LDAP URL of ci.
	 */
	static byte[] getHandle (EimiSeriesConnectionInfo ci, AS400 system) throws EimException
	{
		String apiName = "eimCreateHandle";
		EimTrace.log (1, m_traceComp, "getHandle -- " + ci.getLdapUrl ());
		try
		{
			ProgramCallDocument doc = new ProgramCallDocument (system, "com.ibm.os400.eim.apis." + apiName);
			EimiSeriesText text = new EimiSeriesText (system);
			String url = ci.getLdapUrl ();
			doc.setIntValue ("qsyeimustb.ldapURL.len", text.lengthOf (url));
			doc.setStringValue ("qsyeimustb.ldapURL.text", url, 0);
			call (doc, apiName);
			return (byte[]) doc.getValue ("qsyeimustb.eimHandle.handle");
		} // end try
		catch (Exception ex)
		{
			throw makeEimException (null, apiName, ex);
		} // end catch
	} // end getHandle

	/**
	 * Binds the handle of ci to its domain with the bind identity of ci.
	 */
	static void ConnectToEim (EimiSeriesConnectionInfo ci, AS400 system, boolean connectToMaster)
		throws EimException
	{
		String apiName = connectToMaster ? "eimConnectToMaster" : "eimConnect";
		EimTrace.log (1, m_traceComp, apiName);
		try
		{
			ProgramCallDocument doc = new ProgramCallDocument (system, "com.ibm.os400.eim.apis." + apiName);
			doc.setValue ("qsyeimustb.eimHandle.handle", ci.getCurrentHandle ());
			setConnectInfo (ci, doc, m_program);
			call (doc, apiName);
		} // end try
		catch (Exception ex)
		{
			throw makeEimException (null, apiName, ex);
		} // end catch
	} // end ConnectToEim

	/**
	 * Destroys the handle of ci on the host; the caller forgets it.
	 */
	static void freeHandle (EimiSeriesConnectionInfo ci, AS400 system) throws EimException
	{
		String apiName = "eimDestroyHandle";
		EimTrace.log (1, m_traceComp, apiName);
		try
		{
			ProgramCallDocument doc = new ProgramCallDocument (system, "com.ibm.os400.eim.apis." + apiName);
			doc.setValue ("qsyeimustb.eimHandle.handle", ci.getCurrentHandle ());
			call (doc, apiName);
		} // end try
		catch (Exception ex)
		{
			throw makeEimException (null, apiName, ex);
		} // end catch
	} // end freeHandle

	/**
	 * Writes the bind identity of ci into the connection-information fields of programLabel.
	 */
	static void setConnectInfo (EimiSeriesConnectionInfo ci, ProgramCallDocument doc, String programLabel)
		throws PcmlException, CharConversionException, UnsupportedEncodingException
	{
		EimiSeriesText text = new EimiSeriesText (doc.getSystem ());
		String bindDn = ci.getBindDn ();
		doc.setIntValue (programLabel + ".connectInfo.bindDn.len", text.lengthOf (bindDn));
		doc.setStringValue (programLabel + ".connectInfo.bindDn.text", bindDn, 0);
		String bindPw = ci.getBindPassword ();
		doc.setIntValue (programLabel + ".connectInfo.bindPw.len", text.lengthOf (bindPw));
		doc.setStringValue (programLabel + ".connectInfo.bindPw.text", bindPw, 0);
	} // end setConnectInfo

	/**
	 * Throws the host messages of programName as an exception when the call did not succeed.
	 */
	static void checkForAs400Message (ProgramCallDocument doc, String programName, String msgPrefix,
		boolean success) throws PcmlException, EimException
	{
		if (!success)
		{
			AS400Message[] msgs = doc.getMessageList (programName);
			dumpAs400Messages (msgs);
			throw makeEimException (msgPrefix, msgs);
		} // end if
	} // end checkForAs400Message

	/**
	 * Throws the EIM return code of programName as an exception when it tells of an error.
	 */
	static void checkForEimRc (ProgramCallDocument doc, String programName, String apiName,
		String msgPrefix) throws PcmlException, EimException
	{
		QsyeimustbRc rc = new QsyeimustbRc (doc, programName);
		if (rc.isError ())
		{
			rc.log (2);
			throw makeEimException (msgPrefix, apiName, rc);
		} // end if
	} // end checkForEimRc

	/**
	 * Traces host messages; msgs may be null.
	 */
	static void dumpAs400Messages (AS400Message[] msgs)
	{
		for (int i = 0; msgs != null && i < msgs.length; i++)
		{
			EimTrace.log (2, m_traceComp, "   " + msgs[i].getID () + " " + msgs[i].getText ());
		} // end for
	} // end dumpAs400Messages

	/**
	 * @return e itself if it is an EimException, else an EimException that names apiName and e
	 */
	static EimException makeEimException (String msgPrefix, String apiName, Exception e)
	{
		if (e instanceof EimException)
		{
			return (EimException) e;
		} // end if
		EimException eimex = new EimException (prefixed (msgPrefix,
			format ("msg.apiFailed", new Object[] {apiName, e.toString ()})));
		eimex.initCause (e);
		return eimex;
	} // end makeEimException

	/**
	 * @return the exception the EIM return code tells of; EimObjectNotFoundException if the
	 *         object named does not exist
	 */
	static EimException makeEimException (String msgPrefix, String apiName, QsyeimustbRc rc)
	{
		String text = prefixed (msgPrefix, format ("msg.eimError", new Object[] {apiName,
			String.valueOf (rc.returnCode), String.valueOf (rc.eimMessageId),
			String.valueOf (rc.ldapError), (rc.messageText == null) ? "" : rc.messageText}));
		if (rc.isNotFound ())
		{
			return new EimObjectNotFoundException (text);
		} // end if
		return new EimException (text);
	} // end makeEimException

	/**
	 * @return an exception that tells the host messages; msgs may be null
	 */
	static EimException makeEimException (String msgPrefix, AS400Message[] msgs)
	{
		StringBuffer text = new StringBuffer ();
		for (int i = 0; msgs != null && i < msgs.length; i++)
		{
			text.append (' ').append (msgs[i].getID ()).append (": ").append (msgs[i].getText ());
		} // end for
		return new EimException (prefixed (msgPrefix,
			format ("msg.programFailed", new Object[] {text.toString ().trim ()})));
	} // end makeEimException

	static String getString (String key)
	{
		return m_messages.getString (key);
	} // end getString

	static String format (String key, Object[] args)
	{
		return MessageFormat.format (getString (key), args);
	} // end format

	/**
	 * Calls "qsyeimustb" with the inputs set in doc and reads the list it opens: every buffer
	 * (further ones through Qgygtle), each entry through reader, then closes it through
	 * Qgyclst. An entry that cannot be read is skipped; the first such error is thrown when no
	 * entry could be read, else it follows the entries in the iterator, behind the text of
	 * listErrorKey (with {0} = listErrorName).
	 */
	static EimIterator readList (ProgramCallDocument doc, String apiName, String msgPrefix,
		String listErrorKey, String listErrorName, ListEntryReader reader) throws EimException
	{
		Vector results = new Vector ();
		EimException listException = null;
		String program = m_program;
		String operation = apiName;
		try
		{
			checkForAs400Message (doc, program, msgPrefix, doc.callProgram (program));
			checkForEimRc (doc, program, apiName, msgPrefix);
			int totalRecords = doc.getIntValue ("qsyeimustb.listInfo.totalRecords");
			int listHandle = doc.getIntValue ("qsyeimustb.listInfo.handle");
			int currentRecord = 0;
			while (currentRecord < totalRecords)
			{
				int recordsReturned = doc.getIntValue (program + ".listInfo.recordsReturned");
				for (int i = 0; i < recordsReturned; i++)
				{
					try
					{
						results.addElement (reader.read (doc, program, new int[] {i}));
					} // end try
					catch (Exception ex)
					{
						EimTrace.log (2, m_traceComp, apiName + " - exception parsing record " +
							currentRecord + " of " + totalRecords, ex);
						if (listException == null)
						{
							listException = makeEimException (msgPrefix, operation, ex);
						} // end if
					} // end catch
					currentRecord++;
				} // end for
				if (currentRecord < totalRecords)
				{
					program = "Qgygtle";
					operation = apiName + "-QGYGTLE";
					doc.setIntValue ("Qgygtle.listHandle", listHandle);
					doc.setIntValue ("Qgygtle.recordsToReturn", 100);
					doc.setIntValue ("Qgygtle.listLen", 10000);
					doc.setIntValue ("Qgygtle.startingRecord", currentRecord + 1);
					checkForAs400Message (doc, program, msgPrefix, doc.callProgram (program));
				} // end if
			} // end while
			operation = apiName + "-QGYCLST";
			doc.setIntValue ("Qgyclst.listHandle", listHandle);
			if (!doc.callProgram ("Qgyclst"))
			{
				dumpAs400Messages (doc.getMessageList ("Qgyclst"));
			} // end if
		} // end try
		catch (Exception ex)
		{
			throw makeEimException (msgPrefix, operation, ex);
		} // end catch
		if (listException != null && results.size () == 0)
		{
			throw listException;
		} // end if
		EimiSeriesIterator iterator = new EimiSeriesIterator (results);
		if (listException != null)
		{
			listException.setMessage (format (listErrorKey, new Object[] {listErrorName}) + "  " +
				listException.getMessage ());
			iterator.setEimException (listException);
		} // end if
		return iterator;
	} // end readList

	/**
	 * Calls "qsyeimustb" and checks host messages and EIM return code.
	 */
	private static void call (ProgramCallDocument doc, String apiName) throws PcmlException, EimException
	{
		checkForAs400Message (doc, m_program, null, doc.callProgram (m_program));
		checkForEimRc (doc, m_program, apiName, null);
	} // end call

	private static String prefixed (String msgPrefix, String text)
	{
		return (msgPrefix == null) ? text : msgPrefix + "  " + text;
	} // end prefixed
} // end EimiSeriesUtilityClass
