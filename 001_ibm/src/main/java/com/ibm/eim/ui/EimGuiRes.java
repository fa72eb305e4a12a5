package com.ibm.eim.ui;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 *  The texts of the EIM user interface: titles, user type names and messages, read from the
 *  resource bundle com/ibm/eim/ui/EimGuiRes.properties. Texts that callers fill with
 *  MessageFormat are patterns ({0}, apostrophes written twice).
 */
public class EimGuiRes
{
    private static final ResourceBundle m_res =
        ResourceBundle.getBundle("com.ibm.eim.ui.EimGuiRes",
            ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES));

    /**
     * Returns the text stored under a key.
     *
     * @param key  the key, for example "eim.str.ErrorTitle"
     * @return the text
     */
    public static String getString(String key)
    {
        return m_res.getString(key);
    }

    /**
     * Returns the text stored under a key with its {n} places filled.
     *
     * @param key   the key of a MessageFormat pattern
     * @param args  the values for {0}, {1}, ...
     * @return the formatted text
     */
    public static String format(String key, Object[] args)
    {
        return MessageFormat.format(getString(key), args);
    }
}
