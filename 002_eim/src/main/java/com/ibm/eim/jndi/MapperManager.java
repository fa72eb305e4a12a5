package com.ibm.eim.jndi;

import com.ibm.eim.Association;
import com.ibm.eim.EimException;
import com.ibm.eim.PolicyFilter;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class MapperManager extends ApiManager {
	private static final int EIDUUID_LEN = 36;

	/**************************************************************************
	 * Returns the copyright.
	 *****************************************************************/
	protected static String copyright()
	{
		return " Licensed Materials - Property of Example Corp, 5722SS1 (C) COPYRIGHT 2003, 2006 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	}

	/**************************************************************************
	 * Creates a source mapper
	 *****************************************************************/

	MapperManager(DomainJNDI domain, String api) {
		super(domain, api);
	}

	/**************************************************************************
	 * Creates a target mapper
	 *****************************************************************/

	MapperManager(DomainJNDI domain) {
		super(domain);
	}

	/**************************************************************************
	 * Creates a target mapper
	 *****************************************************************/

	MapperManager(EidJNDI eid) {
		super(eid);
	}

	/**************************************************************************
	 * Finds all target identities using identifiers, policies and policy
	 * associations.
	 *****************************************************************/

	Set findTargetFromSource(String sourceId, String srcRegName,
			String tgtRegName) throws EimException {
		return findTargetFromSource(sourceId, srcRegName, tgtRegName, null);
	}

	/**************************************************************************
	 * Finds all target identities using identifiers, policies and policy
	 * associations or with an additional identifier if user has joined accounts.
	 * 
	 * Mapping precedence is as follows : Identifiers - Highest Certificate
	 * Filter - Next highest Default Registry - Next highest Default Domain -
	 * Lowest
	 *****************************************************************/
	Set findTargetFromSource(String sourceId, String srcRegName,
			String tgtRegName, String addlInfo) throws EimException {
		StringUtil.checkParm(getCurrentAPI(), "sourceId", sourceId);
		StringUtil.checkParm(getCurrentAPI(), "srcRegName", srcRegName);
		StringUtil.checkParm(getCurrentAPI(), "tgtRegName", tgtRegName);

		Set assocSet;

		MappingInfo map = new MappingInfo(this);

		// set up source and target registries. Check to see if mapping is
		// supported for both registries. If not return empty Set
		if (null == map.validateSourceRegistry(srcRegName))
			return new HashSet();
		if (null == map.validateTargetRegistry(tgtRegName))
			return new HashSet();

		// set up source user
		map.setSourceUser(sourceId);

		// set up additional info
		map.setAdditionalInfo(addlInfo);

		debugMsg("Try Identifiers");
		assocSet = getIdAssoc(map);
		if (!assocSet.isEmpty())
			return assocSet;

		// check if domain and target registry support policies
		if (!policiesSupported(map)){
			debugMsg("Policies not supported");		
			return new HashSet();
		}

		debugMsg("Try Certs");
		assocSet = getCertPol(map);
		if (!assocSet.isEmpty())
			return assocSet;

		debugMsg("Try dft reg");

		assocSet = getRegPol(map);
		if (!assocSet.isEmpty())
			return assocSet;

		debugMsg("Try dft dmn");

		assocSet = getDomainPol(map);
		if (!assocSet.isEmpty())
			return assocSet;

		return new HashSet();

	}

	/**************************************************************************
	 * Find target identities from an eid and target registry
	 * 
	 *****************************************************************/

	Set findTarget(EidJNDI eid, String toReg, String addInfo)
			throws EimException {
		Set assocSet;

		StringUtil.checkParm(getCurrentAPI(), "toReg", toReg);
		MappingInfo map = new MappingInfo(this);

		if (null == map.validateTargetRegistry(toReg)) {
			return new HashSet();
		}

		map.setAdditionalInfo(addInfo);

		// get idenity associations
		assocSet = getTargetUsers(map.getTargetRegistry(), eid.getUuid(),
				map.getAdditionalInfo(), Association.EIM_TARGET);
		if (!assocSet.isEmpty())
			return assocSet;

		// Look through the target group registries for identifier association
		Set targetGroups = map.getTargetMapGroups();

		assocSet = getTgtUserUsingTgtGrps(eid.getUuid(), targetGroups, map
				.getAdditionalInfo(), Association.EIM_TARGET);

		if (!assocSet.isEmpty())
			return assocSet;

		if (!policiesSupported(map)){
			return new HashSet();
		}

		// now get domain policy association
		assocSet = getDomainPol(map);
		if (!assocSet.isEmpty())
			return assocSet;

		return new HashSet();

	}

	/*************************************************************************
	 * Finds targets associated with source identifiers
	 ************************************************************************/
	private Set getIdAssoc(MappingInfo map) throws EimException {
		Set assocSet;

		// mappings without source and target groups
		assocSet = getIdentifierAssociation(map.getSourceUser(), map
				.getSourceRegistry(), map.getTargetRegistry(), map
				.getAdditionalInfo());
		if (!assocSet.isEmpty())
			return assocSet;

		// check if source and/or target belong to a group or multiple groups
		Set sourceGroups = map.getSourceMapGroups();
		Set targetGroups = map.getTargetMapGroups();

		// if no source or any source groups go to next scenario
		if (sourceGroups.isEmpty() && targetGroups.isEmpty())
			return new HashSet();

		// use the source group info to retreive the target
		if (!sourceGroups.isEmpty()) {
			assocSet = getIdAssocWithSrcGrps(map);
			if (!assocSet.isEmpty())
				return assocSet;
		}

		// use target group info to retrieve the target
		if (!targetGroups.isEmpty()) {
			assocSet = getIdAssocWithTgtGrps(map);
			if (!assocSet.isEmpty())
				return assocSet;
		}

		// use both target and source group info
		if (!sourceGroups.isEmpty() && !targetGroups.isEmpty()) {
			assocSet = getIdAssocWithBothGrps(map);
			if (!assocSet.isEmpty())
				return assocSet;
		}

		// no target identities were found in group policy
		return new HashSet();
	}

	/*************************************************************************
	 * Finds targets associated with source certificates
	 *************************************************************************/

	private Set getCertPol(MappingInfo map) throws EimException {
		Set assocSet;

		// source reg must be X509 to support Certs
		if (!map.getSourceRegistry().isX509Reg())
			return new HashSet();

		List policyFilters = FormatterJNDI.getVariations(map.getSourceUser());

		// no user pol groups just domain policy groups
		assocSet = getCertificateAssociation(policyFilters, map
				.getSourceRegistry(), map.getTargetRegistry(), map
				.getAdditionalInfo());
		if (!assocSet.isEmpty())
			return assocSet;

		// check for source and target policy groups
		Set sourceGroups = map.getSourcePolGroups();
		Set targetGroups = map.getTargetPolGroups();

		if (sourceGroups.isEmpty() && targetGroups.isEmpty())
			return new HashSet();

		if (!sourceGroups.isEmpty()) {
			assocSet = getCertPolWithSrcGrps(map, policyFilters);
			if (!assocSet.isEmpty())
				return assocSet;
		}

		// only process target groups
		if (!targetGroups.isEmpty()) {
			assocSet = getCertPolWithTgtGrps(map, policyFilters);
			if (!assocSet.isEmpty())
				return assocSet;

		}

		// process both source and target policy groups
		if (!sourceGroups.isEmpty() && (!targetGroups.isEmpty())) {
			assocSet = getCertPolWithBothGrps(map, policyFilters);
			if (!assocSet.isEmpty())
				return assocSet;
		}

		return new HashSet();
	}

	/*************************************************************************
	 * Finds probable targets associated with a source registry using registry
	 * associations.
	 *************************************************************************/
	private Set getRegPol(MappingInfo map) throws EimException {
		Set assocSet;

		// no user pol groups just domain policy groups
		assocSet = getTargetUsers(map.getTargetRegistry(), map
				.getSourceRegistry().getUuid(), map.getAdditionalInfo(), Association.EIM_DEFAULT_REG_POLICY);
		if (!assocSet.isEmpty())
			return assocSet;

		// check for source and target policy groups
		Set sourceGroups = map.getSourcePolGroups();
		Set targetGroups = map.getTargetPolGroups();

		if (sourceGroups.isEmpty() && targetGroups.isEmpty())
			return new HashSet();

		if (!sourceGroups.isEmpty()) {
			// need to get the Set of sourcePolGroups and retrieve the
			// associations
			assocSet = getRegPolWithSrcGrps(map);
			if (!assocSet.isEmpty())
				return assocSet;
		}

		// only process target groups
		if (!targetGroups.isEmpty()) {
			assocSet = getRegPolWithTgtGrps(map);
			if (!assocSet.isEmpty())
				return assocSet;

		}

		// process both source and target policy groups
		if (!sourceGroups.isEmpty() && (!targetGroups.isEmpty())) {
			assocSet = getRegPolWithBothGrps(map);
			if (!assocSet.isEmpty())
				return assocSet;
		}

		return new HashSet();

	}

	/*************************************************************************
	 * Finds probable targets associated with a domain
	 *************************************************************************/
	private Set getDomainPol(MappingInfo map) throws EimException {
		Set assocSet;
		String uuid = getDomain().getDefaultPolicyUuid();
		assocSet = getTargetUsers(map.getTargetRegistry(), uuid, map
				.getAdditionalInfo(), Association.EIM_DEFAULT_DOMAIN_POLICY);
		if (!assocSet.isEmpty())
			return assocSet;

		// check for target policy groups
		Set targetGroups = map.getTargetPolGroups();

		// process target groups
		if (targetGroups.isEmpty())
			return new HashSet();

		assocSet = getTgtUserUsingTgtGrps(uuid, targetGroups,
				map.getAdditionalInfo(), Association.EIM_DEFAULT_DOMAIN_POLICY);

		if (!assocSet.isEmpty())
			return assocSet;

		return new HashSet();
	}

	/*************************************************************************
	 * Finds target identities using identifier associations & source identifier
	 * groups.
	 ************************************************************************/
	private Set getIdAssocWithSrcGrps(MappingInfo map) throws EimException {
		return getIdenAssocUsingSrcGrps(map.getSourceUser(),
				map.getSourceMapGroups(), map.getTargetRegistry(), map
						.getAdditionalInfo());

	}

	/*************************************************************************
	 * Finds target identities using identifier associations & target identifier
	 * groups.
	 *************************************************************************/
	private Set getIdAssocWithTgtGrps(MappingInfo map) throws EimException {

		HashSet assocSet = new HashSet();
		// for each group get the registry object and get association
		Iterator reg = map.getTargetMapGroups().iterator();
		while (reg.hasNext()) {
			RegistryJNDI targetRegistry = (RegistryJNDI) reg.next();
			Set results = getIdentifierAssociation(map.getSourceUser(), map
					.getSourceRegistry(), targetRegistry, map
					.getAdditionalInfo());
			if (!results.isEmpty()) {
				setTargetGroupReg(results, targetRegistry);
				assocSet.addAll(results);
			}
		}
		return assocSet;

	}

	/*************************************************************************
	 * Finds target identities using identifier associations & source and target
	 * identifier groups.
	 *************************************************************************/
	private Set getIdAssocWithBothGrps(MappingInfo map) throws EimException {
		HashSet assocSet = new HashSet();
		// for each group get the registry object and get association
		Set targetGroups = map.getTargetMapGroups();
		Iterator reg = targetGroups.iterator();
		while (reg.hasNext()) {
			RegistryJNDI targetRegistry = (RegistryJNDI) reg.next();
			Set results = getIdenAssocUsingSrcGrps(map.getSourceUser(), map
					.getSourceMapGroups(), targetRegistry, map
					.getAdditionalInfo());
			if (!results.isEmpty()) {
				setTargetGroupReg(results, targetRegistry);
				assocSet.addAll(results);
			}
		}
		return assocSet;
	}

	/*************************************************************************
	 * Finds target identities using certificate filter associations & source
	 * identifier groups.
	 *************************************************************************/
	private Set getCertPolWithSrcGrps(MappingInfo map, List policyFilters)
			throws EimException {
		HashSet assocSet = new HashSet();
		Set results;

		// for each registry get the cert pol assoc for same set of target
		// registries
		// for those not empty collect registry and set in results
		Set sourceGrp = map.getSourcePolGroups();
		Iterator it = sourceGrp.iterator();

		while (it.hasNext()) {
			RegistryJNDI sourceRegistry = (RegistryJNDI) it.next();
			results = getCertificateAssociation(policyFilters, sourceRegistry,
					map.getTargetRegistry(), map.getAdditionalInfo());
			if (!results.isEmpty()) {
				setSourceGroupReg(results, sourceRegistry);
				assocSet.addAll(results);
			}
		}

		return assocSet;
	}

	/*************************************************************************
	 * Finds target identities using certificate filter associations & target
	 * identifier groups.
	 *************************************************************************/
	private Set getCertPolWithTgtGrps(MappingInfo map, List policyFilters)
			throws EimException {
		// for each registry get the cert pol assoc for the target registry
		// group
		// for those not empty collect registry and set in results
		return getCertificateAssociation(policyFilters, map
				.getSourceRegistry(), map.getTargetPolGroups(), map
				.getAdditionalInfo());
	}

	/*************************************************************************
	 * Finds target identities using certificate filter associations & source and
	 * target identifier groups.
	 *************************************************************************/
	private Set getCertPolWithBothGrps(MappingInfo map, List policyFilters)
			throws EimException {
		HashSet assocSet = new HashSet();
		Set results;

		// now do the same with source identifier groups and target groups
		Set sourceGrp = map.getSourcePolGroups();
		Iterator it = sourceGrp.iterator();

		while (it.hasNext()) {
			RegistryJNDI sourceRegistry = (RegistryJNDI) it.next();
			results = getCertificateAssociation(policyFilters, sourceRegistry,
					map.getTargetPolGroups(), map.getAdditionalInfo());
			if (!results.isEmpty()) {
				setSourceGroupReg(results, sourceRegistry);
				assocSet.addAll(results);
			}
		}
		return assocSet;
	}

	/*************************************************************************
	 * Finds target identities associated with a source registry & a set of
	 * source identifier groups using registry associations.
	 *************************************************************************/
	private Set getRegPolWithSrcGrps(MappingInfo map) throws EimException {
		Set results;
		HashSet assocSet = new HashSet();

		// for each registry get the registry pol assoc for the target
		// registry
		// for those not empty collect registry and set in results
		Set sourceGrp = map.getSourcePolGroups();
		Iterator it = sourceGrp.iterator();

		while (it.hasNext()) {
			RegistryJNDI sourceRegistry = (RegistryJNDI) it.next();
			results = getTargetUsers(map.getTargetRegistry(), sourceRegistry
					.getUuid(), map.getAdditionalInfo(), Association.EIM_DEFAULT_REG_POLICY);
			if (!results.isEmpty()) {
				setSourceGroupReg(results, sourceRegistry);
				assocSet.addAll(results);
			}
		}

		return assocSet;
	}

	/*************************************************************************
	 * Finds target identities associated with a source registry & a set of
	 * target identifier groups using registry associations.
	 *************************************************************************/
	private Set getRegPolWithTgtGrps(MappingInfo map) throws EimException {

		// retrieve source registry
		RegistryJNDI sourceRegistry = map.getSourceRegistry();

		return getTgtUserUsingTgtGrps(sourceRegistry.getUuid(), map
				.getTargetPolGroups(), map.getAdditionalInfo(), Association.EIM_DEFAULT_REG_POLICY);

	}

	/*************************************************************************
	 * Finds target identities associated with a source registry & a set of
	 * source and target identifier groups using registry associations.
	 *************************************************************************/
	private Set getRegPolWithBothGrps(MappingInfo map) throws EimException {
		Set results;
		HashSet assocSet = new HashSet();

		// now do the same with source identifier groups and target groups
		Set sourceGrp = map.getSourcePolGroups();
		Iterator it = sourceGrp.iterator();

		while (it.hasNext()) {
			RegistryJNDI sourceRegistry = (RegistryJNDI) it.next();
			results = getTgtUserUsingTgtGrps(sourceRegistry.getUuid(), map
					.getTargetPolGroups(), map.getAdditionalInfo(), Association.EIM_DEFAULT_REG_POLICY);
			if (!results.isEmpty()) {
				setSourceGroupReg(results, sourceRegistry);
				assocSet.addAll(results);
			}
		}
		return assocSet;
	}

	/*************************************************************************
	 * Get target identities using identifier associations and source identifier
	 * groups.
	 *************************************************************************/
	private Set getIdenAssocUsingSrcGrps(String normSrcId, Set sourceGroups,
			RegistryJNDI targetRegistry, String addlinfo) throws EimException {
		// calls the ids assoction
		HashSet tgtUser = new HashSet();
		Set results;

		// for each group get the registry object and get association
		Iterator iter = sourceGroups.iterator();
		while (iter.hasNext()) {
			RegistryJNDI sourceRegistry = (RegistryJNDI) iter.next();

			results = getIdentifierAssociation(normSrcId, sourceRegistry,
					targetRegistry, addlinfo);
			if (!results.isEmpty()) {
				setSourceGroupReg(results, sourceRegistry);
				tgtUser.addAll(results);
			}
		}
		return tgtUser;
	}

	/*************************************************************************
	 * Finds target identities using source and target registries and source
	 * policy filters.
	 *************************************************************************/
	private Set getCertificateAssociation(List policyFilters,
			RegistryJNDI sourceRegistry, RegistryJNDI targetRegistry,
			String addInfo) throws EimException {
		for (int i = 0; i < policyFilters.size(); i++) {
			// get policy filter uuid
			String filterUUID = getPolicyFilterUUID(sourceRegistry,
					(String) policyFilters.get(i));
			if (filterUUID != null) {

				// get target user using filter uuid
				Set assocSet = getTargetUsers(targetRegistry, filterUUID,
						addInfo, Association.EIM_CERT_FILTER_POLICY);
				if (!assocSet.isEmpty())
					return assocSet;
			}
		}
		return new HashSet();
	}

	/*************************************************************************
	 * Finds target identities using source registry from source policy filters
	 * and target registry group.
	 *************************************************************************/

	private Set getCertificateAssociation(List policyFilters,
			RegistryJNDI sourceRegistry, Set targetGroups, String addInfo)
			throws EimException {
		Set results;
		HashSet assocSet = new HashSet();

		for (int i = 0; i < policyFilters.size(); i++) {
			// get policy filter uuid
			String filterUUID = getPolicyFilterUUID(sourceRegistry,
					(String) policyFilters.get(i));
			if (filterUUID != null) {

				// for each target reg group the query will
				// be done and
				// identities will be added to the collection
				Iterator reg = targetGroups.iterator();
				while (reg.hasNext()) {
					RegistryJNDI targetRegistry = (RegistryJNDI) reg.next();
					results = getTargetUsers(targetRegistry, filterUUID,
							addInfo, Association.EIM_CERT_FILTER_POLICY);
					if (!results.isEmpty()) {
						setTargetGroupReg(results, targetRegistry);
						assocSet.addAll(results);
					}
				}
			}
		}
		return assocSet;
	}

	/*************************************************************************
	 * Finds target identities using source and target registries.
	 ************************************************************************/
	private Set getIdentifierAssociation(String normSrcId,
			RegistryJNDI sourceRegistry, RegistryJNDI targetRegistry,
			String addlInfo) throws EimException {
		Set eidUuid = getIdentifierUuids(normSrcId, sourceRegistry);

		HashSet assocSet = new HashSet();

		Iterator i = eidUuid.iterator();
		while (i.hasNext())
			assocSet.addAll(getTargetUsers(targetRegistry, (String) i.next(),
					addlInfo, Association.EIM_TARGET));

		return assocSet;

	}

	/*************************************************************************
	 * Gets the UUIDs corresponding to the specified source ID and source
	 * registry.
	 * 
	 *************************************************************************/
	private Set getIdentifierUuids(String normSrcId, RegistryJNDI sourceRegistry)
			throws EimException {
		String regUUID = sourceRegistry.getUuid();
		String uuid_srcid = regUUID + normSrcId;
		String hash = StringUtil.hash(uuid_srcid, EimConstants.HASHTYPE_MD5);
		String filter = "(&(objectclass=" + EimConstants.SRC_RLT_OBJ_CLS + ")(cn=" + hash
				+ "))";
		String[] retAtts = { EimConstants.USER_ASSOC };

		try {
			NamingEnumeration results = JNDIUtil.searchLDAP(
					SearchControls.SUBTREE_SCOPE, retAtts, filter,
					EimConstants.SRC_MAP_BASE, getDomain()
							.getDirCtx());
			HashSet eidUuidSet = new HashSet();
			while (results.hasMore()) {
				SearchResult aResult = (SearchResult) results.next();

				Set userAssoc = JNDIUtil.getAttributeSet(aResult,
						EimConstants.USER_ASSOC);
				Iterator i = userAssoc.iterator();
				while (i.hasNext()) {
					String userAssocVal = (String) i.next();
					// value is the eid uuid followed by the registry uuid and source id
					if (userAssocVal == null
							|| userAssocVal.length() < EimConstants.USER_ASSOC_MIN_LEN) {
						EimException eim = new EimException(
								EimConstants.EMSG_DOMAIN_ERROR_USER_ASSOC_LEN);
						eim.setSubstitutions(new String[] { getCurrentAPI(),
								userAssocVal });
						throw eim;
					}

					if (uuid_srcid.equals(userAssocVal
							.substring(EIDUUID_LEN)))
						eidUuidSet.add(userAssocVal.substring(0, EIDUUID_LEN));
				}

			}

			return eidUuidSet;
		} catch (NamingException ex) {
			throw new EimException(ex);
		}
	}

	/*************************************************************************
	 * Get target identities using target identifier group associations
	 ************************************************************************/
	private Set getTgtUserUsingTgtGrps(String sourceUUID, Set targetGroups,
			String addlInfo, int assocType) throws EimException {
		HashSet userSet = new HashSet();
		Set results;
		Iterator it = targetGroups.iterator();
		while (it.hasNext()) {
			RegistryJNDI targetRegistry = (RegistryJNDI) it.next();
			results = getTargetUsers(targetRegistry, sourceUUID, addlInfo,
					assocType);
			if (!results.isEmpty()) {
				setTargetGroupReg(results, targetRegistry);
				userSet.addAll(results);
			}
		}
		return userSet;
	}

	/*************************************************************************
	 * Get target identities using target association.
	 ************************************************************************/
	private Set getTargetUsers(RegistryJNDI reg, String targetIdAssoc,
			String addInfo, int assocType) throws EimException {
		RegistryUserManager mgr = new RegistryUserManager(this);

		Set tgtIds = mgr.getUsers(reg, null, targetIdAssoc, addInfo);

		setAssocType(tgtIds, assocType);

		return new HashSet(tgtIds); // the type is part of hashCode: a new set
	}

	/*************************************************************************
	 * Sets the target group registry name for all TgtIdentity objects in the
	 * specified Set.
	 ************************************************************************/
	private void setTargetGroupReg(Set assocSet, RegistryJNDI targetGroup) {
		Iterator i = assocSet.iterator();
		while (i.hasNext()) {
			TargetIdentityJNDI userVal = (TargetIdentityJNDI) i.next();
			userVal.setTargetGroupRegistryName(targetGroup.getName());
		}
	}

	/*************************************************************************
	 * Sets the source group registry name for all TgtIdentity objects in the
	 * specified Set.
	 ************************************************************************/
	private void setSourceGroupReg(Set assocSet, RegistryJNDI sourceGroup) {
		Iterator i = assocSet.iterator();
		while (i.hasNext()) {
			TargetIdentityJNDI userVal = (TargetIdentityJNDI) i.next();
			userVal.setSourceGroupRegistryName(sourceGroup.getName());
		}
	}

	/*************************************************************************
	 * Sets the association type for all TgtIdentity objects in the specified
	 * Set.
	 ************************************************************************/
	private void setAssocType(Set assocSet, int assocType) {
		Iterator i = assocSet.iterator();
		while (i.hasNext()) {
			TargetIdentityJNDI userVal = (TargetIdentityJNDI) i.next();
			userVal.setAssociationType(assocType);
		}
		return;
	}

	/*************************************************************************
	 * Returns boolean to specify whether or not policies are supported
	 ************************************************************************/
	private boolean policiesSupported(MappingInfo map) throws EimException {
		// check if policy associations are supported first
		if (!getDomain().getPolicyAssociationStatus()) {
			debugMsg("domain does not support policies");
			return false;
		}

		// if target registry doesn't support policy associations stop processing
		if (!map.getTargetRegistry().getPolicyAssociationStatus()) {
			debugMsg("regsitry does not support policies");
			return false;
		}
		return true;
	}

	private String getPolicyFilterUUID(RegistryJNDI sourceRegistry, String filter)
			throws EimException {
		PolicyFilterJNDI policyFilter = new PolicyFilterJNDI(null,
				PolicyFilter.EIM_CERTIFICATE_FILTER, sourceRegistry, filter,
				getDomain());
		return policyFilter.getUuid();
	}

	// debug output is disabled
	private void debugMsg(String x) {
	}
}
