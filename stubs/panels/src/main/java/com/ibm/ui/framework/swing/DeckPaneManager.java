package com.ibm.ui.framework.swing;

import com.ibm.ui.framework.DataBean;

import java.awt.CardLayout;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JPanel;

/**
 * Stand-in for the Swing panel framework's DeckPaneManager: a deck of named panes, one shown at a
 * time, each built and bound by its own PanelManager.
 */
public class DeckPaneManager {
    private final CardLayout m_layout = new CardLayout();
    private final JPanel m_deck = new JPanel(m_layout);
    /** The panes' panel managers by pane name, in deck order. */
    private final Map<String, PanelManager> m_panes = new LinkedHashMap<>();
    /** The name of the pane in front. */
    private String m_shown;

    /**
     * Builds the panes; the first is in front.
     *
     * @param defs      the panel definitions
     * @param paneNames the names of the panes
     * @param beans     the beans their components are bound to
     */
    DeckPaneManager(ResourceBundle defs, String[] paneNames, DataBean[] beans) {
	for (String n : paneNames) {
	    String name = n.trim();
	    PanelManager pm = new PanelManager(defs, name, beans);
	    m_panes.put(name, pm);
	    m_deck.add(pm.getPanel(), name);
	    if (m_shown == null)
		m_shown = name;
	}
    }

    /**
     * @param paneName the name of a pane
     * @return the pane's own panel manager
     */
    public PanelManager getDelegateManager(String paneName) {
	PanelManager pm = m_panes.get(paneName);
	if (pm == null)
	    throw new IllegalArgumentException("No pane " + paneName + " in the deck");
	return pm;
    }

    /**
     * Brings a pane to the front of the deck.
     *
     * @param paneName the name of the pane
     */
    public void showPane(String paneName) {
	getDelegateManager(paneName);
	m_layout.show(m_deck, paneName);
	m_shown = paneName;
    }

    /**
     * @return the name of the pane in front
     */
    public String getShownPane() {
	return m_shown;
    }

    /**
     * Passes the bound components of every pane to their setters, pane by pane.
     */
    void applyChanges() {
	for (PanelManager pm : m_panes.values())
	    pm.applyChanges();
    }

    /** @return the Swing panel holding the deck */
    JPanel getPanel() {
	return m_deck;
    }
}
