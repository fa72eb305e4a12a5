package com.ibm.eim.jndi;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Iterator;
import java.util.TreeSet;

/**
*
*  Provides methods for formatting and parsing LDAP distinguished names
*/

public class LdapDnFormatter {
  private static final char semicolon = ';';
  private static final char comma     = ',';
  private static final char space     = ' ';

  private static final char quote     = '"';
  private static final char escape    = 0x5C;
  private static final char aToken    = '+';
  /**
   * Marker for prev in normalizeDn. It is not in tokens, so an escaped or quoted character never
   * counts as a separator.
   */
  private static final char nonToken  = '\\';
  private static final String tokens  = ",;=+";

  private static final char DN_NUMBER_SIGN = '#';
  private static final char DN_AT_SIGN = '@';
  private static final char DN_BACKSLASH = '\\';

  /**
  * @return the copyright notice
   */
  protected static String copyright() {
         return " Licensed Materials - Property of IBM, 5722SS1 " +
             "(C) COPYRIGHT 2003, 2006 All Rights Reserved. US Government " +
             "Users restricted Rights -  Use, Duplication or Disclosure " +
             "restricted by GSA ADP Schedule Contract with IBM Corp.";
  }



  /**
  * Formats a Distinguished Name into a string. Leading and trailing
  * spaces are removed.
  * @param obj The Distinguished Name to format. The Distinguished
  * Name should be an instance of String.
  */
  public String format(Object obj)
  {
  String result;

    if (obj == null)
    {
      return(null);
    }
    else
    {
      result = obj.toString();
      // Only the ends are trimmed; blanks around separators stay, unlike in parse.
      return (result.trim());
    }
  } // end format



  /**
  * Parses a Distinguished Name from a string.
  */
  public Object parse(String source) throws IllegalArgumentException
  {

    if (source == null)
    {
      return(null);
    }
    else
    {

      // Make sure this is a valid name
      source = normalizeDn(source);
      // Validation runs on the normalized form, and that form is what is returned, with ';' turned
      // into ',' and blanks around separators removed.
      if (isValidDn(source)==false)
      {
       throw new IllegalArgumentException(
        "Distinguished name is not valid.");
      }
      return(source);
    }
  } // end parse

  /**
  * Determines if a distinguished name is valid.
  * This is called by the parse() method
  */
  public static boolean isValidDn(String input_dn)
  {

    if (input_dn == null)
    {
      return false;
    }

    // Check for valid syntax


    StringCharacterIterator dn =
      new StringCharacterIterator(input_dn, 0);
    if (dn.current() == CharacterIterator.DONE)
    {
      return true; /* empty string means null DN is okay */
    }
    // Each pass consumes one RDN, '+'-joined parts included, and at most one ',' or ';'.
    do
    {
      /* get and check an rdn */
      if (checkRdn(input_dn,dn) == false)
      {
        return false;
      }

      /* check for , or ; */
      if (dn.current() == ',' || dn.current() == ';')
      {
      if (dn.next() == CharacterIterator.DONE)
      {
        return false; /* trailing , */
      }
      }
    } while (dn.current() != CharacterIterator.DONE);

    // Check skip_spaces at end of string
    //
    skip_spaces(dn);
    if (dn.current() != CharacterIterator.DONE)
    {
      return false;
    }

    return true;
  } // end isValidDn
  /**
  * Determines if an RDN is valid.
  */
  public static boolean isValidRdn(String input_dn)
  {

    if (input_dn == null)
    {
      return false;
    }

    // Check for valid syntax


    StringCharacterIterator dn =
      new StringCharacterIterator(input_dn, 0);
    if (dn.current() == CharacterIterator.DONE)
    {
      return true; /* empty string means null DN is okay */
    }

    /* get and check an rdn */
    if (checkRdn(input_dn,dn) == false)
    {
      return false;
    }

    // Check for character following RDN
    if (dn.current() != CharacterIterator.DONE)
    {
      return false;
    }
    return true;
  } // end isValidRdn

  /**
  * Normalizes DN, converting string like cn = Bob   , ou=IBM
  * to cn=Bob,ou=IBM
  */
  public static String normalizeDn(String dnIn)
  {
    // This parser removes any extra blanks surrounding tokens;
    // blanks inside quotes and escaped blanks are preserved
    int lenIn = dnIn.length();
    StringBuffer buffer = new StringBuffer(dnIn.length()+1);
    boolean escapeActive = false;
    boolean quoteActive = false;
    char c, prev, newprev;

    prev = comma; // initialized to act like a leading comma
    for (int i = 0; i < lenIn; i++) {
      c = dnIn.charAt(i);
      // Escaped and quote characters leave prev as nonToken, so in "a\, b" the blank after the
      // escaped comma is kept.
      newprev = nonToken;
      if (c != space) {
        // Outside quotes and escapes, ';' is rewritten as ',' so later code splits RDNs only on
        // ','.
        if (c == semicolon && !quoteActive && !escapeActive) c = comma;
        buffer.append(c);
      }
      if (escapeActive) {
        escapeActive = false;
        // The blank skipped by the append above is added here because it is escaped; "\ " survives
        // as it is.
        if (c == ' ') buffer.append(c);
      } else {
        if (c == escape) {
          escapeActive = true;
        } else if (c == quote) {
          quoteActive = !quoteActive;
        } else {
          newprev = c;
          if (c == space) {
            int j = nextNonBlank(dnIn, i);
            char next;
            boolean byToken;

            if (j == -1) {
              next = aToken; // act like a trailing + token
            } else {
              next = dnIn.charAt(j);
            }
            // A blank is dropped when the previous kept character or the next non-blank one is a
            // separator. "cn = Bob   , ou=IBM" gives "cn=Bob,ou=IBM", while "Bob Smith" keeps its
            // blank.
            byToken = tokens.indexOf(prev) > -1 || tokens.indexOf(next) > -1;
            if (quoteActive || !byToken) {
              buffer.append(c);
            } else {
              // Jumping to j - 1 lets the loop increment land on the next non-blank character;
              // with nothing left, lenIn ends the loop, so trailing blanks vanish.
              i = (j != -1) ? (j - 1) : lenIn;
            }
          }
        }
      }
      prev = newprev;
    }
    return (buffer.toString());
  }

  /**
  * Extracts the type from a dn starting at
  * the current position.  The type is translated as follows:
  * 2.5.4.3 -> cn
  * 2.5.4.7 -> l
  * 2.5.4.8 -> st
  * 2.5.4.10 -> o
  * 2.5.4.11 -> ou
  * 2.5.4.6 -> c
  * 2.5.4.9 -> street
  * 0.9.2342.19200300.100.1.25 -> dc
  * 0.9.2342.19200300.100.1.1 -> uid
  *
  * The type is also case-ignored and any leading "oid." string removed.
  * I.e. OID.2.5.4.3 -> cn, CN -> cn, commonName -> cn, etc.
  */
  private static String getType(
    StringCharacterIterator dn)
  {
    // These arrays represent supported attrs and oids in parallel.
    // i.e. countryname and 2.5.4.6 both map to c.
    //
    String[] shortTypes = {"cn",    "l",          "st",            "o",              "ou",                     "c",      "street",      "dc",                          "uid"};
    String[] longTypes  = {"commonname","localityname","stateorprovincename","organizationname","organizationalunitname","countryname","streetaddress","domaincomponent","userid"};
    String[] oidTypes   = {"2.5.4.3","2.5.4.7",    "2.5.4.8",       "2.5.4.10",       "2.5.4.11",               "2.5.4.6","2.5.4.9",    "0.9.2342.19200300.100.1.25", "0.9.2342.19200300.100.1.1"};

    int i;
    char c;
    StringBuffer workBuffer = new StringBuffer();
    String s;

    // The type is terminated by equal sign
    c = dn.current();
    // Stops only at '=', so the DN must already have passed isValidDn; without an '=' this loop
    // never ends.
    while (c != '=') {
      workBuffer.append(c);
      c = dn.next();
    }

    s = workBuffer.toString().toLowerCase();
    if (s.startsWith("oid.")) s = s.substring(4);
    for (i = 0; i < shortTypes.length; i++) {
      if (s.equals(longTypes[i]) || s.equals(oidTypes[i])) {
        return(shortTypes[i]);
      }
    }
    // Short names and unknown types fall through already lowercased: "CN" gives "cn" and "Mail"
    // gives "mail", while "OID.2.5.4.3" and "commonName" map to "cn" above.
    return(s);
  }

  /**
  * Appends bytes to buffer, optionally
  * prefixed with backslashes.
  * @param ba an array of bytes
  * @param sb the StringBuffer to append
  * @param backslash a boolean indicating if
  * a backslash prefix should be used
  * @return the modfied StringBuffer is returned
  * also (for internal use only)
  */
  private static StringBuffer appendBytes(byte[] ba, StringBuffer sb, boolean backslash) {
    int numBytes = ((ba == null) ? 0 : ba.length);
    for (int i = 0; i < numBytes; i++) {
      if (backslash) {
        sb.append('\\');
      }
      // Masking turns the signed byte back into 0..255, so -61 gives "c3"; a byte below 0x10
      // gets a leading 0, so a tab gives "09".
      if ((ba[i] & 0x000000FF) < 0x10) sb.append('0');
      sb.append(Integer.toHexString(ba[i] & 0x000000FF));
    }
    return(sb);
  }

  /**
  * Appends UTF-8 hex chars to buffer
  * prefixed with backslashes
  * @param cb a CharBuffer whose position
  * indicates size
  * @param sb the StringBuffer to append
  * @return the modfied StringBuffer is returned
  * also (for internal use only)
  */
  private static StringBuffer appendChars(CharBuffer cb, StringBuffer sb) {
    byte[] ba = null;
    // The position counts the chars the decoder wrote, so it sizes the array before being reset to
    // 0 for the read. Callers clear or drop the buffer afterwards.
    char[] ca = new char[cb.position()];

    cb.position(0);
    cb.get(ca);
    try {
      // Decoded text is lowercased with the default locale and re-encoded, so "Aé" becomes
      // "\61\c3\a9".
      ba = (new String(ca).toLowerCase()).getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {}
    return(appendBytes(ba,sb,true));
  }

  /**
  * Converts each pair of hex characters in the stringbuffer to a byte,
  * decodes the bytes as UTF-8 and converts to lowercase.
  * @param sb a StringBuffer of hex digit pairs such as "41".
  * @return the lowercased value as backslash-prefixed UTF-8 hex such as \61.
  * Bytes that are not valid UTF-8 are kept as they are.
   */
  private static String toLower(StringBuffer sb){
    int numBytes = sb.length()/2;
    byte[] ba = new byte[numBytes];
    byte[] baError = new byte[1];
    CoderResult cr;
    StringBuffer workBuffer = new StringBuffer();

    // Convert each pair of hex digits to a byte
    for (int i = 0; i < numBytes; i++) {
      // parseInt gives 0..255 and byteValue wraps it to a signed byte, so "c3" becomes -61.
      ba[i] = new Integer(Integer.parseInt(sb.substring(i*2,i*2+2),16)).byteValue();
    }

    // A decoder from newDecoder reports malformed input as an error result instead of replacing
    // it, and the loop below depends on that.
    CharsetDecoder csd = Charset.forName("UTF-8").newDecoder();
    ByteBuffer bb = ByteBuffer.wrap(ba);
    CharBuffer cb = CharBuffer.allocate(numBytes);

    for (;;) {
      cr = csd.decode(bb,cb,false);
      // On malformed bytes, the chars decoded so far are emitted first. Then one offending byte is
      // copied through as \xx and decoding resumes after it, so "ff41" gives "\ff\61".
      if (cr.isError()) {
        // Handle non-UTF-8 values
        appendChars(cb, workBuffer);
        baError[0] = bb.get();
        appendBytes(baError, workBuffer, true);
        cb.clear();
      } else if (cr.isUnderflow()) {
        // Underflow means all input was consumed, except an incomplete sequence at the end. The
        // end-of-input call and flush finish the decoder before the remaining chars are emitted;
        // the bytes of that incomplete sequence are then kept as they are.
        csd.decode(bb,cb,true);
        csd.flush(cb);
        appendChars(cb, workBuffer);
        byte[] rest = new byte[bb.remaining()];
        bb.get(rest);
        return appendBytes(rest, workBuffer, true).toString();
       }
     }
  }

   /**
   * Parses a quoted value (without the escaped or special chars)
   * from a dn starting at the current position.
   * @param dn the StringCharacterIterator indicating
   * a DN whose current position is positioned to the quote
   * character preceding the quoted value.
   * @return A string of the (converted) quoted value (without quotes).
   */
   private static String getQuotedValue(
     StringCharacterIterator dn)
     {
       char c;
       StringBuffer workBuffer = new StringBuffer();
       // The iterator must be on the opening quote of a value that passed checkRdn.
       c = dn.next(); //skip past quote
       while (c != '"') {
         if (is_quoted_char(c)) {
           workBuffer.append(convertCharToUtf8HexString(c));
         } else if (c == escape) {
           c = dn.next(); // skip escape
           if (is_special(c) || c == space) {
             workBuffer.append(convertCharToUtf8HexString(c));
           } else if (is_hex(c)) { // escaped hex digit pair;
             workBuffer.append(c);
             workBuffer.append(dn.next()); // in second hex digit
           }
         }
         c = dn.next();
       }
       dn.next(); //skip past the quote
       return(toLower(workBuffer));
     }


  /**
   * Parses a BER-encoded value (without the leading #04nn)
   * from a dn starting at the current position.
   * @param dn the StringCharacterIterator indicating
   * a DN whose current position is positioned to the pound
   * character preceding the BER-encoded value.
   * @return A string of the (converted) value (without length prefix).
   */
   private static String getBerEncodedValue(
     StringCharacterIterator dn)
     {
       char c;
       StringBuffer workBuffer = new StringBuffer();
       // Skips '#', '0', '4' and the two length digits, relying on checkRdn having checked that
       // form; "#04024142" yields "\61\62".
       dn.setIndex(dn.getIndex()+5);
       c = dn.current(); //skip past "#04nn"
       while (is_hex(c)) {
         workBuffer.append(c);
         workBuffer.append(dn.next()); // 2nd digit
         c = dn.next(); // 1st of next hex-pair
       }
       return(toLower(workBuffer));
     }



  /**
  * Parses an unquoted value from a dn starting at the current
  * position.  All characters up to the first comma or
  * + or end of dn are considered part of the value.
  * @param dn the StringCharacterIterator indicating
  * a dn whose current position is positioned to the first
  * character of the unquoted value.
  * @return A string of the (converted) unquoted value.
  */
  private static String getUnquotedValue(
    StringCharacterIterator dn)
  {
    char c;
    StringBuffer workBuffer = new StringBuffer();
    c = dn.current();
    // The iterator is left on the ending ',' or '+' for the caller.
    while (c != ',' && c != '+' && c != CharacterIterator.DONE) {
      if (is_str_char(c)) { // char not special
        workBuffer.append(convertCharToUtf8HexString(c));
      } else if (c == escape) {
        c = dn.next(); // skip escape
        if (is_special(c) || c == space) {
          workBuffer.append(convertCharToUtf8HexString(c));
        } else if (is_hex(c)) { // escaped hex digit pair;
          workBuffer.append(c);
          workBuffer.append(dn.next()); // in second hex digit
        }
      }
      c = dn.next();
    }
    return(toLower(workBuffer));
  }

  /**
  * Converts a character such as 'A' to the hex string of its
  * UTF-8 bytes, such as "41"
  * @param c the character to convert
  * @return the hex string of the utf8 bytes
   */
  private static String convertCharToUtf8HexString(char c) {
    StringBuffer workBuffer = new StringBuffer();
    try {
      byte[] bytes = (new String(new char[]{c})).getBytes("UTF-8");
      return(appendBytes(bytes,workBuffer,false).toString());
    } catch (UnsupportedEncodingException e) {
      // UTF-8 support is required on every Java platform, so this branch is not expected to run.
      return null;
    }
  }

  /**
   * Normalizes a DN such that each type is lowercased and
   * mapped to its short name, and each value is lowercased
   * and written as backslash-prefixed UTF-8 hex.
   * <BR>
   * Blanks around separators are removed and the
   * components of a compound RDN are sorted.
   * A DN that is not valid is returned unchanged.
   *
   * @param dnIn String
   * @return String - normalized DN
   */
  public static String normalizeDnEsc(String dnIn)
  {
    char c;
    int dnInLen = dnIn.length();
    StringBuffer dnBuffer = new StringBuffer(dnInLen);
    StringBuffer rdnBuffer = new StringBuffer(dnInLen);
    StringCharacterIterator dnIter = new StringCharacterIterator(normalizeDn(dnIn));
    boolean compoundName = false;
    // TreeSet sorts components in String order and drops exact duplicates, so "OU=b+CN=a" and
    // "cn=a+ou=b" both give "cn=\61+ou=\62", and "cn=a+cn=A" gives "cn=\61".
    TreeSet nameComponents = new TreeSet();

    // Return dn with no changes if it isn't valid
    if (!isValidDn(dnIn)) {
      return(dnIn);
    }

    c = dnIter.current();
    while (c != CharacterIterator.DONE) {
       rdnBuffer.delete(0,rdnBuffer.length());
       compoundName = false;
       nameComponents.clear();
       while (c != ',' && c != CharacterIterator.DONE) {
          rdnBuffer.append(getType(dnIter));
          rdnBuffer.append('=');
          // Steps past '=' so the value parser starts on its first character, or on the '"' or '#'
          // that selects its form.
          c = dnIter.next();
          if (c == '"') {
            rdnBuffer.append(getQuotedValue(dnIter));
          } else if (c == DN_NUMBER_SIGN) {
            rdnBuffer.append(getBerEncodedValue(dnIter));
          } else {
            rdnBuffer.append(getUnquotedValue(dnIter));
          }
          c = dnIter.current();
          // '+' ends one component of the RDN; the component goes into the set and the buffer is
          // reused for the next one.
          if (c == '+') { // Compound Name
            compoundName = true;
            nameComponents.add(rdnBuffer.toString());
            rdnBuffer.delete(0,rdnBuffer.length());
            c = dnIter.next();
          }
        }
        if (compoundName) {
          nameComponents.add(rdnBuffer.toString());
          Iterator i = nameComponents.iterator();
          while (i.hasNext()) {
            dnBuffer.append((String) i.next());
            if (i.hasNext()) {
              dnBuffer.append('+');
            }
          }
        } else {
          dnBuffer.append(rdnBuffer);
        }
        if (c == ',') {
          dnBuffer.append(',');
          c = dnIter.next();
        }
     }
     return dnBuffer.toString();
  }

  // Returns next non-blank position in string s starting at i;
  // -1 is returned if nothing remains
  private static int nextNonBlank(String s, int i) {
    while (i < s.length() && s.charAt(i) == space) {
      i++;
    }
    return (i == s.length() ? -1 : i);
  }

  // character classification functions
  // is_digit, is_alpha, is_hex, and is_space
  // are based on ASCII only.

  private static final boolean is_digit(char c) {
    return(c >= '0' && c <= '9');
  }

  private static final boolean is_alpha(char c) { // does not recognize national alpha
    return((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'));
  }

  private static final boolean is_hex(char c) {
    return((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F'));
  }

  // alpha, digit or minus char (without national support)
  private static final boolean is_alpha_digit_or_minus(char c) {
    return(is_alpha(c) || is_digit(c) || c == '-');
  }

  // a non-escaped char inside a quoted string
  private static final boolean is_quoted_char(char c) {
    return(c != '"' && c != '\\' && c != CharacterIterator.DONE);
  }

  // a special character recognized in DN
  private static final boolean is_special(char c) {
    return(c == ',' || c == ';' || c == '+' || c == '=' || c == DN_NUMBER_SIGN ||
           c == '>' || c == '<' || c == DN_BACKSLASH || c == '"');
  }

  // a non-escaped char inside an unquoted string
  private static final boolean is_str_char(char c) {
    return(!is_special(c) && c != CharacterIterator.DONE);
  }

  // a character recognized as space
  private static final boolean is_space(char c) {
    return(c == ' ' || c == '\n' || c == '\r');
  }

  // an escaped pair?
  // advance char pointer to the last char of the escaped pair, if present;
  // otherwise the pointer is restored
  private static final boolean is_pair(StringCharacterIterator dn) {
    char dn0, dn1, dn2;
    dn0 = dn.current();
    if (dn0 != '\\') return false;
    dn1 = dn.next();
    if (dn1 == CharacterIterator.DONE) {
      dn.previous();
      return false;
    }
    if (is_special(dn1) || dn1 == ' ') {
      return true;
    }
    dn2 = dn.next();
    if (is_hex(dn1) && is_hex(dn2))
      return true;
    dn.previous(); // restore
    dn.previous();
    return false;
  }

  // skip past spaces
  private static final void skip_spaces(StringCharacterIterator dn)
  {
    while (is_space(dn.current()))
      dn.next();
  }

  // skip past digits
  private static final void skip_digits(StringCharacterIterator dn)
  {
    while (is_digit(dn.current()))
      dn.next();
  }

  // Same as java.lang.String.regionMatches except str indicates
  // position via StringCharacterIterator
  private static boolean regionMatches(String s, StringCharacterIterator iter,String dn_cmp) {
    return s.regionMatches(iter.getIndex(), dn_cmp, 0, dn_cmp.length());
  }

  // Same as java.lang.String.substring except str indicates
  // position via StringCharacterIterator
  private static String substring(String s, StringCharacterIterator iter) {
    return s.substring(iter.getIndex());
  }


  // Checks string representation of DN for proper format.
  private static boolean checkRdn(String input_dn, StringCharacterIterator dn)
  {

    // Check RDN's
    do
    {
      // check for spaces
      skip_spaces(dn);

      // check for digit or oid.
      if (is_digit(dn.current()) ||
        regionMatches(input_dn, dn,"oid.") ||
        regionMatches(input_dn, dn,"OID."))
      {
        // Only the exact prefixes "oid." and "OID." are matched. After skipping those 4 chars a
        // digit must follow, as in "OID.2.5.4.3".
        if (is_digit(dn.current()) == false)
        {
          dn.setIndex(dn.getIndex() + 4);
          if (!is_digit(dn.current())) return false;
        }
        for (;;)
        {
          if (is_digit(dn.current()) == false)
          {
            return false;
          }
          skip_digits(dn);
          if (dn.current() == '.')
          {
            if (dn.next() == CharacterIterator.DONE)
            {
              return false; // trailing . in digit
            }
          }
          else
          {
            break; // digit
          }

        }
      }
      else
      {
        // check first char is alpha
        if (is_alpha(dn.current()) == false)
        {
          return false;
        }
        do
        {
          dn.next();
        }
        while (is_alpha_digit_or_minus(dn.current()));
      }

      // check for spaces and then "="
      skip_spaces(dn);
      if (dn.current() != '=')
      {
        return false;
      }

      // bump past = and spaces
      dn.next();
      skip_spaces(dn);

      // check for first "
      if (dn.current() == '"') // quoted string
      {
        for (;;)
        {
          dn.next();
          if (is_quoted_char(dn.current()) || is_pair(dn))
          {
            continue;
          }
          else if (dn.current() == '"')
          {
            break;
          }
          else
          {
            return false;
          }
        }
        // Check skip_spaces past "
        dn.next();
      }
      else if (dn.current() == DN_NUMBER_SIGN) // BER-encoded
      {
        // check for 04nn
        dn.next();
        // The BER form is '#', '0', '4', then two hex digits giving the byte count, then exactly
        // that many hex pairs.
        if (dn.current() != '0')
          return false;
        dn.next();
        if (dn.current() != '4')
          return false;

        // determine BER length from two hex chars
        dn.next();
        char[] c = new char[2];
        c[0] = dn.current();
        if (!is_hex(c[0]))
          return false;
        dn.next();
        c[1] = dn.current();
        if (!is_hex(c[1]))
          return false;
        int berLen = Integer.parseInt(new String(c), 16);
        // Only counts 1..127 are accepted, the single-byte short length form. "#040141" passes,
        // while "#040241" fails because one pair follows instead of two.
        if (berLen <= 0 || berLen >= 128)
          return false;

        // test each byte of BER data
        int actualLen = 0;
        dn.next();
        do {
          if (!is_hex(dn.current()))
           return false;
          dn.next();
          if (!is_hex(dn.current()))
            return false;
          dn.next();
          ++actualLen;
       } while (is_hex(dn.current()));
       if (berLen != actualLen)
         return false;
      }
      else // unquoted, starts with str-char or pair
      {
        // An unquoted value needs at least one character, so "cn=" is rejected.
        if (is_str_char(dn.current()) || is_pair(dn))
        {
          for (;;)
          {
            dn.next();
            if (is_str_char(dn.current()) || is_pair(dn))
            {
              continue;
            }
            else
            {
              break;
            }
          }
        }
        else
        {
          return false;
        }
      }

      // look for more attributes
      skip_spaces(dn);
      // A '+' continues the same RDN with another type=value. Anything else ends the RDN and is
      // left on the iterator for the caller.
      if (dn.current() == '+') // more RDN
      {
        if (dn.next() == CharacterIterator.DONE)
        {
          return false; // trailing + in RDN
        }
      }
      else
      {
        return true;
      }
    }
    while (dn.current() != CharacterIterator.DONE);

    // Found end of string
    return true;
  }



}
