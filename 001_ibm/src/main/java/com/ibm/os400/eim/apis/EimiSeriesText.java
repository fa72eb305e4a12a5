package com.ibm.os400.eim.apis;

import com.ibm.as400.access.AS400;

import java.io.CharConversionException;
import java.io.UnsupportedEncodingException;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Text as the host sees it: the length in bytes of a string in the CCSID of the host job, the
 * length every ".len" field of a program call carries.
 */
class EimiSeriesText
{
	private Charset m_charset;

	/**
	 * @exception UnsupportedEncodingException if Java has no encoding for the job's CCSID
	 */
	EimiSeriesText (AS400 system) throws UnsupportedEncodingException
	{
		int ccsid = system.getCcsid ();
		if (ccsid == 1208)
		{
			m_charset = StandardCharsets.UTF_8;
		}
		else if (ccsid == 1200 || ccsid == 13488)
		{
			m_charset = StandardCharsets.UTF_16BE;
		}
		else
		{
			try
			{
				m_charset = Charset.forName (String.format ("Cp%03d", ccsid));
			} // end try
			catch (IllegalArgumentException ex)
			{
				throw new UnsupportedEncodingException ("CCSID " + ccsid);
			} // end catch
		} // end else
	} // end EimiSeriesText

	/**
	 * @return the number of bytes s takes in the host job's CCSID ("abc\0" in CCSID 37: 4)
	 * @exception CharConversionException if s has a character the CCSID lacks
	 */
	int lengthOf (String s) throws CharConversionException, UnsupportedEncodingException
	{
		try
		{
			return m_charset.newEncoder ().encode (CharBuffer.wrap (s)).remaining ();
		} // end try
		catch (CharacterCodingException ex)
		{
			throw new CharConversionException ("Not convertible to " + m_charset + ": " + s);
		} // end catch
	} // end lengthOf
} // end EimiSeriesText
