package com.ibm.ui.framework;

/**
 * Stand-in for the host console panel framework's DataBean: a bean whose attributes the
 * framework binds to the components of a panel. The framework reads the getters when it builds
 * the panel; on OK it calls the setters, then verifyChanges(), then save().
 */
public interface DataBean {
    /**
     * @return what the bean allows; null for the default
     */
    Capabilities getCapabilities();

    /**
     * Checks the values the setters stored, after all setters of the panel were called.
     *
     * @exception IllegalUserDataException a value is not valid; the panel stays open
     */
    void verifyChanges();

    /**
     * Writes the values to the objects the bean stands for.
     */
    void save();

    /**
     * Reads the values from the objects the bean stands for.
     */
    void load();
}
