package com.ibm.os400.eim.apis;

import com.ibm.eim.apis.EimAccessGroup;

/**
 * An EIM access group: 0 EIM administrator, 1 registries administrator, 2 administrator of one
 * registry, 3 identifiers administrator, 4 mapping lookup, 5 credential lookup.
 */
public class EimiSeriesAccessGroup implements EimAccessGroup
{
	private int m_type;
	private String m_registry = null;

	/**
	 * @param type  the group type (for type 2 use the registry constructor)
	 */
	public EimiSeriesAccessGroup (int type)
	{
		m_type = type;
	} // end EimiSeriesAccessGroup

	/**
	 * The group of type 2: administrators of one registry.
	 */
	public EimiSeriesAccessGroup (String registryName)
	{
		m_type = 2;
		m_registry = registryName;
	} // end EimiSeriesAccessGroup

	public int getType ()
	{
		return m_type;
	} // end getType

	public String getRegistry ()
	{
		return m_registry;
	} // end getRegistry
} // end EimiSeriesAccessGroup
