/*
 * Maps EIM program names to handlers through EimHost.register. Each handler reads its named
 * parameters from the HostCall and acts on com.ibm.eim objects: the domain of the call, or a
 * registry looked up by name. The two list programs copy each matching registry or user into an
 * Entry closure, and HostCall.list turns those entries into rows. Registries are sorted by name
 * ignoring case, while registry users are sorted by target user name with case counting. An
 * attribute number that the registry's kind does not support raises EimError.failed, and a user
 * name with no match raises EimError.notFound.
 */
package com.ibm.eim.stubs.ibmi;

import com.ibm.as400.data.PcmlException;
import com.ibm.eim.ApplicationRegistry;
import com.ibm.eim.EimException;
import com.ibm.eim.GroupRegistry;
import com.ibm.eim.Registry;
import com.ibm.eim.RegistryAlias;
import com.ibm.eim.RegistryUser;
import com.ibm.eim.SystemRegistry;
import com.ibm.eim.stubs.ibmi.EimHost.ProgramFailure;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Part of the stand-in for the IBM i host's EIM programs: the programs for registries
 * (eimAddSystemRegistry, eimAddApplicationRegistry, eimAddGroupRegistry, eimRemoveRegistry,
 * eimChangeRegistry, eimListRegistries), their aliases (eimChangeRegistryAlias) and their
 * users (eimChangeRegistryUser, eimListRegistryUsers), on the domain of the EIM handle.
 */
class RegistryPrograms
{
    private static final int CHANGETYPE_ADD = 1;
    private static final int CHANGETYPE_ENABLE = 3;
    private static final String REGISTRY = ".registryList";
    private static final String USER = ".registryUserList";

    static void register(EimHost host)
    {
        host.register("eimAddSystemRegistry", RegistryPrograms::addSystemRegistry);
        host.register("eimAddApplicationRegistry", RegistryPrograms::addApplicationRegistry);
        host.register("eimAddGroupRegistry", RegistryPrograms::addGroupRegistry);
        host.register("eimRemoveRegistry", call -> call.registry(call.text("registryName")).delete());
        host.register("eimChangeRegistry", RegistryPrograms::changeRegistry);
        host.register("eimListRegistries", RegistryPrograms::listRegistries);
        host.register("eimChangeRegistryAlias", RegistryPrograms::changeRegistryAlias);
        host.register("eimChangeRegistryUser", RegistryPrograms::changeRegistryUser);
        host.register("eimListRegistryUsers", RegistryPrograms::listRegistryUsers);
    }

    /**
     * A system registry; the document of kind 0 has no URI.
     */
    private static void addSystemRegistry(HostCall call) throws EimException, PcmlException, EimError, ProgramFailure
    {
        call.domain().addSystemRegistry(call.text("registryName"), call.text("registryType"),
            call.text("description"), call.optionalText("uri"));
    }

    private static void addApplicationRegistry(HostCall call) throws EimException, PcmlException, EimError, ProgramFailure
    {
        call.domain().addApplicationRegistry(call.text("registryName"), call.text("registryType"),
            call.text("description"), call.text("systemRegistryName"));
    }

    private static void addGroupRegistry(HostCall call) throws EimException, PcmlException, EimError, ProgramFailure
    {
        call.domain().addGroupRegistry(call.text("registryName"), call.text("registryType"),
            call.text("description"));
    }

    /**
     * One attribute per call: 0 description, 1 URI, 2 mapping lookups and 3 policy
     * associations (change type 3 enables, 4 disables), 4 a group member (change type 1 adds,
     * 2 removes; adding a member or removing a registry that is not one changes nothing).
     */
    private static void changeRegistry(HostCall call) throws EimException, PcmlException, EimError, ProgramFailure
    {
        Registry registry = call.registry(call.text("registryName"));
        String value = call.text("attrValue");
        boolean enable = call.number(HostCall.P + "EimChangeType") == CHANGETYPE_ENABLE;
        int attribute = call.number(HostCall.P + "attrName");
        if (attribute == 0)
            registry.setDescription(value);
        else if (attribute == 1 && registry instanceof SystemRegistry)
            ((SystemRegistry) registry).setUri(value);
        else if (attribute == 2)
            registry.setMappingLookupStatus(enable);
        else if (attribute == 3)
            registry.setPolicyAssociationStatus(enable);
        else if (attribute == 4 && registry instanceof GroupRegistry) {
            if (call.number(HostCall.P + "EimChangeType") == CHANGETYPE_ADD)
                ((GroupRegistry) registry).addMember(value);
            else
                ((GroupRegistry) registry).removeMember(value);
        }
        else
            throw EimError.failed("Attribute " + attribute + " not valid for registry " + registry.getName() + ".");
    }

    /**
     * Lists the registries of a name and type (patterns with '*'; empty: any) and kind (0: any),
     * by name.
     */
    private static void listRegistries(HostCall call) throws EimException, PcmlException, EimError, ProgramFailure
    {
        List<Registry> registries = new ArrayList<Registry>(call.domain().getRegistries(
            call.optionalText("registryName"), call.optionalText("registryType"),
            call.number(HostCall.P + "registryKind")));
        registries.sort(Comparator.comparing(Registry::getName, String.CASE_INSENSITIVE_ORDER));
        List<HostCall.Entry> entries = new ArrayList<HostCall.Entry>();
        for (Registry registry : registries) {
            String name = registry.getName();
            String description = registry.getDescription();
            int kind = registry.getKind();
            String type = registry.getType();
            String uuid = registry.getUuid();
            String uri = (registry instanceof SystemRegistry) ? ((SystemRegistry) registry).getUri() : "";
            String systemRegistry = (registry instanceof ApplicationRegistry)
                ? ((ApplicationRegistry) registry).getSystemRegistryName() : "";
            int mappingLookup = registry.getMappingLookupStatus() ? 1 : 0;
            int policyAssoc = registry.getPolicyAssociationStatus() ? 1 : 0;
            List<RegistryAlias> aliases = new ArrayList<RegistryAlias>(registry.getAliases());
            List<Object> members = new ArrayList<Object>((registry instanceof GroupRegistry)
                ? ((GroupRegistry) registry).getMemberNames() : new HashSet<Object>());
            List<Object> groups = new ArrayList<Object>((registry instanceof SystemRegistry)
                ? ((SystemRegistry) registry).getGroupRegistryNames()
                : (registry instanceof ApplicationRegistry)
                ? ((ApplicationRegistry) registry).getGroupRegistryNames() : new HashSet<Object>());
            entries.add(row -> {
                row.set(REGISTRY + ".name", name).set(REGISTRY + ".desc", description)
                    .set(REGISTRY + ".entryKind", kind).set(REGISTRY + ".type", type)
                    .set(REGISTRY + ".uuid", uuid).set(REGISTRY + ".uri", uri)
                    .set(REGISTRY + ".systemRegistry", systemRegistry)
                    .set(REGISTRY + ".mappingLookup", mappingLookup).set(REGISTRY + ".policyAssoc", policyAssoc)
                    .set(REGISTRY + ".aliasListST.listNum", aliases.size())
                    .set(REGISTRY + ".grpMembersListST.listNum", members.size())
                    .set(REGISTRY + ".groupListST.listNum", groups.size());
                for (int j = 0; j < aliases.size(); j++)
                    row.set(REGISTRY + ".aliasList.type", j, aliases.get(j).getType())
                        .set(REGISTRY + ".aliasList.value", j, aliases.get(j).getName());
                for (int j = 0; j < members.size(); j++)
                    row.set(REGISTRY + ".grpMembersList.name", j, members.get(j));
                for (int j = 0; j < groups.size(); j++)
                    row.set(REGISTRY + ".groupList.name", j, groups.get(j));
            });
        }
        call.list(entries);
    }

    /**
     * Change type 1 adds the alias, 2 removes it.
     */
    private static void changeRegistryAlias(HostCall call) throws EimException, PcmlException, EimError, ProgramFailure
    {
        Registry registry = call.registry(call.text("registryName"));
        RegistryAlias alias = new RegistryAlias(call.text("aliasValue"), call.text("aliasType"));
        if (call.number(HostCall.P + "EimChangeType") == CHANGETYPE_ADD)
            registry.addAlias(alias);
        else
            registry.removeAlias(alias);
    }

    /**
     * One attribute per call: 0 the description, 1 additional information (change type 1
     * adds, 2 removes). The user must be known to the registry (a target of an association).
     */
    private static void changeRegistryUser(HostCall call) throws EimException, PcmlException, EimError, ProgramFailure
    {
        String registryName = call.text("registryName");
        String userName = call.text("registryUserName");
        Set users = call.registry(registryName).getUsers(userName);
        if (users.isEmpty())
            throw EimError.notFound("User " + userName + " of registry " + registryName + " not found.");
        RegistryUser user = (RegistryUser) users.iterator().next();
        String value = call.text("attrValue");
        if (call.number(HostCall.P + "attrName") == 0)
            user.setDescription(value);
        else if (call.number(HostCall.P + "EimChangeType") == CHANGETYPE_ADD)
            user.addAdditionalInfo(value);
        else
            user.removeAdditionalInfo(value);
    }

    /**
     * Lists the users of a registry whose names match the filter ('*' any characters; empty:
     * all), by name.
     */
    private static void listRegistryUsers(HostCall call) throws EimException, PcmlException, EimError, ProgramFailure
    {
        String filter = call.optionalText("registryUserName");
        Pattern pattern = Pattern.compile((filter == null) ? ".*"
            : Pattern.quote(filter).replace("*", "\\E.*\\Q"), Pattern.CASE_INSENSITIVE);
        List<RegistryUser> users = new ArrayList<RegistryUser>();
        for (Object user : call.registry(call.text("registryName")).getUsers())
            if (pattern.matcher(((RegistryUser) user).getTargetUserName()).matches())
                users.add((RegistryUser) user);
        users.sort(Comparator.comparing(RegistryUser::getTargetUserName));
        List<HostCall.Entry> entries = new ArrayList<HostCall.Entry>();
        for (RegistryUser user : users) {
            String name = user.getTargetUserName();
            String description = user.getDescription();
            List<Object> info = new ArrayList<Object>(user.getAdditionalInfo());
            entries.add(row -> {
                row.set(USER + ".name", name).set(USER + ".desc", (description == null) ? "" : description)
                    .set(USER + ".addlInfoListST.listNum", info.size());
                for (int j = 0; j < info.size(); j++)
                    row.set(USER + ".addlInfoList.info", j, info.get(j));
            });
        }
        call.list(entries);
    }
}
