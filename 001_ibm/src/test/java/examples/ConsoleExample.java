package examples;

import com.ibm.as400.access.AS400;
import com.ibm.eim.ConnectInfo;
import com.ibm.eim.Domain;
import com.ibm.eim.DomainManager;
import com.ibm.eim.Registry;
import com.ibm.eim.apis.EimIterator;
import com.ibm.eim.apis.EimPolicyAssociation;
import com.ibm.eim.apis.EimRegistry;
import com.ibm.eim.stubs.ibmi.EimHost;
import com.ibm.eim.ui.EimDmnPlcyAssocDetailsDataBean;
import com.ibm.eim.ui.EimDmnPlcyGeneralTabDataBean;
import com.ibm.eim.ui.EimDnUserTypeDataBean;
import com.ibm.eim.ui.EimDomainPreferences;
import com.ibm.eim.ui.EimKerberosUserTypeDataBean;
import com.ibm.eim.ui.EimKeytabUserTypeDataBean;
import com.ibm.eim.ui.EimPlcyAssocTableDataBean;
import com.ibm.eim.ui.EimServices;
import com.ibm.eim.ui.EimSysUserTypeDataBean;
import com.ibm.eim.ui.EimUserTypeDeckpaneBean;
import com.ibm.os400.eim.apis.EimiSeriesDomainContext;
import com.ibm.ui.framework.DataBean;
import com.ibm.ui.framework.UserTaskManager;
import com.ibm.ui.framework.swing.DeckPaneManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Example of the EIM data beans (com.ibm.eim.ui) doing the host console's part: connect to a
 * domain through an IBM i system, open the General tab of the domain's policy properties and
 * then the details of a default-domain policy association, in the order the console does, and
 * last the identity deck, switched through its four user types (distinguished name, Kerberos
 * principal, Kerberos keytab, system user). Each panel waits for OK or Cancel. The IBM i system is the stand-in com.ibm.eim.stubs.ibmi.EimHost,
 * attached in-process; the EIM domain lives in the directory stand-in started by the README's
 * command.
 * <p>
 * Argument: the URL of a domain to make (default: a new domain ConsoleExample&lt;time&gt; at
 * ldap://127.0.0.1:10389, under o=ibm,c=us).
 */
public class ConsoleExample
{
	private static final String BIND_DN = "cn=admin";
	private static final String PASSWORD = "secret";

	public static void main (String[] args) throws Exception
	{
		String url = (args.length > 0) ? args[0]
			: "ldap://127.0.0.1:10389/ibm-eimDomainName=ConsoleExample" + System.currentTimeMillis () + ",o=ibm,c=us";

		// The domain with a registry, made through com.ibm.eim
		Domain domain = DomainManager.getInstance ().createDomain (url, new ConnectInfo (BIND_DN, PASSWORD),
			"console example");
		domain.addSystemRegistry ("ExampleSys", Registry.EIM_REGTYPE_OS400, null, null);
		domain.disconnect ();

		// The console connects to the domain through the IBM i system
		EimHost.attach ("myibmi");
		EimiSeriesDomainContext ctx = connect (url);
		Properties settings = new Properties ();
		settings.setProperty (EimServices.LOCAL_ADMIN_DN, BIND_DN);
		EimServices eims = new EimServices (null, settings);

		// A default-domain policy association to ADMIN2 of ExampleSys, with additional information
		EimRegistry target = (EimRegistry) ctx.getRegistriesByName ("ExampleSys", "", 0).next ();
		EimPolicyAssociation added = ctx.getNewPolicyAssociation ();
		added.setType (8);
		added.setTargetRegistry (target);
		added.setTargetUserName ("ADMIN2");
		added.getTargetRegistryUser ().addAdditionalInfo ("Payroll");
		added.add ();

		// The domain's policy properties, General tab
		EimDmnPlcyGeneralTabDataBean gt = new EimDmnPlcyGeneralTabDataBean (eims, ctx, ctx.getCurrentDomain ());
		gt.load ();
		UserTaskManager utm = new UserTaskManager ("com.ibm.eim.ui.EimGui", "EIMADM_DMNPLCY_GENTAB",
			new DataBean[] {gt}, null, eims.getUIConsoleUserTaskManager ());
		gt.setUserTaskManager (utm);
		utm.invoke ();

		// The table of the domain's default-domain policy associations opens the details of one
		List<EimPolicyAssociation> rows = new ArrayList<EimPolicyAssociation> ();
		for (EimIterator i = ctx.getRegistryAssociationsForUser (8, target, null); i.hasNext ();)
		{
			rows.add ((EimPolicyAssociation) i.next ());
		} // end for
		EimPlcyAssocTableDataBean table = new EimPlcyAssocTableDataBean (rows.toArray (new EimPolicyAssociation[0]));
		new EimDmnPlcyAssocDetailsDataBean ().display (rows.get (0), table, eims.getUIConsoleUserTaskManager ());

		// The identity deck: a pane for each user type, switched as the host's user-type selector does
		EimUserTypeDeckpaneBean[] panes = {
			new EimDnUserTypeDataBean ("EIMADM_DN_NOPWD_PANE", eims, EimDnUserTypeDataBean.NO_PASSWORD_TYPE, true),
			new EimKerberosUserTypeDataBean ("EIMADM_KRB_NOPWD_PANE", eims, EimKerberosUserTypeDataBean.NO_PASSWORD_TYPE, true),
			new EimKeytabUserTypeDataBean ("EIMADM_KEYTAB_PANE", eims),
			new EimSysUserTypeDataBean ("EIMADM_SYSUSR_NOPWD_PANE", eims, EimSysUserTypeDataBean.NO_PASSWORD_TYPE) };
		UserTaskManager deck = new UserTaskManager ("com.ibm.eim.ui.EimGui", "EIMADM_IDENTITY_NOPWD_PANEL",
			panes, null, eims.getUIConsoleUserTaskManager ());
		DeckPaneManager dpm = deck.getPanelManager ().getDeckPaneManager ("Identity_Deck");
		EimDomainPreferences prefs = new EimDomainPreferences (new Properties (), ctx.getDomainName ());
		for (EimUserTypeDeckpaneBean pane : panes)
		{
			pane.load (dpm);
			pane.loadFromPreferences (prefs);
			pane.refreshPanel ();
			pane.enablePanelComponents (true);
		} // end for
		panes[0].display (true);
		for (int i = 1; i <= panes.length; i++)
		{
			panes[i - 1].setDeckPaneNotDisplayed ();
			panes[i % panes.length].display (false);
			System.out.println ("Identity pane shown: " + dpm.getShownPane () + " (" + panes[i % panes.length].userTypeToString () + ")");
		} // end for
		if (deck.invoke ())
		{
			panes[0].saveCnnPreferences (prefs);
			System.out.println ("Identity: " + panes[0].getUserName ());
		} // end if

		// What the domain holds now, read again through a new connection
		EimiSeriesDomainContext again = connect (url);
		EimPolicyAssociation reread = (EimPolicyAssociation) again.getRegistryAssociationsForUser (8, target, null).next ();
		List<Object> info = new ArrayList<Object> ();
		for (EimIterator i = reread.getTargetRegistryUser ().getAdditionalInfo (); i.hasNext ();)
		{
			info.add (i.next ());
		} // end for
		System.out.println ("Policy associations enabled: " + again.getCurrentDomain ().isPolicyAssociationSupportEnabled () +
			"; additional information of ADMIN2: " + info);
		again.close ();
		ctx.close ();
	} // end main

	private static EimiSeriesDomainContext connect (String url) throws Exception
	{
		EimiSeriesDomainContext ctx = new EimiSeriesDomainContext (new AS400 ("myibmi", "user", "password"));
		ctx.setLdapUrl (url);
		ctx.setBindDn (BIND_DN);
		ctx.setBindPassword (PASSWORD);
		ctx.ConnectToEim ();
		return ctx;
	} // end connect
} // end ConsoleExample
