package com.ibm.eim.jndi;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

/**
*
*  Provides methods for tokenizing LDAP relative distinguished names
*/

public class LdapRdnTokenizer
{
  private String rdn;
  private StringCharacterIterator iter;

  private static final char equal     = '=';
  private static final char plus      = '+';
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
  * Constructs a Relative Distinguished Name Tokenizer for the specified RDN.
  * @param rdn The relative distinguished name to tokenize.
  * @param rdnIsNormalized A boolean indicating if the RDN is in normalized format.
  * Normalization removes leading and trailing blanks surrounding attributes.
  */
  public LdapRdnTokenizer(String rdn, boolean rdnIsNormalized)
  {
    // normalizeDn strips blanks around '+' and '=', so "cn = a + ou=b" yields the tokens "cn=a"
    // and "ou=b".
    if (rdnIsNormalized)
      this.rdn = rdn;
    else
      this.rdn = LdapDnFormatter.normalizeDn(rdn);
    iter = new StringCharacterIterator(this.rdn);
  }

  /**
  * Returns the number of attribute/values contained within a
  * Relative Distinguished Name.
  * For example, cn=a+ou=b+1.2.3.4=x+stuff=yak
  * has 4 attribute/values.
  */
  public int countTokens()
  {
    int count=0;
    // A separate iterator keeps counting from moving this tokenizer's position.
    StringCharacterIterator tempIter = new StringCharacterIterator(rdn);

    while (nextToken(tempIter) != -1)
    {
      count++;
    }
    return count;
  }

  /**
  * Tests if there are more attribute/values available from this tokenizer's
  * Relative Distinguished Name.
  */
  public boolean hasMoreTokens()
  {
    return (iter.current() != CharacterIterator.DONE);
  }

  /**
  * Returns the next attribute=value from this tokenizer's relative Distinguished Name.
  * @param includeAttrs If true, the attribute is included in the returned value,
  * otherwise the value alone is returned.
  */
  public String nextToken(boolean includeAttrs)
  {
    int start, end;

    start = iter.getIndex();
    end = nextToken(iter);

    // null once the RDN is used up; a trailing '+' yields no empty last token.
    if (end == -1)
    {
      return null;
    }

    if (!includeAttrs) {
       // The first '=' ends the type. A token with no '=' leaves start one past end, and substring
       // then throws.
       while (start < end && rdn.charAt(start) != equal) {
         start++;
       }
       start++; // jump past equal
    }
    // With includeAttrs false, "cn=a" is returned as "a".
    return rdn.substring(start,end);
  }

   /**
   * Returns the position of the next plus
   * or the trailing '\uFFFF'.
   * The iterator position will be advanced to
   * end + 1, either at the '\uFFFF' or subsequent
   * char if plus is returned.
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
      else if (c == plus && !quoteActive && !escapeActive)
      {
         // A '+' inside quotes or after a backslash does not split the RDN, so cn="a+b"+ou=c
         // yields two tokens.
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
