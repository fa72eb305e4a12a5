package com.ibm.os400.eim.apis;

import com.ibm.as400.access.AS400;
import com.ibm.as400.data.ProgramCallDocument;
import com.ibm.eim.apis.EimException;
import com.ibm.eim.apis.EimIdentifier;
import com.ibm.eim.apis.EimIterator;
import com.ibm.eim.apis.EimTrace;

/**
 * An EIM identifier of a domain, known by its unique name. Also reads the identifier lists of
 * eimListIdentifiers and eimGetAssociatedIdentifiers, and finds the target users an
 * identifier maps to.
 */
public class EimiSeriesIdentifier implements EimIdentifier
{
	private static final String m_traceComp = "EimiSeriesIdentifier";
	private static final int v5r2m0 = 0x00050200;
	private static final int v5r3m0 = 0x00050300;
	private String m_uniqueName = null;

	/**
	 * @param system   the system of the context
	 * @param context  the domain context the identifier belongs to
	 */
	public EimiSeriesIdentifier (AS400 system, EimiSeriesDomainContext context)
	{
	} // end EimiSeriesIdentifier

	public String getUniqueName ()
	{
		return m_uniqueName;
	} // end getUniqueName

	/**
	 * Calls the identifier list document doc, whose inputs are set, and returns its
	 * identifiers.
	 */
	static EimIterator listIdentifiers (EimiSeriesDomainContext ctx, ProgramCallDocument doc,
		String apiName, String msgPrefix) throws EimException
	{
		EimTrace.log (1, m_traceComp, "listIdentifiers -- " + apiName);
		return EimiSeriesUtilityClass.readList (doc, apiName, msgPrefix, "msg.listError.identifiers", null,
			(d, program, index) -> {
				EimiSeriesIdentifier identifier = (EimiSeriesIdentifier) ctx.getNewIdentifier ();
				identifier.m_uniqueName = (String) d.getValue (program + ".identifierList.uniqueName", index);
				return identifier;
			});
	} // end listIdentifiers

	/**
	 * Returns the mappings (EimiSeriesMapping) of identifier to users of the target registry.
	 */
	static EimIterator getTargetFromIdentifier (AS400 as400, EimiSeriesDomainContext ctx,
		EimiSeriesIdentifier identifier, EimiSeriesRegistry targetRegistry, String addlInfo)
		throws EimException
	{
		String apiName = "eimGetTargetFromIdentifier";
		ProgramCallDocument doc = null;
		int serverVrm = v5r2m0;
		try
		{
			serverVrm = as400.getVRM ();
		} // end try
		catch (Exception ignore)
		{
			// the group names and association type are then not read, as in EimiSeriesMapping
		} // end catch
		final int vrm = serverVrm;
		try
		{
			EimTrace.log (1, m_traceComp, "getTargetFromIdentifier -- " + identifier.getUniqueName () +
				", tgt registry = " + targetRegistry.getName ());
			EimiSeriesText text = new EimiSeriesText (as400);
			doc = new ProgramCallDocument (as400, "com.ibm.os400.eim.apis." + apiName);
			doc.setValue ("qsyeimustb.eimHandle.handle", ctx.getCurrentHandle ());
			doc.setIntValue ("qsyeimustb.apiSpiFlag", ctx.getApiOrSpi ());
			doc.setIntValue ("qsyeimustb.EimIdentifierInfo.idType", 0);
			String id = identifier.getUniqueName () + '\0';
			doc.setStringValue ("qsyeimustb.EimIdentifierInfo.id", id, 0);
			doc.setIntValue ("qsyeimustb.EimIdentifierInfo.lengthOfId", text.lengthOf (id) + 1);
			String tgtRegName = targetRegistry.getName ();
			doc.setIntValue ("qsyeimustb.targetRegistryName.len", text.lengthOf (tgtRegName));
			doc.setStringValue ("qsyeimustb.targetRegistryName.text", tgtRegName, 0);
			String addlVal = (addlInfo == null) ? "" : addlInfo;
			doc.setIntValue ("qsyeimustb.additionalInfo.len", text.lengthOf (addlVal));
			doc.setStringValue ("qsyeimustb.additionalInfo.text", addlVal, 0);
			doc.setIntValue ("qsyeimustb.recordsToReturn", 100);
			doc.setIntValue ("qsyeimustb.listLen", 10000);
		} // end try
		catch (Exception ex)
		{
			throw EimiSeriesUtilityClass.makeEimException (null, apiName, ex);
		} // end catch
		return EimiSeriesUtilityClass.readList (doc, apiName, null, "msg.listError.associations",
			identifier.getUniqueName (), (d, program, index) -> {
				EimiSeriesMapping mapping = new EimiSeriesMapping (as400, ctx);
				mapping.setTargetRegistryUserName ((String) d.getValue (program + ".targetIdList.userName", index));
				// Same release rules as EimiSeriesMapping.getTargetFromSource
				mapping.setType ((vrm > v5r2m0) ? d.getIntValue (program + ".targetIdList.assocType", index) : 1);
				if (vrm >= v5r3m0)
				{
					mapping.setSourceGroupRegistryName ((String) d.getValue (program + ".targetIdList.srcGroupRegName", index));
					mapping.setTargetGroupRegistryName ((String) d.getValue (program + ".targetIdList.tgtGroupRegName", index));
				} // end if
				mapping.setTargetRegistryName (targetRegistry.getName ());
				mapping.setAdditionalInformation (addlInfo);
				mapping.setEimIdentifier (identifier);
				return mapping;
			});
	} // end getTargetFromIdentifier
} // end EimiSeriesIdentifier
