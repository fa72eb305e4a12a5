package com.ibm.ui.framework.swing;

import com.ibm.ui.framework.DataBean;
import com.ibm.ui.framework.DialogAnswerer;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Stand-in for the Swing panel framework's PanelManager: it builds one panel (or deck pane) from
 * the panel definitions, binds each component to its bean attribute and moves values between
 * the components and the beans.
 * <p>
 * Definitions (a resource bundle): {@code <panel>=<title>|<component names in panel order,
 * separated by commas>} and {@code <panel>.<component>=<kind>|<attribute>|<caption>}. Kinds:
 * checkbox (boolean), text, password, label (String), list (String[]; with an entry field and
 * Add/Remove buttons), button (no attribute), deck (the attribute place names its panes, each
 * defined like a panel). A component is bound to the first bean that has get/is{@code <attribute>}
 * and set{@code <attribute>}; the getter fills it when the panel is built.
 */
public class PanelManager {
    /** The name of the panel or pane. */
    private final String m_name;
    /** The title given in the definitions. */
    private final String m_title;
    private final JPanel m_panel = new JPanel(new GridBagLayout());
    /** The components by name, in panel order. */
    private final Map<String, Entry> m_entries = new LinkedHashMap<>();

    /** One component of the panel and its binding. */
    private static final class Entry {
	String kind;
	JComponent comp;
	/** The caption label, or null when the component shows the caption itself. */
	JLabel caption;
	/** Further parts that are enabled with the component (list buttons). */
	List<Component> parts = new ArrayList<>();
	DeckPaneManager deck;
	Object bean;
	Method getter;
	Method setter;
    }

    /**
     * Builds the panel and fills its bound components from the beans' getters.
     *
     * @param defs      the panel definitions
     * @param panelName the name of the panel or deck pane
     * @param beans     the beans its components are bound to
     */
    public PanelManager(ResourceBundle defs, String panelName, DataBean[] beans) {
	m_name = panelName;
	String[] panel = defs.getString(panelName).split("\\|", 2);
	m_title = panel[0].trim();
	int row = 0;
	for (String n : panel[1].split(",")) {
	    String name = n.trim();
	    String[] def = defs.getString(panelName + "." + name).split("\\|", 3);
	    Entry e = new Entry();
	    e.kind = def[0].trim();
	    String attr = def[1].trim();
	    String caption = def.length > 2 ? def[2].trim() : "";
	    GridBagConstraints gc = new GridBagConstraints();
	    gc.gridy = row++;
	    gc.anchor = GridBagConstraints.WEST;
	    gc.insets = new Insets(2, 4, 2, 4);
	    switch (e.kind) {
		case "checkbox": e.comp = new JCheckBox(caption); break;
		case "button":   e.comp = new JButton(caption); break;
		case "text":     e.comp = new JTextField(24); break;
		case "password": e.comp = new JPasswordField(24); break;
		case "label":    e.comp = new JLabel(); break;
		case "list":     e.comp = new JList<String>(new DefaultListModel<String>()); break;
		case "deck":
		    e.deck = new DeckPaneManager(defs, attr.split(","), beans);
		    e.comp = e.deck.getPanel();
		    attr = "";
		    break;
		default:
		    throw new IllegalArgumentException("Unknown kind " + e.kind + " of " + panelName + "." + name);
	    }
	    e.comp.setName(name);
	    if (e.comp instanceof AbstractButton || e.deck != null) {
		gc.gridwidth = 2;
		m_panel.add(e.comp, gc);
	    } else {
		e.caption = new JLabel(caption);
		e.caption.setLabelFor(e.comp);
		m_panel.add(e.caption, gc);
		gc.gridx = 1;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.weightx = 1;
		m_panel.add(e.kind.equals("list") ? listPanel(e) : e.comp, gc);
	    }
	    if (attr.length() > 0)
		bind(e, attr, beans);
	    m_entries.put(name, e);
	    refresh(e);
	}
    }

    /** Adds an entry field and Add/Remove buttons to a list. */
    @SuppressWarnings("unchecked")
    private static JPanel listPanel(Entry e) {
	JList<String> list = (JList<String>) e.comp;
	DefaultListModel<String> model = (DefaultListModel<String>) list.getModel();
	JTextField entry = new JTextField(24);
	JButton add = new JButton("Add");
	JButton remove = new JButton("Remove");
	add.addActionListener(a -> {
	    if (entry.getText().trim().length() > 0 && !model.contains(entry.getText())) {
		model.addElement(entry.getText());
		entry.setText("");
	    }
	});
	remove.addActionListener(a -> {
	    for (String s : list.getSelectedValuesList())
		model.removeElement(s);
	});
	JPanel p = new JPanel(new GridBagLayout());
	GridBagConstraints gc = new GridBagConstraints();
	gc.fill = GridBagConstraints.HORIZONTAL;
	gc.gridwidth = 3;
	p.add(new JScrollPane(list), gc);
	gc.gridwidth = 1;
	gc.gridy = 1;
	p.add(entry, gc);
	p.add(add, gc);
	p.add(remove, gc);
	e.parts.add(entry);
	e.parts.add(add);
	e.parts.add(remove);
	return p;
    }

    /** Binds a component to the first bean with the attribute's getter and setter. */
    private static void bind(Entry e, String attr, DataBean[] beans) {
	Class<?> type = e.kind.equals("checkbox") ? boolean.class
	    : e.kind.equals("list") ? String[].class : String.class;
	for (DataBean bean : beans) {
	    for (String prefix : new String[] { "get", "is" }) {
		try {
		    e.getter = bean.getClass().getMethod(prefix + attr);
		    e.setter = bean.getClass().getMethod("set" + attr, type);
		    e.getter.setAccessible(true);
		    e.setter.setAccessible(true);
		    e.bean = bean;
		    return;
		} catch (NoSuchMethodException ex) {
		    e.getter = e.setter = null;
		}
	    }
	}
    }

    /** Calls a getter or setter; exceptions of the bean propagate unwrapped. */
    private static Object call(Method m, Object bean, Object... args) {
	try {
	    return m.invoke(bean, args);
	} catch (InvocationTargetException ex) {
	    if (ex.getCause() instanceof RuntimeException)
		throw (RuntimeException) ex.getCause();
	    if (ex.getCause() instanceof Error)
		throw (Error) ex.getCause();
	    throw new IllegalStateException(ex.getCause());
	} catch (IllegalAccessException ex) {
	    throw new IllegalStateException(ex);
	}
    }

    /** Fills a bound component from its getter. */
    @SuppressWarnings("unchecked")
    private void refresh(Entry e) {
	if (e.getter == null)
	    return;
	Object v = call(e.getter, e.bean);
	if (e.comp instanceof JCheckBox)
	    ((JCheckBox) e.comp).setSelected(Boolean.TRUE.equals(v));
	else if (e.comp instanceof JList) {
	    DefaultListModel<String> model = (DefaultListModel<String>) ((JList<String>) e.comp).getModel();
	    model.clear();
	    if (v != null)
		for (String s : (String[]) v)
		    model.addElement(s);
	} else {
	    String s = v == null ? "" : v.toString();
	    if (e.comp instanceof JLabel)
		((JLabel) e.comp).setText(s);
	    else
		((JTextField) e.comp).setText(s);
	}
    }

    /** Passes a bound component's value to its setter. */
    @SuppressWarnings("unchecked")
    private void apply(Entry e) {
	if (e.deck != null)
	    e.deck.applyChanges();
	else if (e.setter == null)
	    return;
	else if (e.comp instanceof JCheckBox)
	    call(e.setter, e.bean, ((JCheckBox) e.comp).isSelected());
	else if (e.comp instanceof JList) {
	    DefaultListModel<String> model = (DefaultListModel<String>) ((JList<String>) e.comp).getModel();
	    call(e.setter, e.bean, (Object) Arrays.copyOf(model.toArray(), model.size(), String[].class));
	} else
	    call(e.setter, e.bean, getComponentText(e.comp.getName()));
    }

    /** @return the entry of a component; IllegalArgumentException when the panel has none */
    private Entry entry(String name) {
	Entry e = m_entries.get(name);
	if (e == null)
	    throw new IllegalArgumentException("No component " + name + " in panel " + m_name);
	return e;
    }

    /**
     * @param name the component name
     * @return the Swing component itself (the one that fires the events)
     */
    public Component getComponent(String name) {
	return entry(name).comp;
    }

    /**
     * @param name the component name
     * @return the text the component shows now (typed, not yet applied); never null
     */
    public String getComponentText(String name) {
	JComponent c = entry(name).comp;
	if (c instanceof JPasswordField)
	    return new String(((JPasswordField) c).getPassword());
	if (c instanceof JTextField)
	    return ((JTextField) c).getText();
	if (c instanceof JLabel)
	    return ((JLabel) c).getText();
	return "";
    }

    /**
     * Enables or greys out a component and its caption.
     *
     * @param name    the component name
     * @param enabled true to enable
     */
    public void setEnabled(String name, boolean enabled) {
	Entry e = entry(name);
	e.comp.setEnabled(enabled);
	if (e.caption != null)
	    e.caption.setEnabled(enabled);
	for (Component c : e.parts)
	    c.setEnabled(enabled);
    }

    /**
     * Fills a component again from its bound getter; components without a binding stay as they
     * are.
     *
     * @param name the component name
     */
    public void refreshComponent(String name) {
	refresh(entry(name));
    }

    /**
     * Passes every bound component to its setter, in panel order; a deck passes all its panes.
     *
     * @exception IllegalUserDataException (or the framework's) from a setter; the rest is not
     *            applied
     */
    public void applyChanges() {
	for (Entry e : m_entries.values())
	    apply(e);
    }

    /**
     * Passes one component to its setter.
     *
     * @param name the component name
     * @exception IllegalUserDataException (or the framework's) from the setter
     */
    public void applyChanges(String name) {
	apply(entry(name));
    }

    /**
     * @param name     the name of a button
     * @param listener told when the button is pressed
     */
    public void addActionListener(String name, ActionListener listener) {
	((AbstractButton) entry(name).comp).addActionListener(listener);
    }

    /**
     * Shows the exception's message under its title and then focuses the component at fault.
     *
     * @param e the exception from a setter or verifyChanges
     */
    public void handleDataException(com.ibm.ui.framework.IllegalUserDataException e) {
	DialogAnswerer.showMessage(getWindow(), e.getMessage(), e.getTitleBarText(), JOptionPane.ERROR_MESSAGE);
	if (e instanceof IllegalUserDataException && ((IllegalUserDataException) e).getComponent() != null)
	    ((IllegalUserDataException) e).getComponent().requestFocusInWindow();
    }

    /**
     * @param wait true for the wait cursor, false for the default one
     */
    public void setWaitCursor(boolean wait) {
	Component c = getWindow() != null ? getWindow() : m_panel;
	c.setCursor(Cursor.getPredefinedCursor(wait ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
    }

    /**
     * @return the window showing the panel, or null while it is not in one
     */
    public Window getWindow() {
	return SwingUtilities.getWindowAncestor(m_panel);
    }

    /**
     * @return the Swing panel
     */
    public JPanel getPanel() {
	return m_panel;
    }

    /**
     * @return the panel's title from the definitions
     */
    public String getTitle() {
	return m_title;
    }

    /**
     * @param name the component name
     * @return its caption (the text of a checkbox or button)
     */
    public String getCaptionText(String name) {
	Entry e = entry(name);
	return e.caption != null ? e.caption.getText() : ((AbstractButton) e.comp).getText();
    }

    /**
     * @param name the component name
     * @param text the new caption
     */
    public void setCaptionText(String name, String text) {
	Entry e = entry(name);
	if (e.caption != null)
	    e.caption.setText(text);
	else
	    ((AbstractButton) e.comp).setText(text);
    }

    /**
     * @param name the name of a deck component
     * @return its deck pane manager
     */
    public DeckPaneManager getDeckPaneManager(String name) {
	return entry(name).deck;
    }

    /**
     * @param panelName the name of a panel
     * @return this panel manager when it is that panel's, else null
     */
    public PanelManager getPanelManager(String panelName) {
	return m_name.equals(panelName) ? this : null;
    }
}
