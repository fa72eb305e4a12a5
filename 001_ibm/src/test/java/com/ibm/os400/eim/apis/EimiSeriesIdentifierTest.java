package com.ibm.os400.eim.apis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.eim.Association;
import com.ibm.eim.Domain;
import com.ibm.eim.Eid;
import com.ibm.eim.Registry;
import com.ibm.eim.RegistryUser;
import com.ibm.eim.apis.EimException;
import com.ibm.eim.apis.EimIdAssociation;
import com.ibm.eim.apis.EimIdentifier;
import com.ibm.eim.apis.EimIdentifierInfo;
import com.ibm.eim.apis.EimMapping;
import com.ibm.eim.apis.EimObjectNotFoundException;
import com.ibm.eim.apis.EimRegistry;
import com.ibm.eim.apis.EimRegistryUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

/**
 * Identifiers, identifier associations and mapping lookups through the iSeries API. Registries
 * and identifiers are made through com.ibm.eim on the same domain.
 */
class EimiSeriesIdentifierTest extends EimiSeriesFixture
{
	/**
	 * Makes system registries and identifiers through com.ibm.eim.
	 */
	private static Domain setUp (String[] registries, String... identifiers) throws Exception
	{
		Domain eim = eimDomain ();
		for (String registry : registries)
		{
			eim.addSystemRegistry (registry, Registry.EIM_REGTYPE_OS400, null, null);
		} // end for
		for (String identifier : identifiers)
		{
			eim.addEid (identifier, null);
		} // end for
		return eim;
	} // end setUp

	private static EimRegistry find (EimiSeriesDomainContext ctx, String name) throws EimException
	{
		return (EimRegistry) ctx.getRegistriesByName (name, "", 0).next ();
	} // end find

	private static void associate (EimiSeriesDomainContext ctx, EimIdentifier identifier, String registry,
		String user, int type) throws EimException
	{
		EimIdAssociation association = ctx.getNewIdAssociation ();
		association.setIdentifier (identifier);
		association.setRegistry (find (ctx, registry));
		association.setRegistryUserName (user);
		association.setType (type);
		association.add ();
	} // end associate

	/**
	 * @return "registry/user/type" of each identifier association, or the unique name of
	 *         each identifier, or "user@registry:identifier" of each mapping
	 */
	private static Set<String> keys (List<Object> objects)
	{
		Set<String> keys = new TreeSet<String> ();
		for (Object o : objects)
		{
			if (o instanceof EimIdAssociation)
			{
				EimIdAssociation a = (EimIdAssociation) o;
				keys.add (a.getRegistryName () + "/" + a.getRegistryUserName () + "/" + a.getType ());
			}
			else if (o instanceof EimMapping)
			{
				EimMapping m = (EimMapping) o;
				keys.add (m.getTargetRegistryUserName () + "@" + m.getTargetRegistryName () + ":" +
					m.getEimIdentifier ().getUniqueName ());
			}
			else
			{
				keys.add (((EimIdentifier) o).getUniqueName ());
			} // end else
		} // end for
		return keys;
	} // end keys

	/** Identifiers by name (an alias matches), unique name and UUID; a unique name not there. */
	@Test
	void findIdentifiers () throws Exception
	{
		Domain eim = setUp (new String[0], "IdAnn");
		Eid ann = (Eid) eim.getEidsByName ("IdAnn").iterator ().next ();
		ann.addAlias ("Annie");
		String uuid = ann.getUuid ();
		eim.disconnect ();

		EimiSeriesDomainContext ctx = connect ();
		assertEquals (Set.of ("IdAnn"), keys (all (ctx.getIdentifiersByName ("Annie"))));
		assertEquals ("IdAnn", ctx.getIdentifierByUniqueName ("IdAnn").getUniqueName ());
		assertEquals ("IdAnn", ctx.getIdentifierByUuid (uuid).getUniqueName ());
		assertThrows (EimObjectNotFoundException.class, () -> ctx.getIdentifierByUniqueName ("IdNobody"));
	} // end findIdentifiers

	/**
	 * Add associations, list an identifier's, find a user's identifiers,
	 * remove one named by EimIdentifierInfo; unknown identifier, unknown registry.
	 */
	@Test
	void associations () throws Exception
	{
		setUp (new String[] {"IdSrcB", "IdTgtB"}, "IdBob").disconnect ();
		EimiSeriesDomainContext ctx = connect ();
		EimIdentifier bob = ctx.getIdentifierByUniqueName ("IdBob");
		associate (ctx, bob, "IdSrcB", "BOB", 2);
		associate (ctx, bob, "IdTgtB", "BOBT", 1);
		assertEquals (Set.of ("IdSrcB/BOB/2", "IdTgtB/BOBT/1"), keys (all (ctx.getAssociationsForIdentifier (bob))));
		assertEquals (Set.of ("IdBob"), keys (all (ctx.getIdentifiersForUser (find (ctx, "IdSrcB"), "BOB", 2))));

		EimIdAssociation association = ctx.getNewIdAssociation ();
		association.setIdentifierInfo (new EimIdentifierInfo (0, "IdBob"));
		association.setRegistryName ("IdSrcB");
		association.setRegistryUserName ("BOB");
		association.setType (2);
		association.remove ();
		assertEquals (Set.of ("IdTgtB/BOBT/1"), keys (all (ctx.getAssociationsForIdentifier (bob))));
		assertFalse (ctx.getIdentifiersForUser (find (ctx, "IdSrcB"), "BOB", 2).hasNext ());

		association.setIdentifierInfo (new EimIdentifierInfo (0, "IdNobody"));
		assertThrows (EimObjectNotFoundException.class, association::add);
		association.setIdentifierInfo (new EimIdentifierInfo (0, "IdBob"));
		association.setRegistryName ("IdNoRegistry");
		assertThrows (EimException.class, association::add);
	} // end associations

	/** An association's registry and registry user; the user's description updated. */
	@Test
	void associationRegistryUser () throws Exception
	{
		setUp (new String[] {"IdTgtC"}, "IdCy").disconnect ();
		EimiSeriesDomainContext ctx = connect ();
		EimIdentifier cy = ctx.getIdentifierByUniqueName ("IdCy");
		associate (ctx, cy, "IdTgtC", "CY", 1);
		EimIdAssociation association = (EimIdAssociation) ctx.getAssociationsForIdentifier (cy).next ();
		assertEquals ("IdTgtC", association.getRegistry ().getName ());
		EimRegistryUser user = association.getRegistryUser ();
		assertEquals ("CY", user.getRegistryUserName ());
		user.setDescription ("updated");
		association.updateRegistryUser ();

		Domain eim = eimDomain ();
		Registry registry = (Registry) eim.getRegistries ("IdTgtC").iterator ().next ();
		assertEquals ("updated", ((RegistryUser) registry.getUsers ("CY").iterator ().next ()).getDescription ());
		eim.disconnect ();
	} // end associationRegistryUser

	/**
	 * Target from source, for a user of one identifier and for a user of two
	 * (then each identifier's targets are looked up); target from an identifier.
	 */
	@Test
	void mappingLookups () throws Exception
	{
		setUp (new String[] {"IdSrcD", "IdTgtD"}, "IdDan", "IdDee", "IdDot").disconnect ();
		EimiSeriesDomainContext ctx = connect ();
		EimRegistry source = find (ctx, "IdSrcD");
		EimRegistry target = find (ctx, "IdTgtD");
		EimIdentifier dan = ctx.getIdentifierByUniqueName ("IdDan");
		associate (ctx, dan, "IdSrcD", "DAN", 2);
		associate (ctx, dan, "IdTgtD", "DANT", 1);
		for (String name : new String[] {"IdDee", "IdDot"})
		{
			EimIdentifier identifier = ctx.getIdentifierByUniqueName (name);
			associate (ctx, identifier, "IdSrcD", "SHARED", 2);
			associate (ctx, identifier, "IdTgtD", name.toUpperCase (), 1);
		} // end for

		assertEquals (Set.of ("DANT@IdTgtD:IdDan"), keys (all (ctx.getTargetFromSource (source, "DAN", target, null))));
		assertEquals (Set.of ("IDDEE@IdTgtD:IdDee", "IDDOT@IdTgtD:IdDot"),
			keys (all (ctx.getTargetFromSource (source, "SHARED", target, null))));
		assertEquals (Set.of ("DANT@IdTgtD:IdDan"), keys (all (ctx.getTargetFromIdentifier (dan, target, null))));
		assertFalse (ctx.getTargetFromSource (source, "NOBODY", target, null).hasNext ());
	} // end mappingLookups

	/** An identifier with more associations than one buffer holds (later pages used to be read from the first). */
	@Test
	void associationsPage () throws Exception
	{
		Domain eim = setUp (new String[] {"IdTgtE"}, "IdEve");
		Eid eve = (Eid) eim.getEidsByName ("IdEve").iterator ().next ();
		for (int i = 0; i < 105; i++)
		{
			eve.addAssociation (Association.EIM_TARGET, "IdTgtE", String.format ("E%03d", i));
		} // end for
		eim.disconnect ();
		EimiSeriesDomainContext ctx = connect ();
		List<String> users = new ArrayList<String> ();
		for (Object a : all (ctx.getAssociationsForIdentifier (ctx.getIdentifierByUniqueName ("IdEve"))))
		{
			users.add (((EimIdAssociation) a).getRegistryUserName ());
		} // end for
		assertEquals (105, new TreeSet<String> (users).size ());
		assertEquals ("E104", users.get (104));
	} // end associationsPage
} // end EimiSeriesIdentifierTest
