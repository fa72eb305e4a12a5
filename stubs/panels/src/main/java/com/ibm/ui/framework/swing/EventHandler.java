package com.ibm.ui.framework.swing;

/**
 * Stand-in for the Swing panel framework's EventHandler: the base class of the handlers a bean
 * registers on the components of its panel (the subclasses implement ActionListener). The beans
 * use only its constructor.
 */
public class EventHandler {
    /**
     * @param pm the panel manager of the components handled
     */
    public EventHandler(PanelManager pm) {
    }
}
