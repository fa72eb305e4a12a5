package com.ibm.eim.apis;

import java.util.NoSuchElementException;

/**
 * Iterates the results of an EIM list. An error met while the list was read is thrown after
 * the results read before it.
 */
public interface EimIterator
{
   boolean hasNext() throws EimException;

   Object next() throws EimException, NoSuchElementException;

   void remove() throws UnsupportedOperationException, IllegalStateException;
}
