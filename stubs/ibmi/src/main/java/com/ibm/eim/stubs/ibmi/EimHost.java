package com.ibm.eim.stubs.ibmi;

import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.HostSystem;
import com.ibm.as400.data.PcmlException;
import com.ibm.as400.data.ProgramCallDocument;
import com.ibm.eim.Domain;
import com.ibm.eim.EimException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Stands in for the IBM i host's EIM programs: the host an AS400 object reaches, which runs
 * the program call documents of com.ibm.os400.eim.apis. The EIM program ("qsyeimustb") of a
 * document acts on an EIM domain through this project's com.ibm.eim API, so the iSeries classes
 * and com.ibm.eim work on the same domain in the EIM directory. "Qgygtle" and "Qgyclst" page
 * and close the open lists of any document.
 * <p>
 * A program is registered under the API name of its document ({@link #register}); it reads
 * the inputs the iSeries classes set and writes the outputs they read (names in
 * {@link HostNames} and in the present documents). An EIM error becomes the EIM
 * return code; a program that cannot run (unknown document, an input not set or not valid)
 * ends with host messages.
 * <p>
 * The host holds the EIM handles (each stands for a com.ibm.eim Domain, connected by
 * eimConnect) and the open lists. Settings: the resource eim-host.properties (release, CCSID,
 * the system's EIM configuration), each key overridable by a system property of the same
 * name. Attach a host under a system name with {@link #attach(String)}.
 */
public class EimHost extends HostSystem
{
    /** Setting keys. */
    public static final String VRM = "eim.host.vrm";
    public static final String CCSID = "eim.host.ccsid";
    public static final String ENABLED = "eim.host.enabled";
    public static final String LDAP_URL = "eim.host.ldapUrl";

    static final String DOCUMENT_PREFIX = "com.ibm.os400.eim.apis.";
    static final String EIM_PROGRAM = "qsyeimustb";
    static final String GET_LIST_ENTRIES = "Qgygtle";
    static final String CLOSE_LIST = "Qgyclst";

    private int m_vrm;
    private int m_ccsid;
    private boolean m_enabled;
    private String m_ldapUrl;
    private Map<String, EimProgram> m_programs = new HashMap<String, EimProgram>();
    private Map<String, Handle> m_handles = new HashMap<String, Handle>();
    private long m_nextHandle = 0;
    private Map<Integer, List<HostCall.Entry>> m_lists = new HashMap<Integer, List<HostCall.Entry>>();
    private int m_nextList = 0;

    /**
     * One EIM program of a document.
     */
    interface EimProgram
    {
        /**
         * Runs the program: reads its inputs and writes its outputs through the call.
         *
         * @exception EimException an EIM error from com.ibm.eim (becomes the return code)
         * @exception EimError an EIM error found by the program
         * @exception ProgramFailure the program cannot run
         * @exception PcmlException an input cannot be read
         */
        void run(HostCall call) throws EimException, EimError, ProgramFailure, PcmlException;
    }

    /**
     * A program that cannot run; the host answers with the message.
     */
    static class ProgramFailure extends Exception
    {
        private String m_id;

        ProgramFailure(String id, String text)
        {
            super(text);
            m_id = id;
        }
    }

    /**
     * An EIM handle: the domain URL it was created for, and the domain once connected.
     */
    static class Handle
    {
        String m_url;
        Domain m_domain = null;

        Handle(String url)
        {
            m_url = url;
        }
    }

    private EimHost(Properties settings)
    {
        m_vrm = Integer.decode(settings.getProperty(VRM));
        m_ccsid = Integer.parseInt(settings.getProperty(CCSID));
        m_enabled = Boolean.parseBoolean(settings.getProperty(ENABLED));
        m_ldapUrl = settings.getProperty(LDAP_URL, "");
        DomainPrograms.register(this);
        RegistryPrograms.register(this);
        IdentifierPrograms.register(this);
        PolicyPrograms.register(this);
        AccessPrograms.register(this);
    }

    /**
     * The settings: eim-host.properties, overridden by system properties of the same name.
     *
     * @return the settings
     */
    public static Properties settings() throws IOException
    {
        Properties settings = new Properties();
        try (InputStream in = EimHost.class.getResourceAsStream("/eim-host.properties")) {
            settings.load(in);
        }
        for (String key : settings.stringPropertyNames()) {
            String value = System.getProperty(key);
            if (value != null)
                settings.setProperty(key, value);
        }
        return settings;
    }

    /**
     * Attaches a host built from the settings under a system name.
     *
     * @param systemName  the name AS400 objects are built with
     * @return the host
     */
    public static EimHost attach(String systemName) throws IOException
    {
        return attach(systemName, new Properties());
    }

    /**
     * Attaches a host built from the settings, the given values taking precedence, under a
     * system name.
     *
     * @param systemName  the name AS400 objects are built with
     * @param overrides   setting keys and values to use instead of the settings; may be empty
     * @return the host
     */
    public static EimHost attach(String systemName, Properties overrides) throws IOException
    {
        Properties settings = settings();
        settings.putAll(overrides);
        EimHost host = new EimHost(settings);
        HostSystem.attach(systemName, host);
        return host;
    }

    public int getVRM()
    {
        return m_vrm;
    }

    public int getCcsid()
    {
        return m_ccsid;
    }

    /**
     * Runs the EIM program of the document (by its API name), or pages or closes a list.
     */
    public synchronized AS400Message[] callProgram(ProgramCallDocument document, String programName)
        throws PcmlException
    {
        String api = document.getDocumentName();
        if (api.startsWith(DOCUMENT_PREFIX))
            api = api.substring(DOCUMENT_PREFIX.length());
        try {
            if (programName.equals(GET_LIST_ENTRIES)) {
                writeBuffer(document, programName, list(document, programName),
                    document.getIntValue(programName + ".startingRecord") - 1);
                return null;
            }
            if (programName.equals(CLOSE_LIST)) {
                if (m_lists.remove(document.getIntValue(programName + ".listHandle")) == null)
                    throw new ProgramFailure("GUI0002", "List handle not valid.");
                return null;
            }
            EimProgram program = programName.equals(EIM_PROGRAM) ? m_programs.get(api) : null;
            if (program == null)
                throw new ProgramFailure("MCH3401", "Cannot resolve to program " + programName + " of " + api + ".");
            try {
                program.run(new HostCall(this, document));
                writeRc(document, new EimError(HostNames.EIMRC_OK, 0, 0, null));
            }
            catch (EimException ex) {
                writeRc(document, EimError.of(ex));
            }
            catch (EimError ex) {
                writeRc(document, ex);
            }
            return null;
        }
        catch (ProgramFailure ex) {
            return new AS400Message[] {new AS400Message(ex.m_id, ex.getMessage())};
        }
        catch (PcmlException | RuntimeException ex) {
            return new AS400Message[] {new AS400Message("CPF9999",
                "Function check. " + ex + " unmonitored by " + api + ".")};
        }
    }

    /**
     * Adds a program to the ones the host runs.
     *
     * @param api      the API name of its document, e.g. "eimListRegistries"
     * @param program  the program
     */
    void register(String api, EimProgram program)
    {
        m_programs.put(api, program);
    }

    /**
     * @return whether EIM is configured and enabled on the system
     */
    boolean isEnabled()
    {
        return m_enabled;
    }

    /**
     * @return the LDAP URL of the system's domain; "" when none is configured
     */
    String getLdapUrl()
    {
        return m_ldapUrl;
    }

    /**
     * @return the LDAP URL of the system's domain
     * @exception EimError if EIM is not configured on the system
     */
    String configuredUrl() throws EimError
    {
        if (!m_enabled || m_ldapUrl.isEmpty())
            throw EimError.failed("EIM is not configured on the system.");
        return m_ldapUrl;
    }

    /**
     * @return a new handle for a domain URL
     */
    byte[] createHandle(String url)
    {
        byte[] handle = HexFormat.of().parseHex(String.format("%016x", ++m_nextHandle));
        m_handles.put(HexFormat.of().formatHex(handle), new Handle(url));
        return handle;
    }

    /**
     * @param value  a handle value from a document
     * @param remove whether the handle ends
     * @return its handle
     * @exception EimError if the host gave out no such handle
     * @exception ProgramFailure if no handle is given
     */
    Handle handle(Object value, boolean remove) throws EimError, ProgramFailure
    {
        if (!(value instanceof byte[]))
            throw new ProgramFailure("MCH3601", "Pointer not set for location referenced.");
        String key = HexFormat.of().formatHex((byte[]) value);
        Handle handle = remove ? m_handles.remove(key) : m_handles.get(key);
        if (handle == null)
            throw EimError.failed("EIM handle not valid.");
        return handle;
    }

    /**
     * Opens a list and writes its first buffer and totals under "qsyeimustb".
     */
    void openList(ProgramCallDocument document, List<HostCall.Entry> entries) throws PcmlException
    {
        m_lists.put(++m_nextList, entries);
        document.setIntValue(EIM_PROGRAM + ".listInfo.handle", m_nextList);
        writeBuffer(document, EIM_PROGRAM, entries, 0);
    }

    private List<HostCall.Entry> list(ProgramCallDocument document, String program)
        throws PcmlException, ProgramFailure
    {
        List<HostCall.Entry> entries = m_lists.get(document.getIntValue(program + ".listHandle"));
        if (entries == null)
            throw new ProgramFailure("GUI0002", "List handle not valid.");
        return entries;
    }

    /**
     * Writes at most recordsToReturn entries from first (0-based) as the program's buffer.
     */
    private void writeBuffer(ProgramCallDocument document, String program, List<HostCall.Entry> entries,
        int first) throws PcmlException
    {
        int count = Math.max(0, Math.min(document.getIntValue(program + ".recordsToReturn"),
            entries.size() - first));
        document.setIntValue(program + ".listInfo.totalRecords", entries.size());
        document.setIntValue(program + ".listInfo.recordsReturned", count);
        for (int i = 0; i < count; i++)
            entries.get(first + i).write(new HostCall.Row(document, program, i));
    }

    private void writeRc(ProgramCallDocument document, EimError rc) throws PcmlException
    {
        document.setIntValue(EIM_PROGRAM + HostNames.RC_returnCode, rc.m_returnCode);
        document.setIntValue(EIM_PROGRAM + HostNames.RC_messageId, rc.m_messageId);
        document.setIntValue(EIM_PROGRAM + HostNames.RC_ldapError, rc.m_ldapError);
        document.setValue(EIM_PROGRAM + HostNames.RC_messageText, rc.getMessage());
    }
}
