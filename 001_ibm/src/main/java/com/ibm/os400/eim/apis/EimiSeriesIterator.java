/*
 * Walks a Vector's elements and, once they run out, throws the stored EimException if one was set,
 * so items gathered before a failure come back first and the error surfaces only past the last
 * one.
 */
package com.ibm.os400.eim.apis;

import com.ibm.eim.apis.EimException;
import com.ibm.eim.apis.EimIterator;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

class EimiSeriesIterator implements EimIterator
{
	Iterator m_i = null;
	EimException m_e = null;

	EimiSeriesIterator(Vector v) {
		m_i = v.iterator(); 	
	}
	void setEimException(EimException e) {
		m_e = e;
	}
	public boolean hasNext() throws EimException {
		if (m_i.hasNext()) {
			return true;
		}
		if (m_e == null) {
			return false;
		}
		throw m_e;
	}

	public Object next() throws EimException, NoSuchElementException {
		if (m_i.hasNext()) {
			return m_i.next();
		}
		if (m_e == null) {
			throw new NoSuchElementException();
		}
		throw m_e;

	}

	/**
	 * Passes straight to the Vector's iterator, so this also removes the element from the vector
	 * given to the constructor.
	 */
	public void remove() throws UnsupportedOperationException, IllegalStateException {
		m_i.remove();
	}
}
