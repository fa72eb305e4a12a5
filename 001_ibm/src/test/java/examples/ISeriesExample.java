package examples;

import com.ibm.as400.access.AS400;
import com.ibm.eim.ConnectInfo;
import com.ibm.eim.Domain;
import com.ibm.eim.DomainManager;
import com.ibm.eim.Registry;
import com.ibm.eim.apis.EimIdAssociation;
import com.ibm.eim.apis.EimIdentifier;
import com.ibm.eim.apis.EimIterator;
import com.ibm.eim.apis.EimMapping;
import com.ibm.eim.apis.EimRegistry;
import com.ibm.eim.apis.EimRegistryType;
import com.ibm.eim.stubs.ibmi.EimHost;
import com.ibm.os400.eim.apis.EimiSeriesDomainContext;

/**
 * Example of the iSeries EIM API (com.ibm.os400.eim.apis): through an IBM i system, create two
 * registries, find an identifier, associate it with a user of each and look up which user of
 * the one registry a user of the other maps to. The IBM i system is the stand-in
 * com.ibm.eim.stubs.ibmi.EimHost, attached in-process; the EIM domain lives in the directory
 * stand-in started by the README's command.
 * <p>
 * Argument: the URL of a domain to make (default: a new domain iSeriesExample&lt;time&gt; at
 * ldap://127.0.0.1:10389, under o=ibm,c=us, so that every run starts afresh).
 */
public class ISeriesExample
{
	private static final String BIND_DN = "cn=admin";
	private static final String PASSWORD = "secret";

	public static void main (String[] args) throws Exception
	{
		String url = (args.length > 0) ? args[0]
			: "ldap://127.0.0.1:10389/ibm-eimDomainName=iSeriesExample" + System.currentTimeMillis () + ",o=ibm,c=us";

		// The iSeries API creates neither domains nor identifiers: those come from com.ibm.eim.
		Domain domain = DomainManager.getInstance ().createDomain (url, new ConnectInfo (BIND_DN, PASSWORD),
			"iSeries example");
		domain.addEid ("Pat", "a person with a desktop and an IBM i user");
		domain.disconnect ();

		EimHost.attach ("myibmi");
		AS400 system = new AS400 ("myibmi", "user", "password");
		EimiSeriesDomainContext ctx = new EimiSeriesDomainContext (system);
		ctx.setLdapUrl (url);
		ctx.setBindDn (BIND_DN);
		ctx.setBindPassword (PASSWORD);
		ctx.ConnectToEim ();
		try
		{
			EimRegistry desktop = createRegistry (ctx, "Desktop", Registry.EIM_REGTYPE_WIN2K);
			EimRegistry ibmi = createRegistry (ctx, "MyIBMi", Registry.EIM_REGTYPE_OS400);
			EimIdentifier pat = (EimIdentifier) ctx.getIdentifiersByName ("Pat").next ();
			associate (ctx, pat, desktop, "pat", 2);     // source
			associate (ctx, pat, ibmi, "PATUSR", 1);     // target

			EimIterator mappings = ctx.getTargetFromSource (desktop, "pat", ibmi, null);
			while (mappings.hasNext ())
			{
				EimMapping mapping = (EimMapping) mappings.next ();
				System.out.println ("pat of Desktop maps to " + mapping.getTargetRegistryUserName () + " of " +
					mapping.getTargetRegistryName () + " (identifier " + mapping.getEimIdentifier ().getUniqueName () + ")");
			} // end while
		} // end try
		finally
		{
			ctx.close ();
		} // end finally
	} // end main

	private static EimRegistry createRegistry (EimiSeriesDomainContext ctx, String name, String type) throws Exception
	{
		EimRegistry registry = ctx.getNewRegistry ();
		registry.setName (name);
		registry.setKind (1);
		registry.setType (new EimRegistryType (type));
		registry.create ();
		return (EimRegistry) ctx.getRegistriesByName (name, "", 0).next ();
	} // end createRegistry

	private static void associate (EimiSeriesDomainContext ctx, EimIdentifier identifier, EimRegistry registry,
		String user, int type) throws Exception
	{
		EimIdAssociation association = ctx.getNewIdAssociation ();
		association.setIdentifier (identifier);
		association.setRegistry (registry);
		association.setRegistryUserName (user);
		association.setType (type);
		association.add ();
	} // end associate
} // end ISeriesExample
