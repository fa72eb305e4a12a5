/*
 * Drives the DN, Kerberos principal, keytab and system user deck beans through the host's sequence
 * and the user's input, in the pane styles picked by NO_PWD, BUTTON and CONFIRM_PWD. host() runs
 * load, loadFromPreferences, refreshPanel and enablePanelComponents on each bean, then displays
 * the first. A DialogAnswerer records message boxes and password dialog titles in shown. It
 * answers each panel with the next queued action and OK, and each password dialog with the next
 * queued answer; an empty queue means Cancel. Every rejected OK therefore shows as one message
 * before the next action runs. The chooser of EimServices is replaced, so chosen decides what a
 * browse picks.
 */
package com.ibm.eim.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.ui.framework.DialogAnswerer;
import com.ibm.ui.framework.UserTaskManager;
import com.ibm.ui.framework.swing.DeckPaneManager;
import com.ibm.ui.framework.swing.PanelManager;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The identity deck as the host drives it: the beans of the panes go into the host
 * panel, load(dpm), loadFromPreferences, refreshPanel, enablePanelComponents, display; the user
 * types into the panel and presses OK. The dialogs are answered through the framework's
 * DialogAnswerer, so no window is shown.
 */
class EimIdentityDeckTest {
    private static final String NOPWD = "EIMADM_IDENTITY_NOPWD_PANEL";
    private static final String PWDBTN = "EIMADM_IDENTITY_PWDBTN_PANEL";
    private static final String CONFIRM = "EIMADM_IDENTITY_CONFIRMPWD_PANEL";
    /**
     * Pane style passed to the bean constructors; each test pairs it with the matching host panel:
     * NO_PWD with NOPWD, BUTTON with PWDBTN, CONFIRM_PWD with CONFIRM.
     */
    private static final int NO_PWD = 0, BUTTON = 1, CONFIRM_PWD = 2;

    /**
     * A fresh directory per test; the keytab and any files a test creates live in it.
     */
    @TempDir
    Path dir;
    private File keytab;
    private EimServices eims;
    /**
     * Preferences are written into store under "dom", so a test can inspect exactly what was
     * saved.
     */
    private Properties store = new Properties();
    private EimDomainPreferences prefs = new EimDomainPreferences(store, "dom");

    /** Message boxes ("title: text") and password dialog titles, in the order shown. */
    private final List<String> shown = new ArrayList<>();
    /** What the user does each time the panel is shown before pressing OK; none left: Cancel. */
    private final Deque<Consumer<UserTaskManager>> user = new ArrayDeque<>();
    /** The answers of the password dialog; none left: Cancel. */
    private final Deque<String> passwords = new ArrayDeque<>();
    /** The file the keytab chooser picks; null: Cancel. */
    private File chosen;

    @BeforeEach
    void setUp() throws Exception {
        // The configured keytab must exist; keytabFileMustExist expects its path as the field's
        // starting text.
        keytab = Files.createFile(dir.resolve("krb5.keytab")).toFile();
        Properties settings = new Properties();
        settings.setProperty(EimServices.KERBEROS_REALM, "EXAMPLE.COM");
        settings.setProperty(EimServices.KEYTAB_FILE, keytab.getPath());
        settings.setProperty(EimServices.LOCAL_ADMIN_DN, "cn=admin, o=example");
        settings.setProperty(EimServices.USER_NAME, "tester");
        eims = new EimServices(null, settings) {
            @Override
            protected int showChooser(JFileChooser chooser, Component parent) {
                // The chooser opens in the directory of the keytab path; chosen.kt also lies in
                // dir, so a second browse after picking it passes this check too.
                assertEquals(dir.toFile(), chooser.getCurrentDirectory());
                // A null chosen cancels, leaving the field as it was.
                if (chosen == null)
                    return JFileChooser.CANCEL_OPTION;
                chooser.setSelectedFile(chosen);
                return JFileChooser.APPROVE_OPTION;
            }
        };
        DialogAnswerer.install(new DialogAnswerer() {
            public void message(String title, String message) {
                shown.add(title + ": " + message);
            }

            public boolean panel(UserTaskManager utm) {
                Consumer<UserTaskManager> action = user.poll();
                if (action != null)
                    action.accept(utm);
                return action != null;
            }

            public String password(String title, String label) {
                // Titles go into the same list as messages, so a test can assert the order of
                // prompts and errors together.
                shown.add(title);
                // poll gives null once the queue is empty, which answers the dialog as Cancel.
                return passwords.poll();
            }
        });
    }

    @AfterEach
    void tearDown() {
        DialogAnswerer.install(null);
    }

    /** The host's part up to display(). */
    private UserTaskManager host(String panel, boolean original, EimUserTypeDeckpaneBean... beans) {
        // Every bean runs the full host sequence before any is displayed, and only the first bean
        // is displayed; original is passed through to its display().
        UserTaskManager utm = new UserTaskManager("com.ibm.eim.ui.EimGui", panel, beans, null, null);
        DeckPaneManager dpm = deck(utm);
        for (EimUserTypeDeckpaneBean b : beans) {
            b.load(dpm);
            b.loadFromPreferences(prefs);
            b.refreshPanel();
            b.enablePanelComponents(true);
        }
        beans[0].display(original);
        return utm;
    }

    private static DeckPaneManager deck(UserTaskManager utm) {
        // All panes live in the deck named Identity_Deck of the host panel.
        return utm.getPanelManager().getDeckPaneManager("Identity_Deck");
    }

    private static PanelManager pane(UserTaskManager utm, String pane) {
        return deck(utm).getDelegateManager(pane);
    }

    /** The user types into fields of a pane: name, text, name, text, ... */
    private static Consumer<UserTaskManager> type(String pane, String... nameText) {
        return utm -> {
            // Pairs of field name and text; an odd count would index past the end of nameText.
            for (int i = 0; i < nameText.length; i += 2)
                ((JTextComponent) pane(utm, pane).getComponent(nameText[i])).setText(nameText[i + 1]);
        };
    }

    private static void press(UserTaskManager utm, String pane, String button) {
        ((AbstractButton) pane(utm, pane).getComponent(button)).doClick();
    }

    /** A message box as recorded: "title: text". */
    private static String box(String titleKey, String text) {
        return EimGuiRes.getString(titleKey) + ": " + text;
    }

    private static String cfg(String msgKey) {
        return box("eim.str.CfgErrorTitle", EimGuiRes.getString(msgKey));
    }

    /**
     * Checks report under two titles: cfg() uses the configuration error title and err() the plain
     * error title; the expected lists below fix which check uses which.
     */
    private static String err(String msgKey) {
        return box("eim.str.ErrorTitle", EimGuiRes.getString(msgKey));
    }

    @Test
    void dnIsCheckedNormalizedAndAccepted() {
        String p = "EIMADM_DN_NOPWD_PANE";
        EimDnUserTypeDataBean dn = new EimDnUserTypeDataBean(p, eims, NO_PWD, true);
        UserTaskManager utm = host(NOPWD, true, dn);
        // The admin DN from the settings appears with the space after its comma removed.
        assertEquals("cn=admin,o=example", pane(utm, p).getComponentText("DnPwd_Dn"));
        // Four attempts follow: a blank DN, a reserved DN, a malformed DN and a valid one. The
        // first three are each refused with a message and the panel is shown again, so shown ends
        // with three boxes.
        user.add(type(p, "DnPwd_Dn", " "));
        user.add(type(p, "DnPwd_Dn", "cn=Monitor"));
        user.add(type(p, "DnPwd_Dn", "cn=x,,"));
        user.add(type(p, "DnPwd_Dn", "cn = Bob , o=example"));
        assertTrue(utm.invoke());
        assertEquals(List.of(cfg("eim.msg.DnRqd"), cfg("eim.msg.RsvDn"),
                             box("eim.str.CfgErrorTitle", EimGuiRes.format("eim.msg.DnInvalid", new Object[] {"cn=x,,"}))),
                     shown);
        // The accepted DN is stored normalized: "cn = Bob , o=example" becomes cn=Bob,o=example.
        assertEquals("cn=Bob,o=example", dn.getUserName());
        assertTrue(dn.isUpdateRequired());
        assertEquals("Distinguished name", dn.userTypeToString());
    }

    @Test
    void dnPasswordThroughTheDialog() {
        String p = "EIMADM_DN_PWDBTN_PANE";
        EimDnUserTypeDataBean dn = new EimDnUserTypeDataBean(p, eims, BUTTON, true);
        // Displayed with original false, unlike most tests here.
        UserTaskManager utm = host(PWDBTN, false, dn);
        // Typed directly rather than queued, since the button acts on the live pane outside any
        // OK.
        type(p, "DnPwd_Dn", "cn=Bob,o=example").accept(utm);
        passwords.add("secret");
        press(utm, p, "DnPwd_PwdButton");
        // The dialog title names the DN just typed, and the answer becomes the bean's password.
        assertEquals(List.of("Set Password for cn=Bob,o=example"), shown);
        assertEquals("secret", dn.getDnPassword());
        assertTrue(dn.isDnPasswordChanged());

        // an invalid DN is shown by the panel before any dialog opens
        shown.clear();
        type(p, "DnPwd_Dn", "bob").accept(utm);
        press(utm, p, "DnPwd_PwdButton");
        // Only the message is recorded and no title, so the dialog never opened.
        assertEquals(List.of(box("eim.str.CfgErrorTitle", EimGuiRes.format("eim.msg.DnInvalid", new Object[] {"bob"}))), shown);

        // a new DN needs a new password: OK opens the dialog; cancelled, a password is required
        shown.clear();
        // OK with a new DN opens the dialog; the empty password queue cancels it, so NewPwdRqd is
        // shown and the panel reappears. The second action queues pw2, and OK opens the dialog
        // again, which now gets an answer.
        user.add(type(p, "DnPwd_Dn", "cn=Ann,o=example"));
        user.add(u -> passwords.add("pw2"));
        assertTrue(utm.invoke());
        assertEquals(List.of("Set Password for cn=Ann,o=example", cfg("eim.msg.NewPwdRqd"),
                             "Set Password for cn=Ann,o=example"), shown);
        assertEquals("cn=Ann,o=example", dn.getUserName());
        assertEquals("pw2", dn.getDnPassword());
    }

    @Test
    void dnPasswordTypedTwice() {
        String p = "EIMADM_DN_CONFIRMPWD_PANE";
        EimDnUserTypeDataBean dn = new EimDnUserTypeDataBean(p, eims, CONFIRM_PWD, true);
        UserTaskManager utm = host(CONFIRM, true, dn);
        user.add(type(p, "DnPwd_Pwd", "a", "DnPwd_ConfirmPwd", "b"));
        // A blank password, with the confirm field still holding b, gives PwdRqd rather than a
        // mismatch.
        user.add(type(p, "DnPwd_Pwd", " "));
        user.add(type(p, "DnPwd_Pwd", "s3", "DnPwd_ConfirmPwd", "s3"));
        assertTrue(utm.invoke());
        assertEquals(List.of(cfg("eim.msg.PwdMismatch"), cfg("eim.msg.PwdRqd")), shown);
        assertEquals("s3", dn.getDnPassword());
        assertTrue(dn.isUpdateRequired());
        assertEquals("Distinguished name and password", dn.userTypeToString());
    }

    @Test
    void kerberosPrincipalWithoutPassword() {
        String p = "EIMADM_KRB_NOPWD_PANE";
        EimKerberosUserTypeDataBean krb = new EimKerberosUserTypeDataBean(p, eims, NO_PWD, true);
        UserTaskManager utm = host(NOPWD, true, krb);
        // The principal defaults to krbsvr400 at the configured realm.
        assertEquals("krbsvr400@EXAMPLE.COM", krb.getUserName());
        user.add(type(p, "PrincPwd_Realm", ""));
        user.add(type(p, "PrincPwd_Principal", " ", "PrincPwd_Realm", "OTHER.ORG"));
        user.add(type(p, "PrincPwd_Principal", "svc"));
        assertTrue(utm.invoke());
        assertEquals(List.of(err("eim.msg.RealmRqd"), err("eim.msg.KrbPrincipalRqd")), shown);
        assertEquals("svc@OTHER.ORG", krb.getUserName());
        assertTrue(krb.isUpdateRequired());
        assertEquals("Kerberos principal", krb.userTypeToString());
    }

    @Test
    void kerberosPasswordThroughTheDialog() {
        String p = "EIMADM_KRB_PWDBTN_PANE";
        EimKerberosUserTypeDataBean krb = new EimKerberosUserTypeDataBean(p, eims, BUTTON, true);
        UserTaskManager utm = host(PWDBTN, true, krb);
        // the identity already configured, unchanged: no password is asked for
        user.add(u -> { });
        assertTrue(utm.invoke());
        assertEquals(List.of(), shown);
        assertFalse(krb.isUpdateRequired());

        // Changing only the realm counts as a change: OK now prompts, with a title naming the
        // principal without its realm.
        user.add(type(p, "PrincPwd_Realm", "OTHER.ORG"));
        passwords.add("kpw");
        assertTrue(utm.invoke());
        assertEquals(List.of("Set Password for krbsvr400"), shown);
        assertEquals("kpw", krb.getPrincipalPassword());
        assertTrue(krb.isPrincipalPasswordChanged());
        assertEquals("krbsvr400@OTHER.ORG", krb.getUserName());
    }

    @Test
    void kerberosPasswordTypedTwice() {
        String p = "EIMADM_KRB_CONFIRMPWD_PANE";
        EimKerberosUserTypeDataBean krb = new EimKerberosUserTypeDataBean(p, eims, CONFIRM_PWD, true);
        UserTaskManager utm = host(CONFIRM, true, krb);
        user.add(type(p, "PrincPwd_Pwd", "a", "PrincPwd_ConfirmPwd", "b"));
        // An empty confirm field, with the password still set, also gives PwdRqd.
        user.add(type(p, "PrincPwd_ConfirmPwd", ""));
        user.add(type(p, "PrincPwd_Pwd", "k1", "PrincPwd_ConfirmPwd", "k1"));
        assertTrue(utm.invoke());
        assertEquals(List.of(cfg("eim.msg.PwdMismatch"), cfg("eim.msg.PwdRqd")), shown);
        assertEquals("k1", krb.getPrincipalPassword());
        assertEquals("Kerberos principal and password", krb.userTypeToString());
    }

    @Test
    void keytabFileMustExist() throws Exception {
        String p = "EIMADM_KEYTAB_PANE";
        EimKeytabUserTypeDataBean kt = new EimKeytabUserTypeDataBean(p, eims);
        UserTaskManager utm = host(NOPWD, true, kt);
        assertEquals(keytab.getPath(), pane(utm, p).getComponentText("Keytab_file"));
        String missing = dir.resolve("missing.kt").toString();
        String other = Files.createFile(dir.resolve("other.kt")).toString();
        // An empty path gives KeytabRqd and a path to no file gives FileNotFound with that path.
        // An existing file with principal svc is accepted and takes the configured realm.
        user.add(type(p, "Keytab_file", ""));
        user.add(type(p, "Keytab_file", missing));
        user.add(type(p, "Keytab_file", other, "Keytab_Principal", "svc"));
        assertTrue(utm.invoke());
        assertEquals(List.of(err("eim.msg.KeytabRqd"),
                             box("eim.str.ErrorTitle", EimGuiRes.format("eim.msg.FileNotFound", new Object[] {missing}))),
                     shown);
        assertEquals(other, kt.getKrbKeytabFile());
        assertEquals("svc@EXAMPLE.COM", kt.getUserName());
        assertTrue(kt.isUpdateRequired());
    }

    @Test
    void keytabBrowse() throws Exception {
        String p = "EIMADM_KEYTAB_PANE";
        EimKeytabUserTypeDataBean kt = new EimKeytabUserTypeDataBean(p, eims);
        UserTaskManager utm = host(NOPWD, true, kt);
        // A browse with chosen set puts its path in the field; with chosen null the chooser
        // cancels and the field keeps chosen.kt.
        chosen = Files.createFile(dir.resolve("chosen.kt")).toFile();
        press(utm, p, "Keytab_BrowseButton");
        assertEquals(chosen.getPath(), pane(utm, p).getComponentText("Keytab_file"));
        chosen = null;
        press(utm, p, "Keytab_BrowseButton");
        assertEquals(dir.resolve("chosen.kt").toString(), pane(utm, p).getComponentText("Keytab_file"));
        user.add(u -> { });
        // OK with the queued no-op accepts the browsed path; it differs from the configured
        // keytab, so an update is required.
        assertTrue(utm.invoke());
        assertEquals(dir.resolve("chosen.kt").toString(), kt.getKrbKeytabFile());
        assertTrue(kt.isUpdateRequired());
    }

    @Test
    void systemUser() {
        String p = "EIMADM_SYSUSR_CONFIRMPWD_PANE";
        EimSysUserTypeDataBean sys = new EimSysUserTypeDataBean(p, eims, CONFIRM_PWD);
        UserTaskManager utm = host(CONFIRM, true, sys);
        assertEquals("tester", pane(utm, p).getComponentText("SysUsr_User"));
        // An empty user gives UserRqd under the error title, and a mismatched confirm gives
        // PwdMismatch under the configuration title. Fixing only the confirm field is then
        // accepted, with the user name ann typed earlier kept.
        user.add(type(p, "SysUsr_User", ""));
        user.add(type(p, "SysUsr_User", "ann", "SysUsr_Pwd", "a", "SysUsr_ConfirmPwd", "b"));
        user.add(type(p, "SysUsr_ConfirmPwd", "a"));
        assertTrue(utm.invoke());
        assertEquals(List.of(err("eim.msg.UserRqd"), cfg("eim.msg.PwdMismatch")), shown);
        assertEquals("ann", sys.getUserName());
        assertEquals("a", sys.getUserPassword());
        assertTrue(sys.isUpdateRequired());
        assertEquals("System user", sys.userTypeToString());

        String b = "EIMADM_SYSUSR_PWDBTN_PANE";
        EimSysUserTypeDataBean sysb = new EimSysUserTypeDataBean(b, eims, BUTTON);
        UserTaskManager utmb = host(PWDBTN, true, sysb);
        passwords.add("upw");
        press(utmb, b, "SysUsr_PwdButton");
        // Index 2 because the two earlier messages are still in shown; the new pane starts from
        // the default user tester, since nothing was saved to the preferences.
        assertEquals("Set Password for tester", shown.get(2));
        assertEquals("upw", sysb.getUserPassword());
        assertTrue(sysb.isUpdateRequired()); // a new password alone is a change
    }

    @Test
    void namesRememberedWithoutPasswords() {
        EimDnUserTypeDataBean dn = new EimDnUserTypeDataBean("EIMADM_DN_CONFIRMPWD_PANE", eims, CONFIRM_PWD, true);
        EimKerberosUserTypeDataBean krb = new EimKerberosUserTypeDataBean("EIMADM_KRB_CONFIRMPWD_PANE", eims, CONFIRM_PWD, true);
        EimKeytabUserTypeDataBean kt = new EimKeytabUserTypeDataBean("EIMADM_KEYTAB_PANE", eims);
        EimSysUserTypeDataBean sys = new EimSysUserTypeDataBean("EIMADM_SYSUSR_CONFIRMPWD_PANE", eims, CONFIRM_PWD);
        // Only the first bean's pane is displayed, so the queued action types into the DN pane;
        // the Kerberos and system user panes are typed into after OK.
        UserTaskManager utm = host(CONFIRM, true, dn, krb, kt, sys);
        user.add(type("EIMADM_DN_CONFIRMPWD_PANE", "DnPwd_Dn", "cn=Bob,o=example", "DnPwd_Pwd", "pw", "DnPwd_ConfirmPwd", "pw"));
        assertTrue(utm.invoke());
        type("EIMADM_KRB_CONFIRMPWD_PANE", "PrincPwd_Principal", "svc", "PrincPwd_Pwd", "pw").accept(utm);
        type("EIMADM_SYSUSR_CONFIRMPWD_PANE", "SysUsr_User", "ann", "SysUsr_Pwd", "pw").accept(utm);
        // Each bean applies its fields and then writes its connection preferences into store.
        for (EimUserTypeDeckpaneBean b : new EimUserTypeDeckpaneBean[] {dn, kt, krb, sys}) {
            b.applyChanges();
            b.saveCnnPreferences(prefs);
        }
        assertEquals("pw", dn.getDnPassword());
        // No value in store equals the typed password, though the DN bean still holds it: names
        // are saved, passwords are not.
        assertFalse(store.containsValue("pw"));

        EimDnUserTypeDataBean dn2 = new EimDnUserTypeDataBean("EIMADM_DN_NOPWD_PANE", eims, NO_PWD, true);
        EimKerberosUserTypeDataBean krb2 = new EimKerberosUserTypeDataBean("EIMADM_KRB_NOPWD_PANE", eims, NO_PWD, true);
        EimKeytabUserTypeDataBean kt2 = new EimKeytabUserTypeDataBean("EIMADM_KEYTAB_PANE", eims);
        EimSysUserTypeDataBean sys2 = new EimSysUserTypeDataBean("EIMADM_SYSUSR_NOPWD_PANE", eims, NO_PWD);
        // A second host with password-free panes reads the saved names back through
        // loadFromPreferences. The keytab bean reports the same principal as the Kerberos bean,
        // and its file is still the configured one.
        UserTaskManager utm2 = host(NOPWD, true, dn2, krb2, kt2, sys2);
        assertEquals("cn=Bob,o=example", pane(utm2, "EIMADM_DN_NOPWD_PANE").getComponentText("DnPwd_Dn"));
        assertEquals("svc@EXAMPLE.COM", krb2.getUserName());
        assertEquals("svc@EXAMPLE.COM", kt2.getUserName());
        assertEquals(keytab.getPath(), kt2.getKrbKeytabFile());
        assertEquals("ann", pane(utm2, "EIMADM_SYSUSR_NOPWD_PANE").getComponentText("SysUsr_User"));
    }

    @Test
    void switchingPanesAndUpdateBean() {
        String d = "EIMADM_DN_NOPWD_PANE", k = "EIMADM_KRB_NOPWD_PANE";
        EimDnUserTypeDataBean dn = new EimDnUserTypeDataBean(d, eims, NO_PWD, true);
        EimKerberosUserTypeDataBean krb = new EimKerberosUserTypeDataBean(k, eims, NO_PWD, true);
        UserTaskManager utm = host(NOPWD, true, dn, krb);
        assertEquals(d, deck(utm).getShownPane());
        type(d, "DnPwd_Dn", "cn=Ann,o=example").accept(utm);
        // Hiding the DN pane and displaying the Kerberos one switches the deck; the hidden pane
        // keeps its typed text.
        dn.setDeckPaneNotDisplayed();
        krb.display(false);
        assertEquals(k, deck(utm).getShownPane());
        assertTrue(pane(utm, k).getPanel().isVisible());
        assertFalse(pane(utm, d).getPanel().isVisible());
        assertEquals("cn=Ann,o=example", pane(utm, d).getComponentText("DnPwd_Dn"));
        // the hidden DN pane is stored unchecked; the shown one is checked
        user.add(type(d, "DnPwd_Dn", "bob").andThen(type(k, "PrincPwd_Principal", "")));
        user.add(type(k, "PrincPwd_Principal", "svc"));
        // Only KrbPrincipalRqd is shown: the DN bob typed into the hidden pane is stored without a
        // check.
        assertTrue(utm.invoke());
        assertEquals(List.of(err("eim.msg.KrbPrincipalRqd")), shown);
        assertEquals("bob", dn.getUserName());
        assertEquals("svc@EXAMPLE.COM", krb.getUserName());

        EimDnUserTypeDataBean other = new EimDnUserTypeDataBean(d, eims, CONFIRM_PWD, true);
        other.setDn("cn=Copy,o=example");
        other.setDnPassword("cpw");
        // updateBean copies the DN and password of another DN bean. The call that follows with a
        // Kerberos bean leaves that copy in place, and the copied password does not count as
        // changed.
        dn.updateBean(other);
        dn.updateBean(krb);
        dn.refreshPanel();
        assertEquals("cn=Copy,o=example", pane(utm, d).getComponentText("DnPwd_Dn"));
        assertEquals("cpw", dn.getDnPassword());
        assertFalse(dn.isDnPasswordChanged());
    }

    @Test
    void enabledByHostAndAuthority() {
        String d = "EIMADM_DN_PWDBTN_PANE", k = "EIMADM_KEYTAB_PANE", s = "EIMADM_SYSUSR_PWDBTN_PANE";
        EimDnUserTypeDataBean dn = new EimDnUserTypeDataBean(d, eims, BUTTON, true);
        // The keytab bean is built with an extra false argument, yet its browse button starts
        // enabled.
        EimKeytabUserTypeDataBean kt = new EimKeytabUserTypeDataBean(k, eims, false);
        EimSysUserTypeDataBean sys = new EimSysUserTypeDataBean(s, eims, BUTTON);
        UserTaskManager utm = host(PWDBTN, true, dn, kt, sys);
        PanelManager dpm = pane(utm, d), kpm = pane(utm, k), spm = pane(utm, s);
        assertTrue(dpm.getComponent("DnPwd_PwdButton").isEnabled());
        assertTrue(kpm.getComponent("Keytab_BrowseButton").isEnabled());
        // the button follows the DN field, up to the host's state
        type(d, "DnPwd_Dn", "").accept(utm);
        assertFalse(dpm.getComponent("DnPwd_PwdButton").isEnabled());
        type(d, "DnPwd_Dn", "cn=a").accept(utm);
        assertTrue(dpm.getComponent("DnPwd_PwdButton").isEnabled());
        // Once the host disables the panes, typing a DN no longer enables the button, and every
        // listed field and button stays grey.
        dn.enablePanelComponents(false);
        kt.enablePanelComponents(false);
        sys.enablePanelComponents(false);
        type(d, "DnPwd_Dn", "cn=b").accept(utm);
        for (String c : new String[] {"DnPwd_Dn", "DnPwd_PwdButton"})
            assertFalse(dpm.getComponent(c).isEnabled(), c);
        for (String c : new String[] {"Keytab_file", "Keytab_BrowseButton", "Keytab_Principal", "Keytab_Realm"})
            assertFalse(kpm.getComponent(c).isEnabled(), c);
        assertFalse(spm.getComponent("SysUsr_PwdButton").isEnabled());

        // without authority the DN pane stays grey whatever the host asks
        EimDnUserTypeDataBean dnNoAuth = new EimDnUserTypeDataBean(d, eims, BUTTON, false);
        // Built with false as its last argument, this bean keeps both the field and the button
        // disabled, even though host() enables it and a DN is typed.
        UserTaskManager utm2 = host(PWDBTN, true, dnNoAuth);
        type(d, "DnPwd_Dn", "cn=c").accept(utm2);
        assertFalse(pane(utm2, d).getComponent("DnPwd_Dn").isEnabled());
        assertFalse(pane(utm2, d).getComponent("DnPwd_PwdButton").isEnabled());
    }
}
