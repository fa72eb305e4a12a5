package com.ibm.eim.stubs.ibmi;

import com.ibm.as400.data.PcmlException;
import com.ibm.as400.data.ProgramCallDocument;
import com.ibm.eim.ConnectInfo;
import com.ibm.eim.Domain;
import com.ibm.eim.EimException;
import com.ibm.eim.Registry;
import com.ibm.eim.stubs.ibmi.EimHost.ProgramFailure;

import java.util.Iterator;
import java.util.List;

/**
 * Part of the stand-in for the IBM i host's EIM programs: one run of an EIM program
 * ("qsyeimustb") of a document, with the reading of its inputs, the EIM handle and connection
 * information it names, and the writing of its outputs and list.
 */
class HostCall
{
    static final String P = EimHost.EIM_PROGRAM + ".";

    private EimHost m_host;
    private ProgramCallDocument m_document;

    /**
     * One entry of a list; written into each buffer that holds it.
     */
    interface Entry
    {
        void write(Row row) throws PcmlException;
    }

    /**
     * Where an entry is written: fields "program.field" with the index {entry} in the buffer,
     * or {entry, sub} for a list nested in the entry.
     */
    static class Row
    {
        private ProgramCallDocument m_document;
        private String m_program;
        private int m_index;

        Row(ProgramCallDocument document, String program, int index)
        {
            m_document = document;
            m_program = program;
            m_index = index;
        }

        /**
         * @param field  the field name after the program name, e.g. ".registryList.name"
         */
        Row set(String field, Object value) throws PcmlException
        {
            m_document.setValue(m_program + field, new int[] {m_index}, value);
            return this;
        }

        Row set(String field, int sub, Object value) throws PcmlException
        {
            m_document.setValue(m_program + field, new int[] {m_index, sub}, value);
            return this;
        }
    }

    HostCall(EimHost host, ProgramCallDocument document)
    {
        m_host = host;
        m_document = document;
    }

    EimHost host()
    {
        return m_host;
    }

    ProgramCallDocument document()
    {
        return m_document;
    }

    /**
     * @param name  a full name, e.g. "qsyeimustb.idInfo.id"
     * @return the string input up to its first NUL
     * @exception ProgramFailure if it is not set
     */
    String string(String name) throws PcmlException, ProgramFailure
    {
        Object value = m_document.getValue(name);
        if (value == null)
            throw new ProgramFailure("MCH3601", "Pointer not set for location referenced: " + name + ".");
        String text = value.toString();
        int nul = text.indexOf('\0');
        return (nul < 0) ? text : text.substring(0, nul);
    }

    /**
     * @param field  a text input of the EIM program, e.g. "registryName"
     * @return "qsyeimustb.field.text" up to its first NUL
     * @exception ProgramFailure if it is not set
     */
    String text(String field) throws PcmlException, ProgramFailure
    {
        return string(P + field + ".text");
    }

    /**
     * @return the text input, or null if it is not set or empty
     */
    String optionalText(String field) throws PcmlException, ProgramFailure
    {
        String text = (m_document.getValue(P + field + ".text") == null) ? "" : text(field);
        return text.isEmpty() ? null : text;
    }

    /**
     * @param name  a full name, e.g. "qsyeimustb.registryKind"
     * @return the int input; 0 if not set
     */
    int number(String name) throws PcmlException
    {
        return m_document.getIntValue(name);
    }

    /**
     * Writes an output.
     *
     * @param name  a full name, e.g. "qsyeimustb.eimHandle.handle"
     */
    void set(String name, Object value) throws PcmlException
    {
        m_document.setValue(name, value);
    }

    /**
     * Opens a list of the entries: the first buffer and totals now, the rest through Qgygtle.
     */
    void list(List<Entry> entries) throws PcmlException
    {
        m_host.openList(m_document, entries);
    }

    /**
     * @param remove  whether the handle ends with this call
     * @return the EIM handle "qsyeimustb.eimHandle.handle"
     */
    EimHost.Handle handle(boolean remove) throws PcmlException, EimError, ProgramFailure
    {
        return m_host.handle(m_document.getValue(P + "eimHandle.handle"), remove);
    }

    /**
     * @return the connected domain of the EIM handle
     * @exception EimError if the handle is not connected
     */
    Domain domain() throws PcmlException, EimError, ProgramFailure
    {
        Domain domain = handle(false).m_domain;
        if (domain == null)
            throw EimError.failed("EIM handle not connected.");
        return domain;
    }

    /**
     * @param name  a registry name
     * @return the registry of that name in the domain of the EIM handle
     * @exception EimError if there is none
     */
    Registry registry(String name) throws EimException, PcmlException, EimError, ProgramFailure
    {
        for (Iterator it = domain().getRegistries(name).iterator(); it.hasNext(); ) {
            Registry registry = (Registry) it.next();
            if (registry.getName().equalsIgnoreCase(name))
                return registry;
        }
        throw EimError.notFound("Registry " + name + " not found.");
    }

    /**
     * @return the bind identity of the connection information (HostNames.CONNECT_*);
     *         anonymous when no bind DN is given
     */
    ConnectInfo connectInfo() throws PcmlException
    {
        Object dn = m_document.getValue(EimHost.EIM_PROGRAM + HostNames.CONNECT_bindDn_text);
        Object pw = m_document.getValue(EimHost.EIM_PROGRAM + HostNames.CONNECT_bindPw_text);
        if (dn == null || dn.toString().isEmpty())
            return new ConnectInfo("none", null, null, null);
        return new ConnectInfo(dn.toString(), (pw == null) ? "" : pw.toString());
    }
}
