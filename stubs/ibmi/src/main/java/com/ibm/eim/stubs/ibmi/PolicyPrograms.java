package com.ibm.eim.stubs.ibmi;

import com.ibm.as400.data.PcmlException;
import com.ibm.eim.Association;
import com.ibm.eim.Domain;
import com.ibm.eim.EimException;
import com.ibm.eim.Formatter;
import com.ibm.eim.PolicyFilter;
import com.ibm.eim.Registry;
import com.ibm.eim.stubs.ibmi.EimHost.ProgramFailure;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Part of the stand-in for the IBM i host's EIM programs: the programs for policy associations
 * (eimAddPolicyAssociation, eimRemovePolicyAssociation), the associations of a registry or
 * registry user (eimListRegistryAssociations) and policy filters (eimListPolicyFilters,
 * eimFormatPolicyFilter), on the domain of the EIM handle.
 */
class PolicyPrograms
{
    /** Policy association types. */
    private static final int CERTIFICATE_FILTER_POLICY = 6;
    private static final int DEFAULT_REGISTRY_POLICY = 7;
    private static final String POLICY = HostCall.P + "policyAssociation.";
    private static final String ASSOCIATION = ".associationList";

    static void register(EimHost host)
    {
        host.register("eimAddPolicyAssociation", call -> changePolicyAssociation(call, true));
        host.register("eimRemovePolicyAssociation", call -> changePolicyAssociation(call, false));
        host.register("eimListRegistryAssociations", PolicyPrograms::listRegistryAssociations);
        host.register(HostNames.API_LIST_POLICY_FILTERS, PolicyPrograms::listPolicyFilters);
        host.register(HostNames.API_FORMAT_POLICY_FILTER, PolicyPrograms::formatPolicyFilter);
    }

    /**
     * Adds or removes a policy association of type 6 (certificate filter of a source
     * registry), 7 (default of a source registry) or 8 (default of the domain) to a target
     * user.
     */
    private static void changePolicyAssociation(HostCall call, boolean add)
        throws EimException, PcmlException, EimError, ProgramFailure
    {
        Domain domain = call.domain();
        String source = call.string(POLICY + "sourceRegistry");
        String filter = call.string(POLICY + "filterValue");
        String target = call.string(POLICY + "targetRegistry");
        String user = call.string(POLICY + "targetUser");
        int type = call.number(POLICY + "assocType");
        // Any association type other than 6 or 7 is handled here as a default domain policy
        // association (type 8). The IBM i EIM API instead rejects an association type that is not
        // valid with an error.
        if (type == CERTIFICATE_FILTER_POLICY && add)
            domain.addCertificateFilterPolicyAssociation(source, filter, target, user);
        else if (type == CERTIFICATE_FILTER_POLICY)
            domain.removeCertificateFilterPolicyAssociation(source, filter, target, user);
        else if (type == DEFAULT_REGISTRY_POLICY && add)
            domain.addDefaultRegistryPolicyAssociation(source, target, user);
        else if (type == DEFAULT_REGISTRY_POLICY)
            domain.removeDefaultRegistryPolicyAssociation(source, target, user);
        else if (add)
            domain.addDefaultDomainPolicyAssociation(target, user);
        else
            domain.removeDefaultDomainPolicyAssociation(target, user);
    }

    /**
     * Lists the associations of a type (0 all identifier associations, 5 all policy
     * associations) of a registry (none: every registry) or one of its users, with the policy
     * and mapping lookup status of the domain and registries they join.
     */
    private static void listRegistryAssociations(HostCall call)
        throws EimException, PcmlException, EimError, ProgramFailure
    {
        Domain domain = call.domain();
        int domainPolicy = domain.getPolicyAssociationStatus() ? 1 : 0;
        TreeMap<String, HostCall.Entry> entries = new TreeMap<String, HostCall.Entry>();
        for (Object each : domain.getRegistryAssociations(call.number(HostCall.P + "associationType"),
                call.optionalText("registryName"), call.optionalText("registryUserName"))) {
            Association association = (Association) each;
            int type = association.getAssociationType();
            String target = association.getRegistryName();
            String user = association.getUid();
            String identifier = (association.getEid() == null) ? "" : association.getEid().getName();
            Registry source = association.getSourceRegistry();
            String sourceName = (source == null) ? "" : source.getName();
            String filter = (association.getPolicyFilter() == null) ? "" : association.getPolicyFilter().getFilterValue();
            int sourceMapping = (source != null && source.getMappingLookupStatus()) ? 1 : 0;
            int targetMapping = association.getRegistry().getMappingLookupStatus() ? 1 : 0;
            int targetPolicy = association.getRegistry().getPolicyAssociationStatus() ? 1 : 0;
            String key = type + "/" + target.toLowerCase() + "/" + user + "/" + sourceName + "/" + filter + "/" + identifier;
            entries.put(key, row -> row.set(ASSOCIATION + ".associationType", type)
                .set(ASSOCIATION + ".tgtRegistryName", target).set(ASSOCIATION + ".registryUserName", user)
                .set(ASSOCIATION + ".identifier", identifier).set(ASSOCIATION + ".srcRegistryName", sourceName)
                .set(ASSOCIATION + ".filterValue", filter).set(ASSOCIATION + ".dmnPlcyAssocStatus", domainPolicy)
                .set(ASSOCIATION + ".srcMappingLookupStatus", sourceMapping)
                .set(ASSOCIATION + ".tgtMappingLookupStatus", targetMapping)
                .set(ASSOCIATION + ".tgtPlcyAssocStatus", targetPolicy));
        }
        call.list(new ArrayList<HostCall.Entry>(entries.values()));
    }

    /**
     * Lists the policy filters of a type (0 all) of a registry, by value.
     */
    private static void listPolicyFilters(HostCall call) throws EimException, PcmlException, EimError, ProgramFailure
    {
        TreeMap<String, Integer> filters = new TreeMap<String, Integer>();
        for (Object filter : call.registry(call.text("registryName")).getPolicyFilters(
                call.number(HostNames.FILTER_type)))
            filters.put(((PolicyFilter) filter).getFilterValue(), ((PolicyFilter) filter).getPolicyFilterType());
        List<HostCall.Entry> entries = new ArrayList<HostCall.Entry>();
        for (Map.Entry<String, Integer> filter : filters.entrySet())
            entries.add(row -> row.set(HostNames.POLICY_FILTER_type, filter.getValue())
                .set(HostNames.POLICY_FILTER_value, filter.getKey()));
        call.list(entries);
    }

    /**
     * Lists the certificate filters a certificate matches (subject and issuer, subject, issuer).
     */
    private static void formatPolicyFilter(HostCall call) throws EimException, PcmlException, ProgramFailure
    {
        Object data = call.document().getValue(HostNames.USER_IDENTITY_data);
        if (!(data instanceof byte[]))
            throw new ProgramFailure("MCH3601", "Pointer not set for location referenced: " +
                HostNames.USER_IDENTITY_data + ".");
        List<HostCall.Entry> entries = new ArrayList<HostCall.Entry>();
        for (Object filter : Formatter.getInstance().formatCertificateFilter(
                call.number(HostNames.USER_IDENTITY_type), (byte[]) data))
            entries.add(row -> row.set(HostNames.POLICY_FILTER_type, PolicyFilter.EIM_CERTIFICATE_FILTER)
                .set(HostNames.POLICY_FILTER_value, filter));
        call.list(entries);
    }
}
