package com.ibm.os400.eim.apis;

import com.ibm.as400.access.AS400;
import com.ibm.eim.ConnectInfo;
import com.ibm.eim.Domain;
import com.ibm.eim.DomainManager;
import com.ibm.eim.apis.EimException;
import com.ibm.eim.apis.EimIterator;
import com.ibm.eim.stubs.directory.EimDirectoryServer;
import com.ibm.eim.stubs.ibmi.EimHost;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;

/**
 * Shared set-up of the iSeries tests: the directory stand-in started in-process on a free
 * port, one EIM domain in it, and the IBM i stand-in attached as system "eimtest" with that
 * domain as its EIM configuration. Contexts made by connect() are closed after each test.
 */
abstract class EimiSeriesFixture
{
	static final EimDirectoryServer s_server;
	static final String s_url;
	static final AS400 s_system = new AS400 ("eimtest", "user", "password");
	private final List<EimiSeriesDomainContext> m_contexts = new ArrayList<EimiSeriesDomainContext> ();

	static
	{
		try
		{
			s_server = EimDirectoryServer.start ();
			s_url = domainUrl ("iSeries");
			DomainManager.getInstance ().createDomain (s_url, connectInfo (), "iSeries tests").disconnect ();
			Properties config = new Properties ();
			config.setProperty (EimHost.ENABLED, "true");
			config.setProperty (EimHost.LDAP_URL, s_url);
			EimHost.attach ("eimtest", config);
		} // end try
		catch (Exception ex)
		{
			throw new ExceptionInInitializerError (ex);
		} // end catch
	} // end static

	static String domainUrl (String name)
	{
		return s_server.getLdapUrl () + "/ibm-eimDomainName=" + name + "," + s_server.getParentDn ();
	} // end domainUrl

	static ConnectInfo connectInfo ()
	{
		return new ConnectInfo (s_server.getBindDn (), s_server.getPassword ());
	} // end connectInfo

	/**
	 * @return the test domain through com.ibm.eim; the caller disconnects it
	 */
	static Domain eimDomain () throws Exception
	{
		return DomainManager.getInstance ().getDomain (s_url, connectInfo ());
	} // end eimDomain

	/**
	 * Gives a connection object the test domain's URL (or url) and the bind identity.
	 */
	static <T extends EimiSeriesConnectionInfo> T bound (T info, String url)
	{
		info.setLdapUrl (url);
		info.setBindDn (s_server.getBindDn ());
		info.setBindPassword (s_server.getPassword ());
		return info;
	} // end bound

	/**
	 * @return a domain context of the test domain, connected as a caller does
	 */
	EimiSeriesDomainContext connect () throws EimException
	{
		EimiSeriesDomainContext ctx = bound (new EimiSeriesDomainContext (s_system), s_url);
		ctx.ConnectToEim ();
		m_contexts.add (ctx);
		return ctx;
	} // end connect

	static List<Object> all (EimIterator it) throws EimException
	{
		List<Object> list = new ArrayList<Object> ();
		while (it.hasNext ())
		{
			list.add (it.next ());
		} // end while
		return list;
	} // end all

	@AfterEach
	void closeContexts ()
	{
		for (EimiSeriesDomainContext ctx : m_contexts)
		{
			ctx.close ();
		} // end for
	} // end closeContexts
} // end EimiSeriesFixture
