package com.ibm.ui.framework;

/**
 * Stand-in for the host console panel framework's IllegalUserDataException: the unchecked
 * exception a data bean throws from a setter or from verifyChanges when the user's input is not
 * valid. The framework shows the message under the title and keeps the panel open.
 */
public class IllegalUserDataException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /** Title of the message box that shows this exception. */
    private String m_title;

    /**
     * @param message what is wrong with the input
     * @param title   title of the message box
     */
    public IllegalUserDataException(String message, String title) {
	super(message);
	m_title = title;
    }

    /**
     * @return the title of the message box
     */
    public String getTitleBarText() {
	return m_title;
    }

    /**
     * @param title the new title of the message box
     */
    public void setTitleBarText(String title) {
	m_title = title;
    }
}
