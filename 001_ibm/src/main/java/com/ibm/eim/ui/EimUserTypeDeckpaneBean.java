package com.ibm.eim.ui;

import com.ibm.ui.framework.DataBean;
import com.ibm.ui.framework.swing.Capabilities;
import com.ibm.ui.framework.swing.DeckPaneManager;
import com.ibm.ui.framework.swing.IllegalUserDataException;

/**
 *  A user type of the identity deck: the bean of one deck pane in which the user gives an
 *  identity (a distinguished name, a Kerberos principal, a keytab file or a system user).
 *  The host puts the beans of all its panes into the panel's beans, shows the chosen one with
 *  display() and reads the identity back with getUserName().
 */
public interface EimUserTypeDeckpaneBean extends DataBean
{
    /**
     * Finds the bean's pane in the deck, installs its handlers and loads the defaults.
     *
     * @param dpm  the deck of the host panel
     */
    public void load(DeckPaneManager dpm);

    /**
     * @return the identity the user gave, such as the DN or principal@realm
     */
    public String getUserName();

    /**
     * @return the display name of the user type
     */
    public String userTypeToString();

    public Capabilities getCapabilities();

    public void verifyChanges();

    public void save();

    /**
     * Fills the defaults, once.
     */
    public void load();

    /**
     * @return true when the displayed pane holds a changed identity
     */
    public boolean isUpdateRequired();

    /**
     * Marks the pane as no longer shown: the setters then store without checking.
     */
    public void setDeckPaneNotDisplayed();

    /**
     * @param prefs  the remembered identity of the domain; non-blank values replace the bean's
     */
    public void loadFromPreferences(EimDomainPreferences prefs);

    /**
     * @param prefs  receives the bean's non-blank names; passwords are never stored
     */
    public void saveCnnPreferences(EimDomainPreferences prefs);

    /**
     * @param enabled  true to enable the pane's components, false to grey them out
     */
    public void enablePanelComponents(boolean enabled);

    /**
     * Fills the pane's components from the bean.
     */
    public void refreshPanel();

    /**
     * Passes the pane's components to the bean's setters.
     *
     * @exception IllegalUserDataException  a value is not valid
     */
    public void applyChanges() throws IllegalUserDataException;

    /**
     * @param other  a bean of the same class whose names and passwords are copied; others are
     *               ignored
     */
    public void updateBean(EimUserTypeDeckpaneBean other);

    /**
     * Brings the pane to the front; from then on the setters check their input.
     *
     * @param originalDeckpane  true when the pane shows the identity already configured
     */
    public void display(boolean originalDeckpane);
}
