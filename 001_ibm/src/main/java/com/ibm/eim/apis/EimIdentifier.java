package com.ibm.eim.apis;

/**
 * An EIM identifier: the person or entity that users of several registries stand for.
 */
public interface EimIdentifier
{
   String getUniqueName();
}
