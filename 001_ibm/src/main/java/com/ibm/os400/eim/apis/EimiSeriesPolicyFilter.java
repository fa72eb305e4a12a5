package com.ibm.os400.eim.apis;

import com.ibm.as400.access.AS400;
import com.ibm.as400.data.ProgramCallDocument;
import com.ibm.eim.apis.EimException;
import com.ibm.eim.apis.EimIterator;
import com.ibm.eim.apis.EimPolicyFilter;
import com.ibm.eim.apis.EimRegistry;
import com.ibm.eim.apis.EimTrace;
import com.ibm.eim.apis.EimUserIdentity;

/**
 * A policy filter of a source registry. Also lists the filters of a registry and formats the
 * filters a user identity matches.
 */
public class EimiSeriesPolicyFilter implements EimPolicyFilter
{
	private static final String m_traceComp = "EimiSeriesPolicyFilter";
	private String m_srcRegName = null;
	private String m_filterValue = null;

	/**
	 * @param system   the system of the context
	 * @param context  the domain context the filter belongs to
	 */
	public EimiSeriesPolicyFilter (AS400 system, EimiSeriesDomainContext context)
	{
	} // end EimiSeriesPolicyFilter

	public void setSourceRegistryName (String sourceRegistryName)
	{
		m_srcRegName = sourceRegistryName;
	} // end setSourceRegistryName

	public String getFilterValue ()
	{
		return m_filterValue;
	} // end getFilterValue

	public void setFilterValue (String filterValue)
	{
		m_filterValue = filterValue;
	} // end setFilterValue

	/**
	 * Lists the policy filters of registry: all (filterType 0) or those of one type.
	 */
	static EimIterator getPolicyFilters (AS400 as400, EimiSeriesDomainContext ctx,
		EimRegistry registry, int filterType) throws EimException
	{
		String apiName = "eimListPolicyFilters";
		ProgramCallDocument doc = null;
		try
		{
			String registryName = registry.getName ();
			EimTrace.log (1, m_traceComp, "getPolicyFilters -- registry = " + registryName + ", type = " + filterType);
			EimiSeriesText text = new EimiSeriesText (as400);
			doc = new ProgramCallDocument (as400, "com.ibm.os400.eim.apis." + apiName);
			doc.setValue ("qsyeimustb.eimHandle.handle", ctx.getCurrentHandle ());
			doc.setIntValue ("qsyeimustb.filterType", filterType);
			doc.setIntValue ("qsyeimustb.registryName.len", text.lengthOf (registryName));
			doc.setStringValue ("qsyeimustb.registryName.text", registryName, 0);
			doc.setIntValue ("qsyeimustb.recordsToReturn", 100);
			doc.setIntValue ("qsyeimustb.listLen", 10000);
		} // end try
		catch (Exception ex)
		{
			throw EimiSeriesUtilityClass.makeEimException (null, apiName, ex);
		} // end catch
		return readFilters (ctx, doc, apiName, registry.getName ());
	} // end getPolicyFilters

	/**
	 * Formats the policy filters the user identity (a certificate) matches, as filters of
	 * registry.
	 */
	static EimIterator formatPolicyFilter (AS400 as400, EimiSeriesDomainContext ctx,
		EimUserIdentity userIdentity, EimRegistry registry) throws EimException
	{
		String apiName = "eimFormatPolicyFilter";
		ProgramCallDocument doc = null;
		try
		{
			EimTrace.log (1, m_traceComp, "formatPolicyFilter -- type = " + userIdentity.getType ());
			doc = new ProgramCallDocument (as400, "com.ibm.os400.eim.apis." + apiName);
			byte[] data = userIdentity.getData ();
			doc.setIntValue ("qsyeimustb.userIdentity.type", userIdentity.getType ());
			doc.setIntValue ("qsyeimustb.userIdentity.len", data.length);
			doc.setValue ("qsyeimustb.userIdentity.data", data);
			doc.setIntValue ("qsyeimustb.recordsToReturn", 100);
			doc.setIntValue ("qsyeimustb.listLen", 10000);
		} // end try
		catch (Exception ex)
		{
			throw EimiSeriesUtilityClass.makeEimException (null, apiName, ex);
		} // end catch
		return readFilters (ctx, doc, apiName, (registry == null) ? null : registry.getName ());
	} // end formatPolicyFilter

	/**
	 * Calls doc and makes a filter of registryName from each entry of its list: a certificate
	 * filter for type 1.
	 */
	private static EimIterator readFilters (EimiSeriesDomainContext ctx, ProgramCallDocument doc,
		String apiName, String registryName) throws EimException
	{
		return EimiSeriesUtilityClass.readList (doc, apiName, null, "msg.listError.policyFilters", registryName,
			(d, program, index) -> {
				EimiSeriesPolicyFilter filter = (EimiSeriesPolicyFilter) ctx.getNewPolicyFilter (
					d.getIntValue (program + ".policyFilterList.filterType", index));
				filter.setSourceRegistryName (registryName);
				filter.setFilterValue ((String) d.getValue (program + ".policyFilterList.filterValue", index));
				return filter;
			});
	} // end readFilters
} // end EimiSeriesPolicyFilter
