package com.ibm.as400.data;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.HostSystem;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the JTOpen class com.ibm.as400.data.ProgramCallDocument: the values of the
 * programs one program call document describes, set and read by name, and the calls of those
 * programs on the system.
 * <p>
 * Names are "program.field..." paths, for example "qsyeimustb.listInfo.totalRecords". A value
 * of a list entry carries indices: {entry} for a field of the entry, {entry, sub} for a field
 * of a list nested in the entry. Reading with more indices than a value was written with uses
 * the leading ones, so {entry, 0} also reads a field written with {entry}.
 * <p>
 * Values set by the caller are inputs and stay until set again, across any number of calls.
 * Values set while a program runs (by the {@link HostSystem}) are that program's outputs: the
 * next call of the same program drops them before it runs; calls of other programs leave them.
 * A scalar never set reads as 0 or null; an indexed value never set throws.
 */
public class ProgramCallDocument
{
    private AS400 m_system;
    private String m_documentName;
    private Map<String, Object> m_values = new HashMap<String, Object>();
    /** Keys written by each program's last call. */
    private Map<String, Set<String>> m_outputs = new HashMap<String, Set<String>>();
    /** Messages each program's last call failed with. */
    private Map<String, AS400Message[]> m_messages = new HashMap<String, AS400Message[]>();
    /** The program running now, or null. */
    private String m_running = null;

    /**
     * @param sys      the system the programs run on
     * @param docName  the document, for example "com.ibm.os400.eim.apis.eimListRegistries"
     * @exception PcmlException never; declared as the document may be missing
     */
    public ProgramCallDocument(AS400 sys, String docName) throws PcmlException
    {
        m_system = sys;
        m_documentName = docName;
    }

    /**
     * @return the system the programs run on
     */
    public AS400 getSystem()
    {
        return m_system;
    }

    /**
     * @return the document name given at construction
     */
    public String getDocumentName()
    {
        return m_documentName;
    }

    public void setValue(String name, Object value) throws PcmlException
    {
        put(key(name, null, 0), value);
    }

    public void setValue(String name, int[] indices, Object value) throws PcmlException
    {
        put(key(name, indices, indices.length), value);
    }

    public void setIntValue(String name, int value) throws PcmlException
    {
        put(key(name, null, 0), Integer.valueOf(value));
    }

    /**
     * @param type  the bidi string type; the stand-in keeps the text as given
     */
    public void setStringValue(String name, String value, int type) throws PcmlException
    {
        put(key(name, null, 0), value);
    }

    /**
     * @return the value, or null if it was never set
     */
    public Object getValue(String name) throws PcmlException
    {
        return m_values.get(key(name, null, 0));
    }

    public Object getValue(String name, int[] indices) throws PcmlException
    {
        return find(name, indices);
    }

    /**
     * @return the value, or 0 if it was never set
     */
    public int getIntValue(String name) throws PcmlException
    {
        return toInt(name, m_values.get(key(name, null, 0)));
    }

    public int getIntValue(String name, int[] indices) throws PcmlException
    {
        return toInt(name, find(name, indices));
    }

    /**
     * Runs a program of this document on the system.
     *
     * @param programName  the program, for example "qsyeimustb"
     * @return true if it ran; false if it failed with messages (see getMessageList)
     * @exception PcmlException if the program could not read or write a value
     */
    public boolean callProgram(String programName) throws PcmlException
    {
        Set<String> old = m_outputs.remove(programName);
        if (old != null)
            m_values.keySet().removeAll(old);
        m_messages.remove(programName);
        m_outputs.put(programName, new HashSet<String>());
        AS400Message[] msgs;
        m_running = programName;
        try {
            msgs = HostSystem.of(m_system).callProgram(this, programName);
        }
        finally {
            m_running = null;
        }
        if (msgs == null || msgs.length == 0)
            return true;
        m_messages.put(programName, msgs);
        return false;
    }

    /**
     * @param programName  a program of this document
     * @return the messages its last call failed with, or null
     */
    public AS400Message[] getMessageList(String programName) throws PcmlException
    {
        return m_messages.get(programName);
    }

    private void put(String key, Object value)
    {
        m_values.put(key, value);
        if (m_running != null)
            m_outputs.get(m_running).add(key);
    }

    private Object find(String name, int[] indices) throws PcmlException
    {
        for (int n = indices.length; n > 0; n--) {
            String key = key(name, indices, n);
            if (m_values.containsKey(key))
                return m_values.get(key);
        }
        throw new PcmlException("No value " + name + Arrays.toString(indices) + " in " + m_documentName);
    }

    private static String key(String name, int[] indices, int count)
    {
        StringBuilder key = new StringBuilder(name);
        for (int i = 0; i < count; i++)
            key.append('[').append(indices[i]).append(']');
        return key.toString();
    }

    private int toInt(String name, Object value) throws PcmlException
    {
        if (value == null)
            return 0;
        if (!(value instanceof Number))
            throw new PcmlException("Value " + name + " of " + m_documentName + " is not a number");
        return ((Number) value).intValue();
    }
}
