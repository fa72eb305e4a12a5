package com.ibm.os400.eim.apis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.eim.Association;
import com.ibm.eim.Domain;
import com.ibm.eim.Eid;
import com.ibm.eim.Registry;
import com.ibm.eim.RegistryUser;
import com.ibm.eim.apis.EimException;
import com.ibm.eim.apis.EimIdAssociation;
import com.ibm.eim.apis.EimPolicyAssociation;
import com.ibm.eim.apis.EimPolicyFilter;
import com.ibm.eim.apis.EimRegistry;
import com.ibm.eim.apis.EimUserIdentity;
import com.ibm.ui.framework.IllegalUserDataException;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

/**
 * Policy associations, the associations of a registry or registry user, and policy filters
 * through the iSeries API. Registries, filters and identifiers are
 * made through com.ibm.eim on the same domain.
 */
class EimiSeriesPolicyTest extends EimiSeriesFixture
{
	private static EimRegistry find (EimiSeriesDomainContext ctx, String name) throws EimException
	{
		return (EimRegistry) ctx.getRegistriesByName (name, "", 0).next ();
	} // end find

	/**
	 * @return "type source/filter>target/user" of each policy association and "type
	 *         identifier>registry/user" of each identifier association
	 */
	private static Set<String> keys (List<Object> associations)
	{
		Set<String> keys = new TreeSet<String> ();
		for (Object o : associations)
		{
			if (o instanceof EimPolicyAssociation)
			{
				EimPolicyAssociation a = (EimPolicyAssociation) o;
				keys.add (a.getType () + " " + a.getSourceRegistryName () + "/" + a.getPolicyFilter ().getFilterValue () +
					">" + a.getTargetRegistryName () + "/" + a.getTargetUserName ());
			}
			else
			{
				EimIdAssociation a = (EimIdAssociation) o;
				keys.add (a.getType () + " " + a.getIdentifierName () + ">" + a.getRegistryName () + "/" +
					a.getRegistryUserName ());
			} // end else
		} // end for
		return keys;
	} // end keys

	private static EimPolicyAssociation policy (EimiSeriesDomainContext ctx, int type, String source,
		EimPolicyFilter filter, String target, String user) throws EimException
	{
		EimPolicyAssociation association = ctx.getNewPolicyAssociation ();
		association.setType (type);
		if (source != null)
		{
			association.setSourceRegistry (find (ctx, source));
		} // end if
		if (filter != null)
		{
			association.setPolicyFilter (filter);
		} // end if
		association.setTargetRegistry (find (ctx, target));
		association.setTargetUserName (user);
		return association;
	} // end policy

	/** The certificate of the directory stand-in's LDAPS listener, DER. */
	private static byte[] certificate () throws Exception
	{
		KeyStore trust = KeyStore.getInstance ("PKCS12");
		try (InputStream in = new FileInputStream (s_server.getTrustStore ()))
		{
			trust.load (in, s_server.getTrustStorePassword ().toCharArray ());
		} // end try
		return trust.getCertificate (trust.aliases ().nextElement ()).getEncoded ();
	} // end certificate

	/**
	 * Add the three kinds of policy association, list them for the target
	 * registry, their registries, filter and target user, update the user, remove them; a
	 * filter value that names no DN; an unknown target registry.
	 */
	@Test
	void policyAssociations () throws Exception
	{
		Domain eim = eimDomain ();
		eim.addSystemRegistry ("PolSysA", Registry.EIM_REGTYPE_OS400, null, null);
		eim.addSystemRegistry ("PolCertA", Registry.EIM_REGTYPE_X509, null, null);
		Registry target = eim.addSystemRegistry ("PolTgtA", Registry.EIM_REGTYPE_OS400, null, null);
		target.setPolicyAssociationStatus (true);
		((Registry) eim.getRegistries ("PolCertA").iterator ().next ()).addCertificateFilter ("<SDN>CN=POL</SDN>");
		eim.disconnect ();

		EimiSeriesDomainContext ctx = connect ();
		EimPolicyFilter filter = ctx.getNewPolicyFilter (1);
		assertThrows (IllegalUserDataException.class, () -> filter.setFilterValue ("CN=POL"));
		filter.setSourceRegistryName ("PolCertA");
		filter.setFilterValue ("<SDN>CN=POL</SDN>");
		EimPolicyAssociation[] added = {policy (ctx, 8, null, null, "PolTgtA", "DOMAIN"),
			policy (ctx, 7, "PolSysA", null, "PolTgtA", "REGISTRY"),
			policy (ctx, 6, "PolCertA", filter, "PolTgtA", "CERT")};
		for (EimPolicyAssociation association : added)
		{
			association.add ();
		} // end for
		List<Object> listed = all (ctx.getRegistryAssociationsForUser (5, find (ctx, "PolTgtA"), null));
		assertEquals (Set.of ("6 PolCertA/<SDN>CN=POL</SDN>>PolTgtA/CERT", "7 PolSysA/>PolTgtA/REGISTRY",
			"8 />PolTgtA/DOMAIN"), keys (listed));

		for (Object o : listed)
		{
			if (((EimPolicyAssociation) o).getType () == 8)
			{
				// the default-domain association has no source registry (its listed name is "")
				assertNull (((EimPolicyAssociation) o).getSourceRegistry ());
			} // end if
		} // end for
		EimPolicyAssociation cert = (EimPolicyAssociation) listed.get (0);
		assertEquals ("PolCertA", cert.getSourceRegistry ().getName ());
		assertEquals ("PolTgtA", cert.getTargetRegistry ().getName ());
		assertTrue (cert.isTargetRegistryPolicyAssociationEnabled ());
		cert.getTargetRegistryUser ().setDescription ("certificate user");
		cert.updateTargetRegistryUser ();
		eim = eimDomain ();
		RegistryUser user = (RegistryUser) ((Registry) eim.getRegistries ("PolTgtA").iterator ().next ())
			.getUsers ("CERT").iterator ().next ();
		assertEquals ("certificate user", user.getDescription ());
		eim.disconnect ();

		for (EimPolicyAssociation association : added)
		{
			association.remove ();
		} // end for
		assertFalse (ctx.getRegistryAssociationsForUser (5, find (ctx, "PolTgtA"), null).hasNext ());
		EimPolicyAssociation unknown = policy (ctx, 8, null, null, "PolTgtA", "DOMAIN");
		unknown.setTargetRegistryName ("PolNoRegistry");
		assertThrows (EimException.class, unknown::add);
	} // end policyAssociations

	/** A source registry renamed after it was set is looked up by its new name. */
	@Test
	void sourceRegistryRenamed () throws Exception
	{
		Domain eim = eimDomain ();
		eim.addSystemRegistry ("PolSrcE", Registry.EIM_REGTYPE_OS400, null, null);
		eim.addSystemRegistry ("PolSrcF", Registry.EIM_REGTYPE_OS400, null, null);
		eim.disconnect ();
		EimiSeriesDomainContext ctx = connect ();
		EimPolicyAssociation association = ctx.getNewPolicyAssociation ();
		association.setSourceRegistry (find (ctx, "PolSrcE"));
		association.setSourceRegistryName ("PolSrcF");
		assertEquals ("PolSrcF", association.getSourceRegistry ().getName ());
	} // end sourceRegistryRenamed

	/**
	 * Registry associations for a registry with more associations than one buffer holds (later
	 * pages used to be read from the first), and for one user of it with its identifier associations.
	 */
	@Test
	void registryAssociationsPage () throws Exception
	{
		Domain eim = eimDomain ();
		eim.addSystemRegistry ("PolTgtC", Registry.EIM_REGTYPE_OS400, null, null);
		Eid eid = eim.addEid ("PolCal", null);
		for (int i = 0; i < 105; i++)
		{
			eid.addAssociation (Association.EIM_TARGET, "PolTgtC", String.format ("C%03d", i));
		} // end for
		eid.addAssociation (Association.EIM_ADMIN, "PolTgtC", "C000");
		eim.disconnect ();
		EimiSeriesDomainContext ctx = connect ();
		List<String> users = new ArrayList<String> ();
		for (Object a : all (ctx.getRegistryAssociationsForUser (1, find (ctx, "PolTgtC"), null)))
		{
			users.add (((EimIdAssociation) a).getRegistryUserName ());
		} // end for
		assertEquals (105, new TreeSet<String> (users).size ());
		assertEquals ("C104", users.get (104));
		assertEquals (Set.of ("1 PolCal>PolTgtC/C000", "4 PolCal>PolTgtC/C000"),
			keys (all (ctx.getRegistryAssociationsForUser (0, find (ctx, "PolTgtC"), "C000"))));
	} // end registryAssociationsPage

	/** The filters of a registry; the filters a certificate matches. */
	@Test
	void policyFilters () throws Exception
	{
		Domain eim = eimDomain ();
		Registry registry = eim.addSystemRegistry ("PolCertD", Registry.EIM_REGTYPE_X509, null, null);
		registry.addCertificateFilter ("<SDN>CN=ONE</SDN>");
		registry.addCertificateFilter ("<IDN>CN=CA</IDN>");
		eim.disconnect ();
		EimiSeriesDomainContext ctx = connect ();
		EimRegistry certs = find (ctx, "PolCertD");
		Set<String> values = new TreeSet<String> ();
		for (Object filter : all (ctx.getPolicyFilters (certs, 1)))
		{
			values.add (((EimPolicyFilter) filter).getFilterValue ());
		} // end for
		assertEquals (Set.of ("<IDN>CN=CA</IDN>", "<SDN>CN=ONE</SDN>"), values);

		byte[] der = certificate ();
		EimUserIdentity identity = new EimUserIdentity ()
		{
			public int getType ()
			{
				return 0;
			} // end getType

			public byte[] getData ()
			{
				return der;
			} // end getData
		};
		List<Object> formatted = all (ctx.getPolicyFiltersFromUserIdentity (identity, certs));
		EimPolicyFilter first = (EimPolicyFilter) formatted.get (0);
		assertTrue (first instanceof EimiSeriesCertificatePolicyFilter);
		assertEquals ("<SDN>CN=127.0.0.1</SDN><IDN>CN=127.0.0.1</IDN>", first.getFilterValue ());
	} // end policyFilters
} // end EimiSeriesPolicyTest
