package com.ibm.os400.eim.apis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.HostSystem;
import com.ibm.as400.data.PcmlException;
import com.ibm.as400.data.ProgramCallDocument;
import com.ibm.eim.Domain;
import com.ibm.eim.Registry;
import com.ibm.eim.apis.EimAccessGroup;
import com.ibm.eim.apis.EimException;

import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

/**
 * EIM access groups through the iSeries API.
 */
class EimiSeriesAccessTest extends EimiSeriesFixture
{
	private static final String DN = "cn=AccUser,o=ibm,c=us";

	/**
	 * @return "type" or "2:registry" of each group of the user
	 */
	private static Set<String> groups (EimiSeriesDomainContext ctx, String user, int userType) throws EimException
	{
		Set<String> groups = new TreeSet<String> ();
		for (Object o : all (ctx.getAccessGroupsForUser (user, userType)))
		{
			EimAccessGroup group = (EimAccessGroup) o;
			groups.add (group.getType () + ((group.getType () == 2) ? ":" + group.getRegistry () : ""));
		} // end for
		return groups;
	} // end groups

	/**
	 * Give a DN and a Kerberos principal access, list their groups, take access
	 * away.
	 */
	@Test
	void accessGroups () throws Exception
	{
		Domain eim = eimDomain ();
		eim.addSystemRegistry ("AccReg", Registry.EIM_REGTYPE_OS400, null, null);
		eim.disconnect ();
		EimiSeriesDomainContext ctx = connect ();
		ctx.addUserToAccessGroup (DN, 0, new EimiSeriesAccessGroup (0));
		ctx.addUserToAccessGroup (DN, 0, new EimiSeriesAccessGroup (4));
		ctx.addUserToAccessGroup (DN, 0, new EimiSeriesAccessGroup (5));
		ctx.addUserToAccessGroup (DN, 0, new EimiSeriesAccessGroup ("AccReg"));
		ctx.addUserToAccessGroup ("acc@EXAMPLE.COM", 1, new EimiSeriesAccessGroup (3));
		assertEquals (Set.of ("0", "2:AccReg", "4", "5"), groups (ctx, DN, 0));
		assertEquals (Set.of ("3"), groups (ctx, "acc@EXAMPLE.COM", 1));

		ctx.removeUserFromAccessGroup (DN, 0, new EimiSeriesAccessGroup (0));
		ctx.removeUserFromAccessGroup (DN, 0, new EimiSeriesAccessGroup ("AccReg"));
		assertEquals (Set.of ("4", "5"), groups (ctx, DN, 0));
	} // end accessGroups

	/** Listing a user's access groups when closing the list fails: the close's own messages tell why. */
	@Test
	void accessListCloseFails () throws Exception
	{
		HostSystem host = HostSystem.of (s_system);
		HostSystem.attach ("eimclose", new HostSystem ()
		{
			public int getVRM ()
			{
				return host.getVRM ();
			} // end getVRM

			public int getCcsid ()
			{
				return host.getCcsid ();
			} // end getCcsid

			public AS400Message[] callProgram (ProgramCallDocument document, String programName)
				throws PcmlException
			{
				return programName.equals ("Qgyclst") ? new AS400Message[] {new AS400Message ("GUI0002", "closed")}
					: host.callProgram (document, programName);
			} // end callProgram
		});
		EimiSeriesDomainContext ctx = bound (new EimiSeriesDomainContext (new AS400 ("eimclose", "u", "p")), s_url);
		ctx.ConnectToEim ();
		try
		{
			EimException ex = assertThrows (EimException.class, () -> ctx.getAccessGroupsForUser (DN, 0));
			assertTrue (ex.getMessage ().contains ("GUI0002"), ex.getMessage ());
		} // end try
		finally
		{
			ctx.close ();
			HostSystem.attach ("eimclose", null);
		} // end finally
	} // end accessListCloseFails
} // end EimiSeriesAccessTest
