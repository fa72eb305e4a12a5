package com.ibm.eim.jndi;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.Provider;

/**
 * The security provider class that provides access to EIM implementations
 * based on Java JNDI.
 */

public final class IBMEimJavaProvider extends Provider
{
    protected static String copyright() {
        return " Licensed Materials - Property of IBM, 5722SS1 (C) COPYRIGHT 2003, 2006 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
    }
    /** name of this security provider */
    private static final String name = "IBMEimJavaProvider";

    /** version of this security provider */
    private static final double version = 2.0;

    /** information for this security provider */
    private static final String info = "IBM EIM implementation using Java JNDI.";

    /** name of the provider property whose value is the fully qualified
     *  name of the domain factory class.
     */
    private static final String providerProperty = "EimProvider";

    /** the fully qualified class name the domain factory for this
     * security provider.
     */
    private static final String factoryClassName = "com.ibm.eim.jndi.DomainJNDI";

    /** create the only instance variable for this security provider.
     */
    private static final IBMEimJavaProvider instance = new IBMEimJavaProvider();

    /**
     * create an instance of this security provider.
     */
    public IBMEimJavaProvider()
    {
        super(name, version, info);

        // setup the properties from the provider
        AccessController.doPrivileged(new PrivilegedAction()
          {
            private String COPYRIGHT = " Licensed Materials - Property of IBM, 5722SS1 (C) COPYRIGHT 2003, 2006 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
            public Object run()
            {
                // The put runs inside doPrivileged so that permission checks stop at this provider
                // rather than depending on the code that triggered construction. The "EimProvider"
                // entry names DomainJNDI as the domain factory class.
                IBMEimJavaProvider.this.put(providerProperty, factoryClassName);
                return null;
            }
          });
    }

    /**
     * gets the one and only instance of this security provider.
     *
     * @return IBMEimJavaProvider the single instance of this security provider.
     */
    public static final IBMEimJavaProvider getInstance()
    {
        // Returns the instance created when the class loads. The public constructor can still
        // create further instances, each carrying the same property.
        return instance;
    }
}
