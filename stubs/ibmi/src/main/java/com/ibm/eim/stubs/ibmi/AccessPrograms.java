package com.ibm.eim.stubs.ibmi;

import com.ibm.as400.data.PcmlException;
import com.ibm.eim.AccessContext;
import com.ibm.eim.EimException;
import com.ibm.eim.UserAccess;
import com.ibm.eim.stubs.ibmi.EimHost.ProgramFailure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

/**
 * Part of the stand-in for the IBM i host's EIM programs: the programs for EIM access groups
 * (eimAddAccess, eimRemoveAccess, eimListUserAccess), on the domain of the EIM handle. The
 * user is a DN (type 0), a Kerberos principal (1) or a local user (2), taken from the slot of
 * the access user block its type names.
 */
class AccessPrograms
{
    /** The access group of the administrators of one registry. */
    private static final int REGISTRY_ADMIN = 2;
    private static final String USER = HostCall.P + "accessUser.";
    private static final String[] USER_SLOTS = {"dn", "kerbPrincipal", "localUser"};
    private static final String ACCESS = ".userAccessList";

    static void register(EimHost host)
    {
        host.register("eimAddAccess", call -> changeAccess(call, true));
        host.register("eimRemoveAccess", call -> changeAccess(call, false));
        host.register("eimListUserAccess", AccessPrograms::listUserAccess);
    }

    /**
     * @return the user name of the access user block
     * @exception EimError if the user type is none of 0, 1, 2
     */
    private static String user(HostCall call, int type) throws PcmlException, EimError, ProgramFailure
    {
        if (type < 0 || type >= USER_SLOTS.length)
            throw EimError.failed("Access user type " + type + " not valid.");
        return call.string(USER + USER_SLOTS[type]);
    }

    /**
     * Adds the user to or removes it from an access group: 0 EIM administrators, 1 registries
     * administrators, 2 administrators of the registry named, 3 identifiers administrators,
     * 4 mapping lookup, 5 credential data.
     */
    private static void changeAccess(HostCall call, boolean add) throws EimException, PcmlException, EimError, ProgramFailure
    {
        int type = call.number(USER + "userType");
        String user = user(call, type);
        int group = call.number(HostCall.P + "accessType");
        AccessContext access = call.domain().getAccessContext();
        if (group == REGISTRY_ADMIN && add)
            access.addRegistryAccessUser(type, user, call.text("registryName"));
        else if (group == REGISTRY_ADMIN)
            access.deleteRegistryAccessUser(type, user, call.text("registryName"));
        else if (add)
            access.addAdminAccessUser(type, user, group);
        else
            access.deleteAdminAccessUser(type, user, group);
    }

    /**
     * Lists the access of a user: one entry with a flag (1 member) per access group and the
     * registries the user administers.
     */
    private static void listUserAccess(HostCall call) throws EimException, PcmlException, EimError, ProgramFailure
    {
        int type = call.number(USER + "userType");
        UserAccess access = call.domain().getAccessContext().getUserAccess(type, user(call, type));
        List<Object> registries = new ArrayList<Object>((access.getRegistries() == null)
            ? Collections.emptySet() : new TreeSet<Object>(access.getRegistries()));
        List<HostCall.Entry> entries = new ArrayList<HostCall.Entry>();
        entries.add(row -> {
            row.set(ACCESS + ".eimAdmin", access.hasAdmin() ? 1 : 0)
                .set(ACCESS + ".eimRegAdmin", access.hasRegistryAdmin() ? 1 : 0)
                .set(ACCESS + ".eimIdenAdmin", access.hasEidAdmin() ? 1 : 0)
                .set(ACCESS + ".eimMappingLookup", access.hasMappingLookup() ? 1 : 0)
                .set(ACCESS + ".eimCredentialLookup", access.hasCredentialData() ? 1 : 0)
                .set(ACCESS + ".registriesST.listNum", registries.size());
            for (int j = 0; j < registries.size(); j++)
                row.set(ACCESS + ".registries.name", j, registries.get(j));
        });
        call.list(entries);
    }
}
