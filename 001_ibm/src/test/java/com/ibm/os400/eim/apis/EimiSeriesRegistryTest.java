/*
 * Tests registries and registry users through EimiSeriesDomainContext. Each test connects, builds
 * unsaved registries with create, stores them with create() or edits them and sends the edits with
 * change(), then reads them back with find and compares the results as string sets from names.
 * Some tests first add registries, identifiers and users through the com.ibm.eim Domain and then
 * check what the context reads or writes. Setters only change the local object, so each test calls
 * create() or change() before it reads back.
 */
package com.ibm.os400.eim.apis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.eim.Association;
import com.ibm.eim.Domain;
import com.ibm.eim.Eid;
import com.ibm.eim.Registry;
import com.ibm.eim.RegistryUser;
import com.ibm.eim.apis.EimIllegalValueException;
import com.ibm.eim.apis.EimObjectNotFoundException;
import com.ibm.eim.apis.EimRegistry;
import com.ibm.eim.apis.EimRegistryAlias;
import com.ibm.eim.apis.EimRegistryGroupMember;
import com.ibm.eim.apis.EimRegistryType;
import com.ibm.eim.apis.EimRegistryUser;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

/**
 * Registries and registry users through the iSeries API.
 */
class EimiSeriesRegistryTest extends EimiSeriesFixture
{
	private static final String OS400 = Registry.EIM_REGTYPE_OS400;
	private static final String GROUP = Registry.EIM_REGTYPE_GROUP_REGISTRY_IG;

	/**
	 * Builds a registry that is not stored until create() is called on it; the tests use kind 1
	 * with the OS400 type, kind 2 with a system registry name, and kind 3 with the group type.
	 */
	private static EimRegistry create (EimiSeriesDomainContext ctx, String name, int kind, String type)
		throws Exception
	{
		EimRegistry registry = ctx.getNewRegistry ();
		registry.setName (name);
		registry.setKind (kind);
		registry.setType (new EimRegistryType (type));
		return registry;
	} // end create

	/**
	 * An empty type and kind 0 filter on neither, as the queries at 327 and 328 show by narrowing
	 * only with kind 2 or the group type; the first match is taken, so the registry must already
	 * exist.
	 */
	private static EimRegistry find (EimiSeriesDomainContext ctx, String name) throws Exception
	{
		return (EimRegistry) ctx.getRegistriesByName (name, "", 0).next ();
	} // end find

	/**
	 * A registry or group member becomes its name, an alias becomes "type=value" (e.g.
	 * "DNSHostName=sys.example.com"), and anything else uses toString, such as additional
	 * information strings; the TreeSet drops duplicates, so its size counts distinct values.
	 */
	private static Set<String> names (List<Object> objects)
	{
		Set<String> names = new TreeSet<String> ();
		for (Object o : objects)
		{
			names.add ((o instanceof EimRegistry) ? ((EimRegistry) o).getName ()
				: (o instanceof EimRegistryGroupMember) ? ((EimRegistryGroupMember) o).getName ()
				: (o instanceof EimRegistryAlias) ? ((EimRegistryAlias) o).getType () + "=" + ((EimRegistryAlias) o).getValue ()
				: o.toString ());
		} // end for
		return names;
	} // end names

	/** Create the three kinds (with an alias), find them by name, kind and type; characters not valid. */
	@Test
	void createAndFind () throws Exception
	{
		EimiSeriesDomainContext ctx = connect ();
		EimRegistry system = create (ctx, "FindSys", 1, OS400);
		system.setDescription ("system");
		system.setUri ("ldap://sys");
		system.addAlias (ctx.getNewRegistryAlias ("DNSHostName", "sys.example.com"));
		// The alias added before create() is stored with the registry, as the check at 325 shows.
		system.create ();
		EimRegistry application = create (ctx, "FindApp", 2, OS400);
		application.setSystemRegistryName ("FindSys");
		application.create ();
		create (ctx, "FindGrp", 3, GROUP).create ();

		EimRegistry found = find (ctx, "FindSys");
		assertEquals (1, found.getKind ());
		assertEquals ("system", found.getDescription ());
		assertEquals ("ldap://sys", found.getUri ());
		assertEquals (new EimRegistryType (OS400), found.getType ());
		// The UUID is never set here, so a non-empty value is one assigned when the registry was
		// stored.
		assertFalse (found.getUuid ().isEmpty ());
		assertEquals (Set.of ("DNSHostName=sys.example.com"), names (all (found.getAliases ())));
		assertEquals ("FindSys", find (ctx, "FindApp").getSystemRegistryName ());
		assertEquals (Set.of ("FindApp"), names (all (ctx.getRegistriesByName ("Find*", "", 2))));
		assertEquals (Set.of ("FindGrp"), names (all (ctx.getRegistriesByName ("Find*", GROUP, 0))));

		// The comma in the name makes create() fail with EimIllegalValueException.
		assertThrows (EimIllegalValueException.class, () -> create (ctx, "Bad,Name", 1, OS400).create ());
	} // end createAndFind

	/** Delete; deleting again is not found. */
	@Test
	void deleteRegistry () throws Exception
	{
		EimiSeriesDomainContext ctx = connect ();
		create (ctx, "DelC", 1, OS400).create ();
		EimRegistry found = find (ctx, "DelC");
		found.delete ();
		assertFalse (ctx.getRegistriesByName ("DelC", "", 0).hasNext ());
		// The same object deleted a second time finds nothing to delete.
		assertThrows (EimObjectNotFoundException.class, found::delete);
	} // end deleteRegistry

	/** Change description, URI, mapping lookups, policy associations and aliases. */
	@Test
	void changeRegistry () throws Exception
	{
		EimiSeriesDomainContext ctx = connect ();
		EimRegistry registry = create (ctx, "SysD", 1, OS400);
		registry.addAlias (ctx.getNewRegistryAlias ("DNSHostName", "old.example.com"));
		registry.create ();
		// Reading the registry again gives an object that holds its stored alias, so the removal
		// below has something to match.
		registry = find (ctx, "SysD");
		registry.setDescription ("changed");
		registry.setUri ("ldap://new");
		registry.enableMappingLookups (false);
		registry.enablePolicyAssociationSupport (true);
		// A new alias object with the same type and value is enough to remove the stored one, as
		// the single alias left at 367 shows.
		registry.removeAlias (ctx.getNewRegistryAlias ("DNSHostName", "old.example.com"));
		registry.addAlias (ctx.getNewRegistryAlias ("IssuerDN", "cn=ca"));
		// One change() sends all six pending edits.
		registry.change ();

		registry = find (ctx, "SysD");
		assertEquals ("changed", registry.getDescription ());
		assertEquals ("ldap://new", registry.getUri ());
		assertFalse (registry.isMappingLookupEnabled ());
		assertTrue (registry.isPolicyAssociationSupportEnabled ());
		assertEquals (Set.of ("IssuerDN=cn=ca"), names (all (registry.getAliases ())));
	} // end changeRegistry

	/** Add and remove members of a group registry; the members' groups. */
	@Test
	void groupMembers () throws Exception
	{
		EimiSeriesDomainContext ctx = connect ();
		create (ctx, "SysE", 1, OS400).create ();
		create (ctx, "SysF", 1, OS400).create ();
		create (ctx, "GrpE", 3, GROUP).create ();
		EimRegistry group = find (ctx, "GrpE");
		for (String name : new String[] {"SysE", "SysF"})
		{
			EimRegistryGroupMember member = ctx.getNewRegistryGroupMember ();
			member.setName (name);
			group.addGroupMember (member);
		} // end for
		// The members added above exist only locally until this change().
		group.change ();
		group = find (ctx, "GrpE");
		assertEquals (Set.of ("SysE", "SysF"), names (all (group.getGroupMembers ())));
		assertEquals (Set.of ("GrpE"), names (all (find (ctx, "SysE").getGroups ())));

		// This second copy is read while both SysE and SysF are members; its change at 398 must
		// not bring SysF back.
		EimRegistry other = find (ctx, "GrpE");
		EimRegistryGroupMember member = ctx.getNewRegistryGroupMember ();
		member.setName ("SysF");
		// Removal matches by the member's name, not by object identity.
		group.removeGroupMember (member);
		group.change ();
		assertEquals (Set.of ("SysE"), names (all (find (ctx, "GrpE").getGroupMembers ())));
		// a description change sends no member that was read
		other.setDescription ("members read before SysF left");
		other.change ();
		assertEquals (Set.of ("SysE"), names (all (find (ctx, "GrpE").getGroupMembers ())));
	} // end groupMembers

	/** More registries than one buffer holds: the list pages through Qgygtle. */
	@Test
	void listPages () throws Exception
	{
		Domain eim = eimDomain ();
		// 105 registries are more than one buffer of the list holds, so the list must read a
		// second page.
		for (int i = 0; i < 105; i++)
		{
			eim.addSystemRegistry (String.format ("Page%03d", i), OS400, null, null);
		} // end for
		eim.disconnect ();
		List<Object> registries = all (connect ().getRegistriesByName ("Page*", "", 0));
		assertEquals (105, names (registries).size ());
		// Index 104 holding Page104 shows that the later page follows the first instead of
		// repeating it, in the order of the zero-padded names.
		assertEquals ("Page104", ((EimRegistry) registries.get (104)).getName ());
	} // end listPages

	/** List a registry's users, change description and additional information; unknown user. */
	@Test
	void registryUsers () throws Exception
	{
		Domain eim = eimDomain ();
		Registry eimRegistry = eim.addSystemRegistry ("UserG", OS400, null, null);
		// The association brings the registry user "john" into existence; it is read back as
		// "JOHN" at 431.
		eim.addEid ("John", null).addAssociation (Association.EIM_TARGET, "UserG", "john");
		((RegistryUser) eimRegistry.getUsers ().iterator ().next ()).addAdditionalInfo ("old");

		EimiSeriesDomainContext ctx = connect ();
		EimRegistry registry = find (ctx, "UserG");
		// The "*" pattern lists every user of the registry; exactly one is expected.
		List<Object> users = all (ctx.getRegistryUsers (registry, "*"));
		assertEquals (1, users.size ());
		EimRegistryUser user = (EimRegistryUser) users.get (0);
		assertEquals ("JOHN", user.getRegistryUserName ());
		assertEquals (Set.of ("old"), names (all (user.getAdditionalInfo ())));
		user.setDescription ("changed");
		user.removeAdditionalInfo ("old");
		user.addAdditionalInfo ("new");
		// The new description and the additional-information removal and addition are all sent by
		// this one change().
		user.change ();
		RegistryUser eimUser = (RegistryUser) eimRegistry.getUsers ().iterator ().next ();
		assertEquals ("changed", eimUser.getDescription ());
		assertEquals (Set.of ("new"), eimUser.getAdditionalInfo ());

		// a change that fails while the user is gone keeps the edits it did not send
		Eid john = (Eid) eim.getEidsByName ("John").iterator ().next ();
		john.removeAssociation (Association.EIM_TARGET, "UserG", "john");
		user.setDescription ("again");
		user.addAdditionalInfo ("kept");
		assertThrows (EimObjectNotFoundException.class, user::change);
		john.addAssociation (Association.EIM_TARGET, "UserG", "john");
		// After the association is restored, the retry still holds the pending "kept" addition,
		// which the check at 450 confirms.
		user.change ();
		eimUser = (RegistryUser) eimRegistry.getUsers ().iterator ().next ();
		assertEquals (Set.of ("kept"), eimUser.getAdditionalInfo ());
		eim.disconnect ();

		// This user object is built locally, not read; change() on a user that is not in the
		// registry fails with EimObjectNotFoundException rather than creating it.
		EimRegistryUser nobody = ctx.getNewRegistryUser ();
		nobody.setRegistry (registry);
		nobody.setRegistryUserName ("nobody");
		nobody.setDescription ("none");
		assertThrows (EimObjectNotFoundException.class, nobody::change);
	} // end registryUsers
} // end EimiSeriesRegistryTest
