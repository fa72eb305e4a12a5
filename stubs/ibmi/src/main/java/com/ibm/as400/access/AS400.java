package com.ibm.as400.access;

/**
 * Stand-in for the JTOpen class com.ibm.as400.access.AS400: one IBM i system as the caller
 * names it. The system is reached through the {@link HostSystem} attached under its name;
 * the stand-in signs nobody on, so the user and password are accepted and not checked.
 */
public class AS400
{
    private String m_systemName;

    /**
     * @param systemName  the name the system is reached by (see {@link HostSystem#attach})
     * @param userId      the user profile (not checked by the stand-in)
     * @param password    its password (not checked by the stand-in)
     */
    public AS400(String systemName, String userId, String password)
    {
        m_systemName = systemName;
    }

    /**
     * @return the name the system is reached by
     */
    public String getSystemName()
    {
        return m_systemName;
    }

    /**
     * @return the release of the system, packed as version &lt;&lt; 16 | release &lt;&lt; 8 |
     *         modification (0x00050300 is V5R3M0)
     * @exception IllegalStateException if no host is attached under the system name
     */
    public int getVRM()
    {
        return HostSystem.of(this).getVRM();
    }

    /**
     * @return the CCSID of the host job that runs the programs
     * @exception IllegalStateException if no host is attached under the system name
     */
    public int getCcsid()
    {
        return HostSystem.of(this).getCcsid();
    }
}
