package com.ibm.eim;

/**
 * Class definition that supports the notice objects.
 */
public class Copyright
{
    public static final String notice =

      " Licensed Materials - Property of IBM, 5722SS1 (C) COPYRIGHT 2003, 2006 " +
        "All Rights Reserved. US Government Users restricted Rights -  Use, " +
        "Duplication or Disclosure restricted by GSA ADP Schedule Contract " +
        "with IBM Corp."   ;

}
