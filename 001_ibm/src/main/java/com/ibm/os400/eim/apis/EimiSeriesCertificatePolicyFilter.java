package com.ibm.os400.eim.apis;

import com.ibm.as400.access.AS400;
import com.ibm.ui.framework.IllegalUserDataException;

/**
 * A certificate policy filter: its value names a subject DN, an issuer DN or both, as
 * "&lt;SDN&gt;subject&lt;/SDN&gt;&lt;IDN&gt;issuer&lt;/IDN&gt;".
 */
public class EimiSeriesCertificatePolicyFilter extends EimiSeriesPolicyFilter
{
	/**
	 * @param system   the system of the context
	 * @param context  the domain context the filter belongs to
	 */
	public EimiSeriesCertificatePolicyFilter (AS400 system, EimiSeriesDomainContext context)
	{
		super (system, context);
	} // end EimiSeriesCertificatePolicyFilter

	/**
	 * @exception IllegalUserDataException if the value names neither a subject nor an issuer DN
	 */
	public void setFilterValue (String filterValue)
	{
		if (!hasTag (filterValue, "SDN") && !hasTag (filterValue, "IDN"))
		{
			throw new IllegalUserDataException (
				EimiSeriesUtilityClass.format ("msg.certFilterInvalid", new Object[] {filterValue}),
				EimiSeriesUtilityClass.getString ("msg.certFilterInvalid.title"));
		} // end if
		super.setFilterValue (filterValue);
	} // end setFilterValue

	private static boolean hasTag (String value, String tag)
	{
		int start = (value == null) ? -1 : value.indexOf ("<" + tag + ">");
		return start >= 0 && value.indexOf ("</" + tag + ">", start) > start;
	} // end hasTag
} // end EimiSeriesCertificatePolicyFilter
