package com.ibm.eim.jndi;

import java.util.ArrayList;
import java.util.List;

import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingException;

/**
 * Splits a multi-valued RDN into its attribute/value pairs at every plus sign that is neither
 * escaped nor inside quotes. The pairs keep their text as given and their order.
 */
class PlusParser implements NameParser
{
    /**
     * Parses an RDN. "CN=A\+B+UID=X" gives the two parts "CN=A\+B" and "UID=X".
     *
     * @param name the RDN to split
     * @return the attribute/value pairs, index 0 being the leftmost
     */
    public Name parse(String name)
    throws NamingException
    {
        // The RDN counts as normalized, so the tokenizer splits it without changing any text.
        LdapRdnTokenizer tokenizer = new LdapRdnTokenizer(name, true);
        List<String> parts = new ArrayList<String>();
        while (tokenizer.hasMoreTokens())
            parts.add(tokenizer.nextToken(true));
        return new CommaParser.PlainName(parts, "+");
    }
}
