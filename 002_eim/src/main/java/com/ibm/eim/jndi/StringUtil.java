package com.ibm.eim.jndi;

import com.ibm.eim.EimException;
import com.ibm.eim.RegistryAlias;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingException;

/**
 * Static helpers for building and parsing the tagged values, search filters and DNs stored in the
 * directory.
 */
class StringUtil {

    /**
     * Returns the copyright for the current file
     * 
     * @return the copyright string
     */
    protected static String copyright() {
        return " Licensed Materials - Property of Example Vendor, 5722SS1 (C) COPYRIGHT 2003, 2006 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.";
    }

    /**
     * Extract tag value pairs from a string. The parameters may not contain special XML characters such as <
     * and >. We will use this method to extract the default source id and a user's source id from the
     * ibm-eimSourceIDs attibute.
     * 
     * @param tagName
     *            The name of the tag that this parameter is associated with. The format of the name is
     *            <tagName>Value</tagName>.
     * @param dataString
     *            The string of xml tags and embedded data that the intended value is to be extracted from.
     * @return String The intended value from the dataString.
     */
    static String extractTagValue(String tagName, String dataString) {
        if (dataString == null)
            return null;
        int startTagLocation;
        int endTagLocation;
        // Use a temporary string to do the searching and matching in.
        // Convert everything to lower case, then locate the string.
        String tempString = dataString.toLowerCase();
        // Build the start and end tag to search for.
        String startTag = "<" + tagName + ">";
        String endTag = "</" + tagName + ">";
        // Tags are found without regard to case, but the value is cut from dataString, so it keeps
        // its own case. Only the first start tag and the first end tag count. Example: tagName
        // "aliasType" with "<AliasType>User</AliasType>" gives "User". A missing tag, or an end
        // tag before the start tag, gives null.
        startTagLocation = tempString.indexOf(startTag.toLowerCase());
        endTagLocation = tempString.indexOf(endTag.toLowerCase());
        // If either of the indexOf() methods returned an error, return null.
        if (startTagLocation == -1 || endTagLocation == -1 || startTagLocation > endTagLocation)
            return null;
        return dataString.substring(startTagLocation + startTag.length(), endTagLocation);
    } // end of extractTagValue

    /**
     * Hash clear text to an EIM hash value
     * 
     * @param src
     *            The String to hash
     * @param algorithmName
     *            The hashing algorithm to use (e.g. "SHA-1")
     * @return The hashed String
     */
    static String hash(String src, String algorithmName) throws EimException {

        // getBytes() uses the platform default charset, so the hash of non-ASCII text depends on
        // that charset.
        byte[] buffer = src.getBytes();

        try {
            // Create a MessageDigest for the requested algorithm
            MessageDigest algorithm = MessageDigest.getInstance(algorithmName);
            algorithm.reset();
            algorithm.update(buffer);
            byte[] digest = algorithm.digest();
            StringBuffer hexString = new StringBuffer(100);
            String hex;
            for (int i = 0; i < digest.length; i++) {
                // Masking with 0xFF stops negative bytes from being sign-extended. Single digits
                // are padded so that every byte becomes two characters. Example: byte -1 gives
                // "ff" and byte 10 gives "0a". SHA-1's 20 bytes give 40 upper-case hex characters.
                hex = Integer.toHexString(0xFF & digest[i]);
                if (hex.length() == 1)
                    hexString.append("0");
                hexString.append(hex);
            }
            // Return the hash value in string form
            return hexString.toString().toUpperCase();

        } catch (NoSuchAlgorithmException e) {
            throw new EimException(e);
        }
    }

    /**
     * Validates the input name to make sure it is not null or a zero length string and does not contain any
     * invalid characters.
     * 
     * @param name
     *            the name
     * @return a boolean indicating if the name is invalid
     */
    static boolean isInvalidName(String name) {
        // Characters with a special meaning in DNs or search filters. Any one of them makes the
        // name invalid, as does null or an empty string.
        char[] restrictedNameCharacters = { ',', '=', '+', '>', '<', '#', ';', '\\', '*', '"' };
        if (isInvalidParm(name)) {
            return true;
        }
        for (int currentChar = 0; currentChar < restrictedNameCharacters.length; currentChar++) {
            if (name.indexOf(restrictedNameCharacters[currentChar]) != -1)
                return true;
        }
        return false;
    }

    /**
     * Validates the input name to make sure it is not null or a zero length string and does not contain any
     * invalid characters.
     * 
     * @param currentAPI
     *            the name of the api used in throwing exceptions
     * @param name
     *            name being checked
     */
    static void checkName(String currentAPI, String name) throws EimException {
        if (isInvalidName(name)) {
            EimException eim = new EimException(EimConstants.EMSG_INVALID_PARM);
            eim.setSubstitutions(new String[] { currentAPI, "name", name });
            throw eim;
        }
    }

    /**
     * Validates the input parameter to make sure it is not null or a zero length string.
     * 
     * @param currentAPI
     *            the name of the api used in throwing exceptions
     * @param parameter
     *            the name of the parameter
     * @param value
     *            the value of the parameter
     */
    static void checkParm(String currentAPI, String parameter, String value) throws EimException {
        // Only null and empty values are rejected here, although the message also mentions
        // characters that are not valid.
        if (isInvalidParm(value)) {
            EimException eim = new EimException(EimConstants.EMSG_INVALID_PARM);
            eim.setSubstitutions(new String[] { currentAPI, parameter, value });
            throw eim;
        }
    }

    /**
     * Checks whether the input parameter is null or a zero length string.
     * 
     * @param value
     *            the value of the parameter
     */
    static boolean isInvalidParm(String value) {
        if (value == null || value.length() == 0)
            return true;
        return false;
    }

    /**
     * Build a RegistryAlias object from an RDN value
     * 
     * @param registryAliasName
     *            The name of the alias in a specific format
     * @return The RegistryAlias object formed from the RDN
     */
    static RegistryAlias buildRegistryAlias(String registryAliasName) {

        // Retrieve the type and value fields from the tags in the name string.
        // See StringUtil.extractTagValue() for more details.
        String aliasType = StringUtil.extractTagValue(EimConstants.ALIASTYPE, registryAliasName);
        String aliasValue = StringUtil.extractTagValue(EimConstants.ALIASVALUE, registryAliasName);
        return new RegistryAlias(aliasValue, aliasType);

    } // end of buildRegistryAlias

    /**
     * Convert a RegistryAlias to an EIM string.
     * 
     * @param alias
     *            The RegistryAlias to be converted
     * @return An EIM string representation of the RegistryAlias.
     */
    static String buildRegistryAliasAttribute(String currentAPI, RegistryAlias alias) throws EimException {
        if (alias == null) {
            EimException eim = new EimException(EimConstants.EMSG_INVALID_PARM);
            eim.setSubstitutions(new String[] { currentAPI, "alias", null });
            throw eim;
        }
        // checkParm rejects a null or empty type and name, and buildTag then rejects angle
        // brackets. The type tag always comes before the value tag.
        StringUtil.checkParm(currentAPI, "RegistryAlias.type", alias.getType());
        StringUtil.checkParm(currentAPI, "RegistryAlias.name", alias.getName());

        return StringUtil.buildTag(currentAPI, EimConstants.ALIASTYPE, alias.getType())
            + StringUtil.buildTag(EimConstants.ALIASVALUE, alias.getName());

    } // end of buildRegistryAliasAttribute

    /**
     * Convert a RegistryAlias to an EIM search filter string.
     * 
     * @param alias
     *            The RegistryAlias to be converted
     * @return An EIM search filter string representation of the RegistryAlias.
     * @throws EimException
     */
    static String buildSearchRegistryAliasAttribute(String currentAPI, RegistryAlias alias) throws EimException {
        if (alias == null) {
            EimException eim = new EimException(EimConstants.EMSG_INVALID_PARM);
            eim.setSubstitutions(new String[] { currentAPI, "alias", null });
            throw eim;
        }
        StringUtil.checkParm(currentAPI, "RegistryAlias.type", alias.getType());
        StringUtil.checkParm(currentAPI, "RegistryAlias.name", alias.getName());

        // Only the value gets backslash and parenthesis escaping for use inside a search filter;
        // the type is used as it is.
        String aliasValue = buildSearchableString(alias.getName());
        // Assemble the type and value tags
        return StringUtil.buildTag(currentAPI, EimConstants.ALIASTYPE, alias.getType())
            + StringUtil.buildTag(EimConstants.ALIASVALUE, aliasValue);

    } // end of buildSearchRegistryAliasAttribute

    /**
     * Build XML tag from a name value pair
     * 
     * @param tagName
     *            The name of the tag
     * @param value
     *            The value within the tag
     * @return The formed XML tag
     * @throws EimException
     */
    static String buildTag(String tagName, String value) throws EimException {
        return buildTag("", tagName, value);
    }

    /**
     * Build XML tag from a name value pair
     * 
     * @param apiName
     *            The name of the api (used for exception handling)
     * @param tagName
     *            The name of the tag
     * @param value
     *            The value within the tag
     * @return The formed XML tag
     * @throws EimException
     */
    static String buildTag(String apiName, String tagName, String value) throws EimException {
        // Angle brackets are refused, because a value containing tag text would confuse
        // extractTagValue. Null is refused too, but an empty value is accepted.
        if (value == null || value.indexOf('<') != -1 || value.indexOf('>') != -1) {
            EimException eim = new EimException(EimConstants.EMSG_INVALID_PARM);
            eim.setSubstitutions(new String[] { apiName, tagName, value });
            throw eim;
        }
        return "<" + tagName + ">" + value + "</" + tagName + ">";
    }

    /**
     * Escapes backslashes and parentheses in the search string so that it can be used in a search filter.
     * 
     * @param searchString
     *            the search string to be made searchable
     * @return the searchable string
     */
    static String buildSearchableString(String searchString) {
        // Backslashes are doubled first; escaping them after the parentheses would double the
        // backslashes just added. Example: "a(b)" becomes "a\(b\)".
        String tempString = replace(searchString, "\\", "\\\\");
        tempString = replace(tempString, "(", "\\(");
        tempString = replace(tempString, ")", "\\)");
        return tempString;
    } // end of buildSearchableString

    /**
     * Returns a DN component with an upper case attribute type. If the value is quoted, the quotes are removed
     * and the special characters in it are escaped.
     * 
     * @param dn
     *            The DN component to be converted.
     * @return The normalized version of the component.
     */
    static String getEscapedDnValue(String dn) {
        int equalsPos = dn.indexOf("=");
        // If there is no equals sign or the dn ends in the equals sign, then
        // just return the dn.
        if (equalsPos == -1 || dn.length() <= equalsPos + 1)
            return dn;
        // Extract the attribute type and attribute value from the passed DN.
        String key = dn.substring(0, equalsPos).toUpperCase();
        String value = dn.substring(equalsPos + 1);
        if (value.startsWith("\"") && value.endsWith("\"")) {
            // a quoted value: strip the quotes and escape the special characters instead
            value = value.substring(1, value.length() - 1);
            // The backslash comes first in this list for the same reason. Example: cn="a,b"
            // becomes CN=a\,b. An unquoted value is returned as it is, with only the type
            // upper-cased.
            String[] restrictedValues = { "\\", ",", "+", "\"", "<", ">", ";" };
            for (int i = 0; i < restrictedValues.length; i++) {
                value = replace(value, restrictedValues[i], "\\" + restrictedValues[i]);
            }
        }
        return key + "=" + value;
    }

    /**
     * Replaces substring within a string.
     * 
     * @param inputString
     *            The string to be transformed.
     * @param oldString
     *            A string that is to be removed.
     * @param newString
     *            The string to be inserted.
     * @return The transformed string.
     *         <p>
     *         If the parameter inputString is null, the returned value is also null.
     */
    static String replace(String inputString, String oldString, String newString) {
        if (inputString == null)
            return null;
        String result = inputString;
        int index = inputString.indexOf(oldString);
        // if found oldString
        if (index >= 0) {
            StringBuffer buffer = new StringBuffer(inputString);
            int oldstrlen = oldString.length();
            int shearPerReplace = newString.length() - oldstrlen;
            int totalShear = 0;

            // Positions are found in the unchanged inputString and shifted by totalShear, the net
            // length change from earlier replacements. Example: replacing "(" with "\(" in "a(b(c"
            // gives shearPerReplace 1, so the second "(" at 3 in the input is at 4 in the buffer,
            // and the result is "a\(b\(c". Searching the input rather than the buffer keeps
            // inserted text from being matched again.
            while (index >= 0) {
                buffer.replace(index + totalShear, index + totalShear + oldstrlen, newString);
                totalShear += shearPerReplace;
                index = inputString.indexOf(oldString, index + oldstrlen);
            }
            result = buffer.toString();
        }
        return result;
    }

    /**
     * Gets the value out of a DN by finding it in the string
     * 
     * @param key
     *            the key "ou" to find in the DN
     * @param startOfString
     *            whether the key has to be at the beginning of the string
     */
    static String getValueFromDn(String key, String fullString, boolean startOfString, String currentAPI)
        throws EimException {
        if (fullString == null) {
            EimException eim = new EimException(EimConstants.EMSG_DN_MISSING_COMPONENT);
            eim.setSubstitutions(new String[] { currentAPI, key });
            throw eim;
        }
        if (fullString.startsWith("\"") && fullString.endsWith("\"")) {
            fullString = fullString.substring(1, fullString.length() - 1);
        }
        // append '=' to the key
        String searchString = key.toLowerCase() + "=";
        // now find it
        int startIndex = fullString.toLowerCase().indexOf(searchString);
        if (startIndex < 0 || (startOfString && startIndex != 0)) {
            EimException eim = new EimException(EimConstants.EMSG_DN_MISSING_COMPONENT);
            eim.setSubstitutions(new String[] { currentAPI, key });
            throw eim;
        }
        // Returns everything after "key=" to the end, including later components. The match
        // ignores case, and surrounding double quotes are removed first. Example: key "ou" in
        // "cn=x,ou=y,o=z" gives "y,o=z". With startOfString true the same call throws, because
        // "ou=" is not at the start.
        return fullString.substring(startIndex).substring(searchString.length());
    }

    /**
     * Converts a string DN to uppercase and trims each of its components
     * 
     * @param name
     *            The name that is being normalized
     * @return The normalized name
     */
    static Name getNormalizedDN(String name) throws EimException {
        // A null name gives null rather than an exception.
        if (name == null)
            return null;
        try {
            NameParser commaParser = new CommaParser();
            // The whole name, values included, is upper-cased before parsing, so names that differ
            // only in case normalize alike.
            Name ldapName = commaParser.parse(name.toUpperCase());
            for (int i = 0; i < ldapName.size(); i++) {
                String value = ldapName.get(i);
                String compare = StringUtil.getEscapedDnValue(value).trim();
                if (compare.indexOf("+") != -1) {
                    NameParser plusParser = new PlusParser();
                    Name subName = plusParser.parse(compare);
                    for (int j = 0; j < subName.size(); j++) {
                        String subValue = subName.get(j);
                        String subCompare = StringUtil.getEscapedDnValue(subValue).trim();
                        subName.remove(j);
                        subName.add(j, subCompare);
                    }
                    compare = subName.toString();
                }
                // Each component is removed and re-added at the same index, so the count and order
                // stay the same. Components containing "+" go through PlusParser, and each of
                // their parts is normalized the same way.
                ldapName.remove(i);
                ldapName.add(i, compare);
            }
            return ldapName;
        } catch (NamingException ne) {
            throw new EimException(ne);
        }
    }

    /**
     * Builds the filter string to use for searching for eimassociations based on the subject and issuer
     * 
     * @param subject
     *            the subject
     * @param issuer
     *            the issuer
     * @return the filter string
     * @throws EimException
     */
    static String buildFilterString(String subject, String issuer) throws EimException {
        String subjectString = "";
        String issuerString = "";
        if (subject != null) {
            subjectString = StringUtil.buildTag("SDN", subject);
        }
        if (issuer != null) {
            issuerString = StringUtil.buildTag("IDN", issuer);
        }
        // A null subject or issuer is left out, and both null give an empty string. Example:
        // subject "x" with no issuer gives "<SDN>x</SDN>".
        return subjectString + issuerString;
    }

    // Inserts a backslash before each occurrence of c
    private static String escape(String strIn, String c) {
        if (strIn.indexOf(c) == -1)
            return strIn;
        String s = strIn;
        int pos = 0;
        // Adding 2 to pos steps past the inserted backslash and the matched character, so one
        // occurrence is never escaped twice. Example: "a/b/" becomes "a\/b\/". strIn must not be
        // null.
        while ((pos = s.indexOf(c, pos)) != -1) {
            StringBuffer sb = new StringBuffer(s);
            sb.insert(pos, '\\');
            s = sb.toString();
            pos += 2;
            // Stops once the escaped occurrence ends the string, since no further match is
            // possible.
            if (pos == sb.length())
                break;
        }
        return s;
    }

    /**
     * Only "/" is escaped, because JNDI parses string names as composite names in which "/"
     * separates components. Other DN special characters pass through unchanged. A null argument
     * throws.
     */
    static String escapeDn(String s) {
        return escape(s, "/");
    }
}
