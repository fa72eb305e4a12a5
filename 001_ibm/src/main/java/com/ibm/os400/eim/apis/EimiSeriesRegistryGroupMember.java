package com.ibm.os400.eim.apis;

import com.ibm.eim.apis.EimRegistryGroupMember;

/**
 * A member of a group registry, with the flags that tell EimiSeriesRegistry.change whether it
 * is to be added or removed. Two members are equal when their registry names are, ignoring
 * case as registry names do.
 */
public class EimiSeriesRegistryGroupMember implements EimRegistryGroupMember
{
	private String m_name;
	private boolean m_bAdded = false;
	private boolean m_bRemoved = false;

	/**
	 * @param name     the member's registry name, or null to set later
	 * @param context  the domain context the group belongs to
	 */
	public EimiSeriesRegistryGroupMember (String name, EimiSeriesDomainContext context)
	{
		m_name = name;
	} // end EimiSeriesRegistryGroupMember

	public String getName ()
	{
		return m_name;
	} // end getName

	public void setName (String name)
	{
		m_name = name;
	} // end setName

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
		return (obj instanceof EimiSeriesRegistryGroupMember) && (m_name == null
			? ((EimiSeriesRegistryGroupMember) obj).m_name == null
			: m_name.equalsIgnoreCase (((EimiSeriesRegistryGroupMember) obj).m_name));
	} // end equals

	public int hashCode ()
	{
		return (m_name == null) ? 0 : m_name.toLowerCase ().hashCode ();
	} // end hashCode
} // end EimiSeriesRegistryGroupMember
