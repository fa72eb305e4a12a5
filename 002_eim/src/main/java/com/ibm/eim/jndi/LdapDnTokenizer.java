package com.ibm.eim.jndi;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

/**
*
*  Provides methods for tokenizing LDAP distinguished names
*/

public class LdapDnTokenizer {
  private String dn;
  private StringCharacterIterator iter;

  private static final char comma     = ',';
  private static final char quote     = '"';
  private static final char escape    = 0x5C;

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
  * Constructs a Distinguished Name Tokenizer for the specified DN.
  * @param dn The distinguished name to tokenize.
  * @param dnIsNormalized A boolean indicating if the DN is in normalized format.
  * Normalization removes leading and trailing blanks surrounding attributes.
  */
  public LdapDnTokenizer(String dn, boolean dnIsNormalized)
  {
    // Unless the DN is already normalized, it goes through normalizeDn. That also turns unescaped
    // ';' into ',', the only separator nextToken splits on.
    if (dnIsNormalized)
      this.dn = dn;
    else
      this.dn = LdapDnFormatter.normalizeDn(dn);
    iter = new StringCharacterIterator(this.dn);
  }

  /**
  * Returns the number of RDNs contained within a Distinguished Name.
  * For example, cn=a,ou=b\, c,o=d has 3 RDNs.
  */
  public int countTokens()
  {
    int count=0;
    // A separate iterator keeps counting from moving this tokenizer's position; an empty DN counts
    // 0.
    StringCharacterIterator tempIter = new StringCharacterIterator(dn);

    while (nextToken(tempIter) != -1)
    {
      count++;
    }
    return count;
  }

  /**
  * Tests if there are more RDNs available from this tokenizer's Distinguished Name.
  */
  public boolean hasMoreTokens()
  {
    return (iter.current() != CharacterIterator.DONE);
  }

  /**
  * Returns the next RDN from this tokenizer's Distinguished Name.
  */
  public String nextToken()
  {
    int start = iter.getIndex();
    int end = nextToken(iter);

    // null once the DN is used up; a trailing comma yields no empty last token.
    if (end == -1)
    {
      return null;
    }
    // end is the comma's index or the DN length, so the comma is excluded.
    return dn.substring(start, end);
  }

  /**
   * Returns the position of the next comma
   * or the trailing '\uFFFF'.
   * The iterator position will be advanced to
   * end + 1, either at the '\uFFFF' or subsequent
   * char if comma is returned.
   *
   * @param iter StringCharacterIterator
   * @return int
   */
  private static int nextToken(StringCharacterIterator iter)
  {
   boolean escapeActive = false;
   boolean quoteActive = false;
   char c;

   c = iter.current();
   if (c == CharacterIterator.DONE)
   {
      return -1; // no more tokens
   }
   do
   {
      if (escapeActive)
      {
         escapeActive = false;
      }
      else if (c == escape)
      {
         escapeActive = true;
      }
      else if (c == quote)
      {
         quoteActive = !quoteActive;
      }
      else if (c == comma && !quoteActive && !escapeActive)
      {
         // A comma inside quotes or after a backslash does not split, so cn="a,b",o=c yields
         // cn="a,b" and then o=c.
         int end = iter.getIndex();
      iter.next(); // go past delimiter
         return end;
      }
      c = iter.next();
   }
   while (c != CharacterIterator.DONE);

   return iter.getIndex(); // last token
  }
}
