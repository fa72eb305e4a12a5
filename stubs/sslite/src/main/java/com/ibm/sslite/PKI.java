package com.ibm.sslite;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for the certificate library com.ibm.sslite: decoding of PEM ("ASCII armor") and
 * Base64 text into DER, built on java.util.Base64.
 */
public final class PKI {
    private static final String BEGIN = "-----BEGIN ";
    private static final String END = "-----END ";
    private static final String DASHES = "-----";

    private PKI() {
    }

    /**
     * Decodes the body of the first PEM block found in the input.
     *
     * @param input  the bytes holding the armored text
     * @param offset where to start looking in input
     * @param label  not used; callers pass null (any label is accepted)
     * @return the decoded body, or null when the input holds no armor
     * @exception SSLRuntimeException the armor is not closed or its body is no Base64
     */
    public static byte[] asciiArmor(byte[] input, int offset, String label) {
	String text = new String(input, offset, input.length - offset, StandardCharsets.ISO_8859_1);
	int begin = text.indexOf(BEGIN);
	if (begin < 0)
	    return null;
	int bodyStart = text.indexOf(DASHES, begin + BEGIN.length());
	int end = bodyStart < 0 ? -1 : text.indexOf(END, bodyStart + DASHES.length());
	if (end < 0)
	    throw new SSLRuntimeException("ASCII armor not terminated", null);
	return base64(text.substring(bodyStart + DASHES.length(), end));
    }

    /**
     * Decodes Base64 text; line breaks and other characters outside the alphabet are skipped.
     *
     * @param text the Base64 text
     * @return the decoded bytes
     * @exception SSLRuntimeException the text is no valid Base64
     */
    public static byte[] base64(String text) {
	try {
	    return Base64.getMimeDecoder().decode(text);
	} catch (IllegalArgumentException e) {
	    throw new SSLRuntimeException("Base64 data not valid", e);
	}
    }
}
