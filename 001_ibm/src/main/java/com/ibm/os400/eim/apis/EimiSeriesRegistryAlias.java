package com.ibm.os400.eim.apis;

import com.ibm.eim.apis.EimRegistryAlias;

import java.util.Objects;

/**
 * An alias of a registry, with the flags that tell EimiSeriesRegistry whether it is still to
 * be added or removed on the system. Two aliases are equal when type and value are.
 */
public class EimiSeriesRegistryAlias implements EimRegistryAlias
{
	private String m_type;
	private String m_value;
	private boolean m_bAdded = false;
	private boolean m_bRemoved = false;

	/**
	 * @param type   the alias type, for example "DNSHostName"
	 * @param value  the alias
	 */
	public EimiSeriesRegistryAlias (String type, String value)
	{
		m_type = type;
		m_value = value;
	} // end EimiSeriesRegistryAlias

	public String getType ()
	{
		return m_type;
	} // end getType

	public String getValue ()
	{
		return m_value;
	} // end getValue

	boolean isAdded ()
	{
		return m_bAdded;
	} // end isAdded

	void setAdded (boolean added)
	{
		m_bAdded = added;
	} // end setAdded

	boolean isRemoved ()
	{
		return m_bRemoved;
	} // end isRemoved

	void setRemoved (boolean removed)
	{
		m_bRemoved = removed;
	} // end setRemoved

	public boolean equals (Object obj)
	{
		if (!(obj instanceof EimiSeriesRegistryAlias))
		{
			return false;
		} // end if
		EimiSeriesRegistryAlias other = (EimiSeriesRegistryAlias) obj;
		return Objects.equals (m_type, other.m_type) && Objects.equals (m_value, other.m_value);
	} // end equals

	public int hashCode ()
	{
		return Objects.hash (m_type, m_value);
	} // end hashCode

	public String toString ()
	{
		return m_type + "=" + m_value;
	} // end toString
} // end EimiSeriesRegistryAlias
