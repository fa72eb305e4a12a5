package com.ibm.ui.framework.swing;

import java.awt.Component;

/**
 * Stand-in for the Swing panel framework's IllegalUserDataException: the framework's unchecked
 * input exception, plus the component at fault, which gets the focus when the message is shown.
 */
public class IllegalUserDataException extends com.ibm.ui.framework.IllegalUserDataException {
    private static final long serialVersionUID = 1L;

    /** Component that gets the focus after the message; null for none. */
    private transient Component m_component;

    /**
     * @param message what is wrong with the input
     * @param title   title of the message box
     */
    public IllegalUserDataException(String message, String title) {
	super(message, title);
    }

    /**
     * @param component the component at fault
     */
    public void setComponent(Component component) {
	m_component = component;
    }

    /**
     * @return the component at fault, or null
     */
    public Component getComponent() {
	return m_component;
    }
}
