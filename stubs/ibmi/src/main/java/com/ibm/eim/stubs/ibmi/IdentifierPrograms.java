package com.ibm.eim.stubs.ibmi;

import com.ibm.as400.data.PcmlException;
import com.ibm.eim.Association;
import com.ibm.eim.Eid;
import com.ibm.eim.EimException;
import com.ibm.eim.TargetIdentity;
import com.ibm.eim.stubs.ibmi.EimHost.ProgramFailure;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Part of the stand-in for the IBM i host's EIM programs: the programs for identifiers
 * (eimListIdentifiers, eimGetAssociatedIdentifiers), their associations (eimListAssociations,
 * eimAddAssociation, eimRemoveAssociation) and the mapping lookups (eimGetTargetFromSource,
 * eimGetTargetFromIdentifier), on the domain of the EIM handle.
 */
class IdentifierPrograms
{
    /** Identifier kinds of an identifier information block. */
    private static final int ID_UNIQUE_NAME = 0;
    private static final int ID_UUID = 1;
    private static final String ID_INFO = HostCall.P + "EimIdentifierInfo.";
    private static final String ASSOCIATION = ".associationList";
    private static final String TARGET = ".targetIdList";

    static void register(EimHost host)
    {
        host.register("eimListIdentifiers", call -> listIdentifiers(call,
            identifiers(call, call.number(HostCall.P + "idInfo.idType"), call.string(HostCall.P + "idInfo.id"))));
        host.register("eimGetAssociatedIdentifiers", IdentifierPrograms::getAssociatedIdentifiers);
        host.register("eimListAssociations", IdentifierPrograms::listAssociations);
        host.register("eimAddAssociation", call -> identifier(call).addAssociation(
            call.number(HostCall.P + "associationType"), call.text("registryName"), call.text("registryUserName")));
        host.register("eimRemoveAssociation", call -> identifier(call).removeAssociation(
            call.number(HostCall.P + "associationType"), call.text("registryName"), call.text("registryUserName")));
        host.register("eimGetTargetFromSource", call -> listTargets(call, call.domain().findTargetFromSource(
            call.text("sourceRegistryUserName"), call.text("sourceRegistryName"), call.text("targetRegistryName"),
            call.optionalText("additionalInfo"))));
        host.register(HostNames.API_GET_TARGET_FROM_IDENTIFIER, call -> listTargets(call,
            identifier(call).findTarget(call.text("targetRegistryName"), call.optionalText("additionalInfo"))));
    }

    /**
     * @param idType  0 unique name, 1 UUID, 2 name (unique name or alias; '*' matches any
     *                characters)
     * @return the identifiers of the domain that id names
     */
    private static Set<Eid> identifiers(HostCall call, int idType, String id)
        throws EimException, PcmlException, EimError, ProgramFailure
    {
        Set<Eid> found = new TreeSet<Eid>(Comparator.comparing(Eid::getName, String.CASE_INSENSITIVE_ORDER));
        for (Object eid : (idType == ID_UUID) ? call.domain().getEidsByUuid(id) : call.domain().getEidsByAlias(id))
            if (idType != ID_UNIQUE_NAME || ((Eid) eid).getName().equalsIgnoreCase(id))
                found.add((Eid) eid);
        return found;
    }

    /**
     * @return the identifier of the identifier information block ("EimIdentifierInfo")
     * @exception EimError if there is none
     */
    private static Eid identifier(HostCall call) throws EimException, PcmlException, EimError, ProgramFailure
    {
        String id = call.string(ID_INFO + "id");
        Set<Eid> found = identifiers(call, call.number(ID_INFO + "idType"), id);
        if (found.isEmpty())
            throw EimError.notFound("Identifier " + id + " not found.");
        // When several identifiers match, this stub uses the first one in name order, ignoring
        // case. The IBM i EIM APIs instead fail with an ambiguous-name error when a name given as
        // type 2 matches more than one identifier.
        return found.iterator().next();
    }

    /**
     * Lists identifiers by unique name.
     */
    private static void listIdentifiers(HostCall call, Set<Eid> identifiers) throws PcmlException
    {
        List<HostCall.Entry> entries = new ArrayList<HostCall.Entry>();
        for (Eid eid : identifiers) {
            String name = eid.getName();
            entries.add(row -> row.set(HostNames.IDENTIFIER_uniqueName, name));
        }
        call.list(entries);
    }

    /**
     * Lists the identifiers a registry user has associations of a type (0 all) with.
     */
    private static void getAssociatedIdentifiers(HostCall call)
        throws EimException, PcmlException, EimError, ProgramFailure
    {
        String registryName = call.registry(call.text("registryName")).getName();
        Set<Eid> identifiers = new TreeSet<Eid>(Comparator.comparing(Eid::getName, String.CASE_INSENSITIVE_ORDER));
        for (Object association : call.domain().getRegistryAssociations(call.number(HostCall.P + "associationType"),
                registryName, call.text("registryUserName")))
            if (((Association) association).getEid() != null)
                identifiers.add(((Association) association).getEid());
        listIdentifiers(call, identifiers);
    }

    /**
     * Lists the associations of an identifier, by registry and user.
     */
    private static void listAssociations(HostCall call) throws EimException, PcmlException, EimError, ProgramFailure
    {
        TreeMap<String, HostCall.Entry> entries = new TreeMap<String, HostCall.Entry>();
        for (Object each : identifier(call).getAssociations(Association.EIM_ALL_ASSOC)) {
            Association association = (Association) each;
            String registry = association.getRegistryName();
            String user = association.getUid();
            String type = association.getRegistry().getType();
            int associationType = association.getAssociationType();
            entries.put(registry.toLowerCase() + "/" + user + "/" + associationType, row -> row
                .set(ASSOCIATION + ".registryName", registry).set(ASSOCIATION + ".registryUserName", user)
                .set(ASSOCIATION + ".registryType", type).set(ASSOCIATION + ".associationType", associationType));
        }
        call.list(new ArrayList<HostCall.Entry>(entries.values()));
    }

    /**
     * Lists the target users of a mapping lookup, by name.
     */
    private static void listTargets(HostCall call, Set targets) throws PcmlException
    {
        List<TargetIdentity> identities = new ArrayList<TargetIdentity>(targets);
        identities.sort(Comparator.comparing(TargetIdentity::getTargetUserName));
        List<HostCall.Entry> entries = new ArrayList<HostCall.Entry>();
        for (TargetIdentity identity : identities) {
            String user = identity.getTargetUserName();
            int type = identity.getAssociationType();
            String sourceGroup = identity.getSourceGroupRegistryName();
            String targetGroup = identity.getTargetGroupRegistryName();
            entries.add(row -> row.set(TARGET + ".userName", user).set(TARGET + ".assocType", type)
                .set(TARGET + ".srcGroupRegName", sourceGroup).set(TARGET + ".tgtGroupRegName", targetGroup));
        }
        call.list(entries);
    }
}
