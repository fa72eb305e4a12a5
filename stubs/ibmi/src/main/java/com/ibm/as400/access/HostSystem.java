package com.ibm.as400.access;

import com.ibm.as400.data.PcmlException;
import com.ibm.as400.data.ProgramCallDocument;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Not a JTOpen type: the seam of the IBM i stand-in. It stands in for the IBM i host itself,
 * the machine an AS400 object connects to. A host is attached under a system name; every
 * {@link AS400} of that name reaches it, and {@link ProgramCallDocument#callProgram} hands the
 * document to its {@link #callProgram} to run the named program.
 */
public abstract class HostSystem
{
    private static final Map<String, HostSystem> s_hosts = new ConcurrentHashMap<String, HostSystem>();

    /**
     * Attaches a host under a system name, or detaches the one there when host is null.
     *
     * @param systemName  the name AS400 objects are built with
     * @param host        the host, or null
     */
    public static void attach(String systemName, HostSystem host)
    {
        if (host == null)
            s_hosts.remove(systemName);
        else
            s_hosts.put(systemName, host);
    }

    /**
     * @param system  an AS400 object
     * @return the host attached under its system name
     * @exception IllegalStateException if none is attached
     */
    public static HostSystem of(AS400 system)
    {
        HostSystem host = s_hosts.get(system.getSystemName());
        if (host == null)
            throw new IllegalStateException("System " + system.getSystemName() + " cannot be reached");
        return host;
    }

    /**
     * @return the release, packed as version &lt;&lt; 16 | release &lt;&lt; 8 | modification
     */
    public abstract int getVRM();

    /**
     * @return the CCSID of the job that runs the programs
     */
    public abstract int getCcsid();

    /**
     * Runs one program of a document. The program reads its inputs from the document and
     * writes its outputs into it, both with the document's setters and getters; every value
     * set while the program runs counts as its output (see {@link ProgramCallDocument}).
     *
     * @param document     the document, named by {@link ProgramCallDocument#getDocumentName}
     * @param programName  the program, for example "qsyeimustb", "Qgygtle" or "Qgyclst"
     * @return the messages the program failed with; null or empty when it ran
     * @exception PcmlException if a value cannot be read or written
     */
    public abstract AS400Message[] callProgram(ProgramCallDocument document, String programName)
        throws PcmlException;
}
