/*
 * Tests the iSeries EIM API's connection lifecycle, its verify object, the current-domain lookup
 * and domain create, change and delete, all against the fixture's directory server and host. Each
 * object gets its LDAP URL and bind identity from bound(), while connect() also registers its
 * context so the fixture closes it after each test. Results are cross-checked through com.ibm.eim,
 * which writes to the same directory domains.
 */
package com.ibm.os400.eim.apis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.as400.access.AS400;
import com.ibm.eim.Domain;
import com.ibm.eim.DomainManager;
import com.ibm.eim.Registry;
import com.ibm.eim.apis.EimBadStateException;
import com.ibm.eim.apis.EimDomain;
import com.ibm.eim.apis.EimException;
import com.ibm.eim.apis.EimIllegalValueException;
import com.ibm.eim.apis.EimNotConfiguredException;
import com.ibm.eim.stubs.ibmi.EimHost;

import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * Connections, verification and domains through the iSeries API.
 */
class EimiSeriesDomainTest extends EimiSeriesFixture
{
	/** Connect, a second connect refused, close; a call without a handle fails on the host. */
	@Test
	void connectAndClose () throws Exception
	{
		EimiSeriesDomainContext ctx = connect ();
		ctx.getRegistriesByName ("*", "", 0);
		// A context that is already connected refuses a second ConnectToEim with
		// EimBadStateException.
		assertThrows (EimBadStateException.class, ctx::ConnectToEim);
		ctx.close ();
		// After close the context holds no handle, so the host call fails and MCH3601 reaches the
		// EimException message.
		EimException ex = assertThrows (EimException.class, () -> ctx.getRegistriesByName ("*", "", 0));
		assertTrue (ex.getMessage ().contains ("MCH3601"), ex.getMessage ());
		// A closed context can connect again and work normally.
		ctx.ConnectToEim ();
		ctx.getRegistriesByName ("*", "", 0);
	} // end connectAndClose

	/** Verify connection, domain and registry; contexts from the verify object. */
	@Test
	void verify () throws Exception
	{
		Domain eim = eimDomain ();
		// The registry is made through com.ibm.eim, and that domain is disconnected before the
		// iSeries verify object reads it.
		eim.addSystemRegistry ("VerifyReg", Registry.EIM_REGTYPE_OS400, null, null);
		eim.disconnect ();
		EimiSeriesVerify verify = bound (new EimiSeriesVerify (s_system), s_url);
		assertTrue (verify.verifyConnection ());
		assertTrue (verify.verifyDomain ());
		assertTrue (verify.verifyRegistry ("VerifyReg", "", 1));
		assertFalse (verify.verifyRegistry ("VerifyReg", "", 2));
		EimiSeriesDomainContext ctx = (EimiSeriesDomainContext) verify.getEimDomainContext ();
		assertTrue (ctx.getRegistriesByName ("VerifyReg", "", 0).hasNext ());
		ctx.close ();
		EimDomain domain = (EimDomain) verify.getEimControllerContext ().getDomains ().next ();
		assertEquals ("iSeries tests", domain.getDescription ());

		// An unknown domain name makes verifyDomain return false instead of throwing.
		verify.setLdapUrl (domainUrl ("NoSuchDomain"));
		assertFalse (verify.verifyDomain ());
		verify.setLdapUrl (s_url);
		// A wrong bind password makes verifyConnection throw, with LDAP error 49 in the message.
		verify.setBindPassword ("wrong");
		EimException ex = assertThrows (EimException.class, verify::verifyConnection);
		assertTrue (ex.getMessage ().contains ("LDAP error 49"), ex.getMessage ());
	} // end verify

	/** The current domain from the system's EIM configuration, set, its DN; not configured. */
	@Test
	void currentDomain () throws Exception
	{
		// With an empty URL, getCurrentDomain must take the domain from the host's EIM
		// configuration, which the fixture set to s_url.
		EimiSeriesDomainContext ctx = bound (new EimiSeriesDomainContext (s_system), "");
		EimDomain domain = ctx.getCurrentDomain ();
		assertEquals (s_url, domain.getLdapUrl ());
		assertEquals ("ibm-eimDomainName=iSeries," + s_server.getParentDn (), domain.getDN ());
		EimDomain other = new EimiSeriesControllerContext (s_system).getNewDomain ();
		ctx.setCurrentDomain (other);
		assertSame (other, ctx.getCurrentDomain ());

		// A host attached with empty properties has no EIM configuration, so getCurrentDomain
		// throws EimNotConfiguredException.
		EimHost.attach ("noeim", new Properties ());
		EimiSeriesDomainContext none = bound (new EimiSeriesDomainContext (new AS400 ("noeim", "user", "password")), "");
		assertThrows (EimNotConfiguredException.class, none::getCurrentDomain);
	} // end currentDomain

	/** Create a domain, change it, list the server's domains, delete it as the current domain. */
	@Test
	void createChangeDeleteDomain () throws Exception
	{
		String url = domainUrl ("Created");
		// The controller is bound to the bare server URL rather than a domain URL, so it can list
		// and create domains.
		EimiSeriesControllerContext controller = bound (new EimiSeriesControllerContext (s_system), s_server.getLdapUrl ());
		EimDomain domain = controller.getNewDomain ();
		domain.setLdapUrl (url);
		domain.setDescription ("new");
		domain.create ();
		domain.setDescription ("changed");
		domain.enablePolicyAssociationSupport (true);
		domain.change ();
		// The domain is read back through com.ibm.eim to confirm the change reached the directory.
		Domain eim = DomainManager.getInstance ().getDomain (url, connectInfo ());
		assertEquals ("changed", eim.getDescription ());
		assertTrue (eim.getPolicyAssociationStatus ());
		eim.disconnect ();
		assertTrue (all (controller.getDomains ()).stream ().anyMatch (d -> ((EimDomain) d).getLdapUrl ().equalsIgnoreCase (url)));

		EimDomain bad = controller.getNewDomain ();
		// create rejects a domain name containing '*' with EimIllegalValueException.
		bad.setLdapUrl (domainUrl ("Bad*Name"));
		assertThrows (EimIllegalValueException.class, bad::create);

		// After the current domain is deleted, a fresh verify object bound to that URL finds no
		// domain there.
		bound (new EimiSeriesDomainContext (s_system), url).deleteCurrentDomain ();
		assertFalse (bound (new EimiSeriesVerify (s_system), url).verifyDomain ());
	} // end createChangeDeleteDomain
} // end EimiSeriesDomainTest
