package com.ibm.ui.framework;

/**
 * Stand-in for the host console panel framework's Capabilities: what a data bean allows on its
 * panel. The beans only name it as the return type of getCapabilities() and always return null,
 * which the stand-in accepts; it has no members.
 */
public class Capabilities {
}
