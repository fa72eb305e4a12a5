/*
 * Drives the domain policy beans the way the host console does, and checks what reaches the
 * directory. A directory server, the UiPlcy domain and an attached host are set up once. Each test
 * then installs a DialogAnswerer that records every message box in shown. It answers each panel by
 * running the next queued action from user and pressing OK, or Cancel when the queue is empty.
 * Settings are read back through a fresh iSeries connection or through com.ibm.eim, so a check
 * never relies on a bean's own state.
 */
package com.ibm.eim.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.as400.access.AS400;
import com.ibm.eim.ConnectInfo;
import com.ibm.eim.Domain;
import com.ibm.eim.DomainManager;
import com.ibm.eim.Registry;
import com.ibm.eim.RegistryUser;
import com.ibm.eim.apis.EimDomain;
import com.ibm.eim.apis.EimException;
import com.ibm.eim.apis.EimIterator;
import com.ibm.eim.apis.EimPolicyAssociation;
import com.ibm.eim.apis.EimRegistry;
import com.ibm.eim.stubs.directory.EimDirectoryServer;
import com.ibm.eim.stubs.ibmi.EimHost;
import com.ibm.os400.eim.apis.EimiSeriesDomainContext;
import com.ibm.ui.framework.DataBean;
import com.ibm.ui.framework.DialogAnswerer;
import com.ibm.ui.framework.UserTaskManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The domain policy beans as the host console drives them, on a domain reached through
 * the iSeries classes on the IBM i and directory stand-ins. The panels are answered through the
 * framework's DialogAnswerer, so no window is shown.
 */
class EimDmnPlcyBeansTest {
    /**
     * Panel id of the General tab; it also prefixes caption keys, as in GENTAB + "." + CHECKBOX.
     */
    private static final String GENTAB = "EIMADM_DMNPLCY_GENTAB";
    private static final String CHECKBOX = "DftDmnPlcy_EnableCheckbox";
    private static final String ADDL_INFO = "DftDmnAssoc_AddlInfo";

    /**
     * Shared by every test: started once in startHost and read by url() and ci().
     */
    private static EimDirectoryServer s_server;
    private static AS400 s_system;

    private final EimServices eims = new EimServices(null, new Properties());
    /**
     * Every context opened by connect() is kept here so tearDown closes it, including contexts
     * opened only to read a setting back.
     */
    private final List<EimiSeriesDomainContext> contexts = new ArrayList<>();
    /** Message boxes ("title: text"), in the order shown. */
    private final List<String> shown = new ArrayList<>();
    /** What the user does each time a panel is shown before pressing OK; none left: Cancel. */
    private final Deque<Consumer<UserTaskManager>> user = new ArrayDeque<>();

    @BeforeAll
    static void startHost() throws Exception {
        // The server must run first, since url() and ci() read it; the domain's connection is
        // dropped at once, so tests reach the domain only through fresh connections.
        s_server = EimDirectoryServer.start();
        DomainManager.getInstance().createDomain(url("UiPlcy"), ci(), "UI tests").disconnect();
        Properties config = new Properties();
        config.setProperty(EimHost.ENABLED, "true");
        config.setProperty(EimHost.LDAP_URL, url("UiPlcy"));
        // The host name "eimui" is registered with a config that points at UiPlcy, so the AS400
        // object built below on the same name reaches that domain.
        EimHost.attach("eimui", config);
        s_system = new AS400("eimui", "user", "password");
    }

    @BeforeEach
    void answerDialogs() {
        DialogAnswerer.install(new DialogAnswerer() {
            public void message(String title, String message) {
                shown.add(title + ": " + message);
            }

            public boolean panel(UserTaskManager utm) {
                // Each showing of a panel consumes one action; a panel shown again after a failed
                // save or check takes the next one, and an empty deque gives null, which is
                // answered as Cancel.
                Consumer<UserTaskManager> action = user.poll();
                if (action != null)
                    action.accept(utm);
                return action != null;
            }

            public String password(String title, String label) {
                // No test here expects a password prompt; returning null cancels any that appears.
                return null;
            }
        });
    }

    @AfterEach
    void tearDown() {
        // Removing the answerer keeps the next test from running with this instance's lists.
        DialogAnswerer.install(null);
        contexts.forEach(EimiSeriesDomainContext::close);
    }

    private static String url(String domain) {
        // For domain UiPlcy this gives the server's LDAP URL, then "/ibm-eimDomainName=UiPlcy,"
        // and the server's parent DN.
        return s_server.getLdapUrl() + "/ibm-eimDomainName=" + domain + "," + s_server.getParentDn();
    }

    private static ConnectInfo ci() {
        return new ConnectInfo(s_server.getBindDn(), s_server.getPassword());
    }

    /** A domain context connected through the iSeries classes, as the console holds one. */
    private EimiSeriesDomainContext connect(String domain) throws EimException {
        // The URL and bind identity are set before ConnectToEim, which binds with them; if the
        // connect throws, the context is never recorded and nothing is left to close.
        EimiSeriesDomainContext ctx = new EimiSeriesDomainContext(s_system);
        ctx.setLdapUrl(url(domain));
        ctx.setBindDn(s_server.getBindDn());
        ctx.setBindPassword(s_server.getPassword());
        ctx.ConnectToEim();
        contexts.add(ctx);
        return ctx;
    }

    /** The host's part for the General tab, up to the panel being ready to show. */
    private UserTaskManager generalTab(EimiSeriesDomainContext ctx, EimDomain dmn) {
        EimDmnPlcyGeneralTabDataBean gt = new EimDmnPlcyGeneralTabDataBean(eims, ctx, dmn);
        // load() runs before the UserTaskManager is built, so the panel starts from the values the
        // bean read; the manager is handed back to the bean afterwards.
        gt.load();
        UserTaskManager utm = new UserTaskManager("com.ibm.eim.ui.EimGui", GENTAB, new DataBean[] {gt}, null, null);
        gt.setUserTaskManager(utm);
        return utm;
    }

    private static Consumer<UserTaskManager> check(boolean on) {
        return utm -> ((JCheckBox) utm.getPanelManager().getComponent(CHECKBOX)).setSelected(on);
    }

    /** @return the policy association setting as a new connection reads it */
    private boolean policySupport(String domain) throws EimException {
        // A new connection reads the stored setting, not the value held by the tab's own context.
        return connect(domain).getCurrentDomain().isPolicyAssociationSupportEnabled();
    }

    private static Domain eim(String domain) throws Exception {
        return DomainManager.getInstance().getDomain(url(domain), ci());
    }

    /** Another administrator sets the policy association setting through com.ibm.eim. */
    private static void setPolicySupport(boolean on) {
        try {
            Domain d = eim("UiPlcy");
            d.setPolicyAssociationStatus(on);
            d.disconnect();
        } catch (Exception e) {
            // Checked exceptions are wrapped so this can run inside a Consumer queued for the
            // answerer.
            throw new IllegalStateException(e);
        }
    }

    @Test
    void generalTabSwitchesPolicyAssociations() throws Exception {
        // Starting from false makes the loop a round trip. With on true the box shows unchecked,
        // is checked and is saved as true. The next pass connects afresh, sees the box checked,
        // unchecks it and saves false.
        setPolicySupport(false);
        for (boolean on : new boolean[] {true, false}) {
            EimiSeriesDomainContext ctx = connect("UiPlcy");
            UserTaskManager utm = generalTab(ctx, ctx.getCurrentDomain());
            assertEquals("Enable policy associations for domain UiPlcy", utm.getCaptionText(GENTAB + "." + CHECKBOX));
            assertEquals(!on, ((JCheckBox) utm.getPanelManager().getComponent(CHECKBOX)).isSelected());
            user.add(check(on));
            // invoke() is true here because an action was queued, which the answerer turns into
            // OK.
            assertTrue(utm.invoke());
            assertEquals(on, policySupport("UiPlcy"));
        }
        assertEquals(List.of(), shown);
    }

    @Test
    void generalTabUnchangedOrFailing() throws Exception { // no change writes nothing; a failing save
        setPolicySupport(false);
        EimiSeriesDomainContext ctx = connect("UiPlcy");
        UserTaskManager utm = generalTab(ctx, ctx.getCurrentDomain());
        // another administrator enables the setting while the tab is open; OK without a change keeps it
        user.add(u -> setPolicySupport(true));
        // The bean saw false when it loaded, and the box is left as shown, so the true written
        // meanwhile must survive; an unchanged tab writes nothing.
        assertTrue(utm.invoke());
        assertTrue(policySupport("UiPlcy"));

        // the domain is deleted while the tab is open: the save shows why it failed
        DomainManager.getInstance().createDomain(url("UiGone"), ci(), "").disconnect();
        EimiSeriesDomainContext gone = connect("UiGone");
        utm = generalTab(gone, gone.getCurrentDomain());
        // Checking the box gives the bean a change to save, and the domain is deleted before OK,
        // so the save itself fails.
        user.add(check(true).andThen(u -> {
            try {
                eim("UiGone").delete();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }));
        assertTrue(utm.invoke());
        // Exactly one box: the save failure, whose text is the formatted UpdDmnError for UiGone,
        // then two spaces, then further detail that is only checked to be non-empty.
        assertEquals(1, shown.size());
        String error = EimGuiRes.getString("eim.str.MsgTitle") + ": "
            + EimGuiRes.format("eim.msg.UpdDmnError", new Object[] {"UiGone"}) + "  ";
        assertTrue(shown.get(0).startsWith(error) && shown.get(0).length() > error.length(), shown.get(0));
    }

    @Test
    void generalTabWithoutAuthority() throws Exception {
        // No domain is passed, which is how the tab is built for a user without authority; the
        // caption still names UiPlcy, taken from the context.
        UserTaskManager utm = generalTab(connect("UiPlcy"), null);
        assertFalse(utm.getPanelManager().getComponent(CHECKBOX).isEnabled());
        assertEquals("Enable policy associations for domain UiPlcy", utm.getCaptionText(GENTAB + "." + CHECKBOX));
        // Nothing is queued, so each showing is cancelled; the authority message is recorded once
        // across both calls.
        assertFalse(utm.invoke());
        assertFalse(utm.invoke()); // shown again: the message is not repeated
        assertEquals(List.of(EimGuiRes.getString("eim.str.MsgTitle") + ": "
                             + EimGuiRes.getString("eim.msg.PlcyMappingAuthError")), shown);
    }

    /**
     * Adds default-domain policy associations to target users of a new registry through the
     * iSeries classes, gives each user additional information through com.ibm.eim and returns
     * the associations as the table lists them, by user.
     */
    private EimPolicyAssociation[] defaultDomainAssocs(String registry, String... userInfo) throws Exception {
        Domain d = eim("UiPlcy");
        // The registry is created and its policy association status set to true before any
        // association is added to it.
        d.addSystemRegistry(registry, Registry.EIM_REGTYPE_OS400, null, null).setPolicyAssociationStatus(true);
        EimiSeriesDomainContext ctx = connect("UiPlcy");
        EimRegistry target = (EimRegistry) ctx.getRegistriesByName(registry, "", 0).next();
        // userInfo holds pairs of user name and additional information, so the index steps by two;
        // an odd length would read past its end.
        for (int i = 0; i < userInfo.length; i += 2) {
            EimPolicyAssociation a = ctx.getNewPolicyAssociation();
            a.setType(8);
            a.setTargetRegistry(target);
            a.setTargetUserName(userInfo[i]);
            // The association is added before the com.ibm.eim lookup, because user() takes the
            // first user the registry returns and iterator().next() throws when there is none.
            a.add();
            user(d, registry, userInfo[i]).addAdditionalInfo(userInfo[i + 1]);
        }
        d.disconnect();
        List<EimPolicyAssociation> rows = new ArrayList<>();
        // The same type 8 given to setType is asked for here, so the listing holds the
        // associations just added.
        for (EimIterator i = ctx.getRegistryAssociationsForUser(8, target, null); i.hasNext();)
            rows.add((EimPolicyAssociation) i.next());
        // Sorted by target user name so callers can index the rows: for "BOB" and "CAROL", row 0
        // is BOB's.
        rows.sort((a, b) -> a.getTargetUserName().compareTo(b.getTargetUserName()));
        return rows.toArray(new EimPolicyAssociation[0]);
    }

    private static RegistryUser user(Domain d, String registry, String name) throws Exception {
        return (RegistryUser) ((Registry) d.getRegistries(registry).iterator().next()).getUsers(name).iterator().next();
    }

    @SuppressWarnings("unchecked")
    private static DefaultListModel<String> addlInfo(UserTaskManager utm) {
        return (DefaultListModel<String>) ((JList<String>) utm.getPanelManager().getComponent(ADDL_INFO)).getModel();
    }

    /** The user removes and adds entries of additional information in the details dialog. */
    private static Consumer<UserTaskManager> edit(String remove, String add) {
        return utm -> {
            // removeElement does nothing when the entry is absent, which validityCheckWarns uses
            // to only add an entry.
            addlInfo(utm).removeElement(remove);
            addlInfo(utm).addElement(add);
        };
    }

    private static Set<String> addlInfo(String registry, String name) throws Exception {
        Domain d = eim("UiPlcy");
        // Copied into a set so the comparison ignores order.
        Set<String> info = Set.copyOf(user(d, registry, name).getAdditionalInfo());
        d.disconnect();
        return info;
    }

    @Test
    void detailsDialogEditsAdditionalInfo() throws Exception {
        EimPolicyAssociation assoc = defaultDomainAssocs("UiTgtA", "ALICE", "old")[0];
        user.add(utm -> {
            assertEquals("UiTgtA", utm.getPanelManager().getComponentText("DftDmnAssoc_TgtRegistry"));
            assertEquals("ALICE", utm.getPanelManager().getComponentText("DftDmnAssoc_TgtUser"));
            assertEquals(List.of("old"), Arrays.asList(addlInfo(utm).toArray()));
        });
        // The queued action only asserts what the dialog shows; OK is then pressed with no change,
        // and the table and third argument are null.
        new EimDmnPlcyAssocDetailsDataBean().display(assoc, null, null); // OK, nothing changed
        user.add(edit("old", "new"));
        new EimDmnPlcyAssocDetailsDataBean().display(assoc, null, null);
        // Read back through com.ibm.eim, so the edit reached the directory.
        assertEquals(Set.of("new"), addlInfo("UiTgtA", "ALICE"));
        assertEquals(List.of(), shown);
    }

    @Test
    void validityCheckWarns() throws Exception {
        EimPolicyAssociation[] rows = defaultDomainAssocs("UiTgtB", "BOB", "b", "CAROL", "c");
        EimPlcyAssocTableDataBean table = new EimPlcyAssocTableDataBean(rows);
        // BOB's only entry goes: a lookup can no longer tell BOB from CAROL
        user.add(edit("b", "c"));
        // rows[0] is BOB's after the sort, and the table holding both rows is passed, unlike in
        // detailsDialogEditsAdditionalInfo.
        new EimDmnPlcyAssocDetailsDataBean().display(rows[0], table, null);
        // The change is stored even though a warning follows it.
        assertEquals(Set.of("c"), addlInfo("UiTgtB", "BOB"));
        assertEquals(List.of(EimGuiRes.getString("eim.str.MsgTitle") + ": "
                             + EimGuiRes.format("eim.msg.PlcyAssocNotUnique", new Object[] {"BOB", "UiTgtB"})), shown);
        // an entry CAROL does not have selects BOB again
        shown.clear();
        // "none" is not in the list, so this only adds b2.
        user.add(edit("none", "b2"));
        new EimDmnPlcyAssocDetailsDataBean().display(rows[0], table, null);
        assertEquals(Set.of("c", "b2"), addlInfo("UiTgtB", "BOB"));
        assertEquals(List.of(), shown);
    }
}
