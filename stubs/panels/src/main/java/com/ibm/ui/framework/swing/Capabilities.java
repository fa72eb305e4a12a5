package com.ibm.ui.framework.swing;

/**
 * Stand-in for the Swing panel framework's Capabilities: the return type of the deck-pane
 * beans' getCapabilities(), which always return null. It has no members.
 */
public class Capabilities extends com.ibm.ui.framework.Capabilities {
}
