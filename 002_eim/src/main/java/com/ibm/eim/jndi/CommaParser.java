package com.ibm.eim.jndi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.naming.CompoundName;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingException;

/**
 * Splits a distinguished name into its RDNs at every comma that is neither escaped nor inside
 * quotes. The RDNs keep their text as given and their order, the leftmost (most specific) first.
 */
class CommaParser implements NameParser
{
    /**
     * Parses a DN. "cn=a\,b, o=\"x,y\",c=US" gives the three parts "cn=a\,b", " o=\"x,y\"" and
     * "c=US"; blanks are kept for the caller to trim.
     *
     * @param name the DN to split
     * @return the RDNs, index 0 being the leftmost
     */
    public Name parse(String name)
    throws NamingException
    {
        // The DN counts as normalized, so the tokenizer splits it without changing any text.
        LdapDnTokenizer tokenizer = new LdapDnTokenizer(name, true);
        List<String> parts = new ArrayList<String>();
        while (tokenizer.hasMoreTokens())
            parts.add(tokenizer.nextToken());
        return new PlainName(parts, ",");
    }

    /**
     * The parts of a DN or RDN, left to right. Unlike CompoundName, toString() joins the parts
     * with the separator as they are, adding no escapes or quotes, so text that is already
     * escaped stays singly escaped.
     */
    static class PlainName extends CompoundName
    {
        private static final long serialVersionUID = 1L;

        private final String _separator;

        PlainName(List<String> parts, String separator)
        {
            super(Collections.enumeration(parts), syntax(separator));
            _separator = separator;
        }

        private static Properties syntax(String separator)
        {
            Properties syntax = new Properties();
            syntax.put("jndi.syntax.direction", "left_to_right");
            syntax.put("jndi.syntax.separator", separator);
            return syntax;
        }

        /**
         * @return the parts from posn to the end, so getSuffix(1) drops the leftmost part
         */
        public Name getSuffix(int posn)
        {
            return new PlainName(Collections.list(super.getSuffix(posn).getAll()), _separator);
        }

        /**
         * @return the parts joined by the separator, unchanged
         */
        public String toString()
        {
            return String.join(_separator, Collections.list(getAll()));
        }
    }
}
