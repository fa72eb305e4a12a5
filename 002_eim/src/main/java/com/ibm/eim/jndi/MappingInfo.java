package com.ibm.eim.jndi;

import com.ibm.eim.Domain;
import com.ibm.eim.EimException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Helper class encapsulating all the objects being passed between the different mapping
 * methods in the MapperManager class 
 */


class MappingInfo {
	/**************************************************************************
	 * Returns the copyright.
	 *****************************************************************/
	protected static String copyright()
	{
		return " Licensed Materials - Property of Example Corp, 5722SS1 (C) COPYRIGHT 2003, 2006 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	}

	RegistryJNDI m_sourceRegistry = null;
	String m_sourceUser = null;
	RegistryJNDI m_targetRegistry = null;
	String m_additionalInfo = null;
	Set m_sourceMapGroups = null;
	Set m_targetMapGroups = null;
	Set m_sourcePolGroups = null;
	Set m_targetPolGroups = null;
	ApiManager apimgr = null;

	String getAdditionalInfo() {
		return m_additionalInfo;
	}

	void setAdditionalInfo(String additionalInfo) {
		m_additionalInfo = additionalInfo;
	}

	Set getSourceMapGroups() throws EimException {
		if (m_sourceMapGroups == null)
			m_sourceMapGroups = getMapGroups(m_sourceRegistry);
		return m_sourceMapGroups;
	}

	void setSourceMapGroups(Set sourceGroups) {
		m_sourceMapGroups = sourceGroups;
	}

	Set getSourcePolGroups() throws EimException {

		if (m_sourcePolGroups == null)
			m_sourcePolGroups = getPolGroups(getSourceMapGroups());

		return m_sourcePolGroups;
	}

	void setSourcePolGroups(Set sourcePolGroups) {
		m_sourcePolGroups = sourcePolGroups;
	}

	RegistryJNDI getSourceRegistry() {
		return m_sourceRegistry;
	}

	void setSourceRegistry(RegistryJNDI sourceRegistry) {
		m_sourceRegistry = sourceRegistry;
	}

	String getSourceUser() {
		return m_sourceUser;
	}

	void setSourceUser(String sourceUser) throws EimException {
		m_sourceUser = getSourceRegistry().normalize(sourceUser);
	}

	Set getTargetMapGroups() throws EimException {
		if (m_targetMapGroups == null)
			m_targetMapGroups = getMapGroups(m_targetRegistry);
		return m_targetMapGroups;
	}

	void setTargetMapGroups(Set targetGroups) {
		m_targetMapGroups = targetGroups;
	}

	Set getTargetPolGroups() throws EimException {
		if (m_targetPolGroups == null)
			m_targetPolGroups = getPolGroups(getTargetMapGroups());
		return m_targetPolGroups;
	}

	void setTargetPolGroups(Set targetPolGroups) {
		m_targetPolGroups = targetPolGroups;
	}

	RegistryJNDI getTargetRegistry() {
		return m_targetRegistry;
	}

	void setTargetRegistry(RegistryJNDI targetRegistry) {
		m_targetRegistry = targetRegistry;
	}

	/**
	 * checks whether mapping is allowed for the target registry. Returns null if
	 * mapping lookup is not supported and the target registry otherwise.
	 * 
	 * @param registryName
	 * @throws EimException
	 */

	RegistryJNDI validateTargetRegistry(String registryName)
			throws EimException {
		RegistryJNDI registry = RegistryManager.getRegistryByName(
				getCurrentAPI(), getDomain(), registryName);

		// check if this registry is a mapping registry
		if (!registry.getMappingLookupStatus()) {
			return null;
		}

		m_targetRegistry = registry;
		return m_targetRegistry;
	}

	/**
	 * checks whether mapping is allowed for the source registry. Returns null if
	 * mapping lookup is not supported and the source registry otherwise.
	 * 
	 * @param registryName
	 * @throws EimException
	 */
	RegistryJNDI validateSourceRegistry(String registryName)
			throws EimException {
		RegistryJNDI registry = RegistryManager.getRegistryByName(
				getCurrentAPI(), getDomain(), registryName);

		// check if this registry is a mapping registry
		if (!registry.getMappingLookupStatus()) {
			return null;
		}

		m_sourceRegistry = registry;
		return m_sourceRegistry;
	}

	String getCurrentAPI() {
		return apimgr.getCurrentAPI();
	}

	/**
	 * Returns the domain SPI.
	 * 
	 * @return The domain.
	 */
	public DomainJNDI getDomain() {
		return apimgr.getDomain();
	}

	MappingInfo(ApiManager mgr) {
		super();
		apimgr = mgr;
	}

	/*************************************************************************
	 * Gets the map groups for which this registry belongs.
	 * 
	 * @return The map groups.
	 * @throws EimException
	 */
	private Set getMapGroups(RegistryJNDI childReg) throws EimException {
		HashSet grps = new HashSet();
		try {
			// set whether or not group policies are allowed.
			getDomain().checkVersion(Domain.EIM_VERSION_3, getCurrentAPI());
		} catch (EimException eim) {
			return grps;
		}
		Set regMapGroups = childReg.getGroupReg();
		Iterator i = regMapGroups.iterator();
		RegistryJNDI reg;

		while (i.hasNext()) {
			reg = (RegistryJNDI) i.next();
			if (reg.getMappingLookupStatus()) {
				grps.add(reg);
			}

		}
		return grps;

	}

	private Set getPolGroups(Set mapGroups) throws EimException {
		HashSet grps = new HashSet();
		Iterator i = mapGroups.iterator();
		RegistryJNDI reg;

		while (i.hasNext()) {
			reg = (RegistryJNDI) i.next();

			if (reg.getPolicyAssociationStatus()) {
				grps.add(reg);
			}

		}
		return grps;

	}

}
